/*
 * Covers the service sheet flow. It searches clients by one field at a time, opens a sheet for a
 * found or new client, picks consultant, contact form and traffic origin, sends the sheet and
 * checks the rows the server stored. busca empties the other search fields so only one criterion
 * is sent, resultado waits for the expected group count, and enviar waits for the lists to load
 * before choosing and sending. One test switches to the Toyota branch, whose sheet has a lead
 * check, locked lead-digital choices and current-vehicle fields.
 */
package br.renvitro.linx.fichaAtendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;
import br.renvitro.linx.RENVITROMobile;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FichaAtendimentoTest extends AppTestSupport {

    private static void busca(Activity busca, int campo, String valor) {
        for (int id : new int[]{R.id.etBuscaClienteNome, R.id.etBuscaClienteTelefone, R.id.etBuscaClienteCPFCNPJ})
            ((EditText) busca.findViewById(id)).setText(id == campo ? valor : "");
        busca.findViewById(R.id.bBuscarCliente).performClick();
    }

    private static ExpandableListAdapter resultado(Activity busca, int grupos) throws InterruptedException {
        ExpandableListView elv = busca.findViewById(R.id.elvBuscaClientes);
        // A new search empties the list at once; the groups it finds come with the reply.
        waitUntil(() -> elv.getExpandableListAdapter().getGroupCount() == grupos
                && (grupos == 0 ? !ShadowDialog.getLatestDialog().isShowing() : elv.getExpandableListAdapter().getGroup(0) != null));
        return elv.getExpandableListAdapter();
    }

    /** Presses "Atender" on the client of the list and returns the sheet it opens. */
    private static Activity atender(Activity busca, int grupo) throws Exception {
        ExpandableListView elv = busca.findViewById(R.id.elvBuscaClientes);
        // The Atender button lives in the group row, so the row is built from the adapter and its
        // button is clicked without expanding the list.
        elv.getExpandableListAdapter().getGroupView(grupo, false, null, elv).findViewById(R.id.btFichaClienteAtender).performClick();
        return open(nextScreen(busca));
    }

    /** Waits for the consultants and the sheet's choices, picks them and sends the sheet. */
    private static void enviar(Activity ficha, int consultor, int forma, int origem) throws InterruptedException {
        ListView consultores = ficha.findViewById(R.id.lvConsultorVenda);
        Spinner spForma = ficha.findViewById(R.id.spFormaContato), spOrigem = ficha.findViewById(R.id.spOrigemTrafego);
        // The origin spinner's adapter, together with the consultants' adapter, is taken as the
        // sign that the sheet's choices have loaded.
        waitUntil(() -> consultores.getAdapter() != null && spOrigem.getAdapter() != null);
        // performItemClick needs a row view, so one is built from the adapter for the given
        // position.
        consultores.performItemClick(consultores.getAdapter().getView(consultor, null, consultores), consultor, consultor);
        // A negative position keeps the spinner's current choice, which the Toyota test needs for
        // its locked spinners.
        if (forma >= 0) spForma.setSelection(forma);
        if (origem >= 0) spOrigem.setSelection(origem);
        waitUntil(() -> true);
        shadowOf(ficha).clickMenuItem(R.id.enviar_actbar);
        waitUntil(() -> shownMessage() != null);
    }

    private static void ok() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    private JsonObject ultimaFicha() {
        JsonArray fichas = server.table("fichaAtendimentos");
        // The sheet saved last is the final row of the table.
        return fichas.get(fichas.size() - 1).getAsJsonObject();
    }

    @Test
    public void searchChooseCustomerSaveSheetAndNextSearchShowsIt() throws Exception {
        Activity busca = openEntry(loginAs("carlos", "vw2026"), "Ficha de Atendimento");
        busca(busca, R.id.etBuscaClienteNome, "andrade");
        // andrade matches two clients by name, with Paulo Andrade first.
        assertEquals("Paulo Andrade", ((br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente) resultado(busca, 2).getGroup(0)).getNomeCliente());
        busca(busca, R.id.etBuscaClienteTelefone, "(11) 99123-4567");
        // A client with an open sheet shows that sheet as the group's first child.
        assertEquals("Atendimento em aberto nº 8001 com Juliana Prado", resultado(busca, 1).getChild(0, 0));
        busca(busca, R.id.etBuscaClienteCPFCNPJ, "123.456.789-09");
        resultado(busca, 1);

        // The CPF search's single result is opened, and its name and phone fill the new sheet.
        Activity ficha = atender(busca, 0);
        assertEquals("Ana Paula Ribeiro", ((EditText) ficha.findViewById(R.id.etNomeCliente)).getText().toString());
        assertEquals("(11) 3456-7890", ((EditText) ficha.findViewById(R.id.etTelefone)).getText().toString());
        // Consultant 1, contact form 1 and origin 2 are saved as codes 202, 2 and 7 for client
        // 3001, and the sheet gets number 8003.
        enviar(ficha, 1, 1, 2);
        assertEquals("Atendimento número 8003 salvo com sucesso!", shownMessage());
        JsonObject salva = ultimaFicha();
        assertEquals(3001, salva.get("CodigoCliente").getAsInt());
        assertEquals("202", salva.get("CodigoConsultorVenda").getAsString());
        assertEquals("2", salva.get("CodigoFormaContato").getAsString());
        assertEquals("7", salva.get("CodigoOrigemTrafego").getAsString());

        ok();
        // Accepting the success message starts a fresh search screen, where the saved sheet now
        // shows as open.
        Activity novaBusca = open(shadowOf(ficha).getNextStartedActivity());
        busca(novaBusca, R.id.etBuscaClienteNome, "Ana Paula");
        assertEquals("Atendimento em aberto nº 8003 com Juliana Prado", resultado(novaBusca, 1).getChild(0, 0));
        ExpandableListView elv = novaBusca.findViewById(R.id.elvBuscaClientes);
        elv.getExpandableListAdapter().getGroupView(0, false, null, elv).findViewById(R.id.btFichaClienteAtender).performClick();
        // For a client with open sheets, Atender shows a dialog listing them, with the sheet
        // number first and the consultant second.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llAtendimentos) != null);
        Dialog abertos = ShadowDialog.getLatestDialog();
        LinearLayout linha = (LinearLayout) ((LinearLayout) abertos.findViewById(R.id.llAtendimentos)).getChildAt(0);
        assertEquals("8003", ((TextView) linha.getChildAt(0)).getText().toString());
        assertEquals("Juliana Prado", ((TextView) linha.getChildAt(1)).getText().toString());
    }

    @Test
    public void searchMatchingNobodyOffersNewCustomerWhoIsRegisteredWithTheSheet() throws Exception {
        Activity busca = openEntry(loginAs("carlos", "vw2026"), "Ficha de Atendimento");
        busca(busca, R.id.etBuscaClienteNome, "Zuleica Matos");
        resultado(busca, 0);
        // With no match, a new sheet opened from the menu carries the searched name.
        shadowOf(busca).clickMenuItem(R.id.abrirNovaFicha);
        Activity ficha = open(shadowOf(busca).getNextStartedActivity());
        assertEquals("Zuleica Matos", ((EditText) ficha.findViewById(R.id.etNomeCliente)).getText().toString());
        ((EditText) ficha.findViewById(R.id.etCelular)).setText("11955554444");
        enviar(ficha, 0, -1, -1);
        assertEquals("Atendimento número 8003 salvo com sucesso!", shownMessage());
        // The new client is registered as 3005 and added as the fifth client row, with the mobile
        // stored without its first two digits (11955554444 becomes 955554444).
        assertEquals(3005, ultimaFicha().get("CodigoCliente").getAsInt());
        JsonObject cliente = server.table("fichaClientes").get(4).getAsJsonObject();
        assertEquals("Zuleica Matos", cliente.get("NomeCliente").getAsString());
        assertEquals("955554444", cliente.get("Celular").getAsString());
    }

    @Test
    public void emptyNameShowsItsMessageAndStoresNothing() throws Exception {
        Activity busca = openEntry(loginAs("carlos", "vw2026"), "Ficha de Atendimento");
        shadowOf(busca).clickMenuItem(R.id.abrirNovaFicha);
        Activity ficha = open(shadowOf(busca).getNextStartedActivity());
        enviar(ficha, 0, -1, -1);
        assertEquals("Informe o nome do cliente.", shownMessage());
        // The refused sheet adds no row, so the table keeps its two starting sheets.
        assertEquals(2, server.table("fichaAtendimentos").size());
    }

    @Test
    public void toyotaSheetChecksDigitalLeadTakesItsMediaAndTheCurrentModel() throws Exception {
        Activity dashboard = loginAs("carlos", "vw2026");
        ((Spinner) dashboard.findViewById(R.id.spFilial)).setSelection(2);
        waitUntil(() -> "Renvitro Toyota".equals(RENVITROMobile.FilialOnline.getNomeFilial()));
        Activity busca = openEntry(dashboard, "Ficha de Atendimento");
        busca(busca, R.id.etBuscaClienteNome, "Paulo");
        resultado(busca, 1);
        Activity ficha = atender(busca, 0);

        waitUntil(() -> shownMessage() != null);
        // This client is already a lost digital lead, so the sheet asks before going on; accepting
        // locks origin and contact form to INTERNET and LEAD DIGITAL.
        assertEquals("Cliente já Cadastrado como Lead Digital – Venda Perdida, deseja incluir nova ficha?", shownMessage());
        ok();
        Spinner origem = ficha.findViewById(R.id.spOrigemTrafego), forma = ficha.findViewById(R.id.spFormaContato);
        waitUntil(() -> !origem.isEnabled() && !forma.isEnabled());
        assertEquals("INTERNET", origem.getSelectedItem().toString());
        assertEquals("LEAD DIGITAL", forma.getSelectedItem().toString().trim());

        ((Spinner) ficha.findViewById(R.id.spFamilia)).setSelection(1);
        ((Spinner) ficha.findViewById(R.id.spMarcaAtual)).setSelection(2);
        Spinner modelo = ficha.findViewById(R.id.SpModeloAtual);
        // The model list fills with two entries for the chosen brand and becomes enabled.
        waitUntil(() -> modelo.getAdapter() != null && modelo.getAdapter().getCount() == 2 && modelo.isEnabled());
        modelo.setSelection(1);
        enviar(ficha, 0, -1, -1);
        assertEquals("Atendimento número 8003 salvo com sucesso!", shownMessage());
        JsonObject salva = ultimaFicha();
        // The Toyota sheet saves branch 3.1 and separate Toyota codes for contact form and origin.
        assertEquals("3.1", salva.get("CodigoFilial").getAsString());
        assertEquals("FOR", salva.get("MarcaVeiculoAtual").getAsString());
        assertEquals("RAN", salva.get("ModeloVeiculoAtual").getAsString());
        assertEquals("COR", salva.get("CodigoFamiliaVeiculo").getAsString());
        assertEquals("LEAD", salva.get("CodigoFormaContatoToyota").getAsString());
        assertEquals("7", salva.get("CodigoOrigemTrafegoToyota").getAsString());
        assertTrue(salva.get("InteresseNovo").getAsBoolean());
        // His record's sex and brand answer, as the toggles show them.
        assertFalse(((ToggleButton) ficha.findViewById(R.id.tbSim)).isChecked());
        assertEquals("M", salva.get("Sexo").getAsString());
        assertEquals("N", salva.get("ClienteMarca").getAsString());
    }
}
