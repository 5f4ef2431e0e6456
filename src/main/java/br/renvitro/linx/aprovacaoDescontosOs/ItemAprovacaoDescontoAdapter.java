/*
 * Read-only adapter that shows service-order items, one row per ItemOrdemServico with code,
 * description, date, requester, quantity, unit value, discount percent and value, tax and total.
 * Items come from a constructor list, from a JSON array parsed entry by entry, or from a list
 * appended in one call. getCount is exactly the list size, with no extra row.
 */
package br.renvitro.linx.aprovacaoDescontosOs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.valorizacaoOs.ItemOrdemServico;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Objeto do listView de Buscar Item Desconto Activity
 */
public class ItemAprovacaoDescontoAdapter extends BaseAdapter {
    /**
     * Set from the context's layout inflater service and used only to inflate new rows.
     */
    public LayoutInflater inflater; // recebe a referência para o serviço
    /**
     * Starts at -1 in the constructor and changes only through setSelectedItemPosition.
     */
    @SuppressWarnings("unused")
    private int selectedItemPosition; // posição do item
    /**
     * Set by the constructors and the setter; getCount does not use it.
     */
    private int totalRegistros; // total de registros
    /**
     * Backing list for every row; getView and getItem read it by position.
     */
    private ArrayList<ItemOrdemServico> itensOrdemServico;

    public ArrayList<ItemOrdemServico> getItensOrdemServico() {
        return itensOrdemServico;
    }

    /**
     * Stores the caller's reference; a null list here is rebuilt by addItemOrdemServico on the
     * next add.
     */
    public void setItensOrdemServico(ArrayList<ItemOrdemServico> itensOrdemServico) {
        this.itensOrdemServico = itensOrdemServico;
    }


    /**
     * Inicialização do context de service
     * 
     * @param context
     */
    public ItemAprovacaoDescontoAdapter(Context context) {

        // The constructor starts an empty list, so getCount is 0 until items are added.
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedItemPosition = -1;
        this.itensOrdemServico = new ArrayList<ItemOrdemServico>();
        this.totalRegistros = 0;

    }

    /**
     * Cria um objeto de Adaptador de listView entre o getContext e o
     * itensOrdemServico
     * 
     * @param context
     * @param itensOrdemServico
     */
    public ItemAprovacaoDescontoAdapter(Context context,
                                        ArrayList<ItemOrdemServico> itensOrdemServico) {
        // A null list fails at size(); otherwise totalRegistros equals the number of items given.
        this(context);
        this.setItensOrdemServico(itensOrdemServico);
        this.setTotalRegistros(itensOrdemServico.size());

    }

    /**
     * Cria um objeto de Adaptador de listView entre o getContext e o
     * totalRegistros
     * 
     * @param context
     * @param totalRegistros
     */
    public ItemAprovacaoDescontoAdapter(Context context, int totalRegistros) {
        // The list stays empty whatever the total is, so no row shows until items are added.
        this(context);
        this.setTotalRegistros(totalRegistros);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public int getCount() {
       
        // With no extra row, every position from 0 to size minus 1 has an item.
        return this.itensOrdemServico.size();
    }

    /**
     * método utilizado para devolver o item da ordem de servico pela position 
     * @param position
     */
    @Override
    public Object getItem(int position) {
       
        // Returns the element at that position, which getView also uses for its texts.
        return this.itensOrdemServico.get(position);
    }

    @Override
    public long getItemId(int position) {
       
        // The id is the position, so it changes when the list is reordered.
        return position;
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }

    /**
     * Adiciona um item da ordem de serviço
     * 
     * @param itensOrdemServico
     */
    public void addItemOrdemServico(ItemOrdemServico itensOrdemServico) {
        // A null item is skipped, and a null list is recreated first, so adding still works after
        // setItensOrdemServico(null).
        if (itensOrdemServico != null) {
            if (this.itensOrdemServico == null) {
                this.itensOrdemServico = new ArrayList<ItemOrdemServico>();
            }
            this.itensOrdemServico.add(itensOrdemServico);
        }
    }

    /**
     * Adiciona os itens da ordem de serviço do array
     * 
     * @param itensOrdemServico
     * @throws JSONException
     */
    public void addListaItens(JSONArray itensOrdemServico) throws JSONException {
        // A null array adds nothing. If an entry is not a JSON object, getJSONObject throws
        // JSONException and the entries before it stay added.
        if (itensOrdemServico != null) {
            for (int i = 0; i < itensOrdemServico.length(); i++) {
                this.addItemOrdemServico(new ItemOrdemServico(itensOrdemServico.getJSONObject(i)));
            }
        }
    }

    /**
     * Acrescenta na lista todos os itens da lista informada
     * 
     * @param itensOrdemServico
     */
    public void addListaItens(List<ItemOrdemServico> itensOrdemServico) {
        // Unlike addItemOrdemServico, this neither skips null elements nor recreates a null list.
        this.itensOrdemServico.addAll(itensOrdemServico);

    }

    /**
     * Cria uma view por parte dos campos
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // New rows are inflated from the service-order item layout; recycled rows get a
        // transparent background, 0, before being refilled.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.valorizacao_os_item, null);
        } else {
            view = convertView;
            convertView.setBackgroundColor(0);

        }

        // Views are looked up on each bind, with no holder kept on the row.
        TextView codigoItem = (TextView) view.findViewById(R.id.tvCodigoItem);

        TextView descricaoItem = (TextView) view.findViewById(R.id.tvDescricaoItem);

        TextView dataItem = (TextView) view.findViewById(R.id.tvDataItem);

        TextView solicitanteItem = (TextView) view.findViewById(R.id.tvSolicitanteItem);

        TextView quantidadeItem = (TextView) view.findViewById(R.id.tvQuantidadeItem);

        TextView valorUnitarioItem = (TextView) view.findViewById(R.id.tvValorUnitarioItem);

        TextView porcentagemDescontoItem = (TextView) view.findViewById(R.id.tvPorcentagemDescontoItem);

        TextView valorDescontoItem = (TextView) view.findViewById(R.id.tvValorDescontoItem);

        TextView valorImpostoItem = (TextView) view.findViewById(R.id.tvValorImpostoItem);

        TextView totalItem = (TextView) view.findViewById(R.id.tvTotalItem);

        // Every text is set again from the item at this position, so a recycled row shows none of
        // its previous item.
        codigoItem.setText(this.itensOrdemServico.get(position)
                .getCodigo());

        descricaoItem.setText(this.itensOrdemServico.get(position)
                .getDescricao());

        dataItem.setText(this.itensOrdemServico.get(position)
                .getData());

        solicitanteItem.setText(this.itensOrdemServico.get(position)
                .getSolicitante());

        quantidadeItem.setText(this.itensOrdemServico.get(position)
                .getQuantidade());

        valorUnitarioItem.setText(this.itensOrdemServico.get(position)
                .getValorUnitario());

        porcentagemDescontoItem.setText(this.itensOrdemServico.get(position)
                .getPorcentagemDesconto());

        valorDescontoItem.setText(this.itensOrdemServico.get(position)
                .getValorDesconto());

        valorImpostoItem.setText(this.itensOrdemServico.get(position)
                .getValorImposto());

        totalItem.setText(this.itensOrdemServico.get(position)
                .getTotalItem());

        // The same view is returned whether it was inflated here or recycled.
        return view;
    }
}
