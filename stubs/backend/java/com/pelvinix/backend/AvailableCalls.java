// Part of the backend stand-in (see Backend): the courier's available requests, his active service
// and taking a request.
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AvailableCalls {

    private final Backend backend;

    AvailableCalls(Backend backend) {
        this.backend = backend;
        backend.on("POST /ws/CrearServicio", this::crearServicio);
        backend.on("GET /ws/getSolicitudesDisponibles", this::solicitudesDisponibles);
        backend.on("GET /ws/getServicioActivo", this::servicioActivo);
    }

    /** getServicioActivo's keys that differ from the record's: {answer key, record key}. */
    private static final String[][] ACTIVE_KEYS = {{"descripcionEntrega", "desDestino"},
            {"tipoServicio", "codVehicu"}, {"dirRecogida", "dirOrigen"},
            {"latRecogida", "latOrigen"}, {"lonRecogida", "lonOrigen"},
            {"descripcionRecogida", "desOrigen"}, {"dirEntrega", "dirDestino"},
            {"latDirEntrega", "latDestino"}, {"lonDirEntrega", "lonDestino"},
            {"quienEntrega", "nomOrigen"}, {"telEntrega", "telOrigen"},
            {"quienRecibe", "nomDestino"}, {"telRecibe", "telDestino"},
            {"valor", "valServicio"}};

    /**
     * The open requests that no courier has taken, scheduled ones included, for the token's
     * courier; with the headers latServicio and lonServicio, only those at that pickup point.
     */
    private JSONObject solicitudesDisponibles(HttpExchange exchange) throws JSONException {
        if (backend.byToken(exchange) == null) {
            return Backend.result(false, "Sesión no válida.");
        }
        String lat = Backend.header(exchange, "latServicio");
        String lon = Backend.header(exchange, "lonServicio");
        JSONArray items = backend.services.items(record -> record.optString("indEstado").equals("1")
                && record.optString("codMensajero").isEmpty()
                && (lat == null || record.optString("latOrigen").equals(lat)
                        && record.optString("lonOrigen").equals(lon)));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("indNivel0", item.optString("indNivel0", "0"));
        }
        return Services.list(items);
    }

    /**
     * The courier's service in progress that is not scheduled (indPrograma "0"): a scheduled one
     * waits for its date in his list in progress.
     */
    private JSONObject servicioActivo(HttpExchange exchange) throws JSONException {
        String codMensajero = Backend.header(exchange, "codMensajero");
        JSONArray items = backend.services.items(record -> record.optString("indEstado").equals("2")
                && record.optString("indPrograma").equals("0")
                && record.optString("codMensajero").equals(codMensajero));
        for (int i = 0; i < items.length(); i++) {
            for (String[] key : ACTIVE_KEYS) {
                items.getJSONObject(i).put(key[0], items.getJSONObject(i).getString(key[1]));
            }
        }
        return Services.list(items);
    }

    /** Gives the open request to the courier, once; it then is in progress for him. */
    private JSONObject crearServicio(HttpExchange exchange) throws JSONException {
        JSONObject courier = backend.find("codMensajero", Backend.header(exchange, "codMensajero"));
        JSONObject record = backend.services.find("codSolicitud",
                Backend.header(exchange, "codSolicitud"));
        if (courier == null || record == null || !record.getString("indEstado").equals("1")) {
            return Backend.result(false, "La solicitud ya no está disponible.");
        }
        record.put("codMensajero", courier.getString("codMensajero"));
        backend.services.move(record, "4", "2", "");
        JSONObject answer = Backend.result(true, "Servicio asignado.");
        answer.put("celUsuario", record.getString("celUsuario"));
        answer.put("fotoCliente", record.getString("imgCliente"));
        answer.put("nomUsuario", record.getString("nomUsuario"));
        answer.put("codServicio", record.getString("codServicio"));
        answer.put("anio", record.getString("anio"));
        return answer;
    }
}
