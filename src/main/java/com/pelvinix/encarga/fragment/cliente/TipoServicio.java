/*
 * Lists the vehicle types from the server and starts a client's request with the one tapped. The
 * list is loaded each time the view is created. The tag of that request lets onDestroyView cancel
 * it. A tap stores the vehicle code and opens UbicacionPedido, while this fragment stays.
 */
package com.pelvinix.encarga.fragment.cliente;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.activity.UbicacionPedido;
import com.pelvinix.encarga.adapter.TipVehiculosAdapter;
import com.pelvinix.encarga.beans.TipoVehiculo;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The client's "request a service" screen (nav_solicitar, Servicios' add button): the vehicle that
 * the service needs, from /ws/getTiposVehiculo. The chosen codVehiculo is kept as the preference
 * tipoServicio ("1" moto, "2" carro), which DescripcionServicio hands on to Entrega; the request
 * goes on in UbicacionPedido.
 */
public class TipoServicio extends Fragment {

    private final ArrayList<TipoVehiculo> tiposVehiculo = new ArrayList<>();
    private TipVehiculosAdapter mAdapter;

    public TipoServicio() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tipo_servicio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recycler = view.findViewById(R.id.recycler_view_tipos_vehiculo);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The tapped code overwrites any earlier tipoServicio, so the last pick is the one that
        // counts.
        mAdapter = new TipVehiculosAdapter(getActivity(), tiposVehiculo, tipoVehiculo -> {
            new gestionSharedPreferences(getActivity()).putString("tipoServicio", tipoVehiculo.getCodVehiculo());
            startActivity(new Intent(getActivity(), UbicacionPedido.class));
        });
        recycler.setAdapter(mAdapter);

        // The reply is read only for lista, with no status check; a connection error shows a
        // dialog and leaves the list as it was.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                vars.ipServer.concat("/ws/getTiposVehiculo"), null, response -> {
            // Clearing comes before the try. If one row fails to parse, the rows before it stay in
            // the list and the notify below still shows them.
            tiposVehiculo.clear();
            try {
                JSONArray lista = response.getJSONArray("lista");
                for (int i = 0; i < lista.length(); i++) {
                    JSONObject tipo = lista.getJSONObject(i);
                    // Each row needs codVehiculo, nomVehicu and indCamion; a missing key raises
                    // JSONException and stops the loop at that row.
                    tiposVehiculo.add(new TipoVehiculo(tipo.getString("codVehiculo"),
                            tipo.getString("nomVehicu"), tipo.getString("indCamion")));
                }
            } catch (JSONException e) {
                new AlertDialog.Builder(getActivity()).setMessage(e.getMessage())
                        .setPositiveButton("Aceptar", null).show();
            }
            // Runs whether or not parsing failed, so the adapter always sees the list as it now
            // stands.
            mAdapter.notifyDataChanged();
        }, error -> new AlertDialog.Builder(getActivity())
                .setMessage("Error de conexión, sin respuesta del servidor.")
                .setPositiveButton("Aceptar", null).show());
        // Not cached, so each new view asks the server again.
        request.setShouldCache(false);
        ControllerSingleton.getInstance().addToReqQueue(request, "getTiposVehiculo");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An answer after this would reach a fragment without its activity.
        ControllerSingleton.getInstance().cancelPendingReq("getTiposVehiculo");
    }
}
