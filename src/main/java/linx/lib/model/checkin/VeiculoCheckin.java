/*
 * Holds a vehicle for the check-in screens and carries it both ways over JSON. The JSON
 * constructor reads a server reply, and toJson writes the same keys, as ManterDadosVeiculoChamada
 * does when it nests the vehicle under Veiculo. Two field-by-field constructors build the vehicle
 * on the device; the shorter one delegates to the longer with no sale date, no client name and
 * client code 0. Only quilometragem can be changed after construction.
 */
package linx.lib.model.checkin;

import java.util.Date;

import linx.lib.model.TipoDado;
import linx.lib.util.ParserHelper;
import linx.lib.util.TextFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's vehicle in a check-in: identification, model, years, mileage, colour and fuel
 * (codes), owner, sale date and last service. Dates travel as "dd/MM/yyyy".
 */
public class VeiculoCheckin {

    private String chassi;
    private String placa;
    private String codigoModelo;
    private String descModelo;
    /**
     * The years and the client code are primitives, so an absent JSON key reads as 0 and toJson
     * always writes them, 0 included.
     */
    private int anoFabricacao;
    private int anoModelo;
    /**
     * Boxed so it can be null; it starts at 0, and the JSON constructor sets optInt's 0 when
     * Quilometragem is absent. A null passed through the setter or the long constructor makes
     * toJson drop the key instead of writing 0.
     */
    private Integer quilometragem = 0;
    private String corExterna;
    private String tipoCombustivel;
    private int codigoCliente;
    private String nomeCliente;
    private Date dataVenda;
    private Date dataUltServico;
    private String descUltServico;
    private String tipoRevisao;

    private static class VeiculoCheckinKeys {
        public static final String CHASSI = "Chassi";
        public static final String PLACA = "Placa";
        public static final String CODIGO_MODELO = "CodigoModelo";
        public static final String DESC_MODELO = "DescModelo";
        public static final String ANO_FABRICACAO = "AnoFabricacao";
        public static final String ANO_MODELO = "AnoModelo";
        public static final String QUILOMETRAGEM = "Quilometragem";
        public static final String COR_EXTERNA = "CorExterna";
        public static final String TIPO_COMBUSTIVEL = "TipoCombustivel";
        public static final String CODIGO_CLIENTE = "CodigoCliente";
        public static final String NOME_CLIENTE = "NomeCliente";
        public static final String DATA_VENDA = "DataVenda";
        public static final String DATA_ULT_SERVICO = "DataUltServico";
        public static final String DESC_ULT_SERVICO = "DescUltServico";
        public static final String TIPO_REVISAO = "TipoRevisao";
    }

    public VeiculoCheckin() {
    }

    /** The vehicle as the client form saves it. */
    public VeiculoCheckin(String chassi, int anoFabricacao, int anoModelo, Date dataVenda, String codigoModelo,
            String descModelo, Integer quilometragem, String placa, int codigoCliente, String corExterna,
            String tipoCombustivel, String nomeCliente) {
        // Copies the arguments with no checks; dataUltServico, descUltServico and tipoRevisao stay
        // null, so toJson leaves those keys out.
        this.chassi = chassi;
        this.anoFabricacao = anoFabricacao;
        this.anoModelo = anoModelo;
        this.dataVenda = dataVenda;
        this.codigoModelo = codigoModelo;
        this.descModelo = descModelo;
        this.quilometragem = quilometragem;
        this.placa = placa;
        this.codigoCliente = codigoCliente;
        this.corExterna = corExterna;
        this.tipoCombustivel = tipoCombustivel;
        this.nomeCliente = nomeCliente;
    }

    /** The vehicle as a check-in's checkout data gives it. */
    public VeiculoCheckin(String placa, int anoModelo, String descModelo, String chassi, String codigoModelo,
            int anoFabricacao, String tipoCombustivel, String corExterna, Integer quilometragem) {
        // placa comes first and chassi fourth here, the reverse of the long constructor; both are
        // Strings, so passing them in the other order still compiles.
        this(chassi, anoFabricacao, anoModelo, null, codigoModelo, descModelo, quilometragem, placa, 0,
                corExterna, tipoCombustivel, null);
    }

    /** Chassi and Placa are required; the other keys are optional. */
    public VeiculoCheckin(JSONObject json) throws JSONException {
        // getString throws JSONException when Chassi or Placa is missing, failing the whole parse;
        // every other text falls back to null and every number to 0.
        chassi = json.getString(VeiculoCheckinKeys.CHASSI);
        placa = json.getString(VeiculoCheckinKeys.PLACA);
        codigoModelo = json.optString(VeiculoCheckinKeys.CODIGO_MODELO, null);
        descModelo = json.optString(VeiculoCheckinKeys.DESC_MODELO, null);
        anoFabricacao = json.optInt(VeiculoCheckinKeys.ANO_FABRICACAO);
        anoModelo = json.optInt(VeiculoCheckinKeys.ANO_MODELO);
        quilometragem = json.optInt(VeiculoCheckinKeys.QUILOMETRAGEM);
        corExterna = json.optString(VeiculoCheckinKeys.COR_EXTERNA, null);
        tipoCombustivel = json.optString(VeiculoCheckinKeys.TIPO_COMBUSTIVEL, null);
        codigoCliente = json.optInt(VeiculoCheckinKeys.CODIGO_CLIENTE);
        nomeCliente = json.optString(VeiculoCheckinKeys.NOME_CLIENTE, null);
        // The date texts, or null when absent, are passed to ParserHelper.parseDate as
        // TipoDado.DATA, and the result is stored with no fallback here.
        dataVenda = ParserHelper.parseDate(json.optString(VeiculoCheckinKeys.DATA_VENDA, null), TipoDado.DATA);
        dataUltServico = ParserHelper.parseDate(json.optString(VeiculoCheckinKeys.DATA_ULT_SERVICO, null), TipoDado.DATA);
        descUltServico = json.optString(VeiculoCheckinKeys.DESC_ULT_SERVICO, null);
        tipoRevisao = json.optString(VeiculoCheckinKeys.TIPO_REVISAO, null);
    }

    /** The keys the JSON constructor reads; null values are left out. */
    public JSONObject toJson() throws JSONException {
        // Example: a vehicle from the short constructor with quilometragem 15000 writes Chassi,
        // Placa, the model fields, both years, 15000, the colour and fuel codes and CodigoCliente
        // 0. DataVenda, NomeCliente, DataUltServico, DescUltServico and TipoRevisao are null, so
        // those keys are absent.
        JSONObject json = new JSONObject();
        json.put(VeiculoCheckinKeys.CHASSI, chassi);
        json.put(VeiculoCheckinKeys.PLACA, placa);
        json.put(VeiculoCheckinKeys.CODIGO_MODELO, codigoModelo);
        json.put(VeiculoCheckinKeys.DESC_MODELO, descModelo);
        json.put(VeiculoCheckinKeys.ANO_FABRICACAO, anoFabricacao);
        json.put(VeiculoCheckinKeys.ANO_MODELO, anoModelo);
        json.put(VeiculoCheckinKeys.QUILOMETRAGEM, quilometragem);
        json.put(VeiculoCheckinKeys.COR_EXTERNA, corExterna);
        json.put(VeiculoCheckinKeys.TIPO_COMBUSTIVEL, tipoCombustivel);
        json.put(VeiculoCheckinKeys.CODIGO_CLIENTE, codigoCliente);
        json.put(VeiculoCheckinKeys.NOME_CLIENTE, nomeCliente);
        // The null check keeps TextFormatter.formatDate from ever receiving null; an unset date
        // becomes a null value and its key is dropped.
        json.put(VeiculoCheckinKeys.DATA_VENDA, dataVenda == null ? null : TextFormatter.formatDate(dataVenda));
        json.put(VeiculoCheckinKeys.DATA_ULT_SERVICO, dataUltServico == null ? null : TextFormatter.formatDate(dataUltServico));
        json.put(VeiculoCheckinKeys.DESC_ULT_SERVICO, descUltServico);
        json.put(VeiculoCheckinKeys.TIPO_REVISAO, tipoRevisao);
        return json;
    }

    public String getChassi() {
        return chassi;
    }

    public String getPlaca() {
        return placa;
    }

    public String getCodigoModelo() {
        return codigoModelo;
    }

    public String getDescModelo() {
        return descModelo;
    }

    public int getAnoFabricacao() {
        return anoFabricacao;
    }

    public int getAnoModelo() {
        return anoModelo;
    }

    /**
     * May be null when set so through the setter or the long constructor; unboxing that null into
     * an int throws NullPointerException.
     */
    public Integer getQuilometragem() {
        return quilometragem;
    }

    public void setQuilometragem(Integer quilometragem) {
        this.quilometragem = quilometragem;
    }

    public String getCorExterna() {
        return corExterna;
    }

    public String getTipoCombustivel() {
        return tipoCombustivel;
    }

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public String getnomeCliente() {
        return nomeCliente;
    }

    public Date getDataVenda() {
        return dataVenda;
    }

    public Date getDataUltServico() {
        return dataUltServico;
    }

    public String getDescUltServico() {
        return descUltServico;
    }

    public String getTipoRevisao() {
        return tipoRevisao;
    }
}
