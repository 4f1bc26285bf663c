/*
 * Producer thread that, while the static flag continuar is true, walks contenedor.vt and hands
 * each NotificacionDTO to contenedor.colocarNotificacaion, sleeping 100 ms between items. The
 * constructor resets continuar to false, so setContinuar(true) must come after construction and
 * before start(), or run() returns at once.
 */
package com.rs.push;

public class ProductorNotificacion extends Thread{	

	/**
	 * Static, so each constructor call replaces the container for every producer.
	 */
	private static Contenedor contenedor;	
	private NotificacionDTO dto;
	private int idproductor;
	private static volatile boolean continuar;
	private final int TIEMPOESPERA=100;

	public ProductorNotificacion(Contenedor contenedor, int idproductor){
		this.contenedor=contenedor;
		this.idproductor=idproductor;	
		continuar=false;
	}

	public void run(){

		while(continuar) {

			if(this.contenedor.vt!=null){
				for(int j=0;j<contenedor.vt.size();j++){

					NotificacionDTO dto2=contenedor.vt.get(j);

					this.contenedor.colocarNotificacaion(dto2);
					System.out.println("El productor " + this.idproductor + " pone notificacion: " +dto2.getId());

					try{Thread.sleep(TIEMPOESPERA);}catch(InterruptedException e){System.err.println("Productor " + this.idproductor + 
							": Error en run -> " +e.getMessage());}

				}
			}
		}
	}

	public void detenerHilo(){
		continuar=false;
		try{
			this.finalize();
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	public static boolean isContinuar() {
		return continuar;
	}

	public static void setContinuar(boolean continuar) {
		ProductorNotificacion.continuar = continuar;
	}
}
