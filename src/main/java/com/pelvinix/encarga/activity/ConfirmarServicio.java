/*
 * The extras that Entrega passes in are used twice. They are read by name to build the summary
 * text, then copied wholesale into the JSON body of the creation request, so any extra added
 * upstream is also sent. A progress dialog that can't be dismissed covers the request, and both
 * the success and the error callbacks close it before doing anything else. On success a new
 * Principal is started with FLAG_ACTIVITY_CLEAR_TOP and this screen finishes.
 */
package com.pelvinix.encarga.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The last step of a new request: the summary of what Entrega sends. Confirming creates the request
 * with the backend (/ws/crearSolicitud: header codUsuario, every extra in the body); the client
 * then lands on Principal's start screen, Servicios, which lists it. A refusal shows the backend's
 * message.
 */
public class ConfirmarServicio extends AppCompatActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_servicio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        Bundle extras = getIntent().getExtras();
        TextView resumen = findViewById(R.id.resumenConfirmarServicio);
        // tipoServicio "1" reads as moto; any other value, or a missing one, reads as carro. A
        // missing extra comes back as null from getString and is printed as "null" in the summary.
        resumen.setText("Servicio en " + (TextUtils.equals(extras.getString("tipoServicio"), "1") ? "moto" : "carro")
                + "\n\nRecogida: " + extras.getString("dirRecogida") + ", " + extras.getString("nomCiudadRecogida")
                + "\nQuién entrega: " + extras.getString("nomPersonaRecogida") + " " + extras.getString("telPersonaRecogida")
                + "\n\nDestino: " + extras.getString("dirRecogidaEntrega") + ", " + extras.getString("nomCiudadEntrega")
                + "\nRecibe: " + extras.getString("quienRecibe") + " " + extras.getString("telRecibe")
                + "\n\nUnidades: " + extras.getString("numUnidades") + ", peso: " + extras.getString("pesoDeclarado") + " kg"
                + "\nValor declarado: $" + extras.getString("valDeclarado")
                + (TextUtils.equals(extras.getString("indPrograma"), "1") ? "\nProgramado: " + extras.getString("fecPrograma") : ""));

        // The same bundle that fed the summary becomes the body, so what the user confirms is what
        // is sent.
        findViewById(R.id.buttonConfirmarServicio).setOnClickListener(v -> crear(extras));
    }

    private void crear(Bundle extras) {
        JSONObject body = new JSONObject();
        try {
            // Every extra is read as a String. getString gives null for a value of another type,
            // and JSONObject.put with a null value leaves that key out of the body.
            for (String key : extras.keySet()) {
                body.put(key, extras.getString(key));
            }
        } catch (JSONException e) {
            // Nothing is sent if the body can't be built, and no progress dialog has been shown
            // yet.
            ControllerSingleton.showAlertDialog(this, e.getMessage());
            return;
        }
        // Not cancelable, so a second tap can't create the request twice.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
        progressDialog.setMessage("Un momento...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                vars.ipServer.concat("/ws/crearSolicitud"), body, response -> {
            progressDialog.dismiss();
            // A status of true means the request was created. The backend's message is then shown
            // briefly as a toast.
            if (response.optBoolean("status")) {
                Toast.makeText(this, response.optString("message"), Toast.LENGTH_LONG).show();
                // Closes the steps of the request, back to a new Principal on its start screen.
                Intent principal = new Intent(this, Principal.class);
                // Without this flag, the new Principal would be stacked on top of the old one and
                // the step screens, and Back would walk through them again.
                principal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(principal);
                finish();
            } else {
                // A refusal keeps the user on this screen with the same extras, so a later tap on
                // confirm sends the same body again.
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                        .setMessage(response.optString("message"))
                        .setPositiveButton("Aceptar", null).show();
            }
        }, error -> {
            progressDialog.dismiss();
            ControllerSingleton.onErrorResponse(this, error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // If the stored code is null, the empty-string prefix sends the text "null"
                // instead of a null map value.
                params.put("codUsuario", "" + new gestionSharedPreferences(getApplicationContext()).getString("codUsuario"));
                return params;
            }
        };
        // Each attempt gets 20000 ms, instead of Volley's 2500 ms default, while the retry count
        // and backoff multiplier keep Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        ControllerSingleton.getInstance().addToReqQueue(request, "crearSolicitud");
    }
}
