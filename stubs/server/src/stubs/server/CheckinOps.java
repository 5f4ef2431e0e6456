// Workshop check-in operations of the server stand-in: vehicles and clients (search, save, owner
// swap, CEP), checklist rules, prisms, services, parts with the price policy, packages, the
// check-in itself (save, load, evidences, PDF), and the work order opened from it (GERAR_OS,
// added to table "ordens_servico" where the valuation search finds it) with its print.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class CheckinOps {

    private static final String CHK = "/Services/CheckinOficina.dll/";
    private static final String API = "/LinxDms/";
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** The PDFs made (check-in and work-order prints) by file name. */
    private static final Map<String, byte[]> PDFS = new HashMap<>();

    static void register(StubServer s) {
        s.on(CHK + "manterCheckinVw", (req, ex) -> manterCheckin(s, req));
        s.on(CHK + "carregarCheckinVw", (req, ex) -> {
            JsonObject c = checkin(s, filial(req), req.get("CodigoCheckin").getAsInt());
            if (c == null) return StubServer.resposta(1, "Checkin não encontrado.");
            // A walk-in gets a contact code of its own, which stands for the appointment.
            if (LoginOps.text(c, "CodigoAgenda").isEmpty()) c.addProperty("CodigoAgenda", proximoContato(s));
            // The vehicle is given with the mileage its record now holds.
            JsonObject v = veiculoDoCheckin(s, c);
            if (v != null) c.getAsJsonObject("VeiculoCliente").add("Quilometragem", v.get("Quilometragem"));
            JsonObject reply = StubServer.resposta(0);
            reply.add("Checkin", comEvidencias(c));
            return reply;
        });
        s.on(CHK + "buscarVeiculo", (req, ex) -> {
            JsonObject reply = StubServer.resposta(0);
            String placa = LoginOps.text(req, "Placa").replace("-", "").toUpperCase(), chassi = LoginOps.text(req, "Chassi");
            for (JsonObject v : lista(s, "checkin_veiculos"))
                if (v.get("Placa").getAsString().equals(placa) || v.get("Chassi").getAsString().equals(chassi)) reply.add("Veiculo", v);
            return reply;
        });
        s.on(CHK + "buscarModelosVeiculo", (req, ex) -> {
            // The models are those of the vehicles known, once each.
            Map<String, JsonObject> modelos = new HashMap<>();
            for (JsonObject v : lista(s, "checkin_veiculos"))
                if (contem(v.get("DescModelo"), LoginOps.text(req, "Descricao"))) {
                    JsonObject m = new JsonObject();
                    m.add("CodigoModeloVeiculo", v.get("CodigoModelo"));
                    m.add("Descricao", v.get("DescModelo"));
                    modelos.put(v.get("CodigoModelo").getAsString(), m);
                }
            JsonObject reply = StubServer.resposta(0);
            reply.add("Modelos", StubServer.GSON.toJsonTree(modelos.values()));
            return reply;
        });
        s.on(CHK + "manterDadosVeiculo", (req, ex) -> {
            JsonObject v = req.getAsJsonObject("Veiculo");
            JsonObject atual = veiculo(s, v.get("Chassi").getAsString());
            if ("I".equals(LoginOps.text(req, "Modo"))) {
                if (atual != null) return StubServer.resposta(1, "Chassi " + v.get("Chassi").getAsString() + " já cadastrado.");
                s.table("checkin_veiculos").add(v);
            } else if (atual == null) {
                return StubServer.resposta(1, "Veículo não encontrado.");
            } else {
                for (String k : v.keySet()) atual.add(k, v.get(k));
            }
            return StubServer.resposta(0);
        });
        s.on(CHK + "buscarPrismas", (req, ex) -> {
            // The prisms free: those no check-in of the branch holds.
            JsonArray livres = new JsonArray();
            for (JsonObject p : lista(s, "checkin_prismas")) {
                boolean usado = false;
                for (JsonObject c : lista(s, "checkins"))
                    usado |= c.get("CodigoFilial").getAsString().equals(filial(req)) && c.get("NumeroPrisma").equals(p.get("NumeroPrisma"));
                if (!usado) livres.add(p);
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("Prismas", livres);
            return reply;
        });
        s.on(CHK + "carregarRegrasItensCheckin", (req, ex) -> {
            // A checklist item wears out once the vehicle reaches its mileage.
            Map<Integer, JsonObject> porCategoria = new HashMap<>();
            for (JsonObject r : lista(s, "checkin_regras")) {
                JsonObject categoria = porCategoria.computeIfAbsent(r.get("Categoria").getAsInt(), k -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("Categoria", k);
                    o.add("Itens", new JsonArray());
                    return o;
                });
                JsonObject item = new JsonObject();
                item.add("CodigoItemChecklist", r.get("CodigoItemChecklist"));
                item.addProperty("ItemDesgaste", req.get("KmAtual").getAsInt() >= r.get("KmDesgaste").getAsInt());
                item.add("SolicitacoesAssociadas", r.get("SolicitacoesAssociadas"));
                categoria.getAsJsonArray("Itens").add(item);
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("ItensRegraCheckin", StubServer.GSON.toJsonTree(porCategoria.values()));
            return reply;
        });
        s.on(CHK + "buscarServicos", (req, ex) -> {
            JsonArray servicos = new JsonArray();
            for (JsonObject sv : lista(s, "checkin_servicos"))
                if (contem(sv.get("Descricao"), LoginOps.text(req, "Descricao")) && doModelo(sv, LoginOps.text(req, "CodigoModeloVeiculo"))) {
                    JsonObject o = sv.deepCopy();
                    o.remove("Modelos");
                    o.addProperty("Quantidade", "1");
                    servicos.add(o);
                }
            JsonObject reply = servicos.size() == 0 ? StubServer.resposta(1, "Nenhum serviço encontrado.") : StubServer.resposta(0);
            reply.add("Servicos", servicos);
            return reply;
        });
        s.on(CHK + "buscarPacotesVW", (req, ex) -> {
            JsonArray categorias = new JsonArray();
            for (JsonObject c : lista(s, "checkin_pacotes")) {
                JsonArray pacotes = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("Pacotes")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    if (!contem(p.get("Descricao"), LoginOps.text(req, "Descricao")) || !doModelo(p, LoginOps.text(req, "CodigoModeloVeiculo"))) continue;
                    p.remove("Modelos");
                    p.addProperty("Valor", totais(p.getAsJsonArray("Itens")));
                    pacotes.add(p);
                }
                if (pacotes.size() == 0) continue;
                JsonObject o = c.deepCopy();
                o.add("Pacotes", pacotes);
                categorias.add(o);
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("Categorias", categorias);
            return reply;
        });
        s.on("/LinxDMS/ConsultaPecaGerencial/PoliticaPreco", (req, ex) -> {
            // The policies, with the one of the request's origin (16: workshop) chosen.
            JsonArray politicas = new JsonArray();
            int selecionada = 0;
            for (JsonObject p : lista(s, "checkin_politicas")) {
                if (p.getAsJsonArray("Origens").contains(req.get("CodigoOrigem"))) selecionada = politicas.size();
                JsonObject o = p.deepCopy();
                o.remove("Origens");
                politicas.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.add("PoliticasDePreco", politicas);
            reply.addProperty("AceitaEscolherPolitica", false);
            reply.addProperty("PoliticaSelecionada", selecionada);
            return reply;
        });
        s.on("/LinxDMS/ConsultaPecaGerencial", (req, ex) -> {
            // Parts by code or description, priced with the policy's rate over the public price.
            String codigo = LoginOps.text(req, "CodigoItemParcial"), descricao = LoginOps.text(req, "DescricaoItemParcial");
            double taxa = req.getAsJsonObject("PoliticaPreco").get("PercentualSobrePrecoPublico").getAsDouble();
            JsonArray pecas = new JsonArray();
            for (JsonObject p : lista(s, "checkin_pecas"))
                if (contem(p.get("ItemEstoquePublico"), codigo) && contem(p.get("DescricaoItemEstoque"), descricao)) {
                    JsonObject o = p.deepCopy();
                    o.addProperty("PrecoPolitica", valor(p.get("Preco").getAsDouble() * (1 + taxa / 100)));
                    pecas.add(o);
                }
            return pecas;
        });
        s.on(CHK + "manterEvidenciaCheckin", (req, ex) -> {
            JsonObject c = checkin(s, LoginOps.text(req, "CodigoFilial"), Integer.parseInt(LoginOps.text(req, "CodigoCheckin")));
            if (c == null) return StubServer.resposta(1, "Checkin não encontrado.");
            int sequencia = Integer.parseInt(LoginOps.text(req, "SequenciaEvidencia"));
            JsonObject e = evidencia(c, sequencia);
            JsonObject reply = StubServer.resposta(0);
            if ("E".equals(LoginOps.text(req, "Modo"))) {
                c.getAsJsonArray("Evidencias").remove(e);
                return reply;
            }
            if (e == null) e = novaEvidencia(s, c, LoginOps.text(req, "Imagem"));
            else if (req.has("Imagem")) e.addProperty("IdFoto", foto(s, c, LoginOps.text(req, "Imagem")));
            e.addProperty("CodigoParteVeiculo", Integer.parseInt(LoginOps.text(req, "CodigoParteVeiculo")));
            e.addProperty("Observacao", LoginOps.text(req, "Observacao"));
            e.addProperty("CodigoChecklist", LoginOps.text(req, "CodigoItemChecklist").isEmpty() ? 0 : Integer.parseInt(LoginOps.text(req, "CodigoItemChecklist")));
            reply.add("SequenciaEvidencia", e.get("SequenciaEvidencia"));
            reply.add("IdFoto", e.get("IdFoto"));
            return reply;
        });
        s.on(API + "checkin/manterEvidencia", (req, ex) -> {
            // The client's signature: an evidence of the check-in; the reply is its id.
            JsonObject c = checkin(s, req.get("CodigoEmpresa").getAsString() + "." + req.get("CodigoRevenda").getAsString(), req.get("CodigoCheckin").getAsInt());
            if (c == null) throw new StubServer.Falha(412, "Checkin não encontrado.");
            JsonObject e = novaEvidencia(s, c, LoginOps.text(req, "ArquivoForm"));
            e.addProperty("CodigoParteVeiculo", req.get("TipoChecklist").getAsInt());
            e.add("Observacao", req.get("Observacao"));
            return e.get("SequenciaEvidencia");
        });
        s.on(API + "checkin/obterEvidenciaCheckin", (req, ex) -> {
            JsonObject c = checkin(s, req.get("codigoEmpresa").getAsString() + "." + req.get("codigoRevenda").getAsString(), req.get("codigoCheckin").getAsInt());
            JsonObject e = c == null ? null : evidencia(c, req.get("idEvidencia").getAsInt());
            if (e == null) throw new StubServer.Falha(412, "Evidência não encontrada.");
            JsonObject reply = new JsonObject();
            reply.add("IdFoto", e.get("IdFoto"));
            return reply;
        });
        s.on(API + "checkin/deletarEvidenciaCheckin", (req, ex) -> {
            JsonObject c = checkin(s, req.get("codigoEmpresa").getAsString() + "." + req.get("codigoRevenda").getAsString(), req.get("codigoCheckin").getAsInt());
            if (c != null) c.getAsJsonArray("Evidencias").remove(evidencia(c, req.get("sequenciaEvidencia").getAsInt()));
            return "{}";
        });
        s.on(CHK + "manterPdfCheckin", (req, ex) -> {
            JsonObject c = checkin(s, LoginOps.text(req, "CodigoFilial"), Integer.parseInt(LoginOps.text(req, "CodigoCheckin")));
            if (c == null) return StubServer.resposta(1, "Checkin não encontrado.");
            // With e-mail on, the PDF goes to the addresses given (recorded on the check-in).
            if (req.get("Email").getAsBoolean()) c.addProperty("EmailsEnviados", LoginOps.text(req, "ListaEmails"));
            String nome = "checkin_" + c.get("CodigoCheckin").getAsString() + ".pdf";
            PDFS.put(nome, pdf("Checkin " + c.get("CodigoCheckin").getAsString() + " - " + LoginOps.text(c, "Proprietario")
                    + (req.get("Solicitacoes").getAsBoolean() ? " - " + c.getAsJsonArray("Solicitacoes").size() + " solicitações" : "")));
            JsonObject reply = StubServer.resposta(0);
            reply.addProperty("PdfUrl", nome);
            return reply;
        });
        s.on(CHK + "recuperarpdf", (req, ex) -> {
            String[] caminho = LoginOps.text(req, "PDFURL").split("\\\\");
            byte[] pdf = PDFS.get(caminho[caminho.length - 1]);
            if (pdf == null) throw new StubServer.Falha(404, "PDF não encontrado.");
            return pdf;
        });
        s.on(CHK + "gravaOS", (req, ex) -> gerarOs(s, req));
        s.on("/Services/Relatorios.dll/ImpressaoOS", (req, ex) -> {
            JsonObject os = OrdemServicoOps.ordem(s, filial(req), LoginOps.text(req, "NroOS"));
            if (os == null) return StubServer.resposta(1, "Ordem de serviço não encontrada.");
            if (req.get("Email").getAsBoolean()) os.addProperty("EmailsEnviados", LoginOps.text(req, "ListaEmail"));
            String nome = "os_" + os.get("NroOs").getAsString() + ".pdf";
            PDFS.put(nome, pdf("Ordem de Servico " + os.get("NroOs").getAsString() + " - " + os.get("Cliente").getAsString()));
            JsonObject reply = StubServer.resposta(0);
            // The work-order prints are kept in a folder of the server: "folder\\file".
            reply.addProperty("PdfUrl", "OS\\" + nome);
            return reply;
        });
        s.on(API + "checkin/vincularOSCheckin", (req, ex) -> {
            JsonObject c = checkin(s, req.get("Empresa").getAsString() + "." + req.get("Revenda").getAsString(), req.get("NroCheckin").getAsInt());
            if (c == null) throw new StubServer.Falha(412, "Checkin não encontrado.");
            c.add("NrosOS", req.get("NrosOS"));
            return true;
        });
        s.on(API + "checkin/buscarOsCheckin", (req, ex) -> {
            JsonObject c = checkin(s, req.get("codigoEmpresa").getAsString() + "." + req.get("codigoRevenda").getAsString(), req.get("codigoCheckin").getAsInt());
            if (c == null) throw new StubServer.Falha(412, "Checkin não encontrado.");
            return c.has("NrosOS") ? c.get("NrosOS") : new JsonArray();
        });
        s.on(API + "checkin/carregarListaCategoriaOS", (req, ex) -> {
            // The categories that serve any of the service types of the check-in's requests.
            JsonArray categorias = new JsonArray();
            for (JsonObject c : lista(s, "checkin_categorias_os")) {
                boolean serve = false;
                for (JsonElement t : req.getAsJsonArray("TiposServico")) serve |= c.getAsJsonArray("TiposServico").contains(t);
                if (!serve) continue;
                JsonObject o = c.deepCopy();
                o.remove("TiposServico");
                categorias.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.add("ListaCategoriaOS", categorias);
            return reply;
        });
        s.on(API + "checkin/obterAlertaCheckin", (req, ex) -> {
            // The client's last earlier check-in with requests left out (prospects), if any.
            String filial = req.get("codigoEmpresa").getAsString() + "." + req.get("codigoRevenda").getAsString();
            JsonObject alerta = new JsonObject();
            JsonArray pendentes = new JsonArray();
            for (JsonObject c : lista(s, "checkins")) {
                if (!c.get("CodigoFilial").getAsString().equals(filial) || c.get("CodigoCheckin").getAsInt() == req.get("codigoCheckin").getAsInt()
                        || !LoginOps.text(req, "codigoCliente").equals(String.valueOf(c.get("CodigoClienteManter")))) continue;
                JsonArray deste = new JsonArray();
                for (JsonObject sol : itens(c.getAsJsonArray("Solicitacoes")))
                    if (sol.get("Excluida").getAsBoolean()) {
                        JsonObject p = new JsonObject();
                        p.add("NroCheckin", c.get("CodigoCheckin"));
                        p.add("NroSolicitacao", sol.get("CodigoSolicitacao"));
                        p.add("Descricao", sol.get("DescricaoSolicitacao"));
                        p.add("TipoServico", sol.get("CodigoTipoServico"));
                        p.add("IdItemCheck", sol.get("CodigoItemChecklist"));
                        p.addProperty("Status", "P");
                        deste.add(p);
                    }
                if (deste.size() == 0) continue;
                pendentes = deste;
                JsonObject mob = new JsonObject();
                mob.addProperty("Empresa", req.get("codigoEmpresa").getAsInt());
                mob.addProperty("Revenda", req.get("codigoRevenda").getAsInt());
                mob.add("NroCheckin", c.get("CodigoCheckin"));
                alerta.add("MobCheckin", mob);
            }
            alerta.add("ListMobCheckinSolicitacoes", pendentes);
            alerta.addProperty("Alerta", pendentes.size() > 0);
            return alerta;
        });
        s.on(API + "checkin/verificaSolicitacaoVw", (req, ex) -> {
            // An edit sends the check-in's list, which still holds the request, with the edited
            // copy: the stand-in cannot tell it from a repeat, so it takes every request.
            return "";
        });
        s.on(API + "checkin/buscarClienteCheckin", (req, ex) -> {
            int codigo = req.get("CodigoCliente").getAsInt();
            String cpf = LoginOps.text(req, "CgcCpf").replaceFirst("^0+", "");
            JsonArray clientes = new JsonArray();
            for (JsonObject c : lista(s, "checkin_clientes"))
                if (codigo != 0 ? c.get("codigoCliente").getAsInt() == codigo
                        : !cpf.isEmpty() && c.get("cpfCNPJ").getAsString().replaceFirst("^0+", "").equals(cpf)) clientes.add(c);
            JsonObject reply = new JsonObject();
            reply.add("Cliente", clientes);
            return reply;
        });
        s.on(API + "checkin/buscarCepClienteCheckin", (req, ex) -> {
            for (JsonObject c : lista(s, "checkin_ceps"))
                if (c.get("Cep").getAsString().equals(LoginOps.text(req, "Cep"))) return c;
            throw new StubServer.Falha(412, "CEP " + LoginOps.text(req, "Cep") + " não encontrado.");
        });
        s.on(API + "cliente/manterDadosCliente", (req, ex) -> {
            JsonObject cliente = req.getAsJsonObject("Cliente");
            JsonObject atual = null;
            int maior = 0;
            for (JsonObject c : lista(s, "checkin_clientes")) {
                maior = Math.max(maior, c.get("codigoCliente").getAsInt());
                boolean mesmoCpf = c.get("cpfCNPJ").getAsString().equals(LoginOps.text(cliente, "cpfCNPJ"));
                boolean mesmoCodigo = cliente.has("codigoCliente") && c.get("codigoCliente").equals(cliente.get("codigoCliente"));
                if (mesmoCpf && !mesmoCodigo && "I".equals(LoginOps.text(req, "Modo")))
                    throw new StubServer.Falha(412, "CPF/CNPJ já cadastrado para o cliente " + c.get("nomeCliente").getAsString() + ".");
                if (mesmoCodigo) atual = c;
            }
            if (atual == null) {
                cliente.addProperty("codigoCliente", maior + 1);
                s.table("checkin_clientes").add(cliente);
            } else {
                for (String k : cliente.keySet()) atual.add(k, cliente.get(k));
            }
            JsonObject reply = new JsonObject();
            reply.add("CodigoCliente", cliente.get("codigoCliente"));
            return reply;
        });
        s.on(API + "oficina/checkin/cliente/trocaProprietarioVeiculo", (req, ex) -> {
            JsonObject v = veiculo(s, LoginOps.text(req, "Chassi"));
            if (v == null) throw new StubServer.Falha(412, "Veículo não encontrado.");
            v.add("CodigoCliente", req.get("CodigoCliente"));
            v.add("NomeCliente", req.get("Proprietario"));
            JsonObject c = checkin(s, req.get("Empresa").getAsString() + "." + req.get("Revenda").getAsString(), req.get("CodigoCheckin").getAsInt());
            if (c != null) c.add("Proprietario", req.get("Proprietario"));
            return "{}";
        });
        s.on("/LinxDMS/PpsVW", (req, ex) -> {
            // The revision plan: contracted by the client of the contact's (appointment's) check-in
            // when a vehicle of the client has a plan (TipoRevisao) on record.
            JsonObject c = null;
            for (JsonObject k : lista(s, "checkins"))
                if (k.get("CodigoFilial").getAsString().equals(req.get("empresa").getAsString() + "." + req.get("revenda").getAsString())
                        && LoginOps.text(k, "CodigoAgenda").equals(req.get("contato").getAsString())) c = k;
            JsonObject v = veiculoDoCheckin(s, c);
            JsonObject resposta = new JsonObject();
            if (v != null && v.has("TipoRevisao")) resposta.addProperty("Token", v.get("Chassi").getAsString() + "-" + v.get("TipoRevisao").getAsString());
            else resposta.addProperty("Message", "Veículo sem plano de revisão contratado.");
            JsonObject reply = new JsonObject();
            reply.add("resposta", resposta);
            return reply;
        });
    }

    private static JsonObject manterCheckin(StubServer s, JsonObject req) {
        JsonObject dados = req.getAsJsonObject("Checkin");
        String filial = filial(req);
        JsonObject c = checkin(s, filial, dados.get("CodigoCheckin").getAsInt());
        if ("A".equals(LoginOps.text(req, "Modo"))) {
            if (c == null) return StubServer.resposta(1, "Checkin não encontrado.");
            if (!dados.has("Cliente") || !dados.has("VeiculoCliente"))
                return StubServer.resposta(1, "Informe o cliente e o veículo do checkin.");
        }
        if (c == null) {
            String agenda = LoginOps.text(dados, "CodigoAgenda");
            int numero = 9000;
            for (JsonObject k : lista(s, "checkins")) {
                numero = Math.max(numero, k.get("CodigoCheckin").getAsInt());
                if (!agenda.isEmpty() && agenda.equals(LoginOps.text(k, "CodigoAgenda")) && k.get("CodigoFilial").getAsString().equals(filial)) {
                    JsonObject alerta = StubServer.resposta(0);
                    alerta.addProperty("Alerta", "A agenda " + agenda + " já tem o checkin " + k.get("CodigoCheckin").getAsInt() + ".");
                    return alerta;
                }
            }
            c = new JsonObject();
            c.addProperty("CodigoFilial", filial);
            c.addProperty("Passante", agenda.isEmpty());
            c.addProperty("CodigoCheckin", numero + 1);
            c.addProperty("CodigoAgenda", agenda.isEmpty() ? proximoContato(s) : agenda);
            c.addProperty("DataHora", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
            c.add("Evidencias", new JsonArray());
            s.table("checkins").add(c);
        }
        for (String k : dados.keySet())
            if (!k.equals("CodigoCheckin") && !k.equals("CodigoAgenda")) c.add(k, dados.get(k));
        if (!c.has("NomeConsultor") && s.data.containsKey("checkin_agendas"))
            for (JsonObject k : itens(s.data.get("checkin_agendas").getAsJsonObject().getAsJsonArray("Consultores")))
                if (k.get("CodigoConsultor").equals(c.get("CodigoConsultor"))) c.add("NomeConsultor", k.get("NomeConsultor"));
        // New requests are numbered; item and request totals are computed.
        int maior = 0;
        for (JsonObject sol : itens(c.getAsJsonArray("Solicitacoes"))) maior = Math.max(maior, sol.get("CodigoSolicitacao").getAsInt());
        for (JsonObject sol : itens(c.getAsJsonArray("Solicitacoes"))) {
            if (sol.get("CodigoSolicitacao").getAsInt() == 0) sol.addProperty("CodigoSolicitacao", ++maior);
            sol.addProperty("ValorTotal", totais(sol.getAsJsonArray("Itens")));
        }
        // A checklist item without a problem chosen has option 0.
        for (JsonObject categoria : itens(c.getAsJsonArray("ItensChecklistCategoria")))
            for (JsonObject item : itens(categoria.getAsJsonArray("Itens")))
                if (LoginOps.text(item, "IdOpcaoNOK").isEmpty()) item.addProperty("IdOpcaoNOK", "0");
        // The vehicle's record keeps the highest mileage seen.
        JsonObject v = veiculoDoCheckin(s, c);
        if (v != null && c.has("Quilometragem") && c.get("Quilometragem").getAsInt() > v.get("Quilometragem").getAsInt())
            v.add("Quilometragem", c.get("Quilometragem"));
        JsonObject reply = StubServer.resposta(0);
        reply.add("CodigoCheckin", c.get("CodigoCheckin"));
        reply.add("CodigoAgenda", c.get("CodigoAgenda"));
        return reply;
    }

    /** A new contact code for a walk-in: after the numeric codes of the check-ins, from 8001. */
    private static String proximoContato(StubServer s) {
        int contato = 8000;
        for (JsonObject k : lista(s, "checkins"))
            if (LoginOps.text(k, "CodigoAgenda").matches("\\d+")) contato = Math.max(contato, k.get("CodigoAgenda").getAsInt());
        return String.valueOf(contato + 1);
    }

    /** Opens a work order from the check-in of the contact (appointment) in the valuation's shape. */
    private static JsonObject gerarOs(StubServer s, JsonObject req) {
        JsonObject c = null;
        for (JsonObject k : lista(s, "checkins"))
            if (k.get("CodigoFilial").getAsString().equals(filial(req)) && LoginOps.text(k, "CodigoAgenda").equals(LoginOps.text(req, "Contato"))) c = k;
        if (c == null) return StubServer.resposta(1, "Checkin do contato " + LoginOps.text(req, "Contato") + " não encontrado.");
        if (c.has("NrosOS")) return StubServer.resposta(1, "O checkin " + c.get("CodigoCheckin").getAsInt() + " já tem ordem de serviço.");
        if (!c.has("Cliente") || !c.has("VeiculoCliente")) return StubServer.resposta(1, "Checkin sem cliente ou veículo.");
        JsonObject cliente = c.getAsJsonObject("Cliente"), v = c.getAsJsonObject("VeiculoCliente");
        String consultor = LoginOps.text(c, "NomeConsultor"), hoje = LocalDate.now().format(DATA);
        JsonArray reclamacoes = new JsonArray();
        for (JsonObject sol : itens(c.getAsJsonArray("Solicitacoes"))) {
            if (sol.get("Excluida").getAsBoolean()) continue;
            JsonObject r = new JsonObject();
            r.addProperty("Codigo", String.valueOf(reclamacoes.size() + 1));
            r.add("Descricao", sol.get("DescricaoSolicitacao"));
            r.addProperty("Tipo", "Cliente");
            r.addProperty("ResponsavelServico", "Cliente");
            r.add("Pecas", new JsonArray());
            r.add("Servicos", new JsonArray());
            for (JsonObject i : itens(sol.getAsJsonArray("Itens"))) {
                if (i.has("Excluida") && i.get("Excluida").getAsBoolean()) continue;
                boolean peca = "PCA".equals(LoginOps.text(i, "TipoItem"));
                JsonObject o = new JsonObject();
                o.addProperty("Codigo", peca && i.has("CodigoPecaPublico") ? i.get("CodigoPecaPublico").getAsString() : i.get("CodigoItem").getAsString());
                o.add("Descricao", i.get("DescricaoItem"));
                o.addProperty("Data", hoje);
                o.addProperty("Solicitante", consultor);
                o.addProperty("Quantidade", numero(i, "QuantidadeItem"));
                o.addProperty("ValorUnitario", numero(i, "ValorUnitario"));
                o.addProperty("PorcentagemDesconto", 0);
                o.addProperty("AliquotaImposto", peca ? 18 : 5);
                r.getAsJsonArray(peca ? "Pecas" : "Servicos").add(o);
            }
            reclamacoes.add(r);
        }
        if (reclamacoes.size() == 0) return StubServer.resposta(1, "O checkin não tem solicitações para a ordem de serviço.");
        int nro = 0;
        for (JsonElement e : s.table("ordens_servico")) nro = Math.max(nro, e.getAsJsonObject().get("NroOs").getAsInt());
        JsonObject os = new JsonObject();
        os.addProperty("CodigoFilial", filial(req));
        os.addProperty("NroOs", nro + 1);
        os.addProperty("Status", "A");
        os.add("Cliente", cliente.get("nomeCliente"));
        os.add("Contato", cliente.get("codigoCliente"));
        os.addProperty("TelefoneCliente", "(" + LoginOps.text(cliente, "dddCelular") + ") " + LoginOps.text(cliente, "celular"));
        os.addProperty("EnderecoCliente", LoginOps.text(cliente, "endereco") + " - " + LoginOps.text(cliente, "bairro"));
        os.addProperty("DataEmissao", LocalDateTime.now().withNano(0).toString());
        os.addProperty("DataEntrega", LocalDate.parse(LoginOps.text(req, "DataHoraConclusao"), DATA) + "T18:00:00");
        os.addProperty("Consultor", consultor);
        for (String[] k : new String[][]{{"Chassi", "Chassi"}, {"Placa", "Placa"}, {"AnoFabricacao", "AnoFabricacao"}, {"AnoModelo", "AnoModelo"}, {"Modelo", "DescModelo"}})
            os.add(k[0], v.get(k[1]));
        os.add("Km", req.get("Quilometragem"));
        os.addProperty("Prisma", LoginOps.text(req, "NroPrisma"));
        os.addProperty("CorPrisma", LoginOps.text(req, "CorPrisma"));
        os.addProperty("VeiculoRR", "N");
        os.addProperty("Revisao", req.get("Categoria").getAsInt() == 1);
        os.addProperty("SituacaoLavagem", "Pendente");
        os.addProperty("QtdRetrabalhoLavagem", 0);
        os.add("Lavagem", new JsonArray());
        os.addProperty("ValorFranquia", 0);
        os.addProperty("AliquotaIcmsRetido", 0);
        os.add("Reclamacoes", reclamacoes);
        s.table("ordens_servico").add(os);
        JsonObject reply = StubServer.resposta(0);
        reply.addProperty("NroOS", nro + 1);
        return reply;
    }

    /** The check-in as the app reads it: each evidence on its checklist item, or among the general ones. */
    private static JsonObject comEvidencias(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonArray gerais = new JsonArray();
        for (JsonObject e : itens(c.getAsJsonArray("Evidencias"))) {
            JsonObject destino = null;
            for (JsonObject categoria : itens(o.getAsJsonArray("ItensChecklistCategoria")))
                for (JsonObject item : itens(categoria.getAsJsonArray("Itens")))
                    if (e.get("CodigoChecklist").getAsInt() != 0 && item.get("CodigoItemChecklist").equals(e.get("CodigoChecklist"))) destino = item;
            if (destino == null) gerais.add(e);
            else {
                if (!destino.has("Evidencias")) destino.add("Evidencias", new JsonArray());
                destino.getAsJsonArray("Evidencias").add(e);
            }
        }
        o.add("Evidencias", gerais);
        return o;
    }

    private static JsonObject novaEvidencia(StubServer s, JsonObject c, String imagem) {
        int sequencia = 0;
        for (JsonObject e : itens(c.getAsJsonArray("Evidencias"))) sequencia = Math.max(sequencia, e.get("SequenciaEvidencia").getAsInt());
        JsonObject e = new JsonObject();
        e.addProperty("SequenciaEvidencia", sequencia + 1);
        e.addProperty("IdFoto", foto(s, c, imagem));
        e.addProperty("CodigoChecklist", 0);
        c.getAsJsonArray("Evidencias").add(e);
        return e;
    }

    /** Keeps a photo in the DMS photo store (served by /LinxDMS/Mobile/Foto); returns its id. */
    private static long foto(StubServer s, JsonObject c, String imagem) {
        long id = 0;
        for (JsonElement e : s.table("estoque_fotos")) id = Math.max(id, e.getAsJsonObject().get("idFoto").getAsLong());
        JsonObject foto = new JsonObject();
        foto.addProperty("idFoto", id + 1);
        foto.addProperty("chassi", c.has("VeiculoCliente") ? c.getAsJsonObject("VeiculoCliente").get("Chassi").getAsString() : "");
        foto.addProperty("modelo", "");
        foto.addProperty("capa", false);
        foto.addProperty("imagem", imagem);
        s.table("estoque_fotos").add(foto);
        return id + 1;
    }

    private static JsonObject evidencia(JsonObject c, int sequencia) {
        for (JsonObject e : itens(c.getAsJsonArray("Evidencias")))
            if (e.get("SequenciaEvidencia").getAsInt() == sequencia) return e;
        return null;
    }

    /** A one-page PDF showing the text. */
    private static byte[] pdf(String texto) {
        String conteudo = "BT /F1 12 Tf 50 780 Td (" + texto.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objetos = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + conteudo.length() + " >>\nstream\n" + conteudo + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int inicio = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(inicio).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static JsonObject checkin(StubServer s, String filial, int codigo) {
        for (JsonObject c : lista(s, "checkins"))
            if (c.get("CodigoFilial").getAsString().equals(filial) && c.get("CodigoCheckin").getAsInt() == codigo) return c;
        return null;
    }

    /** The record of the check-in's vehicle, or null. */
    private static JsonObject veiculoDoCheckin(StubServer s, JsonObject c) {
        return c == null || !c.has("VeiculoCliente") ? null : veiculo(s, c.getAsJsonObject("VeiculoCliente").get("Chassi").getAsString());
    }

    private static JsonObject veiculo(StubServer s, String chassi) {
        for (JsonObject v : lista(s, "checkin_veiculos"))
            if (v.get("Chassi").getAsString().equals(chassi)) return v;
        return null;
    }

    /** The request's branch: its Filial's code, or its CodigoFilial. */
    private static String filial(JsonObject req) {
        return req.has("Filial") ? req.getAsJsonObject("Filial").get("CodigoFilial").getAsString() : LoginOps.text(req, "CodigoFilial");
    }

    /** The sum of the items' totals (quantity × unit price), each item's total set; as "0.00". */
    private static String totais(JsonArray itens) {
        double total = 0;
        for (JsonObject i : itens(itens)) {
            double t = numero(i, "QuantidadeItem") * numero(i, "ValorUnitario");
            i.addProperty("TotalItem", valor(t));
            if (!i.has("Excluida") || !i.get("Excluida").getAsBoolean()) total += t;
        }
        return valor(total);
    }

    private static double numero(JsonObject o, String key) {
        return Double.parseDouble(o.get(key).getAsString().replace(",", "."));
    }

    private static String valor(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static boolean contem(JsonElement valor, String filtro) {
        return valor.getAsString().toUpperCase().contains(filtro.trim().toUpperCase());
    }

    /** Whether a service or package applies to the model (an empty Modelos list: to all). */
    private static boolean doModelo(JsonObject o, String modelo) {
        JsonArray modelos = o.getAsJsonArray("Modelos");
        return modelos.size() == 0 || modelos.contains(JsonParser.parseString("\"" + modelo + "\""));
    }

    private static java.util.List<JsonObject> lista(StubServer s, String tabela) {
        return itens(s.table(tabela));
    }

    private static java.util.List<JsonObject> itens(JsonArray array) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        if (array != null) for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }
}
