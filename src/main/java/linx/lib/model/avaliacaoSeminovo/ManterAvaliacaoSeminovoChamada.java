/*
 * Gathers an appraisal's mode, branch, user and filled-in data through setters and builds the JSON
 * body in one toJsonObject call. Scalar values go at the top level. The checklist codes and chosen
 * components are nested as arrays, and the iCarros price range as an object.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.List;

import linx.lib.model.Filial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of MANTER_AVALIACAO_SEMINOVO. Modo "I" starts the appraisal of a request, "A" sends
 * the appraisal with what was filled in, "C" cancels it. Values not set are left out.
 */
public class ManterAvaliacaoSeminovoChamada {

    private String modo;
    private Filial filial;
    private String codigoAvaliacaoSeminovo;
    private String codigoUsuario;
    private List<String> itensChecklist;
    private String observacao;
    /**
     * These are boxed, so a value never set stays null and is left out of the body. Once a setter
     * runs, even with 0, the value is sent, and no setter can clear it back to null.
     */
    private Integer quilometragem;
    private String notaVeiculo;
    private Double valorMercado, valorGastos, valorAvaliacao;
    private List<ComponenteVeiculoEscolhido> componentesVeiculoEscolhidos;
    private CotacaoIcarros cotacao;

    public String getModo() { return modo; }
    public void setModo(String modo) { this.modo = modo; }
    public void setFilial(Filial filial) { this.filial = filial; }
    public void setCodigoAvaliacaoSeminovo(String codigo) { this.codigoAvaliacaoSeminovo = codigo; }
    public void setCodigoUsuario(String codigoUsuario) { this.codigoUsuario = codigoUsuario; }
    public void setItensChecklist(List<String> itensChecklist) { this.itensChecklist = itensChecklist; }
    public void setObservacao(String observacao) { this.observacao = observacao; }
    public void setQuilometragem(int quilometragem) { this.quilometragem = quilometragem; }
    public void setNotaVeiculo(String notaVeiculo) { this.notaVeiculo = notaVeiculo; }
    public void setValorMercado(double valor) { this.valorMercado = valor; }
    public void setValorGastos(double valor) { this.valorGastos = valor; }
    public void setValorAvaliacao(double valor) { this.valorAvaliacao = valor; }
    public void setComponentesVeiculoEscolhidos(List<ComponenteVeiculoEscolhido> componentes) {
        this.componentesVeiculoEscolhidos = componentes;
    }
    public void setCotacao(CotacaoIcarros cotacao) { this.cotacao = cotacao; }

    public JSONObject toJsonObject() throws JSONException {
        // Filial must be set, or this throws NullPointerException; every other null value is
        // dropped by put. A NaN or infinite amount makes put throw JSONException.
        JSONObject o = new JSONObject().put("Modo", modo).put("Filial", filial.toJsonObject())
                .put("CodigoAvaliacaoSeminovo", codigoAvaliacaoSeminovo).put("CodigoUsuario", codigoUsuario)
                .put("Observacao", observacao).put("Quilometragem", quilometragem).put("NotaVeiculo", notaVeiculo)
                .put("ValorMercado", valorMercado).put("ValorGastos", valorGastos).put("ValorAvaliacao", valorAvaliacao);
        // Null lists leave their keys out, while an empty list is written as []; for example, a
        // body built with no checklist set carries no ItensChecklist key.
        if (itensChecklist != null) o.put("ItensChecklist", new JSONArray(itensChecklist));
        if (componentesVeiculoEscolhidos != null) {
            JSONArray componentes = new JSONArray();
            for (ComponenteVeiculoEscolhido c : componentesVeiculoEscolhidos) componentes.put(c.toJsonObject());
            o.put("ComponentesVeiculo", componentes);
        }
        // The price range is nested with all six prices, zeros included.
        if (cotacao != null) o.put("Cotacao", cotacao.toJsonObject());
        return o;
    }
}
