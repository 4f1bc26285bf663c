/*
 * Activity opened from a notification tap. It loads the activity_mostrar_push layout by name,
 * reads the "msg", "titulo" and "id" extras, and sets fue_vista to "1" on the row whose _id equals
 * the id. It then finishes at once; any exception instead shows a long toast.
 */
package com.rs.push;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class MostrarPush extends Activity  {
		private TextView etiTexto, etiTitulo;
		private String msg;
		 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    
		    String package_name = getApplication().getPackageName();
		    
		    setContentView( getApplication().getResources()
					.getIdentifier("activity_mostrar_push", "layout", package_name));    
			    
		    try{
		    	
		    	Bundle extras = getIntent().getExtras();
		    	// A null extras bundle or a missing key throws here, since new String of null
		    	// throws NullPointerException. The catch then shows the toast and the activity
		    	// stays open instead of finishing.
		    	String msg = new String(extras.getString("msg"));
		    	String titulo = new String(extras.getString("titulo"));
		    	String idNotificacion = new String(extras.getString("id"));   	
		    			    	
		    	DatabaseSQLite objCrearBD = new DatabaseSQLite(this);
		    	
		    	ContentValues valores = new ContentValues();
           		valores.put("fue_vista", "1");
           	
           		String condicion = "_id = ?";
           		String[] parametros = { idNotificacion };                    		 		
           		
           		objCrearBD.actualizarNotificacion(valores, condicion, parametros );//1 = fue leida
           		
		    	finish();
		    	
		    }catch(Exception e){
		    	Toast alerta = Toast.makeText(MostrarPush.this, "Error en actividad mostrar " + e, Toast.LENGTH_LONG);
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
