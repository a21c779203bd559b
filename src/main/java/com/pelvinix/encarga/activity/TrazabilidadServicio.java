/*
 * Fetches the status history of one service from the server and lists it in a RecyclerView.
 * onCreate reads the "codServicio" extra, wires the toolbar, binds the list views and an adapter
 * to the shared listadoLog, then calls WebServiceGetLogs once. That method clears the list and
 * queues a Volley GET tagged "getLogServicios" that sends the code as a header. The response
 * callback fills listadoLog, switches which layouts are visible and notifies the adapter, while
 * JSON and recognised network failures show a dialog. onDestroy cancels requests under the same
 * tag.
 */
package com.pelvinix.encarga.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.Text.FontStylerView;
import com.pelvinix.encarga.adapter.LogAdapter;
import com.pelvinix.encarga.beans.Trazabilidad;
import com.pelvinix.encarga.helper.AlertasErrores;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrazabilidadServicio extends AppCompatActivity {
    private boolean solicitando = false;
    private boolean isNotifyPush = false;
    private NavigationView navigationView;
    private gestionSharedPreferences sharedPreferences;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    AlertasErrores alertarErrores;

    private String versionActualApp;

    public vars variables;
    Context context;


    private TextView numLogs;
    RelativeLayout layoutEspera,relativeLayoutSinLogs;

    private FrameLayout flLogServicio;
    /**
     * This is the same list object the adapter receives in onCreate. It is filled and cleared in
     * place so the adapter sees the changes, which is why it must not be reassigned after the
     * adapter is built.
     */
    private ArrayList<Trazabilidad> listadoLog;
    RelativeLayout layoutMacroLogsServicios;

    LinearLayout linearHabilitarLogs;
    private LogAdapter mAdapter;

    FloatingActionButton botonComprar;

    LinearLayoutManager mLayoutManager;

    EditText editTextBuscarInicio;

    private String codServicio;

    ImageView not_found_servicios;
    private RecyclerView recycler_view_logs;

    private FontStylerView timeStampTramite;

    private MenuItem menuUpdate;


    private FloatingActionButton fab_addServicio;

    private int pagina;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trazabilidad_servicio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);

        // The up arrow simply finishes this activity, returning to whatever screen started it,
        // rather than navigating to a declared parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The extra is read on every creation, the recreated screen included: the intent keeps
        // it.
        {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // Without extras the code stays null, and the header built in getHeaders then
                // carries the text "null", since "" + null yields "null".
                codServicio = null;
            } else {
                codServicio = extras.getString("codServicio");
            }
        }

        sharedPreferences = new gestionSharedPreferences(this);
        // Created before the adapter, which is given this same reference at construction.
        listadoLog = new ArrayList<>();

        variables = new vars();

        context = this;

        pagina = 0 ;


        not_found_servicios = findViewById(R.id.not_found_servicios);


        flLogServicio = (FrameLayout) findViewById(R.id.flLogServicio);
        layoutMacroLogsServicios = (RelativeLayout) findViewById(R.id.layoutMacroLogsServicios);

        relativeLayoutSinLogs = (RelativeLayout) findViewById(R.id.relativeLayoutSinLogs);

        numLogs = (TextView) findViewById(R.id.numLogs);

        linearHabilitarLogs = findViewById(R.id.linearHabilitarLogs);

        recycler_view_logs = (RecyclerView) findViewById(R.id.recycler_view_logs);

        mLayoutManager = new LinearLayoutManager(this);
        // The click listener passed in has an empty body, so any click the adapter reports has no
        // effect.
        mAdapter = new LogAdapter(this, listadoLog, new LogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Trazabilidad item) {
            }
        });
        // Tells the RecyclerView that adapter content changes do not alter its own size, so it can
        // skip relayout of its parent when rows change.
        recycler_view_logs.setHasFixedSize(true);
        recycler_view_logs.setLayoutManager(mLayoutManager);
        recycler_view_logs.setItemAnimator(new DefaultItemAnimator());
        recycler_view_logs.setAdapter(mAdapter);


        // The history is requested once per creation. A rotation that recreates the activity
        // therefore issues a fresh request with an empty list.
        WebServiceGetLogs(codServicio);
    }

    /**
     * Loads the history for codServicio. It empties listadoLog first, then queues the request, so
     * the list stays empty until the response arrives. Volley delivers callbacks on the main
     * thread, so the listeners can touch views directly. The parameter shadows the field of the
     * same name, and getHeaders below reads the parameter.
     */
    private void WebServiceGetLogs(final String codServicio) {
        listadoLog.clear();
        // The service code is not part of the URL; it goes as a header, so the same URL serves
        // every service.
        String url = vars.ipServer.concat("/ws/getLogServicios");
        // GET with a null body. The result arrives in onResponse already parsed as a JSONObject,
        // while a body that is not JSON reaches onErrorResponse as a ParseError instead.
        JsonObjectRequest jsObjRequestMas = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The server's "status" flag picks the branch. With true, "message" is
                            // shown as a count label; for example, a message of "3" gives "3
                            // Encontradas".
                            if (response.getBoolean("status")) {
                                numLogs.setText(response.getString("message") + " Encontradas");
                                JSONArray jsonArray = response.getJSONArray("lista");
                                int i = 0;
                                // Each element needs all six string keys. If, say, the third
                                // element lacks "horaNovedad", getString throws after the first
                                // two were added, and control jumps to the catch. Those two
                                // entries still reach the adapter at notifyDataSetChanged below.
                                while (i < jsonArray.length()) {
                                    JSONObject jsonLog = (JSONObject) jsonArray.get(i);
                                    Trazabilidad trazabilidad = new Trazabilidad();
                                    trazabilidad.setType(jsonLog.getString("type"));
                                    trazabilidad.setIcoEstado(jsonLog.getString("icoEstado"));
                                    trazabilidad.setNomEstado(jsonLog.getString("nomEstado"));
                                    // Server keys and setters differ in name: fechaNovedad,
                                    // horaNovedad and desNovedad fill the FecEstado, HoraEstado
                                    // and DesEstado fields.
                                    trazabilidad.setFecEstado(jsonLog.getString("fechaNovedad"));
                                    trazabilidad.setHoraEstado(jsonLog.getString("horaNovedad"));
                                    trazabilidad.setDesEstado(jsonLog.getString("desNovedad"));
                                    listadoLog.add(trazabilidad);
                                    i++;
                                }

                                // layoutMacroLogsServicios is hidden on every outcome in
                                // onResponse: success, empty or exception. linearHabilitarLogs is
                                // shown only here, when the whole list was parsed without
                                // exception.
                                layoutMacroLogsServicios.setVisibility(View.GONE);
                                linearHabilitarLogs.setVisibility(View.VISIBLE);
                            } else {
                                layoutMacroLogsServicios.setVisibility(View.GONE);
                                linearHabilitarLogs.setVisibility(View.GONE);
                                relativeLayoutSinLogs.setVisibility(View.VISIBLE);

                            }
                        } catch (JSONException e) {
                            // A missing key or wrong type anywhere in the response lands here. The
                            // exception message is shown in a dialog whose only button just closes
                            // it.
                            layoutMacroLogsServicios.setVisibility(View.GONE);
                            linearHabilitarLogs.setVisibility(View.GONE);
                            not_found_servicios.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(new ContextThemeWrapper(TrazabilidadServicio.this, R.style.AlertDialogTheme))
                                    .setMessage(e.getMessage().toString())
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                            e.printStackTrace();
                        }
                        // Runs after the success, empty and exception paths alike, so the list
                        // shows whatever listadoLog holds by then.
                        mAdapter.notifyDataSetChanged();

                        Log.i("isNotifyPush", "isNotifyPush7: " + isNotifyPush);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Each branch hides the same two layouts, shows not_found_servicios and differs
                // only in the message. The order matters because in Volley NoConnectionError is a
                // subclass of NetworkError, so testing NetworkError first would give it the
                // generic network message. An error of any other type matches no branch and leaves
                // the views as they were.
                if (error instanceof TimeoutError) {
                    layoutMacroLogsServicios.setVisibility(View.GONE);
                    linearHabilitarLogs.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(new ContextThemeWrapper(TrazabilidadServicio.this, R.style.AlertDialogTheme))
                            .setMessage("Error de conexión, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof NoConnectionError) {
                    layoutMacroLogsServicios.setVisibility(View.GONE);
                    linearHabilitarLogs.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(new ContextThemeWrapper(TrazabilidadServicio.this, R.style.AlertDialogTheme))
                            .setMessage("Por favor, conectese a la red.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof AuthFailureError) {
                    layoutMacroLogsServicios.setVisibility(View.GONE);
                    linearHabilitarLogs.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(new ContextThemeWrapper(TrazabilidadServicio.this, R.style.AlertDialogTheme))
                            .setMessage("Error de autentificación en la red, favor contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof ServerError) {
                    layoutMacroLogsServicios.setVisibility(View.GONE);
                    linearHabilitarLogs.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(new ContextThemeWrapper(TrazabilidadServicio.this, R.style.AlertDialogTheme))
                            .setMessage("Error server, sin respuesta del servidor.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof NetworkError) {
                    layoutMacroLogsServicios.setVisibility(View.GONE);
                    linearHabilitarLogs.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(new ContextThemeWrapper(TrazabilidadServicio.this, R.style.AlertDialogTheme))
                            .setMessage("Error de red, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (error instanceof ParseError) {
                    layoutMacroLogsServicios.setVisibility(View.GONE);
                    linearHabilitarLogs.setVisibility(View.GONE);
                    not_found_servicios.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(new ContextThemeWrapper(TrazabilidadServicio.this, R.style.AlertDialogTheme))
                            .setMessage("Error de conversión Parser, contacte a su proveedor de servicios.")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("WWW-Authenticate", "xBasic realm=".concat(""));
                headers.put("codServicio", "" + codServicio);
                return headers;
            }
        };
        // Turns off Volley's response cache, so each call reaches the server and a stored history
        // is not served instead.
        jsObjRequestMas.setShouldCache(false);
        // Allows 20000 ms for the first attempt. With Volley's defaults of one retry and a backoff
        // multiplier of 1, the retry gets 20000 + 20000 × 1 = 40000 ms before a TimeoutError
        // reaches onErrorResponse.
        jsObjRequestMas.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Its own tag, so that closing this screen cancels this request and no list's.
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequestMas, "getLogServicios");
    }

    /**
     * Cancelling by the tag used in WebServiceGetLogs stops a pending request from delivering to
     * listeners that would touch this destroyed activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ControllerSingleton.getInstance().cancelPendingReq("getLogServicios");
    }
}
