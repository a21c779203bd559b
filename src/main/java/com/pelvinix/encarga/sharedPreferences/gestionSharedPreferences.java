/*
 * Wraps one private preferences file, encarga_prefs, for string and boolean values and a list of
 * zones. Writes go through apply, so they reach the disk asynchronously, while later reads see
 * them at once. Absent keys read as null or false. The zones are kept as JSON text under listZonas
 * and are rebuilt by reflection into the class the caller passes.
 */
package com.pelvinix.encarga.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class gestionSharedPreferences {

    private static final String PREFS_NAME = "encarga_prefs";
    private static final String KEY_ZONAS = "listZonas";
    private final SharedPreferences preferences;

    public gestionSharedPreferences(Context context) {
        // Every instance opens the same file, whatever context it is given.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads the same store with the same default as getBoolean, so a key written by either setter
     * is seen by both getters.
     */
    public boolean getBooleanStatus(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBooleanStatus(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    /** Keeps the courier's zones as the JSON array the server sent. */
    public void putListZonas(JSONArray zonas) {
        putString(KEY_ZONAS, zonas.toString());
    }

    /** Each stored zone becomes a T whose fields take the values of the keys of the same name. */
    public <T> ArrayList<T> getListZonas(Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        String json = getString(KEY_ZONAS);
        // With no zones stored, the result is an empty list, not null.
        if (json == null) {
            return list;
        }
        try {
            JSONArray zonas = new JSONArray(json);
            for (int i = 0; i < zonas.length(); i++) {
                JSONObject zona = zonas.getJSONObject(i);
                // Needs a reachable no-argument constructor; otherwise the reflective exception is
                // caught and the items built so far are returned.
                T item = type.newInstance();
                for (Field field : type.getDeclaredFields()) {
                    if (zona.has(field.getName())) {
                        field.setAccessible(true);
                        // The value goes in as a string: {"nombre":"Centro"} sets a field nombre
                        // to "Centro". Keys with no matching field are ignored.
                        field.set(item, zona.getString(field.getName()));
                    }
                }
                list.add(item);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return list;
    }
}
