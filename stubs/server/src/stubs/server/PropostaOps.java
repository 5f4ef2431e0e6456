// Proposal-approval operations of the server stand-in: the branch's sale proposals waiting for a
// decision (or one proposal's detail, with its totals), and the decision on one.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PropostaOps {

    private static final String PENDENTE = "Pendente";

    static void register(StubServer s) {
        s.on("/Services/AprovacaoProposta.dll/carregarPropostas", (req, ex) -> {
            String codigo = LoginOps.text(req, "CodigoProposta");
            JsonArray propostas = new JsonArray();
            for (JsonObject p : doFilial(s, req)) {
                if (codigo.isEmpty() && PENDENTE.equals(p.get("Situacao").getAsString()))
                    propostas.add(resumo(p));
                else if (codigo.equals(p.get("CodigoProposta").getAsString()))
                    propostas.add(detalhe(p));
            }
            JsonObject reply = !codigo.isEmpty() && propostas.size() == 0
                    ? StubServer.resposta(1, "Proposta " + codigo + " não encontrada.") : StubServer.resposta(0);
            reply.add("Propostas", propostas);
            return reply;
        });
        s.on("/Services/AprovacaoProposta.dll/aprovarRejeitarProposta", (req, ex) -> {
            String codigo = LoginOps.text(req, "CodigoProposta");
            for (JsonObject p : doFilial(s, req)) {
                if (!codigo.equals(p.get("CodigoProposta").getAsString())) continue;
                String situacao = p.get("Situacao").getAsString();
                if (!PENDENTE.equals(situacao))
                    return StubServer.resposta(1, "A proposta " + codigo + " já foi decidida por outro usuário (" + situacao + ").");
                p.addProperty("Situacao", req.get("Decisao").getAsBoolean() ? "Aprovada"
                        : req.get("Renegociar").getAsBoolean() ? "Renegociar" : "Rejeitada");
                p.addProperty("CodigoUsuarioDecisao", LoginOps.text(req, "CodigoUsuario"));
                return StubServer.resposta(0);
            }
            return StubServer.resposta(1, "Proposta " + codigo + " não encontrada.");
        });
    }

    /** The proposals of the branch named in the request's Filial. */
    private static java.util.List<JsonObject> doFilial(StubServer s, JsonObject req) {
        String filial = req.getAsJsonObject("Filial").get("CodigoFilial").getAsString();
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : s.table("propostas"))
            if (e.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject resumo(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String c : new String[]{"CodigoProposta", "DataProposta", "NomeVendedor", "NomeCliente", "Veiculo", "ValorVenda"})
            o.add(c, p.get(c));
        return o;
    }

    /** The whole proposal with its totals; "-" items count against. */
    private static JsonObject detalhe(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("TotalAcessorios", soma(p, "Acessorios", null, "ValorAcessorio"));
        o.addProperty("TotalCustosPresente", soma(p, "Custos", "SinalCusto", "ValorPresente"));
        o.addProperty("TotalCustosHistorico", soma(p, "Custos", "SinalCusto", "ValorHistorico"));
        o.addProperty("TotalOutras", soma(p, "OutrasReceitasDespesas", "SinalOutras", "ValorOutras"));
        return o;
    }

    private static double soma(JsonObject p, String lista, String sinal, String valor) {
        double total = 0;
        for (JsonElement e : p.getAsJsonArray(lista)) {
            JsonObject i = e.getAsJsonObject();
            boolean menos = sinal != null && "-".equals(i.get(sinal).getAsString());
            total += (menos ? -1 : 1) * i.get(valor).getAsDouble();
        }
        return total;
    }
}
