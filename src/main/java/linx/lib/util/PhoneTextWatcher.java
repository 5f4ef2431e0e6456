package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Mascara de telefone enquanto se digita: "(11) 3456-7890" ou, com 11 digitos, "(11) 93456-7890".
 */
public class PhoneTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatando;

    public PhoneTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatando) return;
        String texto = TextFormatter.formatPhoneNumber(s.toString());
        if (texto.equals(s.toString())) return;
        formatando = true;
        editText.setText(texto);
        editText.setSelection(texto.length());
        formatando = false;
    }
}
