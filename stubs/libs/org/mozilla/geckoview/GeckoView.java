// Stand-in for GeckoView's view (the browser engine is not rebuilt here): a plain view that
// holds the session it is given, whose URI a test can read.
package org.mozilla.geckoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GeckoView extends View {
    private GeckoSession session;

    public GeckoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSession(GeckoSession session) {
        this.session = session;
    }

    public GeckoSession getSession() {
        return session;
    }
}
