/*
 * Groups checklist items under one category and converts the group between server JSON, two JSON
 * outputs and an Android Parcel, passing each item to the matching ItemChecklistApollo method. The
 * JSON constructor requires the category code and item array and defaults the other text fields to
 * empty strings. It routes the image name through setUrlImagem, which builds a full address from
 * the manager URL held in AppPreferences. toJson sends code, description, items and sketch, while
 * toJsonManter drops the description and uses the reduced item form. A comparator orders
 * categories by how many items they hold.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import br.linx.dmscore.AppPreferences;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemChecklistCategoria implements Parcelable {

    private int codigoCategoria;
    private String descricaoCategoria;
    private String urlImagem;
    private String imagemSketch;
    private List<ItemChecklistApollo> itens;

    public static final Creator<ItemChecklistCategoria> CREATOR = new Creator<ItemChecklistCategoria>() {
        @Override
        public ItemChecklistCategoria createFromParcel(Parcel in) {
            return new ItemChecklistCategoria(in);
        }

        @Override
        public ItemChecklistCategoria[] newArray(int size) {
            return new ItemChecklistCategoria[size];
        }
    };

    /**
     * Stores urlImagem exactly as given, without the prefix that setUrlImagem adds.
     */
    public ItemChecklistCategoria(Integer codigoCategoria, String descricaoCategoria, String urlImagem){
        this.codigoCategoria = codigoCategoria;
        this.descricaoCategoria = descricaoCategoria;
        this.urlImagem = urlImagem;
        this.itens = new ArrayList<ItemChecklistApollo>();
    }

    public ItemChecklistCategoria(JSONObject json) throws Exception {

        // CodigoCategoria and Itens are mandatory: a missing one throws JSONException with a
        // message such as Missing key: "Itens"., while the other keys fall back to empty strings.
        String key = ItemChecklistCategoriaKeys.CODIGO_CATEGORIA;
        if(json.has(key)){
            this.setCodigoCategoria(json.getInt(key));
        }else{
            throw new JSONException("Missing key: " + "\"" + key + "\".");
        }

        key = ItemChecklistCategoriaKeys.DESCRICAO_CATEGORIA;
        if(json.has(key)){
            this.setDescricaoCategoria(json.getString(key));
        }else{
            this.setDescricaoCategoria("");
        }

        key = ItemChecklistCategoriaKeys.ITENS;
        if(json.has(key)){
            // getJSONArray throws if Itens is not an array, and any item that fails to parse
            // aborts the whole category.
            this.setItens(json.getJSONArray(key));
        }else{
            throw new JSONException("Missing key: " + "\"" + key + "\".");
        }

        key = ItemChecklistCategoriaKeys.IMAGEM_SKETCH;
        if(json.has(key)){
            this.setImagemSketch(json.getString(key));
        }else{
            this.setImagemSketch("");
        }

        key = ItemChecklistCategoriaKeys.URL_IMAGEM;
        if(json.has(key)){
            this.setUrlImagem(json.getString(key));
        }else{
            // Even the empty fallback passes through setUrlImagem, so the field ends up as the
            // base path ending in "/views/_uploads/imagens/".
            this.setUrlImagem("");
        }

    }

    public String getDescricaoCategoria() {
        return descricaoCategoria;
    }

    public void setDescricaoCategoria(String descricaoCategoria) {
        this.descricaoCategoria = descricaoCategoria;
    }

    public int getCodigoCategoria() {
        return codigoCategoria;
    }

    public void setCodigoCategoria(int codigoCategoria) {
        this.codigoCategoria = codigoCategoria;
    }

    public List<ItemChecklistApollo> getItens() {
        return itens;
    }

    public void setItens(List<ItemChecklistApollo> itens) {
        this.itens = itens;
    }

    private void setItens(JSONArray itens) throws Exception {
        this.itens = new ArrayList<ItemChecklistApollo>();
        int length = itens.length();
        for (int i = 0; i < length; i++) {
            ItemChecklistApollo item = new ItemChecklistApollo(itens.getJSONObject(i));
            this.itens.add(item);
        }
    }

    public String getImagemSketch() {
        return imagemSketch;
    }

    public void setImagemSketch(String imagemSketch) {
        this.imagemSketch = imagemSketch;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {
        // Prefixes every value: with base B and name "motor.png" the field becomes B +
        // "/views/_uploads/imagens/motor.png", and a value that already holds the prefix gets it a
        // second time.
        this.urlImagem = AppPreferences.getParametros_pps().getUrlGerenciador() + "/views/_uploads/imagens/" + urlImagem;
    }

    /**
     * urlImagem is not sent, and each item's toJson may rewrite that item's empty observation to
     * "0" as a side effect.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ItemChecklistCategoriaKeys.CODIGO_CATEGORIA, this.codigoCategoria);
        json.put(ItemChecklistCategoriaKeys.DESCRICAO_CATEGORIA, this.descricaoCategoria);

        JSONArray array = new JSONArray();

        for(ItemChecklistApollo item : this.itens){
            array.put(item.toJson());
        }

        json.put(ItemChecklistCategoriaKeys.ITENS, array);
        json.put(ItemChecklistCategoriaKeys.IMAGEM_SKETCH, this.imagemSketch);

        return json;
    }

    public JSONObject toJsonManter() throws JSONException {
        JSONObject json = new JSONObject();
        // Reduced payload: the description is left out and items use their toJsonManter form.
        json.put(ItemChecklistCategoriaKeys.CODIGO_CATEGORIA, this.codigoCategoria);

        JSONArray array = new JSONArray();

        for(ItemChecklistApollo item : this.itens){
            array.put(item.toJsonManter());
        }

        json.put(ItemChecklistCategoriaKeys.ITENS, array);
        json.put(ItemChecklistCategoriaKeys.IMAGEM_SKETCH, this.imagemSketch);

        return json;
    }

    //parcelable
    public ItemChecklistCategoria(Parcel in){
        // Mirrors the order in writeToParcel; urlImagem is not in the parcel, so it is null after
        // a round trip.
        this.codigoCategoria = in.readInt();
        this.descricaoCategoria = in.readString();
        this.itens = new ArrayList<>();
        in.readTypedList(this.itens, ItemChecklistApollo.CREATOR);
        this.imagemSketch = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.codigoCategoria);
        dest.writeString(this.descricaoCategoria);
        dest.writeTypedList(this.itens);
        dest.writeString(this.imagemSketch);
    }

    /**
     * Returns a new comparator on each call; sorting with it puts categories with fewer items
     * first.
     */
    public static Comparator<ItemChecklistCategoria> getItemComprator() {
        return new ItemComparator();
    }

    // Orders categories by their number of items
    public static class ItemComparator implements Comparator<ItemChecklistCategoria> {

        @Override
        public int compare(ItemChecklistCategoria first, ItemChecklistCategoria second) {

            Integer firstValue = first.getItens().size();
            Integer secondValue = second.getItens().size();

            return firstValue.compareTo(secondValue);
        }
    }

    /**
     * Private, so these wire names are used only inside this class.
     */
    private static class ItemChecklistCategoriaKeys{
        private static final String CODIGO_CATEGORIA = "CodigoCategoria";
        private static final String DESCRICAO_CATEGORIA = "DescricaoCategoria";
        private static final String ITENS = "Itens";
        private static final String IMAGEM_SKETCH = "ImagemSketch";
        private static final String URL_IMAGEM = "UrlImagem";
    }
}
