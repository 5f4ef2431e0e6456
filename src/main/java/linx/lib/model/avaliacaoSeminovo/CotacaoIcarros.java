/*
 * Holds six prices as doubles, read from a reply object or set one by one, and writes them back
 * under the same keys. Because the keys match, toJsonObject output read by the JSON constructor
 * gives the same values.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The iCarros price range of a vehicle: lowest, average and highest price in Brazil and in the
 * branch's state (UF).
 */
public class CotacaoIcarros {

    private double precoMinBrasil, precoMedBrasil, precoMaxBrasil, precoMinUf, precoMedUf, precoMaxUf;

    public CotacaoIcarros() {
    }

    /** A null object, or a missing key, gives 0. */
    public CotacaoIcarros(JSONObject o) {
        // A null object returns at once and leaves every price at its default of 0.
        if (o == null) return;
        // optDouble with a default of 0 covers both a missing key and a value that cannot be read
        // as a number, so this constructor never throws.
        precoMinBrasil = o.optDouble("PrecoMinBrasil", 0);
        precoMedBrasil = o.optDouble("PrecoMedBrasil", 0);
        precoMaxBrasil = o.optDouble("PrecoMaxBrasil", 0);
        precoMinUf = o.optDouble("PrecoMinUf", 0);
        precoMedUf = o.optDouble("PrecoMedUf", 0);
        precoMaxUf = o.optDouble("PrecoMaxUf", 0);
    }

    public JSONObject toJsonObject() throws JSONException {
        // Every key is always written, zero included; put throws JSONException for a NaN or
        // infinite price set through a setter.
        JSONObject o = new JSONObject();
        o.put("PrecoMinBrasil", precoMinBrasil);
        o.put("PrecoMedBrasil", precoMedBrasil);
        o.put("PrecoMaxBrasil", precoMaxBrasil);
        o.put("PrecoMinUf", precoMinUf);
        o.put("PrecoMedUf", precoMedUf);
        o.put("PrecoMaxUf", precoMaxUf);
        return o;
    }

    public double getPrecoMinBrasil() { return precoMinBrasil; }
    public void setPrecoMinBrasil(double preco) { precoMinBrasil = preco; }
    public double getPrecoMedBrasil() { return precoMedBrasil; }
    public void setPrecoMedBrasil(double preco) { precoMedBrasil = preco; }
    public double getPrecoMaxBrasil() { return precoMaxBrasil; }
    public void setPrecoMaxBrasil(double preco) { precoMaxBrasil = preco; }
    public double getPrecoMinUf() { return precoMinUf; }
    public void setPrecoMinUf(double preco) { precoMinUf = preco; }
    public double getPrecoMedUf() { return precoMedUf; }
    public void setPrecoMedUf(double preco) { precoMedUf = preco; }
    public double getPrecoMaxUf() { return precoMaxUf; }
    public void setPrecoMaxUf(double preco) { precoMaxUf = preco; }
}
