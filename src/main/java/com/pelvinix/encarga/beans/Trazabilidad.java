/*
 * Holds six independent String values with plain getters and setters; no constructor is declared,
 * so a new instance starts with every field null.
 */
package com.pelvinix.encarga.beans;

public class Trazabilidad {

	private String nomEstado;
	private String desEstado;
	/**
	 * Date and hour sit in separate text fields, so ordering entries in time means combining and
	 * parsing both.
	 */
	private String fecEstado;
	private String horaEstado;
	private String icoEstado;
	private String type;
	
	
	
	public String getHoraEstado() {
		return horaEstado;
	}
	public void setHoraEstado(String horaEstado) {
		this.horaEstado = horaEstado;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIcoEstado() {
		return icoEstado;
	}
	public void setIcoEstado(String icoEstado) {
		this.icoEstado = icoEstado;
	}
	public String getNomEstado() {
		return nomEstado;
	}
	public void setNomEstado(String nomEstado) {
		this.nomEstado = nomEstado;
	}
	public String getFecEstado() {
		return fecEstado;
	}
	public void setFecEstado(String fecEstado) {
		this.fecEstado = fecEstado;
	}
	public String getDesEstado() {
		return desEstado;
	}
	public void setDesEstado(String desEstado) {
		this.desEstado = desEstado;
	}
	
	
	
}
