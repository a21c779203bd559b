package com.pelvinix.encarga.beans;

/**
 * A service state or novelty. fromEntradaSalidas starts false, and EstadoAdapter shows its extra
 * line only when it is true.
 */
public class Estado {
    private String type;
    private String codEstado;
    private String nomEstado;
    private boolean fromEntradaSalidas = false;

    public void setType(String type) {
        this.type = type;
    }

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

    public boolean isFromEntradaSalidas() {
        return fromEntradaSalidas;
    }

    public void setFromEntradaSalidas(boolean fromEntradaSalidas) {
        this.fromEntradaSalidas = fromEntradaSalidas;
    }
}
