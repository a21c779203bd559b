package com.pelvinix.encarga.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;

/**
 * First form of the order confirmation that Entrega opens: it shows the pickup and delivery addresses.
 */
public class ConfirmarServicio extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_servicio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView resumen = findViewById(R.id.resumenConfirmarServicio);
        resumen.setText("Recogida: " + getIntent().getStringExtra("dirRecogida")
                + "\nEntrega: " + getIntent().getStringExtra("dirRecogidaEntrega"));
    }
}
