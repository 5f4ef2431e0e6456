package linx.lib.model.avaliacaoSeminovo;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of BUSCAR_AVALIACAO_SEMINOVO: a page of appraisals, how many there are in all, whether
 * the user may include requests from the device and whether the user appraises.
 */
public class BuscarAvaliacaoSeminovoResposta extends RespostaServico {

    private final List<AvaliacaoSeminovo> avaliacoesSeminovos = new ArrayList<AvaliacaoSeminovo>();
    private final int totalRegistros;
    private final boolean incluirPedidoMobile;
    private final boolean usuarioAvaliador;

    public BuscarAvaliacaoSeminovoResposta(JSONObject o) throws JSONException {
        super(o.getJSONObject("Resposta"));
        JSONArray lista = o.optJSONArray("AvaliacoesSeminovos");
        for (int i = 0; lista != null && i < lista.length(); i++) {
            avaliacoesSeminovos.add(new AvaliacaoSeminovo(lista.getJSONObject(i)));
        }
        totalRegistros = o.optInt("TotalRegistros");
        incluirPedidoMobile = o.optBoolean("IncluirPedidoMobile");
        usuarioAvaliador = o.optBoolean("UsuarioAvaliador");
    }

    /** An ArrayList, which the list screen casts it to. */
    public List<AvaliacaoSeminovo> getAvaliacoesSeminovos() { return avaliacoesSeminovos; }
    public int getTotalRegistros() { return totalRegistros; }
    public boolean isIncluirPedidoMobile() { return incluirPedidoMobile; }
    public boolean isUsuarioAvaliador() { return usuarioAvaliador; }
}
