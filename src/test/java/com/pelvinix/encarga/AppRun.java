/*
 * Drives the login screen by hand under Robolectric and follows whichever screen the login opens.
 * After the click, it polls the main looper until an activity start is recorded. It then builds
 * that activity from the recorded intent. Principal is captured twice, closed and with its drawer
 * open; any other screen is captured once. screenshot renders the decor view into a bitmap and
 * writes it as a PNG.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.FirebaseApp;
import com.pelvinix.encarga.activity.Login;
import com.pelvinix.encarga.activity.Principal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host against a running backend (see README): opens the launcher, logs in
 * with the account given by -Dencarga.email / -Dencarga.password, and saves a screenshot of each
 * screen it reaches under target/screens/. Not part of the test suite: run it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        // On a device FirebaseInitProvider does this at start; Robolectric starts no provider.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmailLogin)).setText(System.getProperty("encarga.email"));
        ((EditText) login.findViewById(R.id.editTextPasswordLogin)).setText(System.getProperty("encarga.password"));
        screenshot(login, "1-login");
        login.findViewById(R.id.buttonIniciarSesion).performClick();

        // The login answer comes back asynchronously, so the loop sleeps 50 ms and runs pending
        // main-looper tasks until a start is recorded or 20000 ms have passed.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Takes the recorded intent off the queue; the loop's peek only looked at it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("the login opened no screen (is the backend running?)", next);
        if (!next.getComponent().getClassName().equals(Principal.class.getName())) {
            // A courier with an inspection pending lands in IntroInspection instead.
            Activity intro = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // The recorded intent is passed on, so the screen gets the extras the login sent.
            screenshot(intro, "2-" + intro.getClass().getSimpleName());
            return;
        }

        Principal principal = Robolectric.buildActivity(Principal.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(principal, "2-principal");
        DrawerLayout drawer = principal.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is already open when the looper is
        // idled.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(principal, "3-principal-menu");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Sized from the laid-out decor view; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs leaves an existing directory as it is, so repeated runs overwrite the PNGs by
        // name.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
