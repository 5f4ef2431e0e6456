/*
 * Adapts a list of service-order items for display, inflating one valorizacao_os_item row per
 * entry and filling ten text fields from the matching ItemOrdemServico. Items arrive through the
 * list constructor, the setter, or the add methods, which can also build them from a JSONArray.
 * None of these calls notifyDataSetChanged, so the caller must do that afterwards. totalRegistros
 * and selectedItemPosition are only stored for callers and do not affect what getCount or getView
 * return.
 */
package br.renvitro.linx.controleDeQualidade;

import android.content.Context;
import android.graphics.Color;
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

public class ItemConsultarOSCQAdapter extends BaseAdapter {
    private ArrayList<ItemOrdemServico> itensOrdemServico;
    public LayoutInflater inflater;
    /**
     * A value of -1 means no row is selected.
     */
    private int selectedItemPosition;
    /**
     * A count supplied by the caller, separate from the number of loaded items.
     */
    private int totalRegistros;

    public ArrayList<ItemOrdemServico> getItensOrdemServico() {
        return itensOrdemServico;
    }

    public void setItensOrdemServico(ArrayList<ItemOrdemServico> itensOrdemServico) {
        this.itensOrdemServico = itensOrdemServico;
    }

    /**
     * Starts with an empty list, so getCount returns 0 before any data arrives.
     */
    public ItemConsultarOSCQAdapter(Context context){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedItemPosition = -1;
        this.itensOrdemServico = new ArrayList<>();
        this.totalRegistros = 0;
    }

    public ItemConsultarOSCQAdapter(Context context, ArrayList<ItemOrdemServico> itensOrdemServico){
        this(context);
        setItensOrdemServico(itensOrdemServico);
        // Total equals the list size at construction, so five items give 5; later additions do not
        // update it.
        setTotalRegistros(itensOrdemServico.size());
    }

    public ItemConsultarOSCQAdapter(Context context, int totalRegistros){
        this(context);
        setTotalRegistros(totalRegistros);
    }


    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public int getCount() {
        return itensOrdemServico.size();
    }

    @Override
    public Object getItem(int position) {
        return itensOrdemServico.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when items are added in front or
        // removed.
        return position;
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }

    public void addItemOrdemServico(ItemOrdemServico itemOrdemServico){
        // Null items are skipped, and a list set to null through the setter is recreated here
        // before adding.
        if(itemOrdemServico != null){
            if(this.itensOrdemServico == null){
                this.itensOrdemServico = new ArrayList<>();
            }
            this.itensOrdemServico.add(itemOrdemServico);
        }
    }

    public void addListaItens(JSONArray listaItensOrdemServico) throws JSONException {
        if(listaItensOrdemServico != null){
            // ItemOrdemServico converts each JSON object. A JSONException stops the loop, and any
            // earlier elements stay added.
            for (int x = 0; x < listaItensOrdemServico.length(); x++){
                addItemOrdemServico(new ItemOrdemServico(listaItensOrdemServico.getJSONObject(x)));
            }
        }
    }

    public void addListaItens(List<ItemOrdemServico> itensDaLista) {
        this.itensOrdemServico.addAll(itensDaLista);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // New rows are inflated without a parent. Reused rows get a transparent background so that
        // a color set during an earlier use does not carry over.
        if(view == null){
            view = inflater.inflate(R.layout.valorizacao_os_item, (ViewGroup) null);
        }else{
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // Every field is looked up again on each call, because no view holder caches the lookups.
        TextView tvCodigoItem = (TextView) view.findViewById(R.id.tvCodigoItem);
        TextView tvDescricaoItem = (TextView) view.findViewById(R.id.tvDescricaoItem);
        TextView tvDataItem = (TextView) view.findViewById(R.id.tvDataItem);
        TextView tvSolicitanteItem = (TextView) view.findViewById(R.id.tvSolicitanteItem);
        TextView tvQuantidadeItem = (TextView) view.findViewById(R.id.tvQuantidadeItem);
        TextView tvValorUnitarioItem = (TextView) view.findViewById(R.id.tvValorUnitarioItem);
        TextView tvPorcentagemDescontoItem = (TextView) view.findViewById(R.id.tvPorcentagemDescontoItem);
        TextView tvValorDescontoItem = (TextView) view.findViewById(R.id.tvValorDescontoItem);
        TextView tvValorImpostoItem = (TextView) view.findViewById(R.id.tvValorImpostoItem);
        TextView tvTotalItem = (TextView) view.findViewById(R.id.tvTotalItem);

        tvCodigoItem.setText((itensOrdemServico.get(position).getCodigo()));
        tvDescricaoItem.setText((itensOrdemServico.get(position).getDescricao()));
        tvDataItem.setText((itensOrdemServico.get(position).getData()));
        tvSolicitanteItem.setText((itensOrdemServico.get(position).getSolicitante()));
        tvQuantidadeItem.setText((itensOrdemServico.get(position).getQuantidade()));
        tvValorUnitarioItem.setText((itensOrdemServico.get(position).getValorUnitario()));
        tvPorcentagemDescontoItem.setText((itensOrdemServico.get(position).getPorcentagemDesconto()));
        tvValorDescontoItem.setText((itensOrdemServico.get(position).getValorDesconto()));
        tvValorImpostoItem.setText((itensOrdemServico.get(position).getValorImposto()));
        tvTotalItem.setText((itensOrdemServico.get(position).getTotalItem()));


        return view;
    }
}
