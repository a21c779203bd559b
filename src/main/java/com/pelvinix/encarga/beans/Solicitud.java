/*
 * Holds one request record as a mutable set of text values: every field is a String with a plain
 * getter and setter, and no constructor is declared, so the compiler's no-argument one yields an
 * instance whose fields are all null. Nothing is computed, validated or cross-checked; callers
 * fill it through the setters in any order and read the same references back through the getters.
 */
package com.pelvinix.encarga.beans;

/**
 * No equals, hashCode or toString is declared, so two instances holding identical values are still
 * unequal and print in the default Object form.
 */
public class Solicitud {


	/**
	 * Declaration order here differs from the accessor order below and has no effect on behaviour.
	 */
	private String codEstado;
	private String codGuia;
	/**
	 * The identifier uses the letter ñ, which Java permits, so the file must be compiled with a
	 * source encoding that reads that character as written.
	 */
	private String añoServicio;
	private String nomCentroCosto;
	/**
	 * Like valor, distancia and duracion, this is held as a String rather than a number, so any
	 * caller that calculates with it must parse it and handle null, blank or non-numeric text.
	 */
	private String valDeclarado;
	private String colEstado;
	private String nomEstado;
	/**
	 * Kept as one opaque string; the class never splits or decodes it.
	 */
	private String polyline;
	private String fotoCliente;
	private String descripcionDestino;
	/**
	 * Separate from fecSolicitudStamp; setting one leaves the other untouched, and neither has a
	 * format enforced.
	 */
	private String fecSolicitud;
	private String codPostalEntrega;
	private String desNovedad;
	private String lblServicio;
	private String nomClienteCosto;
	/**
	 * This and the other ind fields are Strings, not booleans, so an unset indicator is null
	 * rather than false and any test must cope with null.
	 */
	private String indNivel0;
	private String fecSolicitudStamp;
	private String codPostalRecogida;
	private String quienEntrega;
	private String telEntrega;
	/**
	 * fecPrograma and fecProgramado, like indProgramado, are three independent values; nothing
	 * keeps them consistent with each other.
	 */
	private String fecPrograma;
	private String fecProgramado;
	private String indProgramado;
	private String codTipSer;
	private String duracion;
	/**
	 * Coordinate-named fields are stored as text and set one at a time, so a latitude can exist
	 * without its matching longitude.
	 */
	private String lonDirEntrega;
	private String codEmpaque;
	private String nomQuienRecibe;
	private String nomCiudadRecogida;
	private String distancia;
	private String dirEntrega;
	private String latDirEntrega;
	private String valor;
	private String firmaRecibe;
	private String indEstado;
	private String codSolicitud;
	private String tipoServicio;
	private String lonCiudadRecogida;
	private String dirRecogida;
	private String latRecogida;
	private String lonRecogida;
	private String descripcionRecogida;
	private String latCiudadEntrega;
	private String lonCiudadEntrega;
	private String obsSolicitud;
	/**
	 * Its accessors are getType and setType; it is stored apart from tipoServicio, tipoSolicitud
	 * and codTipSer, which each keep their own value.
	 */
	private String type;
	/**
	 * quienRecibe and nomQuienRecibe, like telRecibe and telQuienRecibe, are distinct fields;
	 * writing one member of a pair never updates the other.
	 */
	private String quienRecibe;
	private String indIdavuelta;
	private String codServicio;
	private String telRecibe;
	private String nomUsuario;
	private String telUsuario;
	private String tipoPago;
	private String tipoSolicitud;
	/**
	 * The spelling cedQuienRecine is shared by the field, getter and setter, so a rename must
	 * change all three together.
	 */
	private String cedQuienRecine;
	private String telQuienRecibe;
	private String nomCiudadEntrega;
	
	
	/**
	 * Every accessor is a direct field read or write: a getter returns exactly the reference last
	 * passed to its setter, or null if none was, and a setter overwrites without checks.
	 */
	public String getIndNivel0() {
		return indNivel0;
	}

	public void setIndNivel0(String indNivel0) {
		this.indNivel0 = indNivel0;
	}
	
	public String getTipoPago() {
		return tipoPago;
	}

	public void setTipoPago(String tipoPago) {
		this.tipoPago = tipoPago;
	}

	public String getCodTipSer() {
		return codTipSer;
	}

	public void setCodTipSer(String codTipSer) {
		this.codTipSer = codTipSer;
	}

	public String getLblServicio() {
		return lblServicio;
	}

	public void setLblServicio(String lblServicio) {
		this.lblServicio = lblServicio;
	}

	public String getIndIdavuelta() {
		return indIdavuelta;
	}

	public void setIndIdavuelta(String indIdavuelta) {
		this.indIdavuelta = indIdavuelta;
	}

	public String getFecPrograma() {
		return fecPrograma;
	}

	public void setFecPrograma(String fecPrograma) {
		this.fecPrograma = fecPrograma;
	}

	public String getFecProgramado() {
		return fecProgramado;
	}

	public void setFecProgramado(String fecProgramado) {
		this.fecProgramado = fecProgramado;
	}

	public String getIndProgramado() {
		return indProgramado;
	}

	public void setIndProgramado(String indProgramado) {
		this.indProgramado = indProgramado;
	}

	public String getCodGuia() {
		return codGuia;
	}

	public void setCodGuia(String codGuia) {
		this.codGuia = codGuia;
	}

	public String getNomQuienRecibe() {
		return nomQuienRecibe;
	}

	public void setNomQuienRecibe(String nomQuienRecibe) {
		this.nomQuienRecibe = nomQuienRecibe;
	}

	public String getCedQuienRecine() {
		return cedQuienRecine;
	}

	public void setCedQuienRecine(String cedQuienRecine) {
		this.cedQuienRecine = cedQuienRecine;
	}

	public String getTelQuienRecibe() {
		return telQuienRecibe;
	}

	public void setTelQuienRecibe(String telQuienRecibe) {
		this.telQuienRecibe = telQuienRecibe;
	}

	/**
	 * Any length or content is accepted; the class places no limit on this text.
	 */
	public String getFirmaRecibe() {
		return firmaRecibe;
	}

	public void setFirmaRecibe(String firmaRecibe) {
		this.firmaRecibe = firmaRecibe;
	}

	public String getNomClienteCosto() {
		return nomClienteCosto;
	}

	public void setNomClienteCosto(String nomClienteCosto) {
		this.nomClienteCosto = nomClienteCosto;
	}

	public String getNomCentroCosto() {
		return nomCentroCosto;
	}

	public void setNomCentroCosto(String nomCentroCosto) {
		this.nomCentroCosto = nomCentroCosto;
	}

	public String getDesNovedad() {
		return desNovedad;
	}

	public void setDesNovedad(String desNovedad) {
		this.desNovedad = desNovedad;
	}

	public String getNomEstado() {
		return nomEstado;
	}

	public void setNomEstado(String nomEstado) {
		this.nomEstado = nomEstado;
	}

	/**
	 * colEstado, nomEstado, codEstado and indEstado are four separate values; the class does not
	 * derive any of them from another.
	 */
	public String getColEstado() {
		return colEstado;
	}

	public void setColEstado(String colEstado) {
		this.colEstado = colEstado;
	}

	public String getCodEstado() {
		return codEstado;
	}

	public void setCodEstado(String codEstado) {
		this.codEstado = codEstado;
	}

	public String getTipoSolicitud() {
		return tipoSolicitud;
	}

	public void setTipoSolicitud(String tipoSolicitud) {
		this.tipoSolicitud = tipoSolicitud;
	}

	public String getFotoCliente() {
		return fotoCliente;
	}

	public void setFotoCliente(String fotoCliente) {
		this.fotoCliente = fotoCliente;
	}

	public String getTelUsuario() {
		return telUsuario;
	}

	public void setTelUsuario(String telUsuario) {
		this.telUsuario = telUsuario;
	}

	public String getDescripcionDestino() {
		return descripcionDestino;
	}

	public void setDescripcionDestino(String descripcionDestino) {
		this.descripcionDestino = descripcionDestino;
	}

	public String getValDeclarado() {
		return valDeclarado;
	}

	public void setValDeclarado(String valDeclarado) {
		this.valDeclarado = valDeclarado;
	}

	public String getQuienEntrega() {
		return quienEntrega;
	}

	public void setQuienEntrega(String quienEntrega) {
		this.quienEntrega = quienEntrega;
	}

	public String getTelEntrega() {
		return telEntrega;
	}

	public void setTelEntrega(String telEntrega) {
		this.telEntrega = telEntrega;
	}

	/**
	 * getAñoServicio and setAñoServicio carry the same non-ASCII letter as the field they wrap.
	 */
	public String getAñoServicio() {
		return añoServicio;
	}

	public void setAñoServicio(String añoServicio) {
		this.añoServicio = añoServicio;
	}

	public String getCodServicio() {
		return codServicio;
	}

	public void setCodServicio(String codServicio) {
		this.codServicio = codServicio;
	}

	public String getNomUsuario() {
		return nomUsuario;
	}

	public void setNomUsuario(String nomUsuario) {
		this.nomUsuario = nomUsuario;
	}

	public String getFecSolicitudStamp() {
		return fecSolicitudStamp;
	}

	public void setFecSolicitudStamp(String fecSolicitudStamp) {
		this.fecSolicitudStamp = fecSolicitudStamp;
	}

	/**
	 * Code fields such as codEmpaque, codServicio and codEstado are text, so leading zeros or
	 * letters survive exactly as given.
	 */
	public String getCodEmpaque() {
		return codEmpaque;
	}

	public void setCodEmpaque(String codEmpaque) {
		this.codEmpaque = codEmpaque;
	}

	public String getNomCiudadRecogida() {
		return nomCiudadRecogida;
	}

	public void setNomCiudadRecogida(String nomCiudadRecogida) {
		this.nomCiudadRecogida = nomCiudadRecogida;
	}

	public String getPolyline() {
		return polyline;
	}

	public void setPolyline(String polyline) {
		this.polyline = polyline;
	}

	public String getObsSolicitud() {
		return obsSolicitud;
	}

	public void setObsSolicitud(String obsSolicitud) {
		this.obsSolicitud = obsSolicitud;
	}

	public String getIndEstado() {
		return indEstado;
	}

	public void setIndEstado(String indEstado) {
		this.indEstado = indEstado;
	}

	/**
	 * Nothing makes codSolicitud required or unique; an instance may carry null here.
	 */
	public String getCodSolicitud() {
		return codSolicitud;
	}

	public void setCodSolicitud(String codSolicitud) {
		this.codSolicitud = codSolicitud;
	}

	public String getTipoServicio() {
		return tipoServicio;
	}

	public void setTipoServicio(String tipoServicio) {
		this.tipoServicio = tipoServicio;
	}

	public String getLonCiudadRecogida() {
		return lonCiudadRecogida;
	}

	public void setLonCiudadRecogida(String lonCiudadRecogida) {
		this.lonCiudadRecogida = lonCiudadRecogida;
	}

	public String getDirRecogida() {
		return dirRecogida;
	}

	public void setDirRecogida(String dirRecogida) {
		this.dirRecogida = dirRecogida;
	}

	public String getLatRecogida() {
		return latRecogida;
	}

	public void setLatRecogida(String latRecogida) {
		this.latRecogida = latRecogida;
	}

	public String getLonRecogida() {
		return lonRecogida;
	}

	public void setLonRecogida(String lonRecogida) {
		this.lonRecogida = lonRecogida;
	}

	public String getCodPostalRecogida() {
		return codPostalRecogida;
	}

	public void setCodPostalRecogida(String codPostalRecogida) {
		this.codPostalRecogida = codPostalRecogida;
	}

	public String getDescripcionRecogida() {
		return descripcionRecogida;
	}

	public void setDescripcionRecogida(String descripcionRecogida) {
		this.descripcionRecogida = descripcionRecogida;
	}

	/**
	 * latCiudadEntrega and lonCiudadEntrega are separate from latDirEntrega and lonDirEntrega;
	 * each pair is set and read on its own.
	 */
	public String getLatCiudadEntrega() {
		return latCiudadEntrega;
	}

	public void setLatCiudadEntrega(String latCiudadEntrega) {
		this.latCiudadEntrega = latCiudadEntrega;
	}

	public String getLonCiudadEntrega() {
		return lonCiudadEntrega;
	}

	public void setLonCiudadEntrega(String lonCiudadEntrega) {
		this.lonCiudadEntrega = lonCiudadEntrega;
	}

	public String getNomCiudadEntrega() {
		return nomCiudadEntrega;
	}

	public void setNomCiudadEntrega(String nomCiudadEntrega) {
		this.nomCiudadEntrega = nomCiudadEntrega;
	}

	public String getDirEntrega() {
		return dirEntrega;
	}

	public void setDirEntrega(String dirEntrega) {
		this.dirEntrega = dirEntrega;
	}

	public String getLatDirEntrega() {
		return latDirEntrega;
	}

	public void setLatDirEntrega(String latDirEntrega) {
		this.latDirEntrega = latDirEntrega;
	}

	public String getLonDirEntrega() {
		return lonDirEntrega;
	}

	public void setLonDirEntrega(String lonDirEntrega) {
		this.lonDirEntrega = lonDirEntrega;
	}

	public String getCodPostalEntrega() {
		return codPostalEntrega;
	}

	public void setCodPostalEntrega(String codPostalEntrega) {
		this.codPostalEntrega = codPostalEntrega;
	}

	public String getQuienRecibe() {
		return quienRecibe;
	}

	public void setQuienRecibe(String quienRecibe) {
		this.quienRecibe = quienRecibe;
	}

	public String getTelRecibe() {
		return telRecibe;
	}

	public void setTelRecibe(String telRecibe) {
		this.telRecibe = telRecibe;
	}

	public String getDistancia() {
		return distancia;
	}

	public void setDistancia(String distancia) {
		this.distancia = distancia;
	}

	public String getDuracion() {
		return duracion;
	}

	public void setDuracion(String duracion) {
		this.duracion = duracion;
	}

	/**
	 * Returns fecSolicitud exactly as stored, without parsing or reformatting it.
	 */
	public String getFecSolicitud() {
		return fecSolicitud;
	}

	public void setFecSolicitud(String fecSolicitud) {
		this.fecSolicitud = fecSolicitud;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * valor comes back as the same String reference last set, so formatting and rounding are up to
	 * the caller.
	 */
	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
	
	
}
