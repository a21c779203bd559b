package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.fcm.MyFirebaseMessagingService;
import com.pelvinix.encarga.fragment.mensajero.ServiciosDisponibles;
import com.pelvinix.encarga.service.GoogleService;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Counts the broadcasts of an action, local or app-wide. */
    private List<Intent> listen(String action, boolean local) {
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        if (local) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        } else {
            app.registerReceiver(receiver, new IntentFilter(action));
        }
        return received;
    }

    private MyFirebaseMessagingService operativeCourierService() throws Exception {
        loginToPrincipal(COURIER, "mensajero123");
        ControllerSingleton.setIsOperativoMensajero(true);
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Test
    public void aForegroundPushAlertsForEachMessageOfTheCouriersZonesOnly() throws Exception {
        MyFirebaseMessagingService service = operativeCourierService();
        inForeground(true);
        List<Intent> received = listen("pushSerMensajero", true);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        service.onMessageReceived(push("pushSerMensajero", "11001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("Nuevo servicio", received.get(0).getStringExtra("message"));
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        service.onMessageReceived(push("pushSerMensajero", "05001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());

        service.onMessageReceived(push("pushSerMensajero", "76001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }

    @Test
    public void aBackgroundPushShowsANotificationThatOpensTheKeysScreen() throws Exception {
        MyFirebaseMessagingService service = operativeCourierService();
        inForeground(false);

        service.onMessageReceived(push("pushServCodrojo", "NA"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Principal.class.getName(), tap.getComponent().getClassName());
        assertEquals("pushMensajero", tap.getStringExtra("key_push"));

        Principal principal = Robolectric.buildActivity(Principal.class, tap).setup().get();
        Fragment shownFragment = principal.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shownFragment instanceof ServiciosDisponibles);
        assertTrue(shownFragment.getArguments().getBoolean("isNotifyPush"));
    }

    @Test
    public void anAssignedServicePushReachesTheInProgressListOnce() throws Exception {
        MyFirebaseMessagingService service = operativeCourierService();
        inForeground(false);
        List<Intent> local = listen("update_screen_servicio_ejecucion", true);

        service.onMessageReceived(push("pushServAsignado", "NA"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, local.size());
    }

    @Test
    public void aNewTokenIsSentToTheBackend() throws Exception {
        loginToPrincipal(COURIER, "mensajero123");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onNewToken("token-nuevo");

        JSONObject account = backend.account(COURIER);
        await(() -> "token-nuevo".equals(account.optString("tokenFCM")));
    }

    @Test
    public void theForcedLogoutStopsTheLocationService() throws Exception {
        backend.account(COURIER).put("active", false);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GoogleService.class);
        shadowOf(activityManager()).setServices(Collections.singletonList(running));
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        ControllerSingleton.setIsOperativoMensajero(true);

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("A ocurrido"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent stop = shadowOf(principal).getNextStartedService();
        while (!GoogleService.class.getName().equals(stop.getComponent().getClassName())) {
            stop = shadowOf(principal).getNextStartedService();
        }
        assertEquals("StopLocation", stop.getAction());
        assertFalse(ControllerSingleton.isOperativoMensajero());
    }
}
