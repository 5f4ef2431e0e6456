/*
 * Runs under Robolectric but asserts nothing. It points the default preferences at the local
 * server and opens the first screen through AppTestSupport.launch. It then prints the visible
 * views as text lines. With app.user set, it logs in and prints either the screen that follows or
 * the message of the alert that is shown instead.
 */
package br.renvitro.linx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app as the launcher does, pointed at the server on 127.0.0.1:app.port,
 * prints the screen it shows and, given app.user and app.password, logs in and prints the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Written with commit before launch, so the values are already stored when the first
        // screen starts; the port is 8080 when app.port is not set.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("net_ip", "127.0.0.1")
                .putString("net_port", System.getProperty("app.port", "8080")).commit();
        Activity screen = AppTestSupport.launch(context);
        print(screen);
        String user = System.getProperty("app.user");
        if (user == null) return;
        // The last argument leaves the auto-login box unchecked.
        AppTestSupport.enter(screen, user, System.getProperty("app.password", ""), false);
        // nextScreen runs up to 1500 rounds of looper idle plus a 20 ms sleep, about 30 seconds,
        // and fails the run if neither a new screen nor a message appears.
        Intent next = AppTestSupport.nextScreen(screen);
        if (next == null)
            System.out.println("Message: " + AppTestSupport.shownMessage());
        else
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + a.getTitle());
        print(a.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in parentheses; when the hint is also null, this
            // gives "(null)" and the line is not printed.
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            if (!text.equals("(null)")) System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
        } else if (v instanceof ImageView) {
            System.out.println(indent + "ImageView");
        }
        // Children are printed with the same indent, so the output is one flat list.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
