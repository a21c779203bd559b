/*
 * Loads every messenger from the server into a filterable list and acts on the one tapped. The
 * launching intent chooses the action: with isFromEntradaSalidas true, the pick is handed on to
 * ScannerEntradaSalidas; otherwise the guide in codGuia is reassigned through the newer API.
 * WebServiceGetMensajeros fills the list field. The adapter filters it as the search text changes.
 */
package com.pelvinix.encarga.activity.generateQRGuia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.activity.scanner.ScannerEntradaSalidas;
import com.pelvinix.encarga.adapter.MensajerosAdapter;
import com.pelvinix.encarga.beans.Mensajero;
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
 * Searches and picks another messenger. From the Entradas/Salidas flow (isFromEntradaSalidas) the
 * pick goes back to ScannerEntradaSalidas with codMensajero, nomMensajero, codEstado and nomEstado;
 * from GenerateQR (codGuia) the guide is reassigned to him at once.
 */
public class FinderMensajero extends AppCompatActivity {

    private final ArrayList<Mensajero> listadoMensajeros = new ArrayList<>();
    private MensajerosAdapter mAdapter;
    private gestionSharedPreferences sharedPreferences;
    /**
     * Set only when the screen is opened for a guide; WebServiceReasignarGuia sends it as it came.
     */
    private String codGuia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finder_mensajero);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        sharedPreferences = new gestionSharedPreferences(this);
        codGuia = getIntent().getStringExtra("codGuia");
        TextView guia = findViewById(R.id.guiaFinderMensajero);
        // The heading shows the guide number when there is one, and otherwise the state name of
        // the Entradas/Salidas flow.
        guia.setText(codGuia != null ? "Guía N° " + codGuia : getIntent().getStringExtra("nomEstado"));

        // The adapter passes the tapped Mensajero to this callback.
        mAdapter = new MensajerosAdapter(this, listadoMensajeros, mensajero -> {
            // The flag is read from the launching intent at tap time; when it is missing it counts
            // as false, which selects the reassignment.
            if (getIntent().getBooleanExtra("isFromEntradaSalidas", false)) {
                Intent intent = new Intent(this, ScannerEntradaSalidas.class);
                intent.putExtra("codMensajero", mensajero.getCodUsuario());
                intent.putExtra("nomMensajero", mensajero.getNomMensajero());
                intent.putExtra("codEstado", getIntent().getStringExtra("codEstado"));
                intent.putExtra("nomEstado", getIntent().getStringExtra("nomEstado"));
                // Starts ScannerEntradaSalidas anew with the pick and the state that came in. This
                // screen then finishes, so Back does not return to the finder.
                startActivity(intent);
                finish();
            } else {
                WebServiceReasignarGuia(mensajero);
            }
        });
        RecyclerView recycler = findViewById(R.id.recycler_view_mensajeros);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(mAdapter);

        EditText buscar = findViewById(R.id.editTextBuscarMensajero);
        buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters with the whole current text, not just the change.
                mAdapter.getFilter().filter(s.toString());
            }
        });

        WebServiceGetMensajeros();
    }

    private void WebServiceGetMensajeros() {
        String url = vars.ipServer.concat("/ws/getMensajeros");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                if (response.getBoolean("status")) {
                    // Cleared before filling so that a repeated load does not duplicate
                    // messengers.
                    listadoMensajeros.clear();
                    JSONArray items = response.getJSONArray("lista");
                    for (int i = 0; i < items.length(); i++) {
                        // Each row keeps codUsuario, which becomes codMensajero or newMensajero
                        // when the row is picked.
                        listadoMensajeros.add(new Mensajero(items.getJSONObject(i).getString("codUsuario"),
                                items.getJSONObject(i).getString("nomMensajero")));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A false status is shown as no available messengers, whatever message the
                    // server sends.
                    ControllerSingleton.showAlertDialog(this, "No hay mensajeros disponibles.");
                }
            } catch (JSONException e) {
                ControllerSingleton.showAlertDialog(this, e.getMessage());
            }
        }, error -> ControllerSingleton.onErrorResponse(this, error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("codMensajero", sharedPreferences.getString("codMensajero"));
                return headers;
            }
        };
        request.setShouldCache(false);
        ControllerSingleton.getInstance().addToReqQueue(request, "getMensajeros");
    }

    /** Reassigns codGuia to the messenger (state "2" with newMensajero), then goes back. */
    private void WebServiceReasignarGuia(Mensajero mensajero) {
        // All values are strings, so new JSONObject(body) posts each as a JSON string.
        Map<String, String> body = new HashMap<>();
        body.put("codGuia", codGuia);
        body.put("codEstado", "2");
        body.put("newMensajero", mensajero.getCodUsuario());
        body.put("codNovedad", "");
        // Goes to the newer API base and authenticates with the MyToken preference instead of
        // codMensajero.
        String url = vars.ipservernewapi.concat("/estado");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(body), response -> {
            // Every reply that Volley delivers as a success closes the screen with RESULT_OK; only
            // its message is read, shown as a long toast.
            Toast.makeText(this, response.optString("message"), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }, error -> ControllerSingleton.onErrorResponse(this, error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("MyToken", sharedPreferences.getString("MyToken"));
                return headers;
            }
        };
        request.setShouldCache(false);
        ControllerSingleton.getInstance().addToReqQueue(request, "reasignarGuia");
    }
}
