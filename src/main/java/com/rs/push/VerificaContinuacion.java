package com.rs.push;

import android.util.Log;

/**
 * Hilo dedicado a monitorear el hilo de descarga de notificaciones
 */
public class VerificaContinuacion extends Thread {
    private ConsumidorNotificacion cn;
    public VerificaContinuacion(ConsumidorNotificacion cn){
        this.cn=cn;
    }
    @Override
    public void run() {
        // When cn is null it goes straight to its own shutdown. An exception while stopping the
        // consumer is logged, and the shutdown below still runs.
        try {
            if (cn != null) {
                // espera activa hasta que el consumidor deba detenerse
                while (cn.isContinuar()){
                }
                cn.detenerHilo();
                cn.stop();
            }
        }catch (Exception e){
            Log.d("Error en monitoreo dee consumidor "," "+e);
        }
        try {
            finalize();
            stop();
        } catch (Throwable throwable) {
            Log.d("Error2 en monitoreo dee consumidor "," "+throwable);
        }

    }
}
