/*
 * Reads one media page from JSON into two lists, image strings and TextoMidia texts, which start
 * empty and are filled only by the constructor.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A media page that explains a request: image addresses and texts. */
public class MidiaAssociada {

    private List<String> imagens = new ArrayList<>();
    private List<TextoMidia> textos = new ArrayList<>();

    private static class MidiaAssociadaKeys {
        public static final String IMAGENS = "Imagens";
        public static final String TEXTOS = "Textos";
    }

    /** Both keys are optional (empty lists). */
    public MidiaAssociada(JSONObject json) throws JSONException {
        // The same variable is reused for both arrays; the null test in each loop condition lets a
        // missing key skip its loop.
        JSONArray array = json.optJSONArray(MidiaAssociadaKeys.IMAGENS);
        for (int i = 0; array != null && i < array.length(); i++) {
            imagens.add(array.getString(i));
        }
        array = json.optJSONArray(MidiaAssociadaKeys.TEXTOS);
        // A text without Tipo or Texto makes TextoMidia throw, which aborts the parse of this
        // whole page.
        for (int i = 0; array != null && i < array.length(); i++) {
            textos.add(new TextoMidia(array.getJSONObject(i)));
        }
    }

    public List<String> getImagens() {
        return imagens;
    }

    public List<TextoMidia> getTextos() {
        return textos;
    }
}
