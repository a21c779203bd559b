/*
 * Holds three text values, set all at once by the three-argument constructor or afterwards through
 * setters on an instance made by the empty one, whose fields start null.
 */
package com.pelvinix.encarga.beans;

public class TipoVehiculo {

	
	/**
	 * Package-private, so same-package code can bypass the setters.
	 */
	String codVehiculo;
	String nomVehicu;
	String indCamion;
	
	public TipoVehiculo() {
		super();
	}
	
	
	public TipoVehiculo(String codVehiculo, String nomVehicu, String indCamion) {
		this.codVehiculo = codVehiculo;
		this.nomVehicu = nomVehicu;
		this.indCamion = indCamion;
	}

	public String getCodVehiculo() {
		return codVehiculo;
	}
	public void setCodVehiculo(String codVehiculo) {
		this.codVehiculo = codVehiculo;
	}
	
	public String getNomVehicu() {
		return nomVehicu;
	}
	public void setNomVehicu(String nomVehicu) {
		this.nomVehicu = nomVehicu;
	}
	public String getIndCamion() {
		return indCamion;
	}
	public void setIndCamion(String indCamion) {
		this.indCamion = indCamion;
	}
	
	
	
}
