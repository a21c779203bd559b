/*
 * Positive-button handler that logs out from Principal: if GoogleService is running it is sent a
 * StopLocation intent, the operative flag in ControllerSingleton is cleared, the stored
 * preferences are wiped, and Login is started.
 */
package com.pelvinix.encarga.activity;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.pelvinix.encarga.service.GoogleService;
import com.pelvinix.encarga.volley.ControllerSingleton;

class LogoutClickListener implements DialogInterface.OnClickListener {

    final Principal activity;

    LogoutClickListener(Principal activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.isMyServiceRunning(GoogleService.class)) {
            Intent stopIntent = new Intent(activity, GoogleService.class);
            stopIntent.setAction("StopLocation");
            ContextCompat.startForegroundService(activity, stopIntent);
        }
        ControllerSingleton.setIsOperativoMensajero(false);
        activity.gestionSharedPreferences.clear();
        Intent loginPrincipalIntent = new Intent(activity, Login.class);
        activity.startActivity(loginPrincipalIntent);
        // finishAffinity closes every activity of this task, so Back from Login cannot return to a
        // logged-in screen.
        activity.finishAffinity();

    }
}
