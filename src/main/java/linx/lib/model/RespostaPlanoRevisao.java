/*
 * Gson binds "resposta" to a TokenPlanoRevisao, and both getters return "" when that object is
 * absent, so callers need no null check.
 */
package linx.lib.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class RespostaPlanoRevisao {
    @SerializedName("resposta")
    private TokenPlanoRevisao tokenPlanoRevisao;

    private TokenPlanoRevisao getTokenPlanoRevisao() {
        return tokenPlanoRevisao;
    }

    public String getToken() {
        return (tokenPlanoRevisao == null) ? "" : tokenPlanoRevisao.getToken();
    }

    public String getMessage() {
        return (tokenPlanoRevisao == null) ? "" : tokenPlanoRevisao.getMessage();
    }

    /**
     * isBlank treats null, "" and whitespace alike. Token "abc" with message "" gives true, token
     * "abc" with any non-blank message gives false, and a blank token gives false whatever the
     * message.
     */
    public boolean getTemPlanoRevisaoContratado() {
        if (StringUtils.isBlank(getToken())) {
            return false;
        }

        if (!StringUtils.isBlank(getMessage())) {
            return false;
        }

        return true;
    }
}
