/*
 * Carries three strings, one of them a plate; it implements Serializable, and its one constructor
 * requires all three values.
 */
package com.pelvinix.encarga.beans;

import java.io.Serializable;

public class Vehiculo implements Serializable{

	String codTipVehiculo;
	String codTipCarro;
	String placa;


	public String getCodTipVehiculo() {
		return codTipVehiculo;
	}
	public void setCodTipVehiculo(String codTipVehiculo) {
		this.codTipVehiculo = codTipVehiculo;
	}
	
	public String getCodTipCarro() {
		return codTipCarro;
	}
	public void setCodTipCarro(String codTipCarro) {
		this.codTipCarro = codTipCarro;
	}
	public String getPlaca() {
		return placa;
	}
	public void setPlaca(String placa) {
		this.placa = placa;
	}
	
	
	/**
	 * With no no-argument constructor, new Vehiculo() does not compile; pass null for any unknown
	 * value.
	 */
	public Vehiculo(String codTipVehiculo, String codTipCarro, String placa) {
		super();
		this.codTipVehiculo = codTipVehiculo;
		this.codTipCarro = codTipCarro;
		this.placa = placa;
	}
	
	
	
	
	
	
	
	
}
