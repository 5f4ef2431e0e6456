package linx.lib.util.ui;

import android.content.DialogInterface;

/**
 * Ouvinte base dos botoes de dialog: fecha o dialog. As subclasses fazem a acao do botao.
 */
public class BaseOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();
    }
}
