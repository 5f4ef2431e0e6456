/*
 * Robolectric tests of the check-in reception screen, run against a stub server whose tables the
 * tests read and edit. Static helpers open the reception from a logged-in dashboard, pick a day on
 * its calendar, and find board cells and walk-in rows by consultant and hour, so tests address the
 * screen by what it shows rather than by view positions. Most helpers block on waitUntil because
 * the screen loads asynchronously, so each step must finish before the next one reads the views.
 * Server edits such as abriuOs come before the reception is opened in a test, as
 * walkInsListedByConsultant does.
 */
package br.renvitro.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.linx.dmscore.model.consultor.Consultor;
import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.AbstractMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

public class RecepcaoTest extends AppTestSupport {

    /** Opens the dashboard's check-in entry, which loads the fields and opens the reception. */
    static ActivityController<RecepcaoActivity> recepcao(Activity dashboard) throws Exception {
        Activity carregamento = openEntry(dashboard, "Check-in Oficina");
        // The reception is built from the intent the loading screen produced, and setup drives it
        // through its start-up lifecycle up to resumed.
        ActivityController<RecepcaoActivity> c = Robolectric.buildActivity(RecepcaoActivity.class, nextScreen(carregamento)).setup();
        // Both checks are needed: the pager view can exist before the board's adapter is set, and
        // every later helper reads cells through that adapter.
        waitUntil(() -> quadro(c.get()) != null && quadro(c.get()).getAdapter() != null);
        // Today's board may be empty: its message is closed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        return c;
    }

    private static ViewPager quadro(Activity a) {
        return a.findViewById(R.id.vpAgenda);
    }

    /** Picks the day on the board's calendar and waits for that day's board. */
    static void dia(Activity a, int ano, int mes, int dia) throws InterruptedException {
        // The current adapter is kept so the wait below can tell the new day's board from the old
        // one; waiting only for children would return at once on the old page.
        PagerAdapter antes = quadro(a).getAdapter();
        a.findViewById(R.id.tvDataAgenda).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so mes 11 for November is passed as 10.
        d.updateDate(ano, mes - 1, dia);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> quadro(a).getAdapter() != antes && quadro(a).getChildCount() > 0);
    }

    /** The grid of the live board page holding the hour, with the consultant's cell at it; null if none. */
    private static Map.Entry<GridView, Integer> posicao(Activity a, String consultor, String hora) {
        ViewPager vp = quadro(a);
        // Every child of the pager is searched, which can include neighbouring pages kept beside
        // the shown one; the first match wins.
        for (int p = 0; p < vp.getChildCount(); p++) {
            GridView tempos = vp.getChildAt(p).findViewById(R.id.gvTimeline);
            GridView grade = vp.getChildAt(p).findViewById(R.id.gvAgenda);
            int n = grade.getNumColumns();
            // The timeline grid's item at index col is taken as the label of board column col, so
            // finding the hour there fixes the column.
            for (int col = 0; col < n; col++)
                if (hora.equals(tempos.getAdapter().getItem(col)))
                    for (int pos = 0; pos < grade.getAdapter().getCount(); pos += n)
                        if (texto(grade.getAdapter().getView(pos, null, grade)).equals(consultor))
                            return new AbstractMap.SimpleEntry<>(grade, pos + col);
        }
        // Null when no page has both the hour and the consultant; the first test uses this to show
        // a consultant absent from that day.
        return null;
    }

    private static TextView celula(Activity a, String consultor, String hora) {
        Map.Entry<GridView, Integer> c = posicao(a, consultor, hora);
        // The view is built fresh from the adapter rather than taken from the screen, so its text
        // and background are what the adapter gives for that position.
        return c == null ? null : (TextView) c.getKey().getAdapter().getView(c.getValue(), null, c.getKey());
    }

    /** Touches the board's cell of a consultant at an hour. */
    static void tocar(Activity a, String consultor, String hora) {
        Map.Entry<GridView, Integer> c = posicao(a, consultor, hora);
        // The cell index is passed as both position and id.
        c.getKey().performItemClick(celula(a, consultor, hora), c.getValue(), c.getValue());
    }

    private static String texto(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int cor(View v) {
        // The cast holds only while cells have a plain color background; the color comes back as
        // an ARGB int, compared with Color.parseColor.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static ListView lista(Activity a, int id) {
        return a.findViewById(id);
    }

    private static View linha(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Opens the walk-ins tab and waits for its consultants. */
    private static void passantes(Activity a) throws InterruptedException {
        // Tab index 1 is the walk-ins tab; the wait expects the two consultants the tests below
        // rely on.
        a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
        waitUntil(() -> lista(a, R.id.lvConsultoresPassantes) != null
                && lista(a, R.id.lvConsultoresPassantes).getAdapter().getCount() == 2);
    }

    /** Chooses a consultant of the walk-ins tab and returns his walk-in check-ins' list. */
    private static ListView doConsultor(Activity a, String nome) {
        ListView consultores = lista(a, R.id.lvConsultoresPassantes);
        // Each row whose consultant has the name is clicked; if none matches, nothing is clicked
        // and the returned list still shows the previously chosen consultant's check-ins.
        for (int i = 0; i < consultores.getAdapter().getCount(); i++)
            if (((Consultor) consultores.getAdapter().getItem(i)).getNomeConsultor().equals(nome))
                consultores.performItemClick(linha(consultores, i), i, i);
        return lista(a, R.id.lvCheckinsPassantes);
    }

    /** Records on the server that the check-in opened the work order. */
    static void abriuOs(StubServer server, int codigoCheckin, int nroOs) {
        // Each matching row gets NrosOS set to this one-element array, replacing any earlier
        // value; an unknown code leaves the table unchanged.
        JsonArray nrosOs = new JsonArray();
        nrosOs.add(nroOs);
        for (JsonElement c : server.table("checkins"))
            if (c.getAsJsonObject().get("CodigoCheckin").getAsInt() == codigoCheckin) c.getAsJsonObject().add("NrosOS", nrosOs);
    }

    private boolean noServidor(int codigoCheckin) {
        // A linear scan by CodigoCheckin; the tests poll it until the server gains or loses a
        // check-in.
        for (JsonElement c : server.table("checkins"))
            if (c.getAsJsonObject().get("CodigoCheckin").getAsInt() == codigoCheckin) return true;
        return false;
    }

    @Test
    public void boardShowsDayAppointmentsByConsultantAndHourWithStatus() throws Exception {
        Activity a = recepcao(loginAs("carlos", "vw2026")).get();
        dia(a, 2026, 11, 9);
        // A cell's text is the plate followed by the client name, and its background color stands
        // for the appointment's status.
        assertEquals("ABC1D23 Ana Paula Ribeiro", texto(celula(a, "Paulo Martins", "08:00")));
        assertEquals(Color.parseColor("#CFE0F5"), cor(celula(a, "Paulo Martins", "08:00")));
        assertEquals("BRA2E19 Bruno Carvalho", texto(celula(a, "Renata Lopes", "09:30")));
        assertEquals(Color.parseColor("#D5F0D0"), cor(celula(a, "Renata Lopes", "09:30")));
        // Its check-in is started: the status says so.
        assertEquals("QWE4R56 Carla Nunes", texto(celula(a, "Paulo Martins", "14:00")));
        assertEquals(Color.parseColor("#FFE0B2"), cor(celula(a, "Paulo Martins", "14:00")));
        // An empty string means the consultant is on that day's board but free at that hour; the
        // null below means the consultant is not on it at all.
        assertEquals("", texto(celula(a, "Renata Lopes", "08:00")));
        assertNull(celula(a, "Marcos Teixeira", "08:00"));

        dia(a, 2026, 11, 10);
        assertEquals("JKL7M89 Diego Fontes", texto(celula(a, "Renata Lopes", "10:00")));
        assertEquals("", texto(celula(a, "Paulo Martins", "08:00")));

        dia(a, 2026, 11, 11);
        // The empty day is checked by its message text, waited for because it appears
        // asynchronously.
        waitUntil(() -> shownMessage() != null);
        assertEquals("Não existe agendamento para o dia selecionado.", shownMessage());
    }

    @Test
    public void walkInsListedByConsultant() throws Exception {
        // Walk-in 9002 was sent: its check-in opened work order 7002.
        abriuOs(server, 9002, 7002);
        Activity a = recepcao(loginAs("carlos", "vw2026")).get();
        passantes(a);
        // Fewest attendances first, and chosen.
        ListView consultores = lista(a, R.id.lvConsultoresPassantes);
        assertEquals("Renata Lopes", ((Consultor) consultores.getAdapter().getItem(0)).getNomeConsultor());
        // No consultant was clicked: the list shows the preselected first consultant, with a
        // single walk-in.
        ListView checkins = lista(a, R.id.lvCheckinsPassantes);
        waitUntil(() -> checkins.getAdapter().getCount() == 1);
        assertEquals("STU9V01", texto(linha(checkins, 0).findViewById(R.id.tvPlacaPassante)));

        doConsultor(a, "Paulo Martins");
        assertEquals(2, checkins.getAdapter().getCount());
        // Row 0 is Fábio Gomes' 08:15 walk-in; row 1 is the other walk-in asserted below.
        View fabio = linha(checkins, 0);
        assertEquals("Fábio Gomes", texto(fabio.findViewById(R.id.tvNomePassante)));
        assertEquals("08:15", texto(fabio.findViewById(R.id.tvHorarioPassante)));
        // Neither the sent walk-in nor the one the server marks so can be reopened.
        assertFalse(fabio.findViewById(R.id.ibEditarCheckinPassante).isClickable());
        assertFalse(linha(checkins, 1).findViewById(R.id.ibEditarCheckinPassante).isClickable());
    }

    /** Leaves the check-in with back and "Sim", and the reception shows again. */
    private static void sair(ActivityController<RecepcaoActivity> recepcao, Activity checkin) throws InterruptedException {
        // Back asks for confirmation, and the positive button confirms leaving.
        checkin.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(checkin::isFinishing);
        // Once the check-in finishes, the reception is paused and resumed so its resume-time work
        // runs as when the user returns to it.
        recepcao.pause().resume();
    }

    @Test
    public void savedWalkInCheckinLeftIsDeletedAndOnlyIt() throws Exception {
        ActivityController<RecepcaoActivity> c = recepcao(loginAs("carlos", "vw2026"));
        Activity a = c.get();
        passantes(a);
        // A new walk-in of Paulo Martins with a known plate, saved, then left.
        linha(lista(a, R.id.lvConsultoresPassantes), 1).findViewById(R.id.ibAdicionarCheckin).performClick();
        Activity novo = open(shadowOf(a).getNextStartedActivity());
        waitUntil(() -> novo.findViewById(R.id.etPlaca) != null);
        ((TextView) novo.findViewById(R.id.etPlaca)).setText("RST0U12");
        // The plate lookup must fill the client name before saving, hence the wait on the name.
        novo.findViewById(R.id.btBuscarPlaca).performClick();
        waitUntil(() -> texto(novo.findViewById(R.id.etNomeCliente)).equals("Elisa Moura"));
        shadowOf(novo).clickMenuItem(R.id.salvar_cliente_actbar);
        waitUntil(() -> "Dados alterados com sucesso.".equals(shownMessage()));
        // The saved check-in's code is read off the screen to follow it on the server.
        int salvo = Integer.parseInt(texto(novo.findViewById(R.id.tvCodigoCheckin)));
        assertTrue(noServidor(salvo));
        sair(c, novo);
        waitUntil(() -> !noServidor(salvo));

        // Another one reopened with the pencil shows its tabs and client form; left, it is the one deleted.
        waitUntil(() -> doConsultor(a, "Paulo Martins").getAdapter().getCount() == 2);
        linha(lista(a, R.id.lvCheckinsPassantes), 0).findViewById(R.id.ibEditarCheckinPassante).performClick();
        Activity reaberto = open(shadowOf(a).getNextStartedActivity());
        waitUntil(() -> reaberto.getActionBar().getTabCount() == 4 && reaberto.findViewById(R.id.etNomeCliente) != null);
        assertEquals("Fábio Gomes", texto(reaberto.findViewById(R.id.tvProprietario)));
        sair(c, reaberto);
        // Only the reopened check-in, 9002, is removed; the other walk-in, 9003, stays on the
        // server.
        waitUntil(() -> !noServidor(9002));
        waitUntil(() -> doConsultor(a, "Paulo Martins").getAdapter().getCount() == 1);
        assertTrue(noServidor(9003));
    }

    /** The message of the last alert on screen, or null. */
    private static String mensagem() {
        String m = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
                m = String.valueOf(shadowOf((AlertDialog) d).getMessage());
        return m;
    }
}
