package br.renvitro.linx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the app as the launcher does, pointed at the server on 127.0.0.1:app.port,
 * prints the screen it shows and, given app.user and app.password, logs in and prints the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("net_ip", "127.0.0.1")
                .putString("net_port", System.getProperty("app.port", "8080")).commit();
        Activity screen = AppTestSupport.launch(context);
        print(screen);
        String user = System.getProperty("app.user");
        if (user == null) return;
        ((TextView) screen.findViewById(R.id.etLogin)).setText(user);
        ((TextView) screen.findViewById(R.id.etSenha)).setText(System.getProperty("app.password", ""));
        screen.findViewById(R.id.btEntrar).performClick();
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null || messageShown() != null);
        if (next[0] == null) {
            System.out.println("Message: " + messageShown());
            return;
        }
        print(Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get());
    }

    private static CharSequence messageShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d instanceof ProgressDialog || !(d instanceof AlertDialog)) return null;
        return shadowOf((AlertDialog) d).getMessage();
    }

    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + a.getTitle());
        print(a.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            if (!text.equals("(null)")) System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
        } else if (v instanceof ImageView) {
            System.out.println(indent + "ImageView");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
