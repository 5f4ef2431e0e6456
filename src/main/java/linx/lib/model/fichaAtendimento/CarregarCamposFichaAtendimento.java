/*
 * Builds the option lists of the attendance sheet from one reply. RespostaServico takes the status
 * block, then five arrays are read in turn, and each element is wrapped by its own type's JSON
 * constructor. Each loop checks the array for null, so an absent list stays as its empty initial
 * list without affecting the others. The getters hand out the lists themselves, so a caller that
 * changes one changes the reply's own list.
 */
package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of CARREGAR_CAMPOS_FICHA_ATENDIMENTO: the choices of the sheet's fields. A list absent
 * from the reply is empty.
 */
public class CarregarCamposFichaAtendimento extends RespostaServico {

    private ArrayList<FormaContato> formasContatoNovo = new ArrayList<FormaContato>();
    private ArrayList<OrigemTrafego> origensTrafegoNovo = new ArrayList<OrigemTrafego>();
    private ArrayList<SubTipoContato> subTiposContato = new ArrayList<SubTipoContato>();
    private ArrayList<FamiliaVeiculo> familiasVeiculos = new ArrayList<FamiliaVeiculo>();
    private ArrayList<LeadMarca> marcasVeiculos = new ArrayList<LeadMarca>();

    public CarregarCamposFichaAtendimento(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        // The variable is reassigned before every loop, and optJSONArray gives null for a missing
        // key, so a later list that is missing never reuses the array read before it.
        JSONArray l;
        l = jsonObj.optJSONArray("FormasContatoNovo");
        for (int i = 0; l != null && i < l.length(); i++) formasContatoNovo.add(new FormaContato(l.getJSONObject(i)));
        l = jsonObj.optJSONArray("OrigensTrafegoNovo");
        for (int i = 0; l != null && i < l.length(); i++) origensTrafegoNovo.add(new OrigemTrafego(l.getJSONObject(i)));
        l = jsonObj.optJSONArray("SubTiposContato");
        for (int i = 0; l != null && i < l.length(); i++) subTiposContato.add(new SubTipoContato(l.getJSONObject(i)));
        l = jsonObj.optJSONArray("FamiliasVeiculos");
        for (int i = 0; l != null && i < l.length(); i++) familiasVeiculos.add(new FamiliaVeiculo(l.getJSONObject(i)));
        l = jsonObj.optJSONArray("MarcasVeiculos");
        // Vehicle brands are read into LeadMarca, the same type that shows a current-vehicle brand
        // by its description.
        for (int i = 0; l != null && i < l.length(); i++) marcasVeiculos.add(new LeadMarca(l.getJSONObject(i)));
    }

    public ArrayList<FormaContato> getFormasContatoNovo() {
        return formasContatoNovo;
    }

    public ArrayList<OrigemTrafego> getOrigensTrafegoNovo() {
        return origensTrafegoNovo;
    }

    public ArrayList<SubTipoContato> getSubTiposContato() {
        return subTiposContato;
    }

    public ArrayList<FamiliaVeiculo> getFamiliasVeiculos() {
        return familiasVeiculos;
    }

    public ArrayList<LeadMarca> getMarcasVeiculos() {
        return marcasVeiculos;
    }
}
