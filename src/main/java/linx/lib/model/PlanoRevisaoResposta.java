/*
 * Gson reads "resposta" into a PlanoRevisaoMessage and getMessage exposes its text, returning ""
 * when resposta is absent.
 */
package linx.lib.model;

import com.google.gson.annotations.SerializedName;

public class PlanoRevisaoResposta {

    @SerializedName("resposta")
    private PlanoRevisaoMessage resposta;

    public String getMessage() {
        return (resposta == null) ? "" : resposta.getMessage();
    }
}
