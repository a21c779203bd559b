// Part of the backend stand-in (see Backend): the vehicle inspection questions and its record.
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

final class InspectionCalls {

    private final Backend backend;

    InspectionCalls(Backend backend) {
        this.backend = backend;
        backend.on("GET /ws/getPreguntasInspeccion", this::getPreguntas);
        backend.on("POST /ws/setInspeccion", this::setInspeccion);
    }

    /** The questions for the vehicle type of header tipoServicio; status false when it has none. */
    private JSONObject getPreguntas(HttpExchange exchange) throws JSONException {
        return Services.list(preguntas(Backend.header(exchange, "tipoServicio")));
    }

    /** The seed questions of the vehicle type, each with the inspection's answers. */
    private JSONArray preguntas(String tipoServicio) throws JSONException {
        JSONArray all = backend.state().getJSONArray("preguntasInspeccion");
        JSONArray lista = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("tipoServicio").equals(tipoServicio)) {
                JSONObject pregunta = new JSONObject(all.getJSONObject(i).toString());
                pregunta.put("respuestas", backend.state().getJSONArray("respuestasInspeccion"));
                lista.put(pregunta);
            }
        }
        return lista;
    }

    /**
     * Records the inspection of the courier of header MyToken when the body answers every question
     * of its tipoServicio; his next login then has no inspection pending.
     */
    private JSONObject setInspeccion(HttpExchange exchange) throws JSONException {
        JSONObject courier = backend.byToken(exchange);
        if (courier == null) {
            return Backend.result(false, "Sesión no válida.");
        }
        JSONObject body = Backend.body(exchange);
        JSONArray respuestas = body.getJSONArray("respuestas");
        Set<String> respondidas = new HashSet<>();
        for (int i = 0; i < respuestas.length(); i++) {
            respondidas.add(respuestas.getJSONObject(i).getString("codPregunta"));
        }
        JSONArray preguntas = preguntas(body.getString("tipoServicio"));
        for (int i = 0; i < preguntas.length(); i++) {
            if (!respondidas.contains(preguntas.getJSONObject(i).getString("codPregunta"))) {
                return Backend.result(false, "Responda todas las preguntas de la inspección.");
            }
        }
        if (preguntas.length() == 0) {
            return Backend.result(false, "No hay preguntas para este vehículo.");
        }
        JSONObject record = new JSONObject();
        record.put("codMensajero", courier.getString("codMensajero"));
        record.put("tipoServicio", body.getString("tipoServicio"));
        record.put("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.put("respuestas", respuestas);
        backend.state().getJSONArray("inspecciones").put(record);
        courier.put("indActInspeccion", "0");
        return Backend.result(true, "Inspección registrada.");
    }
}
