/*
 * Shows a fixed list of Documento items, each with its name and a button whose label and
 * background show whether that document has been handled. Code "9" gets evaluation wording in
 * place of upload wording. Tapping a row passes the document and its position to the
 * OnItemClickListener, and callers invoke refreshList after changing the list they passed in.
 */
package com.pelvinix.encarga.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.Documento;

import java.util.ArrayList;
import java.util.List;

public class DocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Documento> listadoDocs;
    private final OnItemClickListener listener;
    private Activity activity;

    public DocAdapter(Activity activity, ArrayList<Documento> listadoDocs, OnItemClickListener listener) {
        this.listadoDocs = listadoDocs;
        this.listener = listener;
        this.activity = activity;
    }


    /**
     * Redraws every row, which is needed after the shared list changes, because the adapter holds
     * the caller's list and not a copy.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DocAdapter.DocsHolder(inflater.inflate(R.layout.item_docs_layout_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((DocAdapter.DocsHolder) holder).bindData(listadoDocs.get(position),position);
    }

    @Override
    public int getItemCount() {
        return listadoDocs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView only hands a
        // recycled holder back to the same position.
        return position;
    }

    public class DocsHolder extends RecyclerView.ViewHolder {
        public TextView nomDoc;
        ImageView imgCheckDoc;
        Button buttonGestionDoc;


        public DocsHolder(View itemView) {
            super(itemView);
            this.nomDoc = itemView.findViewById(R.id.nomDoc);
            this.imgCheckDoc = itemView.findViewById(R.id.imgCheckDoc);
            this.buttonGestionDoc = itemView.findViewById(R.id.buttonGestionDoc);
        }

        void bindData(final Documento documento,final int position) {
            nomDoc.setText(documento.getNomDocumento());

            // The text and background are set in both branches, because a holder may keep earlier
            // values.
            if(documento.getSetDoc()){
                buttonGestionDoc.setText("Documento Gestionado");
                buttonGestionDoc.setBackground(ContextCompat.getDrawable(activity,R.drawable.button_round_docs));
            }else{
                buttonGestionDoc.setText("Subir Documento");
                buttonGestionDoc.setBackground(ContextCompat.getDrawable(activity,R.drawable.button_round_docs_disable));
            }

            // This runs after the general case and overrides it. For example, code "9" with
            // getSetDoc() true first gets "Documento Gestionado" and then ends as "Evaluación
            // Aprobada" on button_round_docs.
            if(documento.getCodDocumento().equals("9")){
                if(documento.getSetDoc()){
                    buttonGestionDoc.setText("Evaluación Aprobada");
                    buttonGestionDoc.setBackground(ContextCompat.getDrawable(activity,R.drawable.button_round_docs));
                }else{
                    buttonGestionDoc.setText("Realizar Evaluación");
                    buttonGestionDoc.setBackground(ContextCompat.getDrawable(activity,R.drawable.button_round_docs_disable));
                }
            }

            // The position passed is the one captured when this row was bound.
            itemView.setOnClickListener(view -> listener.onItemClick(documento,position));


        }


    }

    public interface OnItemClickListener {
        void onItemClick(Documento item,int position);
    }

}
