/*
 * Models one slot of a schedule grid as a list of Agenda entries that can be passed between
 * Android components as a Parcelable. Each of the three static factories builds a cell with one
 * placeholder Agenda for the given date and time range, with empty codes and texts and
 * selecionavel set to false. They differ only in the clicavel flag, the client name and the two
 * colors. Other cells are built from a list or by adding entries, and containsAgenda searches them
 * by text.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Encapsula os dados de uma celula da grade de horario.
 * Uma celula pode estar vazia, ter um cliente passante ou ter uma ou mais agendas.
 *
 */
public class Celula implements Parcelable {

    /**
     *
     * Constroi uma celula vazia padrao
     *
     */
    public static Celula createEmptyCelula(final Date dataAgenda, final Date horaInicio, final Date horaFim) {

        final Agenda agenda = new Agenda();
        agenda.setCodigoAgenda("");
        agenda.setCodigoCheckin(0);
        agenda.setVeiculo("");
        agenda.setPlacaVeiculo("");
        agenda.setNomeCliente("");
        agenda.setCorStatus("#FFFFFF");
        agenda.setCorBordaStatus("#000000");
        agenda.setSelecionavel(false);
        agenda.setDataAgenda(dataAgenda);
        agenda.setHoraAgenda(horaInicio);
        agenda.setHoraFimAgenda(horaFim);
        agenda.setImportado(false);
        // This clicavel value is the only setting that separates this factory from
        // createCelulaNaoClicavel, which sets it to false.
        agenda.setClicavel(true);

        final Celula celula = new Celula();
        celula.addAgenda(agenda);

        return celula;
    }

    public static Celula createCelulaNaoClicavel(final Date dataAgenda, final Date horaInicio, final Date horaFim) {

        final Agenda agenda = new Agenda();
        agenda.setCodigoAgenda("");
        agenda.setCodigoCheckin(0);
        agenda.setVeiculo("");
        agenda.setPlacaVeiculo("");
        agenda.setNomeCliente("");
        agenda.setCorStatus("#FFFFFF");
        agenda.setCorBordaStatus("#000000");
        agenda.setSelecionavel(false);
        agenda.setDataAgenda(dataAgenda);
        agenda.setHoraAgenda(horaInicio);
        agenda.setHoraFimAgenda(horaFim);
        agenda.setImportado(false);
        agenda.setClicavel(false);

        final Celula celula = new Celula();
        celula.addAgenda(agenda);

        return celula;
    }

    public static Celula createCelulaPassante(final Date dataAgenda, final Date horaInicio, final Date horaFim) {

        final Agenda agenda = new Agenda();
        agenda.setCodigoAgenda("");
        agenda.setCodigoCheckin(0);
        agenda.setVeiculo("");
        agenda.setPlacaVeiculo("");
        // A walk-in cell is marked by the fixed client name PASSANTE and by a light fill with a
        // dark gray border, instead of white with black.
        agenda.setNomeCliente("PASSANTE");
        agenda.setCorStatus("#f9f9f9");
        agenda.setCorBordaStatus("#444444");
        agenda.setSelecionavel(false);
        agenda.setDataAgenda(dataAgenda);
        agenda.setHoraAgenda(horaInicio);
        agenda.setHoraFimAgenda(horaFim);
        agenda.setImportado(false);
        agenda.setClicavel(true);

        final Celula celula = new Celula();
        celula.addAgenda(agenda);

        return celula;
    }

    /**
     * The list starts as an empty ArrayList so the no-argument and Parcel constructors have a list
     * to add to. A cell made with new Celula() has no entries, unlike createEmptyCelula, which
     * adds one placeholder.
     */
    private List<Agenda> agendas = new ArrayList<Agenda>();

    public Celula() {
        super();
    }

    public Celula(final List<Agenda> agendas) {
        this();
        // The constructor keeps the caller's list rather than a copy, so later addAgenda calls
        // also change that list.
        this.agendas = agendas;
    }

    public Celula(final Parcel in) {
        this();
        // this() runs first so the list exists before readTypedList appends the entries, which are
        // read in the same order writeToParcel wrote them.
        in.readTypedList(agendas, Agenda.CREATOR);
    }

    public List<Agenda> getAgendas() {
        // This is a read-only view, not a copy: entries added later through addAgenda show up in
        // it, and callers must use addAgenda to change the list.
        return Collections.unmodifiableList(this.agendas);
    }

    public void addAgenda(final Agenda agenda) {
        this.agendas.add(agenda);
    }

    /**
     * Indica se alguma agenda desta celula contem o texto indicado
     * por <b>nomeAgenda</b>
     */
    public boolean containsAgenda(final String nomeAgenda) {

        // The loop returns at the first entry whose contains matches, and the method returns false
        // for a cell with no entries.
        for ( final Agenda agenda : this.agendas ) {
            if ( agenda.contains(nomeAgenda) ) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeTypedList(this.agendas);
    }

    @Override
    public String toString() {
        return "Celula [agendas=" + this.agendas + "]";
    }

    /**
     * Serializacao
     */
    public static final Parcelable.Creator<Celula> CREATOR = new Parcelable.Creator<Celula>() {

        @Override
        public Celula[] newArray(final int size) {
            return new Celula[size];
        }

        @Override
        public Celula createFromParcel(final Parcel source) {
            return new Celula(source);
        }
    };

}
