package linx.lib.model.valorizacaoOs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service order in detail, as CARREGAR_OS gives it: issue date, client phone and address, the
 * franchise and the withheld ICMS lines (their ValorDesconto, ValorImposto and TotalItem are plain
 * decimal text) and the complaints with their parts and services.
 */
public class OrdemServicoDetalhada {

    private String dataEmissao, telefoneCliente, enderecoCliente;
    private ItemOrdemServico franquia, icmsRetido;
    private List<Reclamacao> reclamacoes = new ArrayList<Reclamacao>();

    private static class OrdemServicoDetalhadaKeys {
        public static final String DATA_EMISSAO = "DataEmissao";
        public static final String TELEFONE_CLIENTE = "TelefoneCliente";
        public static final String ENDERECO_CLIENTE = "EnderecoCliente";
        public static final String FRANQUIA = "Franquia";
        public static final String ICMS_RETIDO = "IcmsRetido";
        public static final String RECLAMACOES = "Reclamacoes";
    }

    /**
     * Every key is required; "Reclamacoes" may be an empty array.
     */
    public OrdemServicoDetalhada(JSONObject jsonObj) throws JSONException {
        this.dataEmissao = jsonObj.getString(OrdemServicoDetalhadaKeys.DATA_EMISSAO);
        this.telefoneCliente = jsonObj.getString(OrdemServicoDetalhadaKeys.TELEFONE_CLIENTE);
        this.enderecoCliente = jsonObj.getString(OrdemServicoDetalhadaKeys.ENDERECO_CLIENTE);
        this.franquia = new ItemOrdemServico(jsonObj.getJSONObject(OrdemServicoDetalhadaKeys.FRANQUIA));
        this.icmsRetido = new ItemOrdemServico(jsonObj.getJSONObject(OrdemServicoDetalhadaKeys.ICMS_RETIDO));
        JSONArray reclamacoesJson = jsonObj.getJSONArray(OrdemServicoDetalhadaKeys.RECLAMACOES);
        for (int i = 0; i < reclamacoesJson.length(); i++) {
            reclamacoes.add(new Reclamacao(reclamacoesJson.getJSONObject(i)));
        }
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

    public ItemOrdemServico getFranquia() {
        return franquia;
    }

    public ItemOrdemServico getIcmsRetido() {
        return icmsRetido;
    }

    public List<Reclamacao> getReclamacoes() {
        return reclamacoes;
    }
}
