package com.pelvinix.encarga.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;

import java.io.IOException;
import java.util.List;

/**
 * The address picker: the typed address is placed through the platform's Geocoder. Opened by
 * Entrega with the delivery city (latCiudad, lonCiudad, nomCiudad, codCiudad), it searches in that
 * city and returns result 2 with direccion, latCiudad, lonCiudad (the address's coordinates) and
 * codPostal. Opened by UbicacionPedido with type "origen" or "destino", it keeps the address in the
 * preferences that UbicacionPedido reads (dirOrigen, latitudOrigen, longitudOrigen or their Destino
 * pair; DescripcionServicio reads codPostalOrigen) and opens UbicacionPedido again.
 */
public class ObtenerUbicacion extends AppCompatActivity {

    private Geocoder geocoder;
    private gestionSharedPreferences sharedPreferences;
    private String type;
    private String nomCiudad;
    private EditText direccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obtener_ubicacion);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        type = getIntent().getStringExtra("type");
        nomCiudad = getIntent().getStringExtra("nomCiudad");
        TextView ciudad = findViewById(R.id.ciudadObtenerUbicacion);
        ciudad.setText(nomCiudad != null ? nomCiudad : type);

        geocoder = new Geocoder(this);
        sharedPreferences = new gestionSharedPreferences(getApplicationContext());
        direccion = findViewById(R.id.direccionObtenerUbicacion);
        findViewById(R.id.buttonObtenerUbicacion).setOnClickListener(v -> buscar());
    }

    @Override
    public void onBackPressed() {
        // UbicacionPedido finished when it opened this screen, so leaving reopens it.
        if (type != null) {
            startActivity(new Intent(this, UbicacionPedido.class));
        }
        super.onBackPressed();
    }

    private void buscar() {
        final String texto = direccion.getText().toString().trim();
        if (texto.isEmpty()) {
            direccion.setError("Escribe la dirección");
            return;
        }
        String consulta = nomCiudad != null ? texto + ", " + nomCiudad : texto;
        try {
            ubicar(texto, geocoder.getFromLocationName(consulta, 1));
        } catch (IOException e) {
            ubicar(texto, null);
        }
    }

    private void ubicar(String texto, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            direccion.setError("No se encontró la dirección");
            return;
        }
        Address address = addresses.get(0);
        String latitud = String.valueOf(address.getLatitude());
        String longitud = String.valueOf(address.getLongitude());
        if (type == null) {
            Intent data = new Intent();
            data.putExtra("direccion", texto);
            data.putExtra("latCiudad", latitud);
            data.putExtra("lonCiudad", longitud);
            data.putExtra("codPostal", address.getPostalCode());
            // Entrega takes only result code 2.
            setResult(2, data);
            finish();
            return;
        }
        String lado = TextUtils.equals(type, "origen") ? "Origen" : "Destino";
        sharedPreferences.putString("dir" + lado, texto);
        sharedPreferences.putString("latitud" + lado, latitud);
        sharedPreferences.putString("longitud" + lado, longitud);
        sharedPreferences.putString("codPostal" + lado, address.getPostalCode());
        onBackPressed();
    }
}
