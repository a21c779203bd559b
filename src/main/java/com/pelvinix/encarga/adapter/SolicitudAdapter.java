/*
 * Shows a list of service requests (Solicitud) in a RecyclerView, one card row per item, and
 * passes a tapped item to the caller's OnItemClickListener. onCreateViewHolder inflates a
 * SolicitudHolder for every row, onBindViewHolder hands the item at that position to bindData, and
 * bindData sets texts, icons, labels, colours and visibilities from the item's string fields. The
 * holder reads the adapter's activity and shared preferences, so a profile code stored in
 * preferences changes which scheduled-service details appear. The adapter keeps the caller's list
 * itself, so a caller that changes it must notify the adapter.
 */
package com.pelvinix.encarga.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Solicitud;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SolicitudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    vars vars;
    private Activity activity;
    /**
     * The caller's list, not a copy; getItemCount and onBindViewHolder index straight into it.
     */
    private List<Solicitud> listadoSolicitudes;
    /**
     * Read in bindData for the stored "codPerfil" value that gates the scheduled-service block.
     */
    private gestionSharedPreferences sharedPreferences;
    /**
     * Each bind installs a card click handler that forwards that row's Solicitud here.
     */
    private final OnItemClickListener listener;

    public SolicitudAdapter(Activity activity,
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

        // Every view type gets the same row layout and holder class, which lets onBindViewHolder
        // cast without checking; attachToRoot is false because RecyclerView attaches the row
        // itself.
        return new SolicitudHolder(inflater.inflate(R.layout.servicios_layout_row, parent, false));

    }

    /**
     * Looks up every view of one row once, at construction, so binding does no lookups; as an
     * inner class it uses the adapter's activity, preferences and listener.
     */
    public class SolicitudHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_servicio_det;
        public CardView cardViewServicio;
        public TextView labelReportePendiente, labelEnTramite, labelAtendido,
                labelCancelado, labelRecogida, labelDemora, labelEstado;
        public TextView dirRecogidaServicio, dirEntregaServicio, fecProgramaDetalleSolicitud, fechaSolicitud, timeStampCancelado, numGuia, tipSolicitudDetalle, labelCostosServicio, nomClienteOrigen, nomClienteDestino, labelTipServicio, ciudadRecogidaServicio, ciuEntregaServicio;
        public TextView tipoServicio;
        public LinearLayout llDatosSerProgramados;
        public TextView fecSerProgramado, valorServicio, valDeclarado;
        public ImageView imagenCarro, imagenMoto;

        public SolicitudHolder(View itemView) {
            super(itemView);

            imagenCarro = (ImageView) itemView.findViewById(R.id.imagenCarro);
            imagenMoto = (ImageView) itemView.findViewById(R.id.imagenMoto);

            dirRecogidaServicio = (TextView) itemView.findViewById(R.id.dirRecogidaServicio);
            dirEntregaServicio = (TextView) itemView.findViewById(R.id.dirEntregaServicio);
            fechaSolicitud = (TextView) itemView.findViewById(R.id.fechaSolicitud);
            numGuia = (TextView) itemView.findViewById(R.id.numGuia);
            fecProgramaDetalleSolicitud = (TextView) itemView.findViewById(R.id.fecProgramaDetalleSolicitud);
            tipSolicitudDetalle = (TextView) itemView.findViewById(R.id.tipSolicitudDetalle);
            labelTipServicio = (TextView) itemView.findViewById(R.id.labelTipServicio);
            nomClienteOrigen = (TextView) itemView.findViewById(R.id.nomClienteOrigen);
            nomClienteDestino = (TextView) itemView.findViewById(R.id.nomClienteDestino);
            labelCostosServicio = (TextView) itemView.findViewById(R.id.labelCostosServicio);
            tipoServicio = (TextView) itemView.findViewById(R.id.tipoServicio);
            ll_servicio_det = (LinearLayout) itemView.findViewById(R.id.ll_servicio_det);
            cardViewServicio = (CardView) itemView.findViewById(R.id.cardViewServicio);
            labelReportePendiente = (TextView) itemView.findViewById(R.id.labelReportePendiente);
            labelEnTramite = (TextView) itemView.findViewById(R.id.labelEnTramite);
            labelAtendido = (TextView) itemView.findViewById(R.id.labelAtendido);
            labelCancelado = (TextView) itemView.findViewById(R.id.labelCancelado);
            labelRecogida = (TextView) itemView.findViewById(R.id.labelRecogida);
            labelDemora = (TextView) itemView.findViewById(R.id.labelDemora);
            labelEstado = (TextView) itemView.findViewById(R.id.labelEstado);
            ciudadRecogidaServicio = (TextView) itemView.findViewById(R.id.ciudadRecogidaServicio);
            ciuEntregaServicio = (TextView) itemView.findViewById(R.id.ciuEntregaServicio);

            llDatosSerProgramados = (LinearLayout) itemView.findViewById(R.id.llDatosSerProgramados);
            fecSerProgramado = (TextView) itemView.findViewById(R.id.fecSerProgramado);
            valorServicio = (TextView) itemView.findViewById(R.id.valorServicio);
            valDeclarado = (TextView) itemView.findViewById(R.id.valDeclarado);

        }

        /**
         * Rows are recycled, so each field must be set or reset on every bind; a branch that
         * matches none of its values leaves whatever the row's previous item put there.
         */
        @SuppressLint("SetTextI18n")
        void bindData(final Solicitud solicitud) {

            // Vehicle icon: type "1" shows the motorbike, "2" and "3" the car; any other value
            // keeps the icons from the last item, and a null type throws NullPointerException on
            // equals.
            if (solicitud.getTipoServicio().equals("1")) {
                imagenMoto.setVisibility(View.VISIBLE);
                imagenCarro.setVisibility(View.GONE);
            }
            if (solicitud.getTipoServicio().equals("2") || solicitud.getTipoServicio().equals("3")) {
                imagenMoto.setVisibility(View.GONE);
                imagenCarro.setVisibility(View.VISIBLE);
            }

            tipoServicio.setText(solicitud.getTipoSolicitud());

            // Only profile "8" gets the scheduled block, and for other profiles its visibility
            // stays as the layout or a previous bind left it. The text "0000-00-00 00:00:00" marks
            // a request with no scheduled date.
            if (TextUtils.equals(sharedPreferences.getString("codPerfil"), "8")) {

                if (!TextUtils.equals(solicitud.getFecPrograma(), "0000-00-00 00:00:00")) {
                    llDatosSerProgramados.setVisibility(View.VISIBLE);
                    fecSerProgramado.setText("" + solicitud.getFecPrograma());
                    fecProgramaDetalleSolicitud.setText("" + solicitud.getFecPrograma());
                    labelTipServicio.setText("Servicio Programado");
                } else {
                    llDatosSerProgramados.setVisibility(View.GONE);
                }
            }

            // TextUtils.isEmpty treats null as empty, so a missing round-trip flag reads as a
            // normal trip; values other than "1", "0", empty or null keep the old text.
            if (TextUtils.equals(solicitud.getIndIdavuelta(), "1")) {
                tipSolicitudDetalle.setText("- Ida y Vuelta");
            } else if (TextUtils.equals(solicitud.getIndIdavuelta(), "0") || TextUtils.isEmpty(solicitud.getIndIdavuelta())) {
                tipSolicitudDetalle.setText("- Normal");
            }

            // These three label checks run in order and the last match wins: a real scheduled date
            // with an empty label gives "Servicio Programado", while "atendidos" always ends as
            // "Servicio Atendido" and puts the request date in the detail date.
            if (TextUtils.equals(solicitud.getLblServicio(), "ejecucion") && TextUtils.equals(solicitud.getFecPrograma(), "0000-00-00 00:00:00"))
                labelTipServicio.setText("Servicio en Ejecución");
            if (!TextUtils.equals(solicitud.getFecPrograma(), "0000-00-00 00:00:00") && TextUtils.isEmpty(solicitud.getLblServicio()))
                labelTipServicio.setText("Servicio Programado");
            if (TextUtils.equals(solicitud.getLblServicio(), "atendidos")) {
                labelTipServicio.setText("Servicio Atendido");
                fecProgramaDetalleSolicitud.setText(solicitud.getFecSolicitud());
            }
            dirRecogidaServicio.setText(solicitud.getDirRecogida());
            dirEntregaServicio.setText(solicitud.getDirEntrega());
            nomClienteOrigen.setText(solicitud.getQuienEntrega());
            nomClienteDestino.setText(solicitud.getQuienRecibe());
            // A reused row starts again from the layout's own, empty background.
            ll_servicio_det.setBackgroundColor(Color.TRANSPARENT);
            // The blue marking applies only to attended services with payment type "2"; in every
            // other case the transparent reset above stands.
            if (ControllerSingleton.isValidString(solicitud.getTipoPago())) {
                if (TextUtils.equals(solicitud.getTipoPago(), "2") && TextUtils.equals(solicitud.getLblServicio(), "atendidos"))
                    ll_servicio_det.setBackgroundColor(activity.getResources().getColor(R.color.colorAzulContado));
            }
            // Cost figures appear only for service types "1", "10" and "2"; the else branch hides
            // them again so a recycled row never keeps another item's amounts.
            if (ControllerSingleton.isValidString(solicitud.getCodTipSer()) &&
                    (TextUtils.equals(solicitud.getCodTipSer(), "1") ||
                            TextUtils.equals(solicitud.getCodTipSer(), "10") ||
                            TextUtils.equals(solicitud.getCodTipSer(), "2"))) {
                labelCostosServicio.setVisibility(View.VISIBLE);
                valorServicio.setVisibility(View.VISIBLE);
                valorServicio.setText("Valor Servicio: " + solicitud.getValor());
                valDeclarado.setVisibility(View.VISIBLE);
                valDeclarado.setText("Valor Declarado: " + solicitud.getValDeclarado());
            } else {
                labelCostosServicio.setVisibility(View.GONE);
                valorServicio.setVisibility(View.GONE);
                valDeclarado.setVisibility(View.GONE);
            }
            fechaSolicitud.setText(solicitud.getFecSolicitud());
            // With no scheduled date the detail date falls back to the request date; this runs
            // after the profile check, so it also covers profiles other than "8".
            if (TextUtils.equals(solicitud.getFecPrograma(), "0000-00-00 00:00:00")) {
                fecProgramaDetalleSolicitud.setText(solicitud.getFecSolicitud());
            }
            numGuia.setText(solicitud.getCodGuia());
            ciudadRecogidaServicio.setText("" + solicitud.getNomCiudadRecogida());
            ciuEntregaServicio.setText("" + solicitud.getNomCiudadEntrega());

            Log.i("colEstado", "" + solicitud.getColEstado());
            labelEstado.setText(solicitud.getNomEstado());
            GradientDrawable drawable = (GradientDrawable) Objects.requireNonNull(ContextCompat.getDrawable(activity, R.drawable.text_view_corner_naranja)).mutate();
            drawable.setCornerRadius(360);
            drawable.setColor(Color.parseColor(solicitud.getColEstado()));
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for anything else, so colEstado must hold a parseable colour for the bind to finish.
            labelEstado.setTextColor(Color.parseColor(solicitud.getColEstado()));

            // Set on every bind so a recycled card reports its current item, which the anonymous
            // class captures through the final parameter.
            cardViewServicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(solicitud);
                }
            });

        }

    }

    /**
     * The cast holds because onCreateViewHolder only ever builds SolicitudHolder; position indexes
     * the same list getItemCount measures.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((SolicitudHolder) holder).bindData(listadoSolicitudes.get(position));
    }

    @Override
    public int getItemCount() {
        return listadoSolicitudes.size();
    }

    /**
     * The id is the position, so an item's id changes when rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position; onCreateViewHolder ignores the type, so every row still uses one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
