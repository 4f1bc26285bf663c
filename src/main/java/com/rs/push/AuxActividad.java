/*
 * A short-lived activity that stops the ServicioPush background service. onCreate inflates a
 * layout found by name, queues the stop on the main thread, and finishes. Stopping also writes
 * ServicioPush's static encendido and huboStop flags, which belong to the class rather than to any
 * instance.
 */
package com.rs.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AuxActividad extends Activity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			
			String package_name = getApplication().getPackageName();
			
			setContentView(getApplication().getResources().getIdentifier("activity_new", "layout", package_name));
			
			// iniciando hilo que cierre el activity
			hiloCerrar();
			
			//finalizadno la actividad
			finish();
			
		}catch(Exception er){
			Toast.makeText(this, "Error en crear Actividad: "+er, Toast.LENGTH_LONG).show();
		}
		
		
		
	}
	
	public void hiloCerrar(){
		// onCreate runs on the main thread, so the posted runnable runs only after onCreate
		// returns, which is after finish() has already been requested.
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            	try {
            		detenerServicioBackgraund();
				} catch (Exception e) {
					e.printStackTrace();
				}
                
            }
        });
		
	}
	
	
	/**
	 * Metodo que inicia un servicio en background
	 * @throws Exception
	 */
	public void iniciarServicioBackgraund() throws Exception{
		try {
			
			Intent objIntent=new Intent(this, ServicioPush.class);
			startService(objIntent);
			
			
		}catch(Exception err){
			Toast.makeText(this, "Error al iniciar servicio android: "+err, Toast.LENGTH_LONG).show();
			throw err;
		}
	}
	
	
	/**
	 * Metodo que detiene el servicio en background
	 * @throws Exception
	 */
	public void detenerServicioBackgraund() throws Exception{
    	try{
    		
    		final Intent objIntent=new Intent(this, ServicioPush.class);
    		stopService(objIntent);
    		// The flags change only after stopService returns without throwing; if it throws, both
    		// keep their old values.
    		ServicioPush.setEncendido(false);
    		ServicioPush.setHuboStop(true);
    		
    		
    	}catch(Exception err){
    		Toast.makeText(this, "Error al iniciar servicio android: "+err, Toast.LENGTH_SHORT).show();
    		throw err;
    	}
    }	
	
	public void detenerServicioBackgraund(Context ctx) throws Exception{
    	try{
    		final Intent objIntent=new Intent(ctx, ServicioPush.class);
    		stopService(objIntent);
    		// This variant sets encendido but leaves huboStop unchanged, unlike the no-argument
    		// version.
    		ServicioPush.setEncendido(false);
    		
    	}catch(Exception err){
    		Toast.makeText(this, "Error al iniciar servicio android: "+err, Toast.LENGTH_SHORT).show();
    		throw err;
    	}
    }
	
	
	
}
