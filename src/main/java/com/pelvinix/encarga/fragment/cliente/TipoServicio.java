package com.pelvinix.encarga.fragment.cliente;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvinix.encarga.R;

/**
 * First form of the client's "request a service" screen (nav_solicitar, Servicios' add button); it shows its layout.
 */
public class TipoServicio extends Fragment {

    public TipoServicio() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tipo_servicio, container, false);
    }
}
