package com.pelvinix.encarga.activity.docs;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Documento;

/**
 * First form of a document's evaluation: it shows the document's name and returns nothing yet.
 */
public class EvaluacionSiplaft extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluacion_siplaft);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        Documento documento = (Documento) getIntent().getSerializableExtra("documento");
        TextView nomDocumento = findViewById(R.id.nomDocumentoEvaluacion);
        nomDocumento.setText(documento.getNomDocumento());
    }
}
