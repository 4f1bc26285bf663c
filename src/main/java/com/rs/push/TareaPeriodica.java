/*
 * Builds and posts Android system notifications for a periodic timer task, from the title, text
 * and id passed in or from a NotificacionDTO. Each send method posts a Runnable to the main
 * looper, and that Runnable builds the notification only if the static continuar flag is still
 * true when it runs. The static flags continuar and seInterrumpio are shared by every instance,
 * and each constructor resets them. notificar passes the stored ndto to a HiloNotificador and
 * reports any exception through a log entry and a toast.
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
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.TimerTask;

public class TareaPeriodica extends TimerTask {
    private long tiempoEjecucion = 0;
    private long tiempoAux = 0;
    private NotificacionDTO ndto = null;
    private ConsumidorNotificacion hc = null;

    public ConsumidorNotificacion getHc() {
        return hc;
    }

    public void setHc(ConsumidorNotificacion hc) {
        this.hc = hc;
    }


    private NotificationManager mNotificationManager1;
    private static NotificationManager mNotificationManager2;
    /**
     * One builder per task, reused by every send call; each call sets the same fields again before
     * build, so the latest call's values are the ones posted.
     */
    private Notification.Builder builder;
    private Context ctx;
    private Intent i;
    private Notification mNotification;
    private PendingIntent pendingIntent;
    private Date now;
    /**
     * Static, so a single flag covers all tasks: constructing any new task sets it back to true,
     * and setting it false suppresses the pending posts of every task.
     */
    private static boolean continuar;
    /**
     * Static like continuar; each constructor clears it to false, and the code here only reads or
     * writes it through its accessors.
     */
    private static boolean seInterrumpio;
     private Contenedor contendor;


    public static boolean isSeInterrumpio() {
        return seInterrumpio;
    }

    public static void setSeInterrumpio(boolean seInterrumpio) {
        TareaPeriodica.seInterrumpio = seInterrumpio;
    }



    public static boolean isContinuar() {
        return continuar;
    }

    public static void setContinuar(boolean continuar) {
        TareaPeriodica.continuar = continuar;
    }


    public long getTiempoEjecucion() {
        return tiempoEjecucion;
    }

    public void setTiempoEjecucion(long tiempoEjecucion) {
        this.tiempoEjecucion = tiempoEjecucion;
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


    /**
     * ctx must be non-null, since the builder and the notification manager are both taken from it
     * here.
     */
    public TareaPeriodica(long tiempoEjecucion, NotificacionDTO ndto, Context ctx,Contenedor contenedor, ConsumidorNotificacion hc) {


        this.tiempoEjecucion = tiempoEjecucion;
        this.ndto = ndto;
        this.ctx = ctx;
        this.builder = new Notification.Builder(ctx);
        this.mNotificationManager1 =(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        i = null;
        pendingIntent = null;
        // Resetting these static flags also affects tasks that already exist, not just this one.
        setContinuar(true);
        setSeInterrumpio(false);
        contendor=contenedor;
        this.hc =hc;
    }

    public long getTiempoAux() {
        return tiempoAux;
    }

    public void setTiempoAux(long tiempoAux) {
        this.tiempoAux = tiempoAux;
    }

    @Override
    public void run() {
    }

    /**
     * cancel() stops later Timer runs of this task, but a run already in progress still completes.
     */
    public void detenerHilo() {
        cancel();
        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Envía una notificación al CTX dado con el titulo y mensaje dado.
     *
     * @param contentTitle contiene el titulo de lanotificación
     * @param contentText  contiene el mensaje de la notificación
     */
    public synchronized void enviarNotificacionPushPeriodica(final String contentTitle, final String contentText, final String idNoti, boolean encendido) {
        // The synchronized lock only covers creating and posting the Runnable, since the
        // notification itself is built later on the main thread.
        Handler  mainHandler= new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {

            @Override
            public void run(){
                // The flag is read when the Runnable runs, not when the method is called, so a
                // stop issued between the post and the run still blocks the notification.
                if (isContinuar()) {
                    Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_dialog_alert);
                    i = new Intent(ctx, MostrarPush.class);
                    i.putExtra("titulo", contentTitle);
                    i.putExtra("msg", contentText);
                    i.putExtra("id", idNoti);

                    // FLAG_ACTIVITY_MULTIPLE_TASK lets each tap open MostrarPush in a new task
                    // instead of reusing an existing one.
                    i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // Extras do not make intents distinct, so the id is the request code: each call
                    // cancels only the PendingIntent of the earlier notification under the same id.
                    pendingIntent = PendingIntent.getActivity(ctx, Integer.parseInt(idNoti), i, PendingIntent.FLAG_CANCEL_CURRENT);

                    int icono = android.R.drawable.ic_dialog_alert;

                    Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(icono);
                    builder.setAutoCancel(true);
                    builder.setVibrate(new long[]{100, 250, 100, 500});
                    builder.setSound(sonido);
                    builder.setLargeIcon(largeIcon);

                    builder.setContentTitle(contentTitle);
                    builder.setContentText(contentText);
                    // idNoti must be a decimal int string, because Integer.parseInt throws
                    // NumberFormatException here on the main thread. A later call with the same id
                    // replaces the notification shown under that id.
                    mNotificationManager1.notify(Integer.parseInt(idNoti), builder.build());
                }else{
                    try {
                        finalize();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        };
        // post returns at once, so the caller never waits for the notification to be built.
        mainHandler.post(myRunnable);
    }
    /**
     * The title, text, extras and notification id all come from dto, not from the ndto stored
     * on this task.
     */
    public synchronized void enviarNotificacionPushPeriodica(final NotificacionDTO dto) {
        // The same main-thread hand-off as the other overload, with every value read from dto when
        // the Runnable runs.
        Handler  mainHandler= new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                if (isContinuar()) {

                    Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_dialog_alert);
                    i = new Intent(ctx, MostrarPush.class);
                    i.putExtra("titulo", dto.getTitulo());
                    i.putExtra("msg", dto.getTexto());
                    i.putExtra("id", dto.getId());

                    i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // dto.getId() must parse as an int, and it serves as both the request code and
                    // the notification id, so the two always match.
                    pendingIntent = PendingIntent.getActivity(ctx, Integer.parseInt(dto.getId()), i, PendingIntent.FLAG_CANCEL_CURRENT);

                    int icono = android.R.drawable.ic_dialog_alert;

                    Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(icono);
                    builder.setAutoCancel(true);


                    builder.setVibrate(new long[]{100, 250, 100, 500});
                    builder.setSound(sonido);
                    builder.setLargeIcon(largeIcon);

                    // For title "Hola" and id "7" the title is "HolaID 7".
                    builder.setContentTitle(dto.getTitulo() + "ID " + dto.getId());
                    builder.setContentText(dto.getTexto());
                    mNotificationManager1.notify(Integer.parseInt(dto.getId()), builder.build());


                }else{
                    try {
                        finalize();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        };
        mainHandler.post(myRunnable);
    }


    /**
     * Sends the stored ndto rather than any parameter, so setNdto must be called before this if
     * the data should change.
     */
    public void notificar() {
        HiloNotificador hn;
        try {
            hn = new HiloNotificador(ctx);
            hn.setNdto(ndto);
            hn.execute();
        } catch (Exception e) {
            // An exception from creating or starting the HiloNotificador is caught here and is not
            // rethrown to the caller.
            Log.d("TareaPeriodica","error: " + e);

            postToastMessage("Error en TP "+e);
        }


    }

    /**
     * The toast is posted to the main looper, so this can be called from the Timer's background
     * thread, which has no looper of its own.
     */
    public void postToastMessage(final String message) {
        Handler  mainHandler= new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();

            }
        };
        mainHandler.post(myRunnable);
    }

}
