package linx.lib.model.relatorio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chart item read by Gson: its description and its percentage. The report's pie and bar items
 * extend it.
 */
public class ItemGraficoPercentual {

	@Expose
	@SerializedName("Descricao")
	private String descricao;
	@Expose
	@SerializedName("Percentual")
	private double percentual;

	public String getDescricao() {
		return descricao;
	}
	public double getPercentual() {
		return percentual;
	}
}
