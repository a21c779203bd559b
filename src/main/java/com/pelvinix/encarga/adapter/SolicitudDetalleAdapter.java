/*
 * Shows detailed service-request cards in a RecyclerView and asks the caller for more data when
 * the last row is bound, as a paged list. Each Solicitud's type string picks the view type:
 * "servicio" rows bind through SolicitudHolder.bindData, and any other value becomes a LoadHolder
 * that receives no data. The isLoading and isMoreDataAvailable flags drive paging: binding the
 * last row while more data is available and no load is running sets isLoading and calls
 * OnLoadMoreListener.onLoadMore. The caller then appends through getSolicitudList and calls
 * notifyDataChanged, which refreshes the rows and clears isLoading; setMoreDataAvailable(false)
 * stops further requests.
 */
package com.pelvinix.encarga.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Solicitud;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.List;

public class SolicitudDetalleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    vars vars;
    private Activity activity;
    /**
     * Kept by reference and handed out by getSolicitudList, so items the caller appends are what
     * getItemCount and binding read.
     */
    private List<Solicitud> listadoSolicitudes;
    private gestionSharedPreferences sharedPreferences;
    private final OnItemClickListener listener;
    ImageLoader imageLoader = ControllerSingleton.getInstance().getImageLoader();


    /**
     * View types from getItemViewType: 0 for a "servicio" entry, 1 for every other entry.
     */
    public final int TYPE_SOLICITUD = 0;
    public final int TYPE_LOAD = 1;
    /**
     * Null until setLoadMoreListener is called; while null, reaching the end never requests more
     * data.
     */
    OnLoadMoreListener loadMoreListener;
    private Context context;
    private LayoutInflater inflater;
    int previousPosition = 0;

    public SolicitudDetalleAdapter(Activity activity,
                                   ArrayList<Solicitud> listadoSolicitudes,
                                   OnItemClickListener listener) {
        this.activity = activity;
        this.listadoSolicitudes = listadoSolicitudes;

        vars = new vars();
        sharedPreferences = new gestionSharedPreferences(this.activity);
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Solicitud item);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The holder class follows the type, but both types inflate the same detail row layout;
        // only SolicitudHolder looks up its views.
        if (viewType == TYPE_SOLICITUD) {
            return new SolicitudHolder(inflater.inflate(R.layout.servicios_detalle_layout_row, parent, false));
        } else {
            return new LoadHolder(inflater.inflate(R.layout.servicios_detalle_layout_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires once per page: with 20 items, binding position 19 sets isLoading before the
        // callback, so rebinding that row does not call onLoadMore again until notifyDataChanged
        // clears the flag.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Load rows are left as inflated, with no data bound.
        if (getItemViewType(position) == TYPE_SOLICITUD) {
            ((SolicitudHolder) holder).bindData(listadoSolicitudes.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only the exact string "servicio" gives a service row; a null type throws
        // NullPointerException from equals.
        if (listadoSolicitudes.get(position).getType().equals("servicio"))
            return TYPE_SOLICITUD;
        else {
            return TYPE_LOAD;
        }

    }

    @Override
    public int getItemCount() {
        return listadoSolicitudes.size();
    }

    /**
     * The id is the position, so it shifts when rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Pass false after the final page so the end of the list stops calling onLoadMore; true turns
     * it back on.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    @SuppressLint("NotifyDataSetChanged")
    public void notifyDataChanged() {
        notifyDataSetChanged();
        // Cleared only after the refresh, so the next bind of the new last row can ask for the
        // following page.
        isLoading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Returns the adapter's own list rather than a copy; changes made through it show only after
     * notifyDataChanged.
     */
    public List<Solicitud> getSolicitudList() {
        return listadoSolicitudes;
    }


    /**
     * isLoading blocks repeated requests while a page is pending; isMoreDataAvailable starts true
     * so the first end-of-list bind asks for more.
     */
    boolean isLoading = false, isMoreDataAvailable = true;


    /**
     * Wraps an inflated row without looking up or filling any of its views.
     */
    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Looks up the detail row's views once; as an inner class it reaches the adapter's activity
     * for colour resources and its listener for clicks.
     */
    public class SolicitudHolder extends RecyclerView.ViewHolder {

        public CardView cardViewServicio;

        public TextView fecProgramaDetalleSolicitud, numGuiaDetalleSolicitud, tipoSolDetalleSolicitud;
        public TextView nomClienteDetalleSolicitud, nomClienteDetailDetalleSolicitud, nomCiudadOrigenDetalleSolicitud;
        public TextView dirOrigenDetalleSolicitud, obsOrigenDetalleSolicitud, nomClienteOrigen, nomCiudadDestinoDetalleSolicitud, dirDestinoDetalleSolicitud, obsDestinoDetalleSolicitud,
                fecSolicitudDetalleSolicitud, nomClienteDestino, valDeclarado, valServicio,lbl_codigorojo;
        public LinearLayout llSolicitudDetalle,llServicioProgramado;
        private LinearLayout linearCentroCostoDetailSolicitud;
        public ImageView imagenCarro, imagenMoto;

        public SolicitudHolder(View itemView) {
            super(itemView);
            cardViewServicio = (CardView) itemView.findViewById(R.id.cardViewServicio);
            lbl_codigorojo   = (TextView) itemView.findViewById(R.id.lbl_codigorojo);
            llSolicitudDetalle = (LinearLayout) itemView.findViewById(R.id.llSolicitudDetalle);
            llServicioProgramado= (LinearLayout) itemView.findViewById(R.id.llServicioProgramado);
            fecProgramaDetalleSolicitud = (TextView) itemView.findViewById(R.id.fecProgramaDetalleSolicitud);
            numGuiaDetalleSolicitud = (TextView) itemView.findViewById(R.id.numGuiaDetalleSolicitud);
            tipoSolDetalleSolicitud = (TextView) itemView.findViewById(R.id.tipoSolDetalleSolicitud);
            imagenCarro            = (ImageView) itemView.findViewById(R.id.imagenCarro);
            imagenMoto            = (ImageView) itemView.findViewById(R.id.imagenMoto);

            nomClienteDetalleSolicitud = (TextView) itemView.findViewById(R.id.nomClienteDetalleSolicitud);
            nomClienteDetailDetalleSolicitud = (TextView) itemView.findViewById(R.id.nomClienteDetailDetalleSolicitud);
            linearCentroCostoDetailSolicitud = (LinearLayout) itemView.findViewById(R.id.linearCentroCostoDetailSolicitud);
            nomCiudadOrigenDetalleSolicitud = (TextView) itemView.findViewById(R.id.nomCiudadOrigenDetalleSolicitud);
            dirOrigenDetalleSolicitud = (TextView) itemView.findViewById(R.id.dirOrigenDetalleSolicitud);
            obsOrigenDetalleSolicitud = (TextView) itemView.findViewById(R.id.obsOrigenDetalleSolicitud);
            nomClienteOrigen = (TextView) itemView.findViewById(R.id.nomClienteOrigen);

            nomCiudadDestinoDetalleSolicitud = (TextView) itemView.findViewById(R.id.nomCiudadDestinoDetalleSolicitud);
            dirDestinoDetalleSolicitud = (TextView) itemView.findViewById(R.id.dirDestinoDetalleSolicitud);
            obsDestinoDetalleSolicitud = (TextView) itemView.findViewById(R.id.obsDestinoDetalleSolicitud);
            fecSolicitudDetalleSolicitud = (TextView) itemView.findViewById(R.id.fecSolicitudDetalleSolicitud);
            nomClienteDestino = (TextView) itemView.findViewById(R.id.nomClienteDestino);
            valDeclarado = (TextView) itemView.findViewById(R.id.valDeclarado);
            valServicio = (TextView) itemView.findViewById(R.id.valServicio);


        }

        /**
         * Each colour and optional section is set in both branches because recycled rows keep the
         * previous item's state; the vehicle icons change only for types "1" and "2".
         */
        @SuppressLint("SetTextI18n")
        void bindData(Solicitud solicitud) {

            // Flag "1" tints the body light green and shows the scheduled date; any other value
            // resets to white and hides it, and a null flag throws NullPointerException.
            if (solicitud.getIndProgramado().equals("1")) {

                llSolicitudDetalle.setBackgroundColor(Color.parseColor("#F1FCF1"));

                fecProgramaDetalleSolicitud.setText(solicitud.getFecProgramado());
                llServicioProgramado.setVisibility(View.VISIBLE);
            } else {
                llSolicitudDetalle.setBackgroundColor(Color.parseColor("#ffffff"));
                llServicioProgramado.setVisibility(View.GONE);
            }
            numGuiaDetalleSolicitud.setText(solicitud.getCodGuia());
            tipoSolDetalleSolicitud.setText(solicitud.getTipoSolicitud());



            // Flag "1" turns the card red and shows the red-code label; both are reset for any
            // other value.
            if (solicitud.getIndNivel0().equals("1")) {
                cardViewServicio.setCardBackgroundColor(activity.getResources().getColor(R.color.colorCatNotificacionRojoItem));
                lbl_codigorojo.setVisibility(View.VISIBLE);
            } else {
                cardViewServicio.setCardBackgroundColor(activity.getResources().getColor(R.color.colorBlanco));
                lbl_codigorojo.setVisibility(View.GONE);
            }

            // Type "1" shows the motorbike and "2" the car; other values keep the icons from the
            // row's last item.
            if (solicitud.getTipoServicio().equals("1")) {
               imagenMoto.setVisibility(View.VISIBLE);
               imagenCarro.setVisibility(View.GONE);
            }
             if (solicitud.getTipoServicio().equals("2")) {
                 imagenCarro.setVisibility(View.VISIBLE);
                imagenMoto.setVisibility(View.GONE);
            }


            nomCiudadOrigenDetalleSolicitud.setText(solicitud.getNomCiudadRecogida());
            nomClienteOrigen.setText(solicitud.getQuienEntrega());
            dirOrigenDetalleSolicitud.setText(solicitud.getDirRecogida());
            valDeclarado.setText("Valor Declarado: $" + solicitud.getValDeclarado());
            // A pickup description that is null, empty or the literal text "null" shows "SIN
            // OBSERVACIONES" instead.
            if (TextUtils.isEmpty(solicitud.getDescripcionRecogida()) ||
                    TextUtils.equals(solicitud.getDescripcionRecogida(), "null") || TextUtils.equals(solicitud.getDescripcionRecogida(), "")) {
                obsOrigenDetalleSolicitud.setText("SIN OBSERVACIONES");
            } else {
                obsOrigenDetalleSolicitud.setText(solicitud.getDescripcionRecogida());
            }
            nomCiudadDestinoDetalleSolicitud.setText(solicitud.getNomCiudadEntrega());

            dirDestinoDetalleSolicitud.setText(solicitud.getDirEntrega());

            nomClienteDestino.setText(solicitud.getQuienRecibe());
            valServicio.setText("Valor Servicio: $" + solicitud.getValor());
            // Same fallback for the delivery description.
            if (TextUtils.isEmpty(solicitud.getDescripcionDestino()) ||
                    TextUtils.equals(solicitud.getDescripcionDestino(), "null") || TextUtils.equals(solicitud.getDescripcionDestino(), "")) {
                obsDestinoDetalleSolicitud.setText("SIN OBSERVACIONES");
            } else {
                obsDestinoDetalleSolicitud.setText(solicitud.getDescripcionDestino());
            }

            fecSolicitudDetalleSolicitud.setText(solicitud.getFecSolicitud());

            //Validacion de centro costo
            if (!TextUtils.equals(solicitud.getNomCentroCosto(),"0") && !TextUtils.equals(solicitud.getNomClienteCosto(),"0")) {
                // Reached when neither cost-centre name is "0"; TextUtils.equals returns false for
                // null, so null names also count as present here.
                linearCentroCostoDetailSolicitud.setVisibility(View.VISIBLE);
                nomClienteDetalleSolicitud.setText(solicitud.getNomCentroCosto());
                nomClienteDetailDetalleSolicitud.setText(solicitud.getNomClienteCosto());
            }else{
                linearCentroCostoDetailSolicitud.setVisibility(View.GONE);
            }

            // The whole row is clickable; the lambda captures this bind's solicitud so a recycled
            // row reports its current item.
            itemView.setOnClickListener(view -> listener.onItemClick(solicitud));

        }

    }

}
