/*
 * Gson-mapped filter for chart queries: one company, dealers and technical consultant as plain
 * text, plus a start and end date. The dates are kept as strings, so this class checks no format
 * or order. The Java field dtaFim uses the JSON key "DtaFinal", not "DtaFim".
 */
package linx.lib.model.relatorio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FiltroGraficos {
	
	@Expose
	@SerializedName("Empresa")
	private int empresa;
	@Expose
	@SerializedName("Revendas")
	private String revendas;
	@Expose
	@SerializedName("ConsultorTecnico")
	private String consultorTecnico;
	@Expose
	@SerializedName("DtaInicio")
	private String dtaInicio;
	@Expose
	@SerializedName("DtaFinal")
	private String dtaFim;

	public int getEmpresa() {
		return empresa;
	}

	public void setEmpresa(int empresa) {
		this.empresa = empresa;
	}

	public String getRevendas() {
		return revendas;
	}

	public void setRevendas(String revendas) {
		this.revendas = revendas;
	}

	public String getConsultorTecnico() {
		return consultorTecnico;
	}

	public void setConsultorTecnico(String consultorTecnico) {
		this.consultorTecnico = consultorTecnico;
	}

	public String getDtaInicio() {
		return dtaInicio;
	}

	public void setDtaInicio(String dtaInicio) {
		this.dtaInicio = dtaInicio;
	}

	public String getDtaFim() {
		return dtaFim;
	}

	public void setDtaFim(String dtaFim) {
		this.dtaFim = dtaFim;
	}
}
