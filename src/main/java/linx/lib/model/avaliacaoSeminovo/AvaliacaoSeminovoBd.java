/*
 * Collects the appraisal's screen values through setters and turns them into one JSONObject with
 * toJsonObject, which is the only reader of the fields. The scalar values are all strings, and the
 * three lists become nested arrays: checklist codes as plain strings, and quotes and chosen
 * components through their own toJsonObject.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the appraisal screen keeps on the device while the appraisal is filled in, so that each
 * tab shows it again: the keys the screen reads back from the local record. Values not set are
 * left out; an empty vehicle grade is kept as "-1" (no grade).
 */
public class AvaliacaoSeminovoBd {

    /**
     * The strings are written unchanged; nothing here parses or checks the mileage or the values.
     */
    private String codigoAvaliacaoSeminovo, observacao, quilometragem, notaVeiculo, valorMercado, valorAvaliacao,
            valorGastos;
    private List<Cotacao> cotacoes;
    private List<String> itensCheckList;
    private List<ComponenteVeiculoEscolhido> componentesVeiculoEscolhidos;

    public void setCodigoAvaliacaoSeminovo(String codigo) { codigoAvaliacaoSeminovo = codigo; }
    public void setCotacoes(List<Cotacao> cotacoes) { this.cotacoes = cotacoes; }
    public void setItensCheckList(List<String> itens) { itensCheckList = itens; }
    public void setComponentesVeiculoEscolhidos(List<ComponenteVeiculoEscolhido> componentes) {
        componentesVeiculoEscolhidos = componentes;
    }
    public void setObservacao(String observacao) { this.observacao = observacao; }
    public void setQuilometragem(String quilometragem) { this.quilometragem = quilometragem; }
    public void setNotaVeiculo(String notaVeiculo) { this.notaVeiculo = notaVeiculo; }
    public void setValorMercado(String valor) { valorMercado = valor; }
    public void setValorAvaliacao(String valor) { valorAvaliacao = valor; }
    public void setValorGastos(String valor) { valorGastos = valor; }

    public JSONObject toJsonObject() throws JSONException {
        // JSONObject.put with a null value drops the key, which is how unset fields stay out.
        // NotaVeiculo traces three ways: "" gives "-1", "7" stays "7", and null (never set) gives
        // no key at all. The equals check is made on the literal, so a null grade never throws.
        JSONObject o = new JSONObject().put("CodigoAvaliacaoSeminovo", codigoAvaliacaoSeminovo)
                .put("Observacao", observacao).put("Quilometragem", quilometragem)
                .put("NotaVeiculo", "".equals(notaVeiculo) ? "-1" : notaVeiculo).put("ValorMercado", valorMercado)
                .put("ValorAvaliacao", valorAvaliacao).put("ValorGastos", valorGastos);
        // A null list leaves its key out, while an empty list is still written as [].
        if (itensCheckList != null) o.put("ItensChecklist", new JSONArray(itensCheckList));
        if (cotacoes != null) {
            JSONArray a = new JSONArray();
            for (Cotacao c : cotacoes) a.put(c.toJsonObject());
            o.put("Cotacoes", a);
        }
        if (componentesVeiculoEscolhidos != null) {
            JSONArray a = new JSONArray();
            for (ComponenteVeiculoEscolhido c : componentesVeiculoEscolhidos) a.put(c.toJsonObject());
            o.put("ComponentesVeiculo", a);
        }
        return o;
    }
}
