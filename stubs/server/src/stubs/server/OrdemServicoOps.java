// Work-order operations of the server stand-in: the search (BUSCAR_OS) and a work order in detail
// (CARREGAR_OS), its items' values and totals computed from the seed (data/ordens_servico.json);
// the vehicle's entry invoice (numbered by the branch's parameters, data/valorizacao_parametros.json)
// and the client's signature of an order.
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
        s.on("/Services/ValorizacaoOs.dll/buscarOs", (req, ex) -> {
            String filial = req.getAsJsonObject("Filial").get("CodigoFilial").getAsString();
            String nome = LoginOps.text(req, "NomeCliente").trim().toLowerCase(BR);
            String chassi = LoginOps.text(req, "Chassi").trim().toUpperCase(BR);
            JsonArray found = new JsonArray();
            for (JsonElement e : s.table("ordens_servico")) {
                JsonObject os = e.getAsJsonObject();
                if (os.get("CodigoFilial").getAsString().equals(filial)
                        && igual(LoginOps.text(req, "CodigoOs"), os.get("NroOs").getAsString())
                        && igual(LoginOps.text(req, "Status"), os.get("Status").getAsString())
                        && igual(LoginOps.text(req, "Placa").replace("-", "").toUpperCase(BR), os.get("Placa").getAsString())
                        && os.get("Cliente").getAsString().toLowerCase(BR).contains(nome)
                        && os.get("Chassi").getAsString().contains(chassi))
                    found.add(resumo(os));
            }
            JsonObject intervalo = req.getAsJsonObject("IntervaloResultado");
            int inicio = intervalo.get("Inicio").getAsInt(), quantidade = intervalo.get("Quantidade").getAsInt();
            JsonArray pagina = new JsonArray();
            for (int i = inicio - 1; i >= 0 && i < found.size() && pagina.size() < quantidade; i++) pagina.add(found.get(i));
            JsonObject reply = StubServer.resposta(0);
            reply.add("OrdensServico", pagina);
            return reply;
        });
        s.on("/LinxDms/oficina/parametros/imprimeNFEntradaVeiculo", (req, ex) -> {
            // Issued when the branch's workshop issues them and the client has a vehicle in the workshop.
            JsonObject p = parametros(s, filial(req, "codigoEmpresa", "codigoRevenda"));
            boolean aberta = false;
            for (JsonElement e : s.table("ordens_servico")) {
                JsonObject os = e.getAsJsonObject();
                aberta |= os.get("CodigoFilial").getAsString().equals(p.get("CodigoFilial").getAsString())
                        && os.get("Contato").getAsString().equals(LoginOps.text(req, "codigoCliente"))
                        && os.get("Status").getAsString().equals("A");
            }
            return p.get("ImprimeNFEntradaVeiculo").getAsBoolean() && aberta;
        });
        s.on("/LinxDms/faturamento/obterTiposTransacaoEntradaDescricaoLivre", (req, ex) -> {
            JsonArray tipos = new JsonArray();
            for (JsonElement e : s.table("valorizacao_tipos_transacao"))
                if (e.getAsJsonObject().get("Entrada").getAsBoolean() && e.getAsJsonObject().get("DescricaoLivre").getAsBoolean())
                    tipos.add(e);
            return tipos;
        });
        s.on("/LinxDms/checkin/geraNotaEntradaVeiculo", (req, ex) -> {
            String filial = filial(req, "Empresa", "Revenda"), nroOs = LoginOps.text(req, "NroOS");
            JsonObject os = ordem(s, filial, nroOs), p = parametros(s, filial);
            if (os == null) throw new StubServer.Falha(412, "Ordem de serviço " + nroOs + " não encontrada.");
            for (JsonElement e : s.table("valorizacao_notas"))
                if (e.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial) && e.getAsJsonObject().get("NroOs").getAsString().equals(nroOs))
                    throw new StubServer.Falha(412, "A nota de entrada do veículo da O.S. " + nroOs + " já foi gerada.");
            double valor = req.has("ValorVeiculo") ? req.get("ValorVeiculo").getAsDouble() : 0;
            if (valor <= 0 && os.has("ValorVeiculo")) valor = os.get("ValorVeiculo").getAsDouble();
            if (valor <= 0)
                throw new StubServer.Falha(412, "É preciso informar o valor do veículo para gerar a nota de entrada.");
            if (!req.has("DigitarNFDescricaoLivre") && p.get("NFDescricaoLivre").getAsBoolean()) {
                JsonObject pergunta = new JsonObject();
                pergunta.addProperty("TextoConfirmacao", "Deseja digitar a nota fiscal de entrada (descrição livre)?");
                pergunta.addProperty("InformacoesComplementares", "DigitarNFDescricaoLivre");
                throw new StubServer.Falha(409, pergunta.toString());
            }
            boolean digitada = req.has("DigitarNFDescricaoLivre") && req.get("DigitarNFDescricaoLivre").getAsBoolean();
            JsonObject nota = new JsonObject();
            nota.addProperty("CodigoFilial", filial);
            nota.add("NroOs", os.get("NroOs"));
            nota.addProperty("ValorVeiculo", valor);
            nota.addProperty("DescricaoLivre", digitada);
            if (digitada) {
                for (String c : new String[]{"NumeroNotaFiscal", "SerieNotaFiscal", "TipoTransacao", "Contador"}) nota.add(c, req.get(c));
            } else {
                int numero = p.get("ProximaNotaFiscal").getAsInt();
                p.addProperty("ProximaNotaFiscal", numero + 1);
                nota.addProperty("NumeroNotaFiscal", numero);
                nota.add("SerieNotaFiscal", p.get("SerieNotaFiscal"));
                nota.add("TipoTransacao", p.get("TipoTransacaoEntrada"));
            }
            s.table("valorizacao_notas").add(nota);
            return nota;
        });
        s.on("/LinxDms/assinaturaOs/gravarAssinaturaAtendimento", (req, ex) -> {
            String filial = filial(req, "Empresa", "Revenda"), nroOs = LoginOps.text(req, "NroOs");
            if (ordem(s, filial, nroOs) == null) throw new StubServer.Falha(412, "Ordem de serviço " + nroOs + " não encontrada.");
            JsonArray assinaturas = s.table("valorizacao_assinaturas");
            // A new signature replaces the order's earlier one.
            for (int i = assinaturas.size() - 1; i >= 0; i--)
                if (assinaturas.get(i).getAsJsonObject().get("CodigoFilial").getAsString().equals(filial)
                        && assinaturas.get(i).getAsJsonObject().get("NroOs").getAsString().equals(nroOs)) assinaturas.remove(i);
            JsonObject a = req.deepCopy();
            a.addProperty("CodigoFilial", filial);
            assinaturas.add(a);
            return true;
        });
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

    /** An order as the search lists it; Cliente and CodigoCliente are the client's code. */
    private static JsonObject resumo(JsonObject os) {
        JsonObject o = new JsonObject();
        o.add("NomeCliente", os.get("Cliente"));
        o.addProperty("CodigoOs", os.get("NroOs").getAsString());
        o.add("NomeConsultor", os.get("Consultor"));
        o.add("Placa", os.get("Placa"));
        o.add("Veiculo", os.get("Modelo"));
        o.addProperty("AnoFabricacaoModelo", os.get("AnoFabricacao").getAsString() + "/" + os.get("AnoModelo").getAsString());
        o.addProperty("Total", valor(total(os, null)));
        o.add("Chassi", os.get("Chassi"));
        o.add("Status", os.get("Status"));
        o.addProperty("CodigoCliente", os.get("Contato").getAsString());
        o.addProperty("Cliente", os.get("Contato").getAsString());
        return o;
    }

    /** An empty filter matches every value. */
    private static boolean igual(String filtro, String valor) {
        return filtro.isEmpty() || filtro.equals(valor);
    }

    /** The branch code ("empresa.revenda") of the request's fields. */
    private static String filial(JsonObject req, String empresa, String revenda) {
        return LoginOps.text(req, empresa) + "." + LoginOps.text(req, revenda);
    }

    /** The workshop parameters of the branch. */
    private static JsonObject parametros(StubServer s, String filial) throws StubServer.Falha {
        for (JsonElement e : s.table("valorizacao_parametros"))
            if (e.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial)) return e.getAsJsonObject();
        throw new StubServer.Falha(412, "Filial " + filial + " sem parâmetros de oficina.");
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
