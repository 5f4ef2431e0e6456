package linx.lib.model.valorizacaoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that loads a service order in detail (CARREGAR_OS, CARREGAR_OS_ENCERRAR): the branch,
 * the order number and, where the caller sets it, the user. An unset user is left out.
 */
public class CarregarOsChamada {

    private Filial filial;
    private String codigoOs;
    private String usuario;

    private static class CarregarOsChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String CODIGO_OS = "CodigoOs";
        public static final String USUARIO = "Usuario";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodigoOs(String codigoOs) {
        this.codigoOs = codigoOs;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    /**
     * The branch goes as {CodigoFilial, Bandeira}; it must be set.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(CarregarOsChamadaKeys.FILIAL, filial.toJsonObject());
        jsonObj.put(CarregarOsChamadaKeys.CODIGO_OS, codigoOs);
        jsonObj.put(CarregarOsChamadaKeys.USUARIO, usuario);
        return jsonObj;
    }
}
