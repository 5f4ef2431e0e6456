// Stand-in for GeckoView's session: records the runtime it is opened on and the URI it is asked
// to load.
package org.mozilla.geckoview;

public class GeckoSession {
    private GeckoRuntime runtime;
    private String uri;

    public void open(GeckoRuntime runtime) {
        this.runtime = runtime;
    }

    public boolean isOpen() {
        return runtime != null;
    }

    public void loadUri(String uri) {
        if (runtime == null) throw new IllegalStateException("Session is not open");
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
