/*
 * Binds each ItemAvaliacao to Android's one-line list item layout, whose root is a TextView, and
 * writes three lines into it. The list starts empty and is replaced through setArrayAvaliacaoItem.
 * The inflater is built from the context, can be swapped, and is used only when no recycled view
 * is given.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import linx.lib.model.avaliacaoSeminovo.ItemAvaliacao;

/** The repairs of the Resumo tab: the part, the price and the description of each. */
public class AvaliacaoSeminovoGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, because setLayoutInflater may replace the one built in the constructor.
     */
    private LayoutInflater layoutInflater;
    private ArrayList<ItemAvaliacao> arrayAvaliacaoItem = new ArrayList<ItemAvaliacao>();

    public AvaliacaoSeminovoGridAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    /** Kept by reference: changes to the screen's list show on the next notifyDataSetChanged. */
    public void setArrayAvaliacaoItem(ArrayList<ItemAvaliacao> arrayAvaliacaoItem) {
        this.arrayAvaliacaoItem = arrayAvaliacaoItem;
    }

    @Override
    public int getCount() {
        return arrayAvaliacaoItem.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayAvaliacaoItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both a new view and a recycled one from this adapter are TextViews, so the cast holds.
        TextView tv = (TextView) (convertView != null ? convertView
                : layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        ItemAvaliacao item = arrayAvaliacaoItem.get(position);
        // Part, price and description on separate lines; the values are joined by concatenation,
        // so a null field shows as "null".
        tv.setText(item.getLocal() + "\n" + item.getPreco() + "\n" + item.getObservacao());
        return tv;
    }
}
