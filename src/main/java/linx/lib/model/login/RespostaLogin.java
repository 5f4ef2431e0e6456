/*
 * Parses the JSON reply of the login operation into a user, a list of branches (Filial), the
 * IntegraICarros flag and an optional database instance. The common reply data comes from the
 * nested "Resposta" object, which is handed to RespostaServico. The constructor throws
 * JSONException as soon as one of the four top-level keys is absent. The default-branch getters
 * scan the branch list for the first entry flagged as default and derive values from it.
 * toJsonObject writes the same keys back out.
 */
package linx.lib.model.login;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Filial;
import linx.lib.model.InstanciaBd;
import linx.lib.model.RespostaServico;
import linx.lib.model.Usuario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RespostaLogin extends RespostaServico {
	
	public static final String NOME_OPERACAO = "efetuarLogin";
	public static final int VALIDADE_OPERACAO = 0;

	private Usuario usuario;
	private List<Filial> filiais;
	private boolean integraICarros;
	private InstanciaBd instanciaBd;
	
	/**
	 * Key names shared by the constructor and toJsonObject, so changing one changes both reading
	 * and writing.
	 */
	private static class RespostaLoginKeys {
		public static final String USUARIO = "Usuario";
		public static final String INTEGRA_ICARROS = "IntegraICarros";
		public static final String FILIAIS = "Filiais";
		public static final String INSTANCIA_BD = "InstanciaBd";
	}

	public boolean isIntegraICarros() {
		return integraICarros;
	}

	public void setIntegraICarros(boolean integraICarros) {
		this.integraICarros = integraICarros;
	}
	
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	/**
	 * Replaces any previous list with a new one. Each array element must be a JSON object,
	 * otherwise getJSONObject throws and the list is left partly filled.
	 */
	public void setFiliais(JSONArray jsonArray) throws JSONException {
		this.filiais = new ArrayList<Filial>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			this.filiais.add(new Filial(jsonArray.getJSONObject(i)));			
		}
	}

	public List<Filial> getFiliais() {
		return filiais;
	}
	
	/**
	 * Returns the first branch whose isPadrao is true, so later branches flagged as default are
	 * ignored. Gives null when none is flagged or the list is empty. The constructor always sets
	 * filiais, so the loop does not meet a null list.
	 */
	public Filial getFilialPadrao() {
		for (Filial filial : filiais) {
			if (filial.isPadrao()) {
				return filial;
			}
		}
		
		return null;
	}

	/**
	 * The company code is the part of getCodigoFilial before the first dot, for example "3.15"
	 * gives 3. A non-numeric part throws NumberFormatException.
	 */
	public Integer getEmpresaPadrao() {
		for (Filial filial : filiais) {
			if (filial.isPadrao()) {
				return Integer.valueOf(filial.getCodigoFilial().split("\\.")[0]);
			}
		}

		return null;
	}

	/**
	 * The part after the first dot, for example "3.15" gives 15 and "3.15.2" also gives 15. A code
	 * without a dot makes index 1 throw ArrayIndexOutOfBoundsException.
	 */
	public Integer getRevendaPadrao() {
		for (Filial filial : filiais) {
			if (filial.isPadrao()) {
				return Integer.valueOf(filial.getCodigoFilial().split("\\.")[1]);
			}
		}

		return null;
	}

	public String getBandeiraPadrao() {
		for (Filial filial : filiais) {
			if (filial.isPadrao()) {
				return filial.getBandeira();
			}
		}
		
		return null;
	}

	public InstanciaBd getInstanciaBd() {
		return instanciaBd;
	}

	public void setInstanciaBd(InstanciaBd instanciaBd) {
		this.instanciaBd = instanciaBd;
	}

	public RespostaLogin(JSONObject jsonObj) throws JSONException {
		// getJSONObject throws if "Resposta" is absent or is not an object, so nothing else is
		// parsed in that case.
		super(jsonObj.getJSONObject("Resposta"));
		
		if (jsonObj.has(RespostaLoginKeys.USUARIO)) {
			setUsuario(new Usuario(jsonObj.getJSONObject(RespostaLoginKeys.USUARIO)));
		} else {
			throw new JSONException("Missing key: \"Usuario\".");
		}
		
		if (jsonObj.has(RespostaLoginKeys.FILIAIS)) {
			// optJSONArray gives null when the value is not an array, for example JSON null. That
			// case yields an empty list instead of an exception.
			JSONArray filiais = jsonObj.optJSONArray(RespostaLoginKeys.FILIAIS);
			
			if (filiais != null) {
				setFiliais(filiais);
			} else {
				this.filiais = new ArrayList<Filial>();
			}
		} else {
			throw new JSONException("Missing key: \"Filiais\".");
		}
		
		if (jsonObj.has(RespostaLoginKeys.INTEGRA_ICARROS)) {
			// Only the exact text "false" gives false. "False", "0" or "" all give true.
			setIntegraICarros(!jsonObj.getString(RespostaLoginKeys.INTEGRA_ICARROS).equals("false"));
		} else {
			throw new JSONException("Missing key: \"IntegraICarros\".");
		}
		
		if (jsonObj.has(RespostaLoginKeys.INSTANCIA_BD)) {
			// An empty string means no instance, which matches what toJsonObject writes for a null
			// instance. Any other value is parsed as an object.
			if (jsonObj.getString(RespostaLoginKeys.INSTANCIA_BD) == null || 
					jsonObj.getString(RespostaLoginKeys.INSTANCIA_BD).isEmpty()) {
				setInstanciaBd(null);
			} else {
				setInstanciaBd(new InstanciaBd(jsonObj.getJSONObject(RespostaLoginKeys.INSTANCIA_BD)));
			}
		} else {
			throw new JSONException("Missing key: \"InstanciaBd\".");
		}
	}

	/**
	 * Needs a non-null user and reply object, or the toJson calls fail. IntegraICarros is written
	 * as a JSON boolean rather than text.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONArray filiaisJson = new JSONArray();
		
		for (Filial filial : filiais) {
			filiaisJson.put(filial.toJson());
		}
		
		JSONObject respostaLoginJsonObj = new JSONObject();
		respostaLoginJsonObj.put("Resposta", this.getResposta().toJsonObject());
		respostaLoginJsonObj.put(RespostaLoginKeys.USUARIO, this.getUsuario().toJson());
		respostaLoginJsonObj.put(RespostaLoginKeys.FILIAIS, filiaisJson);
		respostaLoginJsonObj.put(RespostaLoginKeys.INTEGRA_ICARROS, this.isIntegraICarros());
		respostaLoginJsonObj.put(RespostaLoginKeys.INSTANCIA_BD, this.getInstanciaBd() == null ? "" : this.getInstanciaBd().toJson());
		
		return respostaLoginJsonObj;
	}

	@Override
	public String toString() {
		return "RespostaLogin [usuario=" + usuario + ", filiais=" + filiais
				+ ", integraICarros=" + integraICarros + ", instanciaBd="
				+ instanciaBd + "]";
	}

}
