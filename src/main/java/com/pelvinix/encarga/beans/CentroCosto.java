package com.pelvinix.encarga.beans;

/**
 * A cost centre row: a centre of the client company that a request is billed to. A type other than
 * "centro" marks a loader row in CentroCostoAdapter.
 */
public class CentroCosto {
    private String type;
    private String codCentro;
    private String nomCentro;
    private String codCliente;
    private String nomCliente;

    public CentroCosto(String type, String codCentro, String nomCentro, String codCliente, String nomCliente) {
        this.type = type;
        this.codCentro = codCentro;
        this.nomCentro = nomCentro;
        this.codCliente = codCliente;
        this.nomCliente = nomCliente;
    }

    public String getType() {
        return type;
    }

    public String getCodCentro() {
        return codCentro;
    }

    public String getNomCentro() {
        return nomCentro;
    }

    public String getCodCliente() {
        return codCliente;
    }

    public String getNomCliente() {
        return nomCliente;
    }
}
