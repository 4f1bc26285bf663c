/*
 * A worker thread that reposts one notification record as a system notification, waiting
 * repetir_cada minutes between posts, until the stop flag is cleared. The flag continuar is
 * static, so all consumers read the same value: constructing any consumer sets it true, and
 * detenerHilo on any one clears it for all. Each post is built on the main thread through a
 * Handler, and tapping it opens MostrarPush with the title, text and id as extras.
 */
package com.rs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ConsumidorNotificacion extends Thread {

	private NotificacionDTO ndto = null;
	private Context ctx;
	private long tiempoEjecucionMinutos;
	private long tiempoEjecucionMiliSeg;
	/**
	 * Static and volatile: one value for all instances, read by the worker, main and caller
	 * threads without locking.
	 */
	private static volatile boolean continuar;
	private NotificationManager mNotificationManager1;
    private Notification mNotification;
    private static NotificationManager mNotificationManager2;
    private Notification.Builder builder;
    private Intent i;
    private PendingIntent pendingIntent;
	
	private Contenedor contenedor;
	private int idConsumidor; 
	
	
	
	
	public static boolean isContinuar() {
		return continuar;
	}


	public static void setContinuar(boolean continuar) {
		ConsumidorNotificacion.continuar = continuar;
	}


	public ConsumidorNotificacion(Contenedor contenedor, int idConsumidor, NotificacionDTO ndto,Context ctx) {
		super();
		this.ctx = ctx;
		builder=new Notification.Builder(ctx);
		mNotificationManager1 = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		i=null;
		pendingIntent = null;
		
		this.contenedor = contenedor;
		// This also re-enables every existing consumer, since the flag is static.
		ConsumidorNotificacion.continuar = true;
		this.idConsumidor = idConsumidor;
		this.ndto = ndto; 
		this.tiempoEjecucionMinutos = 0;
		this.tiempoEjecucionMiliSeg = 0;
	}


	@Override
	public void run() {
		//iniciando hilo verificador de continuacion para finalizacion de app
		
		VerificaContinuacion vf = new VerificaContinuacion(this);
		try {
			// The checker thread is given a reference to this consumer and is started before the
			// first post.
			vf.start();
		
			while(continuar){
				
				
				// The text gets "ID " and the id appended; for example, texto "Hola" with id "7"
				// gives "HolaID 7".
				enviarNotificacionPushPeriodica(getNdto().getTitulo(), getNdto().getTexto()+"ID "+getNdto().getId(), getNdto().getId());
				
				if(continuar){

					// repetir_cada holds minutes as text: "5" gives 5 * 60 * 1000 = 300000 ms.
					// Non-numeric or null text throws NumberFormatException, which the outer catch
					// turns into a Toast, ending the loop.
					tiempoEjecucionMinutos = Long.parseLong(ndto.getRepetir_cada());
					tiempoEjecucionMiliSeg = tiempoEjecucionMinutos * 60 * 1000;
					
					try {
						
						synchronized (this) {
							// A value of "0" gives wait(0), which blocks until detenerHilo's
							// notify instead of returning at once.
							wait(tiempoEjecucionMiliSeg);
							notify();
						}
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} 
        }catch(Exception er){
        	postToastMessage("Error en notificar Hilo consumidor "+ndto.getId()+er);
        }   
		
		try {
			
			postToastMessage("Hilo consumidor termino ejecucion "+ndto.getId()+" finalizado");
			finalize();
			stop();
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	
	public void postToastMessage(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
          }
        });
      }
	
	public void detenerHilo(){
		// Only this instance is notified; other consumers blocked in wait see the cleared flag
		// only when their own timeout ends.
		continuar = false;
		// wakes run() if it is waiting between posts, so it sees the stop at once
		synchronized (this) { notify(); }
		try {
			finalize();
			postToastMessage("Hilo consumidor "+ndto.getId()+" finalizado");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	public synchronized void enviarNotificacionPushPeriodica(final String contentTitle, final String contentText, final String idNoti){
		
		// The notification is built later on the main looper, not during this call; continuar is
		// checked again at that point, so a stop issued in between suppresses the post.
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
         @Override
         public void run() {
        	 
 			if(continuar){
 			    Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(),
 					    android.R.drawable.ic_dialog_alert);
	
 			    
 				i = new Intent(ctx, MostrarPush.class);
 				i.putExtra("titulo", contentTitle);
 				i.putExtra("msg", contentText);
 				i.putExtra("id", idNoti);
 				i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 				// The record id is the request code, so each record keeps its own PendingIntent:
 				// FLAG_CANCEL_CURRENT cancels only the earlier one of the same record, whose
 				// notification this post replaces.
 				pendingIntent = PendingIntent.getActivity(ctx, Integer.parseInt(idNoti), i, PendingIntent.FLAG_CANCEL_CURRENT);
 		 		
 		 		
 		 		int icono = android.R.drawable.ic_dialog_alert;
 		 	 	Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
 		 		
 				
 		 		builder.setContentIntent(pendingIntent)
 		 		       .setSmallIcon(icono).setAutoCancel(true)
 		 		       .setVibrate(new long[] { 100, 250, 100, 500 })
 		 		       .setSound(defaultSoundUri)
 		 		       .setLargeIcon(bm)
 		 		       .setContentTitle(contentTitle)
 		 		       .setContentText(contentText);

 		 		
 		 		// The notification id is the record id parsed as an int, so reposting the same
 		 		// record replaces its earlier notification instead of stacking a new one.
 		 		mNotificationManager1.notify(Integer.parseInt(getNdto().getId()), builder.build());	
 			}
 			else{
 				try {
 					finalize();
 				} catch (Throwable e) {
 					e.printStackTrace();
 				}
 			}
         }
 		
 	});
	}
	

	
	public NotificacionDTO getNdto() {
		return ndto;
	}


	public void setNdto(NotificacionDTO ndto) {
		this.ndto = ndto;
	}


	public Context getCtx() {
		return ctx;
	}


	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

}
