/*
 * Shows Mensajero names in a RecyclerView, one row each, with a case-insensitive search and a tap
 * callback. The constructor points both the full list and the shown list at the same list object.
 * The Filter from getFilter always searches the full list and builds its result off the main
 * thread. publishResults then swaps the shown list, which getItemCount and onBindViewHolder read.
 * Each bound row sends its own Mensajero to the caller's OnItemClickListener.
 */
package com.pelvinix.encarga.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Mensajero;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;

import java.util.ArrayList;
import java.util.List;

public class MensajerosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List<Mensajero> listadoMensajeros;
    /**
     * List currently displayed. It starts as the very same object as listadoMensajeros, so until a
     * filter publishes, both fields see the same contents.
     */
    private List<Mensajero> temporarylist;

    vars vars;

    private Activity activity;
    private gestionSharedPreferences sharedPreferences;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Mensajero item);
    }

    public MensajerosAdapter(Activity activity, ArrayList<Mensajero> listadoMensajeros, OnItemClickListener listener) {
        this.activity = activity;
        this.listadoMensajeros = listadoMensajeros;
        this.vars = new vars();
        this.sharedPreferences = new gestionSharedPreferences(this.activity);
        this.listener = listener;
        // Not a copy: the shown list is the caller's list itself until filtering replaces it.
        this.temporarylist = listadoMensajeros;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new MensajeroHolder(inflater.inflate(R.layout.mensajeros_row_layout, parent, false));

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must be non-null. An empty string brings back the full list.
                // This runs on the filter's own thread, so the shown list is left alone here
                // and swapped only in publishResults, on the main thread.
                String charString = constraint.toString();
                List<Mensajero> resultado;
                if(charString.isEmpty()){
                    // Returns the full list object itself, so clearing the search makes
                    // temporarylist alias listadoMensajeros again.
                    resultado = listadoMensajeros;
                }else{
                    List<Mensajero> filtered = new ArrayList<>();

                    // Scans the full list rather than the last result, so both narrowing and
                    // widening a search work. For example, "AN" and "an" both match "Juan",
                    // because each side is lowercased before the contains test.
                    for(Mensajero row:listadoMensajeros){
                        if(row.getNomMensajero().toLowerCase().contains(charString.toLowerCase())){
                            filtered.add(row);
                        }
                    }
                    resultado = filtered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultado;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; notifyDataSetChanged then rebinds every row from the
                // new list.
                temporarylist = (ArrayList<Mensajero>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MensajeroHolder) holder).bindData(temporarylist.get(position));
    }

    @Override
    public int getItemCount() {
        return temporarylist.size();
    }

    public class MensajeroHolder extends RecyclerView.ViewHolder {

        public TextView nomMensajero;

        public MensajeroHolder(View v) {
            super(v);

            this.nomMensajero = (TextView) v.findViewById(R.id.nomMensajero);

        }

        void bindData(final Mensajero mensajero) {

            nomMensajero.setText(mensajero.getNomMensajero());

            // The click listener is set on every bind, so a reused row reports the item it shows
            // now, not its earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Indica al listener que se ha hecho clic en el elemento
                    listener.onItemClick(mensajero);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type. Rows are therefore recycled only for the same
        // position, and onCreateViewHolder ignores the type and inflates the same layout.
        return position;
    }
}
