/*
 * Turns stored notification records into repeating system notifications. onCreate resets the
 * static state, and onStart builds the DatabaseSQLite helper and Contenedor, empties the shared
 * record list, sets encendido and runs procesoNotificacion. That method loads records, marks each
 * due one with se_ejecuto = 1, and starts a thread that repeats it every repetir_cada minutes.
 * Sends and toasts are posted to the main looper through a Handler, so worker threads can call
 * them. onDestroy clears encendido and interrupts the recorded threads; the static methods rely on
 * ctx, objCrearBD and vectorThread from onCreate and onStart.
 */
package com.rs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.Vector;

public class ServicioPush extends Service { 

	@Override
	public IBinder onBind(Intent intent) { return null; }
	private Notification mNotification;
	/**
	 * Assigned inside enviarNotificacion and enviarNotificacion2; enviarNotificacionPushPeriodica
	 * only reads it, so one of those must have run first.
	 */
	private static NotificationManager mNotificationManager;
	/**
	 * Run flag tested by the worker loops and posted runnables: onCreate and onDestroy set it
	 * false, onStart sets it true.
	 */
	private static boolean encendido;
	private static boolean huboStop;
	/**
	 * Base context captured in onCreate; the static senders and the toast runnables build
	 * everything from it.
	 */
	private static Context ctx;	
	private static DatabaseSQLite objCrearBD;
	private static Contenedor contenedor;
	private static boolean yaCreoHilos;
	// timer handling
	private Timer timer = null;

	/**
	 * Shared record list that onStart and onDestroy empty. procesoNotificacion passes it to
	 * buscarTodasNotificacionesNoEjecutadas and then iterates it, and onStart hands this same
	 * object to Contenedor.
	 */
	private static Vector<NotificacionDTO> vtNotificaciones = null;

	/**
	 * Holds the threads started by lanzarHiloNotificacion and procesoNuevoReg. onCreate sets it to
	 * null and onStart creates it only when null, so adding a thread before onStart throws
	 * NullPointerException.
	 */
	private static Vector<Thread>vectorThread;

	private int counter=0;
	static final int UPDATE_INTERVAL = 1000;

	public static Vector<NotificacionDTO> getVtNotificaciones() {
		return vtNotificaciones;
	}


	public static void setVtNotificaciones(Vector<NotificacionDTO> vtNotificaciones) {
		ServicioPush.vtNotificaciones = vtNotificaciones;
	}
	public static boolean isYaCreoHilos() {
		return yaCreoHilos;
	}


	public static void setYaCreoHilos(boolean yaCreoHilos) {
		ServicioPush.yaCreoHilos = yaCreoHilos;
	}
	public static boolean isHuboStop() {
		return huboStop;
	}

	public static void setHuboStop(boolean huboStop) {
		ServicioPush.huboStop = huboStop;
	}
	public static boolean isEncendido() {
		return encendido;
	}

	public static void setEncendido(boolean encendido) {
		ServicioPush.encendido = encendido;
	}


	@Override 
	public void onCreate() { 
		encendido = false;

		ctx=this.getBaseContext();

		timer = new Timer();

		setYaCreoHilos(false);

		vtNotificaciones = new Vector<NotificacionDTO>();
		contenedor=null;

		setHuboStop(false);	
		vectorThread=null;
	} 


	@Override
	public void onStart(Intent intent, int startid) { 

		//Se crea el objeto de la clase DatabaseSQLite, para poder usar sus metodos.
		try{
			// Every start rebuilds the database helper and container, and keeps the thread
			// list, so onDestroy interrupts the threads of every start.
			objCrearBD = new DatabaseSQLite(this);	

			timer = new Timer();
			
			contenedor=new Contenedor(ctx, vtNotificaciones);
			setHuboStop(false);	
			if(vectorThread==null) vectorThread=new Vector<Thread>();

		}catch(Exception e){

			Toast alerta = Toast.makeText(ServicioPush.this, "Error al crear bd " + e, Toast.LENGTH_LONG);
			alerta.show();
		}

		try{
			if(vtNotificaciones != null){
				// Emptied before procesoNotificacion reloads it, so entries from an earlier start
				// are not iterated again.
				vtNotificaciones.removeAllElements();
			}
		}catch(Exception e){
			Log.d("ServicioPrincipal", "error " + e);
			System.out.print("Error bd " + e);

			Toast alerta = Toast.makeText(ServicioPush.this, "Error al actualizar registro " + e, Toast.LENGTH_LONG);
			alerta.show();
		}
		// Must be set before procesoNotificacion, which returns at once while encendido is false,
		// and before any worker starts, since their loops test it first.
		encendido = true;

		procesoNotificacion(); //llamada al proceso de notoficacion.
	}


	public void notificar(){//llamada clsae asyntarea para notificar

		HiloNotificador hn=new HiloNotificador(getBaseContext());
		hn.execute();
	}

	@Override 
	public void onDestroy() { 
		// Clearing the flag before interrupting matters. An interrupted worker wakes from
		// Thread.sleep, prints the InterruptedException, finds encendido false at the loop test
		// and ends. Had the flag still been true, it would just loop again.
		encendido = false;

		if(vectorThread!=null){
			for(int k=0;k<vectorThread.size();k++){
				try{
					vectorThread.get(k).interrupt();
				}catch(Exception e){
					postToastMessage("error en interrumpir hiloe " + e);
				}
			}
		}
		setHuboStop(true);	

		if(vtNotificaciones!= null){
			vtNotificaciones.removeAllElements();
		}
		super.onDestroy();
	} 



	private void procesoNotificacion() {

		if(encendido == true){

			try {
				// A failed load is only reported, and processing continues with whatever the
				// vector already holds, which is empty right after onStart.
				objCrearBD.buscarTodasNotificacionesNoEjecutadas(vtNotificaciones);
			}catch (Exception e) {
				Log.d("MensajeServicio", "Error buscando registros de bd " + e);	
				postToastMessage("Error buscando registros de bd " + e);
			}

			Timestamp marcaTiempoBD = null;


			if(vtNotificaciones.size() > 0 && encendido == true ){
				for(int j = 0; j < vtNotificaciones.size(); j++){
					try{
						NotificacionDTO dto2 = vtNotificaciones.get(j);
						marcaTiempoBD = null;

						try{
							// fechaInicio must be epoch milliseconds as a decimal string; a parse
							// failure posts a toast and the row is skipped.
							marcaTiempoBD = new Timestamp( Long.parseLong(dto2.getFechaInicio()) );
						}catch (Exception e) {
							Log.d("ServicioPush", "Error registro id: " + dto2.getId() + " tiene formato timestand incorrecto desde su json");	
							postToastMessage("Error marca de tiempo " + e);
						}

						Timestamp marcaTiempoActual = new Timestamp(System.currentTimeMillis());

						//comparar si es tiempo previo registrado
						if(marcaTiempoBD != null){

							// A start time still in the future gets a toast and the row is left
							// unmarked. procesoNotificacion is private and runs only from onStart,
							// so that record waits for the next start.
							if(marcaTiempoActual.before(marcaTiempoBD)){
								postToastMessage("tiempo actual es menor a bd ");
							}else{

								// Parsed before the row is marked, so a non-numeric repetir_cada
								// throws to the outer catch and the record is neither marked nor
								// launched.
								long tiempoEjecucionMinutos = Long.parseLong(dto2.getRepetir_cada());

								//Actualizar registro de base de datos para ya no considerar el registro como nuevo
								ContentValues valores = new ContentValues();
								valores.put("se_ejecuto", "1");

								String condicion = "_id = ?";
								String[] parametros = { dto2.getId() };                    		 		

								// The row gets se_ejecuto = 1 before its thread starts, so if
								// launching fails the row stays marked.
								objCrearBD.actualizarNotificacion(valores, condicion, parametros );//1 = ya se ejecuto

								try{

									if(encendido == true)
										lanzarHiloNotificacion(dto2);												

								}catch(Exception e){
									Log.d("MensajeServicio", "error hilo2 " + e);
									postToastMessage("Error en proceso notificacion, hilo 2 " + e);
								}
							}

						}
					}catch(Exception e){
						Log.d("MensajeServicio", "errorDatos " + e);
						postToastMessage("Tiempo de ejecucion en registro de base de datos incorrecto " + e);
					}
				}
			}
		}
	}

	/**
	 * Static variant of the loop in procesoNotificacion without the database reload or the
	 * fechaInicio check. Every record already in vtNotificaciones whose repetir_cada parses is
	 * marked se_ejecuto = 1 and started through procesoNuevoReg.
	 */
	public static void procesarNuevosRegistros() {

		if(vtNotificaciones.size() > 0 && encendido == true ){
			for(int j = 0; j < vtNotificaciones.size(); j++){
				try{

					NotificacionDTO dto2 = vtNotificaciones.get(j);



					long tiempoEjecucionMinutos = Long.parseLong(dto2.getRepetir_cada());

					//Actualizar registro de base de datos para ya no considerar el registro como nuevo
					ContentValues valores = new ContentValues();
					valores.put("se_ejecuto", "1");

					String condicion = "_id = ?";
					String[] parametros = { dto2.getId() };                    		 		

					objCrearBD.actualizarNotificacion(valores, condicion, parametros );//1 = ya se ejecuto

					try{

						if(encendido == true)
							procesoNuevoReg(dto2);												

					}catch(Exception e){
						Log.d("MensajeServicio", "error hilo2 " + e);
						postToastMessage2("Error en proceso notificacion, hilo 2 " + e);
					}

				}catch(Exception e){
					Log.d("MensajeServicio", "errorDatos " + e);
					postToastMessage2("Tiempo de ejecucion en registro de base de datos incorrecto " + e);

				}
			}
		}

	}


	/**
	 * Starts a thread that sends the record, sleeps repetir_cada minutes, and repeats while
	 * encendido is true; "ID " and the id are appended to the text.
	 */
	public void lanzarHiloNotificacion(final NotificacionDTO dto2){


		Thread mythread = new Thread(){

			@Override

			public void run(){

				while(encendido == true){

					enviarNotificacion(dto2.getTitulo(), dto2.getTexto() + "ID " +dto2.getId(), dto2.getId());

					if(encendido == true){
						long tiempoEjecucionMinutos = Long.parseLong(dto2.getRepetir_cada());
						// Example: repetir_cada "5" gives 5*60*1000 = 300000 ms. "0" gives no
						// pause, so notifications are posted back to back. A negative value makes
						// Thread.sleep throw IllegalArgumentException, which ends the thread after
						// one send.
						long tiempoEjecucionMiliSeg = tiempoEjecucionMinutos *60*1000;// minutos a milisegundos

						try {
							Thread.sleep(tiempoEjecucionMiliSeg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
				}
			}
		};
		// Recorded before start so onDestroy can interrupt it.
		vectorThread.add(mythread);
		mythread.start();

	}

	/**
	 * Static counterpart of lanzarHiloNotificacion with the same send-and-sleep loop. It sends
	 * through enviarNotificacion2 with the plain text, and copies the record into the thread's own
	 * field when run begins.
	 */
	public static void procesoNuevoReg(final NotificacionDTO dto3){
		Thread mythread = new Thread(){

			private NotificacionDTO dto2 =null;

			@Override

			public void run(){
				setDTO(dto3);


				while(encendido){

					enviarNotificacion2(dto2.getTitulo(), dto2.getTexto(), dto2.getId());

					if(encendido == true){
						long tiempoEjecucionMinutos = Long.parseLong(dto2.getRepetir_cada());
						long tiempoEjecucionMiliSeg = tiempoEjecucionMinutos *60*1000;// minutos a milisegundos

						try {
							Thread.sleep(tiempoEjecucionMiliSeg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
				}
			}

			public void setDTO(NotificacionDTO dto){
				this.dto2=dto;
			}

		};
		vectorThread.add(mythread);
		mythread.start();

	}








	//**************************************************************************************************** platicar con interfaz*********************
	public void postToastMessage(final String message) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();

			}
		});	}


	public static void postToastMessage2(final String message) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();

			}
		});	}

	/**
	 * encendido is checked when the runnable runs on the main thread, not when it is posted.
	 */
	public void postNotificacion(final NotificacionDTO dto) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			HiloNotificador hn=null;
			public void run() {
				if(encendido) {
					notificar();
				}
			}
		});	
	}

	/**
	 * Builds one notification on the main thread, and the id picks the activity opened on tap. "4"
	 * is even, so MostrarPush gets request code 4; "7" gives MostrarPush2 with code 7. "abc" fails
	 * to parse, so aux stays 0 and MostrarPush2 gets code 0.
	 */
	public void enviarNotificacion(final String contentTitle, final String contentText, final String idNoti){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			public void run() {

				Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_dialog_alert);
				mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = android.R.drawable.ic_dialog_alert;

				//Add One
				Intent i = new Intent(ctx, MostrarPush.class);
				i.putExtra("titulo", contentTitle);
				i.putExtra("msg", contentText);
				i.putExtra("id", idNoti);

				//Add Two
				Intent i2 = new Intent(ctx, MostrarPush2.class);
				i2.putExtra("titulo", contentTitle);
				i2.putExtra("msg", contentText);
				i2.putExtra("id", idNoti);

				PendingIntent contentIntent;
				int aux=0;

				try{
					aux=Integer.parseInt(idNoti);
					// Request codes differ per numeric id, so FLAG_CANCEL_CURRENT replaces only
					// the pending intent of the same record, and the new one carries the current
					// extras.
					if(aux%2==0)
						contentIntent= PendingIntent.getActivity(ctx, aux, i, PendingIntent.FLAG_CANCEL_CURRENT);
					else
						contentIntent= PendingIntent.getActivity(ctx, aux, i2, PendingIntent.FLAG_CANCEL_CURRENT);

				}catch(Exception e){
					contentIntent= PendingIntent.getActivity(ctx, 0, i2, PendingIntent.FLAG_CANCEL_CURRENT);	
				}

				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				// Vibration pattern in milliseconds, alternating wait and vibrate: wait 100,
				// vibrate 250, wait 100, vibrate 500.
				long[] vibrar = new long[4];
				vibrar[0] = 100;
				vibrar[1] = 250;
				vibrar[2] = 100;
				vibrar[3] = 500;

				Notification.Builder builder = new Notification.Builder(ctx)
				.setContentIntent(contentIntent)
				.setSmallIcon(icon)
				.setAutoCancel(true)
				.setVibrate(vibrar)
				.setSound(alarmSound)
				.setLargeIcon(largeIcon)
				.setContentTitle(contentTitle)
				.setContentText(contentText);

				// The numeric record id is the notification id (0 for a non-numeric one), so each
				// repeat of a record replaces its previous notification rather than adding one.
				mNotificationManager.notify(aux, builder.build());   
			}
		});	
	}

	/**
	 * Builds its notification only if encendido is still true when the runnable runs. synchronized
	 * covers only the posting; the runnable itself runs later on the main thread.
	 */
	public synchronized void enviarNotificacionPushPeriodica(final String contentTitle, final String contentText, final String idNoti){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			public void run() {

				if(encendido){

					Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_dialog_alert);
					int icon = android.R.drawable.ic_dialog_alert;

					//Add One
					Intent i = new Intent(ctx, MostrarPush.class);
					i.putExtra("titulo", contentTitle);
					i.putExtra("msg", contentText);
					i.putExtra("id", idNoti);

					// Notify the user about the new message

					i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					// Request code 0 is shared by every call, so FLAG_CANCEL_CURRENT replaces the
					// pending intent of the previous call.
					PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

					Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					long[] vibrar = new long[4];
					vibrar[0] = 100;
					vibrar[1] = 250;
					vibrar[2] = 100;
					vibrar[3] = 500;

					Notification.Builder builder = new Notification.Builder(ctx);

					builder.setContentIntent(contentIntent);
					builder.setSmallIcon(icon);
					builder.setAutoCancel(true);
					builder.setVibrate(vibrar);
					builder.setSound(alarmSound);
					builder.setLargeIcon(largeIcon);

					builder.setContentTitle(contentTitle);
					builder.setContentText(contentText);

					// Unlike enviarNotificacion there is no fallback here: a non-numeric idNoti
					// throws on the main thread and is not caught.
					mNotificationManager.notify(Integer.parseInt(idNoti), builder.build());


				}else{
					try {
						finalize();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Static sender used by procesoNuevoReg. It always opens MostrarPush with request code 0 and
	 * CLEAR_TOP and SINGLE_TOP, and the parsed id is the notification id, so idNoti must be
	 * numeric.
	 */
	public static void enviarNotificacion2(final String contentTitle, final String contentText, final String idNoti){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			Bitmap largeIcon=null;
			public void run() {

				largeIcon = BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_dialog_alert);
				mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = android.R.drawable.ic_dialog_alert;

				//Add One
				Intent i = new Intent(ctx, MostrarPush.class);
				i.putExtra("titulo", contentTitle);
				i.putExtra("msg", contentText);
				i.putExtra("id", idNoti);

				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Notify the user about the new message
				PendingIntent contentIntent= PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				long[] vibrar = new long[4];
				vibrar[0] = 100;
				vibrar[1] = 250;
				vibrar[2] = 100;
				vibrar[3] = 500;



				Notification.Builder builder = new Notification.Builder(ctx)
				.setContentIntent(contentIntent)
				.setSmallIcon(icon)
				.setAutoCancel(true)
				.setVibrate(vibrar)
				.setSound(alarmSound)
				.setLargeIcon(largeIcon)
				.setContentTitle(contentTitle)
				.setContentText(contentText);

				Notification mNotification = builder.build();
				mNotificationManager.notify(Integer.parseInt(idNoti), mNotification); 

			}
		});	}

}
