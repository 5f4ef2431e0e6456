/*
 * Holds a grade's code and description, read from the fields reply or filled by setters through
 * the empty constructor; it has no JSON output.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/** A grade of a component's state of conservation (the first one of the list means "no grade"). */
public class NotaComponenteVeiculo {

    private String codigoNotaEstadoConservacao;
    private String descricaoNotaEstadoConservacao;

    public NotaComponenteVeiculo() {
    }

    public NotaComponenteVeiculo(JSONObject o) throws JSONException {
        // The JSON keys name a conservation-state grade, not the class. Both keys are required,
        // and getString throws JSONException when either is missing.
        codigoNotaEstadoConservacao = o.getString("CodigoNotaEstadoConservacao");
        descricaoNotaEstadoConservacao = o.getString("DescricaoNotaEstadoConservacao");
    }

    public String getCodigoNotaEstadoConservacao() { return codigoNotaEstadoConservacao; }
    public void setCodigoNotaEstadoConservacao(String codigo) { codigoNotaEstadoConservacao = codigo; }
    public String getDescricaoNotaEstadoConservacao() { return descricaoNotaEstadoConservacao; }
    public void setDescricaoNotaEstadoConservacao(String descricao) { descricaoNotaEstadoConservacao = descricao; }
}
