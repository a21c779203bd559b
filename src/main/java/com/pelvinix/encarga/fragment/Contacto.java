package com.pelvinix.encarga.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvinix.encarga.R;

/**
 * The contact screen (drawer item nav_contacto): how to reach the company, from the string
 * texto_contacto in its layout.
 */
public class Contacto extends Fragment {

    public Contacto() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacto, container, false);
    }
}
