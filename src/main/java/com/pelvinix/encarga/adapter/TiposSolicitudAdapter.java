/*
 * Lists TipoSolicitud entries in a RecyclerView and requests more data as the user reaches the
 * end. getItemViewType marks entries whose getType is "tipoSolicitud" as TYPE_TIPO and all others
 * as TYPE_LOAD, and only TYPE_TIPO rows receive text and a click handler. Binding the last row
 * sets isLoading and calls the registered OnLoadMoreListener. The caller then appends to the list
 * obtained from getTipoList and calls notifyDataChanged, which clears isLoading so the next
 * end-of-list bind can trigger again, while setMoreDataAvailable(false) stops further requests.
 */
package com.pelvinix.encarga.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.Text.FontStylerView;
import com.pelvinix.encarga.beans.TipoSolicitud;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;

import java.util.ArrayList;
import java.util.List;

public class TiposSolicitudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private LayoutInflater inflater;

    /**
     * Holder for TYPE_LOAD entries; it keeps no view references and is never bound.
     */
    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View v) {
            super(v);
        }
    }

    public final int TYPE_TIPO = 0;
    public final int TYPE_LOAD = 1;

    OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeated onLoadMore calls while one is pending, and isMoreDataAvailable
     * lets the caller switch paging off.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    vars vars;
    private Activity activity;

    private gestionSharedPreferences sharedPreferences;
    private List<TipoSolicitud> listadoTiposSolicitud;
    private final OnItemClickListener listener;


    public TiposSolicitudAdapter(Activity activity, ArrayList<TipoSolicitud> listadoTiposSolicitud, OnItemClickListener listener) {
        this.activity = activity;
        this.listadoTiposSolicitud = listadoTiposSolicitud;
        this.vars = new vars();
        sharedPreferences = new gestionSharedPreferences(this.activity);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TIPO) {

            return new TiposHolder(inflater.inflate(R.layout.tipos_layout_row, parent, false));
        } else {
            // Loading rows are inflated from the same tipos_layout_row layout as normal rows.
            return new LoadHolder(inflater.inflate(R.layout.tipos_layout_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // With 10 items, binding position 9 satisfies position >= 9. If more data is available, no
        // load is pending and a listener is set, isLoading becomes true and onLoadMore runs once,
        // until notifyDataChanged resets the flag.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Only TYPE_TIPO rows are cast, matching the TiposHolder that onCreateViewHolder built for
        // that type.
        if (getItemViewType(position) == TYPE_TIPO) {
            ((TiposHolder) holder).bindData(listadoTiposSolicitud.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any type string other than "tipoSolicitud" yields TYPE_LOAD.
        if (listadoTiposSolicitud.get(position).getType().equals("tipoSolicitud")) {
            return TYPE_TIPO;
        } else {
            return TYPE_LOAD;
        }

    }

    @Override
    public int getItemCount() {

        return listadoTiposSolicitud.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Call this after changing the list, including after appending a page; it refreshes all rows
     * and re-enables the load trigger.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public List<TipoSolicitud> getTipoList() {
        return listadoTiposSolicitud;
    }


    public class TiposHolder extends RecyclerView.ViewHolder {
        public FontStylerView nombreTipoRow;


        public TiposHolder(View v) {
            super(v);

            nombreTipoRow = v.findViewById(R.id.nombreTipoRow);

        }

        /**
         * The listener is replaced on every bind, so a recycled row reports the TipoSolicitud it
         * currently shows.
         */
        void bindData(final TipoSolicitud tipo) {


            nombreTipoRow.setText(tipo.getNomTipo());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(tipo);
                }
            });

        }

    }

    public interface OnItemClickListener {
        void onItemClick(TipoSolicitud tipoSolicitud);
    }

}
