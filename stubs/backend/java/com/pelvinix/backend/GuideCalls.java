// Part of the backend stand-in (see Backend): guide states (/estado), the states list and the
// couriers list.
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GuideCalls {

    private static final String[] PROOF_KEYS = {"nomRecibe", "cedRecibe", "telRecibe", "urlFirma"};

    private final Backend backend;

    GuideCalls(Backend backend) {
        this.backend = backend;
        backend.on("POST /api/estado", this::estado);
    }

    /**
     * Moves guide codGuia to codEstado: "3" delivers it (with the proof keys the body carries),
     * "2" with newMensajero reassigns it, "8" with codNovedad records that novelty. Answers the
     * guide's card. A bad token or an unknown guide or state is refused with {code, message}.
     */
    private JSONObject estado(HttpExchange exchange) throws JSONException {
        if (backend.byToken(exchange) == null) {
            return Backend.refuse(exchange, "ERRORTOKEN", "Tu sesión no es válida");
        }
        JSONObject body = Backend.body(exchange);
        JSONObject record = backend.services.find("codGuia", body.optString("codGuia"));
        if (record == null) {
            return Backend.refuse(exchange, "ERRORGUIA",
                    "La guía " + body.optString("codGuia") + " no existe.");
        }
        String codEstado = body.optString("codEstado");
        if (backend.services.estado(codEstado) == null) {
            return Backend.refuse(exchange, "ERRORESTADO", "El estado " + codEstado + " no existe.");
        }
        String desNovedad = "";
        if (codEstado.equals("3")) {
            for (String key : PROOF_KEYS) {
                record.put(key, body.optString(key, record.getString(key)));
            }
        } else if (codEstado.equals("2")) {
            JSONObject courier = backend.find("codMensajero", body.optString("newMensajero"));
            if (courier == null) {
                return Backend.refuse(exchange, "ERRORMENSAJERO", "El mensajero no existe.");
            }
            record.put("codMensajero", courier.getString("codMensajero"));
        } else if (codEstado.equals("8")) {
            desNovedad = novedad(body.optString("codNovedad"));
        }
        backend.services.move(record, codEstado, codEstado.equals("3") ? "3" : "2", desNovedad);
        JSONObject answer = Backend.result(true,
                "Guía " + record.getString("codGuia") + ": " + record.getString("nomEstado") + ".");
        answer.put("guia", card(record));
        answer.put("codServicio", record.getString("codServicio"));
        answer.put("apeDestino", record.getString("nomDestino"));
        return answer;
    }

    private String novedad(String codNovedad) throws JSONException {
        JSONArray novedades = backend.state().getJSONArray("novedades");
        for (int i = 0; i < novedades.length(); i++) {
            if (novedades.getJSONObject(i).getString("codEstado").equals(codNovedad)) {
                return novedades.getJSONObject(i).getString("nomEstado");
            }
        }
        return "";
    }

    private static JSONObject card(JSONObject record) throws JSONException {
        JSONObject card = new JSONObject();
        card.put("nomTipo", record.getString("nomTipoSol"));
        card.put("codGuia", record.getString("codGuia"));
        card.put("nomOrigen", record.getString("nomOrigen"));
        card.put("ciuOrigen", record.getString("nomCiudadRecogida"));
        card.put("nomDestino", record.getString("nomDestino"));
        card.put("dirDestino", record.getString("dirDestino"));
        card.put("ciuDestino", record.getString("nomCiudadEntrega"));
        card.put("numUnidades", record.optString("numUnidades", "1"));
        card.put("valTotal", record.getString("valServicio"));
        card.put("obsServicio", record.getString("obsSolicitud"));
        return card;
    }
}
