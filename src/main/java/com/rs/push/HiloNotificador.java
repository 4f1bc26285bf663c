/*
 * An AsyncTask that posts one notification for the record set through setNdto. doInBackground only
 * publishes that record, and onProgressUpdate, running on the main thread, builds the
 * notification, whose tap opens MostrarPush. setNdto must be called before execute, since
 * onProgressUpdate reads getNdto() and fails on null. The class also offers a generator of random
 * strings made of digits and capital letters.
 */
package com.rs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.GregorianCalendar;
import java.util.Random;

public class HiloNotificador extends AsyncTask<Void, NotificacionDTO, Boolean>{

	private boolean continuar = true; 
	private int NOTIFICATION_ID = 1;
	private Context context;
	private NotificacionDTO ndto; 
	private NotificationManager mNotificationManager;
    private Notification mNotification;
    private DatabaseSQLite objBD;
    
    public HiloNotificador(Context contex){
    	super(); 
    	this.context = contex; 
    }
    
    


	public NotificacionDTO getNdto() {
		return ndto;
	}




	public void setNdto(NotificacionDTO ndto) {
		this.ndto = ndto;
	}




	@Override
	protected Boolean doInBackground(Void... params) {
		publishProgress(getNdto());
		
		return true;
	}


	public void detenElHilo(){
		this.continuar = false; 
		
	}


	@Override
	protected void onProgressUpdate(NotificacionDTO... values) {
		super.onProgressUpdate(values);
		// The record's repetir_cada is appended after "RC: "; for example, "Hola" with "10" shows
		// "HolaRC: 10".
		createNotification(getNdto().getTitulo(), getNdto().getTexto()+"RC: "+getNdto().getRepetir_cada(), getNdto().getId());
	}




	@Override
	protected void onPreExecute() {
		
	}



	private void createNotification(String contentTitle, String contentText, String idNoti) {
		
		//instanciamos el servicio
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// creamos el intent, al que se llamara cuando el usuario pulse
		Intent i = new Intent(context, MostrarPush.class);
		i.putExtra("titulo", contentTitle);
		i.putExtra("msg", contentText);
		i.putExtra("id", idNoti);
		
		// The id is the request code, so each notification keeps its own PendingIntent and
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(idNoti), i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		//cargamos la imagen de icono de la barra del sistema 
		int icono = android.R.drawable.ic_notification_overlay;
 
		// The PendingIntent above uses FLAG_UPDATE_CURRENT, which keeps any existing one for this
		// id and swaps in the new extras, so an earlier notification for the same record opens
		// with the latest text.
		Notification.Builder builder = new Notification.Builder(context)
				.setContentIntent(pendingIntent)
				.setSmallIcon(icono)
				.setAutoCancel(true)
				.setContentTitle(contentTitle)
				.setContentText(contentText);

		// The same parsed id is the notification id, so reposting a record replaces its
		// notification; a non-numeric id has already made parseInt throw at the request code.
		mNotificationManager.notify(Integer.parseInt(idNoti), builder.build());
		

	}
	
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}


	@Override
	protected void onCancelled() {
		detenElHilo();
	}
	
	
	public String getCadenaAlfanumAleatoria(int longitud){
		String cadenaAleatoria = "";
	    long milis = new GregorianCalendar().getTimeInMillis();
	    // The generator is seeded from the current time in milliseconds, so two calls in the same
	    // millisecond return the same string.
	    Random r = new Random(milis);
	    int i = 0;
	    // solo se aceptan digitos y letras mayusculas
	    while ( i < longitud){
	        // Draws codes 0 to 254 and keeps only ASCII '0'-'9' (48-57) and 'A'-'Z' (65-90),
	        // redrawing any other code; the loop ends only after longitud characters are accepted,
	        // and longitud 0 or less returns "" at once.
	        char c = (char)r.nextInt(255);
	        if(((c>=48) && (c<=57)) || ((c>=65) && (c<=90))
	           ){
	        		cadenaAleatoria += c;
	        		i ++;
	        }
	    }
	    return cadenaAleatoria;
	}



	
	

}
