package com.pelvinix.encarga.activity.detalleRuta;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Ruta;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own listener for the four radio groups, the map callback, the fused location
 * listener and the Google API client callbacks, so all these events land in the methods below, on
 * the one instance that holds the form state.
 */
public class DetalleRuta extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        RationaleListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationButtonClickListener {
    /**
     * Type choice for each storage group; the buttons of a group are enabled only while its count
     * field holds a number above 0.
     */
    RadioGroup radioGroupAmbiente;
    RadioGroup radioGroupCongelado;
    RadioGroup radioGroupRefrigerado;
    /**
     * Reset to null at the start of each onCheckedChanged call, then set only when the Recoleccion
     * group picks that button.
     */
    RadioButton radioButtonSi;
    RadioButton radioButtonNo;
    /**
     * Set by onCheckedChanged to the button the user picked in each type group.
     */
    RadioButton radioAmbienteMuestra;
    RadioButton radioAmbientePaquete;
    RadioButton radioCongeladoMuestra;
    RadioButton radioCongeladoPaquete;
    RadioButton radioRefrigeradoMuestra;
    RadioButton radioRefrigeradoPaquete;
    /**
     * Order count and amount collected; both go into the departure query exactly as typed, with no
     * check.
     */
    EditText editTextCantidadOrdenes;
    EditText editTextValorRecaudado;
    /**
     * Count per storage group. Each has a GenericTextWatcher that enables or resets its radio
     * group, and a focus listener that wipes the count when no type was chosen.
     */
    EditText editTextAmbiente;
    EditText editTextCongelado;
    EditText editTextRefrigerado;
    /**
     * Temperature fields, checked by the ranges in the code: editTextAmbiente1525 takes 15 to 25
     * for Ambiente, editTextAmbiente1030 takes -10 to 30 for Congelado, and editTextAmbiente28
     * takes 2 to 8 for Refrigerado.
     */
    EditText editTextAmbiente1525;
    EditText editTextAmbiente1030;
    EditText editTextAmbiente28;
    TextView lbl_nom_recogida_detalle, lbl_valor_ruta_detalle, lbl_direccion_detalle;
    TextView lbl_fecha_llegada_detalle, lbl_hora_recogida_detalle, lbl_estado_recogida_detalle;
    EditText observaciones;
    /**
     * buttonReportarLlegada shows until the arrival is reported. It is then hidden, and
     * buttonReportarSalida is shown with its panel ll_reportar_salida_detalle.
     */
    Button buttonReportarLlegada, buttonReportarSalida;
    LinearLayout ll_estado_ruta_detalle, ll_fecha_llegada, ll_reportar_salida_detalle, ll_opciones_recoleccion;
    private LocationManager locationManager;
    /**
     * Fix sent by both reports. It is written by getLastKnownLocation at start, by
     * onLocationChanged for fused updates and by the platform listener made in enableMyLocation;
     * whichever wrote last wins.
     */
    private Location MyLocation;
    /**
     * Shared by both reports: each call replaces it with a new dialog, and the response and error
     * handlers dismiss whichever one is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Supplies the MyToken header of both requests.
     */
    private gestionSharedPreferences sharedPreferences;
    vars appVars;
    /**
     * Fused updates are asked for every 5000 ms and accepted no more often than every 1000 ms
     * (FASTEST_INTERVAL).
     */
    private static final long INTERVAL = 1000 * 5;
    private static final long FASTEST_INTERVAL = 1000;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    private Location currentLocation;
    /**
     * False until the first fused fix reaches onLocationChanged. While it is false, onResume asks
     * again for updates when the client is connected.
     */
    private Boolean mRequestingLocationUpdates;
    /**
     * Kept so that onDestroy can remove the platform updates; it is non-null only when
     * enableMyLocation found no cached GPS fix.
     */
    private android.location.LocationListener locationListener;
    /**
     * Request code given to AndPermission for fine location; permissionListener acts on a grant
     * only when it carries this code.
     */
    private static final int REQUEST_CODE_PERMISSION_GEOLOCATION = 101;
    private static final int DISPLACEMENT = 1000;
    /**
     * 1 when the Recoleccion group is on radioButtonSi, 0 when it is on radioButtonNo or
     * untouched; sent as indRecogio.
     */
    private int indRecoleccion;
    /**
     * Type codes sent with each group: 2 for Muestra, 1 for Paquete, and 0 for none or after a
     * reset.
     */
    private int indAmbiente;
    private int indCongelado;
    private int indRefrigerado;
    private GoogleMap mGoogleMap;
    boolean mapaIniciado = false;
    private static final int REQUEST_CODE_PERMISSION_OTHER = 200;
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * codRecogida stays empty until the arrival reply supplies it, or until onCreate takes it from
     * a stop already in state "2"; reportarSalida sends it as its first parameter. fecLlegada is
     * the arrival time shown in lbl_fecha_llegada_detalle.
     */
    private String codRecogida = "", fecLlegada = "";
    boolean isReadyAmbiente = false, isReadyCongelado = false, isReadyRefrigerado = false;
    /**
     * Per-group flag that a type was chosen. onCheckedChanged and the validate methods set it. The
     * watcher and the focus listeners clear it when the count is emptied or wiped, and the focus
     * listeners read it to decide whether a count may stay.
     */
    private boolean isSettingRadiosAmbientes = false,
            isSettingRadiosCongelados = false,
            isSettingRadiosRefrigerados = false;
    private boolean isPanelAmbienteDiligenciado = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_ruta);
        // The stop to show. Every label, the state checks and both requests read it, so the intent
        // must carry a Ruta under "ruta".
        final Ruta ruta = (Ruta) getIntent().getSerializableExtra("ruta");
        appVars = new vars();
        sharedPreferences = new gestionSharedPreferences(getApplicationContext());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Null when no enabled provider has a cached fix. Location callbacks replace it later, and
        // both report buttons read it at click time and send nothing while it is null.
        MyLocation = getLastKnownLocation();
        MapsInitializer.initialize(DetalleRuta.this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_ruta);
        // The map loads asynchronously; onMapReady then starts the fine-location request that
        // leads to enableMyLocation. This call comes before the permission check below, so it runs
        // even when onCreate returns early.
        mapFragment.getMapAsync(this);

        mRequestingLocationUpdates = false;
        // Built here, connected in onStart and disconnected in onStop; once connected, onConnected
        // starts the fused updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // With neither fine nor coarse location granted, onCreate stops here, so the GPS alert,
        // the form views and their listeners below are not set up.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Offers the location settings when GPS is off; the user may cancel and go on with the
        // form.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        editTextCantidadOrdenes = findViewById(R.id.editTextCantidadOrdenes);
        lbl_nom_recogida_detalle = findViewById(R.id.lbl_nom_recogida_detalle);
        observaciones = findViewById(R.id.observaciones);
        lbl_nom_recogida_detalle.setText(ruta.getNomPunto());
        lbl_valor_ruta_detalle = findViewById(R.id.lbl_valor_ruta_detalle);
        editTextValorRecaudado = findViewById(R.id.editTextValorRecaudado);
        editTextAmbiente = findViewById(R.id.editTextAmbiente);
        // Each count field gets its own watcher, which tells the three fields apart by the view id
        // it was built with.
        editTextAmbiente.addTextChangedListener(new GenericTextWatcher(editTextAmbiente));
        editTextCongelado = findViewById(R.id.editTextCongelado);
        editTextCongelado.addTextChangedListener(new GenericTextWatcher(editTextCongelado));
        editTextRefrigerado = findViewById(R.id.editTextRefrigerado);
        editTextRefrigerado.addTextChangedListener(new GenericTextWatcher(editTextRefrigerado));
        editTextAmbiente1525 = findViewById(R.id.editTextAmbiente1525);
        editTextAmbiente28 = findViewById(R.id.editTextAmbiente28);
        radioGroupAmbiente = findViewById(R.id.radioGroupAmbiente);
        radioGroupCongelado = findViewById(R.id.radioGroupCongelado);
        radioGroupRefrigerado = findViewById(R.id.radioGroupRefrigerado);
        editTextAmbiente1030 = findViewById(R.id.editTextAmbiente1030);

        editTextCongelado.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Listener asociado a EditText
        editTextAmbiente.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the Ambiente count with no type chosen, the count, the type choice,
                // indAmbiente and the Ambiente temperature are all reset, and the temperature
                // field is disabled. For example, typing 4 and tapping elsewhere without choosing
                // Muestra or Paquete leaves the count empty. Emptying the text also fires the
                // watcher, which disables the radio group.
                if (!hasFocus) {
                    if (!validateIsCheckedRadioGroupAmbientes(radioGroupAmbiente)) {
                        editTextAmbiente.setText("");
                        isSettingRadiosAmbientes = false;
                        radioGroupAmbiente.clearCheck();
                        indAmbiente = 0;
                        editTextAmbiente1525.setEnabled(false);
                        editTextAmbiente1525.setText("");
                    }

                }
            }
        });

        // Listener asociado a EditText
        editTextCongelado.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same reset as for Ambiente, applied to the Congelado count, its group,
                // indCongelado and editTextAmbiente1030.
                if (!hasFocus) {
                    if (!validateIsCheckedRadioGroupCongelados(radioGroupCongelado)) {
                        editTextCongelado.setText("");
                        isSettingRadiosCongelados = false;
                        radioGroupCongelado.clearCheck();
                        indCongelado = 0;
                        editTextAmbiente1030.setEnabled(false);
                        editTextAmbiente1030.setText("");
                    }
                }
            }
        });

        // Listener asociado a EditText
        editTextRefrigerado.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same reset as for Ambiente, applied to the Refrigerado count, its group,
                // indRefrigerado and editTextAmbiente28.
                if (!hasFocus) {
                    if (!validateIsCheckedRadioGroupRefrigerados(radioGroupRefrigerado)) {
                        editTextRefrigerado.setText("");
                        isSettingRadiosRefrigerados = false;
                        radioGroupRefrigerado.clearCheck();
                        indRefrigerado = 0;
                        editTextAmbiente28.setEnabled(false);
                        editTextAmbiente28.setText("");
                    }
                }
            }
        });

        // Listener asociado a EditText
        editTextAmbiente1525.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps only 15 to 25 inclusive once the field loses focus: 20 stays, while 14 or
                // 26 is blanked. The departure check applies the same range again, so a blank here
                // stops the send whenever the Ambiente count is filled.
                if (!hasFocus) {
                    if (!editTextAmbiente1525.getText().toString().equals("")) {
                        if (Integer.parseInt(editTextAmbiente1525.getText().toString()) < 15 ||
                                Integer.parseInt(editTextAmbiente1525.getText().toString()) > 25) {
                            editTextAmbiente1525.setText("");
                        }
                    } else {
                        editTextAmbiente1525.setText("");
                    }
                }
            }
        });

        // Listener asociado a EditText
        editTextAmbiente1030.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Inclusive range -10 to 30. For example, -10 is kept and -11 is blanked. A
                // negative value needs its leading minus sign to parse; text that is no whole
                // number, such as a lone minus sign, is blanked as an empty field is.
                if (!hasFocus) {
                    if (editTextAmbiente1030.getText().toString().matches("-?\\d+")) {
                        if (Integer.parseInt(editTextAmbiente1030.getText().toString()) < -10 ||
                                Integer.parseInt(editTextAmbiente1030.getText().toString()) > 30) {
                            editTextAmbiente1030.setText("");
                        }
                    } else {
                        editTextAmbiente1030.setText("");
                    }
                }
            }
        });

        // Listener asociado a EditText
        editTextAmbiente28.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps only 2 to 8 inclusive: 5 stays and 9 is blanked. The departure check
                // repeats this range for the Refrigerado group.
                if (!hasFocus) {
                    if (!editTextAmbiente28.getText().toString().equals("")) {
                        if (Integer.parseInt(editTextAmbiente28.getText().toString()) < 2 ||
                                Integer.parseInt(editTextAmbiente28.getText().toString()) > 8) {
                            editTextAmbiente28.setText("");
                        }
                    } else {
                        editTextAmbiente28.setText("");
                    }
                }
            }
        });
        lbl_valor_ruta_detalle.setText(ruta.getNomTipo());
        ll_fecha_llegada = findViewById(R.id.ll_fecha_llegada);
        ll_estado_ruta_detalle = findViewById(R.id.ll_estado_ruta_detalle);
        // Tints the header panel by route type, "1" blue and "2" purple, only on API 21 and up,
        // where setBackgroundTintList exists. Other types and older devices keep the layout's
        // background.
        if (ruta.getIndTipo().equals("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ll_estado_ruta_detalle.setBackgroundTintList(getResources().getColorStateList(R.color.colorAzulDicmax));
            }
        } else if (ruta.getIndTipo().equals("2")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ll_estado_ruta_detalle.setBackgroundTintList(getResources().getColorStateList(R.color.colorMorado));
            }
        }
        lbl_direccion_detalle = findViewById(R.id.lbl_direccion_detalle);
        lbl_direccion_detalle.setText(ruta.getDirPunto() + ", " + ruta.getNomCiudad());
        lbl_fecha_llegada_detalle = findViewById(R.id.lbl_fecha_llegada_detalle);
        lbl_hora_recogida_detalle = findViewById(R.id.lbl_hora_recogida_detalle);
        lbl_hora_recogida_detalle.setText(ruta.getHorPunto());
        lbl_estado_recogida_detalle = findViewById(R.id.lbl_estado_recogida_detalle);
        lbl_estado_recogida_detalle.setText(ruta.getNomEstado());
        // Colours the state label by codEstado: "2" green, "3" blue and "1" grey. A stop in state
        // "2" is also relabelled further down.
        if (ruta.getCodEstado().equals("2")) {
            lbl_estado_recogida_detalle.setTextColor(getResources().getColor(R.color.verdeNotificacion));
        } else if (ruta.getCodEstado().equals("3")) {
            lbl_estado_recogida_detalle.setTextColor(getResources().getColor(R.color.colorAzulDicmax));
        } else if (ruta.getCodEstado().equals("1")) {
            lbl_estado_recogida_detalle.setTextColor(getResources().getColor(R.color.colorEditTextGris));
        }
        // All four radio groups report to onCheckedChanged, which tells them apart by group id.
        final RadioGroup radioGroupRecoleccion = findViewById(R.id.radioGroupRecoleccion);
        radioGroupRecoleccion.setOnCheckedChangeListener(this);
        RadioGroup radioGroupAmbiente = findViewById(R.id.radioGroupAmbiente);
        radioGroupAmbiente.setOnCheckedChangeListener(this);
        RadioGroup radioGroupCongelado = findViewById(R.id.radioGroupCongelado);
        radioGroupCongelado.setOnCheckedChangeListener(this);
        final RadioGroup radioGroupRefrigerado = findViewById(R.id.radioGroupRefrigerado);
        radioGroupRefrigerado.setOnCheckedChangeListener(this);
        buttonReportarLlegada = findViewById(R.id.buttonReportarLlegada);
        buttonReportarSalida = findViewById(R.id.buttonReportarSalida);
        ll_reportar_salida_detalle = findViewById(R.id.ll_reportar_salida_detalle);
        ll_opciones_recoleccion = findViewById(R.id.ll_opciones_recoleccion);
        // Coordinates are read when the button is tapped, so the most recent fix stored in
        // MyLocation is sent. While no fix has come nothing is sent, and the GPS alert shows if
        // the GPS is off, as on opening.
        buttonReportarLlegada.setOnClickListener(view -> {
            if (sinUbicacion()) {
                return;
            }
            reportarLlegada(ruta, MyLocation.getLatitude(), MyLocation.getLongitude());
        });
        buttonReportarSalida.setOnClickListener(view -> {
            hideKeyboard(DetalleRuta.this);
            // Departure checks run in order Ambiente, Congelado, Refrigerado. The first group with
            // a non-empty count and a missing, unparsable or out-of-range temperature clears that
            // temperature, shows its message and returns without sending. Groups with an empty
            // count are not checked.
            if (!editTextAmbiente.getText().toString().equals("")) {
                // For example, an Ambiente count of 3 with a temperature of 12 clears the
                // temperature, shows the 15° to 25° message and sends nothing; with 18 the check
                // passes.
                if (editTextAmbiente1525.getText().toString().equals("") ||
                        Integer.parseInt(editTextAmbiente1525.getText().toString()) < 15 ||
                        Integer.parseInt(editTextAmbiente1525.getText().toString()) > 25) {
                    editTextAmbiente1525.setText("");
                    showError("Por favor, diligenciar la temperatura *Ambiente en el rango establecido de (15° a 25°) grados.");
                    return;
                }
            }

            if (!editTextCongelado.getText().toString().equals("")) {
                // The pattern allows a leading minus followed by digits only. So -5 passes and is
                // range-checked, text such as "5.5" fails at once, and -12 fails the range; a
                // failed value is blanked and the message shows.
                if (!editTextAmbiente1030.getText().toString().matches("-?\\d+") ||
                        Integer.parseInt(editTextAmbiente1030.getText().toString()) < -10 ||
                        Integer.parseInt(editTextAmbiente1030.getText().toString()) > 30) {
                    editTextAmbiente1030.setText("");
                    showError("Por favor, diligenciar la temperatura *Congelado en el rango establecido de (-10° a 30°) grados.");
                    return;
                }
            }

            if (!editTextRefrigerado.getText().toString().equals("")) {
                // Both branches apply the same 2 to 8 test. The call itself can set
                // isSettingRadiosRefrigerados before the test runs.
                if (validateIsCheckedRadioGroupRefrigerados(radioGroupRefrigerado)) {
                    if (editTextAmbiente28.getText().toString().equals("") ||
                            Integer.parseInt(editTextAmbiente28.getText().toString()) < 2 ||
                            Integer.parseInt(editTextAmbiente28.getText().toString()) > 8) {
                        editTextAmbiente28.setText("");
                        showError("Por favor, diligenciar la temperatura *Refrigerado en el rango establecido de (2° a 8°) grados.");
                        return;
                    }
                } else {
                    if (editTextAmbiente28.getText().toString().equals("") ||
                            Integer.parseInt(editTextAmbiente28.getText().toString()) < 2 ||
                            Integer.parseInt(editTextAmbiente28.getText().toString()) > 8) {
                        editTextAmbiente28.setText("");
                        showError("Por favor, diligenciar la temperatura *Refrigerado en el rango establecido de (2° a 8°) grados.");
                        return;
                    }
                }
            }

            // As for the arrival, nothing is sent while no fix has come.
            if (sinUbicacion()) {
                return;
            }
            // The type codes passed here are the fields set by onCheckedChanged. The three
            // temperatures go as text and were checked above only for the groups whose count is
            // filled.
            reportarSalida(codRecogida, ruta, MyLocation.getLatitude(), MyLocation.getLongitude(),
                    observaciones.getText().toString(), indRecoleccion, editTextCantidadOrdenes.getText().toString(),
                    editTextValorRecaudado.getText().toString(), editTextAmbiente.getText().toString(),
                    indAmbiente, editTextCongelado.getText().toString(), indCongelado, editTextRefrigerado.getText().toString(),
                    indRefrigerado, editTextAmbiente1525.getText().toString(), editTextAmbiente1030.getText().toString(),
                    editTextAmbiente28.getText().toString());
        });
        // A stop already in state "2" has had its arrival reported, so the screen opens in
        // departure mode with the stop's own codRecogida and fecLlegada. This does what the
        // arrival success dialog does; without it, departure would send an empty codRecogida.
        if (ruta.getCodEstado().equals("2")) {
            codRecogida = ruta.getCodRecogida();
            fecLlegada = ruta.getFecLlegada();
            lbl_estado_recogida_detalle.setText("Llegada Reportada");
            lbl_estado_recogida_detalle.setTextColor(getResources().getColor(R.color.verdeNotificacion));
            lbl_fecha_llegada_detalle.setText(fecLlegada);
            ll_fecha_llegada.setVisibility(View.VISIBLE);
            buttonReportarLlegada.setVisibility(View.GONE);
            ll_reportar_salida_detalle.setVisibility(View.VISIBLE);
            buttonReportarSalida.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables or disables every direct child of the group, which covers its radio buttons; the
     * checked state is left unchanged.
     */
    private void enableDisableRadioGroup(RadioGroup radGrp, boolean _bool) {
        for (int i = 0; i < radGrp.getChildCount(); i++) {
            radGrp.getChildAt(i).setEnabled(_bool);
        }
    }

    /**
     * Returns isSettingRadiosAmbientes, after setting it to true if any child of the group reports
     * selected. It never sets the flag to false, so a type chosen earlier through onCheckedChanged
     * keeps the result true until a reset clears it.
     */
    private boolean validateIsCheckedRadioGroupAmbientes(RadioGroup _rdbtnGrp) {
        for (int i = 0; i < _rdbtnGrp.getChildCount(); i++) {
            if (_rdbtnGrp.getChildAt(i).isSelected()) {
                isSettingRadiosAmbientes = true;
            }
        }
        return isSettingRadiosAmbientes;
    }

    /**
     * Same as validateIsCheckedRadioGroupAmbientes, working on the Congelado flag.
     */
    private boolean validateIsCheckedRadioGroupCongelados(RadioGroup _rdbtnGrp) {
        for (int i = 0; i < _rdbtnGrp.getChildCount(); i++) {
            if (_rdbtnGrp.getChildAt(i).isSelected()) {
                isSettingRadiosCongelados = true;
            }
        }
        return isSettingRadiosCongelados;
    }

    /**
     * Same as validateIsCheckedRadioGroupAmbientes, working on the Refrigerado flag.
     */
    private boolean validateIsCheckedRadioGroupRefrigerados(RadioGroup _rdbtnGrp) {
        for (int i = 0; i < _rdbtnGrp.getChildCount(); i++) {
            if (_rdbtnGrp.getChildAt(i).isSelected()) {
                isSettingRadiosRefrigerados = true;
            }
        }
        return isSettingRadiosRefrigerados;
    }

    /**
     * Called before the departure is sent and again after its reply arrives, so the keyboard does
     * not cover the dialogs.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * One watcher class serves the three count fields; view records which field this instance
     * belongs to.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Runs after every edit, including the setText("") calls made by the focus listeners. A
         * count that is empty or not above 0 resets its group: the flag goes false, the choice is
         * cleared, the code becomes 0, the temperature is disabled and emptied, and the buttons
         * are disabled. For example, "0" resets the group, while "2" enables the buttons and keeps
         * any choice.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.editTextAmbiente: {
                    if (TextUtils.isEmpty(editTextAmbiente.getText().toString()) ||
                            Integer.parseInt(editTextAmbiente.getText().toString()) <= 0) {
                        isSettingRadiosAmbientes = false;
                        radioGroupAmbiente.clearCheck();
                        indAmbiente = 0;
                        editTextAmbiente1525.setEnabled(false);
                        editTextAmbiente1525.setText("");
                        enableDisableRadioGroup(radioGroupAmbiente, false);
                    } else {
                        enableDisableRadioGroup(radioGroupAmbiente, true);
                    }
                    break;
                }
                case R.id.editTextCongelado: {
                    if (TextUtils.isEmpty(editTextCongelado.getText().toString()) ||
                            Integer.parseInt(editTextCongelado.getText().toString()) <= 0) {
                        isSettingRadiosCongelados = false;
                        radioGroupCongelado.clearCheck();
                        indCongelado = 0;
                        editTextAmbiente1030.setEnabled(false);
                        editTextAmbiente1030.setText("");
                        enableDisableRadioGroup(radioGroupCongelado, false);
                    } else {
                        enableDisableRadioGroup(radioGroupCongelado, true);
                    }
                    break;
                }
                case R.id.editTextRefrigerado: {
                    if (TextUtils.isEmpty(editTextRefrigerado.getText().toString()) ||
                            Integer.parseInt(editTextRefrigerado.getText().toString()) <= 0) {
                        isSettingRadiosRefrigerados = false;
                        radioGroupRefrigerado.clearCheck();
                        indRefrigerado = 0;
                        editTextAmbiente28.setEnabled(false);
                        editTextAmbiente28.setText("");
                        enableDisableRadioGroup(radioGroupRefrigerado, false);
                    } else {
                        enableDisableRadioGroup(radioGroupRefrigerado, true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles all four radio groups. Each switch below matches only one group id, so just one
     * block can act per call. clearCheck calls this method with id -1, which matches no button
     * case, so resetting the codes is left to the code that calls clearCheck.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
        // Cleared on every call, so after a change in any group at most one of these two holds a
        // button, and then only the one just picked in Recoleccion.
        radioButtonSi = null;
        radioButtonNo = null;
        switch (radioGroup.getId()) {
            // No hides the collection options and sends indRecogio 0; Si shows them and sends 1.
            case R.id.radioGroupRecoleccion:
                switch (radioId) {
                    case R.id.radioButtonNo:
                        ll_opciones_recoleccion.setVisibility(View.GONE);
                        indRecoleccion = 0;
                        radioButtonNo = findViewById(radioId);
                        break;
                    case R.id.radioButtonSi:
                        ll_opciones_recoleccion.setVisibility(View.VISIBLE);
                        indRecoleccion = 1;
                        radioButtonSi = findViewById(radioId);
                        break;
                }
                break;
        }

        switch (radioGroup.getId()) {
            case R.id.radioGroupAmbiente:
                switch (radioId) {
                    case R.id.radioAmbienteMuestra:
                        // The flag is set before requestFocus moves focus to the temperature
                        // field. When the count field had focus, that move takes it away, and the
                        // count's focus listener then finds the flag true and keeps the count. In
                        // the opposite order, the listener would find the flag still false and
                        // wipe the count.
                        isSettingRadiosAmbientes = true;
                        indAmbiente = 2;
                        editTextAmbiente1525.setEnabled(true);
                        editTextAmbiente1525.requestFocus();
                        radioAmbienteMuestra = findViewById(radioId);
                        break;
                    case R.id.radioAmbientePaquete:
                        isSettingRadiosAmbientes = true;
                        indAmbiente = 1;
                        editTextAmbiente1525.setEnabled(true);
                        editTextAmbiente1525.requestFocus();
                        radioAmbientePaquete = findViewById(radioId);
                        break;
                }
                break;
        }
        // Congelado works as Ambiente does: the flag, the code and the enabled field here concern
        // editTextAmbiente1030.
        switch (radioGroup.getId()) {
            case R.id.radioGroupCongelado:
                switch (radioId) {
                    case R.id.radioCongeladoMuestra:
                        isSettingRadiosCongelados = true;
                        indCongelado = 2;
                        editTextAmbiente1030.setEnabled(true);
                        editTextAmbiente1030.requestFocus();
                        radioCongeladoMuestra = findViewById(radioId);
                        break;
                    case R.id.radioCongeladoPaquete:
                        isSettingRadiosCongelados = true;
                        indCongelado = 1;
                        editTextAmbiente1030.setEnabled(true);
                        editTextAmbiente1030.requestFocus();
                        radioCongeladoPaquete = findViewById(radioId);
                        break;
                }
                break;
        }
        // Refrigerado works the same way, with editTextAmbiente28 as its temperature field.
        switch (radioGroup.getId()) {
            case R.id.radioGroupRefrigerado:
                switch (radioId) {
                    case R.id.radioRefrigeradoMuestra:
                        isSettingRadiosRefrigerados = true;
                        indRefrigerado = 2;
                        editTextAmbiente28.setEnabled(true);
                        editTextAmbiente28.requestFocus();
                        radioRefrigeradoMuestra = findViewById(radioId);
                        break;
                    case R.id.radioRefrigeradoPaquete:
                        isSettingRadiosRefrigerados = true;
                        indRefrigerado = 1;
                        editTextAmbiente28.setEnabled(true);
                        editTextAmbiente28.requestFocus();
                        radioRefrigeradoPaquete = findViewById(radioId);
                        break;
                }
                break;
        }
    }

    /**
     * Asks each enabled provider for its cached fix and keeps the one with the smallest accuracy
     * radius. Providers with no cached fix are skipped, and null comes back when none has one; no
     * new fix is requested here.
     */
    private Location getLastKnownLocation() {
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }
            @SuppressLint("MissingPermission")
            Location l = locationManager.getLastKnownLocation(provider);

            Log.d("ubicacion", "last known location, provider: %s, location: %s " + provider + " " + l);

            if (l == null) {
                continue;
            }
            // Accuracy is a radius in metres, so smaller is better: a GPS fix of 8 m beats a
            // network fix of 30 m, whichever of the two is seen first.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                Log.d("ubicacion", "found best last known location: %s" + l);
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Non-cancelable message dialog whose only button closes it; the departure checks use it for
     * their messages.
     */
    public void showError(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        AlertDialog dialog = builder.setTitle(R.string.title)
                .setMessage(msg).setPositiveButton("Aceptar", (dialogInterface, i) -> {
                })
                .setCancelable(false).show();
        // getButton returns the button only once the dialog is shown, so the colour is set after
        // show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Whether no fix has come yet, in which case a report sends nothing; the GPS alert then shows
     * if the GPS is off, as on opening.
     */
    private boolean sinUbicacion() {
        if (MyLocation == null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        return MyLocation == null;
    }

    /**
     * Non-cancelable dialog: Activar GPS opens the system location settings and Cancelar only
     * closes it. Nothing here checks the GPS again when the user returns.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        AlertDialog alertDialog = builder.setTitle(R.string.title)
                .setMessage("Su GPS esta apagado, para que Findo funcione correctamente debe encenderlo, ¿desea hacerlo?")
                .setPositiveButton("Activar GPS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Stores the map, builds the fused request and starts the fine-location permission flow. On a
     * grant, permissionListener calls enableMyLocation.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        googleMap.setOnMyLocationButtonClickListener(this);
        createLocationRequest();
        // The my-location button stays off until enableMyLocation turns it on after the permission
        // is granted.
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_GEOLOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // Shown when AndPermission asks for a rationale. ACEPTAR resumes the
                        // pending request and CANCELAR cancels it, and the dialog cannot be
                        // dismissed in any other way.
                        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this,
                                R.style.AlertDialogTheme));
                        alert.setTitle("Permiso de Geolocalización").setMessage("Para reportar un daño efectivamente, es necesario que apruebes el permiso de ubicación, para ello presiona el botón ACEPTAR.")
                                .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.resume();
                                    }
                                }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.cancel();
                            }
                        }).setCancelable(false).show().getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                })
                .start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGoogleApiClient.connect();
    }


    /**
     * Builds mLocationRequest, which startLocationUpdates hands to the fused provider; this must
     * run before startLocationUpdates uses it.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Asks for fused updates again only while the client is connected and before any fused fix has
     * arrived.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * Needs fine location and a connected client. It registers this activity for fused fixes at
     * the rate set in createLocationRequest, and those fixes land in onLocationChanged.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * Called after fine location is granted. It turns on the map's my-location layer and button,
     * then seeds MyLocation from the cached GPS fix or, when there is none, asks the platform for
     * updates.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
        }
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            @SuppressLint("ServiceCast")
            LocationManager ubicacion = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            @SuppressLint("MissingPermission")
            Location localizacion = ubicacion.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (localizacion == null) {
                // GPS and network both feed one listener, each at most every 10 s (10 * 1000 ms)
                // and only after a move of 500 m, and every fix overwrites MyLocation.
                ubicacion.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000, 500, locationListener = new android.location.LocationListener() {
                    public void onLocationChanged(Location location) {
                        MyLocation = location;
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                });
                // Reuses the listener just stored, so the single removeUpdates call in onDestroy
                // stops both providers.
                ubicacion.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 1000, 500, locationListener);
            } else {
                MyLocation = localizacion;
            }
        }
    }

    /**
     * Connecting here leads to onConnected, which starts the fused updates.
     */
    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    /**
     * Disconnects the client each time the screen stops; onStart connects it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        // The platform updates that enableMyLocation asks for with no cached GPS fix end with the
        // screen.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    // Permission listener, fine location.
    private PermissionListener permissionListener = new PermissionListener() {
        // Result callback of the AndPermission request started in onMapReady. A success with its
        // request code calls enableMyLocation, and a permission denied for good leads to a
        // settings offer.
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Permission application success.
            if (requestCode == REQUEST_CODE_PERMISSION_GEOLOCATION) {
                enableMyLocation();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Permission application failed.
            if (AndPermission.hasAlwaysDeniedPermission(DetalleRuta.this, deniedPermissions)) {
                // When the denied permission is required for your application to provide functionality, you can call this method to go to the settings page of the application to grant it.
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this,
                        R.style.AlertDialogTheme))
                        .setTitle("Permiso de Geolocalización")
                        .setMessage("Vaya! parece que has denegado el acceso a tu ubicación. Presiona el botón Permitir, " +
                                "selecciona la opción Accesos y habilita la opción de Ubicación.")
                        .setPositiveButton("PERMITIR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the app's settings page through AndPermission with
                                // REQUEST_CODE_SETTING. It is reached only when the surrounding
                                // check found a permission denied for good.
                                AndPermission.defineSettingDialog(DetalleRuta.this, REQUEST_CODE_SETTING)
                                        .execute();
                            }
                        })
                        .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    };

    @Override
    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {

    }

    /**
     * Fused update callback. The first fix sets mRequestingLocationUpdates, so onResume stops
     * asking again, and every fix replaces MyLocation and the static mCurrentLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        mRequestingLocationUpdates = true;
        MyLocation = location;
        mCurrentLocation = location;
        Log.d("Encargate1", "" + MyLocation);
        MyLocation = location;
    }

    /**
     * Starts fused updates as soon as the client connects, so each onStart leads to a fresh
     * request.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("Daño", "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Static, so it holds the last fused fix beyond the life of this instance.
     */
    public static Location mCurrentLocation;

    /**
     * Sends the arrival at this stop. The route keys and the coordinates go in the query string of
     * a POST with no JSON body, and on a true status the reply's codRecogida and fecLlegada are
     * kept for the departure.
     */
    private void reportarLlegada(final Ruta ruta, final double latLlegada, final double lonLlegada) {
        progressDialog = new ProgressDialog(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Reportando, un momento...");
        progressDialog.show();
        // Coordinates are appended with Java's double formatting; for example, 4.65 and -74.05
        // become "latLlegada=4.65&lonLlegada=-74.05".
        String URL = vars.ipservernewapi.concat("/reporteruta").concat("?codPunto=" + ruta.getCodPunto() +
                "&codRuta=" + ruta.getCodRuta() + "&numPos=" + ruta.getNumPos() + "&codLlamada=" +
                ruta.getCodLlamada() + "&latLlegada=" + latLlegada + "&lonLlegada=" + lonLlegada);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> {
                    // Volley calls back on the main thread. The progress dialog is closed only
                    // while the activity is not finishing.
                    if (!isFinishing()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            // Stored as soon as the reply arrives, before the user accepts the
                            // dialog, so the departure can use them.
                            codRecogida = response.getString("codRecogida");
                            fecLlegada = response.getString("fecLlegada");
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this,
                                    R.style.AlertDialogTheme));
                            alertDialog.setTitle("Reporte de Ruta").setMessage("Reporte de ruta éxitoso.")
                                    .setPositiveButton("Aceptar", (dialog, which) -> {
                                        lbl_estado_recogida_detalle.setText("Llegada Reportada");
                                        lbl_estado_recogida_detalle.setTextColor(getResources().getColor(R.color.verdeNotificacion));
                                        lbl_fecha_llegada_detalle.setText(fecLlegada);
                                        ll_fecha_llegada.setVisibility(View.VISIBLE);
                                        buttonReportarLlegada.setVisibility(View.GONE);
                                        ll_reportar_salida_detalle.setVisibility(View.VISIBLE);
                                        buttonReportarSalida.setVisibility(View.VISIBLE);
                                    }).setCancelable(false).show();
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this,
                                    R.style.AlertDialogTheme));
                            alertDialog.setTitle("Reporte de Ruta").setMessage("Error reportando ruta, intenta de nuevo.")
                                    .setPositiveButton("Aceptar", (dialog, which) -> {
                                    }).setCancelable(false).show();
                        }
                    } catch (JSONException e) {
                        // A reply without status, codRecogida or fecLlegada lands here and shows
                        // the parser's message.
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage(e.getMessage().toString())
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Each error type handled here closes the progress dialog and shows its own
                    // message.
                    if (error instanceof TimeoutError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error de conexión, sin respuesta del servidor.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        // In Volley, NoConnectionError is a kind of NetworkError, so this branch
                        // must come before the NetworkError one, or its message would never show.
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Por favor, conectese a la red.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.ServerError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error server, sin respuesta del servidor.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.NetworkError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error de red, contacte a su proveedor de servicios.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.ParseError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    }
                }
        ) {
            // Request headers: a JSON content type, a WWW-Authenticate value and the MyToken value
            // from shared preferences.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("WWW-Authenticate", "xBasic realm=" + "".toString());
                params.put("MyToken", sharedPreferences.getString("MyToken"));
                return params;
            }
        };
        // No cached reply is used, so each report reaches the server.
        mJsonObjectRequest.setShouldCache(false);
        // Allows 20000 ms per attempt, with Volley's default retry count and backoff multiplier.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app's shared request queue under the tag "getServicios".
        ControllerSingleton.getInstance().addToReqQueue(mJsonObjectRequest, "getServicios");
    }

    /**
     * Sends the departure with all form values in the query string of a POST with no body. On a
     * true status the server's message is shown and Aceptar closes the screen; otherwise the
     * message is shown and the form stays for another try.
     */
    private void reportarSalida(String codRecogida, final Ruta ruta, final double latSalida, final double lonSalida,
                                String obsRecogida, int indRecogio, String numOrdenes, String valRecaudo,
                                String numAmbiente, int indAmbiente, String numCongelado, int indCongelado, String numRefrigerado,
                                int indRefrigerado, String temAmbiente, String temCongelado, String temRefrigerado) {
        progressDialog = new ProgressDialog(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Reportando, un momento...");
        progressDialog.show();
        // Free text is encoded so it cannot alter the query string
        String URL = vars.ipservernewapi.concat("/reporteruta").concat("?codRecogida=" + codRecogida +
                "&codPunto=" + ruta.getCodPunto() + "&codRuta=" + ruta.getCodRuta() + "&numPos=" +
                ruta.getNumPos() + "&codLlamada=" + ruta.getCodLlamada() + "&latSalida=" + latSalida +
                "&lonSalida=" + lonSalida + "&obsRecogida=" + Uri.encode(obsRecogida) +
                "&indRecogio=" + indRecogio + "&numOrdenes=" + numOrdenes + "&valRecaudo=" + valRecaudo +
                "&numAmbiente=" + numAmbiente + "&indAmbiente=" + indAmbiente +
                "&numCongelado=" + numCongelado + "&indCongelado=" + indCongelado +
                "&numRefrigerado=" + numRefrigerado + "&indRefrigerado=" + indRefrigerado +
                "&temAmbiente=" + temAmbiente + "&temCongelado=" + temCongelado + "&temRefrigerado=" + temRefrigerado);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> {
                    if (!isFinishing()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        hideKeyboard(DetalleRuta.this);
                    }
                    try {
                        // message is read before status, so a reply without message goes to the
                        // JSONException branch even when its status is true.
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");
                        if (status) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this,
                                    R.style.AlertDialogTheme));
                            alertDialog.setTitle("Reporte de Ruta").setMessage(message)
                                    .setPositiveButton("Aceptar", (dialog, which) -> {
                                        // The screen closes only after a successful departure.
                                        finish();
                                    }).setCancelable(false).show();
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this,
                                    R.style.AlertDialogTheme));
                            alertDialog.setTitle("Reporte de Ruta").setMessage(message)
                                    .setPositiveButton("Aceptar", (dialog, which) -> {
                                    }).setCancelable(false).show();
                        }
                    } catch (JSONException e) {
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage(e.getMessage().toString())
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Same error handling as for the arrival, with the same branch order, which
                    // also keeps NoConnectionError ahead of NetworkError.
                    if (error instanceof TimeoutError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error de conexión, sin respuesta del servidor.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Por favor, conectese a la red.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.ServerError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error server, sin respuesta del servidor.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.NetworkError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error de red, contacte a su proveedor de servicios.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    } else if (error instanceof com.android.volley.ParseError) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        new AlertDialog.Builder(new ContextThemeWrapper(DetalleRuta.this, R.style.AlertDialogTheme))
                                .setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                })
                                .show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("WWW-Authenticate", "xBasic realm=" + "".toString());
                params.put("MyToken", sharedPreferences.getString("MyToken"));
                return params;
            }
        };
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ControllerSingleton.getInstance().addToReqQueue(mJsonObjectRequest, "getServicios");
    }
}
