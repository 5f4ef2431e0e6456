/*
 * Holds a predefined request read from JSON and lets it pass between Android components as a
 * Parcelable. The JSON constructor fills three texts and a list of nested requests, each built by
 * Solicitacao.initSolicitacaoPreDeterminada. The Parcel constructor and writeToParcel move the
 * same four values in a fixed order, and CREATOR is what Android calls to rebuild the object.
 * There are no setters, so the values change only through the list getSolicitacoes returns.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request the dealer predefines (e.g. "REVISÃO"): description, service type, classification
 * code and the extra requests that come with it.
 */
public class SolicitacaoPreDeterminada implements Parcelable {

    private String descricaoSolicitacao;
    private String codigoTipoServico;
    private String tipoClassificacao;
    /**
     * Initialized here so it is never null: JSON without Solicitacoes and the no-argument
     * constructor both leave it empty, and readTypedList in the Parcel constructor fills this same
     * list.
     */
    private ArrayList<Solicitacao> solicitacoes = new ArrayList<>();

    private static class SolicitacaoPreDeterminadaKeys {
        public static final String DESCRICAO_SOLICITACAO = "DescricaoSolicitacao";
        public static final String CODIGO_TIPO_SERVICO = "CodigoTipoServico";
        public static final String TIPO_CLASSIFICACAO = "TipoClassificacao";
        public static final String SOLICITACOES = "Solicitacoes";
    }

    /**
     * Leaves the three texts null and the list empty; such an object can still be parcelled,
     * because Parcel accepts null strings.
     */
    public SolicitacaoPreDeterminada() {
    }

    /**
     * DescricaoSolicitacao, CodigoTipoServico and TipoClassificacao are required; each of the
     * optional Solicitacoes is read as a predetermined request.
     */
    public SolicitacaoPreDeterminada(JSONObject json) throws JSONException {
        descricaoSolicitacao = json.getString(SolicitacaoPreDeterminadaKeys.DESCRICAO_SOLICITACAO);
        codigoTipoServico = json.getString(SolicitacaoPreDeterminadaKeys.CODIGO_TIPO_SERVICO);
        tipoClassificacao = json.getString(SolicitacaoPreDeterminadaKeys.TIPO_CLASSIFICACAO);
        JSONArray array = json.optJSONArray(SolicitacaoPreDeterminadaKeys.SOLICITACOES);
        for (int i = 0; array != null && i < array.length(); i++) {
            solicitacoes.add(Solicitacao.initSolicitacaoPreDeterminada(array.getJSONObject(i)));
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes, three strings and then the typed list;
     * any other order puts values into the wrong fields.
     */
    protected SolicitacaoPreDeterminada(Parcel in) {
        descricaoSolicitacao = in.readString();
        codigoTipoServico = in.readString();
        tipoClassificacao = in.readString();
        in.readTypedList(solicitacoes, Solicitacao.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descricaoSolicitacao);
        dest.writeString(codigoTipoServico);
        dest.writeString(tipoClassificacao);
        // Each Solicitacao is written by its own writeToParcel and rebuilt through
        // Solicitacao.CREATOR on the reading side.
        dest.writeTypedList(solicitacoes);
    }

    public String getDescricaoSolicitacao() {
        return descricaoSolicitacao;
    }

    public String getCodigoTipoServico() {
        return codigoTipoServico;
    }

    public String getTipoClassificacao() {
        return tipoClassificacao;
    }

    public ArrayList<Solicitacao> getSolicitacoes() {
        return solicitacoes;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    public static final Creator<SolicitacaoPreDeterminada> CREATOR = new Creator<SolicitacaoPreDeterminada>() {
        @Override
        public SolicitacaoPreDeterminada createFromParcel(Parcel in) {
            return new SolicitacaoPreDeterminada(in);
        }

        @Override
        public SolicitacaoPreDeterminada[] newArray(int size) {
            return new SolicitacaoPreDeterminada[size];
        }
    };
}
