/*
 * Holds a preferred pickup: a city with its code, name and coordinates, plus a pickup address with
 * its own coordinates and postal code. Every value is a string with no validation, so coordinates
 * must be parsed by callers. Unlike Ruta and Documento, it does not implement Serializable.
 */
package com.pelvinix.encarga.beans;

public class RecogidaPref {
    private String codCiudad;
    /**
     * The city coordinates are kept apart from the pickup coordinates below. The two pairs can
     * differ, so callers must not use one pair for the other.
     */
    private String latCiudad;
    private String lonCiudad;
    private String nomCiudad;
    private String dirRecogida;
    /**
     * Latitude and longitude of the pickup address itself, stored as text exactly as set.
     */
    private String latRecogida;
    private String lonRecogida;
    private String codPostal;

    public String getCodCiudad() {
        return codCiudad;
    }

    public void setCodCiudad(String codCiudad) {
        this.codCiudad = codCiudad;
    }

    public String getLatCiudad() {
        return latCiudad;
    }

    public void setLatCiudad(String latCiudad) {
        this.latCiudad = latCiudad;
    }

    public String getLonCiudad() {
        return lonCiudad;
    }

    public void setLonCiudad(String lonCiudad) {
        this.lonCiudad = lonCiudad;
    }

    public String getNomCiudad() {
        return nomCiudad;
    }

    public void setNomCiudad(String nomCiudad) {
        this.nomCiudad = nomCiudad;
    }

    public String getDirRecogida() {
        return dirRecogida;
    }

    public void setDirRecogida(String dirRecogida) {
        this.dirRecogida = dirRecogida;
    }

    public String getLatRecogida() {
        return latRecogida;
    }

    public void setLatRecogida(String latRecogida) {
        this.latRecogida = latRecogida;
    }

    public String getLonRecogida() {
        return lonRecogida;
    }

    public void setLonRecogida(String lonRecogida) {
        this.lonRecogida = lonRecogida;
    }

    public String getCodPostal() {
        return codPostal;
    }

    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }
}
