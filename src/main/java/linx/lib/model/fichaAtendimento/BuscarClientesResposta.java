package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;

import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import linx.lib.model.RespostaServico;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the client search: a page of clients, the total found and whether the client's open
 * attendances are to be searched too. The clients are read and written with Gson, under
 * Cliente's property names. toJsonObject gives the form the JSON constructor reads, so a reply
 * can be kept and read back; the empty reply of the no-argument constructor has no status block
 * and is not written.
 */
public class BuscarClientesResposta extends RespostaServico {

    private ArrayList<Cliente> clientes = new ArrayList<Cliente>();
    private int totalRegistros;
    private boolean buscaAtendimentos;

    private static class BuscarClientesRespostaKeys {
        public static final String RESPOSTA = "Resposta";
        public static final String CLIENTES = "Clientes";
        public static final String TOTAL_REGISTROS = "TotalRegistros";
        public static final String BUSCA_ATENDIMENTOS = "BuscaAtendimentos";
    }

    public BuscarClientesResposta() {
    }

    /**
     * "Resposta" is required; the other keys may be absent when Erro is not 0.
     */
    public BuscarClientesResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject(BuscarClientesRespostaKeys.RESPOSTA));
        JSONArray clientesJson = jsonObj.optJSONArray(BuscarClientesRespostaKeys.CLIENTES);
        if (clientesJson != null) {
            clientes = new Gson().fromJson(clientesJson.toString(), new TypeToken<ArrayList<Cliente>>() { }.getType());
        }
        totalRegistros = jsonObj.optInt(BuscarClientesRespostaKeys.TOTAL_REGISTROS);
        buscaAtendimentos = jsonObj.optBoolean(BuscarClientesRespostaKeys.BUSCA_ATENDIMENTOS);
    }

    public ArrayList<Cliente> getClientes() {
        return clientes;
    }

    public void setClientes(ArrayList<Cliente> clientes) {
        this.clientes = clientes;
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public boolean isBuscaAtendimentos() {
        return buscaAtendimentos;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(BuscarClientesRespostaKeys.RESPOSTA, getResposta().toJsonObject());
        jsonObj.put(BuscarClientesRespostaKeys.CLIENTES, new JSONArray(new Gson().toJson(clientes)));
        jsonObj.put(BuscarClientesRespostaKeys.TOTAL_REGISTROS, totalRegistros);
        jsonObj.put(BuscarClientesRespostaKeys.BUSCA_ATENDIMENTOS, buscaAtendimentos);
        return jsonObj;
    }
}
