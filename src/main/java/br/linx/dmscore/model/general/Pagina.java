package br.linx.dmscore.model.general;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.linx.dmscore.model.agenda.Celula;
import br.linx.dmscore.model.consultor.Consultor;

/**
 * One page of the reception board: a timeline ("timeline" marker followed by up to ten "HH:mm"
 * slots), the consultants (one row each) and their cells, row by row, one per slot. The grid has
 * one column per timeline entry: the consultant's name, then the slots.
 */
public class Pagina implements Parcelable {

    private List<String> timeline = new ArrayList<>();
    private List<Consultor> consultores = new ArrayList<>();
    private List<Celula> celulas = new ArrayList<>();

    public Pagina() {
    }

    protected Pagina(Parcel in) {
        in.readStringList(timeline);
        in.readTypedList(consultores, Consultor.CREATOR);
        in.readTypedList(celulas, Celula.CREATOR);
    }

    public List<String> getTimeline() {
        return timeline;
    }

    public void setTimeline(List<String> timeline) {
        this.timeline = timeline;
    }

    public List<Consultor> getConsultores() {
        return consultores;
    }

    public void setConsultores(List<Consultor> consultores) {
        this.consultores = consultores;
    }

    public List<Celula> getCelulas() {
        return celulas;
    }

    public int getColumnsNumber() {
        return timeline.size();
    }

    public void addCelula(Celula celula) {
        celulas.add(celula);
    }

    public void addEmptyCelula(Date dataAgenda, Date horaInicio, Date horaFim) {
        celulas.add(Celula.createEmptyCelula(dataAgenda, horaInicio, horaFim));
    }

    public void addCelulaNaoClicavel(Date dataAgenda, Date horaInicio, Date horaFim) {
        celulas.add(Celula.createCelulaNaoClicavel(dataAgenda, horaInicio, horaFim));
    }

    /** Index of the first cell with an agenda whose client or plate contains the text; -1 if none. */
    public int searchAgendaInCelula(String texto) {
        for (int i = 0; i < celulas.size(); i++) {
            if (celulas.get(i).containsAgenda(texto)) return i;
        }
        return -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(timeline);
        dest.writeTypedList(consultores);
        dest.writeTypedList(celulas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pagina> CREATOR = new Creator<Pagina>() {
        @Override
        public Pagina createFromParcel(Parcel in) {
            return new Pagina(in);
        }

        @Override
        public Pagina[] newArray(int size) {
            return new Pagina[size];
        }
    };
}
