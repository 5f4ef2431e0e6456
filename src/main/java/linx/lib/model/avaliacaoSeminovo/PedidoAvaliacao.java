/*
 * Collects a request's customer and vehicle data through setters and writes all of it in one
 * toJsonObject call; only the request code can be read back.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/** A request for an appraisal as the request screen fills it: the customer and the vehicle. */
public class PedidoAvaliacao {

    /**
     * These are primitive numbers, so any left unset are sent as 0 rather than left out; for
     * example, a new request with no mileage set carries "Quilometragem":0.
     */
    private int codigoPedidoAvaliacao, codigoCliente, quilometragem, codigoTipoVeiculo, anoFabricacao, anoModelo;
    /**
     * String values left null are dropped from the JSON by put, so only the strings that were set
     * appear.
     */
    private String nomeCliente, telefone, celular, corVeiculo, codigoMarcaVeiculo, codigoModeloVeiculo,
            marcaVeiculo, modeloVeiculo, codigoCombustivel, placa;
    /**
     * This is a long, so numbers beyond the int range fit; it goes out as a JSON number, not as
     * text.
     */
    private long renavam;
    /**
     * A NaN or infinite price makes put throw JSONException in toJsonObject.
     */
    private double precoCliente;

    public int getCodigoPedidoAvaliacao() { return codigoPedidoAvaliacao; }
    public void setCodigoPedidoAvaliacao(int codigo) { codigoPedidoAvaliacao = codigo; }
    public void setCodigoCliente(int codigoCliente) { this.codigoCliente = codigoCliente; }
    public void setNomeCliente(String nomeCliente) { this.nomeCliente = nomeCliente; }
    public void setTelefone(String telefone) { this.telefone = telefone; }
    public void setCelular(String celular) { this.celular = celular; }
    public void setQuilometragem(int quilometragem) { this.quilometragem = quilometragem; }
    public void setCorVeiculo(String corVeiculo) { this.corVeiculo = corVeiculo; }
    public void setCodigoMarcaVeiculo(String codigo) { codigoMarcaVeiculo = codigo; }
    public void setCodigoModeloVeiculo(String codigo) { codigoModeloVeiculo = codigo; }
    public void setMarcaVeiculo(String marcaVeiculo) { this.marcaVeiculo = marcaVeiculo; }
    public void setModeloVeiculo(String modeloVeiculo) { this.modeloVeiculo = modeloVeiculo; }
    public void setCodigoTipoVeiculo(int codigo) { codigoTipoVeiculo = codigo; }
    public void setCodigoCombustivel(String codigo) { codigoCombustivel = codigo; }
    public void setPlaca(String placa) { this.placa = placa; }
    public void setRenavam(long renavam) { this.renavam = renavam; }
    public void setAnoFabricacao(int ano) { anoFabricacao = ano; }
    public void setAnoModelo(int ano) { anoModelo = ano; }
    public void setPrecoCliente(double precoCliente) { this.precoCliente = precoCliente; }

    public JSONObject toJsonObject() throws JSONException {
        // Writes eighteen keys when every string is set; with all ten strings null, only the eight
        // numeric keys remain.
        return new JSONObject().put("CodigoPedidoAvaliacao", codigoPedidoAvaliacao).put("CodigoCliente", codigoCliente)
                .put("NomeCliente", nomeCliente).put("Telefone", telefone).put("Celular", celular)
                .put("Quilometragem", quilometragem).put("CorVeiculo", corVeiculo)
                .put("CodigoMarcaVeiculo", codigoMarcaVeiculo).put("CodigoModeloVeiculo", codigoModeloVeiculo)
                .put("MarcaVeiculo", marcaVeiculo).put("ModeloVeiculo", modeloVeiculo)
                .put("CodigoTipoVeiculo", codigoTipoVeiculo).put("CodigoCombustivel", codigoCombustivel)
                .put("Placa", placa).put("Renavam", renavam).put("AnoFabricacao", anoFabricacao)
                .put("AnoModelo", anoModelo).put("PrecoCliente", precoCliente);
    }
}
