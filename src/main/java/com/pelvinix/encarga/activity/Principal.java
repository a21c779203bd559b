/*
 * Main screen after login: it builds a navigation drawer whose visible items depend on the stored
 * codPerfil, swaps fragments into frame_container, and fills the drawer header with the user's
 * name, email, picture and version. A header switch flips the operative flag held in
 * ControllerSingleton, starts or stops GoogleService with StartLocation/StopLocation intents and
 * reports the change through setLogMensajero. Each resume uploads the FCM token, clears
 * notifications and asks the server whether the account is still active, logging out through
 * LogoutClickListener if not. Broadcasts and push extras choose or refresh the shown fragment.
 */
package com.pelvinix.encarga.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.activity.scanner.Scanner;
import com.pelvinix.encarga.beans.Solicitud;
import com.pelvinix.encarga.fragment.Contacto;
import com.pelvinix.encarga.fragment.Cuenta;
import com.pelvinix.encarga.fragment.cliente.Servicios;
import com.pelvinix.encarga.fragment.cliente.SolicitudesAtendidasCliente;
import com.pelvinix.encarga.fragment.cliente.TipoServicio;
import com.pelvinix.encarga.fragment.mensajero.EntradaSalidas;
import com.pelvinix.encarga.fragment.mensajero.Rutas;
import com.pelvinix.encarga.fragment.mensajero.ServiciosDisponibles;
import com.pelvinix.encarga.fragment.mensajero.ServiciosProgramados;
import com.pelvinix.encarga.fragment.mensajero.SolicitudesAtendidas;
import com.pelvinix.encarga.fragment.mensajero.SolicitudesEjecucion;
import com.pelvinix.encarga.service.GoogleService;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the NavigationView listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class Principal extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public FloatingActionButton fab_scanner;
    /**
     * Request code passed with the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Package-private so LogoutClickListener can clear it; it supplies codPerfil, codMensajero,
     * codUsuario and the header texts read below.
     */
    gestionSharedPreferences gestionSharedPreferences;
    private TextView textViewNameUser, textViewEmailUser;
    /**
     * True when the launch extras say the screen was opened from a push; forwarded to fragments
     * and broadcasts as the isNotifyPush argument.
     */
    private boolean isNotifyPush;
    private String pushKey;
    private ImageView image;

    private vars vars;

    private TextView version_app;
    private Switch switchOperativo;
    /**
     * Latest FCM registration token; starts empty in onCreate and is replaced by the Firebase
     * callbacks in onCreate and onResume.
     */
    private String tokenFCM;
    private Menu menuDrawer;
    private NavigationView navigationView;
    /**
     * broadcast_reciever handles all three update actions registered in onCreate and is
     * unregistered in onDestroy.
     */
    private BroadcastReceiver broadcast_reciever, broadcast_reciever_update;

    private DrawerLayout drawer;
    /**
     * Whether a drawer selection should close the drawer; the logout item sets it false so the
     * drawer stays open behind its dialog, and an item reaching the default branch directly keeps
     * the previous value.
     */
    private boolean cerrarDrawer = true;
    /**
     * Package versionName, refreshed in onCreate and onResume and sent as the versionApp header
     * when the FCM token is uploaded; stays null if the package lookup fails.
     */
    public String currentVersion;
    private String html = "";
    private String versionPlayStore = "";

    private FirebaseAnalytics mFirebaseAnalytics;
    Context context;

    /**
     * Single reused bean: WebServiceGetServicioActivo overwrites its fields for each list entry,
     * so only the last entry's values survive.
     */
    private final Solicitud solicitud = new Solicitud();
    private ProgressDialog progressDialog;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    Dialog dialog;



    static {
        // Enable vector drawable
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        gestionSharedPreferences = new gestionSharedPreferences(this);
        context = this;
        // Reset before the asynchronous token fetch, so the field holds an empty string rather
        // than null while the request is pending.
        tokenFCM = "";
        vars = new vars();
        drawer = findViewById(R.id.drawer_layout);
        fab_scanner = findViewById(R.id.fab_scanner);
        fab_scanner.setOnClickListener(view -> startScan());
        // The token is only requested when Play Services is usable; otherwise checkPlayServices
        // may already have shown its resolution dialog.
        if (checkPlayServices()) {
            // Asynchronous: here the token is only stored and logged; uploading it to the server
            // happens in onResume.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // A failed fetch leaves tokenFCM as the empty string set above.
                            if (!task.isSuccessful()) {
                                Log.w("Error", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            tokenFCM = task.getResult().getToken();
                            Log.i("TokenFCM is: ", tokenFCM + "");
                        }
                    });
        }
        // One receiver serves three actions; each if compares the intent's action, so only the
        // matching block runs.
        broadcast_reciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action    = intent.getAction();

                // Relays the event as a global update_screen_mensajero broadcast carrying the
                // current isNotifyPush value.
                if(action.equals("update_services")) {
                    Intent intent_update = new Intent(Principal.this, Principal.class);
                    Intent intent_update_screen = new Intent("update_screen_mensajero");
                    intent_update_screen.putExtra("isNotifyPush", isNotifyPush);
                    sendBroadcast(intent_update_screen);
                }
                
                // Forwards the same action through LocalBroadcastManager; local broadcasts reach
                // only receivers registered with that manager, so this context-registered receiver
                // does not receive it again.
                if(action.equals("update_screen_servicio_ejecucion")) {
                    Intent intent_update = new Intent(Principal.this, Principal.class);
                    Intent intent_update_screen = new Intent("update_screen_servicio_ejecucion");
                    intent_update_screen.putExtra("isNotifyPush", isNotifyPush);
                    LocalBroadcastManager.getInstance(Principal.this).sendBroadcast(intent_update_screen);
                }
                
                // Marks the inicio item and replaces the content with a fresh Servicios, passing
                // isNotifyPush as true regardless of the field.
                if(action.equals("update_services_cliente")) {
                    navigationView.setCheckedItem(R.id.nav_inicio);
                    Bundle bundle_menu= new Bundle();
                    bundle_menu.putBoolean("isNotifyPush", true);
                    Fragment fragment = new Servicios();
                    fragment.setArguments(bundle_menu);
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.frame_container, fragment);
                    // The receiver stays registered until onDestroy, so it can fire after the
                    // state has been saved, when commit() would throw; commitAllowingStateLoss
                    // avoids that.
                    transaction.commitAllowingStateLoss();
                }
                
            }
        };
        // Registered once per action with a separate filter each time; onDestroy unregisters the
        // receiver.
        registerReceiver(broadcast_reciever, new IntentFilter("update_services"));
        registerReceiver(broadcast_reciever,  new IntentFilter("update_screen_servicio_ejecucion"));
        registerReceiver(broadcast_reciever,  new IntentFilter("update_services_cliente"));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        menuDrawer = navigationView.getMenu();
        // Profile "8" reveals the four service items, checks servicios disponibles and opens
        // ServiciosDisponibles, then looks for an active service; profile "4" reveals inicio,
        // solicitar and solicitudes and opens Servicios; any other value reveals none of these
        // items and commits no fragment here.
        if (TextUtils.equals(gestionSharedPreferences.getString("codPerfil"), "8")) {
            menuDrawer.findItem(R.id.nav_servicios_disponibles).setVisible(true);
            menuDrawer.findItem(R.id.nav_servicios_atendidos).setVisible(true);
            menuDrawer.findItem(R.id.nav_servicios_ejecucion).setVisible(true);
            menuDrawer.findItem(R.id.nav_servicios_programados).setVisible(true);

            navigationView.setCheckedItem(R.id.nav_servicios_disponibles);

            Bundle bundle_menu = new Bundle();
            // isNotifyPush is still false at this point, because the launch extras are only read
            // near the end of onCreate.
            bundle_menu.putBoolean("isNotifyPush", isNotifyPush);
            Fragment fragment = new ServiciosDisponibles();
            fragment.setArguments(bundle_menu);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
            // Asks the server for a service already in progress; when one is returned,
            // DetalleSolicitud opens on top of this screen.
            WebServiceGetServicioActivo();

        } else if (TextUtils.equals(gestionSharedPreferences.getString("codPerfil"), "4")) {
            menuDrawer.findItem(R.id.nav_inicio).setVisible(true);
            menuDrawer.findItem(R.id.nav_solicitar).setVisible(true);
            menuDrawer.findItem(R.id.nav_solicitudes).setVisible(true);
            navigationView.setCheckedItem(R.id.nav_inicio);
            Fragment fragment = new Servicios();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
        }
        navigationView = findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        image = header.findViewById(R.id.imageViewHeaderNavGestion);
        // Loads the stored imgMensajero picture cropped to a circle, caching every form on disk,
        // and shows the white icon if loading fails.
        Glide.with(context)
                .load(gestionSharedPreferences.getString("imgMensajero"))
                .circleCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_icono_solo_blanco)
                .into(image);

        textViewNameUser = navigationView.getHeaderView(0).findViewById(R.id.NombreUserHeaderNavGestion);
        textViewEmailUser = navigationView.getHeaderView(0).findViewById(R.id.EmailHeaderNavGestion);
        version_app = navigationView.getHeaderView(0).findViewById(R.id.version_app);
        // The "" prefix means that if getString returns null, the header shows the text "null"
        // instead of receiving a null argument.
        textViewNameUser.setText("" + gestionSharedPreferences.getString("nomUsuario"));
        textViewEmailUser.setText("" + gestionSharedPreferences.getString("emaUsuario"));
        // The header shows the version from ControllerSingleton's config, not currentVersion from
        // the package manager.
        version_app.setText("Versión " + ControllerSingleton.getConfApp().getVersionApp());

        switchOperativo = navigationView.getHeaderView(0).findViewById(R.id.switchOperativo);
        // Set before the listener is attached at the next step, so showing the saved state neither
        // starts nor stops the service nor posts a log.
        switchOperativo.setChecked(ControllerSingleton.isOperativoMensajero());

        // When FIRST_TIME reads false, the current operative state is reported once and the flag
        // is stored, so later launches skip this report.
        if (!gestionSharedPreferences.getBoolean("FIRST_TIME")) {
            setLogMensajero(ControllerSingleton.isOperativoMensajero());
            gestionSharedPreferences.putBoolean("FIRST_TIME", true);
        }



        // Every toggle updates ControllerSingleton and sets HAY_CAMBIOS; the service intent and
        // server log are sent only when the running state differs, e.g. switching on while
        // GoogleService already runs sends nothing.
        switchOperativo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ControllerSingleton.setIsOperativoMensajero(isChecked);
                gestionSharedPreferences.putBoolean("HAY_CAMBIOS", true);

                if (ControllerSingleton.isOperativoMensajero()) {
                    if (!isMyServiceRunning(GoogleService.class)) {
                        Intent service_intent = new Intent(Principal.this, GoogleService.class);
                        service_intent.setAction("StartLocation");
                        // Both actions go through startForegroundService, so on Android 8 and
                        // later the service must call startForeground soon after receiving them.
                        ContextCompat.startForegroundService(Principal.this, service_intent);
                        setLogMensajero(ControllerSingleton.isOperativoMensajero());
                    }

                } else {
                    if (isMyServiceRunning(GoogleService.class)) {
                        Intent service_intent = new Intent(Principal.this, GoogleService.class);
                        service_intent.setAction("StopLocation");
                        ContextCompat.startForegroundService(Principal.this, service_intent);
                        setLogMensajero(ControllerSingleton.isOperativoMensajero());
                    }

                }
            }
        });

        // If the lookup fails, currentVersion stays null and the token upload sends the header
        // text "null".
        try {
            currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Extras are handled only on a fresh start; on recreation the fragment manager restores
        // the previous fragment instead.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                isNotifyPush = false;

            } else {
                isNotifyPush = extras.getBoolean("isNotifyPush");
                pushKey = extras.getString("key_push");
                // A push key replaces the start fragment committed earlier: pushMensajero opens
                // ServiciosDisponibles and pushCliente opens Servicios, both with the extras'
                // isNotifyPush; any other key keeps the start screen.
                if (TextUtils.equals(pushKey, "pushMensajero")) {
                    Bundle bundle_menu = new Bundle();
                    bundle_menu.putBoolean("isNotifyPush", isNotifyPush);
                    Fragment fragment = new ServiciosDisponibles();
                    fragment.setArguments(bundle_menu);
                    navigationView.setCheckedItem(R.id.nav_servicios_disponibles);
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.frame_container, fragment);
                    transaction.commit();
                } else if (TextUtils.equals(pushKey, "pushCliente")) {
                    Bundle bundle_menu = new Bundle();
                    bundle_menu.putBoolean("isNotifyPush", isNotifyPush);
                    Fragment fragment = new Servicios();
                    fragment.setArguments(bundle_menu);
                    navigationView.setCheckedItem(R.id.nav_inicio);
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.frame_container, fragment);
                    transaction.commit();
                }

            }
        }

    }

    /**
     * Wired to fab_scanner in onCreate; opens the Scanner activity on top of this one.
     */
    private void startScan() {
        Intent intent = new Intent(this, Scanner.class);
        startActivity(intent);
    }


    /**
     * Package-private because LogoutClickListener calls it; matches the service by fully qualified
     * class name and returns false when no running entry matches or the list is empty.
     */
    boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS; a user-resolvable problem also shows Google's
     * resolution dialog before returning false, and any other failure returns false without a
     * dialog.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * POST to /ws/setLogMensajero with a null body: the data travel in the codMensajero and
     * codEstado headers, codEstado being "1" for true and "0" for false; both the response and any
     * error are ignored.
     */
    private void setLogMensajero(final boolean codEstado) {

        String url = vars.ipServer.concat("/ws/setLogMensajero");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                headers.put("codMensajero", "" + gestionSharedPreferences.getString("codMensajero"));
                headers.put("codEstado", codEstado ? "1" : "0");

                return headers;
            }
        };
        jsObjRequest.setShouldCache(false);
        // Caching is off, and each attempt may wait 20000 ms before Volley's default retry count
        // and backoff multiplier apply.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the tag "updateGPS" on the shared queue held by ControllerSingleton.
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "updateGPS");
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver calls in onCreate; until then the receiver keeps firing
        // while the activity is paused or stopped.
        super.onDestroy();
        unregisterReceiver(broadcast_reciever);
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onResume() {

        try {
            currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The listener is bound to this activity, so Firebase drops it once the activity stops; an
        // empty token is not uploaded.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
            tokenFCM = instanceIdResult.getToken();
            Log.i("tokenFCMPrinci", "tokenFCM: " + tokenFCM);
            if (!TextUtils.isEmpty(tokenFCM)) {
                guardarTokenFCMInstanceIDService(tokenFCM);
            }
        });

        // Removes every notification this app has posted.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        validateStatusMensajero();

        super.onResume();
    }


    /**
     * GET /user/status: the stored codUsuario is sent in the mail header, and a response with
     * active false shows a non-cancelable dialog whose only button logs out through
     * LogoutClickListener.
     */
    private void validateStatusMensajero() {
        String url = vars.ipservernewapi.concat("/user/status");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, response -> {
                    try {
                        // A response without an active boolean throws JSONException, which is only
                        // logged, and the error listener is empty, so in both cases the session
                        // stays open.
                        Boolean status = response.getBoolean("active");
                        if (!status) {
                            new AlertDialog.Builder(new ContextThemeWrapper(Principal.this, R.style.AlertDialogTheme))
                                    .setTitle("Encarga")
                                    .setMessage("A ocurrido una novedad contigo y debemos cerrar la sesión ahora.")
                                    .setPositiveButton("Aceptar", new LogoutClickListener(Principal.this))
                                    .setCancelable(false)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {

                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                headers.put("mail", "" + gestionSharedPreferences.getString("codUsuario"));
                return headers;
            }

        };
        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "");

    }

    /**
     * POST /ws/UpdateTokenFCM with an empty body; the token, codUsuario, codSistema "1" and
     * currentVersion all travel as headers.
     */
    private void guardarTokenFCMInstanceIDService(final String refreshedToken) {

        String url = vars.ipServer.concat("/ws/UpdateTokenFCM");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Reading status and message throws JSONException if either key is
                            // missing; the exception is only logged.
                            Boolean status = response.getBoolean("status");
                            String message = response.getString("message");

                            if (status) {

                            } else {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                headers.put("tokenFCM", "" + refreshedToken);
                headers.put("codUsuario", "" + gestionSharedPreferences.getString("codUsuario"));
                headers.put("codSistema", "1");
                headers.put("versionApp", "" + currentVersion);
                return headers;
            }
        };

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "");
    }

    /**
     * GET /ws/getServicioActivo for the stored codMensajero, started only from onCreate for
     * profile "8". When status is true, the listed service is copied into solicitud and
     * DetalleSolicitud is opened with its details as extras.
     */
    private void WebServiceGetServicioActivo() {

        String url = vars.ipServer.concat("/ws/getServicioActivo");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Boolean status = response.getBoolean("status");
                            if (status) {

                                // A missing lista, or any missing key in an entry, throws
                                // JSONException and lands in the alert below.
                                JSONArray JSlistaServicioActivo = response.getJSONArray("lista");

                                // Each entry overwrites the same fields, so with two entries the
                                // second one's values are sent; with an empty list the activity
                                // still starts with whatever solicitud already held.
                                for (int s = 0; s < JSlistaServicioActivo.length(); s++) {

                                    JSONObject objecServicioActivo = (JSONObject) JSlistaServicioActivo.get(s);
                                    solicitud.setType(objecServicioActivo.getString("type"));
                                    // The server's descripcionEntrega is stored as
                                    // DescripcionDestino and later sent as obsDestino.
                                    solicitud.setDescripcionDestino(objecServicioActivo.getString("descripcionEntrega"));
                                    solicitud.setIndEstado(objecServicioActivo.getString("indEstado"));
                                    solicitud.setNomCiudadRecogida(objecServicioActivo.getString("nomCiudadRecogida"));
                                    solicitud.setCodSolicitud(objecServicioActivo.getString("codSolicitud"));
                                    solicitud.setCodGuia(objecServicioActivo.getString("codGuia"));
                                    solicitud.setTipoServicio(objecServicioActivo.getString("tipoServicio"));
                                    solicitud.setTipoSolicitud(objecServicioActivo.getString("nomTipoSol"));
                                    solicitud.setLonCiudadRecogida(objecServicioActivo.getString("lonCiudadRecogida"));
                                    solicitud.setDirRecogida(objecServicioActivo.getString("dirRecogida"));
                                    solicitud.setLatRecogida(objecServicioActivo.getString("latRecogida"));
                                    solicitud.setLonRecogida(objecServicioActivo.getString("lonRecogida"));
                                    solicitud.setObsSolicitud(objecServicioActivo.getString("obsSolicitud"));
                                    solicitud.setCodPostalRecogida(objecServicioActivo.getString("codPostalRecogida"));
                                    solicitud.setDescripcionRecogida(objecServicioActivo.getString("descripcionRecogida"));
                                    solicitud.setLatCiudadEntrega(objecServicioActivo.getString("latCiudadEntrega"));
                                    solicitud.setLonCiudadEntrega(objecServicioActivo.getString("lonCiudadEntrega"));
                                    solicitud.setNomCiudadEntrega(objecServicioActivo.getString("nomCiudadEntrega"));
                                    solicitud.setDirEntrega(objecServicioActivo.getString("dirEntrega"));
                                    solicitud.setLatDirEntrega(objecServicioActivo.getString("latDirEntrega"));
                                    solicitud.setLonDirEntrega(objecServicioActivo.getString("lonDirEntrega"));
                                    solicitud.setCodPostalEntrega(objecServicioActivo.getString("codPostalEntrega"));
                                    solicitud.setQuienEntrega(objecServicioActivo.getString("quienEntrega"));
                                    solicitud.setTelEntrega(objecServicioActivo.getString("telEntrega"));
                                    solicitud.setQuienRecibe(objecServicioActivo.getString("quienRecibe"));
                                    solicitud.setTelRecibe(objecServicioActivo.getString("telRecibe"));
                                    solicitud.setDistancia(objecServicioActivo.getString("distancia"));
                                    solicitud.setDuracion(objecServicioActivo.getString("duracion"));
                                    solicitud.setValor(objecServicioActivo.getString("valor"));
                                    solicitud.setFecSolicitud(objecServicioActivo.getString("fecSolicitud"));
                                    solicitud.setCodEmpaque(objecServicioActivo.getString("codEmpaque"));
                                    solicitud.setValDeclarado(objecServicioActivo.getString("valDeclarado"));
                                    solicitud.setAñoServicio(objecServicioActivo.getString("anio"));
                                    solicitud.setCodServicio(objecServicioActivo.getString("codServicio"));
                                    solicitud.setNomUsuario(objecServicioActivo.getString("nomUsuario"));
                                    solicitud.setTelUsuario(objecServicioActivo.getString("celUsuario"));
                                    solicitud.setFotoCliente(objecServicioActivo.getString("imgCliente"));

                                }

                                Log.i("codServicio", "xx" + solicitud.getCodServicio());

                                Intent intentDetalleSolicitud = new Intent(Principal.this, DetalleSolicitud.class);
                                intentDetalleSolicitud.putExtra("codSolicitud", solicitud.getCodSolicitud());
                                intentDetalleSolicitud.putExtra("tipoUsuario", "mensajero");
                                // indEstado "1" marks the request as abierta; any other value,
                                // including null, marks it atendida.
                                if (TextUtils.equals(solicitud.getIndEstado(), "1")) {
                                    intentDetalleSolicitud.putExtra("tipoSolicitud", "abierta");

                                } else {
                                    intentDetalleSolicitud.putExtra("tipoSolicitud", "atendida");
                                }

                                intentDetalleSolicitud.putExtra("numGuia", solicitud.getCodGuia());
                                intentDetalleSolicitud.putExtra("quienEntrega", solicitud.getQuienEntrega());
                                intentDetalleSolicitud.putExtra("telEntrega", solicitud.getTelEntrega());
                                intentDetalleSolicitud.putExtra("nomCiudadOrigen", solicitud.getNomCiudadRecogida());
                                intentDetalleSolicitud.putExtra("dirOrigen", solicitud.getDirRecogida());
                                // obsOrigen carries descripcionRecogida, while obsSolicitud below
                                // carries the separate obsSolicitud field.
                                intentDetalleSolicitud.putExtra("obsOrigen", solicitud.getDescripcionRecogida());
                                intentDetalleSolicitud.putExtra("quienRecibe", solicitud.getQuienRecibe());
                                intentDetalleSolicitud.putExtra("telRecibe", solicitud.getTelRecibe());
                                intentDetalleSolicitud.putExtra("nomCiudadDestino", solicitud.getNomCiudadEntrega());
                                intentDetalleSolicitud.putExtra("dirDestino", solicitud.getDirEntrega());
                                intentDetalleSolicitud.putExtra("obsDestino", solicitud.getDescripcionDestino());
                                intentDetalleSolicitud.putExtra("quienRecibe", solicitud.getQuienRecibe());
                                intentDetalleSolicitud.putExtra("telRecibe", solicitud.getTelRecibe());
                                intentDetalleSolicitud.putExtra("codServicio", solicitud.getCodServicio());
                                intentDetalleSolicitud.putExtra("distancia", solicitud.getDistancia());
                                intentDetalleSolicitud.putExtra("duracion", solicitud.getDuracion());
                                intentDetalleSolicitud.putExtra("valor", solicitud.getValor());
                                intentDetalleSolicitud.putExtra("obsSolicitud", solicitud.getObsSolicitud());
                                intentDetalleSolicitud.putExtra("dirRecogida", solicitud.getDirRecogida());
                                intentDetalleSolicitud.putExtra("dirEntrega", solicitud.getDirEntrega());
                                intentDetalleSolicitud.putExtra("valDeclarado", solicitud.getValDeclarado());
                                // Only code "1" maps to Moto and Sobre; any other value, e.g. "2",
                                // becomes Carro or Caja.
                                intentDetalleSolicitud.putExtra("tipoTransporte", TextUtils.equals(solicitud.getTipoServicio(), "1") ? "Moto" : "Carro");
                                intentDetalleSolicitud.putExtra("tipoEmpaque", TextUtils.equals(solicitud.getCodEmpaque(), "1") ? "Sobre" : "Caja");
                                intentDetalleSolicitud.putExtra("latRecogida", solicitud.getLatRecogida());
                                intentDetalleSolicitud.putExtra("lonRecogida", solicitud.getLonRecogida());
                                intentDetalleSolicitud.putExtra("latEntrega", solicitud.getLatDirEntrega());
                                intentDetalleSolicitud.putExtra("lonEntrega", solicitud.getLonDirEntrega());
                                intentDetalleSolicitud.putExtra("nomUsuario", solicitud.getNomUsuario());
                                intentDetalleSolicitud.putExtra("telUsuario", solicitud.getTelUsuario());
                                intentDetalleSolicitud.putExtra("fotoCliente", solicitud.getFotoCliente());
                                intentDetalleSolicitud.putExtra("nomTipoSol", solicitud.getTipoSolicitud());
                                startActivity(intentDetalleSolicitud);


                            }


                        } catch (JSONException e) {
                            // A parse failure is shown as an alert with the exception message; its
                            // button only dismisses the dialog.
                            new AlertDialog.Builder(new android.view.ContextThemeWrapper(Principal.this, R.style.AlertDialogTheme))
                                    .setTitle(R.string.title)
                                    .setMessage(e.getMessage().toString())
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setCancelable(false)
                                    .show()
                                    .getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setTextColor(getResources().getColor(R.color.colorPrimary));

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                headers.put("codMensajero", gestionSharedPreferences.getString("codMensajero"));
                return headers;
            }
        };

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the tag "getpuntosmapa" on the shared ControllerSingleton queue.
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "getpuntosmapa");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Class fragmentClass = null;
        switch (id) {

            case R.id.nav_cerrar_sesion:
                // Keeps the drawer open behind the confirmation dialog.
                cerrarDrawer = false;
                new AlertDialog.Builder(new android.view.ContextThemeWrapper(this, R.style.AlertDialogTheme))
                        .setTitle("Cerrar Sesión")
                        .setMessage("¿Estás seguro de cerrar la sesión ahora?")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Same steps as LogoutClickListener, except that finish() ends
                                // only this activity rather than every activity in the task.
                                Intent loginPrincipalIntent = new Intent(Principal.this, Login.class);
                                if (isMyServiceRunning(GoogleService.class)) {
                                    Intent service_intent = new Intent(Principal.this, GoogleService.class);
                                    service_intent.setAction("StopLocation");
                                    ContextCompat.startForegroundService(Principal.this, service_intent);
                                }
                                ControllerSingleton.setIsOperativoMensajero(false);
                                gestionSharedPreferences.clear();
                                startActivity(loginPrincipalIntent);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false)
                        .show();
                // falls through: the profile's start screen stays behind the dialog

            default:
                // Start screen per profile: "8" gets ServiciosDisponibles and "4" gets Servicios;
                // any other profile leaves fragmentClass null.
                if (TextUtils.equals(gestionSharedPreferences.getString("codPerfil"), "8")) {
                    fragmentClass = ServiciosDisponibles.class;
                    Log.i("Quintero", "ServiciosDisponibles");
                } else if (TextUtils.equals(gestionSharedPreferences.getString("codPerfil"), "4")) {
                    fragmentClass = Servicios.class;
                }
                break;

            case R.id.nav_servicios_atendidos:
                cerrarDrawer = true;
                fragmentClass = SolicitudesAtendidas.class;
                break;

            case R.id.nav_servicios_ejecucion:
                cerrarDrawer = true;
                fragmentClass = SolicitudesEjecucion.class;
                break;
            case R.id.nav_servicios_programados:
                cerrarDrawer = true;
                fragmentClass = ServiciosProgramados.class;
                break;

            case R.id.nav_inicio:
                cerrarDrawer = true;
                fragmentClass = Servicios.class;
                break;

            case R.id.nav_solicitar:
                cerrarDrawer = true;
                fragmentClass = TipoServicio.class;
                break;
            case R.id.nav_solicitudes:
                cerrarDrawer = true;
                fragmentClass = SolicitudesAtendidasCliente.class;
                break;

            case R.id.nav_cuenta:
                cerrarDrawer = true;
                fragmentClass = Cuenta.class;
                break;
            case R.id.nav_transferir_servicio:
                cerrarDrawer = true;
                fragmentClass = EntradaSalidas.class;
                break;

            case R.id.nav_rutas:
                cerrarDrawer = true;
                fragmentClass = Rutas.class;
                break;

            case R.id.nav_contacto:
                cerrarDrawer = true;
                fragmentClass = Contacto.class;
                break;

        }

        Fragment fragment = null;

        try {
            // newInstance needs a public no-argument constructor; any failure, including a null
            // fragmentClass, is caught and leaves fragment null.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment frame_container holds before adding the new one.
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();

        // Checking the item keeps the drawer highlight in step with the fragment now shown.
        item.setChecked(true);
        //para cerrar el menu lateral en caso de no ser dialogfragment
        if (cerrarDrawer == true) {
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }
}
