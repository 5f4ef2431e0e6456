package linx.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * Alertas que o servidor manda no lugar da resposta: um objeto com a chave "Alerta" e o texto
 * a mostrar ao usuario.
 */
public class AlertaResponseUtil {

    public static final String ALERTA = "Alerta";

    /** Se a resposta traz um alerta, mostra-o e devolve true; a resposta nao deve ser lida. */
    public static boolean possuiAlerta(Context context, String response, DialogInterface.OnClickListener onClick) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            return false;
        }
        String alerta = json.optString(ALERTA, "");
        if (alerta.trim().isEmpty() || "null".equals(alerta)) return false;
        exibeMensagemAlerta(alerta, context, onClick);
        return true;
    }

    public static void exibeMensagemAlerta(String mensagem, Context context, DialogInterface.OnClickListener onClick) {
        new AlertDialog.Builder(context)
                .setTitle("Atenção!")
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton("OK", onClick)
                .show();
    }
}
