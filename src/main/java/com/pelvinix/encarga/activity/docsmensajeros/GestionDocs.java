/*
 * Lists the courier's documents from the server and lets each row be completed. The list is loaded
 * once in onCreate into listadoDocs, which the adapter shows. A tap leads either to a file picker,
 * whose chosen file is posted as raw bytes, or to Siplaft, whose returned flag is copied onto the
 * matching row. Both paths end by refreshing the adapter, and every failure is shown in the same
 * dialog.
 */
package com.pelvinix.encarga.activity.docsmensajeros;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.activity.docs.Siplaft;
import com.pelvinix.encarga.adapter.DocAdapter;
import com.pelvinix.encarga.app.Config;
import com.pelvinix.encarga.beans.Documento;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The courier's documents. Tapping a row picks a file and uploads it as that document; the row of
 * document "9" opens Siplaft instead, whose passed evaluation comes back as the document done.
 */
public class GestionDocs extends AppCompatActivity implements DocAdapter.OnItemClickListener
{
    /**
     * Request codes that tell onActivityResult which screen is answering.
     */
    private static final int SUBIR_DOCUMENTO = 1;
    private static final int EVALUACION = 2;

    private gestionSharedPreferences sharedPreferences;
    /**
     * The adapter holds this same list, so rows change by editing it in place and calling
     * refreshList, never by replacing it.
     */
    private final ArrayList<Documento> listadoDocs = new ArrayList<>();
    private DocAdapter mAdapter;
    /**
     * The row whose file is being picked.
     */
    private Documento documento;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestion_docs);
        sharedPreferences = new gestionSharedPreferences(this);

        RecyclerView recycler_view_docs = findViewById(R.id.recycler_view_docs);
        recycler_view_docs.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DocAdapter(this, listadoDocs, this);
        recycler_view_docs.setAdapter(mAdapter);

        // Loaded only here, so the list is fetched again only when the activity is created anew.
        WebServiceGetDocumentos();
    }

    @Override
    public void onItemClick(Documento item, int position) {
        // Stored before either screen opens because the picker's result carries only a Uri, not
        // which row asked for it.
        documento = item;
        // The code is compared as text; the row for "9" goes to Siplaft along with its position.
        if (item.getCodDocumento().equals("9")) {
            Intent intent = new Intent(GestionDocs.this, Siplaft.class);
            intent.putExtra("documento", item);
            intent.putExtra("index", position);
            startActivityForResult(intent, EVALUACION);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, SUBIR_DOCUMENTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or Siplaft leaves every row untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SUBIR_DOCUMENTO) {
            subirDocumento(documento, data.getData());
        } else if (requestCode == EVALUACION) {
            // Rows are matched by code rather than by position, and every row with that code takes
            // the returned flag.
            Documento evaluado = (Documento) data.getSerializableExtra("documento");
            for (Documento doc : listadoDocs) {
                if (doc.getCodDocumento().equals(evaluado.getCodDocumento())) {
                    doc.setSetDoc(evaluado.getSetDoc());
                }
            }
            mAdapter.refreshList();
        }
    }

    /**
     * The "status" flag picks the branch: true rebuilds the list from "lista", false shows the
     * server's "message". A missing or mistyped field stops the loop and shows the parse error,
     * leaving the rows added so far in the list but not redrawn.
     */
    private void WebServiceGetDocumentos() {
        String url = vars.ipServer.concat("/ws/getDocumentos");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                if (response.getBoolean("status")) {
                    // The list is cleared only after a successful status, so a failed reply keeps
                    // the old rows.
                    listadoDocs.clear();
                    JSONArray jsonArray = response.getJSONArray("lista");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonDoc = jsonArray.getJSONObject(i);
                        listadoDocs.add(new Documento(jsonDoc.getString("codDocumento"),
                                jsonDoc.getString("nomDocumento"), jsonDoc.getBoolean("setDoc"),
                                jsonDoc.getString("obligatorio")));
                    }
                    mAdapter.refreshList();
                } else {
                    mostrarMensaje(response.getString("message"));
                }
            } catch (JSONException e) {
                mostrarMensaje(e.getMessage());
            }
        }, error -> mostrarMensaje("Error de conexión, sin respuesta del servidor.")) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The "" + makes a null stored code travel as the text "null".
                headers.put("codMensajero", "" + sharedPreferences.getString("codMensajero"));
                return headers;
            }
        };
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "getDocumentos");
        jsObjRequest.setShouldCache(false);
    }

    /**
     * Sends the picked file's bytes as the request body; the headers say whose and which document
     * it is. The row shows the document done once the server accepts it.
     */
    private void subirDocumento(final Documento documento, Uri uri) {
        // The whole file is read into memory in 8 KB chunks because getBody must return the
        // complete body. The try-with-resources closes the stream, and a read failure shows a
        // message and sends nothing.
        final byte[] archivo;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int leidos; (leidos = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, leidos);
            }
            archivo = out.toByteArray();
        } catch (IOException e) {
            mostrarMensaje("No se pudo leer el archivo.");
            return;
        }
        // The documento parameter, not the field, is captured, so a later tap on another row
        // cannot change which row this reply marks done.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Config.FILE_UPLOAD_URL_DOCS, null, response -> {
            try {
                if (response.getBoolean("status")) {
                    // Only the row object is flagged here; the server's message is shown whether
                    // or not status is true.
                    documento.setSetDoc(true);
                    mAdapter.refreshList();
                }
                mostrarMensaje(response.getString("message"));
            } catch (JSONException e) {
                mostrarMensaje(e.getMessage());
            }
        }, error -> mostrarMensaje("Error de conexión, sin respuesta del servidor.")) {
            @Override
            public String getBodyContentType() {
                // Overriding the content type and body makes the request send the raw file bytes
                // in place of a JSON body.
                return "application/octet-stream";
            }

            @Override
            public byte[] getBody() {
                return archivo;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("codMensajero", "" + sharedPreferences.getString("codMensajero"));
                headers.put("codDocumento", documento.getCodDocumento());
                // nomArchivo is the Uri's last path segment, and the "" + turns a null into the
                // text "null".
                headers.put("nomArchivo", "" + uri.getLastPathSegment());
                return headers;
            }
        };
        ControllerSingleton.getInstance().addToReqQueue(jsObjRequest, "subirDocumento");
        jsObjRequest.setShouldCache(false);
        // A 20000 ms (20 s) timeout with 0 retries means Volley sends the file once, and a timeout
        // reaches the error listener as the connection message.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The "" + shows a null message, such as an exception without one, as "null"; the Aceptar
     * button only closes the dialog.
     */
    private void mostrarMensaje(String mensaje) {
        new AlertDialog.Builder(new ContextThemeWrapper(GestionDocs.this, R.style.AlertDialogTheme))
                .setMessage("" + mensaje)
                .setPositiveButton("Aceptar", null)
                .show();
    }
}
