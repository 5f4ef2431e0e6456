package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;

import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.fichaatendimento.response.ResponseBuscaAtendimento;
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

    /**
     * The reply of the DMS client search in this form, with no error. Each client's phone and
     * mobile carry their area code in front, as the list shows them and the choice splits them.
     */
    public static BuscarClientesResposta parseToCliente(ResponseBuscaAtendimento busca) throws JSONException {
        JSONObject json = new JSONObject().put(BuscarClientesRespostaKeys.RESPOSTA,
                new JSONObject().put("Erro", 0).put("Mensagens", new JSONArray()));
        json.put(BuscarClientesRespostaKeys.TOTAL_REGISTROS, busca.getTotalRegistros());
        json.put(BuscarClientesRespostaKeys.BUSCA_ATENDIMENTOS, busca.getBuscaAtendimentos());
        BuscarClientesResposta resposta = new BuscarClientesResposta(json);
        for (br.linx.dmscore.model.fichaatendimento.response.Cliente c : busca.getClientes()) {
            Cliente cliente = new Cliente();
            cliente.setCodigoCliente(Integer.valueOf(c.getCodigoCliente()));
            cliente.setNomeCliente(c.getNomeCliente());
            cliente.setCgcCpf(c.getCPFCNPJ());
            cliente.setDddTelefone(c.getDDDTelefone());
            cliente.setTelefone(c.getDDDTelefone() + c.getTelefone());
            cliente.setDddCelular(c.getDDDCelular());
            cliente.setCelular(c.getDDDCelular() + c.getCelular());
            cliente.setComercial(c.getTelefoneComercial());
            cliente.setRamal(c.getRamal().isEmpty() ? 0 : Integer.valueOf(c.getRamal()));
            cliente.setEmail(c.getEmail());
            cliente.setEndereco(c.getEndereco());
            cliente.setCidade(c.getCidade());
            cliente.setEstado(c.getEstado());
            cliente.setSexo(c.getSexo());
            cliente.setClienteMarca(c.getClienteMarca());
            cliente.setConsultor(c.getConsultor());
            cliente.setNroNegocio(c.getNroNegocio());
            resposta.clientes.add(cliente);
        }
        return resposta;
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
