/*
 * Hides the ServiciosDisponibles fragment's rlInfoSolicitud panel when the user taps the map while
 * that panel is visible. A tap while it is hidden or invisible changes nothing.
 */
package com.pelvinix.encarga.fragment.mensajero;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements GoogleMap.OnMapClickListener {
    final ServiciosDisponibles servicios;

    MapClickListener(ServiciosDisponibles serviciosDisponibles) {
        servicios = serviciosDisponibles;
    }

    @Override
    public void onMapClick(LatLng arg0) {
        if (servicios.rlInfoSolicitud.getVisibility() == View.VISIBLE)
            servicios.rlInfoSolicitud.setVisibility(View.GONE);
    }
}
