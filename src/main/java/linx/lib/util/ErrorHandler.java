/*
 * Reports a caught exception in the same three steps every time: log its full stack trace, close
 * any progress dialog, then show an OK dialog. The dialog message comes from mensagem.
 * handleSetting differs only in what the OK button does.
 */
package linx.lib.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

/**
 * Mostra ao usuario os erros capturados pelas telas.
 */
public class ErrorHandler {

    private static final String TAG = "ErrorHandler";
    private static final String TITULO = "Erro";

    public static void handle(FragmentManager fm, Exception e) {
        Log.e(TAG, stackTraceToString(e));
        // Closes the progress dialog first so it cannot stay on screen over, or instead of, the
        // error message.
        DialogHelper.dismissProgressDialog(fm);
        DialogHelper.showOkDialog(fm, TITULO, mensagem(e), null);
    }

    /** Mostra o erro e, ao confirmar, abre as configuracoes para o usuario corrigi-las. */
    public static void handleSetting(FragmentManager fm, Exception e, final Class<?> configClass,
                                     final Activity activity) {
        Log.e(TAG, stackTraceToString(e));
        DialogHelper.dismissProgressDialog(fm);
        DialogHelper.showOkDialog(fm, TITULO, mensagem(e), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only when the user taps OK, passing the screen class and activity captured
                // from the call.
                ActionBarManager.config(configClass, activity, true);
            }
        });
    }

    /**
     * printStackTrace also writes the "Caused by" chains, so the log keeps the root cause.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static String mensagem(Exception e) {
        // LDMException gives its message, hint and complement. Other exceptions fall back to
        // toString when they have no message, which shows at least the exception class.
        if (e instanceof LDMException) return ((LDMException) e).getDica();
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
