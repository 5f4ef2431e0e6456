package linx.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "resposta" object of the revision plan service: the plan's token and, when there is no
 * contracted plan, a message.
 */
class TokenPlanoRevisao {
    @SerializedName("Token")
    private String token;

    @SerializedName("Message")
    private String message;

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }
}
