// Attendance-sheet operations of the server stand-in: the client search (a Retrofit path), open
// attendances, the sheet's choices, the consultants' status, the current vehicle's models, the
// digital-lead checks, and the storing of sheets (which registers a new client when needed).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class FichaOps {

    private static final String DLL = "/Services/FichaAtendimento.dll/";

    static void register(StubServer s) {
        JsonObject campos = s.data.get("fichaCampos").getAsJsonObject();

        s.on("/LinxDms/fichaAtendimento/buscarClientes", (req, ex) -> {
            JsonObject filtro = req.getAsJsonObject("Cliente");
            String filial = req.get("Empresa").getAsString() + "." + req.get("Revenda").getAsString();
            String nome = LoginOps.text(filtro, "NomeCliente").trim().toLowerCase();
            String cpf = doc(LoginOps.text(filtro, "CPFCNPJ"));
            String fone = digitos(LoginOps.text(filtro, "DDDTelefone") + LoginOps.text(filtro, "Telefone"));
            List<JsonObject> achados = new ArrayList<>();
            for (JsonElement e : s.table("fichaClientes")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("NomeCliente").getAsString().toLowerCase().contains(nome)
                        && (cpf.isEmpty() || doc(c.get("CPFCNPJ").getAsString()).equals(cpf))
                        && (fone.isEmpty() || fone.equals(fone(c, "DDDTelefone", "Telefone")) || fone.equals(fone(c, "DDDCelular", "Celular"))))
                    achados.add(c);
            }
            achados.sort((a, b) -> a.get("NomeCliente").getAsString().compareToIgnoreCase(b.get("NomeCliente").getAsString()));
            JsonObject intervalo = req.getAsJsonObject("IntervaloResultado");
            int inicio = intervalo.get("Inicio").getAsInt(), quantidade = intervalo.get("Quantidade").getAsInt();
            JsonArray pagina = new JsonArray();
            for (int i = inicio - 1; i >= 0 && i < achados.size() && i < inicio - 1 + quantidade; i++) {
                JsonObject c = achados.get(i).deepCopy();
                JsonObject aberta = null;
                for (JsonObject f : abertas(s, filial)) if (f.get("CodigoCliente").getAsString().equals(c.get("CodigoCliente").getAsString())) aberta = f;
                c.addProperty("NroNegocio", aberta == null ? 0 : aberta.get("NumeroFicha").getAsInt());
                c.addProperty("Consultor", aberta == null ? "" : aberta.get("NomeConsultorVenda").getAsString());
                pagina.add(c);
            }
            JsonObject reply = new JsonObject();
            reply.add("Clientes", pagina);
            reply.addProperty("TotalRegistros", achados.size());
            reply.add("BuscaAtendimentos", campos.get("BuscaAtendimentos"));
            return reply;
        });
        s.on(DLL + "buscarAtendimentoAberto", (req, ex) -> {
            JsonObject cliente = req.getAsJsonObject("Cliente");
            String codigo = LoginOps.text(cliente, "CodigoCliente"), cpf = doc(LoginOps.text(cliente, "CPFCNPJ"));
            JsonArray atendimentos = new JsonArray();
            for (JsonObject f : abertas(s, filial(req))) {
                boolean mesmo = !codigo.isEmpty() && !codigo.equals("0") ? f.get("CodigoCliente").getAsString().equals(codigo)
                        : !cpf.isEmpty() && cpf.equals(doc(LoginOps.text(f, "CPFCNPJ")));
                if (mesmo) atendimentos.add(copia(f, "NumeroFicha", "NomeConsultorVenda", "DataAtendimento"));
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("Atendimentos", atendimentos);
            return reply;
        });
        s.on(DLL + "carregarCamposFichaAtendimento", (req, ex) -> {
            JsonObject reply = StubServer.resposta(0);
            for (String lista : new String[]{"FormasContatoNovo", "OrigensTrafegoNovo", "SubTiposContato", "FamiliasVeiculos", "MarcasVeiculos"})
                reply.add(lista, campos.get(lista));
            return reply;
        });
        s.on(DLL + "carregarStatusConsultorVenda", (req, ex) -> {
            JsonArray consultores = new JsonArray();
            for (JsonObject c : consultores(s, filial(req))) {
                int emAtendimento = 0;
                for (JsonObject f : abertas(s, filial(req)))
                    if (f.get("CodigoConsultorVenda").equals(c.get("CodigoConsultorVenda"))) emAtendimento++;
                JsonObject o = copia(c, "CodigoConsultorVenda", "NomeConsultorVenda");
                o.addProperty("Status", c.get("Ausente").getAsBoolean() ? "Ausente"
                        : emAtendimento > 0 ? "Em atendimento (" + emAtendimento + ")" : "Disponível");
                consultores.add(o);
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("ConsultoresVenda", consultores);
            return reply;
        });
        s.on(DLL + "carregarModeloPorMarca", (req, ex) -> {
            JsonObject modelos = campos.getAsJsonObject("ModelosPorMarca");
            String marca = LoginOps.text(req, "Corpo");
            if (!modelos.has(marca)) return StubServer.resposta(1, "Marca " + marca + " não encontrada.");
            JsonObject reply = StubServer.resposta(0);
            reply.add("Modelos", modelos.get(marca));
            return reply;
        });
        s.on(DLL + "verificarCadastroClienteLead", (req, ex) -> {
            JsonObject ficha = req.getAsJsonObject("FichaAtendimento");
            String email = LoginOps.text(ficha, "Email").trim(), celular = digitos(LoginOps.text(ficha, "Celular"));
            boolean aberta = false, perdida = false;
            for (JsonElement e : s.table("fichaAtendimentos")) {
                JsonObject f = e.getAsJsonObject();
                boolean lead = "LEAD".equals(LoginOps.text(f, "CodigoFormaContato")) || "LEAD".equals(LoginOps.text(f, "CodigoFormaContatoToyota"));
                boolean mesmo = email.equalsIgnoreCase(LoginOps.text(f, "Email")) || celular.equals(digitos(LoginOps.text(f, "Celular")));
                if (!lead || !mesmo || !f.get("CodigoFilial").getAsString().equals(filial(req))) continue;
                aberta |= f.get("Situacao").getAsString().equals("Aberta");
                perdida |= f.get("Situacao").getAsString().equals("Perdida");
            }
            JsonObject reply = StubServer.resposta(0);
            reply.addProperty("ExisteFichaEmAberto", String.valueOf(aberta));
            reply.addProperty("ExisteVendaPerdida", String.valueOf(perdida));
            return reply;
        });
        s.on(DLL + "carregarCodigoMidiaAtracao", (req, ex) -> {
            for (JsonElement e : campos.getAsJsonArray("MidiasAtracao"))
                if (e.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial(req))) {
                    JsonObject reply = StubServer.resposta(0);
                    reply.add("CodigoMidiaAtracao", e.getAsJsonObject().get("CodigoMidiaAtracao"));
                    reply.add("DescricaoMidiaAtracao", e.getAsJsonObject().get("DescricaoMidiaAtracao"));
                    return reply;
                }
            return StubServer.resposta(1, "Nenhuma mídia de atração cadastrada para a filial.");
        });
        s.on(DLL + "manterFichaAtendimento", (req, ex) -> {
            JsonObject ficha = req.getAsJsonObject("FichaAtendimento").deepCopy();
            String filial = filial(req);
            if (LoginOps.text(ficha, "NomeCliente").trim().isEmpty())
                return StubServer.resposta(1, "Informe o nome do cliente.");
            if (digitos(LoginOps.text(ficha, "Telefone") + LoginOps.text(ficha, "Celular")).isEmpty()
                    && LoginOps.text(ficha, "Email").trim().isEmpty())
                return StubServer.resposta(1, "Informe um telefone, celular ou e-mail do cliente.");
            JsonObject consultor = null;
            for (JsonObject c : consultores(s, filial))
                if (c.get("CodigoConsultorVenda").getAsString().equals(LoginOps.text(ficha, "CodigoConsultorVenda"))) consultor = c;
            if (consultor == null) return StubServer.resposta(1, "Consultor de vendas não encontrado na filial.");
            if (consultor.get("Ausente").getAsBoolean())
                return StubServer.resposta(1, "O consultor " + consultor.get("NomeConsultorVenda").getAsString()
                        + " está ausente e não pode atender o cliente.");
            if (!ficha.has("CodigoCliente") || ficha.get("CodigoCliente").isJsonNull() || ficha.get("CodigoCliente").getAsInt() == 0)
                ficha.addProperty("CodigoCliente", novoCliente(s, ficha));
            int numero = 0;
            for (JsonElement e : s.table("fichaAtendimentos")) numero = Math.max(numero, e.getAsJsonObject().get("NumeroFicha").getAsInt());
            ficha.addProperty("NumeroFicha", ++numero);
            ficha.addProperty("CodigoFilial", filial);
            ficha.add("CodigoUsuario", req.get("CodigoUsuario"));
            ficha.add("NomeConsultorVenda", consultor.get("NomeConsultorVenda"));
            ficha.addProperty("DataAtendimento", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            ficha.addProperty("Situacao", "Aberta");
            s.table("fichaAtendimentos").add(ficha);
            JsonObject reply = StubServer.resposta(0);
            reply.addProperty("NumeroFichaAtendimento", numero);
            return reply;
        });
    }

    /** Registers the client of a sheet that names none, numbering him; returns his code. */
    private static int novoCliente(StubServer s, JsonObject ficha) {
        int codigo = 0;
        for (JsonElement e : s.table("fichaClientes")) codigo = Math.max(codigo, e.getAsJsonObject().get("CodigoCliente").getAsInt());
        String fone = digitos(LoginOps.text(ficha, "Telefone")), celular = digitos(LoginOps.text(ficha, "Celular"));
        JsonObject c = new JsonObject();
        c.addProperty("CodigoCliente", String.valueOf(++codigo));
        c.addProperty("NomeCliente", LoginOps.text(ficha, "NomeCliente").trim());
        c.addProperty("CPFCNPJ", doc(LoginOps.text(ficha, "CPFCNPJ")));
        c.addProperty("DDDTelefone", fone.length() > 2 ? fone.substring(0, 2) : "");
        c.addProperty("Telefone", fone.length() > 2 ? fone.substring(2) : "");
        c.addProperty("DDDCelular", celular.length() > 2 ? celular.substring(0, 2) : "");
        c.addProperty("Celular", celular.length() > 2 ? celular.substring(2) : "");
        c.addProperty("TelefoneComercial", digitos(LoginOps.text(ficha, "TelefoneComercial")));
        c.addProperty("Ramal", LoginOps.text(ficha, "Ramal"));
        c.addProperty("Email", LoginOps.text(ficha, "Email"));
        for (String k : new String[]{"Endereco", "Cidade", "Estado"}) c.addProperty(k, "");
        c.addProperty("Sexo", ficha.has("Sexo") && !ficha.get("Sexo").isJsonNull() ? ficha.get("Sexo").getAsString() : "I");
        c.addProperty("ClienteMarca", ficha.has("ClienteMarca") ? ficha.get("ClienteMarca").getAsString() : "N");
        s.table("fichaClientes").add(c);
        return codigo;
    }

    private static String filial(JsonObject req) {
        return LoginOps.text(req.has("Filial") ? req.getAsJsonObject("Filial") : req, "CodigoFilial");
    }

    /** The branch's attendances still open, oldest first. */
    private static List<JsonObject> abertas(StubServer s, String filial) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("fichaAtendimentos")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("CodigoFilial").getAsString().equals(filial) && f.get("Situacao").getAsString().equals("Aberta")) out.add(f);
        }
        return out;
    }

    private static List<JsonObject> consultores(StubServer s, String filial) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("fichaConsultores"))
            if (e.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial)) out.add(e.getAsJsonObject());
        return out;
    }

    private static String fone(JsonObject c, String ddd, String numero) {
        return digitos(c.get(ddd).getAsString() + c.get(numero).getAsString());
    }

    private static String digitos(String s) {
        return s.replaceAll("\\D", "");
    }

    private static String doc(String s) {
        return s.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    private static JsonObject copia(JsonObject o, String... campos) {
        JsonObject c = new JsonObject();
        for (String k : campos) c.add(k, o.get(k));
        return c;
    }
}
