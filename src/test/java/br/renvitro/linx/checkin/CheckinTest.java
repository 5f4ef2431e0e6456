/*
 * Tests the workshop check-in flow reached from the reception agenda. Opening an appointment
 * creates a numbered check-in on the fake server. The client tab then finds the vehicle by plate,
 * the checklist tab takes the mileage, item states and a damage photo, the requests tab adds a
 * service, a part and a package, and the summary sends with print, e-mail and work-order options.
 * Other tests reopen a sent check-in, handle an unknown plate and exercise the request screen's
 * own checks. Helpers read back the "checkins" and "ordens_servico" tables and pass intents
 * through a Parcel so extras are copied as between screens.
 */
package br.renvitro.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;
import br.renvitro.linx.webview.DmsWebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntFunction;

import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoPreDeterminada;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.util.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class CheckinTest extends AppTestSupport {

    /** The check-in fields the reception loads (CARREGAR_CAMPOS_CHECKIN) before a check-in opens. */
    private static final String CAMPOS = "{\"Resposta\":{\"Erro\":0,\"Mensagens\":[]},"
            + "\"ItensChecklistCategorias\":[{\"CodigoCategoria\":1,\"DescricaoCategoria\":\"Itens externos\",\"UrlImagem\":\"\",\"Itens\":["
            + "{\"DescricaoItem\":\"Pneus\",\"CodigoItemChecklist\":101},{\"DescricaoItem\":\"Palhetas\",\"CodigoItemChecklist\":102}]},"
            + "{\"CodigoCategoria\":2,\"DescricaoCategoria\":\"Itens internos\",\"UrlImagem\":\"\",\"Itens\":[{\"DescricaoItem\":\"Ar-condicionado\",\"CodigoItemChecklist\":201}]}],"
            + "\"TiposServicos\":[{\"CodigoTipoServico\":\"R\",\"DescricaoTipoServico\":\"Revisão\"},{\"CodigoTipoServico\":\"M\",\"DescricaoTipoServico\":\"Mecânica\"}],"
            + "\"MotivosExclusaoSolicitacao\":[{\"Codigo\":\"1\",\"Descricao\":\"Preço\",\"DescricaoAjuda\":\"Cliente achou o valor alto.\"}],"
            + "\"MotivosSugestaoVW\":[\"Prazo\"],"
            + "\"Cores\":[{\"Codigo\":\"AZ\",\"Descricao\":\"Azul\"},{\"Codigo\":\"VD\",\"Descricao\":\"Verde\"},{\"Codigo\":\"VM\",\"Descricao\":\"Vermelho\"}],"
            + "\"TiposCombustivel\":[{\"Codigo\":\"G\",\"Descricao\":\"Gasolina\"},{\"Codigo\":\"F\",\"Descricao\":\"Flex\"}],"
            + "\"TiposClassificacaoSolicitacao\":[{\"Codigo\":1,\"Descricao\":\"Cliente\"},{\"Codigo\":2,\"Descricao\":\"Oficina\"}],"
            + "\"TiposVia\":[{\"Codigo\":\"R\",\"Descricao\":\"Rua\"},{\"Codigo\":\"AV\",\"Descricao\":\"Avenida\"}],"
            + "\"SolicitacoesPreDeterminadas\":[{\"DescricaoSolicitacao\":\"Revisão de 40.000 km\",\"CodigoTipoServico\":\"R\",\"TipoClassificacao\":\"1\"},"
            + "{\"DescricaoSolicitacao\":\"OUTROS\",\"CodigoTipoServico\":\"\",\"TipoClassificacao\":\"0\"}]}";

    /** A request with its part as the server sends it back. */
    private static final String SALVA = "{\"CodigoSolicitacao\":1,\"DescricaoSolicitacao\":\"Revisão de 40.000 km\","
            + "\"CodigoTipoServico\":\"R\",\"ValorTotal\":\"250.00\",\"Editavel\":true,\"Excluida\":false,\"TipoClassificacao\":1,"
            + "\"Itens\":[{\"CodigoItem\":\"1001\",\"CodigoPecaPublico\":\"5U0698151\",\"DescricaoItem\":\"PASTILHA DE FREIO DIANTEIRA\",\"TipoItem\":\"PCA\","
            + "\"QuantidadeItem\":\"1\",\"ValorUnitario\":\"250.00\",\"TotalItem\":\"250.00\"}]}";

    /**
     * Runs before each test so that Retrofit has picked its platform before any screen makes a
     * call.
     */
    @Before
    public void retrofitOnMainThread() throws Exception {
        // Retrofit tells Android by java.vm.name: let it see the device's, so that enqueued calls
        // answer on the main thread as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Retrofit's Platform chooses its kind once, in static initialization, so loading the
            // class while the property reads Dalvik fixes that choice for the rest of the JVM.
            Class.forName("retrofit2.Platform");
        } finally {
            // Restoring the property afterwards does not undo the platform already chosen, and
            // other code reading java.vm.name sees the real value again.
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Logs in, opens the reception and touches the consultant's appointment of the day: its check-in opens. */
    private Activity checkin(int dia, String consultor, String hora) throws Exception {
        // Uses the reception test's helpers to log in, move the agenda to the given day and touch
        // the consultant's slot at that hour.
        Activity recepcao = RecepcaoTest.recepcao(loginAs("carlos", "vw2026")).get();
        RecepcaoTest.dia(recepcao, 2026, 11, dia);
        RecepcaoTest.tocar(recepcao, consultor, hora);
        Activity a = open(shadowOf(recepcao).getNextStartedActivity());
        // The check-in is ready once its four tabs exist: client, checklist, requests and summary,
        // as the tests select them by index.
        waitUntil(() -> a.getActionBar().getTabCount() == 4);
        return a;
    }

    private JsonObject salvo(int codigo) {
        for (JsonElement e : server.table("checkins"))
            if (e.getAsJsonObject().get("CodigoCheckin").getAsInt() == codigo) return e.getAsJsonObject();
        return null;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static final String KM_INVALIDA =
            "A quilometragem deve possuir valor superior ou igual ao registro do veículo e deve ser diferente de zero.\n";

    /** The shown row of the list whose checklist item is described so. */
    private static View linha(ListView lista, String descricao) {
        // Only laid-out children are searched, not adapter rows, so the returned view is the row
        // on screen, and its clicks and spinner changes reach the real list.
        for (int i = 0; i < lista.getChildCount(); i++)
            if (((TextView) lista.getChildAt(i).findViewById(R.id.tv_checkin_checklist_item)).getText().toString().equals(descricao))
                return lista.getChildAt(i);
        throw new AssertionError(descricao);
    }

    /** The content of the popup window shown last over the activity. */
    private static View popup(Activity a) {
        List<View> views = Shadow.<ShadowWindowManagerImpl>extract(a.getWindowManager()).getViews();
        return views.get(views.size() - 1);
    }

    /** Taps the item at the position of the first list inside the view. */
    private static boolean escolher(View v, int posicao) {
        // The position is also passed as the id. The result is performItemClick's, so the
        // recursion stops at the first list that handles the click.
        if (v instanceof ListView) return ((ListView) v).performItemClick(null, posicao, posicao);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (escolher(((ViewGroup) v).getChildAt(i), posicao)) return true;
        return false;
    }

    /** The dialog on screen that shows the view. */
    private static Dialog dialogo(int id) {
        // Dialogs stay in the shown list after they are dismissed, so only those still showing are
        // considered.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    /** The alert on screen with the message. */
    private static AlertDialog mensagem(String texto) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && texto.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return (AlertDialog) d;
        return null;
    }

    /** Waits for the search list's row and presses its add button. */
    private static void adicionar(Activity a, int lista, int posicao) throws InterruptedException {
        ListView lv = a.findViewById(lista);
        // Search results arrive asynchronously, so the helper waits until the adapter has more
        // rows than the position it will read.
        waitUntil(() -> lv.getAdapter().getCount() > posicao);
        lv.getAdapter().getView(posicao, null, lv).findViewById(R.id.ibActionItemSolicitacaoCheckin).performClick();
    }

    /** The intent as another screen gets it on a device: its extras copied through a parcel. */
    private static Intent parcelado(Intent intent) {
        // Writing the intent and reading it back from position 0 copies its extras as marshalled
        // data, so Parcelable extras arrive as new objects, as they would on a device. The parcel
        // is recycled once the copy is made.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copia;
    }

    private static final String OLEO = "Óleo do motor 5W40 (litro)";

    /** The type shown on the item row, among the n the adapter draws, whose description is given. */
    private static String tipo(int n, IntFunction<View> linha, String descricao) {
        // Takes a function that builds rows so it works with any adapter. Only the first n rows
        // are checked.
        for (int i = 0; i < n; i++)
            if (((TextView) linha.apply(i).findViewById(R.id.tvDescricaoSolicitacaoItemCheckin)).getText().toString().equals(descricao))
                return ((TextView) linha.apply(i).findViewById(R.id.tvTipoSolicitacaoItemCheckin)).getText().toString();
        throw new AssertionError(descricao);
    }

    private JsonObject ordem(int nroOs) {
        for (JsonElement e : server.table("ordens_servico"))
            if (e.getAsJsonObject().get("NroOs").getAsInt() == nroOs) return e.getAsJsonObject();
        throw new AssertionError(nroOs);
    }

    /**
     * The highest work-order number stored, or 0 for an empty table. The order the send creates is
     * expected to take the next number.
     */
    private int maiorOs() {
        int maior = 0;
        for (JsonElement e : server.table("ordens_servico")) maior = Math.max(maior, e.getAsJsonObject().get("NroOs").getAsInt());
        return maior;
    }

    @Test
    public void checkinFromAppointmentIsSavedAndMakesPrintsAndMailsItsWorkOrder() throws Exception {
        Activity a = checkin(9, "Paulo Martins", "08:00");
        // The server numbered the new check-in of the appointment.
        int codigo = Integer.parseInt(texto(a, R.id.tvCodigoCheckin));
        // The code shown on the screen is the number the server gave the new check-in, and the
        // server row links it to the appointment.
        assertEquals("7001", salvo(codigo).get("CodigoAgenda").getAsString());
        assertEquals("ABC-1D23", texto(a, R.id.etPlaca));
        assertEquals("Paulo Martins", texto(a, R.id.tvConsultor));

        // Searching the plate fills the client and vehicle fields from the server.
        a.findViewById(R.id.btBuscarPlaca).performClick();
        waitUntil(() -> texto(a, R.id.etNomeCliente).equals("Ana Paula Ribeiro"));
        assertEquals("9BWAB45U1PT000101", texto(a, R.id.etChassi));

        // The client data is saved before the checklist tab is selected.
        shadowOf(a).clickMenuItem(R.id.salvar_cliente_actbar);
        waitUntil(() -> "Dados alterados com sucesso.".equals(shownMessage()));

        // Checklist: the current mileage (below the vehicle's record it is refused), the items and
        // a damage with its photo.
        a.getActionBar().setSelectedNavigationItem(1);
        // Leaving the client's tab checks the revision plan: the vehicle's is contracted.
        waitUntil(() -> a.findViewById(R.id.txt_plano_revisao_contratado).getVisibility() == View.GONE);
        // The plan button starts a web view whose URL ends with the vehicle's chassis and plan;
        // the next started intent's URL extra is checked.
        a.findViewById(R.id.botao_plano_revisao).performClick();
        assertEquals("http://portal.example/pps/#/simulador/9BWAB45U1PT000101-R30",
                shadowOf(a).getNextStartedActivity().getStringExtra(DmsWebView.WEB_VIEW_URL));
        // The mileage prompt is the shown dialog that contains the edit1 field.
        waitUntil(() -> dialogo(R.id.edit1) != null);
        AlertDialog km = (AlertDialog) dialogo(R.id.edit1);
        ((EditText) km.findViewById(R.id.edit1)).setText("30000");
        // 30000 is below the vehicle's record, so it is refused with KM_INVALIDA. The negative
        // button closes that alert and leaves the same prompt open, where 33000 is then accepted.
        km.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> mensagem(KM_INVALIDA) != null);
        mensagem(KM_INVALIDA).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ((EditText) km.findViewById(R.id.edit1)).setText("33000");
        km.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The checklist is used only after the check-in packages have been stored in preferences,
        // which follows the accepted mileage.
        waitUntil(() -> PreferenceHelper.getPacotesCheckin(context) != null);
        ListView itens = a.findViewById(R.id.lv_checkin_checklist);
        View pneus = linha(itens, "Pneus");
        // Pneus is marked for repair with the problem at position 1, which is stored as option id
        // "11" on both the evidence and the item.
        pneus.findViewById(R.id.rb_checkin_checklist_reparo).performClick();
        ((Spinner) pneus.findViewById(R.id.sp_checkin_checklist_observacao)).setSelection(1);
        waitUntil(() -> true);
        // Palhetas is marked as OK.
        linha(itens, "Palhetas").findViewById(R.id.rb_checkin_checklist_ok).performClick();
        ((EditText) a.findViewById(R.id.etNumeroPrisma)).setText("12");
        ((EditText) a.findViewById(R.id.etCorPrisma)).setText("Azul");
        ((EditText) a.findViewById(R.id.etValorVeiculo)).setText(".");
        pneus.findViewById(R.id.iv_checklist_evidencia_checklist).performClick();
        // The evidence icon opens a popup list, and its first entry starts the evidence screen for
        // a result.
        escolher(popup(a), 0);
        Intent pedidoFoto = shadowOf(a).getNextStartedActivityForResult().intent;
        // The evidence screen gets the request intent as it would arrive from another screen, with
        // its extras parcelled.
        Activity evidencia = open(parcelado(pedidoFoto));
        evidencia.findViewById(R.id.ivEvidencia).performClick();
        Intent camera = shadowOf(evidencia).getNextStartedActivityForResult().intent;
        try (OutputStream out = cameraOutput(camera)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(evidencia).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(evidencia).clickMenuItem(R.id.salvar_evidencia_actbar);
        waitUntil(evidencia::isFinishing);
        // The result is passed back by hand, parcelled the same way, and that is what stores the
        // evidence on the check-in.
        shadowOf(a).receiveResult(pedidoFoto, shadowOf(evidencia).getResultCode(), parcelado(shadowOf(evidencia).getResultIntent()));
        // The evidence is saved with the item's checklist code 101 and the chosen problem id.
        JsonObject dano = salvo(codigo).getAsJsonArray("Evidencias").get(0).getAsJsonObject();
        assertEquals(101, dano.get("CodigoChecklist").getAsInt());
        assertEquals("11", dano.get("Observacao").getAsString());
        // Its rows redrawn, the item keeps the problem chosen.
        waitUntil(() -> true);
        assertEquals(1, ((Spinner) linha(itens, "Pneus").findViewById(R.id.sp_checkin_checklist_observacao)).getSelectedItemPosition());
        // Picks the second sketch model shown in the checklist.
        escolher(a.findViewById(R.id.lv_checkin_skecth_modelo_checklist), 1);
        waitUntil(() -> true);
        linha(itens, "Ar-condicionado").findViewById(R.id.rb_checkin_checklist_ok).performClick();

        // A request with a service, a part (priced by the workshop's price policy) and a package.
        a.getActionBar().setSelectedNavigationItem(2);
        waitUntil(() -> a.findViewById(R.id.elvSolicitacoes) != null);
        shadowOf(a).clickMenuItem(R.id.nova_solicitacao_actbar);
        Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
        // Next, the predefined request at position 1 is chosen, which gives the request its type.
        // A service search for alignment follows.
        Activity sol = open(parcelado(pedido));
        ((Spinner) sol.findViewById(R.id.sp_solicitacoes_predefinidas)).setSelection(1);
        ((EditText) sol.findViewById(R.id.et_buscar_servico_solicitacao)).setText("alinhamento");
        sol.findViewById(R.id.ivBuscarServicos).performClick();
        adicionar(sol, R.id.lv_buscar_servicos_solicitacao, 0);
        ((EditText) sol.findViewById(R.id.etBuscarPecaSolicitacao)).setText("pastilha");
        sol.findViewById(R.id.ivBuscarPecas).performClick();
        // The part search opens a dialog; searching by description lists the matching parts, and
        // the first one is added.
        ShadowDialog.getLatestDialog().findViewById(R.id.buscar_por_descricao_btn).performClick();
        adicionar(sol, R.id.lv_buscar_pecas_solicitacao, 0);
        adicionar(sol, R.id.lv_buscar_pacote_solicitacao, 0);
        shadowOf(sol).clickMenuItem(R.id.salvar_solicitacao_actbar);
        waitUntil(sol::isFinishing);
        // The request screen's result is passed back parcelled, which adds the new request to the
        // tab.
        shadowOf(a).receiveResult(pedido, shadowOf(sol).getResultCode(), parcelado(shadowOf(sol).getResultIntent()));
        waitUntil(() -> true);
        // The request total on the tab reads 1.003,00; the same value is stored as the second
        // request's ValorTotal "1003.00".
        assertEquals("R$ 1.003,00", texto(a, R.id.tv_total_solicitacoes_valor));
        // The package's part shows as a part.
        ExpandableListView pedidos = a.findViewById(R.id.elvSolicitacoes);
        ExpandableListAdapter lista = pedidos.getExpandableListAdapter();
        // The new request is the last group, and its children are its items, among them the
        // package's oil.
        int grupo = lista.getGroupCount() - 1;
        assertEquals("Peça", tipo(lista.getChildrenCount(grupo), i -> lista.getChildView(grupo, i, false, null, pedidos), OLEO));

        // Summary and send as offered: print, e-mail to the client's address and another, a work order.
        a.getActionBar().setSelectedNavigationItem(3);
        waitUntil(() -> a.findViewById(R.id.gvResumoCheckin) != null);
        shadowOf(a).clickMenuItem(R.id.enviar_actbar);
        waitUntil(() -> dialogo(R.id.view_send_checklist) != null);
        Dialog envio = dialogo(R.id.view_send_checklist);
        // Print and the client's registered e-mail start out checked.
        assertTrue(((CheckBox) envio.findViewById(R.id.cb_checklist_envio_popup_imprimir)).isChecked());
        CheckBox cadastro = envio.findViewById(R.id.cb_checklist_envio_popup_email_cadastro);
        assertTrue(cadastro.isChecked());
        // E-mail turned off and on redraws the client's address unchecked, and Imprimir off turns
        // off requests. The dialog reopened offers both checked, and a tap unchecks each and draws it so.
        envio.findViewById(R.id.cb_checklist_envio_popup_email).performClick();
        envio.findViewById(R.id.cb_checklist_envio_popup_email).performClick();
        assertFalse(cadastro.isChecked());
        envio.findViewById(R.id.cb_checklist_envio_popup_imprimir).performClick();
        // Cancelling and sending again rebuilds the dialog, which then offers both options checked
        // once more.
        envio.cancel();
        shadowOf(a).clickMenuItem(R.id.enviar_actbar);
        waitUntil(() -> dialogo(R.id.view_send_checklist) != null);
        envio = dialogo(R.id.view_send_checklist);
        cadastro = envio.findViewById(R.id.cb_checklist_envio_popup_email_cadastro);
        assertTrue(cadastro.isChecked());
        cadastro.performClick();
        assertFalse(cadastro.isChecked());
        // An unchecked box is drawn with check_vw_disable. The next click checks it again, so the
        // client's address stays in the send.
        assertEquals(R.drawable.check_vw_disable, shadowOf(cadastro.getBackground()).getCreatedFromResId());
        cadastro.performClick();
        View solicitacoes = envio.findViewById(R.id.cb_checklist_envio_popup_solicitacao);
        solicitacoes.performClick();
        assertEquals(R.drawable.check_vw_disable, shadowOf(solicitacoes.getBackground()).getCreatedFromResId());
        // The requests box is switched back on after the drawing check, so the send includes the
        // requests.
        solicitacoes.performClick();
        ((EditText) envio.findViewById(R.id.et_lista_emails_checkin)).setText("frota@renvitro.com.br");
        assertTrue(((RadioButton) envio.findViewById(R.id.rb_gerar_os)).isChecked());
        // The message is built before sending, because the work order takes the number after the
        // highest stored.
        String gerada = "Ordem de Serviço Nº " + (maiorOs() + 1) + " gerada com sucesso.";
        // Clicking the view with this id sends the check-in with the options chosen.
        envio.findViewById(R.id.view_send_checklist).performClick();
        waitUntil(() -> mensagem(gerada) != null);

        JsonObject checkin = salvo(codigo);
        assertEquals(33000, checkin.get("Quilometragem").getAsInt());
        JsonObject danificado = checkin.getAsJsonArray("ItensChecklistCategoria").get(0).getAsJsonObject().getAsJsonArray("Itens").get(0).getAsJsonObject();
        assertTrue(danificado.get("Reparar").getAsBoolean());
        assertEquals("11", danificado.get("IdOpcaoNOK").getAsString());
        // The typed address comes first and the client's second, joined by a comma. The work
        // order's mail below lists them the other way round, joined by a semicolon.
        assertEquals("frota@renvitro.com.br,ana.ribeiro@email.com", checkin.get("EmailsEnviados").getAsString());
        assertEquals("1003.00", checkin.getAsJsonArray("Solicitacoes").get(1).getAsJsonObject().get("ValorTotal").getAsString());
        JsonObject os = ordem(maiorOs());
        assertEquals("Ana Paula Ribeiro", os.get("Cliente").getAsString());
        // The plate is stored on the work order without its hyphen.
        assertEquals("ABC1D23", os.get("Placa").getAsString());
        assertEquals("12", os.get("Prisma").getAsString());
        assertEquals(2, os.getAsJsonArray("Reclamacoes").size());
        // The work-order numbers are written to the check-in asynchronously.
        waitUntil(() -> checkin.has("NrosOS"));
        // Confirmed, the work order goes by e-mail too.
        mensagem(gerada).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> os.has("EmailsEnviados"));
        assertEquals("ana.ribeiro@email.com;frota@renvitro.com.br", os.get("EmailsEnviados").getAsString());
        // Both PDFs were fetched for printing.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "RenvitroReprint/pdf_" + codigo + ".pdf").length() > 0);
        // The check-in's PDF and the work order's PDF are both saved under external storage; the
        // work order's file is written later, so the test waits for it.
        waitUntil(() -> new File(Environment.getExternalStorageDirectory(), "renvitro-mobile/evidencias/OS/os_" + maiorOs() + ".pdf").length() > 0);
    }

    @Test
    public void reopenedCheckinShowsTheMileageItWasSentWith() throws Exception {
        // Check-in 9001 was sent with 36500 km, which its vehicle's record now holds.
        salvo(9001).addProperty("Quilometragem", 36500);
        // Its client has no CPF/CNPJ on record: the field stays empty for one to be typed.
        salvo(9001).getAsJsonObject("Cliente").addProperty("cpfCNPJ", "");
        // The vehicle record for the check-in's plate gets the same mileage, so the reopened value
        // is not below the record.
        for (JsonElement v : server.table("checkin_veiculos"))
            if (v.getAsJsonObject().get("Placa").getAsString().equals("QWE4R56")) v.getAsJsonObject().addProperty("Quilometragem", 36500);
        Activity a = checkin(9, "Paulo Martins", "14:00");
        waitUntil(() -> a.findViewById(R.id.etQuilometragem) != null && !texto(a, R.id.etQuilometragem).isEmpty());
        // The mileage is shown with a thousands separator.
        assertEquals("36.500", texto(a, R.id.etQuilometragem));
        assertEquals("", texto(a, R.id.etCgcCpf));
        // Turned with a request's media or video popup open, the screen is recreated.
        ((CheckinActivity) a).abrirPopupMidia(new PacoteMidias(new JSONObject("{\"TituloPacote\":\"Freios\",\"Midias\":[]}")));
        // virar returns the recreated screen after the turn, here with the media popup open and
        // then, below, with the video popup open.
        Activity b = virar(a);
        ((CheckinActivity) b).abrirPopupVideo(Collections.singletonList(new VideoMidia(new JSONObject("{\"TituloVideo\":\"Freios\",\"UrlVideo\":\"https://youtu.be/abc\"}"))));
        assertNotNull(virar(b).findViewById(R.id.tvCodigoCheckin));
    }

    @Test
    public void unknownPlateOpensAnEmptyClientFormWhoseRequiredDataIsChecked() throws Exception {
        // The last check-in's requests are still in the shared list: the new one starts without them.
        CheckinActivity.solicitacoes = new ArrayList<>(Collections.singletonList(new Solicitacao(new JSONObject(SALVA))));
        Activity a = checkin(10, "Renata Lopes", "10:00");
        // The new check-in is stored with no requests, even though the static list was seeded with
        // one.
        assertEquals(0, salvo(Integer.parseInt(texto(a, R.id.tvCodigoCheckin))).getAsJsonArray("Solicitacoes").size());
        a.findViewById(R.id.btBuscarPlaca).performClick();
        waitUntil(() -> mensagem("Veículo não encontrado!") != null);
        mensagem("Veículo não encontrado!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> a.findViewById(R.id.etNomeCliente).isEnabled() && a.findViewById(R.id.etChassi).isEnabled());
        assertEquals("", texto(a, R.id.etNomeCliente));

        ((Spinner) a.findViewById(R.id.spCores)).setSelection(1);
        ((EditText) a.findViewById(R.id.etNomeCliente)).setText("Diego Fontes");
        shadowOf(a).clickMenuItem(R.id.salvar_cliente_actbar);
        // A colour and a name alone leave required fields empty, so the save is refused with this
        // message, trailing newline included.
        assertNotNull(mensagem("Preencha os campos em destaque antes de salvar! \n"));
    }

    @Test
    public void requestNeedsItsTypeAndAReloadedOneRefusesItsPartAgainAndSavesUnchanged() throws Exception {
        loginAs("carlos", "vw2026");
        // The fields are stored as the reception would store them, so the request screen finds its
        // categories, service types and predefined requests.
        PreferenceHelper.setCarregarCamposCheckinResponse(context, CAMPOS);
        ArrayList<SolicitacaoPreDeterminada> tipos = new ArrayList<>();
        JSONArray predeterminadas = new JSONObject(CAMPOS).getJSONArray("SolicitacoesPreDeterminadas");
        // The predefined requests are built from CAMPOS and passed as a parcelable list extra.
        for (int i = 0; i < predeterminadas.length(); i++) tipos.add(new SolicitacaoPreDeterminada(predeterminadas.getJSONObject(i)));
        // Opened as the check-in's requests tab opens it.
        Intent nova = new Intent(context, ManutencaoSolicitacaoActivity.class).putExtra("codigoAgenda", "7001")
                .putExtra("codigoCheckin", 9001).putExtra("chassiVeiculo", "9BWAB45U1PT000101").putExtra("quilometragem", 33000)
                .putParcelableArrayListExtra("solicitacoesPreDeterminadas", tipos);
        // A copy of the base intent with an empty request list opens a new request. Saving it
        // without choosing a type is refused.
        Activity sol = open(parcelado(new Intent(nova).putExtra("solicitacoesCheckin", new ArrayList<>())));
        shadowOf(sol).clickMenuItem(R.id.salvar_solicitacao_actbar);
        waitUntil(() -> mensagem("Para poder salvar uma solicitação, esta deve ter um tipo selecionado.") != null);

        // A request read from the server with its part, reopened with the pencil: the part is not
        // taken again, and unchanged it saves though the check-in's list holds it.
        Solicitacao salva = new Solicitacao(new JSONObject(SALVA));
        // The solicitacao, posicao and ppso extras open the first request for editing, and the
        // check-in's list holds that same request.
        Activity edicao = open(parcelado(new Intent(nova).putExtra("solicitacao", salva).putExtra("posicao", 0).putExtra("ppso", 0)
                .putExtra("solicitacoesCheckin", new ArrayList<>(Collections.singletonList(salva)))));
        ((EditText) edicao.findViewById(R.id.etBuscarPecaSolicitacao)).setText("pastilha");
        edicao.findViewById(R.id.ivBuscarPecas).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buscar_por_descricao_btn).performClick();
        adicionar(edicao, R.id.lv_buscar_pecas_solicitacao, 0);
        // The part is already on the request, so it is refused with a toast.
        assertEquals("O item 'PASTILHA DE FREIO DIANTEIRA' já foi selecionado.", ShadowToast.getTextOfLatestToast());
        shadowOf(edicao).clickMenuItem(R.id.salvar_solicitacao_actbar);
        waitUntil(edicao::isFinishing);
        // The returned request still has exactly one item, the original part.
        Solicitacao editada = shadowOf(edicao).getResultIntent().getParcelableExtra("solicitacao");
        assertEquals(1, editada.getItensSolicitacao().size());
    }
}
