package com.pelvinix.encarga.fragment.mensajero;

import android.view.View;

/**
 * Clicks on a view given this listener do nothing; onClick is empty.
 */
class ViewClickListener1 implements View.OnClickListener {
    final ServiciosDisponibles servicios;

    ViewClickListener1(ServiciosDisponibles serviciosDisponibles) {
        servicios = serviciosDisponibles;
    }
    @Override
    public void onClick(View view) {

    }
}
