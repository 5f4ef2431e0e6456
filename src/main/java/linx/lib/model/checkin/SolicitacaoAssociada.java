/*
 * Reads one problem and its linked automatic request from a JSON object, building the nested media
 * package and video list along the way. The constructor is the only way to fill the object; after
 * it, the getters expose the values and the live video list. A malformed nested video or media
 * text makes the whole constructor throw, because VideoMidia and TextoMidia require their keys.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A problem a checklist item may show (codigoProblema, offered as an observation option) and the
 * request created automatically when it is chosen, with its classification and media.
 */
public class SolicitacaoAssociada {

    private int codigoProblema;
    private String descricaoProblema;
    private String codigoSolicitacaoAutomatica;
    private String descricaoSolicitacaoAutomatica;
    private int tipoClassificacao;
    private PacoteMidias pacoteMidias;
    private List<VideoMidia> videosMidia = new ArrayList<>();

    private static class SolicitacaoAssociadaKeys {
        public static final String CODIGO_PROBLEMA = "CodigoProblema";
        public static final String DESCRICAO_PROBLEMA = "DescricaoProblema";
        public static final String CODIGO_SOLICITACAO_AUTOMATICA = "CodigoSolicitacaoAutomatica";
        public static final String DESCRICAO_SOLICITACAO_AUTOMATICA = "DescricaoSolicitacaoAutomatica";
        public static final String TIPO_CLASSIFICACAO = "TipoClassificacao";
        public static final String PACOTE_MIDIAS = "PacoteMidias";
        public static final String VIDEOS_MIDIA = "VideosMidia";
    }

    /**
     * The problem's code and description and the automatic request's code and description are
     * required; the other keys are optional.
     */
    public SolicitacaoAssociada(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException when any of these four keys is missing, so the
        // problem and its request always come as a set.
        codigoProblema = json.getInt(SolicitacaoAssociadaKeys.CODIGO_PROBLEMA);
        descricaoProblema = json.getString(SolicitacaoAssociadaKeys.DESCRICAO_PROBLEMA);
        codigoSolicitacaoAutomatica = json.getString(SolicitacaoAssociadaKeys.CODIGO_SOLICITACAO_AUTOMATICA);
        descricaoSolicitacaoAutomatica = json.getString(SolicitacaoAssociadaKeys.DESCRICAO_SOLICITACAO_AUTOMATICA);
        // 0 when TipoClassificacao is absent.
        tipoClassificacao = json.optInt(SolicitacaoAssociadaKeys.TIPO_CLASSIFICACAO);
        // An absent or non-object PacoteMidias becomes an empty package with a null title and no
        // pages. getPacoteMidias therefore never returns null, and callers can go through its
        // pages directly.
        JSONObject pacote = json.optJSONObject(SolicitacaoAssociadaKeys.PACOTE_MIDIAS);
        pacoteMidias = pacote == null ? new PacoteMidias() : new PacoteMidias(pacote);
        // Videos are optional: a missing array leaves the list empty, since the loop condition
        // checks for null before length is read.
        JSONArray array = json.optJSONArray(SolicitacaoAssociadaKeys.VIDEOS_MIDIA);
        for (int i = 0; array != null && i < array.length(); i++) {
            videosMidia.add(new VideoMidia(array.getJSONObject(i)));
        }
    }

    public int getCodigoProblema() {
        return codigoProblema;
    }

    public String getDescricaoProblema() {
        return descricaoProblema;
    }

    public String getCodigoSolicitacaoAutomatica() {
        return codigoSolicitacaoAutomatica;
    }

    public String getDescricaoSolicitacaoAutomatica() {
        return descricaoSolicitacaoAutomatica;
    }

    public int getTipoClassificacao() {
        return tipoClassificacao;
    }

    public PacoteMidias getPacoteMidias() {
        return pacoteMidias;
    }

    public List<VideoMidia> getVideosMidia() {
        // Returns the list itself, so changes made by a caller show in this object.
        return videosMidia;
    }
}
