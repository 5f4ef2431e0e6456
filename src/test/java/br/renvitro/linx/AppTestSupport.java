package br.renvitro.linx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** Starts the server stand-in for each test and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("net_ip", "127.0.0.1").putString("net_port", String.valueOf(server.port())).commit();
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store, as far as the framework asks it: below target 30 it hands a camera's
     * file:// output to the store's scan (Intent.maybeConvertFileToContentUri), which gives the file a
     * content URI; the camera writes through that URI into the file.
     */
    public static class MediaScan extends ContentProvider {
        private final List<File> files = new ArrayList<>();

        @Override public Bundle call(String method, String arg, Bundle extras) {
            files.add(new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
            return out;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Where the camera app started by this intent writes its photo: the output URI it was handed. */
    protected OutputStream cameraOutput(Intent camera) throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The app initialises ACRA once per process; each test builds the application anew.
        Field app = ACRA.class.getDeclaredField("mApplication");
        app.setAccessible(true);
        app.set(null, null);
    }

    /** Opens the launcher activity that the manifest names, as the device's launcher does. */
    protected static Activity launch(Context context) throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(intent);
    }

    /** Types the user and password on the login screen and presses Entrar. */
    protected static void enter(Activity login, String user, String password, boolean autoLogin) {
        ((TextView) login.findViewById(R.id.etLogin)).setText(user);
        ((TextView) login.findViewById(R.id.etSenha)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbLogin)).setChecked(autoLogin);
        login.findViewById(R.id.btEntrar).performClick();
    }

    /** Logs in through the login screen and opens the dashboard it leads to. */
    protected Activity loginAs(String user, String password) throws Exception {
        Activity login = launch(context);
        enter(login, user, password, false);
        return open(nextScreen(login));
    }

    /** Opens the dashboard entry with the given label and returns the screen it starts. */
    protected static Activity openEntry(Activity dashboard, String label) throws Exception {
        ViewGroup entries = dashboard.findViewById(R.id.llModulos);
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(label)) {
                entries.getChildAt(i).performClick();
                return open(shadowOf(dashboard).getNextStartedActivity());
            }
        throw new AssertionError("No entry " + label);
    }

    /** Builds the activity an intent names, as the system would on startActivity. */
    protected static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Saves the screen's state and builds it again from that state, as a turn of the device does. */
    protected static Activity virar(Activity a) throws Exception {
        Bundle estado = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, estado);
        return Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(estado).get();
    }

    /** Waits for the activity to start another one or to show a message; returns the intent, if any. */
    protected static Intent nextScreen(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null || shownMessage() != null);
        return next[0];
    }

    /** The message of the alert dialog on screen, or null. */
    protected static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || d instanceof ProgressDialog || !d.isShowing()) return null;
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("Timed out waiting");
    }
}
