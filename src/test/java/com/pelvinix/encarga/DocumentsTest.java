/*
 * Tests the account and contact fragments reached from Principal's drawer, and the courier's
 * document management. That covers the GestionDocs list of nine documents, an upload through
 * ACTION_GET_CONTENT, and document 9's read-then-evaluate flow through Siplaft, VisorWeb and
 * EvaluacionSiplaft. Each activity started for a result is built by hand from the recorded intent,
 * and its result is passed back with receiveResult along the same chain: viewer to Siplaft,
 * evaluation to Siplaft, Siplaft to GestionDocs. The backend's documentosMensajero entry for
 * courier 201 shows what was stored, and its preguntasSiplaft answers are used to build right,
 * wrong or incomplete answer sets. The h1200dp qualifier gives a tall screen.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.activity.docs.EvaluacionSiplaft;
import com.pelvinix.encarga.activity.docs.Siplaft;
import com.pelvinix.encarga.activity.docs.VisorWeb;
import com.pelvinix.encarga.activity.docsmensajeros.GestionDocs;
import com.pelvinix.encarga.fragment.Contacto;
import com.pelvinix.encarga.fragment.Cuenta;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The courier's documents and the SIPLAFT evaluation, and the account and contact screens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class DocumentsTest extends AppTestBase {

    /**
     * Returns whatever fragment sits in frame_container after the selection, or null if none was
     * added.
     */
    private static Fragment drawer(Principal principal, int item) {
        NavigationView nav = principal.findViewById(R.id.nav_view);
        principal.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return principal.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Unlike the courier tests, this does no layout of its own. A row is null until the activity's
     * layout pass binds it, so callers poll it with await.
     */
    private static View row(Activity activity, int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A document's status is the text of its row's buttonGestionDoc.
     */
    private static String estado(GestionDocs docs, int position) {
        return text(row(docs, R.id.recycler_view_docs, position), R.id.buttonGestionDoc);
    }

    private JSONObject hechos() throws Exception {
        // Documents stored for courier 201, keyed by the document number as a string.
        return backend.state().getJSONObject("documentosMensajero").getJSONObject("201");
    }

    /** The courier opens Mi cuenta, then his documents, and waits for the nine rows. */
    private GestionDocs gestionDocs() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        drawer(principal, R.id.nav_cuenta).getView().findViewById(R.id.btnDocumentosCuenta).performClick();
        GestionDocs docs = Robolectric.buildActivity(GestionDocs.class,
                shadowOf(principal).getNextStartedActivity()).setup().get();
        // Waits until the ninth row (position 8) is bound, which means the whole list has loaded.
        await(() -> row(docs, R.id.recycler_view_docs, 8) != null);
        return docs;
    }

    /** Reads the document: Back in the viewer hands Siplaft its result. */
    private static void leer(Siplaft siplaft) {
        siplaft.findViewById(R.id.leerDocSiplaft).performClick();
        IntentForResult visor = shadowOf(siplaft).getNextStartedActivityForResult();
        assertEquals(VisorWeb.class.getName(), visor.intent.getComponent().getClassName());
        VisorWeb web = Robolectric.buildActivity(VisorWeb.class, visor.intent).setup().get();
        // Back in VisorWeb sets its result. That result is then delivered to Siplaft as the answer
        // to its viewer request.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(siplaft).receiveResult(visor.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    /** The row of document "9", read, then its evaluation with the questions loaded. */
    private static class Evaluacion {
        /**
         * Each started activity and the intent that started it are kept so that results can be
         * returned up the chain in order.
         */
        GestionDocs docs;
        IntentForResult siplaftStarted;
        Siplaft siplaft;
        IntentForResult started;
        EvaluacionSiplaft evaluacion;
    }

    private Evaluacion evaluacion() throws Exception {
        Evaluacion e = new Evaluacion();
        e.docs = gestionDocs();
        row(e.docs, R.id.recycler_view_docs, 8).performClick();
        e.siplaftStarted = shadowOf(e.docs).getNextStartedActivityForResult();
        e.siplaft = Robolectric.buildActivity(Siplaft.class, e.siplaftStarted.intent).setup().get();
        leer(e.siplaft);
        e.siplaft.findViewById(R.id.btn_evaluacion).performClick();
        e.started = shadowOf(e.siplaft).getNextStartedActivityForResult();
        // The evaluation's request code is 8, the same as the document's position in the list.
        assertEquals(8, e.started.requestCode);
        e.evaluacion = Robolectric.buildActivity(EvaluacionSiplaft.class, e.started.intent).setup().get();
        // The questions load asynchronously, and the fifth row (position 4) being bound means they
        // are shown.
        await(() -> row(e.evaluacion, R.id.recycler_view_preguntas, 4) != null);
        return e;
    }

    /** Taps "Sí" (1) or "No" (0) on each question; -1 leaves it unanswered. */
    private static void responder(EvaluacionSiplaft evaluacion, int... valores) {
        for (int i = 0; i < valores.length; i++) {
            // A negative value skips the question. 1 taps res1 and any other value taps res2, and
            // each tap is idled so it is applied before the next.
            if (valores[i] >= 0) {
                row(evaluacion, R.id.recycler_view_preguntas, i)
                        .findViewById(valores[i] == 1 ? R.id.res1 : R.id.res2).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private int[] clave() throws Exception {
        JSONArray preguntas = backend.state().getJSONArray("preguntasSiplaft");
        // The correct answers in the backend's question order, which responder then taps row by
        // row.
        int[] clave = new int[preguntas.length()];
        for (int i = 0; i < clave.length; i++) {
            clave[i] = preguntas.getJSONObject(i).getInt("respuesta");
        }
        return clave;
    }

    private static String ultimoMensaje() {
        // Empty when no dialog has been shown. Otherwise String.valueOf turns a null message into
        // "null" instead of throwing.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void cuentaShowsTheLoggedInCourier() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");

        Fragment cuenta = drawer(principal, R.id.nav_cuenta);

        assertTrue(cuenta instanceof Cuenta);
        assertEquals("Mario Mensajero", text(cuenta.getView(), R.id.nomUsuarioCuenta));
        assertEquals(COURIER, text(cuenta.getView(), R.id.emaUsuarioCuenta));
        assertEquals("Mensajero", text(cuenta.getView(), R.id.perfilCuenta));
        assertEquals(View.VISIBLE, cuenta.getView().findViewById(R.id.btnDocumentosCuenta).getVisibility());
    }

    @Test
    public void contactoShowsHowToReachTheCompany() throws Exception {
        Principal principal = loginToPrincipal(CLIENT, "cliente123");

        Fragment contacto = drawer(principal, R.id.nav_contacto);

        assertTrue(contacto instanceof Contacto);
        assertEquals(principal.getString(R.string.texto_contacto), text(contacto.getView(), R.id.textoContacto));
    }

    @Test
    public void theListShowsTheCouriersDocuments() throws Exception {
        GestionDocs docs = gestionDocs();

        assertEquals(9, ((RecyclerView) docs.findViewById(R.id.recycler_view_docs)).getAdapter().getItemCount());
        assertEquals("Cédula de ciudadanía", text(row(docs, R.id.recycler_view_docs, 0), R.id.nomDoc));
        assertEquals("Documento Gestionado", estado(docs, 0));
        assertEquals("Subir Documento", estado(docs, 2));
        assertEquals("Realizar Evaluación", estado(docs, 8));
    }

    @Test
    public void anUploadMarksTheDocumentDone() throws Exception {
        GestionDocs docs = gestionDocs();
        File soat = File.createTempFile("soat", ".pdf");
        Files.write(soat.toPath(), "%PDF-1.4 soat".getBytes());

        row(docs, R.id.recycler_view_docs, 2).performClick();
        IntentForResult picker = shadowOf(docs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The picker's result carries a file URI to the temporary PDF, and the backend is expected
        // to store that file's name under key "3".
        shadowOf(docs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(soat)));

        await(() -> estado(docs, 2).equals("Documento Gestionado"));
        assertEquals(soat.getName(), hechos().getString("3"));
    }

    @Test
    public void readingTheDocumentUnlocksTheEvaluation() throws Exception {
        GestionDocs docs = gestionDocs();
        row(docs, R.id.recycler_view_docs, 8).performClick();
        Intent started = shadowOf(docs).getNextStartedActivityForResult().intent;
        assertEquals(8, started.getIntExtra("index", -1));
        // Turned before reading, the screen still hands its document to the evaluation.
        Siplaft siplaft = Robolectric.buildActivity(Siplaft.class, started).setup().recreate().get();
        assertEquals(View.GONE, siplaft.findViewById(R.id.btn_evaluacion).getVisibility());

        leer(siplaft);

        assertEquals(View.VISIBLE, siplaft.findViewById(R.id.btn_evaluacion).getVisibility());
        assertEquals(View.GONE, siplaft.findViewById(R.id.btn_evaluacion_disable).getVisibility());
        siplaft.findViewById(R.id.btn_evaluacion).performClick();
        assertEquals(8, shadowOf(siplaft).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aPassingEvaluationMarksDocumentNineApproved() throws Exception {
        Evaluacion e = evaluacion();

        responder(e.evaluacion, clave());
        e.evaluacion.findViewById(R.id.btnEnviarEvaluacion).performClick();
        // A passing evaluation finishes its screen once the backend answers, so finishing is
        // awaited.
        await(e.evaluacion::isFinishing);
        shadowOf(e.siplaft).receiveResult(e.started.intent, shadowOf(e.evaluacion).getResultCode(),
                shadowOf(e.evaluacion).getResultIntent());
        // The approved result makes Siplaft finish too, and its own result then goes back to
        // GestionDocs.
        assertTrue(e.siplaft.isFinishing());
        shadowOf(e.docs).receiveResult(e.siplaftStarted.intent, shadowOf(e.siplaft).getResultCode(),
                shadowOf(e.siplaft).getResultIntent());
        // The idle lets GestionDocs redraw row 8 with its new status.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Evaluación Aprobada", estado(e.docs, 8));
        assertTrue(hechos().has("9"));
    }

    @Test
    public void aFailingEvaluationLeavesItPending() throws Exception {
        Evaluacion e = evaluacion();
        int[] respuestas = clave();
        // Flips the second answer between 0 and 1, so exactly one answer is wrong.
        respuestas[1] = 1 - respuestas[1];

        responder(e.evaluacion, respuestas);
        e.evaluacion.findViewById(R.id.btnEnviarEvaluacion).performClick();
        await(() -> ultimoMensaje().startsWith("Evaluación no aprobada"));

        assertFalse(e.evaluacion.isFinishing());
        assertFalse(hechos().has("9"));
        assertEquals("Realizar Evaluación", estado(e.docs, 8));
    }

    @Test
    public void anUnansweredQuestionKeepsItFromSending() throws Exception {
        Evaluacion e = evaluacion();
        int[] respuestas = clave();
        // The fourth question stays unanswered, which must block sending.
        respuestas[3] = -1;

        responder(e.evaluacion, respuestas);
        e.evaluacion.findViewById(R.id.btnEnviarEvaluacion).performClick();

        // Said at once, before any answer of the server could come.
        assertTrue(ultimoMensaje().startsWith("Responda todas las preguntas"));
        // The sleep and idle make sure that nothing finishes the screen later either.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(e.evaluacion.isFinishing());
    }
}
