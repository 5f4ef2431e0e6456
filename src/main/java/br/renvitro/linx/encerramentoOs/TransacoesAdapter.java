package br.renvitro.linx.encerramentoOs;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

import linx.lib.model.encerramentoOs.Transacao;

/** Spinner rows of the closing popups, each showing its item's description. */
public class TransacoesAdapter extends ArrayAdapter<Transacao> {

    public TransacoesAdapter(Activity activity, List<Transacao> itens) {
        super(activity, android.R.layout.simple_spinner_item, itens);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
