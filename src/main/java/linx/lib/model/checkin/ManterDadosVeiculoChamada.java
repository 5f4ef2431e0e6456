/*
 * Gathers a vehicle save request through four setters and builds it in toJson. The filial's JSON
 * and the output of VeiculoCheckin.toJson are nested under Filial and Veiculo.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request saving the client's vehicle (MANTER_DADOS_VEICULO); modo "I" includes it, "A" alters it.
 */
public class ManterDadosVeiculoChamada {

    private Filial filial;
    private String codigoUsuario;
    private String modo;
    private VeiculoCheckin veiculo;

    /**
     * These strings are the key names the request is sent with, so renaming one changes what the
     * request sends.
     */
    private static class ManterDadosVeiculoChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String CODIGO_USUARIO = "CodigoUsuario";
        public static final String MODO = "Modo";
        public static final String VEICULO = "Veiculo";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public void setModo(String modo) {
        this.modo = modo;
    }

    public void setVeiculo(VeiculoCheckin veiculo) {
        this.veiculo = veiculo;
    }

    /** The filial must be set; null values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ManterDadosVeiculoChamadaKeys.FILIAL, filial.toJsonObject());
        json.put(ManterDadosVeiculoChamadaKeys.CODIGO_USUARIO, codigoUsuario);
        json.put(ManterDadosVeiculoChamadaKeys.MODO, modo);
        // With a vehicle set, its own null fields, such as unset dates, are already dropped inside
        // the nested object; with no vehicle, Veiculo itself is absent from the request.
        json.put(ManterDadosVeiculoChamadaKeys.VEICULO, veiculo == null ? null : veiculo.toJson());
        return json;
    }
}
