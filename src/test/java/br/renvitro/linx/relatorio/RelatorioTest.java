/*
 * Checks the report charts. Each test logs in, opens Relatórios and waits for the first load to
 * finish. It then picks a period and a consultant through the date dialogs and the spinner and
 * waits until each chart's data sets hold the expected values. relatorio replaces the static
 * Retrofit instance of RequestsGraficos with one that calls back on the main looper, and valores
 * compares the data sets entry by entry. The second tab holds the non-purchase and conversion
 * charts and the unsold parts list.
 */
package br.renvitro.linx.relatorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import com.github.mikephil.charting.charts.Chart;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RelatorioTest extends AppTestSupport {

    private Activity relatorio() throws Exception {
        // Retrofit tells Android by java.vm.name ("Dalvik"), so on this JVM it would call back on
        // OkHttp's thread: give the app's instance the main-thread executor it has on a device.
        Field instancia = RequestsGraficos.class.getDeclaredField("retrofit");
        // The field is static, so it is set with a null target.
        instancia.setAccessible(true);
        // newBuilder keeps the app instance's base URL and client and replaces only the callback
        // executor.
        instancia.set(null, RequestsGraficos.getRetrofitInstance(context).newBuilder()
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build());
        Activity a = openEntry(loginAs("carlos", "vw2026"), "Relatórios");
        waitUntil(() -> a.findViewById(R.id.grafico_faturamento) != null);
        // The first load (the default period) ends before the test's filter is sent.
        Dispatcher rede = ((OkHttpClient) RequestsGraficos.getRetrofitInstance(context).callFactory()).dispatcher();
        // Waiting until OkHttp has no running or queued call and then idling the main looper lets
        // the default period's callbacks finish, so they cannot overwrite the filtered charts.
        waitUntil(() -> rede.runningCallsCount() + rede.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void data(Activity a, int seletor, int ano, int mes, int dia) {
        a.findViewById(seletor).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, hence mes - 1; the date takes effect when the dialog's
        // confirm button is pressed.
        d.<DatePicker>findViewById(R.id.dp_data).updateDate(ano, mes - 1, dia);
        d.findViewById(R.id.bt_confirma).performClick();
    }

    /** Chooses the period (months from 1) and the consultant, and presses Filtrar. */
    private static void filtrar(Activity a, int ano, int mesInicio, int diaInicio, int mesFim, int diaFim, String consultor) {
        data(a, R.id.iv_seleciona_inicio, ano, mesInicio, diaInicio);
        data(a, R.id.iv_seleciona_fim, ano, mesFim, diaFim);
        Spinner sp = a.findViewById(R.id.sp_consultor);
        // The consultant is matched by item text; an unknown name leaves the spinner as it was.
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(consultor)) sp.setSelection(i);
        a.findViewById(R.id.bt_filtrar).performClick();
    }

    private static void segundaAba(Activity a) throws InterruptedException {
        // Selecting tab 1 brings up the second group of charts, and the presence of the pie view
        // marks it as ready.
        a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
        waitUntil(() -> a.findViewById(R.id.grafico_motivos_nao_compra_pie) != null);
    }

    /** Waits until the chart's data sets hold these values, set after set. */
    private static void valores(Activity a, int grafico, float[]... sets) throws InterruptedException {
        Chart<?> c = a.findViewById(grafico);
        waitUntil(() -> {
            // A chart with no data or with a different number of sets is not ready yet; v() with
            // no values expects a set with zero entries.
            if (c.getData() == null || c.getData().getDataSets().size() != sets.length) return false;
            for (int s = 0; s < sets.length; s++) {
                if (c.getData().getDataSets().get(s).getEntryCount() != sets[s].length) return false;
                for (int i = 0; i < sets[s].length; i++)
                    if (c.getData().getDataSets().get(s).getEntryForIndex(i).getY() != sets[s][i]) return false;
            }
            return true;
        });
    }

    private static float[] v(float... valores) {
        // Varargs give each data set's expected values a short literal form.
        return valores;
    }

    @Test
    public void chartsShowTheFiguresOfThePeriodAndConsultant() throws Exception {
        Activity a = relatorio();
        filtrar(a, 2026, 11, 1, 11, 30, "Luciana Prado");
        valores(a, R.id.grafico_taxa_coversao_pie, v(66.7f, 33.3f));
        valores(a, R.id.grafico_taxa_conversao, v(0f, 50f));
        valores(a, R.id.grafico_faturamento, v(2650f), v(1500f));
        valores(a, R.id.grafico_passagens, v(100f, 0f));
        valores(a, R.id.grafico_faturamento_passagens, v(900f, 600f), v(1f, 1f));

        segundaAba(a);
        valores(a, R.id.grafico_motivos_nao_compra_pie, v(50f, 50f));
        valores(a, R.id.grafico_nao_aprovados, v(50f, 50f));
        valores(a, R.id.grafico_pecas_nao_vendidas, v(57.1f, 28.6f, 14.3f));
        valores(a, R.id.grafico_conversao_revisao, v(100f, 0f));
        valores(a, R.id.grafico_conversao_tempo, v(50f, 50f));
        valores(a, R.id.grafico_conversao_campanha, v(50f, 0f));
        valores(a, R.id.grafico_conversao_lembrete, v(100f, 33.3f));
        ListView pecas = a.findViewById(R.id.lv_top_pecas);
        waitUntil(() -> pecas.getAdapter() != null && pecas.getAdapter().getCount() == 3);
        // Here the list holds all three parts and the link stays hidden; in
        // unsoldPartsListOpensFromItsChart the list shows five of seven parts and the link
        // appears.
        assertEquals(View.GONE, a.findViewById(R.id.ver_pecas_tv).getVisibility());

        // Another period: October's single visit, all sold.
        filtrar(a, 2026, 10, 1, 10, 31, "Luciana Prado");
        valores(a, R.id.grafico_conversao_revisao, v(100f, 0f));
        // October has no non-purchase reasons, so that pie holds one empty set.
        valores(a, R.id.grafico_motivos_nao_compra_pie, v());
        valores(a, R.id.grafico_taxa_coversao_pie, v(0f, 100f));
        valores(a, R.id.grafico_faturamento, v(1300f), v(1300f));
    }

    @Test
    public void unsoldPartsListOpensFromItsChart() throws Exception {
        Activity a = relatorio();
        filtrar(a, 2026, 11, 1, 11, 30, "TODOS");
        segundaAba(a);
        valores(a, R.id.grafico_pecas_nao_vendidas, v(26.7f, 26.7f, 13.3f));
        waitUntil(() -> a.findViewById(R.id.ver_pecas_tv).getVisibility() == View.VISIBLE);
        // The top list shows five parts, while the dialog opened from ver_pecas_tv lists all
        // seven.
        assertEquals(5, a.<ListView>findViewById(R.id.lv_top_pecas).getAdapter().getCount());

        a.findViewById(R.id.ver_pecas_tv).performClick();
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.listar_pecas);
        assertEquals(7, lista.getAdapter().getCount());
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("Pastilha de freio", linha.<TextView>findViewById(R.id.tv_descricao_peca_adapter).getText().toString());
        assertEquals("4", linha.<TextView>findViewById(R.id.tv_quantidade_peca_adapter).getText().toString());
    }

    @Test
    public void periodWithoutDataShowsEmptyCharts() throws Exception {
        Activity a = relatorio();
        segundaAba(a);
        filtrar(a, 2026, 1, 1, 1, 31, "TODOS");
        // With no data the conversion pie reads 100 and 0, and the billing-per-visit chart keeps
        // two sets without entries.
        valores(a, R.id.grafico_taxa_coversao_pie, v(100f, 0f));
        valores(a, R.id.grafico_faturamento, v(0f), v(0f));
        valores(a, R.id.grafico_faturamento_passagens, v(), v());
        for (int grafico : new int[]{R.id.grafico_motivos_nao_compra_pie, R.id.grafico_nao_aprovados,
                R.id.grafico_pecas_nao_vendidas, R.id.grafico_conversao_revisao, R.id.grafico_conversao_tempo,
                R.id.grafico_conversao_campanha, R.id.grafico_conversao_lembrete})
            valores(a, grafico, v());
        assertEquals(0, a.<ListView>findViewById(R.id.lv_top_pecas).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.ver_pecas_tv).getVisibility());
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        Activity a = relatorio();
        // Stopping the server after the first load makes the filter request fail, and the message
        // names the server's address.
        server.stop();
        filtrar(a, 2026, 11, 1, 11, 30, "TODOS");
        waitUntil(() -> shownMessage() != null);
        assertTrue(shownMessage().contains("127.0.0.1"));
        // With HTTPS on in the settings, the reports go to the server over HTTPS.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("net_https", true).commit();
        assertEquals("https", RequestsGraficos.getRetrofitInstance(context).baseUrl().scheme());
    }
}
