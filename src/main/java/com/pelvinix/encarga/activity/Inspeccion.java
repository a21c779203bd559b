/*
 * WebServiceGetPreguntas loads the questions for tipoServicio into listadoPreguntas and refreshes
 * the adapter. Each answer the user taps comes back through onRespuestaClick and is stored by
 * question, so a later tap on the same question replaces the earlier one. The send button compares
 * the number of stored answers with the number of questions, and only then calls
 * WebServiceSetInspeccion, which posts those answers with the vehicle type. On success the stored
 * confApp is updated before Principal starts. Any backend refusal, parse failure or network error
 * is shown through mostrarMensaje.
 */
package com.pelvinix.encarga.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.adapter.PreguntaAdapter;
import com.pelvinix.encarga.beans.DetPreResp;
import com.pelvinix.encarga.beans.Pregunta;
import com.pelvinix.encarga.beans.Respuesta;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The vehicle inspection: the questions of tipoServicio ("1" moto, "2" carro) from the backend.
 * Once each has an answer they are sent, and the courier goes on to Principal.
 */
public class Inspeccion extends AppCompatActivity implements PreguntaAdapter.RespuestaListener {

    /**
     * Filled by the load; its size is the count that the stored answers must reach before sending.
     */
    private final ArrayList<Pregunta> listadoPreguntas = new ArrayList<>();
    /** The chosen answer of each question, by codPregunta. */
    private final Map<String, DetPreResp> respuestas = new LinkedHashMap<>();
    private PreguntaAdapter mAdapter;
    private String tipoServicio;
    /**
     * Read by the header methods of both requests, and by the success path that updates confApp.
     */
    gestionSharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspeccion);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        sharedPreferences = new gestionSharedPreferences(this);

        tipoServicio = getIntent().getStringExtra("tipoServicio");
        TextView tipoVehiculo = findViewById(R.id.tipoVehiculoInspeccion);
        // Any other value, including a missing extra, leaves the label empty.
        tipoVehiculo.setText("1".equals(tipoServicio) ? "Moto" : "2".equals(tipoServicio) ? "Carro" : "");

        RecyclerView recyclerPreguntas = findViewById(R.id.recyclerPreguntas);
        recyclerPreguntas.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PreguntaAdapter(this, listadoPreguntas, this);
        recyclerPreguntas.setAdapter(mAdapter);

        findViewById(R.id.buttonEnviarInspeccion).setOnClickListener(view -> {
            // Compares counts, not keys. With 5 questions, 4 answers block the send and 5 allow
            // it. Because answers are keyed by codPregunta, tapping the same question twice does
            // not raise the count.
            if (respuestas.size() < listadoPreguntas.size()) {
                mostrarMensaje("Responda todas las preguntas antes de enviar la inspección.");
            } else {
                WebServiceSetInspeccion();
            }
        });

        WebServiceGetPreguntas();
    }

    @Override
    public void onRespuestaClick(DetPreResp item) {
        // put replaces an earlier answer to the same question. The LinkedHashMap keeps the order
        // in which questions were first answered, and that is the order they are sent in.
        respuestas.put(item.getCodPregunta(), item);
    }

    private void WebServiceGetPreguntas() {
        String url = vars.ipServer.concat("/ws/getPreguntasInspeccion");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                // getBoolean throws when status is missing, which lands in the catch below.
                if (response.getBoolean("status")) {
                    // Cleared before refilling, so a second answer doesn't duplicate the
                    // questions.
                    listadoPreguntas.clear();
                    JSONArray items = response.getJSONArray("lista");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Pregunta pregunta = new Pregunta();
                        pregunta.setCodPregunta(item.getString("codPregunta"));
                        pregunta.setDesPregunta(item.getString("desPregunta"));
                        ArrayList<Respuesta> opciones = new ArrayList<>();
                        // Each question must carry its own respuestas array; a missing one ends
                        // the whole parse in the catch.
                        JSONArray itemsRespuesta = item.getJSONArray("respuestas");
                        for (int j = 0; j < itemsRespuesta.length(); j++) {
                            Respuesta respuesta = new Respuesta();
                            respuesta.setCodRespuesta(itemsRespuesta.getJSONObject(j).getString("codRespuesta"));
                            respuesta.setDesRespuesta(itemsRespuesta.getJSONObject(j).getString("desRespuesta"));
                            opciones.add(respuesta);
                        }
                        pregunta.setRespuestas(opciones);
                        listadoPreguntas.add(pregunta);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    mostrarMensaje("Error al obtener las preguntas de la inspección.");
                }
            } catch (JSONException e) {
                mostrarMensaje(e.getMessage());
            }
        }, error -> mostrarMensaje(mensajeError(error))) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                // The vehicle type travels as a header on this GET, but in the body of the POST
                // below.
                headers.put("tipoServicio", "" + tipoServicio);
                return headers;
            }
        };
        ControllerSingleton.getInstance().addToReqQueue(request, "getPreguntasInspeccion");
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Sends the answers. On success the stored app settings, which a kept session starts from, no
     * longer ask for an inspection, and Principal replaces the screens of the inspection.
     */
    private void WebServiceSetInspeccion() {
        String url = vars.ipServer.concat("/ws/setInspeccion");
        JSONObject body = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            for (DetPreResp respuesta : respuestas.values()) {
                // Each sent item pairs the question's code with the code of its chosen answer.
                items.put(new JSONObject().put("codPregunta", respuesta.getCodPregunta())
                        .put("codRespuesta", respuesta.getCodRespuesta()));
            }
            body.put("tipoServicio", tipoServicio);
            body.put("respuestas", items);
        } catch (JSONException e) {
            mostrarMensaje(e.getMessage());
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, response -> {
            try {
                if (response.getBoolean("status")) {
                    // Parsing throws when the stored confApp is not JSON object text. In that case
                    // the catch shows the message and Principal is not started.
                    JSONObject confApp = new JSONObject(sharedPreferences.getString("confApp"));
                    // Only indActInspeccion changes, to "0". put returns the same object, so
                    // toString writes back every other stored key unchanged.
                    sharedPreferences.putString("confApp", confApp.put("indActInspeccion", "0").toString());
                    startActivity(new Intent(Inspeccion.this, Principal.class));
                    // finishAffinity also closes the activities below this one in the task, so
                    // Back from Principal can't return to the inspection.
                    finishAffinity();
                } else {
                    mostrarMensaje(response.getString("message"));
                }
            } catch (JSONException e) {
                mostrarMensaje(e.getMessage());
            }
        }, error -> mostrarMensaje(mensajeError(error))) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                // This request is identified by the stored MyToken header, whereas the question
                // load sends only the vehicle type.
                headers.put("MyToken", sharedPreferences.getString("MyToken"));
                return headers;
            }
        };
        ControllerSingleton.getInstance().addToReqQueue(request, "setInspeccion");
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * A timeout and a missing connection get their own messages. Every other error, including an
     * HTTP error status, gets the server message.
     */
    private static String mensajeError(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "Error de conexión, sin respuesta del servidor.";
        } else if (error instanceof NoConnectionError) {
            return "Por favor, conectese a la red.";
        }
        return "Error de servidor, favor intente más tarde.";
    }

    private void mostrarMensaje(String mensaje) {
        // No dialog is shown once the activity is finishing, since a dialog attached to a closing
        // window can fail to show.
        if (!isFinishing()) {
            new AlertDialog.Builder(new ContextThemeWrapper(Inspeccion.this, R.style.AlertDialogTheme))
                    .setTitle(R.string.title)
                    .setMessage("" + mensaje)
                    .setPositiveButton("Aceptar", null)
                    .show();
        }
    }
}
