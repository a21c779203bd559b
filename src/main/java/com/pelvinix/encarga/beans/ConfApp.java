/*
 * Mutable container for app settings whose six values are all strings. Each field has a default at
 * its declaration, so a new instance is usable before any setter runs. The fields are public, so
 * they can be read or written directly as well as through the getters and setters.
 */
package com.pelvinix.encarga.beans;

public class ConfApp {
    public String indActInspeccion = "0";
    /**
     * The default 60 is stored as text, and a setter accepts any string, including non-numeric
     * text. A caller that needs a number must parse it and handle failure.
     */
    public String indTimeLocMensajero = "60";
    public String textIniLaboral = "";
    public String indCapCovid = "0";
    public String indProcIniLaboral = "0";
    public String versionApp = "0";

    public String getTextIniLaboral() {
        return textIniLaboral;
    }

    public void setTextIniLaboral(String textIniLaboral) {
        this.textIniLaboral = textIniLaboral;
    }

    public String getIndCapCovid() {
        return indCapCovid;
    }

    public void setIndCapCovid(String indCapCovid) {
        this.indCapCovid = indCapCovid;
    }

    public String getIndProcIniLaboral() {
        return indProcIniLaboral;
    }

    public void setIndProcIniLaboral(String indProcIniLaboral) {
        this.indProcIniLaboral = indProcIniLaboral;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }

    public String getIndActInspeccion() {
        return indActInspeccion;
    }

    public void setIndActInspeccion(String indActInspeccion) {
        this.indActInspeccion = indActInspeccion;
    }

    public String getIndTimeLocMensajero() {
        return indTimeLocMensajero;
    }

    public void setIndTimeLocMensajero(String indTimeLocMensajero) {
        this.indTimeLocMensajero = indTimeLocMensajero;
    }
}
