/*
 * Lists the requests available at one map point and lets the courier claim one of them. onCreate
 * creates a single ArrayList that this activity owns and passes by reference to
 * SolicitudDetalleAdapter. WebServiceGetSolicitudesDisponibles then clears and refills that same
 * list and calls notifyDataSetChanged. The adapter's tap callback opens a confirmation dialog,
 * whose Aceptar runs _webServiceEjecutarServicio. That method keeps its ProgressDialog in a field
 * so that both Volley callbacks can dismiss it. A successful claim goes through abrirDetalle, and
 * a refused one returns to the same fetch method.
 */
package com.pelvinix.encarga.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.adapter.SolicitudDetalleAdapter;
import com.pelvinix.encarga.beans.Solicitud;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The requests available at one pickup point (extras latServicio and lonServicio, from the map's
 * MarkerClickListener). Tapping one asks for confirmation and takes it with /ws/CrearServicio, as
 * ServiciosProgramados does; on success DetalleSolicitud opens and this list closes.
 */
public class ListadoSolicitudesDisponibles extends AppCompatActivity {

    private gestionSharedPreferences sharedPreferences;
    /**
     * Created once and never replaced, because the adapter keeps this exact instance. Any change
     * to its contents needs notifyDataSetChanged before the RecyclerView shows it.
     */
    private final ArrayList<Solicitud> listadoSolicitudes = new ArrayList<>();
    private SolicitudDetalleAdapter mAdapter;
    private TextView sinSolicitudesDisponibles;
    /**
     * Replaced on every claim attempt, so the success and error callbacks dismiss the dialog that
     * the latest attempt created.
     */
    private ProgressDialog progressDialog;
    /**
     * Read once from the intent extras and sent unchanged as the latServicio and lonServicio
     * headers of every list fetch, including the reload after a refused claim.
     */
    private String latServicio, lonServicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_solicitudes_disponibles);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar has just installed the
        // toolbar. The up arrow only finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        sharedPreferences = new gestionSharedPreferences(this);
        // A missing extra leaves these null, and the fetch headers then carry the text "null"
        // because they are built by string concatenation.
        latServicio = getIntent().getStringExtra("latServicio");
        lonServicio = getIntent().getStringExtra("lonServicio");
        sinSolicitudesDisponibles = findViewById(R.id.sinSolicitudesDisponibles);

        // The adapter passes back the tapped Solicitud. The dialog quotes its codGuia and calls
        // _webServiceEjecutarServicio only on Aceptar; Cancelar or a back press just close it. The
        // positive button's colour is set after show(), because AlertDialog.getButton returns null
        // until the dialog has been shown.
        mAdapter = new SolicitudDetalleAdapter(this, listadoSolicitudes, solicitud ->
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                        .setTitle("Encarga")
                        .setMessage("¿Está seguro de aceptar el servicio con N° Guía: " + solicitud.getCodGuia() + " ahora?")
                        .setPositiveButton("Aceptar", (dialog, which) -> _webServiceEjecutarServicio(solicitud))
                        .setNegativeButton("Cancelar", (dialog, which) -> {
                        })
                        .setCancelable(true).show().getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.colorPrimary)));
        RecyclerView recycler = findViewById(R.id.recycler_view_disponibles);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(mAdapter);

        // The first load starts only after the adapter and the empty-list label exist, so the
        // response callback can always reach both.
        WebServiceGetSolicitudesDisponibles();
    }

    /**
     * Reads one item of /ws/getSolicitudesDisponibles, whose keys are those of the other service
     * lists plus indNivel0 (red code). ServiciosDisponibles reads its markers with it too.
     */
    public static Solicitud leerSolicitud(JSONObject item) throws JSONException {
        // Every field is read with getString, which throws JSONException when a key is absent and
        // converts numbers to text. One incomplete item therefore stops the parse at that item,
        // and in the list fetch the items read before it stay in the list. codVehicu is stored in
        // TipoServicio, which abrirDetalle later reads as the vehicle code.
        Solicitud solicitud = new Solicitud();
        solicitud.setType(item.getString("type"));
        solicitud.setCodSolicitud(item.getString("codSolicitud"));
        solicitud.setCodServicio(item.getString("codServicio"));
        solicitud.setCodGuia(item.getString("codGuia"));
        solicitud.setAñoServicio(item.getString("anio"));
        solicitud.setIndEstado(item.getString("indEstado"));
        solicitud.setCodEstado(item.getString("codEstado"));
        solicitud.setTipoSolicitud(item.getString("nomTipoSol"));
        solicitud.setTipoServicio(item.getString("codVehicu"));
        solicitud.setCodEmpaque(item.getString("codEmpaque"));
        solicitud.setNomCiudadRecogida(item.getString("nomCiudadRecogida"));
        solicitud.setDirRecogida(item.getString("dirOrigen"));
        solicitud.setLatRecogida(item.getString("latOrigen"));
        solicitud.setLonRecogida(item.getString("lonOrigen"));
        solicitud.setDescripcionRecogida(item.getString("desOrigen"));
        solicitud.setQuienEntrega(item.getString("nomOrigen"));
        solicitud.setTelEntrega(item.getString("telOrigen"));
        solicitud.setNomCiudadEntrega(item.getString("nomCiudadEntrega"));
        solicitud.setDirEntrega(item.getString("dirDestino"));
        solicitud.setLatDirEntrega(item.getString("latDestino"));
        solicitud.setLonDirEntrega(item.getString("lonDestino"));
        solicitud.setDescripcionDestino(item.getString("desDestino"));
        solicitud.setQuienRecibe(item.getString("nomDestino"));
        solicitud.setTelRecibe(item.getString("telDestino"));
        solicitud.setObsSolicitud(item.getString("obsSolicitud"));
        solicitud.setDistancia(item.getString("distancia"));
        solicitud.setDuracion(item.getString("duracion"));
        solicitud.setValor(item.getString("valServicio"));
        solicitud.setValDeclarado(item.getString("valDeclarado"));
        solicitud.setFecSolicitud(item.getString("fecSolicitud"));
        solicitud.setNomUsuario(item.getString("nomUsuario"));
        solicitud.setTelUsuario(item.getString("celUsuario"));
        solicitud.setFotoCliente(item.getString("imgCliente"));
        solicitud.setNomClienteCosto(item.getString("nomCliente"));
        solicitud.setNomCentroCosto(item.getString("nomCentro"));
        solicitud.setFecProgramado(item.getString("fecPrograma"));
        solicitud.setIndProgramado(item.getString("indPrograma"));
        solicitud.setIndNivel0(item.getString("indNivel0"));
        return solicitud;
    }

    private void WebServiceGetSolicitudesDisponibles() {
        // Emptying the list first keeps a reload, such as the one after a refused claim, from
        // appending a second copy of each request.
        listadoSolicitudes.clear();
        String url = vars.ipServer.concat("/ws/getSolicitudesDisponibles");
        JsonObjectRequest getSolicitudes = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        // A false status adds nothing, so the empty label is shown below; the
                        // server's message is not displayed.
                        if (response.getBoolean("status")) {
                            JSONArray lista = response.getJSONArray("lista");
                            for (int i = 0; i < lista.length(); i++) {
                                listadoSolicitudes.add(leerSolicitud(lista.getJSONObject(i)));
                            }
                        }
                    } catch (JSONException e) {
                        // The parse stops at the bad item, but the code below still runs, so the
                        // items read before it are shown together with the error dialog.
                        mostrarMensaje("Encarga", e.getMessage());
                    }
                    // Runs after both a successful parse and a parse error. Example: a false
                    // status or zero items shows the label, while three parsed items hide it.
                    sinSolicitudesDisponibles.setVisibility(listadoSolicitudes.isEmpty() ? View.VISIBLE : View.GONE);
                    mAdapter.notifyDataSetChanged();
                }, error -> mostrarMensaje("Encarga", "Error de red, contacte a su proveedor de servicios.")) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=");
                // The empty-string prefix guarantees each header value is a string, even when the
                // preference is missing.
                headers.put("codMensajero", "" + sharedPreferences.getString("codMensajero"));
                headers.put("MyToken", "" + sharedPreferences.getString("MyToken"));
                headers.put("latServicio", "" + latServicio);
                headers.put("lonServicio", "" + lonServicio);
                return headers;
            }
        };
        ControllerSingleton.getInstance().addToReqQueue(getSolicitudes, "getSolicitudesPunto");
        getSolicitudes.setShouldCache(false);
        // Each attempt waits up to 20000 ms, with Volley's default retry count and backoff
        // multiplier. The claim request below uses the same policy.
        getSolicitudes.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Takes the request for this courier with the headers that ServiciosProgramados sends. A
     * refusal (already taken) shows the server's message and reloads the list.
     */
    private void _webServiceEjecutarServicio(final Solicitud solicitud) {
        String url = vars.ipServer.concat("/ws/CrearServicio");
        // Each claim gets a new non-cancelable wait dialog, and every response path below
        // dismisses it before doing anything else.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Un momento...");
        progressDialog.show();
        progressDialog.setCancelable(false);

        JsonObjectRequest peticion = new JsonObjectRequest(Request.Method.POST, url, null,
                response -> {
                    progressDialog.dismiss();
                    try {
                        if (response.getBoolean("status")) {
                            // abrirDetalle reads celUsuario, fotoCliente, nomUsuario, codServicio
                            // and anio from this response. If any of them is missing it throws
                            // before startActivity, the catch below shows the error, and the list
                            // stays open.
                            abrirDetalle(solicitud, response);
                        } else {
                            // The dialog is non-cancelable, so the courier can leave it only
                            // through ACEPTAR, which always fetches the list again.
                            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                                    .setTitle("Encarga")
                                    .setMessage(response.getString("message"))
                                    .setPositiveButton("ACEPTAR", (dialog, which) -> WebServiceGetSolicitudesDisponibles())
                                    .setCancelable(false).show();
                        }
                    } catch (JSONException e) {
                        mostrarMensaje("ESTADO REGISTRO", e.getMessage());
                    }
                }, error -> {
            // A transport error shows Volley's error text under ESTADO REGISTRO. The list is left
            // as it was and is not reloaded.
            progressDialog.dismiss();
            mostrarMensaje("ESTADO REGISTRO", error.toString());
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=");
                headers.put("codMensajero", sharedPreferences.getString("codMensajero"));
                headers.put("codUsuario", sharedPreferences.getString("codUsuario"));
                // The claim is identified only by these two codes, copied from the tapped list
                // item; the request body is empty.
                headers.put("codSolicitud", solicitud.getCodSolicitud());
                headers.put("codServicio", solicitud.getCodServicio());
                return headers;
            }
        };
        ControllerSingleton.getInstance().addToReqQueue(peticion, "");
        peticion.setShouldCache(false);
        peticion.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /** Opens the taken request's detail with the extras that ServiciosProgramados gives it. */
    private void abrirDetalle(Solicitud solicitud, JSONObject response) throws JSONException {
        Intent serviceIntent = new Intent(this, DetalleSolicitud.class);
        serviceIntent.putExtra("codSolicitud", solicitud.getCodSolicitud());
        serviceIntent.putExtra("tipoUsuario", "mensajero");
        // TextUtils.equals accepts null. An indEstado of "1" gives "abierta", and any other value,
        // null included, gives "atendida".
        serviceIntent.putExtra("tipoSolicitud", TextUtils.equals(solicitud.getIndEstado(), "1") ? "abierta" : "atendida");
        serviceIntent.putExtra("codGuia", "" + solicitud.getCodGuia());
        serviceIntent.putExtra("quienEntrega", solicitud.getQuienEntrega());
        serviceIntent.putExtra("telEntrega", solicitud.getTelEntrega());
        serviceIntent.putExtra("nomCiudadOrigen", solicitud.getNomCiudadRecogida());
        serviceIntent.putExtra("dirOrigen", solicitud.getDirRecogida());
        serviceIntent.putExtra("obsOrigen", solicitud.getDescripcionRecogida());
        serviceIntent.putExtra("nomTipoSol", solicitud.getTipoSolicitud());
        serviceIntent.putExtra("quienRecibe", solicitud.getQuienRecibe());
        serviceIntent.putExtra("telRecibe", solicitud.getTelRecibe());
        serviceIntent.putExtra("nomCiudadDestino", solicitud.getNomCiudadEntrega());
        serviceIntent.putExtra("dirDestino", solicitud.getDirEntrega());
        serviceIntent.putExtra("obsDestino", solicitud.getDescripcionDestino());
        serviceIntent.putExtra("distancia", solicitud.getDistancia());
        serviceIntent.putExtra("duracion", solicitud.getDuracion());
        serviceIntent.putExtra("valor", solicitud.getValor());
        serviceIntent.putExtra("obsSolicitud", solicitud.getObsSolicitud());
        // dirRecogida and dirEntrega repeat dirOrigen and dirDestino under a second pair of keys.
        serviceIntent.putExtra("dirRecogida", solicitud.getDirRecogida());
        serviceIntent.putExtra("dirEntrega", solicitud.getDirEntrega());
        serviceIntent.putExtra("valDeclarado", solicitud.getValDeclarado());
        // Only codVehicu "1" maps to Moto; any other code, or null, becomes Carro.
        serviceIntent.putExtra("tipoTransporte", TextUtils.equals(solicitud.getTipoServicio(), "1") ? "Moto" : "Carro");
        // Empaque "1" gives Sobre and "2" gives Paquete; anything else, for example "3" or null,
        // falls through to Caja.
        serviceIntent.putExtra("tipoEmpaque", TextUtils.equals(solicitud.getCodEmpaque(), "1") ? "Sobre"
                : TextUtils.equals(solicitud.getCodEmpaque(), "2") ? "Paquete" : "Caja");
        serviceIntent.putExtra("latRecogida", solicitud.getLatRecogida());
        serviceIntent.putExtra("lonRecogida", solicitud.getLonRecogida());
        serviceIntent.putExtra("latEntrega", solicitud.getLatDirEntrega());
        serviceIntent.putExtra("lonEntrega", solicitud.getLonDirEntrega());
        // These five extras come from the claim response rather than the list item, so the detail
        // screen gets the codServicio and anio returned by CrearServicio.
        serviceIntent.putExtra("telUsuario", response.getString("celUsuario"));
        serviceIntent.putExtra("fotoCliente", response.getString("fotoCliente"));
        serviceIntent.putExtra("nomUsuario", response.getString("nomUsuario"));
        serviceIntent.putExtra("codServicio", response.getString("codServicio"));
        serviceIntent.putExtra("añoServicio", response.getString("anio"));
        serviceIntent.putExtra("nomClienteCosto", solicitud.getNomClienteCosto());
        serviceIntent.putExtra("nomCentroCosto", solicitud.getNomCentroCosto());
        startActivity(serviceIntent);
        // Finishing after startActivity takes this list off the back stack, so leaving the detail
        // screen does not return to a list that still shows the claimed request.
        finish();
    }

    /**
     * A non-cancelable dialog whose ACEPTAR only closes it. Both requests use it for parse and
     * network errors.
     */
    private void mostrarMensaje(String titulo, String mensaje) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton("ACEPTAR", (dialog, which) -> {
                })
                .setCancelable(false).show();
    }
}
