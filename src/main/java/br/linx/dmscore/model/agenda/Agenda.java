/*
 * Holds one appointment of the reception board, which Gson fills from the DMS reply through the
 * SerializedName keys, with the three dates read by DateSerializer. It also travels between
 * Android components as a Parcel: the Parcel constructor and writeToParcel walk the fields in the
 * same fixed order, with booleans as ints and dates as epoch milliseconds. Screens read it through
 * getters, show the day as "dd/MM/yyyy" and the hours as "HH:mm", and filter it with contains.
 * After construction only codigoCheckin, selecionavel, horaFimAgenda and clicavel can change,
 * through their setters.
 */
package br.linx.dmscore.model.agenda;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import br.linx.dmscore.util.serializers.DateSerializer;

/**
 * An appointment on the reception board. The hours count from the epoch day (time of day only),
 * so that they compare with the board's "HH:mm" slots; the date is the appointment's day. An
 * empty codigoAgenda marks a free slot.
 */
public class Agenda implements Parcelable {

    /**
     * Shared by the three formatters; each call still builds its own SimpleDateFormat, so no
     * formatter state is shared between calls or threads.
     */
    private static final Locale PT_BR = new Locale("pt", "BR");

    @SerializedName("CodigoAgenda")
    private String codigoAgenda;
    @SerializedName("CodigoCheckin")
    private int codigoCheckin;
    @SerializedName("Veiculo")
    private String veiculo;
    @SerializedName("PlacaVeiculo")
    private String placaVeiculo;
    @SerializedName("NomeCliente")
    private String nomeCliente;
    @SerializedName("CodigoCliente")
    private int codigoCliente;
    @SerializedName("CorStatus")
    private String corStatus;
    @SerializedName("CorBordaStatus")
    private String corBordaStatus;
    /**
     * Celula's placeholders always set this false.
     */
    @SerializedName("Selecionavel")
    private boolean selecionavel;
    @SerializedName("DataAgenda")
    @JsonAdapter(DateSerializer.class)
    private Date dataAgenda;
    @SerializedName("HoraAgenda")
    @JsonAdapter(DateSerializer.class)
    private Date horaAgenda;
    @SerializedName("HoraFimAgenda")
    @JsonAdapter(DateSerializer.class)
    private Date horaFimAgenda;
    @SerializedName("CodigoModeloVeiculo")
    private String codigoModeloVeiculo;
    @SerializedName("Importado")
    private boolean importado;
    @SerializedName("Dividido")
    private boolean dividido;
    @SerializedName("Observacao")
    private String observacao;
    @SerializedName("Telefone")
    private String telefone;
    @SerializedName("Email")
    private String email;
    /**
     * Celula's placeholders set this true for a free or walk-in slot and false for a slot still
     * taken by a longer appointment.
     */
    @SerializedName("Clicavel")
    private boolean clicavel;

    /**
     * Gson builds instances through this constructor, so every field keeps its default (null, 0 or
     * false) until the reply sets it.
     */
    public Agenda() {
    }

    /**
     * Takes every value as given, with no checks; codigoCliente comes after importado here, unlike
     * the field and parcel order, so positional callers such as Celula's placeholders must follow
     * this list.
     */
    public Agenda(String codigoAgenda, int codigoCheckin, String veiculo, String placaVeiculo,
            String nomeCliente, String corStatus, String corBordaStatus, boolean selecionavel,
            Date dataAgenda, Date horaAgenda, Date horaFimAgenda, String codigoModeloVeiculo,
            boolean importado, int codigoCliente, boolean dividido, String observacao,
            String telefone, String email, boolean clicavel) {
        this.codigoAgenda = codigoAgenda;
        this.codigoCheckin = codigoCheckin;
        this.veiculo = veiculo;
        this.placaVeiculo = placaVeiculo;
        this.nomeCliente = nomeCliente;
        this.corStatus = corStatus;
        this.corBordaStatus = corBordaStatus;
        this.selecionavel = selecionavel;
        this.dataAgenda = dataAgenda;
        this.horaAgenda = horaAgenda;
        this.horaFimAgenda = horaFimAgenda;
        this.codigoModeloVeiculo = codigoModeloVeiculo;
        this.importado = importado;
        this.codigoCliente = codigoCliente;
        this.dividido = dividido;
        this.observacao = observacao;
        this.telefone = telefone;
        this.email = email;
        this.clicavel = clicavel;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means adding it at the same
     * position in both, or each later value lands in the wrong field.
     */
    protected Agenda(Parcel in) {
        codigoAgenda = in.readString();
        codigoCheckin = in.readInt();
        veiculo = in.readString();
        placaVeiculo = in.readString();
        nomeCliente = in.readString();
        codigoCliente = in.readInt();
        corStatus = in.readString();
        corBordaStatus = in.readString();
        // Booleans arrive as ints; any value other than 1 reads as false.
        selecionavel = in.readInt() == 1;
        dataAgenda = readDate(in);
        horaAgenda = readDate(in);
        horaFimAgenda = readDate(in);
        codigoModeloVeiculo = in.readString();
        importado = in.readInt() == 1;
        dividido = in.readInt() == 1;
        observacao = in.readString();
        telefone = in.readString();
        email = in.readString();
        clicavel = in.readInt() == 1;
    }

    /**
     * Writes the same sequence the Parcel constructor reads: strings, ints, 1 or 0 for each
     * boolean, and one long per date.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigoAgenda);
        dest.writeInt(codigoCheckin);
        dest.writeString(veiculo);
        dest.writeString(placaVeiculo);
        dest.writeString(nomeCliente);
        dest.writeInt(codigoCliente);
        dest.writeString(corStatus);
        dest.writeString(corBordaStatus);
        dest.writeInt(selecionavel ? 1 : 0);
        writeDate(dest, dataAgenda);
        writeDate(dest, horaAgenda);
        writeDate(dest, horaFimAgenda);
        dest.writeString(codigoModeloVeiculo);
        dest.writeInt(importado ? 1 : 0);
        dest.writeInt(dividido ? 1 : 0);
        dest.writeString(observacao);
        dest.writeString(telefone);
        dest.writeString(email);
        dest.writeInt(clicavel ? 1 : 0);
    }

    /** A null date travels as -1. */
    private static void writeDate(Parcel dest, Date date) {
        // Because -1 stands for null, a date exactly one millisecond before the epoch also reads
        // back as null.
        dest.writeLong(date == null ? -1 : date.getTime());
    }

    /**
     * Inverse of writeDate: takes one long and gives null for -1, otherwise a Date of those
     * milliseconds.
     */
    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    /** True when the client's name or the plate contains the text, ignoring case. */
    public boolean contains(String texto) {
        // Lower-cased with the default locale, so a search for "abc1234" finds the plate
        // "ABC1234"; a null texto throws NullPointerException, and an empty texto matches any
        // agenda whose name or plate is not null.
        String procurado = texto.toLowerCase();
        return (nomeCliente != null && nomeCliente.toLowerCase().contains(procurado))
                || (placaVeiculo != null && placaVeiculo.toLowerCase().contains(procurado));
    }

    public String getCodigoAgenda() {
        return codigoAgenda;
    }

    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public String getPlacaVeiculo() {
        return placaVeiculo;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public String getCorStatus() {
        return corStatus;
    }

    public String getCorBordaStatus() {
        return corBordaStatus;
    }

    public boolean isSelecionavel() {
        return selecionavel;
    }

    public void setSelecionavel(boolean selecionavel) {
        this.selecionavel = selecionavel;
    }

    public Date getDataAgenda() {
        return dataAgenda;
    }

    public String getFormattedDataAgenda() {
        // Day, month and four-digit year in the device's default time zone; dataAgenda must not be
        // null, since formatting a null Date throws.
        return new SimpleDateFormat("dd/MM/yyyy", PT_BR).format(dataAgenda);
    }

    public Date getHoraAgenda() {
        return horaAgenda;
    }

    public String getFormattedHoraAgenda() {
        // 24-hour clock in the default time zone, e.g. a start at half past two in the afternoon
        // gives "14:30"; horaAgenda must not be null.
        return new SimpleDateFormat("HH:mm", PT_BR).format(horaAgenda);
    }

    public Date getHoraFimAgenda() {
        return horaFimAgenda;
    }

    public void setHoraFimAgenda(Date horaFimAgenda) {
        this.horaFimAgenda = horaFimAgenda;
    }

    public String getFormattedHoraFimAgenda() {
        // Same "HH:mm" form as the start, so the two compare as slot keys; horaFimAgenda must not
        // be null.
        return new SimpleDateFormat("HH:mm", PT_BR).format(horaFimAgenda);
    }

    public String getCodigoModeloVeiculo() {
        return codigoModeloVeiculo;
    }

    public boolean isImportado() {
        return importado;
    }

    public boolean isClicavel() {
        return clicavel;
    }

    public void setClicavel(boolean clicavel) {
        this.clicavel = clicavel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild an Agenda from a Parcel.
     */
    public static final Creator<Agenda> CREATOR = new Creator<Agenda>() {
        @Override
        public Agenda createFromParcel(Parcel in) {
            return new Agenda(in);
        }

        @Override
        public Agenda[] newArray(int size) {
            // Gives an array of nulls of the requested size, for the Parcel to fill.
            return new Agenda[size];
        }
    };
}
