package br.renvitro.linx.checkin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReimpressaoTest extends AppTestSupport {

    /** Whether the board's page has the work order's number (buscarOsCheckin answers in the background). */
    private static boolean temOs(FragmentActivity a) throws ReflectiveOperationException {
        Field nroOs = AgendaFragment.class.getDeclaredField("nroOs");
        nroOs.setAccessible(true);
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof AgendaFragment && nroOs.getInt(f) != 0) return true;
        return false;
    }

    @Test
    public void importedAppointmentPrintsItsWorkOrder() throws Exception {
        // Check-in 9001 (appointment 7003) has opened work order 6002: the board shows it imported.
        JsonArray nrosOs = new JsonArray();
        nrosOs.add(6002);
        for (JsonElement c : server.table("checkins"))
            if (c.getAsJsonObject().get("CodigoCheckin").getAsInt() == 9001) c.getAsJsonObject().add("NrosOS", nrosOs);
        Activity a = RecepcaoTest.recepcao(loginAs("carlos", "vw2026")).get();
        RecepcaoTest.dia(a, 2026, 11, 9);
        RecepcaoTest.tocar(a, "Paulo Martins", "14:00");

        ShadowDialog.getLatestDialog().findViewById(R.id.bt_acao_manutencao).performClick();
        Dialog envio = ShadowDialog.getLatestDialog();
        waitUntil(() -> {
            try {
                return temOs((FragmentActivity) a);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        envio.findViewById(R.id.bt_continuar).performClick();
        // The check-in's PDF and the work order's (its path has a backslash) each go to the print
        // screen, in whichever order their downloads end.
        List<Intent> impressoes = new ArrayList<>();
        waitUntil(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) impressoes.add(i);
            return impressoes.size() == 2;
        });
        for (Intent i : impressoes) assertTrue(new File(i.getStringExtra("pdf")).length() > 0);
    }
}
