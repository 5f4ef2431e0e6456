/*
 * Holds a whole check-in and converts it between JSON and fields. The JSON constructor fills the
 * header, client, client vehicle, requests, photos and checklist categories; the setters let
 * callers change them; toJson writes the state back. The two directions differ. nomeConsultor and
 * dataHora are only read. chassiManter, codigoClienteManter and the two appointment dates are only
 * written. Nested objects go through their own classes' constructors and toJson methods.
 */
package linx.lib.model.checkin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.util.serializers.DateSerializer;
import linx.lib.util.TextFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle's check-in at the reception: header (agenda, consultant, owner, vehicle, plate,
 * mileage, fuel, prism, vehicle value), client and client's vehicle, requests, checklist answers
 * and photos. Read from CARREGAR_CHECKIN and written by MANTER_CHECKIN, which also sends the
 * client code and chassis to keep (codigoClienteManter, chassiManter) and the appointment's start
 * and end ("dd/MM/yyyy HH:mm:ss"). dataHora is the check-in's date and time as the server gives it
 * ("dd/MM/yyyy HH:mm"). The client travels under Gson's names.
 */
public class Checkin {

    /**
     * One shared Gson instance, with DateSerializer registered for java.util.Date, converts the
     * client in both directions. Date fields inside Cliente therefore follow that adapter rather
     * than Gson's built-in date handling.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create();

    private int codigoCheckin;
    private String codigoAgenda;
    private String codigoConsultor;
    /**
     * nomeConsultor and dataHora are filled only by the JSON constructor. They have getters but no
     * setters, and toJson never writes them.
     */
    private String nomeConsultor;
    private String dataHora;
    private int codigoTipoVeiculo;
    private String proprietario;
    private String veiculo;
    private String placaVeiculo;
    private NivelCombustivel nivelCombustivel;
    private String observacao;
    /**
     * optInt yields 0 when the key is absent, so after parsing quilometragem is never null. Only
     * setQuilometragem(null), or the empty constructor, makes toJson leave the key out.
     */
    private Integer quilometragem;
    private int numeroPrisma;
    private String corPrisma;
    /**
     * Defaults to 0.0 when absent and has no setter. toJson therefore sends the parsed value back,
     * or omits the key on a Checkin built with the empty constructor, where it is null.
     */
    private Double valorVeiculo;
    /**
     * chassiManter, codigoClienteManter, dtaInicio and dtaTermino are never read from JSON. Only
     * their setters fill them, and toJson sends them; codigoClienteManter goes out as 0 when
     * unset.
     */
    private String chassiManter;
    private int codigoClienteManter;
    private Date dtaInicio;
    private Date dtaTermino;
    /**
     * Stays null when "Cliente" is absent or not an object.
     */
    private Cliente cliente;
    private VeiculoCheckin veiculoCliente;
    /**
     * The three lists start empty and gain one element per array entry. The getters return these
     * same lists, so adding to solicitacoes or the checklist categories changes what toJson
     * writes.
     */
    private List<Solicitacao> solicitacoes = new ArrayList<>();
    private List<Evidencia> evidencias = new ArrayList<>();
    private List<ItemChecklistCategoria> itensChecklistCategoria = new ArrayList<>();

    private static class CheckinKeys {
        public static final String CODIGO_CHECKIN = "CodigoCheckin";
        public static final String CODIGO_AGENDA = "CodigoAgenda";
        public static final String CODIGO_CONSULTOR = "CodigoConsultor";
        public static final String NOME_CONSULTOR = "NomeConsultor";
        public static final String DATA_HORA = "DataHora";
        public static final String CODIGO_TIPO_VEICULO = "CodigoTipoVeiculo";
        public static final String PROPRIETARIO = "Proprietario";
        public static final String VEICULO = "Veiculo";
        public static final String PLACA_VEICULO = "PlacaVeiculo";
        public static final String NIVEL_COMBUSTIVEL = "NivelCombustivel";
        public static final String OBSERVACAO = "Observacao";
        public static final String QUILOMETRAGEM = "Quilometragem";
        public static final String NUMERO_PRISMA = "NumeroPrisma";
        public static final String COR_PRISMA = "CorPrisma";
        public static final String VALOR_VEICULO = "ValorVeiculo";
        public static final String CHASSI_MANTER = "ChassiManter";
        public static final String CODIGO_CLIENTE_MANTER = "CodigoClienteManter";
        public static final String DTA_INICIO = "DtaInicio";
        public static final String DTA_TERMINO = "DtaTermino";
        public static final String CLIENTE = "Cliente";
        public static final String VEICULO_CLIENTE = "VeiculoCliente";
        public static final String SOLICITACOES = "Solicitacoes";
        public static final String EVIDENCIAS = "Evidencias";
        public static final String ITENS_CHECKLIST_CATEGORIA = "ItensChecklistCategoria";
    }

    /**
     * Gives a blank check-in: codes and prism number 0, texts, fuel level, mileage, value, client
     * and vehicle null, and lists empty. Its toJson omits every null key.
     */
    public Checkin() {
    }

    /**
     * CodigoCheckin is required; the other keys are optional. Checklist categories may throw any
     * Exception (ItemChecklistCategoria reads the image address from the settings).
     */
    public Checkin(JSONObject json) throws Exception {
        // Runs before anything else, so a missing or non-numeric CodigoCheckin throws
        // JSONException with no other field read.
        codigoCheckin = json.getInt(CheckinKeys.CODIGO_CHECKIN);
        codigoAgenda = json.optString(CheckinKeys.CODIGO_AGENDA, null);
        codigoConsultor = json.optString(CheckinKeys.CODIGO_CONSULTOR, null);
        nomeConsultor = json.optString(CheckinKeys.NOME_CONSULTOR, null);
        dataHora = json.optString(CheckinKeys.DATA_HORA, null);
        codigoTipoVeiculo = json.optInt(CheckinKeys.CODIGO_TIPO_VEICULO);
        proprietario = json.optString(CheckinKeys.PROPRIETARIO, null);
        veiculo = json.optString(CheckinKeys.VEICULO, null);
        placaVeiculo = json.optString(CheckinKeys.PLACA_VEICULO, null);
        // An absent "NivelCombustivel" reaches NivelCombustivel.fromInt as 0; what 0 maps to is
        // decided there.
        nivelCombustivel = NivelCombustivel.fromInt(json.optInt(CheckinKeys.NIVEL_COMBUSTIVEL));
        observacao = json.optString(CheckinKeys.OBSERVACAO, null);
        quilometragem = json.optInt(CheckinKeys.QUILOMETRAGEM);
        numeroPrisma = json.optInt(CheckinKeys.NUMERO_PRISMA);
        corPrisma = json.optString(CheckinKeys.COR_PRISMA, null);
        valorVeiculo = json.optDouble(CheckinKeys.VALOR_VEICULO, 0.0);
        JSONObject clienteJson = json.optJSONObject(CheckinKeys.CLIENTE);
        // The nested JSONObject is turned back into text because Gson parses strings, not org.json
        // objects.
        cliente = clienteJson == null ? null : GSON.fromJson(clienteJson.toString(), Cliente.class);
        JSONObject veiculoJson = json.optJSONObject(CheckinKeys.VEICULO_CLIENTE);
        veiculoCliente = veiculoJson == null ? null : new VeiculoCheckin(veiculoJson);
        JSONArray array = json.optJSONArray(CheckinKeys.SOLICITACOES);
        for (int i = 0; array != null && i < array.length(); i++) {
            solicitacoes.add(new Solicitacao(array.getJSONObject(i)));
        }
        array = json.optJSONArray(CheckinKeys.EVIDENCIAS);
        for (int i = 0; array != null && i < array.length(); i++) {
            evidencias.add(new Evidencia(array.getJSONObject(i)));
        }
        // Checklist categories come last. If one throws, the exception leaves the constructor and
        // no Checkin is returned, even though earlier fields were already set.
        array = json.optJSONArray(CheckinKeys.ITENS_CHECKLIST_CATEGORIA);
        for (int i = 0; array != null && i < array.length(); i++) {
            itensChecklistCategoria.add(new ItemChecklistCategoria(array.getJSONObject(i)));
        }
    }

    /** The check-in as MANTER_CHECKIN saves it (checklist items in their reduced shape, no photos). */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(CheckinKeys.CODIGO_CHECKIN, codigoCheckin);
        json.put(CheckinKeys.CODIGO_AGENDA, codigoAgenda);
        json.put(CheckinKeys.CODIGO_CONSULTOR, codigoConsultor);
        json.put(CheckinKeys.CODIGO_TIPO_VEICULO, codigoTipoVeiculo);
        json.put(CheckinKeys.PROPRIETARIO, proprietario);
        json.put(CheckinKeys.VEICULO, veiculo);
        json.put(CheckinKeys.PLACA_VEICULO, placaVeiculo);
        // When nivelCombustivel is null, the expression yields null and put drops the key;
        // otherwise the value of level() is sent.
        json.put(CheckinKeys.NIVEL_COMBUSTIVEL, nivelCombustivel == null ? null : nivelCombustivel.level());
        json.put(CheckinKeys.OBSERVACAO, observacao);
        json.put(CheckinKeys.QUILOMETRAGEM, quilometragem);
        json.put(CheckinKeys.NUMERO_PRISMA, numeroPrisma);
        json.put(CheckinKeys.COR_PRISMA, corPrisma);
        json.put(CheckinKeys.VALOR_VEICULO, valorVeiculo);
        json.put(CheckinKeys.CHASSI_MANTER, chassiManter);
        json.put(CheckinKeys.CODIGO_CLIENTE_MANTER, codigoClienteManter);
        // Both appointment dates go through formatar, so an unset date leaves its key out.
        json.put(CheckinKeys.DTA_INICIO, formatar(dtaInicio));
        json.put(CheckinKeys.DTA_TERMINO, formatar(dtaTermino));
        // Gson produces text, which is parsed into a JSONObject so the client nests as an object
        // and not as a quoted string.
        json.put(CheckinKeys.CLIENTE, cliente == null ? null : new JSONObject(GSON.toJson(cliente)));
        json.put(CheckinKeys.VEICULO_CLIENTE, veiculoCliente == null ? null : veiculoCliente.toJson());
        JSONArray array = new JSONArray();
        // Each request is written through its own toJson in list order. An empty list still writes
        // an empty "Solicitacoes" array.
        for (Solicitacao solicitacao : solicitacoes) {
            array.put(solicitacao.toJson());
        }
        json.put(CheckinKeys.SOLICITACOES, array);
        array = new JSONArray();
        for (ItemChecklistCategoria categoria : itensChecklistCategoria) {
            // Each category contributes its toJsonManter form. With no categories, an empty
            // "ItensChecklistCategoria" array is still written.
            array.put(categoria.toJsonManter());
        }
        json.put(CheckinKeys.ITENS_CHECKLIST_CATEGORIA, array);
        return json;
    }

    /**
     * Joins TextFormatter's date text and time text with a space and appends ":00" as the seconds,
     * so the seconds always go out as 00 whatever the Date holds. A null date gives null, which
     * makes put drop the key.
     */
    private static String formatar(Date data) {
        return data == null ? null : TextFormatter.formatDate(data) + " " + TextFormatter.formatTime(data) + ":00";
    }

    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public String getCodigoAgenda() {
        return codigoAgenda;
    }

    public void setCodigoAgenda(String codigoAgenda) {
        this.codigoAgenda = codigoAgenda;
    }

    public String getCodigoConsultor() {
        return codigoConsultor;
    }

    public void setCodigoConsultor(String codigoConsultor) {
        this.codigoConsultor = codigoConsultor;
    }

    public String getNomeConsultor() {
        return nomeConsultor;
    }

    public String getDataHora() {
        return dataHora;
    }

    public int getCodigoTipoVeiculo() {
        return codigoTipoVeiculo;
    }

    public void setCodigoTipoVeiculo(int codigoTipoVeiculo) {
        this.codigoTipoVeiculo = codigoTipoVeiculo;
    }

    public String getProprietario() {
        return proprietario;
    }

    public void setProprietario(String proprietario) {
        this.proprietario = proprietario;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public String getPlacaVeiculo() {
        return placaVeiculo;
    }

    public void setPlacaVeiculo(String placaVeiculo) {
        this.placaVeiculo = placaVeiculo;
    }

    public NivelCombustivel getNivelCombustivel() {
        return nivelCombustivel;
    }

    public void setNivelCombustivel(NivelCombustivel nivelCombustivel) {
        this.nivelCombustivel = nivelCombustivel;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Integer getQuilometragem() {
        return quilometragem;
    }

    public void setQuilometragem(Integer quilometragem) {
        this.quilometragem = quilometragem;
    }

    public int getNumeroPrisma() {
        return numeroPrisma;
    }

    public void setNumeroPrisma(int numeroPrisma) {
        this.numeroPrisma = numeroPrisma;
    }

    public String getCorPrisma() {
        return corPrisma;
    }

    public void setCorPrisma(String corPrisma) {
        this.corPrisma = corPrisma;
    }

    public Double getValorVeiculo() {
        return valorVeiculo;
    }

    public void setChassiManter(String chassiManter) {
        this.chassiManter = chassiManter;
    }

    public void setCodigoClienteManter(int codigoClienteManter) {
        this.codigoClienteManter = codigoClienteManter;
    }

    /**
     * The start date has no getter; only toJson reads it, through formatar.
     */
    public void setDtaInicio(Date dtaInicio) {
        this.dtaInicio = dtaInicio;
    }

    public Date getDtaTermino() {
        return dtaTermino;
    }

    public void setDtaTermino(Date dtaTermino) {
        this.dtaTermino = dtaTermino;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public VeiculoCheckin getVeiculoCliente() {
        return veiculoCliente;
    }

    public void setVeiculoCliente(VeiculoCheckin veiculoCliente) {
        this.veiculoCliente = veiculoCliente;
    }

    public List<Solicitacao> getSolicitacoes() {
        return solicitacoes;
    }

    public List<Evidencia> getEvidencias() {
        return evidencias;
    }

    public List<ItemChecklistCategoria> getItensChecklistCategoria() {
        return itensChecklistCategoria;
    }

    /**
     * Stores the caller's list, which toJson then iterates. A null list makes toJson throw
     * NullPointerException.
     */
    public void setItensChecklistCategoria(List<ItemChecklistCategoria> itensChecklistCategoria) {
        this.itensChecklistCategoria = itensChecklistCategoria;
    }
}
