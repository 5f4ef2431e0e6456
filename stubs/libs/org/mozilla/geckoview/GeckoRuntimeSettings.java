// Stand-in for GeckoView's runtime settings: only the JavaScript switch the app sets.
package org.mozilla.geckoview;

public class GeckoRuntimeSettings {
    private boolean javaScriptEnabled = true;

    public boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        this.javaScriptEnabled = enabled;
    }
}
