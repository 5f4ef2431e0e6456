/*
 * Parses a price-policy response: a list of PoliticaPreco built from the PoliticasDePreco array, a
 * flag and a selected policy number. There is no serializer. The JSON constructor fills the
 * fields, while the no-argument one leaves the list null, the flag false and the number 0.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoliticaPrecoResposta {
	private List<PoliticaPreco> politicaPrecoList;

	private boolean aceitaEscolherPolitica;

	private int politicaSelecionada;

	private static class PoliticaPrecoRespostaKeys {
		private static final String POLITICAS_LIST = "PoliticasDePreco";

		private static final String ACEITA_ESCOLHER = "AceitaEscolherPolitica";

		private static final String POLITICA_SELECIONADA = "PoliticaSelecionada";
	}

	public PoliticaPrecoResposta() {

	}

	public PoliticaPrecoResposta(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has(PoliticaPrecoRespostaKeys.POLITICAS_LIST)) {
			// optJSONArray yields null when the value is JSON null or not an array, and the list
			// then stays null rather than empty.
			JSONArray jsonArray = jsonObject.optJSONArray(PoliticaPrecoRespostaKeys.POLITICAS_LIST);

			if (jsonArray != null) {
				setPoliticaPrecoList(jsonArray);
			}
		}
		if (jsonObject.has(PoliticaPrecoRespostaKeys.ACEITA_ESCOLHER)) {
			setAceitaEscolherPolitica(jsonObject.getBoolean(PoliticaPrecoRespostaKeys.ACEITA_ESCOLHER));
		}

		if (jsonObject.has(PoliticaPrecoRespostaKeys.POLITICA_SELECIONADA)) {
			setPoliticaSelecionada(jsonObject.getInt(PoliticaPrecoRespostaKeys.POLITICA_SELECIONADA));
		}
	}

	public List<PoliticaPreco> getPoliticaPrecoList() {
		return politicaPrecoList;
	}

	public void setPoliticaPrecoList(List<PoliticaPreco> politicaPrecoList) {
		this.politicaPrecoList = politicaPrecoList;
	}

	/**
	 * Replaces any previous list with a new one in array order, and each element goes through the
	 * PoliticaPreco JSON constructor. An element that is not an object makes getJSONObject throw
	 * JSONException.
	 */
	public void setPoliticaPrecoList(JSONArray jArray) throws JSONException {
		politicaPrecoList = new ArrayList<PoliticaPreco>();

		for (int i = 0, len = jArray.length(); i < len; i++) {
			politicaPrecoList.add(new PoliticaPreco(jArray.getJSONObject(i)));
		}
	}

	public boolean isAceitaEscolherPolitica() {
		return aceitaEscolherPolitica;
	}

	public void setAceitaEscolherPolitica(boolean aceitaEscolherPolitica) {
		this.aceitaEscolherPolitica = aceitaEscolherPolitica;
	}

	public int getPoliticaSelecionada() {
		return politicaSelecionada;
	}

	public void setPoliticaSelecionada(int politicaSelecionada) {
		this.politicaSelecionada = politicaSelecionada;
	}

}
