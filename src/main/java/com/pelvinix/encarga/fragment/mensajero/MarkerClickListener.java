/*
 * Handles taps on the map markers of a ServiciosDisponibles fragment. When ControllerSingleton
 * reports the courier as operational, the marker's tag is read as a Solicitud and its pickup
 * latitude and longitude are sent as string extras to ListadoSolicitudesDisponibles. Otherwise the
 * fragment is detached and reattached in one transaction, which rebuilds its view.
 */
package com.pelvinix.encarga.fragment.mensajero;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelvinix.encarga.activity.ListadoSolicitudesDisponibles;
import com.pelvinix.encarga.beans.Solicitud;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.Objects;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final ServiciosDisponibles servicios;

    MarkerClickListener(ServiciosDisponibles serviciosDisponibles) {
        servicios = serviciosDisponibles;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (ControllerSingleton.isOperativoMensajero()) {
            // The tag has to be the Solicitud stored on the marker when it was added, because it
            // is dereferenced right below.
            Solicitud guia = (Solicitud) marker.getTag();
            Intent i = new Intent(servicios.getActivity(), ListadoSolicitudesDisponibles.class);
            i.putExtra("latServicio", "" + guia.getLatRecogida());
            i.putExtra("lonServicio", "" + guia.getLonRecogida());
            Log.i("encarga", "numGuia: " + guia.getCodSolicitud());
            Log.i("encarga", "latGuia: " + guia.getLatRecogida());
            Log.i("encarga", "lonGuia: " + guia.getLonRecogida());
            servicios.startActivity(i);
        } else
            Objects.requireNonNull(servicios.getFragmentManager()).beginTransaction()
                    .detach(servicios)
                    .attach(servicios)
                    .commit();
        // Returning false lets the map also run its default marker handling, such as centering on
        // the marker and opening its info window.
        return false;
    }


}
