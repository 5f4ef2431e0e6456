/*
 * Read-only scheduled and unscheduled shares filled by Gson from the *Porc keys. Absent keys leave
 * 0.0.
 */
package linx.lib.model.relatorio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ObterPassagemResposta {
	
	@Expose
	@SerializedName("AgendadaPorc")
	private double agendada;
	@Expose
	@SerializedName("NaoAgendadaPorc")
	private double naoAgendada;
	
	public double getAgendada() {
		return agendada;
	}
	public double getNaoAgendada() {
		return naoAgendada;
	}
}
