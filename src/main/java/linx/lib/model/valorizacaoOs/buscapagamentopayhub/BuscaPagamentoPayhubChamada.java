/*
 * Collects the fields of a request and serializes them into a JSON object with fixed keys. Callers
 * fill the fields through the setters and then call toJson. filial has to be set before that call,
 * because toJson calls toJsonObject on it. The other fields may stay unset.
 */
package linx.lib.model.valorizacaoOs.buscapagamentopayhub;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscaPagamentoPayhubChamada {
    /**
     * Serialized as a nested object under "Filial", not as a plain value.
     */
    private Filial filial;
    private String codigoOs;
    private String usuario;
    private String fontePagadora;
    private String tipoServico;
    /**
     * Defaults to false, so toJson writes a boolean under "FranquiaChecked" even if the setter is
     * never called.
     */
    private boolean franquiaChecked = false;
    /**
     * Both Reinf codes start as empty strings rather than null, so their keys stay present in the
     * toJson output until a caller replaces them.
     */
    private String codigoPagtoIRReinf = "";
    private String codigoPagtoPCCReinf = "";

    /**
     * Key names that toJson writes. Changing a value here changes the JSON that every instance
     * produces.
     */
    private static class BuscaPagamentoPayhubChamadaKeys {
        private static final String FILIAL = "Filial";
        private static final String CODIGO_OS = "CodigoOs";
        private static final String USUARIO = "Usuario";
        private static final String FONTE_PAGADORA = "FontePagadora";
        private static final String TIPO_SERVICO = "TipoServico";
        private static final String FRANQUIA_CHECKED = "FranquiaChecked";
        private static final String CODIGO_PAGTO_IR_REINF = "CodigoPagtoIRReinf";
        private static final String CODIGO_PAGTO_PCC_REINF = "CodigoPagtoPCCReinf";
    }

    /**
     * Writes one entry per field under the keys above. A null String field is dropped from the
     * object by org.json rather than written as JSON null. A null filial throws
     * NullPointerException here.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject ret = new JSONObject();

        ret.put(BuscaPagamentoPayhubChamadaKeys.CODIGO_OS, this.codigoOs);
        ret.put(BuscaPagamentoPayhubChamadaKeys.FILIAL, this.filial.toJsonObject());
        ret.put(BuscaPagamentoPayhubChamadaKeys.USUARIO, this.usuario);
        ret.put(BuscaPagamentoPayhubChamadaKeys.FONTE_PAGADORA, this.fontePagadora);
        ret.put(BuscaPagamentoPayhubChamadaKeys.TIPO_SERVICO, this.tipoServico);
        ret.put(BuscaPagamentoPayhubChamadaKeys.FRANQUIA_CHECKED, this.franquiaChecked);
        ret.put(BuscaPagamentoPayhubChamadaKeys.CODIGO_PAGTO_IR_REINF, this.codigoPagtoIRReinf);
        ret.put(BuscaPagamentoPayhubChamadaKeys.CODIGO_PAGTO_PCC_REINF, this.codigoPagtoPCCReinf);
        return ret;
    }

    public String getCodigoPagtoIRReinf() {
        return codigoPagtoIRReinf;
    }

    public void setCodigoPagtoIRReinf(String codigoPagtoIRReinf) {
        this.codigoPagtoIRReinf = codigoPagtoIRReinf;
    }

    public String getCodigoPagtoPCCReinf() {
        return codigoPagtoPCCReinf;
    }

    public void setCodigoPagtoPCCReinf(String codigoPagtoPCCReinf) {
        this.codigoPagtoPCCReinf = codigoPagtoPCCReinf;
    }

    public Filial getFilial() {
        return this.filial;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public String getCodigoOs() {
        return this.codigoOs;
    }

    public void setCodigoOs(String codigoOs) {
        this.codigoOs = codigoOs;
    }

    /**
     * This getter/setter pair backs the usuario field, which toJson writes under "Usuario".
     */
    public String getCodigoUsuario() {
        return this.usuario;
    }

    public void setCodigoUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getFontePagadora() {
        return this.fontePagadora;
    }

    public void setFontePagadora(String fontePagadora) {
        this.fontePagadora = fontePagadora;
    }

    public String getTipoServico() {
        return this.tipoServico;
    }

    public void setTipoServico(String tipoServico) {
        this.tipoServico = tipoServico;
    }

    public boolean isFranquiaChecked() {
        return this.franquiaChecked;
    }

    public void setFranquiaChecked(boolean franquiaChecked) {
        this.franquiaChecked = franquiaChecked;
    }

    /**
     * Debug text listing each field name with its value. filial is appended through its own
     * toString, not toJsonObject as in toJson.
     */
    @Override
    public String toString() {

        StringBuilder ret = new StringBuilder();

        ret.append("CarregarOsChamada[ ");
        ret.append("filial");
        ret.append(" =");
        ret.append(filial);
        ret.append(", ");
        ret.append("codigoOs");
        ret.append(" =");
        ret.append(codigoOs);
        ret.append(", ");
        ret.append("usuario");
        ret.append(" =");
        ret.append(usuario);
        ret.append(", ");
        ret.append("fontePagadora");
        ret.append(" =");
        ret.append(fontePagadora);
        ret.append(", ");
        ret.append("tipoServico");
        ret.append(" =");
        ret.append(tipoServico);
        ret.append(", ");
        ret.append("franquiaChecked");
        ret.append(" =");
        ret.append(franquiaChecked);
        ret.append(", ");
        ret.append("codigoPagtoIRReinf");
        ret.append(" =");
        ret.append(codigoPagtoIRReinf);
        ret.append(", ");
        ret.append("codigoPagtoPCCReinf");
        ret.append(" =");
        ret.append(codigoPagtoPCCReinf);
        ret.append("]");
        return ret.toString();
    }

}
