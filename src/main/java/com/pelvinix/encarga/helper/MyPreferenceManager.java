package com.pelvinix.encarga.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvinix.encarga.app.Config;

/**
 * Holds the preferences file Config.SHARED_PREF. No key is read or written through it yet.
 */
public class MyPreferenceManager {
    private final SharedPreferences pref;

    public MyPreferenceManager(Context context) {
        pref = context.getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
    }
}
