package br.renvitro.linx.checkin;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import linx.lib.model.checkin.SolicitacaoPreDeterminada;

/**
 * Spinner adapter showing the descriptions of SolicitacaoPreDeterminada items. In drop-down mode a
 * disabled "SELECIONE" row comes first.
 */
public class SolicitacoesPredeterminadasAdapter extends ArrayAdapter<String> {
	public static final String SPINNER_PLACEHOLDER_TEXT = "SELECIONE";
	private ArrayList<SolicitacaoPreDeterminada> solicitacoes;
	private boolean isDropDown;
	
	SolicitacoesPredeterminadasAdapter(Context context, ArrayList<SolicitacaoPreDeterminada> solicitacoes, boolean isDropDown) { 
		super(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>());
		// Must be set before setSolicitacoes, which reads it to decide whether to add the
		// placeholder.
		this.isDropDown = isDropDown;
		setSolicitacoes(solicitacoes);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	/**
	 * Replaces the whole list. A null list throws at the loop.
	 */
	public void setSolicitacoes(ArrayList<SolicitacaoPreDeterminada> solicitacoes) {
		this.solicitacoes = solicitacoes;
		super.clear();
		if (this.isDropDown) {
			super.add(SPINNER_PLACEHOLDER_TEXT);
		}
		for (SolicitacaoPreDeterminada solicitacao: solicitacoes) {
			super.add(solicitacao.getDescricaoSolicitacao());
		}
		notifyDataSetChanged();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The placeholder row cannot be selected.
		if (this.isDropDown &&  position == 0) {
			// Disable the first text of the drop down list
			return false;
		} else {
			// Allow all other items to be selectable
			return true;
		}
	}
	
	/**
	 * In drop-down mode position counts the placeholder as row 0, so position 1 returns the first
	 * item and position 0 throws.
	 */
	public SolicitacaoPreDeterminada getSolicitacao(int position) {
		return this.solicitacoes.get(this.isDropDown ? position-1 : position);
	}
}
