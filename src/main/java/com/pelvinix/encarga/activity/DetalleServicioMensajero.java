/*
 * Shows one delivery request to a courier. onCreate reads every value once from the launching
 * intent's extras into String fields, writes them into labelled TextViews, formats the money
 * values with German digit grouping and turns the distance in meters into "mt" or "km" text. When
 * codEstado is "3" it also reveals the proof-of-delivery block and loads the signature image with
 * Glide. The same fields are read later by the menu callbacks: desTipoSolitiud decides whether the
 * trace item is shown, and codServicio is passed on to TrazabilidadServicio.
 */
package com.pelvinix.encarga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.util.CircleImageView;

import java.text.NumberFormat;
import java.util.Locale;

public class DetalleServicioMensajero extends AppCompatActivity {

    CircleImageView foto;
    TextView nombre, telefono, cargo;
    TextView numSolicitudDetalleCliente;
    TextView tipoTranporteDetalleCliente;
    TextView tipoEmpaqueDetalleCliente;
    TextView numGuiaDetalleCliente;
    TextView distanciaDetalleCliente;
    TextView valDeclaradoDetalleCliente;
    TextView valServicioDetalleCliente;
    TextView nomClienteEntrego;
    TextView docClienteEntrego;
    TextView telClienteEntrego;
    ImageView imagenFirmaEntrego;

    TextView tipoServicio;
    TextView ciudadOrigenDetalleCliente;
    TextView dirOrigenDetalleCliente;
    TextView nomContactoOrigenDetalleCliente, estadoServicioDetalleCliente;
    TextView telContactoOrigenDetalleCliente;
    TextView obsServicioDetalleCliente;


    TextView ciudadDestinoDetalleCliente;
    TextView dirDestinoDetalleCliente;
    TextView contactoDestinoDetalleCliente;
    TextView telContactoDestinoDetalleCliente;
    TextView obsServicioDestinoDetalleCliente;

    TextView nomCentroCosto;
    TextView nomClienteCosto;

    /**
     * German grouping uses '.' for thousands and ',' for decimals, so 1234567.5 is shown as
     * "1.234.567,5".
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    /**
     * Raw extra values, set only in onCreate. A field is null when the activity has no extras or
     * the key is absent. String concatenation then prints such a null as the text "null".
     */
    private String nomCiudadOrigen, dirOrigen, quienEntrega, telEntrega,
            obsOrigen, nomCiudadDestino, dirDestino, quienRecibe, telRecibe, obsDestino, nomTipoSol, nomClienteCost, nomCentroCost, numGuia, distancia, valDeclarado, valServicio, tipoSolicitud,
            desTipoSolitiud, tipo, codSolicitud, codServicio, estServicio, fotoCliente,
            nomCliente, telCliente,tipoLlamado, codGuia,nomRecibe,cedRecibe,teleRecibe,firmaRecibe,codEstado;

    /**
     * Holds the recipient's details and signature. It is made visible only when codEstado equals
     * "3"; otherwise it keeps the visibility set by the layout.
     */
    private LinearLayout llMostrarDatosEntrega;

    private MenuItem menuVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_servicio_mensajero);


        /*TOOLBAR*/

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // After setSupportActionBar the action bar is the toolbar. The empty title leaves only the
        // up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        // The up arrow closes this screen with finish() rather than navigating to a parent
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each cast must match the view type in activity_detalle_servicio_mensajero, or a
        // ClassCastException is thrown here.
        foto = (CircleImageView) findViewById(R.id.fotoMensajero);
        nombre = (TextView) findViewById(R.id.nomCliente);
        telefono = (TextView) findViewById(R.id.telMensajero);

        llMostrarDatosEntrega = (LinearLayout) findViewById(R.id.llMostrarDatosEntrega);

        cargo = (TextView) findViewById(R.id.cargo);
        numSolicitudDetalleCliente = (TextView) findViewById(R.id.numSolicitudDetalleCliente);

        nomClienteCosto = (TextView) findViewById(R.id.nomClienteCosto);
        nomCentroCosto = (TextView) findViewById(R.id.nomCentroCosto);

        tipoTranporteDetalleCliente = (TextView) findViewById(R.id.tipoTranporteDetalleCliente);
        tipoEmpaqueDetalleCliente = (TextView) findViewById(R.id.tipoEmpaqueDetalleCliente);
        numGuiaDetalleCliente = (TextView) findViewById(R.id.numGuiaDetalleCliente);
        distanciaDetalleCliente = (TextView) findViewById(R.id.distanciaDetalleCliente);
        valDeclaradoDetalleCliente = (TextView) findViewById(R.id.valDeclaradoDetalleCliente);
        valServicioDetalleCliente = (TextView) findViewById(R.id.valServicioDetalleCliente);
        nomClienteEntrego = (TextView) findViewById(R.id.nomClienteEntrego);
        docClienteEntrego = (TextView) findViewById(R.id.docClienteEntrego);
        telClienteEntrego = (TextView) findViewById(R.id.telClienteEntrego);
        imagenFirmaEntrego = (ImageView) findViewById(R.id.imagenFirmaEntrego);

        tipoServicio = (TextView) findViewById(R.id.tipoServicio);
        ciudadOrigenDetalleCliente = (TextView) findViewById(R.id.ciudadOrigenDetalleCliente);
        dirOrigenDetalleCliente = (TextView) findViewById(R.id.dirOrigenDetalleCliente);
        nomContactoOrigenDetalleCliente = (TextView) findViewById(R.id.nomContactoOrigenDetalleCliente);
        telContactoOrigenDetalleCliente = (TextView) findViewById(R.id.telContactoOrigenDetalleCliente);
        obsServicioDetalleCliente = (TextView) findViewById(R.id.obsServicioDetalleCliente);

        ciudadDestinoDetalleCliente = (TextView) findViewById(R.id.ciudadDestinoDetalleCliente);
        dirDestinoDetalleCliente = (TextView) findViewById(R.id.dirDestinoDetalleCliente);
        contactoDestinoDetalleCliente = (TextView) findViewById(R.id.contactoDestinoDetalleCliente);
        telContactoDestinoDetalleCliente = (TextView) findViewById(R.id.telContactoDestinoDetalleCliente);
        obsServicioDestinoDetalleCliente = (TextView) findViewById(R.id.obsServicioDestinoDetalleCliente);

        // Extras are read on every creation, the recreated screen included: the intent keeps
        // them, so nothing needs restoring from savedInstanceState.
        {
            Bundle extras = getIntent().getExtras();
            // With no extras, none of the detail labels is written, so they keep their layout
            // text. The code after this block still runs: the delivery block stays hidden, the
            // default user icon is loaded, the phone view is hidden and the name shows "null".
            if (extras == null) {
                nomCliente = null;
                telCliente= null;
                fotoCliente = null;
                tipoLlamado=null;
                codEstado=null;
                codGuia=null;
                nomRecibe=null;
                cedRecibe=null;
                teleRecibe=null;
                firmaRecibe=null;
                codSolicitud=null;
                tipo = null;
                tipoSolicitud = null;
                numGuia = null;
                distancia = null;
                valDeclarado = null;
                valServicio = null;
                estServicio = null;
                nomCentroCost = null;
                nomClienteCost = null;
                quienEntrega = null;
                telEntrega = null;
                nomCiudadOrigen = null;
                dirOrigen = null;
                obsOrigen = null;
                quienRecibe = null;
                telRecibe = null;
                nomCiudadDestino= null;
                dirDestino = null;
                obsDestino = null;
                nomTipoSol= null;
                desTipoSolitiud = null;
                codServicio = null;
            } else {
                // Several keys differ from the field names: "nomUsuario" fills nomCliente,
                // "numSolicitud" fills codSolicitud and "tipoEmpaque" fills tipoSolicitud.
                nomCliente = extras.getString("nomUsuario");
                telCliente = extras.getString("telUsuario");
                fotoCliente = extras.getString("fotoCliente");
                tipoLlamado  = extras.getString("tipoLlamado");
                nomClienteCost = extras.getString("nomClienteCosto");
                nomCentroCost = extras.getString("nomCentroCosto");
                codGuia = extras.getString("codGuia");


                //datos entrega
                nomRecibe= extras.getString("nomRecibe");
                cedRecibe= extras.getString("cedRecibe");
                teleRecibe= extras.getString("teleRecibe");
                firmaRecibe= extras.getString("firmaRecibe");
                codEstado= extras.getString("codEstado");

                codSolicitud = extras.getString("numSolicitud");
                tipo = extras.getString("tipoTransporte");
                desTipoSolitiud = extras.getString("desTipoSolitiud");
                codServicio = extras.getString("codServicio");
                tipoSolicitud = extras.getString("tipoEmpaque");
                nomTipoSol = extras.getString("nomTipoSol");
                numGuia = extras.getString("numGuia");
                distancia = extras.getString("distancia");
                valDeclarado = extras.getString("valDeclarado");
                valServicio = extras.getString("valServicio");

                numSolicitudDetalleCliente.setText("Solicitud N°: " + codSolicitud);
                tipoTranporteDetalleCliente.setText("Transporte: " + tipo);
                tipoEmpaqueDetalleCliente.setText("Empaque: " + tipoSolicitud);
                // The guide label is built from codGuia, the "codGuia" extra.
                numGuiaDetalleCliente.setText("Guia N°: " + codGuia);
                distanciaDetalleCliente.setText("Distancia: " + distancia);
                // Both values must parse before either formatted text is kept. For example,
                // "150000" becomes "Valor Declarado: $150.000". If the second parse fails, the
                // catch rewrites both labels with the raw strings.
                try {

                    valDeclaradoDetalleCliente.setText("Valor Declarado: $" + numberFormat.format(Double.parseDouble(valDeclarado)));
                    valServicioDetalleCliente.setText("Valor Servicio: $" + numberFormat.format(Double.parseDouble(valServicio)));

                } catch (NumberFormatException e) {

                    valDeclaradoDetalleCliente.setText("Valor Declarado: $" + valDeclarado);
                    valServicioDetalleCliente.setText("Valor Servicio: $" + valServicio);

                }
                nomCiudadOrigen = extras.getString("nomCiudadOrigen");
                dirOrigen = extras.getString("dirOrigen");
                quienEntrega = extras.getString("quienEntrega");
                telEntrega = extras.getString("telEntrega");
                obsOrigen = extras.getString("obsOrigen");

                ciudadOrigenDetalleCliente.setText("Ciudad: " + nomCiudadOrigen);
                dirOrigenDetalleCliente.setText("Dirección: " + dirOrigen);
                nomContactoOrigenDetalleCliente.setText("Nombre: " + quienEntrega);
                telContactoOrigenDetalleCliente.setText("Teléfono: " + telEntrega);
                // Only an empty string becomes "Ninguna". Any other value is appended unchanged.
                if (TextUtils.equals(obsOrigen, "")) {
                    obsServicioDetalleCliente.setText("Observación: Ninguna");
                } else {
                    obsServicioDetalleCliente.setText("Observación: " + obsOrigen);
                }


                nomCiudadDestino = extras.getString("nomCiudadDestino");
                dirDestino = extras.getString("dirDestino");
                quienRecibe = extras.getString("quienRecibe");
                telRecibe = extras.getString("telRecibe");
                obsDestino = extras.getString("obsDestino");

                ciudadDestinoDetalleCliente.setText("Ciudad: " + nomCiudadDestino);
                dirDestinoDetalleCliente.setText("Dirección: " + dirDestino);
                contactoDestinoDetalleCliente.setText("Nombre: " + quienRecibe);
                telContactoDestinoDetalleCliente.setText("Teléfono: " + telRecibe);
                if (TextUtils.equals(obsDestino, "")) {
                    obsServicioDestinoDetalleCliente.setText("Observación: Ninguna");
                } else {
                    obsServicioDestinoDetalleCliente.setText("Observación: " + obsDestino);
                }


                nomClienteCosto.setText("Cliente: " + nomClienteCost);
                nomCentroCosto.setText("Centro: " + nomCentroCost);
                // distancia en metros: desde 1000 se muestra en kilometros
                if (TextUtils.isEmpty(distancia) || TextUtils.equals(distancia, null) || TextUtils.equals(distancia, "")) {
                    distancia = "Sin valor.";
                } else {
                    // The ceiling only decides which unit is used; the kilometer figure is
                    // computed from the unrounded value. Examples: "850" gives "850 mt"; "999.2"
                    // rounds up to 1000 and gives round(0.9992, 1) = "1.0 km"; "12345" gives "12.3
                    // km". The "mt" branch appends the original string as received.
                    double metros = Math.ceil(Double.parseDouble(distancia));
                    if (metros >= 1000) {
                        distancia = round((Double.parseDouble(distancia)) / 1000, 1) + " km";
                    } else {
                        distancia = distancia + " mt";
                    }
                }

                distanciaDetalleCliente.setText("Distancia: " + distancia);

            }


        }

        Log.i("foto", fotoCliente + "");


        // Only status "3" fills the recipient's name, document and phone and loads the signature
        // from the firmaRecibe string. Appending "" turns a null into the text "null" instead of
        // passing null on.
        if(TextUtils.equals(codEstado,"3")){

           nomClienteEntrego.setText(nomRecibe+"");
           docClienteEntrego.setText(cedRecibe+"");
           telClienteEntrego.setText(teleRecibe+"");
           Glide.with(this)
                   .load(firmaRecibe  + "")
                   .thumbnail(0.5f)
                   .into(imagenFirmaEntrego);
            imagenFirmaEntrego.setVisibility(View.VISIBLE);
            llMostrarDatosEntrega.setVisibility(View.VISIBLE);

        }




            Log.i("fotos", "fotoCliente: " + fotoCliente);
            // A missing photo is null, an empty string or the literal text "null". In those cases
            // the drawable named "ic_user" is found by name at run time; getIdentifier returns 0
            // if no drawable has that name.
            if (TextUtils.isEmpty(fotoCliente) || TextUtils.equals(fotoCliente, null) || TextUtils.equals(fotoCliente, "null") || TextUtils.equals(fotoCliente, "")) {
                int imageResId = this.getResources().getIdentifier("ic_user", "drawable", this.getPackageName());
                Glide.with(this)
                        .load(imageResId)
                        .thumbnail(0.5f)
                        .into(foto);
            } else {
                Glide.with(this)
                        .load(fotoCliente + "")
                        .thumbnail(0.5f)
                        .into(foto);
            }



        tipoServicio.setText("Servicio: " + nomTipoSol);
        nombre.setText("" + nomCliente);
        // The phone is tested the same way as the photo. When it is missing, the TextView is
        // hidden instead of showing an empty or "null" value.
        if (TextUtils.isEmpty(telCliente) || TextUtils.equals(telCliente, null) || TextUtils.equals(telCliente, "null") || TextUtils.equals(telCliente, "")) {
            telefono.setVisibility(View.GONE);
        } else {
            telefono.setText("" + telCliente);
        }

        // The role label is fixed text, whatever the extras hold.
        cargo.setText("@cliente");



    }

    /**
     * Runs after onCreateOptionsMenu and again each time the menu is invalidated. The trace item
     * is made visible unless desTipoSolitiud equals "abierta"; in that case it keeps the
     * visibility from menu_traza_servicio. Returning true lets the menu be displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menuVer = menu.findItem(R.id.action_ver_traza);
        if (!TextUtils.equals(desTipoSolitiud, "abierta")) {
            menuVer.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the trace menu into the action bar; onPrepareOptionsMenu then sets whether the
        // trace item is visible.
        getMenuInflater().inflate(R.menu.menu_traza_servicio,menu);
        return super.onCreateOptionsMenu(menu);
    }
    //redondea un valor al numero de decimales indicado
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than the trace action go to the superclass. The up arrow is already handled
        // by the toolbar listener set in onCreate.
        switch (item.getItemId()){
            case R.id.action_ver_traza:
                // The trace screen receives only codServicio. This is null when the activity was
                // opened without extras.
                Intent trazabilidad = new Intent(DetalleServicioMensajero.this, TrazabilidadServicio.class);
                trazabilidad.putExtra("codServicio", codServicio);
                startActivity(trazabilidad);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
