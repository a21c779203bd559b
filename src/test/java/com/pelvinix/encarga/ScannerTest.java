/*
 * Exercises the courier's QR scanning flows against the fake backend. Covered are scanning after
 * choosing a state in EstadosServicios, typing a guide through IngresoGuia, unknown guides, an
 * expired token, reassignment and novelties through the Entrada/Salidas screens, and the transfer
 * QR between couriers. A scan is simulated by taking the private mCodeScanner out of the activity
 * by reflection and calling decode on it with the text a QR would carry, so no camera frames are
 * needed. Results pass between activities by hand: each test takes the intent that was started,
 * builds the target with Robolectric and hands its result back with receiveResult. Outcomes are
 * read from the backend's servicios and logServicios arrays.
 */
package com.pelvinix.encarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScanner;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvinix.encarga.activity.Login;
import com.pelvinix.encarga.activity.NovedadServicio;
import com.pelvinix.encarga.activity.Novedades;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.activity.generateQRGuia.FinderMensajero;
import com.pelvinix.encarga.activity.generateQRGuia.GenerateQR;
import com.pelvinix.encarga.activity.scanner.EstadosServicios;
import com.pelvinix.encarga.activity.scanner.IngresoGuia;
import com.pelvinix.encarga.activity.scanner.Scanner;
import com.pelvinix.encarga.activity.scanner.ScannerEntradaSalidas;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest extends AppTestBase {

    @Before
    public void grantTheCameraAndPlaySounds() {
        // The camera permission is granted up front, so the scanner screens can be set up in every
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Gives every data source an empty MediaInfo; without a provider, ShadowMediaPlayer
        // rejects data sources it has no info for, so sounds played on a scan would fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void aGuideScannedAfterPickingAStateIsRecordedAndItsCardShows() throws Exception {
        Scanner scanner = scannerIn(COURIER, "mensajero123", "Recogido");

        // With "Recogido" chosen, a scan of 10004 is expected to record the guide and show its
        // card.
        assertTrue(codeScanner(scanner).decode("10004"));

        await(() -> scanner.findViewById(R.id.ll_info_qr_lector).getVisibility() == View.VISIBLE);
        assertEquals("Guía: 10004", ((TextView) scanner.findViewById(R.id.numGuia)).getText().toString());
        assertEquals("Rosa Receptora", ((TextView) scanner.findViewById(R.id.nomUsrDestino)).getText().toString());
        assertTrue(shows(scanner.getWindow().getDecorView(), "Guía 10004: Recogido."));
        // Choosing "Recogido" moves guide 10004 to codEstado 5; in the typed-guide test,
        // "Entregado" gives 3.
        assertEquals("5", guide("10004").getString("codEstado"));
        assertEquals("Recogido", lastLog().getString("nomEstado"));
    }

    @Test
    public void aTypedGuideGoesWithTheLoggedInCourierAndADeliveryOpensItsProof() throws Exception {
        Scanner scanner = scannerIn(COURIER, "mensajero123", "Entregado");

        shadowOf(scanner).clickMenuItem(R.id.action_ingreso);
        // Request code 3 is the one the scanner uses to start IngresoGuia.
        IntentForResult ingreso = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(3, ingreso.requestCode);
        IngresoGuia typed = Robolectric.buildActivity(IngresoGuia.class, ingreso.intent).setup().get();
        ((EditText) typed.findViewById(R.id.editTextNumGuia)).setText("10004");
        typed.findViewById(R.id.buttonRegistroGuiaEnable).performClick();
        // Hands IngresoGuia's result code and intent back to the scanner, as the system would on
        // finish.
        shadowOf(scanner).receiveResult(ingreso.intent, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());

        // peek rather than get, so the await can poll repeatedly without taking the intent off the
        // queue.
        await(() -> NovedadServicio.class.getName().equals(shadowOf(scanner)
                .peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        IntentForResult proof = shadowOf(scanner).getNextStartedActivityForResult();
        // For a delivery, the scanner opens NovedadServicio with request code 2, carrying the
        // service and guide codes.
        assertEquals(2, proof.requestCode);
        assertEquals("5004", proof.intent.getStringExtra("codServicio"));
        assertEquals("10004", proof.intent.getStringExtra("codGuia"));
        assertEquals("3", guide("10004").getString("codEstado"));
        // 201 is the logged-in courier; 202 is the other courier in the reassignment tests.
        assertEquals("201", guide("10004").getString("codMensajero"));
        NovedadServicio entrega = Robolectric.buildActivity(NovedadServicio.class, proof.intent).setup().get();
        assertEquals(View.VISIBLE, entrega.findViewById(R.id.llDatosEntrega).getVisibility());
        // Finishing the proof screen must leave result code 2 for the scanner.
        entrega.finish();
        assertEquals(2, shadowOf(entrega).getResultCode());
    }

    @Test
    public void anUnknownGuideShowsTheRefusalAndTheNextGuideItsCard() throws Exception {
        Scanner scanner = scannerIn(COURIER, "mensajero123", "Recogido");

        codeScanner(scanner).decode("99999");

        await(() -> shows(scanner.getWindow().getDecorView(), "La guía 99999 no existe."));
        // After the refusal message, the guide card stays hidden.
        assertEquals(View.GONE, scanner.findViewById(R.id.ll_info_qr_lector).getVisibility());
        // The refusal does not block scanning: the next valid guide still shows its card.
        assertTrue(codeScanner(scanner).decode("10004"));
        await(() -> scanner.findViewById(R.id.ll_info_qr_lector).getVisibility() == View.VISIBLE);
        assertEquals("Guía: 10004", ((TextView) scanner.findViewById(R.id.numGuia)).getText().toString());
    }

    @Test
    public void aRefusedTokenSendsTheCourierBackToLogin() throws Exception {
        Scanner scanner = scannerIn(COURIER, "mensajero123", "Recogido");
        // The stored token is replaced after login, so the next request carries a token that the
        // backend refuses.
        prefs().putString("MyToken", "caducado");

        codeScanner(scanner).decode("10004");

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        // Accepting the dialog opens Login and clears GuardarSesion; the guide stays at state 4,
        // so the scan was not recorded.
        assertFalse(prefs().getBoolean("GuardarSesion"));
        assertEquals("4", guide("10004").getString("codEstado"));
    }

    @Test
    public void aGuideReassignedThroughEntradaSalidasGoesToTheOtherCourier() throws Exception {
        Principal principal = entradaSalidas();
        RecyclerView estados = principal.findViewById(R.id.recycler_view_estados);
        // Choosing "Reasignado" shows a reassign hint in the list and starts FinderMensajero.
        clickRow(estados, "Reasignado");
        assertTrue(shows(estados, "Reasignar a otro mensajero."));
        Intent finderIntent = shadowOf(principal).getNextStartedActivity();
        assertEquals(FinderMensajero.class.getName(), finderIntent.getComponent().getClassName());

        FinderMensajero finder = Robolectric.buildActivity(FinderMensajero.class, finderIntent).setup().get();
        RecyclerView mensajeros = finder.findViewById(R.id.recycler_view_mensajeros);
        // Two couriers are listed, and the "ped" filter leaves one.
        await(() -> mensajeros.getAdapter().getItemCount() == 2);
        ((EditText) finder.findViewById(R.id.editTextBuscarMensajero)).setText("ped");
        await(() -> mensajeros.getAdapter().getItemCount() == 1);
        clickRow(mensajeros, "Pedro Mensajero");
        Intent scannerIntent = shadowOf(finder).getNextStartedActivity();
        // Turned, the screen keeps the courier and the state that it was opened with.
        ScannerEntradaSalidas scanner = Robolectric.buildActivity(ScannerEntradaSalidas.class, scannerIntent).setup().recreate().get();
        assertEquals("Pedro Mensajero", text(scanner, R.id.nomMensajero));
        assertTrue(codeScanner(scanner).decode("10004"));

        // 202 is Pedro Mensajero's code; the reassigned guide also goes to state 2.
        await(() -> guide("10004").optString("codMensajero").equals("202"));
        assertEquals("2", guide("10004").getString("codEstado"));
        assertEquals("Reasignada a Pedro Mensajero", lastLog().getString("desNovedad"));
    }

    @Test
    public void aNoveltyThroughEntradaSalidasIsRecorded() throws Exception {
        Principal principal = entradaSalidas();
        clickRow(principal.findViewById(R.id.recycler_view_estados), "Novedad");
        Intent novedades = shadowOf(principal).getNextStartedActivity();
        assertEquals(Novedades.class.getName(), novedades.getComponent().getClassName());
        // The novelty path passes codEstado 8 and flags the Entrada/Salidas origin to Novedades.
        assertEquals("8", novedades.getStringExtra("codEstado"));
        assertTrue(novedades.getBooleanExtra("isFromEntradaSalidas", false));

        Novedades list = Robolectric.buildActivity(Novedades.class, novedades).setup().get();
        clickRow(list.findViewById(R.id.recycler_view_empresas), "Destinatario ausente");
        Intent picked = shadowOf(list).getNextStartedActivity();
        // Choosing "Destinatario ausente" passes its code 82 on to ScannerEntradaSalidas.
        assertEquals("82", picked.getStringExtra("codNovedad"));
        ScannerEntradaSalidas scanner = Robolectric.buildActivity(ScannerEntradaSalidas.class, picked).setup().get();
        ((EditText) scanner.findViewById(R.id.editTextIngresoGuiaManual)).setText("10004");
        scanner.findViewById(R.id.buttonEnviarGuiaManual).performClick();

        await(() -> guide("10004").optString("codEstado").equals("8"));
        assertEquals("Destinatario ausente", guide("10004").getString("desNovedad"));
        assertEquals("Destinatario ausente", lastLog().getString("desNovedad"));
        // A novelty leaves the guide with its courier, 201.
        assertEquals("201", guide("10004").getString("codMensajero"));

        // A hardware Enter sends its key down and its key up: the guide is recorded once.
        int logged = backend.state().getJSONArray("logServicios").length();
        EditText guia = scanner.findViewById(R.id.editTextIngresoGuiaManual);
        guia.setText("10004");
        guia.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        guia.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Waits for at least one new log entry, then sleeps and idles so that a second, duplicate
        // request would also have landed before exactly one more entry is asserted.
        await(() -> backend.state().optJSONArray("logServicios").length() > logged);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(logged + 1, backend.state().getJSONArray("logServicios").length());
    }

    @Test
    public void theTransferQrOfAServiceInProgressIsTakenByTheCourierWhoScansIt() throws Exception {
        loginAs(COURIER, "mensajero123");
        // Extras that open Novedades as the courier's view of in-progress service 5004 for guide
        // 10004.
        Intent ejecucion = new Intent(RuntimeEnvironment.getApplication(), Novedades.class)
                .putExtra("tipoUsuario", "mensajero").putExtra("tipoLlamado", "ejecucion")
                .putExtra("codGuia", "10004").putExtra("codServicio", "5004");
        Novedades novedades = Robolectric.buildActivity(Novedades.class, ejecucion).setup().get();
        shadowOf(novedades).clickMenuItem(R.id.action_transferir_guia);
        GenerateQR qr = Robolectric.buildActivity(GenerateQR.class, shadowOf(novedades).getNextStartedActivity()).setup().get();
        assertEquals("Transferir guía N° 10004", ((TextView) qr.findViewById(R.id.lbl_guia)).getText().toString());
        // Reads the QR bitmap that GenerateQR shows and decodes it with ZXing.
        String text = decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageView)).getDrawable()).getBitmap());
        // The QR text is the guide number, an underscore and 101.
        assertEquals("10004_101", text);

        // loginAs clears the stored preferences first, so the second courier starts a separate
        // session.
        Scanner scanner = scannerIn("pedro@encarga.test", "pedro123", "Recogido");
        codeScanner(scanner).decode(text);

        // Scanning the transfer code moves the guide to courier 202 in state 5, and the log names
        // the courier who handed it over.
        await(() -> guide("10004").optString("codMensajero").equals("202"));
        assertEquals("5", guide("10004").getString("codEstado"));
        assertEquals("Recibida de Mario Mensajero", lastLog().getString("desNovedad"));
    }

    @Test
    public void theTransferQrsManualAssignmentReassignsTheGuide() throws Exception {
        loginAs(COURIER, "mensajero123");
        // GenerateQR is opened directly with the codeqr extra, without going through Novedades.
        Intent transferir = new Intent(RuntimeEnvironment.getApplication(), GenerateQR.class).putExtra("codeqr", "10004_101");
        GenerateQR qr = Robolectric.buildActivity(GenerateQR.class, transferir).setup().get();

        qr.findViewById(R.id.btn_asignar_manual).performClick();
        IntentForResult finderIntent = shadowOf(qr).getNextStartedActivityForResult();
        // Request code 100 marks the manual-assignment pick.
        assertEquals(100, finderIntent.requestCode);
        FinderMensajero finder = Robolectric.buildActivity(FinderMensajero.class, finderIntent.intent).setup().get();
        clickRow(finder.findViewById(R.id.recycler_view_mensajeros), "Pedro Mensajero");

        // The finder finishes itself once the pick is saved, with RESULT_OK.
        await(finder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
        assertEquals("202", guide("10004").getString("codMensajero"));
        assertEquals("2", guide("10004").getString("codEstado"));
        // Delivering RESULT_OK back to the QR screen finishes it too.
        shadowOf(qr).receiveResult(finderIntent.intent, Activity.RESULT_OK, null);
        assertTrue(qr.isFinishing());
    }

    private void loginAs(String email, String password) throws Exception {
        // Clearing preferences first means a second loginAs in one test starts with no saved
        // session.
        prefs().clear();
        Login login = login(email, password);
        // Login is complete once it has started its next activity; peek leaves that intent in
        // place.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /** Logs in, opens the scanner and picks the state in EstadosServicios. */
    private Scanner scannerIn(String email, String password, String nomEstado) throws Exception {
        loginAs(email, password);
        // Built with no intent; the state is supplied afterwards through the picker's result.
        Scanner scanner = Robolectric.buildActivity(Scanner.class).setup().get();
        scanner.findViewById(R.id.btn_novedad_scanner).performClick();
        IntentForResult picker = shadowOf(scanner).getNextStartedActivityForResult();
        EstadosServicios estados = Robolectric.buildActivity(EstadosServicios.class, picker.intent).setup().get();
        clickRow(estados.findViewById(R.id.recycler_view_estados), nomEstado);
        // EstadosServicios finishes with result code 1 on a pick; that code and its intent are
        // delivered to the scanner as the picker's result.
        assertEquals(1, shadowOf(estados).getResultCode());
        shadowOf(scanner).receiveResult(picker.intent, 1, shadowOf(estados).getResultIntent());
        return scanner;
    }

    private Principal entradaSalidas() throws Exception {
        Principal principal = loginToPrincipal(COURIER, "mensajero123");
        principal.onNavigationItemSelected(((NavigationView) principal.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_transferir_servicio));
        // Idling runs the fragment transaction, so the states list exists before a test looks it
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return principal;
    }

    private JSONObject guide(String codGuia) {
        JSONArray servicios = backend.state().optJSONArray("servicios");
        // Linear search by codGuia; an absent guide throws an AssertionError that names it.
        for (int i = 0; i < servicios.length(); i++) {
            if (servicios.optJSONObject(i).optString("codGuia").equals(codGuia)) {
                return servicios.optJSONObject(i);
            }
        }
        throw new AssertionError("no guide " + codGuia);
    }

    private JSONObject lastLog() {
        JSONArray log = backend.state().optJSONArray("logServicios");
        // The tests read the last entry right after an action, to see the log of that action.
        return log.optJSONObject(log.length() - 1);
    }

    private static CodeScanner codeScanner(Activity activity) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so every activity passed in
        // (Scanner, ScannerEntradaSalidas) must declare mCodeScanner directly.
        Field field = activity.getClass().getDeclaredField("mCodeScanner");
        field.setAccessible(true);
        return (CodeScanner) field.get(activity);
    }

    /** Lays the list out once its rows have come, and taps the row that shows the text. */
    private static void clickRow(RecyclerView list, String text) throws Exception {
        // A one-element array, because the lambda cannot assign to a captured local.
        View[] row = new View[1];
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // If several rows match, the last one laid out is the one tapped.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(View view, String text) {
        // Exact whole-text match, so "Novedad" does not match a view that shows "Novedades".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first search through every descendant of a ViewGroup.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Copies the ARGB pixels row by row into one int array, which is the format
        // RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // QRCodeReader.decode throws if it finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
