package com.pelvinix.encarga.beans;

/**
 * A city the messenger serves. gestionSharedPreferences.getListZonas fills the String fields by
 * their JSON key names, so the field names must stay equal to the keys codCiudad and nomCiudad.
 */
public class ZonaMensajero {
    private String codCiudad;
    private String nomCiudad;

    public ZonaMensajero() {
    }

    public String getCodCiudad() {
        return codCiudad;
    }
}
