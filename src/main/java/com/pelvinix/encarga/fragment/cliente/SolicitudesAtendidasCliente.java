/*
 * Fetches the signed-in client's attended service requests from a web service, shows them in a
 * list and opens a detail screen for the one tapped. onCreate builds the shared list and helpers.
 * onViewCreated finds the views, wires a RecyclerView adapter over that same list and starts the
 * first fetch. WebServiceGetServiciosAtendidosCliente clears the list and queues a tagged Volley
 * GET, and its callbacks fill the list and switch between the waiting, list, no-services and
 * failure views. Tapping the refresh item hides it until a callback shows it again, a RESULT_OK
 * from the detail screen re-creates the view so the list is fetched anew, and onDestroy cancels
 * requests queued under the same tag.
 */
package com.pelvinix.encarga.fragment.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

public class SolicitudesAtendidasCliente extends Fragment {

    //Archivos que contendrán la información del usuario,
    //así como el log de errores de la aplicación.
    private gestionSharedPreferences sharedPreferences;

    public vars appVars; //Variables de la aplicación.
    AlertasErrores alertarErrores; //Errores de la aplicación.

    Context context; //Contexto de la aplicación
    private boolean solicitando = false;

    //Objetos del layout.
    private FontStylerView timeStampTramite;
    private MenuItem menuUpdate;

    private NavigationView navigationView;
    private String versionActualApp;
    ImageView not_found_servicios;
    EditText editTextBuscarInicio;


    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private FrameLayout flServiciosAtendidosMensajero;

    /**
     * These views stand for the states of a fetch: the waiting layout while the request is
     * pending, the container holding the RecyclerView on success, and the no-services notice when
     * the server reports no results; not_found_servicios is the fourth state, for failures.
     */
    RelativeLayout layoutMacroEsperaServiciosAtendidosCliente, relativeLayoutSinServiciosAtendidos;
    LinearLayout linearHabilitarServiciosAtendidosCliente;
    private TextView numServiciosAtendidosCliente;
    //Arreglo para almacenar las solicitudes traidas del webservice.
    private ArrayList<Solicitud> listadoSolicitudes;
    private RecyclerView recycler_view_servicios_atendidos_cliente;
    LinearLayoutManager mLayoutManager;
    FloatingActionButton botonComprar;
    RelativeLayout layoutEspera;
    /**
     * Read by onPrepareOptionsMenu to show or hide the refresh item. A tap on that item sets it to
     * false, and the success, parse-failure and listed error paths set it back to true before
     * asking for the menu to be prepared again.
     */
    private boolean mostrarMenuUpdate = true;
    /**
     * The adapter is built over the listadoSolicitudes object itself, and the fetch only clears
     * and adds to that object before calling notifyDataSetChanged. Replacing the field with a new
     * list would leave the adapter showing the old one.
     */
    private SolicitudAdapter mAdapter;
    private int pagina;
    private BroadcastReceiver broadcast_receiver_update;

    /**
     * The framework re-creates fragments through this no-argument constructor, so all setup
     * happens in onCreate and onViewCreated rather than through constructor arguments.
     */
    public SolicitudesAtendidasCliente() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment is not asked to create, prepare or handle the options
        // menu, so the refresh item in menu_update would never appear here.
        setHasOptionsMenu(true);
        sharedPreferences = new gestionSharedPreferences(getActivity().getApplicationContext()); //Archivos del sistemas accesibles por el usuario.

        // Created once per fragment instance. The detach/attach in onActivityResult re-creates
        // only the view, rerunning onViewCreated but not onCreate, so this list and pagina carry
        // over, and the fetch clears the list before refilling it.
        listadoSolicitudes = new ArrayList<>();
        appVars = new vars(); //Variables de la aplicación.
        context = getActivity(); //Contexto de la aplicación.
        pagina = 0; //Generalmente la primera página de resutados devueltos por el webservice.

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inicializar los objetos del layout
        not_found_servicios = (ImageView) getActivity().findViewById(R.id.not_found_servicios);

        // These lookups, like the one for not_found_servicios above, search the activity's whole
        // view hierarchy rather than the view passed in, so these ids have to be unique across
        // everything the activity shows.
        flServiciosAtendidosMensajero = (FrameLayout) getActivity().findViewById(R.id.flServiciosAtendidosMensajero);
        layoutMacroEsperaServiciosAtendidosCliente = (RelativeLayout) getActivity().findViewById(R.id.layoutMacroEsperaServiciosAtendidosCliente);
        relativeLayoutSinServiciosAtendidos = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutSinServiciosCliente);
        numServiciosAtendidosCliente = (TextView) getActivity().findViewById(R.id.numServiciosAtendidosCliente);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        linearHabilitarServiciosAtendidosCliente = (LinearLayout) getActivity().findViewById(R.id.linearHabilitarServiciosAtendidosCliente);
        recycler_view_servicios_atendidos_cliente = (RecyclerView) getActivity().findViewById(R.id.recycler_view_atendidos_cliente);
        mLayoutManager = new LinearLayoutManager(getActivity());


        // The click listener turns the tapped Solicitud into string extras for
        // DetalleServicioCliente instead of passing the object, so the detail screen depends on
        // these exact key names.
        mAdapter = new SolicitudAdapter(getActivity(), listadoSolicitudes, new SolicitudAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Solicitud contacto) {

                Intent intent = new Intent(getActivity(), DetalleServicioCliente.class);
                intent.putExtra("numSolicitud", contacto.getCodSolicitud());
                // tipoServicio holds the codVehicu value from the web service; "1" gives "Moto"
                // and any other value, including null, gives "Carro".
                intent.putExtra("tipoTransporte", TextUtils.equals(contacto.getTipoServicio(), "1") ? "Moto" : "Carro");
                // codEmpaque "1" gives "Sobre" and "2" gives "Paquete". Any other value falls to
                // "Caja": "3", an empty string and null all end up as "Caja".
                intent.putExtra("tipoEmpaque", TextUtils.equals(contacto.getCodEmpaque(), "1") ? "Sobre" : TextUtils.equals(contacto.getCodEmpaque(), "2") ? "Paquete" : "Caja");
                intent.putExtra("numGuia", contacto.getCodGuia());
                intent.putExtra("distancia", contacto.getDistancia());
                intent.putExtra("valDeclarado", contacto.getValDeclarado());
                intent.putExtra("valServicio", contacto.getValor());
                intent.putExtra("nomClienteCosto", contacto.getNomClienteCosto());
                intent.putExtra("nomCentroCosto", contacto.getNomCentroCosto());
                intent.putExtra("duracion", contacto.getDuracion());
                intent.putExtra("codEstado", contacto.getCodEstado());

                intent.putExtra("quienEntrega", contacto.getQuienEntrega());
                intent.putExtra("telEntrega", contacto.getTelEntrega());
                intent.putExtra("nomCiudadOrigen", contacto.getNomCiudadRecogida());
                intent.putExtra("dirOrigen", contacto.getDirRecogida());
                intent.putExtra("obsOrigen", contacto.getDescripcionRecogida());


                intent.putExtra("quienRecibe", contacto.getQuienRecibe());
                intent.putExtra("telRecibe", contacto.getTelRecibe());
                intent.putExtra("nomCiudadDestino", contacto.getNomCiudadEntrega());
                intent.putExtra("dirDestino", contacto.getDirEntrega());
                intent.putExtra("obsDestino", contacto.getDescripcionDestino());
                intent.putExtra("nomUsuario", contacto.getNomUsuario());
                intent.putExtra("telUsuario", contacto.getTelUsuario());
                intent.putExtra("codServicio", contacto.getCodServicio());
                intent.putExtra("anio", contacto.getAñoServicio());
                intent.putExtra("fotoCliente", contacto.getFotoCliente());

                intent.putExtra("nomTipoSol", contacto.getTipoSolicitud() );

                // Only codEstado "1" marks the request as "abierta". A value such as "4" yields
                // "atendida", and so does null, because TextUtils.equals(null, "1") is false.
                if (TextUtils.equals(contacto.getCodEstado(), "1")) {
                    intent.putExtra("tipoSolicitud", "abierta");
                } else {
                    intent.putExtra("tipoSolicitud", "atendida");
                }
                // Keys set again from here on, such as codServicio, nomUsuario, anio and
                // codEstado, read the same getters as above. Putting a key twice keeps the last
                // value, so the extras end up the same.
                intent.putExtra("codServicio", contacto.getCodServicio() );
                intent.putExtra("tipoUsuario", "cliente");
                intent.putExtra("nomUsuario", contacto.getNomUsuario());
                intent.putExtra("telUsuario", contacto.getTelUsuario());
                intent.putExtra("codServicio", contacto.getCodServicio());
                intent.putExtra("anio", contacto.getAñoServicio());
                intent.putExtra("fotoCliente", contacto.getFotoCliente());
                intent.putExtra("latRecogida", contacto.getLatRecogida());
                intent.putExtra("lonRecogida", contacto.getLonRecogida());
                intent.putExtra("latEntrega", contacto.getLatDirEntrega());
                intent.putExtra("lonEntrega", contacto.getLonDirEntrega());
                intent.putExtra("nomRecibe", contacto.getNomQuienRecibe());
                intent.putExtra("cedRecibe", contacto.getCedQuienRecine());
                intent.putExtra("teleRecibe", contacto.getTelQuienRecibe());
                intent.putExtra("firmaRecibe", contacto.getFirmaRecibe());
                intent.putExtra("codEstado", contacto.getCodEstado());

                // Request code 1 is the value onActivityResult checks before it reloads the list.
                startActivityForResult(intent, 1);
            }
        });


        // Declares that item changes do not alter the RecyclerView's own size. RecyclerView can
        // then skip re-measuring itself when the adapter is notified.
        recycler_view_servicios_atendidos_cliente.setHasFixedSize(true);
        recycler_view_servicios_atendidos_cliente.setLayoutManager(mLayoutManager);
        recycler_view_servicios_atendidos_cliente.setItemAnimator(new DefaultItemAnimator());
        recycler_view_servicios_atendidos_cliente.setAdapter(mAdapter);

        try {
            // The installed versionName is read into versionActualApp. If the package lookup
            // throws NameNotFoundException, the stack trace is printed and the field stays null.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionActualApp = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Because the first fetch starts from onViewCreated, it also runs each time the view is
        // re-created, as happens after the detach/attach in onActivityResult.
        WebServiceGetServiciosAtendidosCliente(); //Obtener los servicios atendidos del cliente.

    }
    /**
     * Inflates with attachToRoot set to false, because the fragment manager adds the returned view
     * to container itself. This runs before onViewCreated, which then looks up the widgets of this
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_solicitudes_atendidas_cliente, container, false);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1, the detail screen, are handled. A RESULT_CANCELED, for
        // example after leaving that screen with back, leaves the list as it is.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                // Detaching and attaching in one transaction tears down and rebuilds this
                // fragment's view, which reruns onCreateView and onViewCreated. That rebuilds the
                // adapter over the existing list and starts a new fetch.
                getFragmentManager().beginTransaction().detach(SolicitudesAtendidasCliente.this).attach(SolicitudesAtendidasCliente.this).commit();

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the tag "getServicios", the one WebServiceGetServiciosAtendidosCliente passes to
        // addToReqQueue, so the request queued by this fragment is the one named here.
        ControllerSingleton.getInstance().cancelPendingReq("getServicios");

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item is looked up again on each preparation because invalidateOptionsMenu has the
        // menu prepared anew. The lookup relies on onCreateOptionsMenu having inflated
        // menu_update, since findItem returns null for an id not in the menu.
        menuUpdate = menu.findItem(R.id.action_actualizar);

        menuUpdate.setVisible(mostrarMenuUpdate);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_update, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item id falls through to the superclass, whose result says whether the
        // selection was consumed.
        int id = item.getItemId();

        if (id == R.id.action_actualizar) {
            // Shows the waiting layout and hides the list, the no-services notice and the image of
            // an earlier failure before the request goes out.
            layoutMacroEsperaServiciosAtendidosCliente.setVisibility(View.VISIBLE);
            linearHabilitarServiciosAtendidosCliente.setVisibility(View.GONE);
            relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
            not_found_servicios.setVisibility(View.GONE);
            // Hiding the item while the request is pending keeps a second tap from queuing another
            // request before the first one answers. invalidateOptionsMenu is what makes
            // onPrepareOptionsMenu run again and read the new flag.
            mostrarMenuUpdate = false;
            getActivity().invalidateOptionsMenu();

            WebServiceGetServiciosAtendidosCliente();


            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void WebServiceGetServiciosAtendidosCliente() { //Solicitud para obtener los servicios atendidos del cliente autenticado.
        // Clearing first makes each fetch replace the results instead of appending to them. The
        // adapter is told about the change only inside onResponse, through notifyDataSetChanged.
        listadoSolicitudes.clear();

        // The endpoint is the static vars.ipServer base with "/ws/getServicios" appended.
        final String url = vars.ipServer.concat("/ws/getServicios");

        // A GET with no body. JsonObjectRequest parses the reply into a JSONObject before
        // onResponse runs, and a body that cannot be parsed as a JSON object goes to the error
        // listener as a ParseError instead.
        final JsonObjectRequest jReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // getBoolean throws JSONException when "status" is missing or cannot be read
                    // as a boolean, which sends control to the catch block below.
                    boolean success = response.getBoolean("status");

                    if (success) { //Si se recibieron resultados.

                        // The server's "message" text is shown as it comes in
                        // numServiciosAtendidosCliente. Nothing here counts the list entries.
                        numServiciosAtendidosCliente.setText("" + response.getString("message"));


                        // A missing "lista" key throws JSONException here, before any entry is
                        // added.
                        JSONArray jsonArray = response.getJSONArray("lista");
                        Solicitud contacto;

                        // Process each entry in the Json response.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element of "lista" is taken to be a JSON object and is mapped
                            // field by field into a new Solicitud.
                            JSONObject jsonGuest = (JSONObject) jsonArray.get(i);
                            contacto = new Solicitud();

                            // Each getString throws JSONException when its key is absent, which
                            // ends the loop at that entry. Numbers are coerced to text, so
                            // codEstado 1 becomes "1" and matches the TextUtils.equals checks in
                            // the click listener.
                            contacto.setType(jsonGuest.getString("type"));
                            contacto.setCodGuia(jsonGuest.getString("codGuia"));
                            contacto.setTipoSolicitud(jsonGuest.getString("nomTipoSol"));
                            contacto.setDescripcionDestino(jsonGuest.getString("desDestino"));
                            contacto.setIndEstado(jsonGuest.getString("indEstado"));

                            contacto.setNomCiudadRecogida(jsonGuest.getString("nomCiudadRecogida"));
                            contacto.setCodSolicitud(jsonGuest.getString("codSolicitud"));

                            // The vehicle code is stored as tipoServicio, which the click listener
                            // maps to "Moto" or "Carro".
                            contacto.setTipoServicio(jsonGuest.getString("codVehicu"));

                            contacto.setLonCiudadRecogida(jsonGuest.getString("lonCiudadRecogida"));
                            contacto.setDirRecogida(jsonGuest.getString("dirOrigen"));
                            contacto.setLatRecogida(jsonGuest.getString("latOrigen"));
                            contacto.setLonRecogida(jsonGuest.getString("lonOrigen"));
                            contacto.setObsSolicitud(jsonGuest.getString("obsSolicitud"));

                            contacto.setCodPostalRecogida(jsonGuest.getString("codPostalRecogida"));
                            contacto.setDescripcionRecogida(jsonGuest.getString("desOrigen"));

                            contacto.setLatCiudadEntrega(jsonGuest.getString("latCiudadEntrega"));
                            contacto.setLonCiudadEntrega(jsonGuest.getString("lonCiudadEntrega"));
                            contacto.setNomCiudadEntrega(jsonGuest.getString("nomCiudadEntrega"));
                            contacto.setDirEntrega(jsonGuest.getString("dirDestino"));
                            contacto.setLatDirEntrega(jsonGuest.getString("latDestino"));
                            contacto.setLonDirEntrega(jsonGuest.getString("lonDestino"));
                            contacto.setCodPostalEntrega(jsonGuest.getString("codPostalEntrega"));

                            contacto.setCodEstado(jsonGuest.getString("codEstado"));


                            contacto.setQuienEntrega(jsonGuest.getString("nomOrigen"));
                            contacto.setTelEntrega(jsonGuest.getString("telOrigen"));
                            contacto.setQuienRecibe(jsonGuest.getString("nomDestino"));
                            contacto.setTelRecibe(jsonGuest.getString("telDestino"));

                            contacto.setDistancia(jsonGuest.getString("distancia"));
                            contacto.setDuracion(jsonGuest.getString("duracion"));
                            contacto.setValor(jsonGuest.getString("valServicio"));

                            contacto.setFecSolicitud(jsonGuest.getString("fecSolicitud"));

                            contacto.setCodEmpaque(jsonGuest.getString("codEmpaque"));
                            contacto.setValDeclarado(jsonGuest.getString("valDeclarado"));

                            contacto.setNomEstado(jsonGuest.getString("nomEstado"));
                            contacto.setColEstado(jsonGuest.getString("colEstado"));

                            contacto.setDesNovedad(jsonGuest.getString("desNovedad"));

                            contacto.setNomUsuario(jsonGuest.getString("nomUsuario"));
                            contacto.setTelUsuario(jsonGuest.getString("celUsuario"));
                            contacto.setCodServicio(jsonGuest.getString("codServicio"));
                            contacto.setAñoServicio(jsonGuest.getString("anio"));
                            // The imgMensajero value is stored as fotoCliente and reaches the
                            // detail screen under the fotoCliente extra.
                            contacto.setFotoCliente(jsonGuest.getString("imgMensajero"));

                            contacto.setNomClienteCosto(jsonGuest.getString("nomCliente"));
                            contacto.setNomCentroCosto(jsonGuest.getString("nomCentro"));

                            contacto.setNomQuienRecibe(jsonGuest.getString("nomRecibe"));
                            contacto.setCedQuienRecine(jsonGuest.getString("cedRecibe"));
                            contacto.setTelQuienRecibe(jsonGuest.getString("telRecibe"));
                            contacto.setFirmaRecibe(jsonGuest.getString("urlFirma"));

                            // Entries are added to the list the adapter holds, but the
                            // RecyclerView shows them only after notifyDataSetChanged further
                            // down.
                            listadoSolicitudes.add(contacto);

                        }

                        //Ocultamos la ventana de espera.
                        layoutMacroEsperaServiciosAtendidosCliente.setVisibility(View.GONE);

                        //Mostramos el RecyclerView para mostrar los servicios..
                        linearHabilitarServiciosAtendidosCliente.setVisibility(View.VISIBLE);

                    } else { //Si no se recibieron resultados.

                        //Ocultamos la ventana de espera.
                        layoutMacroEsperaServiciosAtendidosCliente.setVisibility(View.GONE);
                        //Ocultar recycler view
                        linearHabilitarServiciosAtendidosCliente.setVisibility(View.GONE);
                        //Mostramos el aviso de que el cliente no tiene servicios atendidos.
                        relativeLayoutSinServiciosAtendidos.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {

                    // A malformed response hides the waiting layout, the list and the empty notice
                    // and shows not_found_servicios, then reports the parser message in a dialog.
                    layoutMacroEsperaServiciosAtendidosCliente.setVisibility(View.GONE);
                    relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                    linearHabilitarServiciosAtendidosCliente.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
                    builder.setMessage(e.getMessage().toString())
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            })

                            .show();

                    e.printStackTrace();
                }

                // Runs after both the success path and the JSONException path. After a failure
                // partway through the loop, the entries parsed before the bad one are in the
                // adapter, but their container stays hidden.
                mAdapter.notifyDataSetChanged();

                // Re-enables the refresh item that was hidden when the request started, and has
                // the menu prepared again to show it.
                mostrarMenuUpdate = true;
                getActivity().invalidateOptionsMenu();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The branches are tested in order. In Volley, NoConnectionError is a subclass of
                // NetworkError, so it has to be checked before NetworkError or it would get the
                // generic network message.
                if (error instanceof TimeoutError) {

                    // Each branch follows the same steps: it restores the refresh flag, hides the
                    // list and the no-services notice, shows not_found_servicios and opens a
                    // dialog whose empty "Aceptar" handler only closes it.
                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                    linearHabilitarServiciosAtendidosCliente.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
                    builder.setMessage("Error de conexión, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            })

                            .show();

                } else if (error instanceof NoConnectionError) {

                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                    linearHabilitarServiciosAtendidosCliente.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
                    builder.setMessage("Por favor, conectese a la red.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            })

                            .show();

                } else if (error instanceof AuthFailureError) {

                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                    linearHabilitarServiciosAtendidosCliente.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
                    builder.setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            })

                            .show();

                } else if (error instanceof ServerError) {

                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                    linearHabilitarServiciosAtendidosCliente.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
                    builder.setMessage("Error server, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            })

                            .show();

                } else if (error instanceof NetworkError) {

                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                    linearHabilitarServiciosAtendidosCliente.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
                    builder.setMessage("Error de red, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            })

                            .show();

                } else if (error instanceof ParseError) {

                    // This ParseError comes from Volley failing to turn the body into a
                    // JSONObject. A well-formed object with missing or mistyped fields ends up
                    // instead in the JSONException handler of onResponse, with the parser message.
                    mostrarMenuUpdate = true;
                    relativeLayoutSinServiciosAtendidos.setVisibility(View.GONE);
                    linearHabilitarServiciosAtendidosCliente.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
                    builder.setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            })

                            .show();
                }

                // Every error ends the wait, and the menu is prepared again to show the refresh
                // item that the branch above restored.
                layoutMacroEsperaServiciosAtendidosCliente.setVisibility(View.GONE);
                getActivity().invalidateOptionsMenu();
            }
        }) {
            // Volley calls this when it sends the request, not when the request is built, so
            // codUsuario and MyToken are read from shared preferences at send time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Sent even though this GET has no body.
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                // The "" + concatenation turns a null stored value into the text "null" rather
                // than leaving the header value null.
                headers.put("codUsuario",  "" + sharedPreferences.getString("codUsuario"));
                headers.put("MyToken",  sharedPreferences.getString("MyToken"));
                // The same fixed value "3" goes out on every call from this screen.
                headers.put("indEstado", "3");
                return headers;
            }
        };

        // Turning off the cache makes each fetch, including each refresh, go to the network
        // instead of reusing a cached reply. With Volley's default backoff multiplier of 1, the
        // retry's timeout grows to 20000 + 20000 × 1 = 40000 ms, so a server that never answers
        // reaches the TimeoutError branch after about 60 seconds.
        jReq.setShouldCache(false);
        //Aqui definimos que el tiempo de espera será 20 segundos, con 1 reintento.
        jReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Añadir petición a la cola.
        ControllerSingleton.getInstance().addToReqQueue(jReq, "getServicios");
    }
}
