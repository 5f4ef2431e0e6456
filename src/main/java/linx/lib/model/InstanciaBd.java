/*
 * Reads the server and database names from JSON and writes them back under the same keys.
 */
package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The database instance the login reply names for the user's DMS.
 */
public class InstanciaBd {

    private String servidor;
    private String banco;

    private static class InstanciaBdKeys {
        public static final String SERVIDOR = "Servidor";
        public static final String BANCO = "Banco";
    }

    /**
     * Both keys are required; getString throws JSONException if either is missing.
     */
    public InstanciaBd(JSONObject jsonObj) throws JSONException {
        this.servidor = jsonObj.getString(InstanciaBdKeys.SERVIDOR);
        this.banco = jsonObj.getString(InstanciaBdKeys.BANCO);
    }

    /**
     * This uses the same keys as the constructor, so passing its output back in rebuilds an equal
     * instance.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(InstanciaBdKeys.SERVIDOR, servidor);
        jsonObj.put(InstanciaBdKeys.BANCO, banco);
        return jsonObj;
    }

    @Override
    public String toString() {
        return "InstanciaBd [servidor=" + servidor + ", banco=" + banco + "]";
    }
}
