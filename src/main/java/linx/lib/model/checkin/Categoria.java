/*
 * Builds a category from JSON: its numeric code, its description and the packages listed under
 * "Pacotes", each turned into a Pacote in order. The package list can later be replaced through
 * setPacotes.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A category of service packages (e.g. "REVISÃO"); an empty description marks PPSo packages. */
public class Categoria {

    /**
     * codigo is an Integer, but getInt fills it, so after construction it is never null.
     */
    private Integer codigo;
    private String descricao;
    private List<Pacote> pacotes = new ArrayList<>();

    private static class CategoriaKeys {
        public static final String CODIGO = "Codigo";
        public static final String DESCRICAO = "Descricao";
        public static final String PACOTES = "Pacotes";
    }

    /** Codigo and Descricao are required; Pacotes is optional. */
    public Categoria(JSONObject json) throws JSONException {
        codigo = json.getInt(CategoriaKeys.CODIGO);
        // getString throws when Descricao is missing, so the empty-description case has to arrive
        // as an empty string.
        descricao = json.getString(CategoriaKeys.DESCRICAO);
        JSONArray array = json.optJSONArray(CategoriaKeys.PACOTES);
        // An absent "Pacotes" leaves the package list empty, not null.
        for (int i = 0; array != null && i < array.length(); i++) {
            pacotes.add(new Pacote(array.getJSONObject(i)));
        }
    }

    public Integer getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public List<Pacote> getPacotes() {
        return pacotes;
    }

    public void setPacotes(List<Pacote> pacotes) {
        this.pacotes = pacotes;
    }
}
