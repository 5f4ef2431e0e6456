/*
 * Pairs a component code with the code of its chosen grade and converts it to and from JSON under
 * the same two keys, so an object written by toJsonObject reads back unchanged.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/** The grade chosen for a component. */
public class ComponenteVeiculoEscolhido {

    private String codigoComponenteVeiculo;
    private String codigoNotaComponenteVeiculo;

    public ComponenteVeiculoEscolhido() {
    }

    /**
     * Both keys are required here; getString throws JSONException when either is missing.
     */
    public ComponenteVeiculoEscolhido(JSONObject o) throws JSONException {
        codigoComponenteVeiculo = o.getString("CodigoComponenteVeiculo");
        codigoNotaComponenteVeiculo = o.getString("CodigoNotaComponenteVeiculo");
    }

    public JSONObject toJsonObject() throws JSONException {
        // A code left null is dropped from the output rather than written as null.
        return new JSONObject().put("CodigoComponenteVeiculo", codigoComponenteVeiculo)
                .put("CodigoNotaComponenteVeiculo", codigoNotaComponenteVeiculo);
    }

    public String getCodigoComponenteVeiculo() { return codigoComponenteVeiculo; }
    public void setCodigoComponenteVeiculo(String codigo) { codigoComponenteVeiculo = codigo; }
    public String getCodigoNotaComponenteVeiculo() { return codigoNotaComponenteVeiculo; }
    public void setCodigoNotaComponenteVeiculo(String codigo) { codigoNotaComponenteVeiculo = codigo; }
}
