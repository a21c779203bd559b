package com.pelvinix.encarga.fragment.mensajero;

import android.view.View;

/**
 * Clicks on a view given this listener do nothing; onClick is empty.
 */
class ViewClickListener2 implements View.OnClickListener {
    final ServiciosDisponibles servicios;

    ViewClickListener2(ServiciosDisponibles serviciosDisponibles) {
        servicios = serviciosDisponibles;
    }
    @Override
    public void onClick(View v) {

    }
}
