/*
 * Tests the used-vehicle appraisal flow against the fake server's "avaliacao" and
 * "avaliacao_reparos" tables. Helpers open the list after login, find a row by its code, pick
 * spinner entries by their text, press the latest alert's buttons and reach the newest popup
 * window. The tests save and delete a request, then fill an appraisal with a checklist item, a
 * condition grade, a repair with a photo and values before sending it. Others fetch a market quote
 * into the market value, refuse incomplete requests and appraisals, and recreate the screen after
 * it is turned.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class AvaliacaoSeminovoTest extends AppTestSupport {

    /**
     * Returns null instead of failing, so that tests can wait for a row to appear or to be
     * deleted.
     */
    private JsonObject avaliacao(String codigo) {
        for (JsonElement e : server.table("avaliacao"))
            if (e.getAsJsonObject().get("CodigoAvaliacaoSeminovo").getAsString().equals(codigo)) return e.getAsJsonObject();
        return null;
    }

    private Activity lista() throws Exception {
        Activity lista = openEntry(loginAs("carlos", "vw2026"), "Avaliação de Seminovos");
        ListView lv = lista.findViewById(R.id.lvAvaliacaoSeminovoLista);
        // Only the adapter's presence is awaited here; callers check the counts they need
        // themselves.
        waitUntil(() -> lv.getAdapter() != null);
        return lista;
    }

    /**
     * Builds each row from the adapter and compares its code text with the one given. Returns null
     * when no row has that code.
     */
    private static View linha(Activity lista, String codigo) {
        ListView lv = lista.findViewById(R.id.lvAvaliacaoSeminovoLista);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (((TextView) row.findViewById(R.id.tv_avaliacao_item_codigo)).getText().toString().equals(codigo)) return row;
        }
        return null;
    }

    private static void escolher(Spinner sp, String texto) throws InterruptedException {
        // Spinner contents load asynchronously (the models arrive only after a brand is chosen),
        // so the helper waits until the wanted text is among the items before selecting it.
        waitUntil(() -> sp.getAdapter() != null && posicao(sp, texto) >= 0);
        sp.setSelection(posicao(sp, texto));
        // This condition holds at once. It gives one pass of waitUntil after the selection, before
        // the caller goes on.
        waitUntil(() -> true);
    }

    private static int posicao(Spinner sp, String texto) {
        for (int i = 0; i < sp.getAdapter().getCount(); i++)
            if (String.valueOf(sp.getAdapter().getItem(i)).equals(texto)) return i;
        // Returns -1 when the text is absent, which keeps the wait in escolher polling.
        return -1;
    }

    private static void botao(int qual) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(qual).performClick();
        waitUntil(() -> true);
    }

    /** The content of the popup window shown last over the activity. */
    private static View popup(Activity a) {
        // Popup windows are added straight to the window manager, so the shadow's view list holds
        // them, and the last one added is the newest.
        List<View> views = Shadow.<ShadowWindowManagerImpl>extract(a.getWindowManager()).getViews();
        return views.get(views.size() - 1);
    }

    private Activity pedido(Activity lista) throws Exception {
        // The menu item starts the request screen, which is caught as the next started activity.
        // Choosing the brand is what loads the models, so the model is picked second.
        shadowOf(lista).clickMenuItem(R.id.incluir_pedido_avaliacao_actbar);
        Activity pedido = open(shadowOf(lista).getNextStartedActivity());
        escolher(pedido.findViewById(R.id.sp_avaliacao_pedido_veiculo_marca), "Volkswagen");
        escolher(pedido.findViewById(R.id.sp_avaliacao_pedido_veiculo_modelo), "Gol 1.0");
        return pedido;
    }

    private static void preencher(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    @Test
    public void listShowsSeedsAndRequestIsSavedListedAndDeleted() throws Exception {
        Activity lista = lista();
        ListView lv = lista.findViewById(R.id.lvAvaliacaoSeminovoLista);
        // The list shows two rows, among them 301 and 302.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Gol 1.0", ((TextView) linha(lista, "301").findViewById(R.id.tv_avaliacao_item_modelo)).getText().toString());
        assertEquals("Pedido", ((TextView) linha(lista, "302").findViewById(R.id.tv_avaliacao_item_status)).getText().toString());

        Activity pedido = pedido(lista);
        preencher(pedido, R.id.et_avaliacao_pedido_cliente_nome, "Otávio Souza Lima");
        preencher(pedido, R.id.et_avaliacao_pedido_cliente_celular, "19991112233");
        preencher(pedido, R.id.et_avaliacao_pedido_cliente_preco, "45000");
        preencher(pedido, R.id.et_avaliacao_pedido_veiculo_placa, "MNO-7788");
        preencher(pedido, R.id.et_avaliacao_pedido_veiculo_ano_fab, "2019");
        preencher(pedido, R.id.et_avaliacao_pedido_veiculo_ano_mod, "2020");
        preencher(pedido, R.id.et_avaliacao_pedido_veiculo_quilometragem, "38000");
        shadowOf(pedido).clickMenuItem(R.id.salvar_item_actbar);
        // Saving is asynchronous: the test waits until the server holds request 304 and the
        // success alert is shown.
        waitUntil(() -> avaliacao("304") != null && shownMessage() != null);
        assertEquals("Pedido número 304 salvo com sucesso!", shownMessage());
        JsonObject novo = avaliacao("304");
        // The request is stored with client code 7004, the typed name, the model picked in the
        // spinner and the typed price.
        assertEquals(7004, novo.get("CodigoCliente").getAsInt());
        assertEquals("Otávio Souza Lima", novo.get("NomeCliente").getAsString());
        assertEquals("Gol 1.0", novo.get("DescricaoModelo").getAsString());
        assertEquals(45000, novo.get("ValorBaseCliente").getAsDouble(), 0);
        // A saved request is stored in state P.
        assertEquals("P", novo.get("EstadoPedido").getAsString());

        // Dismissing the success alert starts a new list screen from the request screen.
        botao(DialogInterface.BUTTON_POSITIVE);
        Activity nova = open(nextScreen(pedido));
        ListView lv2 = nova.findViewById(R.id.lvAvaliacaoSeminovoLista);
        waitUntil(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 3);
        // The delete button first asks for confirmation. The positive answer removes the row from
        // both the server and the list.
        linha(nova, "304").findViewById(R.id.bt_avaliacao_item_excluir).performClick();
        waitUntil(() -> shownMessage() != null);
        botao(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> avaliacao("304") == null && lv2.getAdapter().getCount() == 2);
        assertNull(linha(nova, "304"));
    }

    /** Opens appraisal 301 (in progress) from the list and waits for its tabs and repairs. */
    private Activity avaliacao301() throws Exception {
        return abrir("301");
    }

    /** Opens the row's appraisal (a request "P" is started first) and waits for its tabs. */
    private Activity abrir(String codigo) throws Exception {
        Activity lista = lista();
        // Tapping a row starts the appraisal screen. For a request in state P this also moves it
        // to E, as the quote test checks for 302.
        linha(lista, codigo).performClick();
        Activity a = open(nextScreen(lista));
        // Three tabs plus the checklist grid mean the screen has finished loading.
        waitUntil(() -> a.getActionBar().getTabCount() == 3 && a.findViewById(R.id.gvItensCheckList) != null);
        return a;
    }

    private static void aba(Activity a, int aba) throws InterruptedException {
        ActionBar bar = a.getActionBar();
        // Selecting a tab swaps the content shown; the wait after it gives that swap a pass before
        // the caller looks up views.
        bar.selectTab(bar.getTabAt(aba));
        waitUntil(() -> true);
    }

    /**
     * Recurses depth first through the view tree and clicks each TextView whose text matches
     * exactly. The children of a matching TextView are not searched.
     */
    private static void clicarTexto(View raiz, String texto) {
        if (raiz instanceof TextView && ((TextView) raiz).getText().toString().equals(texto)) {
            raiz.performClick();
            return;
        }
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) clicarTexto(((ViewGroup) raiz).getChildAt(i), texto);
    }

    @Test
    public void appraisalWithChecklistRepairAndValuesIsSentWithItsTotals() throws Exception {
        Activity a = avaliacao301();
        // The second checklist item is checked below and is sent as code "2". Next, the spinner at
        // child 1 of the second condition row is set to position 3, which is sent as grade "3" for
        // component PT.
        GridView itens = a.findViewById(R.id.gvItensCheckList);
        ((CheckBox) itens.getAdapter().getView(1, null, itens)).setChecked(true);
        ViewGroup notas = a.findViewById(R.id.llEstadosConservacao);
        ((Spinner) ((ViewGroup) notas.getChildAt(1)).getChildAt(1)).setSelection(3);
        ((EditText) a.findViewById(R.id.etQuilometragem)).setText("45000");

        aba(a, 1);
        RelativeLayout frame = a.findViewById(R.id.rlFrame);
        // Child 1 of the frame is the car part that is tapped. Its popup offers "Novo reparo",
        // which starts the repair item screen.
        frame.getChildAt(1).performClick();
        clicarTexto(popup(a), "Novo reparo");
        Intent novoItem = shadowOf(a).getNextStartedActivity();
        Activity item = open(novoItem);
        item.findViewById(R.id.ivFoto).performClick();
        Intent camera = shadowOf(item).getNextStartedActivity();
        // cameraOutput opens the place the capture intent asks the photo to go. The 40x30 JPEG
        // written there is the photo the item screen reads when it gets RESULT_OK.
        try (OutputStream out = cameraOutput(camera)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera's result has to be delivered by hand for the screen to load the written
        // photo.
        shadowOf(item).receiveResult(camera, Activity.RESULT_OK, new Intent());
        preencher(item, R.id.etPreco, "500");
        preencher(item, R.id.etObservacao, "Amassado na porta");
        shadowOf(item).clickMenuItem(R.id.salvar_item_actbar);
        waitUntil(item::isFinishing);
        // Robolectric does not pass results between activities, so the item screen's code and
        // intent are given to the appraisal by hand.
        shadowOf(a).receiveResult(novoItem, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());

        aba(a, 2);
        // The repairs come to 850: the new 500 repair plus 350 already on the appraisal.
        assertEquals("R$ 850,00", ((TextView) a.findViewById(R.id.tvValorEvidencias)).getText().toString());
        EditText gastos = a.findViewById(R.id.etValorGastos);
        gastos.setText("200");
        // Setting the text fires no key listener, so the key-up event is what makes the screen add
        // up the expenses: 850 + 200 = 1.050.
        gastos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
        assertEquals("R$ 1.050,00", ((TextView) a.findViewById(R.id.tvValorTotalGastos)).getText().toString());
        preencher(a, R.id.etValorMercado, "47500");
        preencher(a, R.id.etValorAvaliacao, "42000");
        shadowOf(a).clickMenuItem(R.id.enviar_actbar);
        // Answers yes to the send question.
        botao(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Avaliação 301 enviada com sucesso!".equals(shownMessage()));
        // Confirmed, the sent appraisal's screen closes, so back cannot bring it to be sent again.
        botao(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());

        JsonObject enviada = avaliacao("301");
        assertEquals("A", enviada.get("EstadoPedido").getAsString());
        assertEquals(42000, enviada.get("ValorAvaliacao").getAsDouble(), 0);
        assertEquals(850, enviada.get("ValorReparos").getAsDouble(), 0);
        assertEquals(1050, enviada.get("ValorTotalGastos").getAsDouble(), 0);
        assertEquals(45000, enviada.get("Quilometragem").getAsInt());
        assertEquals("[\"2\"]", enviada.get("CodigosItemChecklist").toString());
        assertEquals("[{\"CodigoComponenteVeiculo\":\"PT\",\"CodigoNotaComponenteVeiculo\":\"3\"}]",
                enviada.get("ComponentesVeiculo").toString());
        // Index 1 is the repair added here, after the one already stored at index 0.
        JsonObject reparo = server.table("avaliacao_reparos").get(1).getAsJsonObject();
        // Part 11 is the one the tapped frame child stands for on the stored repair.
        assertEquals(11, reparo.get("idParteVeiculo").getAsInt());
        assertEquals(500, reparo.get("valServico").getAsDouble(), 0);
        assertTrue(reparo.has("foto"));
    }

    @Test
    public void quoteButtonOnAnAppraisalStartedFromARequestShowsTheQuote() throws Exception {
        // Opening request 302 has moved it from P to E.
        Activity a = abrir("302");
        assertEquals("E", avaliacao("302").get("EstadoPedido").getAsString());
        aba(a, 2);
        a.findViewById(R.id.ivAvaliacaoCotacaoIcarros).performClick();
        View p = popup(a);
        escolher(p.findViewById(R.id.sp_avaliacao_icarros_popup_marca), "Volkswagen");
        escolher(p.findViewById(R.id.sp_avaliacao_icarros_popup_modelo), "Gol");
        p.findViewById(R.id.tv_avaliacao_icarros_popup_ano_modelo).performClick();
        // The model-year field opens a dialog with a NumberPicker. Setting 2020 and pressing its
        // button1 fills in the year before the version is chosen.
        Dialog ano = ShadowDialog.getLatestDialog();
        ((NumberPicker) ano.findViewById(R.id.numberPicker1)).setValue(2020);
        ano.findViewById(R.id.button1).performClick();
        escolher(p.findViewById(R.id.sp_avaliacao_icarros_popup_versao), "Gol 1.0 MPI");
        ((EditText) p.findViewById(R.id.et_avaliacao_icarros_popup_km)).setText("45000");
        p.findViewById(R.id.bt_buscar_cotacao_icarros).performClick();
        botao(DialogInterface.BUTTON_POSITIVE); // 45000 km replaces the request's 32000
        TextView medio = p.findViewById(R.id.tv_avaliacao_icarros_medBr);
        waitUntil(() -> medio.isShown() && medio.getText().length() > 0);
        assertEquals("R$ 47.500,00", medio.getText().toString());
        assertEquals("R$ 43.700,00", ((TextView) p.findViewById(R.id.tv_avaliacao_icarros_minBr)).getText().toString());
        assertEquals("R$ 52.839,00", ((TextView) p.findViewById(R.id.tv_avaliacao_icarros_maxUf)).getText().toString());
        // Tapping the national average line copies its value into the market value field on the
        // summary tab.
        p.findViewById(R.id.ll_avaliacao_icarros_medBr).performClick();
        assertEquals("R$ 47.500,00", ((EditText) a.findViewById(R.id.etValorMercado)).getText().toString());
    }

    @Test
    public void requestMissingARequiredValueIsNotStored() throws Exception {
        Activity pedido = pedido(lista());
        preencher(pedido, R.id.et_avaliacao_pedido_cliente_nome, "Ana Paula Ribeiro");
        preencher(pedido, R.id.et_avaliacao_pedido_cliente_telefone, "1134567890");
        shadowOf(pedido).clickMenuItem(R.id.salvar_item_actbar);
        // Only the name and phone are filled, so the save is refused and the table keeps its four
        // rows.
        assertEquals("Preencha os campos em destaque antes de enviar!", shownMessage());
        assertEquals(4, server.table("avaliacao").size());

        // All filled but the price, typed as zero.
        botao(DialogInterface.BUTTON_POSITIVE);
        // A price of zero counts as missing, so the request is refused even though every other
        // field is filled.
        preencher(pedido, R.id.et_avaliacao_pedido_cliente_preco, "0");
        preencher(pedido, R.id.et_avaliacao_pedido_veiculo_placa, "MNO-7788");
        preencher(pedido, R.id.et_avaliacao_pedido_veiculo_ano_fab, "2019");
        preencher(pedido, R.id.et_avaliacao_pedido_veiculo_ano_mod, "2020");
        preencher(pedido, R.id.et_avaliacao_pedido_veiculo_quilometragem, "38000");
        shadowOf(pedido).clickMenuItem(R.id.salvar_item_actbar);
        assertEquals("Preencha os campos em destaque antes de enviar!", shownMessage());
        assertEquals(4, server.table("avaliacao").size());
    }

    @Test
    public void appraisalIsNotSentWithoutItsValue() throws Exception {
        Activity a = avaliacao301();
        shadowOf(a).clickMenuItem(R.id.enviar_actbar);
        // Without the appraisal value nothing is sent, and 301 stays in state E.
        assertEquals("Favor inserir o Valor da Avaliação, na aba resumo!", shownMessage());
        assertEquals("E", avaliacao("301").get("EstadoPedido").getAsString());
        // The screen turned is recreated with its tabs and the checklist.
        Activity virada = virar(a);
        waitUntil(() -> virada.getActionBar().getTabCount() == 3 && virada.findViewById(R.id.gvItensCheckList) != null);
    }
}
