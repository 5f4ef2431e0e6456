/*
 * Carries a consultant between the DMS JSON, which Gson reads through the SerializedName names,
 * and Android Parcels. The Parcel constructor reads back exactly what writeToParcel writes, in the
 * same order: code, name, status as its enum name, the active flag as 1 or 0, and the attendance
 * total. Changing one side without the other shifts every later value. Pagina unparcels its
 * consultants through CREATOR.
 */
package br.linx.dmscore.model.consultor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import br.linx.dmscore.model.general.StatusUsuario;
import br.linx.dmscore.model.oficina.checkin.CheckinPassante;

/**
 * A service consultant: code, name, status and, in the walk-in list, the number of attendances
 * and the walk-in check-ins. The check-ins do not travel in a Parcel.
 */
public class Consultor implements Parcelable {

    @SerializedName("CodigoConsultor")
    private String codigoConsultor;
    @SerializedName("NomeConsultor")
    private String nomeConsultor;
    @SerializedName("StatusConsultor")
    private StatusUsuario statusConsultor;
    @SerializedName("Ativo")
    private boolean ativo;
    @SerializedName("TotalAtendimentos")
    private int totalAtendimentos;
    /**
     * Starts empty in every constructor, so a reply without CheckinsPassantes and an unparcelled
     * consultant both give an empty list rather than null.
     */
    @SerializedName("CheckinsPassantes")
    private List<CheckinPassante> checkinsPassantes = new ArrayList<>();

    public Consultor() {
    }

    protected Consultor(Parcel in) {
        codigoConsultor = in.readString();
        nomeConsultor = in.readString();
        // A null status travels as a null string and comes back null; any other string must be a
        // StatusUsuario name, because valueOf throws IllegalArgumentException otherwise.
        String status = in.readString();
        statusConsultor = status == null ? null : StatusUsuario.valueOf(status);
        // Any value other than 1 reads as inactive.
        ativo = in.readInt() == 1;
        totalAtendimentos = in.readInt();
    }

    public String getCodigoConsultor() {
        return codigoConsultor;
    }

    public void setCodigoConsultor(String codigoConsultor) {
        this.codigoConsultor = codigoConsultor;
    }

    public String getNomeConsultor() {
        return nomeConsultor;
    }

    public void setNomeConsultor(String nomeConsultor) {
        this.nomeConsultor = nomeConsultor;
    }

    public void setStatusConsultor(StatusUsuario statusConsultor) {
        this.statusConsultor = statusConsultor;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public int getTotalAtendimentos() {
        return totalAtendimentos;
    }

    public List<CheckinPassante> getCheckinsPassantes() {
        return checkinsPassantes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigoConsultor);
        dest.writeString(nomeConsultor);
        // Written by name rather than by value(), so the constructor's valueOf finds the same
        // constant.
        dest.writeString(statusConsultor == null ? null : statusConsultor.name());
        dest.writeInt(ativo ? 1 : 0);
        dest.writeInt(totalAtendimentos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Consultor> CREATOR = new Creator<Consultor>() {
        @Override
        public Consultor createFromParcel(Parcel in) {
            return new Consultor(in);
        }

        @Override
        public Consultor[] newArray(int size) {
            return new Consultor[size];
        }
    };
}
