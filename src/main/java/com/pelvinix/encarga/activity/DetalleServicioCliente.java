/*
 * Shows one delivery request to a customer. onCreate reads the request from the launching Intent's
 * extras into string fields, formats distance, travel time and money for the labels, and then asks
 * the server for the courier's name, phone and photo with Volley. The same fields feed the options
 * menu, which opens DetalleSolicitud with most of those values as extras. They also feed the
 * cancel button, which after a confirmation dialog posts the cancellation and, on success,
 * finishes with RESULT_OK. Both requests are queued under the tag "DetalleServicioCliente", the
 * same tag onDestroy passes to cancelPendingReq.
 */
package com.pelvinix.encarga.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.util.CircleImageView;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields. onCreate fills the strings, and the menu handlers, the
 * cancel dialog and both Volley callbacks read them later.
 */
public class DetalleServicioCliente extends AppCompatActivity {
    /**
     * A new dialog is created for each cancellation attempt. Each response and error branch of
     * that request dismisses it before showing its own message.
     */
    private ProgressDialog progressDialog;
    /**
     * Source of codUsuario, which the cancellation request sends as a header.
     */
    private gestionSharedPreferences sharedPreferences;
    private vars appVars;
    /**
     * Values from the launching Intent, all kept as strings. Extra keys do not always match field
     * names: codSolicitud comes from "numSolicitud", tipoSolicitud from "tipoEmpaque" and
     * estServicio from "tipoSolicitud". onCreate overwrites distancia and duracion with their
     * display text, so afterwards they hold text such as "1.5 km" rather than raw numbers.
     */
    private String nomMensajero, telMensajero, fotoMensajero, nomCliente, nomCentroCosto, codEstado, duracion, latRecogida, lonRecogida, latEntrega, lonEntrega, codSolicitud, nomTipoSol, tipo, tipoSolicitud, numGuia, codGuia, quienEntrega, telEntrega, nomCiudadOrigen, dirOrigen, obsOrigen,
            quienRecibe, telRecibe, nomCiudadDestino, dirDestino, obsDestino, desTipoSolitiud, distancia, estSolicitud, estServicio, valDeclarado, valServicio, codServicio, tipoUsuario, nomRecibe, cedRecibe, teleRecibe, firmaRecibe;
    private Button buttonCancelSolicitud;
    /**
     * Locale.GERMAN groups thousands with dots and marks decimals with a comma, so 1500000 is
     * shown as 1.500.000 and 1234.5 as 1.234,5. It is used only for the two money labels.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    ImageView imagenFirmaEntrego;
    /**
     * Labels bound once in onCreate. Each one gets a Spanish prefix followed by a field value.
     */
    TextView nombre, telefono, cargo, nomClienteEntrego, nomClienteCostoCli, nomCentroCostoCli, docClienteEntrego, telClienteEntrego, numSolicitudDetalleCliente, tipoServicio, tipoEmpaqueDetalleCliente, tipoTranporteDetalleCliente, numGuiaDetalleCliente, distanciaDetalleCliente,
            tiempoRecoDetalleCliente, valServicioDetalleCliente, valDeclaradoDetalleCliente, estadoServicioDetalleCliente, ciudadOrigenDetalleCliente, dirOrigenDetalleCliente, nomContactoOrigenDetalleCliente,
            telContactoOrigenDetalleCliente, obsServicioDetalleCliente, ciudadDestinoDetalleCliente, dirDestinoDetalleCliente, contactoDestinoDetalleCliente, telContactoDestinoDetalleCliente, obsServicioDestinoDetalleCliente;
    CircleImageView foto;
    /**
     * Rounds to a number of decimal places by scaling up to a whole number, rounding with
     * Math.round (halves go up) and scaling back. For round(2.46, 1) the factor is 10, 24.6 rounds
     * to 25, and the result is 2.5. A negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
    /**
     * Holds the action_ver_serv item that onPrepareOptionsMenu looks up each time the menu is
     * prepared.
     */
    private MenuItem menuVer;
    /**
     * Travel time in minutes, rounded to one decimal. onCreate uses it to choose the hour, minute
     * or second wording.
     */
    private Double auxDuracion;
    /**
     * The waiting layout is hidden, and the scroll view shown, only when the courier request
     * succeeds. llMostrarDatosEntrega is revealed only for codEstado "3".
     */
    private LinearLayout esperaDetalleServicioCliente, llMostrarDatosEntrega;
    private NestedScrollView vistaDetalleServicio;
    /**
     * Makes the item that opens DetalleSolicitud visible whenever desTipoSolitiud is anything but
     * "abierta", null included. For "abierta" the item keeps the visibility the menu resource
     * gives it. Returning true keeps the menu shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menuVer = menu.findItem(R.id.action_ver_serv);

        if (TextUtils.equals(desTipoSolitiud, "abierta")){

        }else{
            menuVer.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Inflates the menu whose action_ver_serv item onPrepareOptionsMenu toggles and
     * onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detalle_servicio, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only action_ver_serv is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_ver_serv:
                // Built from the fields onCreate filled. When the screen was opened without
                // extras, all of them are null and the Intent carries nulls.
                Intent iActivity = new Intent(this, DetalleSolicitud.class);
                iActivity.putExtra("codSolicitud", codSolicitud);
                iActivity.putExtra("codServicio", codServicio);
                // tipoUsuario is fixed to "cliente" here instead of being copied from the field.
                iActivity.putExtra("tipoUsuario", "cliente");

                if (TextUtils.equals(codEstado, "1")){
                    iActivity.putExtra("tipoSolicitud", "abierta");
                }else{
                    iActivity.putExtra("tipoSolicitud", "atendida");
                }
                iActivity.putExtra("codGuia", codGuia);
                iActivity.putExtra("quienEntrega", quienEntrega);
                iActivity.putExtra("telEntrega", telEntrega);
                iActivity.putExtra("nomCiudadOrigen", nomCiudadOrigen);
                iActivity.putExtra("dirOrigen", dirOrigen);
                iActivity.putExtra("obsOrigen", obsOrigen);
                iActivity.putExtra("quienRecibe", quienRecibe);
                iActivity.putExtra("telRecibe", telRecibe);
                iActivity.putExtra("nomCiudadDestino", nomCiudadDestino);
                iActivity.putExtra("dirDestino", dirDestino);
                iActivity.putExtra("obsDestino", obsDestino);
                iActivity.putExtra("nomTipoSol", nomTipoSol);
                // onCreate has already rewritten distancia, so this extra carries display text
                // such as "1.5 km" or "850 mt", not metres.
                iActivity.putExtra("distancia", distancia);
                iActivity.putExtra("tipoSolicitud", estServicio);
                // valServicio goes out unformatted under "valor", while the on-screen label shows
                // it through numberFormat.
                iActivity.putExtra("valor", valServicio);
                // obsDestino, dirOrigen and dirDestino are sent a second time, under obsSolicitud,
                // dirRecogida and dirEntrega.
                iActivity.putExtra("obsSolicitud", obsDestino);
                iActivity.putExtra("dirRecogida", dirOrigen);
                iActivity.putExtra("dirEntrega", dirDestino);
                iActivity.putExtra("valDeclarado", valDeclarado);
                iActivity.putExtra("tipoTransporte", tipo);
                // tipoEmpaque is read again from the launching Intent rather than from
                // tipoSolicitud, which onCreate sets to "abierta" when the cancel button is shown.
                iActivity.putExtra("tipoEmpaque", getIntent().getStringExtra("tipoEmpaque"));
                iActivity.putExtra("latRecogida", latRecogida);
                iActivity.putExtra("lonRecogida", lonRecogida);
                iActivity.putExtra("latEntrega", latEntrega);
                iActivity.putExtra("lonEntrega", lonEntrega);
                startActivity(iActivity);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds the views, reads the extras into fields and writes the labels, then reveals the
     * receiver block for codEstado "3" and picks the courier photo. It then decides whether the
     * cancel button appears and finally starts the courier request, which needs codServicio to be
     * read first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_servicio_cliente);
        sharedPreferences = new gestionSharedPreferences(this);
        appVars = new vars();
        // setSupportActionBar comes first so that the getSupportActionBar calls below configure
        // this toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        // The waiting layout and the scroll view are the two views whose visibility the courier
        // request's success branch swaps.
        esperaDetalleServicioCliente = (LinearLayout) findViewById(R.id.esperaDetalleServicioCliente);

        vistaDetalleServicio = (NestedScrollView) findViewById(R.id.vistaDetalleServicio);

        // The navigation arrow closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Made visible later only for an open request seen by a customer; until then its
        // visibility comes from the layout.
        buttonCancelSolicitud = (Button) findViewById(R.id.buttonCancelSolicitud);
        foto = (CircleImageView) findViewById(R.id.fotoMensajero);

        nombre = (TextView) findViewById(R.id.nomMensajero);
        telefono = (TextView) findViewById(R.id.telMensajero);
        cargo = (TextView) findViewById(R.id.cargo);
        nomClienteEntrego = (TextView) findViewById(R.id.nomClienteEntrego);
        // Container for the receiver's name, ID, phone and signature, revealed only for codEstado
        // "3".
        llMostrarDatosEntrega = (LinearLayout) findViewById(R.id.llMostrarDatosEntrega);
        docClienteEntrego = (TextView) findViewById(R.id.docClienteEntrego);
        telClienteEntrego = (TextView) findViewById(R.id.telClienteEntrego);
        imagenFirmaEntrego = (ImageView) findViewById(R.id.imagenFirmaEntrego);


        numSolicitudDetalleCliente = (TextView) findViewById(R.id.numSolicitudDetalleCliente);

        nomClienteCostoCli = (TextView) findViewById(R.id.nomClienteCostoCli);
        nomCentroCostoCli = (TextView) findViewById(R.id.nomCentroCostoCli);

        tipoServicio = (TextView) findViewById(R.id.tipoServicio);
        tipoTranporteDetalleCliente = (TextView) findViewById(R.id.tipoTranporteDetalleCliente);
        tipoEmpaqueDetalleCliente = (TextView) findViewById(R.id.tipoEmpaqueDetalleCliente);
        numGuiaDetalleCliente = (TextView) findViewById(R.id.numGuiaDetalleCliente);
        distanciaDetalleCliente = (TextView) findViewById(R.id.distanciaDetalleCliente);
        tiempoRecoDetalleCliente = (TextView) findViewById(R.id.tiempoRecoDetalleCliente);
        valDeclaradoDetalleCliente = (TextView) findViewById(R.id.valDeclaradoDetalleCliente);
        valServicioDetalleCliente = (TextView) findViewById(R.id.valServicioDetalleCliente);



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

        // Extras are read on every creation, the recreated screen included.
        {
            Bundle extras = getIntent().getExtras();

            // Without extras every field is null. No extra-based label text is set, the courier
            // photo falls back to the ic_user drawable, the cancel button stays hidden, and the
            // courier request sends the codServicio header as the text "null".
            if (extras == null) {
                nomMensajero = null;
                telMensajero = null;
                fotoMensajero = null;
                nomCentroCosto = null;
                nomCliente = null;
                codEstado = null;
                duracion = null;
                codGuia = null;
                latRecogida = null;
                lonRecogida = null;
                latEntrega = null;
                lonEntrega = null;
                codSolicitud = null;
                tipo = null;
                tipoSolicitud = null;
                numGuia = null;
                estSolicitud = null;
                distancia = null;
                valDeclarado = null;
                valServicio = null;
                estServicio = null;
                nomTipoSol = null;
                desTipoSolitiud = null;
                quienEntrega = null;
                telEntrega = null;
                nomCiudadOrigen = null;
                dirOrigen = null;
                obsOrigen = null;
                tipoUsuario = null;
                quienRecibe = null;
                telRecibe = null;
                nomCiudadDestino = null;
                dirDestino = null;
                obsDestino = null;
                codServicio = null;
                nomRecibe = null;
                cedRecibe = null;
                teleRecibe = null;
                firmaRecibe = null;
            } else {
                // Each extra is read with getString, so a value stored under a non-string type
                // comes back null.
                nomMensajero = extras.getString("nomMensajero");
                telMensajero = extras.getString("telMensajero");
                fotoMensajero = extras.getString("fotoMensajero");
                codEstado = extras.getString("codEstado");
                nomRecibe = extras.getString("nomRecibe");
                cedRecibe = extras.getString("cedRecibe");
                teleRecibe = extras.getString("teleRecibe");
                firmaRecibe = extras.getString("firmaRecibe");
                duracion = extras.getString("duracion");
                // codGuia falls back to the numGuia extra when codGuia is absent or null.
                codGuia = extras.getString("codGuia", extras.getString("numGuia"));
                latRecogida = extras.getString("latRecogida");
                lonRecogida = extras.getString("lonRecogida");
                latEntrega = extras.getString("latEntrega");
                lonEntrega = extras.getString("lonEntrega");
                // The request code arrives under "numSolicitud". It is shown in the title label
                // and is the code the cancel button sends.
                codSolicitud = extras.getString("numSolicitud");
                nomTipoSol = extras.getString("nomTipoSol");
                tipo = extras.getString("tipoTransporte");
                // tipoSolicitud holds the packaging type from "tipoEmpaque". estServicio holds the
                // "tipoSolicitud" extra, which is later compared with "abierta".
                tipoSolicitud = extras.getString("tipoEmpaque");
                estServicio = extras.getString("tipoSolicitud");
                codServicio = extras.getString("codServicio");
                tipoUsuario = extras.getString("tipoUsuario");
                desTipoSolitiud = extras.getString("desTipoSolitiud");

                numGuia = extras.getString("numGuia");
                distancia = extras.getString("distancia");
                valDeclarado = extras.getString("valDeclarado");
                valServicio = extras.getString("valServicio");

                numSolicitudDetalleCliente.setText("Solicitud N°: " + codSolicitud);

                tipoTranporteDetalleCliente.setText("Transporte: " + tipo);
                tipoEmpaqueDetalleCliente.setText("Empaque: " + tipoSolicitud);
                // The label shows numGuia, which can differ from codGuia when both extras are
                // present.
                numGuiaDetalleCliente.setText("Guia N°: " + numGuia);
                // Distancia en metros; a partir de 1000 se muestra en km
                if (Math.ceil(Double.parseDouble(distancia)) >= 1000) {
                    // distancia must parse as a number, or parseDouble throws here and onCreate
                    // stops. Math.ceil lets 999.2 count as 1000, so it becomes round(0.9992, 1),
                    // shown as "1.0 km". A value of 1500 becomes "1.5 km", and 850 stays as "850
                    // mt".
                    distancia = ((round(Double.parseDouble(distancia) / 1000, 1)) + " km");
                } else {
                    distancia = (distancia + " mt");
                }

                distanciaDetalleCliente.setText("Distancia: " + distancia);

                // duracion is taken as seconds: dividing by 60 gives minutes rounded to one
                // decimal, so 150 gives 2.5. Like distancia, it must be numeric, since parseDouble
                // throws on null or text.
                auxDuracion = round(Double.parseDouble(duracion) / 60, 1);
                // Exactly 60.0 minutes reads "1 hora", which 3597 seconds also reaches after
                // rounding. Anything above 60 is divided by 60 again, so 5400 seconds gives 90.0
                // minutes and then "1.5 horas".
                if (auxDuracion == 60) {
                    duracion = ("1 hora");
                } else if (auxDuracion > 60) {
                    duracion = ((auxDuracion / 60) + " horas");
                } else if (auxDuracion < 60 && auxDuracion > 1) {
                    // Values strictly between 1 and 60 keep their decimal, as in "2.5 minutos".
                    duracion = (auxDuracion + " minutos");
                } else if (auxDuracion == 1) {
                    // Exactly 1.0 minute gets the singular form; 58 seconds also lands here, since
                    // 0.967 rounds to 1.0.
                    duracion = ("1 minuto");
                }

                // Below one minute none of the branches above ran, so duracion still holds the raw
                // seconds and only gains the unit. For example, 30 becomes "30 segundos", and 55
                // (0.9 minutes) becomes "55 segundos".
                if (auxDuracion < 1) {
                    duracion = (duracion + " segundos");
                }

                tiempoRecoDetalleCliente.setText("Tiempo Recorrido: " + duracion);
                // If either amount is not numeric, both labels fall back to the raw strings,
                // replacing a declared value already formatted. Only NumberFormatException is
                // caught, so both amounts must be present.
                try {
                    valDeclaradoDetalleCliente.setText("Valor Declarado: $" + numberFormat.format(Double.parseDouble(valDeclarado)));
                    valServicioDetalleCliente.setText("Valor Servicio: $" + numberFormat.format(Double.parseDouble(valServicio)));
                } catch (NumberFormatException e) {
                    valDeclaradoDetalleCliente.setText("Valor Declarado: $" + valDeclarado);
                    valServicioDetalleCliente.setText("Valor Servicio: $" + valServicio);
                }

                // The client name arrives under the "nomClienteCosto" key.
                nomCliente = extras.getString("nomClienteCosto");
                nomCentroCosto = extras.getString("nomCentroCosto");
                nomCiudadOrigen = extras.getString("nomCiudadOrigen");
                dirOrigen = extras.getString("dirOrigen");
                quienEntrega = extras.getString("quienEntrega");
                telEntrega = extras.getString("telEntrega");
                obsOrigen = extras.getString("obsOrigen");

                // Pickup block: city, address, contact name and phone, each shown as received.
                ciudadOrigenDetalleCliente.setText("Ciudad: " + nomCiudadOrigen);
                dirOrigenDetalleCliente.setText("Dirección: " + dirOrigen);
                nomContactoOrigenDetalleCliente.setText("Nombre: " + quienEntrega);
                telContactoOrigenDetalleCliente.setText("Teléfono: " + telEntrega);
                // Only an exactly empty observation shows "Ninguna"; any other value, null
                // included, is appended as it is.
                obsServicioDetalleCliente.setText((TextUtils.equals(obsOrigen, "")) ? "Observación: Ninguna" : "Observación: " + obsOrigen);

                // The destination block mirrors the pickup block, with the receiver as the
                // contact.
                nomCiudadDestino = extras.getString("nomCiudadDestino");

                nomClienteCostoCli.setText("Cliente: " + nomCliente);
                nomCentroCostoCli.setText("Centro: " + nomCentroCosto);
                dirDestino = extras.getString("dirDestino");
                quienRecibe = extras.getString("quienRecibe");
                telRecibe = extras.getString("telRecibe");
                obsDestino = extras.getString("obsDestino");

                ciudadDestinoDetalleCliente.setText("Ciudad: " + nomCiudadDestino);
                dirDestinoDetalleCliente.setText("Dirección: " + dirDestino);
                contactoDestinoDetalleCliente.setText("Nombre: " + quienRecibe);
                telContactoDestinoDetalleCliente.setText("Teléfono: " + telRecibe);
                obsServicioDestinoDetalleCliente.setText((TextUtils.equals(obsDestino, "")) ? "Observación: Ninguna" : "Observación: " + obsDestino);
            }
        }

        Log.i("DatosMensajero", "desTipoSolitiud: " + desTipoSolitiud);
        Log.i("DatosMensajero", "firmaRecibe: " + firmaRecibe);
        // Code "3" is the only state that fills and reveals the receiver's name, ID, phone and
        // signature. For any other state this block keeps the layout's visibility.
        if (TextUtils.equals(codEstado, "3")) {
            nomClienteEntrego.setText("Nombre Recibe: " + nomRecibe);
            docClienteEntrego.setText("Cédula Recibe: " + cedRecibe);
            telClienteEntrego.setText("Teléfono Recibe: " + teleRecibe);
            // The signature string is handed to Glide as the image to load, with a half-size
            // thumbnail requested alongside it.
            Glide.with(this)
                    .load("" + firmaRecibe)
                    .thumbnail(0.5f)
                    .into(imagenFirmaEntrego);
            imagenFirmaEntrego.setVisibility(View.VISIBLE);
            llMostrarDatosEntrega.setVisibility(View.VISIBLE);
        }

        // Set outside the extras branch, so it is written even when the screen has no extras.
        tipoServicio.setText("Servicio: " + nomTipoSol);

        // isEmpty already covers null and the empty string; the check for the text "null" adds
        // that one case. In these cases the drawable named ic_user is looked up by name at
        // runtime. A successful courier request replaces this image afterwards.
        if (TextUtils.isEmpty(fotoMensajero) || TextUtils.equals(fotoMensajero, null) || TextUtils.equals(fotoMensajero, "null") || TextUtils.equals(fotoMensajero, "")) {
            Glide.with(this)
                    .load(getResources().getIdentifier("ic_user", "drawable", getPackageName()))
                    .thumbnail(0.5f)
                    .into(foto);
        } else {
            Glide.with(this)
                    .load(fotoMensajero)
                    .thumbnail(0.5f)
                    .into(foto);
        }

        // The cancel button appears only for a customer viewing an open request: tipoUsuario must
        // be "cliente" and estServicio must be "abierta". Changing tipoSolicitud here leaves the
        // packaging label unchanged, because that text was already set.
        if (TextUtils.equals(tipoUsuario, "cliente") && TextUtils.equals(estServicio, "abierta")) {
            buttonCancelSolicitud.setVisibility(View.VISIBLE);
            tipoSolicitud = "abierta";
        }

        // Cancelling needs confirmation. Only the positive button calls
        // _webServiceCancelarServicio; the negative button and a tap outside just close the
        // dialog.
        buttonCancelSolicitud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(DetalleServicioCliente.this, R.style.AlertDialogTheme))
                        .setTitle("Encarga")
                        .setMessage("¿Está seguro de cancelar la solicitud de servicio ahora?")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // codSolicitud is the field read from the "numSolicitud" extra.
                                _webServiceCancelarServicio(codSolicitud);
                            }
                        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).setCancelable(true).show();
                // getButton is called after show because the dialog's buttons exist only once it
                // is shown. The positive button is then tinted with colorPrimary.
                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        // Started last. Its headers read codServicio when Volley sends the request, by which time
        // the extras have been read.
        _webServiceGetDataMensajero();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen takes no answer: its dialogs would need a live window.
        ControllerSingleton.getInstance().cancelPendingReq("DetalleServicioCliente");
    }

    /**
     * Fetches the courier for codServicio with a GET that has no body; the service code travels as
     * a header. A successful answer replaces the courier fields, reveals the detail view and fills
     * the courier card. A false status, a malformed body or a handled network error ends in a
     * dialog instead, and the waiting layout stays visible.
     */
    private void _webServiceGetDataMensajero() {
        String url = vars.ipServer.concat("/ws/getDataMensajero");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Log.i("response", "sdsd" + response);
                    // message is read before status, so even a successful answer must contain it,
                    // or the JSONException branch runs.
                    String message = response.getString("message");

                    boolean status = response.getBoolean("status");
                    if (status) {
                        // These overwrite the courier values taken from the extras. org.json's
                        // getString turns a JSON null into the text "null", which the checks below
                        // test for.
                        nomMensajero = response.getString("nomMensajero");
                        telMensajero = response.getString("telMensajero");
                        fotoMensajero = response.getString("fotoMensajero");

                        // Only this success branch swaps the waiting layout for the detail view.
                        esperaDetalleServicioCliente.setVisibility(View.GONE);

                        vistaDetalleServicio.setVisibility(View.VISIBLE);

                        // With no usable photo, a fixed default image is loaded instead.
                        if (TextUtils.isEmpty(fotoMensajero) || TextUtils.equals(fotoMensajero, "null")) {
                            Glide.with(DetalleServicioCliente.this)
                                    .load("http://assets.example/img/user_logo.png")
                                    .thumbnail(0.5f)
                                    .into(foto);
                        } else {
                            Glide.with(DetalleServicioCliente.this)
                                    .load(fotoMensajero)
                                    .thumbnail(0.5f)
                                    .into(foto);
                        }
                        // An empty name shows "Pendiente".
                        nombre.setText(TextUtils.isEmpty(nomMensajero) ? "Pendiente" : nomMensajero);
                        // An empty phone hides the phone label. The text "null" keeps the label
                        // visible but shows "Pendiente".
                        if (TextUtils.isEmpty(telMensajero)) {
                            telefono.setVisibility(View.GONE);
                        }
                        telefono.setText(TextUtils.equals(telMensajero, "null") ? "Pendiente" : telMensajero);
                        cargo.setText("@mensajero");
                    }else {
                        // A false status leaves the waiting layout in place and only shows the
                        // server's message.
                        AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                                .setMessage("" + message)
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();
                    }

                } catch (JSONException e) {

                    Log.i("response", "sdsd" + response);

                    // A missing or mistyped key ends up here, and the exception's own message is
                    // shown.
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage(e.getMessage().toString())
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Checked in this order because Volley's NoConnectionError is a subclass of
                // NetworkError, so testing NetworkError first would catch it too. A VolleyError of
                // none of these six types shows no dialog.
                if (error instanceof TimeoutError) {
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error de conexión, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof NoConnectionError) {
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Por favor, conectese a la red.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof AuthFailureError) {
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof ServerError) {
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error server, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof NetworkError) {
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error de red, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof ParseError) {
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                }
            }
        }) {
            // Volley calls this when it sends the request, so codServicio is read at that moment.
            // A null value goes out as the text "null".
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("WWW-Authenticate", "xBasic realm=".concat(""));
                params.put("codServicio", "" + codServicio);
                return params;
            }
        };

        // A 20-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off, so each visit asks the server again instead of reusing an earlier
        // answer.
        jsonObjectRequest.setShouldCache(false);
        // Queued under the same tag that onDestroy passes to cancelPendingReq.
        ControllerSingleton.getInstance().addToReqQueue(jsonObjectRequest, "DetalleServicioCliente");
    }

    /**
     * Posts the cancellation of codSolicitud, identifying the user by codUsuario from the shared
     * preferences. Both travel as headers, and the body is empty. A modal progress dialog covers
     * the screen until a response or a handled error arrives. On success, the confirmation dialog
     * finishes the screen with RESULT_OK.
     */
    private void _webServiceCancelarServicio(String codSolicitud) {
        // Each call creates a new dialog and stores it in the field, replacing any earlier one.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(DetalleServicioCliente.this, R.style.AppCompatAlertDialogStyle));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Un momento...");
        progressDialog.show();
        // setCancelable still applies after show, so back presses and outside taps cannot close
        // the dialog while the request runs.
        progressDialog.setCancelable(false);

        String url = vars.ipServer.concat("/ws/cancelarSolicitud");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Log.i("response", "sdsd" + response);
                    String message = response.getString("message");

                    boolean status = response.getBoolean("status");
                    // The progress dialog is dismissed first so it does not stay behind the
                    // message.
                    if (status) {
                        progressDialog.dismiss();
                        // Non-cancelable, so the user must press Aceptar. That sets RESULT_OK for
                        // the caller and closes this screen.
                        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(DetalleServicioCliente.this, R.style.AlertDialogTheme))
                                .setTitle("Encarga")
                                .setMessage(message)
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // An empty Intent: the caller learns only that the
                                        // cancellation succeeded.
                                        Intent returnIntent = new Intent();
                                        setResult(Activity.RESULT_OK, returnIntent);
                                        finish();
                                    }
                                }).setCancelable(false).show();
                        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        btnPositive.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        // On a false status the screen stays open, the cancel button is still
                        // available, and the server's reason is shown.
                        progressDialog.dismiss();
                        AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                                .setMessage("" + message)
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();
                    }

                } catch (JSONException e) {

                    Log.i("response", "sdsd" + response);

                    // A malformed answer closes the progress dialog and shows the parser's
                    // message.
                    progressDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage(e.getMessage().toString())
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same order as in the courier request, for the same subclass reason; each branch
                // first dismisses the progress dialog.
                if (error instanceof TimeoutError) {
                    progressDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error de conexión, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof NoConnectionError) {
                    progressDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Por favor, conectese a la red.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof AuthFailureError) {
                    progressDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof ServerError) {
                    progressDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error server, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof NetworkError) {
                    progressDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error de red, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                } else if (error instanceof ParseError) {
                    progressDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(DetalleServicioCliente.this)
                            .setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("WWW-Authenticate", "xBasic realm=".concat(""));
                // The "" prefix turns a missing codUsuario into the text "null" instead of a null
                // header value.
                params.put("codUsuario", "" + sharedPreferences.getString("codUsuario"));
                // codSolicitud here is the method parameter, which the confirmation dialog passes
                // from the field.
                params.put("codSolicitud", "" + codSolicitud);
                return params;
            }
        };

        // Volley's retry policy also applies to this POST, so a timed-out cancellation can be sent
        // again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off, so every cancellation is sent to the server.
        jsonObjectRequest.setShouldCache(false);
        // Queued under the same tag as the courier request, so onDestroy's cancelPendingReq call
        // uses the same tag for both.
        ControllerSingleton.getInstance().addToReqQueue(jsonObjectRequest, "DetalleServicioCliente");
    }
}
