/*
 * Shows Ruta items as clickable cards. Each card shows the consecutive number, type name, place
 * name, address with city, time and state name. The state text is colored by its code, and a strip
 * is tinted by getIndTipo. A tap on the card passes its Ruta to the OnItemClickListener. Colors
 * are looked up through the Activity given to the constructor.
 */
package com.pelvinix.encarga.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Ruta;
import com.pelvinix.encarga.sharedPreferences.gestionSharedPreferences;
import com.pelvinix.encarga.vars.vars;

import java.util.ArrayList;
import java.util.List;

public class RutasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caller's list, displayed as is; each position maps straight to a card.
     */
    private List<Ruta> listadoRutas;
    vars vars;

    private Activity activity;
    private gestionSharedPreferences sharedPreferences;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Ruta item);
    }

    public RutasAdapter(Activity activity, ArrayList<Ruta> serviciosList, OnItemClickListener listener) {
        this.activity = activity;
        this.listadoRutas = serviciosList;
        this.vars = new vars();
        this.sharedPreferences = new gestionSharedPreferences(this.activity);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new RutaHolder(inflater.inflate(R.layout.ruta_layout_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RutaHolder) holder).bindData(listadoRutas.get(position));
    }


    @Override
    public int getItemCount() {
        return listadoRutas.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a slot, not a route.
        return position;
    }

    /**
     * Holds the views of one ruta_layout_row card, looked up once when the holder is created and
     * reused on every bind.
     */
    public class RutaHolder extends RecyclerView.ViewHolder {

        public TextView lbl_punto_recogida, lbl_valor_ruta, lbl_nom_recogida, lbl_direccion, lbl_estado_recogida, lbl_hora_recogida;
        public CardView cardViewServicio;
        public LinearLayout ll_estado_ruta;

        public RutaHolder(View v) {
            super(v);

            this.lbl_punto_recogida = (TextView) v.findViewById(R.id.lbl_punto_recogida);
            this.lbl_valor_ruta = (TextView) v.findViewById(R.id.lbl_valor_ruta);
            this.lbl_direccion = (TextView) v.findViewById(R.id.lbl_direccion);
            this.lbl_estado_recogida = (TextView) v.findViewById(R.id.lbl_estado_recogida);
            this.lbl_hora_recogida = (TextView) v.findViewById(R.id.lbl_hora_recogida);
            this.cardViewServicio = (CardView) v.findViewById(R.id.cardViewServicio);
            this.ll_estado_ruta = (LinearLayout) v.findViewById(R.id.ll_estado_ruta);
            this.lbl_nom_recogida = (TextView) v.findViewById(R.id.lbl_nom_recogida);

        }

        void bindData(final Ruta ruta) {

            lbl_punto_recogida.setText(ruta.getConsecutivo());
            lbl_valor_ruta.setText(ruta.getNomTipo());
            lbl_nom_recogida.setText(ruta.getNomPunto());
            // Joins address and city with a comma. For example, "Calle 5" and "Centro" show as
            // "Calle 5, Centro".
            lbl_direccion.setText(ruta.getDirPunto() + ", " + ruta.getNomCiudad());
            lbl_hora_recogida.setText(ruta.getHorPunto());
            lbl_estado_recogida.setText(ruta.getNomEstado());

            // Codes are compared as strings: "2" gives verdeNotificacion, "3" gives
            // colorAzulDicmax and "1" gives colorEditTextGris. Any other code sets no color, so
            // the label keeps whatever color it last had.
            if (ruta.getCodEstado().equals("2")) {
                lbl_estado_recogida.setTextColor(activity.getResources().getColor(R.color.verdeNotificacion));
            } else if (ruta.getCodEstado().equals("3")) {
                lbl_estado_recogida.setTextColor(activity.getResources().getColor(R.color.colorAzulDicmax));

            } else if (ruta.getCodEstado().equals("1")) {
                lbl_estado_recogida.setTextColor(activity.getResources().getColor(R.color.colorEditTextGris));

            }

            // getIndTipo "1" tints the strip blue and "2" tints it purple; other values leave the
            // tint unchanged. setBackgroundTintList needs API 21 (Lollipop), so older devices get
            // no tint.
            if (ruta.getIndTipo().equals("1")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ll_estado_ruta.setBackgroundTintList(activity.getResources().getColorStateList(R.color.colorAzulDicmax));
                }

            } else if (ruta.getIndTipo().equals("2")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ll_estado_ruta.setBackgroundTintList(activity.getResources().getColorStateList(R.color.colorMorado));
                }
            }

            // Only the CardView takes taps, not the whole itemView. The listener is set on each
            // bind so it reports the route shown now.
            cardViewServicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Indica al listener que se ha hecho clic en el elemento
                    listener.onItemClick(ruta);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so holders are recycled only
        // for the same position.
        return position;
    }
}
