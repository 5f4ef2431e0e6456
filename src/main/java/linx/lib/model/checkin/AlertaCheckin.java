/*
 * Builds a check-in alert from a JSON response, holding an optional MobCheckin and a list of
 * MobCheckinSolicitacoes. alerta is true only when the MobCheckin key is present with a non-null
 * object.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertaCheckin {

    private static class AlertaCheckinKeys {

        private static final String MOB_CHECKIN = "MobCheckin";
        private static final String LISTA_SOLICITACOES = "ListMobCheckinSolicitacoes";
    }

    private MobCheckin mobCheckin;
    private List<MobCheckinSolicitacoes> mobCheckinSolicitacoesList;
    private boolean alerta;

    /**
     * If MobCheckin is absent, alerta stays false and mobCheckin stays null. A JSON null sets
     * alerta to false explicitly. If the request list key is absent, the list stays null rather
     * than empty, so callers must check for null.
     */
    public AlertaCheckin(JSONObject json) throws JSONException {
        if (json.has(AlertaCheckinKeys.MOB_CHECKIN)) {
            if (!json.isNull(AlertaCheckinKeys.MOB_CHECKIN)) {
                setMobCheckin(new MobCheckin(json.getJSONObject(AlertaCheckinKeys.MOB_CHECKIN)));
                setAlerta(true);
            } else {
                setAlerta(false);
            }
        }
        if (json.has(AlertaCheckinKeys.LISTA_SOLICITACOES)) {
            setMobCheckinSolicitacoesList(
                    json.getJSONArray(AlertaCheckinKeys.LISTA_SOLICITACOES));
        }
    }

    public MobCheckin getMobCheckin() {
        return mobCheckin;
    }

    public void setMobCheckin(MobCheckin mobCheckin) {
        this.mobCheckin = mobCheckin;
    }

    public List<MobCheckinSolicitacoes> getMobCheckinSolicitacoesList() {
        return mobCheckinSolicitacoesList;
    }

    public void setMobCheckinSolicitacoesList(
            List<MobCheckinSolicitacoes> mobCheckinSolicitacoesList) {
        this.mobCheckinSolicitacoesList = mobCheckinSolicitacoesList;
    }

    /**
     * Replaces any earlier list with a new one in array order. An element that is not a JSON
     * object makes getJSONObject throw JSONException, and the list is then left partly filled.
     */
    public void setMobCheckinSolicitacoesList(JSONArray mobCheckinSolicitacoesJsonArray)
            throws JSONException {
        this.mobCheckinSolicitacoesList = new ArrayList<>();
        for (int j = 0; j < mobCheckinSolicitacoesJsonArray.length(); j++) {
            mobCheckinSolicitacoesList.add(
                    new MobCheckinSolicitacoes(
                            mobCheckinSolicitacoesJsonArray.getJSONObject(j)));
        }
    }

    public boolean isAlerta() {
        return alerta;
    }

    public void setAlerta(boolean alerta) {
        this.alerta = alerta;
    }

}
