// Stand-in for androidmask's mask watcher: as the user types, rewrites the field's text to the
// mask, each '#' taking the next typed character and any other mask character put in between.
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditTextChangedListener implements TextWatcher {
    private final String mask;
    private final EditText editText;
    private boolean updating;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** "ABC1234" or "ABC-1234" become "ABC-1234" under "###-####"; a separator waits for the character after it. */
    @Override
    public void afterTextChanged(Editable s) {
        if (updating) return;
        StringBuilder typed = new StringBuilder();
        for (char c : s.toString().toCharArray()) {
            if (c == '#' || mask.indexOf(c) < 0) typed.append(c);
        }
        StringBuilder masked = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < typed.length(); i++) {
            masked.append(mask.charAt(i) == '#' ? typed.charAt(next++) : mask.charAt(i));
        }
        if (masked.toString().equals(s.toString())) return;
        updating = true;
        s.replace(0, s.length(), masked);
        updating = false;
        editText.setSelection(s.length());
    }
}
