/*
 * Represents one request line and moves it three ways: to and from JSON with the server's key
 * names, through a Parcel between screens, and built from a part, service or vehicle model picked
 * in a search. The JSON and Parcel paths each keep their own field order and cover almost the same
 * fields; quantidadeItemOriginal travels only in the Parcel. Quantities, prices and totals stay as
 * decimal texts. The only arithmetic is in setQuantidadeItem, which recomputes the total from the
 * unit price. An alternative part is another ItemSolicitacao nested inside, handled recursively by
 * the JSON and Parcel paths.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of a check-in request: a part (tipoItem "PCA") or a service, with quantity, unit price
 * and total as decimal texts ("2", "32.50"). Package items carry their package's code and PPSo
 * flag. A removed item stays in the request, excluded, with the reason and date. A part may be
 * replaced by an alternative (pecaAlternativa, used when usoAlternativa).
 */
public class ItemSolicitacao implements Parcelable {

    public String tipoItem;
    private String codigoItem;
    private String codigoPecaPublico;
    private String descricaoItem;
    private String quantidadeItem;
    /**
     * The quantity the item started with. It is set only by the part constructor, its setter or
     * the Parcel, never by the JSON constructor or toJson.
     */
    private String quantidadeItemOriginal;
    private String valorUnitario;
    private String totalItem;
    private String codigoPacote;
    private boolean ppso;
    private int situacao;
    private int nroLancamento;
    private boolean excluida;
    private int codigoExclusao;
    private String descricaoExclusao;
    private String dataExclusao;
    private boolean usoAlternativa;
    /**
     * Parsed, written and parcelled by the same code as the outer item, so an alternative can
     * itself hold an alternative.
     */
    private ItemSolicitacao pecaAlternativa;

    private static class ItemSolicitacaoKeys {
        public static final String CODIGO_ITEM = "CodigoItem";
        public static final String CODIGO_PECA_PUBLICO = "CodigoPecaPublico";
        public static final String DESCRICAO_ITEM = "DescricaoItem";
        public static final String TIPO_ITEM = "TipoItem";
        public static final String QUANTIDADE_ITEM = "QuantidadeItem";
        public static final String VALOR_UNITARIO = "ValorUnitario";
        public static final String TOTAL_ITEM = "TotalItem";
        public static final String CODIGO_PACOTE = "CodigoPacote";
        public static final String PPSO = "Ppso";
        public static final String SITUACAO = "Situacao";
        public static final String NRO_LANCAMENTO = "NroLancamento";
        public static final String EXCLUIDA = "Excluida";
        public static final String CODIGO_EXCLUSAO = "CodigoExclusao";
        public static final String DESCRICAO_EXCLUSAO = "DescricaoExclusao";
        public static final String DATA_EXCLUSAO = "DataExclusao";
        public static final String USO_ALTERNATIVA = "UsoAlternativa";
        public static final String PECA_ALTERNATIVA = "PecaAlternativa";
    }

    public ItemSolicitacao() {
    }

    /**
     * CodigoItem, DescricaoItem, TipoItem, QuantidadeItem, ValorUnitario and TotalItem are
     * required; the other keys are optional.
     */
    public ItemSolicitacao(JSONObject json) throws JSONException {
        // Each getString here also accepts a number and returns its text, so a numeric
        // QuantidadeItem of 2 becomes "2"; a missing key throws JSONException.
        codigoItem = json.getString(ItemSolicitacaoKeys.CODIGO_ITEM);
        descricaoItem = json.getString(ItemSolicitacaoKeys.DESCRICAO_ITEM);
        tipoItem = json.getString(ItemSolicitacaoKeys.TIPO_ITEM);
        quantidadeItem = json.getString(ItemSolicitacaoKeys.QUANTIDADE_ITEM);
        valorUnitario = json.getString(ItemSolicitacaoKeys.VALOR_UNITARIO);
        totalItem = json.getString(ItemSolicitacaoKeys.TOTAL_ITEM);
        // The null fallback keeps absent optional texts null, so toJson leaves them out again.
        codigoPecaPublico = json.optString(ItemSolicitacaoKeys.CODIGO_PECA_PUBLICO, null);
        codigoPacote = json.optString(ItemSolicitacaoKeys.CODIGO_PACOTE, null);
        // Missing flags and numbers default to false and 0.
        ppso = json.optBoolean(ItemSolicitacaoKeys.PPSO);
        situacao = json.optInt(ItemSolicitacaoKeys.SITUACAO);
        nroLancamento = json.optInt(ItemSolicitacaoKeys.NRO_LANCAMENTO);
        excluida = json.optBoolean(ItemSolicitacaoKeys.EXCLUIDA);
        codigoExclusao = json.optInt(ItemSolicitacaoKeys.CODIGO_EXCLUSAO);
        descricaoExclusao = json.optString(ItemSolicitacaoKeys.DESCRICAO_EXCLUSAO, null);
        dataExclusao = json.optString(ItemSolicitacaoKeys.DATA_EXCLUSAO, null);
        usoAlternativa = json.optBoolean(ItemSolicitacaoKeys.USO_ALTERNATIVA);
        JSONObject alternativa = json.optJSONObject(ItemSolicitacaoKeys.PECA_ALTERNATIVA);
        // A nested PecaAlternativa goes through this same constructor, so it needs the same
        // required keys or the whole item fails.
        pecaAlternativa = alternativa == null ? null : new ItemSolicitacao(alternativa);
    }

    /** An item of a package: it takes the package's code and PPSo flag. */
    public ItemSolicitacao(JSONObject json, String codigoPacote, boolean ppso) throws JSONException {
        // The package values are set after parsing, so they replace any CodigoPacote and Ppso the
        // JSON carried.
        this(json);
        this.codigoPacote = codigoPacote;
        this.ppso = ppso;
    }

    /** A part found by a search; both quantities start as its stock. */
    public ItemSolicitacao(Peca peca) {
        tipoItem = TipoItem.PECA;
        codigoItem = peca.getCodigoPeca();
        codigoPecaPublico = peca.getCodigoPecaPublico();
        descricaoItem = peca.getDescricao();
        valorUnitario = peca.getValorUnitario();
        // Assigned directly, not through setQuantidadeItem, so totalItem stays null until the
        // quantity is set again; for a stock of 3, both quantity texts are "3".
        quantidadeItem = String.valueOf(peca.getQuantidade());
        quantidadeItemOriginal = quantidadeItem;
    }

    /** A service found by a search (tipoItem "SRV"). */
    public ItemSolicitacao(Servico servico) {
        tipoItem = "SRV";
        codigoItem = servico.getCodigoServico();
        descricaoItem = servico.getDescricao();
        valorUnitario = servico.getValorUnitario();
        // Also assigned directly: totalItem and quantidadeItemOriginal stay null.
        quantidadeItem = servico.getQuantidade();
    }

    /** A vehicle model found by a search, listed like an item: its code and description. */
    public ItemSolicitacao(ModeloVeiculo modeloVeiculo) {
        // Only code and description are set; tipoItem, quantities and prices stay null, so toJson
        // sends just these two texts plus the default flags and numbers.
        codigoItem = modeloVeiculo.getCodigoModeloVeiculo();
        descricaoItem = modeloVeiculo.getDescricao();
    }

    /**
     * Reads in the exact order writeToParcel writes; a field added to one must be added at the
     * same position in the other.
     */
    protected ItemSolicitacao(Parcel in) {
        tipoItem = in.readString();
        codigoItem = in.readString();
        codigoPecaPublico = in.readString();
        descricaoItem = in.readString();
        quantidadeItem = in.readString();
        quantidadeItemOriginal = in.readString();
        valorUnitario = in.readString();
        totalItem = in.readString();
        codigoPacote = in.readString();
        // Booleans come back true only for 1, the value writeToParcel uses for true.
        ppso = in.readInt() == 1;
        situacao = in.readInt();
        nroLancamento = in.readInt();
        excluida = in.readInt() == 1;
        codigoExclusao = in.readInt();
        descricaoExclusao = in.readString();
        dataExclusao = in.readString();
        usoAlternativa = in.readInt() == 1;
        // The class loader lets the nested item be rebuilt through CREATOR; a null alternative
        // comes back null.
        pecaAlternativa = in.readParcelable(ItemSolicitacao.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tipoItem);
        dest.writeString(codigoItem);
        dest.writeString(codigoPecaPublico);
        dest.writeString(descricaoItem);
        dest.writeString(quantidadeItem);
        dest.writeString(quantidadeItemOriginal);
        dest.writeString(valorUnitario);
        dest.writeString(totalItem);
        dest.writeString(codigoPacote);
        dest.writeInt(ppso ? 1 : 0);
        dest.writeInt(situacao);
        dest.writeInt(nroLancamento);
        dest.writeInt(excluida ? 1 : 0);
        dest.writeInt(codigoExclusao);
        dest.writeString(descricaoExclusao);
        dest.writeString(dataExclusao);
        dest.writeInt(usoAlternativa ? 1 : 0);
        // Writes the alternative recursively, or a null marker when there is none.
        dest.writeParcelable(pecaAlternativa, flags);
    }

    /** The keys the JSON constructor reads; null texts are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ItemSolicitacaoKeys.CODIGO_ITEM, codigoItem);
        json.put(ItemSolicitacaoKeys.CODIGO_PECA_PUBLICO, codigoPecaPublico);
        json.put(ItemSolicitacaoKeys.DESCRICAO_ITEM, descricaoItem);
        json.put(ItemSolicitacaoKeys.TIPO_ITEM, tipoItem);
        json.put(ItemSolicitacaoKeys.QUANTIDADE_ITEM, quantidadeItem);
        json.put(ItemSolicitacaoKeys.VALOR_UNITARIO, valorUnitario);
        json.put(ItemSolicitacaoKeys.TOTAL_ITEM, totalItem);
        json.put(ItemSolicitacaoKeys.CODIGO_PACOTE, codigoPacote);
        // Flags and numbers are primitives, so they are always present, as false or 0 when unset.
        json.put(ItemSolicitacaoKeys.PPSO, ppso);
        json.put(ItemSolicitacaoKeys.SITUACAO, situacao);
        json.put(ItemSolicitacaoKeys.NRO_LANCAMENTO, nroLancamento);
        json.put(ItemSolicitacaoKeys.EXCLUIDA, excluida);
        json.put(ItemSolicitacaoKeys.CODIGO_EXCLUSAO, codigoExclusao);
        json.put(ItemSolicitacaoKeys.DESCRICAO_EXCLUSAO, descricaoExclusao);
        json.put(ItemSolicitacaoKeys.DATA_EXCLUSAO, dataExclusao);
        json.put(ItemSolicitacaoKeys.USO_ALTERNATIVA, usoAlternativa);
        // The alternative is nested as its own object through a recursive call; without one, the
        // null put drops the key.
        json.put(ItemSolicitacaoKeys.PECA_ALTERNATIVA, pecaAlternativa == null ? null : pecaAlternativa.toJson());
        return json;
    }

    public String getCodigoItem() {
        return codigoItem;
    }

    public void setCodigoItem(String codigoItem) {
        this.codigoItem = codigoItem;
    }

    public String getCodigoPecaPublico() {
        return codigoPecaPublico;
    }

    public void setCodigoPecaPublico(String codigoPecaPublico) {
        this.codigoPecaPublico = codigoPecaPublico;
    }

    public String getDescricaoItem() {
        return descricaoItem;
    }

    public void setDescricaoItem(String descricaoItem) {
        this.descricaoItem = descricaoItem;
    }

    public String getTipoItem() {
        return tipoItem;
    }

    public void setTipoItem(String tipoItem) {
        this.tipoItem = tipoItem;
    }

    public String getQuantidadeItem() {
        return quantidadeItem;
    }

    /** With a unit price set, the total becomes quantity times price ("2" at "15.5" gives "31.0"). */
    public void setQuantidadeItem(String quantidadeItem) {
        // The new text is stored before the arithmetic, so if decimal throws, the quantity has
        // changed but totalItem keeps its old value.
        this.quantidadeItem = quantidadeItem;
        // Only the quantity triggers this, because setValorUnitario leaves the total alone, so the
        // price must be set first. A null quantity with a price set throws NullPointerException in
        // decimal.
        if (valorUnitario != null) {
            // The total is the text of a Double, not a fixed-decimal one: "3" at "0.1" gives
            // "0.30000000000000004".
            totalItem = String.valueOf(decimal(quantidadeItem) * decimal(valorUnitario));
        }
    }

    private static double decimal(String texto) {
        // Trims the text and turns a comma into a dot, so " 32,50 " reads as 32.5. Text with both
        // a thousands dot and a decimal comma, like "1.234,50", becomes "1.234.50" and throws
        // NumberFormatException.
        return Double.parseDouble(texto.trim().replace(",", "."));
    }

    public String getQuantidadeItemOriginal() {
        return quantidadeItemOriginal;
    }

    public void setQuantidadeItemOriginal(String quantidadeItemOriginal) {
        this.quantidadeItemOriginal = quantidadeItemOriginal;
    }

    public String getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(String valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public String getTotalItem() {
        return totalItem;
    }

    public void setTotalItem(String totalItem) {
        this.totalItem = totalItem;
    }

    public String getCodigoPacote() {
        return codigoPacote;
    }

    public void setCodigoPacote(String codigoPacote) {
        this.codigoPacote = codigoPacote;
    }

    public boolean getPpso() {
        return ppso;
    }

    public void setPpso(boolean ppso) {
        this.ppso = ppso;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setNroLancamento(int nroLancamento) {
        this.nroLancamento = nroLancamento;
    }

    public boolean isExcluida() {
        return excluida;
    }

    public void setExcluida(boolean excluida) {
        this.excluida = excluida;
    }

    public void setCodigoExclusao(int codigoExclusao) {
        this.codigoExclusao = codigoExclusao;
    }

    public void setDescricaoExclusao(String descricaoExclusao) {
        this.descricaoExclusao = descricaoExclusao;
    }

    public void setDataExclusao(String dataExclusao) {
        this.dataExclusao = dataExclusao;
    }

    public boolean getUsoAlternativa() {
        return usoAlternativa;
    }

    public ItemSolicitacao getPecaAlternativa() {
        return pecaAlternativa;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Also serves as the creator for nested alternatives read back by readParcelable.
     */
    public static final Creator<ItemSolicitacao> CREATOR = new Creator<ItemSolicitacao>() {
        @Override
        public ItemSolicitacao createFromParcel(Parcel in) {
            return new ItemSolicitacao(in);
        }

        @Override
        public ItemSolicitacao[] newArray(int size) {
            return new ItemSolicitacao[size];
        }
    };
}
