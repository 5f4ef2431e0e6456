/*
 * Accumulates the sheet directly in one JSONObject, where each setter writes under its wire key.
 * toJsonObject returns that same object, not a copy, so later setter calls still change what was
 * returned. Optional setters store any value, a null as JSON null. Required setters go through
 * putObrigatorio, which rejects blank text before anything is written. Setting a key again
 * overwrites it, and a key never set is absent from the output.
 */
package linx.lib.model.fichaAtendimento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attendance sheet: the client, how he came, what he wants and the sales consultant who takes
 * him. The setters of the required fields (name, contact form, traffic origin, consultant) throw
 * IllegalArgumentException, with the message for the user, when given an empty value.
 */
public class FichaAtendimento {

    private final JSONObject json = new JSONObject();

    private void put(String chave, Object valor) {
        try {
            // Null becomes JSONObject.NULL because org.json's put removes the key for a null
            // value. This way a cleared field is sent as an explicit null instead of disappearing.
            json.put(chave, valor == null ? JSONObject.NULL : valor);
        } catch (JSONException e) {
            // The exception is rethrown unchecked, the same type the required setters throw for
            // blank input, so callers catch a single exception type and the setters need no throws
            // clause.
            throw new IllegalArgumentException(e);
        }
    }

    private void putObrigatorio(String chave, String valor, String mensagem) {
        // trim makes whitespace-only text count as empty: "  " throws with the message, while " x
        // " passes and is stored untrimmed.
        if (valor == null || valor.trim().isEmpty()) throw new IllegalArgumentException(mensagem);
        put(chave, valor);
    }

    public void setNomeCliente(String nomeCliente) {
        putObrigatorio("NomeCliente", nomeCliente, "Informe o nome do cliente.");
    }

    public void setSexo(String sexo) {
        put("Sexo", sexo);
    }

    public void setTelefone(String telefone) {
        put("Telefone", telefone);
    }

    public void setCelular(String celular) {
        put("Celular", celular);
    }

    public void setEmail(String email) {
        put("Email", email);
    }

    public void setCpfCnpj(String cpfCnpj) {
        put("CPFCNPJ", cpfCnpj);
    }

    public void setClienteIndicouVendedor(boolean clienteIndicouVendedor) {
        put("ClienteIndicouVendedor", clienteIndicouVendedor);
    }

    public void setTelefoneComercial(String telefoneComercial) {
        put("TelefoneComercial", telefoneComercial);
    }

    public void setRamal(String ramal) {
        put("Ramal", ramal);
    }

    public void setCodigoFamiliaVeiculo(String codigoFamiliaVeiculo) {
        put("CodigoFamiliaVeiculo", codigoFamiliaVeiculo);
    }

    public void setCodigoOrigemTrafego(String codigoOrigemTrafego) {
        putObrigatorio("CodigoOrigemTrafego", codigoOrigemTrafego, "Escolha a origem do tráfego.");
    }

    /**
     * The Toyota variants write separate keys, so a sheet can carry both the general and the
     * Toyota origin. Each is required only when its own setter is called.
     */
    public void setCodigoOrigemTrafegoToyota(String codigoOrigemTrafego) {
        putObrigatorio("CodigoOrigemTrafegoToyota", codigoOrigemTrafego, "Escolha a mídia de atração.");
    }

    public void setCodigoFormaContato(String codigoFormaContato) {
        putObrigatorio("CodigoFormaContato", codigoFormaContato, "Escolha a forma de contato.");
    }

    public void setCodigoFormaContatoToyota(String codigoFormaContato) {
        putObrigatorio("CodigoFormaContatoToyota", codigoFormaContato, "Escolha a forma de contato.");
    }

    public void setCodigoSubTipoContato(String codigoSubTipoContato) {
        put("CodigoSubTipoContato", codigoSubTipoContato);
    }

    public void setClienteMarca(String clienteMarca) {
        put("ClienteMarca", clienteMarca);
    }

    public void setMarcaVeiculoAtual(String marcaVeiculoAtual) {
        put("MarcaVeiculoAtual", marcaVeiculoAtual);
    }

    public void setModeloVeiculoAtual(String modeloVeiculoAtual) {
        put("ModeloVeiculoAtual", modeloVeiculoAtual);
    }

    public void setObservacao(String observacao) {
        put("Observacao", observacao);
    }

    public void setInteresseNovo(boolean interesseNovo) {
        put("InteresseNovo", interesseNovo);
    }

    public void setCodigoConsultorVenda(String codigoConsultorVenda) {
        putObrigatorio("CodigoConsultorVenda", codigoConsultorVenda, "Escolha o consultor de vendas que atenderá o cliente.");
    }

    public void setCodigoCliente(Integer codigoCliente) {
        put("CodigoCliente", codigoCliente);
    }

    public JSONObject toJsonObject() {
        return json;
    }
}
