/*
 * Shows questions, each with its text and three answer buttons inside a MaterialButtonToggleGroup.
 * A tap on an answer builds a fresh DetPreResp holding the question code and the chosen answer's
 * code, then passes it to RespuestaListener. Answers are read by fixed index 0 to 2, so each
 * Pregunta must carry at least three Respuesta entries. A toggle-group listener keeps one button
 * checked and then rebinds all rows.
 */
package com.pelvinix.encarga.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.DetPreResp;
import com.pelvinix.encarga.beans.Pregunta;
import com.pelvinix.encarga.beans.Respuesta;

import java.util.ArrayList;
import java.util.List;

public class PreguntaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Pregunta> listadoPreguntas;
    private final RespuestaListener listener;
    /**
     * Last answer built by any row's click, shared by all holders. Every click replaces it with a
     * new object before passing it on.
     */
    DetPreResp r;

    public interface RespuestaListener {
        void onRespuestaClick(DetPreResp item);
    }

    public PreguntaAdapter(Activity activity, ArrayList<Pregunta> serviciosList, RespuestaListener listener) {
        this.listadoPreguntas = serviciosList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new PreguntasHolder(inflater.inflate(R.layout.pregunta_layout_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PreguntasHolder) holder).bindData(listadoPreguntas.get(position));
    }

    @Override
    public int getItemCount() {
        return listadoPreguntas.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions, so an id follows the slot, not the question.
        return position;
    }

    public class PreguntasHolder extends RecyclerView.ViewHolder {

        public TextView nomPregunta;
        MaterialButtonToggleGroup btnToggle;
        MaterialButton res1, res2, res3;
        ArrayList<Respuesta> respuestas;

        public PreguntasHolder(View v) {
            super(v);

            this.nomPregunta = (TextView) v.findViewById(R.id.nomPregunta);
            this.btnToggle = (MaterialButtonToggleGroup) v.findViewById(R.id.toggleGroup);
            this.res1 = (MaterialButton) v.findViewById(R.id.res1);
            this.res2 = (MaterialButton) v.findViewById(R.id.res2);
            this.res3 = (MaterialButton) v.findViewById(R.id.res3);

        }

        void bindData(final Pregunta p) {

            nomPregunta.setText(p.getDesPregunta());
            // List.get throws IndexOutOfBoundsException if there are fewer than three answers; any
            // answers past the third are not shown.
            res1.setText(p.getRespuestas().get(0).getDesRespuesta());
            res2.setText(p.getRespuestas().get(1).getDesRespuesta());
            res3.setText(p.getRespuestas().get(2).getDesRespuesta());

            // A reused row drops the listener of the question it showed before.
            btnToggle.clearOnButtonCheckedListeners();
            // When unchecking leaves no button checked, the same button is checked again, so once
            // picked, an answer cannot be cleared to none. notifyDataSetChanged then rebinds every
            // row.
            btnToggle.addOnButtonCheckedListener((toggleGroup, checkedId, isChecked) -> {
                if (toggleGroup.getCheckedButtonId() == View.NO_ID) {
                    toggleGroup.check(checkedId);
                }

                notifyDataSetChanged();
            });
            // Each button reads its own index. For example, res2 sends getCodPregunta() with
            // getRespuestas().get(1).getCodRespuesta().
            res1.setOnClickListener(view -> {
                r = new DetPreResp();
                r.setCodPregunta(p.getCodPregunta());
                r.setCodRespuesta(p.getRespuestas().get(0).getCodRespuesta());
                listener.onRespuestaClick(r);

            });

            res2.setOnClickListener(view -> {
                r = new DetPreResp();
                r.setCodPregunta(p.getCodPregunta());
                r.setCodRespuesta(p.getRespuestas().get(1).getCodRespuesta());
                listener.onRespuestaClick(r);

            });
            res3.setOnClickListener(view -> {
                r = new DetPreResp();
                r.setCodPregunta(p.getCodPregunta());
                r.setCodRespuesta(p.getRespuestas().get(2).getCodRespuesta());
                listener.onRespuestaClick(r);

            });

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a row is recycled only for that position.
        return position;
    }
}
