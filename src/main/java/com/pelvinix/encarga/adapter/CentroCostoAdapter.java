/*
 * Shows a list of CentroCosto items that loads more pages as it scrolls, and reports a tapped row
 * to the OnItemClickListener given at construction. When the last row is bound, the
 * OnLoadMoreListener is asked for more data, and isLoading blocks further requests until the
 * caller appends items and calls notifyDataChanged. Calling setMoreDataAvailable(false) stops
 * requests once nothing is left. Rows whose type is "centro" show a name and take clicks, and any
 * other row gets a LoadHolder.
 */
package com.pelvinix.encarga.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.Text.FontStylerView;
import com.pelvinix.encarga.beans.CentroCosto;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;

import java.util.ArrayList;
import java.util.List;

public class CentroCostoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the list passed to the constructor, held by reference, so items the caller adds
     * appear after notifyDataChanged, and getCentroList returns this same list.
     */
    private List<CentroCosto> listadoCentroCostos;
    private final OnItemClickListener listener;
    private gestionSharedPreferences sharedPreferences;
    vars vars;
    private LayoutInflater inflater;
    private Activity activity;
    public final int TYPE_CENTRO = 0;
    public final int TYPE_LOAD = 1;
    /**
     * Set to true just before onLoadMore fires, and cleared only by notifyDataChanged, so one
     * scroll to the end sends exactly one request.
     */
    boolean isLoading = false;
    boolean isMoreDataAvailable = true;
    OnLoadMoreListener loadMoreListener;

    public interface OnItemClickListener {
        void onItemClick(CentroCosto item);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public CentroCostoAdapter(Activity activity, ArrayList<CentroCosto> listadoCentroCostos, OnItemClickListener listener) {
        this.activity = activity;
        this.listadoCentroCostos = listadoCentroCostos;
        this.vars = new vars();
        this.sharedPreferences = new gestionSharedPreferences(this.activity);
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both holder kinds inflate centro_layout_row, so only the holder class tells the row
        // kinds apart.
        if (viewType == TYPE_CENTRO) {
            return new CostosHolder(inflater.inflate(R.layout.centro_layout_row, parent, false));
        } else
            return new LoadHolder(inflater.inflate(R.layout.centro_layout_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // With 10 items, binding position 9 meets 9 >= 10 - 1 and fires onLoadMore once, and later
        // binds of position 9 skip it while isLoading is true. With an empty list nothing is
        // bound, so nothing fires.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // LoadHolder rows are never bound, and the view is left as inflated.
        if (getItemViewType(position) == TYPE_CENTRO) {
            ((CostosHolder) holder).bindData(listadoCentroCostos.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the item's type string, and an item with a null type throws here.
        return listadoCentroCostos.get(position).getType().equals("centro") ? TYPE_CENTRO : TYPE_LOAD;
    }

    @Override
    public int getItemCount() {
        return listadoCentroCostos.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // The list is redrawn first, and then the flag is cleared so that binding the new last row
        // can request the next page.
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public List<CentroCosto> getCentroList() {
        return listadoCentroCostos;
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View v) {
            super(v);
        }
    }


    public class CostosHolder extends RecyclerView.ViewHolder {
        public FontStylerView nombreCentroRow;

        public CostosHolder(View itemView) {
            super(itemView);
            this.nombreCentroRow = itemView.findViewById(R.id.nombreCentroRow);
        }

        /**
         * A holder is reused for other items, so the click listener is set again on every bind to
         * pass the item now shown and not one from earlier.
         */
        void bindData(final CentroCosto centro) {
            nombreCentroRow.setText(centro.getNomCentro());


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(centro);
                }
            });

        }
    }


}
