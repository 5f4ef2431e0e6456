package linx.lib.model.checkin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for a check-in PDF. This class is only serialized to JSON and is never parsed from it.
 */
public class PdfCheckin {
	public static final String BANDEIRA_VW = "VW";
	public static final String BANDEIRA_MIT = "MIT";

	private String codigoFilial;
	private String codigoCheckin;
	private boolean email;
	private List<String> listaEmails;
	private boolean fotos;
	private boolean solicitacoes;
	private String modelo;

	/**
	 * A null string field, such as codigoFilial or modelo, is not written. Putting null into a
	 * JSONObject removes the key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(PdfCheckinKeys.CODIGO_FILIAL, codigoFilial);
		json.put(PdfCheckinKeys.CODIGO_CHECKIN, codigoCheckin);
		json.put(PdfCheckinKeys.EMAIL, email);

		// Joins the non-empty addresses with commas, so ["a@x", "", "b@y"] becomes "a@x,b@y". An
		// empty list, or one holding only empty strings, gives "". listaEmails and each of its
		// elements must be non-null.
		String lista = "";
		for (String s : listaEmails) {
			if (s.length() > 0) {
				lista += "," + s;
			}
		}
		// Every kept address was prefixed with a comma, so substring(1) drops only the leading
		// one.
		json.put(PdfCheckinKeys.LISTA_EMAILS, lista.length() > 0 ? lista.substring(1) : lista);
		json.put(PdfCheckinKeys.FOTOS, fotos);
		json.put(PdfCheckinKeys.SOLICITACOES, solicitacoes);
		json.put(PdfCheckinKeys.MODELO, modelo);
		return json;
	}

	/**
	 * @return the codigoFilial
	 */
	public String getCodigoFilial() {
		return codigoFilial;
	}

	/**
	 * @param codigoFilial
	 *            the codigoFilial to set
	 */
	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	/**
	 * @return the codigoCheckin
	 */
	public String getCodigoCheckin() {
		return codigoCheckin;
	}

	/**
	 * @param codigoCheckin
	 *            the codigoCheckin to set
	 */
	public void setCodigoCheckin(String codigoCheckin) {
		this.codigoCheckin = codigoCheckin;
	}

	/**
	 * @return the email
	 */
	public boolean isEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(boolean email) {
		this.email = email;
	}

	/**
	 * @return the listaEmails
	 */
	public List<String> getListaEmails() {
		return listaEmails;
	}

	/**
	 * @param listaEmails
	 *            the listaEmails to set
	 */
	public void setListaEmails(List<String> listaEmails) {
		this.listaEmails = listaEmails;
	}

	/**
	 * @return the fotos
	 */
	public boolean isFotos() {
		return fotos;
	}

	/**
	 * @param fotos
	 *            the fotos to set
	 */
	public void setFotos(boolean fotos) {
		this.fotos = fotos;
	}

	/**
	 * @return the solicitacoes
	 */
	public boolean isSolicitacoes() {
		return solicitacoes;
	}

	/**
	 * @param solicitacoes
	 *            the solicitacoes to set
	 */
	public void setSolicitacoes(boolean solicitacoes) {
		this.solicitacoes = solicitacoes;
	}

	/**
	 * @return the modelo
	 */
	public String getModelo() {
		return modelo;
	}

	/**
	 * @param modelo
	 *            the modelo to set
	 */
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	@Override
	public String toString() {
		return "PdfCheckin [codigoFilial=" + codigoFilial + ", codigoCheckin=" + codigoCheckin + ", email=" + email
				+ ", listaEmails=" + listaEmails + ", fotos=" + fotos + ", solicitacoes=" + solicitacoes + ", modelo="
				+ modelo + "]";
	}

	public static class PdfCheckinKeys {
		public static final String CODIGO_FILIAL = "CodigoFilial";
		public static final String CODIGO_CHECKIN = "CodigoCheckin";
		public static final String EMAIL = "Email";
		public static final String LISTA_EMAILS = "ListaEmails";
		public static final String FOTOS = "Fotos";
		public static final String SOLICITACOES = "Solicitacoes";
		public static final String MODELO= "Modelo";
	}

}
