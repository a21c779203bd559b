/*
 * Records a status change for a shipping guide. The guide code comes either from a code decoded by
 * the camera scanner or from typed entry, and it is posted together with the state, courier and
 * novelty codes received as intent extras. Each entry path (decode callback, editor action, send
 * button) plays a sound, stops the camera preview, sets codGuia and codUsuario, then calls
 * LogServiceRegister, which builds the body with getRequestBody and queues a Volley POST. Most
 * response and error paths show a snackbar and restart the preview so the next guide can be read.
 * A server error whose code is ERRORTOKEN instead offers a dialog that leads to Login.
 */
package com.pelvinix.encarga.activity.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.activity.Login;
import com.pelvinix.encarga.activity.Novedades;
import com.pelvinix.encarga.activity.generateQRGuia.FinderMensajero;
import com.pelvinix.encarga.service.GoogleService;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerEntradaSalidas extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions in onCreate and matched in
     * onRequestPermissionsResult to recognise the camera request.
     */
    private static final int RC_PERMISSION = 10;
    private CodeScanner mCodeScanner;
    LinearLayout ll_scanner, ll_estado, ll_novedad, ll_mensajero, ll_info_qr_lector;

    /**
     * codGuia and codUsuario are set by each entry path just before the POST, and codUsuario is
     * always a copy of codMensajero. The state, courier and novelty fields are assigned only in
     * onCreate and do not change afterwards.
     */
    String codGuia, codUsuario, nomNovedad = null, codNovedad;
    String nomMensajero, codMensajero, nomEstado, codEstado;

    private EditText editTextIngresoGuiaManual;
    Button buttonEnviarGuiaManual;
    private TextView nomEstadoLbl, nomMensajeroLbl, nomNovedadLbl;
    private ProgressDialog dialog;
    Context context;
    vars appVars;
    gestionSharedPreferences sharedPrefences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_entrada_salidas);

        appVars = new vars();
        // The extras are read on every creation, the recreated screen included: the intent keeps
        // them, and nothing else restores these fields.
        {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                nomMensajero = null;
                codMensajero = null;
                codEstado = null;
                nomEstado = null;
                nomNovedad = null;
                codNovedad = null;
            } else {
                nomMensajero = extras.getString("nomMensajero");
                codMensajero = extras.getString("codMensajero");
                codEstado = extras.getString("codEstado");
                nomEstado = extras.getString("nomEstado");
                nomNovedad = extras.getString("nomNovedad");
                codNovedad = extras.getString("codNovedad");
            }
        }

        final CodeScannerView scannerView = findViewById(R.id.scanner_view);
        buttonEnviarGuiaManual = findViewById(R.id.buttonEnviarGuiaManual);

        ll_scanner = findViewById(R.id.ll_scanner);
        ll_estado = findViewById(R.id.ll_estado);
        editTextIngresoGuiaManual = findViewById(R.id.editTextIngresoGuiaManual);

        ll_novedad = findViewById(R.id.ll_novedad);
        ll_mensajero = findViewById(R.id.ll_mensajero);

        // The courier row and the novelty row replace each other. When the extras hold both a
        // courier and a novelty, the second check runs last, so only the novelty row stays
        // visible.
        if (!TextUtils.isEmpty(nomMensajero) && !TextUtils.isEmpty(codMensajero)) {
            ll_mensajero.setVisibility(View.VISIBLE);
            ll_novedad.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(codNovedad) && !TextUtils.isEmpty(nomNovedad)) {
            ll_mensajero.setVisibility(View.GONE);
            ll_novedad.setVisibility(View.VISIBLE);
        }

        nomNovedadLbl = findViewById(R.id.nomNovedad);
        // A null novelty name shows as empty text, since TextView treats null as an empty string.
        nomNovedadLbl.setText(nomNovedad);

        editTextIngresoGuiaManual.setOnEditorActionListener((v, actionId, event) -> {
            // Either a hardware Enter key or the IME Done action submits the guide. A hardware key
            // comes here for its key down and again for its key up, so only the key down counts.
            // The listener returns true for every action, so the editor never handles one itself.
            if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                // Hide the soft keyboard
                IngresoGuia.hideKeyboard(ScannerEntradaSalidas.this);
                if (TextUtils.isEmpty(editTextIngresoGuiaManual.getText())) {
                    ControllerSingleton.showSnackBar(ll_scanner, "Por favor, digite la guía.", ScannerEntradaSalidas.this, "FAILED");
                } else {
                    // Each submission creates its own player, which frees itself when the sound
                    // ends, so repeated scans do not pile up players.
                    MediaPlayer sonido = MediaPlayer.create(ScannerEntradaSalidas.this, R.raw.soundqr);
                    sonido.setOnCompletionListener(MediaPlayer::release);
                    sonido.start();
                    // Stopping the preview blocks new decodes while the request is in flight; the
                    // response and error handlers start it again.
                    mCodeScanner.stopPreview();
                    codGuia = editTextIngresoGuiaManual.getText().toString();
                    // The courier code becomes the new-courier value that getRequestBody sends,
                    // unless the state is "8".
                    codUsuario = codMensajero;
                    LogServiceRegister();
                }
            }
            return true;
        });

        // A tap on the send button follows the same steps as the Enter/Done action above, so both
        // paths post identical data.
        buttonEnviarGuiaManual.setOnClickListener(view -> {
            // Hide the soft keyboard
            IngresoGuia.hideKeyboard(ScannerEntradaSalidas.this);
            if (TextUtils.isEmpty(editTextIngresoGuiaManual.getText())) {
                ControllerSingleton.showSnackBar(ll_scanner, "Por favor, digite la guía.", ScannerEntradaSalidas.this, "FAILED");
            } else {
                MediaPlayer sonido = MediaPlayer.create(ScannerEntradaSalidas.this, R.raw.soundqr);
                sonido.setOnCompletionListener(MediaPlayer::release);
                sonido.start();
                mCodeScanner.stopPreview();
                codGuia = editTextIngresoGuiaManual.getText().toString();
                codUsuario = codMensajero;
                LogServiceRegister();
            }
        });

        // Opens the novelty picker with the fixed state "8" and the current state name. It then
        // finishes this screen, so the screen is not left underneath on the back stack.
        ll_novedad.setOnClickListener(view -> {
            Intent intent = new Intent(ScannerEntradaSalidas.this, Novedades.class);
            intent.putExtra("codEstado", "8");
            intent.putExtra("isFromEntradaSalidas", true);
            intent.putExtra("nomEstado", nomEstado);
            startActivity(intent);
            finish();
        });

        // Tapping the state row just closes this screen and returns to whatever started it.
        ll_estado.setOnClickListener(view -> {
            finish();
        });

        // Opens the courier finder with the fixed state "2" and finishes this screen, mirroring
        // the novelty row above.
        ll_mensajero.setOnClickListener(view -> {
            Intent intent = new Intent(ScannerEntradaSalidas.this, FinderMensajero.class);
            intent.putExtra("isFromEntradaSalidas", true);
            intent.putExtra("codEstado", "2");
            intent.putExtra("nomEstado", nomEstado);
            startActivity(intent);
            finish();
        });

        nomEstadoLbl = findViewById(R.id.nomEstado);
        nomMensajeroLbl = findViewById(R.id.nomMensajero);

        nomEstadoLbl.setText(nomEstado);
        nomMensajeroLbl.setText(nomMensajero);

        ll_info_qr_lector = findViewById(R.id.ll_info_qr_lector);

        context = ScannerEntradaSalidas.this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was called just before, so the action bar is present for these three
        // calls.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);

        sharedPrefences = new gestionSharedPreferences(ScannerEntradaSalidas.this);

        toolbar.setNavigationOnClickListener(view -> finish());

        // The decode callback may arrive off the main thread. For that reason both callbacks post
        // their work with runOnUiThread before touching views, the player or the scanner.
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                runOnUiThread(() -> {

                    codGuia = result.getText();
                    codUsuario = codMensajero;
                    MediaPlayer sonido = MediaPlayer.create(ScannerEntradaSalidas.this, R.raw.soundqr);
                    sonido.setOnCompletionListener(MediaPlayer::release);
                    sonido.start();
                    mCodeScanner.stopPreview();
                    LogServiceRegister();
                });
            }
        });
        // Scanner failures are only reported as a long toast; the preview is not restarted here.
        mCodeScanner.setErrorCallback(error -> runOnUiThread(() -> Toast.makeText(ScannerEntradaSalidas.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show()));

        // Below API 23 the camera permission is granted at install time, so only newer versions
        // ask at runtime. The answer arrives later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = false;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
            } else {
                mPermissionGranted = true;
            }
        } else {
            mPermissionGranted = true;

        }
    }

    /**
     * Written by onCreate and by the permission callback to record whether the camera may be used.
     */
    private boolean mPermissionGranted;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled. An empty grantResults array, as from a
        // cancelled request, counts as denied.
        switch (requestCode) {
            case RC_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionGranted = true;
                } else {
                    mPermissionGranted = false;
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview starts on every resume and its resources are released on every pause, so the
        // camera is held only while this screen is in front.
        mCodeScanner.startPreview();
    }

    /**
     * Compares the given class name against each running service reported by ActivityManager.
     * Since API 26 that list holds only the caller's own services, which is enough here because it
     * checks the app's GoogleService.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles only ServerError responses that carry a body. The body is decoded with the charset
     * from the headers, falling back to UTF-8, and parsed as JSON, and then its "code" field
     * decides the branch. For example, a body with code ERRORTOKEN and message "X" opens a dialog
     * reading "X. Debes cerrar sesión e iniciar de nuevo.".
     */
    public void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (error instanceof ServerError && networkResponse != null) {
            try {
                String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                JSONObject object = new JSONObject(res);

                // context holds this activity, set in onCreate. The check prevents showing a
                // dialog or snackbar on a window that is being torn down.
                if (!((Activity) context).isFinishing()) {
                    String code = object.getString("code");

                    if (TextUtils.equals(code, "ERRORTOKEN")) {

                        // The dialog cannot be cancelled, so leaving it requires the Aceptar
                        // button, which ends at Login.
                        new AlertDialog.Builder(new ContextThemeWrapper(ScannerEntradaSalidas.this, R.style.AlertDialogTheme))
                                .setTitle("Encarga")
                                .setMessage(object.getString("message") + ". Debes cerrar sesión e iniciar de nuevo.")
                                .setPositiveButton("Aceptar", (dialog, whichButton) -> {

                                    // Location tracking is stopped by sending the running service
                                    // a StopLocation action before the user is sent to log in
                                    // again.
                                    if (isMyServiceRunning(GoogleService.class)) {
                                        Intent intentService = new Intent(ScannerEntradaSalidas.this, GoogleService.class);
                                        intentService.setAction("StopLocation");
                                        ContextCompat.startForegroundService(ScannerEntradaSalidas.this, intentService);
                                    }

                                    Intent loginActivity = new Intent(ScannerEntradaSalidas.this, Login.class);
                                    // These flags clear the existing task, so Back from Login
                                    // cannot return to this screen.
                                    loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(loginActivity);
                                    // Clearing the saved-session flag keeps the app from treating
                                    // the user as still logged in.
                                    sharedPrefences.putBoolean("GuardarSesion", false);

                                }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        // Any other server code just shows the server's message and restarts the
                        // preview so scanning can continue.
                        ControllerSingleton.showSnackBar(ll_scanner, object.getString("message"), ScannerEntradaSalidas.this, "FAILED");
                        mCodeScanner.startPreview();
                    }
                }

            } catch (UnsupportedEncodingException e1) {
                // Couldn't properly decode data to string
                e1.printStackTrace();
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner, e1.getMessage(), ScannerEntradaSalidas.this, "FAILED");
                    mCodeScanner.startPreview();
                }
            } catch (JSONException e2) {
                // returned data is not JSONObject?
                e2.printStackTrace();
                ControllerSingleton.showSnackBar(ll_scanner, e2.getMessage(), ScannerEntradaSalidas.this, "FAILED");
                mCodeScanner.startPreview();
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before the superclass pause so another app can take it while this
        // screen is hidden.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    /**
     * Builds the POST body from the current fields and uses the state to blank one of two values.
     * Example with courier "15" and novelty "3": state "8" sends newMensajero "" and codNovedad
     * "3"; state "2" sends newMensajero "15" and codNovedad ""; any other state sends both "15"
     * and "3".
     */
    private JSONObject getRequestBody() {

        Map<String, String> jsonValues = new HashMap<>();
        jsonValues.put("codGuia", codGuia);
        jsonValues.put("codEstado", codEstado);
        jsonValues.put("newMensajero", TextUtils.equals(codEstado, "8") ? "" : codUsuario);
        jsonValues.put("codNovedad", !TextUtils.equals(codEstado, "2") ? codNovedad : "");

        return new JSONObject(jsonValues);
    }

    /**
     * Posts the current guide, state, courier and novelty to the "/estado" path of the server base
     * held in appVars. The four log lines show exactly which values each attempt sends.
     */
    private void LogServiceRegister() {
        Log.i("Eureka", "codGuia :" + codGuia);
        Log.i("Eureka", "codEstado :" + codEstado);
        Log.i("Eureka", "codUsuario :" + codUsuario);
        Log.i("Eureka", "codNovedad :" + codNovedad);

        String URL = appVars.ipservernewapi + "/estado";

        JsonObjectRequest logRegister = new JsonObjectRequest(Request.Method.POST, URL, getRequestBody(), response -> {
            try {
                boolean status = response.getBoolean("status");
                String message = response.getString("message");
                // The typed guide is cleared whether the server accepts or rejects it, so the
                // field is ready for the next one.
                editTextIngresoGuiaManual.setText(null);
                if (status) {
                    if (!((Activity) context).isFinishing()) {
                        ControllerSingleton.showSnackBar(ll_scanner, message, ScannerEntradaSalidas.this, "SUCCESS");
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        ControllerSingleton.showSnackBar(ll_scanner, message, ScannerEntradaSalidas.this, "FAILED");
                    }
                }
                // The preview restarts after either outcome, so a rejected guide does not block
                // the next scan.
                mCodeScanner.startPreview();
            } catch (JSONException e) {
                editTextIngresoGuiaManual.setText(null);
                e.printStackTrace();
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner, e.getMessage(), ScannerEntradaSalidas.this, "FAILED");
                    mCodeScanner.startPreview();
                }
            }
        }, error -> {
            // Each handled Volley error type shows Volley's message and restarts the preview,
            // except ServerError, which goes to onErrorResponse to read the server's JSON.
            // NoConnectionError is a subclass of NetworkError and is tested first. An error of any
            // other type matches no branch, so nothing is shown and the preview is not restarted
            // here.
            if (error instanceof TimeoutError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner, error.getMessage(), ScannerEntradaSalidas.this, "FAILED");
                    mCodeScanner.startPreview();
                }
            } else if (error instanceof NoConnectionError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner, error.getMessage(), ScannerEntradaSalidas.this, "FAILED");
                    mCodeScanner.startPreview();
                }
            } else if (error instanceof AuthFailureError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner, error.getMessage(), ScannerEntradaSalidas.this, "FAILED");
                    mCodeScanner.startPreview();
                }
            } else if (error instanceof ServerError) {
                if (!((Activity) context).isFinishing()) {
                    onErrorResponse(error);
                }
            } else if (error instanceof NetworkError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner, error.getMessage(), ScannerEntradaSalidas.this, "FAILED");
                    mCodeScanner.startPreview();
                }
            } else if (error instanceof ParseError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner, error.getMessage(), ScannerEntradaSalidas.this, "FAILED");
                    mCodeScanner.startPreview();
                }
            }
        }) {
            // The token is read from shared preferences each time the request builds its headers,
            // so a token saved after login is picked up without rebuilding anything.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("WWW-Authenticate", "xBasic realm=" + "");
                params.put("MyToken", sharedPrefences.getString("MyToken"));
                return params;
            }
        };
        // Volley's default policy allows one retry with a backoff multiplier of 1. The first
        // attempt waits 20000 ms, and the retry waits 20000 + 20000 × 1 = 40000 ms.
        int socketTimeout = 20000;// 20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        logRegister.setRetryPolicy(policy);
        // Caching is off so every status change goes to the server instead of being answered from
        // a stored response.
        logRegister.setShouldCache(false);

        // The request goes to the app's shared Volley queue under this tag.
        ControllerSingleton.getInstance().addToReqQueue(logRegister, "registrodanoexito");
    }
}
