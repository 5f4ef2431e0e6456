/*
 * Groups a title with the media pages read from a JSON object, each page parsed by MidiaAssociada.
 * The no-argument constructor gives the empty package that SolicitacaoAssociada uses when no
 * package is sent.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The media pages that explain a request, under a title; empty when the request has none. */
public class PacoteMidias {

    private String tituloPacote;
    private List<MidiaAssociada> midias = new ArrayList<>();

    private static class PacoteMidiasKeys {
        public static final String TITULO_PACOTE = "TituloPacote";
        public static final String MIDIAS = "Midias";
    }

    public PacoteMidias() {
    }

    /** Both keys are optional. */
    public PacoteMidias(JSONObject json) throws JSONException {
        // Null rather than empty text when TituloPacote is absent, so getTituloPacote can return
        // null.
        tituloPacote = json.optString(PacoteMidiasKeys.TITULO_PACOTE, null);
        JSONArray array = json.optJSONArray(PacoteMidiasKeys.MIDIAS);
        for (int i = 0; array != null && i < array.length(); i++) {
            midias.add(new MidiaAssociada(array.getJSONObject(i)));
        }
    }

    public String getTituloPacote() {
        return tituloPacote;
    }

    /**
     * Returns the list itself, so changes made by a caller show in this object.
     */
    public List<MidiaAssociada> getMidias() {
        return midias;
    }
}
