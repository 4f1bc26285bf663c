/*
 * A short-lived activity whose only job is to start the ServicioPush background service. onCreate
 * inflates a layout found by name, starts the service, then finishes at once. The stop methods
 * send a stop request for the same service class. Each start and stop helper shows a Toast with
 * the error and rethrows it, so a failure during onCreate shows a second Toast from onCreate's own
 * catch.
 */
package com.rs.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Clase que inicia el servicio
 *  
 */

public class ActividadPush extends Activity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			
			String package_name = getApplication().getPackageName();
			
			// The layout is looked up by name in the running app's package; if no "activity_new"
			// layout exists, getIdentifier returns 0, setContentView throws, and the service is
			// never started.
			setContentView(getApplication().getResources().getIdentifier("activity_new", "layout", package_name));
			
			// iniciar servicio backgraund
			iniciarServicioBackgraund();
			
			//finalizadno la actividad
			finish();
			
		}catch(Exception er){
			Toast.makeText(this, "Error en crear Actividad: "+er, Toast.LENGTH_LONG).show();
		}
		
		
		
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
    		
    		
    	}catch(Exception err){
    		Toast.makeText(this, "Error al iniciar servicio android: "+err, Toast.LENGTH_SHORT).show();
    		throw err;
    	}
    }	
	
	public void detenerServicioBackgraund(Context ctx) throws Exception{
    	try{
    		final Intent objIntent=new Intent(ctx, ServicioPush.class);
    		// The Intent is built from ctx, but the stop request itself goes through this
    		// activity.
    		stopService(objIntent);
    		
    		
    	}catch(Exception err){
    		Toast.makeText(this, "Error al iniciar servicio android: "+err, Toast.LENGTH_SHORT).show();
    		throw err;
    	}
    }
	
}
