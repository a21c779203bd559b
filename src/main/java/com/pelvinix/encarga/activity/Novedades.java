/*
 * Shows the states or novelties a service can move to, and passes the chosen one on to the next
 * screen. onCreate copies the service's data from the launching intent into fields and builds the
 * list adapter. It then sends one of two GET requests, picked by whether codEstado is "8"; either
 * response refills the shared listadoEstados list behind that adapter. Tapping a row either
 * returns the choice to the entry/exit scanner or opens NovedadServicio with the service data
 * copied forward, and this screen finishes in both cases. The options menu opens a detail screen
 * or a transfer QR. Both back paths clear the codeReuse preference, may broadcast a refresh, and
 * then finish.
 */
package com.pelvinix.encarga.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.activity.generateQRGuia.GenerateQR;
import com.pelvinix.encarga.activity.scanner.ScannerEntradaSalidas;
import com.pelvinix.encarga.adapter.EstadoAdapter;
import com.pelvinix.encarga.beans.Estado;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.util.SimpleDividerItemDecoration;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every service value is held as a field because the row click handler, the menu handlers and the
 * request headers all run after onCreate and copy these fields into outgoing intents or headers.
 */
public class Novedades extends AppCompatActivity {
    public vars variables;
    DividerItemDecoration mDividerItemDecoration;
    LinearLayoutManager mLayoutManager;
    ImageView not_found_empresas;
    RelativeLayout layoutEspera;
    RelativeLayout layoutMacroEsperaEstados;
    LinearLayout linearHabilitarEstados;
    Context context;
    private EstadoAdapter mAdapter;
    /**
     * Backing list handed to mAdapter in onCreate. Both request callbacks clear and refill this
     * same instance and then notify the adapter, so the adapter and the callbacks must keep
     * sharing it.
     */
    private ArrayList<Estado> listadoEstados;
    private RecyclerView recycler_view_empresas;
    private int pagina;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private boolean solicitando = false;
    private ProgressDialog progressDialog;
    private gestionSharedPreferences sharedPreferences;

    private Typeface copperplateGothicLight;

    /**
     * codEstado is the service's current state and decides which request onCreate sends.
     * codEstadoForReuse is read only as the codEstado header of the states request, when no
     * codeReuse preference is stored. tipoLlamado selects what the back handlers broadcast.
     */
    private String idCategoria, nomCategoria, codCiudad, versionActualApp, codServicio, nomUsuario, añoServicio, quienEntrega, telEntrega,
            codEstado, codEstadoForReuse, tipoLlamado, valDeclarado, nomTipoSol, tipoUsuario, teleRecibe, firmaRecibe,
            nomClienteCosto, nomCentroCosto, nomEstado, codSolicitud, codGuia, numGuia;

    private TextView codSolicitud1, numGuia1, valEnvio, distSolicitud, recibe, telRecibe1, timeEntrega;
    private MenuItem menuVer;


    private String dirOrigen;
    private String dirCiudadOrigen;
    private String nomCiudadOrigen;
    private String quienRecibe;
    private String telRecibe;
    private String nomCiudadDestino;
    private String dirDestino;
    private String obsDestino;
    private String obsOrigen;
    private String fotoCliente;



    private String distancia;
    private String duracion;
    private String valor;
    private String tipoTransporte;
    private String tipoEmpaque;
    private String obsSolicitud;
    private String latRecogida;
    private String lonRecogida;
    private String latEntrega;
    private String lonEntrega;
    private String tipoSolicitud;
    private String dirRecogida;
    private String dirEntrega;
    private String telUsuario;
    private String nomRecibe;
    private String cedRecibe;

/**
 * Filled from the launching extra. When true, a tapped row goes back to ScannerEntradaSalidas
 * instead of opening NovedadServicio.
 */
private boolean isFromEntradaSalidas=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in onCreate: the extras must be read into the fields before the adapter is
        // built and before the codEstado test picks a request, because both use those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novedades);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // getSupportActionBar is not null here because the toolbar was installed as the action bar
        // just above. The empty title leaves the toolbar without text.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);

        isFromEntradaSalidas = false;

        /************funcion del boton regreso del toolbar superior******************************/
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // This runs only on a click, after onCreate has assigned sharedPreferences further
            // down, so sharedPreferences is set by the time it is read.
            @Override
            public void onClick(View v) {

                // A non-empty codeReuse makes the states request send codEstado "8" in its
                // headers. It is removed on every exit path, whatever tipoLlamado holds.
                sharedPreferences.remove("codeReuse");
                // TextUtils.equals accepts null, so a screen opened without extras falls through
                // to the last branch and broadcasts update_screen_mensajero. Example: tipoLlamado
                // "programado" sends update_screen_programados and then finishes. "ejecucion" and
                // "atendidos" finish without any broadcast.
                if (TextUtils.equals(tipoLlamado, "ejecucion")) {
                    Log.i("tipollamado", "ejecucion");
                    finish();
                } else if (TextUtils.equals(tipoLlamado, "atendidos")) {
                    finish();

                } else if (TextUtils.equals(tipoLlamado, "programado")) {
                    //refresca servicios programados
                    Intent intent = new Intent("update_screen_programados");
                    sendBroadcast(intent);
                    finish();

                } else if (TextUtils.equals(tipoLlamado, "realizado")) {
                    //refresca servicios realizados
                    Intent intent = new Intent("update_screen_mensajero");
                    sendBroadcast(intent);
                    finish();

                } else {
                    //refresca la pantalla del mensajero
                    Intent intent = new Intent("update_screen_mensajero");
                    sendBroadcast(intent);
                    finish();
                }
            }
        });

        // Created before any click or request callback can run. getHeaders, the row click handler
        // and both back handlers all read or clear values through it.
        sharedPreferences = new gestionSharedPreferences(this);
        listadoEstados = new ArrayList<>();
        variables = new vars();
        // context is this activity itself. The response callbacks cast it back to Activity so they
        // can check isFinishing before showing a dialog.
        context = this;
        pagina = 0;
        this.copperplateGothicLight = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Light.ttf");

        layoutEspera = (RelativeLayout) findViewById(R.id.layoutEsperaEmpresas);
        layoutMacroEsperaEstados = (RelativeLayout) findViewById(R.id.layoutMacroEsperaEstados);
        linearHabilitarEstados = (LinearLayout) findViewById(R.id.linearHabilitarEstados);
        recycler_view_empresas = (RecyclerView) findViewById(R.id.recycler_view_empresas);
        mLayoutManager = new LinearLayoutManager(this);


        // Extras are read on every creation, the recreated screen included. If the intent has no
        // extras, every field stays null, so Back uses the default broadcast and the service
        // states list is loaded.
        {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {

                idCategoria = null;
                nomCategoria = null;
                codCiudad = null;
                isFromEntradaSalidas = false;

                codServicio = null;
                nomUsuario = null;
                añoServicio = null;
                quienEntrega = null;
                telEntrega = null;
                tipoLlamado = null;
                codEstado = null;
                codEstadoForReuse = null;
                nomEstado = null;
                codSolicitud = null;
                numGuia = null;
                quienRecibe = null;
                telRecibe = null;
                quienEntrega = null;
                telEntrega = null;
                obsOrigen = null;
                dirOrigen = null;
                dirCiudadOrigen = null;
                nomCiudadOrigen = null;
                distancia = null;
                duracion = null;
                valor = null;
                obsSolicitud = null;
                latRecogida = null;
                lonRecogida = null;
                latEntrega = null;
                lonEntrega = null;
                dirRecogida = null;
                dirEntrega = null;
                tipoSolicitud = null;
                tipoTransporte = null;
                tipoUsuario = null;
                valDeclarado = null;
                tipoEmpaque = null;
                telUsuario = null;
                fotoCliente = null;
                nomTipoSol = null;
                nomClienteCosto = null;
                nomCentroCosto = null;
                nomRecibe = null;
                cedRecibe = null;
                teleRecibe = null;
                firmaRecibe = null;
                nomCiudadDestino = null;
                dirDestino = null;
                obsDestino = null;

                nomUsuario = null;
                codServicio = null;
                añoServicio = null;
                tipoLlamado = null;
                codEstado = null;
                codGuia = null;

            } else {

                // getBoolean returns false when the key is absent, so only a caller that passes
                // true gets the scanner routing.
                isFromEntradaSalidas =extras.getBoolean("isFromEntradaSalidas");
                nomEstado = extras.getString("nomEstado");
                idCategoria = extras.getString("idCategoria");
                nomCategoria = extras.getString("nomCategoria");
                codCiudad = extras.getString("codCiudad");
                codEstado = extras.getString("codEstado");

                codServicio = extras.getString("codServicio");
                nomUsuario = extras.getString("nomUsuario");
                añoServicio = extras.getString("añoServicio");
                quienEntrega = extras.getString("quienEntrega");
                telEntrega = extras.getString("telEntrega");
                tipoLlamado = extras.getString("tipoLlamado");

                codEstadoForReuse = extras.getString("codEstadoForReuse");
                codSolicitud = extras.getString("codSolicitud");

                codGuia = extras.getString("codGuia");
                numGuia = extras.getString("numGuia");
                quienRecibe = extras.getString("quienRecibe");
                telRecibe = extras.getString("telRecibe");

/****modulo de los datos del servicio******************/

                valDeclarado = extras.getString("valDeclarado");
                tipoTransporte = extras.getString("tipoTransporte");
                tipoEmpaque = extras.getString("tipoEmpaque");
                nomTipoSol = extras.getString("nomTipoSol");
                codEstado = extras.getString("codEstado");

/****datos de quien recibe******************/
                nomRecibe = extras.getString("nomRecibe");
                cedRecibe = extras.getString("cedRecibe");
                // The receiver's phone; "telRecibe" is the destination phone. It is forwarded to
                // the detail screens under the same key "teleRecibe".
                teleRecibe = extras.getString("teleRecibe");
                firmaRecibe = extras.getString("firmaRecibe");

                nomClienteCosto = extras.getString("nomClienteCosto");
                nomCentroCosto = extras.getString("nomCentroCosto");


                quienEntrega = extras.getString("quienEntrega");
                telEntrega = extras.getString("telEntrega");
                nomCiudadOrigen = extras.getString("nomCiudadOrigen");
                dirOrigen = extras.getString("dirOrigen");
                obsOrigen = extras.getString("obsOrigen");

                quienRecibe = extras.getString("quienRecibe");
                telRecibe = extras.getString("telRecibe");
                nomCiudadDestino = extras.getString("nomCiudadDestino");
                dirDestino = extras.getString("dirDestino");
                obsDestino = extras.getString("obsDestino");
                fotoCliente = extras.getString("fotoCliente");

                /****modulo información del servicio******************/

                distancia = extras.getString("distancia");
                duracion = extras.getString("duracion");
                valor = extras.getString("valor");
                obsSolicitud = extras.getString("obsSolicitud");
                latRecogida = extras.getString("latRecogida");
                lonRecogida = extras.getString("lonRecogida");
                latEntrega = extras.getString("latEntrega");
                lonEntrega = extras.getString("lonEntrega");
                dirRecogida = extras.getString("dirRecogida");
                dirEntrega = extras.getString("dirEntrega");
                tipoSolicitud = extras.getString("tipoSolicitud");
                tipoUsuario = extras.getString("tipoUsuario");
                nomUsuario = extras.getString("nomUsuario");
                telUsuario = extras.getString("telUsuario");

                codServicio = extras.getString("codServicio");
                añoServicio = extras.getString("añoServicio");
                tipoLlamado = extras.getString("tipoLlamado");
            }

        }




        // Row click handler. Each branch starts the next screen and then finishes this one, so a
        // choice always closes the list.
        mAdapter = new EstadoAdapter(listadoEstados, new EstadoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Estado item) {

                // Scanner route: the tapped row's code and name go out as codNovedad and
                // nomNovedad, and this screen's own codEstado and nomEstado are passed back
                // unchanged.
                if (isFromEntradaSalidas) {
                    Intent i = new Intent(Novedades.this, ScannerEntradaSalidas.class);
                    i.putExtra("codNovedad", item.getCodEstado());
                    i.putExtra("nomNovedad", item.getNomEstado());
                    i.putExtra("codEstado", codEstado);
                    i.putExtra("nomEstado", nomEstado);
                    startActivity(i);
                    finish();
                } else {

                    // codEstadoForReuse is set to "8" only when the current state is "8". The line
                    // after the if writes codEstado with the tapped row's code, so in both
                    // branches NovedadServicio receives that code under codEstado.
                    Intent intent = new Intent(Novedades.this, NovedadServicio.class);
                    //solicitudes en estado 8 se marcan para reutilizar el estado
                    if (TextUtils.equals(codEstado,"8")) {
                        intent.putExtra("codEstadoForReuse","8");
                    } else {
                        intent.putExtra("codEstado", item.getCodEstado());
                    }
                    intent.putExtra("codEstado", item.getCodEstado());


                    intent.putExtra("nomEstado", item.getNomEstado());
                    intent.putExtra("codServicio", codServicio);
                    intent.putExtra("nomUsuario", nomUsuario);
                    intent.putExtra("añoServicio", añoServicio);
                    intent.putExtra("quienEntrega", quienEntrega);
                    intent.putExtra("telEntrega", telEntrega);
                    intent.putExtra("tipoLlamado", tipoLlamado);
                    intent.putExtra("valDeclarado", valDeclarado);
                    // The codeReuse preference is cleared before going to NovedadServicio, as on
                    // the back paths.
                    sharedPreferences.remove("codeReuse");
                    intent.putExtra("codSolicitud", codSolicitud);
                    // Intent extras behave as a key map where the later put wins. Here tipoUsuario
                    // is always "mensajero" and tipoLlamado always "ejecucion", replacing the
                    // screen's own tipoLlamado put above. The other keys written twice carry the
                    // same field both times, so their values end unchanged.
                    intent.putExtra("tipoUsuario", "mensajero");
                    intent.putExtra("tipoLlamado", "ejecucion");
                    intent.putExtra("codServicio", codServicio);
                    intent.putExtra("codGuia", codGuia);
                    intent.putExtra("tipoSolicitud", tipoSolicitud);
                    intent.putExtra("quienEntrega", quienEntrega);
                    intent.putExtra("telEntrega", telEntrega);
                    intent.putExtra("nomCiudadOrigen", nomCiudadOrigen);
                    intent.putExtra("dirOrigen", dirOrigen);
                    intent.putExtra("obsOrigen", obsOrigen);

                    intent.putExtra("quienRecibe", quienRecibe);
                    intent.putExtra("telRecibe", telRecibe);
                    intent.putExtra("nomCiudadDestino", nomCiudadDestino);
                    intent.putExtra("dirDestino", dirDestino);
                    intent.putExtra("obsDestino", obsDestino);


                    intent.putExtra("quienRecibe", quienRecibe);
                    intent.putExtra("telRecibe", telRecibe);
                    intent.putExtra("nomTipoSol", nomTipoSol);
/****modulo información del servicio******************/

                    intent.putExtra("distancia", distancia);
                    intent.putExtra("duracion", duracion);
                    intent.putExtra("valor", valor);
                    intent.putExtra("obsSolicitud", obsSolicitud);
                    intent.putExtra("dirRecogida", dirRecogida);
                    intent.putExtra("dirEntrega", dirEntrega);
                    intent.putExtra("valDeclarado", valDeclarado);
                    intent.putExtra("tipoTransporte", tipoTransporte);
                    intent.putExtra("tipoEmpaque", tipoEmpaque);

                    intent.putExtra("latRecogida", latRecogida);
                    intent.putExtra("lonRecogida", lonRecogida);
                    intent.putExtra("latEntrega", latEntrega);
                    intent.putExtra("lonEntrega", lonEntrega);

                    intent.putExtra("nomUsuario", nomUsuario);
                    intent.putExtra("telUsuario", telUsuario);
                    intent.putExtra("añoServicio", añoServicio);
                    intent.putExtra("fotoCliente", fotoCliente);

                    intent.putExtra("nomClienteCosto", nomClienteCosto);
                    intent.putExtra("nomCentroCosto", nomCentroCosto);
                    // finish after startActivity removes this screen, so Back from NovedadServicio
                    // returns to whatever was below it rather than to this list.
                    startActivity(intent);
                    finish();
                }


            }
        });

        // Decoration, fixed size, layout manager and animator are set before setAdapter. The
        // adapter starts with an empty list and fills only when a response arrives.
        recycler_view_empresas.addItemDecoration(new SimpleDividerItemDecoration(this));
        recycler_view_empresas.setHasFixedSize(true);
        recycler_view_empresas.setLayoutManager(mLayoutManager);
        recycler_view_empresas.setItemAnimator(new DefaultItemAnimator());
        recycler_view_empresas.setAdapter(mAdapter);

        // Chooses the data source. codEstado "8" loads /ws/getNovedades, and any other value, null
        // included, loads /ws/getEstadoServicio. Example: codEstado "3" goes to
        // WebServiceGetEstados.
        if (TextUtils.equals(codEstado, "8")) {
            WebServiceGetNovedades();
        } else {
            WebServiceGetEstados();
        }


    }

    @Override
    public void onDestroy() {


        super.onDestroy();
        // Both request methods queue under the tag "getEstados", so this single cancel covers
        // whichever was sent. A cancelled Volley request delivers neither listener, so no dialog
        // is shown on the destroyed activity.
        ControllerSingleton.getInstance().cancelPendingReq("getEstados");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        super.onPrepareOptionsMenu(menu);

        // The item comes from menu_detalle_servicio, inflated in onCreateOptionsMenu. Visibility
        // is set only for "mensajero" (shown) and "cliente" (hidden), so any other tipoUsuario,
        // null included, keeps the default from the menu file.
        menuVer = menu.findItem(R.id.action_ver_serv);

        if (TextUtils.equals(tipoUsuario, "mensajero")) {
            menuVer.setVisible(true);
        }


        if (TextUtils.equals(tipoUsuario, "cliente")) {
            menuVer.setVisible(false);
        }

        // A service in progress can be handed to another messenger by its transfer QR.
        menu.findItem(R.id.action_transferir_guia).setVisible(TextUtils.equals(tipoLlamado, "ejecucion"));



        super.onPrepareOptionsMenu(menu);
        // Returning true lets the prepared menu be displayed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the items that onPrepareOptionsMenu then shows or hides each time the menu is
        // prepared.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_detalle_servicio, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The QR content is the guide code and the stored user code joined by an underscore.
        // Example: codGuia "120" and codUsuario "7" give "120_7". String concatenation writes a
        // null codGuia as the text "null".
        if (item.getItemId() == R.id.action_transferir_guia) {
            Intent transferir = new Intent(this, GenerateQR.class);
            transferir.putExtra("codeqr", codGuia + "_" + sharedPreferences.getString("codUsuario"));
            startActivity(transferir);
            return true;
        }

        // The detail screen is picked by tipoUsuario. Only "cliente" opens DetalleServicioCliente;
        // "mensajero", null or any other value opens DetalleServicioMensajero.
        if (item.getItemId() == R.id.action_ver_serv) {

            if (TextUtils.equals(tipoUsuario, "cliente")) {

                Log.i("tipoIngreso", "is: " + nomUsuario);
                Intent intent = new Intent(this, DetalleServicioCliente.class);

                // The user's name, phone and photo are sent twice: under the nomMensajero,
                // telMensajero and fotoMensajero keys here, and again under nomUsuario, telUsuario
                // and fotoCliente further down.
                intent.putExtra("nomMensajero", nomUsuario);
                intent.putExtra("telMensajero", telUsuario);
                intent.putExtra("fotoMensajero", fotoCliente);
/*****modulo de informacion del servicio**************/
                intent.putExtra("codGuia", codGuia);
                Log.i("codGuia", "codGuia: " + codGuia);

                // Some keys differ from the field names: codSolicitud goes out as numSolicitud,
                // valor as valServicio and tipoSolicitud as desTipoSolitiud, so the receiving
                // screen must read those exact keys.
                intent.putExtra("numSolicitud", codSolicitud);
                intent.putExtra("tipoTransporte", tipoTransporte);
                intent.putExtra("tipoEmpaque", tipoEmpaque);
                intent.putExtra("distancia", distancia);
                intent.putExtra("valDeclarado", valDeclarado);
                intent.putExtra("valServicio", valor);

                intent.putExtra("nomClienteCosto", nomClienteCosto);
                intent.putExtra("nomCentroCosto", nomCentroCosto);

                intent.putExtra("quienEntrega", quienEntrega);
                intent.putExtra("telEntrega", telEntrega);
                intent.putExtra("nomCiudadOrigen", nomCiudadOrigen);
                intent.putExtra("dirOrigen", dirOrigen);
                intent.putExtra("obsOrigen", obsOrigen);

                intent.putExtra("quienRecibe", quienRecibe);
                intent.putExtra("telRecibe", telRecibe);
                intent.putExtra("nomCiudadDestino", nomCiudadDestino);
                intent.putExtra("dirDestino", dirDestino);
                intent.putExtra("obsDestino", obsDestino);
/*****modulo de cliente**************/
                intent.putExtra("nomUsuario", nomUsuario);
                intent.putExtra("telUsuario", telUsuario);
                intent.putExtra("fotoCliente", fotoCliente);
/****modulo información del servicio******************/

                intent.putExtra("nomTipoSol", nomTipoSol);
                intent.putExtra("desTipoSolitiud", tipoSolicitud);


                intent.putExtra("codServicio", codServicio);
                intent.putExtra("tipoUsuario", tipoUsuario);

/****datos de quien recibe******************/
                intent.putExtra("nomRecibe", nomRecibe);
                intent.putExtra("cedRecibe", cedRecibe);
                intent.putExtra("teleRecibe", teleRecibe);
                intent.putExtra("firmaRecibe", firmaRecibe);


                intent.putExtra("codEstado", codEstado);

                startActivity(intent);
            } else {

                Log.i("tipoIngreso", "mensajero");


                // Carries the same service, origin, destination and receiver data as the client
                // branch, plus tipoLlamado. Unlike the client branch, it does not put tipoUsuario.
                Intent intent = new Intent(this, DetalleServicioMensajero.class);


                intent.putExtra("nomMensajero", nomUsuario);
                intent.putExtra("telMensajero", telUsuario);
                intent.putExtra("fotoMensajero", fotoCliente);
                intent.putExtra("nomClienteCosto", nomClienteCosto);
                intent.putExtra("nomCentroCosto", nomCentroCosto);
                intent.putExtra("numSolicitud", codSolicitud);
                intent.putExtra("tipoTransporte", tipoTransporte);
                intent.putExtra("tipoEmpaque", tipoEmpaque);
                intent.putExtra("codGuia", codGuia);
                intent.putExtra("distancia", distancia);
                intent.putExtra("valDeclarado", valDeclarado);
                intent.putExtra("valServicio", valor);

                intent.putExtra("quienEntrega", quienEntrega);
                intent.putExtra("telEntrega", telEntrega);
                intent.putExtra("nomCiudadOrigen", nomCiudadOrigen);
                intent.putExtra("dirOrigen", dirOrigen);
                intent.putExtra("obsOrigen", obsOrigen);

                intent.putExtra("quienRecibe", quienRecibe);
                intent.putExtra("telRecibe", telRecibe);
                intent.putExtra("nomCiudadDestino", nomCiudadDestino);
                intent.putExtra("dirDestino", dirDestino);
                intent.putExtra("obsDestino", obsDestino);
/*****modulo de cliente**************/
                intent.putExtra("nomUsuario", nomUsuario);
                intent.putExtra("telUsuario", telUsuario);
                intent.putExtra("fotoCliente", fotoCliente);
/****modulo información del servicio******************/

                intent.putExtra("nomTipoSol", nomTipoSol);
                intent.putExtra("desTipoSolitiud", tipoSolicitud);


                intent.putExtra("codServicio", codServicio);
                intent.putExtra("tipoLlamado", tipoLlamado);
                intent.putExtra("codEstado", codEstado);
                intent.putExtra("nomRecibe", nomRecibe);
                intent.putExtra("cedRecibe", cedRecibe);
                intent.putExtra("teleRecibe", teleRecibe);
                intent.putExtra("firmaRecibe", firmaRecibe);

                startActivity(intent);
            }
        }

        // Returns true for any item id, including ids not matched above, so
        // super.onOptionsItemSelected is never reached.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key repeats the toolbar's back handling: codeReuse is cleared and the
        // screen finishes. "realizado" has no branch of its own here, but it lands in the default,
        // which sends the same update_screen_mensajero broadcast as the toolbar's "realizado"
        // branch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            sharedPreferences.remove("codeReuse");
            if (TextUtils.equals(tipoLlamado, "ejecucion")) {
                finish();
            } else if (TextUtils.equals(tipoLlamado, "programado")) {
                //refresca servicios programados
                Intent intent = new Intent("update_screen_programados");
                sendBroadcast(intent);
                finish();

            } else if (TextUtils.equals(tipoLlamado, "atendidos")) {
                finish();
            } else {
                Intent intent = new Intent("update_screen_mensajero");
                sendBroadcast(intent);
                finish();
            }


            // Returning true consumes the key, so the default Back handling does not run a second
            // time after finish.
            return true;
        }


        // Every key other than Back keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the list of states. The GET has no body; the service and state codes travel as custom
     * headers built in getHeaders. The response must hold a boolean status and, when status is
     * true, an array lista whose objects each have type, codEstado and nomEstado as strings.
     */
    private void WebServiceGetEstados() {
        String url = vars.ipServer.concat("/ws/getEstadoServicio");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    boolean status = response.getBoolean("status");
                    if (status == true) {
                        // The list is cleared only when status is true, so a false status or a
                        // JSON failure keeps whatever rows were already shown.
                        listadoEstados.clear();
                        JSONArray items = response.getJSONArray("lista");
                        // Each object becomes one Estado row. Example: a lista of three objects
                        // yields three rows. A missing key throws JSONException partway through,
                        // and the rows already added stay in the list.
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = (JSONObject) items.get(i);

                            Estado CD = new Estado();
                            CD.setType(item.getString("type"));
                            CD.setCodEstado(item.getString("codEstado"));
                            CD.setNomEstado(item.getString("nomEstado"));
                            listadoEstados.add(CD);

                        }

                        // The wait layout is swapped for the list only on success. No failure path
                        // in this method hides it.
                        layoutMacroEsperaEstados.setVisibility(View.GONE);
                        linearHabilitarEstados.setVisibility(View.VISIBLE);

                    } else {
                        // The dialog is skipped when the activity is already finishing, because a
                        // dialog window cannot be shown for an activity that is going away.
                        if (!((Activity) context).isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                            builder.setMessage("Error al obtener estados.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                        }


                    }
                } catch (JSONException e) {

                    if (!((Activity) context).isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                        builder.setMessage(e.getMessage().toString()).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
                        e.printStackTrace();

                    }

                }

                // Runs after the try/catch on every response path, so the adapter redraws from
                // whatever listadoEstados holds, even after a parse error.
                mAdapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Each known Volley error class gets its own message. NoConnectionError is a
                // subclass of NetworkError, so it must be tested before NetworkError, or it would
                // get the generic network message. An error of any other class shows nothing.
                if (error instanceof TimeoutError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error de conexión, sin respuesta del servidor.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();


                } else if (error instanceof NoConnectionError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Por favor, conectese a la red.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();

                } else if (error instanceof AuthFailureError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                } else if (error instanceof ServerError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error server, sin respuesta del servidor.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                } else if (error instanceof NetworkError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error de red, contacte a su proveedor de servicios.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                } else if (error instanceof ParseError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error de conversión Parser, contacte a su proveedor de servicios.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                }
            }
        }


        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it performs the request, and again on a retry.
                // codeReuse is therefore read at send time, not when the request object is built.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));

                // String concatenation turns a null codServicio into the text "null" instead of
                // leaving the header out.
                headers.put("codServicio", "" + codServicio);
                // A non-empty codeReuse forces codEstado "8". Otherwise codEstadoForReuse is sent,
                // which also becomes "null" when no extra supplied it.
                String codeReuse = sharedPreferences.getString("codeReuse");
                if (!TextUtils.isEmpty(codeReuse)) {
                    headers.put("codEstado", "8");
                } else {
                    headers.put("codEstado", "" + codEstadoForReuse);
                }
                return headers;
            }

        };

        // Caching is off, so every load asks the server again. The request is queued under the
        // "getEstados" tag that onDestroy cancels.
        request.setShouldCache(false);
        int MY_SOCKET_TIMEOUT_MS = 20000;
        // 20000 ms timeout with Volley's default retry count and backoff multiplier. With those
        // defaults of one retry and a multiplier of 1, a first 20 s attempt is followed by one
        // retry allowed 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //pone el request en la cola con su tag
        ControllerSingleton.getInstance().addToReqQueue(request, "getEstados");

    }


    /**
     * Loads novelties for a service in state "8". The response fields map to Estado exactly as in
     * WebServiceGetEstados, so novelties are shown and clicked the same way as states.
     */
    private void WebServiceGetNovedades() {
        String url = vars.ipServer.concat("/ws/getNovedades");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    boolean status = response.getBoolean("status");
                    if (status == true) {
                        // Same rule as the states request: the list is cleared only when status is
                        // true, and a failure keeps the earlier rows.
                        listadoEstados.clear();
                        JSONArray items = response.getJSONArray("lista");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = (JSONObject) items.get(i);

                            Estado CD = new Estado();
                            CD.setType(item.getString("type"));
                            CD.setCodEstado(item.getString("codEstado"));
                            CD.setNomEstado(item.getString("nomEstado"));
                            listadoEstados.add(CD);

                        }

                        layoutMacroEsperaEstados.setVisibility(View.GONE);
                        linearHabilitarEstados.setVisibility(View.VISIBLE);

                    } else {
                        if (!((Activity) context).isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                            builder.setMessage("Error al obtener estados.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                        }


                    }
                } catch (JSONException e) {

                    if (!((Activity) context).isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                        builder.setMessage(e.getMessage().toString()).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
                        e.printStackTrace();

                    }

                }

                // Redraws after success or failure alike, from whatever the list holds at that
                // point.
                mAdapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same class order as the states request: NoConnectionError is tested before its
                // superclass NetworkError. Unmatched error classes show no dialog.
                if (error instanceof TimeoutError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error de conexión, sin respuesta del servidor.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();


                } else if (error instanceof NoConnectionError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Por favor, conectese a la red.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();

                } else if (error instanceof AuthFailureError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                } else if (error instanceof ServerError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error server, sin respuesta del servidor.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                } else if (error instanceof NetworkError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error de red, contacte a su proveedor de servicios.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                } else if (error instanceof ParseError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Novedades.this, R.style.AlertDialogTheme));
                    builder.setMessage("Error de conversión Parser, contacte a su proveedor de servicios.").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                }
            }
        }


        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the fixed content-type and WWW-Authenticate headers are sent. No service or
                // state code, and no codeReuse check, goes with this request.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                return headers;
            }

        };

        // Same caching, 20 s timeout and retry settings as the states request. It is also queued
        // under "getEstados", so onDestroy's single cancel reaches it too.
        request.setShouldCache(false);
        int MY_SOCKET_TIMEOUT_MS = 20000;
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //pone el request en la cola con su tag
        ControllerSingleton.getInstance().addToReqQueue(request, "getEstados");

    }

}
