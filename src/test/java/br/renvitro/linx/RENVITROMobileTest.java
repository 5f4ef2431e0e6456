/*
 * Checks what the app's default uncaught-exception handler does when a thread fails: it writes the
 * error and the branch chosen on the dashboard to log.txt in the files directory, starts the login
 * screen with the crash flag set, and ends the process with status 1. The NoExit security manager
 * turns that System.exit into a SecurityException that the test can catch. It is removed in the
 * finally block, so later tests run without it.
 */
package br.renvitro.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import br.linx.dmscore.AppPreferences;
import br.renvitro.linx.login.LoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RENVITROMobileTest extends AppTestSupport {

    /** Lets the handler's System.exit be seen instead of ending the test run. */
    private static class NoExit extends SecurityManager {
        /**
         * Allows every other check, so that installing the manager blocks only the exit and none
         * of the test's own file or property work.
         */
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    @Test
    public void uncaughtExceptionIsLoggedAndReopensLoginFlaggedCrashed() throws Exception {
        // The branch chosen on the dashboard is the one the log names.
        ((Spinner) loginAs("carlos", "vw2026").findViewById(R.id.spFilial)).setSelection(1);
        // The spinner's choice reaches the global branch state asynchronously, so the test waits
        // for branch 1.2 before the crash, because the log line asserted below names it.
        waitUntil(() -> "1.2".equals(RENVITROMobile.FilialOnline.getCodigoFilial()));
        // Report logging is switched on before the crash, since the test goes on to read the log
        // the handler writes.
        AppPreferences.setReport_log(true);
        // This must be installed before the handler runs: otherwise its System.exit would end the
        // JVM along with the test run.
        System.setSecurityManager(new NoExit());
        try {
            // The handler is called directly on the current thread rather than by throwing, so the
            // test keeps control and can check what it did afterwards.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("falha no teste"));
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The login screen the handler started before exiting is recorded by Robolectric as the
        // application's next started activity.
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra(RENVITROMobile.KEY_CRASHED, false));
        // The log is read from the app's files directory, which is where the handler's entry must
        // be.
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "log.txt").toPath()));
        assertTrue(log.contains("falha no teste"));
        assertTrue(log.contains("Filial: 1.2 - Renvitro Norte (VW)"));
    }
}
