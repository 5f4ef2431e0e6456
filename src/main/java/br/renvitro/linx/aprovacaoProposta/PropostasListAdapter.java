/*
 * Adapts a list of Proposta that it reads directly rather than copying, so changes made by the
 * list's owner show after notifyDataSetChanged. getView reuses a recycled row when one is given
 * and otherwise inflates the list-item layout, then sets all four text fields.
 */
package br.renvitro.linx.aprovacaoProposta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.List;

import linx.lib.model.aprovacaoProposta.Proposta;
import linx.lib.util.TextFormatter;

/**
 * Rows of the proposal list: code and date, customer, vehicle and sale value.
 */
public class PropostasListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The caller's list is read on every count and bind.
     */
    private final List<Proposta> propostas;

    public PropostasListAdapter(Context context, List<Proposta> propostas) {
        this.inflater = LayoutInflater.from(context);
        this.propostas = propostas;
    }

    @Override
    public int getCount() {
        return propostas.size();
    }

    @Override
    public Proposta getItem(int position) {
        return propostas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row needs no reset, because each of the four fields is set again below.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.aprovacao_proposta_lista_item, parent, false);
        Proposta p = propostas.get(position);
        ((TextView) v.findViewById(R.id.tv_proposta_lista_codigo)).setText(
                "Proposta " + p.getCodigoProposta() + " - " + TextFormatter.formatDate(p.getDataProposta()));
        ((TextView) v.findViewById(R.id.tv_proposta_lista_cliente)).setText(p.getNomeCliente());
        ((TextView) v.findViewById(R.id.tv_proposta_lista_veiculo)).setText(p.getVeiculo());
        ((TextView) v.findViewById(R.id.tv_proposta_lista_valor)).setText(TextFormatter.formatCurrency(p.getValorVenda()));
        return v;
    }
}
