/*
 * Fills the account view from the session preferences with the photo, name, email and profile; the
 * documents button is shown only to couriers.
 */
package com.pelvinix.encarga.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.activity.docsmensajeros.GestionDocs;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;

/**
 * The account screen (drawer item nav_cuenta): the logged-in user as the session stored him, and
 * for a courier the way to his documents.
 */
public class Cuenta extends Fragment {

    public Cuenta() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cuenta, container, false);
        // The preferences are read once when the view is built, so later changes show only in the
        // next view.
        gestionSharedPreferences sharedPreferences = new gestionSharedPreferences(getActivity());
        // Glide loads the stored photo cropped to a circle and shows ic_user when the load fails.
        Glide.with(this)
                .load(sharedPreferences.getString("imgMensajero"))
                .circleCrop()
                .error(R.drawable.ic_user)
                .into((ImageView) view.findViewById(R.id.imagenCuenta));
        ((TextView) view.findViewById(R.id.nomUsuarioCuenta)).setText("" + sharedPreferences.getString("nomUsuario"));
        ((TextView) view.findViewById(R.id.emaUsuarioCuenta)).setText("" + sharedPreferences.getString("emaUsuario"));
        // Only codPerfil "8" counts as a courier; any other value, or none, shows Cliente.
        boolean mensajero = TextUtils.equals(sharedPreferences.getString("codPerfil"), "8");
        ((TextView) view.findViewById(R.id.perfilCuenta)).setText(mensajero ? "Mensajero" : "Cliente");
        View btnDocumentos = view.findViewById(R.id.btnDocumentosCuenta);
        // For other profiles the button keeps the visibility that the layout gives it and gets no
        // click handler.
        if (mensajero) {
            btnDocumentos.setVisibility(View.VISIBLE);
            btnDocumentos.setOnClickListener(v -> startActivity(new Intent(getActivity(), GestionDocs.class)));
        }
        return view;
    }
}
