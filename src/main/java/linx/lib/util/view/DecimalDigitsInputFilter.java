package linx.lib.util.view;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Aceita so numeros com ate o numero dado de casas decimais, separadas por ponto ou virgula
 * ("12", "12,5", "12.50").
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int casasDecimais) {
        pattern = Pattern.compile("\\d*([.,]\\d{0," + casasDecimais + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String resultado = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return pattern.matcher(resultado).matches() ? null : "";
    }
}
