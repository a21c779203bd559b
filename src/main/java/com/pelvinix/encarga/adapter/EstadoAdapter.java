/*
 * Lists Estado items by name and reports the tapped item to the OnItemClickListener. When an item
 * comes from entradas/salidas, a second line appears with a hint that depends on its code, and for
 * any other item that line is hidden.
 */
package com.pelvinix.encarga.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Estado;

import java.util.ArrayList;
import java.util.List;

public class EstadoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Estado> listadoEstados;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Estado item);
    }

    public EstadoAdapter(ArrayList<Estado> listadoEstados, OnItemClickListener listener) {
        this.listadoEstados = listadoEstados;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new EstadoHolder(inflater.inflate(R.layout.estado_layout_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((EstadoHolder) holder).bindData(listadoEstados.get(position));
    }

    @Override
    public int getItemCount() {
        return listadoEstados.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so a holder is only reused for the row it was
        // made for.
        return position;
    }

    public class EstadoHolder extends RecyclerView.ViewHolder {
        TextView nombreEstadoRow, nombreEstadoEntradaSalida;

        EstadoHolder(View itemView) {
            super(itemView);
            this.nombreEstadoRow = (TextView) itemView.findViewById(R.id.nombreEstadoServicioRow);
            this.nombreEstadoEntradaSalida = (TextView) itemView.findViewById(R.id.nombreEstadoEntradaSalida);
        }

        void bindData(final Estado estado) {
            nombreEstadoRow.setText(estado.getNomEstado());

            // Visibility is set in both branches, so a reused row never keeps the hint line from
            // another state.
            if (estado.isFromEntradaSalidas()){

                nombreEstadoEntradaSalida.setVisibility(View.VISIBLE);

                // Only codes "2" and "8" set the hint text. Any other code leaves the line visible
                // with whatever text it already had.
                if (estado.getCodEstado().equals("2")){
                    nombreEstadoEntradaSalida.setText("Reasignar a otro mensajero.");
                }

                if (estado.getCodEstado().equals("8")){
                    nombreEstadoEntradaSalida.setText("Seleccionar novedad.");
                }

            }else {

                nombreEstadoEntradaSalida.setVisibility(View.GONE);

            }

            // The listener is set again on each bind so that it reports the Estado shown now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(estado);
                }
            });

        }
    }
}
