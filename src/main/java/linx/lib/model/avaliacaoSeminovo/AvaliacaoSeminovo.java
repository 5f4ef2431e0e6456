/*
 * Wraps one JSON object and reads each field from it on demand, so a getter always sees the latest
 * value a setter put there. The field getters use the opt family and do not throw. The three
 * setters write into that same object, and writeToParcel sends its current text, so edits made
 * before parcelling travel with it.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A used-car appraisal, or the request for one (state "P"), as BUSCAR_AVALIACAO_SEMINOVO lists
 * it: the vehicle, its owner, the appraisal's state and what was already appraised. It keeps the
 * reply's object and reads its PascalCase keys; a missing key reads as "" or 0. It travels in
 * intents as that object's text.
 */
public class AvaliacaoSeminovo implements Parcelable {

    /**
     * Kept by reference, not copied, so changes made through the setters are visible to any other
     * holder of the object, and the other way round.
     */
    private final JSONObject json;

    public AvaliacaoSeminovo() {
        this(new JSONObject());
    }

    public AvaliacaoSeminovo(JSONObject json) {
        this.json = json;
    }

    /**
     * put replaces any value already stored under the key.
     */
    private void set(String chave, Object valor) {
        try {
            json.put(chave, valor);
        } catch (JSONException e) {
            // The setters pass fixed keys and int or String values. Wrapping the exception keeps
            // the setters free of checked exceptions.
            throw new IllegalArgumentException(e);
        }
    }

    public String getCodigoAvaliacaoSeminovo() { return json.optString("CodigoAvaliacaoSeminovo"); }
    public String getCodigoFilial() { return json.optString("CodigoFilial"); }
    /** "P" requested, "E" being appraised, "A" sent, "C" cancelled. */
    public String getEstadoPedido() { return json.optString("EstadoPedido"); }
    public String getDescricaoEstadoPedido() { return json.optString("DescricaoEstadoPedido"); }
    public String getNomeSolicitante() { return json.optString("NomeSolicitante"); }
    public String getDataPedido() { return json.optString("DataPedido"); }
    public int getCodigoCliente() { return json.optInt("CodigoCliente"); }
    public String getNomeCliente() { return json.optString("NomeCliente"); }
    public String getDddTelefone() { return json.optString("DddTelefone"); }
    public String getTelefone() { return json.optString("Telefone"); }
    public String getDddCelular() { return json.optString("DddCelular"); }
    public String getCelular() { return json.optString("Celular"); }
    public String getCodigoMarca() { return json.optString("CodigoMarca"); }
    public String getDescricaoMarca() { return json.optString("DescricaoMarca"); }
    public String getCodigoModelo() { return json.optString("CodigoModelo"); }
    public String getDescricaoModelo() { return json.optString("DescricaoModelo"); }
    public String getPlaca() { return json.optString("Placa"); }
    public long getRenavam() { return json.optLong("Renavam"); }
    public int getAnoFabricacao() { return json.optInt("AnoFabricacao"); }
    public int getAnoModelo() { return json.optInt("AnoModelo"); }
    /**
     * Returns a boxed Double that is never null: optDouble gives 0 when the key is absent or not a
     * number, and the result is autoboxed.
     */
    public Double getValorBaseCliente() { return json.optDouble("ValorBaseCliente", 0); }
    public String getCorExterna() { return json.optString("CorExterna"); }
    public String getCodigoCombustivel() { return json.optString("CodigoCombustivel"); }
    public String getDescricaoCombustivel() { return json.optString("DescricaoCombustivel"); }
    public int getCodigoTipoVeiculo() { return json.optInt("CodigoTipoVeiculo"); }

    public int getQuilometragem() { return json.optInt("Quilometragem"); }
    public void setQuilometragem(int quilometragem) { set("Quilometragem", quilometragem); }

    /** "-1" when the vehicle has no grade. */
    public String getNotaVeiculo() { return json.optString("NotaVeiculo", "-1"); }
    public void setNotaVeiculo(String notaVeiculo) { set("NotaVeiculo", notaVeiculo); }

    public String getObservacao() { return json.optString("Observacao"); }
    public void setObservacao(String observacao) { set("Observacao", observacao); }

    /** The codes of the checklist items already marked. */
    public List<String> getCodigosItemChecklist() {
        List<String> codigos = new ArrayList<String>();
        // optString turns a numeric element into its text, so 12 becomes "12"; an absent array
        // gives an empty list, never null.
        JSONArray array = json.optJSONArray("CodigosItemChecklist");
        for (int i = 0; array != null && i < array.length(); i++) {
            codigos.add(array.optString(i));
        }
        return codigos;
    }

    /** The iCarros quote stored with the appraisal; all prices 0 when there is none. */
    public CotacaoIcarros getCotacao() {
        // optJSONObject gives null when "Cotacao" is absent or is not an object, and that null is
        // passed on to CotacaoIcarros.
        return new CotacaoIcarros(json.optJSONObject("Cotacao"));
    }

    public static final Creator<AvaliacaoSeminovo> CREATOR = new Creator<AvaliacaoSeminovo>() {
        public AvaliacaoSeminovo createFromParcel(Parcel in) {
            try {
                // Rebuilds from the text that writeToParcel stored, so any values set before
                // parcelling come back too.
                return new AvaliacaoSeminovo(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public AvaliacaoSeminovo[] newArray(int size) {
            return new AvaliacaoSeminovo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The whole state is this one string. A field kept outside the JSON object would be lost
        // in the parcel.
        parcel.writeString(json.toString());
    }
}
