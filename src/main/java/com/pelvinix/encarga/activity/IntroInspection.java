/*
 * Shows a portrait screen with two actions: logging out after a confirmation dialog, and starting
 * a vehicle inspection. Logging out tells a running GoogleService to stop location, clears the
 * operative flag and stored preferences, then opens Login and finishes this activity. Starting an
 * inspection opens TiposVehiculo or Inspeccion, depending on whether a "codVehicu" value is
 * stored. Both click handlers read the sharedPreferences field, which onCreate sets before any
 * click can run. The back key is swallowed while ControllerSingleton.isOnResume is true.
 */
package com.pelvinix.encarga.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.service.GoogleService;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

public class IntroInspection extends AppCompatActivity {
    public vars vars;
    private LinearLayout ll_cerrar_sesion;
    /**
     * Assigned in onCreate after the logout listener is attached; the listener reads it only when
     * clicked, after onCreate has returned.
     */
    gestionSharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_inspeccion);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ll_cerrar_sesion = findViewById(R.id.ll_cerrar_sesion);
        ll_cerrar_sesion.setOnClickListener(view -> {
            // Skips the dialog if the activity is already finishing, since showing a dialog for a
            // closing window is not wanted.
            if (!isFinishing()) {
                new AlertDialog.Builder(this)
                        .setTitle("Cerrar Sesión")
                        .setMessage("¿Estás seguro de cerrar la sesión ahora?")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent cambiolog = new Intent(IntroInspection.this, Login.class);
                                // The StopLocation action is sent only when an instance is already
                                // running, so logging out never starts the service just to stop
                                // it.
                                if (isMyServiceRunning(GoogleService.class)) {
                                    Intent startIntent = new Intent(IntroInspection.this, GoogleService.class);
                                    startIntent.setAction("StopLocation");
                                    ContextCompat.startForegroundService(IntroInspection.this, startIntent);
                                }
                                ControllerSingleton.setIsOperativoMensajero(false);
                                // Stored values are cleared before Login opens; finish() then
                                // drops this screen so back cannot return to the logged-out
                                // session.
                                sharedPreferences.clear();
                                startActivity(cambiolog);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            // Cancel leaves everything unchanged; the dialog just closes.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        sharedPreferences = new gestionSharedPreferences(this);

        Button btnIniInspeccion = findViewById(R.id.buttonInitInspec);
        btnIniInspeccion.setOnClickListener(view -> {
            // Without a stored vehicle the courier picks its type in TiposVehiculo first.
            boolean sinVehiculo = TextUtils.isEmpty(sharedPreferences.getString("codVehicu"));
            Intent intent = new Intent(IntroInspection.this, sinVehiculo ? TiposVehiculo.class : Inspeccion.class);
            // The next screen gets the value stored under "codVehicu" as its "tipoServicio"
            // extra.
            intent.putExtra("tipoServicio", sharedPreferences.getString("codVehicu"));
            startActivity(intent);
        });

    }

    final boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and matching on the fully qualified
        // name avoids confusing classes with the same simple name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while the flag is true; otherwise the default handling
        // runs, which normally closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && ControllerSingleton.isOnResume) {
            // Disable back button
            return true;
        }
        // Otherwise, perform the default action
        return super.onKeyDown(keyCode, event);
    }
}
