package br.renvitro.linx.checkin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of items each shown as one line of text; getItem returns the item itself.
 */
abstract class ListaTextoAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> itens;

    ListaTextoAdapter(Context context, List<T> itens) {
        this.inflater = LayoutInflater.from(context);
        this.itens = itens;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public T getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view).setText(texto(itens.get(position)));
        return view;
    }

    protected abstract CharSequence texto(T item);
}
