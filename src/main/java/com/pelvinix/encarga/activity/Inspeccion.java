package com.pelvinix.encarga.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;

/**
 * First form of the vehicle inspection: it shows the vehicle type, tipoServicio "1" moto or "2" carro.
 */
public class Inspeccion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspeccion);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        String tipoServicio = getIntent().getStringExtra("tipoServicio");
        TextView tipoVehiculo = findViewById(R.id.tipoVehiculoInspeccion);
        tipoVehiculo.setText("1".equals(tipoServicio) ? "Moto" : "2".equals(tipoServicio) ? "Carro" : "");
    }
}
