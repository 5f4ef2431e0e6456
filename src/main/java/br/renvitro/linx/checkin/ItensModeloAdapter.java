package br.renvitro.linx.checkin;

import android.content.Context;

import java.util.List;

import linx.lib.model.checkin.ItemSolicitacao;

/**
 * The vehicle models found by the model search: code and description of each.
 */
public class ItensModeloAdapter extends ListaTextoAdapter<ItemSolicitacao> {

    public ItensModeloAdapter(Context context, List<ItemSolicitacao> modelos) {
        super(context, modelos);
    }

    @Override
    protected CharSequence texto(ItemSolicitacao modelo) {
        return modelo.getCodigoItem() + " - " + modelo.getDescricaoItem();
    }
}
