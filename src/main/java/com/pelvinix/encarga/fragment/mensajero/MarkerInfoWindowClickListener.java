package com.pelvinix.encarga.fragment.mensajero;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Tapping any info window hides the one on servicios.marker, which may differ from the tapped
 * marker.
 */
class MarkerInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
    final ServiciosDisponibles servicios;
    MarkerInfoWindowClickListener(ServiciosDisponibles serviciosDisponibles) {
        servicios = serviciosDisponibles;
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        servicios.marker.hideInfoWindow();
    }
}
