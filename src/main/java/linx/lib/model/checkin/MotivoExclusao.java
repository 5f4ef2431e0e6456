package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reason for removing a request or item (or for not buying it), with a help text; checked
 * marks the one the user picked.
 */
public class MotivoExclusao {

    private String codigo;
    private String descricao;
    private String descricaoAjuda;
    private boolean checked;

    private static class MotivoExclusaoKeys {
        public static final String CODIGO = "Codigo";
        public static final String DESCRICAO = "Descricao";
        public static final String DESCRICAO_AJUDA = "DescricaoAjuda";
    }

    public MotivoExclusao(String codigo, String descricao, String descricaoAjuda) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.descricaoAjuda = descricaoAjuda;
    }

    /** Codigo and Descricao are required; DescricaoAjuda may be absent (empty). */
    public MotivoExclusao(JSONObject jsonObj) throws JSONException {
        this(jsonObj.getString(MotivoExclusaoKeys.CODIGO), jsonObj.getString(MotivoExclusaoKeys.DESCRICAO),
                jsonObj.optString(MotivoExclusaoKeys.DESCRICAO_AJUDA));
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getDescricaoAjuda() {
        return descricaoAjuda;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
