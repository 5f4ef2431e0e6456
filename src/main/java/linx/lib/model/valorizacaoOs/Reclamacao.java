/*
 * Parses one complaint of a detailed service order from JSON. The constructor reads the four text
 * fields, then fills the parts list and the services list through the shared helper ler. Each item
 * becomes an ItemOrdemServico. Instances are built only by OrdemServicoDetalhada and are read
 * through getters.
 */
package linx.lib.model.valorizacaoOs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A complaint of a service order (one tab of the valuation screens): its code, description and
 * type, who pays for it ("ResponsavelServico") and its parts and services.
 */
public class Reclamacao {

    private String codigo, descricao, tipo, responsavelServico;
    /**
     * Both lists are created with the object, so the getters never return null. A complaint with
     * no parts or services yields empty lists.
     */
    private List<ItemOrdemServico> pecas = new ArrayList<ItemOrdemServico>();
    private List<ItemOrdemServico> servicos = new ArrayList<ItemOrdemServico>();

    private static class ReclamacaoKeys {
        public static final String CODIGO = "Codigo";
        public static final String DESCRICAO = "Descricao";
        public static final String TIPO = "Tipo";
        public static final String RESPONSAVEL_SERVICO = "ResponsavelServico";
        public static final String PECAS = "Pecas";
        public static final String SERVICOS = "Servicos";
    }

    /**
     * Every key is required; "Pecas" and "Servicos" may be empty arrays.
     */
    public Reclamacao(JSONObject jsonObj) throws JSONException {
        this.codigo = jsonObj.getString(ReclamacaoKeys.CODIGO);
        this.descricao = jsonObj.getString(ReclamacaoKeys.DESCRICAO);
        this.tipo = jsonObj.getString(ReclamacaoKeys.TIPO);
        this.responsavelServico = jsonObj.getString(ReclamacaoKeys.RESPONSAVEL_SERVICO);
        // Parts are read before services. A malformed entry in either array throws JSONException
        // and aborts the whole complaint.
        ler(jsonObj.getJSONArray(ReclamacaoKeys.PECAS), pecas);
        ler(jsonObj.getJSONArray(ReclamacaoKeys.SERVICOS), servicos);
    }

    /**
     * Appends to the given list without clearing it, so calling it twice on the same list would
     * duplicate entries.
     */
    private static void ler(JSONArray itens, List<ItemOrdemServico> lista) throws JSONException {
        for (int i = 0; i < itens.length(); i++) {
            lista.add(new ItemOrdemServico(itens.getJSONObject(i)));
        }
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getTipo() {
        return tipo;
    }

    public String getResponsavelServico() {
        return responsavelServico;
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes this
     * complaint.
     */
    public List<ItemOrdemServico> getPecas() {
        return pecas;
    }

    public List<ItemOrdemServico> getServicos() {
        return servicos;
    }
}
