/*
 * Turns each requested part into one line of text for ListaTextoAdapter to show, with the unit
 * value passed through TextFormatter.formatCurrency.
 */
package br.renvitro.linx.checkin;

import android.content.Context;

import br.linx.dmscore.api.model.checkin.PecaSolicitada;

import java.util.List;

import linx.lib.util.TextFormatter;

/**
 * The parts of a prospected solicitation: stock item, quantity and unit value.
 */
public class AlertaProspeccaoPecaAdapter extends ListaTextoAdapter<PecaSolicitada> {

    public AlertaProspeccaoPecaAdapter(Context context, List<PecaSolicitada> pecas) {
        super(context, pecas);
    }

    @Override
    protected CharSequence texto(PecaSolicitada peca) {
        // Gives text shaped like "Peça <item>  Qtde.: <quantity>  <currency value>", with two
        // spaces between the fields.
        return "Peça " + peca.getItemEstoque() + "  Qtde.: " + peca.getQuantidade() + "  "
                + TextFormatter.formatCurrency(peca.getValorUnitario());
    }
}
