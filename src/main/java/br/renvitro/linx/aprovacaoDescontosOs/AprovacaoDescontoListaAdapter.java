package br.renvitro.linx.aprovacaoDescontosOs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.List;

import linx.lib.model.Aprovacao;

/**
 * List adapter that shows each Aprovacao as a row with the order code, client, vehicle, requester,
 * issue date and plate. Rows are recycled through a ViewHolder kept in the view tag, so
 * findViewById runs only when a row is first inflated. One position can be marked through
 * setSelectedIndex, and getView paints that row with a dark background and white text. Every other
 * row gets the default colors back, because a recycled view keeps the colors of the row it last
 * showed.
 */
public class AprovacaoDescontoListaAdapter extends BaseAdapter {

    // prevents creation of multiple findViewById objects.
    private static class ViewHolder {
        public TextView tvCodigoOs;
        public TextView tvCliente;
        public TextView tvVeiculo;
        public TextView tvSolicitante;
        public TextView tvData;
        public TextView tvPlaca;
        public boolean selecionado;
        public int ref;
    }

    // Dados do adapter
    private List<Aprovacao> itensDesconto;
    private Context context;
    /**
     * Null means no row is marked; setSelectedIndex does not refresh the list, so the new mark
     * shows only on the next getView.
     */
    private Integer selectedIndex;

    /**
     * The list is kept by reference, not copied, so the count and the rows follow later changes
     * the caller makes to it.
     */
    public AprovacaoDescontoListaAdapter(Context contexto, List<Aprovacao> itens) {
        context = contexto;
        itensDesconto = itens;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Aprovacao aprovacao = itensDesconto.get(position);

        ViewHolder holder;
        // Se nao tem view, infla nova view e cria holder, caso contrario recupera das tag da view
        if (convertView == null) {
            v = inflater.inflate(R.layout.aprovacao_desconto_lista_item, parent, false);

            holder = new ViewHolder();
            // Pega referencias dos textview na view
            holder.tvCodigoOs = (TextView) v.findViewById(R.id.tv_aprovacao_desconto_lista_os);
            holder.tvCliente = (TextView) v.findViewById(R.id.tv_aprovacao_desconto_lista_cliente);
            holder.tvVeiculo = (TextView) v.findViewById(R.id.tv_aprovacao_desconto_lista_veiculo);
            holder.tvSolicitante = (TextView) v.findViewById(R.id.tv_aprovacao_desconto_lista_solicitante);
            holder.tvData = (TextView) v.findViewById(R.id.tv_aprovacao_desconto_lista_data);
            holder.tvPlaca = (TextView) v.findViewById(R.id.tv_aprovacao_desconto_lista_placa);

            // Guarda todas as referencias da view no holder
            v.setTag(holder);
        } else {
            v = convertView;
            // Nao chama findViewId novamente, pois itens ja foram armazenados na primeira vez
            holder = (ViewHolder) v.getTag();
        }

        // The null check comes first because comparing a null Integer with an int unboxes it and
        // throws. The row root must be a LinearLayout, and each child of a nested LinearLayout
        // must be a TextView, or the cast throws ClassCastException. Only direct TextView children
        // and one nested level are recoloured.
        if (selectedIndex != null && selectedIndex == position) {
            v.setBackgroundColor(context.getResources().getColor(R.color.blue_dark_vw));
            for (int i = 0; i < ((LinearLayout) v).getChildCount(); i++) {
                if (((LinearLayout) v).getChildAt(i) instanceof TextView) {
                    TextView tv = (TextView) ((LinearLayout) v).getChildAt(i);
                    tv.setTextColor(Color.WHITE);
                } else if (((LinearLayout) v).getChildAt(i) instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) ((LinearLayout) v).getChildAt(i);
                    for (int j = 0; j < ll.getChildCount(); j++) {
                        TextView tv = (TextView) ll.getChildAt(j);
                        tv.setTextColor(Color.WHITE);
                    }
                }
            }
        } else {
            v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            for (int i = 0; i < ((LinearLayout) v).getChildCount(); i++) {
                if (((LinearLayout) v).getChildAt(i) instanceof TextView) {
                    TextView tv = ((TextView) (((LinearLayout) v).getChildAt(i)));
                    tv.setTextColor(context.getResources().getColor(R.color.vw_cinza_escuro));
                } else if (((LinearLayout) v).getChildAt(i) instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) ((LinearLayout) v).getChildAt(i);
                    for (int j = 0; j < ll.getChildCount(); j++) {
                        TextView tv = (TextView) ll.getChildAt(j);
                        tv.setTextColor(context.getResources().getColor(R.color.vw_cinza_escuro));
                    }
                }
            }
        }

        // Text is bound on every call, for new and recycled views alike, so a reused view never
        // keeps the previous row's data.
        holder.tvCodigoOs.setText(aprovacao.getCodigoOs());
        holder.tvCliente.setText(aprovacao.getNomeCliente());
        holder.tvVeiculo.setText(aprovacao.getVeiculo());
        holder.tvSolicitante.setText(aprovacao.getNomeConsultor());
        holder.tvData.setText(aprovacao.getDataEmissaoOS());
        holder.tvPlaca.setText(aprovacao.getPlaca());

        return v;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        return itensDesconto.size();
    }

    @Override
    public Aprovacao getItem(int position) {
        return itensDesconto.get(position);
    }

    /**
     * The id is the position itself, so ids shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
