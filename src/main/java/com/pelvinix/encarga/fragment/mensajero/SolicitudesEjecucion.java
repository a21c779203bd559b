/*
 * Shows a courier the services currently in execution: it fetches them with Volley from the
 * getServiciosEjecucion endpoint and renders them through a SolicitudAdapter over a list the
 * fragment owns. A fetch starts from onViewCreated, from the refresh menu action, from any result
 * returning from Novedades, and from a local broadcast received while the fragment is resumed. The
 * first three go through an isOperativoMensajero check, while the broadcast path calls the fetch
 * directly. Which of four views is visible (a wait layout, the list container, an empty-state
 * layout or a not-found image) shows how far the fetch got, and mostrarMenuUpdate hides the
 * refresh action while a request runs. Tapping a row packs that service's fields into extras and
 * opens Novedades for a result.
 */
package com.pelvinix.encarga.fragment.mensajero;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.pelvinix.encarga.activity.Novedades;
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
 * The view fields below are filled in onViewCreated and are then used by the Volley callbacks, the
 * broadcast receiver and reload, so all of those rely on onViewCreated having run first.
 */
public class SolicitudesEjecucion extends Fragment {
    private RecyclerView recycler_view_servicios_ejecucion;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    LinearLayoutManager mLayoutManager;
    private BroadcastReceiver broadcast_receiver_update;
    LinearLayout linearHabilitarServiciosEjecucion;
    FloatingActionButton botonComprar;
    RelativeLayout layoutEspera;
    Context context;
    ImageView not_found_servicios;
    RelativeLayout layoutMacroEsperaServiciosEjecucion;
    RelativeLayout relativeLayoutSinServiciosEjecucion;
    private boolean solicitando = false;
    private int pagina;
    private String versionActualApp;
    private FontStylerView timeStampTramite;
    public vars variables;
    private gestionSharedPreferences sharedPreferences;
    AlertasErrores alertarErrores;
    /**
     * The adapter is given this same list instance in onViewCreated, so the fetch changes it in
     * place and then calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    private ArrayList<Solicitud> listadoSolicitudes;
    private FrameLayout flServiciosEjecucionMensajero;
    private NavigationView navigationView;
    private MenuItem menuUpdate;
    EditText editTextBuscarInicio;

    private TextView numServiciosEjecucion;

    private SolicitudAdapter mAdapter;
    /**
     * onPrepareOptionsMenu reads this flag to show or hide the refresh item. reload sets it to
     * false before a request, and the response and error handlers set it back to true. Each change
     * is followed by invalidateOptionsMenu so that the menu is prepared again with the new value.
     */
    private boolean mostrarMenuUpdate = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected would not be invoked, and the refresh action would never appear.
        setHasOptionsMenu(true);
        sharedPreferences = new gestionSharedPreferences(getActivity().getApplicationContext());
        listadoSolicitudes = new ArrayList<>();
        variables = new vars();
        context = getActivity();
        pagina = 0;

        // The receiver is only created here. It is registered in onResume and unregistered in
        // onPause, so it handles a push only while the fragment is resumed.
        broadcast_receiver_update = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This check repeats the action used in the IntentFilter at registration. The
                // receiver's context parameter shadows the field, which is why the field is
                // written through SolicitudesEjecucion.this below.
                if (intent.getAction().equals("update_screen_servicio_ejecucion")) {
                    intent.getExtras().getString("title");

                    String message = intent.getExtras().getString("message");
                    // The screen is reset and refetched only while the hosting activity is not
                    // finishing.
                    if (!getActivity().isFinishing()) {
                        SolicitudesEjecucion.this.context = getActivity();
                        // The push's message text goes to AlertasErrores together with the frame
                        // layout and the activity. Because of the "" + concatenation, a missing
                        // message becomes the text null instead of a null reference.
                        alertarErrores = new AlertasErrores("" + message, flServiciosEjecucionMensajero, getActivity());
                        Log.i("encargaya", "Reload now push: update_serv_ejecucion");
                        // This sets the same wait state as reload, but it leaves mostrarMenuUpdate
                        // unchanged and skips the isOperativoMensajero check before requesting.
                        relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                        layoutMacroEsperaServiciosEjecucion.setVisibility(View.VISIBLE);
                        linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                        WebServiceGetServiciosEjecucion();
                    }
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager
        // attaches it afterwards.
        return inflater.inflate(R.layout.fragment_solicitudes_ejecucion, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view is found through the hosting activity's hierarchy rather than through the view
        // passed in, so every one of these IDs has to resolve there.
        not_found_servicios = getActivity().findViewById(R.id.not_found_servicios);
        flServiciosEjecucionMensajero = getActivity().findViewById(R.id.flServiciosCliente);
        layoutMacroEsperaServiciosEjecucion = getActivity().findViewById(R.id.layoutMacroEsperaServiciosEjecucion);
        relativeLayoutSinServiciosEjecucion = getActivity().findViewById(R.id.relativeLayoutSinServiciosEjecucion);
        numServiciosEjecucion = getActivity().findViewById(R.id.numServiciosEjecucion);
        navigationView = getActivity().findViewById(R.id.nav_view);
        flServiciosEjecucionMensajero = getActivity().findViewById(R.id.flServiciosEjecucionMensajero);
        linearHabilitarServiciosEjecucion = getActivity().findViewById(R.id.linearHabilitarServiciosEjecucion);
        recycler_view_servicios_ejecucion = getActivity().findViewById(R.id.recycler_view_servicios_ejecucion);

        mLayoutManager = new LinearLayoutManager(getActivity());
        // The click callback receives the tapped Solicitud and copies its fields into string-keyed
        // extras for Novedades, turning a few codes into readable names along the way.
        mAdapter = new SolicitudAdapter(getActivity(), listadoSolicitudes, solicitud -> {

            // The codeReuse preference is removed before every launch, so a value saved under that
            // key during an earlier launch does not carry into this one.
            sharedPreferences.remove("codeReuse");

            Intent intent = new Intent(getActivity(), Novedades.class);
            intent.putExtra("codSolicitud", solicitud.getCodSolicitud());
            intent.putExtra("tipoUsuario", "mensajero");
            intent.putExtra("tipoLlamado", "ejecucion");
            intent.putExtra("codServicio", solicitud.getCodServicio());
            intent.putExtra("codGuia", solicitud.getCodGuia());
            // An indEstado of "1" becomes abierta. Any other value becomes atendida, including
            // null, since TextUtils.equals accepts null.
            if (TextUtils.equals(solicitud.getIndEstado(), "1")) {
                intent.putExtra("tipoSolicitud", "abierta");
            } else {
                intent.putExtra("tipoSolicitud", "atendida");
            }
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


            String nomVehiculo = "";
            // tipoServicio holds the server's codVehicu. "1" becomes Moto, and anything else, for
            // example "2" or null, becomes Carro.
            if (TextUtils.equals(solicitud.getTipoServicio(), "1")) {
                nomVehiculo = "Moto";
            } else {
                nomVehiculo = "Carro";
            }
            intent.putExtra("tipoTransporte", nomVehiculo);

            String nomEmpaque = "";
            // A codEmpaque of "1" is Sobre and "2" is Paquete. Every other value falls through to
            // Caja, so "3" and null both show Caja.
            if (TextUtils.equals(solicitud.getCodEmpaque(), "1")) {
                nomEmpaque = "Sobre";
            } else if (TextUtils.equals(solicitud.getCodEmpaque(), "2")) {
                nomEmpaque = "Paquete";
            } else {
                nomEmpaque = "Caja";
            }
            intent.putExtra("tipoEmpaque", nomEmpaque);

            // ControllerSingleton.isValidLocation checks each coordinate on its own, and a
            // coordinate that fails is replaced by a fixed fallback. A valid latitude can
            // therefore travel with a fallback longitude, and pickup and delivery share the same
            // fallback pair.
            intent.putExtra("latRecogida", ControllerSingleton.isValidLocation(solicitud.getLatRecogida())
                    ? solicitud.getLatRecogida() : "7.1130696");
            intent.putExtra("lonRecogida", ControllerSingleton.isValidLocation(solicitud.getLonRecogida())
                    ? solicitud.getLonRecogida() : "-73.1152361");
            intent.putExtra("latEntrega", ControllerSingleton.isValidLocation(solicitud.getLatDirEntrega())
                    ? solicitud.getLatDirEntrega() : "7.1130696");
            intent.putExtra("lonEntrega", ControllerSingleton.isValidLocation(solicitud.getLonDirEntrega())
                    ? solicitud.getLonDirEntrega() : "-73.1152361");

            intent.putExtra("nomUsuario", solicitud.getNomUsuario());
            intent.putExtra("telUsuario", solicitud.getTelUsuario());
            intent.putExtra("añoServicio", solicitud.getAñoServicio());
            intent.putExtra("fotoCliente", solicitud.getFotoCliente());
            intent.putExtra("nomClienteCosto", solicitud.getNomClienteCosto());
            intent.putExtra("nomCentroCosto", solicitud.getNomCentroCosto());
            // Request code 1 is not inspected on return: onActivityResult reloads for any request
            // and result code, so changes made on that screen appear without a manual refresh.
            startActivityForResult(intent, 1);
        });

        // This declares that adapter changes do not alter the RecyclerView's own size, so it can
        // update rows without asking its parent for a new layout.
        recycler_view_servicios_ejecucion.setHasFixedSize(true);
        recycler_view_servicios_ejecucion.setLayoutManager(mLayoutManager);
        recycler_view_servicios_ejecucion.setItemAnimator(new DefaultItemAnimator());
        recycler_view_servicios_ejecucion.setAdapter(mAdapter);

        try {
            // This reads the installed package's versionName. If the lookup throws
            // NameNotFoundException, the stack trace is printed and the field stays null.
            versionActualApp = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The first fetch runs only when ControllerSingleton reports the courier as operational.
        // Otherwise the wait layout is swapped for the empty-state layout and no request is made.
        if (ControllerSingleton.isOperativoMensajero()) {
            WebServiceGetServiciosEjecucion();
        } else {
            layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
            relativeLayoutSinServiciosEjecucion.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This undoes the registration in onResume, so the receiver cannot touch the views while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()))
                .unregisterReceiver(broadcast_receiver_update);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action string in the filter must match both the sender's action and the check inside
        // onReceive for a push to trigger a refetch.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcast_receiver_update,
                new IntentFilter("update_screen_servicio_ejecucion"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, a canceled one included, triggers reload, which again checks
        // isOperativoMensajero before fetching.
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This passes the same tag string that WebServiceGetServiciosEjecucion uses when it queues
        // its request.
        ControllerSingleton.getInstance().cancelPendingReq("getServicios");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item comes from menu_update, which onCreateOptionsMenu inflates. Its visibility
        // follows mostrarMenuUpdate each time invalidateOptionsMenu causes the menu to be prepared
        // again.
        menuUpdate = menu.findItem(R.id.action_actualizar);
        menuUpdate.setVisible(mostrarMenuUpdate);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_update, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void reload() {
        // These four calls leave only the wait layout visible, hiding the list, the empty-state
        // layout and the not-found image left by an earlier attempt.
        layoutMacroEsperaServiciosEjecucion.setVisibility(View.VISIBLE);
        linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
        relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
        not_found_servicios.setVisibility(View.GONE);
        // Hiding the refresh action before the request prevents another tap from queueing a second
        // fetch until a handler sets the flag back.
        mostrarMenuUpdate = false;
        getActivity().invalidateOptionsMenu();
        if (ControllerSingleton.isOperativoMensajero()) {
            WebServiceGetServiciosEjecucion();
        } else {
            layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
            relativeLayoutSinServiciosEjecucion.setVisibility(View.VISIBLE);
            // No request went out, so refresh stays available.
            mostrarMenuUpdate = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only action_actualizar is handled here. Any other item goes to the superclass, whose
        // default result for an unhandled item is false.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_actualizar:
                reload();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void WebServiceGetServiciosEjecucion() {

        // vars.ipServer supplies the base address. The request is a GET with no body, and the
        // courier is identified only through the headers built in getHeaders.
        String urlWsDestino = vars.ipServer.concat("/ws/getServiciosEjecucion");
        sharedPreferences.getString("codMensajero");

        JsonObjectRequest jsArrayRequest = new JsonObjectRequest(Request.Method.GET, urlWsDestino, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The shared list is emptied as each response arrives, so each response
                        // rebuilds it from scratch and entries never pile up across reloads, even
                        // overlapping ones.
                        listadoSolicitudes.clear();
                        try {
                            // getBoolean throws JSONException when status is missing or is not a
                            // boolean, which sends control to the catch below.
                            boolean status = json.getBoolean("status");
                            if (status) {
                                JSONArray jsonArray;
                                // The count view shows the server's message text as received; it
                                // is not computed from the length of lista.
                                numServiciosEjecucion.setText("" + json.getString("message"));
                                jsonArray = json.getJSONArray("lista");
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    // Every field below is read with getString, which throws
                                    // JSONException when a key is absent. The loop then stops and
                                    // the catch runs with the earlier items already in the list.
                                    // For example, if the third item lacks codGuia, two items
                                    // remain, the adapter is notified of them, and the list
                                    // container stays hidden.
                                    JSONObject item = (JSONObject) jsonArray.get(a);
                                    Solicitud solicitud = new Solicitud();
                                    // Every row built by this fragment gets the fixed label
                                    // ejecucion.
                                    solicitud.setLblServicio("ejecucion");
                                    solicitud.setType(item.getString("type"));
                                    solicitud.setCodGuia(item.getString("codGuia"));
                                    solicitud.setTipoSolicitud(item.getString("nomTipoSol"));
                                    solicitud.setDescripcionDestino(item.getString("desDestino"));
                                    solicitud.setIndEstado(item.getString("indEstado"));
                                    solicitud.setCodEstado(item.getString("codEstado"));
                                    solicitud.setNomCiudadRecogida(item.getString("nomCiudadRecogida"));
                                    solicitud.setCodSolicitud(item.getString("codSolicitud"));
                                    // codVehicu is stored as tipoServicio, which the click handler
                                    // turns into Moto or Carro.
                                    solicitud.setTipoServicio(item.getString("codVehicu"));
                                    solicitud.setLonCiudadRecogida(item.getString("lonCiudadRecogida"));
                                    solicitud.setDirRecogida(item.getString("dirOrigen"));
                                    solicitud.setLatRecogida(item.getString("latOrigen"));
                                    solicitud.setLonRecogida(item.getString("lonOrigen"));
                                    solicitud.setObsSolicitud(item.getString("obsSolicitud"));
                                    solicitud.setCodPostalRecogida(item.getString("codPostalRecogida"));
                                    solicitud.setDescripcionRecogida(item.getString("desOrigen"));

                                    solicitud.setLatCiudadEntrega(item.getString("latCiudadEntrega"));
                                    solicitud.setLonCiudadEntrega(item.getString("lonCiudadEntrega"));
                                    solicitud.setNomCiudadEntrega(item.getString("nomCiudadEntrega"));

                                    solicitud.setDirEntrega(item.getString("dirDestino"));
                                    solicitud.setLatDirEntrega(item.getString("latDestino"));
                                    solicitud.setLonDirEntrega(item.getString("lonDestino"));

                                    solicitud.setCodPostalEntrega(item.getString("codPostalEntrega"));
                                    // The origin contact (nomOrigen, telOrigen) is stored as
                                    // quienEntrega and telEntrega, and the destination contact as
                                    // quienRecibe and telRecibe.
                                    solicitud.setQuienEntrega(item.getString("nomOrigen"));
                                    solicitud.setTelEntrega(item.getString("telOrigen"));
                                    solicitud.setQuienRecibe(item.getString("nomDestino"));
                                    solicitud.setTelRecibe(item.getString("telDestino"));
                                    solicitud.setDistancia(item.getString("distancia"));
                                    solicitud.setDuracion(item.getString("duracion"));
                                    solicitud.setValor(item.getString("valServicio"));
                                    solicitud.setFecSolicitud(item.getString("fecSolicitud"));
                                    solicitud.setCodEmpaque(item.getString("codEmpaque"));
                                    solicitud.setValDeclarado(item.getString("valDeclarado"));
                                    solicitud.setNomEstado(item.getString("nomEstado"));
                                    solicitud.setColEstado(item.getString("colEstado"));
                                    solicitud.setIndIdavuelta(item.getString("indIdavuelta"));
                                    solicitud.setFecPrograma(item.getString("fecPrograma"));

                                    solicitud.setNomUsuario(item.getString("nomUsuario"));
                                    solicitud.setTelUsuario(item.getString("celUsuario"));
                                    solicitud.setCodServicio(item.getString("codServicio"));
                                    solicitud.setAñoServicio(item.getString("anio"));
                                    solicitud.setFotoCliente(item.getString("imgCliente"));
                                    solicitud.setNomClienteCosto(item.getString("nomCliente"));
                                    solicitud.setNomCentroCosto(item.getString("nomCentro"));

                                    listadoSolicitudes.add(solicitud);
                                }

                                // When status is true, the list container is shown even if lista
                                // is empty, so zero rows appear under the server's message instead
                                // of the empty-state layout.
                                layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
                                linearHabilitarServiciosEjecucion.setVisibility(View.VISIBLE);

                            } else {
                                // A response reaches the empty-state layout only when status is
                                // false.
                                layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
                                linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                                relativeLayoutSinServiciosEjecucion.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A JSON error hides all three layouts and shows the not-found image
                            // together with a dialog holding the exception message.
                            layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
                            relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                            linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                            not_found_servicios.setVisibility(View.VISIBLE);

                            new AlertDialog.Builder(
                                    new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                                    .setMessage(e.getMessage().toString())
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                            e.printStackTrace();
                        }
                        // These lines run after success, after status false and after a JSON error
                        // alike. The adapter therefore always matches the list's current contents,
                        // and the refresh action comes back.
                        mAdapter.notifyDataSetChanged();
                        mostrarMenuUpdate = true;
                        getActivity().invalidateOptionsMenu();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The branch order matters because NoConnectionError is a subclass of NetworkError
                // in Volley, so it must be tested before the NetworkError branch or it would get
                // the generic network message. Every branch restores the refresh action, hides the
                // list and empty-state layouts and shows the not-found image. An error of any
                // other type matches no branch and only ends the wait, as every error does below.
                if (error instanceof TimeoutError) {
                    // With a 20000 ms initial timeout and Volley's default of one retry at backoff
                    // multiplier 1, the retry waits 40000 ms, so this branch can arrive about a
                    // minute after the request was sent.
                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                    linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);

                    new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                            .setMessage("Error de conexión, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof NoConnectionError) {
                    // This is the only branch whose dialog asks the user to connect to the
                    // network.
                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                    linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);

                    new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                            .setMessage("Por favor, conectese a la red.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof AuthFailureError) {
                    // In Volley's network layer, HTTP 401 and 403 responses surface as
                    // AuthFailureError.
                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                    linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                            .setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof ServerError) {
                    // Volley reports other error HTTP statuses as ServerError or as its
                    // ClientError subclass, so both land in this branch.
                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                    linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                            .setMessage("Error server, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof NetworkError) {
                    // Only network failures that are not NoConnectionError reach this branch,
                    // because that subclass was matched earlier.
                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                    linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))

                            .setMessage("Error de red, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof ParseError) {
                    // A body that JsonObjectRequest cannot parse never reaches onResponse. The
                    // list is therefore not cleared, and the adapter keeps showing the previous
                    // contents.
                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosEjecucion.setVisibility(View.GONE);
                    linearHabilitarServiciosEjecucion.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                            .setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
                // Every error ends the wait, and the menu is prepared again to show the refresh
                // action that the branch above restored.
                layoutMacroEsperaServiciosEjecucion.setVisibility(View.GONE);
                getActivity().invalidateOptionsMenu();
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The code user and token are read from shared preferences when Volley asks for
                // the headers, not when the request is created.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                // If getString returns null, the concatenation sends the text null in this header
                // instead of failing.
                headers.put("codUsuario", "" + sharedPreferences.getString("codMensajero"));
                headers.put("MyToken", sharedPreferences.getString("MyToken"));
                headers.put("isMensajero", "0");
                return headers;
            }
        };
        // With caching off, every fetch goes to the network instead of possibly being answered
        // from Volley's response cache.
        jsArrayRequest.setShouldCache(false);
        // 20000 ms is the socket timeout for the first attempt; the retry count and backoff
        // multiplier keep Volley's defaults.
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag getServicios is the same string that onDestroy passes to cancelPendingReq.
        ControllerSingleton.getInstance().addToReqQueue(jsArrayRequest, "getServicios");

    }

}
