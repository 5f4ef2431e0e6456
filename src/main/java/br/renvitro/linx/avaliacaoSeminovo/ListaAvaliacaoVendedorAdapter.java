/*
 * Adds click handling on top of the base row. Because the base class builds a new row for each
 * call, buttons shown for one request in state P never stay visible on another row.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.renvitro.linx.R;

import java.util.ArrayList;

import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;

/**
 * The list for users who may include requests from the device: requests not yet appraised (state
 * "P") can also be edited or removed from their row. A tap on a row is reported as onDoAvaliacao.
 */
public class ListaAvaliacaoVendedorAdapter extends ListaAvaliacaoAdapter {

    public interface OnManterPedidoAvaliacaoListener {
        void onEditPedidoAvaliacao(AvaliacaoSeminovo item);

        void onRemovePedidoAvaliacao(AvaliacaoSeminovo item);

        void onDoAvaliacao(int posicao);
    }

    private final OnManterPedidoAvaliacaoListener listener;

    public ListaAvaliacaoVendedorAdapter(Context context, ArrayList<AvaliacaoSeminovo> avaliacoesSeminovos,
                                         OnManterPedidoAvaliacaoListener listener) {
        super(context, avaliacoesSeminovos);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Set before the extra-row check, so tapping "Mais resultados..." also calls
        // onDoAvaliacao, with a position equal to the loaded count.
        row.setOnClickListener(v -> listener.onDoAvaliacao(position));
        if (isMaisResultados(position)) return row;
        final AvaliacaoSeminovo item = getAvaliacoesSeminovos().get(position);
        // A null state throws NullPointerException here.
        if (item.getEstadoPedido().equals("P")) {
            View editar = row.findViewById(R.id.bt_avaliacao_item_editar);
            View excluir = row.findViewById(R.id.bt_avaliacao_item_excluir);
            // Shown only for state P; other rows keep whatever visibility the layout gives these
            // buttons.
            editar.setVisibility(View.VISIBLE);
            excluir.setVisibility(View.VISIBLE);
            editar.setOnClickListener(v -> listener.onEditPedidoAvaliacao(item));
            excluir.setOnClickListener(v -> listener.onRemovePedidoAvaliacao(item));
        }
        return row;
    }
}
