package br.linx.dmscore.model.agenda;

import com.google.gson.annotations.SerializedName;

/** An appointment status of the board's legend: its name, fill colour and border colour. */
public class StatusAgenda {

    /** The free slot, drawn like Celula.createEmptyCelula. */
    public static final StatusAgenda NO_SCHEDULE = new StatusAgenda("Sem agendamento", "#FFFFFF", "#000000");
    /** An appointment whose check-in was imported. */
    public static final StatusAgenda CHECKIN_IMPORTADO = new StatusAgenda("Checkin importado", "#FFFFFF", "#000000");

    @SerializedName("Descricao")
    private String descricao;
    @SerializedName("Cor")
    private String cor;
    @SerializedName("Borda")
    private String borda;

    public StatusAgenda(String descricao, String cor, String borda) {
        this.descricao = descricao;
        this.cor = cor;
        this.borda = borda;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getCor() {
        return cor;
    }

    public String getBorda() {
        return borda;
    }
}
