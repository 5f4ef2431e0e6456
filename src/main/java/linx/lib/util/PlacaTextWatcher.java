package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Mascara de placa de veiculo: letras maiusculas e hifen apos as tres letras ("ABC-1234",
 * "ABC-1D23"), no maximo 8 caracteres.
 */
public class PlacaTextWatcher implements TextWatcher {

    private static final int TAMANHO_SEM_HIFEN = 7;
    private final EditText editText;
    private boolean formatando;

    public PlacaTextWatcher(EditText editText) {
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
        String placa = s.toString().replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        if (placa.length() > TAMANHO_SEM_HIFEN) placa = placa.substring(0, TAMANHO_SEM_HIFEN);
        if (placa.length() > 3) placa = placa.substring(0, 3) + "-" + placa.substring(3);
        if (placa.equals(s.toString())) return;
        formatando = true;
        editText.setText(placa);
        editText.setSelection(placa.length());
        formatando = false;
    }
}
