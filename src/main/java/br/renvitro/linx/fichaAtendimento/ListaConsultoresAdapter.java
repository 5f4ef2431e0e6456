/*
 * Shows each sales consultant as a two-line row, with the consultant's name on top and the status
 * below, and paints a light grey background on one chosen row. The list is kept by reference, so
 * changes the caller makes to it show on the next redraw. The highlight is a single position:
 * setSelectedItemPosition records it and getView compares each row with it.
 */
package br.renvitro.linx.fichaAtendimento;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import linx.lib.model.fichaAtendimento.ConsultorVenda;

/** The branch's sales consultants with their status; the one chosen for the sheet is highlighted. */
public class ListaConsultoresAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ConsultorVenda> consultores;
    /**
     * -1 highlights nothing, because list positions start at 0.
     */
    private int selectedItemPosition = -1;

    public ListaConsultoresAdapter(Context context, ArrayList<ConsultorVenda> consultores) {
        this.context = context;
        this.consultores = consultores;
    }

    /**
     * This only stores the position, and getView is the only reader, so the caller must call
     * notifyDataSetChanged before the highlight moves on screen.
     */
    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public int getCount() {
        return consultores.size();
    }

    @Override
    public Object getItem(int position) {
        return consultores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a row already built is reused rather than inflated again.
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ConsultorVenda c = consultores.get(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(c.getNomeConsultorVenda());
        ((TextView) v.findViewById(android.R.id.text2)).setText(c.getStatus());
        // The background is set in both cases because a recycled row keeps its old colour; without
        // the TRANSPARENT branch, grey would show on rows that are not selected.
        v.setBackgroundColor(position == selectedItemPosition ? Color.LTGRAY : Color.TRANSPARENT);
        return v;
    }
}
