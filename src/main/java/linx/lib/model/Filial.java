/*
 * Models a branch identified by a code of the form empresa.revenda plus a flag name, holding a
 * name, a default flag, two boolean options and a list of integer feature codes. Objects come from
 * the two-string constructor or from JSON, where the presence of "Padrao" chooses between a full
 * parse and a short one that reads only the code and the flag. Serialization is split three ways:
 * toJsonObject writes code and flag, toJsonString writes the code alone, and toJson writes every
 * field under the same keys the full parse reads, so toJson output parses back completely.
 */
package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filial
{
    // Format: "empresa.revenda"
    private String  codigoFilial;
    private boolean padrao;
    private String  nomeFilial;
    private String  bandeira;
    private boolean PPSoHabilitado;

    private boolean   precoSite;
    /**
     * The no-arg constructor sets this to an empty list, and the JSONArray setter clears and
     * refills this same list in place. After setFuncionalidades(List), that setter therefore
     * clears the caller's list, and throws NullPointerException if null was passed.
     */
    private List<Integer> funcionalidades;

    public Filial(){
        this.funcionalidades = new ArrayList<>();
    }

    /**
     * Calls this() first, so funcionalidades starts as an empty list here, as in the no-arg
     * constructor.
     */
    public Filial(String codigoFilial, String bandeira){
        this();
        this.setBandeira(bandeira);
        this.setCodigoFilial(codigoFilial);
    }

    public Filial(JSONObject filial) throws JSONException{
        this();

        // In the full branch every key is read with a get method, so a missing key throws
        // JSONException instead of leaving a default.
        if (filial.has("Padrao")){
            this.setCodigoFilial(filial.getString("CodigoFilial"));
            this.setNomeFilial(filial.getString("NomeFilial"));
            this.setBandeira(filial.getString("Bandeira"));
            this.setPadrao(filial.getBoolean("Padrao"));
            this.setFuncionalidades(filial.getJSONArray("Funcionalidades"));
            this.setPPSoHabilitado(filial.getBoolean("PPSoHabilitado"));
            this.setPrecoSite(filial.getBoolean("PrecoSiteVWPPSO"));
        }else{
            this.setCodigoFilial(filial.getString("CodigoFilial"));
            this.setBandeira(filial.getString("Bandeira"));
        }
    }

    /**
     * Keys match the short branch of the JSON constructor, so passing this output back to it
     * restores code and flag only.
     */
    public JSONObject toJsonObject() throws JSONException{
        JSONObject filialJson = new JSONObject();
        filialJson.put("CodigoFilial", this.getCodigoFilial());
        filialJson.put("Bandeira", this.getBandeira());
        return filialJson;
    }

    public String getCodigoFilial(){
        return codigoFilial;
    }

    public String getCodigoEmpresa() {
        // split takes a regex, hence the escaped dot; "12.34" gives "12", and "15" gives ["15"],
        // so the revenda getter returns "".
        String[] parts = codigoFilial.split("\\.");
        return parts.length >= 1 ? parts[0] : "";
    }

    public String getCodigoRevenda() {
        String[] parts = codigoFilial.split("\\.");
        // "3.7.9" gives "7", extra segments are ignored, and a code without a dot yields "".
        return parts.length >= 2 ? parts[1] : "";
    }

    public String getNomeFilial(){
        return nomeFilial;
    }

    public String getBandeira(){
        return bandeira;
    }

    public boolean isPadrao(){
        return padrao;
    }

    public List<Integer> getFuncionalidades(){
        return funcionalidades;
    }

    public void setCodigoFilial(String codigoFilial){
        this.codigoFilial = codigoFilial;
    }

    public void setNomeFilial(String nomeFilial){
        this.nomeFilial = nomeFilial;
    }

    public void setBandeira(String bandeira){
        this.bandeira = bandeira;
    }

    public void setPadrao(boolean padrao){
        this.padrao = padrao;
    }

    public void setFuncionalidades(List<Integer> funcionalidades){
        this.funcionalidades = funcionalidades;
    }

    /**
     * A null array leaves the list empty; if an element cannot be read as an int, JSONException is
     * thrown and the elements added so far stay in the list.
     */
    public void setFuncionalidades(JSONArray funcionalidades) throws JSONException{
        this.funcionalidades.clear();
        if (funcionalidades != null){
            int funcionalidadesCount = funcionalidades.length();
            for (int i = 0; i < funcionalidadesCount; i++){
                this.funcionalidades.add(funcionalidades.getInt(i));
            }
        }
    }

    public boolean isPrecoSite() {
        return precoSite;
    }

    public void setPrecoSite(boolean precoSite) {
        this.precoSite = precoSite;
    }

    public boolean isPPSoHabilitado() {
        return PPSoHabilitado;
    }

    public void setPPSoHabilitado(boolean PPSoHabilitado) {
        this.PPSoHabilitado = PPSoHabilitado;
    }

    /**
     * Returns null for objects built from the short JSON form or the two-string constructor.
     */
    public String toString(){
        return this.nomeFilial;
    }

	public String toJsonString() throws JSONException {
        JSONObject objFilial = new JSONObject();
		objFilial.put("CodigoFilial", this.codigoFilial);
        return objFilial.toString();
	}
	
	/**
	 * Each Integer is unboxed into the array, so the output carries plain numbers that the
	 * JSONArray setter reads back with getInt.
	 */
	public JSONObject toJson() throws JSONException {
        JSONArray jsonFuncionalidades = new JSONArray();
        for(Integer funcionalidade : funcionalidades) {
            jsonFuncionalidades.put(funcionalidade.intValue());
            }

        JSONObject objFilial = new JSONObject();
        objFilial.put("CodigoFilial", this.codigoFilial);
        objFilial.put("NomeFilial", this.nomeFilial);
        objFilial.put("Bandeira", this.bandeira);
        objFilial.put("Padrao", this.padrao);
        objFilial.put("Funcionalidades", jsonFuncionalidades);
        objFilial.put("PPSoHabilitado", this.PPSoHabilitado);
        objFilial.put("PrecoSiteVWPPSO", this.precoSite);
        return  objFilial;
    }
	
	/**
	 * Parses the text before the first dot: "12.34" gives 12. With no dot, substring(0, -1) throws
	 * StringIndexOutOfBoundsException; the string getter above falls back to "" instead.
	 */
	public int getEmpresa(){
		return Integer.parseInt(codigoFilial.substring(0,codigoFilial.indexOf('.')));
	}
	
	/**
	 * Parses everything after the first dot: "12.34" gives 34. With no dot, indexOf returns -1, so
	 * the whole code is parsed ("15" gives 15), and "1.2.3" throws NumberFormatException.
	 */
	public int getRevenda(){
		return Integer.parseInt(codigoFilial.substring(codigoFilial.indexOf('.')+1));
	}
}
