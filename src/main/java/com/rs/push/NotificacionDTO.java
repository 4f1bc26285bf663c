/*
 * Carries one notification record as nine text fields that are filled through setters, with no
 * checks or conversion, so dates, flags and counts keep whatever text the caller put in.
 */
package com.rs.push;

/**
 * One row of t_notificaciones_push, every column held as text.
 */
public class NotificacionDTO {

	private String id;
	private String idApp;
	private String titulo;
	private String texto;
	/**
	 * Kept as text; nothing here parses it or checks its format.
	 */
	private String fechaInicio;
	private String repetir_cada;
	private String fue_vista;
	private String seEjecuto;
	private String vecesEjecutadas;

	/**
	 * Leaves every field null until its setter runs.
	 */
	public NotificacionDTO() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdApp() {
		return idApp;
	}

	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public String getRepetir_cada() {
		return repetir_cada;
	}

	public void setRepetir_cada(String repetir_cada) {
		this.repetir_cada = repetir_cada;
	}

	public String getFue_vista() {
		return fue_vista;
	}

	public void setFue_vista(String fue_vista) {
		this.fue_vista = fue_vista;
	}

	public String getSeEjecuto() {
		return seEjecuto;
	}

	public void setSeEjecuto(String seEjecuto) {
		this.seEjecuto = seEjecuto;
	}

	public void setVecesEjecutadas(String vecesEjecutadas) {
		this.vecesEjecutadas = vecesEjecutadas;
	}
}
