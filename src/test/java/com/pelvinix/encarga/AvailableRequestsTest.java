/*
 * Exercises the courier side of the app against the local backend: login, the start screen's map
 * with one marker per pickup point, the list of available requests at a point, taking a request
 * (both when it is still free and when another courier got there first), the jump to a service the
 * courier already runs, and card reuse in the detail adapter. FakeMap stands in for the map on the
 * start screen, recording the markers the screen adds and the listeners it sets, so a test can
 * read marker tags and fire listeners itself. Tests change what the backend serves by writing into
 * backend.state() and then make the screen reload through a push, a broadcast or a tap. Each wait
 * goes through await, which keeps idling the main looper until the answer from the server has
 * arrived.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzaj;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelvinix.encarga.activity.DetalleSolicitud;
import com.pelvinix.encarga.activity.ListadoSolicitudesDisponibles;
import com.pelvinix.encarga.activity.Login;
import com.pelvinix.encarga.activity.Novedades;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.adapter.SolicitudDetalleAdapter;
import com.pelvinix.encarga.beans.Solicitud;
import com.pelvinix.encarga.fcm.MyFirebaseMessagingService;
import com.pelvinix.encarga.fragment.mensajero.ServiciosDisponibles;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs under Robolectric, so activities, dialogs, services and the main looper are shadowed;
 * AppTestBase starts the backend anew before each test and stops it after.
 */
@RunWith(RobolectricTestRunner.class)
public class AvailableRequestsTest extends AppTestBase {

    /**
     * Play services are absent, so the map never reaches the screen: this GoogleMap stands on a
     * delegate that keeps the markers (with their tags) and the listeners that the screen gives it.
     */
    private static final class FakeMap {
        /**
         * Holds every marker handed out by addMarker, in the order added; it is emptied when the
         * screen calls clear, so its size is the count of markers the screen last drew.
         */
        final List<zzt> markers = new ArrayList<>();
        /**
         * Keyed by the delegate's method name, for example "setOnMarkerClickListener", holding
         * that call's first argument; a later call of the same setter replaces the earlier
         * listener.
         */
        final Map<String, Object> listeners = new HashMap<>();
        /**
         * Markers on which the screen called hideInfoWindow, in call order and with repeats, so a
         * test can count them.
         */
        final List<zzt> hidden = new ArrayList<>();
        /**
         * Delegate calls that this lambda answers with null get the defaults that stub supplies: a
         * quiet interface, zero, false or null.
         */
        final GoogleMap map = new GoogleMap(stub(IGoogleMapDelegate.class, (name, args) -> {
            if (name.equals("addMarker")) {
                // One-element arrays let the marker's own lambda store its tag and refer to
                // itself, since a lambda can only capture effectively final locals.
                Object[] tag = new Object[1];
                zzt[] marker = new zzt[1];
                // Each marker keeps the first argument of its zze call and hands it back on zzk;
                // any other call answers null and falls to the stub's defaults.
                marker[0] = stub(zzt.class, (markerName, markerArgs) -> {
                    if (markerName.equals("zze")) {
                        tag[0] = markerArgs[0];
                    } else if (markerName.equals("hideInfoWindow")) {
                        // marker[0] is already set here, because stub returns before the screen
                        // can make any call on the marker.
                        hidden.add(marker[0]);
                    }
                    return markerName.equals("zzk") ? tag[0] : null;
                });
                markers.add(marker[0]);
                return marker[0];
            }
            // clear empties only the markers; the listeners stay, as the screen sets them once and
            // then redraws.
            if (name.equals("clear")) {
                markers.clear();
            } else if (name.startsWith("setOn")) {
                listeners.put(name, args[0]);
            }
            // For addMarker the return above comes first; every other call ends here and takes the
            // stub's default.
            return null;
        }));

        /**
         * Wraps the raw marker in a Marker to read the tag the screen set; the index is into the
         * current markers, so it throws if fewer are drawn.
         */
        Solicitud tag(int i) {
            return (Solicitud) new Marker(markers.get(i)).getTag();
        }

        /**
         * Calls the registered marker-click listener as the map would, then idles the looper so
         * work the screen posts, such as starting an activity, runs; a NullPointerException
         * follows if the screen set no such listener.
         */
        void tapMarker(int i) throws Exception {
            ((zzar) listeners.get("setOnMarkerClickListener")).zza(markers.get(i));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Linear scan of the backend's servicios array; it returns the live record, so tests write
     * into it to change what the next server call answers, and null when no record has the code.
     */
    private JSONObject record(String codSolicitud) throws Exception {
        for (int i = 0; i < backend.state().getJSONArray("servicios").length(); i++) {
            JSONObject record = backend.state().getJSONArray("servicios").getJSONObject(i);
            if (record.getString("codSolicitud").equals(codSolicitud)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Gives the record a courier code plus the two state fields the tests use to mark a request as
     * taken; for example, after takenBy("3", "202") request 3 is gone from the map once it
     * reloads.
     */
    private void takenBy(String codSolicitud, String codMensajero) throws Exception {
        record(codSolicitud).put("codMensajero", codMensajero).put("indEstado", "2").put("codEstado", "4");
    }

    /** Logs the courier in, leaving his session in the preferences. */
    private void loggedIn() throws Exception {
        // Popping the started intent keeps Principal out of later checks on the next started
        // activity; only the session the login saved is wanted.
        Login login = login(COURIER, "mensajero123");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
    }

    /** Hands the courier's start screen a map and waits for the markers of the seed requests. */
    private FakeMap courierMap(Principal principal) throws Exception {
        // The cast throws if the courier's start screen placed some other fragment in
        // frame_container.
        ServiciosDisponibles servicios = (ServiciosDisponibles) principal.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        FakeMap map = new FakeMap();
        // Markers only follow the server's answer, which is why the wait is for two: one for the
        // shared point of requests 1 and 2 and one for request 3.
        servicios.onMapReady(map.map);
        await(() -> map.markers.size() == 2);
        return map;
    }

    /** The list at the first seed pickup point, where requests 1 and 2 wait. */
    private ListadoSolicitudesDisponibles listAtFirstPoint(int expected) throws Exception {
        // Coordinates travel as strings, the same extras the marker tap is checked to produce.
        Intent intent = new Intent().putExtra("latServicio", "4.6868").putExtra("lonServicio", "-74.0494");
        // setClassName gives the intent the list's component, as a real start from the map would.
        ListadoSolicitudesDisponibles list = Robolectric.buildActivity(ListadoSolicitudesDisponibles.class,
                intent.setClassName("com.pelvinix.encarga", ListadoSolicitudesDisponibles.class.getName())).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view_disponibles);
        // With expected 2 the wait matches the seed; after request 1 is taken, 1 is expected.
        await(() -> recycler.getAdapter().getItemCount() == expected);
        return list;
    }

    @Test
    public void theStartScreenPutsOneMarkerPerPickupPointAndReloadsOnItsBroadcasts() throws Exception {
        // Operative first, or the start screen shows the prompt to go operative instead of loading
        // any request, as the next test shows.
        ControllerSingleton.setIsOperativoMensajero(true);
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        FakeMap map = courierMap(principal);

        // Requests 1 and 2 share a pickup point; 3 is scheduled; 4 and 5 are taken.
        assertEquals("1", map.tag(0).getCodSolicitud());
        assertEquals("Calle 100 # 15-20", map.tag(0).getDirRecogida());
        assertEquals("3", map.tag(1).getCodSolicitud());
        assertEquals("1", map.tag(1).getIndProgramado());

        // A copy of request 1 under code 6 with a different latOrigen forms a new pickup point, so
        // the map should go from 2 to 3 markers; every other field stays as in request 1.
        JSONObject nueva = new JSONObject(record("1").toString()).put("codSolicitud", "6").put("latOrigen", "4.7");
        backend.state().getJSONArray("servicios").put(nueva);
        // In the foreground the push reaches the open screen; ClientServicesTest shows that with
        // no process listed it becomes a notification.
        inForeground(true);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push("pushSerMensajero", "11001"));
        await(() -> map.markers.size() == 3);

        // Request 3 leaves the available set, and the screen's broadcast reload drops its marker:
        // 3 becomes 2.
        takenBy("3", "202");
        principal.sendBroadcast(new Intent("update_screen_mensajero"));
        await(() -> map.markers.size() == 2);
    }

    @Test
    public void aMarkerOpensTheRequestsAtItsPointOnlyForAnOperativeCourier() throws Exception {
        ControllerSingleton.setIsOperativoMensajero(true);
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        FakeMap map = courierMap(principal);

        // Marker 0 is the point shared by requests 1 and 2, so the list it opens must hold both.
        map.tapMarker(0);
        Intent started = shadowOf(principal).getNextStartedActivity();
        assertEquals(ListadoSolicitudesDisponibles.class.getName(), started.getComponent().getClassName());
        assertEquals("4.6868", started.getStringExtra("latServicio"));
        assertEquals("-74.0494", started.getStringExtra("lonServicio"));
        listAtFirstPoint(2);

        // The marker tap shows the info panel; a click on empty map hides it.
        View info = principal.findViewById(R.id.rlInfoSolicitud);
        assertEquals(View.VISIBLE, info.getVisibility());
        ((zzaj) map.listeners.get("setOnMapClickListener")).onMapClick(new LatLng(4.6, -74.0));
        assertEquals(View.GONE, info.getVisibility());
        ((zzab) map.listeners.get("setOnInfoWindowClickListener")).zze(map.markers.get(0));
        assertEquals(1, map.hidden.size());
        assertSame(map.markers.get(0), map.hidden.get(0));

        // Not operative: the tap rebuilds the screen, which then shows no request.
        ControllerSingleton.setIsOperativoMensajero(false);
        // With the flag off the tap starts nothing and clears the map instead.
        map.tapMarker(0);
        assertNull(shadowOf(principal).getNextStartedActivity());
        assertTrue(map.markers.isEmpty());
        assertEquals("Activa tu estado operativo para ver las solicitudes disponibles.",
                text(principal, R.id.txtInfoSolicitud));
    }

    @Test
    public void takingARequestOpensItsDetailAndItLeavesTheAvailableList() throws Exception {
        loggedIn();
        ListadoSolicitudesDisponibles list = listAtFirstPoint(2);

        // take lays the list out, taps row 0 and confirms the dialog.
        take(list, 0);
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent detalle = shadowOf(list).getNextStartedActivity();
        assertEquals(DetalleSolicitud.class.getName(), detalle.getComponent().getClassName());
        assertTrue(list.isFinishing());
        // 201 is the code written for the logged-in courier; with request 1 taken, the point's
        // list now holds one request.
        assertEquals("201", record("1").getString("codMensajero"));
        listAtFirstPoint(1);

        // The detail reads this caller's spellings, codGuia and añoServicio, and leads on to Novedades.
        DetalleSolicitud screen = Robolectric.buildActivity(DetalleSolicitud.class, detalle).setup().get();
        assertEquals("1", text(screen, R.id.numSolicitudDetalle));
        assertEquals("10001", text(screen, R.id.numGuiaDetalle));
        assertEquals("2026", text(screen, R.id.anioDetalle));
        assertEquals("Calle 100 # 15-20", text(screen, R.id.dirOrigenDetalle));
        // Novedades gets the guide and service codes from the taken request's record.
        screen.findViewById(R.id.buttonNovedadesDetalle).performClick();
        Intent novedades = shadowOf(screen).getNextStartedActivity();
        assertEquals(Novedades.class.getName(), novedades.getComponent().getClassName());
        assertEquals("10001", novedades.getStringExtra("codGuia"));
        assertEquals("5001", novedades.getStringExtra("codServicio"));
    }

    @Test
    public void takingARequestAnotherCourierTookShowsTheMessageAndReloads() throws Exception {
        loggedIn();
        ListadoSolicitudesDisponibles list = listAtFirstPoint(2);
        // The list was loaded before this, so it still shows request 1 while the backend already
        // has it under courier 202.
        takenBy("1", "202");

        take(list, 0);
        // The refusal comes back over Volley, so the wait polls the latest dialog until its
        // message matches.
        await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("La solicitud ya no está disponible."));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView recycler = list.findViewById(R.id.recycler_view_disponibles);
        await(() -> recycler.getAdapter().getItemCount() == 1);
        // After the OK the list reloads to one request and starts no detail; the record keeps the
        // other courier.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("202", record("1").getString("codMensajero"));
    }

    @Test
    public void aCourierWithAnActiveServiceIsTakenToIt() throws Exception {
        // Request 1 already belongs to courier 201 before login, so Principal is expected to send
        // him on to its detail on its own.
        takenBy("1", "201");
        ActivityController<Principal> controller = principalController(COURIER, "mensajero123");
        Principal principal = controller.get();

        await(() -> shadowOf(principal).peekNextStartedActivity() != null);
        Intent detalle = shadowOf(principal).getNextStartedActivity();
        assertEquals(DetalleSolicitud.class.getName(), detalle.getComponent().getClassName());
        // Principal spells the guide numGuia.
        DetalleSolicitud screen = Robolectric.buildActivity(DetalleSolicitud.class, detalle).setup().get();
        assertEquals("1", text(screen, R.id.numSolicitudDetalle));
        assertEquals("10001", text(screen, R.id.numGuiaDetalle));
        assertEquals("Carrera 7 # 32-16", text(screen, R.id.dirDestinoDetalle));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonNovedadesDetalle).getVisibility());

        // He leaves the app, and opening it again, the kept session takes him back to his service.
        controller.pause().stop().saveInstanceState(new Bundle());
        // With the session kept, Login skips the form and starts Principal directly, which next
        // asserts.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        Principal reopened = next(again, Principal.class);
        await(() -> shadowOf(reopened).peekNextStartedActivity() != null);
        Intent back = shadowOf(reopened).getNextStartedActivity();
        assertEquals(DetalleSolicitud.class.getName(), back.getComponent().getClassName());
        assertEquals("10001", back.getStringExtra("numGuia"));
    }

    @Test
    public void aReusedCardDropsTheScheduledBackgroundAndAZeroCostCentreHidesIt() throws Exception {
        // A detail screen with no extras serves only as the adapter's context.
        Activity activity = Robolectric.buildActivity(DetalleSolicitud.class).setup().get();
        ArrayList<Solicitud> lista = new ArrayList<>();
        // Both records get indNivel0 "0" so that field is the same for both cards; only the
        // scheduled flag and nomCliente differ.
        lista.add(ListadoSolicitudesDisponibles.leerSolicitud(record("3").put("indNivel0", "0")));
        lista.add(ListadoSolicitudesDisponibles.leerSolicitud(record("1").put("indNivel0", "0").put("nomCliente", "0")));
        SolicitudDetalleAdapter adapter = new SolicitudDetalleAdapter(activity, lista, item -> { });
        // One holder is created and bound twice, which is how a RecyclerView reuses a card.
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.TYPE_SOLICITUD);
        View fondo = card.itemView.findViewById(R.id.llSolicitudDetalle);
        View centroCosto = card.itemView.findViewById(R.id.linearCentroCostoDetailSolicitud);

        // Request 3, the scheduled one, is bound first; the second bind has to undo its background
        // and reshow nothing, or the reused card would keep them.
        adapter.onBindViewHolder(card, 0);
        assertEquals(View.VISIBLE, centroCosto.getVisibility());
        adapter.onBindViewHolder(card, 1);
        assertEquals(Color.WHITE, ((ColorDrawable) fondo.getBackground()).getColor());
        assertEquals(View.GONE, centroCosto.getVisibility());
    }
}
