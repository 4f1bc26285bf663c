/*
 * Activity opened from a notification tap. It loads the activity_mostrar_push layout by name and
 * sets fue_vista to "1" on the notification row whose _id equals the "id" extra. It then shows a
 * short toast saying whether actualizarNotificacion reported success, and finishes. Any exception
 * instead shows a long toast and leaves the activity open.
 */
package com.rs.push;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class MostrarPush2 extends Activity  {
		private TextView etiTexto, etiTitulo;
		private String msg;
		 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    
		    String package_name = getApplication().getPackageName();
		    
		    setContentView( getApplication().getResources()
					.getIdentifier("activity_mostrar_push", "layout", package_name));    
		  
		    try{
		    	
		    	Intent intent = getIntent() ;

		    	// getStringExtra returns null for a missing key rather than throwing, so a missing
		    	// "id" reaches the update as a null selection argument.
		    	String msg = intent.getStringExtra("msg");
		    	String titulo = intent.getStringExtra("titulo");
		    	String idNotificacion = intent.getStringExtra("id");   	
		    			    	
		    	
		    	DatabaseSQLite objCrearBD = new DatabaseSQLite(this);
		    	
		    	ContentValues valores = new ContentValues();
           		valores.put("fue_vista", "1");
           	
           		String condicion = "_id = ?";
           		String[] parametros = { idNotificacion };                    		 		
           		
           		boolean exitoso = objCrearBD.actualizarNotificacion(valores, condicion, parametros );//1 = fue leida
           		
           		// Both branches are followed by finish(), so the result only changes the toast
           		// text.
           		if(exitoso){
           			
           			Toast alerta = Toast.makeText(MostrarPush2.this, "Registro id: " + idNotificacion +  " fue leido por clieente", Toast.LENGTH_SHORT);
	    			alerta.show();
           			
           		}else{
           			
           			Toast alerta = Toast.makeText(MostrarPush2.this, "no update: " + idNotificacion + " valores: " + titulo + " " + idNotificacion , Toast.LENGTH_SHORT);
	    			alerta.show();
           			
           		}
           	
		    	finish();
		    	
		    }catch(Exception e){
		    	Toast alerta = Toast.makeText(MostrarPush2.this, "Error en actividad mostrar " + e, Toast.LENGTH_LONG);
    			alerta.show();
		    }
		}
		 
		/**
		 * Reads the static int field named variableName from class c by reflection; getInt ignores
		 * its object argument for static fields. Any failure, such as no such field, returns 0.
		 */
		public static int getResId(String variableName, Context context, Class<?> c) {
	        int resId = 0;
	        try{	       
		        Field field = c.getDeclaredField(variableName);	       
		        resId = field.getInt(field);
	        }
	        catch (Exception e) {}	     
	        return resId;
		}
	   	
		public void salir(View v){
			finish();
		}
	  
}
