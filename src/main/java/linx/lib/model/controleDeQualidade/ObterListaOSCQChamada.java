package linx.lib.model.controleDeQualidade;

import com.google.gson.annotations.SerializedName;

/**
 * Filter of the quality-control work-order search (Gson): order code, customer name, plate
 * (without hyphen) and chassis, each ignored when empty, and only late or repeat-repair orders.
 */
public class ObterListaOSCQChamada {

    @SerializedName("CodigoOs")
    private String codigoOs;
    @SerializedName("NomeCliente")
    private String nomeCliente;
    @SerializedName("Placa")
    private String placa;
    @SerializedName("Chassi")
    private String chassi;
    @SerializedName("OsAtrasada")
    private boolean osAtrasada;
    @SerializedName("OsRR")
    private boolean osRR;

    public void setCodigoOs(String codigoOs) {
        this.codigoOs = codigoOs;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public void setOsAtrasada(boolean osAtrasada) {
        this.osAtrasada = osAtrasada;
    }

    public void setOsRR(boolean osRR) {
        this.osRR = osRR;
    }
}
