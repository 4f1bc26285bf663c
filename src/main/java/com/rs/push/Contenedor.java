/*
 * A single-slot handoff between threads: colocarNotificacaion blocks while the slot is full,
 * getNotificacion blocks while it is empty, and both use this object's monitor. terminarEjecucion
 * sets a terminal flag that lets both return without waiting.
 */
package com.rs.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Vector;

public class Contenedor {

	//atributos
	private NotificacionDTO dto; 
	/**
	 * Compared against Boolean constants, which auto-unbox, so the comparisons act as plain
	 * boolean tests.
	 */
	private boolean hayNotificacion = Boolean.FALSE;
	private boolean terminado = false;
	public Vector<NotificacionDTO> vt; 
	
	private Context ctx;
	
	//constructor
	public Contenedor(Context ctx, Vector<NotificacionDTO> vt){
		this.ctx = ctx;
		this.vt = vt;
		hayNotificacion = Boolean.FALSE;
	}
	
	
	public synchronized NotificacionDTO getNotificacion(){
		
		// An interrupt shows a Toast and loops back to waiting. After termination this returns at
		// once with the last stored dto, or null if none was ever placed.
		while(hayNotificacion == Boolean.FALSE && !terminado){
			
			try {
				
				wait();
				
			} catch (InterruptedException e) {
				postToastMessage("Contenedor: Error en get -> "+e.getMessage());
			}
		}
		
		hayNotificacion = Boolean.FALSE;
		
		// The slot is empty again: every waiting thread wakes, so a producer blocked in
		// colocarNotificacaion proceeds and the other consumers wait again.
		notifyAll();
		
		return dto;
	}
	
	
	public synchronized void terminarEjecucion(){
		// Releases every thread waiting in getNotificacion or colocarNotificacaion.
		terminado = true;
		notifyAll();
		try {
			finalize();
		} catch (InterruptedException e) {
			postToastMessage("Contenedor: Error en get -> "+e.getMessage());
		} 
		catch (Throwable e) {
			postToastMessage("Contenedor: Error2 en get -> "+e.getMessage());
		}
		
	}
	
	
	public synchronized void colocarNotificacaion(NotificacionDTO value){
		
		// After termination the wait is skipped, so a value placed here overwrites any unread one.
		while(hayNotificacion == Boolean.TRUE && !terminado){
			try {
				
				wait();
				
			} catch (InterruptedException e) {
				postToastMessage("Contenedor: Error en put -> "+e.getMessage());
				
			}
		}
		dto = value; 
		hayNotificacion = Boolean.TRUE; 
		notifyAll();
	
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
	
	
	
}
