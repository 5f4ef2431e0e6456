/*
 * Holds one evaluation item: a photo Uri, the stored photo path and id, location, price and
 * observation text, a part code, a repair sequence, and branch and evaluation codes. It can cross
 * Android component boundaries as a Parcelable. The Parcel constructor, reached through CREATOR,
 * reads the fields back in exactly the order writeToParcel writes them, so the two methods must
 * always change together.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ItemAvaliacao implements Parcelable {
    private Uri foto;
    private String local;
    private String preco;
    private String observacao;
    private int codigoParteVeiculo;
    private int sequenciaReparo;
    private String caminhoFoto;
    private String codigoFilial;
    private String codigoAvaliacaoSeminovo;
    private long idFoto;

    /**
     * Leaves the strings and the Uri null and the numbers zero; callers fill the fields through
     * the setters.
     */
    public ItemAvaliacao() {

    }

    /**
     * Reads the Parcel by position: a Uri, three strings, two ints, three strings, then a long.
     * This must mirror writeToParcel, or each later value is read from the wrong bytes. A null
     * foto written by writeValue comes back as null.
     */
    public ItemAvaliacao(Parcel in) {
        setFoto((Uri)in.readValue(null));
        setLocal(in.readString());
        setPreco(in.readString());
        setObservacao(in.readString());
        setCodigoParteVeiculo(in.readInt());
        setSequenciaReparo(in.readInt());
        setCaminhoFoto(in.readString());
        setCodigoFilial(in.readString());
        setCodigoAvaliacaoSeminovo(in.readString());
        setIdFoto(in.readLong());
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public String getCodigoAvaliacaoSeminovo() {
        return codigoAvaliacaoSeminovo;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public void setCodigoAvaliacaoSeminovo(String codigoAvaliacaoSeminovo) {
        this.codigoAvaliacaoSeminovo = codigoAvaliacaoSeminovo;
    }

    public Uri getFoto() {
        return foto;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getPreco() {
        return preco;
    }

    public void setFoto(Uri foto) {
        this.foto = foto;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getSequenciaReparo() {
        return sequenciaReparo;
    }

    public void setSequenciaReparo(int sequenciaReparo) {
        this.sequenciaReparo = sequenciaReparo;
    }

    public void setPreco(String preco) {
        this.preco = preco;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public int getCodigoParteVeiculo() {
        return codigoParteVeiculo;
    }

    public void setCodigoParteVeiculo(int codigoParteVeiculo) {
        this.codigoParteVeiculo = codigoParteVeiculo;
    }

    public long getIdFoto() {
        return idFoto;
    }

    public void setIdFoto(long idFoto) {
        this.idFoto = idFoto;
    }

    public String getCaminhoFoto() {
        return caminhoFoto;
    }

    public void setCaminhoFoto(String caminhoFoto) {
        this.caminhoFoto = caminhoFoto;
    }

    /**
     * Android finds this field by name to rebuild instances, so it must stay public, static and
     * named CREATOR; newArray only allocates an empty typed array.
     */
    public static final Creator<ItemAvaliacao> CREATOR = new Creator<ItemAvaliacao>() {
        public ItemAvaliacao createFromParcel(Parcel in) {
            return new ItemAvaliacao(in);
        }

        public ItemAvaliacao[] newArray(int size) {
            return new ItemAvaliacao[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Uses writeValue rather than writeString because foto is a Uri; it writes a type tag, so
        // the matching readValue restores the Uri, or null.
        parcel.writeValue(foto);
        parcel.writeString(local);
        parcel.writeString(preco);
        parcel.writeString(observacao);
        parcel.writeInt(codigoParteVeiculo);
        parcel.writeInt(sequenciaReparo);
        parcel.writeString(caminhoFoto);
        parcel.writeString(codigoFilial);
        parcel.writeString(codigoAvaliacaoSeminovo);
        parcel.writeLong(idFoto);
    }
}
