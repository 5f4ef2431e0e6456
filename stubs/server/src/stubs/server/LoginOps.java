// Log-in operations of the server stand-in: user check, versions, token, PPS and monitor-SQL.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

class LoginOps {

    static void register(StubServer s) {
        JsonObject sistema = s.data.get("sistema").getAsJsonObject();
        AtomicInteger monitorSeq = new AtomicInteger();

        s.on("/Services/LinxDMSMobile.dll/efetuarLogin", (req, ex) -> {
            JsonObject user = findUser(s, req.get("Login").getAsString(), req.get("Senha").getAsString());
            JsonObject reply = user == null
                    ? StubServer.resposta(1, "Usuário ou senha inválidos.")
                    : StubServer.resposta(0);
            JsonObject usuario = new JsonObject();
            usuario.addProperty("CodigoUsuario", user == null ? "" : user.get("CodigoUsuario").getAsString());
            usuario.addProperty("NomeUsuario", user == null ? "" : user.get("NomeUsuario").getAsString());
            reply.add("Usuario", usuario);
            reply.add("Filiais", user == null ? new com.google.gson.JsonArray() : user.get("Filiais"));
            reply.add("IntegraICarros", sistema.get("IntegraICarros"));
            reply.add("InstanciaBd", sistema.get("InstanciaBd"));
            return reply;
        });
        s.on("/Services/LinxDMSMobile.dll/BuscaVersao", (req, ex) -> {
            JsonObject reply = new JsonObject();
            reply.add("Versao", sistema.get("VersaoBanco"));
            return reply;
        });
        s.on("/Services/versao/versao/verificarVersaoApk", (req, ex) -> {
            JsonObject reply = new JsonObject();
            reply.add("Data", sistema.get("ApkNovaVersao"));
            return reply;
        });
        s.on("/LinxDms/token", (req, ex) -> {
            if (!"password".equals(text(req, "grant_type"))
                    || findUser(s, text(req, "username"), text(req, "password")) == null)
                throw new IllegalArgumentException("invalid_grant");
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", UUID.randomUUID().toString());
            reply.addProperty("token_type", "Bearer");
            reply.add("expires_in", sistema.get("ValidadeTokenSegundos"));
            return reply;
        });
        s.on("/LinxDms/pps/obterParametrosPps", (req, ex) -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("urlGerenciador", sistema.get("UrlGerenciadorPps").getAsString()
                    + "/" + text(req, "codigoEmpresa") + "/" + text(req, "codigoRevenda"));
            return reply;
        });
        s.on("/LinxDms/monitorsql/monitorSql", (req, ex) -> String.valueOf(monitorSeq.incrementAndGet()));
    }

    static JsonObject findUser(StubServer s, String login, String senha) {
        for (JsonElement e : s.table("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("Login").getAsString().equalsIgnoreCase(login) && u.get("Senha").getAsString().equals(senha))
                return u;
        }
        return null;
    }

    static String text(JsonObject req, String key) {
        return req.has(key) ? req.get(key).getAsString() : "";
    }
}
