/*
 * Shows a list of TipoCarroceria entries as RecyclerView rows, each displaying the entry's
 * getNomTipo text and passing taps to the OnItemClickListener given at construction. The adapter
 * keeps the caller's list by reference, and getCiudadList returns that same list, so a caller that
 * changes it must then call notifyDataChanged for the rows to refresh. Every row uses the
 * ciudades_layout_row layout inside a CiudadesHolder.
 */
package com.pelvinix.encarga.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.Text.FontStylerView;
import com.pelvinix.encarga.beans.TipoCarroceria;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.List;

public class TipCarroceriaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Each CiudadesHolder constructor overwrites this field, so it refers to the view found in the
     * most recently created row.
     */
    TextView editTextNumCiudades;

    public final int TYPE_CIUDAD = 0;
    public final int TYPE_LOAD = 1;


    /**
     * Only notifyDataChanged writes isLoading here, resetting it to false.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    ImageLoader imageLoader = ControllerSingleton.getInstance().getImageLoader();
    vars vars;
    private Activity activity;

    private gestionSharedPreferences sharedPreferences;
    private List<TipoCarroceria> listadoCiudades;
    private final OnItemClickListener listener;

    int previousPosition = 0;

    public TipCarroceriaAdapter(Activity activity, ArrayList<TipoCarroceria> listadoCiudades, OnItemClickListener listener) {
        this.activity = activity;
        this.listadoCiudades = listadoCiudades;
        this.vars = new vars();
        sharedPreferences = new gestionSharedPreferences(this.activity);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());


        // The parent is passed only to resolve layout parameters, with attachToRoot false because
        // RecyclerView attaches the row itself; viewType is ignored, so every row gets a
        // CiudadesHolder.
        return new CiudadesHolder(inflater.inflate(R.layout.ciudades_layout_row, parent, false));
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates CiudadesHolder instances.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((CiudadesHolder) holder).bindData(listadoCiudades.get(position));


    }

    @Override
    public int getItemCount() {

        return listadoCiudades.size();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public List<TipoCarroceria> getCiudadList() {
        return listadoCiudades;
    }


    public class CiudadesHolder extends RecyclerView.ViewHolder {
        public FontStylerView nombreCiudadRow;


        public CiudadesHolder(View v) {
            super(v);

            nombreCiudadRow = v.findViewById(R.id.nombreCiudadRow);

            editTextNumCiudades = itemView.findViewById(R.id.editTextNumCiudades);

        }

        /**
         * A new click listener is set on every bind, so a recycled row reports the entry it
         * currently shows rather than the one it showed before.
         */
        void bindData(final TipoCarroceria ciudad) {


            nombreCiudadRow.setText(ciudad.getNomTipo());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(ciudad);
                }
            });

        }

    }

    /**
     * Returns the position itself as the view type, so positions 0 and 5 report types 0 and 5, and
     * RecyclerView reuses a holder only for a row with the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public interface OnItemClickListener {
        void onItemClick(TipoCarroceria tipoCarroceria);
    }

}
