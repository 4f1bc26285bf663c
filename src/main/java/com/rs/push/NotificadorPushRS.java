package com.rs.push;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificadorPushRS extends CordovaPlugin {

    /**
     * The only Cordova action name accepted. The real operation is chosen by the "accion" field of
     * the first argument.
     */
    public static final String ACTION_SEND = "writePush";

    //context sirve tomarlo desde metodos internos de una clase
    private Context context;

    private static final String TAG = "PluginPushRS";
    //callbackcontext propio del plugin
    private CallbackContext callbackContext;
    //importante para el SQL
    private DatabaseSQLite objCrearBD;

    
    private String accionEjecutarEnviado;
    private CallbackContext mMyCallbackContext = null;
    private ActividadPush ap=null;
    
    static private boolean logroEjecutarServicio=false;
    static private boolean logroApagarServicio=false;

	/**
	 * Entry point for every call from JavaScript. The action blocks are separate ifs, not
	 * else-ifs, but each compares against a different literal, so at most one runs. The method
	 * always returns true, even for unknown actions. Results go through the stored callbackContext
	 * with keepCallback set, so one JavaScript callback can fire more than once.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
		//el callback_context es el mismo que el calback con el que se llama, el objeto arg se envia por cordova
		
		//almacenamos nuestro callbackcontext para no tener que utilizar la variable del parametro de la funcion
		this.callbackContext = callbackContext;
		
		//tomamos el objeto enviado desde el lado de Cordova
		JSONObject objRecibido=args.getJSONObject(0);
		//Extraemos la instruccion que el plugin debe de realizar
		accionEjecutarEnviado=objRecibido.getString("accion");
		
		//guardamos el callbackContext en la variable de la clase
		mMyCallbackContext = callbackContext;
		
		//tomar el context de la aplicacion desde la actividad
		this.context=this.getActivity().getApplicationContext();
		
	    // "accion" is read above this check. A call with no first object, or no "accion", throws
	    // JSONException back to Cordova even when the action name is wrong.
	    if (ACTION_SEND.equals(action)) {           	
	    	
	    	if(accionEjecutarEnviado.equals("estaNotificadorActivo"))
	    	{
		    	//ejecutamos en este hilo el metodo ejecutarConsultaNotificadorActivo()
		      	// Answers before execute returns, so the answer reaches this call's callback and not
		      	// a later call's.
		      	ejecutarConsultaNotificadorActivo(context);
		      	
	    	}
	    	if(accionEjecutarEnviado.equals("estaNotificadorDesactivado"))
	    	{
		    	//ejecutamos en este hilo el metodo ejecutarConsultaNotificadorDesactivado()
		      	ejecutarConsultaNotificadorDesactivado(context);
		      	
	    	}
	    	
	    	if(accionEjecutarEnviado.equals("detenerServicio"))
	    	{
				// NO_RESULT with keepCallback keeps the callback open. The boolean follows
				// from ejecutarDetenerServicio, run at once below.
				enviarNoResult();
		    	//ejecutamos en este hilo el metodo detener servicio
		      	ejecutarDetenerServicio(context);
	    	}
	    	
	    	//ACCION  DE ACTUALIZAR NOTIFICACION A LEIDO
	    	if(accionEjecutarEnviado.equals("updateNotiComoLeida"))
	    	{
	    		enviarNoResult();
	    		//obtener lo enviado desde el plugin de cordova
	    		boolean resu=false;
	        	try
	        	{			
	        		//tomar el json i colocarlo en el objeto nuestror para ver que esta recibiendo
	    			JSONObject obj2 = args.getJSONObject(0);
	    			//extraer un array de las notificaciones
	    			JSONArray notificaciones = obj2.getJSONArray("notificaciones");
	    			
	    			// Must be assigned before the loop, because actualizarNotificacionComoLeida
	    			// works on this field rather than taking the database as a parameter.
	    			objCrearBD=new DatabaseSQLite(getActivity());
	    			
	    			//recorrer todas las notificaciones que se van a actualizar
	    			for(int n = 0; n < notificaciones.length(); n++)
	    			{
	    			    JSONObject objNotificacion = notificaciones.getJSONObject(n);
	    			    //definimos un objeto mas para manejarlo mas contuamente
	    			    NotificacionDTO item=new NotificacionDTO();
	    			    
	    			  	item.setIdApp(objNotificacion.getString("id"));
	    			  	
	    			  	try
	    			  	{
	    			  		resu=false;
	    			  		// resu is overwritten on every pass, so the value sent reflects only
	    			  		// the last notification. An empty array sends false.
	    			  		resu=actualizarNotificacionComoLeida(item.getIdApp());
	    			  	}
	    			  	catch(Exception xxx)
	    			  	{
	    			  		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en array json: "+xxx,Toast.LENGTH_SHORT);
	    					toast.show();
	    			  	}
	    			  	
	    			}
	    			
	        	}catch(Exception x)
        		{
        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Procesar update de Registro de Notificaciones: "+x,Toast.LENGTH_SHORT);
        			toast.show();
        			resu=false;
        		}
	    		enviarResultadoBoolean(resu);					
	    	}
	    	
	    	//iniciar la actividad principal del notificador
	    	if(accionEjecutarEnviado.equals("cargaInicial"))
	    	{	
				enviarNoResult();
		    	
		    	try	        	
	        	{
					// The intent is built with the application context but started from the
					// activity, so no new-task flag is needed.
					Intent intent = new Intent(this.context, ActividadPush.class);
	            	this.cordova.getActivity().startActivity(intent);
					
	        	}catch(Exception x)
        		{
        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: "+x,Toast.LENGTH_SHORT);
        			toast.show();
        		}
	    	}
	    	
	    	//registro de notificacion en la base de datos
	    	if(accionEjecutarEnviado.equals("registroNotificaciones"))
	    	{
	    		enviarNoResult();
	    		//obtener lo enviado desde el plugin de cordova
	    		boolean resu=false;
	        	try
	        	{			
					
	        		//tomar el json i colocarlo en el objeto nuestror para ver que esta recibiendo
	    			JSONObject obj2 = args.getJSONObject(0);
	    			//extraer un array de las notificaciones
	    			JSONArray notificaciones = obj2.getJSONArray("notificaciones");
	    			
	    			objCrearBD=new DatabaseSQLite(getActivity());
	    			
	    			//recorrer todas las notificaciones que se van a registrar
	    			for(int n = 0; n < notificaciones.length(); n++)
	    			{
	    			    JSONObject objNotificacion = notificaciones.getJSONObject(n);
	    			    //definimos un objeto mas para manejarlo mas contuamente
	    			    NotificacionDTO item=new NotificacionDTO();
	    			    
	    			  	item.setIdApp(objNotificacion.getString("id"));
	    			  	item.setTitulo(objNotificacion.getString("title"));
	    			  	item.setTexto(objNotificacion.getString("text"));
	    			  	item.setFechaInicio(objNotificacion.getString("at"));
	    			  	item.setRepetir_cada(objNotificacion.getString("every"));	    			
	    			  	
	    			  	// These flags on the item are not what gets stored: registrarNotificacion
	    			  	// passes literal "0" for all three columns.
	    			  	item.setFue_vista("0");
	    			  	item.setSeEjecuto("0");
	    			  	item.setVecesEjecutadas("0");
	    			  	
	    			  	try
	    			  	{
	    			  		resu=false;
	    			  		// resu is what registrarNotificacion returns for the last item: it catches
	    			  		// its own errors and returns false when the row was not stored. An empty
	    			  		// array sends false.
	    			  		resu=registrarNotificacion(item);
	    			  		// n is zero based. The first of three items shows "Registro posi nro 0
	    			  		// de un total de 3".
	    			  		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Registro posi nro "+n+" de un total de "+notificaciones.length() ,Toast.LENGTH_LONG);
	    	        		toast.show();
	    			  	}
	    			  	catch(Exception xxx)
	    			  	{
	    			  		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en array json: "+xxx,Toast.LENGTH_SHORT);
	    					toast.show();
	    			  	}
	    			  	
	    			}
	    			
	    			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "fin de registrar"+notificaciones.length() ,Toast.LENGTH_LONG);
	        		toast.show();
	        		
	        	}catch(Exception x)
        		{
        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones: "+x,Toast.LENGTH_SHORT);
        			toast.show();
        			resu=false;
        		}
	    		enviarResultadoBoolean(resu);
	    	}
	    	
	    	//tomar todas las notificaciones que se encuentran SI leidas de la base de datos
	    	if(accionEjecutarEnviado.equals("getNotificacionesLeidas"))
	    	{
	    		enviarNoResult();
	    		// Filled in place by buscarNotificacionesObservadas.
	    		Vector<NotificacionDTO> 	vtNotificaciones=new Vector<NotificacionDTO>();
	    		JsonArray arrayNoti=new JsonArray();
	    		try
	    		{
	    			objCrearBD=new DatabaseSQLite(getActivity());
	    			objCrearBD.buscarNotificacionesObservadas(vtNotificaciones);
	    			 
	    			 
	    			 // Reply shape: a JSON array sent as a string. Every element repeats
	    			 // "resultado":"true" and "total". With no rows, or on an exception, the array
	    			 // holds one element {"resultado":"false","total":0}. "resultado" is a string,
	    			 // not a boolean.
	    			 if(vtNotificaciones.size()>0)
	    			 {
	    				 for(NotificacionDTO item: vtNotificaciones)
	    			 	{
	    					 	JsonObject jsonDatos=new JsonObject();
	    					 	jsonDatos.addProperty("resultado", "true");
	    					 	jsonDatos.addProperty("total", vtNotificaciones.size());
		    					jsonDatos.addProperty("id", item.getIdApp());
		    					jsonDatos.addProperty("title", item.getTitulo());
		    					jsonDatos.addProperty("text", item.getTexto());
		    					jsonDatos.addProperty("at", item.getFechaInicio());
		    					jsonDatos.addProperty("every", item.getRepetir_cada());
		    					jsonDatos.addProperty("fue_vista", item.getFue_vista());
		    					arrayNoti.add(jsonDatos);
	    					
	    			 	}
	    				 
	    			 }
	    			 else//enviar un mensaje por defecto de que no hay registros
	    			 {
	    				 JsonObject jsonDatos=new JsonObject();
				 		jsonDatos.addProperty("resultado", "false");
				 		jsonDatos.addProperty("total",0);
	    				  arrayNoti.add(jsonDatos);
	    			 }
	    			 
	    		}catch(Exception x)
        		{
        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones: "+x,Toast.LENGTH_SHORT);
        			toast.show(); 
        			
	    			JsonObject jsonDatos=new JsonObject();
			 		jsonDatos.addProperty("resultado", "false");
			 		jsonDatos.addProperty("total",0);
    				  arrayNoti.add(jsonDatos);
        		}
	    		enviarResultadoArrayJson(arrayNoti);
	    	}
	    	
	    	//tomar todas las notificaciones que se encuentran NO leidas de la base de datos
	    	if(accionEjecutarEnviado.equals("getNotificacionesNOLeidas"))
	    	{
	    		enviarNoResult();
	    		Vector<NotificacionDTO> 	vtNotificaciones=new Vector<NotificacionDTO>();
	    		JsonArray arrayNoti=new JsonArray();
	    		try
	    		{
	    			objCrearBD=new DatabaseSQLite(getActivity());
	    			objCrearBD.buscarNotificacionesNOObservadas(vtNotificaciones);
	    			 
	    			 
	    			 if(vtNotificaciones.size()>0)
	    			 {
	    				 for(NotificacionDTO item: vtNotificaciones)
	    			 	{
	    					 	JsonObject jsonDatos=new JsonObject();
	    					 	jsonDatos.addProperty("resultado", "true");
	    					 	jsonDatos.addProperty("total", vtNotificaciones.size());
		    					jsonDatos.addProperty("id", item.getIdApp());
		    					jsonDatos.addProperty("title", item.getTitulo());
		    					jsonDatos.addProperty("text", item.getTexto());
		    					jsonDatos.addProperty("at", item.getFechaInicio());
		    					jsonDatos.addProperty("every", item.getRepetir_cada());
		    					jsonDatos.addProperty("fue_vista", item.getFue_vista());
		    					arrayNoti.add(jsonDatos);
	    					
	    			 	}
	    				 
	    			 }
	    			 else//enviar un mensaje por defecto de que no hay registros
	    			 {
	    				 JsonObject jsonDatos=new JsonObject();
					 		jsonDatos.addProperty("resultado", "false");
					 		jsonDatos.addProperty("total",0);
	    				  arrayNoti.add(jsonDatos);
	    			 }
	    			 
	    		}catch(Exception x)
        		{
        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones: "+x,Toast.LENGTH_SHORT);
        			toast.show(); 
        			
	    			JsonObject jsonDatos=new JsonObject();
			 		jsonDatos.addProperty("resultado", "false");
			 		jsonDatos.addProperty("total",0);
    				  arrayNoti.add(jsonDatos);
        		}
	    		enviarResultadoArrayJson(arrayNoti);
	    	}
	    	
	    	//tomar todas las notificaciones que se encuentran NO Ejecutadas de la base de datos
	    	if(accionEjecutarEnviado.equals("getNotificacionesNOEjecutadas"))
	    	{
	    		enviarNoResult();
	    		Vector<NotificacionDTO> 	vtNotificaciones=new Vector<NotificacionDTO>();
	    		JsonArray arrayNoti=new JsonArray();
	    		try
	    		{
	    			objCrearBD=new DatabaseSQLite(getActivity());
	    			objCrearBD.buscarTodasNotificacionesNoEjecutadas(vtNotificaciones);
	    			 
	    			 
	    			 if(vtNotificaciones.size()>0)
	    			 {
	    				 for(NotificacionDTO item: vtNotificaciones)
	    			 	{
	    					 	JsonObject jsonDatos=new JsonObject();
	    					 	jsonDatos.addProperty("resultado", "true");
	    					 	jsonDatos.addProperty("total", vtNotificaciones.size());
		    					jsonDatos.addProperty("id", item.getIdApp());
		    					jsonDatos.addProperty("title", item.getTitulo());
		    					jsonDatos.addProperty("text", item.getTexto());
		    					jsonDatos.addProperty("at", item.getFechaInicio());
		    					jsonDatos.addProperty("every", item.getRepetir_cada());
		    					jsonDatos.addProperty("fue_vista", item.getFue_vista());
		    					// Only this query adds "fue_ejecutada" to each element.
		    					jsonDatos.addProperty("fue_ejecutada", item.getSeEjecuto());
		    					arrayNoti.add(jsonDatos);
	    					
	    			 	}
	    				 
	    			 }
	    			 else//enviar un mensaje por defecto de que no hay registros
	    			 {
	    				 JsonObject jsonDatos=new JsonObject();
					 		jsonDatos.addProperty("resultado", "false");
					 		jsonDatos.addProperty("total",0);
	    				  arrayNoti.add(jsonDatos);
	    			 }
	    			 
	    		}catch(Exception x)
        		{
        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones: "+x,Toast.LENGTH_SHORT);
        			toast.show(); 
        			
	    			JsonObject jsonDatos=new JsonObject();
			 		jsonDatos.addProperty("resultado", "false");
			 		jsonDatos.addProperty("total",0);
    				  arrayNoti.add(jsonDatos);
        		}
	    		enviarResultadoArrayJson(arrayNoti);
	    	}
	    	
	    	//borrar todos las notificaciones de la base de datos
	    	if(accionEjecutarEnviado.equals("vaciarBaseDATOS"))
	    	{
	    		enviarNoResult();
	    		boolean resu=true;
	    		try
	    		{
	    			objCrearBD=new DatabaseSQLite(getActivity());
	    			// Matches every row whose _id is zero or more. With non-negative ids, that is
	    			// the whole table.
	    			String where = "_id >= ?";
	    			String[] whereArgs = {"0"};
	    			
	    			if(objCrearBD.eliminarNotificacion(where, whereArgs))
	    			{				
	    				resu=true;
	    			}
	    			else
	    			{
	    				resu=false;
	    			}
	    			 
	    		}catch(Exception x)
        		{
        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en vaciar base de datos: "+x,Toast.LENGTH_SHORT);
        			toast.show();
        			resu=false;        			
        		}
	    		//devolver el resultado
	    		enviarResultadoBoolean(resu);		
	    		
	    	}
	    	
	    	//DETENER SERVCIO, VACIAR BASE DATOS Y VOLVER A EJECUTAR Y REGISTRAR LA TAREA
	    	if(accionEjecutarEnviado.equals("reprogramar"))
	    	{
	    		// Sequence: stop, delete all rows, insert the new rows, start ActividadPush, then
	    		// one boolean. ejecutarDetenerServicio2 is used because it sends no result of its
	    		// own, so the caller gets a single boolean at the end.
	    		enviarNoResult();
	    		boolean resu=true;
	    		try
	    		{
	    			//DETENER SERVICIO*************************************************
	    			// The stop is asked for before the rows are replaced and ActividadPush is started
	    			// again.
	    			ejecutarDetenerServicio2(getActivity());
					Thread.sleep(100);
					enviarNoResult();
					
					
	    			//BORRAR TODOS LOS REGISTROS DE LA BASE DE DATOS****************
	    			// The delete runs on this thread, so it always comes before the inserts below.
	    			objCrearBD=new DatabaseSQLite(getActivity());
	    			String where = "_id >= ?";
	    			String[] whereArgs = {"0"};
	    			try 
	    			{
	    				objCrearBD.eliminarNotificacion(where, whereArgs);
	    			} 
	    			catch (Exception e) 
	    			{
	    				e.printStackTrace();
	    			}
	    			enviarNoResult();
	    	      	
					Thread.sleep(100);
					enviarNoResult();
					
					
	    			//INICIO DE REPROGRAMAR LA TAREA*************************************************
	    			try
	        		{			
		    			//extraemos el array que contiene registros de tareas a registrar en BD SQLite
						JSONObject obj2 = args.getJSONObject(0);
						// A missing "notificaciones" is caught by the inner catch. The activity is
						// still started, and resu becomes false.
						JSONArray notificaciones = obj2.getJSONArray("notificaciones");
						
						objCrearBD=new DatabaseSQLite(getActivity());
						
		    			//RECORRER EL ARRAY CON LOS REGISTROS EXTRAIDOS DEL JSON
		    			for(int n = 0; n < notificaciones.length(); n++)
		    			{
		    			    JSONObject objNotificacion = notificaciones.getJSONObject(n);
		    			    //definimos un objeto mas para manejarlo mas contuamente
		    			    NotificacionDTO item=new NotificacionDTO();
		    			    
		    			  	item.setIdApp(objNotificacion.getString("id"));
		    			  	item.setTitulo(objNotificacion.getString("title"));
		    			  	item.setTexto(objNotificacion.getString("text"));
		    			  	item.setFechaInicio(objNotificacion.getString("at"));
		    			  	item.setRepetir_cada(objNotificacion.getString("every"));	    			
		    			  	
		    			  	item.setFue_vista("0");
		    			  	item.setSeEjecuto("0");
		    			  	item.setVecesEjecutadas("0");
		    			  	
		    			  	
		    			  	try
		    			  	{
		    			  		resu=registrarNotificacion(item) && resu;	
		    			  		enviarNoResult();
		    			  	}
		    			  	catch(Exception xxx)
		    			  	{
		    			  		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en array json: "+xxx,Toast.LENGTH_SHORT);
		    					toast.show();
		    					resu=false;
		    			  	}
		    			  	
		    			}
		        		
		        	}catch(Exception x)
	        		{
						
	        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones REPROGRAMAR: "+x,Toast.LENGTH_SHORT);
	        			toast.show();
	        			resu=false;
	        		}
	    			
	    			//FIN REPROGRAMAR*************************************************
	    			
					Thread.sleep(100);
					enviarNoResult();
	    			//EJECUTAR CARGA INICIAL O ACTIVIDAD PRINCIPAL
					
					try
		    		{			
		        		
		        		Intent intent = new Intent(this.context, ActividadPush.class);
		            	this.cordova.getActivity().startActivity(intent);
		            	
		            	enviarNoResult();
		            	
		        	}catch(Exception x)
	        		{
	        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad EN REPROGRAMAR: "+x,Toast.LENGTH_SHORT);
	        			toast.show();
	        		}
					 
	    		}catch(Exception x)
        		{
        			Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en vaciar base de datos: "+x,Toast.LENGTH_SHORT);
        			toast.show();
        			// Reached if a sleep is interrupted or the stop fails. Errors in the inner steps are
        			// shown as toasts and set resu to false where they are caught.
        			resu=false;        			
        		}
	    		//devolver el resultado
	    		enviarResultadoBoolean(resu);		
	    		
	    	}
	    	
	     }else
	     {
	    	enviarResultadoMensaje("NO SE HA ESTABLECIDO NINGUN MENSAJE JSON");
	  	}

		return true;
	}
	
	/**
	 * Sets fue_vista to "1" on rows whose idapp equals id. Needs objCrearBD already created. If it
	 * is null, the exception is caught and false is returned with a toast.
	 */
	public boolean actualizarNotificacionComoLeida(String id)
	{
		boolean resu=false;
		try
	    {
			ContentValues valores = new ContentValues();
			valores.put("fue_vista", "1");
			//datos para el where de la db
			String where = "idapp = ?";
			String[] whereArgs = {id};
			
			resu=objCrearBD.actualizarNotificacion(valores, where, whereArgs);
	    }
		catch(Exception xe)
	    {
	        Log.d("ServicioPrincipal","error "+xe);
	        System.out.print("Error bd "+ xe);
	        Toast toast = Toast.makeText(this.getActivity(), "Error al actualizar registro como leido "+xe, Toast.LENGTH_LONG);	      		    	      		
	        toast.show();
	    }
		return resu;
	}
	
	//insertar una notificacion en la base de datos
    public boolean registrarNotificacion(NotificacionDTO item)
    {
    	boolean resu=false;
        try
        {
          	// Success means insertarNotificacion returned a value above zero. The three state
          	// columns are always stored as "0", whatever the item holds.
          	if(objCrearBD.insertarNotificacion(item.getIdApp(), item.getTitulo(), item.getTexto(), item.getFechaInicio(), item.getRepetir_cada(), "0", "0", "0")>0)
          	{
          		resu=true;
      			
          	}
          	else
          	{
          		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error: No se pudo insertar", Toast.LENGTH_SHORT);	      		    	      		
	          	toast.show();
          		resu=false;
          	}
            
        }
        catch(Exception xe)
        {
            Log.d("PluginPushRS","error al registrar "+xe);
            System.out.print("Error bd "+ xe);
            
          	Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error al crear bd "+xe, Toast.LENGTH_LONG);	      		    	      		
          	toast.show();

          	resu=false;
        }
        return resu;
    }
    
    /**
     * The context parameter is not used. Sends true when ServicioPush reports it is on.
     */
    public void ejecutarConsultaNotificadorActivo(Context context)
    {
      	Log.d(TAG,"ejecutando metodo consultar si el notificador esta activo");
      	
      	if(!ServicioPush.isEncendido())
      	{      		
      		enviarResultadoBoolean(false);
      	}
      	else
      	{
      		enviarResultadoBoolean(true);/*retornamos el resultado al comando ejecutado en cordova*/
      	}
       	System.out.println("finalizo metodo consulta si esta activo");
    }
    
    /**
     * Mirror of ejecutarConsultaNotificadorActivo with the boolean inverted. Sends true when the
     * service is off.
     */
    public void ejecutarConsultaNotificadorDesactivado(Context context)
    {
      	Log.d(TAG,"ejecutando metodo consultar si el notificador esta desactivado");
      	
      	if(!ServicioPush.isEncendido())
      	{      		
      		enviarResultadoBoolean(true);
      	}
      	else
      	{
      		enviarResultadoBoolean(false);/*retornamos el resultado al comando ejecutado en cordova*/
      	}
       	System.out.println("finalizo metodo consulta desactivado");
    }
    
    /**
     * Sends no result to JavaScript. The list must be handed to ServicioPush before
     * procesarNuevosRegistros is called. Errors are only logged.
     */
    public void reiniciarServicio(Context context)
    {
		try
        {
	    	Vector<NotificacionDTO> vtNotificaciones;
	    	vtNotificaciones=new Vector<NotificacionDTO>();
	    	objCrearBD=new DatabaseSQLite(getActivity());
			objCrearBD.buscarTodasNotificacionesNoEjecutadas(vtNotificaciones);
			
			ServicioPush.setVtNotificaciones(vtNotificaciones);
			
        	ServicioPush.procesarNuevosRegistros();
	        
        }
        catch(Exception xe)
        {
            Log.d("MensajeServicio","Error buscando registros de bd desde plugin "+xe);           
        }
		
    }

    /**
     * Both runnables are posted to the same UI thread in order, so the stop runs before the start.
     * No result is sent.
     */
    public void reiniciarServicio2(Context context)
    {
		try
        {
			//detener servicio
      	  	Runnable runnable = new Runnable() {
                public void run() {
                	
              	    ejecutarDetenerServicio2(getActivity());
                }
            };
        
            cordova.getActivity().runOnUiThread(runnable);
            
            //activar servicio
      		Runnable runnable2 = new Runnable() {
                public void run() {
                	
              	    activarServicio2(getActivity());
                }
            };
        
            cordova.getActivity().runOnUiThread(runnable2);
	        
        }
        catch(Exception xe)
        {
        	try
        	{
        		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: "+xe,Toast.LENGTH_SHORT);
    			toast.show();
        	}catch(Exception x)
        	{
        		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error al detener Servicio: "+x,Toast.LENGTH_SHORT);
        		toast.show();
        	}
    			
        }
    	
    	Log.d(TAG,"finalizo metodo reiniciarr servicio");
    }
    
    /**
     * Same as activarServicio but sends no result. It is used inside other flows that answer on
     * their own.
     */
    public void activarServicio2(Context context)
    {
    	try
      	{
    		
    		Intent intent = new Intent(context, ActividadPush.class);
        	this.cordova.getActivity().startActivity(intent);
      		
      	}catch(Exception x)
      	{
      		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: "+x,Toast.LENGTH_SHORT);
      		
      		toast.show();
      	}
    }
    
    /**
     * Sends true once startActivity returns, and false with a toast if it throws.
     */
    public void activarServicio(Context context)
    {
    	boolean resu=true;
    	try
      	{
    		
    		Intent intent = new Intent(context, ActividadPush.class);
        	this.cordova.getActivity().startActivity(intent);
        	
      		resu=true;
      		
      	}catch(Exception x)
      	{
      		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: "+x,Toast.LENGTH_SHORT);
      		
      		toast.show();
      		resu=false;
      	}
    	enviarResultadoBoolean(resu);
    }

    /**
     * resultado becomes true before the activity starts. A failure in startActivity falls into the
     * catch and sends false.
     */
    public void ejecutarDetenerServicio(Context context)
    {
      	Log.d(TAG,"ejecutando metodo detener servicio");      	
      	boolean resultado=false;
      	
      	//detener el servicio principal de plugin
      	try	      	
      	{
      		
      		ConsumidorNotificacion consumidorNotificacion=new ConsumidorNotificacion(null, 1, null,getActivity());
      		consumidorNotificacion.setContinuar(false);
      		resultado=true;
	      		    			      							
	      		Intent intent = new Intent(context, AuxActividad.class);
	            this.cordova.getActivity().startActivity(intent);
    			
      			resultado=true;
      			
      		
      	}catch(Exception x)
      	{
      		
      		// The inner try only guards the toast itself. Either way resultado ends false.
      		try
      		{
				Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: "+x,Toast.LENGTH_SHORT);
				toast.show();      		
				resultado=false;
      		}catch(Exception xx)
	      	{
	      		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error al detener Servicio: "+xx,Toast.LENGTH_SHORT);
				toast.show();      		
				resultado=false;
	      	} 
      		
      	}
      	      	
      	enviarResultadoBoolean(resultado);/*retornamos el resultado al comando ejecutado en cordova*/
      	Log.d(TAG,"finalizo metodo detener servicio");
    }

    /**
     * Same steps as ejecutarDetenerServicio, but it never sends a result. This keeps callers like
     * reprogramar in control of the single boolean reply.
     */
    public void ejecutarDetenerServicio2(Context context)
    {
      	Log.d(TAG,"ejecutando metodo detener servicio");      	
      
      	//detener el servicio principal de plugin
      	try	      	
      	{
      		
      		ConsumidorNotificacion consumidorNotificacion=new ConsumidorNotificacion(null, 1, null,getActivity());
      		consumidorNotificacion.setContinuar(false);
      	
      		Intent intent = new Intent(context, AuxActividad.class);
            this.cordova.getActivity().startActivity(intent);
    			
      		
      	}catch(Exception x)
      	{
      		
      		try
      		{
				Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: "+x,Toast.LENGTH_SHORT);
				toast.show();      		
			
      		}catch(Exception xx)
	      	{
	      		Toast toast = Toast.makeText(this.cordova.getActivity().getApplicationContext(), "Error al detener Servicio: "+xx,Toast.LENGTH_SHORT);
				toast.show();      	
	      			      	
	      	} 
      		
      	}
      	      
      	Log.d(TAG,"finalizo metodo detener servicio");
    }
    
	//FUNCIONES PARA ENVIAR RESULTADOS
	public PluginResult enviarNoResult()
	{

		// NO_RESULT is not delivered to the JavaScript callbacks. With keepCallback it only keeps
		// the callback alive for a later result.
		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		pluginResult.setKeepCallback(true);// conservar el retorno cada vez que se llama a este callback
		callbackContext.sendPluginResult(pluginResult);
		return pluginResult;
		
	}
	
	
	/**
	 * All senders use the callbackContext field, which execute overwrites on every call, so
	 * execute answers before it returns: each reply goes to the call that asked for it.
	 */
	public PluginResult enviarResultadoBoolean(boolean valor) {
		PluginResult result = new PluginResult(PluginResult.Status.OK, valor);
		result.setKeepCallback(true);// conservar el retorno cada vez que se llama a este callback
		callbackContext.sendPluginResult(result);
		return result;
	}
	
	public PluginResult enviarResultadoArrayJson(JsonArray valor) {
		// Sent as a string, so the JavaScript side receives text to parse, not an array object.
		PluginResult result = new PluginResult(PluginResult.Status.OK, valor.toString());
		result.setKeepCallback(true);// conservar el retorno cada vez que se llama a este callback
		callbackContext.sendPluginResult(result);
		return result;
	}
	
	public PluginResult enviarResultadoMensaje(String msg) {
		JSONObject item = new JSONObject();
		try
		{
			// If put fails, the error is only logged and the object is still sent, without
			// "resultado".
			item.put("resultado", msg);
		}catch(Exception x)
		{
			Log.d(TAG,"Error en asignar Mensaje "+x);
		}
		PluginResult result = new PluginResult(PluginResult.Status.OK, item.toString());
		result.setKeepCallback(true);// conservar el retorno cada vez que se llama a este callback
		callbackContext.sendPluginResult(result);
		return result;
	}
	
	public PluginResult enviarResultadoJSON(JSONObject objJson) 
	{
		PluginResult result = new PluginResult(PluginResult.Status.OK, objJson.toString());
		result.setKeepCallback(true);
		// conservar el retorno cada vez que se llama a este callback
		callbackContext.sendPluginResult(result);
		return result;
	}
	
	/**
	 * Only logs. No state is saved or released on pause.
	 */
	@Override
	public void onPause(boolean multitasking) {
	            // your activity is going to the background
		Log.d(TAG,"Actividad Principal de plugin en pausa "+this.getIntent());
						
		Log.d(TAG,"termino pausa de plugin");
	}

	@Override
	public void onResume(boolean multitasking) {
	            // your activity has restarted, and control has been returned
	            // to you via an intent if you are interested in any results
		Log.d(TAG,"Actividad principal de plugin en resumen "+this.getIntent());
		
		Log.d(TAG,"termino estado resumen de plugin");
	}
	
	public PluginResult enviarResultadoException(Exception valor,String ubicacion) {
		// ubicacion and the exception text are joined with no separator. "guardar" and an
		// IllegalStateException give "Problema en Plugin:
		// guardarjava.lang.IllegalStateException...".
		PluginResult result = new PluginResult(PluginResult.Status.ERROR,"Problema en Plugin: "+ubicacion+valor.toString());
		result.setKeepCallback(true);// conservar el retorno cada vez que se llama a este callback
		callbackContext.sendPluginResult(result);
		return result;
	}
	
	
	/**
	 * Every call goes through cordova, so it returns the activity currently hosting the plugin.
	 */
	private Activity getActivity() {
		return this.cordova.getActivity();
	}

	private Intent getIntent() {
		return getActivity().getIntent();
	}

	private void setIntent(Intent intent) {
		getActivity().setIntent(intent);
	}

}
