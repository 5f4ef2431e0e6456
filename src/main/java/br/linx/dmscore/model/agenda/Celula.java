package br.linx.dmscore.model.agenda;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One cell of the reception board: a slot of a consultant holding one or more appointments, or
 * a single placeholder agenda (free slot, slot taken by a longer appointment, walk-in).
 */
public class Celula implements Parcelable {

    private List<Agenda> agendas = new ArrayList<>();

    public Celula() {
    }

    /** Keeps the given list itself. */
    public Celula(List<Agenda> agendas) {
        this.agendas = agendas;
    }

    protected Celula(Parcel in) {
        in.readTypedList(agendas, Agenda.CREATOR);
    }

    /** A free slot: white, clickable, not selectable. */
    public static Celula createEmptyCelula(Date dataAgenda, Date horaInicio, Date horaFim) {
        return placeholder("", "#FFFFFF", "#000000", dataAgenda, horaInicio, horaFim, true);
    }

    /** A slot still taken by an earlier, longer appointment: not clickable. */
    public static Celula createCelulaNaoClicavel(Date dataAgenda, Date horaInicio, Date horaFim) {
        return placeholder("", "#FFFFFF", "#000000", dataAgenda, horaInicio, horaFim, false);
    }

    /** A slot marked for a walk-in client ("PASSANTE"). */
    public static Celula createCelulaPassante(Date dataAgenda, Date horaInicio, Date horaFim) {
        return placeholder("PASSANTE", "#f9f9f9", "#444444", dataAgenda, horaInicio, horaFim, true);
    }

    private static Celula placeholder(String nome, String cor, String borda, Date dataAgenda,
            Date horaInicio, Date horaFim, boolean clicavel) {
        Celula celula = new Celula();
        celula.agendas.add(new Agenda("", 0, "", "", nome, cor, borda, false, dataAgenda,
                horaInicio, horaFim, "", false, 0, false, null, null, null, clicavel));
        return celula;
    }

    public List<Agenda> getAgendas() {
        return agendas;
    }

    /** True when an agenda of this cell has a client or plate containing the text. */
    public boolean containsAgenda(String texto) {
        for (Agenda agenda : agendas) {
            if (agenda.contains(texto)) return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(agendas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Celula> CREATOR = new Creator<Celula>() {
        @Override
        public Celula createFromParcel(Parcel in) {
            return new Celula(in);
        }

        @Override
        public Celula[] newArray(int size) {
            return new Celula[size];
        }
    };
}
