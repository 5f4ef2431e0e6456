package linx.lib.util;

import android.widget.EditText;

/**
 * Mascara de CPF ("000.000.000-00") ou, passando de 11 caracteres ou com letras, de CNPJ
 * ("00.000.000/0000-00"), enquanto se digita; no maximo 14 letras e digitos.
 */
public class CpfCnpjTextWatcher extends MascaraTextWatcher {

    public CpfCnpjTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String formatar(String texto) {
        String valor = texto.replaceAll("[^A-Za-z0-9]", "");
        if (valor.length() > 14) valor = valor.substring(0, 14);
        return TextFormatter.formatCpfCnpj(valor);
    }
}
