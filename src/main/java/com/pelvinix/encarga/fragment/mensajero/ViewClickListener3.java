package com.pelvinix.encarga.fragment.mensajero;

import android.view.View;

/**
 * Clicks on a view given this listener do nothing; onClick is empty.
 */
class ViewClickListener3 implements View.OnClickListener {
    final ServiciosDisponibles servicios;

    ViewClickListener3(ServiciosDisponibles serviciosDisponibles) {
        servicios = serviciosDisponibles;
    }
    @Override
    public void onClick(View view) {

    }
}
