/*
 * Tests the login screen: its empty starting state, a login that opens the dashboard and sets the
 * online branch, and demo mode without a server. It also covers a remembered login that lasts
 * until Sair, refused logins, and the message shown when the server cannot be reached. Each test
 * drives the screen with enter and checks the intent started next and the static
 * RENVITROMobile.FilialOnline.
 */
package br.renvitro.linx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;
import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.aprovacaoDescontosOs.AprovacaoDescontoActivity;
import br.renvitro.linx.dashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestSupport {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        Activity a = launch(context);
        assertTrue(a instanceof LoginActivity);
        assertTrue(a.getApplication() instanceof RENVITROMobile);
        assertTrue(((ImageView) a.findViewById(R.id.ivLogo)).getDrawable() != null);
        assertEquals("", ((EditText) a.findViewById(R.id.etLogin)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.etSenha)).getText().toString());
        assertFalse(((CheckBox) a.findViewById(R.id.cbLogin)).isChecked());
        assertEquals("Entrar", ((Button) a.findViewById(R.id.btEntrar)).getText().toString());
    }

    @Test
    public void loginOpensDashboardWithDefaultBranch() throws Exception {
        Activity a = launch(context);
        enter(a, "carlos", "vw2026", false);
        Intent next = nextScreen(a);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Carlos's default branch is 1.1, Renvitro Centro.
        assertEquals("1.1", RENVITROMobile.FilialOnline.getCodigoFilial());
        assertEquals("Renvitro Centro", RENVITROMobile.FilialOnline.getNomeFilial());
    }

    @Test
    public void demoModeLogsInWithoutServer() throws Exception {
        // The server is stopped and view_demo is set before launching, so demo mode has to log in
        // without any request.
        server.stop();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("view_demo", true).commit();
        Activity a = launch(context);
        enter(a, "demo", "", false);
        assertEquals(DashboardActivity.class.getName(), nextScreen(a).getComponent().getClassName());
        assertEquals("Concessionária Demonstração", RENVITROMobile.FilialOnline.getNomeFilial());
    }

    @Test
    public void autoLoginLogsInWhenTheAppReopensUntilSair() throws Exception {
        Activity first = launch(context);
        // The last argument ticks the keep-logged-in box, so the next launch goes straight to the
        // dashboard with marta's branch 1.2.
        enter(first, "marta", "oficina9", true);
        assertEquals(DashboardActivity.class.getName(), nextScreen(first).getComponent().getClassName());

        Activity again = launch(context);
        assertTrue(((CheckBox) again.findViewById(R.id.cbLogin)).isChecked());
        Activity dashboard = open(nextScreen(again));
        assertEquals("1.2", RENVITROMobile.FilialOnline.getCodigoFilial());

        // Sair clears the remembered login: the login screen comes back empty and starts nothing
        // by itself.
        shadowOf(dashboard).clickMenuItem(R.id.sair_actbar);
        Activity login = open(shadowOf(dashboard).getNextStartedActivity());
        waitUntil(() -> true);
        assertFalse(((CheckBox) login.findViewById(R.id.cbLogin)).isChecked());
        assertEquals("", ((EditText) login.findViewById(R.id.etLogin)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        enter(login, "jose", "fiat123", false);
        // jose is refused, so no screen starts and nobody is logged in for the approval screen
        // below.
        assertNull(nextScreen(login));

        // A discount notification opened after Sair, and a refused log-in, asks for the login first.
        Activity aprovacao = open(new Intent(context, AprovacaoDescontoActivity.class).putExtra("CodigoFilial", "1.2"));
        // The wait skips the earlier refusal message still showing until the approval screen's own
        // message appears.
        waitUntil(() -> !"Usuário não cadastrado em filial Volkswagen".equals(shownMessage()));
        assertEquals("Para aprovar esse desconto, primeiro você deve fazer o login!", shownMessage());
        // Back on that dialog leaves the screen, which has nothing to show.
        ShadowDialog.getLatestDialog().cancel();
        waitUntil(aprovacao::isFinishing);
    }

    @Test
    public void refusedLoginsShowWhyAndStayOnLogin() throws Exception {
        // A wrong password and a user with no Volkswagen branch each keep the login screen, each
        // with its own message.
        Activity a = launch(context);
        enter(a, "carlos", "errada", false);
        assertNull(nextScreen(a));
        assertEquals("Usuário ou senha inválidos.", shownMessage());

        Activity b = launch(context);
        enter(b, "jose", "fiat123", false);
        assertNull(nextScreen(b));
        assertEquals("Usuário não cadastrado em filial Volkswagen", shownMessage());
    }

    @Test
    public void unreachableServerShowsTheSettingsInUse() throws Exception {
        server.stop();
        Activity a = launch(context);
        enter(a, "carlos", "vw2026", false);
        assertNull(nextScreen(a));
        // Passing the message as the assertion text shows what was displayed if the port is not in
        // it.
        assertTrue(shownMessage(), shownMessage().contains("Porta: " + server.port()));
    }
}
