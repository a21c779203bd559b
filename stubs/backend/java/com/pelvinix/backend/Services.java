// Part of the backend stand-in (see Backend): the one record per request that the courier's and
// the client's calls share. A record is a request (codSolicitud), its service (codServicio) and its
// guide (codGuia) at once; its owner is the client's codUsuario, its courier codMensajero ("" until
// one takes it). indEstado: "1" open, "2" in progress, "3" attended, "4" cancelled. codEstado is one
// of seed.json's "estados", whose nomEstado and colEstado the record carries.
package com.pelvinix.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

final class Services {

    /** Every key that the app's service lists read with getString; a record lacking one gets "". */
    static final String[] LIST_KEYS = {"type", "codGuia", "codVehicu", "codEmpaque", "codServicio",
            "codSolicitud", "codEstado", "indEstado", "nomTipoSol", "distancia", "duracion",
            "valDeclarado", "valServicio", "nomCliente", "nomCentro", "nomOrigen", "telOrigen",
            "dirOrigen", "desOrigen", "latOrigen", "lonOrigen", "nomCiudadRecogida",
            "latCiudadRecogida", "lonCiudadRecogida", "codPostalRecogida", "nomDestino",
            "telDestino", "dirDestino", "desDestino", "latDestino", "lonDestino",
            "nomCiudadEntrega", "latCiudadEntrega", "lonCiudadEntrega", "codPostalEntrega",
            "obsSolicitud", "fecSolicitud", "nomEstado", "colEstado", "nomUsuario", "celUsuario",
            "anio", "imgMensajero", "imgCliente", "fecPrograma", "indPrograma", "indIdavuelta",
            "desNovedad", "nomRecibe", "cedRecibe", "telRecibe", "urlFirma", "codTipser",
            "codPago", "codMensajero"};

    private final Backend backend;

    Services(Backend backend) {
        this.backend = backend;
    }

    private JSONArray records() throws JSONException {
        return backend.state().getJSONArray("servicios");
    }

    /** The live record whose key holds this value, or null. */
    JSONObject find(String key, String value) throws JSONException {
        return Backend.first(records(), key, value);
    }

    /** List items (copies with every list key) of the records that match, in seed order. */
    JSONArray items(Predicate<JSONObject> match) throws JSONException {
        JSONArray records = backend.where("servicios", match);
        JSONArray items = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            items.put(item(records.getJSONObject(i)));
        }
        return items;
    }

    /** A copy of the record with every list key, as the lists answer it. */
    static JSONObject item(JSONObject record) throws JSONException {
        JSONObject item = new JSONObject(record.toString());
        for (String key : LIST_KEYS) {
            if (!item.has(key)) {
                item.put(key, "");
            }
        }
        return item;
    }

    /** A state or novelty as the states lists answer it. */
    static JSONObject estadoRow(JSONObject estado) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("type", "estado");
        row.put("codEstado", estado.getString("codEstado"));
        row.put("nomEstado", estado.getString("nomEstado"));
        return row;
    }

    /** The lists' answer: status false when empty; message is the count that the lists show. */
    static JSONObject list(JSONArray items) throws JSONException {
        JSONObject answer = Backend.result(items.length() > 0, String.valueOf(items.length()));
        answer.put("lista", items);
        return answer;
    }

    /** The catalogue entry of a state, or null. */
    JSONObject estado(String codEstado) throws JSONException {
        return Backend.first(backend.state().getJSONArray("estados"), "codEstado", codEstado);
    }

    /**
     * Moves the record to the state (its name and colour from the catalogue), with indEstado, and
     * adds a row to its log.
     */
    void move(JSONObject record, String codEstado, String indEstado, String desNovedad)
            throws JSONException {
        JSONObject estado = estado(codEstado);
        record.put("codEstado", codEstado);
        record.put("nomEstado", estado.getString("nomEstado"));
        record.put("colEstado", estado.getString("colEstado"));
        record.put("indEstado", indEstado);
        record.put("desNovedad", desNovedad);
        log(record, estado.getString("nomEstado"), desNovedad);
    }

    /** Adds a row to the record's log, as /ws/getLogServicios answers it. */
    void log(JSONObject record, String nomEstado, String desNovedad) throws JSONException {
        Date now = new Date();
        JSONObject row = new JSONObject();
        row.put("type", "log");
        row.put("codServicio", record.getString("codServicio"));
        row.put("icoEstado", "");
        row.put("nomEstado", nomEstado);
        row.put("fechaNovedad", new SimpleDateFormat("yyyy-MM-dd").format(now));
        row.put("horaNovedad", new SimpleDateFormat("HH:mm:ss").format(now));
        row.put("desNovedad", desNovedad);
        backend.state().getJSONArray("logServicios").put(row);
    }

    /** Adds a new open record; codSolicitud, codServicio and codGuia are the next free numbers. */
    JSONObject add(JSONObject record) throws JSONException {
        JSONArray records = records();
        int next = 1;
        for (int i = 0; i < records.length(); i++) {
            next = Math.max(next,
                    Integer.parseInt(records.getJSONObject(i).getString("codSolicitud")) + 1);
        }
        record.put("codSolicitud", String.valueOf(next));
        record.put("codServicio", String.valueOf(5000 + next));
        record.put("codGuia", String.valueOf(10000 + next));
        record.put("anio", new SimpleDateFormat("yyyy").format(new Date()));
        record.put("fecSolicitud", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.put("codMensajero", "");
        records.put(record);
        move(record, "1", "1", "");
        return record;
    }
}
