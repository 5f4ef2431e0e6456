// Quality-control operations of the server stand-in: the work orders to inspect, their requests
// and checklists (data/cq.json) with the answers stored (data/cq_respostas.json), the panel, the
// history, the rework report computed from the answers, and the requests' media (data/cq_midias.json).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ControleQualidadeOps {

    private static final String CQ = "/LinxDms/controlequalidade/";
    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    static void register(StubServer s) {
        JsonObject cq = s.data.get("cq").getAsJsonObject();
        // The branch comes in the path: .../ObterListaOSControleQualidade/<empresa>/<revenda>.
        s.on("/LinxDMS/Oficina/OfiControleDeQualidade/ObterListaOSControleQualidade", (req, ex) -> {
            String[] p = ex.getRequestURI().getPath().split("/");
            JsonArray out = new JsonArray();
            for (JsonObject os : ordens(s, p[p.length - 2] + "." + p[p.length - 1])) {
                String estado = estado(s, cq, os);
                boolean nok = false;
                for (JsonObject item : itens(cq, os)) {
                    JsonObject r = atual(s, os, item);
                    nok |= r != null && !resolvido(r);
                }
                if (!LoginOps.text(req, "CodigoOs").isEmpty() && !LoginOps.text(req, "CodigoOs").equals(os.get("NroOs").getAsString())
                        || !contem(os, "Cliente", req, "NomeCliente") || !contem(os, "Placa", req, "Placa") || !contem(os, "Chassi", req, "Chassi")
                        || req.get("OsAtrasada").getAsBoolean() && !estado.equals("Atrasado")
                        || req.get("OsRR").getAsBoolean() && !os.get("VeiculoRR").getAsString().equals("S")) continue;
                JsonObject o = copia(os, "Cliente", "NroOs", "DataEmissao", "DataEntrega", "Consultor", "Chassi", "Placa",
                        "AnoFabricacao", "AnoModelo", "Modelo", "VeiculoRR");
                o.addProperty("Total", String.format(java.util.Locale.US, "%.2f", OrdemServicoOps.total(os, null)));
                o.addProperty("VeiculoAtrasado", estado.equals("Atrasado") ? "S" : "N");
                o.addProperty("VeiculoNOK", estado.equals("Concluído") ? estado : nok ? "NOK" : estado.equals("Atrasado") ? estado : "");
                o.addProperty("VeiculoProdutivoNOK", retrabalhos(s, os) > 0 ? "S" : "N");
                out.add(o);
            }
            return out;
        });
        s.on(CQ + "obterListaOSPainel", (req, ex) -> {
            LocalDateTime ini = data(req.get("dataInicio")), fim = data(req.get("dataFim")).plusDays(1);
            String campo = req.get("porDataEntrega").getAsBoolean() ? "DataEntrega" : "DataEmissao";
            JsonArray out = new JsonArray();
            for (JsonObject os : ordens(s, filial(req))) {
                LocalDateTime d = quando(os, campo);
                if (d.isBefore(ini) || !d.isBefore(fim)) continue;
                JsonObject o = copia(os, "nroOs=NroOs", "contato=Contato", "cliente=Cliente", "situacaoLavagem=SituacaoLavagem",
                        "qtdRetrabalhoLavagem=QtdRetrabalhoLavagem");
                o.addProperty("situacaoOS", os.get("Status").getAsString().equals("A") ? "Aberta" : "Encerrada");
                o.addProperty("situacaoCQ", estado(s, cq, os));
                o.addProperty("qtdRetrabalho", retrabalhos(s, os));
                out.add(o);
            }
            return out;
        });
        s.on(CQ + "obterListaRespostasChecklist", (req, ex) -> {
            JsonObject os = ordem(s, req);
            JsonObject out = new JsonObject();
            for (String lista : new String[]{"solicitacoes", "revisao", "cortesia", "lavagem"}) out.add(lista, new JsonArray());
            for (JsonObject item : itens(cq, os)) {
                JsonObject r = atual(s, os, item), o = r == null ? new JsonObject() : copia(r, "situacao=Situacao", "observacao=Observacao");
                o.add("descricao", item.get("Descricao"));
                String tipo = item.get("Tipo").getAsString();
                out.getAsJsonArray(tipo.equals("S") ? "solicitacoes" : tipo.equals("R") ? "revisao" : "cortesia").add(o);
            }
            for (JsonElement l : os.getAsJsonArray("Lavagem"))
                out.getAsJsonArray("lavagem").add(copia(l.getAsJsonObject(), "descricao=Descricao", "situacao=Situacao"));
            return out;
        });
        // Every answer to the items of the customer's work orders in the company.
        s.on(CQ + "consultarHistorico", (req, ex) -> {
            String contato = req.has("contato") ? req.get("contato").getAsString() : ordem(s, req).get("Contato").getAsString();
            JsonArray out = new JsonArray();
            for (JsonObject os : ordens(s, req.get("empresa").getAsString() + "."))
                if (os.get("Contato").getAsString().equals(contato))
                    for (JsonObject item : itens(cq, os)) {
                        JsonArray respostas = new JsonArray();
                        for (JsonObject r : respostas(s, os, item)) respostas.add(checklist(s, r));
                        if (respostas.size() == 0) continue;
                        JsonObject o = copia(item, "descricao=Descricao");
                        o.add("nroOs", os.get("NroOs"));
                        o.add("respostas", respostas);
                        out.add(o);
                    }
            return out;
        });
        // The control starts with the first answer and ends when every item is settled.
        s.on(CQ + "carregarDadosOS", (req, ex) -> {
            JsonObject os = ordem(s, req);
            List<JsonObject> respostas = respostas(s, os, null);
            JsonObject dados = copia(os, "contato=Contato", "km=Km", "prisma=Prisma", "corPrisma=CorPrisma");
            if (!respostas.isEmpty()) {
                dados.addProperty("usuarioInicioCQ", nome(s.table("usuarios"), "CodigoUsuario", respostas.get(0).get("Usuario"), "NomeUsuario"));
                dados.addProperty("dtaInicioCQFormatada", quando(respostas.get(0), "Data").format(DATA_HORA));
            }
            if (estado(s, cq, os).equals("Concluído")) {
                LocalDateTime fim = LocalDateTime.MIN;
                for (JsonObject r : respostas) if (quando(r, "Data").isAfter(fim)) fim = quando(r, "Data");
                dados.addProperty("dtaFinalCQFormatada", fim.format(DATA_HORA));
            }
            JsonArray solicitacoes = new JsonArray();
            for (JsonObject item : itens(cq, os)) {
                if (!item.get("Tipo").getAsString().equals("S")) continue;
                JsonObject o = copia(item, "nroSolicitacao=NroSolicitacao", "desSolicitacao=Descricao"), r = atual(s, os, item);
                if (r != null) o.add("situacao", r.get("Situacao"));
                solicitacoes.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("dadosOS", dados);
            out.add("solicitacoes", solicitacoes);
            return out;
        });
        // The revision checklist applies to orders with a revision, asked for with the order's customer.
        s.on(CQ + "obterChecklistRevisao", (req, ex) -> {
            JsonObject os = ordem(s, req);
            return checklist(s, cq, os, "R", req.has("contato") && req.get("contato").getAsString().equals(os.get("Contato").getAsString()));
        });
        s.on(CQ + "obterChecklistCortesia", (req, ex) -> checklist(s, cq, OrdemServicoOps.ordem(s, null, LoginOps.text(req, "nroOs")), "C", true));
        s.on(CQ + "obterRespostaChecklist", (req, ex) -> {
            JsonObject os = ordem(s, req), r = atual(s, os, copia(req, "NroSolicitacao=nroSolicitacao", "IdPergunta=id")), out = new JsonObject();
            if (r != null) out.add("checklistCQ", checklist(s, r));
            out.addProperty("permiteAlterar", !estado(s, cq, os).equals("Concluído"));
            out.addProperty("osEncerrada", os.get("Status").getAsString().equals("A") ? "N" : "S");
            out.add("permiteOsEncerrada", cq.get("PermiteOsEncerrada"));
            return out;
        });
        // Each answer is kept, numbered; the latest of an item is its current one.
        s.on(CQ + "gravarRespostaChecklist", (req, ex) -> {
            JsonObject os = ordem(s, req), r = copia(req, "NroSolicitacao=nroSolicitacao", "IdPergunta=id", "Situacao=situacao",
                    "Observacao=observacao", "AjusteFeito=ajusteFeito", "Usuario=usuarioCQ", "MotivoRetrabalho=motivoRetrabalho", "Mecanico=mecanico");
            JsonArray tabela = s.table("cq_respostas");
            r.addProperty("IdResposta", tabela.size() == 0 ? 1 : tabela.get(tabela.size() - 1).getAsJsonObject().get("IdResposta").getAsInt() + 1);
            r.add("NroOs", os.get("NroOs"));
            r.addProperty("Data", data(req.get("dtaRealizacao")).withNano(0).toString());
            tabela.add(r);
            return "";
        });
        s.on(CQ + "obterOpcoesMotivoRetrabalho", (req, ex) -> {
            JsonArray out = new JsonArray();
            for (JsonElement m : cq.getAsJsonArray("MotivosRetrabalho"))
                out.add(copia(m.getAsJsonObject(), "codigo=Codigo", "descricao=Descricao"));
            return out;
        });
        s.on(CQ + "obterListaMecanicos", (req, ex) -> {
            JsonArray out = new JsonArray();
            for (JsonElement m : cq.getAsJsonArray("Mecanicos"))
                if (m.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial(req)))
                    out.add(copia(m.getAsJsonObject(), "id=Id", "nome=Nome"));
            return out;
        });
        s.on(CQ + "consultarPecasServicos", (req, ex) -> {
            JsonArray out = new JsonArray();
            for (JsonElement r : ordem(s, req).getAsJsonArray("Reclamacoes"))
                for (String tipo : new String[]{"Pecas", "Servicos"})
                    for (JsonElement e : r.getAsJsonObject().getAsJsonArray(tipo)) {
                        JsonObject i = e.getAsJsonObject(), o = copia(i, "item=Codigo", "descricao=Descricao");
                        o.addProperty("tipo", tipo.equals("Pecas") ? "Peça" : "Serviço");
                        o.addProperty("quantidadeFormatada", OrdemServicoOps.valor(i.get("Quantidade").getAsDouble()));
                        out.add(o);
                    }
            return out;
        });
        // Rework index: the share of the work orders answered in the period that had a rework
        // (an answer with its adjustment made) in it; the period before is as long.
        s.on(CQ + "obterIndiceRetrabalho", (req, ex) -> {
            LocalDateTime ini = data(req.get("dataInicio")), fim = data(req.get("dataFim")).plusDays(1);
            long dias = ChronoUnit.DAYS.between(ini, fim);
            JsonObject out = new JsonObject();
            out.addProperty("indiceRetrabalho", indice(noPeriodo(s, req, ini, fim)));
            out.addProperty("indiceRetrabalhoPeriodoAnterior", indice(noPeriodo(s, req, ini.minusDays(dias), ini)));
            return out;
        });
        s.on(CQ + "obterMotivoRetrabalho", (req, ex) -> {
            Map<String, Integer> totais = new LinkedHashMap<>();
            JsonArray detalhes = new JsonArray(), motivos = new JsonArray();
            for (JsonObject r : noPeriodo(s, req, data(req.get("dataInicio")), data(req.get("dataFim")).plusDays(1))) {
                if (!r.get("AjusteFeito").getAsString().equals("S")) continue;
                String motivo = nome(cq.getAsJsonArray("MotivosRetrabalho"), "Codigo", r.get("MotivoRetrabalho"), "Descricao");
                totais.merge(motivo, 1, Integer::sum);
                JsonObject d = new JsonObject();
                d.add("nroOs", r.get("NroOs"));
                d.addProperty("produtivo", nome(cq.getAsJsonArray("Mecanicos"), "Id", r.get("Mecanico"), "Nome"));
                d.addProperty("descricao", motivo);
                detalhes.add(d);
            }
            totais.forEach((motivo, total) -> {
                JsonObject m = new JsonObject();
                m.addProperty("descricao", motivo);
                m.addProperty("total", total);
                motivos.add(m);
            });
            JsonObject out = new JsonObject();
            out.add("motivosRetrabalho", motivos);
            out.add("detalhesMotivosRetrabalho", detalhes);
            return out;
        });
        s.on("/LinxDms/midiasolicitacao/obterListaMidiaSolicitacao", (req, ex) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("cq_midias")) {
                JsonObject m = e.getAsJsonObject();
                if (!m.get("CodigoFilial").getAsString().equals(LoginOps.text(req, "codigoEmpresa") + "." + LoginOps.text(req, "codigoFilial"))
                        || !m.get("Contato").getAsString().equals(LoginOps.text(req, "contato"))
                        || !m.get("NroSolicitacao").getAsString().equals(LoginOps.text(req, "solicitacao"))) continue;
                out.add(midia(m, false));
            }
            return out;
        });
        s.on("/LinxDms/midiasolicitacao/obterMidiaSolicitacao", (req, ex) -> {
            for (JsonElement e : s.table("cq_midias"))
                if (e.getAsJsonObject().get("IdFoto").getAsString().equals(LoginOps.text(req, "idFoto"))) return midia(e.getAsJsonObject(), true);
            throw new IllegalArgumentException("Mídia não encontrada.");
        });
        // A new medium (idFoto 0) is numbered after the last one; an empty content keeps the stored one.
        s.on("/LinxDms/midiasolicitacao/gravarMidiaSolicitacao", (req, ex) -> {
            JsonObject a = req.getAsJsonObject("arquivo"), m = null;
            long ultimo = 0;
            for (JsonElement e : s.table("cq_midias")) {
                ultimo = Math.max(ultimo, e.getAsJsonObject().get("IdFoto").getAsLong());
                if (e.getAsJsonObject().get("IdFoto").getAsLong() == a.get("idFoto").getAsLong()) m = e.getAsJsonObject();
            }
            if (m == null && a.get("idFoto").getAsLong() != 0) throw new IllegalArgumentException("Mídia não encontrada.");
            if (m == null) {
                m = new JsonObject();
                m.addProperty("IdFoto", ultimo + 1);
                m.addProperty("CodigoFilial", LoginOps.text(req, "codigoEmpresa") + "." + LoginOps.text(req, "codigoFilial"));
                m.add("Contato", req.get("contato"));
                m.add("NroSolicitacao", req.get("solicitacao"));
                s.table("cq_midias").add(m);
            }
            m.add("Descricao", a.get("descricao"));
            if (!a.get("arquivo").getAsString().isEmpty()) {
                m.add("Extensao", a.get("extensao"));
                m.add("Arquivo", a.get("arquivo"));
            }
            return midia(m, false);
        });
    }

    /** The work orders of a branch ("1.1") or of a company ("1."). */
    private static List<JsonObject> ordens(StubServer s, String filial) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("ordens_servico")) {
            String f = e.getAsJsonObject().get("CodigoFilial").getAsString();
            if (filial.endsWith(".") ? f.startsWith(filial) : f.equals(filial)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The values of o under new names: "nome=Campo", or "Campo" for the same name. */
    private static JsonObject copia(JsonObject o, String... campos) {
        JsonObject c = new JsonObject();
        for (String campo : campos) c.add(campo.replaceAll("=.*", ""), o.get(campo.replaceAll(".*=", "")));
        return c;
    }

    private static String filial(JsonObject req) {
        return req.get("empresa").getAsString() + "." + req.get("revenda").getAsString();
    }

    private static JsonObject ordem(StubServer s, JsonObject req) {
        JsonObject os = OrdemServicoOps.ordem(s, filial(req), req.get("nroOs").getAsString());
        if (os == null) throw new IllegalArgumentException("Ordem de serviço não encontrada.");
        return os;
    }

    private static boolean contem(JsonObject os, String campo, JsonObject req, String filtro) {
        return os.get(campo).getAsString().toLowerCase().contains(LoginOps.text(req, filtro).trim().toLowerCase());
    }

    /** A date the app sends (as its Gson writes a Date), in local time. */
    private static LocalDateTime data(JsonElement e) {
        return LocalDateTime.ofInstant(StubServer.GSON.fromJson(e, Date.class).toInstant(), ZoneId.systemDefault());
    }

    private static LocalDateTime quando(JsonObject o, String campo) {
        return LocalDateTime.parse(o.get(campo).getAsString());
    }

    /**
     * What the quality control of a work order answers: its requests (Tipo S), the revision
     * questions (R) when it has a revision, the courtesy questions (C).
     */
    private static List<JsonObject> itens(JsonObject cq, JsonObject os) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement r : os.getAsJsonArray("Reclamacoes"))
            out.add(item("S", r.getAsJsonObject().get("Codigo").getAsInt(), 0, r.getAsJsonObject().get("Descricao")));
        for (String tipo : new String[]{"Revisao", "Cortesia"})
            if (tipo.equals("Cortesia") || os.get("Revisao").getAsBoolean())
                for (JsonElement q : cq.getAsJsonArray(tipo))
                    out.add(item(tipo.substring(0, 1), 0, q.getAsJsonObject().get("Id").getAsInt(), q.getAsJsonObject().get("Descricao")));
        return out;
    }

    private static JsonObject item(String tipo, int nroSolicitacao, int idPergunta, JsonElement descricao) {
        JsonObject i = new JsonObject();
        i.addProperty("Tipo", tipo);
        i.addProperty("NroSolicitacao", nroSolicitacao);
        i.addProperty("IdPergunta", idPergunta);
        i.add("Descricao", descricao);
        return i;
    }

    /** The answers to an item of the order (to all its items when null), oldest first. */
    private static List<JsonObject> respostas(StubServer s, JsonObject os, JsonObject item) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("cq_respostas")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("NroOs").getAsInt() == os.get("NroOs").getAsInt() && (item == null
                    || r.get("NroSolicitacao").getAsInt() == item.get("NroSolicitacao").getAsInt()
                    && r.get("IdPergunta").getAsInt() == item.get("IdPergunta").getAsInt())) out.add(r);
        }
        return out;
    }

    private static JsonObject atual(StubServer s, JsonObject os, JsonObject item) {
        List<JsonObject> r = respostas(s, os, item);
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }

    /** OK or not applicable, or NOK with its adjustment made. */
    private static boolean resolvido(JsonObject r) {
        return !r.get("Situacao").getAsString().equals("N") || r.get("AjusteFeito").getAsString().equals("S");
    }

    /** Concluído once every item is settled; else Atrasado past the delivery date, Em Andamento once answered, Aguardando. */
    private static String estado(StubServer s, JsonObject cq, JsonObject os) {
        boolean concluido = true;
        for (JsonObject item : itens(cq, os)) {
            JsonObject r = atual(s, os, item);
            concluido &= r != null && resolvido(r);
        }
        if (concluido) return "Concluído";
        if (quando(os, "DataEntrega").isBefore(LocalDateTime.now())) return "Atrasado";
        return respostas(s, os, null).isEmpty() ? "Aguardando" : "Em Andamento";
    }

    private static int retrabalhos(StubServer s, JsonObject os) {
        int n = 0;
        for (JsonObject r : respostas(s, os, null)) if (r.get("AjusteFeito").getAsString().equals("S")) n++;
        return n;
    }

    /** The questions of a checklist (R or C) of the order, with their current answers; none when it does not apply. */
    private static JsonArray checklist(StubServer s, JsonObject cq, JsonObject os, String tipo, boolean aplica) {
        JsonArray out = new JsonArray();
        for (JsonObject item : itens(cq, os)) {
            if (!aplica || !item.get("Tipo").getAsString().equals(tipo)) continue;
            JsonObject r = atual(s, os, item), o = copia(item, "id=IdPergunta", "descricao=Descricao");
            if (r != null) o.add("situacao", r.get("Situacao"));
            out.add(o);
        }
        return out;
    }

    /** An answer as the app reads it (ChecklistCQ). */
    private static JsonObject checklist(StubServer s, JsonObject r) {
        JsonObject c = copia(r, "situacao=Situacao", "observacao=Observacao", "ajusteFeito=AjusteFeito", "mecanico=Mecanico",
                "motivoRetrabalho=MotivoRetrabalho");
        c.addProperty("usuarioCQ", nome(s.table("usuarios"), "CodigoUsuario", r.get("Usuario"), "NomeUsuario"));
        c.addProperty("dtaRealizacaoFormatada", quando(r, "Data").format(DATA_HORA));
        return c;
    }

    /** The campo of the entry of lista whose chave is valor; "" when none. */
    private static String nome(JsonArray lista, String chave, JsonElement valor, String campo) {
        for (JsonElement e : lista)
            if (!valor.isJsonNull() && e.getAsJsonObject().get(chave).getAsString().equals(valor.getAsString()))
                return e.getAsJsonObject().get(campo).getAsString();
        return "";
    }

    /** The answers given in [ini, fim) to work orders of the company and, when the app names one, the branch. */
    private static List<JsonObject> noPeriodo(StubServer s, JsonObject req, LocalDateTime ini, LocalDateTime fim) {
        String filial = req.get("empresa").getAsString() + "." + (req.has("revenda") ? req.get("revenda").getAsString() : "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("cq_respostas")) {
            JsonObject r = e.getAsJsonObject();
            String f = OrdemServicoOps.ordem(s, null, r.get("NroOs").getAsString()).get("CodigoFilial").getAsString();
            if (!quando(r, "Data").isBefore(ini) && quando(r, "Data").isBefore(fim)
                    && (filial.endsWith(".") ? f.startsWith(filial) : f.equals(filial))) out.add(r);
        }
        return out;
    }

    private static String indice(List<JsonObject> respostas) {
        Set<String> ordens = new HashSet<>(), retrabalho = new HashSet<>();
        for (JsonObject r : respostas) {
            ordens.add(r.get("NroOs").getAsString());
            if (r.get("AjusteFeito").getAsString().equals("S")) retrabalho.add(r.get("NroOs").getAsString());
        }
        return String.format(OrdemServicoOps.BR, "%.1f%%", ordens.isEmpty() ? 0.0 : 100.0 * retrabalho.size() / ordens.size());
    }

    private static JsonObject midia(JsonObject m, boolean comArquivo) {
        JsonObject a = copia(m, "idFoto=IdFoto", "descricao=Descricao", "extensao=Extensao");
        if (comArquivo) a.add("arquivo", m.get("Arquivo"));
        JsonObject o = new JsonObject();
        o.add("arquivo", a);
        return o;
    }
}
