// Work-order operations of the server stand-in: a work order in detail (CARREGAR_OS), its items'
// values and totals computed from the seed (data/ordens_servico.json).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

class OrdemServicoOps {

    static final Locale BR = new Locale("pt", "BR");

    static void register(StubServer s) {
        s.on("/Services/ValorizacaoOs.dll/carregarOs", (req, ex) -> {
            JsonObject os = ordem(s, req.getAsJsonObject("Filial").get("CodigoFilial").getAsString(),
                    LoginOps.text(req, "CodigoOs"));
            if (os == null) return StubServer.resposta(1, "Ordem de serviço não encontrada.");
            JsonObject d = new JsonObject();
            d.addProperty("DataEmissao", LocalDateTime.parse(os.get("DataEmissao").getAsString())
                    .format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            d.add("TelefoneCliente", os.get("TelefoneCliente"));
            d.add("EnderecoCliente", os.get("EnderecoCliente"));
            double franquia = os.get("ValorFranquia").getAsDouble();
            double icms = total(os, "Pecas") * os.get("AliquotaIcmsRetido").getAsDouble() / 100;
            d.add("Franquia", linha("Franquia", 0, 0, franquia));
            d.add("IcmsRetido", linha("ICMS retido", 0, icms, icms));
            JsonArray reclamacoes = new JsonArray();
            for (JsonElement e : os.getAsJsonArray("Reclamacoes")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                for (String tipo : new String[]{"Pecas", "Servicos"}) {
                    JsonArray itens = new JsonArray();
                    for (JsonElement i : r.getAsJsonArray(tipo)) itens.add(item(i.getAsJsonObject()));
                    r.add(tipo, itens);
                }
                reclamacoes.add(r);
            }
            d.add("Reclamacoes", reclamacoes);
            JsonObject reply = StubServer.resposta(0);
            reply.add("OrdemServicoDetalhada", d);
            return reply;
        });
    }

    /** The work order numbered nroOs, of the branch (any branch when null); null if none. */
    static JsonObject ordem(StubServer s, String filial, String nroOs) {
        for (JsonElement e : s.table("ordens_servico")) {
            JsonObject os = e.getAsJsonObject();
            if (os.get("NroOs").getAsString().equals(nroOs)
                    && (filial == null || os.get("CodigoFilial").getAsString().equals(filial))) return os;
        }
        return null;
    }

    /**
     * An item's discount, tax and total: the gross (quantity × unit price) less the discount
     * percentage is the total, the tax its rate (AliquotaImposto) included in it.
     */
    static double[] valores(JsonObject i) {
        double bruto = i.get("Quantidade").getAsDouble() * i.get("ValorUnitario").getAsDouble();
        double desconto = bruto * i.get("PorcentagemDesconto").getAsDouble() / 100;
        return new double[]{desconto, (bruto - desconto) * i.get("AliquotaImposto").getAsDouble() / 100, bruto - desconto};
    }

    /** An item as the app reads it: every value as text with a decimal comma. */
    static JsonObject item(JsonObject i) {
        double[] v = valores(i);
        JsonObject o = new JsonObject();
        for (String c : new String[]{"Codigo", "Descricao", "Data", "Solicitante"}) o.add(c, i.get(c));
        for (String c : new String[]{"Quantidade", "ValorUnitario", "PorcentagemDesconto"}) o.addProperty(c, valor(i.get(c).getAsDouble()));
        o.addProperty("ValorDesconto", valor(v[0]));
        o.addProperty("ValorImposto", valor(v[1]));
        o.addProperty("TotalItem", valor(v[2]));
        return o;
    }

    /** The sum of the totals of the order's parts ("Pecas"), services ("Servicos") or both (null). */
    static double total(JsonObject os, String tipo) {
        double total = 0;
        for (JsonElement r : os.getAsJsonArray("Reclamacoes"))
            for (String t : new String[]{"Pecas", "Servicos"})
                if (tipo == null || tipo.equals(t))
                    for (JsonElement i : r.getAsJsonObject().getAsJsonArray(t)) total += valores(i.getAsJsonObject())[2];
        return total;
    }

    private static JsonObject linha(String descricao, double desconto, double imposto, double total) {
        JsonObject o = new JsonObject();
        for (String c : new String[]{"Codigo", "Data", "Solicitante"}) o.addProperty(c, "");
        o.addProperty("Descricao", descricao);
        o.addProperty("Quantidade", valor(1));
        o.addProperty("ValorUnitario", valor(total));
        o.addProperty("PorcentagemDesconto", valor(0));
        o.addProperty("ValorDesconto", valor(desconto));
        o.addProperty("ValorImposto", valor(imposto));
        o.addProperty("TotalItem", valor(total));
        return o;
    }

    static String valor(double v) {
        return String.format(BR, "%.2f", v);
    }
}
