/*
 * Shows the origin and destination addresses stored in preferences in two read-only fields and
 * lets the user go on to describe the service. Tapping either field opens ObtenerUbicacion with
 * "type" set to "origen" or "destino" and finishes this screen. The continue button is swapped in
 * only when both fields have text at creation. The back key asks for confirmation once either
 * field holds an address.
 */
package com.pelvinix.encarga.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;

public class UbicacionPedido extends AppCompatActivity {


    private gestionSharedPreferences sharedPreferences;

    private String dirOrigen;
    private String dirDestino;

    private String latitudOrigen;
    private String longitudOrigen;
    private String latitudDestino;
    private String longitudDestino;

    private String type;


    private EditText editTextOrigen;
    private EditText editTextDestino;

    private Button buttonContinuarServicio;
    private Button buttonContinuarServicioDisable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubicacion_pedido);

        sharedPreferences = new gestionSharedPreferences(getApplicationContext());

        // This screen only reads these preference keys; none are written in the code here.
        dirOrigen = this.sharedPreferences.getString("dirOrigen");
        dirDestino = this.sharedPreferences.getString("dirDestino");

        latitudOrigen = this.sharedPreferences.getString("latitudOrigen");
        longitudOrigen = this.sharedPreferences.getString("longitudOrigen");
        latitudDestino = this.sharedPreferences.getString("latitudDestino");
        longitudDestino = this.sharedPreferences.getString("longitudDestino");


        buttonContinuarServicio = findViewById(R.id.buttonContinuarServicio);
        buttonContinuarServicioDisable = findViewById(R.id.buttonContinuarServicioDisable);

        editTextOrigen = findViewById(R.id.editTextOrigen);
        editTextDestino = findViewById(R.id.editTextDestino);

        // With focus disabled, a tap on the field fires its click listener instead of giving it
        // focus and opening the keyboard. The text can then change only through setText.
        editTextOrigen.setFocusable(false);
        editTextDestino.setFocusable(false);

        editTextOrigen.setClickable(true);
        editTextDestino.setClickable(true);


        if (TextUtils.isEmpty(dirOrigen)) {


        } else {


        }

        editTextOrigen.setText(dirOrigen);
        editTextDestino.setText(dirDestino);


        editTextOrigen.setClickable(true);
        editTextOrigen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UbicacionPedido.this, ObtenerUbicacion.class);
                // The extra "type" carries "origen" here and "destino" for the other field; the
                // picker receives no other data.
                intent.putExtra("type", "origen");

                startActivity(intent);
                // Finishing removes this screen from the back stack, so it is not left underneath
                // the picker.
                finish();
            }
        });

        editTextDestino.setClickable(true);
        editTextDestino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(UbicacionPedido.this, ObtenerUbicacion.class);
                intent.putExtra("type", "destino");
                startActivity(intent);
                finish();

            }
        });


        // Checked once at creation. Only with both fields non-empty is the disabled button hidden
        // and the active one shown; otherwise the visibilities from the layout stay.
        if (TextUtils.isEmpty(editTextOrigen.getText().toString()) || TextUtils.isEmpty(editTextDestino.getText().toString())) {


        } else {

            buttonContinuarServicioDisable.setVisibility(View.GONE);
            buttonContinuarServicio.setVisibility(View.VISIBLE);

        }

        buttonContinuarServicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No extras are passed and this screen is not finished, so pressing back from
                // DescripcionServicio returns here.
                Intent intent = new Intent(UbicacionPedido.this, DescripcionServicio.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Back with both fields empty falls through to the default action, as do all other keys. With
     * either field filled, for example an origin but no destination, a dialog appears. "SI"
     * finishes the screen and "NO" only closes the dialog, keeping the user here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //replaces the default 'Back' button action
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (TextUtils.isEmpty(editTextOrigen.getText().toString()) && TextUtils.isEmpty(editTextDestino.getText().toString())) {

            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                builder.setTitle("Cancelar Solicitud Servicio")
                        .setMessage("¿Deseas cancelar la solicitud de servicio?")
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                finish();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setCancelable(true)
                        .show();
                // the dialog decides whether to leave, so the default back action is consumed
                return true;

            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
