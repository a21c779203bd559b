package com.pelvinix.encarga.beans;

public class Respuesta {
    private String codRespuesta;
    private String desRespuesta;

    public String getCodRespuesta() {
        return codRespuesta;
    }

    public String getDesRespuesta() {
        return desRespuesta;
    }
}
