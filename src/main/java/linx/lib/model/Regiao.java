package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A touchable area of a part on a vehicle view's picture, as fractions of the picture's width
 * (X, Largura) and height (Y, Altura).
 */
public class Regiao {

    private final double x, y, largura, altura;

    public Regiao(JSONObject o) throws JSONException {
        x = o.getDouble("X");
        y = o.getDouble("Y");
        largura = o.getDouble("Largura");
        altura = o.getDouble("Altura");
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getLargura() { return largura; }
    public double getAltura() { return altura; }
}
