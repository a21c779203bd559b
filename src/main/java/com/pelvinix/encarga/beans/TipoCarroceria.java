/*
 * A vehicle body type that carries only its name.
 */
package com.pelvinix.encarga.beans;

public class TipoCarroceria {
    private String nomTipo;

    public String getNomTipo() {
        return nomTipo;
    }
}
