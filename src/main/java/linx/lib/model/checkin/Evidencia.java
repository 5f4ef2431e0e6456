/*
 * Carries one photo record between the server's JSON, the check-in save and Android Parcels. The
 * JSON constructor and toJson cover the stored keys, and toJsonManter builds the subset that
 * toJson extends. The Parcel constructor and writeToParcel also keep the camera and checklist
 * flags, which no JSON key holds. Those flags are therefore false after any JSON round trip and
 * survive only a Parcel transfer.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo (or the signature) of a check-in: the vehicle part it shows, its observation and
 * where the photo is: a local file name (caminhoFoto, camera photos), a drawable name in demo
 * mode (caminhoFotoDemo) or the server's photo id (idFoto). codigoChecklist ties it to a
 * checklist item; checklist marks it as a checklist evidence in the summary.
 */
public class Evidencia implements Parcelable {

    private int sequenciaEvidencia;
    private int codigoParteVeiculo;
    private String descricaoParteVeiculo;
    private String observacao;
    private String caminhoFoto;
    private String caminhoFotoDemo;
    private long idFoto;
    private int codigoChecklist;
    /**
     * camera and checklist have no JSON key; only their setters and the Parcel constructor set
     * them.
     */
    private boolean camera;
    private boolean checklist;

    private static class EvidenciaKeys {
        public static final String SEQUENCIA_EVIDENCIA = "SequenciaEvidencia";
        public static final String CODIGO_PARTE_VEICULO = "CodigoParteVeiculo";
        public static final String DESCRICAO_PARTE_VEICULO = "DescricaoParteVeiculo";
        public static final String OBSERVACAO = "Observacao";
        public static final String CAMINHO_FOTO = "CaminhoFoto";
        public static final String CAMINHO_FOTO_DEMO = "CaminhoFotoDemo";
        public static final String ID_FOTO = "IdFoto";
        public static final String CODIGO_CHECKLIST = "CodigoChecklist";
    }

    /**
     * Leaves numbers at 0, texts null and both flags false.
     */
    public Evidencia() {
    }

    /** SequenciaEvidencia and CodigoParteVeiculo are required; the other keys are optional. */
    public Evidencia(JSONObject json) throws JSONException {
        sequenciaEvidencia = json.getInt(EvidenciaKeys.SEQUENCIA_EVIDENCIA);
        codigoParteVeiculo = json.getInt(EvidenciaKeys.CODIGO_PARTE_VEICULO);
        descricaoParteVeiculo = json.optString(EvidenciaKeys.DESCRICAO_PARTE_VEICULO, null);
        observacao = json.optString(EvidenciaKeys.OBSERVACAO, null);
        // Each optional text falls back to null, and toJson then leaves that key out again.
        caminhoFoto = json.optString(EvidenciaKeys.CAMINHO_FOTO, null);
        caminhoFotoDemo = json.optString(EvidenciaKeys.CAMINHO_FOTO_DEMO, null);
        // optLong and optInt return 0 for a missing IdFoto or CodigoChecklist, and toJson writes
        // that 0 back as a value.
        idFoto = json.optLong(EvidenciaKeys.ID_FOTO);
        codigoChecklist = json.optInt(EvidenciaKeys.CODIGO_CHECKLIST);
    }

    /**
     * Reads ten values in exactly the order writeToParcel writes them: the eight fields, then the
     * two flags as ints. Any change has to be made on both sides.
     */
    protected Evidencia(Parcel in) {
        sequenciaEvidencia = in.readInt();
        codigoParteVeiculo = in.readInt();
        descricaoParteVeiculo = in.readString();
        observacao = in.readString();
        caminhoFoto = in.readString();
        caminhoFotoDemo = in.readString();
        idFoto = in.readLong();
        codigoChecklist = in.readInt();
        // Only 1 reads as true; any other int reads as false.
        camera = in.readInt() == 1;
        checklist = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sequenciaEvidencia);
        dest.writeInt(codigoParteVeiculo);
        dest.writeString(descricaoParteVeiculo);
        dest.writeString(observacao);
        dest.writeString(caminhoFoto);
        dest.writeString(caminhoFotoDemo);
        dest.writeLong(idFoto);
        dest.writeInt(codigoChecklist);
        // The flags go out as 1 or 0 because they are stored in the parcel as ints.
        dest.writeInt(camera ? 1 : 0);
        dest.writeInt(checklist ? 1 : 0);
    }

    /** The keys the JSON constructor reads; null texts are left out. */
    public JSONObject toJson() throws JSONException {
        // Starts from toJsonManter, so sequence, part and observation are already written, then
        // adds the remaining five keys. idFoto and codigoChecklist are always present, as 0 when
        // unset.
        JSONObject json = toJsonManter();
        json.put(EvidenciaKeys.DESCRICAO_PARTE_VEICULO, descricaoParteVeiculo);
        json.put(EvidenciaKeys.CAMINHO_FOTO, caminhoFoto);
        json.put(EvidenciaKeys.CAMINHO_FOTO_DEMO, caminhoFotoDemo);
        json.put(EvidenciaKeys.ID_FOTO, idFoto);
        json.put(EvidenciaKeys.CODIGO_CHECKLIST, codigoChecklist);
        return json;
    }

    /** The evidence as a check-in save names it: sequence, part and observation. */
    public JSONObject toJsonManter() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(EvidenciaKeys.SEQUENCIA_EVIDENCIA, sequenciaEvidencia);
        json.put(EvidenciaKeys.CODIGO_PARTE_VEICULO, codigoParteVeiculo);
        // A null observation is left out of the object.
        json.put(EvidenciaKeys.OBSERVACAO, observacao);
        return json;
    }

    public int getSequenciaEvidencia() {
        return sequenciaEvidencia;
    }

    public void setSequenciaEvidencia(int sequenciaEvidencia) {
        this.sequenciaEvidencia = sequenciaEvidencia;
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

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getCaminhoFoto() {
        return caminhoFoto;
    }

    public void setCaminhoFoto(String caminhoFoto) {
        this.caminhoFoto = caminhoFoto;
    }

    public String getCaminhoFotoDemo() {
        return caminhoFotoDemo;
    }

    public void setCaminhoFotoDemo(String caminhoFotoDemo) {
        this.caminhoFotoDemo = caminhoFotoDemo;
    }

    public long getIdFoto() {
        return idFoto;
    }

    public void setIdFoto(long idFoto) {
        this.idFoto = idFoto;
    }

    public int getCodigoChecklist() {
        return codigoChecklist;
    }

    public void setCodigoChecklist(int codigoChecklist) {
        this.codigoChecklist = codigoChecklist;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    /**
     * Reports the flag set by setChecklist or read from a Parcel; an evidence built from JSON
     * always reports false.
     */
    public boolean isChecklist() {
        return checklist;
    }

    public void setChecklist(boolean checklist) {
        this.checklist = checklist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds an Evidencia from a Parcel through this public static field.
     * createFromParcel uses the protected constructor, and newArray returns an array of nulls.
     */
    public static final Creator<Evidencia> CREATOR = new Creator<Evidencia>() {
        @Override
        public Evidencia createFromParcel(Parcel in) {
            return new Evidencia(in);
        }

        @Override
        public Evidencia[] newArray(int size) {
            return new Evidencia[size];
        }
    };
}
