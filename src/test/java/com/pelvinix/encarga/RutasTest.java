/*
 * Covers the courier's Rutas list and the DetalleRuta screen against the fake backend. The tests
 * list three pickup points with state-colored labels, report an arrival once a location fix
 * exists, remove location updates when the screen is destroyed, report a departure with
 * temperature samples, and refuse out-of-range temperatures. The helpers build on each other.
 * openRutas sets up Principal; rows lays the RecyclerView out until its children exist; openRow
 * taps a child and builds DetalleRuta from the intent Principal started; located hands that screen
 * a fixed location. What was sent is then read back from the backend's rutas and recogidas arrays.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.activity.detalleRuta.DetalleRuta;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RutasTest extends AppTestBase {

    /**
     * Kept in a field so that later steps, such as delivering DetalleRuta's result, reach the
     * Principal that openRutas created.
     */
    private Principal principal;
    /**
     * The intent Principal started for the tapped row; receiveResult needs it to route
     * DetalleRuta's result back to Principal.
     */
    private Intent opened;
    /**
     * Controller of the detail screen, kept so a test can drive it through pause, stop and destroy
     * after openRow returns.
     */
    private ActivityController<DetalleRuta> screen;

    /** Logs the courier in and opens Rutas from the drawer, operative or not. */
    private void openRutas(boolean operativo) throws Exception {
        principal = loginToPrincipal(COURIER, "mensajero123");
        NavigationView nav = principal.findViewById(R.id.nav_view);
        ((Switch) nav.getHeaderView(0).findViewById(R.id.switchOperativo)).setChecked(operativo);
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_rutas));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows that the list shows, laid out. */
    private RecyclerView rows(int count) throws Exception {
        // A RecyclerView only creates child views during a layout pass, which Robolectric does not
        // run on its own here.
        RecyclerView list = principal.findViewById(R.id.recycler_view_rutas);
        await(() -> {
            // Measuring and laying out at a fixed 1080x1920 inside the awaited condition repeats
            // the pass on every poll, so rows bound after a late response are still counted.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == count;
        });
        return list;
    }

    /** Taps a row and opens the DetalleRuta it starts, with location allowed and a fix handed in. */
    private DetalleRuta tapRow(int position) throws Exception {
        return located(openRow(position));
    }

    /** Taps a row and opens the DetalleRuta it starts, with location allowed and no fix yet. */
    private DetalleRuta openRow(int position) throws Exception {
        // Waits for exactly three laid-out rows before tapping, so positions 0 to 2 are valid
        // indexes.
        rows(3).getChildAt(position).performClick();
        opened = shadowOf(principal).getNextStartedActivity();
        // Location permissions are granted before DetalleRuta is built, so they are already in
        // place when its setup runs create, start and resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(DetalleRuta.class, opened).setup();
        return screen.get();
    }

    /** Hands the screen a fix, as the fused provider would deliver one. */
    private static DetalleRuta located(DetalleRuta detalle) {
        // The fix 4.6097, -74.0817 is what the arrival and departure tests later find in the
        // backend as latLlegada, lonLlegada and latSalida.
        Location here = new Location("fused");
        here.setLatitude(4.6097);
        here.setLongitude(-74.0817);
        detalle.onLocationChanged(here);
        return detalle;
    }

    /** Collected, three Ambiente samples at this temperature, and taps "Reportar salida". */
    private static void reportAmbiente(DetalleRuta detalle, String temperature) {
        // The steps mark the pickup as collected, enter 3 Ambiente samples, choose the sample
        // radio button, and then fill in the temperature, 2 orders and an observation.
        detalle.findViewById(R.id.radioButtonSi).performClick();
        ((EditText) detalle.findViewById(R.id.editTextAmbiente)).setText("3");
        detalle.findViewById(R.id.radioAmbienteMuestra).performClick();
        ((EditText) detalle.findViewById(R.id.editTextAmbiente1525)).setText(temperature);
        ((EditText) detalle.findViewById(R.id.editTextCantidadOrdenes)).setText("2");
        ((EditText) detalle.findViewById(R.id.observaciones)).setText("Neveras & cajas");
        // The observation contains an ampersand, which the departure test expects back unchanged
        // in obsRecogida.
        detalle.findViewById(R.id.buttonReportarSalida).performClick();
    }

    private static AlertDialog dialogSaying(String message) throws Exception {
        // Matches only a dialog that is showing and whose message equals the text exactly;
        // String.valueOf turns a null message into "null", so the poll never throws while a
        // message is unset.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void accept(AlertDialog dialog) {
        // Idling after the click runs what the button left on the main looper, for example the
        // finish that the departure test then checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject point(String codPunto) throws Exception {
        JSONArray rutas = backend.state().getJSONArray("rutas");
        // The loop has no end condition: a codPunto that is absent runs i past the array, and
        // getJSONObject then throws JSONException, which fails the test.
        for (int i = 0; ; i++) {
            if (rutas.getJSONObject(i).getString("codPunto").equals(codPunto)) {
                return rutas.getJSONObject(i);
            }
        }
    }

    @Test
    public void theListShowsTheCourierPointsOnceOperative() throws Exception {
        openRutas(false);
        // Not operative, the screen shows the empty-state layout instead of rows.
        assertEquals(View.VISIBLE, principal.findViewById(R.id.relativeLayoutSinServiciosEjecucion).getVisibility());

        ((Switch) ((NavigationView) principal.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.switchOperativo)).setChecked(true);
        // After turning operative on, the refresh action is used to load the points.
        shadowOf(principal).clickMenuItem(R.id.action_actualizar);

        RecyclerView list = rows(3);
        assertEquals("3", ((TextView) principal.findViewById(R.id.numServiciosEjecucion)).getText().toString());
        View first = list.getChildAt(0);
        assertEquals("1. Punto de Recogida", text(first, R.id.lbl_punto_recogida));
        assertEquals("Laboratorio Central", text(first, R.id.lbl_nom_recogida));
        assertEquals("Calle 26 # 30-15, Bogotá", text(first, R.id.lbl_direccion));
        assertEquals("Salida Reportada", text(first, R.id.lbl_estado_recogida));
        // One expected state color per row. Backend codEstado 3 shows "Salida Reportada" in blue,
        // 2 green and 1 gray, which matches points 602 (2) and 603 (1) in the later tests.
        int[] colors = {R.color.colorAzulDicmax, R.color.verdeNotificacion, R.color.colorEditTextGris};
        for (int i = 0; i < 3; i++) {
            assertEquals(principal.getColor(colors[i]), ((TextView) list.getChildAt(i)
                    .findViewById(R.id.lbl_estado_recogida)).getCurrentTextColor());
        }
        assertEquals("3. Punto de Recogida", text(list.getChildAt(2), R.id.lbl_punto_recogida));
        assertEquals("Centro Médico Sur", text(list.getChildAt(2), R.id.lbl_nom_recogida));
    }

    @Test
    public void anArrivalWithTheLocationIsReportedAndThePointShowsArrived() throws Exception {
        openRutas(true);
        // openRow is used, not tapRow, so the screen starts with no fix for the first tap.
        DetalleRuta detalle = openRow(2);
        assertEquals("Centro Médico Sur", ((TextView) detalle.findViewById(R.id.lbl_nom_recogida_detalle)).getText().toString());
        // Tapped before any fix has come, nothing is sent.
        detalle.findViewById(R.id.buttonReportarLlegada).performClick();
        // Point 603 still has codEstado 1, so the tap before any fix changed nothing in the
        // backend.
        assertEquals("1", point("603").getString("codEstado"));

        located(detalle).findViewById(R.id.buttonReportarLlegada).performClick();
        // The report shows its wait dialog while it is sent.
        assertEquals("Reportando, un momento...", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Waits for the success dialog and accepts it before reading the backend.
        accept(dialogSaying("Reporte de ruta éxitoso."));

        // The arrival moves point 603 from state 1 to 2, and the third recogida, matched by
        // codRecogida, holds the fix's coordinates.
        JSONObject point = point("603");
        assertEquals("2", point.getString("codEstado"));
        JSONObject recogida = backend.state().getJSONArray("recogidas").getJSONObject(2);
        assertEquals(point.getString("codRecogida"), recogida.getString("codRecogida"));
        assertEquals("4.6097", recogida.getString("latLlegada"));
        assertEquals("-74.0817", recogida.getString("lonLlegada"));
        assertEquals("Llegada Reportada", ((TextView) detalle.findViewById(R.id.lbl_estado_recogida_detalle)).getText().toString());
        // The arrival time shown on screen is the backend's fecLlegada for this point, compared as
        // text.
        assertEquals(point.getString("fecLlegada"), ((TextView) detalle.findViewById(R.id.lbl_fecha_llegada_detalle)).getText().toString());
        assertEquals(View.GONE, detalle.findViewById(R.id.buttonReportarLlegada).getVisibility());
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.buttonReportarSalida).getVisibility());
    }

    @Test
    public void theLocationUpdatesAskedForWithNoCachedFixEndWithThePoint() throws Exception {
        openRutas(true);
        DetalleRuta detalle = openRow(2);
        LocationManager locations = (LocationManager) detalle.getSystemService(Context.LOCATION_SERVICE);

        // The GoogleMap is built on a stub delegate whose handler returns null for every call, so
        // onMapReady runs without a real map. Because no fix was handed in, a location listener
        // must be registered with LocationManager, and destroying the screen must remove it.
        detalle.onMapReady(new GoogleMap(stub(IGoogleMapDelegate.class, (name, args) -> null)));
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aDepartureWithValidValuesIsReportedAndThePointShowsDone() throws Exception {
        openRutas(true);
        // Point 602 already has an arrival (state 2), so the departure button is visible.
        DetalleRuta detalle = tapRow(1);
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.buttonReportarSalida).getVisibility());

        // 20 lies inside the 15 to 25 range, so the departure is accepted.
        reportAmbiente(detalle, "20");
        accept(dialogSaying("Salida reportada: Clínica del Norte."));

        // Accepting the confirmation finishes the detail screen.
        assertTrue(detalle.isFinishing());
        assertEquals("3", point("602").getString("codEstado"));
        // The second recogida holds the departure's values: the form entries, together with the
        // latitude from the fix.
        JSONObject recogida = backend.state().getJSONArray("recogidas").getJSONObject(1);
        assertEquals("1", recogida.getString("indRecogio"));
        assertEquals("3", recogida.getString("numAmbiente"));
        assertEquals("2", recogida.getString("indAmbiente"));
        assertEquals("20", recogida.getString("temAmbiente"));
        assertEquals("2", recogida.getString("numOrdenes"));
        assertEquals("Neveras & cajas", recogida.getString("obsRecogida"));
        assertEquals("4.6097", recogida.getString("latSalida"));

        // The cancelled result delivered to Principal is enough for the list to show point 602 as
        // "Salida Reportada" in blue.
        shadowOf(principal).receiveResult(opened, Activity.RESULT_CANCELED, null);
        RecyclerView list = rows(3);
        assertEquals("Salida Reportada", text(list.getChildAt(1), R.id.lbl_estado_recogida));
        assertEquals(principal.getColor(R.color.colorAzulDicmax), ((TextView) list.getChildAt(1)
                .findViewById(R.id.lbl_estado_recogida)).getCurrentTextColor());
    }

    @Test
    public void aTemperatureOutOfRangeIsRefusedAndNothingIsSent() throws Exception {
        openRutas(true);
        DetalleRuta detalle = tapRow(1);

        // 30 is above the 25 upper bound, so the form must be refused.
        reportAmbiente(detalle, "30");

        dialogSaying("Por favor, diligenciar la temperatura *Ambiente en el rango establecido de (15° a 25°) grados.");
        // The refused temperature field is cleared.
        assertEquals("", ((EditText) detalle.findViewById(R.id.editTextAmbiente1525)).getText().toString());
        // The sleep and idle give any late request time to land before the checks that nothing was
        // sent: state still 2 and no fecSalida.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detalle.isFinishing());
        assertEquals("2", point("602").getString("codEstado"));
        assertFalse(backend.state().getJSONArray("recogidas").getJSONObject(1).has("fecSalida"));

        // A lone minus sign in the frozen temperature is blanked on leaving it, and refused.
        ((EditText) detalle.findViewById(R.id.editTextAmbiente1525)).setText("20");
        ((EditText) detalle.findViewById(R.id.editTextCongelado)).setText("2");
        // With the frozen sample option chosen, the test moves on to editTextAmbiente1030, whose
        // range is -10 to 30.
        detalle.findViewById(R.id.radioCongeladoMuestra).performClick();
        EditText congelado = detalle.findViewById(R.id.editTextAmbiente1030);
        congelado.setText("-");
        congelado.clearFocus();
        assertEquals("", congelado.getText().toString());
        // The lone "-" is typed again and submitted without leaving the field, so it is the submit
        // check itself that refuses it.
        congelado.setText("-");
        detalle.findViewById(R.id.buttonReportarSalida).performClick();
        dialogSaying("Por favor, diligenciar la temperatura *Congelado en el rango establecido de (-10° a 30°) grados.");
        assertEquals("2", point("602").getString("codEstado"));
    }
}
