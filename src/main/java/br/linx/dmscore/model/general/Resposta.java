package br.linx.dmscore.model.general;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The status block ("Resposta") of a DMS reply: an error code, 0 for success, and its messages. */
public class Resposta {

    @SerializedName("Erro")
    private int erro;
    @SerializedName("Mensagens")
    private List<String> mensagens = new ArrayList<>();

    public int getErro() {
        return erro;
    }

    public List<String> getMensagens() {
        return mensagens;
    }

    public boolean isOk() {
        return erro == 0;
    }
}
