package br.renvitro.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import org.junit.Test;

/** Every check-in screen opens as the app opens it. */
public class TelasCheckinTest extends AppTestSupport {

    @Test
    public void everyCheckinScreenOpens() throws Exception {
        Activity carregamento = openEntry(loginAs("carlos", "vw2026"), "Check-in Oficina");
        Intent intent = nextScreen(carregamento);
        assertTrue(carregamento.isFinishing());
        Activity recepcao = open(intent);
        ActionBar abas = recepcao.getActionBar();
        assertEquals(2, abas.getTabCount());
        // The board's pages are AgendaFragments.
        waitUntil(() -> recepcao.findViewById(R.id.gvAgenda) != null);
        abas.selectTab(abas.getTabAt(1));
        waitUntil(() -> recepcao.findViewById(R.id.lvConsultoresPassantes) != null);
        ListView consultores = recepcao.findViewById(R.id.lvConsultoresPassantes);
        waitUntil(() -> consultores.getAdapter().getCount() == 2);

        // A consultant's new walk-in check-in opens on its Cliente fragment.
        consultores.getAdapter().getView(0, null, consultores).findViewById(R.id.ibAdicionarCheckin).performClick();
        Activity novo = open(shadowOf(recepcao).getNextStartedActivity());
        assertEquals(4, novo.getActionBar().getTabCount());
        waitUntil(() -> novo.findViewById(R.id.llCgcCpf) != null);

        // An appointment's started check-in: once its customer is saved, the other three fragments
        // open, and the requests' one starts a new request.
        abas.selectTab(abas.getTabAt(0));
        RecepcaoTest.dia(recepcao, 2026, 11, 9);
        RecepcaoTest.tocar(recepcao, "Paulo Martins", "14:00");
        Activity checkin = open(shadowOf(recepcao).getNextStartedActivity());
        ActionBar abasCheckin = checkin.getActionBar();
        waitUntil(() -> abasCheckin.getTabCount() == 4 && checkin.findViewById(R.id.llCgcCpf) != null);
        shadowOf(checkin).clickMenuItem(R.id.salvar_cliente_actbar);
        abasCheckin.selectTab(abasCheckin.getTabAt(1));
        waitUntil(() -> checkin.findViewById(R.id.ll_checklist_fragment) != null);
        abasCheckin.selectTab(abasCheckin.getTabAt(2));
        waitUntil(() -> checkin.findViewById(R.id.elvSolicitacoes) != null);
        checkin.findViewById(R.id.llEmptyContentSolicitacoes).performClick();
        Activity solicitacao = open(shadowOf(checkin).getNextStartedActivity());
        assertNotNull(solicitacao.findViewById(R.id.ll_checkin_servico));
        abasCheckin.selectTab(abasCheckin.getTabAt(3));
        waitUntil(() -> checkin.findViewById(R.id.gvResumoCheckin) != null);

        // Nothing starts the full-screen video: it opens with the extras it reads.
        Activity video = open(new Intent(context, VideoFullscreenActivity.class)
                .putExtra("selectedVideoString", "play_video").putExtra("videoPos", 0).putExtra("isPlaying", false));
        assertNotNull(video.findViewById(R.id.vv_video_fs));
    }
}
