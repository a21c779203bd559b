package com.pelvinix.encarga.beans;

/**
 * The answer chosen for one question: the question code and the answer code.
 */
public class DetPreResp {
    private String codPregunta;
    private String codRespuesta;

    public String getCodPregunta() {
        return codPregunta;
    }

    public void setCodPregunta(String codPregunta) {
        this.codPregunta = codPregunta;
    }

    public String getCodRespuesta() {
        return codRespuesta;
    }

    public void setCodRespuesta(String codRespuesta) {
        this.codRespuesta = codRespuesta;
    }
}
