/*
 * Feeds a ListView with rows of unsold parts, each row showing a part's description and its
 * quantity as text. The count, items and ids all come straight from the list given to the
 * constructor, so an item's id is simply its position. getView inflates the row layout and fills
 * both text views from the item at that position.
 */
package br.renvitro.linx.relatorio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.List;

import linx.lib.model.relatorio.PecasNaoVendidasQuantidade;

/**
 * Reads the list it was given and never changes it, so the caller decides how many rows appear,
 * for example by passing a sublist.
 */
public class PecasNaoVendidasAdapter extends BaseAdapter {

    private Context context;
    private List<PecasNaoVendidasQuantidade> pecasNaoVendidasList;
    private TextView tvDescricaoPeca;
    private TextView tvQuantidadePeca;
    private LayoutInflater inflater;

    public PecasNaoVendidasAdapter(Context context, List<PecasNaoVendidasQuantidade> pecasNaoVendidasList) {
        this.context = context;
        this.pecasNaoVendidasList = pecasNaoVendidasList;
        this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public int getCount() {
        return pecasNaoVendidasList.size();
    }

    @Override
    public Object getItem(int position) {
        return pecasNaoVendidasList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Each call inflates a fresh row rather than using the view passed in. The two TextView
        // fields only point at the most recently built row.
        view = inflater.inflate( R.layout.pecas_nao_vendidas_adapter, null );
        tvDescricaoPeca = (TextView) view.findViewById(R.id.tv_descricao_peca_adapter);
        tvQuantidadePeca = (TextView) view.findViewById(R.id.tv_quantidade_peca_adapter);

        tvDescricaoPeca.setText(pecasNaoVendidasList.get(position).getDescricao());
        // The quantity goes through String.valueOf so that setText receives text rather than a
        // number.
        tvQuantidadePeca.setText(String.valueOf(pecasNaoVendidasList.get(position).getQuantidade()));

        return view;
    }
}
