/*
 * Exercises the client side of the app against the local backend: the active list on the start
 * screen and its refresh, the attended list, the request detail before and after a courier takes
 * the request, cancelling a request, and pushes arriving in the foreground and in the background.
 * A courier taking a request is played by a direct HTTP POST to the backend, outside the app's
 * Volley queue, so the app only learns of it on its next call. Rows are reached by laying each
 * RecyclerView out by hand, and dialogs are awaited by their message text, because answers come
 * back on the main looper.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.activity.DetalleServicioCliente;
import com.pelvinix.encarga.activity.DetalleSolicitud;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.fcm.MyFirebaseMessagingService;
import com.pelvinix.encarga.fragment.cliente.Servicios;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs under Robolectric; clientStart must come first in each test that uses row or tap, since
 * both read principal.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientServicesTest extends AppTestBase {

    private Principal principal;

    /** Logs the client in and waits for the start screen's list. */
    private void clientStart() throws Exception {
        principal = loginToPrincipal(CLIENT, "cliente123");
        // The waiting layout going GONE marks that the active list has answered.
        await(() -> principal.findViewById(R.id.layoutMacroEsperaServicios).getVisibility() == View.GONE);
    }

    /**
     * Measuring 1080 by 20000 exactly lays out every row of these short lists; a smaller height
     * could leave a far position unbound and findViewHolderForAdapterPosition would return null.
     */
    private View row(int listId, int position) {
        RecyclerView list = principal.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row and returns the intent that it starts for a result. */
    private Intent tap(int listId, int position) {
        // getNextStartedActivityForResult pops the intent, so a second tap is needed to read it
        // again; it returns null if the card started nothing.
        row(listId, position).findViewById(R.id.cardViewServicio).performClick();
        return shadowOf(principal).getNextStartedActivityForResult().intent;
    }

    /**
     * vistaDetalleServicio turns visible only after the detail's own request has answered.
     */
    private DetalleServicioCliente detail(Intent intent) throws Exception {
        DetalleServicioCliente detail = Robolectric.buildActivity(DetalleServicioCliente.class, intent).setup().get();
        await(() -> detail.findViewById(R.id.vistaDetalleServicio).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * String.valueOf turns a null message into "null" rather than throwing, so the wait simply
     * goes on until the latest dialog carries exactly this text.
     */
    private static AlertDialog dialogSaying(String message) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling after the click lets the handler's posted work run before the caller checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Courier 202 takes the request through the courier's own call. */
    private void courierTakes(String codSolicitud) throws Exception {
        // A POST with no body; the codes go in request headers, and a false status fails the test.
        HttpURLConnection call = (HttpURLConnection) new URL(backend.url() + "/ws/CrearServicio").openConnection();
        call.setRequestMethod("POST");
        call.setRequestProperty("codMensajero", "202");
        call.setRequestProperty("codSolicitud", codSolicitud);
        // getInputStream throws an IOException on an HTTP error status, which also fails the test.
        assertTrue(new JSONObject(new String(call.getInputStream().readAllBytes())).getBoolean("status"));
    }

    @Test
    public void theActiveListShowsTheOpenAndRunningRequestsAndRefreshesToTheEmptyState() throws Exception {
        clientStart();

        // The seed holds four active requests; row 3 is the assigned one, shown in its blue.
        assertEquals("4", text(principal, R.id.numServiciosActivos));
        TextView estado = row(R.id.recycler_view_servicios, 3).findViewById(R.id.labelEstado);
        assertEquals("Asignado", estado.getText().toString());
        assertEquals(Color.parseColor("#1976D2"), estado.getCurrentTextColor());

        // Once the first four records carry indEstado "3", the refresh must show the empty state.
        for (int i = 0; i < 4; i++) {
            backend.state().getJSONArray("servicios").getJSONObject(i).put("indEstado", "3");
        }
        shadowOf(principal).clickMenuItem(R.id.action_actualizar);
        await(() -> principal.findViewById(R.id.relativeLayoutSinServicios).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, principal.findViewById(R.id.linearHabilitarServicios).getVisibility());

        // A refresh that finds no server ends with the error, not under the waiting layout.
        backend.stop();
        shadowOf(principal).clickMenuItem(R.id.action_actualizar);
        await(() -> principal.findViewById(R.id.not_found_servicios).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, principal.findViewById(R.id.layoutMacroEsperaServicios).getVisibility());
    }

    @Test
    public void theAttendedListOpensADeliveredRequestWithItsProof() throws Exception {
        clientStart();
        NavigationView nav = principal.findViewById(R.id.nav_view);
        // The navigation listener is called directly and the looper idled so the fragment swap
        // runs.
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_solicitudes));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> "1".equals(text(principal, R.id.numServiciosAtendidosCliente)));

        DetalleServicioCliente detail = detail(tap(R.id.recycler_view_atendidos_cliente, 0));

        // A delivered request shows who received it and has no cancel button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llMostrarDatosEntrega).getVisibility());
        assertEquals("Nombre Recibe: Rosa Receptora", text(detail, R.id.nomClienteEntrego));
        assertEquals("Cédula Recibe: 52123456", text(detail, R.id.docClienteEntrego));
        assertEquals("Mario Mensajero", text(detail, R.id.nomMensajero));
        assertEquals(View.GONE, detail.findViewById(R.id.buttonCancelSolicitud).getVisibility());

        // Refresh is taken off the toolbar until the list answers, so it cannot be sent twice.
        refreshHiddenUntilAnswered(principal);
    }

    @Test
    public void theDetailShowsPendienteUntilACourierTakesTheRequest() throws Exception {
        clientStart();
        // The intent is kept so the detail can be opened again later and reload.
        Intent open = tap(R.id.recycler_view_servicios, 0);

        DetalleServicioCliente detail = detail(open);
        assertEquals("Pendiente", text(detail, R.id.nomMensajero));
        assertEquals(View.GONE, detail.findViewById(R.id.telMensajero).getVisibility());
        assertEquals("Distancia: 8.5 km", text(detail, R.id.distanciaDetalleCliente));
        assertEquals("Tiempo Recorrido: 25.0 minutos", text(detail, R.id.tiempoRecoDetalleCliente));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonCancelSolicitud).getVisibility());

        // The second detail built from the same intent reloads and now shows courier 202's name
        // and phone.
        courierTakes("1");
        detail = detail(open);
        assertEquals("Pedro Mensajero", text(detail, R.id.nomMensajero));
        assertEquals("3204445566", text(detail, R.id.telMensajero));

        // Closed while the backend, which answers under its own lock, still holds the courier
        // back, the detail takes no answer, not even the server's failure.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        synchronized (backend) {
            // Without servicios the backend's answer is a failure; the lock keeps it from
            // answering until the detail is destroyed, and the sleep gives Volley's threads time
            // to deliver it.
            backend.state().remove("servicios");
            Robolectric.buildActivity(DetalleServicioCliente.class, open).setup().destroy();
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancellingAnOpenRequestTakesItOffTheActiveList() throws Exception {
        clientStart();
        Intent open = tap(R.id.recycler_view_servicios, 0);
        // Turned, the detail still cancels its own request.
        DetalleServicioCliente detail = Robolectric.buildActivity(DetalleServicioCliente.class, open).setup().recreate().get();
        await(() -> detail.findViewById(R.id.vistaDetalleServicio).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonCancelSolicitud).getVisibility());
        detail.findViewById(R.id.buttonCancelSolicitud).performClick();
        // The first press confirms the cancel; the second acknowledges the success dialog.
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        press(dialogSaying("Solicitud cancelada."), DialogInterface.BUTTON_POSITIVE);

        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("4", backend.state().getJSONArray("servicios").getJSONObject(0).getString("indEstado"));
        // Feeding RESULT_OK back to Principal makes it reload, and the count drops from 4 to 3.
        shadowOf(principal).receiveResult(open, Activity.RESULT_OK, new Intent());
        await(() -> "3".equals(text(principal, R.id.numServiciosActivos)));

        // A request that a courier took meanwhile is no longer the client's to cancel.
        DetalleServicioCliente taken = detail(tap(R.id.recycler_view_servicios, 0));
        courierTakes("2");
        taken.findViewById(R.id.buttonCancelSolicitud).performClick();
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        dialogSaying("La solicitud ya no se puede cancelar.");
        // On refusal the detail stays open.
        assertFalse(taken.isFinishing());
    }

    @Test
    public void aClientPushReachesServiciosAndReloadsIt() throws Exception {
        clientStart();
        courierTakes("1");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // A "pushAceptaServicio" push while the screen is up shows its message in a snackbar and
        // reloads the list, where request 1 now shows as assigned.
        service.onMessageReceived(push("pushAceptaServicio", "NA"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Nuevo servicio", text(principal, com.google.android.material.R.id.snackbar_text));
        await(() -> principal.findViewById(R.id.layoutMacroEsperaServicios).getVisibility() == View.GONE
                && "Asignado".equals(((TextView) row(R.id.recycler_view_servicios, 0).findViewById(R.id.labelEstado)).getText().toString()));
    }

    @Test
    public void aClientPushInTheBackgroundIsANotificationThatOpensServiciosWithItsList() throws Exception {
        clientStart();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Context app = RuntimeEnvironment.getApplication();
        // With no process listed, the push becomes a notification instead of reaching the screen.
        inForeground(false);

        service.onMessageReceived(push("pushTerminaServicio", "NA"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification's tap intent carries key_push "pushCliente", which makes Principal open
        // Servicios and load its list.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("pushCliente", tapped.getStringExtra("key_push"));
        Principal opened = Robolectric.buildActivity(Principal.class, tapped).setup().get();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Servicios);
        await(() -> "4".equals(text(opened, R.id.numServiciosActivos)));
        assertEquals(View.GONE, opened.findViewById(R.id.layoutMacroEsperaServicios).getVisibility());
    }

    @Test
    public void theDetailShowsTheGuideAndAOneMinuteDuration() throws Exception {
        // Record 3 is row 3; with duracion set to "60" the detail should use the singular "1
        // minuto".
        backend.state().getJSONArray("servicios").getJSONObject(3).put("duracion", "60");
        clientStart();
        Intent running = tap(R.id.recycler_view_servicios, 3);
        DetalleServicioCliente detail = detail(running);

        assertEquals("Tiempo Recorrido: 1 minuto", text(detail, R.id.tiempoRecoDetalleCliente));
        assertEquals("Guia N°: 10004", text(detail, R.id.numGuiaDetalleCliente));
        // The menu action opens DetalleSolicitud with the guide, transport and packing from this
        // request.
        shadowOf(detail).clickMenuItem(R.id.action_ver_serv);
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetalleSolicitud.class.getName(), started.getComponent().getClassName());
        assertEquals("10004", started.getStringExtra("codGuia"));
        assertEquals("Moto", started.getStringExtra("tipoTransporte"));
        assertEquals("Paquete", started.getStringExtra("tipoEmpaque"));
    }
}
