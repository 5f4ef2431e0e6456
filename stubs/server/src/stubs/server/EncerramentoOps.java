// Work-order closing operations of the server stand-in. An order (read from ordens_servico) is paid
// by its payers, the responsibles of its complaints; each payer has a transaction (whose factor
// values its items), invoice and billing clients, a discount and payment forms, and is closed on
// its own. That state lives in data/encerramento.json ("Servicos", by branch/order/payer) with the
// catalogues; an order whose payers are all closed gets Status "E". Discount requests go to the
// discount-approval table (descontos), Payhub payments come from "PagamentosPayhub".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

class EncerramentoOps {

    private static final String DLL = "/Services/ValorizacaoOs.dll/";
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** A payer of an order and its closing state. */
    private record Pagador(JsonObject os, String tipo, JsonObject estado) {
        boolean encerrado() {
            return estado.get("Encerrado").getAsBoolean() || !os.get("Status").getAsString().equals("A");
        }

        JsonArray formas() {
            return estado.getAsJsonArray("Formas");
        }
    }

    static void register(StubServer s) {
        s.on(DLL + "carregarOsEncerrar", (req, ex) -> {
            JsonObject os = OrdemServicoOps.ordem(s, filial(req), LoginOps.text(req, "CodigoOs"));
            if (os == null) return StubServer.resposta(1, "Ordem de serviço não encontrada.");
            JsonObject dados = dados(s), d = new JsonObject();
            d.addProperty("DataEmissao", LocalDateTime.parse(os.get("DataEmissao").getAsString()).format(DATA));
            d.add("TelefoneCliente", os.get("TelefoneCliente"));
            d.add("EnderecoCliente", os.get("EnderecoCliente"));
            double subtotal = 0, descontos = 0, total = 0, ir = 0, pcc = 0;
            JsonArray servicos = new JsonArray();
            for (String tipo : tipos(os)) {
                Pagador p = new Pagador(os, tipo, estado(s, os, tipo));
                if (p.encerrado()) continue;
                double[] v = valores(s, p);
                JsonObject o = new JsonObject();
                o.addProperty("TipoServico", tipo);
                for (String c : new String[]{"CodTransacao", "ClienteNf", "ClienteFaturamento"}) o.add(c, p.estado().get(c));
                JsonObject transacao = transacao(s, p);
                if (transacao != null) o.add("DescricaoTransacao", transacao.get("Descricao"));
                o.addProperty("ValSubtotal", v[2]);
                o.addProperty("ValDesconto", v[3]);
                o.addProperty("PorcentagemDesconto", v[2] > 0 ? arredonda(v[3] / v[2] * 100) : 0);
                o.addProperty("ValTotal", v[4]);
                o.add("FormasPagamento", p.formas());
                servicos.add(o);
                subtotal += v[2];
                descontos += v[3];
                total += v[4];
                if (contem(dados.getAsJsonArray("PagadoresReinf"), tipo)) {
                    ir += v[1] * dados.get("AliquotaIR").getAsDouble() / 100;
                    pcc += v[1] * dados.get("AliquotaPCC").getAsDouble() / 100;
                }
            }
            d.addProperty("ValSubtotalOs", arredonda(subtotal));
            d.addProperty("ValTotalDescontosOs", arredonda(descontos));
            d.addProperty("ValTotalOs", arredonda(total));
            d.addProperty("ValorTotalIR", arredonda(ir));
            d.addProperty("ValorTotalPCC", arredonda(pcc));
            d.add("CodigosPagtoIRReinf", dados.getAsJsonObject("CodigosReinf").get("IR"));
            d.add("CodigosPagtoPCCReinf", dados.getAsJsonObject("CodigosReinf").get("PCC"));
            d.add("ListaServicoOs", servicos);
            JsonObject reply = StubServer.resposta(0);
            // Sent to the cashier: every payer closed.
            reply.addProperty("EnviadoCaixa", servicos.size() == 0);
            reply.add("OrdemServico", cabecalho(os));
            reply.add("OrdemServicoDetalhada", d);
            return reply;
        });
        for (String[] catalogo : new String[][]{{"buscarFontesPagadoras", "FontesPagadoras"},
                {"buscarTransacoes", "Transacoes"}, {"buscarFormasPagamento", "FormasPagamento"}})
            s.on(DLL + catalogo[0], (req, ex) -> {
                JsonObject reply = StubServer.resposta(0);
                reply.add(catalogo[1], dados(s).get(catalogo[1]));
                return reply;
            });
        s.on(DLL + "buscaCondPagtoREINF", (req, ex) -> {
            JsonObject reinf = dados(s).getAsJsonObject("Reinf"), reply = StubServer.resposta(0);
            reply.add("CondPagtoIR", codigos(reinf.getAsJsonArray("IR"), req.getAsJsonArray("CodigosPagtoIRReinf")));
            reply.add("CondPagtoPCC", codigos(reinf.getAsJsonArray("PCC"), req.getAsJsonArray("CodigosPagtoPCCReinf")));
            return reply;
        });
        s.on(DLL + "selecionarFormaPagamento", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            JsonObject forma = porCodigo(dados(s).getAsJsonArray("FormasPagamento"), "Codigo", LoginOps.text(req, "CodigoFormaPagamento"));
            double valor = req.get("Valor").getAsDouble(), saldo = saldo(s, p);
            if (forma == null) return StubServer.resposta(1, "Forma de pagamento não encontrada.");
            if (valor <= 0) return StubServer.resposta(1, "Informe um valor maior que zero.");
            if (valor > saldo + 0.005)
                return StubServer.resposta(1, "O valor excede o saldo a pagar de " + moeda(saldo) + ".");
            JsonObject f = forma.deepCopy();
            f.addProperty("Sequencia", p.formas().size() == 0 ? 1
                    : p.formas().get(p.formas().size() - 1).getAsJsonObject().get("Sequencia").getAsInt() + 1);
            f.addProperty("Valor", arredonda(valor));
            f.addProperty("Confirmada", false);
            p.formas().add(f);
            return StubServer.resposta(0);
        });
        s.on(DLL + "removerFormaPagamento", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            JsonObject forma = porCodigo(p.formas(), "Sequencia", LoginOps.text(req, "Sequencia"));
            if (forma == null) return StubServer.resposta(1, "Forma de pagamento não encontrada.");
            p.formas().remove(forma);
            return StubServer.resposta(0);
        });
        s.on(DLL + "formaPagamentoAcao", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            // 1 confirms the forms chosen, 2 drops those not confirmed yet.
            for (int i = p.formas().size() - 1; i >= 0; i--) {
                JsonObject f = p.formas().get(i).getAsJsonObject();
                if (req.get("Acao").getAsInt() == 1) f.addProperty("Confirmada", true);
                else if (!f.get("Confirmada").getAsBoolean()) p.formas().remove(i);
            }
            return StubServer.resposta(0);
        });
        s.on(DLL + "trocarTransacaoOs", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            if (porCodigo(dados(s).getAsJsonArray("Transacoes"), "Codigo", LoginOps.text(req, "CodigoTransacao")) == null)
                return StubServer.resposta(1, "Transação não encontrada.");
            p.estado().addProperty("CodTransacao", LoginOps.text(req, "CodigoTransacao"));
            return StubServer.resposta(0);
        });
        s.on(DLL + "trocarCliente", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            JsonObject cliente = porCodigo(dados(s).getAsJsonArray("Clientes"), "Codigo", LoginOps.text(req, "CodigoCliente").trim());
            if (cliente == null) return StubServer.resposta(1, "Cliente " + LoginOps.text(req, "CodigoCliente") + " não encontrado.");
            p.estado().add("ClienteNf", cliente.get("Nome"));
            p.estado().add("ClienteFaturamento", cliente.get("Nome"));
            return StubServer.resposta(0);
        });
        s.on(DLL + "calcularLimparDesconto", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            double taxa = LoginOps.text(req, "Acao").equals("L") ? 0 : req.get("Porcentagem").getAsDouble();
            double limite = dados(s).get("LimiteDesconto").getAsDouble();
            if (taxa < 0 || taxa >= 100) return StubServer.resposta(1, "Porcentagem de desconto inválida.");
            if (taxa > limite)
                return StubServer.resposta(2, "Desconto de " + numero(taxa) + "% acima do seu limite de " + numero(limite) + "%.");
            p.estado().addProperty("TaxaPecas", taxa);
            p.estado().addProperty("TaxaServicos", taxa);
            return StubServer.resposta(0);
        });
        s.on(DLL + "buscarUsuariosAprovacao", (req, ex) -> {
            JsonArray usuarios = new JsonArray();
            for (JsonElement e : s.table("usuarios"))
                for (JsonElement f : e.getAsJsonObject().getAsJsonArray("Filiais"))
                    if (f.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial(req))) {
                        JsonObject u = new JsonObject();
                        u.add("CodigoUsuario", e.getAsJsonObject().get("CodigoUsuario"));
                        u.add("NomeUsuario", e.getAsJsonObject().get("NomeUsuario"));
                        usuarios.add(u);
                    }
            JsonObject reply = StubServer.resposta(0);
            reply.add("Usuarios", usuarios);
            return reply;
        });
        s.on(DLL + "solicitarAprovacaoDesconto", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            JsonObject aprovador = porCodigo(s.table("usuarios"), "CodigoUsuario", LoginOps.text(req, "UsuarioAprovador"));
            JsonObject solicitante = porCodigo(s.table("usuarios"), "CodigoUsuario", LoginOps.text(req, "Usuario"));
            double taxa = req.get("Porcentagem").getAsDouble();
            if (aprovador == null || solicitante == null) return StubServer.resposta(1, "Usuário não encontrado.");
            if (taxa <= 0 || taxa >= 100) return StubServer.resposta(1, "Porcentagem de desconto inválida.");
            int codigo = 0;
            for (JsonElement e : s.table("descontos")) codigo = Math.max(codigo, e.getAsJsonObject().get("CodigoAprovacao").getAsInt());
            JsonObject os = p.os(), d = new JsonObject(), item = new JsonObject();
            double[] v = valores(s, p);
            d.addProperty("CodigoAprovacao", String.valueOf(++codigo));
            d.add("CodigoFilial", os.get("CodigoFilial"));
            d.addProperty("CodigoOs", os.get("NroOs").getAsString());
            d.add("NomeCliente", os.get("Cliente"));
            d.add("Placa", os.get("Placa"));
            d.addProperty("Veiculo", os.get("Modelo").getAsString() + " " + os.get("AnoModelo").getAsString());
            d.add("Solicitante", solicitante.get("NomeUsuario"));
            d.add("NomeConsultor", os.get("Consultor"));
            d.addProperty("DataEmissaoOS", LocalDateTime.parse(os.get("DataEmissao").getAsString()).format(DATA));
            d.add("UsuarioAprovador", aprovador.get("CodigoUsuario"));
            item.addProperty("Sequencia", 1);
            item.addProperty("ObservacaoIda", "Desconto de " + numero(taxa) + "% no encerramento (" + p.tipo() + ")");
            item.addProperty("TaxaSolicitadoPeca", taxa);
            item.addProperty("ValorSolicitadoPeca", arredonda(v[0] * taxa / 100));
            item.addProperty("TaxaSolicitadoMaoObra", taxa);
            item.addProperty("ValorSolicitadoMaoObra", arredonda(v[1] * taxa / 100));
            JsonArray itens = new JsonArray();
            itens.add(item);
            d.add("Itens", itens);
            s.table("descontos").add(d);
            p.estado().addProperty("CodigoAprovacao", String.valueOf(codigo));
            return StubServer.resposta(0, "Solicitação de desconto nº " + codigo + " enviada para aprovação de "
                    + aprovador.get("NomeUsuario").getAsString() + ".");
        });
        s.on(DLL + "verificarStatusAprovacao", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            String codigo = LoginOps.text(p.estado(), "CodigoAprovacao");
            JsonObject d = porCodigo(s.table("descontos"), "CodigoAprovacao", codigo);
            if (d == null) return StubServer.resposta(1, "Não há solicitação de desconto para esta O.S.");
            JsonObject item = d.getAsJsonArray("Itens").get(0).getAsJsonObject();
            if (!item.has("Aprovado")) return StubServer.resposta(0, "Solicitação de desconto nº " + codigo + " aguardando aprovação.");
            p.estado().remove("CodigoAprovacao");
            if (!item.get("Aprovado").getAsBoolean()) return StubServer.resposta(0, "Solicitação de desconto nº " + codigo + " rejeitada.");
            p.estado().add("TaxaPecas", item.get("TaxaAprovadoPeca"));
            p.estado().add("TaxaServicos", item.get("TaxaAprovadoMaoObra"));
            return StubServer.resposta(0, "Desconto aprovado e aplicado à O.S.");
        });
        s.on(DLL + "calcularRentabilidade", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            // The cost of the items, whatever the transaction values them at.
            double[] bruto = brutos(p), v = valores(s, p);
            double custo = arredonda(bruto[0] * dados(s).get("CustoPecas").getAsDouble() / 100
                    + bruto[1] * dados(s).get("CustoServicos").getAsDouble() / 100);
            JsonObject reply = StubServer.resposta(0);
            reply.addProperty("Receita", v[4]);
            reply.addProperty("Custo", custo);
            reply.addProperty("Margem", arredonda(v[4] - custo));
            reply.addProperty("PercentualMargem", v[4] > 0 ? arredonda((v[4] - custo) / v[4] * 100) : 0);
            return reply;
        });
        s.on("/LinxDms/payhub/inicializaBalcao", (req, ex) -> {
            JsonObject dados = req.getAsJsonObject("DadosIdentificacaoAtendimento");
            if (LoginOps.findUser(s, LoginOps.text(req, "Usuario"), LoginOps.text(req, "Senha")) == null)
                throw new IllegalArgumentException("Usuário ou senha inválidos.");
            JsonObject sessao = new JsonObject();
            sessao.addProperty("Token", UUID.randomUUID().toString());
            sessao.addProperty("CodigoFilial", LoginOps.text(dados, "Empresa") + "." + LoginOps.text(dados, "Revenda"));
            for (String c : new String[]{"CodigoOs", "CodigoUsuario", "Origem"}) sessao.add(c, dados.get(c));
            sessao.add("TipoServico", req.get("TipoServico"));
            dados(s).getAsJsonArray("SessoesPayhub").add(sessao);
            JsonObject reply = new JsonObject();
            reply.add("Token", sessao.get("Token"));
            return reply;
        });
        s.on(DLL + "BuscaPagamentoPayHub", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            int achados = 0;
            for (JsonElement e : dados(s).getAsJsonArray("PagamentosPayhub")) {
                JsonObject pg = e.getAsJsonObject();
                if (pg.has("Aplicado") || !pg.get("CodigoFilial").getAsString().equals(filial(req))
                        || !pg.get("CodigoOs").getAsString().equals(LoginOps.text(req, "CodigoOs"))
                        || !pg.get("TipoServico").getAsString().equals(p.tipo())) continue;
                JsonObject f = new JsonObject();
                f.addProperty("Sequencia", p.formas().size() + 1 + achados++);
                f.addProperty("Codigo", "PH");
                f.addProperty("Descricao", "Payhub (NSU " + pg.get("Nsu").getAsString() + ")");
                f.add("Valor", pg.get("Valor"));
                f.addProperty("Confirmada", true);
                pg.addProperty("Aplicado", true);
                p.formas().add(f);
            }
            return achados > 0 ? StubServer.resposta(0)
                    : StubServer.resposta(1, "Nenhum pagamento Payhub encontrado para a O.S. " + LoginOps.text(req, "CodigoOs") + ".");
        });
        s.on(DLL + "encerrarOs", (req, ex) -> {
            Pagador p = pagador(s, req);
            if (p == null || p.encerrado()) return naoAberto(req);
            if (!p.estado().has("CodTransacao")) return StubServer.resposta(1, "Selecione uma transação.");
            if (!p.estado().has("ClienteNf")) return StubServer.resposta(1, "Selecione um cliente para emissão de N.F.");
            if (porCodigo(dados(s).getAsJsonArray("FontesPagadoras"), "Codigo", LoginOps.text(req, "FontePagadora")) == null)
                return StubServer.resposta(1, "Fonte pagadora não encontrada.");
            double saldo = saldo(s, p);
            if (Math.abs(saldo) > 0.005)
                return StubServer.resposta(1, "As formas de pagamento não cobrem o total: faltam " + moeda(saldo) + ".");
            JsonObject e = p.estado();
            e.addProperty("Encerrado", true);
            for (String c : new String[]{"FontePagadora", "CodigoPagtoIRReinf", "CodigoPagtoPCCReinf", "Usuario"})
                e.add(c, req.get(c));
            e.addProperty("DataEncerramento", LocalDate.now().format(DATA));
            boolean todos = true;
            for (String tipo : tipos(p.os())) todos &= estado(s, p.os(), tipo).get("Encerrado").getAsBoolean();
            if (todos) p.os().addProperty("Status", "E");
            return StubServer.resposta(0);
        });
    }

    private static JsonObject dados(StubServer s) {
        return s.data.get("encerramento").getAsJsonObject();
    }

    private static String filial(JsonObject req) {
        return req.getAsJsonObject("Filial").get("CodigoFilial").getAsString();
    }

    /** The payers of an order: its complaints' responsibles, in order. */
    private static List<String> tipos(JsonObject os) {
        LinkedHashSet<String> tipos = new LinkedHashSet<>();
        for (JsonElement r : os.getAsJsonArray("Reclamacoes")) tipos.add(r.getAsJsonObject().get("ResponsavelServico").getAsString());
        return new ArrayList<>(tipos);
    }

    /** The closing state of a payer, made the first time with its default transaction and clients. */
    private static JsonObject estado(StubServer s, JsonObject os, String tipo) {
        JsonObject servicos = dados(s).getAsJsonObject("Servicos");
        String chave = os.get("CodigoFilial").getAsString() + "/" + os.get("NroOs").getAsString() + "/" + tipo;
        if (!servicos.has(chave)) {
            JsonObject e = new JsonObject();
            JsonObject padrao = dados(s).getAsJsonObject("TransacaoPadrao");
            if (padrao.has(tipo)) e.add("CodTransacao", padrao.get(tipo));
            if (tipo.equals("Cliente")) {
                e.add("ClienteNf", os.get("Cliente"));
                e.add("ClienteFaturamento", os.get("Cliente"));
            }
            e.addProperty("TaxaPecas", 0);
            e.addProperty("TaxaServicos", 0);
            e.add("Formas", new JsonArray());
            e.addProperty("Encerrado", false);
            servicos.add(chave, e);
        }
        return servicos.getAsJsonObject(chave);
    }

    /** The payer the request names (its order and TipoServico), or null. */
    private static Pagador pagador(StubServer s, JsonObject req) {
        JsonObject os = OrdemServicoOps.ordem(s, filial(req), LoginOps.text(req, "CodigoOs"));
        String tipo = LoginOps.text(req, "TipoServico");
        return os == null || !tipos(os).contains(tipo) ? null : new Pagador(os, tipo, estado(s, os, tipo));
    }

    private static JsonObject naoAberto(JsonObject req) {
        return StubServer.resposta(1, "A O.S. " + LoginOps.text(req, "CodigoOs") + " não está aberta para "
                + LoginOps.text(req, "TipoServico") + ": já foi encerrada ou não existe.");
    }

    private static JsonObject transacao(StubServer s, Pagador p) {
        return porCodigo(dados(s).getAsJsonArray("Transacoes"), "Codigo", LoginOps.text(p.estado(), "CodTransacao"));
    }

    /** The totals of the payer's parts and services at their list prices. */
    private static double[] brutos(Pagador p) {
        double[] t = new double[2];
        for (JsonElement r : p.os().getAsJsonArray("Reclamacoes"))
            if (r.getAsJsonObject().get("ResponsavelServico").getAsString().equals(p.tipo()))
                for (int i = 0; i < 2; i++)
                    for (JsonElement item : r.getAsJsonObject().getAsJsonArray(i == 0 ? "Pecas" : "Servicos"))
                        t[i] += OrdemServicoOps.valores(item.getAsJsonObject())[2];
        return t;
    }

    /**
     * The payer's parts and services valued by its transaction's factor, their subtotal, discount
     * (each at its rate) and total.
     */
    private static double[] valores(StubServer s, Pagador p) {
        double[] t = brutos(p);
        JsonObject transacao = transacao(s, p);
        double fator = transacao == null ? 1 : transacao.get("Fator").getAsDouble();
        double pecas = arredonda(t[0] * fator), servicos = arredonda(t[1] * fator);
        double desconto = arredonda(pecas * p.estado().get("TaxaPecas").getAsDouble() / 100
                + servicos * p.estado().get("TaxaServicos").getAsDouble() / 100);
        return new double[]{pecas, servicos, arredonda(pecas + servicos), desconto, arredonda(pecas + servicos - desconto)};
    }

    /** What is left to pay: the total less the payment forms chosen. */
    private static double saldo(StubServer s, Pagador p) {
        double saldo = valores(s, p)[4];
        for (JsonElement f : p.formas()) saldo -= f.getAsJsonObject().get("Valor").getAsDouble();
        return arredonda(saldo);
    }

    /** The order's header as the order search lists it. */
    private static JsonObject cabecalho(JsonObject os) {
        JsonObject o = new JsonObject();
        o.add("NomeCliente", os.get("Cliente"));
        o.addProperty("CodigoOs", os.get("NroOs").getAsString());
        o.add("NomeConsultor", os.get("Consultor"));
        o.add("Placa", os.get("Placa"));
        o.add("Veiculo", os.get("Modelo"));
        o.addProperty("AnoFabricacaoModelo", os.get("AnoFabricacao").getAsString() + "/" + os.get("AnoModelo").getAsString());
        o.addProperty("Total", OrdemServicoOps.valor(OrdemServicoOps.total(os, null)));
        o.add("Chassi", os.get("Chassi"));
        o.add("Status", os.get("Status"));
        o.addProperty("CodigoCliente", os.get("Contato").getAsString());
        o.add("Cliente", os.get("Cliente"));
        return o;
    }

    /** The entries of a REINF list whose codes the request names. */
    private static JsonArray codigos(JsonArray lista, JsonArray pedidos) {
        JsonArray achados = new JsonArray();
        for (JsonElement e : lista)
            if (pedidos != null && contem(pedidos, e.getAsJsonObject().get("CodRendimento").getAsString())) achados.add(e);
        return achados;
    }

    private static boolean contem(JsonArray lista, String valor) {
        for (JsonElement e : lista) if (e.getAsString().equals(valor)) return true;
        return false;
    }

    private static JsonObject porCodigo(JsonArray lista, String chave, String valor) {
        for (JsonElement e : lista)
            if (e.getAsJsonObject().has(chave) && e.getAsJsonObject().get(chave).getAsString().equals(valor)) return e.getAsJsonObject();
        return null;
    }

    private static double arredonda(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String numero(double v) {
        return OrdemServicoOps.valor(v);
    }

    private static String moeda(double v) {
        return "R$ " + OrdemServicoOps.valor(v);
    }
}
