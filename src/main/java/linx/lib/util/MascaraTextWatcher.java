package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Base das mascaras aplicadas enquanto se digita: reescreve o campo com o texto formatado e poe o
 * cursor no fim.
 */
public abstract class MascaraTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatando;

    protected MascaraTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /** O texto digitado ja com a mascara. */
    protected abstract String formatar(String texto);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatando) return;
        String texto = formatar(s.toString());
        if (texto.equals(s.toString())) return;
        formatando = true;
        editText.setText(texto);
        editText.setSelection(texto.length());
        formatando = false;
    }
}
