/*
 * Pairs a description with a quantity and can be built two ways: by Gson through the no-arg
 * constructor and the annotations, or from an org.json object. Both paths use the same key names.
 */
package linx.lib.model.relatorio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class PecasNaoVendidasQuantidade {
	
	@Expose
	@SerializedName("Descricao")
	private String descricao;
	@Expose
	@SerializedName("Quantidade")
	private int quantidade;
	
	private static class PecasNaoVendidasQuantidadeKeys {
		private static final String DESCRICAO = "Descricao";
		private static final String QUANTIDADE = "Quantidade";
	}
	
	public PecasNaoVendidasQuantidade() { };
	
	/**
	 * Each key is optional, so a missing one leaves descricao null or quantidade 0. A present
	 * Quantidade that cannot be read as an int makes getInt throw.
	 */
	public PecasNaoVendidasQuantidade(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has(PecasNaoVendidasQuantidadeKeys.DESCRICAO)) {
			setDescricao(jsonObject.getString(PecasNaoVendidasQuantidadeKeys.DESCRICAO));
		}
		
		if (jsonObject.has(PecasNaoVendidasQuantidadeKeys.QUANTIDADE)) {
			setQuantidade(jsonObject.getInt(PecasNaoVendidasQuantidadeKeys.QUANTIDADE));
		}
	}
	
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public int getQuantidade() {
		return quantidade;
	}
	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}
}
