package com.pelvinix.encarga.beans;

/**
 * A request type row. A type other than "tipoSolicitud" marks a loader row in
 * TiposSolicitudAdapter.
 */
public class TipoSolicitud {
    private String type;
    private String nomTipo;

    public String getType() {
        return type;
    }

    public String getNomTipo() {
        return nomTipo;
    }
}
