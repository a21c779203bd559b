/*
 * Serializable record of one route point, holding nineteen string values about schedule, courier,
 * place, type, state, arrival and departure. The all-argument constructor sets every field, and
 * setters allow later changes. No value is checked or converted, so callers own both the format
 * and any parsing. There is no no-argument constructor, so an instance always starts from a full
 * argument list.
 */
package com.pelvinix.encarga.beans;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so the JVM computes one from the class shape. Adding, removing or
 * renaming a field changes that value and prevents reading instances serialized before the change.
 */
public class Ruta implements Serializable {
    private String horPunto;
    private String codMensajero;
    private String nomMensajero;
    private String tiePunto;
    private String nomPunto;
    private String dirPunto;
    private String nomCiudad;
    /**
     * indTipo and nomTipo are independent fields, as are codEstado and nomEstado. Nothing here
     * keeps a name in step with its code, so a caller changing one should update the other.
     */
    private String indTipo;
    private String nomTipo;
    private String codRuta;
    private String codLlamada;
    private String codPunto;
    private String numPos;
    /**
     * fecLlegada and fecSalida are plain strings. No date parsing or order check is done, so an
     * arrival later than the departure is stored as given.
     */
    private String fecLlegada;
    private String codEstado;
    private String nomEstado;
    private String fecSalida;
    /**
     * Declared near the end, but it is the constructor's first parameter.
     */
    private String consecutivo;
    private String codRecogida;

    public String getCodRecogida() {
        return codRecogida;
    }

    public void setCodRecogida(String codRecogida) {
        this.codRecogida = codRecogida;
    }

    public String getHorPunto() {
        return horPunto;
    }

    public void setHorPunto(String horPunto) {
        this.horPunto = horPunto;
    }

    public String getCodMensajero() {
        return codMensajero;
    }

    public void setCodMensajero(String codMensajero) {
        this.codMensajero = codMensajero;
    }

    public String getNomMensajero() {
        return nomMensajero;
    }

    public void setNomMensajero(String nomMensajero) {
        this.nomMensajero = nomMensajero;
    }

    public String getTiePunto() {
        return tiePunto;
    }

    public void setTiePunto(String tiePunto) {
        this.tiePunto = tiePunto;
    }

    public String getNomPunto() {
        return nomPunto;
    }

    public void setNomPunto(String nomPunto) {
        this.nomPunto = nomPunto;
    }

    public String getDirPunto() {
        return dirPunto;
    }

    public void setDirPunto(String dirPunto) {
        this.dirPunto = dirPunto;
    }

    public String getNomCiudad() {
        return nomCiudad;
    }

    public void setNomCiudad(String nomCiudad) {
        this.nomCiudad = nomCiudad;
    }

    public String getIndTipo() {
        return indTipo;
    }

    public void setIndTipo(String indTipo) {
        this.indTipo = indTipo;
    }

    public String getNomTipo() {
        return nomTipo;
    }

    public void setNomTipo(String nomTipo) {
        this.nomTipo = nomTipo;
    }

    public String getCodRuta() {
        return codRuta;
    }

    public void setCodRuta(String codRuta) {
        this.codRuta = codRuta;
    }

    public String getCodLlamada() {
        return codLlamada;
    }

    public void setCodLlamada(String codLlamada) {
        this.codLlamada = codLlamada;
    }

    public String getCodPunto() {
        return codPunto;
    }

    public void setCodPunto(String codPunto) {
        this.codPunto = codPunto;
    }

    /**
     * The position is held as text, so comparing the raw values orders "10" before "9". A caller
     * sorting by position must parse the values to integers first.
     */
    public String getNumPos() {
        return numPos;
    }

    public void setNumPos(String numPos) {
        this.numPos = numPos;
    }

    public String getFecLlegada() {
        return fecLlegada;
    }

    public void setFecLlegada(String fecLlegada) {
        this.fecLlegada = fecLlegada;
    }

    /**
     * Returns the state code as stored. It is not derived from nomEstado and not checked against
     * it.
     */
    public String getCodEstado() {
        return codEstado;
    }

    public void setCodEstado(String codEstado) {
        this.codEstado = codEstado;
    }

    public String getNomEstado() {
        return nomEstado;
    }

    public void setNomEstado(String nomEstado) {
        this.nomEstado = nomEstado;
    }

    public String getFecSalida() {
        return fecSalida;
    }

    public void setFecSalida(String fecSalida) {
        this.fecSalida = fecSalida;
    }

    public String getConsecutivo() {
        return consecutivo;
    }

    public void setConsecutivo(String consecutivo) {
        this.consecutivo = consecutivo;
    }

    /**
     * The parameter order differs from the field order: consecutivo comes first and codRecogida
     * last. All nineteen parameters are Strings, so the compiler cannot catch two swapped
     * arguments, and callers must follow this exact order. Null arguments are stored as given.
     */
    public Ruta(String consecutivo, String horPunto, String codMensajero, String nomMensajero, String tiePunto, String nomPunto, String dirPunto, String nomCiudad, String indTipo, String nomTipo, String codRuta, String codLlamada, String codPunto, String numPos, String fecLlegada, String codEstado, String nomEstado, String fecSalida, String codRecogida) {
        this.horPunto = horPunto;
        this.codMensajero = codMensajero;
        this.nomMensajero = nomMensajero;
        this.tiePunto = tiePunto;
        this.nomPunto = nomPunto;
        this.dirPunto = dirPunto;
        this.nomCiudad = nomCiudad;
        this.indTipo = indTipo;
        this.nomTipo = nomTipo;
        this.codRuta = codRuta;
        this.codLlamada = codLlamada;
        this.codPunto = codPunto;
        this.numPos = numPos;
        this.fecLlegada = fecLlegada;
        this.codEstado = codEstado;
        this.nomEstado = nomEstado;
        this.fecSalida = fecSalida;
        this.consecutivo = consecutivo;
        this.codRecogida = codRecogida;
    }
}
