/*
 * Represents a package with a code, description, value, item list and ppso flag, and converts it
 * to and from JSON and Android Parcels. The JSON constructors require the code, description, value
 * and item keys and throw JSONException when any is missing. Ppso comes either from the JSON or
 * from a caller argument. Items are built only after the code and ppso are set, because each
 * ItemSolicitacao receives both. writeToParcel and the Parcel constructor must keep the same field
 * order, and CREATOR is what Android uses to rebuild instances.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pacote implements Parcelable {

	private String codigoPacote;
	private String descricao;
	private Double valor;
	private List<ItemSolicitacao> itensSolicitacao;
	private boolean ppso;
	
	/**
	 * Starts with an empty item list, so the Parcel constructor has a list for readTypedList to
	 * fill.
	 */
	public Pacote() {
		itensSolicitacao = new ArrayList<>();
	}

	/**
	 * Fields are read in this order so that codigoPacote and ppso already hold their final values
	 * when setItensSolicitacao passes them to each item.
	 */
	public Pacote(JSONObject obj) throws JSONException {
		if (!obj.has(PacoteKeys.CODIGO_PACOTE))
			throw new JSONException("Missing key: \"" + PacoteKeys.CODIGO_PACOTE + "\".");
		setCodigoPacote(obj.getString(PacoteKeys.CODIGO_PACOTE));

		// A missing "Ppso" key means false.
		if (obj.has(PacoteKeys.PPSO)) {
			setPpso(obj.getBoolean(PacoteKeys.PPSO));
		} else {
			setPpso(false);
		}

		if (!obj.has(PacoteKeys.DESCRICAO))
			throw new JSONException("Missing key: \"" + PacoteKeys.DESCRICAO + "\".");
		setDescricao(obj.getString(PacoteKeys.DESCRICAO));

		if (!obj.has(PacoteKeys.VALOR))
			throw new JSONException("Missing key: \"" + PacoteKeys.VALOR + "\".");
		setValor(obj.getDouble(PacoteKeys.VALOR));

		if (!obj.has(PacoteKeys.ITENS_SOLICITACAO))
			throw new JSONException("Missing key: \"" + PacoteKeys.ITENS_SOLICITACAO + "\".");
		// optJSONArray returns null when "Itens" is not an array. The key must exist, but in that
		// case the item list stays null, because this constructor does not call the no-argument
		// one.
		JSONArray arrItens = obj.optJSONArray(PacoteKeys.ITENS_SOLICITACAO);
		if (arrItens != null)
			setItensSolicitacao(arrItens);
	}

	/**
	 * Works like the JSON constructor, except that ppso is taken from the argument and any "Ppso"
	 * key in the JSON is ignored. Setting it first ensures the items receive it.
	 */
	public Pacote(JSONObject obj, boolean ppso) throws JSONException {
		setPpso(ppso);

		if (!obj.has(PacoteKeys.CODIGO_PACOTE))
			throw new JSONException("Missing key: \"" + PacoteKeys.CODIGO_PACOTE + "\".");
		setCodigoPacote(obj.getString(PacoteKeys.CODIGO_PACOTE));

		if (!obj.has(PacoteKeys.DESCRICAO))
			throw new JSONException("Missing key: \"" + PacoteKeys.DESCRICAO + "\".");
		setDescricao(obj.getString(PacoteKeys.DESCRICAO));

		if (!obj.has(PacoteKeys.VALOR))
			throw new JSONException("Missing key: \"" + PacoteKeys.VALOR + "\".");
		setValor(obj.getDouble(PacoteKeys.VALOR));

		if (!obj.has(PacoteKeys.ITENS_SOLICITACAO))
			throw new JSONException("Missing key: \"" + PacoteKeys.ITENS_SOLICITACAO + "\".");
		JSONArray arrItens = obj.optJSONArray(PacoteKeys.ITENS_SOLICITACAO);
		if (arrItens != null)
			setItensSolicitacao(arrItens);
	}

	/**
	 * Stores the given item list reference without copying it.
	 */
	public Pacote(String pCodigoPacote, String pDescricao, Double pValor,
                  List<ItemSolicitacao> pItensSolicitacao, boolean ppso, String s) {
		super();
		this.codigoPacote = pCodigoPacote;
		this.descricao = pDescricao;
		this.valor = pValor;
		this.itensSolicitacao = pItensSolicitacao;
		this.ppso = ppso;
	}



	public String getCodigoPacote() {
		return codigoPacote;
	}

	public void setCodigoPacote(String pCodigoPacote) {
		this.codigoPacote = pCodigoPacote;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String pDescricao) {
		this.descricao = pDescricao;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double pValor) {
		this.valor = pValor;
	}

	public List<ItemSolicitacao> getItensSolicitacao() {
		return itensSolicitacao;
	}

	public void setPpso(boolean ppso){
		this.ppso = ppso;
	}

	public boolean getPpso(){
		return ppso;
	}

	/**
	 * Builds one ItemSolicitacao per array element, passing the current codigoPacote and ppso
	 * values. A later setPpso or setCodigoPacote call does not reach items already built, since
	 * they were given copies of those values.
	 */
	private void setItensSolicitacao(JSONArray arr) throws JSONException {
		int size = arr.length();
		this.itensSolicitacao = new ArrayList<ItemSolicitacao>();
		for (int i = 0; i < size; i++) {
			this.itensSolicitacao.add(new ItemSolicitacao(arr.getJSONObject(i),
					codigoPacote, ppso));
		}
	}

	public void setItensSolicitacao(List<ItemSolicitacao> pItensSolicitacao) {
		this.itensSolicitacao = pItensSolicitacao;
	}

	/**
	 * Writes the same keys the JSON constructor reads, so the output can be parsed back by it.
	 * Items are serialised by their own toJson, in list order.
	 */
	public JSONObject toJson() throws JSONException {
		JSONArray arrItens = new JSONArray();
		for (ItemSolicitacao item : itensSolicitacao)
			arrItens.put(item.toJson());

		JSONObject obj = new JSONObject();
		obj.put(PacoteKeys.CODIGO_PACOTE, codigoPacote);
		obj.put(PacoteKeys.DESCRICAO, descricao);
		obj.put(PacoteKeys.VALOR, valor);
		obj.put(PacoteKeys.ITENS_SOLICITACAO, arrItens);
		obj.put(PacoteKeys.PPSO, ppso);
		return obj;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.codigoPacote);
		parcel.writeString(this.descricao);
		parcel.writeDouble(this.valor);
		parcel.writeTypedList(this.itensSolicitacao);
		// The boolean is written as 1 or 0 because the read side compares readInt to 1.
		parcel.writeInt(this.ppso ? 1 : 0);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; reordering either side corrupts
	 * every later field.
	 */
	public Pacote(Parcel parcel) {
		this();
		this.setCodigoPacote(parcel.readString());
		this.setDescricao(parcel.readString());
		this.setValor(parcel.readDouble());
		parcel.readTypedList(this.itensSolicitacao, ItemSolicitacao.CREATOR);
		this.setPpso(parcel.readInt() == 1);
	}

	public static final Parcelable.Creator<Pacote> CREATOR = new Creator<Pacote>() {

		@Override
		public Pacote createFromParcel(Parcel pIn) {
			return new Pacote(pIn);
		}

		@Override
		public Pacote[] newArray(int pSize) {
			return new Pacote[pSize];
		}
	};

	private static class PacoteKeys {
		public static final String CODIGO_PACOTE = "CodigoPacote";
		public static final String DESCRICAO = "Descricao";
		public static final String VALOR = "Valor";
		public static final String ITENS_SOLICITACAO = "Itens";
		public static final String PPSO = "Ppso";
	}

	@Override
	public String toString() {
		return "Pacote [codigoPacote=" + codigoPacote + ", descricao="
				+ descricao + ", valor=" + valor + ", itensSolicitacao="
				+ itensSolicitacao + ", ppso=" + ppso + "]";
	}

	

}
