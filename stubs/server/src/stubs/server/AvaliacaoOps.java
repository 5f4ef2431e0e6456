// Used-car appraisal operations of the server stand-in: the appraisals and requests of a branch,
// the appraisal's fields, starting, sending and cancelling an appraisal, its repairs (with their
// photos), appraisal requests, the customer search and the iCarros tables and quotes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

class AvaliacaoOps {

    private static final String DLL = "/Services/AvaliacaoSeminovo.dll/";
    private static final String REST = "/LinxDms/avaliacaoSeminovo/";

    static void register(StubServer s) {
        JsonObject campos = s.data.get("avaliacao_campos").getAsJsonObject();
        JsonObject icarros = s.data.get("avaliacao_icarros").getAsJsonObject();
        AtomicLong fotos = new AtomicLong(9100);

        s.on(DLL + "buscarAvaliacaoSeminovo", (req, ex) -> {
            JsonArray abertas = new JsonArray();
            for (JsonElement e : s.table("avaliacao")) {
                JsonObject a = e.getAsJsonObject();
                String estado = a.get("EstadoPedido").getAsString();
                if (a.get("CodigoFilial").getAsString().equals(filial(req)) && (estado.equals("P") || estado.equals("E")))
                    abertas.add(a);
            }
            JsonObject intervalo = req.getAsJsonObject("IntervaloResultado");
            int inicio = intervalo.get("Inicio").getAsInt(), quantidade = intervalo.get("Quantidade").getAsInt();
            JsonArray pagina = new JsonArray();
            for (int i = inicio - 1; i < abertas.size() && i < inicio - 1 + quantidade; i++) {
                JsonObject a = abertas.get(i).getAsJsonObject().deepCopy();
                a.addProperty("DescricaoEstadoPedido", a.get("EstadoPedido").getAsString().equals("P") ? "Pedido" : "Em avaliação");
                pagina.add(a);
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("AvaliacoesSeminovos", pagina);
            reply.addProperty("TotalRegistros", abertas.size());
            reply.add("IncluirPedidoMobile", campos.get("IncluirPedidoMobile"));
            reply.addProperty("UsuarioAvaliador", campos.getAsJsonArray("Avaliadores").contains(req.get("CodigoUsuario")));
            return reply;
        });
        s.on(DLL + "carregarCamposAvaliacaoSeminovo", (req, ex) -> {
            JsonObject reply = StubServer.resposta(0);
            for (String c : new String[]{"TiposVeiculo", "ItensChecklist", "NotasComponenteVeiculo", "ComponentesVeiculo"})
                reply.add(c, campos.get(c));
            return reply;
        });
        s.on(DLL + "manterAvaliacaoSeminovo", (req, ex) -> {
            JsonObject a = avaliacao(s, filial(req), LoginOps.text(req, "CodigoAvaliacaoSeminovo"));
            if (a == null) return StubServer.resposta(1, "Avaliação não encontrada.");
            String modo = LoginOps.text(req, "Modo"), estado = a.get("EstadoPedido").getAsString();
            String codigo = a.get("CodigoAvaliacaoSeminovo").getAsString();
            if (modo.equals("I")) {
                if (!estado.equals("P")) return StubServer.resposta(1, "A avaliação " + codigo + " já foi iniciada.");
                a.addProperty("EstadoPedido", "E");
                a.add("CodigoUsuarioAvaliador", req.get("CodigoUsuario"));
            } else if (!estado.equals("E")) {
                return StubServer.resposta(1, "A avaliação " + codigo + " não está em andamento.");
            } else if (modo.equals("C")) {
                a.addProperty("EstadoPedido", "C");
            } else {
                if (req.get("ValorAvaliacao").getAsDouble() <= 0)
                    return StubServer.resposta(1, "Informe o valor da avaliação.");
                for (String c : new String[]{"Observacao", "Quilometragem", "NotaVeiculo", "ValorMercado", "ValorGastos",
                        "ValorAvaliacao", "ComponentesVeiculo", "Cotacao"})
                    if (req.has(c)) a.add(c, req.get(c));
                a.add("CodigosItemChecklist", req.get("ItensChecklist"));
                double reparos = 0;
                for (JsonObject r : reparos(s, a)) reparos += r.get("valServico").getAsDouble();
                a.addProperty("ValorReparos", reparos);
                a.addProperty("ValorTotalGastos", reparos + a.get("ValorGastos").getAsDouble());
                a.addProperty("EstadoPedido", "A");
                a.addProperty("DataAvaliacao", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            }
            JsonObject reply = StubServer.resposta(0);
            reply.addProperty("CodigoAvaliacaoSeminovo", codigo);
            return reply;
        });
        s.on(DLL + "carregarReparosAvaliacaoSeminovo", (req, ex) -> {
            JsonObject a = avaliacao(s, filial(req), LoginOps.text(req, "CodigoAvaliacaoSeminovo"));
            JsonArray lista = new JsonArray();
            if (a != null) for (JsonObject r : reparos(s, a)) lista.add(semFoto(r));
            JsonObject reply = StubServer.resposta(a == null ? 1 : 0, a == null ? new String[]{"Avaliação não encontrada."} : new String[0]);
            reply.add("Reparos", lista);
            return reply;
        });
        s.on(DLL + "manterReparoVeiculo", (req, ex) -> {
            JsonObject r = LoginOps.text(req, "Modo").equals("E") ? excluirReparo(s, LoginOps.text(req, "CodigoFilial"),
                    LoginOps.text(req, "CodigoAvaliacaoSeminovo"), LoginOps.text(req, "SequenciaReparo"))
                    : manterReparo(s, fotos, req);
            JsonObject reply = StubServer.resposta(0);
            reply.addProperty("CaminhoFoto", "reparo_" + r.get("idFoto").getAsLong() + ".jpg");
            reply.add("SequenciaReparo", r.get("sequencia"));
            reply.add("IdFoto", r.get("idFoto"));
            return reply;
        });
        s.on(REST + "carregarReparos", (req, ex) -> {
            JsonObject a = avaliacao(s, LoginOps.text(req, "codigoFilial"), LoginOps.text(req, "codigoAvaliacao"));
            if (a == null) throw new IllegalArgumentException("Avaliação não encontrada.");
            JsonArray lista = new JsonArray();
            for (JsonObject r : reparos(s, a)) lista.add(semFoto(r));
            return lista;
        });
        s.on(REST + "manterReparo", (req, ex) -> semFoto(manterReparo(s, fotos, req)));
        s.on(REST + "excluirReparo", (req, ex) -> {
            excluirReparo(s, LoginOps.text(req, "codigoFilial"), LoginOps.text(req, "codigoAvaliacao"), LoginOps.text(req, "sequencia"));
            return StubServer.resposta(0);
        });

        s.on(DLL + "carregarCamposPedidoAvaliacao", (req, ex) -> {
            JsonObject reply = StubServer.resposta(0);
            for (String c : new String[]{"AtributosObrigatorios", "Combustiveis"}) reply.add(c, campos.get(c));
            JsonArray tipos = new JsonArray(), marcas = new JsonArray();
            for (JsonElement t : campos.getAsJsonArray("TiposVeiculo")) tipos.add(copia(t, "CodigoTipoVeiculo", "DescricaoTipoVeiculo"));
            for (JsonElement m : campos.getAsJsonArray("Marcas")) marcas.add(copia(m, "CodigoMarca", "Descricao"));
            reply.add("TiposVeiculo", tipos);
            reply.add("Marcas", marcas);
            return reply;
        });
        s.on(DLL + "buscarModelosMarca", (req, ex) -> {
            JsonObject marca = comCodigo(campos.getAsJsonArray("Marcas"), "CodigoMarca", LoginOps.text(req, "CodigoMarca"));
            if (marca == null) return StubServer.resposta(1, "Marca não encontrada.");
            JsonObject reply = StubServer.resposta(0);
            reply.add("Modelos", marca.get("Modelos"));
            return reply;
        });
        s.on(DLL + "manterPedidoAvaliacaoSeminovo", (req, ex) -> {
            JsonObject p = req.getAsJsonObject("PedidoAvaliacao");
            String placa = p.get("Placa").getAsString();
            JsonObject a;
            if (LoginOps.text(req, "Modo").equals("I")) {
                for (JsonElement e : s.table("avaliacao")) {
                    JsonObject o = e.getAsJsonObject();
                    String estado = o.get("EstadoPedido").getAsString();
                    if (o.get("Placa").getAsString().equalsIgnoreCase(placa) && (estado.equals("P") || estado.equals("E"))) {
                        JsonObject reply = StubServer.resposta(0);
                        reply.addProperty("Alerta", "Já existe a avaliação " + o.get("CodigoAvaliacaoSeminovo").getAsString()
                                + " em aberto para a placa " + placa + ".");
                        return reply;
                    }
                }
                int codigo = 0;
                for (JsonElement e : s.table("avaliacao"))
                    codigo = Math.max(codigo, e.getAsJsonObject().get("CodigoAvaliacaoSeminovo").getAsInt());
                a = new JsonObject();
                a.addProperty("CodigoAvaliacaoSeminovo", String.valueOf(codigo + 1));
                a.addProperty("CodigoFilial", filial(req));
                a.addProperty("EstadoPedido", "P");
                a.addProperty("DataPedido", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                a.addProperty("NomeSolicitante", nomeUsuario(s, LoginOps.text(req, "CodigoUsuario")));
                a.addProperty("NotaVeiculo", "-1");
                a.addProperty("Observacao", "");
                a.add("CodigosItemChecklist", new JsonArray());
                s.table("avaliacao").add(a);
            } else {
                a = avaliacao(s, filial(req), p.get("CodigoPedidoAvaliacao").getAsString());
                if (a == null || !a.get("EstadoPedido").getAsString().equals("P"))
                    return StubServer.resposta(1, "Só pedidos ainda não avaliados podem ser alterados.");
            }
            pedido(campos, s.table("avaliacao_clientes"), p, a);
            JsonObject reply = StubServer.resposta(0);
            reply.add("CodigoPedidoAvaliacao", a.get("CodigoAvaliacaoSeminovo"));
            return reply;
        });
        s.on(DLL + "excluirPedidoAvaliacaoSeminovo", (req, ex) -> {
            JsonObject a = avaliacao(s, filial(req), LoginOps.text(req, "CodigoPedidoAvaliacao"));
            if (a == null) return StubServer.resposta(1, "Pedido de avaliação não encontrado.");
            if (!a.get("EstadoPedido").getAsString().equals("P"))
                return StubServer.resposta(1, "Só pedidos ainda não avaliados podem ser excluídos.");
            s.table("avaliacao").remove(a);
            return StubServer.resposta(0);
        });
        s.on(DLL + "verificarAvaliacaoFabricaToyota", (req, ex) -> {
            JsonObject reply = StubServer.resposta(0);
            reply.addProperty("AvaliacaoFabrica", String.valueOf(campos.getAsJsonArray("FiliaisAvaliacaoFabrica")
                    .contains(req.get("CodigoFilial"))));
            return reply;
        });
        s.on("/Services/FichaAtendimento.dll/buscarClientes", (req, ex) -> {
            String nome = LoginOps.text(req, "NomeCliente").toLowerCase(), telefone = LoginOps.text(req, "Telefone");
            JsonArray clientes = new JsonArray();
            for (JsonElement e : s.table("avaliacao_clientes")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("nomeCliente").getAsString().toLowerCase().contains(nome) && (telefone.isEmpty()
                        || telefone.equals(c.get("telefone").getAsString()) || telefone.equals(c.get("celular").getAsString())))
                    clientes.add(c);
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("Clientes", clientes);
            reply.addProperty("TotalRegistros", clientes.size());
            return reply;
        });

        s.on(DLL + "buscarCodigoIcarros", (req, ex) -> {
            String tabela = LoginOps.text(req, "NomeTabela");
            JsonArray lista = icarros.getAsJsonArray("Marcas");
            if (!tabela.equals("Marca")) {
                JsonObject marca = comCodigo(lista, "Id", LoginOps.text(req, "IdMarca"));
                lista = marca == null ? new JsonArray() : marca.getAsJsonArray("Modelos");
            }
            if (tabela.equals("Versao")) {
                JsonObject modelo = comCodigo(lista, "Id", LoginOps.text(req, "IdModelo"));
                lista = new JsonArray();
                if (modelo != null) for (JsonElement v : modelo.getAsJsonArray("Versoes"))
                    if (v.getAsJsonObject().getAsJsonObject("Precos").has(LoginOps.text(req, "AnoModelo"))) lista.add(v);
            }
            JsonArray codigos = new JsonArray();
            for (JsonElement e : lista) codigos.add(copia(e, "Id", "Nome"));
            JsonObject reply = codigos.size() == 0
                    ? StubServer.resposta(1, "Nenhum registro do iCarros para a pesquisa.") : StubServer.resposta(0);
            reply.add("Codigos", codigos);
            return reply;
        });
        s.on(DLL + "buscarCotacaoIcarros", (req, ex) -> {
            JsonObject versao = null;
            for (JsonElement m : icarros.getAsJsonArray("Marcas"))
                for (JsonElement mo : m.getAsJsonObject().getAsJsonArray("Modelos"))
                    if (versao == null) versao = comCodigo(mo.getAsJsonObject().getAsJsonArray("Versoes"), "Id", LoginOps.text(req, "Versao"));
            String ano = LoginOps.text(req, "AnoModelo");
            if (versao == null || !versao.getAsJsonObject("Precos").has(ano))
                return StubServer.resposta(1, "O iCarros não tem cotação para a versão no ano " + ano + ".");
            // The year's price less a discount per kilometre, then a range around it; the state's
            // prices follow by a factor.
            double medio = Math.max(0, versao.getAsJsonObject("Precos").get(ano).getAsDouble()
                    - icarros.get("DescontoPorKm").getAsDouble() * req.get("Quilometragem").getAsInt());
            double faixa = icarros.get("Faixa").getAsDouble(), uf = icarros.get("FatorUf").getAsDouble();
            JsonObject cotacao = new JsonObject();
            cotacao.addProperty("PrecoMinBrasil", centavos(medio * (1 - faixa)));
            cotacao.addProperty("PrecoMedBrasil", centavos(medio));
            cotacao.addProperty("PrecoMaxBrasil", centavos(medio * (1 + faixa)));
            cotacao.addProperty("PrecoMinUf", centavos(medio * (1 - faixa) * uf));
            cotacao.addProperty("PrecoMedUf", centavos(medio * uf));
            cotacao.addProperty("PrecoMaxUf", centavos(medio * (1 + faixa) * uf));
            JsonObject reply = StubServer.resposta(0);
            reply.add("Cotacao", cotacao);
            return reply;
        });
    }

    private static double centavos(double valor) {
        return Math.round(valor * 100) / 100.0;
    }

    private static String filial(JsonObject req) {
        return req.has("Filial") ? req.getAsJsonObject("Filial").get("CodigoFilial").getAsString() : LoginOps.text(req, "CodigoFilial");
    }

    private static JsonObject avaliacao(StubServer s, String filial, String codigo) {
        for (JsonElement e : s.table("avaliacao")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("CodigoFilial").getAsString().equals(filial) && a.get("CodigoAvaliacaoSeminovo").getAsString().equals(codigo))
                return a;
        }
        return null;
    }

    /** The appraisal, which must be in progress for its repairs to change. */
    private static JsonObject emAndamento(StubServer s, String filial, String codigo) {
        JsonObject a = avaliacao(s, filial, codigo);
        if (a == null || !a.get("EstadoPedido").getAsString().equals("E"))
            throw new IllegalArgumentException("A avaliação " + codigo + " não está em andamento.");
        return a;
    }

    private static java.util.List<JsonObject> reparos(StubServer s, JsonObject a) {
        java.util.List<JsonObject> lista = new java.util.ArrayList<>();
        for (JsonElement e : s.table("avaliacao_reparos")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("empresa").getAsString().equals(a.get("CodigoFilial").getAsString())
                    && r.get("avaliacao").getAsString().equals(a.get("CodigoAvaliacaoSeminovo").getAsString()))
                lista.add(r);
        }
        return lista;
    }

    /** Includes (sequence 0, numbered after the others) or alters a repair; a new photo gets a new id. */
    private static JsonObject manterReparo(StubServer s, AtomicLong fotos, JsonObject req) {
        JsonObject a = emAndamento(s, LoginOps.text(req, "CodigoFilial"), LoginOps.text(req, "CodigoAvaliacaoSeminovo"));
        if (LoginOps.text(req, "Observacao").trim().isEmpty()) throw new IllegalArgumentException("Informe a observação do reparo.");
        int sequencia = Integer.parseInt(LoginOps.text(req, "SequenciaReparo"));
        JsonObject r = null;
        int ultima = 0;
        for (JsonObject o : reparos(s, a)) {
            ultima = Math.max(ultima, o.get("sequencia").getAsInt());
            if (o.get("sequencia").getAsInt() == sequencia) r = o;
        }
        if (r == null) {
            if (sequencia != 0) throw new IllegalArgumentException("Reparo não encontrado.");
            r = new JsonObject();
            r.add("empresa", a.get("CodigoFilial"));
            r.addProperty("avaliacao", a.get("CodigoAvaliacaoSeminovo").getAsInt());
            r.addProperty("sequencia", ultima + 1);
            r.addProperty("idFoto", 0);
            s.table("avaliacao_reparos").add(r);
        }
        r.addProperty("idParteVeiculo", Integer.parseInt(LoginOps.text(req, "CodigoParteVeiculo")));
        r.addProperty("desServico", LoginOps.text(req, "Observacao"));
        r.addProperty("valServico", Double.parseDouble(LoginOps.text(req, "Valor")));
        if (req.has("ArquivoForm")) {
            r.add("foto", req.get("ArquivoForm"));
            r.addProperty("idFoto", fotos.incrementAndGet());
        }
        return r;
    }

    /** A repair as the app reads it: without the photo's bytes. */
    private static JsonObject semFoto(JsonObject r) {
        JsonObject copia = r.deepCopy();
        copia.remove("foto");
        return copia;
    }

    private static JsonObject excluirReparo(StubServer s, String filial, String codigo, String sequencia) {
        for (JsonObject r : reparos(s, emAndamento(s, filial, codigo)))
            if (r.get("sequencia").getAsString().equals(sequencia)) {
                s.table("avaliacao_reparos").remove(r);
                return r;
            }
        throw new IllegalArgumentException("Reparo não encontrado.");
    }

    /** Fills the appraisal from the request: the seed customer of the name, descriptions by code, phones by DDD. */
    private static void pedido(JsonObject campos, JsonArray clientes, JsonObject p, JsonObject a) {
        int cliente = p.get("CodigoCliente").getAsInt();
        for (JsonElement e : clientes)
            if (cliente == 0 && e.getAsJsonObject().get("nomeCliente").getAsString().equalsIgnoreCase(p.get("NomeCliente").getAsString().trim()))
                cliente = e.getAsJsonObject().get("codigoCliente").getAsInt();
        a.addProperty("CodigoCliente", cliente);
        a.add("NomeCliente", p.get("NomeCliente"));
        for (String[] t : new String[][]{{"Telefone", "DddTelefone"}, {"Celular", "DddCelular"}}) {
            String digitos = LoginOps.text(p, t[0]).replaceAll("\\D", "");
            a.addProperty(t[1], digitos.length() > 2 ? digitos.substring(0, 2) : "");
            a.addProperty(t[0], digitos.length() > 2 ? digitos.substring(2) : "");
        }
        JsonObject marca = comCodigo(campos.getAsJsonArray("Marcas"), "CodigoMarca", LoginOps.text(p, "CodigoMarcaVeiculo"));
        JsonObject modelo = marca == null ? null : comCodigo(marca.getAsJsonArray("Modelos"), "CodigoModeloVeiculo",
                LoginOps.text(p, "CodigoModeloVeiculo"));
        a.add("CodigoMarca", p.get("CodigoMarcaVeiculo"));
        a.add("DescricaoMarca", marca == null ? p.get("MarcaVeiculo") : marca.get("Descricao"));
        a.add("CodigoModelo", p.get("CodigoModeloVeiculo"));
        a.add("DescricaoModelo", modelo == null ? p.get("ModeloVeiculo") : modelo.get("Descricao"));
        JsonObject combustivel = comCodigo(campos.getAsJsonArray("Combustiveis"), "CodigoCombustivel", LoginOps.text(p, "CodigoCombustivel"));
        a.add("CodigoCombustivel", p.get("CodigoCombustivel"));
        a.addProperty("DescricaoCombustivel", combustivel == null ? "" : combustivel.get("Descricao").getAsString());
        for (String[] c : new String[][]{{"Placa", "Placa"}, {"Renavam", "Renavam"}, {"AnoFabricacao", "AnoFabricacao"},
                {"AnoModelo", "AnoModelo"}, {"PrecoCliente", "ValorBaseCliente"}, {"CorVeiculo", "CorExterna"},
                {"CodigoTipoVeiculo", "CodigoTipoVeiculo"}, {"Quilometragem", "Quilometragem"}})
            a.add(c[1], p.get(c[0]));
    }

    private static String nomeUsuario(StubServer s, String codigo) {
        for (JsonElement e : s.table("usuarios"))
            if (e.getAsJsonObject().get("CodigoUsuario").getAsString().equals(codigo))
                return e.getAsJsonObject().get("NomeUsuario").getAsString();
        return "";
    }

    private static JsonObject comCodigo(JsonArray lista, String chave, String codigo) {
        for (JsonElement e : lista)
            if (e.getAsJsonObject().get(chave).getAsString().equals(codigo)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject copia(JsonElement e, String... chaves) {
        JsonObject o = new JsonObject();
        for (String c : chaves) o.add(c, e.getAsJsonObject().get(c));
        return o;
    }
}
