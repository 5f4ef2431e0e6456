/*
 * getView binds each ItemSolicitacao and always hides the row's package, alternative and
 * plain-quantity views. tipoLista is fixed at construction and decides whether the type, quantity
 * button and total are shown, and whether the action button adds or removes. No button changes
 * itens itself: each one only calls the OnItemChangeListener, whose code must change the list and
 * refresh the adapter.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.List;

import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.TipoItem;

/**
 * Items of a solicitation, drawn with the checkin_solicitacao_child row. As a search result list
 * (LIST_SEARCH_RESULT) each row has an add button; as the list of chosen items
 * (LIST_ITEM_SELECTED) each row shows type, quantity (tap to change) and total, and a button that
 * asks to remove the item.
 */
public class ItensSolicitacaoAdapter extends BaseAdapter {

    /**
     * Any tipoLista other than LIST_ITEM_SELECTED is drawn as a search result.
     */
    public static final int LIST_SEARCH_RESULT = 1;
    public static final int LIST_ITEM_SELECTED = 2;

    private final LayoutInflater inflater;
    private final List<ItemSolicitacao> itens;
    private final int tipoLista;
    /**
     * Used by each row's buttons with no null check, so a listener is required.
     */
    private final OnItemChangeListener listener;

    /** codigoCheckin and codigoPpso identify the check-in and PPSo the items belong to. */
    public ItensSolicitacaoAdapter(Context context, List<ItemSolicitacao> itens, int tipoLista,
                                   OnItemChangeListener listener, int codigoCheckin, int codigoPpso) {
        this.inflater = LayoutInflater.from(context);
        this.itens = itens;
        this.tipoLista = tipoLista;
        this.listener = listener;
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
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Every text, visibility and listener below is set again on each call, so a recycled row
        // carries nothing over from its earlier item.
        if (v == null) v = inflater.inflate(R.layout.checkin_solicitacao_child, parent, false);
        final ItemSolicitacao item = itens.get(position);
        // Every difference between the two list modes below follows from this one flag.
        boolean selecionado = tipoLista == LIST_ITEM_SELECTED;

        ((TextView) v.findViewById(R.id.tvDescricaoSolicitacaoItemCheckin)).setText(item.getDescricaoItem());
        ((TextView) v.findViewById(R.id.tvValorUnitarioSolicitacaoItemCheckin)).setText("R$ " + item.getValorUnitario());
        TextView tvTipo = v.findViewById(R.id.tvTipoSolicitacaoItemCheckin);
        // Any tipo other than TipoItem.PECA, including null, reads as "Serviço".
        tvTipo.setText(TipoItem.PECA.equals(item.getTipoItem()) ? "Peça" : "Serviço");
        tvTipo.setVisibility(selecionado ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.tvPacoteSolicitacaoItemCheckin).setVisibility(View.GONE);
        v.findViewById(R.id.tvValorUnitarioAlternativaSolicitacaoItemCheckin).setVisibility(View.GONE);
        v.findViewById(R.id.ibActionItemAlternativaCheckin).setVisibility(View.GONE);
        v.findViewById(R.id.tvQuantidadeSolicitacaoItemCheckin).setVisibility(View.GONE);
        // For chosen items, quantity is shown through the button in flQuantidade. The plain
        // quantity text stays hidden in both modes.
        v.findViewById(R.id.flQuantidade).setVisibility(selecionado ? View.VISIBLE : View.GONE);
        TextView tvTotal = v.findViewById(R.id.tvTotalSolicitacaoItemCheckin);
        tvTotal.setText("R$ " + item.getTotalItem());
        tvTotal.setVisibility(selecionado ? View.VISIBLE : View.GONE);

        Button btQuantidade = v.findViewById(R.id.btQuantidade);
        btQuantidade.setText(item.getQuantidadeItem());
        // Not focusable, so the row itself still receives the list's item clicks.
        btQuantidade.setFocusable(false);
        btQuantidade.setOnClickListener(b -> listener.onQuantidadeClick(item));

        ImageButton ibAction = v.findViewById(R.id.ibActionItemSolicitacaoCheckin);
        // The clear icon marks removal and content_new marks adding, matching the branch the click
        // listener below takes.
        ibAction.setImageResource(selecionado ? R.drawable.clear : R.drawable.content_new);
        ibAction.setFocusable(false);
        // selecionado and item are captured on each bind, so a recycled row's button acts on its
        // current item.
        ibAction.setOnClickListener(b -> {
            if (selecionado) listener.onRemoveItemSolicitacao(item);
            else listener.onAddItem(item);
        });
        return v;
    }

    /**
     * Nothing in the adapter changes itens. Adding, removing and changing a quantity are all left
     * to these callbacks.
     */
    public interface OnItemChangeListener {
        void onAddItem(ItemSolicitacao itemSolicitacao);

        void onRemoveItemSolicitacao(ItemSolicitacao itemSolicitacao);

        void onQuantidadeClick(ItemSolicitacao itemSolicitacao);
    }
}
