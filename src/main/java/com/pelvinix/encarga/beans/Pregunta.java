package com.pelvinix.encarga.beans;

import java.util.ArrayList;

/**
 * An inspection question. PreguntaAdapter reads the first three respuestas, so the list needs at
 * least three.
 */
public class Pregunta {
    private String codPregunta;
    private String desPregunta;
    private ArrayList<Respuesta> respuestas;

    public String getCodPregunta() {
        return codPregunta;
    }

    public void setCodPregunta(String codPregunta) {
        this.codPregunta = codPregunta;
    }

    public String getDesPregunta() {
        return desPregunta;
    }

    public void setDesPregunta(String desPregunta) {
        this.desPregunta = desPregunta;
    }

    public ArrayList<Respuesta> getRespuestas() {
        return respuestas;
    }

    public void setRespuestas(ArrayList<Respuesta> respuestas) {
        this.respuestas = respuestas;
    }
}
