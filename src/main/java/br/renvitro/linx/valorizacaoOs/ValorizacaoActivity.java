/*
 * Shows a service order's valuation: it loads the order from the server, fills a header and a grid
 * of discount, tax and item totals, and hands the order's complaints to a tabbed fragment.
 * onCreate builds the repositories and views and installs ValorizacaoReclamacoesFragment; the
 * ReclamacoesListener callbacks store that fragment's adapter, list, pager and tab layout.
 * onCreateOptionsMenu starts carregarOs, whose PostTask result reaches onTaskFinished, which
 * refills the shared complaint list, sums totals and writes the views. When a full OrdemServico
 * was passed, the server is also asked whether a vehicle entry note may be issued; if so, a menu
 * item starts geraNotaEntradaVeiculo, which can loop through dialogs for the vehicle value or
 * typed-note data and retry. All RxJava subscriptions share one CompositeDisposable that onStop
 * clears.
 */
package br.renvitro.linx.valorizacaoOs;

import br.renvitro.linx.encerramentoOs.ReclamacoesPageAdapter;
import br.renvitro.linx.encerramentoOs.ValorizacaoReclamacoesFragment;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.ApiLinxDMSDemo;
import br.linx.dmscore.model.assinaturaOs.GravarAssinaturaAtendimentoParametros;
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repository.assinaturaOs.AssinaturaOsRepository;
import br.linx.dmscore.repository.faturamento.FaturamentoRepository;
import br.linx.dmscore.repository.oficina.OficinaParametrosRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.repositoryImp.assinaturaOs.AssinaturaOsRepositoryImpl;
import br.linx.dmscore.repositoryImp.faturamento.FaturamentoRepositoryImpl;
import br.linx.dmscore.repositoryImp.oficina.OficinaParametrosRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.service.assinaturaOs.AssinaturaOsService;
import br.linx.dmscore.service.faturamento.FaturamentoService;
import br.linx.dmscore.service.oficina.OficinaParametrosService;
import br.linx.dmscore.util.DMSDialogHelper;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.assinatura.AssinaturaClick;
import br.linx.dmscore.util.assinatura.AssinaturaTools;
import br.linx.dmscore.util.assinatura.CreateAssinaturaConfig;
import br.linx.dmscore.util.assinatura.NotSave;
import br.linx.dmscore.util.exceptions.Linx412Exception;
import br.linx.dmscore.util.exceptions.LinxDialogConfirmationException;
import br.linx.dmscore.views.oficina.ValorVeiculoPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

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
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.view.SlidingTabLayoutValorizacao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener to receive the order-load response from PostTask, and
 * ReclamacoesListener to receive the complaint fragment's views and list.
 */
public class ValorizacaoActivity extends FragmentActivity implements OnPostTaskListener, ValorizacaoReclamacoesFragment.ReclamacoesListener {
    /**
     * Progress text that PostTask shows while the order-load request is running.
     */
    private static final String CARREGANDO_OS_MSG = "Carregando O.S....";
    /**
     * Intent extra holding a full OrdemServico parcel; when present, the header is filled and the
     * entry-note option is checked.
     */
    public static final String EXTRA_ORDEM_SERVICO = "OrdemServico";
    /**
     * Intent extra holding only the order number; carregarOs reads it only when the parcel is
     * absent, which turns on discount-approval mode and hides the header.
     */
    public static final String EXTRA_NRO_ORDEM_SERVICO = "NroOrdemServico";

    /**
     * Always this activity; passed to PostTask so the response comes back to onTaskFinished.
     */
    private OnPostTaskListener listener;
    private PostTask carregarOsTask;
    private Intent intent;
    private FragmentManager fragManager;
    private MenuItem menuItem;
    /**
     * Set from the intent in carregarOs; stays null in discount-approval mode, so the header,
     * signature and entry-note code that read it rely on the full-order path.
     */
    OrdemServico ordemServico;
    private String nroOrdemServico;
    private CarregarOsChamada carregarOsChamada;
    private CarregarOsResposta carregarOsResposta;
    private SlidingTabLayoutValorizacao slidingTabLayoutValorizacao;
    /**
     * Starts as an empty list but may be replaced through definirListaReclamacoes; onTaskFinished
     * clears and refills it in place, so whichever instance was handed over keeps receiving the
     * loaded complaints.
     */
    private List<Reclamacao> reclamacoes;
    /**
     * Sum of item totals per responsible party, keyed by Reclamacao.getResponsavelServico; one row
     * per key is added to llValorizacaoTotaisResponsaveis.
     */
    private Map<String, BigDecimal> totaisResponsaveisReclamacoes;
    private ReclamacoesPageAdapter reclamacoesPageAdapter;

    private LinearLayout llValorizacaoCabecalho;
    private LinearLayout llValorizacaoTotaisResponsaveis;

    private TextView tvCodigOs;
    private TextView tvStatusOs;
    private TextView tvVeiculo;
    private TextView tvAnoFabModOs;
    private TextView tvDataOs;
    private TextView tvNomeCliente;
    private TextView tvEnderecoClienteOs;

    private TextView tvTotalValorDescontoFranquia;
    private TextView tvTotalValorDescontoIcms;
    private TextView tvTotalValorDescontoTotal;

    private TextView tvTotalValorImpostoFranquia;
    private TextView tvTotalValorImpostoIcms;
    private TextView tvTotalValorImpostoTotal;

    private TextView tvTotalItemFranquia;
    private TextView tvTotalItemIcms;
    private TextView tvTotalItemTotal;

    /**
     * Running total of one complaint; calcularTotais resets it to zero per complaint and
     * consolidaTotaisItem adds each part and service total to it.
     */
    private BigDecimal totalItemReclamacao;
    /**
     * Grand totals start at zero and receive every item's values plus the franchise and
     * retained-ICMS rows; setupViewValues shows them in the Total column.
     */
    private BigDecimal totalGeralValorDesconto = BigDecimal.ZERO;
    private BigDecimal totalGeralValorImposto = BigDecimal.ZERO;
    private BigDecimal totalGeralTotalItem = BigDecimal.ZERO;

    private Activity valorizacaoOsActivity;
    /**
     * True when the activity was opened with only an order number; setupViewValues then hides the
     * header.
     */
    private boolean isAprovacaoDesconto;
    private boolean isImprimeNotaEntradaVeiculo = false;
    private BravosMobileApp ldmApp;
    private Button btnAssinaturaOs;

    private LinearLayout layoutBotaoNFEntrada;
    private Button btnGeraNFEntrada;
    private CompositeDisposable compositeDisposable;
    private AssinaturaOsRepository assinaturaOsRepository;
    private CheckinRepository checkinRepository;
    private FaturamentoRepository faturamentoRepository;
    private OficinaParametrosRepository oficinaParametrosRepository;
    private ValorVeiculoPopup valorVeiculoPopup;
    private ViewPager viewPager;

    /**
     * Hidden when the menu is created; setupGeraNFEntrada shows it only when the server answers
     * that the entry note may be printed.
     */
    private MenuItem btNFEntrada;
    private static final String MSG_GERA_NOTA_ENTRADA = "Gerando a nota de entrada...";
    /**
     * Entry-note request built when that menu item is clicked, then changed by the value and
     * typed-note dialogs before each retry of geraNotaEntradaVeiculo.
     */
    GeraNotaEntradaVeiculoParametros geraNotaEntradaVeiculoParametros;
    /**
     * Filled asynchronously by carregaTipoTransacao and used as the spinner source in
     * solicitaNotaFiscal.
     */
    private ArrayList<String> listaTipoTransacao;

    @Override
    protected void onCreate(Bundle bundle) {
        // The order is not loaded here but from onCreateOptionsMenu, because setupGeraNFEntrada
        // needs btNFEntrada, which exists only once the menu is inflated.
        super.onCreate(bundle);
        valorizacaoOsActivity = this;
        ldmApp = (BravosMobileApp) getApplication();
        fragManager = getFragmentManager();
        listener = this;

        reclamacoes = new ArrayList<Reclamacao>();
        totaisResponsaveisReclamacoes = new HashMap<String, BigDecimal>();
        compositeDisposable = new CompositeDisposable();

        // The signature service may be the demo client; the other three repositories always use
        // the regular API client with the base URL from preferences and the "/LinxDms/" path.
        assinaturaOsRepository = new AssinaturaOsRepositoryImpl(getAssinaturaService());
        checkinRepository = new CheckinRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getApplicationContext()), "/LinxDms/", true).createService(CheckinService.class));
        faturamentoRepository = new FaturamentoRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getApplicationContext()), "/LinxDms/", true).createService(FaturamentoService.class));
        compositeDisposable = new CompositeDisposable();
        oficinaParametrosRepository = new OficinaParametrosRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getApplicationContext()), "/LinxDms/", true).createService(OficinaParametrosService.class));
        // setupViewsCabecalho calls setContentView, so it must run before every method that looks
        // up views.
        setupViewsCabecalho();
        setupViewsTotais();
        setupActionBar();
        setupReclamacoesFragment();
        setupBtnEnviarAssinatura();

        // Stored for carregarOs and onCreateOptionsMenu, which read its extras later.
        intent = getIntent();
    }

    private void setupViewsCabecalho() {
        // Sets the layout that every later findViewById call in this class depends on.
        setContentView(R.layout.valorizacao_os_activity);

        llValorizacaoCabecalho = (LinearLayout) findViewById(R.id.ll_valorizacao_os_cabecalho);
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

        // Container to which adicionarTotalResponsavel appends one row per responsible party.
        llValorizacaoTotaisResponsaveis = (LinearLayout) findViewById(R.id.ll_valorizacao_totais_responsaveis);
    }

    private void setupBtnEnviarAssinatura() {
        btnAssinaturaOs = (Button) findViewById(R.id.valorizacao_os_btn_assinar);

        // Opens the signature pad; a saved signature is sent by enviarAssinatura.
        btnAssinaturaOs.setOnClickListener(view -> popupAssinatura());
    }

    /**
     * Asks the server whether the order's client needs a vehicle entry note, passing the branch
     * company, dealer and the client code parsed as an int. On a true answer, it loads the
     * transaction types for a typed note and shows the menu item whose click builds the request
     * and calls geraNotaEntradaVeiculo. The progress dialog shown first is dismissed in the
     * completion callback.
     */
    private void setupGeraNFEntrada() {
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde...");
        compositeDisposable.add(oficinaParametrosRepository.imprimeNFEntradaVeiculo(
                RENVITROMobile.getFilial().getEmpresa(),
                RENVITROMobile.getFilial().getRevenda(),
                Integer.parseInt(ordemServico.getCliente()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(imprime -> {
                    if (imprime) {
                        carregaTipoTransacao();
                        // btNFEntrada is non-null here because carregarOs, the only caller of this
                        // method, runs from onCreateOptionsMenu after the item was looked up.
                        btNFEntrada.setVisible(true);
                        btNFEntrada.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Starts with vehicle value 0.00, the flag true and null note
                                // fields; solicitaValorVeiculo and solicitaNotaFiscal fill these
                                // in when the server asks for them.
                                geraNotaEntradaVeiculoParametros = new GeraNotaEntradaVeiculoParametros(
                                        RENVITROMobile.getFilial().getEmpresa(),
                                        RENVITROMobile.getFilial().getRevenda(),
                                        Integer.parseInt(ordemServico.getCodigoOs()),
                                        0.00, null, true, null, null, null, null);

                                geraNotaEntradaVeiculo();
                                return true;
                            }
                        });
                    }
                },
                error -> ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(error)),
                () -> DialogHelper.dismissProgressDialog(getFragmentManager())));
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE |
                ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Visualização de O.S.");

        // Marks the screen with a DEMO subtitle when the demo preference is on, matching the demo
        // signature client chosen in getAssinaturaService.
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }
    }

    /**
     * Puts the complaint fragment into fl_valorizacao_reclamacoes_content. The same container is
     * emptied by exibirMensagemSemReclamacoes when the order has no complaints.
     */
    private void setupReclamacoesFragment() {
        FragmentTransaction fragTransation = getSupportFragmentManager().beginTransaction();
        ValorizacaoReclamacoesFragment valorizacaoReclamacoesFragment = new ValorizacaoReclamacoesFragment();

        fragTransation.replace(R.id.fl_valorizacao_reclamacoes_content, valorizacaoReclamacoesFragment);
        fragTransation.commit();
    }

    /**
     * Chooses the mode from the intent, builds the load request for the branch and order number,
     * and runs it through PostTask; the reply arrives in onTaskFinished.
     */
    private void carregarOs() {
        ordemServico = intent.getParcelableExtra(EXTRA_ORDEM_SERVICO);

        // No parcel means only a number was passed: discount-approval mode, with no header data
        // and no entry-note check.
        if (ordemServico == null) {
            nroOrdemServico = intent.getStringExtra(EXTRA_NRO_ORDEM_SERVICO);
            isAprovacaoDesconto = true;
        } else {
            // Only the full-order path checks whether an entry note may be issued.
            setupGeraNFEntrada();
            nroOrdemServico = ordemServico.getCodigoOs();
            isAprovacaoDesconto = false;
        }

        // Request body: the order code and the current branch, serialized to JSON for the
        // CARREGAR_OS operation.
        carregarOsChamada = new CarregarOsChamada();
        carregarOsChamada.setCodigoOs(nroOrdemServico);
        carregarOsChamada.setFilial(RENVITROMobile.getFilial());

        try {
            carregarOsTask = new PostTask(valorizacaoOsActivity, listener, carregarOsChamada.toJson().toString(),
                    Service.Operation.CARREGAR_OS, CARREGANDO_OS_MSG);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        carregarOsTask.execute();
    }

    @Override
    public void onTaskFinished(String retorno, Object tag, Service.Operation operacao, boolean isComplete) {
        // Only the order-load operation is handled; calls with isComplete false are ignored, so
        // the work happens once, on the final call.
        if (operacao == Service.Operation.CARREGAR_OS) {
            if (!isComplete) {
                return;
            }

            if (retorno != null) {
                try {
                    JSONObject jsonOs = new JSONObject(retorno);
                    carregarOsResposta = new CarregarOsResposta(jsonOs);

                    // An error code of 0 means success; any other code is shown through a
                    // ServiceException built from the response.
                    if (carregarOsResposta.getResposta().getErro() == 0) {
                        // Clearing and adding instead of assigning a new list keeps the list
                        // instance that was shared with the fragment.
                        reclamacoes.clear();

                        for (Reclamacao reclamacao : carregarOsResposta.getOrdemServicoDetalhada().getReclamacoes()) {
                            reclamacoes.add(reclamacao);
                        }

                        // With complaints, the adapter is refreshed and the tabs are bound to the
                        // pager; with none, the fragment area is replaced by a message view.
                        if (!reclamacoes.isEmpty()) {
                            reclamacoesPageAdapter.notifyDataSetChanged();
                            slidingTabLayoutValorizacao.setViewPager(viewPager);
                        } else {
                            exibirMensagemSemReclamacoes();
                        }
                        // Totals must be computed before setupViewValues, which prints the grand
                        // totals.
                        calcularTotais();
                        setupViewValues();
                    } else {
                        ErrorHandler.handle(fragManager, new ServiceException(carregarOsResposta.getResposta()));
                    }
                } catch (Exception e) {
                    ErrorHandler.handle(fragManager, e);
                }
            } else {
                ErrorHandler.handle(fragManager, new Exception("Sem reposta do servidor."));
            }
        }
    }

    /**
     * Inflates one row with the party's name and its total; BigDecimal.toString gives a
     * dot-decimal string such as "20.00" for formatCurrency.
     */
    private View carregarTotalResponsavel(String nomeResponsavel, BigDecimal totalResponsavel) {
        LinearLayout llTotalResponsavel = (LinearLayout) getLayoutInflater().inflate(R.layout.valorizacao_os_total_responsavel_item, null);
        TextView tvReponsavel = (TextView) llTotalResponsavel.findViewById(R.id.tv_valorizacao_nome_responsavel);
        TextView tvValorTotalResponsavel = (TextView) llTotalResponsavel.findViewById(R.id.tv_valorizacao_valor_responsavel);

        tvReponsavel.setText(nomeResponsavel);
        tvValorTotalResponsavel.setText(TextFormatter.formatCurrency(totalResponsavel.toString()));

        return llTotalResponsavel;
    }

    /**
     * Rows follow the HashMap's iteration order, which is not the order in which the parties first
     * appeared.
     */
    private void adicionarTotalResponsavel(Map<String, BigDecimal> map) {
        for (Map.Entry<String, BigDecimal> totalResponsavel : map.entrySet()) {
            String nomeResponsavel = totalResponsavel.getKey();
            BigDecimal valorResponsavel = totalResponsavel.getValue();

            llValorizacaoTotaisResponsaveis.addView(carregarTotalResponsavel(nomeResponsavel, valorResponsavel));
        }
    }

    /**
     * Sums each complaint's parts and services, adds that sum to its responsible party, then adds
     * the order's franchise and retained-ICMS rows to the grand totals. Example: complaints for
     * party X with items 10,00 and 5,50, then another for X with 4,50, give X = 15.50 + 4.50 =
     * 20.00; the grand item total is 20.00 plus the franchise and ICMS item totals.
     */
    private void calcularTotais() {
        for (Reclamacao reclamacao : reclamacoes) {
            totalItemReclamacao = BigDecimal.ZERO;

            for (ItemOrdemServico pecas : reclamacao.getPecas()) {
                consolidaTotaisItem(pecas);
            }

            for (ItemOrdemServico servicos : reclamacao.getServicos()) {
                consolidaTotaisItem(servicos);
            }

            // The first complaint of a party stores its total; later ones add to the value already
            // stored.
            if (totaisResponsaveisReclamacoes.get(reclamacao.getResponsavelServico()) == null) {
                totaisResponsaveisReclamacoes.put(reclamacao.getResponsavelServico(), totalItemReclamacao);
            } else {
                BigDecimal novoValor = BigDecimal.ZERO.add(totaisResponsaveisReclamacoes.get(reclamacao.getResponsavelServico()).add(totalItemReclamacao));
                totaisResponsaveisReclamacoes.put(reclamacao.getResponsavelServico(), novoValor);
            }
        }

        adicionarTotalResponsavel(totaisResponsaveisReclamacoes);

        // Franchise and ICMS values arrive as strings with a decimal comma; replacing it with a
        // dot lets BigDecimal parse them, so "12,50" becomes 12.50.
        totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getValorDesconto().replaceAll(",", ".")));
        totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getValorImposto().replaceAll(",", ".")));
        totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getTotalItem().replaceAll(",", ".")));

        totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getValorDesconto().replaceAll(",", ".")));
        totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getValorImposto().replaceAll(",", ".")));
        totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getTotalItem().replaceAll(",", ".")));
    }

    /**
     * Adds one part or service line to the current complaint's total and to all three grand
     * totals; the item total counts in both places.
     */
    private void consolidaTotaisItem(ItemOrdemServico item) {
        // Item strings are converted by TextFormatter.fromRealStringToDoubleString rather than by
        // the simple comma replacement used for the franchise and ICMS rows.
        totalItemReclamacao = totalItemReclamacao.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(item.getTotalItem())));
        totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(item.getValorDesconto())));
        totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(item.getValorImposto())));
        totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(item.getTotalItem())));
    }

    /**
     * Replaces whatever the fragment area holds with the no-complaints layout.
     */
    private void exibirMensagemSemReclamacoes() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_valorizacao_reclamacoes_content);
        frameLayout.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.valorizacao_os_sem_reclamacoes, frameLayout, true);
    }

    /**
     * Writes the header, when available, and the three-column totals grid: franchise and ICMS
     * columns come straight from the server strings, and the Total column comes from the
     * BigDecimal sums.
     */
    private void setupViewValues() {
        if (!isAprovacaoDesconto) {
            tvCodigOs.setText(ordemServico.getCodigoOs());
            // Status "A" is shown as ABERTA in one colour; any other status is shown as ENCERRADA
            // in another.
            tvStatusOs.setText(ordemServico.getStatus().equals("A") ? "ABERTA" : "ENCERRADA");

            if (ordemServico.getStatus().equals("A")) {
                tvStatusOs.setTextColor(Color.parseColor("#CC0000"));
            } else {
                tvStatusOs.setTextColor(Color.parseColor("#333333"));
            }

            tvVeiculo.setText(ordemServico.getVeiculo());
            tvDataOs.setText(carregarOsResposta.getOrdemServicoDetalhada().getDataEmissao());
            tvAnoFabModOs.setText(ordemServico.getAnoFabricacaoModelo());
            // Joins the client name from the passed order with the phone number from the loaded
            // details.
            tvNomeCliente.setText(ordemServico.getNomeCliente() + " " + carregarOsResposta.getOrdemServicoDetalhada().getTelefoneCliente());
            tvEnderecoClienteOs.setText(carregarOsResposta.getOrdemServicoDetalhada().getEnderecoCliente());
        } else {
            // Without an OrdemServico there is nothing to fill in, so the whole header block is
            // hidden.
            llValorizacaoCabecalho.setVisibility(View.GONE);
        }

        tvTotalValorDescontoFranquia.setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getValorDesconto().replaceAll(",", ".")));
        tvTotalValorImpostoFranquia.setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getValorImposto().replaceAll(",", ".")));
        tvTotalItemFranquia.setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getTotalItem().replaceAll(",", ".")));

        tvTotalValorDescontoIcms.setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getValorDesconto().replaceAll(",", ".")));
        tvTotalValorImpostoIcms.setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getValorImposto().replaceAll(",", ".")));
        tvTotalItemIcms.setText(TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getTotalItem().replaceAll(",", ".")));

        // These three values include the franchise and ICMS rows that calcularTotais added, not
        // only the item lines.
        tvTotalValorDescontoTotal.setText(TextFormatter.formatCurrency(totalGeralValorDesconto.toString()));
        tvTotalValorImpostoTotal.setText(TextFormatter.formatCurrency(totalGeralValorImposto.toString()));
        tvTotalItemTotal.setText(TextFormatter.formatCurrency(totalGeralTotalItem.toString()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the notification item for badge updates and hides the entry-note item until
        // setupGeraNFEntrada shows it.
        getMenuInflater().inflate(R.menu.action_bar_valorizacao_os_activity, menu);
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        btNFEntrada = menu.findItem(R.id.bt_gerar_nota_fiscal_entrada);
        btNFEntrada.setVisible(false);

        // The load starts only when one of the two extras was passed; otherwise the screen stays
        // empty.
        if (intent.hasExtra(EXTRA_ORDEM_SERVICO) || intent.hasExtra(EXTRA_NRO_ORDEM_SERVICO)) {
            carregarOs();
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Refreshes the notification badge from the local database each time the menu is
            // prepared.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case except the default consumes the click and returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Ajuda da Visualização de O.S.");
                break;

            case R.id.configuracoes_actbar:
                // Opens the settings screen and records this class as the caller.
                ActionBarManager.config(ldmApp.getConfigClass(), valorizacaoOsActivity, false);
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
     * Opens the signature pad; only the GRAVA action sends the drawing, as Base64, to
     * enviarAssinatura, and other actions do nothing. The callback returns null because the
     * library's interface requires a value.
     */
    public void popupAssinatura() {
        AssinaturaTools assinatura = new AssinaturaTools(this);

        assinatura.openAssinatura(new CreateAssinaturaConfig().createVisualizacaoOS("Assinatura"), new NotSave(), (config, tools, action) -> {
            if (action == AssinaturaClick.GRAVA) {
                enviarAssinatura(tools.bitmapToBase64(config.getIdTypeAssinatura()));
            }
            return null;
        });
    }

    @Override
    public void definirReclamacoesPageAdapter(ReclamacoesPageAdapter reclamacoesPageAdapter) {
        this.reclamacoesPageAdapter = reclamacoesPageAdapter;
    }

    @Override
    public void definirListaReclamacoes(List<Reclamacao> reclamacoes) {
        // Replaces the activity's list with the one that was handed over, so both sides share it.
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

    /**
     * The demo preference selects the demo client, which also receives the application context;
     * otherwise the regular client is used with the same base URL and path.
     */
    private AssinaturaOsService getAssinaturaService() {
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            return new ApiLinxDMSDemo(PreferenceHelper.getBaseUrl(this), "/LinxDms/",
                    getApplicationContext(), true).createService(AssinaturaOsService.class);
        } else {
            return new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/",
                    true).createService(AssinaturaOsService.class);
        }
    }

    @Override
    protected void onStop() {
        // Dismisses any visible progress dialog and drops all running subscriptions, so responses
        // that arrive after the screen stops are not delivered; clear keeps the container usable
        // if the screen returns.
        super.onStop();
        DialogHelper.dismissProgressDialog(fragManager);
        compositeDisposable.clear();
    }

    private void enviarAssinatura(String imagem) {
        // Company and dealer codes and the order code are parsed as ints, so this depends on the
        // full-order path having set ordemServico.
        final GravarAssinaturaAtendimentoParametros parametros = new GravarAssinaturaAtendimentoParametros(Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()), Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()), null, Integer.parseInt(ordemServico.getCodigoOs()), imagem, false);

        DialogHelper.showProgressDialog(fragManager, "Enviando Assinatura...");

        compositeDisposable.add(assinaturaOsRepository.gravarAssinaturaAtendimento(parametros)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    DialogHelper.dismissProgressDialog(fragManager);
                    DialogHelper.showOkDialog(fragManager, "Atenção", "Assinatura enviada com sucesso.", null);
                },
                e -> {
                    DialogHelper.dismissProgressDialog(fragManager);
                    DialogHelper.showOkDialog(fragManager, "Atenção!", "Erro ao enviar assinatura: " + e.getMessage(), null);
                }));
    }

    /**
     * Sends the entry-note request. A plain reply is shown as a message; a confirmation asking for
     * a typed note, or a 412 error asking for the vehicle value, opens a dialog that updates
     * geraNotaEntradaVeiculoParametros and calls this method again, so the request repeats until
     * the server accepts or the user stops.
     */
    public void geraNotaEntradaVeiculo() {
        DialogHelper.showProgressDialog(getFragmentManager(), MSG_GERA_NOTA_ENTRADA);

        compositeDisposable.add(checkinRepository.geraNotaEntradaVeiculo(geraNotaEntradaVeiculoParametros)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                        try {
                            // responseManager returns the message to show, or throws the
                            // confirmation and 412 exceptions handled below.
                            String retorno = ApiLinxDMS.responseManager(response, new String(), false);
                            if (retorno != null) {
                                DialogHelper.showOkDialog(fragManager, null, retorno, null);
                            }
                        } catch (LinxDialogConfirmationException ce) {
                            // Only the DigitarNFDescricaoLivre confirmation is handled; the yes
                            // and no buttons both pass the user's choice to
                            // setDigitarNFDescricaoLivre.
                            if (ce.getInformacoesComplementares().equalsIgnoreCase("DigitarNFDescricaoLivre")) {
                                ValorizacaoActivity valorizacaoActivity = this;
                                DMSDialogHelper.showQuestionDialog(this, ce.getTextoConfirmacao(), escolha -> valorizacaoActivity.setDigitarNFDescricaoLivre((boolean)escolha), escolha -> valorizacaoActivity.setDigitarNFDescricaoLivre((boolean)escolha), "Atenção!");
                            }

                        } catch (Linx412Exception l412) {
                            // A 412 whose message contains this text means the vehicle value is
                            // missing; other 412 errors are shown as they are.
                            if (l412.getMessage().contains("preciso informar o valor ")) {
                                solicitaValorVeiculo(l412.getMessage());
                            } else {
                                ErrorHandler.handle(getFragmentManager(), l412);
                            }

                        } catch (Exception e) {
                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(e));
                        }
                    },
                    error -> {
                        ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(error));
                    },
                    () -> {
                        // The progress dialog is closed in the completion callback.
                        DialogHelper.dismissProgressDialog(getFragmentManager());
                    }
            )
        );
    }

    /**
     * Stores the choice in the request; yes opens the typed-note form, which retries after it is
     * filled, and no retries at once with the flag false.
     */
    private void setDigitarNFDescricaoLivre(boolean show) {
        geraNotaEntradaVeiculoParametros.setDigitarNFDescricaoLivre(show);
        if(show){
            solicitaNotaFiscal();
        } else {
            geraNotaEntradaVeiculo();
        }
    }

    private void solicitaValorVeiculo(String mensagem) {
        // The popup object is created once and reused for later prompts.
        if (valorVeiculoPopup == null) {
            valorVeiculoPopup = new ValorVeiculoPopup(this);
        }

        AlertDialog.Builder builder = valorVeiculoPopup.buildValorVeiculoPopup(this, mensagem);

        builder.setPositiveButton("Gerar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Copies the typed value into the request and retries the entry note.
                geraNotaEntradaVeiculoParametros.setValorVeiculo(valorVeiculoPopup.getValorVeiculo());
                geraNotaEntradaVeiculo();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Collects the number, series, transaction type and counter of a typed note; only when all
     * four are filled are they stored in the request and the note retried.
     */
    public void solicitaNotaFiscal() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View viewLayout = inflater.inflate(R.layout.valorizacao_os_nfdescrlivre_popup, null);
        builder.setView(viewLayout);
        final EditText edtNumeroNotaFiscal = (EditText) viewLayout.findViewById(R.id.etNumeroNotaFiscal);
        final EditText edtSerieNotaFiscal = (EditText) viewLayout.findViewById(R.id.etSerieNotaFiscal);

        final Spinner spTipoTransacao = (Spinner) viewLayout.findViewById(R.id.spinnerTipoTransacao);
        final EditText edtContador = (EditText) viewLayout.findViewById(R.id.etContador);

        // criação do Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listaTipoTransacao);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoTransacao.setAdapter(adapter);

        builder.setTitle(null);
        builder.setMessage("Preencha os dados da nota fiscal digitada.");
        builder.setCancelable(true);
        builder.setPositiveButton("Gerar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String numeroNotaFiscal = edtNumeroNotaFiscal.getText().toString();
                String serieNotaFiscal = edtSerieNotaFiscal.getText().toString();
                String tipoTransacao = (String) spTipoTransacao.getSelectedItem();
                String contador = edtContador.getText().toString();
                // getText().toString() yields an empty string for an empty field, so the length
                // checks catch blank input; for example, an empty series shows the warning and
                // sends nothing.
                if ((numeroNotaFiscal == null || numeroNotaFiscal.length() == 0) || (serieNotaFiscal == null || serieNotaFiscal.length() == 0) || (tipoTransacao == null || tipoTransacao.length() == 0) || (contador == null || contador.length() == 0)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(valorizacaoOsActivity);
                    alert.setTitle("Atenção!");
                    alert.setMessage("Preencha todos os dados da nota fiscal digitada.");
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK", null);
                    alert.show();
                } else {
                    // Number and counter are parsed with Integer.parseInt; text that is not an int
                    // throws NumberFormatException.
                    geraNotaEntradaVeiculoParametros.setNumeroNotaFiscal(Integer.parseInt(numeroNotaFiscal));
                    geraNotaEntradaVeiculoParametros.setSerieNotaFiscal(serieNotaFiscal);
                    geraNotaEntradaVeiculoParametros.setTipoTransacao(tipoTransacao);
                    geraNotaEntradaVeiculoParametros.setContador(Integer.parseInt(contador));
                    geraNotaEntradaVeiculo();
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Turns the server's transaction-type objects into a list of their names, in the order
     * received, for the typed-note spinner.
     */
    private void carregaTipoTransacao() {
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");

        compositeDisposable.add(faturamentoRepository.obterTiposTransacaoEntradaDescricaoLivre()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tiposTransacao -> {
                            listaTipoTransacao = new ArrayList<>();
                            for (int i = 0; i < tiposTransacao.size(); i++) {
                                listaTipoTransacao.add(tiposTransacao.get(i).getTipoTransacao());
                            }
                        },
                        erro -> {
                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(erro));
                        },
                        () -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }
                ));
    }
}
