/*
 * Parses the closing screen's order from one reply object in its constructor and exposes the parts
 * through getters; every field is final. The header strings, the three order totals and
 * ListaServicoOs are required. The withheld amounts and the REINF code arrays are optional.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order as the closing screen loads it: the client's contact, the order's totals, the IR and
 * PCC it withholds with the REINF codes they may be paid under, and one ServicoOs per payer still
 * open.
 */
public class OrdemServicoDetalhada {

    private final String dataEmissao, telefoneCliente, enderecoCliente;
    private final double valSubtotalOs, valTotalDescontosOs, valTotalOs, valorTotalIR, valorTotalPCC;
    private final JSONArray codigosPagtoIRReinf, codigosPagtoPCCReinf;
    private final List<ServicoOs> listaServicoOs = new ArrayList<>();

    public OrdemServicoDetalhada(JSONObject jsonObj) throws JSONException {
        dataEmissao = jsonObj.getString("DataEmissao");
        telefoneCliente = jsonObj.getString("TelefoneCliente");
        enderecoCliente = jsonObj.getString("EnderecoCliente");
        valSubtotalOs = jsonObj.getDouble("ValSubtotalOs");
        valTotalDescontosOs = jsonObj.getDouble("ValTotalDescontosOs");
        valTotalOs = jsonObj.getDouble("ValTotalOs");
        // The withholding totals default to 0 when absent, so an order without IR or PCC reads as
        // nothing withheld.
        valorTotalIR = jsonObj.optDouble("ValorTotalIR", 0);
        valorTotalPCC = jsonObj.optDouble("ValorTotalPCC", 0);
        // These stay null when the reply lacks them or holds something other than an array; the
        // getters return them as held.
        codigosPagtoIRReinf = jsonObj.optJSONArray("CodigosPagtoIRReinf");
        codigosPagtoPCCReinf = jsonObj.optJSONArray("CodigosPagtoPCCReinf");
        // getJSONArray throws JSONException when ListaServicoOs is missing, so every order read
        // here has the list, though it may be empty.
        JSONArray servicos = jsonObj.getJSONArray("ListaServicoOs");
        for (int i = 0; i < servicos.length(); i++) listaServicoOs.add(new ServicoOs(servicos.getJSONObject(i)));
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public String getTelefoneCliente() {
        return telefoneCliente;
    }

    public String getEnderecoCliente() {
        return enderecoCliente;
    }

    /**
     * These getters box the primitive field, so they never return null.
     */
    public Double getValSubtotalOs() {
        return valSubtotalOs;
    }

    public Double getValTotalDescontosOs() {
        return valTotalDescontosOs;
    }

    public Double getValTotalOs() {
        return valTotalOs;
    }

    public double getValorTotalIR() {
        return valorTotalIR;
    }

    public double getValorTotalPCC() {
        return valorTotalPCC;
    }

    public JSONArray getCodigosPagtoIRReinf() {
        return codigosPagtoIRReinf;
    }

    public JSONArray getCodigosPagtoPCCReinf() {
        return codigosPagtoPCCReinf;
    }

    public List<ServicoOs> getListaServicoOs() {
        return listaServicoOs;
    }
}
