package com.pelvinix.encarga.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;

/**
 * First form of the address picker: it shows the city it is given (Entrega) or the side it picks (type).
 */
public class ObtenerUbicacion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obtener_ubicacion);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        String nomCiudad = getIntent().getStringExtra("nomCiudad");
        TextView ciudad = findViewById(R.id.ciudadObtenerUbicacion);
        ciudad.setText(nomCiudad != null ? nomCiudad : getIntent().getStringExtra("type"));
    }
}
