/*
 * Holds one requested part line parsed from a JSON object: seven integer fields plus a quantity
 * and unit value read as doubles. Every key is optional, and a missing key leaves its field at 0.
 * The JSON constructor is the only constructor, and the setters allow changes afterwards.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class PecaSolicitada {
	private int empresa;

	private int revenda;

	private int nroCheckin;

	private int nroSolicitacao;

	private int itemEstoque;

	/**
	 * Read with getDouble, so fractional quantities such as 1.5 are kept, unlike the int quantity
	 * in ServicoSolicitado.
	 */
	private double quantidade;

	private double valorUnitario;

	private int kit;

	private int nroLancamento;

	/**
	 * JSON key names; the unit value is read from ValUnitario, not ValorUnitario.
	 */
	private static class PecaSolicitadaKeys {
		private static final String EMPRESA = "Empresa";

		private static final String REVENDA = "Revenda";

		private static final String NRO_CHECKIN = "NroCheckin";

		private static final String NRO_SOLICITACAO = "NroSolicitacao";

		private static final String ITEM_ESTOQUE = "ItemEstoque";

		private static final String QUANTIDADE = "Quantidade";

		private static final String VALOR_UNITARIO = "ValUnitario";

		private static final String KIT = "Kit";

		private static final String NRO_LANCAMENTO = "NroLancamento";

	}

	/**
	 * Fields are set in key order, and if a later key fails to parse the exception escapes, so no
	 * partially filled instance reaches the caller.
	 */
	public PecaSolicitada(JSONObject jsonObject) throws JSONException {

		// The first seven keys are only checked for presence, so a key holding JSON null makes
		// getInt or getDouble throw JSONException and aborts the whole constructor.
		if (jsonObject.has(PecaSolicitadaKeys.EMPRESA)) {
			setEmpresa(jsonObject.getInt(PecaSolicitadaKeys.EMPRESA));
		}
		if (jsonObject.has(PecaSolicitadaKeys.REVENDA)) {
			setRevenda(jsonObject.getInt(PecaSolicitadaKeys.REVENDA));
		}
		if (jsonObject.has(PecaSolicitadaKeys.NRO_CHECKIN)) {
			setNroCheckin(jsonObject.getInt(PecaSolicitadaKeys.NRO_CHECKIN));
		}
		if (jsonObject.has(PecaSolicitadaKeys.NRO_SOLICITACAO)) {
			setNroSolicitacao(jsonObject.getInt(PecaSolicitadaKeys.NRO_SOLICITACAO));
		}
		if (jsonObject.has(PecaSolicitadaKeys.ITEM_ESTOQUE)) {
			setItemEstoque(jsonObject.getInt(PecaSolicitadaKeys.ITEM_ESTOQUE));
		}
		if (jsonObject.has(PecaSolicitadaKeys.QUANTIDADE)) {
			setQuantidade(jsonObject.getDouble(PecaSolicitadaKeys.QUANTIDADE));
		}
		if (jsonObject.has(PecaSolicitadaKeys.VALOR_UNITARIO)) {
			setValorUnitario(jsonObject.getDouble(PecaSolicitadaKeys.VALOR_UNITARIO));
		}
		// Kit and NroLancamento also accept an explicit JSON null, which leaves the field at 0 the
		// same as an absent key.
		if (jsonObject.has(PecaSolicitadaKeys.KIT) && !jsonObject.isNull(PecaSolicitadaKeys.KIT)) {
			setKit(jsonObject.getInt(PecaSolicitadaKeys.KIT));
		}
		if (jsonObject.has(PecaSolicitadaKeys.NRO_LANCAMENTO) && !jsonObject.isNull(PecaSolicitadaKeys.NRO_LANCAMENTO)) {
			setNroLancamento(jsonObject.getInt(PecaSolicitadaKeys.NRO_LANCAMENTO));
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

	public int getItemEstoque() {
		return itemEstoque;
	}

	public void setItemEstoque(int itemEstoque) {
		this.itemEstoque = itemEstoque;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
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
