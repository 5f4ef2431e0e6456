package br.renvitro.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.List;

import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.TipoItem;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.util.TextFormatter;

/**
 * The check-in's solicitations as an expandable list: each group is a solicitation (description,
 * total and its action buttons), its children the items left after the excluded ones were filtered
 * out. The buttons report to the OnManterSolicitacaoListener; packages, media and videos show only
 * when the solicitation has them, editing only when it is editável.
 */
public class SolicitacoesAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final OnManterSolicitacaoListener listener;
    private final List<Solicitacao> solicitacoes;
    private final List<Solicitacao> filtrados;

    /** filtrados holds the same solicitations with their excluded items removed. */
    public SolicitacoesAdapter(Context context, OnManterSolicitacaoListener listener, List<Solicitacao> solicitacoes,
                               Activity activity, List<Solicitacao> filtrados) {
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.solicitacoes = solicitacoes;
        this.filtrados = filtrados;
    }

    @Override
    public int getGroupCount() {
        return solicitacoes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ItemSolicitacao> itens = filtrados.get(groupPosition).getItensSolicitacao();
        return itens == null ? 0 : itens.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return solicitacoes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return filtrados.get(groupPosition).getItensSolicitacao().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        if (v == null) v = inflater.inflate(R.layout.checkin_solicitacao_grupo, parent, false);
        final Solicitacao solicitacao = solicitacoes.get(groupPosition);

        ((TextView) v.findViewById(R.id.tvDescricaoSolicitacao)).setText(solicitacao.getDescricaoSolicitacao());
        ((TextView) v.findViewById(R.id.tvValorTotalSolicitacao)).setText(TextFormatter.formatCurrency(solicitacao.getValorTotal()));

        botao(v, R.id.ibEditarSolicitacao, solicitacao.isEditavel(),
                b -> listener.onEditSolicitacao(solicitacao, groupPosition));
        botao(v, R.id.ibExcluirSolicitacao, true, b -> listener.onRemoveSolicitacao(solicitacao));
        botao(v, R.id.ibPacotesSolicitacao, solicitacao.getPacotes() != null && !solicitacao.getPacotes().isEmpty(),
                b -> listener.onSelecionarPacote(solicitacao, groupPosition));
        botao(v, R.id.ibMidiaSolicitacao, solicitacao.getPacoteMidia() != null,
                b -> listener.abrirPopupMidia(solicitacao.getPacoteMidia()));
        botao(v, R.id.ibVideoSolicitacao, solicitacao.getVideosMidia() != null && !solicitacao.getVideosMidia().isEmpty(),
                b -> listener.abrirPopupVideo(solicitacao.getVideosMidia()));
        return v;
    }

    private static void botao(View linha, int id, boolean visivel, View.OnClickListener acao) {
        ImageButton ib = linha.findViewById(id);
        ib.setVisibility(visivel ? View.VISIBLE : View.GONE);
        // Not focusable, so a tap on the rest of the row still expands the group.
        ib.setFocusable(false);
        ib.setOnClickListener(acao);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        if (v == null) v = inflater.inflate(R.layout.checkin_solicitacao_child, parent, false);
        ItemSolicitacao item = (ItemSolicitacao) getChild(groupPosition, childPosition);

        ((TextView) v.findViewById(R.id.tvDescricaoSolicitacaoItemCheckin)).setText(item.getDescricaoItem());
        ((TextView) v.findViewById(R.id.tvTipoSolicitacaoItemCheckin)).setText(TipoItem.PECA.equals(item.getTipoItem()) ? "Peça" : "Serviço");
        ((TextView) v.findViewById(R.id.tvQuantidadeSolicitacaoItemCheckin)).setText(item.getQuantidadeItem());
        ((TextView) v.findViewById(R.id.tvValorUnitarioSolicitacaoItemCheckin)).setText("R$ " + item.getValorUnitario());
        ((TextView) v.findViewById(R.id.tvTotalSolicitacaoItemCheckin)).setText("R$ " + item.getTotalItem());
        v.findViewById(R.id.tvPacoteSolicitacaoItemCheckin).setVisibility(View.GONE);
        v.findViewById(R.id.tvValorUnitarioAlternativaSolicitacaoItemCheckin).setVisibility(View.GONE);
        v.findViewById(R.id.btQuantidade).setVisibility(View.GONE);
        v.findViewById(R.id.ibActionItemAlternativaCheckin).setVisibility(View.GONE);
        v.findViewById(R.id.ibActionItemSolicitacaoCheckin).setVisibility(View.GONE);
        return v;
    }

    public interface OnManterSolicitacaoListener {
        void onEditSolicitacao(Solicitacao solicitacao, int posicao);

        void onRemoveSolicitacao(Solicitacao solicitacao);

        void onSelecionarPacote(Solicitacao solicitacao, int posicao);

        void abrirPopupMidia(PacoteMidias pacoteMidias);

        void abrirPopupVideo(List<VideoMidia> videos);
    }
}
