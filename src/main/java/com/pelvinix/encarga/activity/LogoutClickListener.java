package com.pelvinix.encarga.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LogoutClickListener implements DialogInterface.OnClickListener {

    final Principal activity;

    LogoutClickListener(Principal activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.gestionSharedPreferences.clear();
        Intent loginPrincipalIntent = new Intent(activity, Login.class);
        activity.startActivity(loginPrincipalIntent);
        activity.finishAffinity();

    }
}
