package br.renvitro.linx.consultarmidias;

import android.content.Context;

import br.linx.dmscore.model.midiasolicitacao.ItemListaMidia;

import android.widget.ArrayAdapter;

import java.util.List;

/** The media of a request, one line each with its description. */
public class MidiasAdapter extends ArrayAdapter<ItemListaMidia> {

    public MidiasAdapter(Context context, List<ItemListaMidia> midias) {
        super(context, android.R.layout.simple_list_item_1, midias);
    }
}
