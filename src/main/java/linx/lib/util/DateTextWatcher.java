package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Mascara de data enquanto se digita: so digitos, barras apos o dia e o mes ("25/12/2020"), no
 * maximo 10 caracteres.
 */
public class DateTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatando;

    public DateTextWatcher(EditText editText) {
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
        String digitos = s.toString().replaceAll("\\D", "");
        if (digitos.length() > 8) digitos = digitos.substring(0, 8);
        StringBuilder data = new StringBuilder(digitos);
        if (digitos.length() > 4) data.insert(4, '/');
        if (digitos.length() > 2) data.insert(2, '/');
        String texto = data.toString();
        if (texto.equals(s.toString())) return;
        formatando = true;
        editText.setText(texto);
        editText.setSelection(texto.length());
        formatando = false;
    }
}
