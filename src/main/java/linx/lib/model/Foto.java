/*
 * Holds one vehicle photo: name, mode and type codes, file path, cover flag, vehicle identifier,
 * branch code, image URI and a numeric id. It is filled through setters and sent as JSON by
 * toJsonObject, so uriImagem must be set before that call.
 */
package linx.lib.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Foto {

	/**
	 * Nothing here checks tipoFoto or modo against these constants, because the setters accept any
	 * string.
	 */
	public static final String FOTO_CHASSI = "C";
	public static final String FOTO_MODELO = "M";
	public static final String FOTO_PLACA = "P";

	public static final String MODO_INCLUIR = "I";
	public static final String MODO_EXCLUIR = "E";
	public static final String MODO_ALTERAR = "A";

	private String nome;
	private String modo;
	private String tipoFoto;
	private String caminhoFoto;
	private boolean capa;
	private String identificadorVeiculo;
	private String codigoFilial;
	private Uri uriImagem;
	private long idFoto;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getModo() {
		return modo;
	}

	public void setModo(String modo) {
		this.modo = modo;
	}

	public String getTipoFoto() {
		return tipoFoto;
	}

	public boolean isCapa() {
		return capa;
	}

	public String getCaminhoFoto() {
		return caminhoFoto;
	}

	public String getIdentificadorVeiculo() {
		return identificadorVeiculo;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setTipoFoto(String tipoFoto) {
		this.tipoFoto = tipoFoto;
	}

	public void setCapa(boolean capa) {
		this.capa = capa;
	}

	public void setCaminhoFoto(String caminhoFoto) {
		this.caminhoFoto = caminhoFoto;
	}

	public void setIdentificadorVeiculo(String identificadorVeiculo) {
		this.identificadorVeiculo = identificadorVeiculo;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public Uri getUriImagem() {
		return uriImagem;
	}

	public void setUriImagem(Uri uriImagem) {
		this.uriImagem = uriImagem;
	}

	/**
	 * Only the URI's path component is written, so scheme and authority are lost. A null uriImagem
	 * throws NullPointerException at that line. org.json's put removes the key for a null value,
	 * so unset String fields are left out of the output rather than written as null.
	 */
	public JSONObject toJsonObject() throws JSONException {

		JSONObject obj = new JSONObject();
		obj.put("Nome", this.getNome());
		obj.put("Modo", this.getModo());
		obj.put("TipoFoto", this.getTipoFoto());
		obj.put("CaminhoFoto", this.getCaminhoFoto());
		obj.put("Capa", this.isCapa());
		obj.put("IdentificadorVeiculo", this.getIdentificadorVeiculo());
		obj.put("CodigoFilial", this.getCodigoFilial());
		obj.put("URIImagem", this.getUriImagem().getPath());
		obj.put("IdFoto", this.getIdFoto());

		return obj;
	}

	/**
	 * idFoto is not included in this text.
	 */
	@Override
	public String toString() {
		return "Foto [nome=" + nome + ", modo=" + modo + ", tipoFoto=" + tipoFoto
				+ ", caminhoFoto=" + caminhoFoto + ", capa=" + capa
				+ ", identificadorVeiculo=" + identificadorVeiculo
				+ ", codigoFilial=" + codigoFilial + ", uriImagem=" + uriImagem
				+ "]";
	}

	public long getIdFoto() {
		return idFoto;
	}

	public void setIdFoto(long idFoto) {
		this.idFoto = idFoto;
	}

}
