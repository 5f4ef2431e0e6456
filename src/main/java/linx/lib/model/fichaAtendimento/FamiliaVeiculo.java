/*
 * Both fields come from optString, so a missing key gives an empty string. The code is read back
 * through the getter, while the description appears only through toString.
 */
package linx.lib.model.fichaAtendimento;

import org.json.JSONObject;

/** A vehicle family of interest (Toyota sheets), shown by description. */
public class FamiliaVeiculo {

    private String codigoFamiliaVeiculo;
    private String descricaoFamiliaVeiculo;

    public FamiliaVeiculo(JSONObject jsonObj) {
        codigoFamiliaVeiculo = jsonObj.optString("CodigoFamiliaVeiculo");
        descricaoFamiliaVeiculo = jsonObj.optString("DescricaoFamiliaVeiculo");
    }

    public String getCodigoFamiliaVeiculo() {
        return codigoFamiliaVeiculo;
    }

    @Override
    public String toString() {
        return descricaoFamiliaVeiculo;
    }
}
