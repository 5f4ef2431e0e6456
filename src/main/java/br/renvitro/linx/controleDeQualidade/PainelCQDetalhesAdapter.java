/*
 * Feeds an expandable list with one service order's quality-control details, one group per
 * checklist: order requests, revision, courtesy and, only when it has entries, washing. Every
 * callback maps group positions 0 to 3 to these lists in the same fixed order, so the washing
 * group can only sit last. Headers expand as soon as they are drawn, and each child row shows an
 * item's description, a yes/no mark and its remark.
 */
package br.renvitro.linx.controleDeQualidade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.renvitro.linx.R;
import br.linx.dmscore.model.controlequalidade.painel.DetalhesOSPainel;
import br.linx.dmscore.model.controlequalidade.painel.DetalhesOSPainelItem;

public class PainelCQDetalhesAdapter extends BaseExpandableListAdapter {
	LayoutInflater layoutInflater;
	private Context context;
	private DetalhesOSPainel itens;

	public PainelCQDetalhesAdapter(Context context, DetalhesOSPainel itens) {
		this.context = context;
		this.itens = itens;
	}

	@Override
	public int getGroupCount() {
		// The washing group is added only when its list is non-empty; with no washing items the
		// count is 3 and positions stop at 2.
		return itens.getLavagem().size() > 0 ? 4 : 3;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0 ? itens.getSolicitacoes().size() : groupPosition == 1 ? itens.getRevisao().size()
				: groupPosition == 2 ? itens.getCortesia().size() : itens.getLavagem().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupPosition == 0 ? itens.getSolicitacoes() : groupPosition == 1 ? itens.getRevisao()
				: groupPosition == 2 ? itens.getCortesia() : itens.getLavagem();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition == 0 ? "Solicitações da Ordem de Serviço" : groupPosition == 1 ? "Checklist de Revisão"
				: groupPosition == 2 ? "Checklist de Cortesia" : "Solicitação de Lavagem";
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		// Two header layouts exist, so the list recycles each one only for a group of the same
		// type.
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Type 1 is the revision group with no items, which gets the empty-state header; every
		// other group is type 0.
		return groupPosition == 1 && itens.getRevisao().size() == 0 ? 1 : 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Because of getGroupCount, position 3 is reached only when washing has items.
		if (groupPosition != 3 || itens.getLavagem().size() != 0) {
			if (convertView == null) {
				layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// The layout is picked only when nothing is recycled; getGroupType keeps recycled
				// views of the same variant.
				if (groupPosition == 1 && itens.getRevisao().size() == 0) {
					convertView = layoutInflater.inflate(R.layout.controle_qualidade_painel_detalhes_item_group_vazio,
							null);
				} else {
					convertView = layoutInflater.inflate(R.layout.controle_qualidade_painel_detalhes_item_group, null);
				}
			}
			TextView tvTitulo = (TextView) convertView.findViewById(R.id.tv_titulo);
			TextView tvSim = (TextView) convertView.findViewById(R.id.tv_sim);
			TextView tvNao = (TextView) convertView.findViewById(R.id.tv_nao);
			tvTitulo.setText((String) getGroup(groupPosition));
			// Requests and washing label their columns yes/no, while the two checklists use
			// OK/NOK.
			tvSim.setText(groupPosition == 0 || groupPosition == 3 ? "Sim" : "OK");
			tvNao.setText(groupPosition == 0 || groupPosition == 3 ? "Não" : "NOK");
			((ExpandableListView) parent).expandGroup(groupPosition);
		} else {
			return null;
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView.
		layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = layoutInflater.inflate(R.layout.controle_qualidade_painel_detalhes_item, null);
		// Situacao 'S' or 'X' marks the yes column and 'N' the no column; any other value leaves
		// both blank.
		DetalhesOSPainelItem item;
		if(groupPosition == 0){
			item = itens.getSolicitacoes().get(childPosition);
		} else if(groupPosition == 1) {
			item = itens.getRevisao().get(childPosition);
		} else if(groupPosition == 2){
			item = itens.getCortesia().get(childPosition);
		} else {
			item = itens.getLavagem().get(childPosition);
		}

		((TextView)itemView.findViewById(R.id.tv_titulo)).setText(item.getDescricao().replace("\r\n", ""));
		((TextView) itemView.findViewById(R.id.tv_sim)).setText(item.getSituacao() == 'S' || item.getSituacao() == 'X' ? "X" : "");
		((TextView) itemView.findViewById(R.id.tv_nao)).setText(item.getSituacao() == 'N' ? "X" : "");
		((TextView) itemView.findViewById(R.id.tv_observacao)).setText(item.getObservacao() != null ? item.getObservacao().replace("\r\n", "") : "");

		return itemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are display-only.
		return false;
	}

}
