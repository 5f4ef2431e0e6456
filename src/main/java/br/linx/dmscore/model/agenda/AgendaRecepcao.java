/*
 * One consultant's row of the board, which Gson fills from an entry of the reply's AgendasRecepcao
 * list. Its appointments are grouped by start time in agendamentos, which adicionarAgendamento can
 * extend after reading.
 */
package br.linx.dmscore.model.agenda;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import br.linx.dmscore.model.general.StatusUsuario;

/** A consultant's row of the reception board for a day: who, status and appointments. */
public class AgendaRecepcao {

    @SerializedName("CodigoConsultor")
    private String codigoConsultor;
    @SerializedName("NomeConsultor")
    private String nomeConsultor;
    @SerializedName("StatusConsultor")
    private StatusUsuario statusConsultor;
    /**
     * Starts empty, so a reply without Agendamentos leaves an empty list.
     */
    @SerializedName("Agendamentos")
    private List<Agendamento> agendamentos = new ArrayList<>();

    public String getCodigoConsultor() {
        return codigoConsultor;
    }

    public String getNomeConsultor() {
        return nomeConsultor;
    }

    public StatusUsuario getStatusConsultor() {
        return statusConsultor;
    }

    public List<Agendamento> getAgendamentos() {
        return agendamentos;
    }

    /**
     * Appends to the same list getAgendamentos returns, with no duplicate check.
     */
    public void adicionarAgendamento(Agendamento agendamento) {
        agendamentos.add(agendamento);
    }
}
