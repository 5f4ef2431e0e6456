/*
 * Turns each requested service into one line of text for ListaTextoAdapter to show, with the unit
 * value passed through TextFormatter.formatCurrency.
 */
package br.renvitro.linx.checkin;

import android.content.Context;

import br.linx.dmscore.api.model.checkin.ServicoSolicitado;

import java.util.List;

import linx.lib.util.TextFormatter;

/**
 * The services of a prospected solicitation: code, quantity and unit value.
 */
public class AlertaProspeccaoServicoAdapter extends ListaTextoAdapter<ServicoSolicitado> {

    public AlertaProspeccaoServicoAdapter(Context context, List<ServicoSolicitado> servicos) {
        super(context, servicos);
    }

    @Override
    protected CharSequence texto(ServicoSolicitado servico) {
        // Gives text shaped like "Serviço <code>  Qtde.: <quantity>  <currency value>", with two
        // spaces between the fields.
        return "Serviço " + servico.getCodServico() + "  Qtde.: " + servico.getQuantidade() + "  "
                + TextFormatter.formatCurrency(servico.getValorUnitario());
    }
}
