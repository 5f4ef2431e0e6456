/*
 * Read-only weekly conversion rate filled by Gson through reflection. Absent keys leave the fields
 * at 0.
 */
package linx.lib.model.relatorio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoricoTaxaConversao {
	
	@Expose
	@SerializedName("Semana")
	private int semana;
	@Expose
	@SerializedName("TaxaConversao")
	private double taxaConversao;
	
	public int getSemana() {
		return semana;
	}
	public double getTaxaConversao() {
		return taxaConversao;
	}
}
