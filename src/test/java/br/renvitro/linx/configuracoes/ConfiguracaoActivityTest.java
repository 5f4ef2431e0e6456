/*
 * Checks that a port typed on the settings screen is saved and used by the next login request. The
 * login screen's menu opens the settings screen, the new port is saved there, and the app returns
 * to login. The login screen is then paused and resumed, as it would be on coming back, and a
 * login with the saved port must reach the dashboard.
 */
package br.renvitro.linx.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;
import br.renvitro.linx.dashboard.DashboardActivity;
import br.renvitro.linx.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConfiguracaoActivityTest extends AppTestSupport {

    @Test
    public void newAddressIsUsedByTheNextRequest() throws Exception {
        // Port 1 is written to the default preferences first, so the settings field has a known
        // value to show and the test can replace it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("net_port", "1").commit();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = controller.get();
        shadowOf(login).clickMenuItem(R.id.configuracoes_actbar);
        // Robolectric records the started screen without running it, so the intent is taken and
        // its activity is built by hand.
        Intent open = shadowOf(login).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(ConfiguracaoActivity.class, open).setup().get();
        EditText port = settings.findViewById(R.id.etPorta);
        assertEquals("1", port.getText().toString());
        // The test server's real port replaces the stored 1.
        port.setText(String.valueOf(server.port()));
        settings.findViewById(R.id.btSalvar).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Runs onPause and onResume on the same login screen, as happens when returning from
        // settings, before it sends its request.
        controller.pause().resume();
        enter(login, "carlos", "vw2026", false);
        // Reaching the dashboard shows the login request got through to the test server on the
        // saved port.
        assertEquals(DashboardActivity.class.getName(), nextScreen(login).getComponent().getClassName());
    }
}
