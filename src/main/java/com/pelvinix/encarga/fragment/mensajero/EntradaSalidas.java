package com.pelvinix.encarga.fragment.mensajero;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvinix.encarga.R;

/**
 * First form of the messenger's entries and exits screen (nav_transferir_servicio); it shows its layout.
 */
public class EntradaSalidas extends Fragment {

    public EntradaSalidas() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entrada_salidas, container, false);
    }
}
