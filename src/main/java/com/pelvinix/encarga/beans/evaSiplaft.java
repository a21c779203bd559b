/*
 * Holds codPregunta and desPregunta as strings, valPregunta as an int and respondida as a boolean,
 * all supplied through the single four-argument constructor and changeable through setters
 * afterwards.
 */
package com.pelvinix.encarga.beans;

public class evaSiplaft {

	
	String codPregunta;
	String desPregunta;
	/**
	 * A primitive, so it can never be null.
	 */
	int valPregunta;
	boolean respondida;
	
	
	
	
	/**
	 * Boolean getter with the is prefix, so JavaBeans tools see the property as respondida.
	 */
	public boolean isRespondida() {
		return respondida;
	}
	public void setRespondida(boolean respondida) {
		this.respondida = respondida;
	}
	public String getCodPregunta() {
		return codPregunta;
	}
	public void setCodPregunta(String codPregunta) {
		this.codPregunta = codPregunta;
	}
	public String getDesPregunta() {
		return desPregunta;
	}
	public void setDesPregunta(String desPregunta) {
		this.desPregunta = desPregunta;
	}
	public int getValPregunta() {
		return valPregunta;
	}
	public void setValPregunta(int valPregunta) {
		this.valPregunta = valPregunta;
	}

	
	public evaSiplaft(String codPregunta, String desPregunta, int valPregunta, boolean respondida) {
		this.codPregunta = codPregunta;
		this.desPregunta = desPregunta;
		this.valPregunta = valPregunta;
		this.respondida = respondida;
	}
	
}
