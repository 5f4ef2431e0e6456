package linx.lib.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.PopupWindow;

public class PopupHandler {

    /**
     * Da ao popup largura e altura em porcentagem da tela (50 = metade). Um valor negativo, como
     * WindowManager.LayoutParams.WRAP_CONTENT ou MATCH_PARENT, passa como esta.
     */
    public static void definirTamanhoPopup(Activity activity, int largura, int altura, PopupWindow popup) {
        DisplayMetrics tela = activity.getResources().getDisplayMetrics();
        popup.setWidth(largura < 0 ? largura : tela.widthPixels * largura / 100);
        popup.setHeight(altura < 0 ? altura : tela.heightPixels * altura / 100);
    }
}
