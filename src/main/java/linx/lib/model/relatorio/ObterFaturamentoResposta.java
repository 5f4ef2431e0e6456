/*
 * Read-only potential and realized amounts filled by Gson from VlrPotencial and VlrRealizado.
 * Absent keys leave 0.0.
 */
package linx.lib.model.relatorio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ObterFaturamentoResposta {
	
	@Expose
	@SerializedName("VlrPotencial")
	private double valorPotencial;
	@Expose
	@SerializedName("VlrRealizado")
	private double valorRealizado;
	
	public double getValorPotencial() {
		return valorPotencial;
	}
	public double getValorRealizado() {
		return valorRealizado;
	}
}
