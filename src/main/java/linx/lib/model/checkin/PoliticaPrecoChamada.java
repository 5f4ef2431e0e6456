/*
 * Carries the four integer parameters of a price-policy request, built empty or from JSON and
 * serialized back with toJson. Absent keys leave fields at 0. toJson always writes all four keys,
 * so an unset field goes out as 0.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class PoliticaPrecoChamada {
	private int empresa;

	private int revenda;

	private int usuario;

	private int codigoOrigem;

	private static class PoliticaPrecoKeys {
		private static final String EMPRESA = "Empresa";

		private static final String REVENDA = "Revenda";

		private static final String USUARIO = "Usuario";

		private static final String CODIGO_ORIGEM = "CodigoOrigem";
	}

	public PoliticaPrecoChamada() {}

	public PoliticaPrecoChamada(JSONObject jsonObject) throws JSONException {
		// Empresa and CodigoOrigem are only presence-checked, so a JSON null in either makes
		// getInt throw JSONException; Revenda and Usuario skip null and stay 0.
		if (jsonObject.has(PoliticaPrecoKeys.EMPRESA)) {
			setEmpresa(jsonObject.getInt(PoliticaPrecoKeys.EMPRESA));
		}
		if (jsonObject.has(PoliticaPrecoKeys.REVENDA) && !jsonObject.isNull(PoliticaPrecoKeys.REVENDA)) {
			setRevenda(jsonObject.getInt(PoliticaPrecoKeys.REVENDA));
		}
		if (jsonObject.has(PoliticaPrecoKeys.USUARIO) && !jsonObject.isNull(PoliticaPrecoKeys.USUARIO)) {
			setUsuario(jsonObject.getInt(PoliticaPrecoKeys.USUARIO));
		}
		if (jsonObject.has(PoliticaPrecoKeys.CODIGO_ORIGEM)) {
			setCodigoOrigem(jsonObject.getInt(PoliticaPrecoKeys.CODIGO_ORIGEM));
		}
	}

	/**
	 * Uses the same key names as the constructor, so a round trip keeps every value.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(PoliticaPrecoKeys.EMPRESA, empresa);
		jsonObject.put(PoliticaPrecoKeys.REVENDA, revenda);
		jsonObject.put(PoliticaPrecoKeys.USUARIO, usuario);
		jsonObject.put(PoliticaPrecoKeys.CODIGO_ORIGEM, codigoOrigem);
		return jsonObject;
	}

	public int getEmpresa() {
		return empresa;
	}

	public void setEmpresa(int empresa) {
		this.empresa = empresa;
	}

	public int getRevenda() {
		return revenda;
	}

	public void setRevenda(int revenda) {
		this.revenda = revenda;
	}

	public int getUsuario() {
		return usuario;
	}

	public void setUsuario(int usuario) {
		this.usuario = usuario;
	}

	public int getCodigoOrigem() {
		return codigoOrigem;
	}

	public void setCodigoOrigem(int codigoOrigem) {
		this.codigoOrigem = codigoOrigem;
	}

}
