/*
 * Holds one requested service line parsed from JSON: nine integer fields, all optional, each left
 * at 0 when its key is absent. The JSON constructor is the only constructor, the setters allow
 * changes afterwards, and there is no serializer.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicoSolicitado {
	private int empresa;

	private int revenda;

	private int nroCheckin;

	private int nroSolicitacao;

	/**
	 * Filled from the JSON key Servico, not a key matching the field name.
	 */
	private int codServico;

	/**
	 * Read with getInt, so the service quantity is a whole number, where PecaSolicitada keeps a
	 * double.
	 */
	private int quantidade;

	private int valorUnitario;

	private int kit;

	private int nroLancamento;

	/**
	 * JSON key names; codServico is read from Servico and valorUnitario from ValUnitario.
	 */
	private static class ServicoSolicitadoKeys {
		private static final String EMPRESA = "Empresa";

		private static final String REVENDA = "Revenda";

		private static final String NRO_CHECKIN = "NroCheckin";

		private static final String NRO_SOLICITACAO = "NroSolicitacao";

		private static final String COD_SERVICO = "Servico";

		private static final String QUANTIDADE = "Quantidade";

		private static final String VALOR_UNITARIO = "ValUnitario";

		private static final String KIT = "Kit";

		private static final String NRO_LANCAMENTO = "NroLancamento";

	}

	/**
	 * Keys are read in declaration order and any parse failure throws out of the constructor, so
	 * no partially built object is returned.
	 */
	public ServicoSolicitado(JSONObject jsonObject) throws JSONException {

		// Only a presence check guards the first seven keys, so a key holding JSON null makes
		// getInt throw JSONException.
		if (jsonObject.has(ServicoSolicitadoKeys.EMPRESA)) {
			setEmpresa(jsonObject.getInt(ServicoSolicitadoKeys.EMPRESA));
		}
		if (jsonObject.has(ServicoSolicitadoKeys.REVENDA)) {
			setRevenda(jsonObject.getInt(ServicoSolicitadoKeys.REVENDA));
		}
		if (jsonObject.has(ServicoSolicitadoKeys.NRO_CHECKIN)) {
			setNroCheckin(jsonObject.getInt(ServicoSolicitadoKeys.NRO_CHECKIN));
		}
		if (jsonObject.has(ServicoSolicitadoKeys.NRO_SOLICITACAO)) {
			setNroSolicitacao(jsonObject.getInt(ServicoSolicitadoKeys.NRO_SOLICITACAO));
		}
		if (jsonObject.has(ServicoSolicitadoKeys.COD_SERVICO)) {
			setCodServico(jsonObject.getInt(ServicoSolicitadoKeys.COD_SERVICO));
		}
		if (jsonObject.has(ServicoSolicitadoKeys.QUANTIDADE)) {
			setQuantidade(jsonObject.getInt(ServicoSolicitadoKeys.QUANTIDADE));
		}
		if (jsonObject.has(ServicoSolicitadoKeys.VALOR_UNITARIO)) {
			setValorUnitario(jsonObject.getInt(ServicoSolicitadoKeys.VALOR_UNITARIO));
		}
		// Kit and NroLancamento alone also skip an explicit JSON null, so {"Kit": null} leaves kit
		// at 0 exactly like an absent key.
		if (jsonObject.has(ServicoSolicitadoKeys.KIT) && !jsonObject.isNull(ServicoSolicitadoKeys.KIT)) {
			setKit(jsonObject.getInt(ServicoSolicitadoKeys.KIT));
		}
		if (jsonObject.has(ServicoSolicitadoKeys.NRO_LANCAMENTO)
				&& !jsonObject.isNull(ServicoSolicitadoKeys.NRO_LANCAMENTO)) {
			setNroLancamento(jsonObject.getInt(ServicoSolicitadoKeys.NRO_LANCAMENTO));
		}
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

	public int getNroCheckin() {
		return nroCheckin;
	}

	public void setNroCheckin(int nroCheckin) {
		this.nroCheckin = nroCheckin;
	}

	public int getNroSolicitacao() {
		return nroSolicitacao;
	}

	public void setNroSolicitacao(int nroSolicitacao) {
		this.nroSolicitacao = nroSolicitacao;
	}

	public int getCodServico() {
		return codServico;
	}

	public void setCodServico(int codServico) {
		this.codServico = codServico;
	}

	public int getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}

	public int getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(int valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public int getKit() {
		return kit;
	}

	public void setKit(int kit) {
		this.kit = kit;
	}

	public int getNroLancamento() {
		return nroLancamento;
	}

	public void setNroLancamento(int nroLancamento) {
		this.nroLancamento = nroLancamento;
	}
}
