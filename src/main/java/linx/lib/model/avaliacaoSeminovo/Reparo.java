/*
 * Carries one repair entry in three forms: a JSON object for the server, an Android Parcel, and
 * plain getters and setters. The modo field holds a short mode code such as the six constants.
 * JSON reading and JSON writing cover different sets of fields. The Parcel constructor and
 * writeToParcel share one fixed order over all thirteen fields, so any change must be made to
 * both.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reparo implements Parcelable {
    /**
     * These codes are written under the "Modo" JSON key. The C-suffixed trio pairs each of
     * include, alter and delete with checklist items.
     */
    public final static String MODO_INCLUIR = "I";
    public final static String MODO_ALTERAR = "A";
    public final static String MODO_EXCLUIR = "E";

    public final static String MODO_INCLUIR_CHECKLIST = "IC";
    public final static String MODO_ALTERAR_CHECKLIST = "AC";
    public final static String MODO_EXCLUIR_CHECKLIST = "EC";

    private String modo;
    private String codigoFilial;
    private String codigoAvaliacaoSeminovo;
    private int sequenciaReparo;
    private String observacao;
    private double valor;
    private int codigoParteVeiculo;
    private Uri uriImagem;
    private String nomeArquivo;
    private String caminhoFoto;
    private String local;
    private int codigoItemChecklist;
    private long idFoto;

    /**
     * Copies only the keys present in the object; an absent key leaves its field at the default,
     * null or 0. UriImagem and Local are never read here, so a Reparo built from JSON has both
     * null. A present key of the wrong type still throws: "Valor":"12.5" yields 12.5, but
     * "Valor":"abc" throws JSONException.
     */
    public Reparo(JSONObject o) throws JSONException {
        if(o.has("Modo")) {
            setModo(o.getString("Modo"));
        }
        if(o.has("CodigoFilial")) {
            setCodigoFilial(o.getString("CodigoFilial"));
        }
        if(o.has("CodigoAvaliacaoSeminovo")) {
            setCodigoAvaliacaoSeminovo(o.getString("CodigoAvaliacaoSeminovo"));
        }
        if(o.has("SequenciaReparo")) {
            setSequenciaReparo(o.getInt("SequenciaReparo"));
        }
        if(o.has("Observacao")) {
            setObservacao(o.getString("Observacao"));
        }
        if(o.has("Valor")) {
            setValor(o.getDouble("Valor"));
        }
        if(o.has("CodigoParteVeiculo")) {
            setCodigoParteVeiculo(o.getInt("CodigoParteVeiculo"));
        }
        if(o.has("NomeArquivo")) {
            setNomeArquivo(o.getString("NomeArquivo"));
        }
        if(o.has("CaminhoFoto")) {
            setCaminhoFoto(o.getString("CaminhoFoto"));
        }
        if(o.has("CodigoItemChecklist")) {
            setCodigoItemChecklist(o.getInt("CodigoItemChecklist"));
        }
        if(o.has("IdFoto")) {
            setIdFoto(o.getLong("IdFoto"));
        }
    }

    /**
     * Writes every field except local. org.json's put removes the key when the value is null, so
     * unset strings and a null uriImagem leave their keys out. Numeric fields are always written,
     * zero included. put throws JSONException if valor is NaN or infinite.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Modo", getModo());
        o.put("CodigoFilial", getCodigoFilial());
        o.put("CodigoAvaliacaoSeminovo", getCodigoAvaliacaoSeminovo());
        o.put("SequenciaReparo", getSequenciaReparo());
        o.put("Observacao", getObservacao());
        o.put("Valor", getValor());
        o.put("CodigoParteVeiculo", getCodigoParteVeiculo());
        o.put("UriImagem", getUriImagem());
        o.put("NomeArquivo", getNomeArquivo());
        o.put("CaminhoFoto", getCaminhoFoto());
        o.put("CodigoItemChecklist", getCodigoItemChecklist());
        o.put("IdFoto", getIdFoto());

        return o;
    }

    /**
     * Starts an empty repair that is filled through the setters before toJsonObject or parceling.
     */
    public Reparo() {

    }

    /**
     * Reads the thirteen fields in writeToParcel's order. Unlike the JSON constructor, it also
     * restores uriImagem and local; readValue returns the Uri, or the null that writeValue wrote.
     */
    public Reparo(Parcel in) {
        setModo(in.readString());
        setCodigoFilial(in.readString());
        setCodigoAvaliacaoSeminovo(in.readString());
        setSequenciaReparo(in.readInt());
        setObservacao(in.readString());
        setValor(in.readDouble());
        setCodigoParteVeiculo(in.readInt());
        setUriImagem((Uri)in.readValue(null));
        setNomeArquivo(in.readString());
        setCaminhoFoto(in.readString());
        setLocal(in.readString());
        setCodigoItemChecklist(in.readInt());
        setIdFoto(in.readLong());
    }

    public String getModo() {
        return modo;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public String getCodigoAvaliacaoSeminovo() {
        return codigoAvaliacaoSeminovo;
    }

    public int getSequenciaReparo() {
        return sequenciaReparo;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getObservacao() {
        return observacao;
    }

    public double getValor() {
        return valor;
    }

    public int getCodigoParteVeiculo() {
        return codigoParteVeiculo;
    }

    public Uri getUriImagem() {
        return uriImagem;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public String getCaminhoFoto() {
        return caminhoFoto;
    }

    public void setModo(String modo) {
        this.modo = modo;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public void setCodigoAvaliacaoSeminovo(String codigoAvaliacaoSeminovo) {
        this.codigoAvaliacaoSeminovo = codigoAvaliacaoSeminovo;
    }

    public void setSequenciaReparo(int sequenciaReparo) {
        this.sequenciaReparo = sequenciaReparo;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setCodigoParteVeiculo(int codigoParteVeiculo) {
        this.codigoParteVeiculo = codigoParteVeiculo;
    }

    public void setUriImagem(Uri uriImagem) {
        this.uriImagem = uriImagem;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public void setCaminhoFoto(String caminhoFoto) {
        this.caminhoFoto = caminhoFoto;
    }

    public int getCodigoItemChecklist() {
        return codigoItemChecklist;
    }

    public void setCodigoItemChecklist(int codigoItemChecklist) {
        this.codigoItemChecklist = codigoItemChecklist;
    }

    public long getIdFoto() {
        return idFoto;
    }

    public void setIdFoto(long idFoto) {
        this.idFoto = idFoto;
    }

    /**
     * Android needs this field to rebuild Reparo from a Parcel; it hands the Parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Reparo> CREATOR = new Parcelable.Creator<Reparo>() {
        public Reparo createFromParcel(Parcel in) {
            return new Reparo(in);
        }

        public Reparo[] newArray(int size) {
            return new Reparo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the layout the Parcel constructor expects. Inserting a field here but not
        // there shifts every later read, so a double would be read as an int, and so on.
        parcel.writeString(modo);
        parcel.writeString(codigoFilial);
        parcel.writeString(codigoAvaliacaoSeminovo);
        parcel.writeInt(sequenciaReparo);
        parcel.writeString(observacao);
        parcel.writeDouble(valor);
        parcel.writeInt(codigoParteVeiculo);
        parcel.writeValue(uriImagem);
        parcel.writeString(nomeArquivo);
        parcel.writeString(caminhoFoto);
        parcel.writeString(local);
        parcel.writeInt(codigoItemChecklist);
        parcel.writeLong(idFoto);
    }
}
