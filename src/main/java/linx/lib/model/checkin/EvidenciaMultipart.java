/*
 * Holds the fields of one evidence entry and copies them between screens through a Parcel. The
 * Parcel constructor and writeToParcel are two halves of one format: fields go out and come back
 * in the same fixed order. The enum travels as its name text, the Uri as a nested Parcelable and
 * the boolean as an int. CREATOR is what the platform calls to rebuild an instance. Any field
 * added must be written and read at the same position in both methods, or every later field is
 * read wrong.
 */
package linx.lib.model.checkin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import linx.lib.model.ModoOperacao;

/**
 * A check-in evidence (photo) to include, change or delete, sent by HttpRequest as a multipart
 * form. It travels to and back from the evidence screen as a Parcelable; position and
 * positionChecklist say where the evidence sits in the caller's lists.
 */
public class EvidenciaMultipart implements Parcelable {

    /**
     * Kept null-safe across a Parcel: a null mode is written as a null string and read back as
     * null.
     */
    private ModoOperacao mode;
    private String codigoFilial;
    private int codigoCheckin;
    private int sequenciaEvidencia;
    private int codigoItemChecklist;
    private String observacao;
    private int codigoTipoVeiculo;
    private int codigoParteVeiculo;
    private String descricaoParteVeiculo;
    /**
     * May be null: writeParcelable records a null marker, and readParcelable then returns null.
     */
    private Uri imageUri;
    private String imageName;
    private long idFoto;
    private int position;
    private int positionChecklist;
    private boolean demo;

    public EvidenciaMultipart() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected EvidenciaMultipart(Parcel in) {
        String modo = in.readString();
        // valueOf needs the exact constant name that writeToParcel produced with name(). Any other
        // text makes it throw IllegalArgumentException, so the written text and the ModoOperacao
        // constants must match.
        mode = modo == null ? null : ModoOperacao.valueOf(modo);
        codigoFilial = in.readString();
        codigoCheckin = in.readInt();
        sequenciaEvidencia = in.readInt();
        codigoItemChecklist = in.readInt();
        observacao = in.readString();
        codigoTipoVeiculo = in.readInt();
        codigoParteVeiculo = in.readInt();
        descricaoParteVeiculo = in.readString();
        // Reads the Uri written by writeParcelable, including the null case.
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        imageName = in.readString();
        idFoto = in.readLong();
        position = in.readInt();
        positionChecklist = in.readInt();
        // Any non-zero int counts as true, matching the 1 or 0 written for demo.
        demo = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as name() so the reader can restore it with valueOf; an ordinal would change
        // meaning if the constants were reordered.
        dest.writeString(mode == null ? null : mode.name());
        dest.writeString(codigoFilial);
        dest.writeInt(codigoCheckin);
        dest.writeInt(sequenciaEvidencia);
        dest.writeInt(codigoItemChecklist);
        dest.writeString(observacao);
        dest.writeInt(codigoTipoVeiculo);
        dest.writeInt(codigoParteVeiculo);
        dest.writeString(descricaoParteVeiculo);
        // flags are passed on so the Uri gets the same write context, such as the return-value
        // flag.
        dest.writeParcelable(imageUri, flags);
        dest.writeString(imageName);
        dest.writeLong(idFoto);
        dest.writeInt(position);
        dest.writeInt(positionChecklist);
        dest.writeInt(demo ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special content flags are reported.
        return 0;
    }

    /**
     * Used by the platform to rebuild instances from a Parcel, for example from Intent extras; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<EvidenciaMultipart> CREATOR = new Parcelable.Creator<EvidenciaMultipart>() {
        @Override
        public EvidenciaMultipart createFromParcel(Parcel in) {
            return new EvidenciaMultipart(in);
        }

        @Override
        public EvidenciaMultipart[] newArray(int size) {
            // Returns an array of nulls that the platform fills when reading typed arrays.
            return new EvidenciaMultipart[size];
        }
    };

    public ModoOperacao getMode() {
        return mode;
    }

    public void setMode(ModoOperacao mode) {
        this.mode = mode;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public int getSequenciaEvidencia() {
        return sequenciaEvidencia;
    }

    public void setSequenciaEvidencia(int sequenciaEvidencia) {
        this.sequenciaEvidencia = sequenciaEvidencia;
    }

    public int getCodigoItemChecklist() {
        return codigoItemChecklist;
    }

    public void setCodigoItemChecklist(int codigoItemChecklist) {
        this.codigoItemChecklist = codigoItemChecklist;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getCodigoTipoVeiculo() {
        return codigoTipoVeiculo;
    }

    public void setCodigoTipoVeiculo(int codigoTipoVeiculo) {
        this.codigoTipoVeiculo = codigoTipoVeiculo;
    }

    public int getCodigoParteVeiculo() {
        return codigoParteVeiculo;
    }

    public void setCodigoParteVeiculo(int codigoParteVeiculo) {
        this.codigoParteVeiculo = codigoParteVeiculo;
    }

    public String getDescricaoParteVeiculo() {
        return descricaoParteVeiculo;
    }

    public void setDescricaoParteVeiculo(String descricaoParteVeiculo) {
        this.descricaoParteVeiculo = descricaoParteVeiculo;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public long getIdFoto() {
        return idFoto;
    }

    public void setIdFoto(long idFoto) {
        this.idFoto = idFoto;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPositionChecklist() {
        return positionChecklist;
    }

    public void setPositionChecklist(int positionChecklist) {
        this.positionChecklist = positionChecklist;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }
}
