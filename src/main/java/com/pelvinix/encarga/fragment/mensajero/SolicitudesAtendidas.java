/*
 * Lists the requests the server reports as attended for the courier whose code is kept in shared
 * preferences, and starts DetalleSolicitud with a row's fields when that row is tapped. onCreate
 * makes the backing list once, and onViewCreated wires a recycler and adapter over it and then
 * issues a GET through the shared Volley queue under the tag "getServicios". The refresh menu item
 * is hidden while a load is pending through the mostrarMenuUpdate flag, which onPrepareOptionsMenu
 * reads after each invalidateOptionsMenu call. When the detail screen returns RESULT_OK, the
 * fragment detaches and reattaches itself, so the view setup and the load run again. onDestroy
 * cancels by the same tag.
 */
package com.pelvinix.encarga.fragment.mensajero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.android.volley.RetryPolicy;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose state lives in the fields below; the request list survives view re-creation
 * because it is made in onCreate, not in onViewCreated.
 */
public class SolicitudesAtendidas extends Fragment {
    private BroadcastReceiver mRegistrationBroadcastReceiver, broadcast_receiver_update;
    private String versionActualApp;
    private gestionSharedPreferences sharedPreferences;
    LinearLayoutManager mLayoutManager;
    /**
     * Backing list for the adapter, created once in onCreate; each load empties it before sending,
     * and the success listener appends one Solicitud per server row.
     */
    private ArrayList<Solicitud> listadoSolicitudes;
    private SolicitudAdapter mAdapter;
    private FrameLayout flServiciosAtendidosMensajero;
    private RecyclerView recycler_view_servicios_atendidos;
    RelativeLayout layoutMacroEsperaServiciosAtendidos,
            layoutEspera, relativeLayoutSinServiciosAtendidos;
    private TextView numServiciosAtendidos;
    LinearLayout linearHabilitarServiciosAtendidos;
    Context context;
    EditText editTextBuscarInicio;
    private int pagina;
    public vars vars;
    /**
     * mostrarMenuUpdate decides whether onPrepareOptionsMenu shows the refresh item: it is false
     * from a tap on refresh until a response or a handled error arrives, so a second refresh
     * cannot be started while one request is pending.
     */
    private boolean solicitando = false, mostrarMenuUpdate = true;
    ImageView not_found_servicios;
    FloatingActionButton botonComprar;
    AlertasErrores alertarErrores;
    private FontStylerView timeStampTramite;
    private NavigationView navigationView;
    private MenuItem menuUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment and the refresh item is added to the activity's menu.
        setHasOptionsMenu(true);
        // getHeaders reads the courier code and the token from this object each time the request
        // is sent.
        sharedPreferences = new gestionSharedPreferences(getActivity().getApplicationContext());
        listadoSolicitudes = new ArrayList<>();
        vars = new vars();
        context = getActivity();
        pagina = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_solicitudes_atendidas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are resolved through the activity, so each id is looked up in the activity's whole
        // view tree rather than only in the view passed in.
        not_found_servicios = (ImageView) getActivity().findViewById(R.id.not_found_servicios);
        flServiciosAtendidosMensajero = (FrameLayout) getActivity().findViewById(R.id.flServiciosAtendidosMensajero);
        layoutMacroEsperaServiciosAtendidos = (RelativeLayout) getActivity().findViewById(R.id.layoutMacroEsperaServiciosAtendidos);
        relativeLayoutSinServiciosAtendidos = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutSinServiciosAtendidos);
        numServiciosAtendidos = (TextView) getActivity().findViewById(R.id.numServiciosAtendidos);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        linearHabilitarServiciosAtendidos = (LinearLayout) getActivity().findViewById(R.id.linearHabilitarServiciosAtendidos);
        recycler_view_servicios_atendidos = (RecyclerView) getActivity().findViewById(R.id.recycler_view_servicios_atendidos);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A new adapter is built each time the view is created, always over the same list; a tap
        // turns the tapped row into an intent for the detail screen.
        mAdapter = new SolicitudAdapter(getActivity(), listadoSolicitudes, new SolicitudAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Solicitud solicitud) {
                // The row's fields travel as string-keyed extras, while tipoUsuario "mensajero"
                // and tipoLlamado "atendidos" are fixed for this screen.
                Intent intent = new Intent(getActivity(), DetalleSolicitud.class);
                intent.putExtra("codSolicitud", solicitud.getCodSolicitud());
                intent.putExtra("tipoUsuario", "mensajero");
                intent.putExtra("tipoLlamado", "atendidos");
                // codEstado is sent as a String by concatenation, whatever type its getter
                // returns.
                intent.putExtra("codEstado", "" + solicitud.getCodEstado());
                intent.putExtra("codGuia", solicitud.getCodGuia());
                intent.putExtra("quienEntrega", solicitud.getQuienEntrega());
                intent.putExtra("telEntrega", solicitud.getTelEntrega());
                intent.putExtra("nomCiudadOrigen", solicitud.getNomCiudadRecogida());
                intent.putExtra("dirOrigen", solicitud.getDirRecogida());
                intent.putExtra("obsOrigen", solicitud.getDescripcionRecogida());
                intent.putExtra("quienRecibe", solicitud.getQuienRecibe());
                intent.putExtra("telRecibe", solicitud.getTelRecibe());
                intent.putExtra("nomCiudadDestino", solicitud.getNomCiudadEntrega());
                intent.putExtra("dirDestino", solicitud.getDirEntrega());
                intent.putExtra("obsDestino", solicitud.getDescripcionDestino());
                intent.putExtra("quienRecibe", solicitud.getQuienRecibe());
                intent.putExtra("telRecibe", solicitud.getTelRecibe());
                intent.putExtra("nomTipoSol", solicitud.getTipoSolicitud());
                intent.putExtra("distancia", solicitud.getDistancia());
                intent.putExtra("duracion", solicitud.getDuracion());
                intent.putExtra("valor", solicitud.getValor());
                intent.putExtra("obsSolicitud", solicitud.getObsSolicitud());
                intent.putExtra("dirRecogida", solicitud.getDirRecogida());
                intent.putExtra("dirEntrega", solicitud.getDirEntrega());
                intent.putExtra("valDeclarado", solicitud.getValDeclarado());
                // TextUtils.equals accepts null, so a null or any code other than "1" becomes
                // "Carro"; only "1", which comes from the server's codVehicu field, becomes
                // "Moto".
                intent.putExtra("tipoTransporte", TextUtils.equals(solicitud.getTipoServicio(), "1") ? "Moto" : "Carro");
                // Maps codEmpaque "1" to "Sobre" and "2" to "Paquete"; anything else, for example
                // "3" or null, falls through to "Caja".
                intent.putExtra("tipoEmpaque", TextUtils.equals(solicitud.getCodEmpaque(), "1") ?
                        "Sobre" :
                        TextUtils.equals(solicitud.getCodEmpaque(), "2") ?
                                "Paquete" :
                                "Caja");
                intent.putExtra("latRecogida", solicitud.getLatRecogida());
                intent.putExtra("lonRecogida", solicitud.getLonRecogida());
                intent.putExtra("latEntrega", solicitud.getLatDirEntrega());
                intent.putExtra("lonEntrega", solicitud.getLonDirEntrega());
                intent.putExtra("nomUsuario", solicitud.getNomUsuario());
                intent.putExtra("telUsuario", solicitud.getTelUsuario());
                intent.putExtra("codServicio", solicitud.getCodServicio());
                intent.putExtra("anio", solicitud.getAñoServicio());
                intent.putExtra("fotoCliente", solicitud.getFotoCliente());
                intent.putExtra("nomClienteCosto", solicitud.getNomClienteCosto());
                intent.putExtra("nomCentroCosto", solicitud.getNomCentroCosto());
                intent.putExtra("nomRecibe", solicitud.getNomQuienRecibe());
                intent.putExtra("cedRecibe", solicitud.getCedQuienRecine());
                // The receiver's phone goes as "teleRecibe", as SolicitudesAtendidasCliente sends
                // it, so "telRecibe" keeps the destination phone.
                intent.putExtra("teleRecibe", solicitud.getTelQuienRecibe());
                intent.putExtra("firmaRecibe", solicitud.getFirmaRecibe());
                // Request code 1 is the one onActivityResult checks to reload the list when the
                // detail screen finishes with RESULT_OK.
                startActivityForResult(intent, 1);
            }

        });
        // Tells the recycler that adapter changes do not alter its own size, so it can skip a full
        // layout pass on updates.
        recycler_view_servicios_atendidos.setHasFixedSize(true);
        recycler_view_servicios_atendidos.setLayoutManager(mLayoutManager);
        recycler_view_servicios_atendidos.setItemAnimator(new DefaultItemAnimator());
        recycler_view_servicios_atendidos.setAdapter(mAdapter);
        // -- Obtener version actual de la aplicacion --
        try {
            // On NameNotFoundException the stack trace is printed and versionActualApp keeps its
            // previous value, which is null on first creation.
            versionActualApp = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        // -- Obtener los servicios atendidos segun el mensajero --
        WebServiceGetServiciosAtendidos();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 combined with RESULT_OK triggers a reload; a cancelled detail screen
        // leaves the current rows as they are.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                // Detaching and reattaching destroys and rebuilds this fragment's view without
                // rerunning onCreate, so onViewCreated makes a new adapter and calls the web
                // service again, which empties and refills the same list.
                getFragmentManager().beginTransaction().detach(this)
                        .attach(this).commit();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same "getServicios" tag under which WebServiceGetServiciosAtendidos queues its
        // request, so the pending load is the one targeted.
        ControllerSingleton.getInstance().cancelPendingReq("getServicios");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs after each invalidateOptionsMenu call; the item comes from menu_update, inflated in
        // onCreateOptionsMenu, and its visibility follows mostrarMenuUpdate.
        menuUpdate = menu.findItem(R.id.action_actualizar);
        menuUpdate.setVisible(mostrarMenuUpdate);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh item to the activity's menu; this is only called because onCreate set
        // setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_update, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_actualizar) {
            // A manual refresh shows the wait layout and hides the list, the empty layout and the
            // not-found image before the request is sent.
            layoutMacroEsperaServiciosAtendidos.setVisibility(View.VISIBLE);
            linearHabilitarServiciosAtendidos.setVisibility(View.GONE);
            relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
            not_found_servicios.setVisibility(View.GONE);
            // Hiding the item until a listener restores the flag keeps a second refresh from being
            // queued while this one runs.
            mostrarMenuUpdate = false;
            getActivity().invalidateOptionsMenu();
            WebServiceGetServiciosAtendidos();
            // Returning true marks the tap as handled, so it is not passed on to other handlers.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the attended requests with one GET and drives the screen from the result: status true
     * fills the list, status false shows the empty layout, and a parse failure or a Volley error
     * shows the not-found image and a dialog.
     */
    private void WebServiceGetServiciosAtendidos() {
        //Borrar todos los elementos de la lista de solicitudes
        listadoSolicitudes.clear();
        // The GET carries no body or query, so which courier's requests come back depends only on
        // the headers built in getHeaders.
        String url = vars.ipServer.concat("/ws/getServiciosAtendidos");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getBoolean throws JSONException if "status" is missing or cannot be
                            // read as a boolean, and that lands in the catch branch below like any
                            // other parsing failure.
                            if (response.getBoolean("status")) {
                                // The counter shows the server's message text as given; it is not
                                // computed from the length of lista.
                                numServiciosAtendidos.setText("" + response.getString("message"));
                                JSONArray listaSolicitudes = response.getJSONArray("lista");
                                // An empty lista still takes this branch: the list container is
                                // shown with no rows and the empty layout stays hidden.
                                for (int i = 0; i < listaSolicitudes.length(); i++) {
                                    JSONObject solicitudesPendientes = (JSONObject) listaSolicitudes.get(i);
                                    Solicitud solicitud = new Solicitud();
                                    // Every row is labelled "atendidos", the same value the click
                                    // handler sends as tipoLlamado.
                                    solicitud.setLblServicio("atendidos");
                                    // getString throws JSONException for an absent key, so one
                                    // missing field stops the loop, rows added before it stay in
                                    // the list, and the catch branch runs; a JSON null comes back
                                    // as the text "null" and numbers are turned into text.
                                    solicitud.setType(solicitudesPendientes.getString("type"));
                                    solicitud.setCodGuia(solicitudesPendientes.getString("codGuia"));
                                    solicitud.setTipoSolicitud(solicitudesPendientes.getString("nomTipoSol"));
                                    solicitud.setDescripcionDestino(solicitudesPendientes.getString("desDestino"));
                                    solicitud.setIndEstado(solicitudesPendientes.getString("indEstado"));
                                    solicitud.setNomCiudadRecogida(solicitudesPendientes.getString("nomCiudadRecogida"));
                                    solicitud.setCodSolicitud(solicitudesPendientes.getString("codSolicitud"));
                                    // The server's codVehicu goes into tipoServicio, which the
                                    // click handler compares with "1" to choose "Moto".
                                    solicitud.setTipoServicio(solicitudesPendientes.getString("codVehicu"));
                                    solicitud.setLonCiudadRecogida(solicitudesPendientes.getString("lonCiudadRecogida"));
                                    solicitud.setDirRecogida(solicitudesPendientes.getString("dirOrigen"));
                                    solicitud.setLatRecogida(solicitudesPendientes.getString("latOrigen"));
                                    solicitud.setLonRecogida(solicitudesPendientes.getString("lonOrigen"));
                                    solicitud.setObsSolicitud(solicitudesPendientes.getString("obsSolicitud"));
                                    solicitud.setCodPostalRecogida(solicitudesPendientes.getString("codPostalRecogida"));
                                    solicitud.setDescripcionRecogida(solicitudesPendientes.getString("desOrigen"));
                                    solicitud.setLatCiudadEntrega(solicitudesPendientes.getString("latCiudadEntrega"));
                                    solicitud.setLonCiudadEntrega(solicitudesPendientes.getString("lonCiudadEntrega"));
                                    solicitud.setNomCiudadEntrega(solicitudesPendientes.getString("nomCiudadEntrega"));
                                    solicitud.setDirEntrega(solicitudesPendientes.getString("dirDestino"));
                                    solicitud.setLatDirEntrega(solicitudesPendientes.getString("latDestino"));
                                    solicitud.setLonDirEntrega(solicitudesPendientes.getString("lonDestino"));
                                    solicitud.setCodPostalEntrega(solicitudesPendientes.getString("codPostalEntrega"));
                                    solicitud.setCodTipSer(solicitudesPendientes.getString("codTipser"));
                                    solicitud.setTipoPago(solicitudesPendientes.getString("codPago"));
                                    // nomOrigen and telOrigen fill quienEntrega and telEntrega,
                                    // and nomDestino and telDestino fill quienRecibe and
                                    // telRecibe, the pickup and destination contacts.
                                    solicitud.setQuienEntrega(solicitudesPendientes.getString("nomOrigen"));
                                    solicitud.setTelEntrega(solicitudesPendientes.getString("telOrigen"));
                                    solicitud.setQuienRecibe(solicitudesPendientes.getString("nomDestino"));
                                    solicitud.setTelRecibe(solicitudesPendientes.getString("telDestino"));
                                    solicitud.setDistancia(solicitudesPendientes.getString("distancia"));
                                    solicitud.setDuracion(solicitudesPendientes.getString("duracion"));
                                    solicitud.setValor(solicitudesPendientes.getString("valServicio"));
                                    solicitud.setFecSolicitud(solicitudesPendientes.getString("fecSolicitud"));
                                    solicitud.setCodEmpaque(solicitudesPendientes.getString("codEmpaque"));
                                    solicitud.setValDeclarado(solicitudesPendientes.getString("valDeclarado"));
                                    solicitud.setCodEstado(solicitudesPendientes.getString("codEstado"));
                                    solicitud.setNomEstado(solicitudesPendientes.getString("nomEstado"));
                                    solicitud.setColEstado(solicitudesPendientes.getString("colEstado"));
                                    solicitud.setDesNovedad(solicitudesPendientes.getString("desNovedad"));
                                    solicitud.setNomUsuario(solicitudesPendientes.getString("nomUsuario"));
                                    solicitud.setTelUsuario(solicitudesPendientes.getString("celUsuario"));
                                    solicitud.setCodServicio(solicitudesPendientes.getString("codServicio"));
                                    solicitud.setAñoServicio(solicitudesPendientes.getString("anio"));
                                    solicitud.setFotoCliente(solicitudesPendientes.getString("imgCliente"));
                                    solicitud.setNomClienteCosto(solicitudesPendientes.getString("nomCliente"));
                                    solicitud.setNomCentroCosto(solicitudesPendientes.getString("nomCentro"));
                                    solicitud.setNomQuienRecibe(solicitudesPendientes.getString("nomRecibe"));
                                    solicitud.setCedQuienRecine(solicitudesPendientes.getString("cedRecibe"));
                                    // The server's "telRecibe" key feeds setTelQuienRecibe, not
                                    // setTelRecibe, which was set from telDestino above.
                                    solicitud.setTelQuienRecibe(solicitudesPendientes.getString("telRecibe"));
                                    solicitud.setFirmaRecibe(solicitudesPendientes.getString("urlFirma"));
                                    listadoSolicitudes.add(solicitud);
                                }
                                // Success swaps the wait layout for the list container.
                                layoutMacroEsperaServiciosAtendidos.setVisibility(View.GONE);
                                linearHabilitarServiciosAtendidos.setVisibility(View.VISIBLE);
                            } else {
                                // status false means no attended requests: the wait and the list
                                // are hidden and the empty layout is shown.
                                layoutMacroEsperaServiciosAtendidos.setVisibility(View.GONE);
                                linearHabilitarServiciosAtendidos.setVisibility(View.GONE);
                                relativeLayoutSinServiciosAtendidos.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // A parse failure hides every content layout and shows the not-found
                            // image, with the exception's message in a dialog.
                            layoutMacroEsperaServiciosAtendidos.setVisibility(View.GONE);
                            relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                            linearHabilitarServiciosAtendidos.setVisibility(View.GONE);
                            not_found_servicios.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                    .setMessage(e.getMessage().toString())
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        // The empty handler keeps the button's default action,
                                        // which dismisses the dialog; the same holds for every
                                        // dialog below.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                            e.printStackTrace();
                        }
                        // Runs on every path through the response, including after a parse
                        // failure, so the adapter is told about whatever rows were added before
                        // it.
                        mAdapter.notifyDataSetChanged();
                        // The refresh item is allowed again once a response is handled, whether or
                        // not it could be parsed, and the menu is prepared again to show it.
                        mostrarMenuUpdate = true;
                        getActivity().invalidateOptionsMenu();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley's NoConnectionError is a subclass of NetworkError, so it must be
                        // tested before the NetworkError branch or its own message would never be
                        // shown. An error of any other type matches no branch, so the refresh flag
                        // stays as it was; the wait ends for every error below.
                        if (error instanceof TimeoutError) {
                            // Each branch below hides the empty and list layouts, shows the
                            // not-found image and differs from the others only in the dialog text.
                            mostrarMenuUpdate = true;
                            relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                            linearHabilitarServiciosAtendidos.setVisibility(View.GONE);
                            not_found_servicios.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                    .setMessage("Error de conexión, sin respuesta del servidor.")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();

                        } else if (error instanceof NoConnectionError) {

                            mostrarMenuUpdate = true;
                            relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                            linearHabilitarServiciosAtendidos.setVisibility(View.GONE);
                            not_found_servicios.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                    .setMessage("Por favor, conectese a la red.")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else if (error instanceof AuthFailureError) {
                            mostrarMenuUpdate = true;
                            relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                            linearHabilitarServiciosAtendidos.setVisibility(View.GONE);
                            not_found_servicios.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                    .setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        } else if (error instanceof ServerError) {

                            // ServerError is Volley's error for a response that arrived with an
                            // error status, as distinct from no response at all.
                            mostrarMenuUpdate = true;
                            relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                            linearHabilitarServiciosAtendidos.setVisibility(View.GONE);
                            not_found_servicios.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                    .setMessage("Error server, sin respuesta del servidor.")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        } else if (error instanceof NetworkError) {
                            mostrarMenuUpdate = true;
                            relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                            linearHabilitarServiciosAtendidos.setVisibility(View.GONE);
                            not_found_servicios.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                    .setMessage("Error de red, contacte a su proveedor de servicios.")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        } else if (error instanceof ParseError) {
                            // Volley raises ParseError when the body cannot be turned into a
                            // JSONObject, before onResponse is ever called; a body that parses but
                            // lacks fields is handled by the catch branch in onResponse instead.
                            mostrarMenuUpdate = true;
                            relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                            linearHabilitarServiciosAtendidos.setVisibility(View.GONE);
                            not_found_servicios.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                    .setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                        // Every error ends the wait, and the menu is prepared again to show the
                        // refresh item that the branch above restored.
                        layoutMacroEsperaServiciosAtendidos.setVisibility(View.GONE);
                        getActivity().invalidateOptionsMenu();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built on each send, so a retry reads the courier code and the token
                // from shared preferences again.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("WWW-Authenticate", "xBasic realm=".concat(""));
                // Concatenating "" turns a null result into the text "null", so this header is
                // always a non-null string; MyToken gets no such conversion.
                params.put("codUsuario", (sharedPreferences.getString("codMensajero") + ""));
                params.put("MyToken", (sharedPreferences.getString("MyToken")));
                params.put("isMensajero", "0");
                return params;
            }
        };
        // With caching off, every refresh goes to the server instead of possibly being answered
        // from Volley's cache.
        jsonObjectRequest.setShouldCache(false);
        int socketTimeout = 20000;//20 seconds
        // DEFAULT_MAX_RETRIES is 1 and DEFAULT_BACKOFF_MULT is 1, so the first try waits 20 s, the
        // single retry waits 20 + 20×1 = 40 s, and a TimeoutError reaches the error listener after
        // about 60 s.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        // Queued under the "getServicios" tag that onDestroy passes to cancelPendingReq.
        ControllerSingleton.getInstance().addToReqQueue(jsonObjectRequest, "getServicios");
    }

}
