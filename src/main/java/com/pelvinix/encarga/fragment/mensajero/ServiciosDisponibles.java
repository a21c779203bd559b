/*
 * Keeps a map and a count in step with the server's list of available requests. Two asynchronous
 * sources meet in pintarMarcadores: the map from getMapAsync and the list filled by
 * cargarSolicitudes. Each source calls it when it arrives, and it draws nothing until the map
 * exists. One receiver built in onCreate is registered in onResume and removed in onPause, so
 * reloads by broadcast happen only while the fragment is resumed. onDestroy cancels the pending
 * load by its request tag.
 */
package com.pelvinix.encarga.fragment.mensajero;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.activity.ListadoSolicitudesDisponibles;
import com.pelvinix.encarga.beans.Solicitud;
import com.pelvinix.encarga.helper.AlertasErrores;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The messenger's start screen: while he is operative, the available requests from
 * /ws/getSolicitudesDisponibles as one map marker per pickup point, each tagged with the first
 * Solicitud at that point. It reloads on every resume and on the broadcasts
 * update_screen_mensajero (global), update_screen_codigo_rojo and pushSerMensajero (local).
 * rlInfoSolicitud tells the state of the list until a tap on the map hides it; the overlay views
 * take the no-op OverlayClickListener so that their taps don't reach the map below.
 */
public class ServiciosDisponibles extends Fragment implements OnMapReadyCallback {
    /**
     * Package-visible, unlike the other views; mostrarInfo makes it visible again each time the
     * state of the list changes.
     */
    RelativeLayout rlInfoSolicitud;
    /** The last marker added. */
    Marker marker;
    private TextView txtInfoSolicitud, numServiciosDisponibles;
    private GoogleMap mapa;
    /**
     * Refilled in place by each load and read by pintarMarcadores; it stays empty until the first
     * successful answer, so a map that is ready early draws no markers.
     */
    private final ArrayList<Solicitud> listadoSolicitudes = new ArrayList<>();
    private gestionSharedPreferences sharedPreferences;
    /**
     * One receiver serves all three actions; building it once in onCreate lets onResume and
     * onPause register and unregister the very same object.
     */
    private BroadcastReceiver broadcast_receiver_update;

    public ServiciosDisponibles() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request headers read codMensajero and MyToken from these preferences on every load.
        sharedPreferences = new gestionSharedPreferences(getActivity().getApplicationContext());
        broadcast_receiver_update = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The pushes carry a message; update_screen_mensajero carries none.
                if (intent.getStringExtra("message") != null) {
                    new AlertasErrores("" + intent.getStringExtra("message"), getView(), getActivity());
                }
                // Every broadcast, with or without a message, reloads the list, and that reload
                // checks the operative state again.
                cargarSolicitudes();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_servicios_disponibles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlInfoSolicitud = view.findViewById(R.id.rlInfoSolicitud);
        txtInfoSolicitud = view.findViewById(R.id.txtInfoSolicitud);
        numServiciosDisponibles = view.findViewById(R.id.numServiciosDisponibles);
        // One listener instance is shared by the six views below.
        OverlayClickListener overlay = new OverlayClickListener(this);
        view.findViewById(R.id.llCabeceraDisponibles).setOnClickListener(overlay);
        view.findViewById(R.id.labelDisponibles).setOnClickListener(overlay);
        numServiciosDisponibles.setOnClickListener(overlay);
        rlInfoSolicitud.setOnClickListener(overlay);
        view.findViewById(R.id.imgInfoSolicitud).setOnClickListener(overlay);
        txtInfoSolicitud.setOnClickListener(overlay);
        // Without Google Play services the map never answers, and no marker is drawn.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_disponibles);
        // The map may answer before or after the first load does, and onMapReady draws whatever
        // the list holds by then, so the markers appear in either order.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Two local actions and one global action share the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcast_receiver_update,
                new IntentFilter("update_screen_codigo_rojo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcast_receiver_update,
                new IntentFilter("pushSerMensajero"));
        // The global action goes through the activity rather than the local manager, so onPause
        // has to unregister it there as well.
        getActivity().registerReceiver(broadcast_receiver_update, new IntentFilter("update_screen_mensajero"));
        // Reloading on every resume covers updates sent while the receiver was unregistered.
        cargarSolicitudes();
    }

    @Override
    public void onPause() {
        super.onPause();
        // One call on the local manager drops the receiver from both local actions.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcast_receiver_update);
        getActivity().unregisterReceiver(broadcast_receiver_update);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load that answers after the fragment is gone would touch its views.
        ControllerSingleton.getInstance().cancelPendingReq("getSolicitudesDisponibles");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field so that later loads can redraw; until this runs, pintarMarcadores
        // returns without drawing.
        mapa = googleMap;
        mapa.setOnMapClickListener(new MapClickListener(this));
        mapa.setOnMarkerClickListener(new MarkerClickListener(this));
        mapa.setOnInfoWindowClickListener(new MarkerInfoWindowClickListener(this));
        pintarMarcadores();
    }

    /** Only an operative messenger gets the requests, as in the other lists of the messenger. */
    private void cargarSolicitudes() {
        // Checked on every load, so any reload after the operative state is switched off empties
        // the map.
        if (ControllerSingleton.isOperativoMensajero()) {
            WebServiceGetSolicitudesDisponibles();
        } else {
            // Clearing the list before pintarMarcadores removes every marker, because the map is
            // cleared and redrawn from an empty list.
            listadoSolicitudes.clear();
            numServiciosDisponibles.setText("");
            pintarMarcadores();
            mostrarInfo("Activa tu estado operativo para ver las solicitudes disponibles.");
        }
    }

    private void mostrarInfo(String texto) {
        txtInfoSolicitud.setText(texto);
        rlInfoSolicitud.setVisibility(View.VISIBLE);
    }

    private void WebServiceGetSolicitudesDisponibles() {
        // vars.ipServer is read when the load starts, so the request goes to whatever address it
        // holds at that moment.
        String url = vars.ipServer.concat("/ws/getSolicitudesDisponibles");
        JsonObjectRequest getSolicitudes = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    // Cleared first so that a false status leaves no old requests; on a
                    // JSONException, the requests parsed before the error stay in the list and are
                    // drawn.
                    listadoSolicitudes.clear();
                    try {
                        if (response.getBoolean("status")) {
                            // The count shown is the message field, not the size of lista.
                            numServiciosDisponibles.setText("" + response.getString("message"));
                            JSONArray lista = response.getJSONArray("lista");
                            for (int i = 0; i < lista.length(); i++) {
                                // ListadoSolicitudesDisponibles.leerSolicitud reads each entry, so
                                // both screens build a Solicitud the same way.
                                listadoSolicitudes.add(ListadoSolicitudesDisponibles.leerSolicitud(lista.getJSONObject(i)));
                            }
                            mostrarInfo("Toca un punto de recogida para ver sus solicitudes.");
                        } else {
                            numServiciosDisponibles.setText("0");
                            mostrarInfo("No hay solicitudes disponibles por ahora.");
                        }
                    } catch (JSONException e) {
                        mostrarError(e.getMessage());
                    }
                    // Runs after success, a false status and a parse error alike.
                    pintarMarcadores();
                }, error -> mostrarError("Error de red, contacte a su proveedor de servicios.")) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=");
                // The "" + turns a missing key into the text "null" rather than a null header
                // value.
                headers.put("codMensajero", "" + sharedPreferences.getString("codMensajero"));
                headers.put("MyToken", "" + sharedPreferences.getString("MyToken"));
                return headers;
            }
        };
        // The tag is the one that onDestroy cancels.
        ControllerSingleton.getInstance().addToReqQueue(getSolicitudes, "getSolicitudesDisponibles");
        getSolicitudes.setShouldCache(false);
        // A 20000 ms timeout with Volley's default retry count and backoff multiplier.
        getSolicitudes.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void mostrarError(String mensaje) {
        // The theme wrapper gives the dialog AlertDialogTheme, and DialogClickListener handles the
        // Aceptar button.
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme))
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", new DialogClickListener(this))
                .show();
    }

    /** One marker per pickup point, once both the map and the list are there. */
    private void pintarMarcadores() {
        if (mapa == null) {
            return;
        }
        // Removes every marker before redrawing, so the map matches the current list.
        mapa.clear();
        // Keys are the raw latitude and longitude strings joined by a comma, so "4.6,-74.1" and
        // "4.60,-74.1" count as two points even though they parse to one position.
        Set<String> puntos = new HashSet<>();
        for (Solicitud solicitud : listadoSolicitudes) {
            // add returns false for a point already seen, so only the first Solicitud at each
            // point gets a marker.
            if (puntos.add(solicitud.getLatRecogida() + "," + solicitud.getLonRecogida())) {
                marker = mapa.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(solicitud.getLatRecogida()),
                                Double.parseDouble(solicitud.getLonRecogida())))
                        .title(solicitud.getDirRecogida())
                        .snippet(solicitud.getNomCiudadRecogida()));
                // Makes the Solicitud reachable from the marker through getTag.
                marker.setTag(solicitud);
            }
        }
    }
}
