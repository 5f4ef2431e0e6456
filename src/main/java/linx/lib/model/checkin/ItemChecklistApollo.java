/*
 * Models one checklist item, with its category title, description, status flags, observation and
 * evidence list, and moves it between three forms. It is read from server JSON by the JSONObject
 * constructor. It is written out as JSON in full by toJson, or in reduced form by toJsonManter. It
 * also travels as an Android Parcel, through the Parcel constructor and writeToParcel, which must
 * keep one field order. ItemChecklistCategoria builds and serializes its items through these same
 * methods. codigoCategoria and adicionado never come from JSON but do travel in the parcel, while
 * alerta and excluiuSolicitacao live only in memory.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemChecklistApollo implements Parcelable {

    private String tituloCategoria;
    private String descricaoItem;
    private int codigoItemChecklist;
    private boolean ok;
    private boolean atencao;
    private boolean reparar;
    private boolean itemDesgaste;
    private boolean adicionado;
    private String observacao;
    /**
     * Stays null after the two-argument constructor, or the JSON constructor when no array
     * arrives; getEvidencias creates an empty list on demand, and both JSON outputs treat null as
     * an empty array.
     */
    private List<Evidencia> evidencias;
    private boolean alerta;
    private boolean excluiuSolicitacao;

    /**
     * Set only through its setter or from a parcel; the JSON constructor and both JSON outputs
     * never touch it.
     */
    private int codigoCategoria;

    /**
     * Android uses this to rebuild items from a Parcel, including the typed item list inside
     * ItemChecklistCategoria.
     */
    public static final Creator<ItemChecklistApollo> CREATOR = new Creator<ItemChecklistApollo>() {
        @Override
        public ItemChecklistApollo createFromParcel(Parcel in) {
            return new ItemChecklistApollo(in);
        }

        @Override
        public ItemChecklistApollo[] newArray(int size) {
            return new ItemChecklistApollo[size];
        }
    };

    /**
     * Unboxes the code, so a null Integer throws NullPointerException; evidencias is left null
     * here.
     */
    public ItemChecklistApollo(Integer codigoItemChecklist, String descricaoItem) {
        this.codigoItemChecklist = codigoItemChecklist;
        this.descricaoItem = descricaoItem;
    }

    public JSONObject toJson() throws JSONException{
        // Evidence is serialized first through each Evidencia's toJson; a null list yields an
        // empty array.
        JSONArray arrayEvidencias = new JSONArray();
        if(evidencias!=null) {
            for (Evidencia evidencia : evidencias) {
                arrayEvidencias.put(evidencia.toJson());
            }
        }
        JSONObject jsonItemChecklist = new JSONObject();

        jsonItemChecklist.put(ItemChecklistKeys.TITULO_CATEGORIA, tituloCategoria);
        jsonItemChecklist.put(ItemChecklistKeys.DESCRICAO_ITEM, descricaoItem);
        jsonItemChecklist.put(ItemChecklistKeys.CODIGO_ITEM_CHECKLIST, codigoItemChecklist);
        jsonItemChecklist.put(ItemChecklistKeys.OK, ok);
        jsonItemChecklist.put(ItemChecklistKeys.ATENCAO, atencao);
        jsonItemChecklist.put(ItemChecklistKeys.REPARAR, reparar);
        jsonItemChecklist.put(ItemChecklistKeys.ITEM_DESGASTE, itemDesgaste);
        jsonItemChecklist.put(ItemChecklistKeys.EVIDENCIAS, arrayEvidencias);

        // Side effect on the field itself: a null or empty observation becomes "0", so later
        // getObservacao and toJsonManter calls also see "0".
        if(observacao==null || observacao.isEmpty()){
            observacao = "0";
        }
        jsonItemChecklist.put(ItemChecklistKeys.OBSERVACAO, observacao);
        return jsonItemChecklist;
    }

    public JSONObject toJsonManter() throws JSONException{
        JSONArray arrayEvidencias = new JSONArray();
        if(evidencias!=null) {
            for (Evidencia evidencia : evidencias) {
                arrayEvidencias.put(evidencia.toJsonManter());
            }
        }
        JSONObject jsonItemChecklist = new JSONObject();
        jsonItemChecklist.put(ItemChecklistKeys.CODIGO_ITEM_CHECKLIST, codigoItemChecklist);
        jsonItemChecklist.put(ItemChecklistKeys.OK, ok);
		jsonItemChecklist.put(ItemChecklistKeys.ATENCAO, atencao);
        // Unlike toJson, a null observation is sent as an empty string and the field is not
        // changed.
        jsonItemChecklist.put(ItemChecklistKeys.OBSERVACAO, observacao == null ? "" : observacao);
        jsonItemChecklist.put(ItemChecklistKeys.REPARAR, reparar);

        return jsonItemChecklist;
    }

    /**
     * Only constructor that starts with an empty, non-null evidence list.
     */
    public ItemChecklistApollo(){
        this.evidencias = new ArrayList<Evidencia>();
    }

    /**
     * Each key is read only when present, so absent keys keep Java defaults (null, 0, false); a
     * present value that cannot be converted makes getInt or getBoolean throw JSONException.
     */
    public ItemChecklistApollo(JSONObject json) throws Exception {

        if(json.has(ItemChecklistKeys.TITULO_CATEGORIA))
            this.setTituloCategoria(json.getString(ItemChecklistKeys.TITULO_CATEGORIA));
        if(json.has(ItemChecklistKeys.DESCRICAO_ITEM))
            this.setDescricaoItem(json.getString(ItemChecklistKeys.DESCRICAO_ITEM));
        if(json.has(ItemChecklistKeys.CODIGO_ITEM_CHECKLIST))
            this.setCodigoItemChecklist(json.getInt(ItemChecklistKeys.CODIGO_ITEM_CHECKLIST));
        if(json.has(ItemChecklistKeys.OK))
            this.setOk(json.getBoolean(ItemChecklistKeys.OK));
        if(json.has(ItemChecklistKeys.ATENCAO))
            this.setAtencao(json.getBoolean(ItemChecklistKeys.ATENCAO));
        if(json.has(ItemChecklistKeys.REPARAR))
            this.setReparar(json.getBoolean(ItemChecklistKeys.REPARAR));
        if(json.has(ItemChecklistKeys.OBSERVACAO))
            this.setObservacao(json.getString(ItemChecklistKeys.OBSERVACAO));
        if(json.has(ItemChecklistKeys.ITEM_DESGASTE))
            this.setItemDesgaste(json.getBoolean(ItemChecklistKeys.ITEM_DESGASTE));
        if(json.has(ItemChecklistKeys.EVIDENCIAS)) {
            // optJSONArray returns null when the value is not an array, for example JSON null,
            // which leaves evidencias as it was.
            JSONArray evidenciasJson = json.optJSONArray(ItemChecklistKeys.EVIDENCIAS);
            if(evidenciasJson!=null) {
                this.setEvidencias(evidenciasJson);
            }
        }

    }
    public String getTituloCategoria() {
        return tituloCategoria;
    }

    public void setTituloCategoria(String tituloCategoria) {
        this.tituloCategoria = tituloCategoria;
    }

    public String getDescricaoItem() {
        return descricaoItem;
    }

    public void setDescricaoItem(String nomeItem) {
        this.descricaoItem = nomeItem;
    }

    public int getCodigoItemChecklist() {
        return codigoItemChecklist;
    }

    public void setCodigoItemChecklist(int codigoItemChecklist) {
        this.codigoItemChecklist = codigoItemChecklist;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public boolean isReparar() {
        return reparar;
    }

    public void setReparar(boolean reparar) {
        this.reparar = reparar;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public boolean isItemDesgaste() {
        return itemDesgaste;
    }

    public void setItemDesgaste(boolean itemDesgaste) {
        this.itemDesgaste = itemDesgaste;
    }

    public int getCodigoCategoria() {
        return codigoCategoria;
    }

    public void setCodigoCategoria(int codigoCategoria) {
        this.codigoCategoria = codigoCategoria;
    }

    public boolean isAdicionado() {
        return adicionado;
    }

    public void setAdicionado(boolean adicionado) {
        this.adicionado = adicionado;
    }

    public boolean isAtencao() {
        return atencao;
    }

    public void setAtencao(boolean atencao) {
        this.atencao = atencao;
    }

    public List<Evidencia> getEvidencias() {
        // Creates and stores the list on first call, so callers may add evidence to the returned
        // list directly.
        if(this.evidencias == null){
            this.evidencias = new ArrayList<>();
        }
        return evidencias;
    }

    public void setEvidencias(List<Evidencia> evidencias) {
        this.evidencias = evidencias;
    }

    /**
     * Replaces the list; every element must be a JSON object or getJSONObject throws
     * JSONException.
     */
    private void setEvidencias(JSONArray array) throws JSONException {
        this.evidencias = new ArrayList<Evidencia>();
        int qtddItens = array.length();
        for (int i = 0; i < qtddItens; i++) {
            Evidencia evidencia = new Evidencia(array.getJSONObject(i));
            this.evidencias.add(evidencia);
        }
    }

    public boolean isAlerta() {
        return alerta;
    }

    public void setAlerta(boolean alerta) {
        this.alerta = alerta;
    }

    public boolean isExcluiuSolicitacao() {
        return excluiuSolicitacao;
    }

    public void setExcluiuSolicitacao(boolean excluiuSolicitacao) {
        this.excluiuSolicitacao = excluiuSolicitacao;
    }

    //parcelable
    public ItemChecklistApollo(Parcel in){
        // Reads in exactly the order writeToParcel writes; booleans arrive as ints where only 1
        // means true, and alerta and excluiuSolicitacao are not in the parcel, so they come back
        // false.
        this.tituloCategoria = in.readString();
        this.descricaoItem = in.readString();
        this.codigoItemChecklist = in.readInt();
        this.ok = in.readInt() == 1 ? true : false;
        this.atencao = in.readInt() == 1 ? true : false;
        this.reparar = in.readInt() == 1 ? true : false;
        this.itemDesgaste = in.readInt() == 1 ? true : false;
        this.adicionado = in.readInt() == 1 ? true : false;
        this.observacao = in.readString();
        // readTypedList fills an existing list, so it must be created before the call.
        this.evidencias = new ArrayList<>();
        in.readTypedList(this.evidencias, Evidencia.CREATOR);
        this.codigoCategoria = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tituloCategoria);
        dest.writeString(this.descricaoItem);
        dest.writeInt(this.codigoItemChecklist);
        dest.writeInt(this.ok ? 1 : 0);
        dest.writeInt(this.atencao ? 1 : 0);
        dest.writeInt(this.reparar ? 1 : 0);
        dest.writeInt(this.itemDesgaste ? 1 : 0);
        dest.writeInt(this.adicionado ? 1 : 0);
        dest.writeString(this.observacao);
        dest.writeTypedList(this.evidencias);
        dest.writeInt(this.codigoCategoria);
    }

    @Override
    public String toString() {
        // The evidence list is printed through each Evidencia's own toString.
        return "ItemChecklistApollo [tituloCategoria=" + tituloCategoria + ", codigoCategoria=" + codigoCategoria + ", descricaoItem="
            + descricaoItem + ", codigoItemChecklist=" + codigoItemChecklist + ", itemDesgaste=" + itemDesgaste + ", ok=" + ok +
            ", atencao=" + atencao + ", reparar=" + reparar + ", observacao=" + observacao + ", adicionado=" + adicionado
            + ", evidencias=" + evidencias + ", alerta=" + alerta + ", excluiuSolicitacao=" + excluiuSolicitacao
            + "]";
    }

    /**
     * Wire names shared by the JSON constructor and both outputs; the observation travels under
     * the key "IdOpcaoNOK".
     */
    public static class ItemChecklistKeys{

        public static final String TITULO_CATEGORIA = "TituloCategoria";
        public static final String DESCRICAO_ITEM = "DescricaoItem";
        public static final String CODIGO_ITEM_CHECKLIST = "CodigoItemChecklist";
        public static final String OK = "Ok";
        public static final String ATENCAO = "Atencao";
        public static final String REPARAR = "Reparar";
        public static final String OBSERVACAO = "IdOpcaoNOK";
        public static final String ITEM_DESGASTE = "ItemDesgaste";
        public static final String ADICIONADO = "Adicionado";
        public static final String EVIDENCIAS = "Evidencias";

    }

}
