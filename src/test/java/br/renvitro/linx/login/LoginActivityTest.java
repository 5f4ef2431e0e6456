package br.renvitro.linx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import br.renvitro.linx.AppTestSupport;
import br.renvitro.linx.R;
import br.renvitro.linx.RENVITROMobile;

import org.junit.Test;

public class LoginActivityTest extends AppTestSupport {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        Activity a = launch(context);
        assertTrue(a instanceof LoginActivity);
        assertTrue(a.getApplication() instanceof RENVITROMobile);
        assertTrue(((ImageView) a.findViewById(R.id.ivLogo)).getDrawable() != null);
        assertEquals("", ((EditText) a.findViewById(R.id.etLogin)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.etSenha)).getText().toString());
        assertFalse(((CheckBox) a.findViewById(R.id.cbLogin)).isChecked());
        assertEquals("Entrar", ((Button) a.findViewById(R.id.btEntrar)).getText().toString());
    }
}
