package linx.lib.util.draw;

import android.content.Context;
import android.util.TypedValue;

/**
 * Conversoes de medida para desenho.
 */
public class DrawUtilities {

    /** Converte dp em pixels na densidade da tela. */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
