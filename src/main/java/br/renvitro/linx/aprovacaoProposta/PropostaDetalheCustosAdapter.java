/*
 * Feeds a ListView with one row per Custo, showing its sign, its description, its present value
 * and its historical value, with the two values formatted as currency. Rows are recycled: a view
 * is inflated only when none is offered, and its four TextViews are cached in a ViewHolder kept as
 * the view's tag. The list passed to the constructor is kept by reference, so the count and the
 * items track its current contents.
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

import linx.lib.model.aprovacaoProposta.Custo;
import linx.lib.util.TextFormatter;

public class PropostaDetalheCustosAdapter extends BaseAdapter  {
	
	private LayoutInflater inflater;
	private List<Custo> custoProposta;

	static class ViewHolder {
		public TextView tv_aprovaco_proposta_custo_sinal;	
		public TextView tv_aprovaco_proposta_custo_descricao;
		public TextView tv_aprovaco_proposta_custo_presente;
		public TextView tv_aprovaco_proposta_custo_historico;
	}
	
	public PropostaDetalheCustosAdapter(Context context, List<Custo> listaCustoProposta) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.custoProposta = listaCustoProposta;
	}

	@Override
	public int getCount() {
		return custoProposta.size();
	}

	@Override
	public Object getItem(int position) {
		return custoProposta.get(position);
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
			convertView = inflater.inflate(R.layout.aprovacao_proposta_custos_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_aprovaco_proposta_custo_sinal = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_custo_sinal);
			viewHolder.tv_aprovaco_proposta_custo_descricao = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_custo_descricao);
			viewHolder.tv_aprovaco_proposta_custo_presente = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_custo_presente);
			viewHolder.tv_aprovaco_proposta_custo_historico = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_custo_historico);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row was built by the branch above, so its tag holds this ViewHolder with
			// all four views already looked up.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Custo ct = (Custo) getItem(position);
		
		// The sign and the description are shown as given; only the present and historical values
		// go through formatCurrency.
		viewHolder.tv_aprovaco_proposta_custo_sinal.setText(ct.getSinalCusto());
		viewHolder.tv_aprovaco_proposta_custo_descricao.setText(ct.getDescricaoCusto());
		viewHolder.tv_aprovaco_proposta_custo_presente.setText(TextFormatter.formatCurrency(ct.getValorPresente()));
		viewHolder.tv_aprovaco_proposta_custo_historico.setText(TextFormatter.formatCurrency(ct.getValorHistorico()));
		
		return convertView;
	}

}
