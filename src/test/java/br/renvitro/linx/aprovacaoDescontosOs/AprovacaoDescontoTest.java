/*
 * Drives the discount-approval screens against the fake server's "descontos" table. A search lists
 * the requests and approves one item. The background service posts a pending-approval
 * notification, and its intent opens the decision screen, where a rejection is stored. From that
 * screen the order line opens the order's totals. The item and notificacao helpers read the server
 * rows back and produce the notification that two of the tests start from.
 */
package br.renvitro.linx.aprovacaoDescontosOs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AprovacaoDescontoTest extends AppTestSupport {

    /**
     * Finds the order by its code and takes the item at its 1-based sequence from the Itens array,
     * so sequence 1 is index 0. An order that is missing fails the test with its code as the
     * message.
     */
    private JsonObject item(String codigoOs, int sequencia) {
        for (JsonElement d : server.table("descontos"))
            if (d.getAsJsonObject().get("CodigoOs").getAsString().equals(codigoOs))
                return d.getAsJsonObject().getAsJsonArray("Itens").get(sequencia - 1).getAsJsonObject();
        throw new AssertionError(codigoOs);
    }

    private static void search(Activity a, String codigoOs) {
        ((EditText) a.findViewById(R.id.etBuscaCodigoOs)).setText(codigoOs);
        a.findViewById(R.id.bBuscarOs).performClick();
    }

    @Test
    public void searchListsRequestAndApprovedItemShowsOnNewSearch() throws Exception {
        Activity busca = openEntry(loginAs("carlos", "vw2026"), "Aprovação de Descontos");
        ListView descontos = busca.findViewById(R.id.lvResultadosDescontos);
        // Two requests are listed before any search is made. This wait also makes sure the adapter
        // exists before the later getCount calls.
        waitUntil(() -> descontos.getAdapter() != null && descontos.getAdapter().getCount() == 2);

        search(busca, "6002");
        waitUntil(() -> descontos.getAdapter().getCount() == 1);
        ListView itens = busca.findViewById(R.id.lvItensDescontos);
        waitUntil(() -> itens.getAdapter() != null && itens.getAdapter().getCount() == 1);
        // A fresh row is built from the adapter instead of taking a laid-out child, so the typed
        // value and the click both go to this one view instance.
        View row = itens.getAdapter().getView(0, null, itens);
        ((EditText) row.findViewById(R.id.etValorPecaAprovado)).setText("20.0");
        row.findViewById(R.id.btAprovar).performClick();
        // The approval reaches the server asynchronously, so the test polls the stored item until
        // the Aprovado field appears before it asserts on it.
        waitUntil(() -> item("6002", 1).has("Aprovado"));
        assertTrue(item("6002", 1).get("Aprovado").getAsBoolean());

        // Searching again reloads the order, so the approved 20.0 that is then shown has come back
        // from the server.
        search(busca, "6002");
        waitUntil(() -> itens.getAdapter().getView(0, null, itens).<EditText>findViewById(R.id.etValorPecaAprovado)
                .getText().toString().equals("20.0"));

        // An order code that has no request produces the empty-result alert instead of a list.
        search(busca, "9999");
        waitUntil(() -> shownMessage() != null);
        assertEquals("Nenhuma solicitação de desconto encontrada.", shownMessage());
    }

    /** The pending requests' notification, which the service posts when run at noon (it polls only in business hours). */
    private Notification notificacao() throws Exception {
        loginAs("carlos", "vw2026");
        // The default zone is kept so that the finally block can restore it. A shifted zone left
        // in place would move the local clock of later tests.
        TimeZone zone = TimeZone.getDefault();
        // This is the current UTC hour taken from epoch milliseconds. At 15:xx UTC, for example,
        // hour is 15, so the offset is (12 - 15) * 3600000 = -3 hours and local time reads 12:xx,
        // which is inside business hours.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "noon"));
        try {
            // startCommand(0, 1) runs the service with flags 0 and start id 1. The notification is
            // posted asynchronously, which is why the test waits for it.
            Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            return shadowOf(nm).getAllNotifications().get(0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pendingRequestIsNotifiedAndRejectedOnItsScreen() throws Exception {
        Notification n = notificacao();
        assertTrue(shadowOf(n).getContentText().toString().contains("há novas aprovacoes!"));
        // The pending intent's saved intent is the one a tap on the notification would start, and
        // open() starts it as the decision screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();

        Activity tela = open(open);
        waitUntil(() -> tela.findViewById(R.id.btConteudoRejeitar) != null);
        TextView os = tela.findViewById(R.id.tvConteudoOs);
        assertTrue(os.getText().toString().startsWith("O.S. 6001"));
        ListView itens = tela.findViewById(R.id.lvConteudoItens);
        waitUntil(() -> itens.getAdapter() != null && itens.getAdapter().getCount() == 2);
        tela.findViewById(R.id.btConteudoRejeitar).performClick();
        waitUntil(() -> "Desconto rejeitado.".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejection both items of order 6001 are stored: item 1 is unapproved and item
        // 2's approved labour value is zero.
        assertFalse(item("6001", 1).get("Aprovado").getAsBoolean());
        assertEquals(0, item("6001", 2).get("ValorAprovadoMaoObra").getAsDouble(), 0);
    }

    @Test
    public void orderLineOfPendingRequestShowsTheOrdersTotals() throws Exception {
        Activity tela = open(shadowOf(notificacao().contentIntent).getSavedIntent());
        ListView pendentes = tela.findViewById(android.R.id.list);
        waitUntil(() -> pendentes.getAdapter() != null && pendentes.getAdapter().getCount() == 2);
        // Clicks the second pending row, order 6002; both the position and the id are 1.
        pendentes.performItemClick(pendentes.getAdapter().getView(1, null, pendentes), 1, 1);
        waitUntil(() -> tela.<TextView>findViewById(R.id.tvConteudoOs).getText().toString().startsWith("O.S. 6002"));
        // Tapping the order line starts the order screen, which is caught below as the next
        // activity started from this screen.
        tela.findViewById(R.id.tvConteudoOs).performClick();

        Activity os = open(shadowOf(tela).getNextStartedActivity());
        TextView total = os.findViewById(R.id.tvTotalItemTotal);
        waitUntil(() -> !total.getText().toString().isEmpty());
        // The valuation header stays hidden when the order is opened from this screen.
        assertEquals(View.GONE, os.findViewById(R.id.ll_valorizacao_os_cabecalho).getVisibility());
        // Items (553,21), franchise (1.500,00) and withheld ICMS (36,98).
        assertEquals("R$ 1.500,00", os.<TextView>findViewById(R.id.tvTotalItemFranquia).getText().toString());
        assertEquals("R$ 36,98", os.<TextView>findViewById(R.id.tvTotalItemIcms).getText().toString());
        // The total is the items plus the franchise plus the withheld ICMS: 553,21 + 1.500,00 +
        // 36,98 = 2.090,19.
        assertEquals("R$ 2.090,19", total.getText().toString());
    }
}
