// Report operations of the server stand-in: a branch's consultants, and each chart of the report
// screen computed from the workshop visits (relatorio_passagens: branch, consultant, date, whether
// scheduled, the vehicle's year, and the services offered, each with its value, whether it was
// sold, why not, and its parts) that the filter's period, branch and consultant select.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

class RelatorioOps {

    private static final String P = "/LinxDMS/Mobile/";

    static void register(StubServer s) {
        // The consultants' path names the company and branch: one path for each branch of a user.
        for (JsonElement u : s.table("usuarios"))
            for (JsonElement f : u.getAsJsonObject().getAsJsonArray("Filiais")) {
                String[] filial = f.getAsJsonObject().get("CodigoFilial").getAsString().split("\\.");
                s.on(P + "ObterConsultores/" + filial[0] + "/" + filial[1], (req, ex) -> {
                    JsonArray out = new JsonArray();
                    for (JsonElement c : s.table("relatorio_consultores"))
                        if (c.getAsJsonObject().get("Empresa").getAsString().equals(filial[0])
                                && c.getAsJsonObject().get("Revenda").getAsString().equals(filial[1])) out.add(c);
                    return out;
                });
            }
        // The conversion rate leaves the revisions out, as the chart says.
        s.on(P + "ObterTaxaConversao", (req, ex) -> conversao(semRevisao(servicos(s, req))));
        s.on(P + "ObterHistoricoTaxaConversao", (req, ex) -> {
            JsonArray out = new JsonArray();
            agrupa(semRevisao(servicos(s, req)), v -> v.get("Semana").getAsInt()).forEach((semana, l) -> {
                JsonObject h = new JsonObject();
                h.addProperty("Semana", semana);
                h.addProperty("TaxaConversao", conversao(l));
                out.add(h);
            });
            return out;
        });
        s.on(P + "ObterConversaoPorRevisao", (req, ex) -> {
            List<JsonObject> revisoes = servicos(s, req);
            revisoes.removeIf(v -> !v.get("Tipo").getAsString().equals("Revisão"));
            return conversaoPor(revisoes, v -> v.get("Descricao").getAsString());
        });
        s.on(P + "ObterConversaoTempo", (req, ex) -> conversaoPor(servicos(s, req), v -> {
            int idade = v.get("Idade").getAsInt();
            return idade <= 3 ? "Até 3 anos" : idade <= 6 ? "De 4 a 6 anos" : "Mais de 6 anos";
        }));
        s.on(P + "ObterConversaoTipoCampanhaTop5", (req, ex) -> {
            List<JsonObject> campanhas = servicos(s, req);
            campanhas.removeIf(v -> !v.get("Tipo").getAsString().equals("Campanha"));
            return maiores(conversaoPor(campanhas, v -> v.get("Descricao").getAsString()), "Percentual", 5);
        });
        s.on(P + "ObterConversaoLembreteNovaPassagem", (req, ex) -> conversaoPor(servicos(s, req),
                v -> v.has("Lembrete") && v.get("Lembrete").getAsBoolean() ? "Lembrete" : "Nova passagem"));
        s.on(P + "ObterFaturamento", (req, ex) -> {
            double potencial = 0, realizado = 0;
            for (JsonObject v : servicos(s, req)) {
                potencial += v.get("Valor").getAsDouble();
                if (v.get("Vendido").getAsBoolean()) realizado += v.get("Valor").getAsDouble();
            }
            JsonObject out = new JsonObject();
            out.addProperty("VlrPotencial", potencial);
            out.addProperty("VlrRealizado", realizado);
            return out;
        });
        s.on(P + "ObterPassagem", (req, ex) -> {
            List<JsonObject> passagens = passagens(s, req);
            int agendadas = 0;
            for (JsonObject p : passagens) if (p.get("Agendada").getAsBoolean()) agendadas++;
            JsonObject out = new JsonObject();
            out.addProperty("AgendadaPorc", percentual(agendadas, passagens.size()));
            out.addProperty("NaoAgendadaPorc", percentual(passagens.size() - agendadas, passagens.size()));
            return out;
        });
        s.on(P + "ObterHistoricoPerformance", (req, ex) -> {
            JsonArray out = new JsonArray();
            agrupa(passagens(s, req), p -> p.get("Semana").getAsInt()).forEach((semana, l) -> {
                double faturamento = 0;
                for (JsonObject p : l)
                    for (JsonElement v : p.getAsJsonArray("Servicos"))
                        if (v.getAsJsonObject().get("Vendido").getAsBoolean()) faturamento += v.getAsJsonObject().get("Valor").getAsDouble();
                JsonObject h = new JsonObject();
                h.addProperty("Semana", semana);
                h.addProperty("QntPassagens", l.size());
                h.addProperty("TotalFaturamento", faturamento);
                out.add(h);
            });
            return out;
        });
        s.on(P + "ObterMotivosNaoCompra", (req, ex) -> participacao(naoVendidos(s, req), "Motivo"));
        s.on(P + "ObterMotivosNaoCompraPorCategoria", (req, ex) -> participacao(naoVendidos(s, req), "Categoria"));
        s.on(P + "ObterPecasNaoVendidas", (req, ex) -> pecasNaoVendidas(s, req));
        s.on(P + "ObterPecasNaoVendidasTop3", (req, ex) -> {
            JsonArray pecas = pecasNaoVendidas(s, req), out = new JsonArray();
            int total = 0;
            for (JsonElement p : pecas) total += p.getAsJsonObject().get("Quantidade").getAsInt();
            for (int i = 0; i < Math.min(3, pecas.size()); i++) {
                JsonObject p = pecas.get(i).getAsJsonObject();
                out.add(item(p.get("Descricao").getAsString(), percentual(p.get("Quantidade").getAsInt(), total)));
            }
            return out;
        });
    }

    /** The visits of the filter's company, branch ("" all), consultant ("" all) and period (M/d/yyyy). */
    private static List<JsonObject> passagens(StubServer s, JsonObject f) {
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("M/d/yyyy");
        LocalDate inicio = LocalDate.parse(f.get("DtaInicio").getAsString(), formato);
        LocalDate fim = LocalDate.parse(f.get("DtaFinal").getAsString(), formato);
        String revenda = LoginOps.text(f, "Revendas"), consultor = LoginOps.text(f, "ConsultorTecnico");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("relatorio_passagens")) {
            JsonObject p = e.getAsJsonObject();
            LocalDate data = LocalDate.parse(p.get("Data").getAsString());
            if (p.get("Empresa").getAsInt() == f.get("Empresa").getAsInt()
                    && (revenda.isEmpty() || p.get("Revenda").getAsString().equals(revenda))
                    && (consultor.isEmpty() || p.get("Consultor").getAsString().equals(consultor))
                    && !data.isBefore(inicio) && !data.isAfter(fim)) {
                p = p.deepCopy();
                p.addProperty("Semana", ChronoUnit.DAYS.between(inicio, data) / 7 + 1);
                out.add(p);
            }
        }
        return out;
    }

    /** The services offered on those visits, each with its visit's week in the period and the vehicle's age. */
    private static List<JsonObject> servicos(StubServer s, JsonObject f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : passagens(s, f))
            for (JsonElement e : p.getAsJsonArray("Servicos")) {
                JsonObject v = e.getAsJsonObject();
                v.add("Semana", p.get("Semana"));
                v.addProperty("Idade", Integer.parseInt(p.get("Data").getAsString().substring(0, 4))
                        - p.get("AnoVeiculo").getAsInt());
                out.add(v);
            }
        return out;
    }

    private static List<JsonObject> semRevisao(List<JsonObject> servicos) {
        servicos.removeIf(v -> v.get("Tipo").getAsString().equals("Revisão"));
        return servicos;
    }

    private static List<JsonObject> naoVendidos(StubServer s, JsonObject f) {
        List<JsonObject> out = servicos(s, f);
        out.removeIf(v -> v.get("Vendido").getAsBoolean());
        return out;
    }

    private static <K extends Comparable<K>> Map<K, List<JsonObject>> agrupa(List<JsonObject> l, Function<JsonObject, K> chave) {
        Map<K, List<JsonObject>> grupos = new TreeMap<>();
        for (JsonObject v : l) grupos.computeIfAbsent(chave.apply(v), k -> new ArrayList<>()).add(v);
        return grupos;
    }

    /** The percentage of the services that were sold. */
    private static double conversao(List<JsonObject> servicos) {
        return percentual((int) servicos.stream().filter(v -> v.get("Vendido").getAsBoolean()).count(), servicos.size());
    }

    /** The conversion of each group of services, in the groups' order. */
    private static JsonArray conversaoPor(List<JsonObject> servicos, Function<JsonObject, String> grupo) {
        JsonArray out = new JsonArray();
        agrupa(servicos, grupo).forEach((descricao, l) -> out.add(item(descricao, conversao(l))));
        return out;
    }

    /** The share of each value of the field among the services, the largest first. */
    private static JsonArray participacao(List<JsonObject> servicos, String campo) {
        JsonArray out = new JsonArray();
        agrupa(servicos, v -> v.get(campo).getAsString())
                .forEach((descricao, l) -> out.add(item(descricao, percentual(l.size(), servicos.size()))));
        return maiores(out, "Percentual", out.size());
    }

    /** The parts of the services not sold, their quantities summed, the largest first. */
    private static JsonArray pecasNaoVendidas(StubServer s, JsonObject f) {
        Map<String, Integer> quantidades = new TreeMap<>();
        for (JsonObject v : naoVendidos(s, f))
            for (JsonElement e : v.getAsJsonArray("Pecas"))
                quantidades.merge(e.getAsJsonObject().get("Descricao").getAsString(),
                        e.getAsJsonObject().get("Quantidade").getAsInt(), Integer::sum);
        JsonArray out = new JsonArray();
        quantidades.forEach((descricao, quantidade) -> {
            JsonObject p = new JsonObject();
            p.addProperty("Descricao", descricao);
            p.addProperty("Quantidade", quantidade);
            out.add(p);
        });
        return maiores(out, "Quantidade", out.size());
    }

    /** The first n items by the field, largest first (ties keep their order). */
    private static JsonArray maiores(JsonArray itens, String campo, int n) {
        JsonArray out = new JsonArray();
        itens.asList().stream().sorted(Comparator.comparingDouble(e -> -e.getAsJsonObject().get(campo).getAsDouble()))
                .limit(n).forEach(out::add);
        return out;
    }

    private static JsonObject item(String descricao, double percentual) {
        JsonObject o = new JsonObject();
        o.addProperty("Descricao", descricao);
        o.addProperty("Percentual", percentual);
        return o;
    }

    /** parte of total in percent, to one decimal (0 when there is no total). */
    private static double percentual(int parte, int total) {
        return total == 0 ? 0 : Math.round(parte * 1000.0 / total) / 10.0;
    }
}
