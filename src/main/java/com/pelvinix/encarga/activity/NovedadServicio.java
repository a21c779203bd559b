/*
 * Runs one guide's state change across screens and requests. onCreate uses the codEstado and
 * codEstadoForReuse extras to decide whether to forward to Novedades or show the form, and it
 * reveals the receiver fields only for the delivery. The button either posts the state directly
 * or, for the delivery, checks the form and uploads the signature; the upload's response then
 * calls registrarEstado with the returned address. One ProgressDialog field covers the whole
 * chain: mostrarEspera opens it, and every response or error path ends in mostrarMensaje, which
 * dismisses it before showing the outcome.
 */
package com.pelvinix.encarga.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.app.Config;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the state or novelty picked in Novedades, or the delivery scanned in Scanner, for one
 * guide with POST {ipservernewapi}/estado. State "3" is the delivery: it takes the receiver's name,
 * id number, phone and signature, and sends the signature image to Config.FILE_UPLOAD_URL first.
 * State "8" first asks Novedades for its novelty, which comes back with codEstadoForReuse "8" and
 * the novelty as codEstado.
 */
public class NovedadServicio extends AppCompatActivity {

    private gestionSharedPreferences sharedPreferences;
    private String codEstado, codEstadoForReuse, codGuia;
    private EditText nomRecibe, cedRecibe, telRecibe;
    private GestureOverlayView firma;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novedad_servicio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        sharedPreferences = new gestionSharedPreferences(this);
        codEstado = getIntent().getStringExtra("codEstado");
        codEstadoForReuse = getIntent().getStringExtra("codEstadoForReuse");
        codGuia = getIntent().getStringExtra("codGuia");

        // Scanner restarts its camera on result 2, however this screen closes.
        if (getIntent().getBooleanExtra("isFromScanner", false)) {
            setResult(2);
        }
        // After a novelty, the states that Novedades asks for next are those that follow state 8.
        if (codEstadoForReuse != null) {
            sharedPreferences.putString("codeReuse", codEstadoForReuse);
        } else if (TextUtils.equals(codEstado, "8")) {
            // Without codEstadoForReuse, state "8" is not posted from here. All extras go to
            // Novedades and this screen closes, with result 2 already set if it came from Scanner.
            Intent novedades = new Intent(this, Novedades.class);
            novedades.putExtras(getIntent());
            startActivity(novedades);
            finish();
            return;
        }

        TextView guia = findViewById(R.id.guiaNovedadServicio);
        // The title joins the nomEstado extra and the guide code, so guide 123 reads "<nomEstado>
        // - Guía N° 123".
        guia.setText(getIntent().getStringExtra("nomEstado") + " - Guía N° " + codGuia);

        nomRecibe = findViewById(R.id.nomRecibeNovedad);
        cedRecibe = findViewById(R.id.cedRecibeNovedad);
        telRecibe = findViewById(R.id.telRecibeNovedad);
        firma = findViewById(R.id.firmaNovedad);
        if (TextUtils.equals(codEstado, "3")) {
            findViewById(R.id.llDatosEntrega).setVisibility(View.VISIBLE);
            // Only the receiver's name is prefilled, from quienRecibe; the id number, phone and
            // signature must be entered here.
            nomRecibe.setText(getIntent().getStringExtra("quienRecibe"));
        }

        findViewById(R.id.buttonRegistrarNovedad).setOnClickListener(v -> {
            // Any state other than "3", including a novelty coming back from Novedades, is posted
            // at once with no signature, so registrarEstado gets null.
            if (!TextUtils.equals(codEstado, "3")) {
                mostrarEspera();
                registrarEstado(null);
            } else if (TextUtils.isEmpty(nomRecibe.getText()) || TextUtils.isEmpty(cedRecibe.getText())
                    || TextUtils.isEmpty(telRecibe.getText()) || firma.getGesture() == null) {
                // getGesture returns null until something has been drawn on the pad, so a blank
                // signature is refused along with any empty field. No wait dialog is open at this
                // point.
                mostrarMensaje("Ingrese el nombre, la cédula, el teléfono y la firma de quien recibe.", false);
            } else {
                mostrarEspera();
                subirFirma();
            }
        });
    }

    /** Sends the signature as a PNG image, the request's whole body; the answer gives its urlFirma. */
    private void subirFirma() {
        // The bitmap takes the pad's current on-screen size, and the view then draws itself,
        // strokes included, onto it.
        Bitmap imagen = Bitmap.createBitmap(firma.getWidth(), firma.getHeight(), Bitmap.Config.ARGB_8888);
        firma.draw(new Canvas(imagen));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        imagen.compress(Bitmap.CompressFormat.PNG, 100, png);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Config.FILE_UPLOAD_URL, null, response -> {
            try {
                if (response.getBoolean("status")) {
                    // The wait dialog stays open through this step and is dismissed only when
                    // registrarEstado's request finishes.
                    registrarEstado(response.getString("urlFirma"));
                } else {
                    mostrarMensaje(response.getString("message"), false);
                }
            } catch (JSONException e) {
                mostrarMensaje(e.getMessage(), false);
            }
        }, this::mostrarError) {
            // The request was built with a null JSON body. Overriding getBody and
            // getBodyContentType replaces it with the raw PNG bytes.
            @Override
            public byte[] getBody() {
                return png.toByteArray();
            }

            @Override
            public String getBodyContentType() {
                return "image/png";
            }
        };
        enviar(request, "subirFirma");
    }

    /**
     * Posts the state to /estado: for a novelty, state codEstadoForReuse with codNovedad; for the
     * delivery, with the receiver's data and the uploaded signature's address.
     */
    private void registrarEstado(String urlFirma) {
        // For a novelty, where Novedades sends novelty N with codEstadoForReuse "8", the body
        // holds codGuia, codUsuario, codEstado "8" and codNovedad N. For a delivery it holds
        // codEstado "3" plus nomRecibe, cedRecibe, telRecibe and urlFirma.
        Map<String, String> params = new HashMap<>();
        params.put("codGuia", codGuia);
        params.put("codUsuario", sharedPreferences.getString("codUsuario"));
        if (codEstadoForReuse != null) {
            params.put("codEstado", codEstadoForReuse);
            params.put("codNovedad", codEstado);
        } else {
            params.put("codEstado", codEstado);
        }
        // urlFirma is non-null only on the delivery path through subirFirma, so the receiver
        // fields are sent only there.
        if (urlFirma != null) {
            params.put("nomRecibe", nomRecibe.getText().toString());
            params.put("cedRecibe", cedRecibe.getText().toString());
            params.put("telRecibe", telRecibe.getText().toString());
            params.put("urlFirma", urlFirma);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, vars.ipservernewapi.concat("/estado"),
                new JSONObject(params), response -> {
            try {
                // The status decides what Aceptar does: true closes the screen, while false keeps
                // the form open for another try.
                mostrarMensaje(response.getString("message"), response.getBoolean("status"));
            } catch (JSONException e) {
                mostrarMensaje(e.getMessage(), false);
            }
        }, this::mostrarError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                headers.put("MyToken", sharedPreferences.getString("MyToken"));
                return headers;
            }
        };
        enviar(request, "registrarEstado");
    }

    private void enviar(JsonObjectRequest request, String tag) {
        // Policy and caching are set before queueing, and both requests of this screen share them:
        // 20000 ms per attempt with Volley's default retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        ControllerSingleton.getInstance().addToReqQueue(request, tag);
    }

    private void mostrarEspera() {
        // Overwrites the field, so mostrarMensaje always dismisses the most recent wait dialog.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Un momento...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** The backend's {message} of a refusal, or a fixed text when the error carries none. */
    private void mostrarError(VolleyError error) {
        String message = "Error de conexión, sin respuesta del servidor.";
        // networkResponse is null when nothing came back, such as on a timeout, and the fixed text
        // is kept. A body that is not JSON, or has no message key, also keeps the fixed text after
        // the exception is printed.
        if (error.networkResponse != null) {
            try {
                message = new JSONObject(new String(error.networkResponse.data)).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mostrarMensaje(message, false);
    }

    /** Shows the message; once a state is recorded, Aceptar closes this screen. */
    private void mostrarMensaje(String message, boolean registrado) {
        // Dismissing first ensures no wait dialog is left behind the message, whichever request
        // path ended here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A screen that is already closing gets no dialog.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle("Encarga")
                .setMessage(message)
                .setPositiveButton("Aceptar", (dialog, which) -> {
                    if (registrado) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
