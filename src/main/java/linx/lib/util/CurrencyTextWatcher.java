/*
 * Reformats an EditText's contents as Brazilian real currency each time the text changes, so typed
 * digits fill the amount from the cents side. afterTextChanged parses the current text with
 * limparString and writes it back through a pt-BR DecimalFormat. For example, typing 4 after "R$
 * 1,23" gives "R$ 1,234", which parses to 12.34 and is shown as "R$ 12,34".
 */
package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyTextWatcher implements TextWatcher {

    EditText editText;

    public CurrencyTextWatcher(EditText et) {
        this.editText = et;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        if (s != null) {
            // Detaching before setText stops the write-back from firing afterTextChanged again and
            // looping. The listener is reattached once the new text is in place.
            editText.removeTextChangedListener(this);
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            DecimalFormat df = new DecimalFormat("R$ #,##0.00", symbols);
            String formated = df.format(limparString(s.toString()));
            editText.setText(formated);
            // Keeps the cursor at the end so the next typed digit is appended.
            editText.setSelection(formated.length());
            editText.addTextChangedListener(this);
        }
    }

    /**
     * Strips currency symbols and separators, then divides the remaining digits by 100. Text
     * without any separator gets "00" appended, so "5" becomes 5.00. After the last separator at
     * most three digits are kept, so "R$ 1.234,567" becomes 1234567 and then 12345.67. Other
     * characters make parseDouble throw NumberFormatException.
     */
    public static Double limparString(String valor) {
        // A single digit after a final dot is padded, so "12.5" reads as 1250 and then 12.50.
        if (valor.length() > 2 && valor.charAt(valor.length() - 2) == '.') {
            valor += "0";
        }

        if (valor.indexOf(".") == -1 && valor.indexOf(",") == -1) {
            valor += "00";
        } else {
            if (valor.indexOf(".") > -1) {

                if ((valor.indexOf(",") > -1) && (valor.lastIndexOf(",") > valor.lastIndexOf("."))) {
                    String tmp = valor.substring(valor.lastIndexOf(",") + 1, valor.length());
                    if (tmp.length() > 2) {
                        valor = valor.substring(0, valor.lastIndexOf(",") + 4);
                    }

                } else {
                    String tmp = valor.substring(valor.lastIndexOf(".") + 1, valor.length());
                    if (tmp.length() > 2) {
                        valor = valor.substring(0, valor.lastIndexOf(".") + 4);
                    }
                }
            }
        }

        String temp = valor.replaceAll("[R$,.\\s]", "");
        // Only text made of nothing but stripped characters and separators, such as ",", leaves
        // this empty; that gives 0.
        if (!temp.equals("")) {
            return Double.valueOf(Double.parseDouble(temp) / Double.valueOf(100).doubleValue());
        }
        return Double.valueOf(0);

    }
}
