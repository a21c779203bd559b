package com.pelvinix.encarga.fragment.mensajero;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.pelvinix.encarga.R;

/**
 * First form of the messenger's start screen; it shows its layout with rlInfoSolicitud hidden.
 * MapClickListener and MarkerInfoWindowClickListener read rlInfoSolicitud and marker.
 */
public class ServiciosDisponibles extends Fragment {
    RelativeLayout rlInfoSolicitud;
    Marker marker;

    public ServiciosDisponibles() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_servicios_disponibles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlInfoSolicitud = view.findViewById(R.id.rlInfoSolicitud);
    }
}
