/*
 * Collects the delivery half of a shipment request. It receives the pickup details from the
 * previous screen as string extras and lets the user choose a delivery city and address through
 * two child screens. It also takes the recipient's name, phone, notes and an optional insured
 * value. The delivery city starts as a copy of the pickup city until BuscarCiudad returns another
 * one, and ObtenerUbicacion is always opened with whichever delivery city is current. Every
 * tracked field shares one watcher check that swaps a disabled and an enabled continue button, and
 * only the enabled one forwards pickup and delivery data together to ConfirmarServicio.
 */
package com.pelvinix.encarga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;

public class Entrega extends AppCompatActivity {

    /**
     * Pickup data is filled only from the launching intent's extras and passed on unchanged; any
     * key missing from the extras leaves its field null.
     */
    private String tipoServicio, codCiudadRecogida, nomCiudadRecogida, dirRecogida, latCiudadRecogida, lonCiudadRecogida,
            latRecogida, lonRecogida, codPostal, descripcionRecogida, nomPersonaRecogida,
            telPersonaRecogida, codEmpaque, numUnidades, pesoDeclarado, codTipoSolicitud, codClienteCosto, codCentroCosto,
            nomClienteCosto, nomCentroCosto, indProgramado,  fecProgramado;
    /**
     * The delivery city fields start as copies of the pickup city and are replaced by the
     * BuscarCiudad result. The address fields stay null until ObtenerUbicacion returns, and
     * valDeclarado holds the default insured value chosen from tipoServicio.
     */
    private String codPostalEntrega,codCiudadEntrega, nomCiudadEntrega, latCiudadEntrega, lonCiudadEntrega, dirRecogidaEntrega,
                latDirEntrega, lonDirEntrega, valDeclarado;
    private EditText  ciudadEntrega, tvDescripcionEntrega, tvQuienRecibe, telefonoQuienRecibe, tvDireccionEntrega, editTextValorDeclarado ;
    /**
     * Two buttons stand in for one continue action: each watcher run shows one and hides the
     * other, and only the enabled one has a click listener.
     */
    private Button buttonContinuarRecogidaEntregaEnable, buttonContinuarRecogidaEntregaDisable;
    /**
     * Mirrors the insure checkbox and decides whether the typed amount or the default valDeclarado
     * is sent on.
     */
    private boolean isChecked = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrega);

        // Extras are read on every creation, the recreated screen included.
        {
            Bundle extras = getIntent().getExtras();
            // With no extras at all, every pickup field is set to null, the same state a missing
            // key would give.
            if(extras == null) {
                tipoServicio =  null;
                codCiudadRecogida = null;
                nomCiudadRecogida =null;
                dirRecogida = null;
                latRecogida = null;
                lonRecogida = null;
                codPostal =null;
                descripcionRecogida = null;
                latCiudadRecogida = null;
                lonCiudadRecogida = null;
                codEmpaque = null;
                nomPersonaRecogida = null;
                telPersonaRecogida =null;
                pesoDeclarado = null;
                codTipoSolicitud = null;
                numUnidades =null;
                codClienteCosto  = null;
                nomClienteCosto = null;
                codCentroCosto = null;
                nomCentroCosto =null;
                indProgramado = null;
                fecProgramado =null;

            } else {
                tipoServicio =  extras.getString("tipoServicio");
                // Some incoming keys differ from the outgoing ones: "codCiudad" is read here and
                // sent on as "codCiudadRecogida", while "indPrograma" and "fecPrograma" fill
                // indProgramado and fecProgramado.
                codCiudadRecogida = extras.getString("codCiudad");
                nomCiudadRecogida = extras.getString("nomCiudad");
                dirRecogida = extras.getString("dirRecogida");
                latRecogida = extras.getString("latRecogida");
                lonRecogida = extras.getString("lonRecogida");
                codPostal = extras.getString("codPostalRecogida");
                descripcionRecogida = extras.getString("descripcionRecogida");
                latCiudadRecogida = extras.getString("latCiudadRecogida");
                lonCiudadRecogida = extras.getString("lonCiudadRecogida");
                codEmpaque = extras.getString("codEmpaque");
                numUnidades = extras.getString("numUnidades");
                nomPersonaRecogida = extras.getString("nomPersonaRecogida");
                telPersonaRecogida = extras.getString("telPersonaRecogida");
                pesoDeclarado = extras.getString("pesoDeclarado");
                codTipoSolicitud = extras.getString("codTipoSolicitud");
                codClienteCosto = extras.getString("codClienteCosto");
                nomClienteCosto = extras.getString("nomClienteCosto");
                codCentroCosto = extras.getString("codCentroCosto");
                nomCentroCosto = extras.getString("nomCentroCosto");
                indProgramado =  extras.getString("indPrograma");
                fecProgramado = extras.getString("fecPrograma");
            }


        }

        Log.i("verificar", "indProgramado: "+indProgramado);
        Log.i("verificar", "indProgramado: "+fecProgramado);
        Log.i("verificar", "latRecogida: "+latRecogida);
        Log.i("verificar", "lonRecogida: "+lonRecogida);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        // The toolbar's up arrow behaves like the system back button and closes this screen.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonContinuarRecogidaEntregaEnable = (Button) findViewById(R.id.buttonContinuarEntregaEnable);
        buttonContinuarRecogidaEntregaEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is read from the fields at tap time, so a city or address returned
                // after onCreate is what gets sent.
                Intent intent = new Intent(Entrega.this,ConfirmarServicio.class);
                intent.putExtra("tipoServicio", tipoServicio);
                intent.putExtra("codCiudadRecogida", codCiudadRecogida);
                intent.putExtra("latCiudadRecogida", latCiudadRecogida);
                intent.putExtra("lonCiudadRecogida", lonCiudadRecogida);
                intent.putExtra("nomCiudadRecogida", nomCiudadRecogida);
                intent.putExtra("dirRecogida", dirRecogida);
                intent.putExtra("latRecogida", latRecogida);
                intent.putExtra("lonRecogida", lonRecogida);
                intent.putExtra("codPostalRecogida", codPostal);
                intent.putExtra("descripcionRecogida", descripcionRecogida);
                intent.putExtra("nomPersonaRecogida", nomPersonaRecogida);
                intent.putExtra("telPersonaRecogida", telPersonaRecogida);
                intent.putExtra("codTipoSolicitud",codTipoSolicitud);
                intent.putExtra("numUnidades",numUnidades);
                intent.putExtra("codClienteCosto", codClienteCosto);
                intent.putExtra("nomClienteCosto", nomClienteCosto);
                intent.putExtra("codCentroCosto", codCentroCosto);
                intent.putExtra("nomCentroCosto", nomCentroCosto);
                Log.i("confirmar", "codClienteCosto: "+ codClienteCosto);
                Log.i("confirmar", "codCentroCosto: "+ codCentroCosto);
                intent.putExtra("codCiudadEntrega", codCiudadEntrega);
                intent.putExtra("latCiudadEntrega", latCiudadEntrega);
                intent.putExtra("lonCiudadEntrega", lonCiudadEntrega);
                intent.putExtra("nomCiudadEntrega", nomCiudadEntrega);
                intent.putExtra("dirRecogidaEntrega", dirRecogidaEntrega);
                intent.putExtra("latDirEntrega", latDirEntrega);
                intent.putExtra("lonDirEntrega", lonDirEntrega);
                intent.putExtra("codPostalEntrega", codPostalEntrega);
                // Concatenating with "" turns the Editable into a String. A null field such as
                // codEmpaque is forwarded as no value.
                intent.putExtra("quienRecibe",""+ tvQuienRecibe.getText());
                intent.putExtra("telRecibe", ""+telefonoQuienRecibe.getText());
                intent.putExtra("codEmpaque",codEmpaque);
                intent.putExtra("pesoDeclarado",pesoDeclarado);
                intent.putExtra("obsDestino",""+tvDescripcionEntrega.getText());
                // Example: with the box ticked and 250000 typed, "250000" is sent. Ticked with
                // nothing typed, an empty string is sent. Unticked on tipoServicio "2", the
                // default "100000" is sent, and on any other service type valDeclarado is null.
                if(isChecked == true){
                    intent.putExtra("valDeclarado", editTextValorDeclarado.getText().toString());
                }else {
                    intent.putExtra("valDeclarado", valDeclarado);

                }

                intent.putExtra("indPrograma",indProgramado);
                intent.putExtra("fecPrograma",fecProgramado);

                // finish() is not called, so this screen stays on the back stack and coming back
                // from confirmation shows the entered data again.
                startActivity(intent);



            }
        });

        // TextUtils.equals accepts null, so a missing tipoServicio just leaves valDeclarado null.
        // This runs after the continue listener is set but before any tap can happen, so the
        // listener sees the value.
        if (TextUtils.equals(tipoServicio, "1")) {
            valDeclarado = "30000";
        } else if (TextUtils.equals(tipoServicio, "2")) {
            valDeclarado = "100000";
        }

        buttonContinuarRecogidaEntregaDisable = (Button) findViewById(R.id.buttonContinuarEntregaDisable);
        tvDescripcionEntrega = (EditText) findViewById(R.id.tvDescripcionEntrega);
        ciudadEntrega = (EditText) findViewById(R.id.ciudadEntrega);
        // The pickup city name is shown as the default delivery city before any watcher is
        // attached, so this setText does not re-evaluate the buttons.
        ciudadEntrega.setText(""+nomCiudadRecogida);
        // The delivery city defaults to the pickup city's code, name and coordinates, so
        // ObtenerUbicacion can be opened without choosing a city first.
        latCiudadEntrega = latCiudadRecogida;
        lonCiudadEntrega = lonCiudadRecogida;
        codCiudadEntrega = codCiudadRecogida;
        nomCiudadEntrega = nomCiudadRecogida;
        ciudadEntrega.addTextChangedListener(new GenericTextWatcher(ciudadEntrega));

        tvQuienRecibe = (EditText) findViewById(R.id.tvQuienRecibe);
        // The recipient name and phone fields hide their cursor until an address has been returned
        // in onActivityResult.
        tvQuienRecibe.setCursorVisible(false);
        editTextValorDeclarado = (EditText) findViewById(R.id.editTextValorDeclarado);
        tvDireccionEntrega = (EditText) findViewById(R.id.tvDireccionEntrega);
        // The field is not focusable but is clickable, so a tap opens the location screen instead
        // of the keyboard, and its text is set only from that screen's result.
        tvDireccionEntrega.setFocusable(false);
        tvDireccionEntrega.setClickable(true);
        tvDireccionEntrega.addTextChangedListener(new GenericTextWatcher(tvDireccionEntrega));
        tvDireccionEntrega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Entrega.this, ObtenerUbicacion.class);
                intent.putExtra("latCiudad", latCiudadEntrega);
                intent.putExtra("lonCiudad", lonCiudadEntrega );
                intent.putExtra("nomCiudad", nomCiudadEntrega);
                intent.putExtra("codCiudad",codCiudadEntrega);
                // Request code 2 routes the reply to the address branch of onActivityResult, which
                // only accepts result code 2.
                startActivityForResult(intent, 2);
            }
        });

        tvQuienRecibe.addTextChangedListener(new GenericTextWatcher(tvQuienRecibe));
        telefonoQuienRecibe = (EditText) findViewById(R.id.telefonoQuienRecibe);
        telefonoQuienRecibe.setCursorVisible(false);
        telefonoQuienRecibe.addTextChangedListener(new GenericTextWatcher(telefonoQuienRecibe));


        // The city field gets the same treatment as the address field: a tap opens BuscarCiudad
        // rather than the keyboard.
        ciudadEntrega.setFocusable(false);
        ciudadEntrega.setClickable(true);

        ciudadEntrega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Entrega.this, BuscarCiudad.class);
                // Request code 1 routes the reply to the city branch of onActivityResult, which
                // only accepts result code 1.
                startActivityForResult(intent, 1);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // This only delegates; both the toolbar arrow and Back(View) go through here.
        super.onBackPressed();
    }

    /**
     * Takes the tapped CheckBox and shows the insured-value field while it is ticked, hiding it
     * otherwise. Each tick registers another GenericTextWatcher on that field, which reruns the
     * same button check when its text changes.
     */
    public void checkEventAsegurar(View view) {

        if (((CheckBox) view).isChecked()) {
            isChecked = true;
            editTextValorDeclarado.setVisibility(View.VISIBLE);
            editTextValorDeclarado.addTextChangedListener(new GenericTextWatcher(editTextValorDeclarado));

        } else {
            isChecked = false;
            editTextValorDeclarado.setVisibility(View.GONE);
            editTextValorDeclarado.removeTextChangedListener(new GenericTextWatcher(editTextValorDeclarado));
        }
    }

    /**
     * Takes a View parameter in the shape used by layout click handlers, and leaves the screen the
     * same way the back button does.
     */
    public void Back(View view) {
        onBackPressed();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch reads data only when the result code equals its request code, so a cancelled
        // child screen, which returns 0, leaves the current values untouched.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {

            if(resultCode == 1) {
                codCiudadEntrega = data.getStringExtra("codCiudad");
                nomCiudadEntrega = data.getStringExtra("nomCiudad");
                latCiudadEntrega = data.getStringExtra("latCiudad");
                lonCiudadEntrega = data.getStringExtra("lonCiudad");
                // Setting the text fires the city watcher, so the buttons are re-evaluated with
                // the new city.
                ciudadEntrega.setText(nomCiudadEntrega);
            }
        }

        if(requestCode == 2) {

            if(resultCode == 2) {
                // The recipient field cursors appear once an address exists.
                tvQuienRecibe.setCursorVisible(true);
                telefonoQuienRecibe.setCursorVisible(true);
                // The child screen's "latCiudad" and "lonCiudad" extras are stored here as the
                // address coordinates, not the city ones.
                dirRecogidaEntrega = data.getStringExtra("direccion");
                latDirEntrega = data.getStringExtra("latCiudad");
                lonDirEntrega = data.getStringExtra("lonCiudad");
                codPostalEntrega = data.getStringExtra("codPostal");
                // Setting the address text runs its watcher, which can enable continue if the
                // recipient name and phone are already filled.
                tvDireccionEntrega.setText(""+dirRecogidaEntrega);
            }
        }
    }






    /**
     * One watcher class serves every field. Whichever field changed, it checks the city, address,
     * recipient name and phone in that order, and shows the disabled button at the first empty
     * one.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: with the city and address filled but the phone empty, the disabled button
            // shows; filling the phone then reveals the enabled one. The insured value and notes
            // fields are never checked, so they cannot block continuing.
            if(TextUtils.isEmpty(ciudadEntrega.getText())){
                buttonContinuarRecogidaEntregaDisable.setVisibility(View.VISIBLE);
                buttonContinuarRecogidaEntregaEnable.setVisibility(View.GONE);
                return;
            }else if (TextUtils.isEmpty(tvDireccionEntrega.getText())) {
                buttonContinuarRecogidaEntregaDisable.setVisibility(View.VISIBLE);
                buttonContinuarRecogidaEntregaEnable.setVisibility(View.GONE);
                return;
            }else if (TextUtils.isEmpty(tvQuienRecibe.getText())) {
                buttonContinuarRecogidaEntregaDisable.setVisibility(View.VISIBLE);
                buttonContinuarRecogidaEntregaEnable.setVisibility(View.GONE);
                return;
            } else if (TextUtils.isEmpty(telefonoQuienRecibe.getText())) {
                buttonContinuarRecogidaEntregaDisable.setVisibility(View.VISIBLE);
                buttonContinuarRecogidaEntregaEnable.setVisibility(View.GONE);
                return;
            }else {
                // This branch is reached only when all four fields hold text, and it is the only
                // path that makes the forwarding button visible.
                buttonContinuarRecogidaEntregaDisable.setVisibility(View.GONE);
                buttonContinuarRecogidaEntregaEnable.setVisibility(View.VISIBLE);
            }
        }
    }
}
