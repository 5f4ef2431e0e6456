/*
 * Holds one part record: two codes, a description, a unit value kept as text, and an integer
 * quantity. The JSON constructor requires the four text keys and throws JSONException naming the
 * first missing one. The quantity is optional there and stays 0 when absent. The second
 * constructor sets the same fields directly through the setters.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class Peca {
	private String codigoPeca;

	private String codigoPecaPublico;

	private String descricao;

	/**
	 * Kept as the JSON string, with no numeric parsing.
	 */
	private String valorUnitario;

	private int quantidade;

	/**
	 * JSON key names read by the JSON constructor; QUANTIDADE and QUANTIDADE_DISPONIVEL both feed
	 * the single quantidade field.
	 */
	private static class PecaKeys {
		public static final String CODIGO_PECA = "CodigoPeca";

		public static final String CODIGO_PECA_PUBLICO = "CodigoPecaPublico";

		public static final String DESCRICAO = "Descricao";

		public static final String VALOR_UNITARIO = "ValorUnitario";

		public static final String QUANTIDADE = "Quantidade";

		public static final String QUANTIDADE_DISPONIVEL = "QtdDisponivel";
	}

	public Peca(JSONObject jsonObject) throws JSONException {

		// The presence checks run in field order, so an object lacking both CodigoPeca and
		// Descricao reports only CodigoPeca.
		if (!jsonObject.has(PecaKeys.CODIGO_PECA)) { throw new JSONException(
				"Missing key: \"" + PecaKeys.CODIGO_PECA + "\"."); }
		setCodigoPeca(jsonObject.getString(PecaKeys.CODIGO_PECA));

		if (!jsonObject.has(PecaKeys.CODIGO_PECA_PUBLICO)) { throw new JSONException(
				"Missing key: \"" + PecaKeys.CODIGO_PECA_PUBLICO + "\"."); }
		setCodigoPecaPublico(jsonObject.getString(PecaKeys.CODIGO_PECA_PUBLICO));

		if (!jsonObject.has(PecaKeys.DESCRICAO)) { throw new JSONException(
				"Missing key: \"" + PecaKeys.DESCRICAO + "\"."); }
		setDescricao(jsonObject.getString(PecaKeys.DESCRICAO));

		if (!jsonObject.has(PecaKeys.VALOR_UNITARIO)) { throw new JSONException(
				"Missing key: \"" + PecaKeys.VALOR_UNITARIO + "\"."); }
		setValorUnitario(jsonObject.getString(PecaKeys.VALOR_UNITARIO));

		if (jsonObject.has(PecaKeys.QUANTIDADE)) {
			setQuantidade(jsonObject.getInt(PecaKeys.QUANTIDADE));
		}
		// Read after Quantidade, so when both keys are present QtdDisponivel wins: {"Quantidade":
		// 3, "QtdDisponivel": 7} leaves quantidade at 7.
		if (jsonObject.has(PecaKeys.QUANTIDADE_DISPONIVEL)) {
			setQuantidade(jsonObject.getInt(PecaKeys.QUANTIDADE_DISPONIVEL));
		}
	}

	public Peca(String codigoPeca, String codigoPecaPublico, String descricao,
			String valorUnitario, int quantidade) throws JSONException {
		setCodigoPeca(codigoPeca);
		setCodigoPecaPublico(codigoPecaPublico);
		setDescricao(descricao);
		setValorUnitario(valorUnitario);
		setQuantidade(quantidade);
	}

	public String getCodigoPeca() {
		return codigoPeca;
	}

	public void setCodigoPeca(String codigoPeca) {
		this.codigoPeca = codigoPeca;
	}

	public String getCodigoPecaPublico() {
		return codigoPecaPublico;
	}

	public void setCodigoPecaPublico(String codigoPecaPublico) {
		this.codigoPecaPublico = codigoPecaPublico;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(String valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public int getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}

	/**
	 * Lists all five fields for debugging; a text field that was never set prints as "null".
	 */
	@Override
	public String toString() {
		return "Peca [codigoPeca=" + codigoPeca + ", codigoPecaPublico="
				+ codigoPecaPublico + ", descricao=" + descricao
				+ ", valorUnitario=" + valorUnitario + ", quantidade="
				+ quantidade + "]";
	}

}
