/*
 * Shows one service order's header plus its franchise, withheld ICMS and grand totals, loaded from
 * the server. When the launching intent carries either an OrdemServico parcel or only an order
 * number, onCreate calls carregarOs, which posts a CARREGAR_OS request through PostTask with this
 * activity as the listener. The reply comes back in onTaskFinished, which parses it into
 * carregarOsResposta and calls setupViewValues. That method reads both the parcel held in
 * ordemServicoCQ and the reply, and adds every item into three running BigDecimal totals through
 * somarTotais and valor.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;

import java.math.BigDecimal;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener so the PostTask started in carregarOs reports back to
 * onTaskFinished.
 */
public class ConsultarOSCQActivity extends FragmentActivity implements OnPostTaskListener {

    /**
     * A caller passes either a parcelable OrdemServico under EXTRA_ORDEM_SERVICO or a String order
     * number under EXTRA_NRO_ORDEM_SERVICO; carregarOs reads the parcel first, so it wins when
     * both are present.
     */
    public static final String EXTRA_NRO_ORDEM_SERVICO = "NroOrdemServico";
    public static final String EXTRA_ORDEM_SERVICO = "OrdemServico";
    private static final String CARREGANDO_OS_MSG = "Carregando O.S....";

    private Activity buscarOsCQActivity;
    private BravosMobileApp ldmApp;
    private MenuItem menuItem;

    // Params
    private OrdemServico ordemServicoCQ;
    private OnPostTaskListener listener;
    private String nroOrdemServico;
    /**
     * True when only an order number was given; setupViewValues then hides the header, whose
     * fields come from the parcel.
     */
    private boolean isAprovacaoDesconto;

    // Tasks and Responses
    private Intent intent;
    private PostTask carregarOsTask;
    private CarregarOsChamada carregarOsChamada;
    private CarregarOsResposta carregarOsResposta;

    private FragmentManager fragManager;

    // CABEÇALHO
    private LinearLayout llValorizacaoCabecalho, llValorizacaoTotaisResponsaveis;
    private TextView tvTotalValorDescontoFranquia, tvTotalValorImpostoFranquia, tvTotalItemFranquia, tvNomeCliente, tvEnderecoClienteOs;
    private TextView tvTotalValorDescontoIcms, tvTotalValorImpostoIcms, tvTotalItemIcms;
    private TextView tvTotalValorDescontoTotal, tvTotalValorImpostoTotal, tvTotalItemTotal;
    private TextView tvCodigOs, tvDataOs, tvStatusOs, tvVeiculo, tvAnoFabModOs;

    /* Totais */
    private BigDecimal totalGeralValorDesconto = BigDecimal.ZERO;
    /**
     * The totals start at zero and are not reset anywhere here, so each run of setupViewValues
     * adds on top of what earlier runs summed.
     */
    private BigDecimal totalGeralValorImposto = BigDecimal.ZERO;
    private BigDecimal totalGeralTotalItem = BigDecimal.ZERO;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buscarOsCQActivity = this;
        ldmApp = (BravosMobileApp) getApplication();
        fragManager = getFragmentManager();
        listener = this;

        setupViewsCabecalho();

        setupActionBar();

        intent = getIntent();
        // Without either extra no request is sent and the views keep the layout's own texts.
        if (intent.hasExtra(EXTRA_ORDEM_SERVICO) || intent.hasExtra(EXTRA_NRO_ORDEM_SERVICO)) {
            carregarOs();
        }
    }

    private void setupViewsCabecalho() {
        setContentView(R.layout.consultar_os_cq_activity);

        llValorizacaoCabecalho = (LinearLayout) findViewById(R.id.ll_valorizacao_os_cabecalho);

        tvCodigOs = (TextView) findViewById(R.id.tvCodigoOs);
        tvDataOs = (TextView) findViewById(R.id.tvDataOs);
        tvStatusOs = (TextView) findViewById(R.id.tvStatusOs);
        tvVeiculo = (TextView) findViewById(R.id.tvVeiculoOs);
        tvAnoFabModOs = (TextView) findViewById(R.id.tvAnoFabModOs);
        tvNomeCliente = (TextView) findViewById(R.id.tvClienteOs);
        tvEnderecoClienteOs = (TextView) findViewById(R.id.tvEnderecoClienteOs);
        tvTotalValorDescontoFranquia = (TextView) findViewById(R.id.tvValorDescontoFranquia);
        tvTotalValorImpostoFranquia = (TextView) findViewById(R.id.tvValorImpostoFranquia);
        tvTotalItemFranquia = (TextView) findViewById(R.id.tvTotalItemFranquia);
        tvTotalValorDescontoIcms = (TextView) findViewById(R.id.tvValorDescontoIcms);
        tvTotalValorImpostoIcms = (TextView) findViewById(R.id.tvValorImpostoIcms);
        tvTotalItemIcms = (TextView) findViewById(R.id.tvTotalItemIcms);
        tvTotalValorDescontoTotal = (TextView) findViewById(R.id.tvValorDescontoTotal);
        tvTotalValorImpostoTotal = (TextView) findViewById(R.id.tvValorImpostoTotal);
        tvTotalItemTotal = (TextView) findViewById(R.id.tvTotalItemTotal);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // Home-as-up makes the icon send android.R.id.home, which onOptionsItemSelected turns into
        // a back press.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Visualização de O.S.");

        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }
    }

    private void carregarOs() {
        // Returns null when the parcel extra is absent, which selects the number path: launched
        // with only NroOrdemServico "123", the request asks for "123" and isAprovacaoDesconto
        // becomes true.
        ordemServicoCQ = intent.getParcelableExtra(EXTRA_ORDEM_SERVICO);
        if (ordemServicoCQ == null) {
            nroOrdemServico = intent.getStringExtra(EXTRA_NRO_ORDEM_SERVICO);
            isAprovacaoDesconto = true;
        } else {
            nroOrdemServico = ordemServicoCQ.getCodigoOs();
            isAprovacaoDesconto = false;
        }


        // The request carries the order code and the current branch taken from
        // RENVITROMobile.getFilial().
        carregarOsChamada = new CarregarOsChamada();
        carregarOsChamada.setCodigoOs(nroOrdemServico);
        carregarOsChamada.setFilial(RENVITROMobile.getFilial());

        try {
            // The body is the request's JSON text, and CARREGANDO_OS_MSG is handed to PostTask
            // together with it.
            carregarOsTask = new PostTask(buscarOsCQActivity, listener, carregarOsChamada.toJson().toString(), Service.Operation.CARREGAR_OS, CARREGANDO_OS_MSG);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        carregarOsTask.execute();
    }

    @Override
    public void onTaskFinished(String json, Object service, Service.Operation operation, boolean success) {

        // Only a CARREGAR_OS result with success true is handled; any other operation or a false
        // flag leaves the screen as it is.
        if (operation == Service.Operation.CARREGAR_OS) {
            if (success) {
                if (json != null) {
                    try {
                        JSONObject jobj = new JSONObject(json);
                        carregarOsResposta = new CarregarOsResposta(jobj);
                        // An erro of 0 means the reply is usable; any other code is wrapped in a
                        // ServiceException built from the reply's Resposta and shown by
                        // ErrorHandler.
                        if (carregarOsResposta.getResposta().getErro() == 0) {
                            setupViewValues();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(carregarOsResposta.getResposta()));
                        }
                    } catch (Exception e) {
                        // setupViewValues runs inside this try, so a JSON error, a null field or
                        // an amount BigDecimal cannot parse also lands here and is shown by
                        // ErrorHandler.
                        ErrorHandler.handle(fragManager, e);
                    }
                } else {
                    ErrorHandler.handle(fragManager, new Exception("Sem reposta do servidor."));
                }
            }
        }
    }

    private void setupViewValues() {

        // The header is filled from the parcel only on the parcel path; on the number path the
        // whole header block is hidden.
        if (!isAprovacaoDesconto) {
            tvCodigOs.setText(ordemServicoCQ.getCodigoOs());
            // Status "A" shows ABERTA in red; any other value, e.g. "E", shows ENCERRADA in dark
            // grey.
            tvStatusOs.setText(ordemServicoCQ.getStatus().equals("A") ? "ABERTA" : "ENCERRADA");
            if (ordemServicoCQ.getStatus().equals("A")) {
                tvStatusOs.setTextColor(Color.parseColor("#CC0000"));
            } else {
                tvStatusOs.setTextColor(Color.parseColor("#333333"));
            }
            tvVeiculo.setText(ordemServicoCQ.getVeiculo());
            tvDataOs.setText(carregarOsResposta.getOrdemServicoDetalhada().getDataEmissao());
            tvAnoFabModOs.setText(ordemServicoCQ.getAnoFabricacaoModelo());
            tvNomeCliente.setText(ordemServicoCQ.getNomeCliente() + " " + carregarOsResposta.getOrdemServicoDetalhada().getTelefoneCliente());
            tvEnderecoClienteOs.setText(carregarOsResposta.getOrdemServicoDetalhada().getEnderecoCliente());
        } else {
            llValorizacaoCabecalho.setVisibility(View.GONE);
        }

        // Totais de franquia e ICMS retido
        tvTotalValorDescontoFranquia.setText(linx.lib.util.TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getValorDesconto().replaceAll(",", ".")));
        // Franchise and ICMS amounts are comma-decimal text, so replaceAll turns "12,50" into
        // "12.50" before formatCurrency.
        tvTotalValorImpostoFranquia.setText(linx.lib.util.TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getValorImposto().replaceAll(",", ".")));
        tvTotalItemFranquia.setText(linx.lib.util.TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getFranquia().getTotalItem().replaceAll(",", ".")));

        tvTotalValorDescontoIcms.setText(linx.lib.util.TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getValorDesconto().replaceAll(",", ".")));
        tvTotalValorImpostoIcms.setText(linx.lib.util.TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getValorImposto().replaceAll(",", ".")));
        tvTotalItemIcms.setText(linx.lib.util.TextFormatter.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido().getTotalItem().replaceAll(",", ".")));


        // Grand totals are summed as ValorizacaoActivity sums them: the parts and services of the
        // reply's complaints plus the franchise and withheld ICMS lines. They are formatted from
        // BigDecimal.toString(), which already uses a dot separator, e.g. "0" or "12.50".
        for (Reclamacao reclamacao : carregarOsResposta.getOrdemServicoDetalhada().getReclamacoes()) {
            // Parts and services take the money-text path (linhaOs false); for example, parts
            // worth 10 and 20 and a service worth 20 leave totalGeralTotalItem at 50 before the
            // franchise and ICMS lines are added.
            for (ItemOrdemServico item : reclamacao.getPecas()) somarTotais(item, false);
            for (ItemOrdemServico item : reclamacao.getServicos()) somarTotais(item, false);
        }
        somarTotais(carregarOsResposta.getOrdemServicoDetalhada().getFranquia(), true);
        somarTotais(carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido(), true);
        tvTotalValorDescontoTotal.setText(linx.lib.util.TextFormatter.formatCurrency(totalGeralValorDesconto.toString()));
        tvTotalValorImpostoTotal.setText(linx.lib.util.TextFormatter.formatCurrency(totalGeralValorImposto.toString()));
        tvTotalItemTotal.setText(linx.lib.util.TextFormatter.formatCurrency(totalGeralTotalItem.toString()));
    }

    /** Items' amounts are money text ("1.234,56"); the franchise and ICMS lines' plain decimals with a comma. */
    private void somarTotais(ItemOrdemServico item, boolean linhaOs) {
        // Each of the item's three amounts goes to its own total; BigDecimal.add returns a new
        // value, hence the reassignment.
        totalGeralValorDesconto = totalGeralValorDesconto.add(valor(item.getValorDesconto(), linhaOs));
        totalGeralValorImposto = totalGeralValorImposto.add(valor(item.getValorImposto(), linhaOs));
        totalGeralTotalItem = totalGeralTotalItem.add(valor(item.getTotalItem(), linhaOs));
    }

    /**
     * With linhaOs true, only commas become dots, so "7,25" gives 7.25; otherwise the text first
     * goes through TextFormatter.fromRealStringToDoubleString. Text the BigDecimal constructor
     * cannot read throws NumberFormatException, and a null on the comma path throws
     * NullPointerException.
     */
    private static BigDecimal valor(String texto, boolean linhaOs) {
        return new BigDecimal(linhaOs ? texto.replaceAll(",", ".") : TextFormatter.fromRealStringToDoubleString(texto));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Método para instanciar o menu da actionbar
        getMenuInflater().inflate(R.menu.action_bar_valorizacao_os_activity, menu);
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // menuItem is set by onCreateOptionsMenu, which Android runs before this method, and
            // each time the menu is prepared this call loads notifications into it.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Método para tratar evento de seleção de itens no menu da actionbar
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Ajuda da Visualização de O.S.");
                break;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), buscarOsCQActivity, false);
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), buscarOsCQActivity);
                break;
            default:
                // Items not handled here go to the superclass; the handled cases fall through to
                // return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
