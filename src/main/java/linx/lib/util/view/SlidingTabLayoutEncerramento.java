package linx.lib.util.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tabs of the closing screen, one per payer: the same scrolling tabs as the valuation's
 * (layout set with setCustomTabViewValorizacao, adapter implementing TitulosAba).
 */
public class SlidingTabLayoutEncerramento extends SlidingTabLayoutValorizacao {

    public SlidingTabLayoutEncerramento(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
