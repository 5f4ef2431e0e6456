/*
 * Request body Gson sends for the board; the four values go out under the keys Empresa, Revenda,
 * Data and Bandeira, and with no getters the object is only built and serialized.
 */
package br.linx.dmscore.model.agenda;

import com.google.gson.annotations.SerializedName;

/** Request of the reception board of a day ("yyyy-MM-dd") at a dealer. */
public class CarregarAgendasParametros {

    @SerializedName("Empresa")
    private Integer empresa;
    @SerializedName("Revenda")
    private Integer revenda;
    @SerializedName("Data")
    private String data;
    @SerializedName("Bandeira")
    private String bandeira;

    public CarregarAgendasParametros(Integer empresa, Integer revenda, String data, String bandeira) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.data = data;
        this.bandeira = bandeira;
    }
}
