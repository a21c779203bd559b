package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvinix.backend.Backend;
import com.pelvinix.encarga.activity.ListadoSolicitudesDisponibles;
import com.pelvinix.encarga.activity.Login;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the backend replacement on a free port and points the app at it. */
public abstract class AppTestBase {

    protected static final String COURIER = "mensajero@encarga.test";
    protected static final String CLIENT = "cliente@encarga.test";

    /** One port for the whole run: Config builds its upload addresses from vars.ipServer once. */
    private static int port;

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(port);
        port = backend.port();
        vars.ipServer = backend.url();
        vars.ipservernewapi = backend.url() + "/api";
        // On a device FirebaseInitProvider does this at start; Robolectric starts no provider.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() throws Exception {
        // Volley answers on the main looper from its own threads: a request still pending would
        // answer into the next test.
        ControllerSingleton.getInstance().getReqQueue().cancelAll(request -> true);
        // So do local broadcasts, which outlive a test as they would not outlive the process: a
        // screen that a test leaves open would still take the next test's pushes.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        for (Object receiver : ((Map<?, ?>) receivers.get(broadcasts)).keySet().toArray()) {
            broadcasts.unregisterReceiver((BroadcastReceiver) receiver);
        }
        ControllerSingleton.getInstance().getReqQueue().stop();
        backend.stop();
    }

    protected gestionSharedPreferences prefs() {
        return new gestionSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Types the credentials on a new Login screen and taps the button. */
    protected Login login(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmailLogin)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPasswordLogin)).setText(password);
        login.findViewById(R.id.buttonIniciarSesion).performClick();
        return login;
    }

    /** Logs in and opens the Principal that Login started. */
    protected Principal loginToPrincipal(String email, String password) throws Exception {
        return principalController(email, password).get();
    }

    /** Logs in and opens the Principal that Login started, under a controller that takes it through its lifecycle. */
    protected ActivityController<Principal> principalController(String email, String password) throws Exception {
        Login login = login(email, password);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(Principal.class.getName(), started.getComponent().getClassName());
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(Principal.class, started).setup();
    }

    /** A data message as the server sends it. */
    protected static RemoteMessage push(String keyMessage, String ciuOrigen) {
        return new RemoteMessage.Builder("encarga@fcm.googleapis.com")
                .addData("title", "Encarga")
                .addData("message", "Nuevo servicio")
                .addData("ciuOrigen", ciuOrigen)
                .addData("timestamp", "2026-12-17 10:00:00")
                .addData("keyMessage", keyMessage)
                .addData("is_background", "false")
                .build();
    }

    /** The app's process as the system lists it: in the foreground, or none listed. */
    protected static void inForeground(boolean foreground) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        if (foreground) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            process.pkgList = new String[] {RuntimeEnvironment.getApplication().getPackageName()};
            processes.add(process);
        }
        shadowOf(((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))).setProcesses(processes);
    }

    /** The activity that this one started last, of this type, started in turn. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Taps the request at this position of the courier's available list and confirms. */
    protected static void take(ListadoSolicitudesDisponibles list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view_disponibles);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether the toolbar shows the refresh action, as the screen last prepared its menu. */
    private static boolean refreshShown(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_actualizar).isVisible();
    }

    /** Taps refresh while the backend holds its answer: refresh is off the toolbar until it comes. */
    protected void refreshHiddenUntilAnswered(Activity activity) throws InterruptedException {
        synchronized (backend) {
            shadowOf(activity).clickMenuItem(R.id.action_actualizar);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(refreshShown(activity));
        }
        await(() -> refreshShown(activity));
    }

    /** Answers a call on a stand-in: the answer, or null to leave it to the default. */
    protected interface Call {
        Object answer(String name, Object[] args);
    }

    /**
     * A stand-in of this interface, as for a map that Play services would hand in. A call that
     * the answer leaves gets a quiet stand-in for an interface, zero or false for a primitive,
     * else null.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T stub(Class<T> type, Call call) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object answer = call.answer(method.getName(), args);
            Class<?> returns = method.getReturnType();
            return answer != null || !returns.isPrimitive() && !returns.isInterface() ? answer
                    : returns.isInterface() ? stub(returns, (name, rest) -> null)
                    : returns == boolean.class ? (Object) false : returns == float.class ? (Object) 0f : (Object) 0;
        });
    }

    /** Runs the main looper until the condition holds: Volley answers on it from its own threads. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
