package com.pelvinix.encarga.beans;

/**
 * A cost centre row. A type other than "centro" marks a loader row in CentroCostoAdapter.
 */
public class CentroCosto {
    private String type;
    private String nomCentro;

    public String getType() {
        return type;
    }

    public String getNomCentro() {
        return nomCentro;
    }
}
