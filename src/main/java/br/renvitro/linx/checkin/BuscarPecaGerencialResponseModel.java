/*
 * Parses one item of a parts lookup response from JSON, can write it back out, and converts items
 * into Peca objects for the rest of the app. The usual path is fromArray on the response array,
 * which builds one model per element, then toPecaArray, which maps each model through toPeca. The
 * constructor is strict and rejects an element missing any of its six keys, while toJson is
 * lenient and skips null fields. toPeca chooses between the policy price and the normal price.
 */
package br.renvitro.linx.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checkin.Peca;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarPecaGerencialResponseModel {


    private String codigoEstoque;
    private String itemEstoquePublico;
    private String descricaoItemEstoque;
    /**
     * Both prices are kept as text exactly as read, not parsed as numbers.
     */
    private String preco;
    private String precoPolitica;
    private Integer quantidadeDisponivel;
  
    /**
     * Writes only non-null fields, using the same keys the constructor reads. A model built from
     * JSON therefore writes back an object with the same six keys.
     */
    public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();

      if (codigoEstoque != null)
          json.put(BuscarPecaGerencialModelKeys.CODIGO_ESTOQUE, codigoEstoque);
      
      if (itemEstoquePublico != null)
          json.put(BuscarPecaGerencialModelKeys.ITEM_ESTOQUE_PUBLICO, itemEstoquePublico);
      
      if (descricaoItemEstoque != null)
          json.put(BuscarPecaGerencialModelKeys.DESCRICAO_ITEM_ESTOQUE, descricaoItemEstoque);
      
      if (preco != null)
          json.put(BuscarPecaGerencialModelKeys.PRECO, preco);
      
      if (precoPolitica != null)
          json.put(BuscarPecaGerencialModelKeys.PRECO_POLITICA, precoPolitica);
      
      if (quantidadeDisponivel != null)
          json.put(BuscarPecaGerencialModelKeys.QUANTIDADE_DISPONIVEL, quantidadeDisponivel);
      
      return json;
    }

    /**
     * Checks each key in order and throws on the first one missing, with that key's name in the
     * message. Quantity is read with getInt, so a value that is not numeric also throws
     * JSONException.
     */
    public BuscarPecaGerencialResponseModel(JSONObject json) throws JSONException {
      if (!json.has(BuscarPecaGerencialModelKeys.CODIGO_ESTOQUE)) {
        throw new JSONException("Missing key: \"" + BuscarPecaGerencialModelKeys.CODIGO_ESTOQUE + "\".");
      }
  
      this.codigoEstoque = json.getString(BuscarPecaGerencialModelKeys.CODIGO_ESTOQUE);
      
      if (!json.has(BuscarPecaGerencialModelKeys.ITEM_ESTOQUE_PUBLICO)) {
        throw new JSONException("Missing key: \"" + BuscarPecaGerencialModelKeys.ITEM_ESTOQUE_PUBLICO + "\".");
    }

    this.itemEstoquePublico = json.getString(BuscarPecaGerencialModelKeys.ITEM_ESTOQUE_PUBLICO);

    
    if (!json.has(BuscarPecaGerencialModelKeys.DESCRICAO_ITEM_ESTOQUE)) {
        throw new JSONException("Missing key: \"" + BuscarPecaGerencialModelKeys.DESCRICAO_ITEM_ESTOQUE + "\".");
    }

    this.descricaoItemEstoque = json.getString(BuscarPecaGerencialModelKeys.DESCRICAO_ITEM_ESTOQUE);

    if (!json.has(BuscarPecaGerencialModelKeys.PRECO)) {
      throw new JSONException("Missing key: \"" + BuscarPecaGerencialModelKeys.PRECO + "\".");
    }

    this.preco = json.getString(BuscarPecaGerencialModelKeys.PRECO);
    
    if (!json.has(BuscarPecaGerencialModelKeys.PRECO_POLITICA)) {
        throw new JSONException("Missing key: \"" + BuscarPecaGerencialModelKeys.PRECO_POLITICA + "\".");
      }

    // Stored through the setter rather than by direct assignment; the effect is the same, because
    // the setter only assigns.
    setPrecoPolitica(json.getString(BuscarPecaGerencialModelKeys.PRECO_POLITICA));
      
    if (!json.has(BuscarPecaGerencialModelKeys.QUANTIDADE_DISPONIVEL)) {
        throw new JSONException("Missing key: \"" + BuscarPecaGerencialModelKeys.QUANTIDADE_DISPONIVEL + "\".");
    }

    this.quantidadeDisponivel = json.getInt(BuscarPecaGerencialModelKeys.QUANTIDADE_DISPONIVEL);      
    
    }

    /**
     * A null array gives an empty list rather than an exception. Each element is cast to
     * JSONObject, so an element that is not an object throws ClassCastException. Any one malformed
     * element aborts the whole conversion.
     */
    public static ArrayList<BuscarPecaGerencialResponseModel> fromArray(JSONArray json) throws JSONException {
        ArrayList<BuscarPecaGerencialResponseModel> tiposOS = new ArrayList<BuscarPecaGerencialResponseModel>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonTipoOS = (JSONObject) json.get(i);
                tiposOS.add(new BuscarPecaGerencialResponseModel(jsonTipoOS));
            }
        }
        return tiposOS;
    }

    /**
     * Picks the price handed to Peca: the policy price when it holds real text, otherwise the
     * normal price. Example: precoPolitica "12.50" with preco "15.00" gives "12.50", while
     * precoPolitica "" or "null" gives "15.00". The literal text "null" is treated the same as a
     * missing value.
     */
    static Peca toPeca(BuscarPecaGerencialResponseModel carro) throws JSONException {
    	String preco = "";
    	// Sem preço de política válido, usa o preço normal
    	if (carro.precoPolitica == null || carro.precoPolitica.isEmpty() || carro.precoPolitica.equals("null")) {
    		preco = carro.preco;
    	} else {
    		preco = carro.precoPolitica;
    	}

    	return new Peca(carro.codigoEstoque, 
       					   carro.itemEstoquePublico, 
    					   carro.descricaoItemEstoque, 
    					   preco,
    					   carro.quantidadeDisponivel);
    }

    /**
     * Keeps the input order. Unlike fromArray it has no null guard, so the list passed in must not
     * be null.
     */
    public static ArrayList<Peca> toPecaArray(List<BuscarPecaGerencialResponseModel> pecas) throws JSONException {
        ArrayList<Peca> retorno = new ArrayList<Peca>();
        for (int i = 0; i < pecas.size(); i++) {
            BuscarPecaGerencialResponseModel carro = pecas.get(i);
            retorno.add(toPeca(carro));
        }
        return retorno;
    }


	public String getCodigoEstoque() {
          return codigoEstoque;
        }
	
	  public void setCodigoEstoque(String codigoEstoque) {
          this.codigoEstoque = codigoEstoque;
        }

	  public String getItemEstoquePublico() {
          return itemEstoquePublico;
        }
	
	  public void setItemEstoquePublico(String itemEstoquePublico) {
          this.itemEstoquePublico = itemEstoquePublico;
        }

	  public String getDescricaoItemEstoque() {
          return descricaoItemEstoque;
        }
	
	  public void setDescricaoItemEstoque(String descricaoItemEstoque) {
          this.descricaoItemEstoque = descricaoItemEstoque;
        }

	  public String getPreco() {
          return preco;
        }
	
	  public void setPreco(String preco) {
          this.preco = preco;
      }
	  
	  public Integer getQuantidadeDisponivel() {
          return quantidadeDisponivel;
        }
	
	  public void setQuantidadeDisponivel(Integer quantidadeDisponivel) {
          this.quantidadeDisponivel = quantidadeDisponivel;
        }

	public String getPrecoPolitica() {
		return precoPolitica;
	}

	public void setPrecoPolitica(String precoPolitica) {
		this.precoPolitica = precoPolitica;
	}

      /**
       * Key names shared by the constructor and toJson, so a change here changes both the parsed
       * format and the written format.
       */
      private static class BuscarPecaGerencialModelKeys {
        private static final String CODIGO_ESTOQUE = "CodigoEstoque";
        private static final String ITEM_ESTOQUE_PUBLICO = "ItemEstoquePublico";
        private static final String DESCRICAO_ITEM_ESTOQUE = "DescricaoItemEstoque";
        private static final String PRECO = "Preco";
        private static final String QUANTIDADE_DISPONIVEL = "QuantidadeDisponivel";
        private static final String PRECO_POLITICA = "PrecoPolitica";
      }
    }
