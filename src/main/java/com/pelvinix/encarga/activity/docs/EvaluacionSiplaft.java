/*
 * Shows the server's SIPLAFT questions in a list, records each answer that the adapter reports,
 * and posts them all for one document. onCreate reads the Documento extra, builds the adapter over
 * listadoPreguntas and starts the question load. The adapter calls onRespuestaClick as answers
 * change, which keeps the shared list current for enviarEvaluacion. Both requests name the
 * messenger with the codMensajero preference. Volley delivers both replies on the main thread,
 * where the list and the adapter are touched.
 */
package com.pelvinix.encarga.activity.docs;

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
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.adapter.PreguntaSiplaftAdapter;
import com.pelvinix.encarga.beans.Documento;
import com.pelvinix.encarga.beans.evaSiplaft;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SIPLAFT evaluation: yes/no questions from the server, all answered before sending. The
 * server scores them; a passed evaluation returns the document with RESULT_OK, a failed one is
 * said and returns nothing.
 */
public class EvaluacionSiplaft extends AppCompatActivity implements PreguntaSiplaftAdapter.RespuestaListener {

    private Documento documento;
    private gestionSharedPreferences sharedPreferences;
    /**
     * The one list that the load fills, onRespuestaClick updates and enviarEvaluacion reads; it is
     * final, so the reference handed to the adapter in onCreate never changes.
     */
    private final ArrayList<evaSiplaft> listadoPreguntas = new ArrayList<>();
    private PreguntaSiplaftAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluacion_siplaft);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The caller must put a Documento under documento; without it the getNomDocumento call
        // below throws a NullPointerException.
        documento = (Documento) getIntent().getSerializableExtra("documento");
        TextView nomDocumento = findViewById(R.id.nomDocumentoEvaluacion);
        nomDocumento.setText(documento.getNomDocumento());
        sharedPreferences = new gestionSharedPreferences(this);

        RecyclerView recycler_view_preguntas = findViewById(R.id.recycler_view_preguntas);
        recycler_view_preguntas.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PreguntaSiplaftAdapter(this, listadoPreguntas, this);
        recycler_view_preguntas.setAdapter(mAdapter);
        findViewById(R.id.btnEnviarEvaluacion).setOnClickListener(v -> enviarEvaluacion());

        // The load starts last, once mAdapter exists, because its reply calls the adapter.
        WebServiceGetPreguntas();
    }

    @Override
    public void onRespuestaClick(evaSiplaft item, int position) {
        // Replaces the row at the adapter's position with the item it reported, so the answered
        // state and value reach enviarEvaluacion; the position must lie inside the list.
        listadoPreguntas.set(position, item);
    }

    private void WebServiceGetPreguntas() {
        String url = vars.ipServer.concat("/ws/getPreguntasSiplaft");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                if (response.getBoolean("status")) {
                    // Cleared first so that a repeated load replaces the questions instead of
                    // appending to them.
                    listadoPreguntas.clear();
                    JSONArray jsonArray = response.getJSONArray("lista");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonPregunta = jsonArray.getJSONObject(i);
                        listadoPreguntas.add(new evaSiplaft(jsonPregunta.getString("codPregunta"),
                                jsonPregunta.getString("desPregunta"), 0, false));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A false status carries the server's reason in message, and the list is left
                    // as it was.
                    mostrarMensaje(response.getString("message"));
                }
            } catch (JSONException e) {
                mostrarMensaje(e.getMessage());
            }
        }, error -> mostrarMensaje("Error de conexión, sin respuesta del servidor.")) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("codMensajero", "" + sharedPreferences.getString("codMensajero"));
                return headers;
            }
        };
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "getPreguntasSiplaft");
        jsObjRequest.setShouldCache(false);
    }

    private void enviarEvaluacion() {
        JSONObject body = new JSONObject();
        try {
            JSONArray respuestas = new JSONArray();
            // Stops at the first unanswered question and sends nothing. With an empty list, as
            // before any load has come back, the loop passes and an empty respuestas array is
            // sent.
            for (evaSiplaft pregunta : listadoPreguntas) {
                if (!pregunta.isRespondida()) {
                    mostrarMensaje("Responda todas las preguntas antes de enviar la evaluación.");
                    return;
                }
                respuestas.put(new JSONObject().put("codPregunta", pregunta.getCodPregunta())
                        .put("valPregunta", pregunta.getValPregunta()));
            }
            // The body pairs the document code with one object per question, holding codPregunta
            // and valPregunta, in list order.
            body.put("codDocumento", documento.getCodDocumento());
            body.put("respuestas", respuestas);
        } catch (JSONException e) {
            mostrarMensaje(e.getMessage());
            return;
        }
        String url = vars.ipServer.concat("/ws/setEvaSiplaft");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, body, response -> {
            try {
                // A passed evaluation (status true) hands the same document back with RESULT_OK. A
                // failed one shows the server's message and keeps the screen open for another try.
                if (response.getBoolean("status")) {
                    Intent intent = new Intent();
                    intent.putExtra("documento", documento);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    mostrarMensaje(response.getString("message"));
                }
            } catch (JSONException e) {
                mostrarMensaje(e.getMessage());
            }
        }, error -> mostrarMensaje("Error de conexión, sin respuesta del servidor.")) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("codMensajero", "" + sharedPreferences.getString("codMensajero"));
                return headers;
            }
        };
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "setEvaSiplaft");
        jsObjRequest.setShouldCache(false);
    }

    private void mostrarMensaje(String mensaje) {
        // The "" + prefix lets a null message, such as one from an exception without a message,
        // still be shown, as the text null.
        new AlertDialog.Builder(new ContextThemeWrapper(EvaluacionSiplaft.this, R.style.AlertDialogTheme))
                .setMessage("" + mensaje)
                .setPositiveButton("Aceptar", null)
                .show();
    }
}
