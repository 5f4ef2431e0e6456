package linx.lib.util;

import android.widget.EditText;

/**
 * Mascara de telefone enquanto se digita: "(11) 3456-7890" ou, com 11 digitos, "(11) 93456-7890".
 */
public class PhoneTextWatcher extends MascaraTextWatcher {

    public PhoneTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String formatar(String texto) {
        return TextFormatter.formatPhoneNumber(texto);
    }
}
