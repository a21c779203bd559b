/*
 * Serializable record of one document entry: a code, a name, a required marker kept as a string,
 * and a Boolean flag recording whether the document has been set.
 */
package com.pelvinix.encarga.beans;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so the JVM derives one from the class shape. Changing the fields
 * breaks reading of instances that were serialized earlier.
 */
public class Documento implements Serializable {
    String codDocumento;
    String nomDocumento;
    String obligatorio;
    /**
     * A boxed Boolean that defaults to false. The four-argument constructor and setSetDoc both
     * accept null, so getSetDoc can still return null.
     */
    Boolean isSetDoc = false;

    /**
     * Returns the raw string despite the is- prefix. Callers must compare its text rather than
     * treat it as a boolean.
     */
    public String isObligatorio() {
        return obligatorio;
    }

    public void setObligatorio(String obligatorio) {
        this.obligatorio = obligatorio;
    }

    public Boolean getSetDoc() {
        return isSetDoc;
    }

    public void setSetDoc(Boolean setDoc) {
        isSetDoc = setDoc;
    }

    public Documento() {
    }

    public Documento(String codDocumento, String nomDocumento, Boolean setDoc, String obligatorio) {
        this.codDocumento = codDocumento;
        this.nomDocumento = nomDocumento;
        this.isSetDoc = setDoc;
        this.obligatorio = obligatorio;
    }

    public String getCodDocumento() {
        return codDocumento;
    }

    public void setCodDocumento(String codDocumento) {
        this.codDocumento = codDocumento;
    }

    public String getNomDocumento() {
        return nomDocumento;
    }

    public void setNomDocumento(String nomDocumento) {
        this.nomDocumento = nomDocumento;
    }
}
