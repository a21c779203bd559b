/*
 * Lists the states for the messenger's entries and exits and opens the screen that handles a
 * tapped state. onCreateView connects listadoEstados to an EstadoAdapter whose click callback is
 * abrirEstado. It then hands the same list and adapter to EstadosServicios.WebServiceGetEstados
 * under the key "entradaSalidas". abrirEstado picks the next activity from the state's code and
 * passes the code, the name and an entry/exit flag along.
 */
package com.pelvinix.encarga.fragment.mensajero;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.activity.Novedades;
import com.pelvinix.encarga.activity.generateQRGuia.FinderMensajero;
import com.pelvinix.encarga.activity.scanner.EstadosServicios;
import com.pelvinix.encarga.activity.scanner.ScannerEntradaSalidas;
import com.pelvinix.encarga.adapter.EstadoAdapter;
import com.pelvinix.encarga.beans.Estado;
import com.pelvinix.encarga.util.SimpleDividerItemDecoration;

import java.util.ArrayList;

/**
 * The messenger's entries and exits (nav_transferir_servicio): the states of the ins and outs. A
 * picked one opens ScannerEntradaSalidas; "2" first picks the new messenger (FinderMensajero) and
 * "8" the novelty (Novedades), as ScannerEntradaSalidas itself does.
 */
public class EntradaSalidas extends Fragment {

    /**
     * The adapter and WebServiceGetEstados both get this same instance, and final keeps it the one
     * the adapter shows.
     */
    private final ArrayList<Estado> listadoEstados = new ArrayList<>();

    public EntradaSalidas() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entrada_salidas, container, false);
        EstadoAdapter adapter = new EstadoAdapter(listadoEstados, this::abrirEstado);
        RecyclerView recycler = view.findViewById(R.id.recycler_view_estados);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recycler.setAdapter(adapter);
        EstadosServicios.WebServiceGetEstados(getActivity(), "entradaSalidas", listadoEstados, adapter);
        return view;
    }

    private void abrirEstado(Estado estado) {
        Class<?> siguiente = ScannerEntradaSalidas.class;
        // TextUtils.equals accepts a null code, which matches neither branch and so opens
        // ScannerEntradaSalidas.
        if (TextUtils.equals(estado.getCodEstado(), "2")) {
            siguiente = FinderMensajero.class;
        } else if (TextUtils.equals(estado.getCodEstado(), "8")) {
            siguiente = Novedades.class;
        }
        Intent intent = new Intent(getActivity(), siguiente);
        // Every target gets the same three extras, whichever class was chosen, so each of them can
        // tell it was opened from this list.
        intent.putExtra("isFromEntradaSalidas", true);
        intent.putExtra("codEstado", estado.getCodEstado());
        intent.putExtra("nomEstado", estado.getNomEstado());
        startActivity(intent);
    }
}
