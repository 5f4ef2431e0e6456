package br.renvitro.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReimpressaoTest extends AppTestSupport {

    /** Whether the board's page has the work order's number (buscarOsCheckin answers in the background). */
    private static boolean temOs(FragmentActivity a) {
        try {
            Field nroOs = AgendaFragment.class.getDeclaredField("nroOs");
            nroOs.setAccessible(true);
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof AgendaFragment && nroOs.getInt(f) != 0) return true;
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void importedAppointmentPrintsItsWorkOrder() throws Exception {
        // Check-in 9001 (appointment 7003) has opened work order 6002: the board shows it imported.
        RecepcaoTest.abriuOs(server, 9001, 6002);
        Activity a = RecepcaoTest.recepcao(loginAs("carlos", "vw2026")).get();
        RecepcaoTest.dia(a, 2026, 11, 9);
        RecepcaoTest.tocar(a, "Paulo Martins", "14:00");

        ShadowDialog.getLatestDialog().findViewById(R.id.bt_acao_manutencao).performClick();
        Dialog envio = ShadowDialog.getLatestDialog();
        waitUntil(() -> temOs((FragmentActivity) a));
        envio.findViewById(R.id.bt_continuar).performClick();
        // The check-in's PDF and the work order's each go to the print screen under their own
        // names, in whichever order their downloads end.
        Set<String> ambas = new HashSet<>(Arrays.asList("pdf_9001 pdf_9001.pdf", "pdf_6002 os_9001.pdf"));
        assertEquals(ambas, impressoes(a));

        // Printed again without regenerating: the check-in's PDF on file is printed, and the work order too.
        RecepcaoTest.tocar(a, "Paulo Martins", "14:00");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_acao_manutencao).performClick();
        Dialog outro = ShadowDialog.getLatestDialog();
        ((CheckBox) outro.findViewById(R.id.cb_gerar)).setChecked(false);
        ((CheckBox) outro.findViewById(R.id.cb_email)).setChecked(false);
        waitUntil(() -> temOs((FragmentActivity) a));
        outro.findViewById(R.id.bt_continuar).performClick();
        assertEquals(ambas, impressoes(a));
    }

    /** The two print screens started next, each as its job name and its PDF's file name. */
    private static Set<String> impressoes(Activity a) throws InterruptedException {
        Set<String> impressoes = new HashSet<>();
        waitUntil(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) {
                File pdf = new File(i.getStringExtra("pdf"));
                assertTrue(pdf.length() > 0);
                impressoes.add(i.getStringExtra("nome_documento") + " " + pdf.getName());
            }
            return impressoes.size() == 2;
        });
        return impressoes;
    }
}
