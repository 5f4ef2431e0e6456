package linx.lib.util.ui;

import android.content.Context;

/**
 * Medidas da tela.
 */
public class UiUtilities {

    /** Largura da tela em pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
