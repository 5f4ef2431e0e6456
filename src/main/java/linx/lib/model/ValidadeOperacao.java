package linx.lib.model;

import java.util.Date;

import org.json.JSONObject;

/**
 * A service reply kept in the local database: the operation's name, the user and branch it was
 * made for, its data and the moment until which it may be reused instead of calling the service.
 */
public class ValidadeOperacao {

    private String operacao;
    private String codigoUsuario;
    private JSONObject dados;
    private Date validade;
    private String codigoFilial;

    public ValidadeOperacao(String operacao, String codigoUsuario, JSONObject dados, Date validade,
                            String codigoFilial) {
        this.operacao = operacao;
        this.codigoUsuario = codigoUsuario;
        this.dados = dados;
        this.validade = validade;
        this.codigoFilial = codigoFilial;
    }

    public String getOperacao() {
        return operacao;
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public JSONObject getDados() {
        return dados;
    }

    public Date getValidade() {
        return validade;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }
}
