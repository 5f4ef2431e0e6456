/*
 * Holds a component's code and description, read from the fields reply or filled by setters
 * through the empty constructor.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/** A component of the vehicle that the appraiser grades (tyres, paint, upholstery, ...). */
public class ComponenteVeiculo {

    private String codigoComponenteVeiculo;
    private String descricaoComponenteVeiculo;

    public ComponenteVeiculo() {
    }

    /**
     * Both keys are required: getString throws JSONException when either is missing.
     */
    public ComponenteVeiculo(JSONObject o) throws JSONException {
        codigoComponenteVeiculo = o.getString("CodigoComponenteVeiculo");
        descricaoComponenteVeiculo = o.getString("DescricaoComponenteVeiculo");
    }

    public String getCodigoComponenteVeiculo() { return codigoComponenteVeiculo; }
    public void setCodigoComponenteVeiculo(String codigo) { codigoComponenteVeiculo = codigo; }
    public String getDescricaoComponenteVeiculo() { return descricaoComponenteVeiculo; }
    public void setDescricaoComponenteVeiculo(String descricao) { descricaoComponenteVeiculo = descricao; }
}
