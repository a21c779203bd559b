package com.pelvinix.encarga.activity.generateQRGuia;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;

/**
 * First form of the messenger search: it shows the guide it is given (GenerateQR) or the state (Entradas/Salidas).
 */
public class FinderMensajero extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finder_mensajero);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        String codGuia = getIntent().getStringExtra("codGuia");
        TextView guia = findViewById(R.id.guiaFinderMensajero);
        guia.setText(codGuia != null ? "Guía N° " + codGuia : getIntent().getStringExtra("nomEstado"));
    }
}
