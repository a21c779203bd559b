package com.pelvinix.encarga.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;

/**
 * First form of the screen that records a state for a service: it shows the state and guide it is given.
 */
public class NovedadServicio extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novedad_servicio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView guia = findViewById(R.id.guiaNovedadServicio);
        guia.setText(getIntent().getStringExtra("nomEstado") + " - Guía N° " + getIntent().getStringExtra("codGuia"));
    }
}
