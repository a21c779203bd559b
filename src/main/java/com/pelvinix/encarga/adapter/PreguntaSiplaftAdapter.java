/*
 * Shows evaSiplaft questions, each with its text and two answer buttons in a toggle group. A tap
 * builds a new evaSiplaft from the question's code and text. The third argument is 1 for res1 and
 * 0 for res2, and the fourth is true. That object goes to RespuestaListener with the position the
 * row was bound at. The toggle-group listener behaves as in bindData's comment and rebinds every
 * row.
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
import com.pelvinix.encarga.beans.evaSiplaft;

import java.util.ArrayList;
import java.util.List;

public class PreguntaSiplaftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<evaSiplaft> listadoPreguntas;
    private final RespuestaListener listener;
    /**
     * Most recent answer object built by any row, shared across holders. It is replaced on every
     * click.
     */
    evaSiplaft r;

    public interface RespuestaListener {
        /**
         * position is the adapter index the row was bound with, given alongside the new object.
         */
        void onRespuestaClick(evaSiplaft item, int position);
    }

    public PreguntaSiplaftAdapter(Activity activity, ArrayList<evaSiplaft> serviciosList, RespuestaListener listener) {
        this.listadoPreguntas = serviciosList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new PreguntasHolder(inflater.inflate(R.layout.pregunta_siplaft_layout_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PreguntasHolder) holder).bindData(listadoPreguntas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return listadoPreguntas.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not question codes.
        return position;
    }

    public class PreguntasHolder extends RecyclerView.ViewHolder {

        public TextView nomPregunta;
        MaterialButtonToggleGroup btnToggle;
        MaterialButton res1, res2;

        public PreguntasHolder(View v) {
            super(v);

            this.nomPregunta = (TextView) v.findViewById(R.id.nomPregunta);
            this.btnToggle = (MaterialButtonToggleGroup) v.findViewById(R.id.toggleGroup);
            this.res1 = (MaterialButton) v.findViewById(R.id.res1);
            this.res2 = (MaterialButton) v.findViewById(R.id.res2);

        }

        /**
         * position is captured in the click lambdas, so it stays the index from this bind until
         * the row is bound again.
         */
        void bindData(final evaSiplaft p, int position) {

            nomPregunta.setText(p.getDesPregunta());
            // Re-checks the button if unchecking left none checked, then rebinds every row.
            // A reused row drops the listener of the question it showed before.
            btnToggle.clearOnButtonCheckedListeners();
            btnToggle.addOnButtonCheckedListener((toggleGroup, checkedId, isChecked) -> {
                if (toggleGroup.getCheckedButtonId() == View.NO_ID) {
                    toggleGroup.check(checkedId);
                }

                notifyDataSetChanged();
            });
            res1.setOnClickListener(view -> {
                // Only the code and text are copied from p; p itself is not changed here.
                r = new evaSiplaft(p.getCodPregunta(), p.getDesPregunta(), 1, true);
                listener.onRespuestaClick(r, position);

            });

            res2.setOnClickListener(view -> {
                r = new evaSiplaft(p.getCodPregunta(), p.getDesPregunta(), 0, true);
                listener.onRespuestaClick(r, position);

            });

        }

    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so rows are reused only for their own position.
        return position;
    }
}
