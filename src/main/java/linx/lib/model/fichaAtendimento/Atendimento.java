package linx.lib.model.fichaAtendimento;

import org.json.JSONObject;

/**
 * An open attendance of a client, as BUSCAR_ATENDIMENTO_ABERTO lists it: the sheet's number (null
 * when the DMS gives none), the sales consultant and the date ("dd/MM/yyyy").
 */
public class Atendimento {

    private Integer numeroFicha;
    private String nomeConsultorVenda;
    private String dataAtendimento;

    public Atendimento(JSONObject jsonObj) {
        numeroFicha = jsonObj.has("NumeroFicha") && !jsonObj.isNull("NumeroFicha") ? jsonObj.optInt("NumeroFicha") : null;
        nomeConsultorVenda = jsonObj.optString("NomeConsultorVenda");
        dataAtendimento = jsonObj.optString("DataAtendimento");
    }

    public Integer getNumeroFicha() {
        return numeroFicha;
    }

    public String getNomeConsultorVenda() {
        return nomeConsultorVenda;
    }

    public String getDataAtendimento() {
        return dataAtendimento;
    }
}
