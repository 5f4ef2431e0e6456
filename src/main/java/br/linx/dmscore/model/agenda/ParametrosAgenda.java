/*
 * Gson fills these settings from the reply's ParametrosAgenda object, reading HoraInicio and
 * HoraFim through DateSerializer; after that only intervalo can change, through setIntervalo.
 */
package br.linx.dmscore.model.agenda;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.linx.dmscore.util.serializers.DateSerializer;

/**
 * The dealer's board settings: opening and closing time of day, slot length in minutes and the
 * appointment statuses with their colours.
 */
public class ParametrosAgenda {

    @SerializedName("HoraInicio")
    @JsonAdapter(DateSerializer.class)
    private Date horaInicio;
    @SerializedName("HoraFim")
    @JsonAdapter(DateSerializer.class)
    private Date horaFim;
    /**
     * Minutes per slot, and 0 when the reply omits it; at 30 minutes, an opening at 08:00 and a
     * closing at 12:00 span eight slots.
     */
    @SerializedName("Intervalo")
    private int intervalo;
    /**
     * Starts empty, so a reply without StatusAgenda leaves no statuses rather than null.
     */
    @SerializedName("StatusAgenda")
    private List<StatusAgenda> statusAgenda = new ArrayList<>();

    public Date getHoraInicio() {
        return horaInicio;
    }

    public Date getHoraFim() {
        return horaFim;
    }

    public int getIntervalo() {
        return intervalo;
    }

    public void setIntervalo(int intervalo) {
        this.intervalo = intervalo;
    }

    public List<StatusAgenda> getStatusAgenda() {
        return statusAgenda;
    }
}
