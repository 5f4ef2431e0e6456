/*
 * Builds the stock search's filter choices from a reply object. The JSON constructor walks eight
 * arrays in a fixed order and turns each element into its item type: Bandeira, FamiliaVeiculo,
 * Ordenacao, Combustivel, Situacao or Disponibilidade. The getters then hand the filled lists to
 * the screens. New and used vehicles get separate ordering and fuel lists, each pair built from
 * the same item type. The no-argument constructor leaves all eight lists empty.
 */
package linx.lib.model.consultaEstoque;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The choices the stock search offers (reply of carregarFiltrosConsultaEstoque). Every list is an
 * ArrayList, empty until read from a reply.
 */
public class CarregarFiltrosConsultaEstoque {

    /**
     * Each list is created at its declaration, so a getter never returns null whichever
     * constructor ran; the JSON constructor only appends to these lists.
     */
    private List<Bandeira> bandeiras = new ArrayList<Bandeira>();
    private List<FamiliaVeiculo> familiasVeiculos = new ArrayList<FamiliaVeiculo>();
    private List<Ordenacao> ordenacoesNovo = new ArrayList<Ordenacao>();
    private List<Ordenacao> ordenacoesUsado = new ArrayList<Ordenacao>();
    private List<Combustivel> combustiveisNovo = new ArrayList<Combustivel>();
    private List<Combustivel> combustiveisUsado = new ArrayList<Combustivel>();
    private List<Situacao> situacoes = new ArrayList<Situacao>();
    private List<Disponibilidade> disponibilidades = new ArrayList<Disponibilidade>();

    /**
     * Reply keys, which org.json matches case-sensitively; if the server renames a key, the
     * matching getJSONArray call throws.
     */
    private static class CarregarFiltrosConsultaEstoqueKeys {
        public static final String BANDEIRAS = "Bandeiras";
        public static final String FAMILIAS_VEICULOS = "FamiliasVeiculos";
        public static final String ORDENACOES_NOVO = "OrdenacoesNovo";
        public static final String ORDENACOES_USADO = "OrdenacoesUsado";
        public static final String COMBUSTIVEIS_NOVO = "CombustiveisNovo";
        public static final String COMBUSTIVEIS_USADO = "CombustiveisUsado";
        public static final String SITUACOES = "Situacoes";
        public static final String DISPONIBILIDADES = "Disponibilidades";
    }

    public CarregarFiltrosConsultaEstoque() {
    }

    /** Every list key is required. */
    public CarregarFiltrosConsultaEstoque(JSONObject jsonObj) throws JSONException {
        // Each getJSONArray throws JSONException when its key is absent or is not an array, and
        // each getJSONObject(i) throws when an element is not an object. The constructor then ends
        // without returning an object. For example, a reply lacking only "Disponibilidades" still
        // yields nothing, even though seven lists were already filled.
        JSONArray a = jsonObj.getJSONArray(CarregarFiltrosConsultaEstoqueKeys.BANDEIRAS);
        for (int i = 0; i < a.length(); i++) bandeiras.add(new Bandeira(a.getJSONObject(i)));
        a = jsonObj.getJSONArray(CarregarFiltrosConsultaEstoqueKeys.FAMILIAS_VEICULOS);
        for (int i = 0; i < a.length(); i++) familiasVeiculos.add(new FamiliaVeiculo(a.getJSONObject(i)));
        // OrdenacoesNovo and OrdenacoesUsado both become Ordenacao items but go into separate
        // lists, so a screen picks the list by whether the vehicle is new or used.
        a = jsonObj.getJSONArray(CarregarFiltrosConsultaEstoqueKeys.ORDENACOES_NOVO);
        for (int i = 0; i < a.length(); i++) ordenacoesNovo.add(new Ordenacao(a.getJSONObject(i)));
        a = jsonObj.getJSONArray(CarregarFiltrosConsultaEstoqueKeys.ORDENACOES_USADO);
        for (int i = 0; i < a.length(); i++) ordenacoesUsado.add(new Ordenacao(a.getJSONObject(i)));
        // Fuels are split the same way: the two arrays feed two separate Combustivel lists.
        a = jsonObj.getJSONArray(CarregarFiltrosConsultaEstoqueKeys.COMBUSTIVEIS_NOVO);
        for (int i = 0; i < a.length(); i++) combustiveisNovo.add(new Combustivel(a.getJSONObject(i)));
        a = jsonObj.getJSONArray(CarregarFiltrosConsultaEstoqueKeys.COMBUSTIVEIS_USADO);
        for (int i = 0; i < a.length(); i++) combustiveisUsado.add(new Combustivel(a.getJSONObject(i)));
        a = jsonObj.getJSONArray(CarregarFiltrosConsultaEstoqueKeys.SITUACOES);
        for (int i = 0; i < a.length(); i++) situacoes.add(new Situacao(a.getJSONObject(i)));
        a = jsonObj.getJSONArray(CarregarFiltrosConsultaEstoqueKeys.DISPONIBILIDADES);
        for (int i = 0; i < a.length(); i++) disponibilidades.add(new Disponibilidade(a.getJSONObject(i)));
    }

    /**
     * Getters return the list held here, not a copy, so a caller that adds or removes items
     * changes this object's filters.
     */
    public List<Bandeira> getBandeiras() {
        return bandeiras;
    }

    public List<FamiliaVeiculo> getFamiliasVeiculos() {
        return familiasVeiculos;
    }

    public List<Ordenacao> getOrdenacoesNovo() {
        return ordenacoesNovo;
    }

    public List<Ordenacao> getOrdenacoesUsado() {
        return ordenacoesUsado;
    }

    public List<Combustivel> getCombustiveisNovo() {
        return combustiveisNovo;
    }

    public List<Combustivel> getCombustiveisUsado() {
        return combustiveisUsado;
    }

    public List<Situacao> getSituacoes() {
        return situacoes;
    }

    public List<Disponibilidade> getDisponibilidades() {
        return disponibilidades;
    }
}
