/*
 * Holds one price policy: a code, two percentages and a description, converted to and from JSON.
 * Fields are boxed, so a key that is absent or null in the input stays null. toJson then leaves
 * that key out, because org.json's put with a null value does not add the key.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class PoliticaPreco {
	private Integer codigoPolitica;

	private Double percentualSobrePrecoPublico;

	private Double percentualSobrePrecoGarantia;

	private String descricaoPoliticaPreco;

	private static class PoliticaPrecoKeys {
		private static final String CODIGO_POLITICA = "CodigoPolitica";

		private static final String PERCENTUAL_PUBLICO = "PercentualSobrePrecoPublico";

		private static final String PERCENTUAL_GARANTIA = "PercentualSobrePrecoGarantia";

		private static final String DESCRICAO_POLITICA = "DescricaoPoliticaPreco";
	}

	/**
	 * Leaves every field null; the numeric getters below must not be called until the matching
	 * setter has run.
	 */
	public PoliticaPreco() {}

	public PoliticaPreco(JSONObject jsonObject) throws JSONException {
		// The code and both percentages skip absent keys and explicit JSON null alike, leaving the
		// field null.
		if (jsonObject.has(PoliticaPrecoKeys.CODIGO_POLITICA) && !jsonObject.isNull(PoliticaPrecoKeys.CODIGO_POLITICA)) {
			setCodigoPolitica(jsonObject.getInt(PoliticaPrecoKeys.CODIGO_POLITICA));
		}
		if (jsonObject.has(PoliticaPrecoKeys.PERCENTUAL_PUBLICO)
				&& !jsonObject.isNull(PoliticaPrecoKeys.PERCENTUAL_PUBLICO)
					&& !jsonObject.isNull(PoliticaPrecoKeys.PERCENTUAL_PUBLICO)) {
			setPercentualSobrePrecoPublico(jsonObject.getDouble(PoliticaPrecoKeys.PERCENTUAL_PUBLICO));
		}
		if (jsonObject.has(PoliticaPrecoKeys.PERCENTUAL_GARANTIA)
				&& !jsonObject.isNull(PoliticaPrecoKeys.PERCENTUAL_GARANTIA)
					&& !jsonObject.isNull(PoliticaPrecoKeys.PERCENTUAL_GARANTIA)) {
			setPercentualSobrePrecoGarantia(jsonObject.getDouble(PoliticaPrecoKeys.PERCENTUAL_GARANTIA));
		}
		// The description has only a presence check, unlike the numeric keys above.
		if (jsonObject.has(PoliticaPrecoKeys.DESCRICAO_POLITICA)) {
			setDescricaoPoliticaPreco(jsonObject.getString(PoliticaPrecoKeys.DESCRICAO_POLITICA));
		}
	}

	/**
	 * Writes the four fields under the same keys the constructor reads, so the output parses back
	 * into a policy with the same field values.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(PoliticaPrecoKeys.CODIGO_POLITICA, codigoPolitica);
		jsonObject.put(PoliticaPrecoKeys.PERCENTUAL_PUBLICO, percentualSobrePrecoPublico);
		jsonObject.put(PoliticaPrecoKeys.PERCENTUAL_GARANTIA, percentualSobrePrecoGarantia);
		jsonObject.put(PoliticaPrecoKeys.DESCRICAO_POLITICA, descricaoPoliticaPreco);
		return jsonObject;
	}

	/**
	 * Unboxes the Integer field, so a policy whose code was never set throws NullPointerException
	 * here.
	 */
	public int getCodigoPolitica() {
		return codigoPolitica;
	}

	public void setCodigoPolitica(int codigoPolitica) {
		this.codigoPolitica = codigoPolitica;
	}

	/**
	 * The same unboxing rule as getCodigoPolitica applies to both percentage getters.
	 */
	public double getPercentualSobrePrecoPublico() {
		return percentualSobrePrecoPublico;
	}

	public void setPercentualSobrePrecoPublico(double percentualSobrePrecoPublico) {
		this.percentualSobrePrecoPublico = percentualSobrePrecoPublico;
	}

	public double getPercentualSobrePrecoGarantia() {
		return percentualSobrePrecoGarantia;
	}

	public void setPercentualSobrePrecoGarantia(double percentualSobrePrecoGarantia) {
		this.percentualSobrePrecoGarantia = percentualSobrePrecoGarantia;
	}

	public String getDescricaoPoliticaPreco() {
		return descricaoPoliticaPreco;
	}

	public void setDescricaoPoliticaPreco(String descricaoPoliticaPreco) {
		this.descricaoPoliticaPreco = descricaoPoliticaPreco;
	}
}
