// Part of the backend stand-in (see Backend): the courier's service lists, states, novelties, trace and the signature upload.
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class CourierCalls {

    /** The states that a courier reports on a service in progress, in the order offered. */
    private static final String[] COURIER_STATES = {"5", "6", "3", "8"};

    private final Backend backend;
    /** Uploaded signatures by the path that serves them. */
    private final Map<String, byte[]> firmas = new HashMap<>();

    CourierCalls(Backend backend) {
        this.backend = backend;
        backend.on("GET /ws/getServiciosProgramados", exchange -> list(exchange, "1"));
        backend.on("GET /ws/getServiciosEjecucion", exchange -> list(exchange, "2"));
        backend.on("GET /ws/getServiciosAtendidos", exchange -> list(exchange, "3"));
        backend.on("GET /ws/getEstadoServicio", this::estadoServicio);
        backend.on("GET /ws/getNovedades", this::novedades);
        backend.on("GET /ws/getLogServicios", this::logServicios);
        backend.on("POST /files/firmas/fileUpload.php", this::fileUpload);
    }

    /**
     * The courier's list of records with this indEstado: the open ones scheduled (indPrograma "1"),
     * or his own. He is the account of MyToken, as the lists disagree on the codUsuario header.
     */
    private JSONObject list(HttpExchange exchange, String indEstado) throws JSONException {
        JSONObject courier = backend.byToken(exchange);
        if (courier == null || !courier.getString("codPerfil").equals("8")) {
            return Backend.result(false, "Sesión no válida.");
        }
        String codMensajero = courier.getString("codMensajero");
        return Services.list(backend.services.items(record ->
                record.optString("indEstado").equals(indEstado) && (indEstado.equals("1")
                        ? record.optString("indPrograma").equals("1")
                        : record.optString("codMensajero").equals(codMensajero))));
    }

    /**
     * The states the courier may report on service codServicio: those he reports, less its current
     * one and the one he comes from (header codEstado, "8" after a novelty).
     */
    private JSONObject estadoServicio(HttpExchange exchange) throws JSONException {
        JSONObject record = backend.services.find("codServicio",
                Backend.header(exchange, "codServicio"));
        if (record == null) {
            return Backend.result(false, "El servicio no existe.");
        }
        JSONArray lista = new JSONArray();
        for (String codEstado : COURIER_STATES) {
            if (!codEstado.equals(record.getString("codEstado"))
                    && !codEstado.equals(Backend.header(exchange, "codEstado"))) {
                lista.put(Services.estadoRow(backend.services.estado(codEstado)));
            }
        }
        return Services.list(lista);
    }

    private JSONObject novedades(HttpExchange exchange) throws JSONException {
        JSONArray novedades = backend.state().getJSONArray("novedades");
        JSONArray lista = new JSONArray();
        for (int i = 0; i < novedades.length(); i++) {
            lista.put(Services.estadoRow(novedades.getJSONObject(i)));
        }
        return Services.list(lista);
    }

    /** The log rows of service codServicio, oldest first. */
    private JSONObject logServicios(HttpExchange exchange) throws JSONException {
        String codServicio = Backend.header(exchange, "codServicio");
        return Services.list(backend.where("logServicios",
                row -> row.optString("codServicio").equals(codServicio)));
    }

    /** Stores the posted image (the raw body) and answers the address that serves it. */
    private JSONObject fileUpload(HttpExchange exchange) throws JSONException {
        byte[] image = Backend.bytes(exchange);
        if (image.length == 0) {
            return Backend.result(false, "No llegó la imagen.");
        }
        String path = "/files/firmas/firma" + (firmas.size() + 1) + ".png";
        firmas.put(path, image);
        backend.on("GET " + path, get -> {
            Backend.values(get).put("file", firmas.get(path));
            return null;
        });
        JSONObject answer = Backend.result(true, "Firma recibida.");
        answer.put("urlFirma", backend.url() + path);
        return answer;
    }
}
