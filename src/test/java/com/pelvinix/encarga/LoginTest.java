/*
 * Drives Login and Principal under Robolectric for a courier and a client account. It covers the
 * drawer items and first fragment each role gets, the kept session, wrong or empty credentials and
 * logout. It also covers an account the backend marks inactive and the operative switch. Tests log
 * in through the base class helpers, then check started activities and services, the preferences,
 * ControllerSingleton's static state and the backend's logMensajero array. Some tests set that
 * static state directly before the action they check, so the result shows the action changed it.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.activity.Login;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.activity.scanner.Scanner;
import com.pelvinix.encarga.fragment.cliente.Servicios;
import com.pelvinix.encarga.fragment.mensajero.ServiciosDisponibles;
import com.pelvinix.encarga.service.GoogleService;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Menu of the navigation drawer, whose items each role shows or hides.
     */
    private static Menu drawer(Principal principal) {
        return ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void courierLoginOpensPrincipalWithTheCourierDrawer() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");

        Menu menu = drawer(principal);
        // A courier sees both service lists but not the client's home item.
        assertTrue(menu.findItem(R.id.nav_servicios_disponibles).isVisible());
        assertTrue(menu.findItem(R.id.nav_servicios_programados).isVisible());
        assertFalse(menu.findItem(R.id.nav_inicio).isVisible());
        // The courier starts on the available services fragment.
        assertTrue(principal.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof ServiciosDisponibles);
        NavigationView nav = principal.findViewById(R.id.nav_view);
        assertEquals("Mario Mensajero", ((TextView) nav.getHeaderView(0)
                .findViewById(R.id.NombreUserHeaderNavGestion)).getText().toString());
        assertEquals("Versión 1.0", ((TextView) nav.getHeaderView(0)
                .findViewById(R.id.version_app)).getText().toString());
        // Login stored the courier code 201 and the courier's two zones in the preferences.
        assertEquals("201", prefs().getString("codMensajero"));
        assertEquals(2, prefs().getListZonas(com.pelvinix.encarga.beans.ZonaMensajero.class).size());
        // The first start logs the courier's operative state.
        await(() -> backend.state().optJSONArray("logMensajero").length() == 1);
    }

    @Test
    public void clientLoginOpensPrincipalWithTheClientDrawer() throws Exception {
        Principal principal = loginToPrincipal(CLIENT, "cliente123");

        Menu menu = drawer(principal);
        // The client gets the opposite drawer from the courier: home and request items, no
        // available services.
        assertTrue(menu.findItem(R.id.nav_inicio).isVisible());
        assertTrue(menu.findItem(R.id.nav_solicitar).isVisible());
        assertFalse(menu.findItem(R.id.nav_servicios_disponibles).isVisible());
        assertTrue(principal.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof Servicios);
    }

    @Test
    public void theScannerButtonOpensTheScanner() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");

        principal.findViewById(R.id.fab_scanner).performClick();

        assertEquals(Scanner.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        Login login = login(COURIER, "otra");

        // The server's refusal arrives asynchronously, as a dialog carrying its message text.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Usuario o contraseña incorrectos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login leaves the keep-session flag unset.
        assertFalse(prefs().getBoolean("GuardarSesion"));
    }

    @Test
    public void anEmptyFieldIsSaidAndNothingIsSent() throws Exception {
        Login login = login(COURIER, "");
        // The missing password is caught on the device: after the posted work runs, the field has
        // an error, the backend account holds no token and no screen started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(((EditText) login.findViewById(R.id.editTextPasswordLogin)).getError());
        assertFalse(backend.account(COURIER).has("MyToken"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aKeptSessionGoesStraightToPrincipal() throws Exception {
        loginToPrincipal(COURIER, "mensajero123");
        // Clearing the shared app configuration makes the last check show that Login's
        // kept-session path loads it again, with version 1.0.
        ControllerSingleton.setConfApp(null);

        // The first login kept the session, so a new Login starts Principal during setup, with
        // nothing typed.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        Intent started = shadowOf(again).getNextStartedActivity();
        assertEquals(Principal.class.getName(), started.getComponent().getClassName());
        assertEquals("1.0", ControllerSingleton.getConfApp().getVersionApp());
    }

    @Test
    public void logoutClearsThePreferencesAndReturnsToLogin() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");

        // Logout is reached the way a drawer tap reaches it, then confirmed with the dialog's
        // positive button.
        principal.onNavigationItemSelected(drawer(principal).findItem(R.id.nav_cerrar_sesion));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Login.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        // The profile code and the keep-session flag are cleared and Principal finishes.
        assertNull(prefs().getString("codPerfil"));
        assertFalse(prefs().getBoolean("GuardarSesion"));
        assertTrue(principal.isFinishing());
    }

    @Test
    public void anInactiveAccountIsLoggedOutAndItsLocationServiceStopped() throws Exception {
        // The backend marks the courier inactive, so the session is rejected after the login
        // itself succeeds.
        backend.account(COURIER).put("active", false);
        // The activity manager reports GoogleService as running, so the logout sees a live
        // location service to stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), GoogleService.class);
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        // The courier is flagged operative so that the logout can be seen clearing the flag.
        ControllerSingleton.setIsOperativoMensajero(true);

        // Other dialogs may come first; the wait is for the one whose message starts "A ocurrido",
        // and its positive button is what logs out.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("A ocurrido"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Login.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs().getString("codUsuario"));
        Intent stop = shadowOf(principal).getNextStartedService();
        // Other services may have been started earlier; the loop skips them up to the
        // GoogleService intent.
        while (!GoogleService.class.getName().equals(stop.getComponent().getClassName())) {
            stop = shadowOf(principal).getNextStartedService();
        }
        // That intent carries the StopLocation action, and the operative flag is cleared with it.
        assertEquals("StopLocation", stop.getAction());
        assertFalse(ControllerSingleton.isOperativoMensajero());
    }

    @Test
    public void theOperativoSwitchStartsLocationAndLogsTheState() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        // The first log entry comes from Principal's start; waiting for it keeps the switch's
        // entry second.
        await(() -> backend.state().optJSONArray("logMensajero").length() == 1);

        NavigationView nav = principal.findViewById(R.id.nav_view);
        ((Switch) nav.getHeaderView(0).findViewById(R.id.switchOperativo)).setChecked(true);

        assertTrue(ControllerSingleton.isOperativoMensajero());
        // Checking the switch sets the operative flag and starts GoogleService with StartLocation.
        Intent service = shadowOf(principal).getNextStartedService();
        assertEquals(GoogleService.class.getName(), service.getComponent().getClassName());
        assertEquals("StartLocation", service.getAction());
        await(() -> backend.state().optJSONArray("logMensajero").length() == 2);
        JSONArray log = backend.state().optJSONArray("logMensajero");
        // The entry logged after the switch was turned on carries state code "1".
        assertEquals("1", log.optJSONObject(1).optString("codEstado"));
    }
}
