/*
 * Each edit of the search box calls buscar, which drops the pending getCiudades request and queues
 * a new one. The answer replaces both the kept JSON array and the adapter's names, so a row's
 * position in the list is also its index in ciudades. A tapped row reads its city object by that
 * shared index and hands four of its fields back to the caller. A first call with an empty text
 * fills the list before anything is typed.
 */
package com.pelvinix.encarga.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The city search that Entrega and DescripcionServicio open: the backend's cities whose name holds
 * the typed text (/ws/getCiudades). A tapped city is returned as result 1 with codCiudad, nomCiudad,
 * latCiudad and lonCiudad.
 */
public class BuscarCiudad extends AppCompatActivity {

    /**
     * The backend's last list, in the same order as the rows of nombres. The item click relies on
     * that order.
     */
    private JSONArray ciudades = new JSONArray();
    private ArrayAdapter<String> nombres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_ciudad);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        nombres = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lista = findViewById(R.id.listaBuscarCiudad);
        lista.setAdapter(nombres);
        lista.setOnItemClickListener((parent, view, position, id) -> {
            // The row position is used directly as an index into ciudades. This holds only because
            // the adapter was filled from this same array, in order.
            JSONObject ciudad = ciudades.optJSONObject(position);
            Intent data = new Intent();
            for (String key : new String[]{"codCiudad", "nomCiudad", "latCiudad", "lonCiudad"}) {
                // optString gives an empty string for a missing key instead of throwing, so the
                // caller always gets all four extras.
                data.putExtra(key, ciudad.optString(key));
            }
            // The callers take only result code 1.
            setResult(1, data);
            finish();
        });

        EditText buscar = findViewById(R.id.editTextBuscarCiudad);
        buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                buscar(editable.toString());
            }
        });
        // Loads the list once at start, sending an empty nomCiudad.
        buscar("");
    }

    private void buscar(String texto) {
        // Only the answer to the last text typed is shown.
        ControllerSingleton.getInstance().cancelPendingReq("getCiudades");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                vars.ipServer.concat("/ws/getCiudades?nomCiudad=").concat(Uri.encode(texto)), null, response -> {
            ciudades = response.optJSONArray("lista");
            nombres.clear();
            for (int i = 0; i < ciudades.length(); i++) {
                nombres.add(ciudades.optJSONObject(i).optString("nomCiudad"));
            }
        }, error -> ControllerSingleton.onErrorResponse(this, error));
        // Not cached, so each new text is answered by the server and not from an earlier response.
        request.setShouldCache(false);
        ControllerSingleton.getInstance().addToReqQueue(request, "getCiudades");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any search still queued under the same tag once the screen is gone.
        ControllerSingleton.getInstance().cancelPendingReq("getCiudades");
    }
}
