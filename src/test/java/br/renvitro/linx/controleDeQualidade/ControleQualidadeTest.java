/*
 * Tests the quality-control screens against the test server: the panel of orders by period, the
 * order filter, an order's checklists and answers, the media of a request and the rework report.
 * Screens open through their entries after logging in as carlos; an order's maintenance screen is
 * reached through filtro and abrir, which wait until its lists have loaded. Answers and media go
 * to the server tables cq_respostas and cq_midias, which the tests read back directly. Lists,
 * popups and toasts fill in the background, so nearly every step polls with waitUntil, often on
 * carregada.
 */
package br.renvitro.linx.controleDeQualidade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;
import br.renvitro.linx.consultarmidias.ConsultarMidiasActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ControleQualidadeTest extends AppTestSupport {

    /** Picks a date in the period popup that the icon opens. */
    private static void periodo(Activity a, int icone, int ano, int mes, int dia) {
        // The icon opens a dialog with a date picker; its confirm button sets the period field.
        a.findViewById(icone).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dp_data)).updateDate(ano, mes - 1, dia);
        d.findViewById(R.id.bt_confirma).performClick();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View linha(ListView lv, int i) {
        // Builds the row afresh from the adapter, so rows are read even when they are not laid
        // out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private View popup() {
        // The application shadow keeps the latest popup window; before any popup has been shown
        // the helper returns null.
        PopupWindow p = shadowOf((Application) context).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
    }

    /** The list of the checklist fragment in a container of the maintenance screen. */
    private static ListView lista(Activity a, int container) {
        // Several checklist fragments reuse the lvSolicitacoesCQ id, so the list is looked up
        // inside the given container.
        return ((ViewGroup) a.findViewById(container)).findViewById(R.id.lvSolicitacoesCQ);
    }

    private static boolean carregada(ListView lv, int n) {
        // Accepts a null list or adapter, so it can be polled before the fragment's views exist;
        // it is true only at exactly n rows.
        return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == n;
    }

    private Activity filtro() throws Exception {
        Activity a = openEntry(loginAs("carlos", "vw2026"), "Controle de Qualidade");
        // The filter screen first lists five orders.
        waitUntil(() -> carregada(a.findViewById(R.id.lvResultadosOs), 5));
        return a;
    }

    private static void buscar(Activity a, int campo, String valor) {
        EditText et = a.findViewById(campo);
        // The field gets focus before text is typed, as it would when a user types into it.
        shadowOf(a).setCurrentFocus(et);
        et.setText(valor);
        a.findViewById(R.id.bBuscarOs).performClick();
    }

    /** Searches the filter screen for the order and opens it. */
    private static Activity abrir(Activity filtro, String nroOs) throws Exception {
        ListView lv = filtro.findViewById(R.id.lvResultadosOs);
        buscar(filtro, R.id.etBuscaCodigoOs, nroOs);
        // The order number is expected to match one row only.
        waitUntil(() -> carregada(lv, 1));
        linha(lv, 0).findViewById(R.id.llItem).performClick();
        Activity a = open(shadowOf(filtro).getNextStartedActivity());
        // The courtesy-items list reaching two rows is taken as the sign that the maintenance
        // screen has loaded.
        waitUntil(() -> carregada(lista(a, R.id.ll_cq_manut_itenscortesia), 2));
        return a;
    }

    private static void tocar(ListView lv, int i) {
        // The tap goes to the row's item layout, where the click handler sits.
        linha(lv, i).findViewById(R.id.llItem_solicitacaoCQ).performClick();
    }

    /** Answers the item NOK and waits for the answer stored and reloaded, which asks for its adjustment. */
    private static void responderNok(View resposta, String observacao) throws InterruptedException {
        // NOK is chosen, an observation typed and the answer sent; the mechanic spinner turning
        // enabled shows the reload finished.
        resposta.findViewById(R.id.rb_cq_manut_nok).performClick();
        ((EditText) resposta.findViewById(R.id.et_cq_manut_observacao)).setText(observacao);
        resposta.findViewById(R.id.bt_cq_manut_enviar).performClick();
        waitUntil(() -> resposta.findViewById(R.id.mecanico_sp).isEnabled());
    }

    @Test
    public void panelListsOrdersOfPeriodByStateAndShowsDetails() throws Exception {
        Activity painel = openEntry(loginAs("carlos", "vw2026"), "Painel CQ");
        // The period runs from 1 to 10 December 2026.
        periodo(painel, R.id.iv_seleciona_inicio, 2026, 12, 1);
        periodo(painel, R.id.iv_seleciona_fim, 2026, 12, 10);
        painel.findViewById(R.id.bBuscarOs).performClick();
        ListView lv = painel.findViewById(R.id.lvResultadosOs);
        // Waiting on the first name as well as the count rules out an older list that has three
        // rows too.
        waitUntil(() -> carregada(lv, 3) && texto(linha(lv, 0), R.id.tv_nome_cliente).equals("Ana Paula Ribeiro"));
        assertEquals("Concluído", texto(linha(lv, 0), R.id.tv_status_cq_desc));
        assertEquals("Realizado, com retorno", texto(linha(lv, 1), R.id.tv_status_cq_desc));
        // The second order shows a rework count of 2.
        assertEquals("2", texto(linha(lv, 1), R.id.tv_status_retrabalho));
        assertEquals("Atrasado", texto(linha(lv, 2), R.id.tv_status_cq_desc));

        // Tapping a row opens a popup with the order's details grouped in an expandable list.
        linha(lv, 1).findViewById(R.id.ll_item).performClick();
        waitUntil(() -> popup() != null);
        ExpandableListView elv = popup().findViewById(R.id.elv_painel_detalhes);
        assertEquals(4, elv.getExpandableListAdapter().getGroupCount());
        // The first child of the first group marks "não" with X and carries the observation.
        View pastilhas = elv.getExpandableListAdapter().getChildView(0, 0, false, null, elv);
        assertEquals("X", texto(pastilhas, R.id.tv_nao));
        assertEquals("Pastilha mal assentada", texto(pastilhas, R.id.tv_observacao));
    }

    @Test
    public void filterListsMatchingOrdersAndNoMatchShowsMessage() throws Exception {
        Activity a = filtro();
        ListView lv = a.findViewById(R.id.lvResultadosOs);
        // The lower-case name is expected to find two orders.
        buscar(a, R.id.etBuscaClienteNome, "ana paula");
        waitUntil(() -> carregada(lv, 2));
        assertEquals("5990", texto(linha(lv, 0), R.id.tvCodOs));
        assertEquals("R$ 557,10", texto(linha(lv, 1), R.id.tvTotal));

        buscar(a, R.id.etBuscaClienteNome, "Fulano");
        // A name with no match shows a toast and empties the list.
        waitUntil(() -> "Nenhum dado encontrado.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void answerWithReworkReasonAndMechanicIsStoredAndShownOnReopening() throws Exception {
        Activity filtro = filtro();
        Activity os = abrir(filtro, "6003");
        ListView revisao = lista(os, R.id.ll_cq_manut_checklistrevisao);
        waitUntil(() -> carregada(revisao, 2));
        View resposta = os.findViewById(R.id.ll_cq_manut_resposta);
        tocar(revisao, 0);
        waitUntil(() -> resposta.findViewById(R.id.rb_cq_manut_nok).isEnabled());
        responderNok(resposta, "Nível abaixo do mínimo");

        ((Spinner) resposta.findViewById(R.id.mecanico_sp)).setSelection(2);
        ((Spinner) resposta.findViewById(R.id.motivo_retrabalho_sp)).setSelection(4);
        resposta.findViewById(R.id.bt_cq_manut_ajustefeito).performClick();
        // The refusal test still finds 17 rows after a NOK answer, so here the adjustment adds the
        // 18th row, read at index 17.
        waitUntil(() -> server.table("cq_respostas").size() == 18);
        JsonObject r = server.table("cq_respostas").get(17).getAsJsonObject();
        assertEquals(6003, r.get("NroOs").getAsInt());
        assertEquals(1, r.get("IdPergunta").getAsInt());
        assertEquals("S", r.get("AjusteFeito").getAsString());
        assertEquals(12, r.get("Mecanico").getAsInt());
        assertEquals(4, r.get("MotivoRetrabalho").getAsInt());

        // Reopening through the same filter screen loads the stored answer again.
        Activity reaberta = abrir(filtro, "6003");
        ListView lista = lista(reaberta, R.id.ll_cq_manut_checklistrevisao);
        waitUntil(() -> carregada(lista, 2));
        assertEquals("NOK", texto(linha(lista, 0), R.id.tvSituacaoSolicitacaoItemCQ));
        View outra = reaberta.findViewById(R.id.ll_cq_manut_resposta);
        tocar(lista, 0);
        waitUntil(() -> texto(outra, R.id.et_cq_manut_observacao).equals("Nível abaixo do mínimo"));
        // Position 2's mechanic and reason 4 are shown by name.
        assertEquals("Paulo Mendes", ((Spinner) outra.findViewById(R.id.mecanico_sp)).getSelectedItem().toString());
        assertEquals("Falta de limpeza", ((Spinner) outra.findViewById(R.id.motivo_retrabalho_sp)).getSelectedItem().toString());
        // The answer made while logged in as carlos shows Carlos Andrade as responsible.
        assertEquals("Carlos Andrade", texto(outra, R.id.tv_cq_manut_responsavel));
    }

    @Test
    public void adjustmentWithoutMechanicIsRefused() throws Exception {
        Activity os = abrir(filtro(), "6003");
        View resposta = os.findViewById(R.id.ll_cq_manut_resposta);
        ListView revisao = lista(os, R.id.ll_cq_manut_checklistrevisao);
        waitUntil(() -> carregada(revisao, 2));
        tocar(revisao, 1);
        waitUntil(() -> resposta.findViewById(R.id.rb_cq_manut_nok).isEnabled());
        responderNok(resposta, "Roda solta");
        // No mechanic was chosen before pressing for the adjustment.
        resposta.findViewById(R.id.bt_cq_manut_ajustefeito).performClick();
        // The error is set on the spinner's selected view, a TextView.
        TextView mecanico = (TextView) ((Spinner) resposta.findViewById(R.id.mecanico_sp)).getSelectedView();
        assertEquals("Campo obrigatorio", String.valueOf(mecanico.getError()));
        // The refused adjustment adds no row.
        assertEquals(17, server.table("cq_respostas").size());
    }

    @Test
    public void requestShowsPartsServicesHistoryAndMedia() throws Exception {
        Activity os = abrir(filtro(), "6003");
        ListView solicitacoes = lista(os, R.id.ll_cq_manut_solicitacoes);
        waitUntil(() -> carregada(solicitacoes, 2));
        View resposta = os.findViewById(R.id.ll_cq_manut_resposta);
        // The second request has parts, services and media.
        tocar(solicitacoes, 1);
        waitUntil(() -> resposta.findViewById(R.id.bt_cq_manut_pecas_servicos).isEnabled());
        resposta.findViewById(R.id.bt_cq_manut_pecas_servicos).performClick();
        waitUntil(() -> popup() != null);
        // The parts and services popup lists three rows.
        Adapter pecas = ((ListView) popup().findViewById(R.id.lv_cq_consulta_pecasservicos_table)).getAdapter();
        assertEquals(3, pecas.getCount());

        os.findViewById(R.id.bt_cq_manut_consultahistorico).performClick();
        waitUntil(() -> popup().findViewById(R.id.elv_cq_manut_consulta_historico) != null);
        // The history popup holds a single group.
        assertEquals(1, ((ExpandableListView) popup().findViewById(R.id.elv_cq_manut_consulta_historico))
                .getExpandableListAdapter().getGroupCount());

        resposta.findViewById(R.id.bt_cq_consultar_midias).performClick();
        // The media button starts the media screen, opened here from its intent.
        Activity midias = open(shadowOf(os).getNextStartedActivity());
        ListView lv = midias.findViewById(R.id.midias_list_view);
        waitUntil(() -> carregada(lv, 2));
        // A medium's list item shows its description.
        assertEquals("Risco no para-choque", lv.getAdapter().getItem(0).toString());
        lv.performItemClick(linha(lv, 0), 0, 0);
        waitUntil(() -> midias.findViewById(R.id.midia_image_view).getVisibility() == View.VISIBLE);
        // A video whose description has under three letters still plays.
        JsonObject video = server.table("cq_midias").get(1).getAsJsonObject();
        // The server row is changed in place, before the tap.
        video.addProperty("Descricao", "Vi");
        video.addProperty("Extensao", ".mp4");
        lv.performItemClick(linha(lv, 1), 1, 1);
        // The spinner hiding and the text view staying gone is taken as the video playing.
        waitUntil(() -> midias.findViewById(R.id.midia_progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, midias.findViewById(R.id.midia_text_view).getVisibility());
    }

    /** Opens the media screen of the order 6003's i-th request. */
    private ActivityController<ConsultarMidiasActivity> midias(int i) throws Exception {
        // Opens order 6003, taps request i and waits until the request has loaded before opening
        // its media screen.
        Activity os = abrir(filtro(), "6003");
        ListView solicitacoes = lista(os, R.id.ll_cq_manut_solicitacoes);
        waitUntil(() -> carregada(solicitacoes, 2));
        tocar(solicitacoes, i);
        View resposta = os.findViewById(R.id.ll_cq_manut_resposta);
        waitUntil(() -> resposta.findViewById(R.id.bt_cq_manut_pecas_servicos).isEnabled());
        resposta.findViewById(R.id.bt_cq_consultar_midias).performClick();
        // The screen is built through a controller so the tests can pause and resume it to reload
        // the list.
        return Robolectric.buildActivity(ConsultarMidiasActivity.class, shadowOf(os).getNextStartedActivity()).setup();
    }

    /** Opens the maintenance screen that the media screen's menu item starts, types the description and saves. */
    private static Activity salvar(Activity midias, int item, String descricao) throws Exception {
        // The menu item starts the maintenance screen for a medium, opened here from its intent.
        shadowOf(midias).clickMenuItem(item);
        Activity a = open(shadowOf(midias).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.et_midia_descricao)).setText(descricao);
        shadowOf(a).clickMenuItem(R.id.salvar_midia_actbar);
        return a;
    }

    @Test
    public void mediumAddedAndThenEditedShowsInTheList() throws Exception {
        ActivityController<ConsultarMidiasActivity> c = midias(1);
        ListView lv = c.get().findViewById(R.id.midias_list_view);
        waitUntil(() -> carregada(lv, 2));
        // A description of only a space is refused with a warning.
        Activity nova = salvar(c.get(), R.id.adicionar_midia, " ");
        waitUntil(() -> shownMessage() != null);
        assertEquals("Insira uma descrição na mídia antes de salvá-la.", shownMessage());
        nova.findViewById(R.id.iv_midia).performClick();
        Intent camera = shadowOf(nova).getNextStartedActivityForResult().intent;
        try (OutputStream out = cameraOutput(camera)) {
            // A 40x30 JPEG is written where the camera would save its photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(nova).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The screen is turned before Salvar: the recreated one still saves the photo.
        Activity virada = virar(nova);
        // The warning still open is shown again with its text.
        waitUntil(() -> shownMessage() != null);
        assertEquals("Insira uma descrição na mídia antes de salvá-la.", shownMessage());
        ((EditText) virada.findViewById(R.id.et_midia_descricao)).setText("Amassado na tampa");
        shadowOf(virada).clickMenuItem(R.id.salvar_midia_actbar);
        // Saving finishes the maintenance screen.
        waitUntil(virada::isFinishing);
        // Pause and resume make the media screen load its list again, which now has the new medium
        // third.
        c.pause().resume();
        waitUntil(() -> carregada(lv, 3));
        assertEquals("Amassado na tampa", lv.getAdapter().getItem(2).toString());

        lv.performItemClick(linha(lv, 2), 2, 2);
        // Editing needs a medium shown, so the new one is tapped first.
        waitUntil(() -> c.get().findViewById(R.id.midia_image_view).getVisibility() == View.VISIBLE);
        Activity editada = salvar(c.get(), R.id.editar_midia, "Amassado na tampa traseira");
        waitUntil(editada::isFinishing);
        c.pause().resume();
        waitUntil(() -> carregada(lv, 3) && lv.getAdapter().getItem(2).toString().equals("Amassado na tampa traseira"));
        // Back on the list, Editar is gone with the preview until a medium is tapped again.
        Field editar = ConsultarMidiasActivity.class.getDeclaredField("editarMidiaBtn");
        editar.setAccessible(true);
        MenuItem botao = (MenuItem) editar.get(c.get());
        assertFalse(botao.isVisible());
        // Another medium tapped while one is shown: Editar goes until it has loaded.
        lv.performItemClick(linha(lv, 0), 0, 0);
        waitUntil(botao::isVisible);
        // Tapping another medium at once hides Editar again until it has loaded.
        lv.performItemClick(linha(lv, 1), 1, 1);
        assertFalse(botao.isVisible());
        JsonObject salva = server.table("cq_midias").get(2).getAsJsonObject();
        // The new medium is stored with extension .jpg and contact 3003.
        assertEquals(".jpg", salva.get("Extensao").getAsString());
        assertEquals(3003, salva.get("Contato").getAsInt());
    }

    @Test
    public void requestWithoutMediaShowsMessage() throws Exception {
        // Request 0 has no media.
        Activity midias = midias(0).get();
        waitUntil(() -> midias.findViewById(R.id.lista_midias_text_view).getVisibility() == View.VISIBLE);
        assertEquals("Nenhuma mídia encontrada", texto(midias.getWindow().getDecorView(), R.id.lista_midias_text_view));
    }

    @Test
    public void reportShowsReworkIndexAndReasonsOfPeriod() throws Exception {
        Activity a = openEntry(loginAs("carlos", "vw2026"), "Relatório CQ");
        // Only the start date is set, to 1 October 2026.
        periodo(a, R.id.iv_seleciona_inicio, 2026, 10, 1);
        a.findViewById(R.id.bt_filtrar).performClick();
        // The index is formatted with a decimal comma; 50,0% in this period against 0,0% in the
        // previous one.
        waitUntil(() -> texto(a.getWindow().getDecorView(), R.id.tv_cq_manut_indice_retrabalho).equals("50,0%"));
        assertEquals("0,0%", texto(a.getWindow().getDecorView(), R.id.tv_cq_manut_indice_retrabalho_anterior));
        // The pie shows two rework reasons.
        assertEquals(2, ((PieChart) a.findViewById(R.id.grafico_motivos_retrabalho_pie)).getData().getEntryCount());
        TableLayout detalhes = a.findViewById(R.id.tl_cq_relatorio_detalhes);
        // The details table has three rows, the first being João Batista's with a defective part.
        assertEquals(3, detalhes.getChildCount());
        assertEquals("João Batista", texto(detalhes.getChildAt(0), R.id.tv_cq_relatorio_detalhes_produtivo));
        assertEquals("Peça com defeito", texto(detalhes.getChildAt(0), R.id.tv_cq_relatorio_detalhes_motivo));
    }
}
