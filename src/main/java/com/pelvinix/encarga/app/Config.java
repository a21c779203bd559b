/*
 * Holds app-wide constants: string keys naming the kinds of push message, upload endpoint URLs
 * built from the server base in vars.ipServer, notification IDs, a topic name and the shared
 * preferences file name. Every member is a static final, and the URL values are computed once,
 * when the class is first initialized.
 */
package com.pelvinix.encarga.app;

import com.pelvinix.encarga.vars.vars;

public class Config {
    /**
     * Only the string values matter to code that compares them, so renaming a constant is harmless
     * but changing its text changes what matches.
     */
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String PUSH_NOTIFICATION_DESPACHADO = "pushDespachado";
    public static final String PUSH_NOTIFICATION_CANCELADO = "pushCancelado";
    public static final String PUSH_NEW_SERVICIO = "pushSerMensajero";
    public static final String PUSH_ACEPTA_SERVICIO = "pushAceptaServicio";
    public static final String PUSH_CANCELA_SERVICIO = "pushCancelaServicio";
    public static final String PUSH_RECOGE_SERVICIO = "pushRecogeServicio";
    public static final String PUSH_DEMORA_SERVICIO = "pushDemoraServicio";
    public static final String PUSH_TERMINA_SERVICIO = "pushTerminaServicio";
    public static final String PUSH_NOTIFICATION_CLIENTE_ANULAR = "pushNotificaClienteAnular";
    public static final String PUSH_NOTIFICATION_USO_TICKET = "pushNotificaClienteUso";
    /**
     * These three values use lower-case underscore form, unlike the keys above, and must be
     * matched exactly as written.
     */
    public static final String PUSH_SERVICIO_PROGRAMADO_MENSAJERO = "update_screen_programados";
    public static final String PUSH_SERVICIO_ASIGNADO_MENSAJERO = "update_screen_servicio_ejecucion";
    public static final String PUSH_SERVICIO_CODIGO_ROJO = "update_screen_codigo_rojo";

    /**
     * Each upload URL is the server base followed by a fixed path, so a base B gives
     * B/files/firmas/fileUpload.php. The concatenation runs during class initialization, so a
     * later change to vars.ipServer does not alter these four values.
     */
    public static final String FILE_UPLOAD_URL = vars.ipServer.concat("/files/firmas/fileUpload.php");
    public static final String FILE_UPLOAD_URL_GUIA = vars.ipServer.concat("/files/guias/fileUpload.php");
    public static final String FILE_UPLOAD_URL_DOCS = vars.ipServer.concat("/files/docs/fileUpload.php");
    public static final String FILE_UPLOAD_URL_EVIDENCIAS = vars.ipServer.concat("/files/entrega/fileUpload.php");


    // Broadcast reciever calls in activity
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    // ID to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    // Global push topic
    public static final String TOPIC_GLOBAL = "global";

    // Shared preferences file name
    public static final String SHARED_PREF = "ah_firebase";

    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
}
