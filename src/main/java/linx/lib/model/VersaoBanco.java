/*
 * Reads the database version from the reply's "Versao" key, which is required; getString throws
 * JSONException when it is absent.
 */
package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's database version, as BUSCA_VERSAO_BD replies it.
 */
public class VersaoBanco {

    private String versao;

    private static class VersaoBancoKeys {
        public static final String VERSAO = "Versao";
    }

    public VersaoBanco(JSONObject jsonObj) throws JSONException {
        this.versao = jsonObj.getString(VersaoBancoKeys.VERSAO);
    }
}
