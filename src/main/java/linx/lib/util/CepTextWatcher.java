package linx.lib.util;

import android.widget.EditText;

/**
 * Mascara de CEP enquanto se digita: so digitos, hifen apos o quinto ("01310-100"), no maximo 9
 * caracteres.
 */
public class CepTextWatcher extends MascaraTextWatcher {

    public CepTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String formatar(String texto) {
        String cep = texto.replaceAll("\\D", "");
        if (cep.length() > 8) cep = cep.substring(0, 8);
        if (cep.length() > 5) cep = cep.substring(0, 5) + "-" + cep.substring(5);
        return cep;
    }
}
