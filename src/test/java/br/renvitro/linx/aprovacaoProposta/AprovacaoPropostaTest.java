/*
 * Tests the proposal-approval screen against the fake server's "propostas" table. The list shows
 * three proposals, and the first one, 1003, is opened in the detail pane. A proposal chosen from
 * the list shows its client, vehicle, items and totals. Each decision is confirmed in a "Deseja"
 * alert, stored, and removes the proposal from the list. A decision on a proposal the server
 * already holds as decided returns the server's error. The tela and lista fields are set by abrir,
 * which must run before texto, decidir or lista are used.
 */
package br.renvitro.linx.aprovacaoProposta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AprovacaoPropostaTest extends AppTestSupport {

    private Activity tela;
    private ListView lista;

    private JsonObject proposta(String codigo) {
        for (JsonElement p : server.table("propostas"))
            if (p.getAsJsonObject().get("CodigoProposta").getAsString().equals(codigo)) return p.getAsJsonObject();
        throw new AssertionError(codigo);
    }

    /**
     * Returns "" when the view is gone, for example once the last proposal has left the list and
     * the detail pane with it, so that waits can poll without a null check.
     */
    private String texto(int id) {
        TextView tv = tela.findViewById(id);
        return tv == null ? "" : tv.getText().toString();
    }

    private void abrir() throws Exception {
        tela = openEntry(loginAs("carlos", "vw2026"), "Aprovação de Propostas");
        lista = tela.findViewById(android.R.id.list);
        // Three rows plus the header of proposal 1003 mean that both the list and the first detail
        // have finished loading.
        waitUntil(() -> lista.getAdapter().getCount() == 3 && texto(R.id.tv_proposta_cabecalho).startsWith("Proposta 1003"));
    }

    /** An alert with the message is on screen (a later progress dialog may have opened over it). */
    private static boolean mostra(String mensagem) {
        // Dialogs that were already dismissed stay in the shown list, hence the isShowing check.
        // ProgressDialog is a subclass of AlertDialog and is excluded so that its message is never
        // matched.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && mensagem.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return true;
        return false;
    }

    /** Presses the action item and answers Sim to its question. */
    private void decidir(int item) throws Exception {
        shadowOf(tela).clickMenuItem(item);
        // Waiting for the "Deseja" question makes sure that the latest dialog is that alert before
        // its positive button is pressed.
        waitUntil(() -> shownMessage() != null && shownMessage().startsWith("Deseja"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsBranchProposalsAndChosenOneWithItemsAndTotals() throws Exception {
        abrir();
        // Position 2 is the third row, proposal 1001.
        lista.performItemClick(null, 2, 2);
        waitUntil(() -> texto(R.id.tv_proposta_cabecalho).startsWith("Proposta 1001 - 08/12/2026"));
        assertEquals("Cliente: Fernanda Lima", texto(R.id.tv_proposta_cliente));
        assertEquals("Veículo: Polo Highline 1.0 TSI 2026 - Chassi 9BWAL5BZ1TP001001 - Venda R$ 118.900,00",
                texto(R.id.tv_proposta_veiculo));
        assertEquals(2, ((ListView) tela.findViewById(R.id.lv_proposta_acessorios)).getAdapter().getCount());
        assertEquals(2, ((ListView) tela.findViewById(R.id.lv_proposta_custos)).getAdapter().getCount());
        assertEquals("Total de acessórios: R$ 1.240,00", texto(R.id.tv_proposta_total_acessorios));
        assertEquals("Total de custos: -R$ 99.000,00 (histórico -R$ 97.300,00)", texto(R.id.tv_proposta_total_custos));
        assertEquals("Total de outras receitas e despesas: R$ 220,00", texto(R.id.tv_proposta_total_outras));
    }

    @Test
    public void approveRejectAndRenegotiateAreStoredAndLeaveTheList() throws Exception {
        abrir();
        // After each decision the proposal leaves the list and the detail moves on to the next
        // one: 1003, then 1002, then 1001.
        decidir(R.id.aprovar_actbar);
        waitUntil(() -> mostra("Proposta aprovada com sucesso!") && lista.getAdapter().getCount() == 2);
        waitUntil(() -> texto(R.id.tv_proposta_cabecalho).startsWith("Proposta 1002"));
        decidir(R.id.rejeitar_actbar);
        waitUntil(() -> mostra("Proposta rejeitada com sucesso") && lista.getAdapter().getCount() == 1);
        waitUntil(() -> texto(R.id.tv_proposta_cabecalho).startsWith("Proposta 1001"));
        decidir(R.id.renegociar_actbar);
        waitUntil(() -> mostra("Proposta renegociada com sucesso") && lista.getAdapter().getCount() == 0);

        // Once the list is empty, the detail header view is no longer in the layout.
        assertNull(tela.findViewById(R.id.tv_proposta_cabecalho));
        assertEquals("Aprovada", proposta("1003").get("Situacao").getAsString());
        assertEquals("Rejeitada", proposta("1002").get("Situacao").getAsString());
        assertEquals("Renegociar", proposta("1001").get("Situacao").getAsString());
        // The decision stores the code of the logged-in user with it.
        assertEquals("101", proposta("1001").get("CodigoUsuarioDecisao").getAsString());
    }

    @Test
    public void proposalDecidedByAnotherUserShowsServerError() throws Exception {
        abrir();
        // Changing the stored row directly stands for another user's decision. The approval made
        // from the screen is then refused, and the stored state stays as it was.
        proposta("1003").addProperty("Situacao", "Rejeitada");
        decidir(R.id.aprovar_actbar);
        waitUntil(() -> "A proposta 1003 já foi decidida por outro usuário (Rejeitada).".equals(shownMessage()));
        assertEquals("Rejeitada", proposta("1003").get("Situacao").getAsString());
    }
}
