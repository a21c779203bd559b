// Part of the backend stand-in (see Backend): the courier's documents, their upload and the SIPLAFT evaluation.
// State: seed.json's "documentos" (the nine documents every courier owes), "documentosMensajero"
// (per codMensajero, the done documents: codDocumento to the uploaded file's name, or to the score of
// a passed evaluation) and "preguntasSiplaft" (the evaluation's questions with their answer key).
package com.pelvinix.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DocumentCalls {

    private final Backend backend;

    DocumentCalls(Backend backend) {
        this.backend = backend;
        backend.on("GET /ws/getDocumentos", this::documentos);
        backend.on("POST /files/docs/fileUpload.php", this::subirDocumento);
        backend.on("GET /ws/getPreguntasSiplaft", this::preguntas);
        backend.on("POST /ws/setEvaSiplaft", this::evaluar);
    }

    /** The done documents of the courier of header codMensajero, or null for an unknown courier. */
    private JSONObject hechos(HttpExchange exchange) throws JSONException {
        JSONObject account = backend.find("codMensajero", Backend.header(exchange, "codMensajero"));
        if (account == null) {
            return null;
        }
        JSONObject porMensajero = backend.state().getJSONObject("documentosMensajero");
        if (!porMensajero.has(account.getString("codMensajero"))) {
            porMensajero.put(account.getString("codMensajero"), new JSONObject());
        }
        return porMensajero.getJSONObject(account.getString("codMensajero"));
    }

    private JSONObject documentos(HttpExchange exchange) throws JSONException {
        JSONObject hechos = hechos(exchange);
        if (hechos == null) {
            return Backend.result(false, "Mensajero no encontrado.");
        }
        JSONArray documentos = backend.state().getJSONArray("documentos");
        JSONArray lista = new JSONArray();
        for (int i = 0; i < documentos.length(); i++) {
            JSONObject documento = new JSONObject(documentos.getJSONObject(i).toString());
            documento.put("setDoc", hechos.has(documento.getString("codDocumento")));
            lista.put(documento);
        }
        return Services.list(lista);
    }

    /** The body is the file; headers codMensajero, codDocumento and nomArchivo say whose and which. */
    private JSONObject subirDocumento(HttpExchange exchange) throws JSONException {
        JSONObject hechos = hechos(exchange);
        String codDocumento = Backend.header(exchange, "codDocumento");
        if (hechos == null) {
            return Backend.result(false, "Mensajero no encontrado.");
        }
        if (documento(codDocumento) == null) {
            return Backend.result(false, "Documento no encontrado.");
        }
        if (Backend.bytes(exchange).length == 0) {
            return Backend.result(false, "El archivo está vacío.");
        }
        hechos.put(codDocumento, String.valueOf(Backend.header(exchange, "nomArchivo")));
        return Backend.result(true, "Documento cargado.");
    }

    private JSONObject documento(String codDocumento) throws JSONException {
        return Backend.first(backend.state().getJSONArray("documentos"), "codDocumento", codDocumento);
    }

    /** The questions without their key. */
    private JSONObject preguntas(HttpExchange exchange) throws JSONException {
        JSONArray preguntas = backend.state().getJSONArray("preguntasSiplaft");
        JSONArray lista = new JSONArray();
        for (int i = 0; i < preguntas.length(); i++) {
            JSONObject pregunta = new JSONObject();
            pregunta.put("codPregunta", preguntas.getJSONObject(i).getString("codPregunta"));
            pregunta.put("desPregunta", preguntas.getJSONObject(i).getString("desPregunta"));
            lista.put(pregunta);
        }
        return Services.list(lista);
    }

    /**
     * Body {codDocumento, respuestas: [{codPregunta, valPregunta}]}. Passed when every question's
     * answer matches the key; a passed evaluation marks the document done for the courier.
     */
    private JSONObject evaluar(HttpExchange exchange) throws JSONException {
        JSONObject hechos = hechos(exchange);
        if (hechos == null) {
            return Backend.result(false, "Mensajero no encontrado.");
        }
        JSONObject body = Backend.body(exchange);
        JSONObject respuestas = new JSONObject();
        JSONArray dadas = body.getJSONArray("respuestas");
        for (int i = 0; i < dadas.length(); i++) {
            respuestas.put(dadas.getJSONObject(i).getString("codPregunta"),
                    dadas.getJSONObject(i).getInt("valPregunta"));
        }
        JSONArray preguntas = backend.state().getJSONArray("preguntasSiplaft");
        int correctas = 0;
        for (int i = 0; i < preguntas.length(); i++) {
            JSONObject pregunta = preguntas.getJSONObject(i);
            if (respuestas.optInt(pregunta.getString("codPregunta"), -1) == pregunta.getInt("respuesta")) {
                correctas++;
            }
        }
        String puntaje = correctas + " de " + preguntas.length() + " respuestas correctas";
        if (correctas < preguntas.length()) {
            return Backend.result(false, "Evaluación no aprobada: " + puntaje + ".");
        }
        hechos.put(body.getString("codDocumento"), puntaje);
        return Backend.result(true, "Evaluación aprobada: " + puntaje + ".");
    }
}
