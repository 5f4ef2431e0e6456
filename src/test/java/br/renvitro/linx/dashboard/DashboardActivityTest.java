/*
 * Drives the dashboard under Robolectric. One test logs in, builds the dashboard from the intent
 * the login screen started and checks the default branch in the spinner. It then follows the first
 * module button and the back key to the screens they start. The other test starts the dashboard
 * with the crashed-restart extra and reads the toast it shows.
 */
package br.renvitro.linx.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;
import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.aprovacaoDescontosOs.BuscarAprovacaoDescontoActivity;
import br.renvitro.linx.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DashboardActivityTest extends AppTestSupport {

    @Test
    public void showsBranchAndOpensEachPart() throws Exception {
        Activity login = launch(context);
        enter(login, "carlos", "vw2026", false);
        // The dashboard is built from the very intent the login screen started, so it receives the
        // extras login put on it.
        Activity d = Robolectric.buildActivity(DashboardActivity.class, nextScreen(login)).setup().get();
        assertEquals("Renvitro Centro", ((Spinner) d.findViewById(R.id.spFilial)).getSelectedItem().toString());

        // The modules are buttons inside llModulos and child 0 is expected to be the discount
        // approvals entry, so reordering the modules changes what this test checks.
        Button aprovacoes = (Button) ((LinearLayout) d.findViewById(R.id.llModulos)).getChildAt(0);
        aprovacoes.performClick();
        assertEquals(BuscarAprovacaoDescontoActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // Back on the dashboard must start the login screen, not merely finish.
        d.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crashedRestartIsToldToTheUser() {
        Intent i = new Intent(context, DashboardActivity.class).putExtra(RENVITROMobile.KEY_CRASHED, true);
        Robolectric.buildActivity(DashboardActivity.class, i).setup();
        assertEquals("O aplicativo foi reiniciado após um erro.", ShadowToast.getTextOfLatestToast());
    }
}
