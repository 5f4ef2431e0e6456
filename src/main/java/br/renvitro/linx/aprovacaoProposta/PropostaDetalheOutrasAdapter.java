/*
 * Feeds a ListView with one row per OutraReceitaDespesa, showing its sign, its description and its
 * value formatted as currency. A row view is inflated only when the ListView offers none to
 * recycle. Its three TextViews are then cached in a ViewHolder set as the view's tag, which later
 * calls read back instead of looking the views up again. The list from the constructor is kept by
 * reference, so the rows follow its current contents.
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

import linx.lib.model.aprovacaoProposta.OutraReceitaDespesa;
import linx.lib.util.TextFormatter;

public class PropostaDetalheOutrasAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<OutraReceitaDespesa> despesasReceitasOutras;

	static class ViewHolder {
		public TextView tv_aprovaco_proposta_outras_sinal;	
		public TextView tv_aprovaco_proposta_outras_descricao;		
		public TextView tv_aprovaco_proposta_outras_valor;
	}
	
	public PropostaDetalheOutrasAdapter(Context context, List<OutraReceitaDespesa> listaDespesasReceitasOutras) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.despesasReceitasOutras = listaDespesasReceitasOutras;
	}

	@Override
	public int getCount() {
		return despesasReceitasOutras.size();
	}

	@Override
	public Object getItem(int position) {
		return despesasReceitasOutras.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.aprovacao_proposta_outras_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_aprovaco_proposta_outras_sinal = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_outras_sinal);
			viewHolder.tv_aprovaco_proposta_outras_descricao = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_outras_descricao);
			viewHolder.tv_aprovaco_proposta_outras_valor = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_outras_valor);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row was built by the branch above, so its tag holds this ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		OutraReceitaDespesa orc = (OutraReceitaDespesa) getItem(position);
		
		// The sign and the description are set as given; only the value is formatted as currency.
		viewHolder.tv_aprovaco_proposta_outras_sinal.setText(orc.getSinalOutras());
		viewHolder.tv_aprovaco_proposta_outras_descricao.setText(orc.getDescricaoOutras());
		viewHolder.tv_aprovaco_proposta_outras_valor.setText(TextFormatter.formatCurrency(orc.getValorOutras()));
		
		return convertView;
	}

}
