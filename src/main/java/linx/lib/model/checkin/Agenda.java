/*
 * Holds one check-in schedule entry: vehicle, client, status colours, date, start and end times,
 * and several flags. Entries are built from a JSON object, where most keys are required and a
 * missing one throws JSONException, and written back by toJson. Dates and times are parsed by
 * ParserHelper on the way in and turned into text by TextFormatter on the way out. Instances also
 * pass between Android components as a Parcel, and the Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. dividido and divisao travel in neither JSON nor
 * Parcel, while clicavel goes only through the Parcel.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import linx.lib.model.TipoDado;
import linx.lib.util.ParserHelper;
import linx.lib.util.TextFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class Agenda implements Parcelable {

    /**
     * Key names shared by the JSON constructor and toJson, so renaming one changes both what is
     * read and what is written.
     */
    private static class AgendaKeys {
        private static final String VEICULO = "Veiculo";
        private static final String COR_BORDA_STATUS = "CorBordaStatus";
        private static final String CODIGO_MODELO_VEICULO = "CodigoModeloVeiculo";
        private static final String SELECIONAVEL = "Selecionavel";
        private static final String HORA_AGENDA = "HoraAgenda";
        private static final String PLACA_VEICULO = "PlacaVeiculo";
        private static final String CODIGO_CLIENTE = "CodigoCliente";
        private static final String IMPORTADO = "Importado";
        private static final String CODIGO_CHECKIN = "CodigoCheckin";
        private static final String HORA_FIM_AGENDA = "HoraFimAgenda";
        private static final String NOME_CLIENTE = "NomeCliente";
        private static final String DATA_AGENDA = "DataAgenda";
        private static final String COR_STATUS = "CorStatus";
        private static final String CODIGO_AGENDA = "CodigoAgenda";
        private static final String CLICAVEL = "Clicavel";
    }

    private String codigoAgenda;
    private int codigoCheckin;
    private String veiculo;
    private String placaVeiculo;
    private String nomeCliente;
    private int codigoCliente;
    private String corStatus;
    private String corBordaStatus;
    private boolean selecionavel;
    /**
     * Date part only, parsed with TipoDado.DATA; the two time fields below come from
     * ParserHelper.parseTime instead.
     */
    private Date dataAgenda;
    private Date horaAgenda;
    /**
     * May be null: a blank HoraFimAgenda in JSON stores null here rather than a parsed time.
     */
    private Date horaFimAgenda;
    private String codigoModeloVeiculo;
    private boolean importado;
    /**
     * dividido and divisao are reached only through their setters and getters and toString;
     * getCopia, toJson and the Parcel code all leave them out.
     */
    private boolean dividido;
    private boolean divisao;
    private boolean clicavel;

    /**
     * Leaves every String field null, so nomeCliente and placaVeiculo must be set before
     * contains() is called, or its toLowerCase calls throw NullPointerException.
     */
    public Agenda() {
    }

    /**
     * Text fields are set to empty strings rather than left null, so contains() and toJson work on
     * an entry that has no client or vehicle; clicavel, dividido and divisao stay false.
     */
    public Agenda(int codigoCheckin, String corStatus, String corBordaStatus,
            boolean selecionavel, Date dataAgenda, Date horaAgenda, Date horaFimAgenda,
            boolean importado) {
        codigoAgenda = "";
        veiculo = "";
        placaVeiculo = "";
        nomeCliente = "";
        codigoCliente = 0;
        codigoModeloVeiculo = "";
        this.codigoCheckin = codigoCheckin;
        this.corStatus = corStatus;
        this.corBordaStatus = corBordaStatus;
        this.selecionavel = selecionavel;
        this.dataAgenda = dataAgenda;
        this.horaAgenda = horaAgenda;
        this.horaFimAgenda = horaFimAgenda;
        this.importado = importado;
    }

    /**
     * Stores the Date arguments by reference rather than copying them; getCopia relies on this
     * constructor, so the copy shares those Date objects.
     */
    public Agenda(String codigoAgenda, int codigoCheckin, String veiculo, String placaVeiculo,
            String nomeCliente, int codigoCliente, String corStatus, String corBordaStatus,
            boolean selecionavel, Date dataAgenda, Date horaAgenda, Date horaFimAgenda,
            String codigoModeloVeiculo, boolean importado) {
        this.codigoAgenda = codigoAgenda;
        this.codigoCheckin = codigoCheckin;
        this.veiculo = veiculo;
        this.placaVeiculo = placaVeiculo;
        this.nomeCliente = nomeCliente;
        this.codigoCliente = codigoCliente;
        this.corStatus = corStatus;
        this.corBordaStatus = corBordaStatus;
        this.selecionavel = selecionavel;
        this.dataAgenda = dataAgenda;
        this.horaAgenda = horaAgenda;
        this.horaFimAgenda = horaFimAgenda;
        this.codigoModeloVeiculo = codigoModeloVeiculo;
        this.importado = importado;
    }

    /**
     * Keys are checked in order and the first missing required one throws, so no partly filled
     * instance escapes. CodigoCheckin, Veiculo and CodigoModeloVeiculo are optional and otherwise
     * stay 0 or null. getInt and getBoolean accept values the JSON library can coerce, e.g. a
     * CodigoCliente of "12" gives 12.
     */
    public Agenda(JSONObject agendaJson) throws JSONException, ParseException {
        if (!agendaJson.has(AgendaKeys.CODIGO_AGENDA)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.CODIGO_AGENDA + "\".");
        } else {
            setCodigoAgenda(agendaJson.getString(AgendaKeys.CODIGO_AGENDA));
        }
        if (agendaJson.has(AgendaKeys.CODIGO_CHECKIN)) {
            setCodigoCheckin(agendaJson.getInt(AgendaKeys.CODIGO_CHECKIN));
        }
        if (agendaJson.has(AgendaKeys.VEICULO)) {
            setVeiculo(agendaJson.getString(AgendaKeys.VEICULO));
        }
        if (!agendaJson.has(AgendaKeys.PLACA_VEICULO)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.PLACA_VEICULO + "\".");
        } else {
            setPlacaVeiculo(agendaJson.getString(AgendaKeys.PLACA_VEICULO));
        }
        if (!agendaJson.has(AgendaKeys.NOME_CLIENTE)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.NOME_CLIENTE + "\".");
        } else {
            setNomeCliente(agendaJson.getString(AgendaKeys.NOME_CLIENTE));
        }
        if (!agendaJson.has(AgendaKeys.CODIGO_CLIENTE)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.CODIGO_CLIENTE + "\".");
        } else {
            setCodigoCliente(agendaJson.getInt(AgendaKeys.CODIGO_CLIENTE));
        }
        if (!agendaJson.has(AgendaKeys.COR_STATUS)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.COR_STATUS + "\".");
        } else {
            setCorStatus(agendaJson.getString(AgendaKeys.COR_STATUS));
        }
        if (!agendaJson.has(AgendaKeys.COR_BORDA_STATUS)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.COR_BORDA_STATUS + "\".");
        } else {
            setCorBordaStatus(agendaJson.getString(AgendaKeys.COR_BORDA_STATUS));
        }
        if (!agendaJson.has(AgendaKeys.SELECIONAVEL)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.SELECIONAVEL + "\".");
        } else {
            setSelecionavel(agendaJson.getBoolean(AgendaKeys.SELECIONAVEL));
        }
        if (!agendaJson.has(AgendaKeys.DATA_AGENDA)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.DATA_AGENDA + "\".");
        } else {
            // Goes through the String overload, so the text is parsed with ParserHelper and
            // TipoDado.DATA rather than stored as is.
            setDataAgenda(agendaJson.getString(AgendaKeys.DATA_AGENDA));
        }
        if (!agendaJson.has(AgendaKeys.HORA_AGENDA)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.HORA_AGENDA + "\".");
        } else {
            // ParseException from an unreadable time propagates out of the constructor through
            // this setter.
            setHoraAgenda(agendaJson.getString(AgendaKeys.HORA_AGENDA));
        }
        if (!agendaJson.has(AgendaKeys.HORA_FIM_AGENDA)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.HORA_FIM_AGENDA + "\".");
        } else {
            // The key must be present but may hold an empty string, which the String setter turns
            // into a null end time.
            setHoraFimAgenda(agendaJson.getString(AgendaKeys.HORA_FIM_AGENDA));
        }
        if (agendaJson.has(AgendaKeys.CODIGO_MODELO_VEICULO)) {
            setCodigoModeloVeiculo(
                    agendaJson.getString(AgendaKeys.CODIGO_MODELO_VEICULO));
        }
        if (!agendaJson.has(AgendaKeys.IMPORTADO)) {
            throw new JSONException("Missing key: \"" + AgendaKeys.IMPORTADO + "\".");
        } else {
            setImportado(agendaJson.getBoolean(AgendaKeys.IMPORTADO));
        }
    }

    // Getters

    public String getCodigoAgenda() {
        return codigoAgenda;
    }

    public int getCodigoCheckin() {
        return codigoCheckin;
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

    public String getCorStatus() {
        return corStatus;
    }

    public String getCorBordaStatus() {
        return corBordaStatus;
    }

    public boolean isSelecionavel() {
        return selecionavel;
    }

    public Date getDataAgenda() {
        return dataAgenda;
    }

    /**
     * Uses the same TipoDado.DATA as setDataAgenda(String), and toJson writes this text, not the
     * Date, under DataAgenda.
     */
    public String getFormattedDataAgenda() {
        return TextFormatter.formatDate(dataAgenda, TipoDado.DATA);
    }

    public Date getHoraAgenda() {
        return horaAgenda;
    }

    public String getFormattedHoraAgenda() {
        return TextFormatter.formatTime(horaAgenda);
    }

    public Date getHoraFimAgenda() {
        return horaFimAgenda;
    }

    public String getFormattedHoraFimAgenda() {
        return TextFormatter.formatTime(horaFimAgenda);
    }

    public void setCodigoAgenda(String codigoAgenda) {
        this.codigoAgenda = codigoAgenda;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public void setPlacaVeiculo(String placaVeiculo) {
        this.placaVeiculo = placaVeiculo;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public void setCodigoCliente(int codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCorStatus(String corStatus) {
        this.corStatus = corStatus;
    }

    public void setCorBordaStatus(String corBordaStatus) {
        this.corBordaStatus = corBordaStatus;
    }

    public void setSelecionavel(boolean selecionavel) {
        this.selecionavel = selecionavel;
    }

    public void setDataAgenda(Date dataAgenda) {
        this.dataAgenda = dataAgenda;
    }

    /**
     * Replaces dataAgenda with whatever ParserHelper.parseDate returns for this text and type.
     */
    public void setDataAgenda(String data) {
        dataAgenda = ParserHelper.parseDate(data, TipoDado.DATA);
    }

    public void setHoraAgenda(Date horaAgenda) {
        this.horaAgenda = horaAgenda;
    }

    public void setHoraAgenda(String hora) throws ParseException {
        horaAgenda = ParserHelper.parseTime(hora);
    }

    public void setHoraFimAgenda(Date horaFimAgenda) {
        this.horaFimAgenda = horaFimAgenda;
    }

    /**
     * horaFim must be non-null, since isEmpty is called on it. An empty string means no end time
     * and stores null instead of being parsed.
     */
    public void setHoraFimAgenda(String horaFim) throws ParseException {
        if (!horaFim.isEmpty()) {
            horaFimAgenda = ParserHelper.parseTime(horaFim);
        } else {
            horaFimAgenda = null;
        }
    }

    public void setCodigoModeloVeiculo(String codigoModeloVeiculo) {
        this.codigoModeloVeiculo = codigoModeloVeiculo;
    }

    public String getCodigoModeloVeiculo() {
        return codigoModeloVeiculo;
    }

    /**
     * Case-insensitive substring match against the client name or the plate, e.g. texto "SIL"
     * matches nomeCliente "Silva". An empty texto matches every entry, since every string contains
     * "". Both fields must be non-null.
     */
    public boolean contains(String texto) {
        return nomeCliente.toLowerCase().contains(texto.toLowerCase()) ||
                placaVeiculo.toLowerCase().contains(texto.toLowerCase());

    }

    public boolean isImportado() {
        return importado;
    }

    public void setImportado(boolean importado) {
        this.importado = importado;
    }

    public boolean isClicavel() {
        return clicavel;
    }

    public void setClicavel(boolean clicavel) {
        this.clicavel = clicavel;
    }

    /**
     * Dates and times go out as formatted text from the getFormatted methods, so reading this
     * output back runs them through ParserHelper again. clicavel, dividido and divisao are not
     * written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(AgendaKeys.CODIGO_AGENDA, codigoAgenda);
        json.put(AgendaKeys.CODIGO_CHECKIN, codigoCheckin);
        json.put(AgendaKeys.VEICULO, veiculo);
        json.put(AgendaKeys.PLACA_VEICULO, placaVeiculo);
        json.put(AgendaKeys.NOME_CLIENTE, nomeCliente);
        json.put(AgendaKeys.CODIGO_CLIENTE, codigoCliente);
        json.put(AgendaKeys.COR_STATUS, corStatus);
        json.put(AgendaKeys.COR_BORDA_STATUS, corBordaStatus);
        json.put(AgendaKeys.SELECIONAVEL, selecionavel);
        json.put(AgendaKeys.DATA_AGENDA, getFormattedDataAgenda());
        json.put(AgendaKeys.HORA_AGENDA, getFormattedHoraAgenda());
        json.put(AgendaKeys.HORA_FIM_AGENDA, getFormattedHoraFimAgenda());
        json.put(AgendaKeys.CODIGO_MODELO_VEICULO, codigoModeloVeiculo);
        json.put(AgendaKeys.IMPORTADO, importado);
        return json;
    }

    /**
     * Reads in the same order as writeToParcel; booleans arrive as ints where 1 means true.
     * dividido and divisao are not transferred and come back false.
     */
    public Agenda(Parcel in) {
        this.codigoAgenda = in.readString();
        this.codigoCheckin = in.readInt();
        this.veiculo = in.readString();
        this.placaVeiculo = in.readString();
        this.nomeCliente = in.readString();
        this.codigoCliente = in.readInt();
        this.corStatus = in.readString();
        this.corBordaStatus = in.readString();
        this.selecionavel = in.readInt() == 1;

        // writeToParcel stores a null date as 0, so a null field comes back here as new Date(0),
        // not null; e.g. an absent end time reappears as a real Date.
        this.dataAgenda = new Date(in.readLong());
        this.horaAgenda = new Date(in.readLong());
        this.horaFimAgenda = new Date(in.readLong());

        this.codigoModeloVeiculo = in.readString();
        this.importado = in.readInt() == 1;
        this.clicavel = in.readInt() == 1;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoAgenda);
        dest.writeInt(this.codigoCheckin);
        dest.writeString(this.veiculo);
        dest.writeString(this.placaVeiculo);
        dest.writeString(this.nomeCliente);
        dest.writeInt(this.codigoCliente);
        dest.writeString(this.corStatus);
        dest.writeString(this.corBordaStatus);
        dest.writeInt(this.selecionavel ? 1 : 0);

        // A null Date is written as 0 because writeLong needs a primitive.
        dest.writeLong(this.dataAgenda != null ? this.dataAgenda.getTime() : 0);
        dest.writeLong(this.horaAgenda != null ? this.horaAgenda.getTime() : 0);
        dest.writeLong(this.horaFimAgenda != null ? this.horaFimAgenda.getTime() : 0);

        dest.writeString(this.codigoModeloVeiculo);
        dest.writeInt(this.importado ? 1 : 0);
        dest.writeInt(this.clicavel ? 1 : 0);
    }

    /**
     * Android uses this CREATOR to rebuild Agenda instances, single or in arrays, through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Agenda> CREATOR = new Parcelable.Creator<Agenda>() {
        public Agenda createFromParcel(Parcel in) {
            return new Agenda(in);
        }

        public Agenda[] newArray(int size) {
            return new Agenda[size];
        }
    };

    @Override
    public String toString() {
        return "Agenda [codigoAgenda=" + codigoAgenda + ", codigoCheckin=" + codigoCheckin
                + ", veiculo=" + veiculo + ", placaVeiculo=" + placaVeiculo + ", nomeCliente="
                + nomeCliente + ", codigoCliente=" + codigoCliente + ", corStatus=" + corStatus
                + ", corBordaStatus=" + corBordaStatus + ", selecionavel=" + selecionavel
                + ", dataAgenda=" + dataAgenda + ", horaAgenda=" + horaAgenda + ", horaFimAgenda="
                + horaFimAgenda + ", codigoModeloVeiculo=" + codigoModeloVeiculo + ", importado="
                + importado + ", dividido=" + dividido + ", divisao=" + divisao
                + ", clicavel=" + clicavel + "]";
    }

    /**
     * Shallow copy through the full constructor: the Date objects are shared with the original,
     * and clicavel, dividido and divisao are not carried over, so they start false on the copy.
     */
    public Agenda getCopia() {
        return new Agenda(this.getCodigoAgenda(), this.getCodigoCheckin(), this.getVeiculo(),
                this.getPlacaVeiculo(), this.getNomeCliente(), this.getCodigoCliente(),
                this.getCorStatus(), this.getCorBordaStatus(), this.isSelecionavel(),
                this.getDataAgenda(), this.getHoraAgenda(), this.getHoraFimAgenda(),
                this.getCodigoModeloVeiculo(), this.isImportado());
    }

    public boolean isDividido() {
        return dividido;
    }

    public void setDividido(boolean dividido) {
        this.dividido = dividido;
    }

    public boolean isDivisao() {
        return divisao;
    }

    public void setDivisao(boolean divisao) {
        this.divisao = divisao;
    }
}
