// Part of the backend stand-in (see Backend): the courier's route points and their arrival and departure reports.
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * State "rutas" holds the points, each of one courier (codMensajero), with codEstado "1" pending,
 * "2" arrived, "3" done; state "recogidas" holds the collection recorded at each arrival.
 */
final class RouteCalls {

    private static final String[] ESTADOS = {"", "Pendiente", "Llegada Reportada", "Salida Reportada"};
    /** The keys that name a point in a report's query string. */
    private static final String[] POINT_KEYS = {"codRuta", "codPunto", "numPos", "codLlamada"};
    /** The departure's values, as the report's query string carries them. */
    private static final String[] SALIDA_KEYS = {"latSalida", "lonSalida", "obsRecogida",
            "indRecogio", "numOrdenes", "valRecaudo", "numAmbiente", "indAmbiente", "numCongelado",
            "indCongelado", "numRefrigerado", "indRefrigerado", "temAmbiente", "temCongelado",
            "temRefrigerado"};

    private final Backend backend;

    RouteCalls(Backend backend) {
        this.backend = backend;
        backend.on("GET /api/rutamensajero", this::rutaMensajero);
        backend.on("POST /api/reporteruta", this::reporteRuta);
    }

    /** The points of the token's courier by numPos, in "data"; status false when there are none. */
    private JSONObject rutaMensajero(HttpExchange exchange) throws JSONException {
        JSONObject courier = backend.byToken(exchange);
        List<JSONObject> points = new ArrayList<>();
        JSONArray rutas = backend.state().getJSONArray("rutas");
        for (int i = 0; courier != null && i < rutas.length(); i++) {
            JSONObject point = rutas.getJSONObject(i);
            if (point.getString("codMensajero").equals(courier.getString("codMensajero"))) {
                JSONObject item = new JSONObject(point.toString());
                item.put("nomMensajero", courier.getString("nomUsuario"));
                points.add(item);
            }
        }
        points.sort(Comparator.comparingInt(point -> Integer.parseInt(point.optString("numPos"))));
        JSONObject answer = Backend.result(!points.isEmpty(), String.valueOf(points.size()));
        answer.put("data", new JSONArray(points));
        return answer;
    }

    /**
     * Without codRecogida, the arrival at a pending point: records a collection with the place and
     * time and moves the point to "2". With it, the departure from the arrived point: records the
     * form's values in that collection and moves the point to "3".
     */
    private JSONObject reporteRuta(HttpExchange exchange) throws JSONException {
        JSONObject courier = backend.byToken(exchange);
        Map<String, String> query = Backend.query(exchange);
        JSONObject point = courier == null ? null : point(courier.getString("codMensajero"), query);
        if (point == null) {
            return Backend.result(false, "El punto no está en tu ruta.");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONArray recogidas = backend.state().getJSONArray("recogidas");
        if (!query.containsKey("codRecogida")) {
            if (!point.getString("codEstado").equals("1")) {
                return Backend.result(false, "La llegada a este punto ya fue reportada.");
            }
            JSONObject recogida = new JSONObject();
            recogida.put("codRecogida", String.valueOf(recogidas.length() + 1));
            for (String key : POINT_KEYS) {
                recogida.put(key, point.getString(key));
            }
            recogida.put("latLlegada", query.get("latLlegada"));
            recogida.put("lonLlegada", query.get("lonLlegada"));
            recogida.put("fecLlegada", now);
            recogidas.put(recogida);
            point.put("codRecogida", recogida.getString("codRecogida"));
            point.put("fecLlegada", now);
            move(point, 2);
            JSONObject answer = Backend.result(true, "Llegada reportada.");
            answer.put("codRecogida", recogida.getString("codRecogida"));
            answer.put("fecLlegada", now);
            return answer;
        }
        if (!point.getString("codEstado").equals("2")
                || !query.get("codRecogida").equals(point.getString("codRecogida"))) {
            return Backend.result(false, "No hay una llegada reportada para esta recogida.");
        }
        JSONObject recogida = Backend.first(recogidas, "codRecogida", query.get("codRecogida"));
        for (String key : SALIDA_KEYS) {
            recogida.put(key, query.getOrDefault(key, ""));
        }
        recogida.put("fecSalida", now);
        point.put("fecSalida", now);
        move(point, 3);
        return Backend.result(true, "Salida reportada: " + point.getString("nomPunto") + ".");
    }

    /** The live point of this courier that the query's point keys name, or null. */
    private JSONObject point(String codMensajero, Map<String, String> query) throws JSONException {
        JSONArray rutas = backend.state().getJSONArray("rutas");
        search:
        for (int i = 0; i < rutas.length(); i++) {
            JSONObject point = rutas.getJSONObject(i);
            if (!point.getString("codMensajero").equals(codMensajero)) {
                continue;
            }
            for (String key : POINT_KEYS) {
                if (!point.getString(key).equals(query.get(key))) {
                    continue search;
                }
            }
            return point;
        }
        return null;
    }

    private static void move(JSONObject point, int codEstado) throws JSONException {
        point.put("codEstado", String.valueOf(codEstado));
        point.put("nomEstado", ESTADOS[codEstado]);
    }
}
