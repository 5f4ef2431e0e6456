/*
 * Builds the JSON body for a service order's PDF request from setter-filled fields: the filial as
 * a nested object, three numbers, the email flag and the address list. Only listaEmail can be
 * missing from the output.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of a service order's PDF (IMPRESSAO_OS), also mailed to listaEmail (addresses separated
 * by ;) when email is set.
 */
public class ImprimeOS {

    private Filial filial;
    /**
     * The int and boolean fields are always sent, with 0 or false when never set.
     */
    private int codUsuario;
    private int nroOS;
    private int nroAgenda;
    private boolean email;
    private String listaEmail;

    private static class ImprimeOSKeys {
        public static final String FILIAL = "Filial";
        public static final String COD_USUARIO = "CodUsuario";
        public static final String NRO_OS = "NroOS";
        public static final String NRO_AGENDA = "NroAgenda";
        public static final String EMAIL = "Email";
        public static final String LISTA_EMAIL = "ListaEmail";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodUsuario(int codUsuario) {
        this.codUsuario = codUsuario;
    }

    public void setNroOS(int nroOS) {
        this.nroOS = nroOS;
    }

    public void setNroAgenda(int nroAgenda) {
        this.nroAgenda = nroAgenda;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public void setListaEmail(String listaEmail) {
        this.listaEmail = listaEmail;
    }

    /** The filial must be set; null values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ImprimeOSKeys.FILIAL, filial.toJsonObject());
        json.put(ImprimeOSKeys.COD_USUARIO, codUsuario);
        json.put(ImprimeOSKeys.NRO_OS, nroOS);
        json.put(ImprimeOSKeys.NRO_AGENDA, nroAgenda);
        json.put(ImprimeOSKeys.EMAIL, email);
        // listaEmail goes out as one text; with email true and a null list, the key is simply
        // absent from the JSON.
        json.put(ImprimeOSKeys.LISTA_EMAIL, listaEmail);
        return json;
    }
}
