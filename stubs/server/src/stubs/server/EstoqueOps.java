// Stock operations of the server stand-in: the search's filters, the paged vehicle search,
// reservations and the vehicles' photos.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class EstoqueOps {

    private static final String SERVICO = "/Services/ConsultaEstoque.dll";
    private static final String API = "/LinxDms/ConsultaEstoque";

    static void register(StubServer s) {
        JsonObject filtros = s.data.get("estoque_filtros").getAsJsonObject();

        s.on(SERVICO + "/carregarFiltrosConsultaEstoque", (req, ex) -> {
            String empresa = LoginOps.text(req, "CodigoFilial").split("\\.")[0];
            Map<String, String> bandeiras = new TreeMap<>(), familias = new TreeMap<>(),
                    combustiveisNovo = new TreeMap<>(), combustiveisUsado = new TreeMap<>();
            for (JsonElement e : s.table("estoque")) {
                JsonObject v = e.getAsJsonObject();
                if (!v.get("empresa").getAsString().equals(empresa)) continue;
                bandeiras.put(v.get("marca").getAsString(), v.get("marca").getAsString());
                familias.put(v.get("familia").getAsString(), v.get("codigoFamilia").getAsString());
                (v.get("novo").getAsBoolean() ? combustiveisNovo : combustiveisUsado)
                        .put(v.get("combustivel").getAsString(), v.get("codigoCombustivel").getAsString());
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("Bandeiras", lista(bandeiras, "", "TODAS", "CodigoBandeira", "DescricaoBandeira"));
            reply.add("FamiliasVeiculos", lista(familias, "0", "TODAS", "CodigoFamiliaVeiculo", "DescricaoFamiliaVeiculo"));
            reply.add("CombustiveisNovo", lista(combustiveisNovo, "", "TODOS", "CodigoCombustivel", "Descricao"));
            reply.add("CombustiveisUsado", lista(combustiveisUsado, "", "TODOS", "CodigoCombustivel", "Descricao"));
            for (String c : new String[]{"OrdenacoesNovo", "OrdenacoesUsado", "Situacoes", "Disponibilidades"})
                reply.add(c, filtros.get(c));
            return reply;
        });

        s.on(API + "/BuscarVeiculos", (req, ex) -> {
            JsonObject f = req.getAsJsonObject("dados");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.table("estoque"))
                if (atende(e.getAsJsonObject(), f)) found.add(e.getAsJsonObject());
            String ordem = texto(f, "ordenacao");
            if (!ordem.isEmpty()) found.sort(ordenacao(ordem));
            int pagina = req.get("pagina").getAsInt();
            int tamanho = pagina == 0 ? Math.max(found.size(), 1)
                    : Math.min(req.get("registrosPorPagina").getAsInt(), filtros.get("RegistrosPorPaginaMaximo").getAsInt());
            int inicio = Math.max(pagina - 1, 0) * tamanho;
            JsonArray dados = new JsonArray();
            for (int i = inicio; i < Math.min(inicio + tamanho, found.size()); i++) dados.add(veiculo(s, filtros, found.get(i)));
            JsonObject reply = new JsonObject();
            reply.addProperty("pagina", pagina);
            reply.addProperty("proximaPagina", pagina > 0 && inicio + tamanho < found.size() ? pagina + 1 : 0);
            reply.addProperty("totalRegistros", found.size());
            reply.add("dados", dados);
            return reply;
        });

        s.on(SERVICO + "/manterReservaVeiculo", (req, ex) -> {
            JsonObject v = null;
            for (JsonElement e : s.table("estoque"))
                if (e.getAsJsonObject().get("veiculo").getAsString().equals(LoginOps.text(req, "CodigoVeiculo")))
                    v = e.getAsJsonObject();
            if (v == null) return StubServer.resposta(1, "Veículo não encontrado no estoque.");
            if (!v.get("codigoDisponibilidade").getAsString().equals("D"))
                return StubServer.resposta(1, "Veículo indisponível para reserva: "
                        + disponibilidade(filtros, v).get("descricao").getAsString() + ".");
            v.addProperty("codigoDisponibilidade", "R");
            v.addProperty("reservadoPor", LoginOps.text(req, "CodigoUsuario"));
            JsonObject reply = StubServer.resposta(0);
            reply.addProperty("MensagemConfirmacao", "Veículo " + v.get("descricaoModelo").getAsString()
                    + " (chassi " + v.get("chassi").getAsString() + ") reservado com sucesso.");
            return reply;
        });

        s.on(API + "/ManterFotoVeiculo", (req, ex) -> {
            long id = 0;
            for (JsonElement e : s.table("estoque_fotos")) id = Math.max(id, e.getAsJsonObject().get("idFoto").getAsLong());
            JsonObject foto = new JsonObject();
            foto.addProperty("idFoto", id + 1);
            foto.addProperty("chassi", LoginOps.text(req, "Chassi"));
            foto.addProperty("modelo", LoginOps.text(req, "Modelo"));
            foto.addProperty("capa", Boolean.parseBoolean(LoginOps.text(req, "Capa")));
            foto.addProperty("imagem", LoginOps.text(req, "ArquivoForm"));
            s.table("estoque_fotos").add(foto);
            return id + 1;
        });

        s.on(API + "/TornarFotoCapa", (req, ex) -> {
            long id = req.get("idFoto").getAsLong();
            if (foto(s, id) == null) throw new IllegalArgumentException("Foto " + id + " não encontrada.");
            for (JsonElement e : s.table("estoque_fotos")) {
                JsonObject p = e.getAsJsonObject();
                if (daFoto(p, texto(req, "chassi"), texto(req, "modelo")))
                    p.addProperty("capa", p.get("idFoto").getAsLong() == id);
            }
            return "";
        });

        s.on(API + "/DeletarFotoVeiculo", (req, ex) -> {
            JsonObject p = foto(s, req.get("idFoto").getAsLong());
            if (p == null) throw new IllegalArgumentException("Foto " + LoginOps.text(req, "idFoto") + " não encontrada.");
            s.table("estoque_fotos").remove(p);
            return "";
        });

        s.on("/LinxDMS/Mobile/Foto", (req, ex) -> {
            JsonObject p = foto(s, req.get("IdFoto").getAsLong());
            if (p == null) throw new IllegalArgumentException("Foto " + LoginOps.text(req, "IdFoto") + " não encontrada.");
            return Base64.getDecoder().decode(p.get("imagem").getAsString());
        });
    }

    /** A choice list: the "all" entry, then the values found, by description. */
    private static JsonArray lista(Map<String, String> porDescricao, String codigoTodos, String todos,
                                   String chaveCodigo, String chaveDescricao) {
        JsonArray a = new JsonArray();
        porDescricao.put(" " + todos, codigoTodos);
        for (Map.Entry<String, String> e : porDescricao.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty(chaveCodigo, e.getValue());
            o.addProperty(chaveDescricao, e.getKey().trim());
            a.add(o);
        }
        return a;
    }

    /** Whether the vehicle passes the search's filters; empty or null filters let every vehicle pass. */
    private static boolean atende(JsonObject v, JsonObject f) {
        String novoUsado = texto(f, "novoUsado"), marca = texto(f, "marca"), modelo = texto(f, "modelo").trim();
        if (!novoUsado.isEmpty() && v.get("novo").getAsBoolean() != novoUsado.equals("N")) return false;
        if (!marca.isEmpty() && !v.get("marca").getAsString().equalsIgnoreCase(marca)) return false;
        if (numero(f, "familia") > 0 && v.get("codigoFamilia").getAsInt() != numero(f, "familia")) return false;
        if (!v.get("descricaoModelo").getAsString().toLowerCase().contains(modelo.toLowerCase())) return false;
        int ano = v.get("anoModelo").getAsInt();
        if (f.has("anoModeloMin") && ano < numero(f, "anoModeloMin")) return false;
        if (f.has("anoModeloMax") && ano > numero(f, "anoModeloMax")) return false;
        double preco = v.get("preco").getAsDouble();
        if (preco < numero(f, "precoMin") || numero(f, "precoMax") > 0 && preco > numero(f, "precoMax")) return false;
        if (f.has("quilometragem") && v.get("quilometragem").getAsInt() > numero(f, "quilometragem")) return false;
        if (!texto(f, "combustivel").isEmpty() && !v.get("codigoCombustivel").getAsString().equals(texto(f, "combustivel")))
            return false;
        String placa = v.get("placa").getAsString();
        if (!contem(f.getAsJsonArray("finalPlacas"), placa.isEmpty() ? "" : placa.substring(placa.length() - 1)))
            return false;
        if (!contem(f.getAsJsonArray("situacoes"), v.get("codigoSituacao").getAsString())) return false;
        JsonArray disponibilidades = new JsonArray();
        if (f.has("disponibilidades"))
            for (JsonElement d : f.getAsJsonArray("disponibilidades"))
                disponibilidades.add(d.getAsJsonObject().get("codigoDisponibilidade"));
        if (!contem(disponibilidades, v.get("codigoDisponibilidade").getAsString())) return false;
        if (f.has("filiais") && f.getAsJsonArray("filiais").size() > 0) {
            boolean naFilial = false;
            for (JsonElement e : f.getAsJsonArray("filiais"))
                naFilial |= e.getAsJsonObject().get("empresa").getAsInt() == v.get("empresa").getAsInt()
                        && e.getAsJsonObject().get("revenda").getAsInt() == v.get("revenda").getAsInt();
            if (!naFilial) return false;
        }
        return true;
    }

    private static Comparator<JsonObject> ordenacao(String codigo) {
        switch (codigo) {
            case "MENOR_PRECO": return Comparator.comparingDouble(v -> v.get("preco").getAsDouble());
            case "MAIOR_PRECO": return Comparator.comparingDouble(v -> -v.get("preco").getAsDouble());
            case "MENOR_KM": return Comparator.comparingInt(v -> v.get("quilometragem").getAsInt());
            case "MAIS_NOVO": return Comparator.comparingInt(v -> -v.get("anoModelo").getAsInt());
            case "MAIS_DIAS": return Comparator.comparingInt(v -> -v.get("diasEmEstoque").getAsInt());
            default: throw new IllegalArgumentException("Ordenação desconhecida: " + codigo);
        }
    }

    /** The vehicle as the search gives it: with its situation, availability and photos. */
    private static JsonObject veiculo(StubServer s, JsonObject filtros, JsonObject v) {
        JsonObject o = v.deepCopy();
        for (JsonElement e : filtros.getAsJsonArray("Situacoes"))
            if (e.getAsJsonObject().get("CodigoSituacao").equals(v.get("codigoSituacao")))
                o.add("situacao", e.getAsJsonObject().get("DescricaoSituacao"));
        o.add("disponibilidade", disponibilidade(filtros, v));
        JsonArray fotos = new JsonArray();
        for (JsonElement e : s.table("estoque_fotos")) {
            JsonObject p = e.getAsJsonObject();
            if (!daFoto(p, v.get("chassi").getAsString(), v.get("modelo").getAsString())) continue;
            fotos.add(p.get("idFoto"));
            if (p.get("capa").getAsBoolean()) o.add("fotoCapa", p.get("idFoto"));
        }
        o.add("fotosVeiculo", fotos);
        return o;
    }

    private static JsonObject disponibilidade(JsonObject filtros, JsonObject v) {
        JsonObject d = new JsonObject();
        for (JsonElement e : filtros.getAsJsonArray("Disponibilidades")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("CodigoDisponibilidade").equals(v.get("codigoDisponibilidade"))) continue;
            d.add("codigo", c.get("CodigoDisponibilidade"));
            d.add("descricao", c.get("DescricaoDisponibilidade"));
            d.add("cor", c.get("CorDisponibilidade"));
        }
        return d;
    }

    /** Whether the photo is of the vehicle with this chassis or of this model. */
    private static boolean daFoto(JsonObject p, String chassi, String modelo) {
        String c = p.get("chassi").getAsString(), m = p.get("modelo").getAsString();
        return !c.isEmpty() && c.equals(chassi) || !m.isEmpty() && m.equals(modelo);
    }

    private static JsonObject foto(StubServer s, long id) {
        for (JsonElement e : s.table("estoque_fotos"))
            if (e.getAsJsonObject().get("idFoto").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    /** An empty list accepts every value. */
    private static boolean contem(JsonArray lista, String valor) {
        if (lista == null || lista.size() == 0) return true;
        for (JsonElement e : lista) if (e.getAsString().equals(valor)) return true;
        return false;
    }

    private static String texto(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int numero(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }
}
