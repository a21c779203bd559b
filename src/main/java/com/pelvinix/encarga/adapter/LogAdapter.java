/*
 * Shows Trazabilidad log entries as rows with an icon, state name, date, time and description, and
 * loads more pages as it scrolls. As in the other paged adapters, binding the last row calls
 * OnLoadMoreListener once. isLoading stays true until the caller adds entries and calls
 * notifyDataChanged, and setMoreDataAvailable(false) stops further requests. The list stays the
 * caller's own, reachable through getLogList, and tapping a row hands its entry to the
 * OnItemClickListener.
 */
package com.pelvinix.encarga.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Trazabilidad;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.List;

public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Trazabilidad> listadoLogs;
    private final OnItemClickListener listener;
    private gestionSharedPreferences sharedPreferences;
    vars vars;
    ImageLoader imageLoader = ControllerSingleton.getInstance().getImageLoader();
    private LayoutInflater inflater;
    private Activity activity;
    private Context context;
    int previousPosition = 0;
    public final int TYPE_LOG = 0;
    public final int TYPE_LOAD = 1;
    /**
     * Raised when onLoadMore fires and cleared only in notifyDataChanged, so load requests never
     * overlap.
     */
    boolean isLoading = false;
    boolean isMoreDataAvailable = true;
    OnLoadMoreListener loadMoreListener;

    public interface OnItemClickListener {
        void onItemClick(Trazabilidad item);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LogAdapter(Activity activity, ArrayList<Trazabilidad> listadoLogs, OnItemClickListener listener) {
        this.activity = activity;
        this.listadoLogs = listadoLogs;
        this.vars = new vars();
        this.sharedPreferences = new gestionSharedPreferences(this.activity);
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both view types inflate log_layout_row into a SolicitudHolder, so the cast in
        // onBindViewHolder works for any row.
        if (viewType == TYPE_LOG) {
            return new SolicitudHolder(inflater.inflate(R.layout.log_layout_row, parent, false));
        } else
            return new SolicitudHolder(inflater.inflate(R.layout.log_layout_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // With 20 entries, binding position 19 fires onLoadMore if more data is available and no
        // load is pending. It fires only once until notifyDataChanged resets isLoading.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Only rows whose type is "log" get their views filled.
        if (getItemViewType(position) == TYPE_LOG) {
            ((SolicitudHolder) holder).bindData(listadoLogs.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "log" gives TYPE_LOG, and a null type throws.
        return listadoLogs.get(position).getType().equals("log") ? TYPE_LOG : TYPE_LOAD;
    }

    @Override
    public int getItemCount() {
        return listadoLogs.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // isLoading is cleared after the redraw, so the next time the new last row is bound it may
        // request another page.
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public List<Trazabilidad> getLogList() {
        return listadoLogs;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow positions and not entries.
        return position;
    }

    public class SolicitudHolder extends RecyclerView.ViewHolder {
        public ImageView imagenLog;
        public TextView nomEstadoLog, fecLog, horaLog, desLog;

        public SolicitudHolder(View itemView) {
            super(itemView);
            this.imagenLog = (ImageView) itemView.findViewById(R.id.imagenLog);
            this.nomEstadoLog = (TextView) itemView.findViewById(R.id.nomEstadoLog);
            this.fecLog = (TextView) itemView.findViewById(R.id.fecLog);
            this.horaLog = (TextView) itemView.findViewById(R.id.horaLog);
            this.desLog = (TextView) itemView.findViewById(R.id.desLog);
        }

        void bindData(final Trazabilidad log) {


            // Every row gets the same fixed image, and Glide shows a half-size thumbnail while the
            // full image loads.
            Glide
                    .with(activity)
                    .load("http://images.example/assets/img/user_logo.png")
                    .thumbnail(0.5f)
                    .into(imagenLog);

            // The four text fields are shown exactly as they come from the entry.
            nomEstadoLog.setText(log.getNomEstado());
            fecLog.setText(log.getFecEstado());
            horaLog.setText(log.getHoraEstado());
            desLog.setText(log.getDesEstado());


            // The listener is set again on each bind, so a recycled holder reports the entry it
            // shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(log);
                }
            });

        }
    }
}
