/*
 * Holds the ServiciosDisponibles it was built with, but its onClick body is empty, so a dialog
 * click runs no code here.
 */
package com.pelvinix.encarga.fragment.mensajero;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final ServiciosDisponibles servicios;

    DialogClickListener(ServiciosDisponibles serviciosDisponibles) {
        servicios = serviciosDisponibles;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
