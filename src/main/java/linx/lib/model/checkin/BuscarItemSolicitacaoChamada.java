/*
 * Request built field by field through setters and turned into a JSON object by toJson for a
 * service call. It carries the branch, a text description, the vehicle model code and chassis, the
 * user, the mileage and the schedule code, plus two boolean switches. It has no JSON constructor,
 * so it is only ever written, never read. filial must be set before toJson is called, because its
 * toJsonObject method is invoked without a null check.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarItemSolicitacaoChamada {

    private Filial filial;
    private String descricao;
    private String codigoModeloVeiculo;
    private boolean buscaPpso;
    private String chassi;
    /**
     * Integer rather than int so the value can be left unset. With the JSON library's put, a null
     * here removes the key from the output instead of writing a zero.
     */
    private Integer codigoUsuario;
    private String descricaoServico;
    private boolean precoSite;
    /**
     * Boxed like codigoUsuario, so an unset mileage is left out of the JSON rather than sent as 0.
     */
    private Integer kilometragem;
    private String codigoAgenda;

    public String getCodigoAgenda() {
        return codigoAgenda;
    }

    public void setCodigoAgenda(String codigoAgenda) {
        this.codigoAgenda = codigoAgenda;
    }

    private static class BuscarItemSolicitacaoChamadaKeys {

        private static final String FILIAL = "Filial";
        private static final String DESCRICAO = "Descricao";
        private static final String CODIGO_MODELO_VEICULO = "CodigoModeloVeiculo";
        private static final String BUSCA_PPSO = "BuscaPpso";
        private static final String CHASSI = "Chassi";
        private static final String CODIGO_USUARIO = "CodigoUsuario";
        private static final String DESCRICAO_SERVICO = "DescricaoServico";
        /**
         * The JSON name differs from the field name, so the server receives precoSite under this
         * key.
         */
        private static final String PRECO_SITE = "PrecoSiteVW";
        private static final String KILOMETRAGEM = "Kilometragem";
        private static final String CODIGO_AGENDA = "CodigoAgenda";

    }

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

    public void setBuscaPpso(boolean buscaPpso) {
        this.buscaPpso = buscaPpso;
    }

    public boolean getBuscaPpso() {
        return this.buscaPpso;
    }

    public String getChassi() {
        return chassi;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public Integer getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(Integer codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public String getDescricaoServico() {
        return descricaoServico;
    }

    public void setDescricaoServico(String descricaoServico) {
        this.descricaoServico = descricaoServico;
    }

    public Integer getKilometragem() {
        return kilometragem;
    }

    public void setKilometragem(Integer kilometragem) {
        this.kilometragem = kilometragem;
    }

    public boolean isPrecoSite() {
        return precoSite;
    }

    public void setPrecoSite(boolean precoSite) {
        this.precoSite = precoSite;
    }

    /**
     * Both booleans are always written because primitives have no null. The String and Integer
     * fields are left out when null, since put with a null value removes the key. Key order has no
     * meaning in the resulting object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(BuscarItemSolicitacaoChamadaKeys.FILIAL, filial.toJsonObject());
        json.put(BuscarItemSolicitacaoChamadaKeys.DESCRICAO, descricao);
        json.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_MODELO_VEICULO, codigoModeloVeiculo);
        json.put(BuscarItemSolicitacaoChamadaKeys.BUSCA_PPSO, buscaPpso);
        json.put(BuscarItemSolicitacaoChamadaKeys.CHASSI, chassi);
        json.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_AGENDA, codigoAgenda);
        json.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_USUARIO, codigoUsuario);
        json.put(BuscarItemSolicitacaoChamadaKeys.DESCRICAO_SERVICO, descricaoServico);
        json.put(BuscarItemSolicitacaoChamadaKeys.PRECO_SITE, precoSite);
        json.put(BuscarItemSolicitacaoChamadaKeys.KILOMETRAGEM, kilometragem);
        return json;
    }

    @Override
    public String toString() {
        return "BuscarItemSolicitacaoChamada{" +
                "filial=" + filial +
                ", descricao='" + descricao + '\'' +
                ", codigoModeloVeiculo='" + codigoModeloVeiculo + '\'' +
                ", buscaPpso=" + buscaPpso +
                ", chassi='" + chassi + '\'' +
                ", codigoAgenda='" + codigoAgenda + '\'' +
                ", codigoUsuario=" + codigoUsuario +
                ", descricaoServico='" + descricaoServico + '\'' +
                ", precoSite=" + precoSite +
                ", kilometragem=" + kilometragem +
                '}';
    }

}
