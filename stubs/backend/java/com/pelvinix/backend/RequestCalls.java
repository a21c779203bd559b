// Part of the backend stand-in (see Backend): the lists of the new-request screens and creating a request.
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.Normalizer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class RequestCalls {

    /** Record key and the extra of ConfirmarServicio (its request body) that fills it. */
    private static final String[][] EXTRAS = {{"codVehicu", "tipoServicio"},
            {"codEmpaque", "codEmpaque"}, {"numUnidades", "numUnidades"},
            {"pesoDeclarado", "pesoDeclarado"}, {"valDeclarado", "valDeclarado"},
            {"codTipoSolicitud", "codTipoSolicitud"}, {"codClienteCosto", "codClienteCosto"},
            {"nomCliente", "nomClienteCosto"}, {"codCentroCosto", "codCentroCosto"},
            {"nomCentro", "nomCentroCosto"}, {"nomOrigen", "nomPersonaRecogida"},
            {"telOrigen", "telPersonaRecogida"}, {"dirOrigen", "dirRecogida"},
            {"desOrigen", "descripcionRecogida"}, {"latOrigen", "latRecogida"},
            {"lonOrigen", "lonRecogida"}, {"codCiudadRecogida", "codCiudadRecogida"},
            {"nomCiudadRecogida", "nomCiudadRecogida"}, {"latCiudadRecogida", "latCiudadRecogida"},
            {"lonCiudadRecogida", "lonCiudadRecogida"}, {"codPostalRecogida", "codPostalRecogida"},
            {"nomDestino", "quienRecibe"}, {"telDestino", "telRecibe"},
            {"dirDestino", "dirRecogidaEntrega"}, {"desDestino", "obsDestino"},
            {"obsSolicitud", "obsDestino"}, {"latDestino", "latDirEntrega"},
            {"lonDestino", "lonDirEntrega"}, {"codCiudadEntrega", "codCiudadEntrega"},
            {"nomCiudadEntrega", "nomCiudadEntrega"}, {"latCiudadEntrega", "latCiudadEntrega"},
            {"lonCiudadEntrega", "lonCiudadEntrega"}, {"codPostalEntrega", "codPostalEntrega"}};

    private final Backend backend;

    RequestCalls(Backend backend) {
        this.backend = backend;
        backend.on("GET /ws/getTiposVehiculo", exchange -> Services.list(backend.where("tiposVehiculo", e -> true)));
        backend.on("GET /ws/getTiposSolicitud", exchange -> Services.list(backend.where("tiposSolicitud", e -> true)));
        backend.on("GET /ws/getCentrosCosto", exchange -> Services.list(backend.where("centrosCosto",
                e -> e.optString("codUsuario").equals(Backend.header(exchange, "codUsuario")))));
        backend.on("GET /ws/getCiudades", exchange -> Services.list(backend.where("ciudades",
                e -> plain(e.optString("nomCiudad")).contains(
                        plain(Backend.query(exchange).getOrDefault("nomCiudad", ""))))));
        backend.on("POST /ws/crearSolicitud", this::crearSolicitud);
    }

    /** Lower case without accents, so that "bogota" finds "Bogotá". */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Adds the client's request (header codUsuario, the new-request extras as body) as an open
     * record: its distance is the straight line between pickup and delivery, its duration and price
     * follow the vehicle type's speed and tariff.
     */
    private JSONObject crearSolicitud(HttpExchange exchange) throws JSONException {
        JSONObject client = backend.find("codUsuario", Backend.header(exchange, "codUsuario"));
        JSONObject extras = Backend.body(exchange);
        JSONObject vehiculo = backend.where("tiposVehiculo",
                e -> e.optString("codVehiculo").equals(extras.optString("tipoServicio"))).optJSONObject(0);
        JSONObject tipo = backend.where("tiposSolicitud",
                e -> e.optString("codTipo").equals(extras.optString("codTipoSolicitud"))).optJSONObject(0);
        if (client == null || vehiculo == null || tipo == null) {
            return Backend.result(false, "La solicitud no tiene un usuario, vehículo o tipo válido.");
        }
        if (!extras.optString("valDeclarado").matches("\\d+")) {
            return Backend.result(false, "Escribe el valor declarado del envío.");
        }
        String fecPrograma = "0000-00-00 00:00:00";
        boolean programado = extras.optString("indPrograma").equals("1");
        if (programado) {
            SimpleDateFormat typed = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            typed.setLenient(false);
            Date fecha = typed.parse(extras.optString("fecPrograma"), new ParsePosition(0));
            if (fecha == null || fecha.before(new Date())) {
                return Backend.result(false, "La fecha programada debe ser futura, como 2030-01-31 09:00.");
            }
            fecPrograma = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fecha);
        }
        JSONObject record = new JSONObject();
        for (String[] key : EXTRAS) {
            record.put(key[0], extras.optString(key[1]));
        }
        double metros = metros(extras);
        record.put("type", "servicio");
        record.put("codUsuario", client.getString("codUsuario"));
        record.put("nomUsuario", client.getString("nomUsuario"));
        record.put("celUsuario", client.optString("celUsuario"));
        record.put("nomTipoSol", tipo.getString("nomTipo"));
        record.put("distancia", String.valueOf(Math.round(metros)));
        record.put("duracion", String.valueOf(Math.round(metros * 3.6 / number(vehiculo, "velKm"))));
        record.put("valServicio", String.valueOf(Math.round(number(vehiculo, "valBase")
                + number(vehiculo, "valKm") * metros / 1000)));
        record.put("indPrograma", programado ? "1" : "0");
        record.put("fecPrograma", fecPrograma);
        record.put("indIdavuelta", "0");
        // Every key that the lists and later calls read, "" where the request gives none.
        record = backend.services.add(Services.item(record));
        return Backend.result(true, "Solicitud " + record.getString("codSolicitud") + " creada.");
    }

    private static double number(JSONObject entry, String key) {
        return Double.parseDouble(entry.optString(key));
    }

    /** Great-circle distance between the pickup and the delivery address. */
    private static double metros(JSONObject extras) {
        double lat1 = Math.toRadians(number(extras, "latRecogida"));
        double lat2 = Math.toRadians(number(extras, "latDirEntrega"));
        double lon = Math.toRadians(number(extras, "lonDirEntrega") - number(extras, "lonRecogida"));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(lon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
