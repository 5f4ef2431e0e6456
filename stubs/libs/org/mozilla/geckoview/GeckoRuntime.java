// Stand-in for GeckoView's runtime: one per process, holding its settings.
package org.mozilla.geckoview;

import android.content.Context;

public class GeckoRuntime {
    private static GeckoRuntime instance;
    private final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

    public static synchronized GeckoRuntime getDefault(Context context) {
        if (instance == null) instance = new GeckoRuntime();
        return instance;
    }

    public GeckoRuntimeSettings getSettings() {
        return settings;
    }
}
