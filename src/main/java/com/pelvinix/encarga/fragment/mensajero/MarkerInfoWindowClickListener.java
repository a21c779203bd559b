/*
 * Uses only the Marker passed to onInfoWindowClick. It keeps the ServiciosDisponibles reference in
 * the same way as the other map listeners of that fragment.
 */
package com.pelvinix.encarga.fragment.mensajero;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Tapping an info window hides it.
 */
class MarkerInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
    final ServiciosDisponibles servicios;
    MarkerInfoWindowClickListener(ServiciosDisponibles serviciosDisponibles) {
        servicios = serviciosDisponibles;
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }
}
