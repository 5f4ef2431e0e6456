/*
 * Gson-mapped filter naming a consultant by company, dealer, seller code and name. @Expose matters
 * only when Gson is built to skip unannotated fields. The Java field codigoVendedor is read and
 * written under the JSON key "Vendedor".
 */
package linx.lib.model.relatorio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConsultorFiltro {

	@Expose
	@SerializedName("Empresa")
	private int empresa;
	@Expose
	@SerializedName("Revenda")
	private int revenda;
	@Expose
	@SerializedName("Vendedor")
	private int codigoVendedor;
	@Expose
	@SerializedName("Nome")
	private String nome;
	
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
	public int getCodigoVendedor() {
		return codigoVendedor;
	}
	public void setCodigoVendedor(int codigoVendedor) {
		this.codigoVendedor = codigoVendedor;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
}
