/*
 * Holds the filters for a part search request (branch, description, vehicle model code, schedule
 * code, user code, service type code and a price flag) and turns them into a JSONObject. Callers
 * fill the fields through the setters and then call toJson. The JSON names come from the nested
 * private constants class, so they are kept in one place.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarPecaSolicitacaoChamada {

    private Filial filial;
    private String descricao;
    private String codigoModeloVeiculo;
    private String codigoAgenda;
    private String codigoUsuario;
    /**
     * This field is primitive, so it defaults to false and is always written to the JSON, unlike
     * the String fields.
     */
    private boolean precoSite;
    private String codigoTipoServico;

    public Filial getFilial() {
        return filial;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCodigoModeloVeiculo() {
        return codigoModeloVeiculo;
    }

    public void setCodigoModeloVeiculo(String codigoModeloVeiculo) {
        this.codigoModeloVeiculo = codigoModeloVeiculo;
    }

    public String getCodigoAgenda() {
        return codigoAgenda;
    }

    public void setCodigoAgenda(String codigoAgenda) {
        this.codigoAgenda = codigoAgenda;
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public String getCodigoTipoServico() {
        return codigoTipoServico;
    }

    public void setCodigoTipoServico(String codigoTipoServico) {
        this.codigoTipoServico = codigoTipoServico;
    }

    public boolean isPrecoSite() {
        return precoSite;
    }

    public void setPrecoSite(boolean precoSite) {
        this.precoSite = precoSite;
    }

    /**
     * Converte o objeto a sua representacao JSON.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        // filial must be set before toJson is called, because its toJsonObject is invoked
        // directly; the branch is nested as a JSON object rather than written as a string.
        jsonObject.put(BuscarItemSolicitacaoChamadaKeys.FILIAL, this.filial.toJsonObject() );
        // With org.json, putting a null value removes the key, so any String field left unset is
        // absent from the output rather than written as null.
        jsonObject.put(BuscarItemSolicitacaoChamadaKeys.DESCRICAO, this.descricao );
        jsonObject.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_MODELO_VEICULO, this.codigoModeloVeiculo );
        jsonObject.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_AGENDA, this.codigoAgenda );
        jsonObject.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_USUARIO, this.codigoUsuario );
        // The value is written under the key PrecoSiteVW, which differs from the field name, so
        // renaming the field leaves the wire format unchanged.
        jsonObject.put(BuscarItemSolicitacaoChamadaKeys.PRECO_SITE, this.precoSite);
        jsonObject.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_TIPO_SERVICO, this.codigoTipoServico);

        return jsonObject;
    }

    @Override
    public String toString() {
        return "BuscarPecaSolicitacaoChamada [filial=" + filial
                + ", descricao=" + descricao +
                ", codigoModeloVeiculo=" + codigoModeloVeiculo +
                ", codigoAgenda=" + codigoAgenda +
                ", codigoUsuario=" + codigoUsuario +
                ", precoSite=" + precoSite +
                ", codigoTipoServico=" + codigoTipoServico + "]";
    }

    /**
     * Campos utilizados na conversao do objeto de/para JSON.
     *
     */
    private static class BuscarItemSolicitacaoChamadaKeys {

        /**
         * These strings are the JSON field names, so changing one changes what the receiving side
         * gets.
         */
        private static final String FILIAL = "Filial";
        private static final String DESCRICAO = "Descricao";
        private static final String CODIGO_MODELO_VEICULO = "CodigoModeloVeiculo";
        private static final String CODIGO_AGENDA = "CodigoAgenda";
        private static final String CODIGO_USUARIO = "CodigoUsuario";
        private static final String PRECO_SITE = "PrecoSiteVW";
        private static final String CODIGO_TIPO_SERVICO = "CodigoTipoServico";
    }

}
