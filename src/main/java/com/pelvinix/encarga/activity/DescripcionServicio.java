/*
 * onCreate fills the RecogidaPref with the stored origin, wires up the form, and starts two loads
 * through cargar. Each load fills its own list through a Lectura that builds one bean per item,
 * then refreshes its adapter. The adapters report the tapped type or cost centre back into
 * tipoSolicitud and centroCosto. BuscarCiudad's result fills the city part of recogida in
 * onActivityResult. continuar checks the required fields in order and stops at the first empty
 * one; only when all pass does it pack recogida, the form and the two choices into Entrega's
 * extras. Both loads share one request tag, which onDestroy cancels.
 */
package com.pelvinix.encarga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.adapter.CentroCostoAdapter;
import com.pelvinix.encarga.adapter.TiposSolicitudAdapter;
import com.pelvinix.encarga.beans.CentroCosto;
import com.pelvinix.encarga.beans.RecogidaPref;
import com.pelvinix.encarga.beans.TipoSolicitud;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The pickup step of a new request, after UbicacionPedido: the pickup point is the origin chosen
 * there plus a city from BuscarCiudad; the contact, packaging, units, weight, request type, cost
 * centre and an optional schedule are asked here. Continuing starts Entrega with the pickup data as
 * the extras that Entrega reads; a required field left empty is marked and keeps it here.
 */
public class DescripcionServicio extends AppCompatActivity {

    /**
     * Also read inside getHeaders when a load is sent. It is assigned before cargar is first
     * called, so it is never null there.
     */
    private gestionSharedPreferences sharedPreferences;
    /**
     * The pickup data gathered so far: the origin fields from onCreate, and the city fields from
     * the latest BuscarCiudad result.
     */
    private final RecogidaPref recogida = new RecogidaPref();
    /**
     * Filled only by cargar and never cleared, so each list is loaded once for the life of the
     * activity.
     */
    private final ArrayList<TipoSolicitud> tiposSolicitud = new ArrayList<>();
    private final ArrayList<CentroCosto> centrosCosto = new ArrayList<>();
    /**
     * Stays null until a type is tapped, and continuar refuses to go on while it is null.
     */
    private TipoSolicitud tipoSolicitud;
    // A client without cost centres sends empty ones.
    private CentroCosto centroCosto = new CentroCosto("centro", "", "", "", "");
    private EditText ciudadRecogida, nomPersonaRecogida, telPersonaRecogida, descripcionRecogida,
            numUnidades, pesoDeclarado, fecPrograma;
    private TextView tipoSolicitudDescripcion;
    private RadioGroup empaque;
    private CheckBox programar;

    /** Reads one item of a list answer. */
    private interface Lectura {
        /**
         * Allowed to throw, so a missing key in any item ends the loop and reaches cargar's alert.
         */
        void leer(JSONObject item) throws JSONException;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_descripcion_servicio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The origin that ObtenerUbicacion kept for UbicacionPedido.
        sharedPreferences = new gestionSharedPreferences(getApplicationContext());
        recogida.setDirRecogida(sharedPreferences.getString("dirOrigen"));
        recogida.setLatRecogida(sharedPreferences.getString("latitudOrigen"));
        recogida.setLonRecogida(sharedPreferences.getString("longitudOrigen"));
        recogida.setCodPostal(sharedPreferences.getString("codPostalOrigen"));
        ((TextView) findViewById(R.id.dirRecogidaDescripcion)).setText("Recogida: " + recogida.getDirRecogida());

        ciudadRecogida = findViewById(R.id.ciudadRecogida);
        nomPersonaRecogida = findViewById(R.id.nomPersonaRecogida);
        telPersonaRecogida = findViewById(R.id.telPersonaRecogida);
        descripcionRecogida = findViewById(R.id.descripcionRecogida);
        numUnidades = findViewById(R.id.numUnidades);
        pesoDeclarado = findViewById(R.id.pesoDeclarado);
        fecPrograma = findViewById(R.id.fecPrograma);
        empaque = findViewById(R.id.empaqueDescripcion);
        programar = findViewById(R.id.checkProgramar);
        // The date field's visibility follows the box. Its text is kept while hidden, but
        // continuar sends it only while the box is checked.
        programar.setOnCheckedChangeListener((view, checked) -> fecPrograma.setVisibility(checked ? View.VISIBLE : View.GONE));

        // As in Entrega, the city comes only from BuscarCiudad (request and result code 1).
        ciudadRecogida.setFocusable(false);
        // A tap opens the search; the field takes no focus, so the keyboard never opens for it.
        ciudadRecogida.setOnClickListener(v -> startActivityForResult(new Intent(this, BuscarCiudad.class), 1));

        tipoSolicitudDescripcion = findViewById(R.id.tipoSolicitudDescripcion);
        // Keeps the tapped type and clears the error that continuar may have put on the label.
        TiposSolicitudAdapter tiposAdapter = new TiposSolicitudAdapter(this, tiposSolicitud, tipo -> {
            tipoSolicitud = tipo;
            tipoSolicitudDescripcion.setText("Tipo de solicitud: " + tipo.getNomTipo());
            tipoSolicitudDescripcion.setError(null);
        });
        lista(R.id.recycler_view_tipos_solicitud, tiposAdapter);
        TextView centroCostoDescripcion = findViewById(R.id.centroCostoDescripcion);
        // Until a centre is tapped, centroCosto keeps the empty default, and continuar never
        // requires a choice here.
        CentroCostoAdapter centrosAdapter = new CentroCostoAdapter(this, centrosCosto, centro -> {
            centroCosto = centro;
            centroCostoDescripcion.setText("Centro de costo: " + centro.getNomCentro());
        });
        lista(R.id.recycler_view_centros_costo, centrosAdapter);

        // Both loads run at once, and their answers can arrive in either order. Each one touches
        // only its own list and adapter.
        cargar("/ws/getTiposSolicitud", tiposAdapter, item -> tiposSolicitud.add(new TipoSolicitud(
                item.getString("type"), item.getString("codTipo"), item.getString("nomTipo"))));
        // Each cost centre item must hold all five keys; getString throws on any missing one.
        cargar("/ws/getCentrosCosto", centrosAdapter, item -> centrosCosto.add(new CentroCosto(
                item.getString("type"), item.getString("codCentro"), item.getString("nomCentro"),
                item.getString("codCliente"), item.getString("nomCliente"))));

        findViewById(R.id.buttonContinuarDescripcion).setOnClickListener(v -> continuar());
    }

    private void lista(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView recycler = findViewById(id);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    /** Loads a list of the client's (header codUsuario) into the adapter's list. */
    private void cargar(String ruta, RecyclerView.Adapter<?> adapter, Lectura lectura) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, vars.ipServer.concat(ruta), null, response -> {
            try {
                // getJSONArray throws when "lista" is missing, so that case shows the alert
                // instead of an empty list.
                JSONArray lista = response.getJSONArray("lista");
                for (int i = 0; i < lista.length(); i++) {
                    lectura.leer(lista.getJSONObject(i));
                }
            } catch (JSONException e) {
                ControllerSingleton.showAlertDialog(this, e.getMessage());
            }
            // Runs after a parse failure as well, so whatever was read is still shown.
            adapter.notifyDataSetChanged();
        }, error -> ControllerSingleton.onErrorResponse(this, error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The empty-string prefix turns a null stored code into the text "null".
                params.put("codUsuario", "" + sharedPreferences.getString("codUsuario"));
                return params;
            }
        };
        request.setShouldCache(false);
        // One tag for both loads, so the single cancel in onDestroy covers both.
        ControllerSingleton.getInstance().addToReqQueue(request, "DescripcionServicio");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ControllerSingleton.getInstance().cancelPendingReq("DescripcionServicio");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the BuscarCiudad call, and 1 is the only result code it sets. Leaving
        // it with Back gives RESULT_CANCELED (0) and possibly null data, so the city is left as it
        // was.
        if (requestCode == 1 && resultCode == 1) {
            recogida.setCodCiudad(data.getStringExtra("codCiudad"));
            recogida.setNomCiudad(data.getStringExtra("nomCiudad"));
            recogida.setLatCiudad(data.getStringExtra("latCiudad"));
            recogida.setLonCiudad(data.getStringExtra("lonCiudad"));
            ciudadRecogida.setText(recogida.getNomCiudad());
            // Clears the mark that continuar set while the city was empty.
            ciudadRecogida.setError(null);
        }
    }

    private void continuar() {
        // The order of this list decides which field is marked. For example, with both the name
        // and the weight empty, only the name shows the error.
        ArrayList<EditText> requeridos = new ArrayList<>(Arrays.asList(ciudadRecogida,
                nomPersonaRecogida, telPersonaRecogida, numUnidades, pesoDeclarado));
        // The date is required only while scheduling is on, and it is checked last.
        if (programar.isChecked()) {
            requeridos.add(fecPrograma);
        }
        for (EditText campo : requeridos) {
            if (TextUtils.isEmpty(campo.getText())) {
                campo.setError("Campo requerido");
                return;
            }
        }
        // Checked after all text fields, so this error appears only once they are filled.
        if (tipoSolicitud == null) {
            tipoSolicitudDescripcion.setError("Elige el tipo de solicitud");
            return;
        }
        Intent intent = new Intent(this, Entrega.class);
        // The vehicle type comes from the stored preferences, not from this form.
        intent.putExtra("tipoServicio", sharedPreferences.getString("tipoServicio"));
        intent.putExtra("codCiudad", recogida.getCodCiudad());
        intent.putExtra("nomCiudad", recogida.getNomCiudad());
        // The city coordinates go out under names with a Recogida suffix, while the city code and
        // name do not have one.
        intent.putExtra("latCiudadRecogida", recogida.getLatCiudad());
        intent.putExtra("lonCiudadRecogida", recogida.getLonCiudad());
        intent.putExtra("dirRecogida", recogida.getDirRecogida());
        intent.putExtra("latRecogida", recogida.getLatRecogida());
        intent.putExtra("lonRecogida", recogida.getLonRecogida());
        intent.putExtra("codPostalRecogida", recogida.getCodPostal());
        intent.putExtra("descripcionRecogida", descripcionRecogida.getText().toString());
        intent.putExtra("nomPersonaRecogida", nomPersonaRecogida.getText().toString());
        intent.putExtra("telPersonaRecogida", telPersonaRecogida.getText().toString());
        // The packaging code is the tag of the checked radio button.
        intent.putExtra("codEmpaque", (String) findViewById(empaque.getCheckedRadioButtonId()).getTag());
        intent.putExtra("numUnidades", numUnidades.getText().toString());
        intent.putExtra("pesoDeclarado", pesoDeclarado.getText().toString());
        intent.putExtra("codTipoSolicitud", tipoSolicitud.getCodTipo());
        intent.putExtra("codClienteCosto", centroCosto.getCodCliente());
        intent.putExtra("nomClienteCosto", centroCosto.getNomCliente());
        intent.putExtra("codCentroCosto", centroCosto.getCodCentro());
        intent.putExtra("nomCentroCosto", centroCosto.getNomCentro());
        // Sent as "1" or "0"; ConfirmarServicio tests for "1" before showing the date.
        intent.putExtra("indPrograma", programar.isChecked() ? "1" : "0");
        intent.putExtra("fecPrograma", programar.isChecked() ? fecPrograma.getText().toString() : "");
        // This screen is not finished, so Back from Entrega returns here with the form still
        // filled.
        startActivity(intent);
    }
}
