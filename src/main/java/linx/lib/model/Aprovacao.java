/*
 * Holds one approval item read from a JSON reply and lets it cross between components through
 * Android's Parcel mechanism. The JSON constructor fills the eight string fields, and
 * writeToParcel and the Parcel constructor copy them in the same order. CREATOR is how the system
 * rebuilds the object, and the getters are the only way to read it.
 */
package linx.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A discount waiting for approval on a service order. It travels to the detail fragment as a
 * Parcelable.
 */
public class Aprovacao implements Parcelable {

    private String codigoAprovacao, codigoFilial, codigoOs, nomeCliente, veiculo, placa, nomeConsultor, dataEmissaoOS;

    /**
     * The JSON key names in the reply, one for each field.
     */
    private static class AprovacaoKeys {
        public static final String CODIGO_APROVACAO = "CodigoAprovacao";
        public static final String CODIGO_FILIAL = "CodigoFilial";
        public static final String CODIGO_OS = "CodigoOs";
        public static final String NOME_CLIENTE = "NomeCliente";
        public static final String VEICULO = "Veiculo";
        public static final String PLACA = "Placa";
        public static final String NOME_CONSULTOR = "NomeConsultor";
        public static final String DATA_EMISSAO_OS = "DataEmissaoOS";
    }

    /**
     * Every key is required.
     */
    public Aprovacao(JSONObject jsonObj) throws JSONException {
        // getString throws JSONException on any missing key, so a partial object is never built.
        this.codigoAprovacao = jsonObj.getString(AprovacaoKeys.CODIGO_APROVACAO);
        this.codigoFilial = jsonObj.getString(AprovacaoKeys.CODIGO_FILIAL);
        this.codigoOs = jsonObj.getString(AprovacaoKeys.CODIGO_OS);
        this.nomeCliente = jsonObj.getString(AprovacaoKeys.NOME_CLIENTE);
        this.veiculo = jsonObj.getString(AprovacaoKeys.VEICULO);
        this.placa = jsonObj.getString(AprovacaoKeys.PLACA);
        this.nomeConsultor = jsonObj.getString(AprovacaoKeys.NOME_CONSULTOR);
        this.dataEmissaoOS = jsonObj.getString(AprovacaoKeys.DATA_EMISSAO_OS);
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Aprovacao(Parcel parcel) {
        // A Parcel has no field names, so reading depends only on position: adding or reordering a
        // field here requires the same change in writeToParcel, or every field after it is read
        // into the wrong place.
        this.codigoAprovacao = parcel.readString();
        this.codigoFilial = parcel.readString();
        this.codigoOs = parcel.readString();
        this.nomeCliente = parcel.readString();
        this.veiculo = parcel.readString();
        this.placa = parcel.readString();
        this.nomeConsultor = parcel.readString();
        this.dataEmissaoOS = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(codigoAprovacao);
        parcel.writeString(codigoFilial);
        parcel.writeString(codigoOs);
        parcel.writeString(nomeCliente);
        parcel.writeString(veiculo);
        parcel.writeString(placa);
        parcel.writeString(nomeConsultor);
        parcel.writeString(dataEmissaoOS);
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, with no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR to unmarshal the class, so it must stay
     * public, static and named this way.
     */
    public static final Parcelable.Creator<Aprovacao> CREATOR = new Parcelable.Creator<Aprovacao>() {
        @Override
        public Aprovacao createFromParcel(Parcel parcel) {
            return new Aprovacao(parcel);
        }

        @Override
        public Aprovacao[] newArray(int size) {
            // This gives an empty array of the requested size, used when a Parcel holds several
            // approvals.
            return new Aprovacao[size];
        }
    };

    public String getCodigoAprovacao() {
        return codigoAprovacao;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public String getCodigoOs() {
        return codigoOs;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public String getPlaca() {
        return placa;
    }

    public String getNomeConsultor() {
        return nomeConsultor;
    }

    public String getDataEmissaoOS() {
        return dataEmissaoOS;
    }
}
