/*
 * Application class that sets up process-wide services at startup: ACRA crash reporting with an
 * EmailSender, the DMSErrorHandler, the local DatabaseManager and AppPreferences, whose version
 * fields come from BuildConfig.VERSION_NAME. Screens reach the database manager and the login and
 * settings activity classes through the BravosMobileApp methods, and onCreate builds the manager
 * before any activity starts. In non-debug builds, an uncaught exception is logged and reported,
 * LoginActivity is reopened in a fresh task flagged as crashed, and the process ends. Static
 * fields hold the current branch and login data for the whole process.
 */
package br.renvitro.linx;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.renvitro.linx.login.LoginActivity;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.updater.AppUpdater;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;

import java.util.Arrays;

import linx.lib.BravosMobileApp;
import linx.lib.db.DatabaseManager;
import linx.lib.model.Filial;
import linx.lib.util.EmailSender;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formKey = "",
        customReportContent = {ReportField.USER_CRASH_DATE, ReportField.PACKAGE_NAME, ReportField.APP_VERSION_NAME, ReportField.BRAND, ReportField.PHONE_MODEL, ReportField.ANDROID_VERSION, ReportField.STACK_TRACE},
        mode = ReportingInteractionMode.SILENT
)
public class RENVITROMobile extends MultiDexApplication implements BravosMobileApp {
    public static final String LOG_TAG = "RenvitroMobile";
    // Shared by the whole process; getFilial returns it, and it stays null until some code assigns
    // it.
    public static Filial FilialOnline;
    public static int PosicaoSpinnerFilial = 0;
    public static final String KEY_CRASHED = "crashed";
    public static String user;
    public static String pass;
    // Created in onCreate, swapped for a new instance by createDatabase and closed in onTerminate.
    private DatabaseManager dbManager;

    public static final String DATABASE_NAME = "RenvitroMobile";
    public static final int DATABASE_VERSION = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        new DMSErrorHandler(this, BuildConfig.APP_SECRET);
        // This VmPolicy is built with no detect or penalty settings, so StrictMode VM checks stay
        // off.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Context ctx = getApplicationContext();
        // ACRA is initialised before its ErrorReporter instance is fetched, and the EmailSender
        // then becomes the sender for its reports.
        ACRA.init(RENVITROMobile.this);
        final EmailSender emailSender = new EmailSender(ctx);
        ErrorReporter.getInstance().setReportSender(emailSender);

        dbManager = new DatabaseManager(ctx, DATABASE_NAME, DATABASE_VERSION);
        AppPreferences.setup(ctx);

        // All three values are cut from the same VERSION_NAME string by the AppUpdater helpers.
        AppPreferences.setApp_version(AppUpdater.getBuild(BuildConfig.VERSION_NAME));
        AppPreferences.setApp_hash(AppUpdater.getHash(BuildConfig.VERSION_NAME));
        AppPreferences.setApp_release_date(AppUpdater.getDate(BuildConfig.VERSION_NAME));
        // Both flags come from the default shared preferences and are false when never set.
        AppPreferences.setMonitor_sql(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("monitor_sql", false));
        AppPreferences.setReport_log(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("report_log", false));

        if (!BuildConfig.DEBUG) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread thread, Throwable throwable) {
                            handleUncaughtException(thread, throwable);
                        }
                    });
        }
    }

    // Only Exception instances reach DMSErrorHandler.Crash, so an Error such as OutOfMemoryError
    // is only written to the log file. The login screen is started before System.exit(1) ends the
    // process, and the two flags open it in a new task with the old stack cleared.
    public void handleUncaughtException(Thread thread, Throwable e) {
        IOUtilities.logger(this.getApplicationContext(), thread.toString() + "\n" + e + "\n" + Arrays.toString(e.getStackTrace()) + "\n" + e.toString());
        if (e instanceof Exception) {
            DMSErrorHandler.Crash((Exception) e);
        }
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(KEY_CRASHED, true);
        startActivity(intent);
        System.exit(1);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        dbManager.close();
    }

    public static Filial getFilial() { return FilialOnline; }

    // An empty tag falls back to LOG_TAG, and a null tag throws NullPointerException at equals.
    public static void debugLog(String tag, String msg) { if (tag.equals("")) debugLog(msg); else Log.d(tag, msg); }

    public static void debugLog(String msg) { Log.d(LOG_TAG, msg); }

    public String getAppName() {
        return this.getResources().getString(R.string.app_name);
    }

    public Class<?> getConfigClass() {
        return ConfiguracaoActivity.class;
    }

    public Class<?> getLoginClass() {
        return LoginActivity.class;
    }

    public DatabaseManager getDatabaseManager() {
        return dbManager;
    }

    // A new manager with the same name and version is built only after drop succeeds; on failure
    // the old instance is kept and false is returned.
    public boolean createDatabase() {
        if (dbManager.drop()) {
            dbManager = new DatabaseManager(getApplicationContext(), DATABASE_NAME, DATABASE_VERSION);
            return true;
        }
        return false;
    }

    // Density must be above 0.75 and the current pixel size above 800 by 700, so the result
    // follows orientation: 1280x800 at density 1.0 passes, but the same screen upright as 800x1280
    // fails on width.
    public static boolean isLandscapeOnly(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return  (context.getResources().getDisplayMetrics().density > 0.75) && (screenWidth > 800) && (screenHeight > 700);
    }
}
