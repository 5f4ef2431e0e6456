/*
 * Builds a proposal from one reply element and keeps that element's text beside the parsed fields.
 * writeToParcel stores only that text, and createFromParcel runs it through the same constructor,
 * so a parcelled copy comes back with the same values and lists. The summary fields are read with
 * required getters and the detail fields with optional ones, which lets one class serve both the
 * list reply and the detail reply.
 */
package linx.lib.model.aprovacaoProposta;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sale proposal waiting for a decision. The list gives only its summary; its detail adds the
 * accessories, costs, other income and expenses and their totals. It travels to the detail
 * fragment as a Parcelable, written as the JSON it was read from.
 */
public class Proposta implements Parcelable {

    /**
     * The text that writeToParcel stores. No field has a setter, so the parsed fields always match
     * this text.
     */
    private String json = "{}";
    private String codigoProposta = "";
    private Date dataProposta;
    private String nomeVendedor, nomeCliente, veiculo, chassi;
    private double valorVenda, totalAcessorios, totalCustosPresente, totalCustosHistorico, totalOutras;
    private List<Acessorio> acessorios = new ArrayList<Acessorio>();
    private List<Custo> custos = new ArrayList<Custo>();
    private List<OutraReceitaDespesa> outrasReceitasDespesas = new ArrayList<OutraReceitaDespesa>();

    public Proposta() {
    }

    /**
     * The summary keys are required (DataProposta as dd/MM/yyyy); the detail keys may be absent.
     */
    public Proposta(JSONObject jsonObj) throws JSONException, ParseException {
        this.json = jsonObj.toString();
        this.codigoProposta = jsonObj.getString("CodigoProposta");
        // Day first, then month, then a four-digit year, at midnight in the device's default time
        // zone. Text that does not start in this pattern throws ParseException, which the
        // constructor passes on.
        this.dataProposta = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(jsonObj.getString("DataProposta"));
        this.nomeVendedor = jsonObj.getString("NomeVendedor");
        this.nomeCliente = jsonObj.getString("NomeCliente");
        this.veiculo = jsonObj.getString("Veiculo");
        // Chassi is the only optional summary string; optString gives "" when it is absent.
        this.chassi = jsonObj.optString("Chassi");
        this.valorVenda = jsonObj.getDouble("ValorVenda");
        // Totals missing from a list element read as 0, so summary rows build without failing.
        this.totalAcessorios = jsonObj.optDouble("TotalAcessorios", 0);
        this.totalCustosPresente = jsonObj.optDouble("TotalCustosPresente", 0);
        this.totalCustosHistorico = jsonObj.optDouble("TotalCustosHistorico", 0);
        this.totalOutras = jsonObj.optDouble("TotalOutras", 0);
        // Each list stays empty when its array is absent. An element that is present but lacks a
        // required key throws JSONException from that item's constructor.
        JSONArray a = jsonObj.optJSONArray("Acessorios");
        for (int i = 0; a != null && i < a.length(); i++) acessorios.add(new Acessorio(a.getJSONObject(i)));
        JSONArray c = jsonObj.optJSONArray("Custos");
        for (int i = 0; c != null && i < c.length(); i++) custos.add(new Custo(c.getJSONObject(i)));
        JSONArray o = jsonObj.optJSONArray("OutrasReceitasDespesas");
        for (int i = 0; o != null && i < o.length(); i++)
            outrasReceitasDespesas.add(new OutraReceitaDespesa(o.getJSONObject(i)));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Proposta> CREATOR = new Parcelable.Creator<Proposta>() {
        @Override
        public Proposta createFromParcel(Parcel parcel) {
            try {
                // Parses the stored text again, so every rule of the first read applies again.
                return new Proposta(new JSONObject(parcel.readString()));
            } catch (Exception e) {
                // Wraps any failure in an unchecked exception, since createFromParcel cannot throw
                // checked ones.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Proposta[] newArray(int size) {
            return new Proposta[size];
        }
    };

    public String getCodigoProposta() { return codigoProposta; }

    public Date getDataProposta() { return dataProposta; }

    public String getNomeVendedor() { return nomeVendedor; }

    public String getNomeCliente() { return nomeCliente; }

    public String getVeiculo() { return veiculo; }

    public String getChassi() { return chassi; }

    public double getValorVenda() { return valorVenda; }

    public double getTotalAcessorios() { return totalAcessorios; }

    public double getTotalCustosPresente() { return totalCustosPresente; }

    public double getTotalCustosHistorico() { return totalCustosHistorico; }

    public double getTotalOutras() { return totalOutras; }

    public List<Acessorio> getAcessorios() { return acessorios; }

    public List<Custo> getCustos() { return custos; }

    public List<OutraReceitaDespesa> getOutrasReceitasDespesas() { return outrasReceitasDespesas; }
}
