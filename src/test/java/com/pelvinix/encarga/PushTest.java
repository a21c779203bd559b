/*
 * Drives the Firebase messaging service of a logged-in courier directly, through onMessageReceived
 * and onNewToken, and checks what each push leads to. In the foreground a push produces a local
 * broadcast and a vibration. In the background it produces a notification whose tap opens
 * Principal, or it reloads the in-progress list. A new token is uploaded to the fake backend.
 * Three tests log in and mark the courier operative before setupService creates the service; the
 * token test only logs in. The tests run the main looper or await before asserting, because the
 * effects arrive later rather than inside the call.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.fcm.MyFirebaseMessagingService;
import com.pelvinix.encarga.fragment.mensajero.ServiciosDisponibles;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * The Robolectric application; the LocalBroadcastManager instance and the system services that
     * the assertions inspect are taken from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Counts the local broadcasts of an action. */
    private List<Intent> listen(String action) {
        // The receiver fills this list as broadcasts arrive, and the caller reads its size after
        // idling the main looper, because LocalBroadcastManager delivers registered broadcasts
        // from a main-thread handler rather than inside sendBroadcast.
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        return received;
    }

    private MyFirebaseMessagingService operativeCourierService() throws Exception {
        // Login comes first and the operative flag second, and only then is the service created,
        // so its onCreate already runs inside the courier's session.
        loginToPrincipal(COURIER, "mensajero123");
        ControllerSingleton.setIsOperativoMensajero(true);
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @Test
    public void aForegroundPushAlertsForEachMessageOfTheCouriersZonesOnly() throws Exception {
        MyFirebaseMessagingService service = operativeCourierService();
        inForeground(true);
        List<Intent> received = listen("pushSerMensajero");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // Zone 11001 counts as one of the courier's zones here: exactly one broadcast arrives with
        // the "Nuevo servicio" message, and the shadow vibrator records 500 ms.
        service.onMessageReceived(push("pushSerMensajero", "11001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("Nuevo servicio", received.get(0).getStringExtra("message"));
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // A push for a second zone of the courier also alerts, so the count rises to 2.
        service.onMessageReceived(push("pushSerMensajero", "05001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());

        // Zone 76001 is not one of the courier's zones, so no broadcast is added and the count
        // stays at 2.
        service.onMessageReceived(push("pushSerMensajero", "76001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }

    @Test
    public void aBackgroundPushShowsANotificationThatOpensTheKeysScreen() throws Exception {
        MyFirebaseMessagingService service = operativeCourierService();
        inForeground(false);

        // "NA" stands in the zone slot of this push; in the background the expected result is a
        // notification rather than a broadcast.
        service.onMessageReceived(push("pushServCodrojo", "NA"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // getSavedIntent reads the intent wrapped by the notification's PendingIntent, so the tap
        // target can be checked without sending it.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Principal.class.getName(), tap.getComponent().getClassName());
        assertEquals("pushMensajero", tap.getStringExtra("key_push"));

        // Starting Principal with that same intent must put ServiciosDisponibles into
        // frame_container, with isNotifyPush set in the fragment's arguments.
        Principal principal = Robolectric.buildActivity(Principal.class, tap).setup().get();
        Fragment shownFragment = principal.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shownFragment instanceof ServiciosDisponibles);
        assertTrue(shownFragment.getArguments().getBoolean("isNotifyPush"));
    }

    @Test
    public void anAssignedServicePushInTheBackgroundReloadsTheInProgressList() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        ControllerSingleton.setIsOperativoMensajero(true);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NavigationView nav = principal.findViewById(R.id.nav_view);
        // Opens the in-progress services screen through the drawer handler, then idles the looper
        // so the fragment transaction runs.
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_servicios_ejecucion));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = principal.findViewById(R.id.recycler_view_servicios_ejecucion);
        // One service is in progress before the push; this is the baseline that the final await
        // compares against.
        await(() -> list.getAdapter().getItemCount() == 1);
        JSONObject asignada = backend.state().getJSONArray("servicios").getJSONObject(0);
        // Assigning the first backend service to courier 201 in state 2 makes a second in-progress
        // entry available on the next fetch, so the list reaches 2 only if the push triggers a
        // reload.
        asignada.put("codMensajero", "201").put("indEstado", "2");
        inForeground(false);

        service.onMessageReceived(push("pushServAsignado", "NA"));

        await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aNewTokenIsSentToTheBackend() throws Exception {
        loginToPrincipal(COURIER, "mensajero123");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // The system destroys the service once the token is handled, while the upload still
        // waits in the queue; it goes on all the same.
        RequestQueue queue = ControllerSingleton.getInstance().getReqQueue();
        // With the Volley queue stopped, the upload can only sit in the queue during onNewToken
        // and onDestroy; starting the queue again lets it run afterwards.
        queue.stop();
        service.onNewToken("token-nuevo");
        service.onDestroy();
        queue.start();

        JSONObject account = backend.account(COURIER);
        // The upload is done once the account's tokenFCM equals the new token; await polls because
        // the request completes on Volley's threads.
        await(() -> "token-nuevo".equals(account.optString("tokenFCM")));
    }
}
