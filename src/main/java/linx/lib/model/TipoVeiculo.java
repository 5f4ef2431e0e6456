package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle type (car, motorcycle, ... or the check-in's "Assinatura", "Checklist" and "Fotos do
 * Veículo") with the views whose parts photos and repairs refer to. toString gives the
 * description, as a spinner shows it.
 */
public class TipoVeiculo {

    private int codigoTipoVeiculo;
    private String descricaoTipoVeiculo;
    private List<Visao> visoesVeiculo = new ArrayList<Visao>();

    private static class TipoVeiculoKeys {
        public static final String CODIGO_TIPO_VEICULO = "CodigoTipoVeiculo";
        public static final String DESCRICAO_TIPO_VEICULO = "DescricaoTipoVeiculo";
        public static final String VISOES_VEICULO = "VisoesVeiculo";
    }

    public TipoVeiculo() {
    }

    public TipoVeiculo(int codigoTipoVeiculo, String descricaoTipoVeiculo, List<Visao> visoesVeiculo) {
        this.codigoTipoVeiculo = codigoTipoVeiculo;
        this.descricaoTipoVeiculo = descricaoTipoVeiculo;
        this.visoesVeiculo = visoesVeiculo;
    }

    /**
     * Code and description are required; "VisoesVeiculo" is optional (a list of types for a
     * spinner carries none), and the list is then empty.
     */
    public TipoVeiculo(JSONObject jsonObj) throws JSONException {
        this.codigoTipoVeiculo = jsonObj.getInt(TipoVeiculoKeys.CODIGO_TIPO_VEICULO);
        this.descricaoTipoVeiculo = jsonObj.getString(TipoVeiculoKeys.DESCRICAO_TIPO_VEICULO);
        JSONArray visoes = jsonObj.optJSONArray(TipoVeiculoKeys.VISOES_VEICULO);
        for (int i = 0; visoes != null && i < visoes.length(); i++) {
            visoesVeiculo.add(new Visao(visoes.getJSONObject(i)));
        }
    }

    /**
     * The code of the first part of the first view of the type with the given code, e.g. 182
     * for the check-in's signature type (9). A type that is not in the list gives 0.
     */
    public static int getCodigoParteVeiculo(List<TipoVeiculo> tiposVeiculo, int codigoTipoVeiculo) {
        for (TipoVeiculo tipo : tiposVeiculo) {
            if (tipo.getCodigoTipoVeiculo() == codigoTipoVeiculo) {
                return tipo.getVisoesVeiculo().get(0).getPartesVeiculo().get(0).getCodigoParteVeiculo();
            }
        }
        return 0;
    }

    public int getCodigoTipoVeiculo() {
        return codigoTipoVeiculo;
    }

    public String getDescricaoTipoVeiculo() {
        return descricaoTipoVeiculo;
    }

    public List<Visao> getVisoesVeiculo() {
        return visoesVeiculo;
    }

    @Override
    public String toString() {
        return descricaoTipoVeiculo;
    }
}
