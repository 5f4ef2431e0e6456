/*
 * Supplies the rows of a list of quality-control maintenance requests. It fills each row with the
 * request number, description and a Sim/Não/N/A status. It colors the row by whether it is
 * selected or has a status. A tap on a row sends the request number to the callback interface. The
 * owner marks the selection with setItemSelected and swaps data with setSolicitacoes, and each of
 * these refreshes the list.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.R;
import br.linx.dmscore.model.controlequalidade.manutencaochecklist.SolicitacoesManutencaoCQ;

import java.util.ArrayList;

public class SolicitacoesCQAdapter extends BaseAdapter {

	public static final String COR_SOLICITACAO_SELECIONADA = "#E9F5F8";

	private LayoutInflater inflater;
	private ArrayList<SolicitacoesManutencaoCQ> SolicitacoesManutencaoCQList;
	/**
	 * -1 means no row is highlighted until setItemSelected is called.
	 */
	private int nroSolicitacaoSelecionada = -1;
    /**
     * Receives the request number of a tapped row. When it is null, taps do nothing.
     */
    ManutencaoChecklistCQInterface manutencaoChecklistCQInterface;

	public SolicitacoesCQAdapter(ArrayList<SolicitacoesManutencaoCQ> SolicitacoesManutencaoCQ, ManutencaoChecklistCQInterface manutencaoChecklistCQInterface,
                                 Activity act) {

		if (act == null)
			return;

		// The list is kept by reference. setSolicitacoes changes it in place, so the caller's list
		// sees those changes.
		this.SolicitacoesManutencaoCQList = SolicitacoesManutencaoCQ;
		this.manutencaoChecklistCQInterface = manutencaoChecklistCQInterface;

		this.inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getNroSolicitacaoSelecionada(){
		return nroSolicitacaoSelecionada;
	}

	public void setSolicitacoes(ArrayList<SolicitacoesManutencaoCQ> SolicitacoesManutencaoCQList) {
		// Copies the input first, so passing the adapter's own list does not empty it when clear
		// runs.
		ArrayList<SolicitacoesManutencaoCQ> novasSolicitacoes = new ArrayList<SolicitacoesManutencaoCQ>(SolicitacoesManutencaoCQList);
		this.SolicitacoesManutencaoCQList.clear();
		this.SolicitacoesManutencaoCQList.addAll(novasSolicitacoes);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.SolicitacoesManutencaoCQList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.SolicitacoesManutencaoCQList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the request number as the row id.
		return this.SolicitacoesManutencaoCQList.get(position)
				.getNroSolicitacao();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			v = inflater.inflate(R.layout.controle_qualidade_manutencao_checklist_item, parent, false);
		}

		v.setBackgroundColor(Color.TRANSPARENT);

		final ViewHolder holder = new ViewHolder();
		holder.id = (TextView) v
				.findViewById(R.id.tvCodigoSolicitacaoItemCQ);
		holder.descricao = (TextView) v
				.findViewById(R.id.tvDescricaoSolicitacaoItemCQ);
        holder.situacao = (TextView) v
                .findViewById(R.id.tvSituacaoSolicitacaoItemCQ);
        holder.itemLinearLayout = (LinearLayout) v.findViewById(R.id.llItem_solicitacaoCQ);
		

		v.setTag(holder);

		final SolicitacoesManutencaoCQ solicitacao = (SolicitacoesManutencaoCQ) getItem(position);

		holder.id.setText(String.valueOf(solicitacao.getNroSolicitacao()));
		holder.descricao.setText(solicitacao.getDesSolicitacao());
        String situacao = solicitacao.getSituacao();
        // "S" shows as Sim, "N" as Não and any other value as N/A. A null status hides the field.
        if (situacao != null){
            if(situacao.equals("S"))
                situacao = "Sim";
            else if (situacao.equals("N"))
                situacao = "Não";
            else situacao = "N/A";
            holder.situacao.setVisibility(View.VISIBLE);
            holder.situacao.setText(situacao);
        }else{
            holder.situacao.setVisibility(View.GONE);
        }

		// Selection wins over status: a selected row gets the highlight color, otherwise a row
		// with a status is light gray.
		if (solicitacao.getNroSolicitacao() == nroSolicitacaoSelecionada){
			v.setBackgroundColor(Color.parseColor(COR_SOLICITACAO_SELECIONADA));
        }else{
		    if (solicitacao.getSituacao() != null)
				v.setBackgroundColor(Color.LTGRAY);
			else v.setBackgroundColor(Color.TRANSPARENT);
		}

		
		// Set again on every bind, so a recycled view always reports the request at its current
		// position.
		holder.itemLinearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (manutencaoChecklistCQInterface != null){
                    manutencaoChecklistCQInterface.onItemClicked(solicitacao.getNroSolicitacao());
                }
            }
        });

		return v;
	}

	/**
	 * Stores the number and refreshes the list, so getView highlights the matching row and clears
	 * the previous one.
	 */
	public void setItemSelected(int nroSolicitacao){
		nroSolicitacaoSelecionada = nroSolicitacao;
		SolicitacoesCQAdapter.this.notifyDataSetChanged();
	}

    private static class ViewHolder {
		public TextView id;
		public TextView descricao;
        public TextView situacao;
        public LinearLayout itemLinearLayout;
	}
}
