// Discount-approval operations of the server stand-in: search requests, their items, decisions,
// and the requests still pending for an approving user.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class DescontoOps {

    private static final String[] CAMPOS = {"CodigoOs", "NomeCliente", "Placa", "Veiculo", "Solicitante"};

    static void register(StubServer s) {
        s.on("/Services/AprovacaoDescontoOs.dll/buscarDescontosOs", (req, ex) -> {
            JsonArray found = new JsonArray();
            for (JsonObject d : doFilial(s, req))
                if (contem(d, req, "CodigoOs") && contem(d, req, "NomeCliente") && contem(d, req, "Placa")
                        && contem(d, req, "Solicitante"))
                    found.add(copia(d, CAMPOS));
            boolean filtrou = false;
            for (String c : new String[]{"CodigoOs", "NomeCliente", "Placa", "Solicitante"})
                filtrou |= !LoginOps.text(req, c).isEmpty();
            JsonObject reply = filtrou && found.size() == 0
                    ? StubServer.resposta(1, "Nenhuma solicitação de desconto encontrada.") : StubServer.resposta(0);
            reply.add("Descontos", found);
            return reply;
        });
        s.on("/Services/AprovacaoDescontoOs.dll/buscarItensDescontoOs", (req, ex) -> {
            JsonArray itens = new JsonArray();
            for (JsonObject d : doFilial(s, req))
                if (d.get("CodigoOs").getAsString().equals(LoginOps.text(req, "CodigoOs")))
                    for (JsonElement i : d.getAsJsonArray("Itens")) itens.add(item(d, i.getAsJsonObject()));
            JsonObject reply = StubServer.resposta(0);
            reply.add("ItensDesconto", itens);
            return reply;
        });
        s.on("/Services/ValorizacaoOs.dll/aprovarRejeitarDesconto", (req, ex) -> {
            for (JsonElement e : s.table("descontos")) {
                JsonObject d = e.getAsJsonObject();
                if (!d.get("CodigoFilial").getAsString().equals(LoginOps.text(req, "CodigoFilial"))
                        || !d.get("CodigoOs").getAsString().equals(LoginOps.text(req, "CodigoOs"))) continue;
                for (JsonElement i : d.getAsJsonArray("Itens")) {
                    JsonObject item = i.getAsJsonObject();
                    if (item.get("Sequencia").getAsInt() != req.get("Sequencia").getAsInt()) continue;
                    if (item.has("Aprovado"))
                        return StubServer.resposta(1, "Este item de desconto já foi decidido.");
                    for (String c : new String[]{"Aprovado", "ObservacaoVolta", "TaxaAprovadoPeca", "ValorAprovadoPeca",
                            "TaxaAprovadoMaoObra", "ValorAprovadoMaoObra"})
                        item.add(c, req.get(c));
                    return StubServer.resposta(0);
                }
            }
            return StubServer.resposta(1, "Item de desconto não encontrado.");
        });
        s.on("/Services/ValorizacaoOs.dll/buscarDescontosPendentes", (req, ex) -> {
            JsonArray pendentes = new JsonArray();
            for (JsonObject d : doFilial(s, req)) {
                boolean pendente = false;
                for (JsonElement i : d.getAsJsonArray("Itens")) pendente |= !i.getAsJsonObject().has("Aprovado");
                // The closing screen asks for an order's pending requests (CodigoOs), the service for the approver's.
                if (pendente && (req.has("CodigoOs") ? d.get("CodigoOs").getAsString().equals(LoginOps.text(req, "CodigoOs"))
                        : d.get("UsuarioAprovador").getAsString().equals(LoginOps.text(req, "CodigoUsuario"))))
                    pendentes.add(copia(d, "CodigoAprovacao", "CodigoFilial", "CodigoOs", "NomeCliente", "Veiculo",
                            "Placa", "NomeConsultor", "DataEmissaoOS"));
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("Aprovacoes", pendentes);
            return reply;
        });
    }

    /** The requests of the branch named in the request's Filial. */
    private static java.util.List<JsonObject> doFilial(StubServer s, JsonObject req) {
        String filial = req.getAsJsonObject("Filial").get("CodigoFilial").getAsString();
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : s.table("descontos"))
            if (e.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial)) out.add(e.getAsJsonObject());
        return out;
    }

    private static boolean contem(JsonObject d, JsonObject req, String campo) {
        String filtro = LoginOps.text(req, campo).trim().toLowerCase();
        return d.get(campo).getAsString().toLowerCase().contains(filtro);
    }

    private static JsonObject copia(JsonObject d, String... campos) {
        JsonObject o = new JsonObject();
        for (String c : campos) o.add(c, d.get(c));
        return o;
    }

    /** An item as the app reads it: undecided items carry no approved values yet. */
    private static JsonObject item(JsonObject d, JsonObject i) {
        JsonObject o = i.deepCopy();
        o.add("CodigoFilial", d.get("CodigoFilial"));
        o.add("CodigoOs", d.get("CodigoOs"));
        for (String c : new String[]{"TaxaAprovadoPeca", "ValorAprovadoPeca", "TaxaAprovadoMaoObra", "ValorAprovadoMaoObra"})
            if (!o.has(c)) o.addProperty(c, 0);
        if (!o.has("Aprovado")) o.addProperty("Aprovado", false);
        if (!o.has("ObservacaoVolta")) o.addProperty("ObservacaoVolta", "");
        return o;
    }
}
