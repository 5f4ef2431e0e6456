/*
 * Read-only holder Gson fills from the board reply; it offers only getters, so its content is
 * exactly what the reply carried.
 */
package br.linx.dmscore.model.agenda;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import br.linx.dmscore.model.general.Resposta;

/** Reply of the reception board: the status, the board's settings and one row per consultant. */
public class CarregarAgendasResposta {

    @SerializedName("Resposta")
    private Resposta resposta;
    @SerializedName("ParametrosAgenda")
    private ParametrosAgenda parametrosAgenda;
    /**
     * Starts empty, so a reply without AgendasRecepcao gives an empty board rather than null,
     * while resposta and parametrosAgenda stay null when absent.
     */
    @SerializedName("AgendasRecepcao")
    private List<AgendaRecepcao> agendasRecepcao = new ArrayList<>();

    public Resposta getResposta() {
        return resposta;
    }

    public ParametrosAgenda getParametrosAgenda() {
        return parametrosAgenda;
    }

    public List<AgendaRecepcao> getAgendasRecepcao() {
        return agendasRecepcao;
    }
}
