/*
 * Builds the request body for a parts lookup. Callers fill the optional criteria through the
 * setters and then call toJson to turn them into a JSONObject. Every field starts as null, and a
 * null field is left out of the JSON, so only criteria that were set reach the request. The two
 * nested objects, configuracaoBase and politicaPreco, are written through their own toJson
 * methods. JSON key names come from the private nested key holder, so renaming a Java field does
 * not change the wire format.
 */
package br.renvitro.linx.checkin;

import linx.lib.model.checkin.PoliticaPreco;
import linx.lib.model.checkin.PoliticaPrecoChamada;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarPecaGerencialModel {

      /**
       * Serialized as a nested object rather than a flat value, so its own toJson decides what it
       * contains.
       */
      private PoliticaPrecoChamada configuracaoBase;
      /**
       * Written as a JSON number, while the criteria fields below that hold text are written as
       * JSON strings.
       */
      private Integer contato;
      private String codigoItemParcial;
      private String descricaoItemParcial;
      private String utilizacaoItemParcial;
      private String gruposPecas;
      private String listaFornecedoresDSH;

      private String tipoPesquisa;

      private String classeFabrica;
      /**
       * The flag fields use Boolean rather than boolean so that null can mean "not sent". A false
       * value is written as an explicit false, while null leaves the key out entirely.
       */
      private Boolean codigoEstoque;
      private String tipoTransacao;
      private Boolean retiraPrecoMarkup;
      /**
       * Sent under the key "RecallFCA", whose spelling differs from this field and from its getter
       * and setter.
       */
      private String recalFCA;
      private Boolean movimentados;
      private Boolean consultados;
      private Boolean somenteDisponiveis;
      private PoliticaPreco politicaPreco;

      /**
       * Checks each field in turn and puts it only when it is non-null, so a freshly created model
       * yields an empty object. Example: with only contato set to 5 and somenteDisponiveis set to
       * true, the result holds just "Contato": 5 and "SomenteDisponiveis": true. The JSONException
       * can come from put or from the two nested toJson calls, and it stops the whole build.
       */
      public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        
        if (configuracaoBase != null)
        	json.put(BuscarPecaGerencialModelKeys.CONFIGURACAO_BASE, configuracaoBase.toJson());
        
        if (contato != null)
        	json.put(BuscarPecaGerencialModelKeys.CONTATO, contato);
        
        if (codigoItemParcial != null)
        	json.put(BuscarPecaGerencialModelKeys.CODIGO_ITEM_PARCIAL, codigoItemParcial);
        
        if (descricaoItemParcial != null)
        	json.put(BuscarPecaGerencialModelKeys.DESCRICAO_ITEM_PARCIAL, descricaoItemParcial);
        
        if (utilizacaoItemParcial != null)
        	json.put(BuscarPecaGerencialModelKeys.UTILIZACAO_ITEM_PARCIAL, utilizacaoItemParcial);
        
        if (gruposPecas != null)
        	json.put(BuscarPecaGerencialModelKeys.GRUPO_PECAS, gruposPecas);
        
        if (listaFornecedoresDSH != null)
        	json.put(BuscarPecaGerencialModelKeys.LISTA_FORNECEDORES_DSH, listaFornecedoresDSH);

        if (tipoPesquisa != null)
        	json.put(BuscarPecaGerencialModelKeys.TIPO_PESQUISA, tipoPesquisa);
        
        if (classeFabrica != null)
        	json.put(BuscarPecaGerencialModelKeys.CLASSE_FABRICA, classeFabrica);
        
        if (codigoEstoque != null)
        	json.put(BuscarPecaGerencialModelKeys.CODIGO_ESTOQUE, codigoEstoque);
        
        if (tipoTransacao != null)
        	json.put(BuscarPecaGerencialModelKeys.TIPO_TRANSACAO, tipoTransacao);
        
        if (retiraPrecoMarkup != null)
        	json.put(BuscarPecaGerencialModelKeys.RETIRA_PRECO_MARKUP, retiraPrecoMarkup);
        
        if (recalFCA != null)
        	json.put(BuscarPecaGerencialModelKeys.RECALL_FCA, recalFCA);
        
        if (movimentados != null)
        	json.put(BuscarPecaGerencialModelKeys.MOVIMENTADOS, movimentados);
        
        if (consultados != null)
        	json.put(BuscarPecaGerencialModelKeys.CONSULTADOS, consultados);
        
        if (somenteDisponiveis != null)
        	json.put(BuscarPecaGerencialModelKeys.SOMENTE_DISPONIVEIS, somenteDisponiveis);

        if (politicaPreco != null)
        	json.put(BuscarPecaGerencialModelKeys.POLITICA_PRECO, politicaPreco.toJson());
        
        return json;
      }

	  /**
	   * The accessors below store and return the given references as they are, with no validation.
	   * Setting a field back to null removes its key from the next toJson.
	   */
	  public PoliticaPrecoChamada getConfiguracaoBase() {
	    return configuracaoBase;
	  }
	
	  public void setConfiguracaoBase(PoliticaPrecoChamada configuracaoBase) {
	    this.configuracaoBase = configuracaoBase;
	  }

	  public Integer getContato() {
	    return contato;
	  }
	
	  public void setContato(Integer contato) {
	    this.contato = contato;
	  }
	
	  public String getCodigoItemParcial() {
	    return codigoItemParcial;
	  }
	
	  public void setCodigoItemParcial(String codigoItemParcial) {
	    this.codigoItemParcial = codigoItemParcial;
	  }

	  public String getDescricaoItemParcial() {
	    return descricaoItemParcial;
	  }
	
	  public void setDescricaoItemParcial(String descricaoItemParcial) {
	    this.descricaoItemParcial = descricaoItemParcial;
	  }

	  public String getUtilizacaoItemParcial() {
	    return utilizacaoItemParcial;
	  }
	
	  public void setUtilizacaoItemParcial(String utilizacaoItemParcial) {
	    this.utilizacaoItemParcial = utilizacaoItemParcial;
	  }
	  
	  public String getGruposPecas() { 	
	    return gruposPecas;
	  }
	
	  public void setGruposPecas(String gruposPecas) {
	    this.gruposPecas = gruposPecas;
	  }
	  
	  public String getListaFornecedoresDSH() {
	    return listaFornecedoresDSH;
	  }
	
	  public void setListaFornecedoresDSH(String listaFornecedoresDSH) {
	    this.listaFornecedoresDSH = listaFornecedoresDSH;
	  }

	  public String getTipoPesquisa() {
	    return tipoPesquisa;
	  }
	
	  public void setTipoPesquisa(String tipoPesquisa) {
	    this.tipoPesquisa = tipoPesquisa;
	  }

	  public String getClasseFabrica() {
	    return classeFabrica;
	  }
	
	  public void setClasseFabrica(String classeFabrica) {
	    this.classeFabrica = classeFabrica;
	  }

	  public Boolean getCodigoEstoque() {
	    return codigoEstoque;
	  }
	
	  public void setCodigoEstoque(Boolean codigoEstoque) {
	    this.codigoEstoque = codigoEstoque;
	  }

	  public String getTipoTransacao() {
	    return tipoTransacao;
	  }
	
	  public void setTipoTransacao(String tipoTransacao) {
	    this.tipoTransacao = tipoTransacao;
	  }
	  
	  public Boolean getRetiraPrecoMarkup() {
	    return retiraPrecoMarkup;
	  }
	
	  public void setRetiraPrecoMarkup(Boolean retiraPrecoMarkup) {
	    this.retiraPrecoMarkup = retiraPrecoMarkup;
	  }

	  public String getRecalFCA() {
	    return recalFCA;
	  }
	
	  public void setRecalFCA(String recalFCA) {
	    this.recalFCA = recalFCA;
	  }

	  public Boolean getMovimentados() {
	    return movimentados;
	  }
	
	  public void setMovimentados(Boolean movimentados) {
	    this.movimentados = movimentados;
	  }

	  public Boolean getConsultados() {
	    return consultados;
	  }
	
	  public void setConsultados(Boolean consultados) {
	    this.consultados = consultados;
	  }

	  public Boolean getSomenteDisponiveis() {
	    return somenteDisponiveis;
	  }
	
	  public void setSomenteDisponiveis(Boolean somenteDisponiveis) {
	    this.somenteDisponiveis = somenteDisponiveis;
	  }

	  public PoliticaPreco getPoliticaPreco() {
	    return politicaPreco;
	  }
	
	  public void setPoliticaPreco(PoliticaPreco politicaPreco) {
	    this.politicaPreco = politicaPreco;
	  }

      /**
       * Holds the wire key for each field. The class is private and only toJson reads it, so
       * changing the request format means editing these values here.
       */
      private static class BuscarPecaGerencialModelKeys {
		    private static final String CONFIGURACAO_BASE = "ConfiguracaoBase";
		    private static final String CONTATO = "Contato";
		    private static final String CODIGO_ITEM_PARCIAL = "CodigoItemParcial";
		    private static final String DESCRICAO_ITEM_PARCIAL = "DescricaoItemParcial";
		    private static final String UTILIZACAO_ITEM_PARCIAL = "UtilizacaoItemParcial";
		    private static final String GRUPO_PECAS = "GruposPecas";
		    private static final String LISTA_FORNECEDORES_DSH = "ListaFornecedoresDSH";

		    private static final String TIPO_PESQUISA = "TipoPesquisa";
		    private static final String CLASSE_FABRICA = "ClasseFabrica";
		    private static final String CODIGO_ESTOQUE = "CodigoEstoque";
		    private static final String TIPO_TRANSACAO = "TipoTransacao";
		    private static final String RETIRA_PRECO_MARKUP = "RetiraPrecoMarkup";
		    private static final String RECALL_FCA = "RecallFCA";
		    private static final String MOVIMENTADOS = "Movimentados";
		    private static final String CONSULTADOS = "Consultados";
		    private static final String SOMENTE_DISPONIVEIS = "SomenteDisponiveis";
		    private static final String POLITICA_PRECO = "PoliticaPreco";
      }
}
