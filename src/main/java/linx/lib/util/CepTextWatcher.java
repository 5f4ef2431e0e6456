package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Mascara de CEP enquanto se digita: so digitos, hifen apos o quinto ("01310-100"), no maximo 9
 * caracteres.
 */
public class CepTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatando;

    public CepTextWatcher(EditText editText) {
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
        String cep = s.toString().replaceAll("\\D", "");
        if (cep.length() > 8) cep = cep.substring(0, 8);
        if (cep.length() > 5) cep = cep.substring(0, 5) + "-" + cep.substring(5);
        if (cep.equals(s.toString())) return;
        formatando = true;
        editText.setText(cep);
        editText.setSelection(cep.length());
        formatando = false;
    }
}
