/*
 * Parses a package search response. The nested Resposta object goes to RespostaServico, and the
 * Categorias array becomes a list of Categoria. NOME_OPERACAO and VALIDADE_OPERACAO are public
 * constants that this class itself never reads.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarPacotesResposta extends RespostaServico {

    public static final String NOME_OPERACAO = "buscarPacotesResposta";
    public static final int VALIDADE_OPERACAO = 10;

    private List<Categoria> categorias;

    private static class buscarPacotesRespostaKeys {

        private static final String CATEGORIAS = "Categorias";

    }

    /**
     * A missing Resposta makes getJSONObject throw before anything else is read. If Categorias is
     * absent or not an array, optJSONArray yields null and categorias stays null, not empty.
     */
    public BuscarPacotesResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));

        if (json.has(buscarPacotesRespostaKeys.CATEGORIAS)) {
            JSONArray categoriasArray = json.optJSONArray(
                    buscarPacotesRespostaKeys.CATEGORIAS);
            if(categoriasArray != null) {
                setCategorias(categoriasArray);
            }
        }
    }

    public List<Categoria> getCategorias() {
        return categorias;
    }


    public void setCategorias(List<Categoria> categorias) {
        this.categorias = categorias;
    }

    /**
     * Builds a new list in array order, replacing any previous one. A non-object element throws
     * JSONException partway through.
     */
    public void setCategorias(JSONArray categoriasArray) throws JSONException {
        categorias = new ArrayList<>();
        Categoria categoria;
        for (int i = 0, length = categoriasArray.length(); i < length; i++) {
            categoria = new Categoria(categoriasArray.getJSONObject(i));
            categorias.add(categoria);
        }
    }

    @Override
    public String toString() {
        return "BuscarPacotesResposta [categorias=" + categorias + "]";
    }

}
