// Part of the backend stand-in (see Backend): the courier's available requests, his active service
// and taking a request.
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

final class AvailableCalls {

    private final Backend backend;

    AvailableCalls(Backend backend) {
        this.backend = backend;
        backend.on("POST /ws/CrearServicio", this::crearServicio);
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
