/*
 * Shows a courier the scheduled services fetched from the server and lets them accept one, which
 * then opens its detail screen. WebServiceGetServiciosProgramados refills listadoSolicitudes, the
 * list SolicitudAdapter draws from, and switches among a wait layout, the list container, an
 * empty-state layout and a not-found image. A reload can come from view creation, the refresh menu
 * item, the "update_screen_programados" broadcast or a refused accept; only the first two check
 * ControllerSingleton.isOperativoMensajero first. Tapping an item asks for confirmation, then
 * _webServiceEjecutarServicio posts to CrearServicio with its identifiers in headers and, on
 * success, starts DetalleSolicitud with the item's fields plus fields from the answer. The flag
 * mostrarMenuUpdate hides the refresh item while a list request is in flight and is read back in
 * onPrepareOptionsMenu after each invalidateOptionsMenu.
 */
package com.pelvinix.encarga.fragment.mensajero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.Text.FontStylerView;
import com.pelvinix.encarga.activity.DetalleSolicitud;
import com.pelvinix.encarga.adapter.SolicitudAdapter;
import com.pelvinix.encarga.beans.Solicitud;
import com.pelvinix.encarga.helper.AlertasErrores;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up through the host activity instead of through the view this fragment
 * inflates, so each id used here must be unique across the activity's whole view hierarchy.
 */
public class ServiciosProgramados extends Fragment {

    /**
     * Rebuilt on each update broadcast from the pushed message, flServiciosProgramadosMensajero
     * and the current activity.
     */
    AlertasErrores alertarErrores;
    /**
     * Created anew on each accept call, shown as non-cancelable, and dismissed by that call's
     * response or error listener; the field holds only the most recent one.
     */
    private ProgressDialog progressDialog;
    private NavigationView navigationView;
    public vars variables;
    private boolean solicitando = false;
    /**
     * Empty-state layout, shown when the server answers with status false or when the courier is
     * not operative.
     */
    RelativeLayout relativeLayoutSinServiciosEjecucion;
    /**
     * Wait layout, shown before a list request goes out; every response and error path of that
     * request hides it again.
     */
    RelativeLayout layoutMacroEsperaServiciosEjecucion;
    /**
     * Container of the list, made visible only after every item of the answer has been parsed.
     */
    LinearLayout linearHabilitarServiciosEjecucion;
    private RecyclerView recycler_view_servicios_ejecucion;
    private SolicitudAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Shared by reference with mAdapter, which is built around this same list in onViewCreated; it
     * is cleared and refilled in place, so a notifyDataSetChanged call is enough for the adapter
     * to see new items.
     */
    private ArrayList<Solicitud> listadoSolicitudes;
    /**
     * Receives the server's "message" text when the list answer has status true.
     */
    private TextView numServiciosEjecucion;
    private FrameLayout flServiciosProgramadosMensajero;
    private gestionSharedPreferences sharedPreferences;
    private int pagina;
    /**
     * Not-found image, shown on a JSON parse failure or on any of the matched request errors, and
     * hidden when the refresh item is pressed.
     */
    ImageView not_found_servicios;
    /**
     * Captured in onCreate and set again on an update broadcast and when a refused-accept dialog
     * is confirmed; the accept response casts it to Activity to test isFinishing.
     */
    Context context;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Registered twice: with the activity for the fragment's whole life, and with
     * LocalBroadcastManager only between onResume and onPause.
     */
    private BroadcastReceiver broadcast_receiver_update;
    private FontStylerView timeStampTramite;
    private String versionActualApp;
    private MenuItem menuUpdate;
    EditText editTextBuscarInicio;
    FloatingActionButton botonComprar;
    /**
     * Starts true so the refresh item is visible; set false when a refresh starts and true again
     * when the list answer or a matched error arrives.
     */
    private boolean mostrarMenuUpdate = true;
    /**
     * Runs once per fragment instance, before onCreateView, so it only sets up data and the
     * receiver; views are looked up later in onViewCreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // To declare the menu
        setHasOptionsMenu(true);

        // Built on the application context; it holds codUsuario, MyToken and codMensajero, which
        // the request headers read.
        sharedPreferences = new gestionSharedPreferences(getActivity().getApplicationContext());

        // Created here only once, so the list survives view rebuilds such as the detach and attach
        // in onActivityResult.
        listadoSolicitudes = new ArrayList<Solicitud>();

        variables = new vars();

        context = getActivity();

        // Page counter, reset to zero for each new fragment instance.
        pagina = 0;

        // Reloads the list when another component sends "update_screen_programados": locally
        // (MyFirebaseMessagingService in the foreground, with title and message, while this
        // fragment is resumed) or app-wide with no extras (MyFirebaseMessagingService in the
        // background, Novedades), for as long as this fragment lives.
        broadcast_receiver_update = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Compares the action string in the intent against "update_screen_programados", so
                // only that action reloads.
                if (intent.getAction().equals("update_screen_programados")) {

                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");

                    // Skips the reload while the host activity is finishing, so no view change or
                    // request starts then.
                    if (!getActivity().isFinishing()) {
                        ServiciosProgramados.this.context = getActivity();
                        alertarErrores = new AlertasErrores("" + message, flServiciosProgramadosMensajero, getActivity());

                        Log.i("encargaya", "Reload now push: update_serv_ejecucion");
                        // Moves the screen to the wait state before the fetch; unlike the refresh
                        // item, this path does not check isOperativoMensajero and leaves the
                        // refresh item as it is.
                        relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                        layoutMacroEsperaServiciosEjecucion.setVisibility(View.VISIBLE);
                        linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                        WebServiceGetServiciosProgramados();
                    }
                }
            }
        };
        // Registration on the activity itself, not on LocalBroadcastManager; onDestroy undoes it
        // with the matching unregisterReceiver call.
        getActivity().registerReceiver(broadcast_receiver_update, new IntentFilter("update_screen_programados"));

    }

    /**
     * Looks up the views, wires the list to its adapter, reads the app version and starts the
     * first load; the detach and attach in onActivityResult run it again on the same list.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up through getActivity(), so the fragment's layout must already be reachable from
        // the activity when this runs.
        not_found_servicios = (ImageView) getActivity().findViewById(R.id.not_found_servicios);

        flServiciosProgramadosMensajero = (FrameLayout) getActivity().findViewById(R.id.flServiciosProgramadosMensajero);

        layoutMacroEsperaServiciosEjecucion = (RelativeLayout) getActivity().findViewById(R.id.layoutMacroEsperaServiciosEjecucion);

        relativeLayoutSinServiciosEjecucion = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutSinServiciosEjecucion);

        numServiciosEjecucion = (TextView) getActivity().findViewById(R.id.numServiciosEjecucion);

        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);

        linearHabilitarServiciosEjecucion = (LinearLayout) getActivity().findViewById(R.id.linearHabilitarServiciosEjecucion);

        recycler_view_servicios_ejecucion = (RecyclerView) getActivity().findViewById(R.id.recycler_view_servicios_ejecucion);

        mLayoutManager = new LinearLayoutManager(getActivity());

        // Each row click opens a confirmation dialog naming the item's guide number; only the
        // positive button sends the accept request.
        mAdapter = new SolicitudAdapter(getActivity(), listadoSolicitudes, new SolicitudAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Solicitud solicitud) {

                // getButton returns null until the dialog is shown, which is why the positive
                // button is colored on the result of show().
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setTitle("Encarga")
                        .setMessage("¿Está seguro de aceptar el servicio con N° Guía: " + solicitud.getCodGuia() + " ahora?")
                        .setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The courier code comes from preferences at click time; the whole
                                // item is passed too, because the headers and the detail intent
                                // read more of its fields.
                                _webServiceEjecutarServicio(sharedPreferences.getString("codMensajero"), solicitud.getCodSolicitud(), solicitud);
                            }
                        })
                        .setNegativeButton("Cancelar", new AlertDialog.OnClickListener() {
                            // The negative button does nothing beyond closing the dialog, which
                            // AlertDialog does on its own.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(true).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                        .getColor(R.color.colorPrimary));
            }
        });

        // Tells RecyclerView that its own size does not change with adapter content, so item
        // changes do not force a relayout of the list view itself.
        recycler_view_servicios_ejecucion.setHasFixedSize(true);
        recycler_view_servicios_ejecucion.setLayoutManager(mLayoutManager);
        recycler_view_servicios_ejecucion.setItemAnimator(new DefaultItemAnimator());
        recycler_view_servicios_ejecucion.setAdapter(mAdapter);

        // The version name of this app's own package; on NameNotFoundException the trace is
        // printed and versionActualApp stays null.
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionActualApp = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The first load happens only for an operative courier; otherwise the wait layout is
        // hidden at once and the empty state is shown instead.
        if (ControllerSingleton.isOperativoMensajero()) {
            WebServiceGetServiciosProgramados();
        } else {
            layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
            relativeLayoutSinServiciosEjecucion.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Inflates without attaching (false), since the fragment manager adds the returned view to its
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_servicios_programados, container, false);
        return view;
    }

    /**
     * Undoes the LocalBroadcastManager registration made in onResume, so local updates reach this
     * fragment only while it is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(broadcast_receiver_update);
    }

    /**
     * Paired with onPause: each resume registers the receiver again with LocalBroadcastManager for
     * "update_screen_programados".
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((broadcast_receiver_update),
                new IntentFilter("update_screen_programados")
        );
    }

    /**
     * Only request code 1 with RESULT_OK has an effect; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Detaching and attaching in one transaction destroys and rebuilds this fragment's
            // view, which runs onCreateView and onViewCreated again and so repeats the initial
            // load.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * Last lifecycle step; it cancels this fragment's queued requests and removes the
     * activity-level registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending list and accept requests by the tags given when they were queued, so their
        // callbacks do not run against views of a destroyed fragment.
        ControllerSingleton.getInstance().cancelPendingReq("getServicios");
        ControllerSingleton.getInstance().cancelPendingReq("CrearServicio");
        // Matches the registerReceiver call on the activity in onCreate, not the
        // LocalBroadcastManager one.
        getActivity().unregisterReceiver(broadcast_receiver_update);
    }

    /**
     * Called again after each invalidateOptionsMenu, so the refresh item's visibility always
     * follows the current mostrarMenuUpdate.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the item is missing, so this relies on onCreateOptionsMenu
        // having inflated menu_update first.
        menuUpdate = menu.findItem(R.id.action_actualizar);
        menuUpdate.setVisible(mostrarMenuUpdate);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Adds the refresh item to the activity's menu; setHasOptionsMenu(true) in onCreate is what
     * makes this callback run.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_update, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the refresh item: switches to the wait state, hides the item, then either fetches or
     * falls back to the empty state.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_actualizar:
                layoutMacroEsperaServiciosEjecucion.setVisibility(View.VISIBLE);
                linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                // Clears a not-found image left by an earlier failed load.
                not_found_servicios.setVisibility(View.GONE);
                // Hides the refresh item for as long as the request is in flight, which stops a
                // second tap from queuing another fetch; invalidateOptionsMenu makes
                // onPrepareOptionsMenu apply the flag.
                mostrarMenuUpdate = false;
                getActivity().invalidateOptionsMenu();
                if (ControllerSingleton.isOperativoMensajero()) {
                    WebServiceGetServiciosProgramados();
                } else {
                    layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
                    relativeLayoutSinServiciosEjecucion.setVisibility(View.VISIBLE);
                    // No request went out, so refresh stays available.
                    mostrarMenuUpdate = true;
                }
                return true;

            default:
                // Other items go to the default handling, which returns false when nothing else
                // consumes them.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends one GET for the courier's scheduled services and, on the main thread where Volley
     * delivers results, rebuilds listadoSolicitudes and picks which state view to show.
     */
    private void WebServiceGetServiciosProgramados() {

        // The server base address comes from the static vars.ipServer.
        String url = vars.ipServer.concat("/ws/getServiciosProgramados");

        // No request body; the user code and token travel only as headers.
        JsonObjectRequest getServicios = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    // Emptied as each answer arrives so that a reload replaces the items instead of
                    // appending to them, even when two fetches overlap.
                    listadoSolicitudes.clear();
                    try {
                        // A missing "status" key throws JSONException and lands in the catch
                        // below, like any other missing field.
                        if (response.getBoolean("status")) {
                            // The count text is whatever the server sends as "message", shown as
                            // is.
                            numServiciosEjecucion.setText("" + response.getString("message"));

                            // Each element of "lista" must carry every key read below: getString
                            // throws on a missing key, while numeric values come back as their
                            // text.
                            JSONArray lista = response.getJSONArray("lista");
                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject objectServicios = (JSONObject) lista.get(i);
                                Solicitud mSolicitud = new Solicitud();

                                mSolicitud.setType(objectServicios.getString("type"));

                                mSolicitud.setCodGuia(objectServicios.getString("codGuia"));
                                mSolicitud.setTipoSolicitud(objectServicios.getString("nomTipoSol"));
                                mSolicitud.setDescripcionDestino(objectServicios.getString("desDestino"));

                                mSolicitud.setIndEstado(objectServicios.getString("indEstado"));
                                mSolicitud.setCodEstado(objectServicios.getString("codEstado"));

                                mSolicitud.setNomCiudadRecogida(objectServicios.getString("nomCiudadRecogida"));

                                mSolicitud.setCodSolicitud(objectServicios.getString("codSolicitud"));
                                // The vehicle code "codVehicu" is stored as the service type; for
                                // example "1" later becomes "Moto" in the detail intent.
                                mSolicitud.setTipoServicio(objectServicios.getString("codVehicu"));
                                mSolicitud.setLonCiudadRecogida(objectServicios.getString("lonCiudadRecogida"));

                                mSolicitud.setDirRecogida(objectServicios.getString("dirOrigen"));

                                mSolicitud.setLatRecogida(objectServicios.getString("latOrigen"));

                                mSolicitud.setLonRecogida(objectServicios.getString("lonOrigen"));

                                mSolicitud.setObsSolicitud(objectServicios.getString("obsSolicitud"));

                                mSolicitud.setCodPostalRecogida(objectServicios.getString("codPostalRecogida"));
                                mSolicitud.setDescripcionRecogida(objectServicios.getString("desOrigen"));

                                mSolicitud.setLatCiudadEntrega(objectServicios.getString("latCiudadEntrega"));

                                mSolicitud.setLonCiudadEntrega(objectServicios.getString("lonCiudadEntrega"));

                                mSolicitud.setNomCiudadEntrega(objectServicios.getString("nomCiudadEntrega"));
                                mSolicitud.setDirEntrega(objectServicios.getString("dirDestino"));
                                mSolicitud.setLatDirEntrega(objectServicios.getString("latDestino"));
                                mSolicitud.setLonDirEntrega(objectServicios.getString("lonDestino"));
                                mSolicitud.setCodPostalEntrega(objectServicios.getString("codPostalEntrega"));
                                mSolicitud.setQuienEntrega(objectServicios.getString("nomOrigen"));

                                mSolicitud.setTelEntrega(objectServicios.getString("telOrigen"));
                                mSolicitud.setQuienRecibe(objectServicios.getString("nomDestino"));
                                mSolicitud.setTelRecibe(objectServicios.getString("telDestino"));

                                mSolicitud.setDistancia(objectServicios.getString("distancia"));
                                mSolicitud.setDuracion(objectServicios.getString("duracion"));
                                // The service price arrives as "valServicio" and is kept as text.
                                mSolicitud.setValor(objectServicios.getString("valServicio"));
                                mSolicitud.setFecSolicitud(objectServicios.getString("fecSolicitud"));
                                mSolicitud.setCodEmpaque(objectServicios.getString("codEmpaque"));

                                mSolicitud.setValDeclarado(objectServicios.getString("valDeclarado"));
                                mSolicitud.setNomEstado(objectServicios.getString("nomEstado"));
                                mSolicitud.setColEstado(objectServicios.getString("colEstado"));
                                mSolicitud.setNomUsuario(objectServicios.getString("nomUsuario"));
                                mSolicitud.setTelUsuario(objectServicios.getString("celUsuario"));
                                mSolicitud.setCodServicio(objectServicios.getString("codServicio"));
                                // The year arrives as "anio" and is stored under the item's year
                                // field.
                                mSolicitud.setAñoServicio(objectServicios.getString("anio"));
                                mSolicitud.setFotoCliente(objectServicios.getString("imgCliente"));

                                mSolicitud.setNomClienteCosto(objectServicios.getString("nomCliente"));
                                mSolicitud.setNomCentroCosto(objectServicios.getString("nomCentro"));
                                mSolicitud.setFecPrograma(objectServicios.getString("fecPrograma"));
                                mSolicitud.setIndProgramado(objectServicios.getString("indPrograma"));


                                // Items are appended in the server's order, which is the order the
                                // list shows.
                                listadoSolicitudes.add(mSolicitud);
                            }
                            // Reached only when the loop ends without an exception, so the list is
                            // shown only for a fully parsed answer.
                            layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
                            linearHabilitarServiciosEjecucion.setVisibility(View.VISIBLE);
                        } else {
                            // With status false nothing is parsed: the list stays empty and the
                            // empty-state layout is shown.
                            layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
                            linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                            relativeLayoutSinServiciosEjecucion.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // Items added before the failing one stay in the list and the adapter is
                        // still notified below, but the list container remains hidden and the
                        // not-found image is shown.
                        layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
                        relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                        linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                        not_found_servicios.setVisibility(View.VISIBLE);
                        // The dialog shows the JSONException's own message, such as the name of
                        // the missing key.
                        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                .setMessage(e.getMessage().toString())
                                .setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();

                        e.printStackTrace();
                    }
                    // One full rebind after every outcome, whether the list was filled, left empty
                    // or partly filled.
                    mAdapter.notifyDataSetChanged();
                    // Brings the refresh item back once the answer has been handled.
                    mostrarMenuUpdate = true;
                    getActivity().invalidateOptionsMenu();
                }, error -> {
            // NoConnectionError is a subclass of Volley's NetworkError, so it must be tested
            // before NetworkError or its own message is never shown. Error types outside these
            // branches only end the wait, as every error does below.
            if (error instanceof TimeoutError) {
                // TimeoutError arrives only after the retry policy below has run out of attempts.
                mostrarMenuUpdate = true;
                relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                // Any failure shows the not-found image; the wait layout is hidden after the
                // branches.
                not_found_servicios.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setMessage("Error de conexión, sin respuesta del servidor.")
                        .setPositiveButton("Aceptar", (dialog, which) -> {

                        }).show();

            } else if (error instanceof NoConnectionError) {
                mostrarMenuUpdate = true;
                relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                not_found_servicios.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setMessage("Por favor, conectese a la red.")
                        .setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

            } else if (error instanceof AuthFailureError) {
                // Volley raises AuthFailureError for an HTTP 401 or 403 answer.
                mostrarMenuUpdate = true;
                relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                not_found_servicios.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                        .setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

            } else if (error instanceof ServerError) {
                // ServerError means the server did answer, but with an error HTTP status.
                mostrarMenuUpdate = true;
                relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                not_found_servicios.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setMessage("Error server, sin respuesta del servidor.")
                        .setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

            } else if (error instanceof NetworkError) {
                mostrarMenuUpdate = true;
                relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                not_found_servicios.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setMessage("Error de red, contacte a su proveedor de servicios.")
                        .setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();


            } else if (error instanceof ParseError) {
                // ParseError means the body could not be read as a JSON object, before the success
                // listener would run.
                mostrarMenuUpdate = true;
                relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                not_found_servicios.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                        .setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                        .setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
            // Every error ends the wait, and the menu is prepared again to show the refresh item
            // that the branch above restored.
            layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
            getActivity().invalidateOptionsMenu();
        }) {
            // Volley asks for headers when it sends the request, so the user code and token are
            // read from preferences at that time, not when the request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=");
                headers.put("codUsuario", sharedPreferences.getString("codUsuario"));
                headers.put("MyToken", sharedPreferences.getString("MyToken"));
                // A fixed "0" is sent for isMensajero on this list request.
                headers.put("isMensajero", "0");
                return headers;
            }
        };

        // Caching is off, so each reload goes to the server instead of replaying an earlier
        // answer.
        getServicios.setShouldCache(false);
        // A 20000 ms first timeout with Volley's default single retry and backoff factor of 1: the
        // retry waits 20000 + 20000 = 40000 ms, so a silent server gives a TimeoutError after
        // about 60 seconds.
        getServicios.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag "getServicios" is the one onDestroy cancels.
        ControllerSingleton.getInstance().addToReqQueue(getServicios, "getServicios");
    }

    /**
     * Sends the accept request for one item, with a blocking spinner, and on success opens
     * DetalleSolicitud for it; on a refusal the list is reloaded after the courier confirms the
     * server's message.
     */
    private void _webServiceEjecutarServicio(final String codMensajero, final String codSolicitud, final Solicitud solicitud) {

        String url = vars.ipServer.concat("/ws/CrearServicio");
        // The spinner is made non-cancelable right after it is shown, so the courier cannot leave
        // it before the answer or the error arrives.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Un momento...");
        progressDialog.show();
        progressDialog.setCancelable(false);

        // POST with no body: the courier, user, request and service codes all go in the headers.
        JsonObjectRequest peticion = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Both keys are required; if either is missing the catch below runs
                            // and no screen is opened.
                            Boolean status = response.getBoolean("status");
                            String message = response.getString("message");


                            if (status) {
                                // When the activity is finishing nothing happens here, not even
                                // the spinner's dismissal.
                                if (!((Activity) context).isFinishing()) {
                                    progressDialog.dismiss();
                                    Intent serviceIntent = new Intent(getActivity(), DetalleSolicitud.class);
                                    serviceIntent.putExtra("codSolicitud", solicitud.getCodSolicitud());
                                    serviceIntent.putExtra("tipoUsuario", "mensajero");
                                    serviceIntent.putExtra("tipoLlamado", "programado");

                                    // TextUtils.equals accepts null, so any state other than "1",
                                    // null included, is sent as "atendida".
                                    if (TextUtils.equals(solicitud.getIndEstado(), "1")) {
                                        serviceIntent.putExtra("tipoSolicitud", "abierta");
                                    } else {
                                        serviceIntent.putExtra("tipoSolicitud", "atendida");
                                    }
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
                                    serviceIntent.putExtra("quienRecibe", solicitud.getQuienRecibe());
                                    serviceIntent.putExtra("telRecibe", solicitud.getTelRecibe());
                                    serviceIntent.putExtra("distancia", solicitud.getDistancia());
                                    serviceIntent.putExtra("duracion", solicitud.getDuracion());
                                    serviceIntent.putExtra("valor", solicitud.getValor());
                                    serviceIntent.putExtra("dirRecogida", solicitud.getDirRecogida());
                                    serviceIntent.putExtra("dirEntrega", solicitud.getDirEntrega());
                                    serviceIntent.putExtra("valDeclarado", solicitud.getValDeclarado());

                                    String nombreTransporte, codigoEmpaque;
                                    // Code "1" gives "Moto"; any other value, such as "2" or null,
                                    // gives "Carro".
                                    if (TextUtils.equals(solicitud.getTipoServicio(), "1")) {
                                        nombreTransporte = "Moto";
                                    } else {
                                        nombreTransporte = "Carro";
                                    }
                                    serviceIntent.putExtra("tipoTransporte", nombreTransporte);

                                    // Example: "1" gives "Sobre", "2" gives "Paquete", and
                                    // anything else, such as "3" or null, gives "Caja".
                                    if (TextUtils.equals(solicitud.getCodEmpaque(), "1")) {
                                        codigoEmpaque = "Sobre";
                                    } else if (TextUtils.equals(solicitud.getCodEmpaque(), "2")) {
                                        codigoEmpaque = "Paquete";
                                    } else {
                                        codigoEmpaque = "Caja";
                                    }
                                    serviceIntent.putExtra("tipoEmpaque", codigoEmpaque);
                                    serviceIntent.putExtra("latRecogida", solicitud.getLatRecogida());
                                    serviceIntent.putExtra("lonRecogida", solicitud.getLonRecogida());

                                    serviceIntent.putExtra("latEntrega", solicitud.getLatDirEntrega());
                                    serviceIntent.putExtra("lonEntrega", solicitud.getLonDirEntrega());

                                    // These five values come from the accept answer, not from the
                                    // listed item; a missing key throws here, after the spinner is
                                    // gone, so the catch shows its dialog and the detail screen is
                                    // not opened.
                                    serviceIntent.putExtra("telUsuario", response.getString("celUsuario"));
                                    serviceIntent.putExtra("fotoCliente", response.getString("fotoCliente"));
                                    serviceIntent.putExtra("nomUsuario", response.getString("nomUsuario"));
                                    serviceIntent.putExtra("codServicio", response.getString("codServicio"));
                                    serviceIntent.putExtra("añoServicio", response.getString("anio"));

                                    serviceIntent.putExtra("nomClienteCosto", solicitud.getNomClienteCosto());
                                    serviceIntent.putExtra("nomCentroCosto", solicitud.getNomCentroCosto());


                                    // Started with startActivity, so no result is delivered back
                                    // to this fragment.
                                    startActivity(serviceIntent);
                                }
                            } else {
                                // A refusal shows the server's message in a non-cancelable dialog,
                                // so the courier has to press ACEPTAR, which reloads the list.
                                if (!((Activity) context).isFinishing()) {
                                    progressDialog.dismiss();
                                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                            .setTitle("Encarga")
                                            .setMessage(message)
                                            .setPositiveButton("ACEPTAR", new AlertDialog.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Refreshes the stored activity before the reload,
                                                    // the same way the update broadcast does.
                                                    context = getActivity();
                                                    Log.i("encargaya", "Reload juan now: update_serv_ejecu");
                                                    relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                                                    layoutMacroEsperaServiciosEjecucion.setVisibility(View.VISIBLE);
                                                    linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                                                    // This reload does not check isOperativoMensajero
                                                    // and does not hide the refresh item.
                                                    WebServiceGetServiciosProgramados();
                                                }
                                            }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                                            .getColor(R.color.colorPrimary));
                                }
                            }

                        } catch (JSONException e) {
                            // Dismissing a dialog that is no longer showing has no effect, so this
                            // is harmless after the earlier dismissal in the success branch.
                            progressDialog.dismiss();
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                    .setTitle("ESTADO REGISTRO")
                                    .setMessage(e.getMessage().toString())
                                    .setPositiveButton("ACEPTAR", new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                                    .getColor(R.color.colorPrimary));
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder builder;

                // The dismissal comes first, so the spinner is gone whatever error type arrives,
                // including types that none of the branches below match. The dialog is built here
                // and shown once, by the branch of the error's type or by the last one.
                progressDialog.dismiss();
                // The builder is built once for every error; a matched branch sets the same title,
                // message and button on it again before showing it.
                builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
                builder.setTitle("ESTADO REGISTRO")
                        .setMessage(error.toString())
                        .setPositiveButton("ACEPTAR", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false);

                // Whichever type matches, the dialog text is error.toString(), so these checks
                // only change which branch shows the dialog, not what the courier sees.
                if (error instanceof TimeoutError) {
                    progressDialog.dismiss();
                    builder.setTitle("ESTADO REGISTRO")
                            .setMessage(error.toString())
                            .setPositiveButton("ACEPTAR", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                            .getColor(R.color.colorPrimary));

                } else if (error instanceof NoConnectionError) {
                    progressDialog.dismiss();
                    builder.setTitle("ESTADO REGISTRO")
                            .setMessage(error.toString())
                            .setPositiveButton("ACEPTAR", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                            .getColor(R.color.colorPrimary));

                } else if (error instanceof AuthFailureError) {
                    progressDialog.dismiss();
                    builder.setTitle("ESTADO REGISTRO")
                            .setMessage(error.toString())
                            .setPositiveButton("ACEPTAR", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                            .getColor(R.color.colorPrimary));

                } else if (error instanceof ServerError) {
                    progressDialog.dismiss();
                    builder.setTitle("ESTADO REGISTRO")
                            .setMessage(error.toString())
                            .setPositiveButton("ACEPTAR", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                            .getColor(R.color.colorPrimary));

                } else if (error instanceof NetworkError) {
                    progressDialog.dismiss();
                    builder.setTitle("ESTADO REGISTRO")
                            .setMessage(error.toString())
                            .setPositiveButton("ACEPTAR", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                            .getColor(R.color.colorPrimary));

                } else if (error instanceof ParseError) {
                    progressDialog.dismiss();
                    builder.setTitle("ESTADO REGISTRO")
                            .setMessage(error.toString())
                            .setPositiveButton("ACEPTAR", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                            .getColor(R.color.colorPrimary));

                } else {
                    // Error types that match none of the checks above show the builder as prepared
                    // before them.
                    builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                            .getColor(R.color.colorPrimary));
                }
            }
        }) {
            // Codes are read when Volley asks for headers: the courier and request codes from the
            // call's arguments, the user from preferences and the service code from the item.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=");
                headers.put("codMensajero", codMensajero);
                headers.put("codUsuario", sharedPreferences.getString("codUsuario"));
                headers.put("codSolicitud", codSolicitud);
                headers.put("codServicio", solicitud.getCodServicio());
                return headers;
            }
        };

        // Caching is off, so the accept request always reaches the server.
        peticion.setShouldCache(false);
        // Same 20000 ms timeout with one default retry as the list request, so up to about 60
        // seconds may pass before a TimeoutError dismisses the spinner.
        peticion.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // onDestroy cancels the tag "CrearServicio", so the callbacks never run after the fragment
        // is destroyed.
        ControllerSingleton.getInstance().addToReqQueue(peticion, "CrearServicio");

    }
}
