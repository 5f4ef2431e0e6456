/*
 * Request body for PlanoRevisaoService, which Gson writes under the lowercase names given in the
 * annotations.
 */
package linx.lib.model;

import com.google.gson.annotations.SerializedName;

public class PlanoRevisaoFiltro {
    @SerializedName("empresa")
    private int empresa;
    @SerializedName("revenda")
    private int revenda;
    @SerializedName("contato")
    private int contato;
    @SerializedName("homolog")
    private String homolog;

    public PlanoRevisaoFiltro(String empresa, String revenda, String contato, boolean homolog) {
        this.empresa = Integer.parseInt(empresa);
        this.revenda = Integer.parseInt(revenda);
        // A null empresa or revenda throws NumberFormatException, while a null contato becomes 0;
        // homolog is sent as the text "true" or "false", not as a JSON boolean.
        this.contato = (contato != null) ? Integer.parseInt(contato) : 0;
        this.homolog = (homolog)? "true" : "false";
    }
}
