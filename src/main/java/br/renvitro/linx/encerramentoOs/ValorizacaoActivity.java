/*
 * Loads one service order's valuation from the server and shows its header, a tab per claim, and
 * the cost totals. onCreate builds the views and adds a claims fragment, and that fragment's view
 * hands back its claim list, pager adapter, pager and tab strip through the definir* methods. When
 * the intent carries an order, a PostTask posts a CARREGAR_OS request, and onTaskFinished parses
 * the reply. A successful reply fills the shared claim list and refreshes the tabs. It then sums
 * totals per responsible party and overall, and writes header and totals to the screen.
 */
package br.renvitro.linx.encerramentoOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linx.lib.BravosMobileApp;
import linx.lib.model.valorizacaoOs.CarregarOsChamada;
import linx.lib.model.valorizacaoOs.CarregarOsResposta;
import linx.lib.model.valorizacaoOs.ItemOrdemServico;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.model.valorizacaoOs.Reclamacao;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.view.SlidingTabLayoutValorizacao;

import org.json.JSONException;
import org.json.JSONObject;

public class ValorizacaoActivity extends FragmentActivity implements OnPostTaskListener, ValorizacaoReclamacoesFragment.ReclamacoesListener {
    /**
     * Intent extra key. Its Parcelable OrdemServico supplies the order code for the request and
     * the header fields that the reply does not carry.
     */
    public static final String EXTRA_ORDEM_SERVICO = "OrdemServico";

    private static final String CARREGANDO_OS_MSG = "Carregando O.S....";

    private Intent intent;
    private PostTask carregarOsTask;
    private CarregarOsChamada carregarOsChamada;
    private CarregarOsResposta carregarOsResposta;
    private OrdemServico ordemServico;

    private TextView tvCodigOs, tvDataOs, tvStatusOs, tvVeiculo,
            tvAnoFabModOs, tvNomeCliente, tvEnderecoClienteOs,
            tvTotalValorDescontoFranquia, tvTotalValorImpostoFranquia, tvTotalItemFranquia,
            tvTotalValorDescontoIcms, tvTotalValorImpostoIcms, tvTotalItemIcms,
            tvTotalValorDescontoTotal, tvTotalValorImpostoTotal, tvTotalItemTotal;

    private OnPostTaskListener listener;
    private Activity valorizacaoOsActivity;
    private ViewPager viewPager;
    private SlidingTabLayoutValorizacao slidingTabLayoutValorizacao;
    private ReclamacoesPageAdapter reclamacoesPageAdapter;
    /**
     * Starts as a local list but is replaced by the fragment's list in definirListaReclamacoes, so
     * filling it here fills the data the pager adapter shows.
     */
    private List<Reclamacao> reclamacoes;
    /**
     * Sum of item totals keyed by each claim's responsible party. As a HashMap it yields its rows
     * in no fixed order.
     */
    private Map<String, BigDecimal> totaisResponsaveisReclamacoes;
    /**
     * Overall totals over every item plus the franchise and retained ICMS values. They start at
     * zero and are only ever added to.
     */
    private BigDecimal totalGeralValorDesconto = BigDecimal.ZERO;
    private BigDecimal totalGeralValorImposto = BigDecimal.ZERO;
    private BigDecimal totalGeralTotalItem = BigDecimal.ZERO;
    /**
     * Running sum for the claim currently processed in calcularTotais. It is reset per claim and
     * grown by consolidaTotaisItem.
     */
    private BigDecimal totalItemReclamacao;

    private BravosMobileApp ldmApp;
    private LinearLayout llValorizacaoTotaisResponsaveis;
    private FragmentManager fragManager;
    private MenuItem menuItem;

    CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        valorizacaoOsActivity = this;
        ldmApp = ((BravosMobileApp)getApplication());
        fragManager = getFragmentManager();
        listener = this;
        reclamacoes = new ArrayList<>();
        totaisResponsaveisReclamacoes = new HashMap<>();
        compositeDisposable = new CompositeDisposable();

        // setupViewsCabecalho sets the content view, so it must run before every findViewById and
        // before the fragment is placed into its container.
        setupViewsCabecalho();
        setupViewsTotais();
        setupActionBar();
        setupReclamacoesFragment();

        // Without the extra nothing is requested, and the header and totals keep their layout
        // defaults.
        intent = getIntent();
        if (intent.hasExtra(EXTRA_ORDEM_SERVICO))
            carregarOs();
    }

    private void setupViewsCabecalho() {
        setContentView(R.layout.valorizacao_os_activity);

        tvCodigOs = (TextView) findViewById(R.id.tvCodigoOs);
        tvDataOs = (TextView) findViewById(R.id.tvDataOs);
        tvStatusOs = (TextView) findViewById(R.id.tvStatusOs);
        tvVeiculo = (TextView) findViewById(R.id.tvVeiculoOs);
        tvAnoFabModOs = (TextView) findViewById(R.id.tvAnoFabModOs);
        tvNomeCliente = (TextView) findViewById(R.id.tvClienteOs);
        tvEnderecoClienteOs = (TextView) findViewById(R.id.tvEnderecoClienteOs);
    }

    private void setupViewsTotais() {
        tvTotalValorDescontoFranquia = (TextView) findViewById(R.id.tvValorDescontoFranquia);
        tvTotalValorDescontoIcms = (TextView) findViewById(R.id.tvValorDescontoIcms);
        tvTotalValorDescontoTotal = (TextView) findViewById(R.id.tvValorDescontoTotal);

        tvTotalValorImpostoFranquia = (TextView) findViewById(R.id.tvValorImpostoFranquia);
        tvTotalValorImpostoIcms = (TextView) findViewById(R.id.tvValorImpostoIcms);
        tvTotalValorImpostoTotal = (TextView) findViewById(R.id.tvValorImpostoTotal);

        tvTotalItemFranquia = (TextView) findViewById(R.id.tvTotalItemFranquia);
        tvTotalItemIcms = (TextView) findViewById(R.id.tvTotalItemIcms);
        tvTotalItemTotal = (TextView) findViewById(R.id.tvTotalItemTotal);

        llValorizacaoTotaisResponsaveis = (LinearLayout) findViewById(R.id.ll_valorizacao_totais_responsaveis);
    }

    /**
     * Uses the framework action bar with home-as-up enabled. The DEMO subtitle appears only when
     * the preference says demo mode.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Visualizar O.S.");

        if (PreferenceHelper.isViewDemo(getApplicationContext()))
            actionBar.setSubtitle("DEMO");
    }

    /**
     * Places a new claims fragment into its container. The commit is asynchronous, so the
     * fragment's definir* callbacks arrive after onCreate returns.
     */
    private void setupReclamacoesFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_valorizacao_reclamacoes_content, new ValorizacaoReclamacoesFragment());
        fragmentTransaction.commit();
    }

    /**
     * Builds the request from the extra's order code and the current filial, then posts it as
     * CARREGAR_OS with a progress message. The reply arrives in onTaskFinished because listener is
     * this activity.
     */
    private void carregarOs() {
        ordemServico = intent.getParcelableExtra(EXTRA_ORDEM_SERVICO);

        carregarOsChamada = new CarregarOsChamada();
        carregarOsChamada.setCodigoOs(ordemServico.getCodigoOs());
        carregarOsChamada.setFilial(RENVITROMobile.getFilial());

        try {
            carregarOsTask = new PostTask(valorizacaoOsActivity, listener, carregarOsChamada.toJson().toString(),
                    Service.Operation.CARREGAR_OS, CARREGANDO_OS_MSG);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        carregarOsTask.execute();
    }

    /**
     * Acts only on a completed CARREGAR_OS task. A null reply reports a no-response error, and
     * erro 0 takes the success path. A non-zero erro becomes a ServiceException wrapping the
     * reply, and any parse or processing exception goes to ErrorHandler.
     */
    @Override
    public void onTaskFinished(String resp, Object objEnviado, Service.Operation operacao, boolean isComplete) {
        if ((operacao == Service.Operation.CARREGAR_OS) && isComplete)
        {
            if (resp != null) {
                try {
                    JSONObject resposta = new JSONObject(resp);
                    carregarOsResposta = new CarregarOsResposta(resposta);
                    if (carregarOsResposta.getResposta().getErro() == 0) {
                        // Clears and refills rather than reassigning, so the list object held by
                        // the fragment's adapter stays the one being updated.
                        reclamacoes.clear();
                        for (Reclamacao reclamacao : carregarOsResposta.getOrdemServicoDetalhada().getReclamacoes()) {
                            reclamacoes.add(reclamacao);
                        }

                        // Totals are summed only when at least one claim exists. With none, the
                        // placeholder replaces the tabs and the overall total fields show zero,
                        // while the franchise and ICMS rows still show the reply's values.
                        if (!reclamacoes.isEmpty()) {
                            reclamacoesPageAdapter.notifyDataSetChanged();
                            // Rebinding the tab strip to the pager rebuilds the tabs for the new
                            // pages.
                            slidingTabLayoutValorizacao.setViewPager(viewPager);
                            calcularTotais();
                        } else exibirMensagemSemReclamacoes();

                        // Runs after calcularTotais so the overall totals already include every
                        // item.
                        setupViewValues();
                    } else
                        ErrorHandler.handle(fragManager, new ServiceException(carregarOsResposta.getResposta()));
                } catch (Exception e) {
                    ErrorHandler.handle(fragManager, e);
                }
            } else
                ErrorHandler.handle(fragManager, new Exception("Sem reposta do servidor."));
        }
    }

    /**
     * Inflates one responsible-party row with no parent, showing the name and the amount formatted
     * as currency. The caller adds the row to the container.
     */
    private View carregarTotalResponsavel(String key, BigDecimal value) {
        LinearLayout linearLayoutValorizacaoToResponsavel = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.valorizacao_os_total_responsavel_item, null);
        TextView tvValorizacaoNomeResponsavel = (TextView) linearLayoutValorizacaoToResponsavel
                .findViewById(R.id.tv_valorizacao_nome_responsavel);
        TextView tvValorizacaoValorToResponsavel = (TextView) linearLayoutValorizacaoToResponsavel
                .findViewById(R.id.tv_valorizacao_valor_responsavel);

        tvValorizacaoNomeResponsavel.setText(key);
        tvValorizacaoValorToResponsavel.setText(TextFormatter.formatCurrency(value.toString()));

        return linearLayoutValorizacaoToResponsavel;
    }

    /**
     * Appends one row per map entry to the totals container. Nothing is removed first.
     */
    private void adicionarTotalResponsavel(Map<String, BigDecimal> totaisResponsaveisReclamacoes) {
        for (Map.Entry<String, BigDecimal> entrySet : totaisResponsaveisReclamacoes.entrySet()) {
            String key = entrySet.getKey();
            BigDecimal value = entrySet.getValue();

            llValorizacaoTotaisResponsaveis.addView(carregarTotalResponsavel(key, value));
        }
    }

    /**
     * Example: claims A (part 100,00 and service 50,00) and B (service 20,00), both for
     * responsible X, give X = 170. The overall item total is 170 plus the franchise and ICMS item
     * totals.
     */
    private void calcularTotais() {
        for (Reclamacao reclamacao : reclamacoes) {
            totalItemReclamacao = BigDecimal.ZERO;
            for (ItemOrdemServico peca : reclamacao.getPecas()) {
                consolidaTotaisItem(peca);
            }
            for (ItemOrdemServico servico : reclamacao.getServicos()) {
                consolidaTotaisItem(servico);
            }
            // The first claim for a responsible party stores its own sum, and later claims add
            // theirs to the stored value. A HashMap also accepts a null key.
            if (totaisResponsaveisReclamacoes.get(reclamacao.getResponsavelServico()) == null)
                totaisResponsaveisReclamacoes.put(reclamacao.getResponsavelServico(), totalItemReclamacao);
            else {
                BigDecimal valorToResponsavel = BigDecimal.ZERO;
                valorToResponsavel = valorToResponsavel.add(totaisResponsaveisReclamacoes.get(reclamacao.getResponsavelServico())
                        .add(totalItemReclamacao));
                totaisResponsaveisReclamacoes.put(reclamacao.getResponsavelServico(), valorToResponsavel);
            }
        }
        adicionarTotalResponsavel(totaisResponsaveisReclamacoes);

        // Like the item values, these come as currency text and are converted before parsing.
        totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(carregarOsResposta.getOrdemServicoDetalhada()
                .getFranquia().getValorDesconto())));
        totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(carregarOsResposta.getOrdemServicoDetalhada()
                .getFranquia().getValorImposto())));
        totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(carregarOsResposta.getOrdemServicoDetalhada()
                .getFranquia().getTotalItem())));

        totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(carregarOsResposta.getOrdemServicoDetalhada()
                .getIcmsRetido().getValorDesconto())));
        totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(carregarOsResposta.getOrdemServicoDetalhada()
                .getIcmsRetido().getValorImposto())));
        totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(carregarOsResposta.getOrdemServicoDetalhada()
                .getIcmsRetido().getTotalItem())));
    }

    /**
     * The item total goes to both the current claim and the overall item total. Discount and tax
     * go only to the overall totals, never to the per-responsible figures.
     */
    private void consolidaTotaisItem(ItemOrdemServico itemOs) {
        totalItemReclamacao = totalItemReclamacao.add(new BigDecimal(TextFormatter.
                fromRealStringToDoubleString(itemOs.getTotalItem())));
        // Each value is currency text converted by fromRealStringToDoubleString before BigDecimal
        // parses it. Text that still fails to parse throws NumberFormatException, which
        // onTaskFinished's catch reports.
        totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(TextFormatter.
                fromRealStringToDoubleString(itemOs.getValorDesconto())));
        totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(TextFormatter.
                fromRealStringToDoubleString(itemOs.getValorImposto())));
        totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(TextFormatter.
                fromRealStringToDoubleString(itemOs.getTotalItem())));
    }

    /**
     * Empties the fragment container and inflates a no-claims layout into it, attached to the
     * container.
     */
    private void exibirMensagemSemReclamacoes() {
        FrameLayout flValorizacaoReclamacoesContent = (FrameLayout) findViewById(R.id.fl_valorizacao_reclamacoes_content);
        flValorizacaoReclamacoesContent.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.valorizacao_os_sem_reclamacoes, flValorizacaoReclamacoesContent, true);
    }

    private void setupViewValues() {
        tvCodigOs.setText(ordemServico.getCodigoOs());
        // Status A shows ABERTA, and any other value shows ENCERRADA.
        tvStatusOs.setText(ordemServico.getStatus().equals("A") ?
                "ABERTA" : "ENCERRADA");
        tvVeiculo.setText(ordemServico.getVeiculo());
        tvDataOs.setText(carregarOsResposta.getOrdemServicoDetalhada().getDataEmissao());
        tvAnoFabModOs.setText(ordemServico.getAnoFabricacaoModelo());
        // Client name from the intent's order, followed by the phone from the server reply.
        tvNomeCliente.setText(ordemServico.getNomeCliente() + " " +
                carregarOsResposta.getOrdemServicoDetalhada().getTelefoneCliente());
        tvEnderecoClienteOs.setText(carregarOsResposta.getOrdemServicoDetalhada().getEnderecoCliente());

        // Franchise and ICMS rows format the reply strings directly, while the overall totals
        // format the summed BigDecimal strings.
        tvTotalValorDescontoFranquia
                .setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getValorDesconto()));
        tvTotalValorImpostoFranquia
                .setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getValorImposto()));
        tvTotalItemFranquia
                .setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getTotalItem()));

        tvTotalValorDescontoIcms
                .setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getValorDesconto()));
        tvTotalValorImpostoIcms
                .setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getValorImposto()));
        tvTotalItemIcms
                .setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getTotalItem()));

        tvTotalValorDescontoTotal.setText(TextFormatter.formatCurrency(totalGeralValorDesconto.toString()));
        tvTotalValorImpostoTotal.setText(TextFormatter.formatCurrency(totalGeralValorImposto.toString()));
        tvTotalItemTotal.setText(TextFormatter.formatCurrency(totalGeralTotalItem.toString()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_valorizacao_os_activity, menu);

        // Kept so the notification calls in onPrepareOptionsMenu and the notifications menu case
        // can update this item.
        menuItem = menu.findItem(R.id.notificacoes_actbar);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reloads notifications into the menu item each time the menu is prepared.
        try {
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true, and unknown ids fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Ajuda da Valorização de O.S.");
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), valorizacaoOsActivity, false);
                // After opening the configuration screen, records this class's name with
                // ConfiguracaoActivity.setChamador.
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
                ActionBarManager.exit(ldmApp.getLoginClass(), valorizacaoOsActivity);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Called from the fragment's onViewCreated. onTaskFinished later uses the stored adapter to
     * refresh the pages.
     */
    @Override
    public void definirReclamacoesPageAdapter(ReclamacoesPageAdapter reclamacoesPageAdapter) {
        this.reclamacoesPageAdapter = reclamacoesPageAdapter;
    }

    @Override
    public void definirListaReclamacoes(List<Reclamacao> reclamacoes) {
        // Replaces the activity's own list with the fragment's list, which backs the adapter.
        this.reclamacoes = reclamacoes;
    }

    @Override
    public void definirViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void definirSlidingTabLayoutValorizacao(SlidingTabLayoutValorizacao slidingTabLayoutValorizacao) {
        this.slidingTabLayoutValorizacao = slidingTabLayoutValorizacao;
    }
}
