/*
 * Hosts the check-in reception screen with two action bar tabs that share the android.R.id.content
 * container. The scheduling board is a support-library fragment handled by SupportTabListener
 * through getSupportFragmentManager. The walk-in list is a platform PassantesFragment added
 * through the platform transaction the action bar passes in. Switching tabs hides one fragment and
 * shows or adds the other, so each keeps its instance and data. onResume looks each fragment up in
 * its own manager and reloads the visible one, and the options menu adds notifications, help,
 * settings and exit.
 */
package br.renvitro.linx.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;

import linx.lib.BravosMobileApp;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;

public class RecepcaoActivity extends FragmentActivity {

    /**
     * Tags used to find each fragment again: passantes in the platform manager, quadro in the
     * support manager.
     */
    private static final String TAG_PASSANTES_FRAGMENT = "passantes";
    private static final String TAG_QUADRO_FRAGMENT = "quadro";

    /**
     * Set to this activity in every onCreate and cleared when it is destroyed.
     */
    public static Context contextRecepcao;

    /**
     * Same object as this; passed to ActionBarManager for the settings and exit actions.
     */
    private Activity recepcaoActivity;
    /**
     * Platform fragment manager, used for error and help dialogs.
     */
    private FragmentManager fragManager;
    private BravosMobileApp ldmApp;
    /**
     * Notifications item kept from onCreateOptionsMenu so onPrepareOptionsMenu and its click
     * handler can update it.
     */
    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recepcaoActivity = this;
        contextRecepcao = this;
        ldmApp = (BravosMobileApp) getApplication();
        fragManager = getFragmentManager();

        buildView();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points to this instance, so a destroyed instance does not
        // wipe a value another instance has set since.
        if (contextRecepcao == this) {
            contextRecepcao = null;
        }
        super.onDestroy();
    }


    private void buildView() {

        setContentView(R.layout.checkin_recepcao_activity);

        ActionBar actionBar = getActionBar();
        // Tab navigation mode is needed for the tabs added below to be shown.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Check-in de Oficina");

        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

        // Adding the first tab to the action bar selects it, so SupportTabListener.onTabSelected
        // runs here and the board becomes the initial fragment.
        ActionBar.Tab quadro = actionBar.newTab()
                .setText("Quadro de Agendamentos")
                .setTabListener(new SupportTabListener<>(this, QuadroAgendamentoFragment.class, TAG_QUADRO_FRAGMENT));
        actionBar.addTab(quadro);

        // PassantesFragment is a platform fragment (onResume finds it in getFragmentManager), so
        // its tab uses the platform transaction it is given.
        actionBar.addTab(actionBar.newTab().setText("Passantes").setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                android.app.Fragment passantes = getFragmentManager().findFragmentByTag(TAG_PASSANTES_FRAGMENT);
                if (passantes == null) ft.add(android.R.id.content, new PassantesFragment(), TAG_PASSANTES_FRAGMENT);
                else ft.show(passantes);
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                android.app.Fragment passantes = getFragmentManager().findFragmentByTag(TAG_PASSANTES_FRAGMENT);
                if (passantes != null) ft.hide(passantes);
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each fragment is looked up in the manager it was added with; a hidden fragment reports
        // isVisible false.
        QuadroAgendamentoFragment quadroAgendamentoFragment =
                (QuadroAgendamentoFragment) getSupportFragmentManager().findFragmentByTag(TAG_QUADRO_FRAGMENT);

        // Atualiza os dados apenas do fragment que está visível
        if (quadroAgendamentoFragment != null && quadroAgendamentoFragment.isVisible()) {
            quadroAgendamentoFragment.onDateChange(null);
        }

        PassantesFragment passantesFragment = (PassantesFragment) getFragmentManager().findFragmentByTag(TAG_PASSANTES_FRAGMENT);
        if (passantesFragment != null && passantesFragment.isVisible())
            try {
                passantesFragment.carregarListaCheckinsPassantes();
            } catch (JSONException e) {
                ErrorHandler.handle(getFragmentManager(), e);
            }
    }


    // criação do menu na barra superior
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_checkin_recepcao_activity, menu);

        menuItem = menu.findItem(R.id.notificacoes_actbar);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // onPrepareOptionsMenu runs before the menu is shown and again after each
            // invalidation, so the notifications item is refreshed from the database manager each
            // time.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), this.menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(this.fragManager, e);
        }
        return true;
    }

    // Ações correspondentes às opções da action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.ajuda_actbar:

                ActionBarManager.help(this.fragManager, "Navegue entre as abas [Quadro de Agendamentos e Passantes] que estão "
                        + "na parte superior da tela. Na aba Quadro de Agendamentos é possível editar o Check-In de um agendamento. "
                        + "Utilize a aba Passantes para realizar um novo Check-In.");
                break;

            //Configuraçoes
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), recepcaoActivity, false);
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;

            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this.recepcaoActivity);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Listener das abas que exibe e oculta os fragments da biblioteca de suporte
    private static class SupportTabListener<T extends Fragment> implements ActionBar.TabListener {
        /**
         * Cached after the first lookup or creation so later selects and unselects skip the tag
         * search.
         */
        private Fragment fragment;
        private final FragmentActivity activity;
        private final String tag;
        private final Class<T> clss;
        /**
         * Arguments for the new fragment; null with the three-argument constructor used by this
         * activity.
         */
        private final Bundle args;

        public SupportTabListener(FragmentActivity activity, Class<T> clss, String tag) {
            this(activity, clss, null, tag);
        }

        public SupportTabListener(FragmentActivity activity, Class<T> clss, Bundle args, String tag) {
            this.activity = activity;
            this.clss = clss;
            this.args = args;
            this.tag = tag;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Check if the fragment is already initialized
            androidx.fragment.app.FragmentTransaction ft1 =
                    activity.getSupportFragmentManager().beginTransaction();
            if (fragment == null) {
                // The tag lookup finds a board already in the support manager, for example one
                // restored after the activity was recreated, so it is not added a second time.
                fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            }
            if (fragment == null) {
                // If not, instantiate and add it to the activity
                fragment = Fragment.instantiate(activity, clss.getName(), args);
                ft1.add(android.R.id.content, fragment, tag);
            } else {
                // If it exists, simply show it
                ft1.show(fragment);
            }
            // commit is asynchronous; the add or show runs on a later pass of the main thread.
            ft1.commit();
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Until the first select, fragment is still null and there is nothing to hide.
            if (fragment != null) {
                // Hide the fragment while another tab is selected
                androidx.fragment.app.FragmentTransaction ft1 =
                        activity.getSupportFragmentManager().beginTransaction();
                ft1.hide(fragment);
                ft1.commit();
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
