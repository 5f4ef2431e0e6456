/*
 * Drives the order-valuation screens end to end: it logs in, opens the "Valorização de O.S."
 * entry, searches orders, opens one, and checks the screen's texts or the records the test server
 * stores. The helpers share one pattern: act on a view, then block in waitUntil until the
 * asynchronous result shows up, because loading and saving finish after the click returns. Each
 * order is opened by clicking its list row and then launching the activity the click started. The
 * dialog flows are driven in the order the app shows them, and each step waits for its message
 * before pressing a button.
 */
package br.renvitro.linx.valorizacaoOs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ValorizacaoOsTest extends AppTestSupport {

    /**
     * Gives the field focus, types the value and presses search. The same search activity is
     * reused across calls, and text typed earlier into other fields is left as it was.
     */
    private static void buscar(Activity busca, int campo, String valor) {
        EditText et = busca.findViewById(campo);
        shadowOf(busca).setCurrentFocus(et);
        et.setText(valor);
        busca.findViewById(R.id.bBuscarOs).performClick();
    }

    /**
     * Throws if the id is missing from the view or is not a TextView.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Searches the order by its number and opens it from the list. */
    private Activity abrirOs(String codigoOs) throws Exception {
        // The wait expects exactly one hit for the number. The click on the row only starts an
        // intent, so the started activity is taken from the application and launched with open.
        Activity busca = openEntry(loginAs("carlos", "vw2026"), "Valorização de O.S.");
        buscar(busca, R.id.etBuscaCodigoOs, codigoOs);
        ListView lv = busca.findViewById(R.id.lvResultadosOs);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llItem).performClick();
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Matching only a prefix lets the caller ignore the rest of the message. The dialog returned
     * is simply the latest one, so it must be the dialog that carries that message.
     */
    private static AlertDialog dialogo(String mensagem) throws InterruptedException {
        waitUntil(() -> String.valueOf(shownMessage()).startsWith(mensagem));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void searchByPlateListsOrdersAndOrderShowsComplaintTabsAndPayerTotals() throws Exception {
        Activity busca = openEntry(loginAs("carlos", "vw2026"), "Valorização de O.S.");
        ListView lv = busca.findViewById(R.id.lvResultadosOs);
        buscar(busca, R.id.etBuscaPlaca, "abc1d23");
        // The lowercase plate is expected to find two orders, with 5990 listed first.
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("5990", texto(lv.getAdapter().getView(0, null, lv), R.id.tvCodOs));
        assertEquals("R$ 569,90", texto(lv.getAdapter().getView(0, null, lv), R.id.tvTotal));
        assertEquals("6001", texto(lv.getAdapter().getView(1, null, lv), R.id.tvCodOs));

        // A new search replaces the list; the wait is for the single order of this plate.
        buscar(busca, R.id.etBuscaPlaca, "QWE4R56");
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llItem).performClick();
        Activity os = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View tela = os.getWindow().getDecorView();
        ViewGroup totais = os.findViewById(R.id.ll_valorizacao_totais_responsaveis);
        // The payer rows arrive after the activity opens, so the test waits for both before
        // reading them.
        waitUntil(() -> totais.getChildCount() == 2);
        ViewPager vp = os.findViewById(R.id.vp_reclamacoes_valorizacao);
        assertEquals(2, vp.getAdapter().getCount());
        // The strip's first child holds one view per tab, so index 1 is the second complaint.
        ViewGroup abas = (ViewGroup) ((ViewGroup) os.findViewById(R.id.stl_reclamacoes_valorizacao)).getChildAt(0);
        assertEquals("Ruído no para-choque traseiro", texto(abas.getChildAt(1), R.id.tv_valorizacao_tab_descricao));
        // The expected total is chosen by the payer's name, so the check passes in either row
        // order.
        for (int i = 0; i < 2; i++) {
            String responsavel = texto(totais.getChildAt(i), R.id.tv_valorizacao_nome_responsavel);
            // Cliente: 237,41 + 150,00; Seguradora: 70,80 + 95,00.
            assertEquals(responsavel.equals("Cliente") ? "R$ 387,41" : "R$ 165,80",
                    texto(totais.getChildAt(i), R.id.tv_valorizacao_valor_responsavel));
        }
        // Items (553,21), franchise (1.500,00) and withheld ICMS (12% of the parts: 36,98).
        assertEquals("R$ 1.500,00", texto(tela, R.id.tvTotalItemFranquia));
        // The payer totals 387,41 + 165,80 make the items' 553,21, and 553,21 + 1.500,00 + 36,98
        // gives 2.090,19.
        assertEquals("R$ 2.090,19", texto(tela, R.id.tvTotalItemTotal));
        assertEquals("ABERTA", texto(tela, R.id.tvStatusOs));

        // A name with no orders must show the toast and also empty the list that still held one
        // order.
        buscar(busca, R.id.etBuscaClienteNome, "Ninguém");
        waitUntil(() -> "Nenhum dado encontrado.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void typedEntryNoteAsksVehicleValueAndIsStored() throws Exception {
        Activity os = abrirOs("6001");
        // The activity keeps the item it shows once the server says the client's entry note is issued.
        waitUntil(() -> ((TextView) os.findViewById(R.id.tvStatusOs)).getText().length() > 0);
        // The menu item is private, so it is read by reflection; renaming the field breaks this
        // test.
        Field campo = ValorizacaoActivity.class.getDeclaredField("btNFEntrada");
        campo.setAccessible(true);
        MenuItem item = (MenuItem) campo.get(os);
        waitUntil(item::isVisible);
        // Triggers the menu action directly, without opening the options menu.
        os.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.bt_gerar_nota_fiscal_entrada, 0);

        // The value is typed with a comma as the decimal mark and is expected to be stored as
        // 45000.5.
        AlertDialog valor = dialogo("É preciso informar o valor do veículo");
        ((EditText) shadowOf(valor).getView()).setText("45000,50");
        valor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogo("Deseja digitar a nota fiscal").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog nota = dialogo("Preencha os dados da nota fiscal digitada.");
        ((EditText) nota.findViewById(R.id.etNumeroNotaFiscal)).setText("8812");
        ((EditText) nota.findViewById(R.id.etSerieNotaFiscal)).setText("U");
        ((Spinner) nota.findViewById(R.id.spinnerTipoTransacao)).setSelection(1);
        ((EditText) nota.findViewById(R.id.etContador)).setText("3");
        nota.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for the save to reach the server before reading the record.
        waitUntil(() -> server.table("valorizacao_notas").size() == 1);
        JsonObject salva = server.table("valorizacao_notas").get(0).getAsJsonObject();
        assertEquals(6001, salva.get("NroOs").getAsInt());
        assertEquals(8812, salva.get("NumeroNotaFiscal").getAsInt());
        assertEquals("E12", salva.get("TipoTransacao").getAsString());
        assertEquals(45000.5, salva.get("ValorVeiculo").getAsDouble(), 0);
    }

    @Test
    public void signatureIsStoredForTheOrder() throws Exception {
        Activity os = abrirOs("6001");
        waitUntil(() -> ((TextView) os.findViewById(R.id.tvStatusOs)).getText().length() > 0);
        // The confirmation is taken without waiting, so it must already be showing right after the
        // click.
        os.findViewById(R.id.valorizacao_os_btn_assinar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogo("Assinatura enviada com sucesso.");
        // The table is read only after the success message, and only its first record is checked.
        JsonObject assinatura = server.table("valorizacao_assinaturas").get(0).getAsJsonObject();
        assertEquals(6001, assinatura.get("NroOs").getAsInt());
        assertFalse(assinatura.get("Assinatura").getAsString().isEmpty());
    }
}
