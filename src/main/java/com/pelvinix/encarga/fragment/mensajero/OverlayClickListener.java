package com.pelvinix.encarga.fragment.mensajero;

import android.view.View;

/**
 * Clicks on a view given this listener do nothing; onClick is empty.
 * ServiciosDisponibles gives it to the views over its map, so that their taps don't reach the map.
 */
class OverlayClickListener implements View.OnClickListener {
    final ServiciosDisponibles servicios;

    OverlayClickListener(ServiciosDisponibles serviciosDisponibles) {
        servicios = serviciosDisponibles;
    }
    @Override
    public void onClick(View view) {

    }
}
