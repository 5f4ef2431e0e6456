/*
 * Runs a screen for approving, rejecting or renegotiating proposals. A list fragment hands over
 * the shared list, adapter and ListView through the definir* callbacks, and this activity fills
 * them from CARREGAR_PROPOSTAS replies handled in onTaskFinished. The field codigoProposta decides
 * how a reply is read: empty means the whole list was reloaded, and any other value means one
 * proposal was reloaded into slot posicaoProposta. Selecting a row goes through onItemSelected,
 * which sends a second request for that proposal alone, so every full refresh that returns rows is
 * followed by a detail load of the first row. Decisions go through AprovarPropostaDecisaoListener,
 * which posts APROVAR_REJEITAR_PROPOSTA and, on success, reloads the full list.
 */
package br.renvitro.linx.aprovacaoProposta;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import linx.lib.BravosMobileApp;
import linx.lib.model.aprovacaoProposta.AprovarRejeitarPropostaChamada;
import linx.lib.model.aprovacaoProposta.AprovarRejeitarPropostaResposta;
import linx.lib.model.aprovacaoProposta.CarregarPropostasChamada;
import linx.lib.model.aprovacaoProposta.CarregarPropostasResposta;
import linx.lib.model.aprovacaoProposta.Proposta;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AprovacaoPropostaActivity extends Activity implements PropostasListFragment.PropostasListListener, OnPostTaskListener {

    private static final String APROVAR_PROPOSTA_MSG = "Aprovando Proposta...";
    private static final String CARREGAR_PROPOSTAS_MSG = "Carregando Propostas...";
    private static final String REJEITAR_PROPOSTA_MSG = "Rejeitando Proposta...";
    private static final String RENEGOCIAR_PROPOSTA_MSG = "Renegociando Proposta...";
    public static final String PROPOSTA_SELECIONADA_BUNDLE = "PropostaSelecionadaBundle";
    public static final String PROPOSTA_RENEGOCIADA_MSG = "Proposta renegociada com sucesso";
    public static final String PROPOSTA_REJEITADA_MSG = "Proposta rejeitada com sucesso";
    public static final String PROPOSTA_APROVADA_MSG = "Proposta aprovada com sucesso!";
    /**
     * These are positions in the inflated action-bar menu, not ids, and onPrepareOptionsMenu
     * toggles whichever items sit at indexes 0, 1 and 2.
     */
    public static final int PRIMEIRO_ITEM = 0;
    public static final int SEGUNDO_ITEM = 1;
    public static final int TERCEIRO_ITEM = 2;
    private MenuItem menuItem;
    private FragmentManager fragManager;
    private BravosMobileApp ldmApp;
    /**
     * Starts as an empty Proposta so the decision menu handlers have an object to read a code from
     * before any row is selected; after a load it is the proposal at posicaoProposta.
     */
    private Proposta propostaSelecionada;
    /**
     * Starts empty and is replaced by whatever list definirPropostas receives; onTaskFinished then
     * clears, refills and updates that same list in place without reassigning it.
     */
    private List<Proposta> propostas;
    private ListView propostasListView;
    private PropostasListAdapter propostasAdapter;
    private Activity aprovacaoPropostaActivity;
    /**
     * Mode flag read when a load reply arrives, not when the request was sent: empty means a
     * full-list refresh, and any other value means a single-proposal reload.
     */
    private String codigoProposta;
    /**
     * Index in propostas where a single-proposal reply is stored; only onItemSelected sets it.
     */
    private int posicaoProposta;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ldmApp = (BravosMobileApp) getApplication();
        this.fragManager = getFragmentManager();
        this.aprovacaoPropostaActivity = this;
        this.propostaSelecionada = new Proposta();
        this.propostas = new ArrayList<Proposta>();
        this.codigoProposta = "";
        buildView();
        // The first load runs in full-list mode because codigoProposta was just set to empty.
        carregarPropostas(this.codigoProposta);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_aprovacao_proposta_activity, menu);
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), this.menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
        // With no proposals there is nothing to act on, so the first three menu items are
        // disabled; invalidateOptionsMenu in onTaskFinished makes this check run again after each
        // load.
        if (propostas.size() == 0) {
            menu.getItem(PRIMEIRO_ITEM).setEnabled(false);
            menu.getItem(SEGUNDO_ITEM).setEnabled(false);
            menu.getItem(TERCEIRO_ITEM).setEnabled(false);
        } else {
            menu.getItem(PRIMEIRO_ITEM).setEnabled(true);
            menu.getItem(SEGUNDO_ITEM).setEnabled(true);
            menu.getItem(TERCEIRO_ITEM).setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ajuda_actbar:
                ActionBarManager.help(getFragmentManager(), "Selecione uma das propostas listadas à esquerda e, conforme seu detalhamento, clique em \"Aprovar\" ou \"Rejeitar\".");
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                // Records this class name as the caller on the settings screen right after that
                // screen has been started.
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), this.menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(getFragmentManager(), e);
                }
                break;
            case R.id.aprovar_actbar:
                // The listener captures the code of the proposal selected at this moment, and the
                // flags (true, false) mean approve; nothing is sent unless the user confirms.
                DialogHelper.showConfirmDialog(fragManager,
                        "Aprovar Proposta",
                        "Deseja aprovar a proposta?",
                        new AprovarPropostaDecisaoListener(aprovacaoPropostaActivity, this.propostaSelecionada.getCodigoProposta(), true, false),
                        null
                );
                // This refresh runs as soon as the dialog is shown, not after the user answers.
                this.propostasAdapter.notifyDataSetChanged();
                break;
            case R.id.rejeitar_actbar:
                // The flags (false, false) mean reject.
                DialogHelper.showConfirmDialog(fragManager,
                        "Rejeitar Proposta",
                        "Deseja rejeitar a proposta?",
                        new AprovarPropostaDecisaoListener(aprovacaoPropostaActivity, this.propostaSelecionada.getCodigoProposta(), false, false),
                        null
                );
                this.propostasAdapter.notifyDataSetChanged();
                break;
            case R.id.renegociar_actbar:
                // The flags (false, true) mean renegotiate; none of these handlers passes (true,
                // true).
                DialogHelper.showConfirmDialog(fragManager,
                        "Renegociar Proposta",
                        "Deseja renegociar a proposta?",
                        new AprovarPropostaDecisaoListener(aprovacaoPropostaActivity, this.propostaSelecionada.getCodigoProposta(), false, true),
                        null
                );
                this.propostasAdapter.notifyDataSetChanged();
                break;
            case R.id.atualizar_actbar:
                // Switches back to full-list mode so the reply rebuilds the whole list.
                this.codigoProposta = "";
                carregarPropostas("");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void buildView() {
        setContentView(R.layout.aprovacao_proposta_activity);
        ActionBar actBar = this.getActionBar();
        actBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME |
                        ActionBar.DISPLAY_SHOW_TITLE |
                        ActionBar.DISPLAY_SHOW_CUSTOM
        );
        actBar.setDisplayHomeAsUpEnabled(true);
        actBar.setTitle("Aprovação de Proposta");
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actBar.setSubtitle("DEMO");
        }
    }

    /**
     * Stores the code as the current mode before posting, so the reply handler knows whether to
     * rebuild the list or replace one entry; pass "" for the full list. The request carries the
     * branch from RENVITROMobile together with the code, and this activity is the listener for the
     * reply.
     */
    public void carregarPropostas(String codigoProposta){
        this.codigoProposta = codigoProposta;
        CarregarPropostasChamada carregarPropostasChamada = new CarregarPropostasChamada();
        
        carregarPropostasChamada.setFilial(RENVITROMobile.getFilial());
        carregarPropostasChamada.setCodigoProposta(this.codigoProposta);

        try {
            new PostTask(
                    this,
                    this,
                    carregarPropostasChamada.toJsonObject().toString(),
                    Service.Operation.CARREGAR_PROPOSTAS,
                    CARREGAR_PROPOSTAS_MSG
            ).execute();
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        } catch (Exception e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    @Override
    public void onTaskFinished(String response, Object tag, Service.Operation operation, boolean success) {
        // A failed task or a null body is dropped with nothing shown. Only load replies reach this
        // method, because the decision requests use the inner listener instead.
        if (success && (response != null)) {
            try {
                CarregarPropostasResposta carregarPropostasResposta = new CarregarPropostasResposta(new JSONObject(response));
                if (carregarPropostasResposta.getResposta().isOk()) {
                    //refresh de todas as propostas
                    if (codigoProposta.isEmpty()) {
                        propostas.clear();
                        for (Proposta p : carregarPropostasResposta.getPropostas()) {
                            propostas.add(p);
                        }
                        // Shows the proposals in reverse of reply order: a reply [A, B, C] becomes
                        // [C, B, A], and C is then selected below.
                        Collections.reverse(this.propostas);
                        // The adapter and the list view are dereferenced here, so
                        // definirPropostasAdapter and definirPropostasListView must have run
                        // before the first reply arrives.
                        this.propostasAdapter.notifyDataSetChanged();

                        if (propostas.isEmpty() == false) {
                            // Selecting the first row sets codigoProposta to its code and posts a
                            // single-proposal load, and that load's reply fills the detail
                            // fragment.
                            onItemSelected(0, propostas.get(0));
                            this.propostasListView.setItemChecked(0, true);
                            this.propostasListView.setSelectionAfterHeaderView();
                        } else {
                            //remove o fragmento, caso a lista de propostas esteja vazia
                            fragManager.popBackStackImmediate();
                        }
                    } else if (!carregarPropostasResposta.getPropostas().isEmpty()) {
                        // Runs only when the response holds at least one proposal, and assumes
                        // posicaoProposta is still inside the list. Otherwise get/set throws
                        // IndexOutOfBoundsException, which the catch blocks below do not handle.
                        propostas.set(posicaoProposta, carregarPropostasResposta.getPropostas().get(0));
                        this.propostasAdapter.notifyDataSetChanged();
                        // The selection is pointed at the fresh object from the reply, because the
                        // old one was just replaced in the list.
                        this.propostaSelecionada = propostas.get(posicaoProposta);
                        
                        // Looking up the container decides between updating the detail already
                        // shown and creating a new one.
                        PropostaFragment propostaFrag = (PropostaFragment) this.fragManager.findFragmentById(R.id.fl_proposta_container);
                        if (propostaFrag != null) {
                            propostaFrag.atualizarProposta(propostaSelecionada);
                        } else {
                            //adiciona o fragment ao layout da activity
                            propostaFrag = new PropostaFragment();

                            Bundle args = new Bundle();
                            //passa para o fragment a proposta selecionada
                            args.putParcelable(PROPOSTA_SELECIONADA_BUNDLE, this.propostaSelecionada);
                            // The detail fragment receives the proposal as a Parcelable under
                            // PROPOSTA_SELECIONADA_BUNDLE.
                            propostaFrag.setArguments(args);

                            FragmentTransaction transaction = this.fragManager.beginTransaction();
                            transaction.replace(R.id.fl_proposta_container, propostaFrag);

                            // Putting this on the back stack is what lets popBackStackImmediate
                            // remove the detail when a later full refresh comes back empty.
                            transaction.addToBackStack(null);

                            transaction.commit();
                        }
                    }
                    // Runs onPrepareOptionsMenu again so the action items follow whether the list
                    // is now empty.
                    invalidateOptionsMenu();
                } else {
                    // A reply that is not ok is wrapped in a ServiceException, and the list is
                    // left unchanged.
                    ErrorHandler.handle(getFragmentManager(), new ServiceException(carregarPropostasResposta.getResposta()));
                }
            } catch (JSONException e) {
                ErrorHandler.handle(getFragmentManager(), e);
            } catch (ParseException e) {
                ErrorHandler.handle(getFragmentManager(), e);
            }
        }
    }

    @Override
    public void onItemSelected(int posicao, Proposta proposta) {
        // posicao must index the current propostas list, because the single-proposal reply is
        // stored at that index.
        this.posicaoProposta = posicao;
        this.propostaSelecionada = proposta;
        this.codigoProposta = proposta.getCodigoProposta();
        // Switches to single-proposal mode, so the reply replaces the entry at posicao.
        carregarPropostas(this.codigoProposta);
    }

    @Override
    public void definirPropostas(List<Proposta> propostas) {
        // Keeps the caller's list object itself, so the later clear, add and set calls change that
        // same list.
        this.propostas = propostas;
    }

    @Override
    public void definirPropostasAdapter(PropostasListAdapter propostasAdapter) {
        this.propostasAdapter = propostasAdapter;
    }

    @Override
    public void definirPropostasListView(ListView propostasListView) {
        this.propostasListView = propostasListView;

    }

    /**
     * Handles the confirmation dialog for one decision on one proposal, and also acts as the
     * PostTask listener for the request it sends, so each dialog gets its own reply handler.
     * decisao and renegociar together choose the action: (true, false) approve, (false, false)
     * reject and (false, true) renegotiate.
     */
    private class AprovarPropostaDecisaoListener extends BaseOnClickListener implements OnPostTaskListener {

        /**
         * Shadows the outer field of the same name; it is used as the PostTask context and to read
         * preferences.
         */
        private Activity aprovacaoPropostaActivity;
        private String codigoPropostaSelecionada;
        private boolean decisao;
        private boolean renegociar;

        private AprovarPropostaDecisaoListener(Activity aprovacaoPropostaActivity, String codigoPropostaSelecionada, boolean decisao, boolean renegociar) {
            this.aprovacaoPropostaActivity = aprovacaoPropostaActivity;
            this.codigoPropostaSelecionada = codigoPropostaSelecionada;
            this.decisao = decisao;
            this.renegociar = renegociar;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	AprovarRejeitarPropostaChamada aprovarRejeitarPropostaChamada = new AprovarRejeitarPropostaChamada();
            aprovarRejeitarPropostaChamada.setCodigoProposta(this.codigoPropostaSelecionada);
            aprovarRejeitarPropostaChamada.setDecisao(this.decisao);
            aprovarRejeitarPropostaChamada.setRenegociar(this.renegociar);
            // The logged-in user code from preferences is sent along with the branch.
            aprovarRejeitarPropostaChamada.setCodigoUsuario(PreferenceHelper.getCodigoUsuarioLogado(aprovacaoPropostaActivity.getApplicationContext()));
            aprovarRejeitarPropostaChamada.setFilial(RENVITROMobile.getFilial());
            try {
            	// With (true, true) none of the branches below match, so the progress message
            	// stays empty.
            	String msgMarcacao = "";
            	if (this.decisao && !this.renegociar) {
            		msgMarcacao = APROVAR_PROPOSTA_MSG;
            	}
            	if (!this.decisao && !this.renegociar) {
            		msgMarcacao = REJEITAR_PROPOSTA_MSG;
            	}
            	if (!this.decisao && this.renegociar) {
            		msgMarcacao = RENEGOCIAR_PROPOSTA_MSG;
            	}
                new PostTask(
                		this.aprovacaoPropostaActivity,
                        this,
                        aprovarRejeitarPropostaChamada.toJsonObject().toString(),
                        Service.Operation.APROVAR_REJEITAR_PROPOSTA,
                        msgMarcacao
                ).execute();
            } catch (JSONException e) {
                ErrorHandler.handle(AprovacaoPropostaActivity.this.getFragmentManager(), e);
            } catch (Exception e) {
                ErrorHandler.handle(AprovacaoPropostaActivity.this.getFragmentManager(), e);
            }
            // The dialog is dismissed whether or not the request could be started.
            dialog.dismiss();
        }

        @Override
        public void onTaskFinished(String response, Object tag, Service.Operation operation, boolean success) {
            // A failed task shows nothing here.
            if (success) {
                String msg = "";
                if (response != null) {
                    try {
                        // When possuiAlerta reports an alert, parsing and the success message are
                        // skipped.
                        if (!AlertaResponseUtil.possuiAlerta(AprovacaoPropostaActivity.this, response, null)) {
                            JSONObject jsonObject = new JSONObject(response);

                            AprovarRejeitarPropostaResposta aprovarRejeitarPropostaResposta = new AprovarRejeitarPropostaResposta(jsonObject);
                            if (aprovarRejeitarPropostaResposta.getResposta().isOk()) {
                            	// A successful decision reloads the whole list in full-list mode,
                            	// which reselects the first row; the message is shown right away,
                            	// without waiting for that reload.
                            	carregarPropostas("");
                            	if (this.decisao && !this.renegociar) {
                            		msg = PROPOSTA_APROVADA_MSG;
                            	}
                            	if (!this.decisao && !this.renegociar) {
                            		msg = PROPOSTA_REJEITADA_MSG;
                            	}
                            	if (!this.decisao && this.renegociar) {
                            		msg = PROPOSTA_RENEGOCIADA_MSG;
                            	}
                            	DialogHelper.showOkDialog(fragManager, "Operação concluída", msg, null);
                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(aprovarRejeitarPropostaResposta.getResposta()));
                            }
                        }
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                } else {
                    // A successful task with no body is still reported, as a ServiceException
                    // carrying no server answer.
                    ErrorHandler.handle(fragManager, new ServiceException());
                }
            }
        }

    }

}
