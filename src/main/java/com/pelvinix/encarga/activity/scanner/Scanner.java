/*
 * Registers a state change for a guide, either scanned from a code with the camera or typed in
 * IngresoGuia, by posting it to the server's "/estado" endpoint with a user code. A state must
 * first be picked in EstadosServicios, because codEstado is only set from that result and onResume
 * keeps the preview stopped while it is empty. Each decoded or typed guide stops the preview and
 * calls LogServiceRegister. Its success, failure and error paths fill the guide panel or show a
 * snackbar, then restart the preview. State "3" instead hands off to NovedadServicio. The menuVer
 * item captured in onPrepareOptionsMenu is made visible wherever the preview restarts.
 */
package com.pelvinix.encarga.activity.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.pelvinix.encarga.activity.NovedadServicio;
import com.pelvinix.encarga.service.GoogleService;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Scanner extends AppCompatActivity {

    /**
     * Request code used only for the camera permission request and matched in
     * onRequestPermissionsResult. It is separate from the 1, 2 and 3 codes used for activity
     * results.
     */
    private static final int RC_PERMISSION = 10;
    private CodeScanner mCodeScanner;
    /**
     * Set from the permission check in onCreate and updated when the permission dialog returns.
     */
    private boolean mPermissionGranted;
    /**
     * Guide code sent in the request body, taken from the scan text before the first "_" or from
     * IngresoGuia's result.
     */
    private String codGuia;
    /**
     * Second part of a "guia_usuario" scan; otherwise the stored "codUsuario" preference.
     */
    private String codUsuario;
    /**
     * State code returned by EstadosServicios. While it is empty, scanning stays stopped; the
     * value "3" routes a successful response to NovedadServicio.
     */
    private String codEstado;
    /**
     * Display name of the chosen state, shown as the label of the state button.
     */
    private String nomEstado;
    private gestionSharedPreferences sharedPrefences;
    /**
     * ll_scanner anchors every snackbar. ll_info_qr_lector is the guide details panel, hidden on
     * each new guide and shown after a successful registration that is not a delivery.
     */
    private LinearLayout ll_scanner, ll_info_qr_lector;
    private Button btn_novedad_scanner;
    /**
     * The R.id.action_ingreso menu item, captured in onPrepareOptionsMenu and shown together with
     * every preview restart.
     */
    private MenuItem menuVer;
    private Context context;
    private ProgressDialog dialog;
    private TextView tipoServicio, numGuia, nomCliOrigen, ciuOrigen, nomUsrDestino,
            nomClienteDestino, dirDestino, ciuDestino, unidades, observacion, valor;
    /**
     * Parts of the last scan text split on "_".
     */
    private String[] formated_guia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        btn_novedad_scanner = findViewById(R.id.btn_novedad_scanner);
        ll_scanner = findViewById(R.id.ll_scanner);
        ll_info_qr_lector = findViewById(R.id.ll_info_qr_lector);

        // The state button opens the state picker; its label later shows the chosen state's name.
        btn_novedad_scanner.setOnClickListener(v -> startEstados());

        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0f);

        sharedPrefences = new gestionSharedPreferences(this);

        toolbar.setNavigationOnClickListener(v -> finish());

        // Decode and error callbacks are wrapped in runOnUiThread, so the view, field and preview
        // changes they make all happen on the main thread.
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner
                .setDecodeCallback(new DecodeCallback() {
                    @Override
                    public void onDecoded(@NonNull final Result result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The previous guide's details are hidden as soon as a new code
                                // arrives.
                                ll_info_qr_lector.setVisibility(View.GONE);
                                // The code may be "guia_usuario"; otherwise the logged-in user is used
                                if ((result.getText().split("_")).length > 1)
                                {
                                    // For "123_45" the split gives ["123","45"], so codGuia is
                                    // "123" and codUsuario is "45"; any later parts such as "_6"
                                    // are ignored. Java's split drops trailing empty strings, so
                                    // "123_" yields one element and the whole text, underscore
                                    // included, becomes codGuia in the else branch.
                                    formated_guia = result.getText().split("_");
                                    codGuia = formated_guia[0];
                                    codUsuario = formated_guia[1];
                                }
                                else {
                                    codGuia = result.getText();
                                    codUsuario = sharedPrefences.getString("codUsuario");
                                }

                                // Plays a confirmation sound. Each player releases itself on
                                // completion, so every scan gets its own short-lived player.
                                MediaPlayer sonido = MediaPlayer.create(Scanner.this, R.raw.soundqr);
                                sonido.setOnCompletionListener(MediaPlayer::release);
                                sonido.start();
                                // The preview stops before the request so that no second code is
                                // decoded while one is in flight. Every response path restarts it.
                                mCodeScanner.stopPreview();
                                LogServiceRegister();
                            }
                        });
                    }
                });
        // Decoder or camera errors are shown as a long toast with the exception message.
        mCodeScanner.setErrorCallback(error -> runOnUiThread(() ->
                Toast.makeText(Scanner.this, "Error: " + error.getMessage(),
                        Toast.LENGTH_LONG).show()));
        // The camera permission is requested at run time only on API 23 and later; earlier
        // versions grant it at install, so the flag is simply set true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = false;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
            } else {
                mPermissionGranted = true;
            }
        } else {
            mPermissionGranted = true;
        }



        // These views are filled from the "guia" object of a successful response.
        tipoServicio = findViewById(R.id.tipoServicio);
        numGuia = findViewById(R.id.numGuia);
        nomCliOrigen = findViewById(R.id.nomCliOrigen);
        ciuOrigen = findViewById(R.id.ciuOrigen);
        nomUsrDestino = findViewById(R.id.nomUsrDestino);
        nomClienteDestino = findViewById(R.id.nomClienteDestino);
        dirDestino = findViewById(R.id.dirDestino);
        ciuDestino = findViewById(R.id.ciuDestino);
        unidades = findViewById(R.id.unidades);
        observacion = findViewById(R.id.observacion);
        valor = findViewById(R.id.valor);

    }

    /**
     * Opens the state picker with request code 1. A result code of 1 brings back codEstado and
     * nomEstado.
     */
    public void startEstados() {
        Intent estados = new Intent(this, EstadosServicios.class);
        startActivityForResult(estados, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the camera request is handled. An empty grantResults array, as when the request is
        // interrupted, counts as denied.
        if (requestCode == RC_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true;
            } else {
                mPermissionGranted = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with onPause releasing the camera, this is where scanning restarts after the
        // activity returns to the foreground. On first launch codEstado is null, so the preview
        // stays stopped until a state is chosen.
        if (!TextUtils.isEmpty(codEstado)) {
            mCodeScanner.startPreview();
            menuVer.setVisible(true);
        } else {
            mCodeScanner.stopPreview();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
// Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the state picker. Its result stores the state, labels the button and starts
        // scanning.
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == 1) {
                codEstado = data.getStringExtra("codEstado");
                nomEstado = data.getStringExtra("nomEstado");
                btn_novedad_scanner.setText(nomEstado);
                mCodeScanner.startPreview();
                menuVer.setVisible(true);
            }
        }

        // Request 2 is NovedadServicio opened for a delivery. A result of 2 resumes scanning.
        if (requestCode == 2) {
            if (resultCode == 2) {
                mCodeScanner.startPreview();
                menuVer.setVisible(true);
            }
        }

        // Request 3 is IngresoGuia, which finishes with result code 3 and the typed text under
        // "codGuia". Typed guides always use the stored user code, like a scan with no "_", then
        // follow the same sound, stop and register steps as a decode.
        if (requestCode == 3) {
            if (resultCode == 3) {
                codGuia = data.getStringExtra("codGuia");
                codUsuario = sharedPrefences.getString("codUsuario");
                ll_info_qr_lector.setVisibility(View.GONE);
                MediaPlayer sonido = MediaPlayer.create(Scanner.this, R.raw.soundqr);
                sonido.setOnCompletionListener(MediaPlayer::release);
                sonido.start();
                mCodeScanner.stopPreview();
                LogServiceRegister();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        // menuVer is captured here and used by every other method that shows the item. It is made
        // visible only once a state has been chosen.
        menuVer = menu.findItem(R.id.action_ingreso);
        if (!TextUtils.isEmpty(codEstado)) {
            menuVer.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Use MenuInflater to inflate your menu
        getMenuInflater().inflate(R.menu.menu_ingreso_guia, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_ingreso:
                // codGuia is cleared before IngresoGuia opens. Request code 3 matches the branch
                // in onActivityResult that reads its result.
                codGuia = null;
                Intent i = new Intent(this, IngresoGuia.class);
                startActivityForResult(i, 3);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    // Chequear si el servicio esta en ejecucion
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Walks the services reported as running and matches on the fully qualified class name. It
        // is used to decide whether GoogleService must be sent the "StopLocation" action.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles only a ServerError that carries a response. The body is decoded with the charset
     * from its headers, falling back to utf-8, and then parsed as a JSON object with "code" and
     * "message". Any other error, or a null response, does nothing here.
     */
    public void onErrorResponse(VolleyError error) {
        String json = null;

        NetworkResponse response = error.networkResponse;
        if (error instanceof ServerError && response != null) {
            try {
                json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                final JSONObject jsonObject = new JSONObject(json);
                // context is this activity, so the cast holds. UI work is skipped once the
                // activity is finishing.
                if (!((Activity) context).isFinishing()) {
                    // A "code" of "ERRORTOKEN" opens a dialog that cannot be cancelled and forces
                    // a new login. Any other code shows the server message and resumes scanning.
                    if (TextUtils.equals(jsonObject.getString("code"), "ERRORTOKEN")) {

                        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                                .setTitle("Encarga")
                                .setMessage(jsonObject.getString("message") + ". Debes cerrar sesión e iniciar de nuevo.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                            // The location service is stopped only if it is running, by delivering
                            // the "StopLocation" action through startForegroundService.
                            if (isMyServiceRunning(GoogleService.class)) {
                                Intent stopIntent = new Intent(Scanner.this, GoogleService.class);
                                stopIntent.setAction("StopLocation");
                                ContextCompat.startForegroundService(Scanner.this, stopIntent);

                            }
                            Intent i = new Intent(Scanner.this, Login.class);
                            // These flags start Login in a fresh task and clear the existing one,
                            // so the user cannot navigate back to this screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            // Clearing "GuardarSesion" stops the saved session from being reused.
                            sharedPrefences.putBoolean("GuardarSesion", false);
                        })
                                .setCancelable(false)
                                .show()
                                .getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        ControllerSingleton.showSnackBar(ll_scanner,
                                jsonObject.getString("message"), Scanner.this, "FAILED");
                        mCodeScanner.startPreview();
                        menuVer.setVisible(true);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Raised when the header charset is not supported; the exception message is shown
                // and scanning resumes.
                e.printStackTrace();
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner,
                            e.getMessage(), Scanner.this, "FAILED");
                    mCodeScanner.startPreview();
                    menuVer.setVisible(true);
                }
            } catch (JSONException e) {
                // A body that is not valid JSON, or lacks "code" or "message", shows the parser's
                // message and resumes scanning.
                e.printStackTrace();
                ControllerSingleton.showSnackBar(ll_scanner,
                        e.getMessage(), Scanner.this, "FAILED");
                mCodeScanner.startPreview();
                menuVer.setVisible(true);
            }
        }
    }

    @Override
    protected void onPause() {
        // Camera resources are released on every pause. onResume restarts the preview only if a
        // state is set.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    private void LogServiceRegister() {
        // The "/estado" endpoint is appended to the server base in vars.ipservernewapi.
        String urlregistro = vars.ipservernewapi.concat("/estado");

        // getRequestBody runs when the request is built, so codGuia, codEstado and codUsuario must
        // already be set before this method is called.
        final JsonObjectRequest requesselogin = new JsonObjectRequest(Request.Method.POST, urlregistro, getRequestBody(), response -> {
            try {
                String message;
                boolean status;
                // The response must carry a boolean "status" and a string "message". A missing key
                // throws JSONException, which is handled below.
                status = response.getBoolean("status");
                message = response.getString("message");

                // On success every field is read from the "guia" object. A missing field throws
                // part way through, leaving the fields already set in place.
                if (status) {
                    tipoServicio.setText(response.getJSONObject("guia").getString("nomTipo"));
                    numGuia.setText("Guía: ".concat(response.getJSONObject("guia").getString("codGuia")));
                    nomCliOrigen.setText(response.getJSONObject("guia").getString("nomOrigen"));
                    ciuOrigen.setText(response.getJSONObject("guia").getString("ciuOrigen"));
                    nomUsrDestino.setText(response.getJSONObject("guia").getString("nomDestino"));
                    dirDestino.setText(response.getJSONObject("guia").getString("dirDestino"));
                    ciuDestino.setText(response.getJSONObject("guia").getString("ciuDestino"));
                    unidades.setText("Unidades: ".concat(response.getJSONObject("guia").getString("numUnidades")));
                    valor.setText("Valor Servicio: $".concat(response.getJSONObject("guia").getString("valTotal")));
                    observacion.setText(response.getJSONObject("guia").getString("obsServicio"));


                    if (!((Activity) context).isFinishing()) {
                        // State "3" is a delivery: NovedadServicio opens with request code 2, the
                        // service code and the recipient. quienRecibe joins nomDestino and
                        // apeDestino with one space.
                        if (TextUtils.equals(codEstado, "3")) {
                            Intent novedadServicio = new Intent(Scanner.this, NovedadServicio.class);
                            novedadServicio.putExtra("codEstado", "3");
                            novedadServicio.putExtra("codGuia", codGuia);
                            novedadServicio.putExtra("codServicio", response.getJSONObject("guia").getString("codServicio"));
                            novedadServicio.putExtra("isFromScanner", true);
                            novedadServicio.putExtra("nomEstado", "Entrega");
                            novedadServicio.putExtra("quienEntrega", response.getJSONObject("guia").getString("nomDestino"));
                            novedadServicio.putExtra("quienRecibe", response.getJSONObject("guia").getString("nomDestino").concat(" ").concat(response.getJSONObject("guia").getString("apeDestino")));
                            startActivityForResult(novedadServicio, 2);
                        } else {
                            // For any other state, the filled details panel is shown with a
                            // success snackbar.
                            ll_info_qr_lector.setVisibility(View.VISIBLE);
                            if (!((Activity) context).isFinishing()) {
                                ControllerSingleton.showSnackBar(ll_scanner,
                                        message, Scanner.this, "SUCCESS");
                                mCodeScanner.startPreview();
                                menuVer.setVisible(true);
                            }
                        }
                    }
                } else {
                    // A false "status" shows the server's message as a failure and leaves the
                    // details panel hidden.
                    if (!((Activity) context).isFinishing()) {
                        ControllerSingleton.showSnackBar(ll_scanner, message, Scanner.this, "FAILED");
                        mCodeScanner.startPreview();
                        menuVer.setVisible(true);
                    }
                }
                // Runs after both branches, including the delivery case where NovedadServicio has
                // just been started.
                mCodeScanner.startPreview();
                menuVer.setVisible(true);

            } catch (JSONException e) {
                e.printStackTrace();
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner,
                            e.getMessage(), Scanner.this, "FAILED");
                    mCodeScanner.startPreview();
                    menuVer.setVisible(true);
                }
            }
        }, error -> {
            // Timeout, connection, auth, network and parse errors each show Volley's message and
            // resume scanning. A ServerError goes to onErrorResponse so its body can be read.
            // NoConnectionError is tested before NetworkError because in Volley it is a subclass
            // of NetworkError.
            if (error instanceof TimeoutError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner,
                            error.getMessage(), Scanner.this, "FAILED");
                    mCodeScanner.startPreview();
                    menuVer.setVisible(true);
                }
            } else if (error instanceof NoConnectionError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner,
                            error.getMessage(), Scanner.this, "FAILED");
                    mCodeScanner.startPreview();
                    menuVer.setVisible(true);
                }
            } else if (error instanceof AuthFailureError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner,
                            error.getMessage(), Scanner.this, "FAILED");
                    mCodeScanner.startPreview();
                    menuVer.setVisible(true);
                }
            } else if (error instanceof ServerError) {
                if (!((Activity) context).isFinishing()) {
                    onErrorResponse(error);
                }
            } else if (error instanceof NetworkError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner,
                            error.getMessage(), Scanner.this, "FAILED");
                    mCodeScanner.startPreview();
                    menuVer.setVisible(true);
                }
            } else if (error instanceof ParseError) {
                if (!((Activity) context).isFinishing()) {
                    ControllerSingleton.showSnackBar(ll_scanner,
                            error.getMessage(), Scanner.this, "FAILED");
                    mCodeScanner.startPreview();
                    menuVer.setVisible(true);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // Headers sent with each request: a JSON content type and the session token stored
                // under "MyToken".
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("WWW-Authenticate", "xBasic realm=".concat(""));
                params.put("MyToken", sharedPrefences.getString("MyToken"));

                return params;
            }
        };
        // Sets an initial timeout of 20000 ms, with Volley's default retry count and backoff
        // multiplier.
        requesselogin.setRetryPolicy(new DefaultRetryPolicy(
                20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each scan is posted to the server rather than answered from a stored
        // response.
        requesselogin.setShouldCache(false);
        // The request is queued through the shared controller under the tag "registrodanoexito".
        ControllerSingleton.getInstance().addToReqQueue(requesselogin, "registrodanoexito");
    }

    /*
     * Make the JSON body
     * */
    private JSONObject getRequestBody() {
        // The body holds exactly the guide, state and user codes, under the same key names the
        // rest of this class uses.
        Map<String, String> params = new HashMap<>();
        params.put("codGuia", codGuia);
        params.put("codEstado", codEstado);
        params.put("codUsuario", codUsuario);

        return new JSONObject(params);
    }
}
