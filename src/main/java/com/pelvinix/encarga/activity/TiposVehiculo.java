/*
 * Shows two image buttons that both open Inspeccion, differing only in the "tipoServicio" extra
 * they pass: "1" from botonNecesitaMoto and "2" from botonNecesitaCarro.
 */
package com.pelvinix.encarga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvinix.encarga.R;

public class TiposVehiculo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipos_vehiculo);

        ImageButton botonNecesitaMoto = findViewById(R.id.botonNecesitaMoto);
        botonNecesitaMoto.setOnClickListener(view -> {
            Intent intent = new Intent(TiposVehiculo.this, Inspeccion.class);
            // The code travels as a String, so the receiving screen has to read it with getString;
            // reading it with getInt would give the default value instead.
            intent.putExtra("tipoServicio", "1");
            startActivity(intent);
        });

        ImageButton botonNecesitaCarro = findViewById(R.id.botonNecesitaCarro);
        botonNecesitaCarro.setOnClickListener(view -> {
            Intent intent = new Intent(TiposVehiculo.this, Inspeccion.class);
            intent.putExtra("tipoServicio", "2");
            startActivity(intent);
        });
    }
}
