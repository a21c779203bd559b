/*
 * Android Application subclass that sets up process-wide state when the app starts and exposes it
 * to the rest of the app. onCreate stores the instance for getInstance, creates the notification
 * channel, and builds the preferences wrapper behind the static operative-status accessors.
 * Instance methods lazily create one Volley request queue, which is shared by request submission,
 * cancellation and the image loader. The static helpers validate strings, show dialogs and alerts,
 * turn Volley server errors into dialogs, and colour the status bar.
 */
package com.pelvinix.encarga.volley;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.multidex.MultiDex;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.ConfApp;
import com.pelvinix.encarga.helper.AlertasErrores;
import com.pelvinix.encarga.helper.MyPreferenceManager;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ControllerSingleton extends Application {

    public static final String CHANNEL_ID = "channel_push_location";
    public static final String TAG = ControllerSingleton.class.getSimpleName();
    /**
     * Assigned only in onCreate, so isOperativoMensajero and setIsOperativoMensajero throw
     * NullPointerException if called before the application has been created.
     */
    public static gestionSharedPreferences gestionSharedPreferences;

    public static int SNACKBAR_DURATION = 2000;
    public static final String SUCCESS_SNACKBAR = "SUCCESS";
    public static final String FAILED_SNACKBAR = "FAILED";
    public static boolean isOnResume = false;

    /*Valores de ubicación por defecto*/
    public static final String LATITUDE_DEFAULT = "7.1130696";
    public static final String LONGITUDE_DEFAULT = "-73.1152361";
    /**
     * Held in memory only and null until setConfApp is called; nothing here persists it.
     */
    public static ConfApp confApp;

    public static ConfApp getConfApp() {
        return confApp;
    }

    public static void setConfApp(ConfApp confActividadEncarga) {
        ControllerSingleton.confApp = confActividadEncarga;
    }

    private MyPreferenceManager pref;
    // Volley
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static ControllerSingleton mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so getInstance returns null only before onCreate has run.
        mInstance = this;
        createNotificationChannel();
        gestionSharedPreferences = new gestionSharedPreferences(this);
    }

    public static void sendHeartBeat(Context context) {
        Log.i("SEND_HEART_BEAT", "SEND_HEART_BEAT");
        context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
    }

    public static boolean isOperativoMensajero() {
        return gestionSharedPreferences.getBooleanStatus("isOperativo");
    }

    public static void setIsOperativoMensajero(boolean estado) {
        gestionSharedPreferences.putBooleanStatus("isOperativo", estado);
    }

    /**
     * True only for non-null, non-empty text, because TextUtils.isEmpty already covers both cases.
     * Any other content passes, so "abc" counts as a valid location.
     */
    public static boolean isValidLocation(String value) {
        return !TextUtils.isEmpty(value)
                && !TextUtils.equals("", value)
                && !value.isEmpty();
    }

    /**
     * Same test as isValidLocation, but the literal texts "NULL" and "null" are also rejected. The
     * comparison is case-sensitive, so "Null" still passes.
     */
    public static boolean isValidString(String value) {
        return !TextUtils.isEmpty(value)
                && !TextUtils.equals("", value)
                && !value.isEmpty()
                && !TextUtils.equals("NULL", value)
                && !TextUtils.equals("null", value);
    }

    public static void showAlertDialog(final Activity activity, String mensaje) {
        // The dialog cannot be cancelled, so pressing Aceptar is the only way to close it, and
        // that also finishes the activity. Concatenating with "" shows a null message as the text
        // "null".
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme))
                .setMessage("" + mensaje)
                .setPositiveButton("Aceptar", (dialog, which) -> {
                    activity.finish();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Method to display the alerts
     */
    public static void showSnackBar(View viewById, String mensaje, Activity contexto, String type) {
        // The created AlertasErrores object is not kept.
        new AlertasErrores(mensaje, viewById, contexto, type);
    }

    /**
     * Only a ServerError that carries a response is handled; other errors such as timeouts show
     * nothing. The body is decoded with the charset from the response headers, or utf-8 if none is
     * given, and its "message" field is shown. If decoding or JSON parsing fails, the exception
     * message is shown instead, and that dialog also finishes the activity.
     */
    public static void onErrorResponse(final Activity activity, VolleyError error) {
        String json;
        NetworkResponse response = error.networkResponse;
        if (error instanceof ServerError && response != null) {
            try {
                json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                JSONObject obj = new JSONObject(json);
                showAlertDialog(activity, obj.getString("message"));
            } catch (UnsupportedEncodingException e1) {
                // Couldn't properly decode data to string
                e1.printStackTrace();
                showAlertDialog(activity, e1.getMessage());
            } catch (JSONException e2) {
                // returned data is not JSONObject?
                e2.printStackTrace();
                showAlertDialog(activity, e2.getMessage());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the extra dex files are loaded before onCreate and before
        // other classes are used.
        MultiDex.install(this);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Canal Notificaciones Encarga", importance);
            // Creating a channel with an id that already exists does not add a second channel, so
            // running this on every start is harmless.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The lock guards only this read; the method returns null until onCreate has assigned
     * mInstance.
     */
    public static synchronized ControllerSingleton getInstance() {
        return mInstance;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public MyPreferenceManager getPrefManager() {
        if (pref == null)
            pref = new MyPreferenceManager(this);

        return pref;
    }

    /**
     * Built from the application context so the queue is not tied to any one activity; created
     * once and shared by both addToReqQueue methods and getImageLoader.
     */
    public RequestQueue getReqQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        return mRequestQueue;
    }

    // Método para añadir una petición a la cola con un TAG específico
    public <T> void addToReqQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingReq(TAG) also cancels these
        // requests along with those sent without a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getReqQueue().add(req);
    }

    // Método para añadir una petición a la cola con el TAG por defecto
    public <T> void addToReqQueue(Request<T> req) {
        req.setTag(TAG);
        getReqQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        // Called to make sure mRequestQueue exists, because the ImageLoader below reads the field
        // directly.
        getReqQueue();

        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, new BitmapLruCache());
        }

        return this.mImageLoader;
    }

    public void cancelPendingReq(Object tag) {
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(tag);
    }

    /**
     * Clears the bits of flag; for example, flags 0b1010 with flag 0b0010 gives 0b1000.
     */
    private static final int removeFlag(int flags, int flag) {
        return containsFlag(flags, flag) ? flags & ~flag : flags;
    }

    /**
     * Sets the bits of flag unless some bit of it is already set; for example, 0b1000 with 0b0010
     * gives 0b1010.
     */
    private static final int addFlag(int flags, int flag) {
        return containsFlag(flags, flag) ? flags : flags | flag;
    }

    // Pinta la barra de estado de blanco y ajusta el color de sus iconos según la luminancia
    public static void coloredStatusBarMode(Activity contexto) {
        int mode = contexto.getWindow().getDecorView().getSystemUiVisibility();
        // The luminance of white is 1.0, so this test is always false and the light-status-bar
        // flag is always added. That flag gives dark icons, which stay readable on the white bar
        // set below.
        mode = ColorUtils.calculateLuminance(Color.WHITE) < 0.5
                ? removeFlag(mode, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                : addFlag(mode, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        contexto.getWindow().getDecorView().setSystemUiVisibility(mode);

        // setStatusBarColor exists only from API 21, so it is guarded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contexto.getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * True if any bit of flag is set in flags; for the single-bit flags used here, that means the
     * flag is present.
     */
    private static final boolean containsFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }
}
