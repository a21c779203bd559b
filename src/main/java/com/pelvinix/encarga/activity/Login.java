/*
 * Signs a courier in and sends the app to its first screen. onCreate either resumes a kept
 * session, restoring the app settings into ControllerSingleton from the preferences, or shows the
 * form, whose button checks the fields and calls iniciarSesion. A successful POST to /ws/login
 * runs guardarSesion, which writes the session fields and settings, and then abrirPrincipal.
 * abrirPrincipal needs ControllerSingleton's ConfApp to have been set by one of these two paths
 * before it runs.
 */
package com.pelvinix.encarga.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.ConfApp;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Login extends AppCompatActivity {

    gestionSharedPreferences gestionSharedPreferences;
    private EditText editTextEmail, editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestionSharedPreferences = new gestionSharedPreferences(this);

        // A kept session goes straight on, with the app settings saved at login.
        if (gestionSharedPreferences.getBoolean("GuardarSesion")) {
            try {
                // If the saved confApp cannot be read back (JSONException or
                // NullPointerException), the error is only printed and the login form below is
                // shown. GuardarSesion stays set.
                ControllerSingleton.setConfApp(confApp(new JSONObject(gestionSharedPreferences.getString("confApp"))));
                abrirPrincipal();
                // Returning skips setContentView, since abrirPrincipal has already finished the
                // activity.
                return;
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_login);
        editTextEmail = findViewById(R.id.editTextEmailLogin);
        editTextPassword = findViewById(R.id.editTextPasswordLogin);
        Button buttonIniciarSesion = findViewById(R.id.buttonIniciarSesion);
        buttonIniciarSesion.setOnClickListener(view -> {
            // Only the email is trimmed; the password is sent exactly as typed. The checks stop at
            // the first empty field, so an empty email hides any password error.
            String email = editTextEmail.getText().toString().trim();
            String password = editTextPassword.getText().toString();
            if (TextUtils.isEmpty(email)) {
                editTextEmail.setError("Ingrese su correo electrónico.");
            } else if (TextUtils.isEmpty(password)) {
                editTextPassword.setError("Ingrese su contraseña.");
            } else {
                iniciarSesion(email, password);
            }
        });
    }

    private void iniciarSesion(final String email, final String password) {
        String url = vars.ipServer.concat("/ws/login");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, null, response -> {
                    try {
                        if (response.getBoolean("status")) {
                            // guardarSesion must complete before abrirPrincipal, which reads the
                            // ConfApp it sets. A JSONException inside it lands in the catch below,
                            // and no screen opens.
                            guardarSesion(response);
                            abrirPrincipal();
                        } else {
                            mostrarMensaje(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        mostrarMensaje(e.getMessage());
                    }
                }, error -> {
                    // Timeouts and a missing connection get their own texts. Every other Volley
                    // error, server errors included, gets the generic one.
                    if (error instanceof TimeoutError) {
                        mostrarMensaje("Error de conexión, sin respuesta del servidor.");
                    } else if (error instanceof NoConnectionError) {
                        mostrarMensaje("Por favor, conectese a la red.");
                    } else {
                        mostrarMensaje("Error de servidor, favor intente más tarde.");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                // The credentials travel as request headers, because the request body is null.
                headers.put("email", email);
                headers.put("password", password);
                return headers;
            }
        };
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "login");
        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Stores what the other screens read from the preferences, and the app settings.
     */
    private void guardarSesion(JSONObject response) throws JSONException {
        // Each key is copied with getString, so one missing key throws and the keys after it are
        // not stored.
        String[] keys = {"codPerfil", "codUsuario", "codMensajero", "MyToken", "nomUsuario",
                "emaUsuario", "imgMensajero", "codVehicu"};
        for (String key : keys) {
            gestionSharedPreferences.putString(key, response.getString(key));
        }
        gestionSharedPreferences.putListZonas(response.getJSONArray("zonas"));
        JSONObject objConfApp = response.getJSONObject("confApp");
        gestionSharedPreferences.putString("confApp", objConfApp.toString());
        ControllerSingleton.setConfApp(confApp(objConfApp));
        // Written last, so the flag is set only after every field and the settings were stored. A
        // failure earlier leaves the flag's previous value.
        gestionSharedPreferences.putBoolean("GuardarSesion", true);
    }

    /**
     * Every listed setting must be present. A missing key throws JSONException: on resume this
     * falls back to the form, and on login the error message is shown.
     */
    private static ConfApp confApp(JSONObject objConfApp) throws JSONException {
        ConfApp confApp = new ConfApp();
        confApp.setVersionApp(objConfApp.getString("versionApp"));
        confApp.setIndActInspeccion(objConfApp.getString("indActInspeccion"));
        confApp.setIndTimeLocMensajero(objConfApp.getString("indTimeLocMensajero"));
        confApp.setTextIniLaboral(objConfApp.getString("textIniLaboral"));
        confApp.setIndCapCovid(objConfApp.getString("indCapCovid"));
        confApp.setIndProcIniLaboral(objConfApp.getString("indProcIniLaboral"));
        return confApp;
    }

    /** A courier whose vehicle inspection is pending (ConfApp.indActInspeccion "1") does it first. */
    private void abrirPrincipal() {
        // Comparing from the literal also handles a null value, which opens Principal. Only the
        // exact text "1" opens IntroInspection.
        boolean inspeccion = "1".equals(ControllerSingleton.getConfApp().getIndActInspeccion());
        startActivity(new Intent(Login.this, inspeccion ? IntroInspection.class : Principal.class));
        // Finishing takes the login screen off the back stack.
        finish();
    }

    private void mostrarMensaje(String mensaje) {
        // The "" prefix shows the text "null" instead of failing when an exception carries no
        // message.
        new AlertDialog.Builder(new ContextThemeWrapper(Login.this, R.style.AlertDialogTheme))
                .setTitle(R.string.title)
                .setMessage("" + mensaje)
                .setPositiveButton("Aceptar", null)
                .show();
    }
}
