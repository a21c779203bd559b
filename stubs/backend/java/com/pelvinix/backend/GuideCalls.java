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
        backend.on("GET /ws/getEstados", this::estados);
        backend.on("GET /ws/getMensajeros", this::mensajeros);
    }

    /**
     * Moves guide codGuia to codEstado, with a row in its service's log. The scanner's body
     * (codUsuario) gives the guide to the courier of the token; a guide that another courier holds
     * goes only when codUsuario is that courier (his transfer QR "guia_usuario"). "3" delivers it
     * (with the proof keys the body carries), "2" gives it to the courier whose codUsuario is
     * newMensajero, "8" records the novelty codNovedad. Answers the guide's card. A bad token, an
     * unknown guide or state, or a guide held by another courier is refused with {code, message}.
     */
    private JSONObject estado(HttpExchange exchange) throws JSONException {
        JSONObject courier = backend.byToken(exchange);
        if (courier == null) {
            return Backend.refuse(exchange, "ERRORTOKEN", "Tu sesión no es válida");
        }
        JSONObject body = Backend.body(exchange);
        String codGuia = body.optString("codGuia");
        JSONObject record = backend.services.find("codGuia", codGuia);
        if (record == null) {
            return Backend.refuse(exchange, "ERRORGUIA", "La guía " + codGuia + " no existe.");
        }
        String codEstado = body.optString("codEstado");
        if (backend.services.estado(codEstado) == null) {
            return Backend.refuse(exchange, "ERRORESTADO", "El estado " + codEstado + " no existe.");
        }
        String desNovedad = "";
        if (body.has("codUsuario")) {
            JSONObject holder = backend.find("codUsuario", body.optString("codUsuario"));
            String held = record.getString("codMensajero");
            if (!held.isEmpty()
                    && (holder == null || !held.equals(holder.getString("codMensajero")))) {
                return Backend.refuse(exchange, "ERRORMENSAJERO",
                        "La guía " + codGuia + " está a cargo de otro mensajero.");
            }
            if (holder != null && holder != courier) {
                desNovedad = "Recibida de " + holder.getString("nomUsuario");
            }
            record.put("codMensajero", courier.getString("codMensajero"));
        }
        if (codEstado.equals("3")) {
            for (String key : PROOF_KEYS) {
                record.put(key, body.optString(key, record.getString(key)));
            }
        } else if (codEstado.equals("2")) {
            JSONObject other = backend.find("codUsuario", body.optString("newMensajero"));
            if (other == null || other.getString("codMensajero").isEmpty()) {
                return Backend.refuse(exchange, "ERRORMENSAJERO", "El mensajero no existe.");
            }
            record.put("codMensajero", other.getString("codMensajero"));
            desNovedad = "Reasignada a " + other.getString("nomUsuario");
        } else if (codEstado.equals("8")) {
            desNovedad = novedad(body.optString("codNovedad"));
        }
        backend.services.move(record, codEstado, codEstado.equals("3") ? "3" : "2", desNovedad);
        JSONObject answer = Backend.result(true,
                "Guía " + codGuia + ": " + record.getString("nomEstado") + ".");
        answer.put("guia", card(record));
        return answer;
    }

    /** The states a courier registers: header tipo "scanner" for Scanner, else the ins and outs. */
    private JSONObject estados(HttpExchange exchange) throws JSONException {
        String flag = "scanner".equals(Backend.header(exchange, "tipo"))
                ? "indScanner" : "indEntradaSalida";
        JSONArray estados = backend.state().getJSONArray("estados");
        JSONArray items = new JSONArray();
        for (int i = 0; i < estados.length(); i++) {
            JSONObject estado = estados.getJSONObject(i);
            if (estado.optString(flag).equals("1")) {
                items.put(Services.estadoRow(estado));
            }
        }
        return Services.list(items);
    }

    /** The couriers (codUsuario, nomMensajero) but the one of header codMensajero. */
    private JSONObject mensajeros(HttpExchange exchange) throws JSONException {
        JSONArray accounts = backend.state().getJSONArray("accounts");
        JSONArray items = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("codPerfil").equals("8") && !account.getString("codMensajero")
                    .equals(Backend.header(exchange, "codMensajero"))) {
                JSONObject row = new JSONObject();
                row.put("type", "mensajero");
                row.put("codUsuario", account.getString("codUsuario"));
                row.put("nomMensajero", account.getString("nomUsuario"));
                items.put(row);
            }
        }
        return Services.list(items);
    }

    private String novedad(String codNovedad) throws JSONException {
        JSONObject novedad = Backend.first(backend.state().getJSONArray("novedades"), "codEstado", codNovedad);
        return novedad == null ? "" : novedad.getString("nomEstado");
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
        card.put("codServicio", record.getString("codServicio"));
        card.put("apeDestino", record.optString("apeDestino"));
        return card;
    }
}
