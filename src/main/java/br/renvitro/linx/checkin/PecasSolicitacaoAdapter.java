/*
 * List adapter for part request items. Each row shows the public part code, description and unit
 * price. It also shows either a red "Sem estoque" note with the add button hidden, or the original
 * quantity with the add button shown. Rows are recycled through a ViewHolder kept in the view tag,
 * and the add button forwards its item to OnItemChangePecasListener.onAddItem.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.List;

import linx.lib.model.checkin.ItemSolicitacao;

public class PecasSolicitacaoAdapter extends BaseAdapter  {
	
	public static final int LIST_SEARCH_RESULT = 1;
	public static final int LIST_ITEM_SELECTED = 2;
	
	private LayoutInflater inflater;
	private List<ItemSolicitacao> itens; 

	private OnItemChangePecasListener listener;

	public PecasSolicitacaoAdapter(Context context, List<ItemSolicitacao> itens,
			OnItemChangePecasListener listener) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itens = itens;
		this.listener = listener;
	}
	
	public LayoutInflater getInflater() {
		return inflater;
	}
	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	public List<ItemSolicitacao> getItens() {
		return itens;
	}
	public void setItens(List<ItemSolicitacao> itens) {
		this.itens = itens;
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public Object getItem(int pos) {
		return itens.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Positions double as ids, so an id does not follow an item when the list changes.
		return pos;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup vg) {
		ViewHolder vh;
		
		// A row is inflated only when there is no view to recycle; the ViewHolder stored as its
		// tag saves the findViewById lookups on reuse.
		if (v == null) {
			v = inflater.inflate(R.layout.checkin_solicitacao_peca_child, null);

			vh = new ViewHolder();
			vh.tvCodigo = (TextView) v.findViewById(R.id.tvCodigoSolicitacaoItemCheckin);
			vh.tvDescricao = (TextView) v.findViewById(R.id.tvDescricaoSolicitacaoItemCheckin);
			vh.tvSemEstoque = (TextView) v.findViewById(R.id.tvSemEstoque);
			vh.tvValorUnitario = (TextView) v.findViewById(R.id.tvValorUnitarioSolicitacaoItemCheckin);
			vh.ibAction = (ImageButton) v.findViewById(R.id.ibActionItemSolicitacaoCheckin);
			
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		
		final ItemSolicitacao itemSolicitacao = itens.get(pos);
		vh.ibAction.setImageResource(R.drawable.content_new);
		vh.tvCodigo.setText(itemSolicitacao.getCodigoPecaPublico());
        vh.tvDescricao.setText(itemSolicitacao.getDescricaoItem());
        // The value is appended as is after the currency prefix, with no number formatting.
        vh.tvValorUnitario.setText("R$ " + itemSolicitacao.getValorUnitario());
        // getQuantidadeItem is a string parsed as a double, so "0", "0.0" and "0.000" all mark the
        // item out of stock, while the quantity shown otherwise comes from
        // getQuantidadeItemOriginal. Both branches set visibility, text and color, so a recycled
        // row never keeps the state of the item it showed before.
        if (Double.parseDouble(itemSolicitacao.getQuantidadeItem()) == 0){
            vh.ibAction.setVisibility(View.INVISIBLE);
            vh.tvSemEstoque.setText("Sem estoque");
            vh.tvSemEstoque.setTextColor(Color.RED);
        }else {
            String qtdStr = "<b>Qte.:</b> " + itemSolicitacao.getQuantidadeItemOriginal();
            vh.tvSemEstoque.setText(Html.fromHtml(qtdStr));
            vh.tvSemEstoque.setTextColor(Color.DKGRAY);
            vh.ibAction.setVisibility(View.VISIBLE);
        }
		
		// A new listener is set on each bind so a recycled row's button adds the item bound now,
		// not the earlier one; with a null listener the click does nothing.
		vh.ibAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
                    listener.onAddItem(itemSolicitacao);
				}
			}
		});
		return v;
	}

	private static class ViewHolder {
		public TextView tvCodigo;
		public TextView tvDescricao;
		public TextView tvValorUnitario;
		public TextView tvSemEstoque;
		public ImageButton ibAction;
		public int ref;
	}
	
	/**
	 * Of these callbacks, this adapter calls only onAddItem.
	 */
	public interface OnItemChangePecasListener {
		public void onAddItem(ItemSolicitacao itemSolicitacao);
        public void onRemoveItem(ItemSolicitacao itemSolicitacao);
		public void onQuantidadeClick(ItemSolicitacao itemSolicitacao);
	}
}
