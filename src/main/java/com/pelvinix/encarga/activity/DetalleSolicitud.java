package com.pelvinix.encarga.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;

/**
 * First form of a request's detail screen: it shows the request number it is given.
 */
public class DetalleSolicitud extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_solicitud);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView numSolicitud = findViewById(R.id.numSolicitudDetalle);
        numSolicitud.setText("Solicitud N° " + getIntent().getStringExtra("codSolicitud"));
    }
}
