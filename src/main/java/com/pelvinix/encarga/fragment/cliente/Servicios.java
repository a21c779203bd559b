/*
 * Lists the client's active service requests fetched from a web service, and lets the user open
 * one in a detail activity, add a new one or refresh the list. onCreate prepares the backing list
 * and a local broadcast receiver; onViewCreated looks up the views, binds an adapter to that same
 * list and starts the first load through WebServiceGetServicios, whose Volley callbacks refill the
 * list and switch between the waiting, list, empty and error layouts. onResume registers the
 * receiver for five push actions and onPause unregisters it; a push, like a successful return from
 * the detail screen, detaches and reattaches the fragment, which runs onViewCreated again and so
 * reloads. The refresh menu item is hidden while a load runs through mostrarMenuUpdate and
 * invalidateOptionsMenu, and the callbacks set that flag again.
 */
package com.pelvinix.encarga.fragment.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.Text.FontStylerView;
import com.pelvinix.encarga.activity.DetalleServicioCliente;
import com.pelvinix.encarga.adapter.SolicitudAdapter;
import com.pelvinix.encarga.beans.Solicitud;
import com.pelvinix.encarga.helper.AlertasErrores;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no list of its own beyond listadoSolicitudes; every reload goes back to the server, and
 * view references are refreshed each time onViewCreated runs.
 */
public class Servicios extends Fragment{
    public vars variables;
    private String versionActualApp;
    private TextView numServiciosActivos;
    private RecyclerView recycler_view_solicitudes;
    private MenuItem menuUpdate;
    private NavigationView navigationView;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private int pagina;
    private boolean solicitando = false;
    private SolicitudAdapter mAdapter;
    /**
     * Created once in onCreate and handed to the adapter in onViewCreated, so the adapter and the
     * response callback work on the same instance.
     */
    private ArrayList<Solicitud> listadoSolicitudes;
    LinearLayoutManager mLayoutManager;
    RelativeLayout layoutMacroEsperaServicios,relativeLayoutSinServicios;
    LinearLayout linearHabilitarServicios;
    /**
     * Decides whether a finished load restores the refresh item; stays false when the fragment has
     * no arguments.
     */
    private boolean isNotifyPush = false;
    /**
     * Read by onPrepareOptionsMenu to show or hide the refresh item; false while a refresh started
     * from the menu is in flight.
     */
    private boolean mostrarMenuUpdate = true;
    /**
     * The host activity, cast back to Activity in the callbacks to check isFinishing before
     * touching views or showing dialogs.
     */
    Context context;
    private FloatingActionButton fab_addServicio;
    private FrameLayout flServiciosCliente;
    RelativeLayout layoutEspera;
    AlertasErrores alertarErrores;
    ImageView not_found_servicios;
    private FontStylerView timeStampTramite;
    FloatingActionButton botonComprar;
    private gestionSharedPreferences sharedPreferences;
    EditText editTextBuscarInicio;
    /**
     * Runs once per fragment instance, before any view exists, so state set here survives the
     * detach and attach reloads that only rebuild the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called and no refresh item appears.
        setHasOptionsMenu(true);
        sharedPreferences = new gestionSharedPreferences(getActivity().getApplicationContext());
        listadoSolicitudes = new ArrayList<>();
        variables = new vars();
        context = getActivity();
        pagina = 0;
        // When arguments are present but lack the key, the default of true applies; for example,
        // an empty Bundle gives isNotifyPush true, so finished loads leave the menu flag as it is.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            isNotifyPush = bundle.getBoolean("isNotifyPush", true);
        }
        // One receiver serves all five push actions; it only receives while the fragment is
        // between onResume and onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            // Each action is compared separately, but an intent has a single action, so at most
            // one branch runs per broadcast.
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pushAceptaServicio")) {
                    // Concatenating with an empty string turns a missing message extra into the
                    // text null rather than throwing.
                    String message = intent.getExtras().getString("message");
                    if (!getActivity().isFinishing()) {
                        alertarErrores = new AlertasErrores(""+message,flServiciosCliente,getActivity());
                        // Detaching and attaching in one transaction tears down and rebuilds the
                        // view, so onViewCreated runs again, clears the cache and reloads with the
                        // field isNotifyPush.
                        getFragmentManager().beginTransaction().detach(Servicios.this).attach(Servicios.this).commit();
                    }

                }
                if (intent.getAction().equals("pushCancelaServicio")) {
                    String message = intent.getExtras().getString("message");
                    if (!getActivity().isFinishing()) {
                        alertarErrores = new AlertasErrores(""+message,flServiciosCliente,getActivity());
                        getFragmentManager().beginTransaction().detach(Servicios.this).attach(Servicios.this).commit();
                    }

                }
                if (intent.getAction().equals("pushRecogeServicio")) {
                    String message = intent.getExtras().getString("message");
                    if (!getActivity().isFinishing()) {
                        alertarErrores = new AlertasErrores(""+message,flServiciosCliente,getActivity());
                        getFragmentManager().beginTransaction().detach(Servicios.this).attach(Servicios.this).commit();
                    }

                }
                if (intent.getAction().equals("pushDemoraServicio")) {
                    String message = intent.getExtras().getString("message");

                    if (!getActivity().isFinishing()) {
                        alertarErrores = new AlertasErrores(""+message,flServiciosCliente,getActivity());
                        getFragmentManager().beginTransaction().detach(Servicios.this).attach(Servicios.this).commit();
                    }

                }
                if (intent.getAction().equals("pushTerminaServicio")) {
                    String message = intent.getExtras().getString("message");
                    if (!getActivity().isFinishing()) {
                        alertarErrores = new AlertasErrores(""+message,flServiciosCliente,getActivity());
                        getFragmentManager().beginTransaction().detach(Servicios.this).attach(Servicios.this).commit();
                    }

                }

            }
        };
    }

    /**
     * Only inflates; every view is found afterwards through the activity, not through the returned
     * view, so the ids must be unique in the activity's hierarchy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_servicios, container, false);
    }
    /**
     * Runs on first display and again after each detach and attach, so it rebuilds the adapter,
     * rewires listeners and issues a new request every time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        not_found_servicios = (ImageView) getActivity().findViewById(R.id.not_found_servicios);
        flServiciosCliente = (FrameLayout) getActivity().findViewById(R.id.flServiciosCliente);
        fab_addServicio = (FloatingActionButton) getActivity().findViewById(R.id.fab_addServicio);
        // Clearing the cache of the app's one queue empties Volley's disk cache, so no stored
        // response from an earlier load is replayed. No new queue is made: each one is started.
        RequestQueue requestQueue = ControllerSingleton.getInstance().getReqQueue();
        Cache cache = requestQueue.getCache();
        cache.clear();
        layoutMacroEsperaServicios = (RelativeLayout) getActivity().findViewById(R.id.layoutMacroEsperaServicios);
        relativeLayoutSinServicios = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutSinServicios);
        numServiciosActivos = (TextView) getActivity().findViewById(R.id.numServiciosActivos);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        linearHabilitarServicios = (LinearLayout) getActivity().findViewById(R.id.linearHabilitarServicios);
        recycler_view_solicitudes = (RecyclerView) getActivity().findViewById(R.id.recycler_view_servicios);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The click handler copies the tapped request's fields into extras for the detail
        // activity, turning codes into labels where it needs them.
        mAdapter = new SolicitudAdapter(getActivity(), listadoSolicitudes, new SolicitudAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Solicitud item) {
                Intent intent = new Intent(getActivity(),DetalleServicioCliente.class);
                intent.putExtra("numSolicitud",item.getCodSolicitud());
                // A service type of "1" becomes Moto; any other value, including null, becomes
                // Carro.
                intent.putExtra("tipoTransporte", TextUtils.equals(item.getTipoServicio(), "1") ? "Moto" : "Carro");
                // Package code "1" gives Sobre, "2" gives Paquete, and any other value, null
                // included, falls through to Caja.
                if(TextUtils.equals(item.getCodEmpaque(), "1")){
                    intent.putExtra("tipoEmpaque","Sobre");
                }else if(TextUtils.equals(item.getCodEmpaque(), "2")){
                    intent.putExtra("tipoEmpaque","Paquete");
                }else{
                    intent.putExtra("tipoEmpaque","Caja");
                }
                intent.putExtra("numGuia",item.getCodGuia());
                intent.putExtra("distancia",item.getDistancia());
                intent.putExtra("duracion",item.getDuracion());
                intent.putExtra("valDeclarado",item.getValDeclarado());
                intent.putExtra("valServicio",item.getValor());
                intent.putExtra("nomClienteCosto",item.getNomClienteCosto());
                intent.putExtra("nomCentroCosto",item.getNomCentroCosto());


                intent.putExtra("quienEntrega",item.getQuienEntrega());
                intent.putExtra("telEntrega",item.getTelEntrega());
                intent.putExtra("nomCiudadOrigen",item.getNomCiudadRecogida());
                intent.putExtra("dirOrigen",item.getDirRecogida());
                intent.putExtra("obsOrigen",item.getDescripcionRecogida());

                intent.putExtra("quienRecibe",item.getQuienRecibe());
                intent.putExtra("telRecibe",item.getTelRecibe());
                intent.putExtra("nomCiudadDestino",item.getNomCiudadEntrega());
                intent.putExtra("dirDestino",item.getDirEntrega());
                intent.putExtra("obsDestino",item.getDescripcionDestino());

                intent.putExtra("nomUsuario",item.getNomUsuario());
                intent.putExtra("telUsuario",item.getTelUsuario());
                intent.putExtra("codServicio",item.getCodServicio());
                intent.putExtra("anio",item.getAñoServicio());
                intent.putExtra("fotoCliente",item.getFotoCliente());
                intent.putExtra("nomTipoSol",item.getTipoSolicitud());

                // State "1" opens the detail as abierta; every other state, for example "3", opens
                // it as atendida.
                if(TextUtils.equals(item.getCodEstado(), "1"))
                {
                    intent.putExtra("tipoSolicitud","abierta");
                }
                else
                {
                    intent.putExtra("tipoSolicitud","atendida");
                }
                intent.putExtra("codServicio",item.getCodServicio());
                // Tells the detail activity that it is opened from the client list.
                intent.putExtra("tipoUsuario","cliente");
                intent.putExtra("nomUsuario",item.getNomUsuario());
                intent.putExtra("telUsuario",item.getTelUsuario());
                intent.putExtra("codServicio",item.getCodServicio());
                intent.putExtra("codEstado",item.getCodEstado());
                intent.putExtra("anio",item.getAñoServicio());
                intent.putExtra("fotoCliente",item.getFotoCliente());

                intent.putExtra("latRecogida",item.getLatRecogida());
                intent.putExtra("lonRecogida",item.getLonRecogida());
                intent.putExtra("latEntrega",item.getLatDirEntrega());
                intent.putExtra("lonEntrega",item.getLonDirEntrega());

                // Request code 1 is the one onActivityResult checks; only a RESULT_OK answer
                // triggers a reload.
                startActivityForResult(intent,1);
            }
        });
        // Fixed size lets the list skip relayout of itself when items change, since its bounds do
        // not depend on the content.
        recycler_view_solicitudes.setHasFixedSize(true);
        recycler_view_solicitudes.setLayoutManager(mLayoutManager);
        recycler_view_solicitudes.setItemAnimator(new DefaultItemAnimator());
        recycler_view_solicitudes.setAdapter(mAdapter);
        recycler_view_solicitudes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Hides the add button while the list moves and shows it again once scrolling stops.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The && binds before the ||, so any downward scroll hides the button, while an
                // upward scroll hides it only if it is shown; with dy 12 it hides, with dy -12 and
                // the button hidden nothing is called.
                if (dy > 0 ||dy<0 && fab_addServicio.isShown())
                    fab_addServicio.hide();
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state brings the button back, so a fling keeps it hidden until the
                // list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab_addServicio.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        // Reads the installed version name; if the package lookup fails the trace is printed and
        // versionActualApp stays null.
        try {
            PackageInfo infoPackage = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionActualApp = infoPackage.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The add button swaps this fragment for TipoServicio in frame_container and checks the
        // matching drawer item; without addToBackStack, Back does not return here.
        fab_addServicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationView.setCheckedItem(R.id.nav_solicitar);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, new TipoServicio());
                fragmentTransaction.commit();
            }
        });

        // The first load, and each rebuild, passes the field value, so a push-opened fragment
        // keeps its menu flag untouched after loading.
        WebServiceGetServicios(isNotifyPush);
    }

    /**
     * Unregistering pairs with the registrations in onResume; pushes that arrive while paused are
     * not handled by this fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * The same receiver is registered once per action; LocalBroadcastManager keeps an entry per
     * filter, and the single unregisterReceiver in onPause removes them all.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushAceptaServicio"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushCancelaServicio"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushRecogeServicio"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushDemoraServicio"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushTerminaServicio"));
    }
    /**
     * Code 1 comes from the detail activity; a RESULT_OK result rebuilds the view and so reloads,
     * any other result leaves the list as it is.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                getFragmentManager().beginTransaction().detach(Servicios.this).attach(Servicios.this).commit();
            }
        }
    }
    /**
     * Cancels through the singleton the requests queued under the tag getServicios, the tag used
     * when WebServiceGetServicios enqueues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ControllerSingleton.getInstance().cancelPendingReq("getServicios");
    }
    /**
     * Runs after each invalidateOptionsMenu call, so toggling mostrarMenuUpdate and invalidating
     * is how the refresh item is shown or hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menuUpdate = menu.findItem(R.id.action_actualizar);
        menuUpdate.setVisible(mostrarMenuUpdate);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the menu that holds action_actualizar, the item onPrepareOptionsMenu looks up.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_update, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the refresh item is handled here; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_actualizar:
                // Show the waiting layout and hide the list, the empty state, the image of an
                // earlier failure and the add button until the response arrives.
                layoutMacroEsperaServicios.setVisibility(View.VISIBLE);
                linearHabilitarServicios.setVisibility(View.GONE);
                relativeLayoutSinServicios.setVisibility(View.GONE);
                not_found_servicios.setVisibility(View.GONE);
                fab_addServicio.setVisibility(View.GONE);
                // Clearing the flag and invalidating hides the refresh item, so it cannot be
                // tapped again until a callback sets the flag back.
                mostrarMenuUpdate = false;
                getActivity().invalidateOptionsMenu();
                // Passing false makes onResponse set the flag to true and invalidate the menu,
                // bringing the item back; for example, tap refresh, item hidden, response arrives,
                // item shown.
                WebServiceGetServicios(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds a GET to vars.ipServer plus the active-services path, sends user headers read from
     * shared preferences, bypasses the cache and queues it under the tag getServicios; the
     * parameter only decides whether onResponse restores the refresh item.
     */
    private void WebServiceGetServicios(final boolean isNotifyPush){
        String uri = vars.ipServer.concat("/ws/getServiciosActivos");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, uri, null,
                new Response.Listener<JSONObject>() {
                    // Runs on the main thread with the parsed body; both the success and the
                    // parse-failure paths end in notifying the adapter.
                    @Override
                    public void onResponse(JSONObject response) {
                        // listadoSolicitudes is the list instance the adapter was built with, so it
                        // must be cleared and refilled in place, never reassigned. It is cleared as
                        // each answer arrives, so two overlapping loads do not both append. The
                        // adapter is only notified once the response or parse error is handled.
                        listadoSolicitudes.clear();
                        try {
                            // A status of true fills the counter from message and the list from
                            // lista; false shows the empty-state layout.
                            if (response.getBoolean("status")) {
                                numServiciosActivos.setText(""+response.getString("message"));
                                JSONArray array = response.getJSONArray("lista");
                                // Every field is read with getString, which throws JSONException
                                // for a missing key; that ends the loop, so if the third element
                                // lacks codGuia the first two stay in the list and the error
                                // layout is shown.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) array.get(i);
                                    final Solicitud solicitud = new Solicitud();
                                    solicitud.setType(jsonObject.getString("type"));
                                    solicitud.setCodGuia(jsonObject.getString("codGuia"));
                                    // Stored as the service type, which the click handler turns
                                    // into Moto or Carro.
                                    solicitud.setTipoServicio(jsonObject.getString("codVehicu"));
                                    solicitud.setCodEmpaque(jsonObject.getString("codEmpaque"));
                                    solicitud.setCodServicio(jsonObject.getString("codServicio"));
                                    solicitud.setDistancia(jsonObject.getString("distancia"));
                                    solicitud.setDuracion(jsonObject.getString("duracion"));
                                    solicitud.setValDeclarado(jsonObject.getString("valDeclarado"));
                                    solicitud.setValor(jsonObject.getString("valServicio"));
                                    solicitud.setNomClienteCosto(jsonObject.getString("nomCliente"));
                                    solicitud.setNomCentroCosto(jsonObject.getString("nomCentro"));

                                    solicitud.setQuienEntrega(jsonObject.getString("nomOrigen"));
                                    solicitud.setTelEntrega(jsonObject.getString("telOrigen"));
                                    solicitud.setNomCiudadRecogida(jsonObject.getString("nomCiudadRecogida"));
                                    solicitud.setDirRecogida(jsonObject.getString("dirOrigen"));
                                    solicitud.setDescripcionRecogida(jsonObject.getString("desOrigen"));

                                    solicitud.setQuienRecibe(jsonObject.getString("nomDestino"));
                                    solicitud.setTelRecibe(jsonObject.getString("telDestino"));
                                    solicitud.setNomCiudadEntrega(jsonObject.getString("nomCiudadEntrega"));
                                    solicitud.setDirEntrega(jsonObject.getString("dirDestino"));
                                    solicitud.setDescripcionDestino(jsonObject.getString("desDestino"));

                                    solicitud.setNomUsuario(jsonObject.getString("nomUsuario"));
                                    solicitud.setTelUsuario(jsonObject.getString("celUsuario"));
                                    solicitud.setAñoServicio(jsonObject.getString("anio"));
                                    solicitud.setFotoCliente(jsonObject.getString("imgMensajero"));
                                    solicitud.setTipoSolicitud(jsonObject.getString("nomTipoSol"));

                                    // Read back by the click handler to choose abierta or
                                    // atendida.
                                    solicitud.setCodEstado(jsonObject.getString("codEstado"));

                                    solicitud.setLatRecogida(jsonObject.getString("latOrigen"));
                                    solicitud.setLonRecogida(jsonObject.getString("lonOrigen"));
                                    solicitud.setLatDirEntrega(jsonObject.getString("latDestino"));
                                    solicitud.setLonDirEntrega(jsonObject.getString("lonDestino"));

                                    solicitud.setIndEstado(jsonObject.getString("indEstado"));
                                    solicitud.setCodSolicitud(jsonObject.getString("codSolicitud"));
                                    solicitud.setLonCiudadRecogida(jsonObject.getString("lonCiudadRecogida"));
                                    solicitud.setObsSolicitud(jsonObject.getString("obsSolicitud"));      // Observaciones del servicio
                                    solicitud.setCodPostalRecogida(jsonObject.getString("codPostalRecogida"));
                                    solicitud.setLatCiudadEntrega(jsonObject.getString("latCiudadEntrega"));
                                    solicitud.setLonCiudadEntrega(jsonObject.getString("lonCiudadEntrega"));
                                    solicitud.setCodPostalEntrega(jsonObject.getString("codPostalEntrega"));
                                    solicitud.setFecSolicitud(jsonObject.getString("fecSolicitud"));
                                    solicitud.setNomEstado(jsonObject.getString("nomEstado"));
                                    solicitud.setColEstado(jsonObject.getString("colEstado"));
                                    listadoSolicitudes.add(solicitud);
                                }
                                // Swaps the waiting layout for the list and shows the add button.
                                layoutMacroEsperaServicios.setVisibility(View.GONE);
                                linearHabilitarServicios.setVisibility(View.VISIBLE);
                                fab_addServicio.setVisibility(View.VISIBLE);
                            } else {
                                // The empty-state layout replaces both the waiting layout and the
                                // list.
                                layoutMacroEsperaServicios.setVisibility(View.GONE);
                                linearHabilitarServicios.setVisibility(View.GONE);
                                relativeLayoutSinServicios.setVisibility(View.VISIBLE);
                                fab_addServicio.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // On a parse failure, if the activity is still open, the error image
                            // is shown and a dialog shows the exception message with a single
                            // button that only dismisses it.
                            if (!((Activity) context).isFinishing())
                            {
                                layoutMacroEsperaServicios.setVisibility(View.GONE);
                                relativeLayoutSinServicios.setVisibility(View.GONE);
                                linearHabilitarServicios.setVisibility(View.GONE);
                                not_found_servicios.setVisibility(View.VISIBLE);
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                        .setMessage(e.getMessage().toString())
                                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {}
                                        }).show();
                                e.printStackTrace();
                            }
                        }
                        // Notified after either path, so the adapter shows the cleared, full or
                        // partly filled list.
                        mAdapter.notifyDataSetChanged();
                        Log.i("isNotifyPush", "isNotifyPush7: " + isNotifyPush);
                        // Only a load started with false restores the refresh item; a
                        // push-triggered load leaves the flag untouched.
                        if (!isNotifyPush) {
                            mostrarMenuUpdate = true;
                            getActivity().invalidateOptionsMenu();
                        }
                        // The add button ends visible whatever the response held.
                        fab_addServicio.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            // Only the error types tested below reset the flag and show a dialog; any other
            // VolleyError skips them, though the wait still ends.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing())
                    {
                        // Setting the flag lets the invalidate at the end of this method show the
                        // refresh item again.
                        mostrarMenuUpdate = true;
                        relativeLayoutSinServicios.setVisibility(View.GONE);
                        linearHabilitarServicios.setVisibility(View.GONE);
                        not_found_servicios.setVisibility(View.VISIBLE);
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                .setMessage("Error de conexión, sin respuesta del servidor.")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {}
                                }).show();
                    }
                } else if (error instanceof NoConnectionError) {
                    if (!((Activity) context).isFinishing())
                    {
                        mostrarMenuUpdate = true;
                        relativeLayoutSinServicios.setVisibility(View.GONE);
                        linearHabilitarServicios.setVisibility(View.GONE);
                        not_found_servicios.setVisibility(View.VISIBLE);
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                .setMessage("Por favor, conectese a la red.")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {}
                                }).show();
                    }
                } else if (error instanceof AuthFailureError) {
                    if (!((Activity) context).isFinishing()){
                        mostrarMenuUpdate = true;
                        relativeLayoutSinServicios.setVisibility(View.GONE);
                        linearHabilitarServicios.setVisibility(View.GONE);
                        not_found_servicios.setVisibility(View.VISIBLE);
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                .setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {}
                                }).show();
                    }
                } else if (error instanceof ServerError) {
                    if (!((Activity) context).isFinishing())
                    {
                        mostrarMenuUpdate = true;
                        relativeLayoutSinServicios.setVisibility(View.GONE);
                        linearHabilitarServicios.setVisibility(View.GONE);
                        not_found_servicios.setVisibility(View.VISIBLE);
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                .setMessage("Error server, sin respuesta del servidor.")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {}
                                }).show();
                    }
                } else if (error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing())
                    {
                        mostrarMenuUpdate = true;
                        relativeLayoutSinServicios.setVisibility(View.GONE);
                        linearHabilitarServicios.setVisibility(View.GONE);
                        not_found_servicios.setVisibility(View.VISIBLE);
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                .setMessage("Error de red, contacte a su proveedor de servicios.")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {}
                                }).show();
                    }
                } else if (error instanceof ParseError) {
                    if (!((Activity) context).isFinishing())
                    {
                        mostrarMenuUpdate = true;
                        relativeLayoutSinServicios.setVisibility(View.GONE);
                        linearHabilitarServicios.setVisibility(View.GONE);
                        not_found_servicios.setVisibility(View.VISIBLE);
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                .setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {}
                                }).show();
                    }
                }
                // Every error ends the wait, and the menu is prepared again to show the refresh
                // item that the branch above restored.
                layoutMacroEsperaServicios.setVisibility(View.GONE);
                getActivity().invalidateOptionsMenu();
            }
        }){
            // Volley reads these headers when it performs the request, so the user code and token
            // come from shared preferences at send time; a missing user code becomes the text
            // null.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                headers.put("codUsuario", "" + sharedPreferences.getString("codUsuario"));
                headers.put("MyToken", sharedPreferences.getString("MyToken"));
                // Identifies the caller as the client side in every request this fragment sends.
                headers.put("isMensajero", "0");
                return headers;
            }
        };
        // Together with the cache clear in onViewCreated, this keeps each load coming from the
        // server rather than from a stored response.
        jsObjRequest.setShouldCache(false);
        // The first attempt waits 20000 ms; with Volley's defaults of one retry and a multiplier
        // of 1, the retry waits 40000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag matches the one cancelled in onDestroy.
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "getServicios");
    }
}
