/*
 * Holds one Solicitacao of a check-in with its items, media, exclusion and prospect data, and
 * converts it between server JSON, an Android Parcel and outgoing JSON. The JSON constructor
 * rejects input missing required keys and fills defaults for some optional ones, while
 * initSolicitacaoPreDeterminada builds a lighter predetermined instance from three keys.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * getValorTotal recomputes its result from the item list on each call, so the stored valorTotal
 * field and the returned total can differ.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Solicitacao implements Parcelable {

	private int codigoSolicitacao;
	private String descricaoSolicitacao;
	private int codigoSolicitacaoOrigem;
	private String codigoTipoServico;
	/**
	 * Stored from JSON or Parcel and sent back unchanged by toJson and writeToParcel;
	 * getValorTotal does not read it.
	 */
	private String valorTotal;
	/**
	 * Only the no-arg constructor creates this list up front; the JSON constructor sets it only
	 * when the "Itens" key holds an array, so it stays null otherwise.
	 */
	private List<ItemSolicitacao> itensSolicitacao;
	private boolean editavel;
	private boolean predeterminada;
	private String tipoSolicitacao;
	private int codigoItemChecklist;
	private boolean selecionouPacotes;
    private boolean excluida;
    private String itemChecklist;
    /**
     * Set by the JSON constructor only; neither toJson nor the Parcel carries it, so a parcelled
     * copy has it null.
     */
    private PacoteMidias pacoteMidia;
    /**
     * Null after parcelling, and also null from JSON when the key is present but its value is not
     * an array.
     */
    private List<VideoMidia> videosMidia;
    private int tipoClassificacao;
    /**
     * Only assigned through setPacotes; it is not read from JSON or written to JSON or Parcel.
     */
    private List<Pacote> pacotes;
    /**
     * Boxed so it can be null; it stays null unless setCodigoProblema is called and is not
     * serialized.
     */
    private Integer codigoProblema;
    private int codigoExclusao;
    private String descricaoExclusao;
    private String dataExclusao;
    private String status;
    private String nroCheckinProspect;
    private String nroSolicitacaoProspect;
    private int tipoProspeccao;
	private int diasProspeccao;

	/**
	 * Like selecionouPacotes, a flag kept only in memory: no JSON or Parcel path reads or writes
	 * it.
	 */
	private boolean incluida;

	/**
	 * Creating the list here is what lets the Parcel constructor, which calls this(), fill it in
	 * place with readTypedList.
	 */
	public Solicitacao() {
		itensSolicitacao = new ArrayList<ItemSolicitacao>();
	}

	/**
	 * Android uses this to rebuild instances from a Parcel through the Parcel constructor, and
	 * newArray to allocate typed arrays of the given size.
	 */
	public static final Parcelable.Creator<Solicitacao> CREATOR = new Parcelable.Creator<Solicitacao>()
	{
		@Override
		public Solicitacao createFromParcel(Parcel source)
		{
			return new Solicitacao(source);
		}

		@Override
		public Solicitacao[] newArray(int size)
		{
			return new Solicitacao[size];
		}
	};

	/**
	 * Required keys throw a JSONException naming the missing key; optional keys without a default
	 * leave the field at 0 or null. Keys are checked in source order, so the first missing one is
	 * the one reported.
	 */
	public Solicitacao(JSONObject jsonObject) throws JSONException {

		if (!jsonObject.has(SolicitacaoKeys.CODIGO_SOLICITACAO)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.CODIGO_SOLICITACAO + "\".");
		setCodigoSolicitacao(jsonObject.getInt(SolicitacaoKeys.CODIGO_SOLICITACAO));

		if (!jsonObject.has(SolicitacaoKeys.DESCRICAO_SOLICITACAO)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.DESCRICAO_SOLICITACAO + "\".");
		setDescricaoSolicitacao(jsonObject.getString(SolicitacaoKeys.DESCRICAO_SOLICITACAO));

		if (jsonObject.has(SolicitacaoKeys.CODIGO_SOLICITACAO_ORIGEM)) setCodigoSolicitacaoOrigem(jsonObject.getInt(SolicitacaoKeys.CODIGO_SOLICITACAO_ORIGEM));

		if (!jsonObject.has(SolicitacaoKeys.CODIGO_TIPO_SERVICO)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.CODIGO_TIPO_SERVICO + "\".");
		setCodigoTipoServico(jsonObject.getString(SolicitacaoKeys.CODIGO_TIPO_SERVICO));

		if (!jsonObject.has(SolicitacaoKeys.VALOR_TOTAL)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.VALOR_TOTAL + "\".");
		setValorTotal(jsonObject.getString(SolicitacaoKeys.VALOR_TOTAL));

		if (!jsonObject.has(SolicitacaoKeys.EDITAVEL)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.EDITAVEL + "\".");
		setEditavel(jsonObject.getBoolean(SolicitacaoKeys.EDITAVEL));

		if (!jsonObject.has(SolicitacaoKeys.ITENS_SOLICITACAO)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.ITENS_SOLICITACAO + "\".");
		// The key must exist, but optJSONArray returns null for a non-array value such as JSON
		// null, in which case no item list is assigned.
		JSONArray itensJSON = jsonObject.optJSONArray(SolicitacaoKeys.ITENS_SOLICITACAO);
        if (itensJSON != null)
		    setItensSolicitacao(itensJSON);

		// An absent key sets 0 explicitly, which keeps a reused setter-based default visible here.
		if (jsonObject.has(SolicitacaoKeys.CODIGO_ITEM_CHECKLIST)) setCodigoItemChecklist(jsonObject.getInt(SolicitacaoKeys.CODIGO_ITEM_CHECKLIST));
		else setCodigoItemChecklist(0);

		// Falls back to an empty PacoteMidias so the field is non-null whenever the key is absent.
		if (jsonObject.has(SolicitacaoKeys.PACOTE_MIDIA)) setPacoteMidia(new PacoteMidias(jsonObject.getJSONObject(SolicitacaoKeys.PACOTE_MIDIA)));
		else setPacoteMidia(new PacoteMidias());

        setExcluida(false);

		// Absent key gives an empty list; a present non-array value gives no assignment, leaving
		// the field null.
		if (jsonObject.has(SolicitacaoKeys.VIDEOS_MIDIA)) {
            JSONArray videos = jsonObject.optJSONArray(SolicitacaoKeys.VIDEOS_MIDIA);
            if (videos != null)
                setVideosMidia(videos);
        }
		else setVideosMidia(new ArrayList<VideoMidia>());

		if (jsonObject.has(SolicitacaoKeys.TIPO_CLASSIFICACAO)) setTipoClassificacao(jsonObject.getInt(SolicitacaoKeys.TIPO_CLASSIFICACAO));
		else setTipoClassificacao(0);

        // Excluida is required, so this check decides the final value regardless of the earlier
        // assignment.
        if (!jsonObject.has(SolicitacaoKeys.EXCLUIDA)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.EXCLUIDA + "\".");
        setExcluida(jsonObject.getBoolean(SolicitacaoKeys.EXCLUIDA));

		if (jsonObject.has(SolicitacaoKeys.CODIGO_EXCLUSAO)) setCodigoExclusao(jsonObject.getInt(SolicitacaoKeys.CODIGO_EXCLUSAO));

		if (jsonObject.has(SolicitacaoKeys.DESCRICAO_EXCLUSAO)) setDescricaoExclusao(jsonObject.getString(SolicitacaoKeys.DESCRICAO_EXCLUSAO));

		if (jsonObject.has(SolicitacaoKeys.DATA_EXCLUSAO))
			setDataExclusao(jsonObject.getString(SolicitacaoKeys.DATA_EXCLUSAO));

		if (jsonObject.has(SolicitacaoKeys.STATUS))
			setStatus(jsonObject.getString(SolicitacaoKeys.STATUS));

		if (jsonObject.has(SolicitacaoKeys.NRO_CHECKIN_PROSPECT))
			setNroCheckinProspect(jsonObject.getString(SolicitacaoKeys.NRO_CHECKIN_PROSPECT));

		if (jsonObject.has(SolicitacaoKeys.NRO_SOLICITACAO_PROSPECT))
			setNroSolicitacaoProspect(jsonObject.getString(SolicitacaoKeys.NRO_SOLICITACAO_PROSPECT));

		if (jsonObject.has(SolicitacaoKeys.TIPO_PROSPECCAO))
			setTipoProspeccao(jsonObject.getInt(SolicitacaoKeys.TIPO_PROSPECCAO));

		if (jsonObject.has(SolicitacaoKeys.DIAS_PROSPECCAO))
			setDiasProspeccao(jsonObject.getInt(SolicitacaoKeys.DIAS_PROSPECCAO));
	}

	/**
	 * Picked over the public List overload because the argument is a JSONArray; it replaces the
	 * list with a fresh one, and each element must be a JSON object or getJSONObject throws.
	 */
	private void setItensSolicitacao(JSONArray itensJSON) throws JSONException {
		int length = itensJSON.length();
		itensSolicitacao = new ArrayList<ItemSolicitacao>();
		for (int i = 0; i < length; i++) {
			itensSolicitacao.add(new ItemSolicitacao(itensJSON.getJSONObject(i)));
		}
	}

	/**
	 * Built on the no-arg constructor, so the item list is empty, codigoSolicitacao is 0 and the
	 * media fields are null; only classification, description and service type come from the JSON,
	 * and all three are required.
	 */
	public static Solicitacao initSolicitacaoPreDeterminada(JSONObject jsonObject) throws JSONException {
		Solicitacao solicitacao = new Solicitacao();
		solicitacao.setPredeterminada(true);

		if (!jsonObject.has(SolicitacaoKeys.TIPO_CLASSIFICACAO)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.TIPO_CLASSIFICACAO + "\".");
		solicitacao.setTipoClassificacao(jsonObject.getInt(SolicitacaoKeys.TIPO_CLASSIFICACAO));

		if (!jsonObject.has(SolicitacaoKeys.DESCRICAO_SOLICITACAO)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.DESCRICAO_SOLICITACAO + "\".");
		solicitacao.setDescricaoSolicitacao(jsonObject.getString(SolicitacaoKeys.DESCRICAO_SOLICITACAO));

		if (!jsonObject.has(SolicitacaoKeys.CODIGO_TIPO_SERVICO)) throw new JSONException("Missing key: \"" + SolicitacaoKeys.CODIGO_TIPO_SERVICO + "\".");
		solicitacao.setCodigoTipoServico(jsonObject.getString(SolicitacaoKeys.CODIGO_TIPO_SERVICO));

		return solicitacao;
	}

	public boolean isIncluida() {
		return incluida;
	}

	public void setIncluida(boolean incluida) {
		this.incluida = incluida;
	}

	public String getDataExclusao() {
		return dataExclusao;
	}

	public void setDataExclusao(String dataExclusao) {
		this.dataExclusao = dataExclusao;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isSelecionouPacotes() {
		return selecionouPacotes;
	}

	public void setSelecionouPacotes(boolean selecionouPacotes) {
		this.selecionouPacotes = selecionouPacotes;
	}

	public void setItensSolicitacao(List<ItemSolicitacao> itensSolicitacao) {
		this.itensSolicitacao = itensSolicitacao;
	}

	public int getCodigoItemChecklist() {
		return codigoItemChecklist;
	}

	public void setCodigoItemChecklist(int codigoItemChecklist) {
		this.codigoItemChecklist = codigoItemChecklist;
	}

	public String getItemChecklist() {
		return itemChecklist;
	}

	public void setItemChecklist(String itemChecklist) {
		this.itemChecklist = itemChecklist;
	}

	public int getCodigoSolicitacao() {
		return codigoSolicitacao;
	}
	public void setCodigoSolicitacao(int codigoSolicitacao) {
		this.codigoSolicitacao = codigoSolicitacao;
	}
	public String getDescricaoSolicitacao() {
		return descricaoSolicitacao;
	}
	public void setDescricaoSolicitacao(String descricaoSolicitacao) {
		this.descricaoSolicitacao = descricaoSolicitacao;
	}
	public int getCodigoSolicitacaoOrigem() {
		return codigoSolicitacaoOrigem;
	}
	public void setCodigoSolicitacaoOrigem(int codigoSolicitacaoOrigem) {
		this.codigoSolicitacaoOrigem = codigoSolicitacaoOrigem;
	}
	public PacoteMidias getPacoteMidia() {
		return pacoteMidia;
	}
	public void setPacoteMidia(PacoteMidias pacoteMidia) {
		this.pacoteMidia = pacoteMidia;
	}
	/**
	 * Sums the totals of items whose isExcluida is false, taking the alternative part's total when
	 * getUsoAlternativa is true. Example: items "10,00" and " 2,5" give 10.0 + 2.5 = 12.5,
	 * returned as "12.5" with a dot; an empty list returns "0.0". A null list throws
	 * NullPointerException.
	 */
	public String getValorTotal() {
		Double total = 0d;
		Double value;
		for (ItemSolicitacao itemSolicitacao : itensSolicitacao) {
            if (!itemSolicitacao.isExcluida()) {
                if (!itemSolicitacao.getUsoAlternativa()) {
                    // Trimming and turning the comma into a dot lets Double.parseDouble accept
                    // "10,50"; text such as "1.234,56" becomes "1.234.56" and throws
                    // NumberFormatException.
                    value = Double.parseDouble(itemSolicitacao.getTotalItem().trim().replace(",", "."));
                    total += value;
                } else {
                    value = Double.parseDouble(itemSolicitacao.getPecaAlternativa().getTotalItem().trim().replace(",", "."));
                    total += value;
                }
            }
		}
		// String.valueOf prints the raw double, so "0,1" plus "0,2" yields "0.30000000000000004"
		// rather than a rounded amount.
		return String.valueOf(total);
	}

	public void setValorTotal(String valorTotal) {
		this.valorTotal = valorTotal;
	}

	public boolean isEditavel() {
		return editavel;
	}

	public void setEditavel(boolean editavel) {
		this.editavel = editavel;
	}

	public String getCodigoTipoServico() {
		return codigoTipoServico;
	}

	public void setCodigoTipoServico(String codigoTipoServico) {
		this.codigoTipoServico = codigoTipoServico;
	}

	public String getTipoSolicitacao() {
		return tipoSolicitacao;
	}

	public void setTipoSolicitacao(String tipoSolicitacao) {
		this.tipoSolicitacao = tipoSolicitacao;
	}

    public boolean isExcluida() {
        return excluida;
    }

    public void setExcluida(boolean excluida) {
        this.excluida = excluida;
    }

    public int getTipoClassificacao() {
        return tipoClassificacao;
    }

    public void setTipoClassificacao(int tipoClassificacao) {
        this.tipoClassificacao = tipoClassificacao;
    }

	public String getNroCheckinProspect() {
		return nroCheckinProspect;
	}

	public void setNroCheckinProspect(String nroCheckinProspect) {
		this.nroCheckinProspect = nroCheckinProspect;
	}

	public String getNroSolicitacaoProspect() {
		return nroSolicitacaoProspect;
	}

	public void setNroSolicitacaoProspect(String nroSolicitacaoProspect) {
		this.nroSolicitacaoProspect = nroSolicitacaoProspect;
	}

	public int getTipoProspeccao() {
		return tipoProspeccao;
	}

	public void setTipoProspeccao(int tipoProspeccao) {
		this.tipoProspeccao = tipoProspeccao;
	}

	public int getDiasProspeccao() { return diasProspeccao; }

	public void setDiasProspeccao(int diasProspeccao) { this.diasProspeccao = diasProspeccao; }

	public boolean isPredeterminada() {
		return predeterminada;
	}

	public void setPredeterminada(boolean predeterminada) {
		this.predeterminada = predeterminada;
	}

	/**
	 * Serializes each item through its own toJson, then writes scalar fields under the same keys
	 * the constructor reads, plus Predeterminada, which the constructor ignores. Media, pacotes,
	 * tipoSolicitacao and itemChecklist are left out, and org.json removes a key when put is given
	 * a null value, so null string fields are absent from the result.
	 */
	public JSONObject toJson() throws JSONException {
		JSONArray itensSolicitacaoJA = new JSONArray();
		for (ItemSolicitacao itemSolicitacao : itensSolicitacao) {
			itensSolicitacaoJA.put(itemSolicitacao.toJson());
		}

		JSONObject json = new JSONObject();
		json.put(SolicitacaoKeys.CODIGO_SOLICITACAO, codigoSolicitacao);
		json.put(SolicitacaoKeys.DESCRICAO_SOLICITACAO, descricaoSolicitacao);
		json.put(SolicitacaoKeys.CODIGO_SOLICITACAO_ORIGEM, codigoSolicitacaoOrigem);
		json.put(SolicitacaoKeys.CODIGO_TIPO_SERVICO, codigoTipoServico);
		// The stored field is sent, not getValorTotal; an empty string stands in for null so the
		// key is always present.
		json.put(SolicitacaoKeys.VALOR_TOTAL, valorTotal != null ? valorTotal : "");
		json.put(SolicitacaoKeys.EDITAVEL, editavel);
		json.put(SolicitacaoKeys.PREDETERMINADA, predeterminada);
		json.put(SolicitacaoKeys.ITENS_SOLICITACAO, itensSolicitacaoJA);
		json.put(SolicitacaoKeys.CODIGO_ITEM_CHECKLIST, codigoItemChecklist);
		json.put(SolicitacaoKeys.EXCLUIDA, excluida);
		json.put(SolicitacaoKeys.TIPO_CLASSIFICACAO, tipoClassificacao);
		json.put(SolicitacaoKeys.CODIGO_EXCLUSAO, codigoExclusao);
		json.put(SolicitacaoKeys.DESCRICAO_EXCLUSAO, descricaoExclusao);
		json.put(SolicitacaoKeys.DATA_EXCLUSAO, dataExclusao);
		json.put(SolicitacaoKeys.STATUS, status);
		json.put(SolicitacaoKeys.NRO_CHECKIN_PROSPECT, nroCheckinProspect);
		json.put(SolicitacaoKeys.NRO_SOLICITACAO_PROSPECT, nroSolicitacaoProspect);
		json.put(SolicitacaoKeys.TIPO_PROSPECCAO, tipoProspeccao);
		json.put(SolicitacaoKeys.DIAS_PROSPECCAO, diasProspeccao);

		return json;
	}

	/**
	 * Returns the live list, so changes made through it affect later getValorTotal and toJson
	 * results.
	 */
	public List<ItemSolicitacao> getItensSolicitacao() {
		return itensSolicitacao;
	}

	public List<VideoMidia> getVideosMidia() {
		return videosMidia;
	}

	public void setVideosMidia(List<VideoMidia> videosMidia) {
		this.videosMidia = videosMidia;
	}

	/**
	 * Same contract as the item parser: fresh list, every element must be a JSON object.
	 */
	private void setVideosMidia(JSONArray videosJA) throws JSONException {
		int length = videosJA.length();
		videosMidia = new ArrayList<VideoMidia>();
		for (int i = 0; i < length; i++) {
			videosMidia.add(new VideoMidia(videosJA.getJSONObject(i)));
		}
	}

	public List<Pacote> getPacotes() {
		return pacotes;
	}

	public void setPacotes(List<Pacote> pacotes) {
		this.pacotes = pacotes;
	}

	/**
	 * No file descriptors are written, so 0 is the expected flag value.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order here is a wire format shared with the Parcel constructor; adding, removing or
	 * reordering a write without the matching read shifts every later field. Booleans go as 1 or
	 * 0, and pacoteMidia, videosMidia, pacotes, codigoProblema, selecionouPacotes and incluida are
	 * not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(codigoSolicitacao);
		dest.writeString(descricaoSolicitacao);
		dest.writeInt(codigoSolicitacaoOrigem);
		dest.writeString(codigoTipoServico);
		dest.writeString(valorTotal);
		dest.writeInt(editavel ? 1 : 0);
		dest.writeInt(predeterminada ? 1 : 0);
		// Each item writes itself through its own writeToParcel; the reader must use
		// ItemSolicitacao.CREATOR to match.
		dest.writeTypedList(itensSolicitacao);
		dest.writeString(tipoSolicitacao);
		dest.writeInt(codigoItemChecklist);
        dest.writeInt(excluida ? 1 : 0);
        dest.writeString(itemChecklist);
        dest.writeInt(tipoClassificacao);
		dest.writeInt(codigoExclusao);
		dest.writeString(descricaoExclusao);
		dest.writeString(dataExclusao);
		dest.writeString(status);
		dest.writeString(nroCheckinProspect);
		dest.writeString(nroSolicitacaoProspect);
		dest.writeInt(tipoProspeccao);
		dest.writeInt(diasProspeccao);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them, with booleans true only when the
	 * int is 1.
	 */
	public Solicitacao(Parcel src) {
		// Must run first so itensSolicitacao is an empty list before readTypedList fills it.
		this();
		setCodigoSolicitacao(src.readInt());
		setDescricaoSolicitacao(src.readString());
		setCodigoSolicitacaoOrigem(src.readInt());
		setCodigoTipoServico(src.readString());
		setValorTotal(src.readString());
		setEditavel(src.readInt() == 1 ? true : false);
		setPredeterminada(src.readInt() == 1 ? true : false);
		src.readTypedList(itensSolicitacao, ItemSolicitacao.CREATOR);
		setTipoSolicitacao(src.readString());
		setCodigoItemChecklist(src.readInt());
        setExcluida(src.readInt() == 1);
        setItemChecklist(src.readString());
        setTipoClassificacao(src.readInt());
		setCodigoExclusao(src.readInt());
		setDescricaoExclusao(src.readString());
		setDataExclusao(src.readString());
		setStatus(src.readString());
		setNroCheckinProspect(src.readString());
		setNroSolicitacaoProspect(src.readString());
		setTipoProspeccao(src.readInt());
		setDiasProspeccao(src.readInt());
	}

	public int getCodigoExclusao()
	{
		return codigoExclusao;
	}

	public void setCodigoExclusao(int codigoExclusao)
	{
		this.codigoExclusao = codigoExclusao;
	}

	public String getDescricaoExclusao()
	{
		return descricaoExclusao;
	}

	public void setDescricaoExclusao(String descricaoExclusao)
	{
		this.descricaoExclusao = descricaoExclusao;
	}

	@Override
	public String toString() {
		// Shows the stored valorTotal field, not the computed total, and leaves out status, the
		// exclusion date and the prospect numbers.
		return "Solicitacao [codigoSolicitacao=" + codigoSolicitacao + ", descricaoSolicitacao=" + descricaoSolicitacao + ", codigoSolicitacaoOrigem=" + codigoSolicitacaoOrigem + ", codigoTipoServico=" + codigoTipoServico + ", valorTotal="
				+ valorTotal + ", editavel=" + editavel + ", predeterminada=" + predeterminada + ", tipoSolicitacao=" + tipoSolicitacao + ", itensSolicitacao=" + itensSolicitacao + ", codigoItemChecklist=" + codigoItemChecklist + ", selecionouPacotes=" + selecionouPacotes + ", excluida=" + excluida + ", itemChecklist=" + itemChecklist + ", pacoteMidia=" + pacoteMidia
				+ ", videosMidia=" + videosMidia + ", tipoClassificacao=" + tipoClassificacao + ", pacotes=" + pacotes + ", codigoExclusao=" + codigoExclusao + ", descricaoExclusao=" + descricaoExclusao + ", tipoProspeccao=" + tipoProspeccao + ", diasProspeccao" + diasProspeccao + "]";
	}

	public Integer getCodigoProblema() {
		return codigoProblema;
	}

	public void setCodigoProblema(Integer codigoProblema) {
		this.codigoProblema = codigoProblema;
	}

	/**
	 * Key names shared by the JSON constructor, initSolicitacaoPreDeterminada and toJson, so
	 * reading and writing use the same spelling; the item list travels under "Itens".
	 */
	private static class SolicitacaoKeys {
		public static final String CODIGO_SOLICITACAO = "CodigoSolicitacao";
		public static final String DESCRICAO_SOLICITACAO = "DescricaoSolicitacao";
		public static final String CODIGO_SOLICITACAO_ORIGEM = "CodigoSolicitacaoOrigem";
		public static final String CODIGO_TIPO_SERVICO = "CodigoTipoServico";
		public static final String VALOR_TOTAL = "ValorTotal";
		public static final String EDITAVEL = "Editavel";
		public static final String PREDETERMINADA = "Predeterminada";
		public static final String ITENS_SOLICITACAO = "Itens";
		public static final String CODIGO_ITEM_CHECKLIST = "CodigoItemChecklist";
		public static final String MOTIVO_EXCLUSAO = "MotivoExclusaoSolicitacao";
		public static final String EXCLUIDA = "Excluida";
		public static final String PACOTE_MIDIA = "PacoteMidia";
		public static final String VIDEOS_MIDIA = "VideosMidia";
		public static final String TIPO_CLASSIFICACAO = "TipoClassificacao";
		public static final String PACOTES = "Pacotes";
		public static final String CODIGO_EXCLUSAO = "CodigoExclusao";
		public static final String DESCRICAO_EXCLUSAO = "DescricaoExclusao";
		public static final String DATA_EXCLUSAO = "DataExclusao";
		public static final String STATUS = "Status";
		public static final String NRO_CHECKIN_PROSPECT = "ProspectNroCheckin";
		public static final String NRO_SOLICITACAO_PROSPECT = "ProspectNroSolicitacao";
		public static final String TIPO_PROSPECCAO = "TipoProspeccao";
		public static final String DIAS_PROSPECCAO = "DiasProspeccao";
	}
}
