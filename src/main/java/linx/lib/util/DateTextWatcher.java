package linx.lib.util;

import android.widget.EditText;

/**
 * Mascara de data enquanto se digita: so digitos, barras apos o dia e o mes ("25/12/2020"), no
 * maximo 10 caracteres.
 */
public class DateTextWatcher extends MascaraTextWatcher {

    public DateTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String formatar(String texto) {
        String digitos = texto.replaceAll("\\D", "");
        if (digitos.length() > 8) digitos = digitos.substring(0, 8);
        StringBuilder data = new StringBuilder(digitos);
        if (digitos.length() > 4) data.insert(4, '/');
        if (digitos.length() > 2) data.insert(2, '/');
        return data.toString();
    }
}
