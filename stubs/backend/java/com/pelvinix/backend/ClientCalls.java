// Part of the backend stand-in (see Backend): the client's requests, their courier and cancelling one.
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

final class ClientCalls {

    private final Backend backend;

    ClientCalls(Backend backend) {
        this.backend = backend;
        backend.on("GET /ws/getServiciosActivos", this::getServiciosActivos);
        backend.on("GET /ws/getServicios", this::getServicios);
        backend.on("GET /ws/getDataMensajero", this::getDataMensajero);
        backend.on("POST /ws/cancelarSolicitud", this::cancelarSolicitud);
    }

    /** The requests of header codUsuario that are open or in progress. */
    private JSONObject getServiciosActivos(HttpExchange exchange) throws JSONException {
        String owner = Backend.header(exchange, "codUsuario");
        return Services.list(backend.services.items(record -> record.optString("codUsuario").equals(owner)
                && (record.optString("indEstado").equals("1") || record.optString("indEstado").equals("2"))));
    }

    /** The requests of header codUsuario whose indEstado is header indEstado ("3" attended). */
    private JSONObject getServicios(HttpExchange exchange) throws JSONException {
        String owner = Backend.header(exchange, "codUsuario");
        String indEstado = Backend.header(exchange, "indEstado");
        return Services.list(backend.services.items(record -> record.optString("codUsuario").equals(owner)
                && record.optString("indEstado").equals(indEstado)));
    }

    /** The courier of header codServicio; name, phone and photo are empty until one takes it. */
    private JSONObject getDataMensajero(HttpExchange exchange) throws JSONException {
        JSONObject record = backend.services.find("codServicio", Backend.header(exchange, "codServicio"));
        if (record == null) {
            return Backend.result(false, "Servicio no encontrado.");
        }
        JSONObject courier = backend.find("codMensajero", record.getString("codMensajero"));
        JSONObject answer = Backend.result(true, "Datos del mensajero.");
        answer.put("nomMensajero", courier == null ? "" : courier.getString("nomUsuario"));
        answer.put("telMensajero", courier == null ? "" : courier.optString("telMensajero"));
        answer.put("fotoMensajero", courier == null ? "" : courier.getString("imgMensajero"));
        return answer;
    }

    /** Cancels the open request codSolicitud of header codUsuario; it then is no longer active. */
    private JSONObject cancelarSolicitud(HttpExchange exchange) throws JSONException {
        JSONObject record = backend.services.find("codSolicitud", Backend.header(exchange, "codSolicitud"));
        if (record == null || !record.getString("codUsuario").equals(Backend.header(exchange, "codUsuario"))
                || !record.getString("indEstado").equals("1")) {
            return Backend.result(false, "La solicitud ya no se puede cancelar.");
        }
        backend.services.move(record, "7", "4", "Cancelada por el cliente");
        return Backend.result(true, "Solicitud cancelada.");
    }
}
