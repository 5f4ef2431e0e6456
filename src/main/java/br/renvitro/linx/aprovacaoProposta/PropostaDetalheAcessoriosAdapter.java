/*
 * Feeds a ListView with one row per Acessorio, showing its description and its value formatted as
 * currency. The list is kept by reference, so getCount and getItem follow whatever the caller's
 * list holds when the view asks. getView inflates a row only when no recycled view is offered, and
 * it keeps the row's two TextViews in a ViewHolder stored as the view's tag, so recycled rows skip
 * the findViewById lookups.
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

import linx.lib.model.aprovacaoProposta.Acessorio;
import linx.lib.util.TextFormatter;

public class PropostaDetalheAcessoriosAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Acessorio> acessorios;

	static class ViewHolder {
		public TextView tv_aprovaco_proposta_acessorios_descricao;	
		public TextView tv_aprovaco_proposta_acessorios_valor;		
	}
	
	public PropostaDetalheAcessoriosAdapter(Context context, List<Acessorio> listaAcessorios) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.acessorios = listaAcessorios;
	}

	@Override
	public int getCount() {
		return acessorios.size();
	}

	@Override
	public Object getItem(int position) {
		return acessorios.get(position);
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
			convertView = inflater.inflate(R.layout.aprovacao_proposta_acessorios_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_aprovaco_proposta_acessorios_descricao = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_acessorios_descricao);
			viewHolder.tv_aprovaco_proposta_acessorios_valor = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_acessorios_valor);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row was built by the branch above, so its tag holds this ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Acessorio a = (Acessorio) getItem(position);
		
		viewHolder.tv_aprovaco_proposta_acessorios_descricao.setText(a.getDescricaoAcessorio());
		viewHolder.tv_aprovaco_proposta_acessorios_valor.setText(TextFormatter.formatCurrency(a.getValorAcessorio()));
		
		return convertView;
	}

}
