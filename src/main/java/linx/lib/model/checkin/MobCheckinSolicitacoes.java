/*
 * Builds a request record from a JSON object, copying scalar keys into fields and turning the
 * "ListPecas" and "ListServicos" arrays into lists of PecaSolicitada and ServicoSolicitado by
 * passing each array element to that type's JSON constructor. Keys are looked up through the
 * nested key holder and read only when present, so absent keys leave defaults: 0 for ints, null
 * for strings and both lists, false for the flags. The two boolean flags are never read from JSON.
 * Each list has two setters, one taking a ready list and one parsing a JSONArray; the constructor
 * uses the parsing one.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder: any setter call after construction replaces what the JSON supplied.
 */
public class MobCheckinSolicitacoes {

    /**
     * Ints default to 0 when their key is absent, and for the null-guarded keys also when the
     * value is JSON null, so 0 also stands for "not supplied".
     */
    private int empresa;
    private int revenda;
    private int nroCheckin;
    private int nroSolicitacao;
    private int nroSolicitacaoOrigem;
    private int idVwbCorServico;
    private int idMotivoExclusao;
    private int idItemCheck;
    private int nroCheckinProspect;
    private int nroSolicitacaoProspect;

    /**
     * Strings stay null unless their key is present.
     */
    private String descricao;
    private String tipoServico;
    private String excluido;
    private String status;
    private String dtaExclusao;

    /**
     * The constructor does not set these, so both start false and change only through
     * setAdicionada and setIncluida.
     */
    private boolean adicionada;
    private boolean incluida;

    /**
     * These stay null when the array key is absent but become an empty list when the key holds an
     * empty array, so callers need to handle both cases.
     */
    private List<PecaSolicitada> listPeca;
    private List<ServicoSolicitado> listServico;

    /**
     * A key that is present with a value of the wrong type makes the matching get call throw
     * JSONException, which aborts construction. For example, {"NroSolicitacao":5,"ListPecas":[]}
     * gives nroSolicitacao 5, an empty listPeca, a null listServico and empresa 0.
     */
    public MobCheckinSolicitacoes(JSONObject obj) throws JSONException {
        if(obj.has(MobCheckinSolicitacoesKeys.EMPRESA))
            setEmpresa(obj.getInt(MobCheckinSolicitacoesKeys.EMPRESA));

        if(obj.has(MobCheckinSolicitacoesKeys.REVENDA))
            setRevenda(obj.getInt(MobCheckinSolicitacoesKeys.REVENDA));

        if(obj.has(MobCheckinSolicitacoesKeys.NRO_CHECKIN))
            setNroCheckin(obj.getInt(MobCheckinSolicitacoesKeys.NRO_CHECKIN));

        if(obj.has(MobCheckinSolicitacoesKeys.NRO_SOLICITACAO))
            setNroSolicitacao(obj.getInt(MobCheckinSolicitacoesKeys.NRO_SOLICITACAO));

        if(obj.has(MobCheckinSolicitacoesKeys.DESCRICAO))
            setDescricao(obj.getString(MobCheckinSolicitacoesKeys.DESCRICAO));

        if(obj.has(MobCheckinSolicitacoesKeys.TIPO_SERVICO))
            setTipoServico(obj.getString(MobCheckinSolicitacoesKeys.TIPO_SERVICO));

        // The isNull check matters because getInt throws on a JSON null; with it,
        // {"NroSolicitacaoOrigem":null} leaves the field at 0. The same guard protects IdItemCheck
        // and both prospect numbers.
        if(obj.has(MobCheckinSolicitacoesKeys.NRO_SOLICITACAO_ORIGEM) && !obj.isNull(MobCheckinSolicitacoesKeys.NRO_SOLICITACAO_ORIGEM))
            setNroSolicitacaoOrigem(obj.getInt(MobCheckinSolicitacoesKeys.NRO_SOLICITACAO_ORIGEM));

        if(obj.has(MobCheckinSolicitacoesKeys.ID_VWB_COR_SERVICO))
            setIdVwbCorServico(obj.getInt(MobCheckinSolicitacoesKeys.ID_VWB_COR_SERVICO));

        if(obj.has(MobCheckinSolicitacoesKeys.EXCLUIDO))
            setExcluido(obj.getString(MobCheckinSolicitacoesKeys.EXCLUIDO));

        // Unguarded: when present, IdMotivoExclusao must be a number, since a JSON null reaches
        // getInt and throws.
        if(obj.has(MobCheckinSolicitacoesKeys.ID_MOTIVO_EXCLUSAO))
            setIdMotivoExclusao(obj.getInt(MobCheckinSolicitacoesKeys.ID_MOTIVO_EXCLUSAO));

        if(obj.has(MobCheckinSolicitacoesKeys.ID_ITEM_CHECK) && !obj.isNull(MobCheckinSolicitacoesKeys.ID_ITEM_CHECK))
            setIdItemCheck(obj.getInt(MobCheckinSolicitacoesKeys.ID_ITEM_CHECK));

        if(obj.has(MobCheckinSolicitacoesKeys.STATUS))
            setStatus(obj.getString(MobCheckinSolicitacoesKeys.STATUS));

        if(obj.has(MobCheckinSolicitacoesKeys.DTA_EXCLUSAO))
            setDtaExclusao(obj.getString(MobCheckinSolicitacoesKeys.DTA_EXCLUSAO));

        // The array is parsed element by element inside this call, so any failure in a
        // PecaSolicitada constructor propagates out of this constructor.
        if(obj.has(MobCheckinSolicitacoesKeys.LISTA_PECAS))
            setListPeca(obj.getJSONArray(MobCheckinSolicitacoesKeys.LISTA_PECAS));

        if(obj.has(MobCheckinSolicitacoesKeys.LISTA_SERVICOS))
            setListServico(obj.getJSONArray(MobCheckinSolicitacoesKeys.LISTA_SERVICOS));

        // These two values come from the keys "ProspectNroCheckin" and "ProspectNroSolicitacao",
        // with Prospect at the front of the key names.
        if(obj.has(MobCheckinSolicitacoesKeys.NRO_CHECKIN_PROSPECT) && !obj.isNull(MobCheckinSolicitacoesKeys.NRO_CHECKIN_PROSPECT))
            setNroCheckinProspect(obj.getInt(MobCheckinSolicitacoesKeys.NRO_CHECKIN_PROSPECT));

        if(obj.has(MobCheckinSolicitacoesKeys.NRO_SOLICITACAO_PROSPECT) && !obj.isNull(MobCheckinSolicitacoesKeys.NRO_SOLICITACAO_PROSPECT))
            setNroSolicitacaoProspect(obj.getInt(MobCheckinSolicitacoesKeys.NRO_SOLICITACAO_PROSPECT));

    }



    public int getNroCheckinProspect() {
		return nroCheckinProspect;
	}



	public void setNroCheckinProspect(int nroCheckinProspect) {
		this.nroCheckinProspect = nroCheckinProspect;
	}



	public int getNroSolicitacaoProspect() {
		return nroSolicitacaoProspect;
	}



	public void setNroSolicitacaoProspect(int nroSolicitacaoProspect) {
		this.nroSolicitacaoProspect = nroSolicitacaoProspect;
	}



	public boolean isAdicionada() {
        return adicionada;
    }

    public void setAdicionada(boolean adicionada) {
        this.adicionada = adicionada;
    }

    public boolean isIncluida() {
        return incluida;
    }

    public void setIncluida(boolean incluida) {
        this.incluida = incluida;
    }

    public int getEmpresa() {
        return empresa;
    }

    public void setEmpresa(int empresa) {
        this.empresa = empresa;
    }

    public int getRevenda() {
        return revenda;
    }

    public void setRevenda(int revenda) {
        this.revenda = revenda;
    }

    public int getNroCheckin() {
        return nroCheckin;
    }

    public void setNroCheckin(int nroCheckin) {
        this.nroCheckin = nroCheckin;
    }

    public int getNroSolicitacao() {
        return nroSolicitacao;
    }

    public void setNroSolicitacao(int nroSolicitacao) {
        this.nroSolicitacao = nroSolicitacao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTipoServico() {
        return tipoServico;
    }

    public void setTipoServico(String tipoServico) {
        this.tipoServico = tipoServico;
    }

    public int getNroSolicitacaoOrigem() {
        return nroSolicitacaoOrigem;
    }

    public void setNroSolicitacaoOrigem(int nroSolicitacaoOrigem) {
        this.nroSolicitacaoOrigem = nroSolicitacaoOrigem;
    }

    public int getIdVwbCorServico() {
        return idVwbCorServico;
    }

    public void setIdVwbCorServico(int idVwbCorServico) {
        this.idVwbCorServico = idVwbCorServico;
    }

    public String getExcluido() {
        return excluido;
    }

    public void setExcluido(String excluido) {
        this.excluido = excluido;
    }

    public int getIdMotivoExclusao() {
        return idMotivoExclusao;
    }

    public void setIdMotivoExclusao(int idMotivoExclusao) {
        this.idMotivoExclusao = idMotivoExclusao;
    }

    public int getIdItemCheck() {
        return idItemCheck;
    }

    public void setIdItemCheck(int idItemCheck) {
        this.idItemCheck = idItemCheck;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDtaExclusao() {
        return dtaExclusao;
    }

    public void setDtaExclusao(String dtaExclusao) {
        this.dtaExclusao = dtaExclusao;
    }

    public List<PecaSolicitada> getListPeca() {
        return listPeca;
    }

    /**
     * Stores the caller's list reference as given, replacing anything parsed from JSON.
     */
    public void setListPeca(List<PecaSolicitada> listPeca) {
        this.listPeca = listPeca;
    }

    /**
     * Replaces listPeca with a new list holding one PecaSolicitada per array element, in array
     * order; an array of two objects gives a two-item list. Every element must be a JSON object.
     * Otherwise getJSONObject throws JSONException, and listPeca is left holding only the items
     * built before the failure.
     */
    public void setListPeca(JSONArray value) throws JSONException {
        this.listPeca = new ArrayList<PecaSolicitada>();

        for(int i = 0; i < value.length(); i++) {
            JSONObject obj = value.getJSONObject(i);
            PecaSolicitada peca = new PecaSolicitada(obj);
            this.listPeca.add(peca);
        }
    }

    public List<ServicoSolicitado> getListServico() {
        return listServico;
    }

    public void setListServico(List<ServicoSolicitado> listServico) {
        this.listServico = listServico;
    }

    /**
     * Parses the same way as the JSONArray overload of setListPeca, building ServicoSolicitado
     * items in array order and replacing any earlier list.
     */
    public void setListServico(JSONArray value) throws JSONException {
        this.listServico = new ArrayList<ServicoSolicitado>();

        for(int i = 0; i < value. length(); i++) {
            JSONObject obj = value.getJSONObject(i);
            ServicoSolicitado servico = new ServicoSolicitado(obj);
            this.listServico.add(servico);
        }
    }

    /**
     * Key names must match the incoming JSON exactly, including case; a mismatch leaves the field
     * at its default without any error.
     */
    private static class MobCheckinSolicitacoesKeys {
        private static final String EMPRESA = "Empresa";
        private static final String REVENDA = "Revenda";
        private static final String NRO_CHECKIN = "NroCheckin";
        private static final String NRO_SOLICITACAO = "NroSolicitacao";
        private static final String DESCRICAO = "Descricao";
        private static final String TIPO_SERVICO = "TipoServico";
        private static final String NRO_SOLICITACAO_ORIGEM = "NroSolicitacaoOrigem";
        private static final String ID_VWB_COR_SERVICO = "IdVwbCorServico";
        private static final String EXCLUIDO = "Excluido";
        private static final String ID_MOTIVO_EXCLUSAO = "IdMotivoExclusao";
        private static final String ID_ITEM_CHECK = "IdItemCheck";
        private static final String STATUS = "Status";
        private static final String DTA_EXCLUSAO = "DtaExclusao";
        /**
         * The list keys are "ListPecas" and "ListServicos", which differ from the field names
         * listPeca and listServico, so lookups must go through these constants.
         */
        private static final String LISTA_PECAS = "ListPecas";
        private static final String LISTA_SERVICOS = "ListServicos";
        private static final String NRO_CHECKIN_PROSPECT = "ProspectNroCheckin";
        private static final String NRO_SOLICITACAO_PROSPECT = "ProspectNroSolicitacao";

    }

}
