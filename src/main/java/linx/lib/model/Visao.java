/*
 * Describes one view of a vehicle: photo path, description, photo id and a list of ParteVeiculo
 * parts. It is built from values or from JSON, where the three scalar keys are optional but
 * "PartesVeiculo" must be present, and each of its elements becomes a ParteVeiculo through that
 * class's JSON constructor.
 */
package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Visao {
    private String caminhoFoto;
    private String descricaoVisaoVeiculo;
    private List<ParteVeiculo> partesVeiculo;
    private long idFoto;

    /**
     * Stores the given list reference as is, without a copy, and leaves idFoto at 0.
     */
    public Visao(String caminhoFoto, String descricaoVisaoVeiculo, List<ParteVeiculo> partesVeiculo) {
        super();
        this.caminhoFoto = caminhoFoto;
        this.descricaoVisaoVeiculo = descricaoVisaoVeiculo;
        this.partesVeiculo = partesVeiculo;
    }

    /**
     * Absent optional keys leave caminhoFoto and descricaoVisaoVeiculo null and idFoto 0. A
     * missing "PartesVeiculo", or an element that is not an object, throws JSONException.
     */
    public Visao(JSONObject visao) throws JSONException {
        if (visao.has("CaminhoFoto")) {
            this.setCaminhoFoto(visao.getString("CaminhoFoto"));
        }
        if (visao.has("DescricaoVisaoVeiculo")) {
            this.setDescricaoVisaoVeiculo(visao.getString("DescricaoVisaoVeiculo"));
        }
        if (visao.has("IdFoto")) {
            this.setIdFoto(visao.getLong("IdFoto"));
        }

        JSONArray partes = visao.getJSONArray("PartesVeiculo");
        int partesCount = partes.length();

        // A fresh list is built each time, so an empty JSON array gives an empty list, not null.
        this.partesVeiculo = new ArrayList<>();
        for (int i = 0; i < partesCount; i++) {
            this.partesVeiculo.add(new ParteVeiculo(partes.getJSONObject(i)));
        }
    }

    /**
     * partesVeiculo stays null here until setPartesVeiculo is called, so getPartesVeiculo can
     * return null.
     */
    public Visao() {
        super();
    }

    public String getCaminhoFoto() {
        return caminhoFoto;
    }

    public void setCaminhoFoto(String caminhoFoto) {
        this.caminhoFoto = caminhoFoto;
    }

    public String getDescricaoVisaoVeiculo() {
        return descricaoVisaoVeiculo;
    }

    public void setDescricaoVisaoVeiculo(String descricaoVisaoVeiculo) {
        this.descricaoVisaoVeiculo = descricaoVisaoVeiculo;
    }

    public List<ParteVeiculo> getPartesVeiculo() {
        return partesVeiculo;
    }

    public void setPartesVeiculo(List<ParteVeiculo> partesVeiculo) {
        this.partesVeiculo = partesVeiculo;
    }

    /**
     * idFoto is not part of this text.
     */
    @Override
    public String toString() {
        return "Visao [caminhoFoto=" + caminhoFoto + ", descricaoVisaoVeiculo=" + descricaoVisaoVeiculo
                + ", partesVeiculo=" + partesVeiculo + "]";
    }

    public long getIdFoto() {
        return idFoto;
    }

    public void setIdFoto(long idFoto) {
        this.idFoto = idFoto;
    }

}
