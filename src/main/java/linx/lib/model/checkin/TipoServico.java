package linx.lib.model.checkin;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/** A service type of the check-in requests (e.g. "CM"). */
public class TipoServico {

    private String codigoTipoServico;
    private String descricaoTipoServico;

    private static class TipoServicoKeys {
        public static final String CODIGO_TIPO_SERVICO = "CodigoTipoServico";
        public static final String DESCRICAO_TIPO_SERVICO = "DescricaoTipoServico";
    }

    /**
     * Both keys are required. ParseException is declared for the screens that read the service
     * types, which handle it; no date is read here.
     */
    public TipoServico(JSONObject jsonObj) throws JSONException, ParseException {
        this.codigoTipoServico = jsonObj.getString(TipoServicoKeys.CODIGO_TIPO_SERVICO);
        this.descricaoTipoServico = jsonObj.getString(TipoServicoKeys.DESCRICAO_TIPO_SERVICO);
    }

    public String getCodigoTipoServico() {
        return codigoTipoServico;
    }

    public String getDescricaoTipoServico() {
        return descricaoTipoServico;
    }
}
