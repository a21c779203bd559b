package com.pelvinix.encarga.beans;

/**
 * A request type row. A type other than "tipoSolicitud" marks a loader row in
 * TiposSolicitudAdapter.
 */
public class TipoSolicitud {
    private String type;
    private String codTipo;
    private String nomTipo;

    public TipoSolicitud(String type, String codTipo, String nomTipo) {
        this.type = type;
        this.codTipo = codTipo;
        this.nomTipo = nomTipo;
    }

    public String getType() {
        return type;
    }

    public String getCodTipo() {
        return codTipo;
    }

    public String getNomTipo() {
        return nomTipo;
    }
}
