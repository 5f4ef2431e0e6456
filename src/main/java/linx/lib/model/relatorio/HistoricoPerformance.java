/*
 * Read-only weekly figures filled by Gson through reflection, since there are no setters. A key
 * missing from the JSON leaves its field at 0.
 */
package linx.lib.model.relatorio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoricoPerformance {
	
	@Expose
	@SerializedName("Semana")
	private int semana;
	@Expose
	@SerializedName("QntPassagens")
	private int qntPassagens;
	@Expose
	@SerializedName("TotalFaturamento")
	private double totalFaturamento;
	
	public int getSemana() {
		return semana;
	}
	public int getQntPassagens() {
		return qntPassagens;
	}
	public double getTotalFaturamento() {
		return totalFaturamento;
	}
}
