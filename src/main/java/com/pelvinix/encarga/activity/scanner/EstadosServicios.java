/*
 * Lists the courier states from the server and returns the tapped one to its caller. onCreate
 * builds the adapter over listadoEstados and loads it through the static WebServiceGetEstados.
 * Other screens can call that method with their own activity, list and adapter. The load fills the
 * given list in place and notifies the given adapter. Error dialogs go through alerta, which
 * checks the activity first.
 */
package com.pelvinix.encarga.activity.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.adapter.EstadoAdapter;
import com.pelvinix.encarga.beans.Estado;
import com.pelvinix.encarga.util.SimpleDividerItemDecoration;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The states that a courier registers by scanning; the picked one goes back to Scanner as result 1
 * with codEstado and nomEstado.
 */
public class EstadosServicios extends AppCompatActivity {

    private final ArrayList<Estado> listadoEstados = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estados_servicios);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Scanner takes result code 1 with codEstado and nomEstado, and finishing returns there at
        // once.
        EstadoAdapter adapter = new EstadoAdapter(listadoEstados, item -> {
            Intent estado = new Intent();
            estado.putExtra("codEstado", item.getCodEstado());
            estado.putExtra("nomEstado", item.getNomEstado());
            setResult(1, estado);
            finish();
        });
        RecyclerView recycler = findViewById(R.id.recycler_view_estados);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new SimpleDividerItemDecoration(this));
        recycler.setAdapter(adapter);
        // This screen always asks for the scanner states.
        WebServiceGetEstados(this, "scanner", listadoEstados, adapter);
    }

    /**
     * Loads the states of one use, "scanner" or "entradaSalidas" (the ins and outs, whose rows
     * EstadoAdapter shows in that form), into the list that the adapter holds.
     */
    public static void WebServiceGetEstados(Activity activity, String tipo,
                                            ArrayList<Estado> estados, EstadoAdapter adapter) {
        String url = vars.ipServer.concat("/ws/getEstados");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                if (response.getBoolean("status")) {
                    // The caller's list is cleared and refilled in place, so it must be the list
                    // that its adapter shows.
                    estados.clear();
                    JSONArray items = response.getJSONArray("lista");
                    for (int i = 0; i < items.length(); i++) {
                        Estado estado = new Estado();
                        estado.setType(items.getJSONObject(i).getString("type"));
                        estado.setCodEstado(items.getJSONObject(i).getString("codEstado"));
                        estado.setNomEstado(items.getJSONObject(i).getString("nomEstado"));
                        // Every row of one load gets the same flag. It is true only when tipo is
                        // exactly entradaSalidas; for example, "scanner" leaves it false.
                        estado.setFromEntradaSalidas(TextUtils.equals(tipo, "entradaSalidas"));
                        estados.add(estado);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A false status and a connection error show the same text; only a JSON error
                    // shows its own message.
                    alerta(activity, "Error al obtener estados.");
                }
            } catch (JSONException e) {
                alerta(activity, e.getMessage());
            }
        }, error -> alerta(activity, "Error al obtener estados.")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The tipo is also sent as a header of that name, so the request carries the use
                // it is for.
                headers.put("tipo", tipo);
                return headers;
            }
        };
        request.setShouldCache(false);
        ControllerSingleton.getInstance().addToReqQueue(request, "getEstados");
    }

    private static void alerta(Activity activity, String mensaje) {
        // The reply can arrive after the activity has closed. A dialog on a finishing activity can
        // fail to attach its window, so none is shown then.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme))
                    .setMessage(mensaje)
                    .setPositiveButton("Aceptar", null)
                    .show();
        }
    }
}
