/*
 * Shows one document's reading and evaluation step. The reader button opens VisorWeb, and a
 * RESULT_OK return from it swaps the disabled evaluation button for the live one, which opens
 * EvaluacionSiplaft. The row's Documento and index arrive as extras and are passed on. A RESULT_OK
 * under request code 8 returns that document marked done and closes the screen.
 */
package com.pelvinix.encarga.activity.docs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Documento;

public class Siplaft extends AppCompatActivity {
    /**
     * -1 marks a screen started without any extras.
     */
    private int index = -1;
    private Documento documento;
    private Button leerDocSiplaft;
    private Button btn_evaluacion, btn_evaluacion_disable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siplaft);

        // The extras are read on every creation, the recreated screen included: the intent keeps
        // them.
        {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                documento = null;
                index = -1;
            } else {
                documento = (Documento) getIntent().getSerializableExtra("documento");
                // getInt gives 0 when extras exist but hold no "index" key.
                index = extras.getInt("index");
            }

        }
        leerDocSiplaft = (Button) findViewById(R.id.leerDocSiplaft);
        leerDocSiplaft.setOnClickListener(view -> {
            Intent intent = new Intent(Siplaft.this, VisorWeb.class);
            // Request code 1 is not 8, so the reader's result falls into the unlock branch of
            // onActivityResult.
            startActivityForResult(intent, 1);
        });

        btn_evaluacion_disable = (Button) findViewById(R.id.btn_evaluacion_disable);

        btn_evaluacion = (Button) findViewById(R.id.btn_evaluacion);
        btn_evaluacion.setOnClickListener(view -> {
            Intent intent = new Intent(Siplaft.this, EvaluacionSiplaft.class);
            intent.putExtra("documento", documento);
            intent.putExtra("index", index);
            // The row index is used as the request code, so the evaluation's result comes back
            // with that number as requestCode.
            startActivityForResult(intent, index);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every code but 8, the reader's 1 included, only reveals the evaluation button, and only
        // on RESULT_OK; a cancelled return changes nothing.
        if (requestCode != 8){
            if(resultCode == Activity.RESULT_OK){
                btn_evaluacion_disable.setVisibility(View.GONE);
                btn_evaluacion.setVisibility(View.VISIBLE);
            }}

        else {
            if(resultCode == Activity.RESULT_OK){
                Bundle extras = data.getExtras();
                Documento doc = (Documento) extras.getSerializable("documento");
                Intent intent = new Intent();
                // A new Documento is built with setDoc forced to true, keeping code, name and
                // obligatorio from the returned one; GestionDocs copies that flag onto its row
                // with the same code.
                intent.putExtra(
                        "documento", new Documento(
                                doc.getCodDocumento(), doc.getNomDocumento(), true,
                                doc.isObligatorio()
                        )
                );
                setResult(Activity.RESULT_OK, intent);
                // Calling finish after setResult hands the marked document to the screen that
                // started this one for a result.
                finish();
            }
        }
    }
}
