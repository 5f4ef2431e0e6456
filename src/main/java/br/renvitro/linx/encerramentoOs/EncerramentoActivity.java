/*
 * Runs the closing of a service order (O.S.): it loads the order by number, fills the header and
 * hands the services to the EncerramentoReclamacoesFragment, which passes its adapter, pager and
 * tabs back through the definir* callbacks. Every server request goes through a PostTask whose
 * reply arrives in onTaskFinished, and each reply branch starts the next step. The emitir NF
 * action can chain up to five requests: IR/PCC payment conditions, payment confirmation (action
 * 1), fontes pagadoras, a popup choice, then encerrarOs or buscaPagamentoPayHub. The steps share
 * state through fields (carregarOsResposta, ordemServico, the launching intent's extras,
 * verificaPayhub, confirmarPagamento), so their order matters. The transaction swap, the token
 * request in chamarPayHub and the back press also feed into this chain.
 */
package br.renvitro.linx.encerramentoOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.renvitro.linx.util.webview.WebViewUtils;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.ApiLinxDMSDemo;
import br.linx.dmscore.model.payhub.inicializabalcao.DadosIdentificacaoAtendimento;
import br.linx.dmscore.repository.payhub.PayhubRepository;
import br.linx.dmscore.repositoryImp.payhub.PayhubRepositoryImpl;
import br.linx.dmscore.service.payhub.PayhubService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.RespostaServico;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.encerramentoOs.BuscarFontesPagadorasChamada;
import linx.lib.model.encerramentoOs.BuscarFontesPagadorasResposta;
import linx.lib.model.encerramentoOs.BuscarTransacoesChamada;
import linx.lib.model.encerramentoOs.BuscarTransacoesResposta;
import linx.lib.model.encerramentoOs.CarregarOsResposta;
import linx.lib.model.encerramentoOs.CondPagtoREINF;
import linx.lib.model.encerramentoOs.CondPagtoREINFChamada;
import linx.lib.model.encerramentoOs.CondPagtoREINFResposta;
import linx.lib.model.encerramentoOs.EncerrarOsChamada;
import linx.lib.model.encerramentoOs.FontePagadora;
import linx.lib.model.encerramentoOs.FormaPagamentoAcaoChamada;
import linx.lib.model.encerramentoOs.FormaPagamentoAcaoResposta;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.encerramentoOs.Transacao;
import linx.lib.model.encerramentoOs.TrocaTransacaoChamada;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.valorizacaoOs.CarregarOsChamada;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.model.valorizacaoOs.buscapagamentopayhub.BuscaPagamentoPayhubChamada;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.view.SlidingTabLayoutEncerramento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnPostTaskListener routes every PostTask started here to onTaskFinished, which
 * switches on Service.Operation. The two fragment listener interfaces let the reclamações fragment
 * and its page adapter register their views with this activity and read the loaded order back.
 */
public class EncerramentoActivity extends FragmentActivity implements OnPostTaskListener,
        EncerramentoReclamacoesFragment.EncerramentoReclamacoesListener,
        EncerramentoReclamacoesPageAdapter.ReclamacoesPageAdapterListener {

    /**
     * Progress texts passed to PostTask. The FORMA_PAGAMENTO_ACAO and TROCAR_TRANSACAO_OS requests
     * use the PostTask constructor without a message.
     */
    private static final String ENCERRANDO_OS_MSG = "Encerrando O.S...";
    private static final String CARREGANDO_TRANSACOES_MSG = "Carregando Transações...";
    private static final String CARREGANDO_FONTES_PAGADORAS_MSG = "Carregando Fontes Pagadoras...";
    private static final String CARREGANDO_OS_MSG = "Carregando O.S...";
    private static final String BUSCAR_CONDICAO_PAGTO_REINF_MSG = "Buscando condições de pagamento REINF...";
    private static final String BUSCA_PAGAMENTO_PAYHUB_OS_MSG = "Buscando pagamento ...";
    /**
     * Both popups, fontes pagadoras and transações, are sized through
     * PopupHandler.definirTamanhoPopup with these two values. The height is WRAP_CONTENT, so the
     * popup content decides it.
     */
    private static final int WIDTH_POPUP_FONTE_PAGADORA = 35;
    private static final int HEIGHT_POPUP_FONTE_PAGADORA = WindowManager.LayoutParams.WRAP_CONTENT;

    private FragmentManager fragManager;
    private BravosMobileApp ldmApp;
    /**
     * Set to true in onStart and to false in onStop. Nothing in this class reads it except
     * isActive.
     */
    private boolean active = false;

    private TextView tvNomeCliente;
    private TextView tvAnoFabModOs;
    private TextView tvVeiculo;
    private TextView tvStatusOs;
    private TextView tvDataOs;
    private TextView tvCodigOs;
    private TextView tvEnderecoClienteOs;
    private ViewPager viewPager;
    private SlidingTabLayoutEncerramento slidingTabLayoutEncerramento;
    /**
     * Assigned in onCreateOptionsMenu. setStatusEmitirNf dims its icon, so
     * validaCamposEncerramento can only run after the options menu exists.
     */
    private MenuItem itemEmitirNf;
    private RelativeLayout rlEncerramentoActivity;
    /**
     * Dim overlay made visible while a popup is open. Each popup's dismiss listener hides it
     * again.
     */
    private View vBackgroundDark;
    private PopupWindow popupFontePagadora;

    private MenuItem menuItem;

    /**
     * The loaded services. onTaskFinished clears and refills this list in place rather than
     * reassigning it, so a list handed over by definirListaServicoOs stays the same object across
     * reloads. Its size after a successful close decides between finishing and restarting the
     * screen.
     */
    private List<ServicoOs> listaServicoOs;

    /**
     * Set only from outside through setConfirmarPagamento. When true, emitir NF sends
     * enviarFormasPagamento(1) before the fontes pagadoras step, and a back press sends action 2.
     */
    private boolean confirmarPagamento;

    /**
     * activity, encerramentoOsActivity and listener are all assigned this in onCreate. They are
     * the context and callback passed to PostTask and the dialogs.
     */
    Activity activity;
    private Activity encerramentoOsActivity;
    private OnPostTaskListener listener;
    /**
     * Order header. carregarOs reads it from the intent extra, and each successful load replaces
     * it with the header from the reply. encerrarOs, trocaTransacao and the other request builders
     * read its code.
     */
    private OrdemServico ordemServico;
    /**
     * The launching intent, also used as mutable storage: pedirOs writes CodigoOs into it, and
     * each load writes OrdemServico back, so a restart through getIntent() skips the number
     * prompt.
     */
    private Intent intent;
    private Menu mOptionsMenu;
    /**
     * Replaced on each BUSCAR_TRANSACOES reply. The popup builder then inserts a "Selecione" entry
     * at index 0, so index 0 is never a real transaction.
     */
    private List<Transacao> transacoes;
    /**
     * Replaced on each BUSCAR_FONTES_PAGADORAS reply, and gets the same index-0 placeholder as
     * transacoes.
     */
    private List<FontePagadora> fontesPagadoras;
    private CarregarOsChamada carregarOsChamada;
    private RespostaLogin respostaLogin;
    /**
     * Null until the first CARREGAR_OS_ENCERRAR reply is parsed. The emitir NF routing, both
     * popups, the total getters and the franquia methods all read through it, so they need a
     * loaded order.
     */
    private CarregarOsResposta carregarOsResposta;
    /**
     * Set only when a BUSCAR_CONDICAO_PAGTO_REINF reply is OK. While it is null, the fontes
     * pagadoras popup falls back to a single placeholder item in each IR/PCC list.
     */
    private CondPagtoREINFResposta condPagtoREINFResposta;
    /**
     * One instance shared by every encerrarOs call. Each call overwrites all the fields it sends.
     */
    private EncerrarOsChamada encerrarOsChamada;
    private PostTask carregarOsTask;
    EncerramentoReclamacoesPageAdapter reclamacoesPageAdapter;
    PopupWindow popupTransacao;
    PayhubRepository payhubRepository;

    /**
     * Decides what the fontes pagadoras popup's send button does: true runs buscaPagamentoPayHub,
     * false runs encerrarOs. chamarBuscaPagamentoPayhub sets it to true; the emitir NF item and
     * every send reset it to false.
     */
    private boolean verificaPayhub = false;

    /**
     * Holds the token subscription started in chamarPayHub. onStop clears it, which disposes a
     * request still in flight, so the webview cannot open after the activity has stopped.
     */
    CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // In demo mode the repository is built on ApiLinxDMSDemo, otherwise on ApiLinxDMS. Both
        // use the same base URL preference and PayhubService interface, so chamarPayHub does not
        // branch on the mode.
        boolean isDemo = PreferenceHelper.isViewDemo(getApplicationContext());

        if (!isDemo) {
            ApiLinxDMS apiLinxDMS = new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true);
            payhubRepository = new PayhubRepositoryImpl(apiLinxDMS.createService(PayhubService.class));
        } else {
            ApiLinxDMSDemo apiLinxDMS = new ApiLinxDMSDemo(PreferenceHelper.getBaseUrl(this), "/LinxDms/", getApplicationContext(), true);
            payhubRepository = new PayhubRepositoryImpl(apiLinxDMS.createService(PayhubService.class));
        }
        compositeDisposable = new CompositeDisposable();

        encerramentoOsActivity = this;
        ldmApp = (BravosMobileApp) getApplication();
        fragManager = encerramentoOsActivity.getFragmentManager();

        listener = this;
        listaServicoOs = new ArrayList<>();

        activity = this;
        encerrarOsChamada = new EncerrarOsChamada();
        // setupViewsCabecalho calls setContentView, so it must come before
        // setupReclamacoesFragment, whose container lives in that layout.
        setupViewsCabecalho();
        setupActionBar();
        setupReclamacoesFragment();

        intent = getIntent();

        // The stored login reply supplies the user code and default branch for every request
        // below. It is parsed before the first carregarOs or pedirOs for that reason.
        ValidadeOperacao validadeOperacao = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        try {
            respostaLogin = new RespostaLogin(validadeOperacao.getDados());
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        // Opened without an order (from the dashboard), the user types the order's number.
        if(intent.hasExtra("OrdemServico")) {
            carregarOs();
        } else {
            pedirOs();
        }

        // SOFT_INPUT_ADJUST_PAN makes the soft keyboard pan the window to keep the focused field
        // visible instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void setupViewsCabecalho() {
        // Inflates the whole screen. Every findViewById in this class, including those in the
        // popup builders and exibirMensagemSemReclamacoes, depends on this layout.
        setContentView(R.layout.encerramento_os_activity);
        tvCodigOs = (TextView) findViewById(R.id.tvCodigoOs);
        tvDataOs = (TextView) findViewById(R.id.tvDataOs);
        tvStatusOs = (TextView) findViewById(R.id.tvStatusOs);
        tvVeiculo = (TextView) findViewById(R.id.tvVeiculoOs);
        tvAnoFabModOs = (TextView) findViewById(R.id.tvAnoFabModOs);
        tvNomeCliente = (TextView) findViewById(R.id.tvClienteOs);
        tvEnderecoClienteOs = (TextView) findViewById(R.id.tvEnderecoClienteOs);
        rlEncerramentoActivity = (RelativeLayout) findViewById(R.id.ll_encerramento_activity);
        vBackgroundDark = findViewById(R.id.v_encerramento_os_background_dark);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // Uses the platform action bar with home shown as up. The title reads "DEMO" in demo mode.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(PreferenceHelper.isViewDemo(getApplicationContext()) ? "DEMO" : "Encerramento O.S.");
    }

    private void setupReclamacoesFragment() {
        // The commit is asynchronous, so reclamacoesPageAdapter, viewPager and
        // slidingTabLayoutEncerramento stay null until the fragment calls the definir* methods.
        // Code that uses them runs from later replies or user actions.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_valorizacao_reclamacoes_content, new EncerramentoReclamacoesFragment());
        ft.commit();
    }

    /**
     * Asks the number of the order to close; the reply's header then becomes the OrdemServico extra.
     */
    private void pedirOs() {
        final EditText etCodigoOs = new EditText(this);
        etCodigoOs.setId(R.id.et_encerramento_dialogo);
        // A numeric keyboard only. The dialog does not check the text, so an empty field sends an
        // empty code to carregarOs.
        etCodigoOs.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this).setTitle("Encerramento de O.S.").setMessage("Número da O.S.:").setView(etCodigoOs)
                .setCancelable(false)
                .setPositiveButton("Carregar", (dialog, which) -> {
                    // Stored as CodigoOs because carregarOs uses it only while no OrdemServico
                    // extra exists.
                    intent.putExtra("CodigoOs", etCodigoOs.getText().toString());
                    carregarOs();
                })
                .setNegativeButton("Cancelar", (dialog, which) -> finish())
                .show();
    }

    /**
     * Reads the OrdemServico extra on every call (before the first load, the number typed in
     * pedirOs). It runs again after a transaction swap and after
     * a Payhub payment search, to refresh the screen.
     */
    public void carregarOs(){
        ordemServico = intent.getParcelableExtra("OrdemServico");
        carregarOsChamada = new CarregarOsChamada();
        // After the first successful load the OrdemServico extra is present, so its code wins and
        // CodigoOs is ignored from then on.
        carregarOsChamada.setCodigoOs(ordemServico != null ? ordemServico.getCodigoOs() : intent.getStringExtra("CodigoOs"));
        // Branch from RENVITROMobile.getFilial(). enviarFormasPagamento instead sends
        // respostaLogin.getFilialPadrao(), and trocaTransacao sends RENVITROMobile.FilialOnline.
        carregarOsChamada.setFilial(RENVITROMobile.getFilial());
        carregarOsChamada.setUsuario(respostaLogin.getUsuario().getCodigoUsuario());

        try {
            carregarOsTask = new PostTask(encerramentoOsActivity, listener, carregarOsChamada.toJson().toString(), Service.Operation.CARREGAR_OS_ENCERRAR, CARREGANDO_OS_MSG);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        // The reply is handled in the CARREGAR_OS_ENCERRAR case of onTaskFinished.
        carregarOsTask.execute();
    }

    /**
     * Sends a payment-forms action for the selected service: onTaskFinished treats 1 as a
     * confirmation and 2 as a cancellation. The user code goes through Integer.parseInt, so a
     * non-numeric code throws NumberFormatException, which is not caught here. The reply is
     * matched to its action through itemAtualizado in the FORMA_PAGAMENTO_ACAO case.
     */
    private void enviarFormasPagamento(int acao) {
        FormaPagamentoAcaoChamada formaPagamentoAcaoChamada = new FormaPagamentoAcaoChamada();
        formaPagamentoAcaoChamada.setFilial(respostaLogin.getFilialPadrao());
        formaPagamentoAcaoChamada.setCodigoOs(ordemServico.getCodigoOs());
        formaPagamentoAcaoChamada.setUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
        formaPagamentoAcaoChamada.setTipoServico(reclamacoesPageAdapter.getServicoSelecionado().getTipoServico());
        formaPagamentoAcaoChamada.setAcao(acao);
        formaPagamentoAcaoChamada.setFranquiaChecked(reclamacoesPageAdapter.getServicoSelecionado().isFranquiaChecked());
        try {
            new PostTask(activity, this, formaPagamentoAcaoChamada.toJson().toString(), Service.Operation.FORMA_PAGAMENTO_ACAO).execute();
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Sends the IR and PCC payment-code lists of the loaded order, so carregarOsResposta must be
     * set. The reply stores condPagtoREINFResposta, then goes on to the payment confirmation or
     * the fontes pagadoras search.
     */
    private void buscaCondPagtoREINF() {
        CondPagtoREINFChamada condPagtoREINFChamada = new CondPagtoREINFChamada();
        condPagtoREINFChamada.setFilial(RENVITROMobile.getFilial());
        condPagtoREINFChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        condPagtoREINFChamada.setCodigosPagtoIRReinf(carregarOsResposta.getOrdemServicoDetalhada().getCodigosPagtoIRReinf());
        condPagtoREINFChamada.setCodigosPagtoPCCReinf(carregarOsResposta.getOrdemServicoDetalhada().getCodigosPagtoPCCReinf());
        try {
            new PostTask(activity, listener, condPagtoREINFChamada.toJson().toString(), Service.Operation.BUSCAR_CONDICAO_PAGTO_REINF, BUSCAR_CONDICAO_PAGTO_REINF_MSG).execute();
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Final step of the emitir NF chain, called only from the fontes pagadoras popup. Empty
     * codigoPagtoIr or codigoPagtoPcc means nothing was chosen, or the order has no IR/PCC totals.
     * The reply is handled in the ENCERRAR_OS case.
     */
    private void encerrarOs(String fontePagadora, String codigoPagtoIr, String codigoPagtoPcc) {
        encerrarOsChamada.setFilial(RENVITROMobile.getFilial());
        encerrarOsChamada.setCodigoOs(ordemServico.getCodigoOs());
        encerrarOsChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        encerrarOsChamada.setFontePagadora(fontePagadora);
        encerrarOsChamada.setTipoServico(reclamacoesPageAdapter.getServicoSelecionado().getTipoServico());
        encerrarOsChamada.setFranquiaChecked(reclamacoesPageAdapter.getServicoSelecionado().isFranquiaChecked());
        encerrarOsChamada.setCodigoPagtoIRReinf(codigoPagtoIr);
        encerrarOsChamada.setCodigoPagtoPCCReinf(codigoPagtoPcc);
        try {
            new PostTask(this, this, encerrarOsChamada.toJson().toString(), Service.Operation.ENCERRAR_OS, ENCERRANDO_OS_MSG).execute();
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Takes the same fields as encerrarOs but sends the BUSCA_PAGAMENTO_PAYHUB operation. Its
     * reply reloads the order instead of finishing the screen.
     */
    private void buscaPagamentoPayHub(String fontePagadora, String codigoPagtoIr, String codigoPagtoPcc) {
        BuscaPagamentoPayhubChamada buscaPagamentoPayhubChamada = new BuscaPagamentoPayhubChamada();
        buscaPagamentoPayhubChamada.setFilial(RENVITROMobile.getFilial());
        buscaPagamentoPayhubChamada.setCodigoOs(ordemServico.getCodigoOs());
        buscaPagamentoPayhubChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        buscaPagamentoPayhubChamada.setFontePagadora(fontePagadora);
        buscaPagamentoPayhubChamada.setTipoServico(reclamacoesPageAdapter.getServicoSelecionado().getTipoServico());
        buscaPagamentoPayhubChamada.setFranquiaChecked(reclamacoesPageAdapter.getServicoSelecionado().isFranquiaChecked());
        buscaPagamentoPayhubChamada.setCodigoPagtoIRReinf(codigoPagtoIr);
        buscaPagamentoPayhubChamada.setCodigoPagtoPCCReinf(codigoPagtoPcc);
        try {
            new PostTask(this, this, buscaPagamentoPayhubChamada.toJson().toString(), Service.Operation.BUSCA_PAGAMENTO_PAYHUB, BUSCA_PAGAMENTO_PAYHUB_OS_MSG).execute();
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Builds and shows the fontes pagadoras popup from the fontesPagadoras just received. It runs
     * only from the BUSCAR_FONTES_PAGADORAS reply, so the list is set by then.
     */
    private void buildPopupFontePagadora() {
        LinearLayout layRot = (LinearLayout) findViewById(R.id.rl_encerramento_os_fonte_pagadora);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layoutPopUp = inflater.inflate(R.layout.encerramento_os_fonte_pagadora_popup, layRot);
        popupFontePagadora = new PopupWindow(activity);
        popupFontePagadora.setContentView(layoutPopUp);
        popupFontePagadora.setFocusable(true);
        // Gives the popup a non-null background. On older Android versions a PopupWindow needs one
        // before a touch outside or the back key can dismiss it.
        popupFontePagadora.setBackgroundDrawable(new BitmapDrawable());
        popupFontePagadora.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupFontePagadora.showAtLocation(layoutPopUp, Gravity.CENTER, 0, 0);

        // Only on Android N (API 24), the popup is moved after its first layout. It is centred
        // horizontally: x = half the screen layout width minus half the popup width, so 1080 and
        // 600 give 540 - 300 = 240. y is set to half the layout height. The listener removes
        // itself, so this runs once.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            layoutPopUp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutPopUp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int larguraReal = layoutPopUp.getMeasuredWidth();
                    float xError = ((rlEncerramentoActivity.getWidth() / 2) - (larguraReal / 2));
                    float yError = ((rlEncerramentoActivity.getHeight() / 2));

                    popupFontePagadora.update((int) xError, (int) yError, larguraReal, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            });
        }

        // Any dismissal, whether by the send button or a touch outside, clears the dim overlay.
        popupFontePagadora.setOnDismissListener(() -> {
            hideBackgroundDark();
        });

        showBackgroundDark();

        // The size is applied after showAtLocation, with the same constants used by the
        // transaction popup.
        PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_FONTE_PAGADORA, HEIGHT_POPUP_FONTE_PAGADORA, popupFontePagadora);

        buildPopupFontePagadoraView(layoutPopUp);
    }

    private void buildPopupFontePagadoraView(View layoutPopUp) {
        FontePagadora fontePagadoraDefault = new FontePagadora();
        fontePagadoraDefault.setCodigo("0");
        fontePagadoraDefault.setDescricao("Selecione");

        // The placeholder with code "0" goes in at index 0. Because fontesPagadoras is replaced on
        // every reply, each popup gets exactly one placeholder, and position 0 means nothing
        // chosen.
        fontesPagadoras.add(0, fontePagadoraDefault);
        FontesPagadorasAdapter fontesPagadorasAdapter = new FontesPagadorasAdapter(activity, fontesPagadoras);
        final Spinner spFontePagadora = (Spinner) layoutPopUp.findViewById(R.id.sp_encerramento_os_fonte_pagadora);
        spFontePagadora.setAdapter(fontesPagadorasAdapter);

        List<CondPagtoREINF> condPagtoIR = new ArrayList<>();
        List<CondPagtoREINF> condPagtoPCC = new ArrayList<>();
        CondPagtoREINF codPagamentoIR = new CondPagtoREINF();
        codPagamentoIR.setCodRendimento(0);
        codPagamentoIR.setDescCodigo("Selecione");
        codPagamentoIR.setClassifRend("");
        codPagamentoIR.setBeneficiarioPf("");
        codPagamentoIR.setBeneficiarioPj("");
        // With a conditions reply, the spinners use its IR and PCC lists. Without one, each list
        // holds only the shared placeholder object.
        if(condPagtoREINFResposta != null){
            condPagtoIR = condPagtoREINFResposta.getCondPagtoIR();
            condPagtoPCC = condPagtoREINFResposta.getCondPagtoPCC();
        }else {
            condPagtoIR.add(codPagamentoIR);
            condPagtoPCC.add(codPagamentoIR);
        }

        CondPagtoREINFAdapter condPagtoIRAdapter = new CondPagtoREINFAdapter(activity, condPagtoIR);
        CondPagtoREINFAdapter condPagtoPCCAdapter = new CondPagtoREINFAdapter(activity, condPagtoPCC);

        final Spinner spPagamentoIR = (Spinner) layoutPopUp.findViewById(R.id.sp_pagamento_ir_reinf);
        final Spinner spPagamentoPCC = (Spinner) layoutPopUp.findViewById(R.id.sp_pagamento_pcc_reinf);

        // The IR and PCC rows are made visible only when either total is above zero. Each list
        // then gets the placeholder at index 0, so spinner position 0 again means nothing chosen.
        if (carregarOsResposta.getOrdemServicoDetalhada().getValorTotalIR() > 0.00 || carregarOsResposta.getOrdemServicoDetalhada().getValorTotalPCC() > 0.00) {
            condPagtoIR.add(0, codPagamentoIR);

            spPagamentoIR.setAdapter(condPagtoIRAdapter);

            LinearLayout llIR = (LinearLayout) layoutPopUp.findViewById(R.id.ll_pagamento_ir_reinf);
            TextView tvIR = (TextView) layoutPopUp.findViewById(R.id.tv_ir);
            RelativeLayout rlIR = (RelativeLayout) layoutPopUp.findViewById(R.id.rl_pagamento_ir_reinf_spinner);
            llIR.setVisibility(View.VISIBLE);
            rlIR.setVisibility(View.VISIBLE);
            tvIR.setVisibility(View.VISIBLE);
            spPagamentoIR.setVisibility(View.VISIBLE);

            condPagtoPCC.add(0, codPagamentoIR);

            spPagamentoPCC.setAdapter(condPagtoPCCAdapter);

            LinearLayout llPcc = (LinearLayout) layoutPopUp.findViewById(R.id.ll_pagamento_pcc_reinf);
            TextView tvPcc = (TextView) layoutPopUp.findViewById(R.id.tv_pcc);
            RelativeLayout rlPcc = (RelativeLayout) layoutPopUp.findViewById(R.id.rl_pagamento_pcc_reinf_spinner);
            llPcc.setVisibility(View.VISIBLE);
            rlPcc.setVisibility(View.VISIBLE);
            tvPcc.setVisibility(View.VISIBLE);
            spPagamentoPCC.setVisibility(View.VISIBLE);

        }

        final CondPagtoREINFAdapter finalCondPagtoIRAdapter = condPagtoIRAdapter;
        final CondPagtoREINFAdapter finalCondPagtoPCCAdapter = condPagtoPCCAdapter;

        LinearLayout llEnviar = (LinearLayout) layoutPopUp.findViewById(R.id.ll_enviar);
        llEnviar.setOnClickListener(v -> {

            // Position 0 is the "Selecione" placeholder, so only a real source lets the send go
            // through; otherwise an alert asks for one.
            if (spFontePagadora.getSelectedItemPosition() > 0) {
                FontePagadora fontePagadora = (FontePagadora) fontesPagadorasAdapter.getItem(spFontePagadora.getSelectedItemPosition());
                String codigoIr = "";
                String codigoPcc = "";

                // Same total test as when the spinners were shown, so the spinners are read only
                // when they are visible. A position above 0 sends that item's codRendimento as
                // text, for example 2 -> "2". Position 0 sends "".
                if (carregarOsResposta.getOrdemServicoDetalhada().getValorTotalIR() > 0.00 || carregarOsResposta.getOrdemServicoDetalhada().getValorTotalPCC() > 0.00) {
                    CondPagtoREINF codPagIR = (CondPagtoREINF) finalCondPagtoIRAdapter.getItem(spPagamentoIR.getSelectedItemPosition());
                    CondPagtoREINF codPagPCC = (CondPagtoREINF) finalCondPagtoPCCAdapter.getItem(spPagamentoPCC.getSelectedItemPosition());
                    codigoIr = spPagamentoIR.getSelectedItemPosition() > 0 ? codPagIR.getCodRendimento().toString() : "";
                    codigoPcc = spPagamentoPCC.getSelectedItemPosition() > 0 ? codPagPCC.getCodRendimento().toString() : "";
                }

                if (verificaPayhub) {
                    buscaPagamentoPayHub(String.valueOf(fontePagadora.getCodigo()), codigoIr, codigoPcc);
                } else {
                    encerrarOs(String.valueOf(fontePagadora.getCodigo()), codigoIr, codigoPcc);
                }

                // Reset after each send, so the next emitir NF use closes the order unless
                // chamarBuscaPagamentoPayhub sets the flag again.
                verificaPayhub = false;

                // Dismissing also fires the dismiss listener, which hides the dim overlay.
                popupFontePagadora.dismiss();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("Atenção")
                        .setMessage("Selecione um tipo de cliente (fonte pagadora)!")
                        .setCancelable(true)
                        .setNeutralButton("Ok", (dialog, which) -> dialog.dismiss()).show();
            }
        });
    }

    /**
     * Same construction as buildPopupFontePagadora, over the transações list, using the same size
     * constants. It runs only from the BUSCAR_TRANSACOES reply.
     */
    private void buildPopupTransacao() {
        RelativeLayout layRot = (RelativeLayout) findViewById(R.id.rl_encerramento_os_transacoes);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layoutPopUp = inflater.inflate(R.layout.encerramento_os_transacoes_popup, layRot);
        popupTransacao = new PopupWindow(activity);
        popupTransacao.setContentView(layoutPopUp);
        popupTransacao.setFocusable(true);
        popupTransacao.setBackgroundDrawable(new BitmapDrawable());
        popupTransacao.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupTransacao.showAtLocation(layoutPopUp, Gravity.CENTER, 0, 0);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            layoutPopUp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutPopUp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int larguraReal = layoutPopUp.getMeasuredWidth();
                    float xError = ((rlEncerramentoActivity.getWidth() / 2) - (larguraReal / 2));
                    float yError = ((rlEncerramentoActivity.getHeight() / 2));

                    popupTransacao.update((int) xError, (int) yError, larguraReal, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            });
        }

        popupTransacao.setOnDismissListener(() -> {
            hideBackgroundDark();
        });

        showBackgroundDark();

        PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_FONTE_PAGADORA, HEIGHT_POPUP_FONTE_PAGADORA, popupTransacao);

        buildPopupTransacaoView(layoutPopUp);
    }

    private void buildPopupTransacaoView(View layoutPopUp) {
        Transacao transacaoDefault = new Transacao();
        transacaoDefault.setCodigo("0");
        transacaoDefault.setDescricao("Selecione");

        // Placeholder with code "0" at index 0, so position 0 means no transaction chosen.
        transacoes.add(0, transacaoDefault);

        TransacoesAdapter transacoesAdapter = new TransacoesAdapter(activity, transacoes);
        final Spinner spTransacao = (Spinner) layoutPopUp.findViewById(R.id.sp_encerramento_os_transacoes);
        spTransacao.setAdapter(transacoesAdapter);

        // Preselects the selected service's current transaction. A null codTransacao is compared
        // as "0" and matches the placeholder. For example, code "12" sitting at list index 3 gives
        // setSelection(3). If several entries match, the last one stays selected.
        int posicao = 0;
        for (Transacao transacao : transacoes) {
            if (transacao.getCodigo().equals(reclamacoesPageAdapter.getServicoSelecionado().getCodTransacao() != null ? reclamacoesPageAdapter.getServicoSelecionado().getCodTransacao() : "0")) {
                spTransacao.setSelection(posicao);
            }
            posicao++;
        }

        LinearLayout llEnviar = (LinearLayout) layoutPopUp.findViewById(R.id.ll_enviar);
        llEnviar.setOnClickListener(v -> {
            // Only a real transaction, not the placeholder, opens the recalculation confirmation.
            if (spTransacao.getSelectedItemPosition() > 0) {
                Transacao transacao = (Transacao) transacoesAdapter.getItem(spTransacao.getSelectedItemPosition());

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Atenção");
                builder.setMessage("Valorizar os itens considerando o tipo de valorização definido na transação? (todos os itens serão recalculados)");
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service's codTransacao changes locally before the server answers. In
                        // demo mode that local change and a success message are all that happens.
                        reclamacoesPageAdapter.getServicoSelecionado().setCodTransacao(String.valueOf(transacao.getCodigo()));

                        if (!PreferenceHelper.isViewDemo(activity)) {
                            // The TROCAR_TRANSACAO_OS reply reloads the order whether or not the
                            // swap succeeded.
                            trocaTransacao(transacao);
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setTitle("Atenção")
                                    .setMessage("Transação trocada com sucesso!")
                                    .setCancelable(true)
                                    .setNeutralButton("Ok", (dialog2, which2) -> dialog2.dismiss()).show();
                        }

                        popupTransacao.dismiss();
                        // Re-evaluates the emitir NF icon at once, using the local codTransacao
                        // just set and without waiting for the swap reply.
                        validaCamposEncerramento();
                    }
                });
                // "Não" closes the transaction popup as well, leaving the service unchanged.
                builder.setNegativeButton("Não", (dialog, which) -> popupTransacao.dismiss());
                AlertDialog dialog = builder.create();
                dialog.show();

            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("Atenção")
                        .setMessage("Selecione uma transação!")
                        .setCancelable(true)
                        .setNeutralButton("Ok", (dialog, which) -> dialog.dismiss()).show();
            }
        });
    }

    /**
     * Asks the server to move the selected service to another transaction. It sends
     * RENVITROMobile.FilialOnline rather than getFilial(), and the reply goes to the
     * TROCAR_TRANSACAO_OS case.
     */
    final void trocaTransacao(Transacao transacao) {
        TrocaTransacaoChamada trocaTransacaoChamada = new TrocaTransacaoChamada();
        ServicoOs servicoSelecionado = reclamacoesPageAdapter.getServicoSelecionado();
        trocaTransacaoChamada.setFilial(RENVITROMobile.FilialOnline);
        trocaTransacaoChamada.setTipoServico(servicoSelecionado.getTipoServico());
        trocaTransacaoChamada.setCodigoTransacao(transacao.getCodigo());
        trocaTransacaoChamada.setCodigoOS(ordemServico.getCodigoOs());
        trocaTransacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        try {
            new PostTask(activity, listener, trocaTransacaoChamada.toJson().toString(), Service.Operation.TROCAR_TRANSACAO_OS).execute();
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    @Override
    public void onTaskFinished(String result, Object itemAtualizado, Service.Operation operation, boolean lastExecSucceed) {
        // A failed execution returns here without any message from this method.
        if (!lastExecSucceed)
            return;

        if (result != null) {
            switch (operation) {
                case CARREGAR_OS_ENCERRAR:
                    try {
                        JSONObject ordemServicoJson = new JSONObject(result);
                        carregarOsResposta = new CarregarOsResposta(ordemServicoJson);
                        // erro 0 means success. Any other value is shown through ServiceException,
                        // and the screen keeps its previous content.
                        int erro = carregarOsResposta.getResposta().getErro();
                        if (erro == 0) {
                            // Verificar se a OS ja foi enviada ao frente de caixa
                            if (carregarOsResposta.isEnviadoCaixa()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Atenção")
                                        .setMessage("Ordem de serviço já enviada para o frente de caixa.")
                                        .setCancelable(true)
                                        .setNeutralButton("Ok", (dialogInterface, i) -> finish())
                                        .show();

                                // Returning leaves the header and tabs unfilled. The dialog's Ok
                                // button finishes the activity.
                                return;
                            }

                            // The reply's header (with the current status) is what the screen
                            // shows and what later reloads, and a restart, read.
                            ordemServico = carregarOsResposta.getOrdemServico();
                            intent.putExtra("OrdemServico", ordemServico);

                            // Refills in place so the list object shared with the fragment is
                            // kept.
                            listaServicoOs.clear();
                            listaServicoOs.addAll(carregarOsResposta.getOrdemServicoDetalhada().getListaServicoOs());

                            // A non-empty list refreshes the adapter and rebinds the tabs to the
                            // pager so the tab titles follow the new pages. An empty list replaces
                            // the fragment's views with the no-reclamações layout.
                            if (!listaServicoOs.isEmpty()) {
                                reclamacoesPageAdapter.notifyDataSetChanged();
                                slidingTabLayoutEncerramento.setViewPager(this.viewPager);
                            } else {
                                exibirMensagemSemReclamacoes();
                            }

                            // Runs after ordemServico and carregarOsResposta are both set, because
                            // setupViewValues reads both.
                            setupViewValues();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(carregarOsResposta.getResposta()));
                        }
                    } catch (Exception e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    break;
                case BUSCAR_TRANSACOES:
                    try {
                        JSONObject transacoesJson = new JSONObject(result);
                        BuscarTransacoesResposta buscarTransacoesResposta = new BuscarTransacoesResposta(transacoesJson);
                        // The popup is built only after the list arrives. chamarTransacoesTask has
                        // no other effect.
                        transacoes = buscarTransacoesResposta.getTransacoes();

                        buildPopupTransacao();
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case BUSCAR_FONTES_PAGADORAS:
                    try {
                        JSONObject fontesPagadorasJson = new JSONObject(result);
                        BuscarFontesPagadorasResposta buscarFontesPagadorasResposta = new BuscarFontesPagadorasResposta(fontesPagadorasJson);
                        // The popup shown next lets the user choose between closing the order and
                        // searching the payment, as verificaPayhub decides.
                        fontesPagadoras = buscarFontesPagadorasResposta.getFontesPagadoras();

                        buildPopupFontePagadora();
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case TROCAR_TRANSACAO_OS:
                    try {
                        JSONObject objectJson = new JSONObject(result);
                        JSONObject respostaJson = objectJson.getJSONObject("Resposta");
                        RespostaServico respostaServico = new RespostaServico(respostaJson);
                        // A successful swap reloads the O.S. A non-OK answer shows the error and
                        // also reloads the O.S., so the service's transaction matches the server.
                        if (respostaServico.getResposta().isOk()) {
                            carregarOs();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(respostaServico.getResposta()));
                            carregarOs();
                        }

                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case BUSCAR_CONDICAO_PAGTO_REINF:
                    try {
                        JSONObject objectJson = new JSONObject(result);
                        JSONObject respostaJson = objectJson.getJSONObject("Resposta");
                        RespostaServico respostaServico = new RespostaServico(respostaJson);
                        if (respostaServico.getResposta().isOk()) {
                            // Parses the whole reply again into CondPagtoREINFResposta, which the
                            // fontes pagadoras popup reads.
                            condPagtoREINFResposta = new CondPagtoREINFResposta(new JSONObject(result));
                            // Chain example with an IR total above zero and confirmarPagamento
                            // true: this reply sends action 1, its FORMA_PAGAMENTO_ACAO reply
                            // calls chamarFontesPagadorasTask, and that reply opens the popup.
                            if (isConfirmarPagamento()) {
                                enviarFormasPagamento(1);
                            } else {
                                chamarFontesPagadorasTask();
                            }
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(respostaServico.getResposta()));
                        }

                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case ENCERRAR_OS:
                    try {
                        // When possuiAlerta returns true, this case stops, with no result set and
                        // no success dialog.
                        if (AlertaResponseUtil.possuiAlerta(this, result, null))
                            return;

                        JSONObject objectJson = new JSONObject(result);
                        JSONObject respostaJson = objectJson.getJSONObject("Resposta");
                        RespostaServico respostaServico = new RespostaServico(respostaJson);
                        if (respostaServico.getResposta().isOk()) {
                            // The result carries the header of the last load, for whichever
                            // activity started this one.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("OrdemServico", ordemServico);
                            returnIntent.putExtra("OrdemServico", ordemServico);
                            setResult(RESULT_OK, returnIntent);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Itens da O.S. encerrados com sucesso!")
                                    .setCancelable(false);
                            builder.setPositiveButton("Ok", (dialog, id) -> {
                                // With at most one service, the screen closes. With more, the same
                                // intent restarts it. That intent already holds OrdemServico, so
                                // the new instance reloads the order without asking for the
                                // number.
                                if (listaServicoOs.size() <= 1) {
                                    finish();
                                } else {
                                    Intent it = getIntent();
                                    finish();
                                    startActivity(it);
                                }
                            });

                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(respostaServico.getResposta()));
                        }
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case BUSCA_PAGAMENTO_PAYHUB:
                    try {
                        // An alert skips the success message but still falls through to the
                        // reload. A non-OK Resposta shows the error and returns with no reload. An
                        // OK Resposta shows the message and reloads.
                        if (!AlertaResponseUtil.possuiAlerta(this, result, null)) {
                            JSONObject objectJson = new JSONObject(result);
                            JSONObject respostaJson = objectJson.getJSONObject("Resposta");
                            RespostaServico respostaServico = new RespostaServico(respostaJson);
                            if (!respostaServico.getResposta().isOk()) {
                                ErrorHandler.handle(fragManager, new ServiceException(respostaServico.getResposta()));
                                return;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Busca de pagamento realizada com sucesso!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", null).show();
                        }
                        carregarOs();
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case FORMA_PAGAMENTO_ACAO:
                    try {
                        if (AlertaResponseUtil.possuiAlerta(this, result, null))
                            return;

                        // itemAtualizado is parsed as this request's JSON, which is how the reply
                        // learns which action was sent.
                        FormaPagamentoAcaoChamada formaPagamentoAcaoChamada = new FormaPagamentoAcaoChamada(new JSONObject((String) itemAtualizado));
                        FormaPagamentoAcaoResposta formaPagamentoAcaoResposta = new FormaPagamentoAcaoResposta(new JSONObject(result));
                        if (formaPagamentoAcaoResposta.getResposta().isOk()) {
                            // Ação 1 confirma as formas de pagamento, 2 cancela as formas de pagamento
                            if (formaPagamentoAcaoChamada.getAcao() == 2) {
                                // Action 2 is sent by onBackPressed, so nothing else follows it.
                                return;
                            }
                            // After action 1 is confirmed, the chain goes on to the fontes
                            // pagadoras search and its popup.
                            chamarFontesPagadorasTask();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(formaPagamentoAcaoResposta.getResposta()));
                        }
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                default:
                    break;
            }
        } else {
            ErrorHandler.handle(fragManager, new Exception("Sem reposta do servidor."));
        }
    }

    private void exibirMensagemSemReclamacoes() {
        // The same container that holds the reclamações fragment is emptied and given the
        // no-reclamações layout, attached directly.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_valorizacao_reclamacoes_content);
        frameLayout.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.valorizacao_os_sem_reclamacoes, frameLayout, true);
    }

    private void setupViewValues() {
        tvCodigOs.setText(ordemServico.getCodigoOs());
        // "A" shows ABERTA. Any other status shows ENCERRADA.
        tvStatusOs.setText(ordemServico.getStatus().equals("A") ? "ABERTA" : "ENCERRADA");
        tvVeiculo.setText(ordemServico.getVeiculo());
        tvDataOs.setText(carregarOsResposta.getOrdemServicoDetalhada().getDataEmissao());
        tvAnoFabModOs.setText(ordemServico.getAnoFabricacaoModelo());
        // Client name and phone are joined with one space.
        tvNomeCliente.setText(ordemServico.getNomeCliente() + " " + carregarOsResposta.getOrdemServicoDetalhada().getTelefoneCliente());
        tvEnderecoClienteOs.setText(carregarOsResposta.getOrdemServicoDetalhada().getEnderecoCliente());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_encerramento_os_activity, menu);
        // Both items are kept for later: menuItem for the notification calls, itemEmitirNf for the
        // icon alpha.
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        itemEmitirNf = menu.findItem(R.id.emitir_nf_actbar);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Runs each time the menu is prepared, so the notification item is refreshed from the
            // local database before it is shown.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /*
        Valida campos obrigatórios para procedimento de encerramento:
            > Cliente de faturamento
            > Cliente de Nota Fiscal
            > Pelo menos uma forma de pagamento
            > Uma transação
        */
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.emitir_nf_actbar:
                // Cleared so the fontes pagadoras popup closes the order instead of searching a
                // payment.
                verificaPayhub = false;
                // validaCampos becomes true as soon as one check fails, and mensagem collects one
                // line per missing field.
                boolean validaCampos = false;
                String mensagem = "";

                if (reclamacoesPageAdapter.getServicoSelecionado().getClienteNf() == null) {
                    validaCampos = true;
                    mensagem += "\n- Selecione um cliente para emissão de N.F.";
                }
                if (reclamacoesPageAdapter.getServicoSelecionado().getClienteFaturamento() == null) {
                    validaCampos = true;
                    mensagem += "\n- Selecione um cliente para faturamento.";
                }
                // A null list and an empty list both count as no payment form.
                if (reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento() == null ||
                        reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento() != null &&
                                reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento().size() == 0) {
                    validaCampos = true;
                    mensagem += "\n- Selecione uma forma de pagamento.";
                }
                if (reclamacoesPageAdapter.getServicoSelecionado().getCodTransacao() == null) {
                    validaCampos = true;
                    mensagem += "\n- Selecione uma transação.";
                }
                if (!validaCampos) {
                    // Routing order: any IR or PCC total goes first to the conditions search,
                    // whose reply then picks confirmation or fontes. Otherwise confirmarPagamento
                    // sends action 1, and the last option goes straight to fontes. For example, IR
                    // 0 and PCC 15.5 take the conditions path.
                    if (carregarOsResposta.getOrdemServicoDetalhada().getValorTotalIR() > 0.00 || carregarOsResposta.getOrdemServicoDetalhada().getValorTotalPCC() > 0.00) {
                        buscaCondPagtoREINF();
                    } else if (isConfirmarPagamento()) {
                        enviarFormasPagamento(1);
                    } else {
                        chamarFontesPagadorasTask();
                    }
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle("Atenção")
                            .setMessage(mensagem)
                            .setCancelable(true)
                            .setNeutralButton("Ok", (dialog, which) -> {
                                dialog.dismiss();
                            }).show();
                }
                return true;
            case R.id.notificacoes_actbar:
                try {
                    // Marks the stored notifications as read and updates the item shown in the
                    // action bar.
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                return true;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Ajuda do Encerramento de O.S.");
                return true;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), encerramentoOsActivity, false);
                // Records this class as the caller of the configuration screen.
                ConfiguracaoActivity.setChamador(getClass().getName());
                return true;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), encerramentoOsActivity);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Offers two actions: opening the token-based web page through chamarPayHub, or the payment
     * search through chamarBuscaPagamentoPayhub. The dialog cannot be cancelled, so one of the two
     * always runs.
     */
    public void payhubBtnClick() {
        new AlertDialog.Builder(activity)
                .setMessage("Payhub")
                .setPositiveButton("Abrir Payhub", (dialog, which) -> {
                    chamarPayHub();
                })
                .setNegativeButton("Buscar pagamento Payhub", (dialog, which) -> {
                    chamarBuscaPagamentoPayhub();
                })
                .setCancelable(false)
                .show();
    }

    public void chamarBuscaPagamentoPayhub() {
        // Set before the checks. Even when a check fails the flag stays true until the next emitir
        // NF use or popup send.
        verificaPayhub = true;
        // Same checks as emitir NF except payment forms, which this path does not require.
        boolean validaCampos = false;
        String mensagem = "";
        String clientNf = reclamacoesPageAdapter.getServicoSelecionado().getClienteNf();
        if (clientNf == null) {
            validaCampos = true;
            mensagem += "\n- Selecione um cliente(cliente N.F.)";
        }
        if (reclamacoesPageAdapter.getServicoSelecionado().getClienteFaturamento() == null) {
            validaCampos = true;
            mensagem += "\n- Selecione um cliente para faturamento.";
        }
        if (reclamacoesPageAdapter.getServicoSelecionado().getCodTransacao() == null) {
            validaCampos = true;
            mensagem += "\n- Selecione uma transação.";
        }
        if (!validaCampos) {
            // With IR or PCC totals, the conditions reply still tests isConfirmarPagamento, so
            // action 1 can run on this path too before the popup opens.
            if (carregarOsResposta.getOrdemServicoDetalhada().getValorTotalIR() > 0.00 || carregarOsResposta.getOrdemServicoDetalhada().getValorTotalPCC() > 0.00) {
                buscaCondPagtoREINF();
            } else {
                chamarFontesPagadorasTask();
            }
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("Atenção")
                    .setMessage(mensagem)
                    .setCancelable(true)
                    .setNeutralButton("Ok", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        }
    }

    public void chamarPayHub() {
        boolean isDemo = PreferenceHelper.isViewDemo(this);
        // Demo mode stops here with a message and no request.
        if (isDemo) {
            DialogHelper.showOkDialog(fragManager, "Atenção", "Recurso não disponível na versão demo", null);
            return;
        }

        Filial filial = RENVITROMobile.FilialOnline;
        // Company and dealer codes are parsed as int, so a non-numeric value throws
        // NumberFormatException before the request starts.
        int codigoEmpresa = Integer.parseInt(filial.getCodigoEmpresa());
        int codigoRevenda = Integer.parseInt(filial.getCodigoRevenda());
        String usuario = RENVITROMobile.user;
        String senha = RENVITROMobile.pass;
        String codigoUsuario = PreferenceHelper.getCodigoUsuarioLogado(this);
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");

        ServicoOs servicoOs = reclamacoesPageAdapter.getServicoSelecionado();

        // The token request runs on the io scheduler and its result comes back on the main thread.
        // The subscription is held by compositeDisposable so onStop can dispose it.
        compositeDisposable.add(
                payhubRepository.buscarTokenPayhub(
                        new DadosIdentificacaoAtendimento(ordemServico.getCodigoOs(), codigoEmpresa, codigoRevenda, codigoUsuario, 26),
                        usuario,
                        senha,
                        servicoOs.getTipoServico())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(token -> {
                                    // The token is appended as a query parameter to the base URL
                                    // preference, and the page opens through WebViewUtils.
                                    WebViewUtils.openWebview(this, "Payhub", PreferenceHelper.getBaseUrl(this) + "/LinxDMSPrincipal/#/externallogin?token=" + token, 2);
                                },
                                e -> {
                                    // A Throwable that is not an Exception is wrapped so
                                    // ErrorHandler gets an Exception either way.
                                    if (e instanceof Exception) {
                                        ErrorHandler.handle(getFragmentManager(), (Exception) e);
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), new Exception(e));
                                    }
                                },
                                () -> DialogHelper.dismissProgressDialog(getFragmentManager()))
        );
    }

    /**
     * The only effect is the request: its reply builds the transaction popup.
     */
    public void chamarTransacoesTask() {
        BuscarTransacoesChamada buscarTransacoesChamada = new BuscarTransacoesChamada();
        buscarTransacoesChamada.setFilial(RENVITROMobile.getFilial());
        try {
            new PostTask(activity, this, buscarTransacoesChamada.toJson().toString(), Service.Operation.BUSCAR_TRANSACOES, CARREGANDO_TRANSACOES_MSG).execute();
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Reached from emitir NF, chamarBuscaPagamentoPayhub, the conditions reply and the action-1
     * reply. Its reply always opens the fontes pagadoras popup.
     */
    private void chamarFontesPagadorasTask() {
        BuscarFontesPagadorasChamada buscarFontesPagadorasChamada = new BuscarFontesPagadorasChamada();
        buscarFontesPagadorasChamada.setFilial(RENVITROMobile.getFilial());
        try {
            new PostTask(activity, this, buscarFontesPagadorasChamada.toJson().toString(), Service.Operation.BUSCAR_FONTES_PAGADORAS, CARREGANDO_FONTES_PAGADORAS_MSG).execute();
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    @Override
    public void definirReclamacoesPageAdapter(EncerramentoReclamacoesPageAdapter reclamacoesPageAdapter) {
        this.reclamacoesPageAdapter = reclamacoesPageAdapter;
    }

    @Override
    public void definirViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void definirSlidingTabLayoutEncerramento(SlidingTabLayoutEncerramento slidingTabLayoutEncerramento) {
        this.slidingTabLayoutEncerramento = slidingTabLayoutEncerramento;
    }

    @Override
    public void definirListaServicoOs(List<ServicoOs> listaServicoOs) {
        this.listaServicoOs = listaServicoOs;
    }

    @Override
    public OrdemServico getOrdemServico() {
        return ordemServico;
    }

    @Override
    public int getTabSelected() {
        return 0;
    }

    /**
     * These three getters read from carregarOsResposta, so they need a loaded order.
     */
    public Double getSubtotalOs() {
        return carregarOsResposta.getOrdemServicoDetalhada().getValSubtotalOs();
    }

    public Double getTotalDescontosOs() {
        return carregarOsResposta.getOrdemServicoDetalhada().getValTotalDescontosOs();
    }

    public Double getTotalOs() {
        return carregarOsResposta.getOrdemServicoDetalhada().getValTotalOs();
    }

    /**
     * Subtracts the service's franquia from its total in the reply list, by position. Total 500
     * with franquia 120 becomes 380. removerFranquiaTotalOs adds it back to 500, so the two calls
     * must alternate or the value drifts.
     */
    public void abaterFranquiaTotalOs(int posicao) {
        ServicoOs servico = carregarOsResposta.getOrdemServicoDetalhada().getListaServicoOs().get(posicao);
        servico.setValTotal(servico.getValTotal() - servico.getValFranquia());
    }

    public boolean isConfirmarPagamento() {
        return confirmarPagamento;
    }

    public void setConfirmarPagamento(boolean confirmarPagamento) {
        this.confirmarPagamento = confirmarPagamento;
    }

    public void removerFranquiaTotalOs(int posicao) {
        ServicoOs servico = carregarOsResposta.getOrdemServicoDetalhada().getListaServicoOs().get(posicao);
        servico.setValTotal(servico.getValTotal() + servico.getValFranquia());
    }

    public void showBackgroundDark() {
        vBackgroundDark.setVisibility(View.VISIBLE);
    }

    public void hideBackgroundDark() {
        vBackgroundDark.setVisibility(View.GONE);
    }

    /**
     * Runs the same four checks as emitir NF, but only changes the look of the icon. The menu item
     * stays clickable and emitir NF repeats its own checks.
     */
    public void validaCamposEncerramento() {
        boolean validaCampos = false;

        if (reclamacoesPageAdapter.getServicoSelecionado().getClienteNf() == null ||
                reclamacoesPageAdapter.getServicoSelecionado().getClienteFaturamento() == null ||
                reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento() == null ||
                (reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento() != null &&
                        reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento().size() == 0) ||
                reclamacoesPageAdapter.getServicoSelecionado().getCodTransacao() == null) {
            validaCampos = true;
        }

        setStatusEmitirNf(!validaCampos);
    }

    private void setStatusEmitirNf(boolean active) {
        // Full alpha (255) when every field is filled, half (128) otherwise.
        itemEmitirNf.getIcon().setAlpha(active ? 255 : 128);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActive(true);
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so a pending token request is disposed and its callbacks do
        // not run after the stop.
        compositeDisposable.clear();
        super.onStop();
        setActive(false);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void atualizarNotificacao(String textoNotificacao) {
        try {
            // A JSON failure here is only printed to the stack trace; nothing is shown to the
            // user.
            NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, textoNotificacao);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel request is started and the activity leaves at once without waiting. The
        // FORMA_PAGAMENTO_ACAO case returns for action 2 anyway.
        if (isConfirmarPagamento()) {
            // cancela as formas de pagamento
            enviarFormasPagamento(2);
        }
        super.onBackPressed();
    }
}
