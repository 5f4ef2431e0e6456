/*
 * Wraps a free-prism reply. The status object under "Resposta" goes to RespostaServico, and each
 * "Prismas" element becomes a Prisma, kept in its original order.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Prisma;
import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of BUSCAR_PRISMAS_CHECKIN: the free prisms (none when Erro is not 0). */
public class BuscarPrismasResposta extends RespostaServico {

    private List<Prisma> prismas = new ArrayList<>();

    private static class BuscarPrismasRespostaKeys {
        public static final String PRISMAS = "Prismas";
    }

    public BuscarPrismasResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        JSONArray array = jsonObj.optJSONArray(BuscarPrismasRespostaKeys.PRISMAS);
        // The null test sits in the loop condition, so a missing or non-array "Prismas" ends the
        // loop at once and leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            prismas.add(new Prisma(array.getJSONObject(i)));
        }
    }

    public List<Prisma> getPrismas() {
        return prismas;
    }
}
