package linx.lib.util;

import android.widget.EditText;

/**
 * Mascara de placa de veiculo: letras maiusculas e hifen apos as tres letras ("ABC-1234",
 * "ABC-1D23"), no maximo 8 caracteres.
 */
public class PlacaTextWatcher extends MascaraTextWatcher {

    private static final int TAMANHO_SEM_HIFEN = 7;

    public PlacaTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String formatar(String texto) {
        String placa = texto.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        if (placa.length() > TAMANHO_SEM_HIFEN) placa = placa.substring(0, TAMANHO_SEM_HIFEN);
        if (placa.length() > 3) placa = placa.substring(0, 3) + "-" + placa.substring(3);
        return placa;
    }
}
