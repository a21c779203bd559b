/*
 * Drives the courier's service screens under Robolectric against a backend whose JSON state the
 * tests read and edit. The screens covered are the scheduled, in-progress and attended lists in
 * Principal, state and novelty reporting through Novedades and NovedadServicio, delivery proof,
 * and the detail and trace screens. Most tests log in as COURIER, turn the drawer header's
 * operative switch on and pick a drawer item, then idle the main looper and await the list's count
 * before reading rows. Assertions check both the UI (rows, visibility, started intents, dialogs)
 * and the service records, which are found by codServicio. Some tests hold the backend's lock so
 * that its answer arrives after the screen was left or destroyed.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.activity.DetalleServicioMensajero;
import com.pelvinix.encarga.activity.DetalleSolicitud;
import com.pelvinix.encarga.activity.NovedadServicio;
import com.pelvinix.encarga.activity.Novedades;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.activity.TrazabilidadServicio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Robolectric runs the activities, dialogs and main looper inside the JVM, so work posted to the
 * looper only runs when a test idles it.
 */
@RunWith(RobolectricTestRunner.class)
public class CourierServicesTest extends AppTestBase {

    /** The courier, logged in and operative, on the drawer's list. */
    private Principal courierOn(int drawerItem) throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        NavigationView nav = principal.findViewById(R.id.nav_view);
        ((Switch) nav.getHeaderView(0).findViewById(R.id.switchOperativo)).setChecked(true);
        // The switch is checked before the item is selected. If the item is selected while the
        // courier is not operative, the list stays empty, as aCourierNotOperativeGetsNoList shows.
        principal.onNavigationItemSelected(nav.getMenu().findItem(drawerItem));
        // Idling runs the work posted by the drawer selection. The list itself may still be
        // loading, so callers await its count afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return principal;
    }

    /** The list's row, laid out so that it can be read and tapped. */
    private static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // The recycler is not laid out on its own here. Measuring and laying it out at a fixed 480
        // by 2000 px makes it bind holders for the positions that fit, so the lookup below can
        // find them.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        // Null when the position has no bound holder, for example when it lies past the adapter's
        // end or below the 2000 px height.
        return holder == null ? null : holder.itemView;
    }

    private static int count(Activity activity, int list) {
        // Reads the adapter's item count, not the bound views, so it needs no layout. It throws a
        // NullPointerException if no adapter has been set yet.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * Scans the servicios array in order and returns the first object whose codServicio matches.
     * Tests put fields on the returned object to shape what the screens are served, and read it
     * back to check what the app stored.
     */
    private JSONObject record(String codServicio) throws JSONException {
        JSONArray records = backend.state().getJSONArray("servicios");
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("codServicio").equals(codServicio)) {
                return records.getJSONObject(i);
            }
        }
        // Null when no service has that code. Callers then fail with a NullPointerException on
        // their next get or put.
        return null;
    }

    /**
     * Counts the logServicios entries for one service. An entry without codServicio makes
     * getString throw a JSONException.
     */
    private int logRows(String codServicio) throws JSONException {
        JSONArray log = backend.state().getJSONArray("logServicios");
        int rows = 0;
        for (int i = 0; i < log.length(); i++) {
            rows += log.getJSONObject(i).getString("codServicio").equals(codServicio) ? 1 : 0;
        }
        return rows;
    }

    private static String latestMessage() {
        ShadowAlertDialog latest = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Returns an empty string when there is no dialog or it has no message, so await
        // conditions can call equals or startsWith without a null check.
        return latest == null || latest.getMessage() == null ? "" : latest.getMessage().toString();
    }

    /**
     * Clicks the positive button of the most recent dialog, then idles so that the work its
     * listener posts runs before the test continues.
     */
    private static void accept() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Novedades for the in-progress service 5004, opened from the courier's list with its states. */
    private Novedades novedadesOfTheServiceInProgress(Principal principal) throws Exception {
        // The in-progress list must hold exactly the one service before its first row is tapped.
        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 1);
        row(principal, R.id.recycler_view_servicios_ejecucion, 0).findViewById(R.id.cardViewServicio).performClick();
        Novedades novedades = next(principal, Novedades.class);
        // The states list of Novedades loads asynchronously, and pick needs its rows bound.
        await(() -> count(novedades, R.id.recycler_view_empresas) > 0);
        return novedades;
    }

    /** Taps the row named so in a states or novelties list. */
    private static void pick(Novedades novedades, String nomEstado) {
        // row() lays the list out again on each pass. Names are matched exactly against
        // nombreEstadoServicioRow.
        for (int i = 0; i < count(novedades, R.id.recycler_view_empresas); i++) {
            View row = row(novedades, R.id.recycler_view_empresas, i);
            if (((TextView) row.findViewById(R.id.nombreEstadoServicioRow)).getText().toString().equals(nomEstado)) {
                row.performClick();
                return;
            }
        }
        // When no row matches, the test fails here instead of silently tapping nothing.
        throw new AssertionError("no row " + nomEstado);
    }

    @Test
    public void eachListLoadsTheCouriersServices() throws Exception {
        Principal principal = courierOn(R.id.nav_servicios_programados);
        // The scheduled list is shown in recycler_view_servicios_ejecucion, the same recycler the
        // in-progress item uses.
        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 1);
        assertEquals("10003", text(row(principal, R.id.recycler_view_servicios_ejecucion, 0), R.id.numGuia));

        NavigationView nav = principal.findViewById(R.id.nav_view);
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_servicios_ejecucion));
        shadowOf(Looper.getMainLooper()).idle();
        // The count is awaited again because the in-progress list reuses that recycler. Its one
        // row must now hold guía 10004, not 10003.
        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 1);
        assertEquals("10004", text(row(principal, R.id.recycler_view_servicios_ejecucion, 0), R.id.numGuia));

        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_servicios_atendidos));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> count(principal, R.id.recycler_view_servicios_atendidos) == 1);
        assertEquals("10005", text(row(principal, R.id.recycler_view_servicios_atendidos, 0), R.id.numGuia));
    }

    @Test
    public void aCourierNotOperativeGetsNoList() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        NavigationView nav = principal.findViewById(R.id.nav_view);
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_servicios_programados));
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing expected to load, there is no condition to await. The test sleeps 300 ms
        // and idles again so that any late answer would already show before the empty state is
        // asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, principal.findViewById(R.id.relativeLayoutSinServiciosEjecucion).getVisibility());
        assertEquals(0, count(principal, R.id.recycler_view_servicios_ejecucion));
    }

    @Test
    public void theInProgressListTappedAgainAfterGoingOperativeLoads() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        NavigationView nav = principal.findViewById(R.id.nav_view);
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_servicios_ejecucion));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, principal.findViewById(R.id.relativeLayoutSinServiciosEjecucion).getVisibility());

        ((Switch) nav.getHeaderView(0).findViewById(R.id.switchOperativo)).setChecked(true);
        // Choosing the same item again after the switch is on must start a fresh load and not keep
        // the empty state.
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_servicios_ejecucion));
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 1);
        // Once the list has loaded, the waiting layout must be gone.
        assertEquals(View.GONE, principal.findViewById(R.id.layoutMacroEsperaServiciosEjecucion).getVisibility());
        assertEquals("10004", text(row(principal, R.id.recycler_view_servicios_ejecucion, 0), R.id.numGuia));

        // Refresh is taken off the toolbar until the list answers; a refresh with no server ends
        // with the error, not under the waiting layout.
        refreshHiddenUntilAnswered(principal);
        // With the backend stopped, the refresh request fails, and the error view must appear
        // without the waiting layout.
        backend.stop();
        shadowOf(principal).clickMenuItem(R.id.action_actualizar);
        await(() -> principal.findViewById(R.id.not_found_servicios).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, principal.findViewById(R.id.layoutMacroEsperaServiciosEjecucion).getVisibility());
    }

    @Test
    public void acceptingAScheduledServiceMovesItAndOpensItsDetail() throws Exception {
        // codEmpaque is set before the list loads so that the detail intent's tipoEmpaque extra
        // can be checked as "Paquete".
        record("5003").put("codEmpaque", "2");
        Principal principal = courierOn(R.id.nav_servicios_programados);
        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 1);

        // Tapping a scheduled card asks for confirmation, and accept() confirms it.
        row(principal, R.id.recycler_view_servicios_ejecucion, 0).findViewById(R.id.cardViewServicio).performClick();
        accept();

        // The detail starts only after the backend answers the acceptance, so its intent is
        // awaited instead of being read at once.
        await(() -> shadowOf(principal).peekNextStartedActivity() != null);
        Intent detail = shadowOf(principal).getNextStartedActivity();
        assertEquals(DetalleSolicitud.class.getName(), detail.getComponent().getClassName());
        assertEquals("programado", detail.getStringExtra("tipoLlamado"));
        assertEquals("5003", detail.getStringExtra("codServicio"));
        assertEquals("Paquete", detail.getStringExtra("tipoEmpaque"));
        // The acceptance is stored on the record: codMensajero becomes 201 and indEstado becomes
        // 2.
        assertEquals("201", record("5003").getString("codMensajero"));
        assertEquals("2", record("5003").getString("indEstado"));
    }

    @Test
    public void aScheduledServiceAcceptedAsTheListIsLeftOpensNothing() throws Exception {
        Principal principal = courierOn(R.id.nav_servicios_programados);
        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 1);
        row(principal, R.id.recycler_view_servicios_ejecucion, 0).findViewById(R.id.cardViewServicio).performClick();

        NavigationView nav = principal.findViewById(R.id.nav_view);
        // Holding the backend's lock keeps its answer to the acceptance back until the drawer has
        // moved to the attended list. The answer therefore arrives after the scheduled list was
        // left.
        synchronized (backend) {
            accept();
            principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_servicios_atendidos));
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> count(principal, R.id.recycler_view_servicios_atendidos) == 1);
        // The sleep and idle let the held-back answer be delivered. The acceptance must still be
        // stored, but no activity may start.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", record("5003").getString("indEstado"));
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void aRefusedServiceShowsTheMessageAndReloads() throws Exception {
        Principal principal = courierOn(R.id.nav_servicios_programados);
        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 1);
        // The record changes after the list loaded, so the row still offers 5003 while the backend
        // now has it taken by courier 202.
        record("5003").put("indEstado", "2").put("codMensajero", "202");

        row(principal, R.id.recycler_view_servicios_ejecucion, 0).findViewById(R.id.cardViewServicio).performClick();
        accept();
        // The first accept() confirms the tap. The backend's refusal then shows this message, and
        // the second accept() dismisses it, after which the list reloads empty.
        await(() -> latestMessage().equals("La solicitud ya no está disponible."));
        accept();

        await(() -> principal.findViewById(R.id.relativeLayoutSinServiciosEjecucion).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void theAppWideProgramadosBroadcastReloadsTheList() throws Exception {
        Principal principal = courierOn(R.id.nav_servicios_programados);
        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 1);
        // With indPrograma set to 1, 5001 is also served as scheduled, so the count reaching 2
        // shows that the broadcast alone triggered a reload.
        record("5001").put("indPrograma", "1");

        principal.sendBroadcast(new Intent("update_screen_programados"));

        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 2);
    }

    @Test
    public void reportingAStateFromNovedadesRecordsItAndTheListShowsIt() throws Exception {
        // With this fecPrograma the row hides its schedule block (llDatosSerProgramados is GONE),
        // as the next assertion checks.
        record("5004").put("fecPrograma", "0000-00-00 00:00:00");
        Principal principal = courierOn(R.id.nav_servicios_ejecucion);
        await(() -> count(principal, R.id.recycler_view_servicios_ejecucion) == 1);
        assertEquals(View.GONE, row(principal, R.id.recycler_view_servicios_ejecucion, 0).findViewById(R.id.llDatosSerProgramados).getVisibility());
        Novedades novedades = novedadesOfTheServiceInProgress(principal);

        // Picking a state opens NovedadServicio for it. Registering ends in a dialog that starts
        // with the service's guía number.
        pick(novedades, "Recogido");
        NovedadServicio novedad = next(novedades, NovedadServicio.class);
        novedad.findViewById(R.id.buttonRegistrarNovedad).performClick();
        await(() -> latestMessage().startsWith("Guía 10004"));
        accept();

        // Once the dialog is accepted, the novelty screen finishes. The record then holds
        // codEstado 5, and the log holds two rows for 5004.
        assertTrue(novedad.isFinishing());
        assertEquals("5", record("5004").getString("codEstado"));
        assertEquals(2, logRows("5004"));
        // A real date is set before the list is returned to, so the reused row must switch its
        // schedule block from GONE to VISIBLE.
        record("5004").put("fecPrograma", "2026-12-17 10:00:00");
        // A cancelled result from Novedades still reloads the list, as the row's new labelEstado
        // shows.
        shadowOf(principal).receiveResult(novedades.getIntent(), Activity.RESULT_CANCELED, null);
        await(() -> text(row(principal, R.id.recycler_view_servicios_ejecucion, 0), R.id.labelEstado).equals("Recogido"));
        // The row that showed it unscheduled shows its date now.
        assertEquals(View.VISIBLE, row(principal, R.id.recycler_view_servicios_ejecucion, 0).findViewById(R.id.llDatosSerProgramados).getVisibility());
    }

    @Test
    public void aNoveltyIsPickedAmongTheNoveltiesAndRecorded() throws Exception {
        Principal principal = courierOn(R.id.nav_servicios_ejecucion);
        Novedades estados = novedadesOfTheServiceInProgress(principal);

        // Picking the "Novedad" state opens a NovedadServicio, which in turn starts another
        // Novedades listing the novelties.
        pick(estados, "Novedad");
        NovedadServicio first = next(estados, NovedadServicio.class);
        // Turned, the screen still lists the novelties of its service.
        Novedades novedades = Robolectric.buildActivity(Novedades.class, shadowOf(first).getNextStartedActivity()).setup().recreate().get();
        // Three novelties after recreate() show that the screen keeps its service across the
        // configuration change.
        await(() -> count(novedades, R.id.recycler_view_empresas) == 3);
        pick(novedades, "Destinatario ausente");
        NovedadServicio novedad = next(novedades, NovedadServicio.class);
        novedad.findViewById(R.id.buttonRegistrarNovedad).performClick();
        await(() -> latestMessage().startsWith("Guía 10004"));

        // Recording the novelty sets codEstado 8 and desNovedad on the record, and also stores "8"
        // under codeReuse in prefs().
        assertEquals("8", record("5004").getString("codEstado"));
        assertEquals("Destinatario ausente", record("5004").getString("desNovedad"));
        assertEquals("8", prefs().getString("codeReuse"));
    }

    @Test
    public void aDeliveryWithItsProofMovesTheServiceToAttendedWhereItsDetailShowsTheProof() throws Exception {
        Principal principal = courierOn(R.id.nav_servicios_ejecucion);
        Novedades novedades = novedadesOfTheServiceInProgress(principal);
        pick(novedades, "Entregado");
        NovedadServicio entrega = next(novedades, NovedadServicio.class);

        // The first attempt has no receiver data and is refused with this dialog. nomRecibeNovedad
        // is already filled with the receiver's name.
        entrega.findViewById(R.id.buttonRegistrarNovedad).performClick();
        assertEquals("Ingrese el nombre, la cédula, el teléfono y la firma de quien recibe.", latestMessage());
        accept();
        assertEquals("Rosa Receptora", text(entrega, R.id.nomRecibeNovedad));
        ((EditText) entrega.findViewById(R.id.cedRecibeNovedad)).setText("52999888");
        ((EditText) entrega.findViewById(R.id.telRecibeNovedad)).setText("3117770000");
        // A signature is drawn as one stroke: down, move and up events 50 ms apart at three
        // different points on the overlay.
        GestureOverlayView firma = entrega.findViewById(R.id.firmaNovedad);
        long now = SystemClock.uptimeMillis();
        firma.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        firma.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        firma.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 220, 40, 0));
        // The second attempt has the ID number, phone and signature, so the delivery is recorded.
        entrega.findViewById(R.id.buttonRegistrarNovedad).performClick();
        await(() -> latestMessage().startsWith("Guía 10004"));

        JSONObject delivered = record("5004");
        // The delivery stores indEstado 3 and the typed ID number. The uploaded signature's URL
        // must lie under the backend's /files/firmas/ path.
        assertEquals("3", delivered.getString("indEstado"));
        assertEquals("52999888", delivered.getString("cedRecibe"));
        String urlFirma = delivered.getString("urlFirma");
        assertTrue(urlFirma, urlFirma.startsWith(backend.url() + "/files/firmas/"));

        NavigationView nav = principal.findViewById(R.id.nav_view);
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_servicios_atendidos));
        shadowOf(Looper.getMainLooper()).idle();
        // The attended list now holds the delivered 5004 beside 5005. Position 0 is the one whose
        // detail carries 5004's delivery data.
        await(() -> count(principal, R.id.recycler_view_servicios_atendidos) == 2);
        row(principal, R.id.recycler_view_servicios_atendidos, 0).findViewById(R.id.cardViewServicio).performClick();
        Intent detail = shadowOf(principal).getNextStartedActivity();
        assertEquals(DetalleSolicitud.class.getName(), detail.getComponent().getClassName());
        assertEquals("Rosa Receptora", detail.getStringExtra("nomRecibe"));
        assertEquals("3117770000", detail.getStringExtra("teleRecibe"));
        // teleRecibe carries the phone typed on delivery, and telRecibe is a separate extra with a
        // different number.
        assertEquals("3105550101", detail.getStringExtra("telRecibe"));
        assertEquals(urlFirma, detail.getStringExtra("firmaRecibe"));
        // The detail is built from the exact intent the list started, so it shows only what that
        // intent carries.
        DetalleSolicitud conFirma = Robolectric.buildActivity(DetalleSolicitud.class, detail).setup().get();
        assertEquals("10004", text(conFirma, R.id.numGuiaDetalle));
        assertEquals("2026", text(conFirma, R.id.anioDetalle));
        assertEquals("Rosa Receptora", text(conFirma, R.id.nomRecibeDetalle));
        assertEquals("3117770000", text(conFirma, R.id.teleRecibeDetalle));
        // A delivered service shows its delivery block and hides the novelties button.
        assertEquals(View.VISIBLE, conFirma.findViewById(R.id.llDatosEntregaDetalle).getVisibility());
        assertEquals(View.GONE, conFirma.findViewById(R.id.buttonNovedadesDetalle).getVisibility());
        ImageView firmaDetalle = conFirma.findViewById(R.id.imagenFirmaDetalle);
        // The signature image loads asynchronously from urlFirma, so its drawable is awaited.
        await(() -> firmaDetalle.getDrawable() != null);

        // Back in the list, which loads again once the signature has been served.
        record("5003").put("indEstado", "3").put("codMensajero", "201");
        conFirma.finish();
        shadowOf(principal).receiveResult(detail, shadowOf(conFirma).getResultCode(), null);
        await(() -> count(principal, R.id.recycler_view_servicios_atendidos) == 3);
    }

    @Test
    public void theTraceScreenListsTheServicesLog() throws Exception {
        Principal principal = courierOn(R.id.nav_servicios_ejecucion);
        Novedades novedades = novedadesOfTheServiceInProgress(principal);

        // The action_ver_serv menu item of Novedades opens DetalleServicioMensajero for the
        // service.
        shadowOf(novedades).clickMenuItem(R.id.action_ver_serv);
        // Both screens are turned once opened: each still knows its service.
        DetalleServicioMensajero detalle = Robolectric.buildActivity(DetalleServicioMensajero.class,
                shadowOf(novedades).getNextStartedActivity()).setup().recreate().get();
        assertEquals("Guia N°: 10004", text(detalle, R.id.numGuiaDetalleCliente));
        shadowOf(detalle).clickMenuItem(R.id.action_ver_traza);
        Intent trace = shadowOf(detalle).getNextStartedActivity();
        TrazabilidadServicio traza = Robolectric.buildActivity(TrazabilidadServicio.class, trace).setup().recreate().get();

        // The trace loads asynchronously. The numLogs label counts the rows found, here the single
        // "Asignado" entry.
        await(() -> count(traza, R.id.recycler_view_logs) == 1);
        assertEquals("1 Encontradas", text(traza, R.id.numLogs));
        assertEquals("Asignado", text(row(traza, R.id.recycler_view_logs, 0), R.id.nomEstadoLog));

        // Closed while the backend, which answers under its own lock, still holds its log back,
        // the screen takes no answer, not even the server's failure.
        String shown = latestMessage();
        // Inside the lock, the log array is removed, so the pending request can only fail. A
        // second trace screen is also created and destroyed before the backend can answer it.
        synchronized (backend) {
            backend.state().remove("logServicios");
            Robolectric.buildActivity(TrazabilidadServicio.class, trace).setup().destroy();
        }
        // Sleeping and idling deliver the late failure. An unchanged latest dialog shows that the
        // destroyed screen ignored it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, latestMessage());
    }

    @Test
    public void theAttendedListReloadsWhenTheDetailReturns() throws Exception {
        // codPago 2 makes the row's ll_servicio_det background colorAzulContado, as checked just
        // below.
        record("5005").put("codPago", "2");
        Principal principal = courierOn(R.id.nav_servicios_atendidos);
        await(() -> count(principal, R.id.recycler_view_servicios_atendidos) == 1);
        View paid = row(principal, R.id.recycler_view_servicios_atendidos, 0).findViewById(R.id.ll_servicio_det);
        assertEquals(principal.getColor(R.color.colorAzulContado), ((ColorDrawable) paid.getBackground()).getColor());
        row(principal, R.id.recycler_view_servicios_atendidos, 0).findViewById(R.id.cardViewServicio).performClick();
        // peekNextStartedActivity leaves the intent queued, and the same intent is then used to
        // deliver the result.
        Intent detail = shadowOf(principal).peekNextStartedActivity();
        assertEquals(DetalleSolicitud.class.getName(), detail.getComponent().getClassName());

        // Both records change before the detail returns: 5004 becomes attended, and 5005 is no
        // longer codPago 2.
        record("5004").put("indEstado", "3");
        record("5005").put("codPago", "1");
        // RESULT_OK from the detail must reload the list, which then holds two rows.
        shadowOf(principal).receiveResult(detail, Activity.RESULT_OK, null);

        await(() -> count(principal, R.id.recycler_view_servicios_atendidos) == 2);
        // Neither is paid in cash now, whichever row it reuses.
        for (int position = 0; position < 2; position++) {
            View reused = row(principal, R.id.recycler_view_servicios_atendidos, position).findViewById(R.id.ll_servicio_det);
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) reused.getBackground()).getColor());
        }
        refreshHiddenUntilAnswered(principal);
    }
}
