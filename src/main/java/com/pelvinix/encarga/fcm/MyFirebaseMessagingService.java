/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed registration token is uploaded to the
 * server along with the user code and the app version, and incoming messages are routed to the
 * app's screens. onMessageReceived splits each message into its notification part, handled by
 * handleNotification, and its data part, which is turned into a JSONObject and passed to
 * handleDataMessage. handleDataMessage chooses a reaction from the keyMessage field, whether the
 * app is in the background, whether ControllerSingleton reports the messenger as operative, and
 * whether the origin city matches a zone stored in shared preferences. In the background it posts
 * a system notification that opens Principal; in the foreground it sends local broadcasts,
 * vibrates and plays a sound. The fields sharedPreferences, currentVersion and isSoundNotified are
 * set by the callbacks and read by later steps, so each callback assigns them before it calls the
 * helpers.
 */
package com.pelvinix.encarga.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvinix.encarga.activity.Principal;
import com.pelvinix.encarga.app.Config;
import com.pelvinix.encarga.beans.ZonaMensajero;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.util.NotificationUtils;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Replaced by a new instance on every showNotificationMessage call; the branches in
     * handleDataMessage also create their own local instances for sounds.
     */
    private NotificationUtils notificationUtils;
    private JSONObject evento;
    /**
     * Zone list reloaded from shared preferences each time a city-tagged message is checked, so
     * changes to the saved zones apply to the next push.
     */
    private ArrayList<ZonaMensajero> zonas;
    /**
     * Stops a zone loop at the first zone whose city matches, so a message notifies at most once
     * even when several saved zones share that city; reset at the start of each data message
     * because the service instance can handle many messages.
     */
    private boolean isSoundNotified = false;
    private vars appVars;

    /**
     * versionName read in onNewToken and sent as the versionApp header; if the package lookup
     * fails it stays null and the header carries the text "null".
     */
    private String currentVersion;
    /**
     * Built in both callbacks before use; getHeaders reads it later, when Volley actually sends
     * the token request.
     */
    private gestionSharedPreferences sharedPreferences;
    private int counterNoticias;

    /**
     * Prepares currentVersion and sharedPreferences first, because the token upload reads both
     * when its headers are built.
     */
    @Override
    public void onNewToken(String s) {
        appVars = new vars();
        Log.e("NEW_TOKEN", "token refreshed");
        sharedPreferences = new gestionSharedPreferences(getApplicationContext());

        PackageInfo pInfo = null;
        try {
            // Flags 0 ask for basic package data only, which is enough to read versionName.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A null or empty token is never uploaded.
        if (!TextUtils.isEmpty(s)) {
            guardarTokenFCMInstanceIDService(s);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());
        // Created before any branch because handleDataMessage reads the saved zones through it.
        sharedPreferences = new gestionSharedPreferences(getApplicationContext());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData());

            try {
                // Every value in the data map is a string, so the JSON built here holds only
                // strings; for example "is_background" arrives as "true" or "false".
                Map<String, String> data = remoteMessage.getData();
                JSONObject json = new JSONObject(data);
                Log.e(TAG, "X - " + json.toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * In the foreground, broadcasts the body locally under the action "pushNotification" and plays
     * the default sound (key null); in the background it only writes a log line.
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound(this, null);
            Log.e(TAG, "From: ");
        } else {
            Log.e(TAG, "From: ");
        }
    }

    /**
     * Requires title, message, ciuOrigen, timestamp, keyMessage and is_background; if any is
     * missing, getString or getBoolean throws JSONException and the whole message is dropped after
     * logging.
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        isSoundNotified = false;
        String timestamp;
        try {
            final String title = json.getString("title");

            final String message = json.getString("message");
            final String codCiudadOrigen = json.getString("ciuOrigen");
            timestamp = json.getString("timestamp");
            final String keyMessage = json.getString("keyMessage");

            // getBoolean accepts the string values from the data map: "true" or "TRUE" gives true,
            // while any other text throws JSONException.
            boolean isBackground = json.getBoolean("is_background");

            Log.e("ESC", "title: " + title);
            Log.e("ESC", "message: " + message);
            Log.e("ESC", "isBackground: " + isBackground);
            Log.e("ESC", "timestamp: " + timestamp);
            Log.e("ESC", "keyMessage: " + keyMessage);
            Log.e("ESC", "ciuOrigen: " + codCiudadOrigen);

            // silent pushes are ignored
            if (!isBackground) {
                Intent broadcastIntent;
                // The client's keys go to Servicios: in the foreground as the local broadcast that
                // it listens for, else as a notification that opens it.
                if (Arrays.asList(Config.PUSH_ACEPTA_SERVICIO, Config.PUSH_CANCELA_SERVICIO, Config.PUSH_RECOGE_SERVICIO,
                        Config.PUSH_DEMORA_SERVICIO, Config.PUSH_TERMINA_SERVICIO).contains(keyMessage)) {
                    if (NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                        Intent intent = new Intent(this, Principal.class).putExtra("isNotifyPush", true).putExtra("key_push", "pushCliente");
                        showNotificationMessage(getApplicationContext(), title, message, timestamp, intent);
                    } else {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(keyMessage).putExtra("message", message));
                    }
                    return;
                }
                if (NotificationUtils.isAppIsInBackground(getApplicationContext())) {

                    // A messenger who is not operative gets nothing while the app is in the
                    // background.
                    if (NotificationUtils.isAppIsInBackground(getApplicationContext()) && ControllerSingleton.isOperativoMensajero()) {

                        // An origin of "NA" skips zone matching: the keys pushServProgramado,
                        // pushServAsignado and pushServCodrojo are delivered directly, and any
                        // other key does nothing.
                        if (codCiudadOrigen.equals("NA")) {

                            //for messengers
                            if (keyMessage.equals("pushServProgramado")) {
                                Log.e("ESC", "title: " + "pushServProgramado");

                                // Each background branch follows the same pattern: a global
                                // broadcast of the screen-update action, then a Principal intent
                                // tagged with isNotifyPush, key_push "pushMensajero" and the
                                // message, shown as a notification, then a sound chosen by key.
                                Intent intent = new Intent(this, Principal.class);
                                Intent updateIntent = new Intent("update_screen_programados");
                                sendBroadcast(updateIntent);

                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                intent.putExtra("isNotifyPush", true);
                                intent.putExtra("key_push", "pushMensajero");
                                intent.putExtra("message", message);

                                // Uses request code 0 and flags 0; the notification itself
                                // receives the intent object through showNotificationMessage.
                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                                showNotificationMessage(getApplicationContext(), title, message, timestamp, intent);
                                // The key passed here is handed to NotificationUtils along with
                                // the context; pushSerMensajero passes null instead.
                                notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, "pushServProgramado");

                            } else if (keyMessage.equals("pushServAsignado")) {

                                Log.e("ESC", "title: " + "pushServAsignado");
                                Intent intent = new Intent(this, Principal.class);
                                Intent updateIntent = new Intent("update_screen_servicio_ejecucion");
                                sendBroadcast(updateIntent);

                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                intent.putExtra("isNotifyPush", true);
                                intent.putExtra("key_push", "pushMensajero");
                                intent.putExtra("message", message);

                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                                showNotificationMessage(getApplicationContext(), title, message, timestamp, intent);
                                notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, "pushServAsignado");

                            } else if (keyMessage.equals("pushServCodrojo")) {

                                Intent intent = new Intent(this, Principal.class);
                                Intent updateIntent = new Intent("update_services");
                                sendBroadcast(updateIntent);

                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                intent.putExtra("isNotifyPush", true);
                                intent.putExtra("key_push", "pushMensajero");
                                intent.putExtra("message", message);

                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                                showNotificationMessage(getApplicationContext(), title, message, timestamp, intent);
                                notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, "pushServCodrojo");
                            }


                        } else {
                            // Example: zones with city codes "05", "11" and "11" and ciuOrigen
                            // "11" make the loop stop at index 1, giving one notification;
                            // TextUtils.equals also counts two null codes as equal.
                            zonas = sharedPreferences.getListZonas(ZonaMensajero.class);
                            for (int i = 0; i < zonas.size() && !isSoundNotified; i++) {
                                if (TextUtils.equals(zonas.get(i).getCodCiudad(), codCiudadOrigen)) {
                                    isSoundNotified = true;

                                    // A matching zone with a key other than pushServCodrojo or
                                    // pushSerMensajero still sets isSoundNotified but shows
                                    // nothing.
                                    if (keyMessage.equals("pushServCodrojo")) {
                                        Intent intent = new Intent(this, Principal.class);
                                        Intent updateIntent = new Intent("update_services");
                                        sendBroadcast(updateIntent);

                                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                        intent.putExtra("isNotifyPush", true);
                                        intent.putExtra("key_push", "pushMensajero");
                                        intent.putExtra("message", message);

                                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                                        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                                        showNotificationMessage(getApplicationContext(), title, message, timestamp, intent);
                                        notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, "pushServCodrojo");


                                    } else if (keyMessage.equals("pushSerMensajero")) {

                                        Intent intent = new Intent(this, Principal.class);
                                        Intent updateIntent = new Intent("update_services");
                                        sendBroadcast(updateIntent);

                                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                        intent.putExtra("isNotifyPush", true);
                                        intent.putExtra("key_push", "pushMensajero");
                                        intent.putExtra("message", message);

                                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                                        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                                        showNotificationMessage(getApplicationContext(), title, message, timestamp, intent);
                                        notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, null);
                                    }

                                }
                            }
                        }
                    }
                } else {

                    // In the foreground a messenger who is not operative also gets nothing; client
                    // keys have already returned above.
                    if (!ControllerSingleton.isOperativoMensajero())
                        return;

                    // app is in foreground
                    if (!codCiudadOrigen.equals("NA")) {
                        zonas = sharedPreferences.getListZonas(ZonaMensajero.class);

                        for (int i = 0; i < zonas.size() && !isSoundNotified; i++) {

                            if (TextUtils.equals(zonas.get(i).getCodCiudad(), codCiudadOrigen)) {
                                isSoundNotified = true;
                                if (keyMessage.equals("pushServCodrojo")) {
                                    Log.e("ESC", "title: " + "pushServCodrojo");

                                    // Local action for the red-code screen; the pushSerMensajero
                                    // branch below uses its own key as the action name.
                                    broadcastIntent = new Intent("update_screen_codigo_rojo");
                                    broadcastIntent.putExtra("title", title);
                                    broadcastIntent.putExtra("message", message);

                                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    // vibrate(long) takes milliseconds, so the device vibrates for
                                    // half a second.
                                    v.vibrate(500);
                                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                                    notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, "pushServCodrojo");

                                } else if (keyMessage.equals("pushSerMensajero")) {
                                    broadcastIntent = new Intent("pushSerMensajero");
                                    broadcastIntent.putExtra("title", title);
                                    broadcastIntent.putExtra("message", message);

                                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(500);
                                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                                    notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, null);
                                }
                            }
                        }
                    } else {
                        // In the foreground, "NA" messages that are scheduled or assigned refresh
                        // their screen through a local broadcast, while pushServCodrojo uses the
                        // same notification path as in the background.
                        if (keyMessage.equals("pushServProgramado")) {
                            Log.e("ESC", "title: " + "pushServProgramado");
                            broadcastIntent = new Intent("update_screen_programados");
                            broadcastIntent.putExtra("title", title);
                            broadcastIntent.putExtra("message", message);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                            Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(500);

                            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                            notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, "pushServProgramado");

                        } else if (keyMessage.equals("pushServAsignado")) {
                            Log.e("ESC", "title: " + "pushServAsignado");
                            broadcastIntent = new Intent("update_screen_servicio_ejecucion");
                            broadcastIntent.putExtra("title", title);
                            broadcastIntent.putExtra("message", message);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                            Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(500);

                            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                            notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, "pushServAsignado");
                        } else if (keyMessage.equals("pushServCodrojo")) {

                            // Unlike the other foreground branches, this one posts a system
                            // notification that opens Principal even though the app is visible.
                            Intent intent = new Intent(this, Principal.class);
                            Intent updateIntent = new Intent("update_services");
                            sendBroadcast(updateIntent);

                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            intent.putExtra("isNotifyPush", true);
                            intent.putExtra("key_push", "pushMensajero");
                            intent.putExtra("message", message);

                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                            showNotificationMessage(getApplicationContext(), title, message, timestamp, intent);
                            notificationUtils.playNotificationSound(MyFirebaseMessagingService.this, "pushServCodrojo");
                        }
                    }
                }

            }
        } catch (JSONException e) {
            // JSON errors are listed before the general catch because JSONException is a subclass
            // of Exception; both end handling of this message.
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }


    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        // NEW_TASK is required to start an activity from a service context; CLEAR_TASK ends any
        // existing task of the app so Principal opens fresh from the notification.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // Same flags and flow as showNotificationMessage, except that imageUrl is also passed to
        // NotificationUtils for the notification.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

    private void guardarTokenFCMInstanceIDService(final String refreshedToken) {

        // The URL is vars.ipServer followed by "/ws/UpdateTokenFCM"; the request body is null, so
        // all data travels in the headers built below.
        String url = vars.ipServer.concat("/ws/UpdateTokenFCM");

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply that lacks status or message throws here and only prints a
                            // stack trace; the result does not change any state in this class.
                            Boolean status = response.getBoolean("status");
                            String message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when the request is sent, so codUsuario is read from
                // preferences at that moment; "" + value turns a null into the text "null".
                // codSistema is always 1.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("WWW-Authenticate", "xBasic realm=".concat(""));
                params.put("tokenFCM", "" + refreshedToken);
                params.put("codUsuario", "" + sharedPreferences.getString("codUsuario"));
                params.put("codSistema", "" + 1);
                params.put("versionApp", "" + currentVersion);
                return params;
            }
        };

        // Caching is turned off so every token upload reaches the server instead of being answered
        // from the cache.
        postRequest.setShouldCache(false);
        // Timeout 20000 ms with Volley's default single retry and backoff multiplier 1: the
        // retry's timeout grows to 20000 + 20000 × 1 = 40000 ms, so two attempts are made in all.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The system destroys the service as soon as onNewToken returns, so the upload, queued
        // under the tag "FCM_Firebase_Cambios", is left to finish on its own.
        ControllerSingleton.getInstance().addToReqQueue(postRequest, "FCM_Firebase_Cambios");
    }

}
