/*
 * One answer option of a Pregunta, with its code and its shown text; PreguntaAdapter reads the
 * first three of each question.
 */
package com.pelvinix.encarga.beans;

public class Respuesta {
    private String codRespuesta;
    private String desRespuesta;

    public String getCodRespuesta() {
        return codRespuesta;
    }

    public void setCodRespuesta(String codRespuesta) {
        this.codRespuesta = codRespuesta;
    }

    public String getDesRespuesta() {
        return desRespuesta;
    }

    public void setDesRespuesta(String desRespuesta) {
        this.desRespuesta = desRespuesta;
    }
}
