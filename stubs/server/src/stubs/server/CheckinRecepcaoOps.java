// Workshop reception operations of the server stand-in: the check-in fields, the appointment board
// of a day (by consultant and hour, each appointment with its status), the walk-in check-ins of the
// day by consultant, and the deletion of a check-in.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

class CheckinRecepcaoOps {

    private static final String OPS = "/Services/CheckinOficina.dll/";

    static void register(StubServer s) {
        JsonObject campos = s.data.get("checkin_campos").getAsJsonObject();
        JsonObject agendas = s.data.get("checkin_agendas").getAsJsonObject();
        // The walk-in list has no date in its request: it is the day's. Seed walk-ins carry only
        // their time and take today's date here.
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        for (JsonObject c : objetos(s.table("checkins")))
            if (c.get("DataHora").getAsString().length() == 5)
                c.addProperty("DataHora", hoje + " " + c.get("DataHora").getAsString());

        s.on(OPS + "carregarCamposCheckinVw", (req, ex) -> {
            JsonObject reply = StubServer.resposta(0);
            for (String k : campos.keySet()) reply.add(k, campos.get(k));
            return reply;
        });

        s.on("/LinxDms/agenda/carregarAgendas", (req, ex) -> {
            String filial = req.get("Empresa").getAsString() + "." + req.get("Revenda").getAsString();
            String data = req.get("Data").getAsString();
            JsonArray porConsultor = new JsonArray();
            for (JsonObject c : objetos(agendas.getAsJsonArray("Consultores"))) {
                if (!c.get("CodigoFilial").getAsString().equals(filial)) continue;
                // The consultant's appointments of the day, grouped by start time.
                TreeMap<String, JsonArray> porHorario = new TreeMap<>();
                for (JsonObject a : objetos(agendas.getAsJsonArray("Agendas")))
                    if (a.get("CodigoFilial").getAsString().equals(filial) && a.get("Data").getAsString().equals(data)
                            && a.get("CodigoConsultor").getAsString().equals(c.get("CodigoConsultor").getAsString()))
                        porHorario.computeIfAbsent(a.get("HoraAgenda").getAsString(), h -> new JsonArray())
                                .add(agenda(s, agendas, a));
                JsonArray agendamentos = new JsonArray();
                porHorario.forEach((h, lista) -> {
                    JsonObject ag = new JsonObject();
                    ag.addProperty("Horario", h);
                    ag.add("Agendas", lista);
                    agendamentos.add(ag);
                });
                JsonObject linha = copia(c, "CodigoConsultor", "NomeConsultor", "StatusConsultor");
                linha.add("Agendamentos", agendamentos);
                porConsultor.add(linha);
            }
            JsonObject parametros = agendas.getAsJsonObject("Parametros").deepCopy();
            parametros.add("StatusAgenda", agendas.getAsJsonArray("Status").deepCopy());
            JsonObject reply = StubServer.resposta(0);
            reply.add("ParametrosAgenda", parametros);
            reply.add("AgendasRecepcao", porConsultor);
            return reply;
        });

        s.on("/LinxDms/checkin/carregarCheckinPassantes", (req, ex) -> {
            String filial = req.get("Empresa").getAsString() + "." + req.get("Revenda").getAsString();
            JsonArray consultores = new JsonArray();
            for (JsonObject c : objetos(agendas.getAsJsonArray("Consultores"))) {
                if (!c.get("CodigoFilial").getAsString().equals(filial)) continue;
                JsonArray passantes = new JsonArray();
                int total = 0;
                for (JsonObject k : objetos(s.table("checkins"))) {
                    if (!k.get("CodigoFilial").getAsString().equals(filial) || !k.has("DataHora")
                            || !k.get("DataHora").getAsString().startsWith(hoje)
                            || !k.get("CodigoConsultor").getAsString().equals(c.get("CodigoConsultor").getAsString()))
                        continue;
                    total++;
                    if (!k.has("Passante") || !k.get("Passante").getAsBoolean()) continue;
                    JsonObject p = copia(k, "CodigoCheckin", "PlacaVeiculo");
                    p.add("NomeCliente", k.get("Proprietario"));
                    p.addProperty("Horario", k.get("DataHora").getAsString().substring(11, 16));
                    // A walk-in whose check-in opened a work order is sent: it can no longer be edited.
                    p.addProperty("Editavel", (!k.has("Editavel") || k.get("Editavel").getAsBoolean()) && !temOs(k));
                    passantes.add(p);
                }
                JsonObject linha = copia(c, "CodigoConsultor", "NomeConsultor", "StatusConsultor", "Ativo");
                linha.addProperty("TotalAtendimentos", total);
                linha.add("CheckinsPassantes", passantes);
                consultores.add(linha);
            }
            JsonObject reply = StubServer.resposta(0);
            reply.add("Consultores", consultores);
            return reply;
        });

        s.on(OPS + "excluirCheckinVW", (req, ex) -> {
            String filial = req.getAsJsonObject("Filial").get("CodigoFilial").getAsString();
            JsonArray checkins = s.table("checkins");
            for (int i = 0; i < checkins.size(); i++) {
                JsonObject c = checkins.get(i).getAsJsonObject();
                if (c.get("CodigoFilial").getAsString().equals(filial)
                        && c.get("CodigoCheckin").getAsInt() == req.get("CodigoCheckin").getAsInt()) {
                    if (temOs(c))
                        return StubServer.resposta(1, "O check-in " + c.get("CodigoCheckin").getAsInt() + " já tem ordem de serviço e não pode ser excluído.");
                    checkins.remove(i);
                    return StubServer.resposta(0);
                }
            }
            return StubServer.resposta(1, "Check-in não encontrado.");
        });
    }

    /** An appointment as the board reads it: its check-in (if started) and its status's colours. */
    private static JsonObject agenda(StubServer s, JsonObject agendas, JsonObject a) {
        JsonObject o = copia(a, "CodigoAgenda", "Veiculo", "PlacaVeiculo", "NomeCliente", "CodigoCliente",
                "HoraAgenda", "HoraFimAgenda", "CodigoModeloVeiculo");
        o.addProperty("DataAgenda", a.get("Data").getAsString() + "T00:00:00");
        int checkin = 0;
        boolean importado = false;
        for (JsonObject c : objetos(s.table("checkins")))
            if (c.get("CodigoFilial").equals(a.get("CodigoFilial")) && c.has("CodigoAgenda")
                    && c.get("CodigoAgenda").getAsString().equals(a.get("CodigoAgenda").getAsString())) {
                checkin = c.get("CodigoCheckin").getAsInt();
                // Its check-in opened a work order: the appointment is imported (reprints, no check-in).
                importado = temOs(c);
            }
        o.addProperty("CodigoCheckin", checkin);
        String status = checkin != 0 ? "Check-in iniciado" : a.get("Status").getAsString();
        for (JsonObject st : objetos(agendas.getAsJsonArray("Status")))
            if (st.get("Descricao").getAsString().equals(status)) {
                o.add("CorStatus", st.get("Cor"));
                o.add("CorBordaStatus", st.get("Borda"));
            }
        o.addProperty("Selecionavel", true);
        o.addProperty("Clicavel", true);
        o.addProperty("Importado", importado);
        return o;
    }

    private static boolean temOs(JsonObject checkin) {
        return checkin.has("NrosOS") && checkin.getAsJsonArray("NrosOS").size() > 0;
    }

    private static List<JsonObject> objetos(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject copia(JsonObject d, String... campos) {
        JsonObject o = new JsonObject();
        for (String c : campos) o.add(c, d.get(c));
        return o;
    }
}
