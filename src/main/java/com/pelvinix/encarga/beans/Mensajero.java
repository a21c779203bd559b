/*
 * Pairs a user code with a display name, and both are set together by the only constructor. There
 * is no no-argument constructor, so any code that builds instances reflectively through one cannot
 * create this class.
 */
package com.pelvinix.encarga.beans;

public class Mensajero {

    String codUsuario;
    String nomMensajero;

    public String getCodUsuario() {
        return codUsuario;
    }

    public void setCodUsuario(String codUsuario) {
        this.codUsuario = codUsuario;
    }

    public String getNomMensajero() {
        return nomMensajero;
    }

    public void setNomMensajero(String nomMensajero) {
        this.nomMensajero = nomMensajero;
    }

    public Mensajero(String codUsuario, String nomMensajero){
        this.codUsuario = codUsuario;
        this.nomMensajero = nomMensajero;
    }
}
