/*
 * Screen for approving discounts on service orders, split into a list fragment and a content
 * fragment hosted in two frames. onCreate only reads the application and the stored login answer;
 * the layout and list fragment are attached later, in onCreateOptionsMenu. The list fragment
 * reports a pick through selecionarItem, which opens a content fragment with that approval and the
 * branch code, and the fragments call back atualizarListaDescontos, atualizarNotificacao and
 * removeFragment. Demo mode, read from PreferenceHelper, switches the list refresh to demo data
 * and turns off the notification service and new notifications.
 */
package br.renvitro.linx.aprovacaoDescontosOs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.SearchView;

import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.renvitro.linx.login.LoginActivity;

import linx.lib.BravosMobileApp;
import linx.lib.model.Aprovacao;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;

public class AprovacaoDescontoActivity extends Activity implements AprovacaoDescontoListaFragment.AprovacaoListaListener, AprovacaoDescontoConteudoFragment.AprovacaoDescontoConteudoListener {
    // Controles de layout
    private FrameLayout flLista;
    private FrameLayout flConteudo;
    /**
     * Set in onCreateOptionsMenu and null before it; every NotificacaoController call here uses
     * it.
     */
    private MenuItem menuItemNotificacoes;

    // Apoio
    private AprovacaoDescontoListaFragment listaFragment;
    /**
     * Null until the first selection; a new instance replaces it on each pick.
     */
    private AprovacaoDescontoConteudoFragment conteudoFragment;
    private FragmentManager fragmentManager;
    private RespostaLogin respostaLogin;
    private BravosMobileApp ldmApp;
    private Activity aprovacaoActivity;
    /**
     * Read from the CodigoFilial extra and passed to the content fragment under the key
     * codigoFilial; stays null when the extra is absent.
     */
    private String codigoFilial = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saber em que ambiente estamos
        ldmApp = (BravosMobileApp) getApplication();

        // Recupera informacoes de login
        carregarDadosLogin();

        // Kept so the anonymous search and dialog listeners can reach this activity.
        aprovacaoActivity = this;
        fragmentManager = getFragmentManager();
    }

    /**
     * Parses the stored result of the efetuarLogin operation; on a JSONException the error is
     * shown and respostaLogin stays null.
     */
    private void carregarDadosLogin() {
        // Recupera as informacoes do login efetuado
        ValidadeOperacao validade = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        try {
            respostaLogin = new RespostaLogin(validade.getDados());
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    private void buildViews() {
        flLista = findViewById(R.id.fl_aprovacao_desconto_lista);
        flConteudo = findViewById(R.id.fl_aprovacao_desconto_conteudo);
    }

    /**
     * commit only schedules the transaction, so listaFragment is assigned at once but its views
     * may not exist until the transaction runs.
     */
    private void setFragments() {
        // Lista de descontos
        listaFragment = new AprovacaoDescontoListaFragment();
        fragmentManager.beginTransaction().replace(R.id.fl_aprovacao_desconto_lista, listaFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_aprovacao_desconto_activity, menu);

        menuItemNotificacoes = menu.findItem(R.id.notificacoes_actbar);

        MenuItem buscaItem = menu.findItem(R.id.buscar_aprovacao_actbar);
        SearchView searchView = (SearchView) buscaItem.getActionView();
        searchView.setQueryHint("O.S. / Solicitante");

        // Only a submitted query reaches the list fragment: the keyboard is hidden and the query
        // trimmed first. onQueryTextChange returns false, so typing alone loads nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager inputManager = (InputMethodManager) aprovacaoActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                listaFragment.carregarItensDesconto(query.trim(), false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Se a filial veio nos extras, ativa o servico de notificacoes
        Bundle extras = getIntent().getExtras();
        // The notification service starts only when the CodigoFilial extra is present and demo
        // mode is off.
        if (extras != null) {
            codigoFilial = extras.getString("CodigoFilial");

            if (codigoFilial != null) {
                if (!PreferenceHelper.isViewDemo(this)) {
                    // Ativa servico para carregar notificacoes
                    Intent intencaoServico = new Intent(this, NotificationService.class);
                    startService(intencaoServico);
                }
            }
        }

        // A null or blank user code means no layout is set and listaFragment is never created. The
        // dialog sends the user to the login screen instead, and the screen closes with it.
        if (PreferenceHelper.getCodigoUsuarioLogado(this) != null && !PreferenceHelper.getCodigoUsuarioLogado(this).trim().isEmpty()) {
            setContentView(R.layout.aprovacao_desconto_activity);
            buildViews();
            setFragments();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Atenção")
                    .setMessage("Para aprovar esse desconto, primeiro você deve fazer o login!")
                    .setCancelable(true)
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intencaoLogin = new Intent(aprovacaoActivity, LoginActivity.class);
                            intencaoLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intencaoLogin);
                        }
                    })
                    .setOnDismissListener(d -> finish())
                    .show();
        }

        return true;
    }

    /**
     * Reloads notifications into menuItemNotificacoes whenever the framework prepares the menu,
     * after onCreateOptionsMenu has set that item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItemNotificacoes);
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Trata os cliques nos botoes de menu da action bar
        switch (item.getItemId()) {
            case R.id.sincronizar_aprovacao_actbar:
                atualizarListaDescontos();
                return true;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItemNotificacoes);
                } catch (JSONException e) {
                    ErrorHandler.handle(getFragmentManager(), e);
                }
                return true;
            case R.id.ajuda_actbar:
                ActionBarManager.help(getFragmentManager(), "Ajuda da aprovação de desconto");
                return true;
            // Returns true with no action because the SearchView in this item handles the query
            // itself.
            case R.id.buscar_aprovacao_actbar:
                return true;
            // Opens the settings screen, then stores this class name through
            // ConfiguracaoActivity.setChamador.
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                return true;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each pick builds a fresh content fragment whose arguments carry the approval as a Parcelable
     * and the branch code, which may be null. It replaces whatever the content frame held.
     */
    @Override
    public void selecionarItem(Aprovacao aprovacao) {
        // Join Lista Conteudo, enviando objeto aprovacao corrente
        Bundle extras = new Bundle();
        extras.putParcelable("aprovacao", aprovacao);
        extras.putString("codigoFilial", codigoFilial);
        conteudoFragment = new AprovacaoDescontoConteudoFragment();
        conteudoFragment.setArguments(extras);
        fragmentManager.beginTransaction().replace(R.id.fl_aprovacao_desconto_conteudo, conteudoFragment).commit();
    }

    /**
     * listaFragment exists only when the layout was attached for a logged-in user. Outside demo
     * mode, the list is reloaded with an empty query before atualizarLista runs.
     */
    @Override
    public void atualizarListaDescontos() {
        if (PreferenceHelper.isViewDemo(aprovacaoActivity)) {
            listaFragment.atualizarListaDemo();
        } else {
            listaFragment.carregarItensDesconto("", false);
            listaFragment.atualizarLista();
        }
    }

    /**
     * In demo mode nothing is recorded; otherwise the order code is added as a notification
     * through menuItemNotificacoes.
     */
    @Override
    public void atualizarNotificacao(String codigoOs) {
        try {
            if (!PreferenceHelper.isViewDemo(this)) {
                NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItemNotificacoes, codigoOs);
            }
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    /**
     * The field keeps its reference after removal, so a second call issues another remove for the
     * same instance.
     */
    @Override
    public void removeFragment() {
        // Remove Fragment
        if (conteudoFragment != null)
            fragmentManager.beginTransaction().remove(conteudoFragment).commit();
    }
}
