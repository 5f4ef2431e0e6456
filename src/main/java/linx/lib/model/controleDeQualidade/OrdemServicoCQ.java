/*
 * Holds one service order for quality control, filled by Gson from JSON keys named in
 * @SerializedName and passed between Android components as a Parcelable. getDataEntregaAsDate
 * turns the delivery text into a Date, and the list response uses it for sorting. The Parcel
 * constructor and writeToParcel move the fifteen fields in one fixed order, so the two must be
 * changed together.
 */
package linx.lib.model.controleDeQualidade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The only declared constructor takes a Parcel, so Gson creates instances without running any
 * constructor; field initializers added here would not run for JSON data.
 */
public class OrdemServicoCQ implements Parcelable {

    /**
     * The JSON keys are capitalised while the field names are not. Renaming a field is harmless as
     * long as its annotation is kept, but changing an annotation value breaks the mapping for that
     * key.
     */
    @SerializedName("Cliente")
    private String cliente;

    @SerializedName("NroOs")
    private String nroOs;

    @SerializedName("DataEmissao")
    private String dataEmissao;

    @SerializedName("DataEntrega")
    private String dataEntrega;

    @SerializedName("Consultor")
    private String consultor;

    @SerializedName("Chassi")
    private String chassi;

    @SerializedName("Placa")
    private String placa;

    /**
     * The two years are ints, so a missing or null JSON value leaves 0 rather than null, unlike
     * the String fields.
     */
    @SerializedName("AnoFabricacao")
    private int anoFabricacao;

    @SerializedName("AnoModelo")
    private int anoModelo;

    @SerializedName("Modelo")
    private String modelo;

    /**
     * The total is kept as text, so any number formatting happens wherever it is read.
     */
    @SerializedName("Total")
    private String total;

    @SerializedName("VeiculoRR")
    private String veiculoRR;

    @SerializedName("VeiculoAtrasado")
    private String veiculoAtrasado;

    @SerializedName("VeiculoNOK")
    private String veiculoNOK;

    @SerializedName("VeiculoProdutivoNOK")
    private String veiculoProdutivoNOK;

    public String getCliente() {
        return this.cliente;
    }

    public void setCliente(String value) {
        this.cliente = value;
    }

    public String getNroOs() {
        return this.nroOs;
    }

    public void setNroOs(String value) {
        this.nroOs = value;
    }

    public String getDataEmissao() {
        return this.dataEmissao;
    }

    public void setDataEmissao(String value) {
        this.dataEmissao = value;
    }

    public String getDataEntrega() {
        return this.dataEntrega;
    }

    public void setDataEntrega(String value) {
        this.dataEntrega = value;
    }

    public String getConsultor() {
        return this.consultor;
    }

    public void setConsultor(String value) {
        this.consultor = value;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public String getChassi() {
        return this.chassi;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getPlaca() {
        return this.placa;
    }

    public int getAnoFabricacao() {
        return this.anoFabricacao;
    }

    public void setAnoFabricacao(int value) {
        this.anoFabricacao = value;
    }

    public int getAnoModelo() {
        return this.anoModelo;
    }

    public void setAnoModelo(int value) {
        this.anoModelo = value;
    }

    public String getModelo() {
        return this.modelo;
    }

    public void setModelo(String value) {
        this.modelo = value;
    }

    public String getTotal() {
        return this.total;
    }

    public void setTotal(String value) {
        this.total = value;
    }

    public String getVeiculoRR() {
        return this.veiculoRR;
    }

    public void setVeiculoRR(String value) {
        this.veiculoRR = value;
    }

    public String getVeiculoAtrasado() {
        return this.veiculoAtrasado;
    }

    public void setVeiculoAtrasado(String value) {
        this.veiculoAtrasado = value;
    }

    public String getVeiculoNOK() {
        return this.veiculoNOK;
    }

    public void setVeiculoNOK(String value) {
        this.veiculoNOK = value;
    }

    public String getVeiculoProdutivoNOK() {
        return this.veiculoProdutivoNOK;
    }

    public void setVeiculoProdutivoNOK(String value) {
        this.veiculoProdutivoNOK = value;
    }

    /**
     * The input must begin with the pattern yyyy-MM-dd'T'HH:mm:ss. DateFormat.parse(String)
     * ignores text after the seconds, such as fractions or a zone suffix, and uses the device's
     * default time zone. Parsing is lenient by default, so a month of 13 rolls into the next year
     * instead of throwing. Formatting to dd/MM/yyyy HH:mm:ss and parsing back keeps second
     * precision, so the returned instant equals dateSource. New formatters are built on every call
     * because SimpleDateFormat instances are not safe to share between threads.
     */
    public Date getDataEntregaAsDate() throws ParseException{
        
    	DateFormat formatterSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	Date dateSource = formatterSource.parse(dataEntrega);
    	
    	DateFormat formatterDestiny = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String dateDestinyString = formatterDestiny.format(dateSource);
        return formatterDestiny.parse(dateDestinyString);
    }
    
    @Override
    public String toString() {
        return "OrdemServicoCQ [" +
                "Cliente=" + cliente +
                ", NroOs=" + nroOs +
                ", DataEmissao=" + dataEmissao +
                ", DataEntrega=" + dataEntrega + 
                ", Consultor=" + consultor +
                ", Chassi=" + chassi +
                ", Placa=" + placa +
                ", anoFabricacao=" + anoFabricacao +
                ", AnoModelo=" + anoModelo +
                ", Modelo=" + modelo +
                ", Total=" + total +
                ", VeiculoRR=" + veiculoRR +
                ", VeiculoAtrasado=" + veiculoAtrasado +
                ", VeiculoNOK=" + veiculoNOK +
                ", VeiculoProdutivoNOK=" + veiculoProdutivoNOK +
                "]";
    }


    /**
     * Android finds this static CREATOR field by name to rebuild objects from a Parcel and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<OrdemServicoCQ> CREATOR
            = new Parcelable.Creator<OrdemServicoCQ>() {
        public OrdemServicoCQ createFromParcel(Parcel in) {
            return new OrdemServicoCQ(in);
        }

        public OrdemServicoCQ[] newArray(int size) {
            return new OrdemServicoCQ[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly. Reading the two ints at any other position
     * shifts every later field.
     */
    protected OrdemServicoCQ(Parcel in) {
        cliente = in.readString();
        nroOs = in.readString();
        dataEmissao = in.readString();
        dataEntrega = in.readString();
        consultor = in.readString();
        chassi = in.readString();
        placa = in.readString();
        anoFabricacao = in.readInt();
        anoModelo = in.readInt();
        modelo = in.readString();
        total = in.readString();
        veiculoRR = in.readString();
        veiculoAtrasado = in.readString();
        veiculoNOK = in.readString();
        veiculoProdutivoNOK = in.readString();
    }
    
    @Override
    public int describeContents() {
            // Returning 0 declares that the parcel contents carry no file descriptors.
            return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel writeString accepts null and readString returns it, so null fields survive the
		// round trip unchanged.
		dest.writeString(cliente);
		dest.writeString(nroOs);
		dest.writeString(dataEmissao);
		dest.writeString(dataEntrega);
		dest.writeString(consultor);
		dest.writeString(chassi);
		dest.writeString(placa);
		dest.writeInt(anoFabricacao);
		dest.writeInt(anoModelo);
		dest.writeString(modelo);
		dest.writeString(total);
		dest.writeString(veiculoRR);
		dest.writeString(veiculoAtrasado);
		dest.writeString(veiculoNOK);
		dest.writeString(veiculoProdutivoNOK);
		
	}
    
    
    
    
}
