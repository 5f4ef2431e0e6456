/*
 * Lists a checklist's questions with each one's id, description and answer. setItens swaps the
 * list and setItemSelected moves the highlight, and both trigger a redraw. getView then rebuilds
 * each row from the current list and selected id, and a tap reports that question's id to the
 * listener rather than its position.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.linx.dmscore.model.controlequalidade.checklistrevisao.ChecklistIdPergunta;
import br.renvitro.linx.R;

import java.util.ArrayList;

/**
 * The questions of a checklist, as SolicitacoesCQAdapter shows requests: the answer (OK, NOK,
 * N/A) of answered ones on grey, the selected one highlighted; a tap reports the question's id.
 */
public class ChecklistCQAdapter extends BaseAdapter {

    private ArrayList<ChecklistIdPergunta> itens;
    private final ManutencaoChecklistCQInterface listener;
    private final Activity activity;
    /**
     * Question id of the highlighted row; -1 highlights nothing as long as no question has that
     * id.
     */
    private int idSelecionado = -1;

    public ChecklistCQAdapter(ArrayList<ChecklistIdPergunta> itens, ManutencaoChecklistCQInterface listener, Activity activity) {
        this.itens = itens;
        this.listener = listener;
        this.activity = activity;
    }

    public void setItens(ArrayList<ChecklistIdPergunta> itens) {
        this.itens = itens;
        notifyDataSetChanged();
    }

    public void setItemSelected(int id) {
        idSelecionado = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return itens.get(position).getId();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Rows are recycled, so every piece of view state below is set on each call, not only
        // after inflating.
        if (v == null)
            v = activity.getLayoutInflater().inflate(R.layout.controle_qualidade_manutencao_checklist_item, parent, false);
        final ChecklistIdPergunta item = itens.get(position);
        String situacao = item.getSituacao();
        ((TextView) v.findViewById(R.id.tvCodigoSolicitacaoItemCQ)).setText(String.valueOf(item.getId()));
        ((TextView) v.findViewById(R.id.tvDescricaoSolicitacaoItemCQ)).setText(item.getDescricao());
        TextView tvSituacao = v.findViewById(R.id.tvSituacaoSolicitacaoItemCQ);
        tvSituacao.setVisibility(situacao == null ? View.GONE : View.VISIBLE);
        // A null answer hides the label; "S" shows OK, "N" shows NOK and any other value shows
        // N/A.
        tvSituacao.setText("S".equals(situacao) ? "OK" : "N".equals(situacao) ? "NOK" : "N/A");
        // Selection takes priority over the answered grey: an answered question with id 7, while
        // idSelecionado is 7, gets the selection colour.
        v.setBackgroundColor(item.getId() == idSelecionado ? Color.parseColor(SolicitacoesCQAdapter.COR_SOLICITACAO_SELECIONADA)
                : situacao != null ? Color.LTGRAY : Color.TRANSPARENT);
        v.findViewById(R.id.llItem_solicitacaoCQ).setOnClickListener(view -> {
            // Replaces the listener left on the recycled row by its previous item, so the tap
            // reports this row's id; with no listener the tap does nothing.
            if (listener != null) listener.onItemClicked(item.getId());
        });
        return v;
    }
}
