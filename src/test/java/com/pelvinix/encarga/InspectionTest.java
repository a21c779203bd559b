/*
 * Exercises, under Robolectric, the vehicle inspection that an account with a pending inspection
 * meets after login, going from Login to IntroInspection, through Inspeccion and on to Principal.
 * An account with no vehicle code goes through TiposVehiculo first. Each test logs in through
 * loginToIntro and drives the screens by clicking their views. It then checks the started
 * activities, the preferences and the inspections the fake backend recorded.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.encarga.activity.Inspeccion;
import com.pelvinix.encarga.activity.IntroInspection;
import com.pelvinix.encarga.activity.Login;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.activity.TiposVehiculo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InspectionTest extends AppTestBase {

    /**
     * Backend account that still owes an inspection; every login here uses it with the password
     * inspeccion123.
     */
    private static final String INSPECCION = "inspeccion@encarga.test";

    /** Builds the activity that the given one started, checking its class. */
    private IntroInspection loginToIntro() throws Exception {
        // The login completes asynchronously, so the started activity is awaited before next takes
        // it as an IntroInspection, the screen this account gets while its inspection is pending.
        Login login = login(INSPECCION, "inspeccion123");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, IntroInspection.class);
    }

    /** Waits for the questions and answers the first ones, by their first answer button. */
    private static RecyclerView answer(Inspeccion inspeccion, int count) throws Exception {
        RecyclerView preguntas = inspeccion.findViewById(R.id.recyclerPreguntas);
        // The inspection has three questions; rows exist only after they load, so clicking earlier
        // could find no child.
        await(() -> preguntas.getChildCount() == 3);
        for (int i = 0; i < count; i++) {
            // res1 is the first answer of a row: with count 3 every question is answered, with 2
            // the third stays blank.
            preguntas.getChildAt(i).findViewById(R.id.res1).performClick();
        }
        // Send is pressed whatever count was, so the caller sees either the submission or the
        // refusal.
        inspeccion.findViewById(R.id.buttonEnviarInspeccion).performClick();
        return preguntas;
    }

    @Test
    public void aPendingInspectionLeadsToIntroInspectionAlsoInAKeptSession() throws Exception {
        loginToIntro();

        // A fresh Login with the kept session must route to IntroInspection again while the
        // inspection is pending.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        next(again, IntroInspection.class);
    }

    @Test
    public void theAnsweredInspectionIsRecordedAndLeadsToPrincipalFromThenOn() throws Exception {
        IntroInspection intro = loginToIntro();
        intro.findViewById(R.id.buttonInitInspec).performClick();
        Inspeccion inspeccion = next(intro, Inspeccion.class);
        answer(inspeccion, 3);

        await(() -> shadowOf(inspeccion).peekNextStartedActivity() != null);
        assertEquals(Principal.class.getName(), shadowOf(inspeccion).getNextStartedActivity().getComponent().getClassName());
        // Exactly one inspection is stored, for courier 203, with one answer per question; "1" is
        // the code sent for the res1 answer of the first question.
        JSONArray inspecciones = backend.state().getJSONArray("inspecciones");
        assertEquals(1, inspecciones.length());
        assertEquals("203", inspecciones.getJSONObject(0).getString("codMensajero"));
        assertEquals(3, inspecciones.getJSONObject(0).getJSONArray("respuestas").length());
        assertEquals("1", inspecciones.getJSONObject(0).getJSONArray("respuestas").getJSONObject(0).getString("codRespuesta"));

        // The kept session, and a new login, go straight to Principal.
        Login kept = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(Principal.class.getName(), shadowOf(kept).getNextStartedActivity().getComponent().getClassName());
        // Clearing the preferences drops the kept session, so this login goes through the backend
        // and must still skip the inspection.
        prefs().clear();
        loginToPrincipal(INSPECCION, "inspeccion123");
    }

    @Test
    public void anUnansweredQuestionKeepsTheInspectionFromBeingSent() throws Exception {
        IntroInspection intro = loginToIntro();
        intro.findViewById(R.id.buttonInitInspec).performClick();
        Inspeccion inspeccion = next(intro, Inspeccion.class);
        answer(inspeccion, 2);

        assertEquals("Responda todas las preguntas antes de enviar la inspección.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Sleeping and idling the main looper lets late posted work run, so a start or a send
        // after the refusal would still show below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(inspeccion).getNextStartedActivity());
        assertEquals(0, backend.state().getJSONArray("inspecciones").length());
    }

    @Test
    public void withoutAStoredVehicleTiposVehiculoOpensTheInspectionOfTheChosenType() throws Exception {
        // An empty vehicle code makes the start button open TiposVehiculo instead of Inspeccion.
        backend.account(INSPECCION).put("codVehicu", "");
        IntroInspection intro = loginToIntro();
        intro.findViewById(R.id.buttonInitInspec).performClick();
        TiposVehiculo tipos = next(intro, TiposVehiculo.class);

        tipos.findViewById(R.id.botonNecesitaCarro).performClick();

        Inspeccion inspeccion = next(tipos, Inspeccion.class);
        RecyclerView preguntas = inspeccion.findViewById(R.id.recyclerPreguntas);
        await(() -> preguntas.getChildCount() == 3);
        // The third question's text identifies the question set loaded for the type chosen.
        assertEquals("Cinturones de seguridad", ((TextView) preguntas.getChildAt(2).findViewById(R.id.nomPregunta)).getText().toString());
    }

    @Test
    public void logoutFromIntroInspectionClearsTheSessionAndReturnsToLogin() throws Exception {
        IntroInspection intro = loginToIntro();

        intro.findViewById(R.id.ll_cerrar_sesion).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Login.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs().getString("MyToken"));
        assertFalse(prefs().getBoolean("GuardarSesion"));
        assertTrue(intro.isFinishing());
    }
}
