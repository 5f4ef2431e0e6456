/*
 * Gathers the branch, the client and the page of an open-attendance search and writes them as one
 * JSON object with three nested objects, each built by its own type's toJsonObject. No field has a
 * default, so calling toJsonObject before all three setters have run fails.
 */
package linx.lib.model.fichaAtendimento;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of BUSCAR_ATENDIMENTO_ABERTO: the branch, the client and the page; all must be set.
 */
public class BuscarAtendimentoAbertoChamada {

    private Filial filial;
    private ClienteAtendimentoAberto cliente;
    private IntervaloResultado intervaloResultado;

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public ClienteAtendimentoAberto getCliente() {
        return cliente;
    }

    public void setCliente(ClienteAtendimentoAberto cliente) {
        this.cliente = cliente;
    }

    public void setIntervaloResultado(IntervaloResultado intervaloResultado) {
        this.intervaloResultado = intervaloResultado;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("Filial", filial.toJsonObject());
        // The client's own serializer sends code 0 when no code was set.
        jsonObj.put("Cliente", cliente.toJsonObject());
        jsonObj.put("IntervaloResultado", intervaloResultado.toJsonObject());
        return jsonObj;
    }
}
