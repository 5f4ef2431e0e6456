package linx.lib.util.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import linx.lib.model.configuracao.Set;
import linx.lib.util.PreferenceHelper;

/**
 * Acoes comuns da action bar: ajuda, configuracoes e sair.
 */
public class ActionBarManager {

    public static void help(FragmentManager fm, String mensagem) {
        DialogHelper.showOkDialog(fm, "Ajuda", mensagem, null);
    }

    /** Abre as configuracoes; isNetEditable diz se os dados de rede podem ser alterados. */
    public static void config(Class<?> configClass, Activity activity, boolean isNetEditable) {
        Intent intent = new Intent(activity, configClass);
        intent.putExtra(Set.EXTRA_IS_NET_EDITABLE, isNetEditable);
        activity.startActivity(intent);
    }

    /** Volta ao login, fechando as telas abertas; encerra o login automatico e o usuario logado. */
    public static void exit(Class<?> loginClass, Activity activity) {
        PreferenceHelper.setAutoLogin(activity.getApplicationContext(), false);
        PreferenceHelper.setCodigoUsuarioLogado(activity.getApplicationContext(), "");
        Intent intent = new Intent(activity, loginClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
