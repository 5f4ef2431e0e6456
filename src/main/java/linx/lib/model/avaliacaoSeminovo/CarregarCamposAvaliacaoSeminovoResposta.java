/*
 * Reads the fields reply into four lists, one per array, each filled in the order the reply gives.
 * The common status comes from the Resposta object through RespostaServico, and a missing Resposta
 * throws JSONException before any list is read.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;
import linx.lib.model.TipoVeiculo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of CARREGAR_CAMPOS_AVALIACAO_SEMINOVO: the vehicle types with their views and parts, the
 * checklist items, the grades and the components to grade. A missing list is empty.
 */
public class CarregarCamposAvaliacaoSeminovoResposta extends RespostaServico {

    private final List<TipoVeiculo> tiposVeiculo = new ArrayList<TipoVeiculo>();
    private final List<ItemChecklist> itensChecklist = new ArrayList<ItemChecklist>();
    private final List<NotaComponenteVeiculo> notasComponenteVeiculo = new ArrayList<NotaComponenteVeiculo>();
    private final List<ComponenteVeiculo> componenteVeiculos = new ArrayList<ComponenteVeiculo>();

    public CarregarCamposAvaliacaoSeminovoResposta(JSONObject o) throws JSONException {
        super(o.getJSONObject("Resposta"));
        // Each element must be a JSON object carrying the keys its constructor reads. One bad
        // element throws, and then the whole reply fails to build, so no partial lists are kept.
        JSONArray a = lista(o, "TiposVeiculo");
        for (int i = 0; i < a.length(); i++) tiposVeiculo.add(new TipoVeiculo(a.getJSONObject(i)));
        a = lista(o, "ItensChecklist");
        for (int i = 0; i < a.length(); i++) itensChecklist.add(new ItemChecklist(a.getJSONObject(i)));
        a = lista(o, "NotasComponenteVeiculo");
        for (int i = 0; i < a.length(); i++) notasComponenteVeiculo.add(new NotaComponenteVeiculo(a.getJSONObject(i)));
        a = lista(o, "ComponentesVeiculo");
        for (int i = 0; i < a.length(); i++) componenteVeiculos.add(new ComponenteVeiculo(a.getJSONObject(i)));
    }

    /**
     * Turns an absent or non-array key into an empty array, so the loops need no null check.
     */
    private static JSONArray lista(JSONObject o, String chave) {
        JSONArray a = o.optJSONArray(chave);
        return a == null ? new JSONArray() : a;
    }

    /**
     * The getters hand out the live lists, so a change made through them is seen by every later
     * reader of this reply.
     */
    public List<TipoVeiculo> getTiposVeiculo() { return tiposVeiculo; }
    public List<ItemChecklist> getItensChecklist() { return itensChecklist; }
    public List<NotaComponenteVeiculo> getNotasComponenteVeiculo() { return notasComponenteVeiculo; }
    public List<ComponenteVeiculo> getComponenteVeiculos() { return componenteVeiculos; }
}
