package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Mascara de CPF ("000.000.000-00") ou, passando de 11 caracteres ou com letras, de CNPJ
 * ("00.000.000/0000-00"), enquanto se digita; no maximo 14 letras e digitos.
 */
public class CpfCnpjTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatando;

    public CpfCnpjTextWatcher(EditText editText) {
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
        String valor = s.toString().replaceAll("[^A-Za-z0-9]", "");
        if (valor.length() > 14) valor = valor.substring(0, 14);
        String texto = TextFormatter.formatCpfCnpj(valor);
        if (texto.equals(s.toString())) return;
        formatando = true;
        editText.setText(texto);
        editText.setSelection(texto.length());
        formatando = false;
    }
}
