package br.linx.dmscore.model.agenda;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import br.linx.dmscore.util.serializers.DateSerializer;

/** The appointments of a consultant that start at one time of day. */
public class Agendamento {

    @SerializedName("Horario")
    @JsonAdapter(DateSerializer.class)
    private Date horario;
    @SerializedName("Agendas")
    private List<Agenda> agendas = new ArrayList<>();

    public void setHorario(Date horario) {
        this.horario = horario;
    }

    /** The start as "HH:mm", the key of the board's slots. */
    public String getFormattedHorario() {
        return new SimpleDateFormat("HH:mm", new Locale("pt", "BR")).format(horario);
    }

    public List<Agenda> getAgendas() {
        return agendas;
    }

    public void setAgendas(List<Agenda> agendas) {
        this.agendas = agendas;
    }
}
