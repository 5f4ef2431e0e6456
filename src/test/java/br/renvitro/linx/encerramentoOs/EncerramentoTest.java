/*
 * Exercises closing a service order end to end. Each test logs in, opens the closing entry and
 * types an order number into the prompt dialog. It then works the per-payer pages of the ViewPager
 * (transaction, payment form, client, discount, Payhub) through popups and alert dialogs before
 * issuing the invoice. The helpers poll with waitUntil because replies arrive asynchronously, and
 * they find a payer's page by its view tag. Results are checked on screen and in the test server's
 * tables and in its encerramento state, keyed by branch, order and payer.
 */
package br.renvitro.linx.encerramentoOs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;
import br.renvitro.linx.webview.DmsWebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import linx.lib.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EncerramentoTest extends AppTestSupport {

    /**
     * Returns "" when the view is absent, so polls such as the one in abrir can compare before the
     * order has loaded without a NullPointerException.
     */
    private static String texto(Activity a, int id) {
        TextView tv = a.findViewById(id);
        return tv == null ? "" : tv.getText().toString();
    }

    /** The alert dialog on screen (not a progress one), once there is one. */
    private static AlertDialog dialogo() throws InterruptedException {
        // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise the spinner shown
        // while a request runs would be returned instead of the prompt.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types a value in the dialog on screen and confirms it. */
    private static void digitar(String valor) throws InterruptedException {
        AlertDialog d = dialogo();
        ((EditText) d.findViewById(R.id.et_encerramento_dialogo)).setText(valor);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens the closing screen from the dashboard and loads the order numbered nroOs. */
    private Activity abrir(String nroOs) throws Exception {
        // The entry is picked by its dashboard label; the screen it opens starts with the
        // order-number prompt that digitar fills.
        Activity a = openEntry(loginAs("carlos", "vw2026"), "Encerramento de O.S.");
        digitar(nroOs);
        // The wait also ends on any message, so a refused order such as 5990 in
        // closedOrdersAreRefused returns here instead of timing out.
        waitUntil(() -> texto(a, R.id.tvCodigoOs).equals(nroOs) || shownMessage() != null);
        return a;
    }

    /** The latest popup, once it holds the view given. */
    private View popup(int id) throws InterruptedException {
        // Both conditions are needed: the latest popup can still be an earlier one, so the wait
        // holds until a popup actually contains the requested view.
        waitUntil(() -> shadowOf((Application) context).getLatestPopupWindow() != null
                && shadowOf((Application) context).getLatestPopupWindow().getContentView().findViewById(id) != null);
        return shadowOf((Application) context).getLatestPopupWindow().getContentView();
    }

    private JsonObject ordem(String nroOs) {
        // Linear search of the server's order table; an unknown number fails the test with that
        // number as its message.
        for (JsonElement e : server.table("ordens_servico"))
            if (e.getAsJsonObject().get("NroOs").getAsString().equals(nroOs)) return e.getAsJsonObject();
        throw new AssertionError(nroOs);
    }

    private JsonObject estado(String chave) {
        // The key is branch/order/payer, e.g. 1.1/6001/Cliente.
        return server.data.get("encerramento").getAsJsonObject().getAsJsonObject("Servicos").getAsJsonObject(chave);
    }

    /** The page of the payer, once shown. */
    private static View pagina(Activity a, String tipo) throws InterruptedException {
        // Pages are found by tag (Cliente, Seguradora) rather than by position, since the number
        // and order of pages vary from order to order.
        waitUntil(() -> a.findViewById(R.id.vp_reclamacoes_encerramento).findViewWithTag(tipo) != null);
        return a.findViewById(R.id.vp_reclamacoes_encerramento).findViewWithTag(tipo);
    }

    private static String texto(Activity a, String tipo, int id) throws InterruptedException {
        return ((TextView) pagina(a, tipo).findViewById(id)).getText().toString();
    }

    /** Presses a button of the payer's page. */
    private static void clicar(Activity a, String tipo, int id) throws InterruptedException {
        pagina(a, tipo).findViewById(id).performClick();
    }

    /** Waits for the text of the payer's page to become the one given (the page is rebuilt on reloads). */
    private static void esperar(Activity a, String tipo, int id, String esperado) throws InterruptedException {
        // The page is looked up afresh on each poll, because a view found earlier would belong to
        // a page that a reload replaced.
        waitUntil(() -> {
            View v = a.findViewById(R.id.vp_reclamacoes_encerramento).findViewWithTag(tipo);
            return v != null && ((TextView) v.findViewById(id)).getText().toString().equals(esperado);
        });
    }

    /** Chooses the transaction of the list's position for the payer, revaluing its items. */
    private void transacao(Activity a, String tipo, int posicao) throws InterruptedException {
        clicar(a, tipo, R.id.bt_encerramento_transacao);
        View popup = popup(R.id.sp_encerramento_os_transacoes);
        ((Spinner) popup.findViewById(R.id.sp_encerramento_os_transacoes)).setSelection(posicao);
        // The confirmation dialog that follows the send must be accepted before the items are
        // revalued.
        popup.findViewById(R.id.ll_enviar).performClick();
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Adds the payment form of the list's position for the value proposed (what is left to pay). */
    private static void formaPagamento(Activity a, String tipo, int posicao) throws InterruptedException {
        clicar(a, tipo, R.id.bt_encerramento_forma_pagamento);
        // The form is chosen from a list dialog, and the value dialog that follows is accepted
        // with its proposed amount.
        shadowOf(dialogo()).clickOnItem(posicao);
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A zero balance confirms that the form covered everything still due before the caller
        // goes on.
        esperar(a, tipo, R.id.tv_encerramento_saldo, "A pagar: R$ 0,00");
    }

    /** Presses "Emitir N.F." and returns the fonte pagadora popup, with the first one chosen. */
    private View emitirNf(Activity a) throws InterruptedException {
        shadowOf(a).clickMenuItem(R.id.emitir_nf_actbar);
        View popup = popup(R.id.sp_encerramento_os_fonte_pagadora);
        ((Spinner) popup.findViewById(R.id.sp_encerramento_os_fonte_pagadora)).setSelection(1);
        return popup;
    }

    @Test
    public void loadsOrderChangesTransactionPaysAndClosesIt() throws Exception {
        Activity a = abrir("6001");
        assertEquals("ABERTA", texto(a, R.id.tvStatusOs));
        assertEquals("Total: R$ 557,10", texto(a, "Cliente", R.id.tv_encerramento_total));

        // Position 3 is the warranty transaction at cost price, which brings the client total from
        // 557,10 down to 334,26.
        transacao(a, "Cliente", 3);
        esperar(a, "Cliente", R.id.tv_encerramento_total, "Total: R$ 334,26");
        assertEquals("Transação: 5949 - Garantia (preço de custo)", texto(a, "Cliente", R.id.tv_encerramento_transacao));
        formaPagamento(a, "Cliente", 3);
        clicar(a, "Cliente", R.id.bt_encerramento_rentabilidade);
        // The profitability figures come as a message beginning with Receita; its NEUTRAL button
        // dismisses it.
        waitUntil(() -> shownMessage() != null && shownMessage().startsWith("Receita"));
        assertTrue(shownMessage().contains("Custo: R$ 259,00"));
        dialogo().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        emitirNf(a).findViewById(R.id.ll_enviar).performClick();
        waitUntil(() -> "Itens da O.S. encerrados com sucesso!".equals(shownMessage()));
        // After closing, the order row has status E and the client part stores fonte pagadora 1,
        // the choice emitirNf made.
        assertEquals("E", ordem("6001").get("Status").getAsString());
        assertEquals("1", estado("1.1/6001/Cliente").get("FontePagadora").getAsString());
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the success message finishes the screen here, whereas in the insurer test the
        // screen reopens because a part is still open.
        waitUntil(a::isFinishing);
    }

    @Test
    public void itemsOfTheOrderShowItsTotalsByPayer() throws Exception {
        Activity a = abrir("6002");
        clicar(a, "Cliente", R.id.bt_encerramento_itens);
        // The items button starts a separate activity, built here from the intent the closing
        // screen started.
        Activity itens = open(nextScreen(a));
        ViewGroup totais = itens.findViewById(R.id.ll_valorizacao_totais_responsaveis);
        // Order 6002 has two payers, so two totals rows; the Seguradora row is found by name,
        // whatever its position.
        waitUntil(() -> totais.getChildCount() == 2);
        for (int i = 0; i < 2; i++)
            if (((TextView) totais.getChildAt(i).findViewById(R.id.tv_valorizacao_nome_responsavel)).getText().toString().equals("Seguradora"))
                assertEquals("R$ 165,80", ((TextView) totais.getChildAt(i).findViewById(R.id.tv_valorizacao_valor_responsavel)).getText().toString());
        assertEquals("R$ 1.500,00", texto(itens, R.id.tvTotalItemFranquia));
    }

    @Test
    public void insurerNeedsClientAndClosesWithReinfCodesLeavingTheClientsPart() throws Exception {
        Activity a = abrir("6002");
        ((ViewPager) a.findViewById(R.id.vp_reclamacoes_encerramento)).setCurrentItem(1);
        shadowOf(a).clickMenuItem(R.id.emitir_nf_actbar);
        waitUntil(() -> shownMessage() != null);
        assertTrue(shownMessage().contains("- Selecione um cliente para emissão de N.F."));
        assertTrue(shownMessage().contains("- Selecione uma transação."));
        dialogo().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        clicar(a, "Seguradora", R.id.bt_encerramento_cliente);
        // An unknown client code is refused with a message, and the prompt has to be opened again
        // for the next try.
        digitar("9999");
        waitUntil(() -> "Cliente 9999 não encontrado.".equals(shownMessage()));
        clicar(a, "Seguradora", R.id.bt_encerramento_cliente);
        digitar("9101");
        esperar(a, "Seguradora", R.id.tv_encerramento_cliente_nf, "Cliente N.F.: Porto Seguro Cia. de Seguros Gerais");
        transacao(a, "Seguradora", 2);
        esperar(a, "Seguradora", R.id.tv_encerramento_transacao, "Transação: 5933 - Serviços faturados à seguradora");
        formaPagamento(a, "Seguradora", 4);

        View popup = emitirNf(a);
        Spinner ir = popup.findViewById(R.id.sp_pagamento_ir_reinf), pcc = popup.findViewById(R.id.sp_pagamento_pcc_reinf);
        // The IR spinner holds two entries; choosing position 1 in it and in the PCC spinner
        // stores the codes 1708 and 5952 in the insurer's state.
        assertEquals(2, ir.getAdapter().getCount());
        ir.setSelection(1);
        pcc.setSelection(1);
        popup.findViewById(R.id.ll_enviar).performClick();
        waitUntil(() -> "Itens da O.S. encerrados com sucesso!".equals(shownMessage()));
        JsonObject seguradora = estado("1.1/6002/Seguradora");
        assertEquals("1708", seguradora.get("CodigoPagtoIRReinf").getAsString());
        assertEquals("5952", seguradora.get("CodigoPagtoPCCReinf").getAsString());
        // The order stays A because the client's part is still unclosed.
        assertEquals("A", ordem("6002").get("Status").getAsString());

        // The screen reopens with the part still open.
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the success message the screen starts itself again, now with only the Cliente page
        // left.
        Activity reaberta = open(nextScreen(a));
        pagina(reaberta, "Cliente");
        assertEquals(1, ((ViewPager) reaberta.findViewById(R.id.vp_reclamacoes_encerramento)).getAdapter().getCount());
    }

    @Test
    public void discountAboveTheLimitAsksApprovalThatTheApprovalSearchFinds() throws Exception {
        Activity a = abrir("6004");
        ((EditText) pagina(a, "Cliente").findViewById(R.id.et_encerramento_desconto)).setText("10");
        clicar(a, "Cliente", R.id.bt_encerramento_desconto);
        waitUntil(() -> shownMessage() != null && shownMessage().startsWith("Desconto de 10,00% acima do seu limite de 5,00%."));
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(dialogo()).clickOnItem(0);
        waitUntil(() -> shownMessage() != null && shownMessage().startsWith("Solicitação de desconto nº"));

        // A second login opens the approval search, where searching by the order number finds the
        // single pending request.
        Activity busca = openEntry(loginAs("carlos", "vw2026"), "Aprovação de Descontos");
        ((EditText) busca.findViewById(R.id.etBuscaCodigoOs)).setText("6004");
        busca.findViewById(R.id.bBuscarOs).performClick();
        ListView descontos = busca.findViewById(R.id.lvResultadosDescontos);
        waitUntil(() -> descontos.getAdapter() != null && descontos.getAdapter().getCount() == 1);

        // Once approved, checking the request applies the discount.
        JsonArray pedidos = server.table("descontos");
        // The newest request's first item is marked approved at 10% for parts and for labour
        // directly in the server table, so the next check from the closing screen finds it
        // approved.
        JsonObject item = pedidos.get(pedidos.size() - 1).getAsJsonObject().getAsJsonArray("Itens").get(0).getAsJsonObject();
        item.addProperty("Aprovado", true);
        item.addProperty("TaxaAprovadoPeca", 10);
        item.addProperty("TaxaAprovadoMaoObra", 10);
        clicar(a, "Cliente", R.id.bt_encerramento_aprovacao);
        esperar(a, "Cliente", R.id.tv_encerramento_total, "Total: R$ 162,00");
    }

    @Test
    public void payhubOpensItsPageAndItsPaymentBecomesAPaymentForm() throws Exception {
        Activity a = abrir("6003");
        clicar(a, "Cliente", R.id.bt_encerramento_payhub);
        // Accepting opens the DMS web page with the session token the server recorded, joined to
        // the base URL from preferences.
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent web = nextScreen(a);
        assertEquals(DmsWebView.class.getName(), web.getComponent().getClassName());
        JsonObject sessao = server.data.get("encerramento").getAsJsonObject().getAsJsonArray("SessoesPayhub").get(0).getAsJsonObject();
        assertEquals(PreferenceHelper.getBaseUrl(context) + "/LinxDMSPrincipal/#/externallogin?token=" + sessao.get("Token").getAsString(),
                web.getStringExtra(DmsWebView.WEB_VIEW_URL));

        clicar(a, "Cliente", R.id.bt_encerramento_payhub);
        // Declining leads instead to the fonte pagadora popup, which refuses to send until a payer
        // is chosen.
        dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        popup(R.id.sp_encerramento_os_fonte_pagadora).findViewById(R.id.ll_enviar).performClick();
        waitUntil(() -> "Selecione um tipo de cliente (fonte pagadora)!".equals(shownMessage()));
        dialogo().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ((Spinner) popup(R.id.sp_encerramento_os_fonte_pagadora).findViewById(R.id.sp_encerramento_os_fonte_pagadora)).setSelection(1);
        popup(R.id.sp_encerramento_os_fonte_pagadora).findViewById(R.id.ll_enviar).performClick();
        // The Payhub payment then appears as the first payment form, lowering the amount still due
        // to 385,90.
        esperar(a, "Cliente", R.id.tv_encerramento_saldo, "A pagar: R$ 385,90");
        ViewGroup forma = (ViewGroup) ((ViewGroup) pagina(a, "Cliente").findViewById(R.id.ll_encerramento_formas_pagamento)).getChildAt(0);
        assertEquals("Payhub (NSU PH-000481): R$ 200,00", ((TextView) forma.getChildAt(0)).getText().toString());
    }

    @Test
    public void closedOrdersAreRefused() throws Exception {
        Activity fechada = abrir("5990");
        // Order 5990 is already at the cashier, so loading it only shows this refusal.
        waitUntil(() -> "Ordem de serviço já enviada para o frente de caixa.".equals(shownMessage()));
    }
}
