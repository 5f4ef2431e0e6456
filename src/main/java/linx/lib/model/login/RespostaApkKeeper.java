package linx.lib.model.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of VERIFICAR_VERSAO_APK: "Data" holds the address of a newer APK to download, or "" when
 * the installed version is the latest.
 */
public class RespostaApkKeeper {

    private String data;

    private static class RespostaApkKeeperKeys {
        public static final String DATA = "Data";
    }

    public RespostaApkKeeper(JSONObject jsonObj) throws JSONException {
        this.data = jsonObj.getString(RespostaApkKeeperKeys.DATA);
    }

    public String getData() {
        return data;
    }
}
