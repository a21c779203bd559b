package com.pelvinix.encarga.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.volley.ControllerSingleton;

/**
 * Creating an instance shows the message at once as a Snackbar on the given view. Nothing is
 * called on the instance afterwards.
 */
public class AlertasErrores {

    /**
     * type is ControllerSingleton.SUCCESS_SNACKBAR or FAILED_SNACKBAR. Any type other than
     * "SUCCESS" gets the failure colour.
     */
    public AlertasErrores(String mensaje, View view, Activity activity, String type) {
        Snackbar snackbar = Snackbar.make(view, mensaje, ControllerSingleton.SNACKBAR_DURATION);
        int color = TextUtils.equals(type, ControllerSingleton.SUCCESS_SNACKBAR)
                ? R.color.colorSnackbarSuccess : R.color.colorSnackbarFailed;
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, color));
        snackbar.show();
    }

    /**
     * Shows the message in the default Snackbar style.
     */
    public AlertasErrores(String mensaje, View view, Activity activity) {
        Snackbar.make(view, mensaje, Snackbar.LENGTH_LONG).show();
    }
}
