/*
 * Shows a two-tab dashboard of charts and lists, filtered by company, reseller, technical
 * consultant and a date period. onCreate reads the cached login data and builds the reseller list,
 * then getConsultores loads the consultants; only when that finishes are the layout, the first
 * filter, all data requests and the tabs built. Each loader clears a cached field, fills it from
 * the server or from demo JSON, and forwards it to the tab fragment if that fragment already
 * exists. Selecting a tab creates or shows its fragment and replays the cached values into it.
 * Every filter change replaces the static filtro with a new object, and each response whose filter
 * is no longer the current one is dropped.
 */
package br.renvitro.linx.relatorio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.relatorio.ConsultorFiltro;
import linx.lib.model.relatorio.ConversaoPorLembreteNovaPassagem;
import linx.lib.model.relatorio.ConversaoPorRevisao;
import linx.lib.model.relatorio.ConversaoPorTempo;
import linx.lib.model.relatorio.ConversaoPorTipoCampanha;
import linx.lib.model.relatorio.FiltroGraficos;
import linx.lib.model.relatorio.HistoricoPerformance;
import linx.lib.model.relatorio.HistoricoTaxaConversao;
import linx.lib.model.relatorio.MotivosNaoCompra;
import linx.lib.model.relatorio.ObterFaturamentoResposta;
import linx.lib.model.relatorio.ObterPassagemResposta;
import linx.lib.model.relatorio.PecasNaoVendidasQuantidade;
import linx.lib.model.relatorio.PecasNaoVendidasTop3;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RelatorioVWActivity extends Activity {

    /**
     * Current filter, replaced by a new instance on each load and never mutated after its requests
     * start. Each response callback compares the filter it was sent with against this reference to
     * drop results from an older filter. Being static, it is shared by every instance of this
     * activity.
     */
    public static FiltroGraficos filtro;

    /**
     * Spinners hold display names only; buildView and the filter button turn the selected name
     * back into a code by matching it against respostaLogin or consultorFiltroList.
     */
    private Spinner spConsultor;
    private Spinner spRevenda;
    private TextView tvPeriodoInicio;
    private TextView tvPeriodoFim;
    private LinearLayout llDashboardView;

    /**
     * Application object, cast so onCreate can reach the database manager that stores the login
     * data.
     */
    private BravosMobileApp ldmApp;

    private List<String> consultorList;
    /**
     * Consultant records from the last response; empty in demo mode, so no consultant code can be
     * chosen there.
     */
    private List<ConsultorFiltro> consultorFiltroList;
    private ArrayAdapter<String> consultorAdapter;
    private ArrayAdapter<String> revendaAdapter;

    /**
     * Taken once in onCreate, so the default end date and the derived start date reflect when the
     * activity was created.
     */
    private Calendar calendar;
    /**
     * Formats the default end date as day/month/year; adequaData later reorders such strings
     * before they go into the filter.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Parsed from stored login data; its filiais list feeds the reseller spinner and maps a chosen
     * name to a reseller code.
     */
    private RespostaLogin respostaLogin;

    /**
     * Shown only while the consultant list loads in non-demo mode; the chart requests run without
     * it.
     */
    private ProgressDialog pd;
    private RequestsGraficos.RequestsGraficosInterface requestsInterface;

    /**
     * Used only in demo mode to parse the sample JSON held in string resources.
     */
    Gson gson = new Gson();

    /**
     * Both fragments stay null until their tab is first selected; the setters check for null and
     * only cache values until then.
     */
    private RelatorioVWFragmentFaturamento relatorioVWFragmentFaturamento;
    private RelatorioVWFragmentCampanha relatorioVWFragmentCampanha;

    //------------------ATRIBUTOS DE DADOS PARA GRÁFICOS--------------------
    private List<HistoricoPerformance> listHistoricoPerformanceResponse = new ArrayList<>();
    /**
     * These fields, with the list just above, hold the latest value of each chart. They start
     * non-null and empty so that a tab selected before any response arrives still gets valid
     * values from setDadosAbaFaturamento or setDadosAbaCampanha.
     */
    private ObterPassagemResposta passagemResposta = new ObterPassagemResposta();
    private float valorTaxaConversao = 0;
    private ObterFaturamentoResposta faturamentoResponse = new ObterFaturamentoResposta();
    private List<HistoricoTaxaConversao> listHistoricoConversaoResponse = new ArrayList<>();
    private List<MotivosNaoCompra> listMotivosNaoCompraResponse = new ArrayList<>();
    /**
     * Filled by getListaPecasNaoVendidasPorCategoria, which calls the non-purchase reasons by
     * category endpoint.
     */
    private List<MotivosNaoCompra> motivosNaoCompraCategoria = new ArrayList<>();
    /**
     * Holds the Top 3 list, while listPecasNaoVendidas below holds the per-part quantities list.
     */
    private List<PecasNaoVendidasTop3> listPecasNaoVendidasResponse = new ArrayList<>();
    private List<ConversaoPorRevisao> listConversaoRevisaoResponse = new ArrayList<>();
    private List<PecasNaoVendidasQuantidade> listPecasNaoVendidas = new ArrayList<>();
    private List<ConversaoPorTipoCampanha> listConversaoPorTipoCampanha = new ArrayList<>();
    private List<ConversaoPorTempo> listConversaoPorTempo = new ArrayList<>();
    private List<ConversaoPorLembreteNovaPassagem> listConversaoPorLembreteNovaPassagem = new ArrayList<>();

    /**
     * Prepares data that does not need the layout, then hands off to getConsultores, which builds
     * the screen once consultants are known. No content view is set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ldmApp = (BravosMobileApp) getApplication();

        List<String> list = new ArrayList<>();
        consultorList = new ArrayList<>();

        calendar = Calendar.getInstance();

        // Created here so getConsultores can show it while the consultant request is in flight.
        pd = new ProgressDialog(this);
        pd.setMessage("Aguarde. Processando...");

        // Login results are read from the local database record stored for the "efetuarLogin"
        // operation instead of calling the server again.
        ValidadeOperacao validadeOperacao = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        // Retrofit proxy used by every chart and consultant request in this activity.
        requestsInterface = RequestsGraficos.getRetrofitInstance(this).create(RequestsGraficos.RequestsGraficosInterface.class);

        // respostaLogin is read right after this block without a null check, so the login record
        // must parse for the screen to build.
        try {
            respostaLogin = new RespostaLogin(validadeOperacao.getDados());
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }

        list.add("TODOS");

        for (Filial filial : respostaLogin.getFiliais()) {
            list.add(filial.getNomeFilial());
        }

        // The adapter is built before any layout exists and is attached to spRevenda in buildView.
        revendaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        revendaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Starts the chain consultants, then buildView, then buildTabs; everything shown on screen
        // depends on this call finishing.
        getConsultores();
    }

    /**
     * Sets the layout, fills the period labels, builds the first filter and starts loading, then
     * wires the date icons and the filter button. It must run before buildTabs, because the tab
     * listeners use llDashboardView, which is only assigned here.
     */
    public void buildView() {
        setContentView(R.layout.relatorio_vw_activity);

        llDashboardView = (LinearLayout) findViewById(R.id.ll_fragment);

        ImageView ivPeriodoInicio = (ImageView) findViewById(R.id.iv_seleciona_inicio);
        ImageView ivPeriodoFim = (ImageView) findViewById(R.id.iv_seleciona_fim);
        Button btFiltrar = (Button) findViewById(R.id.bt_filtrar);

        tvPeriodoInicio = (TextView) findViewById(R.id.tv_periodo_inicio);
        tvPeriodoFim = (TextView) findViewById(R.id.tv_periodo_fim);

        spConsultor = (Spinner) findViewById(R.id.sp_consultor);
        spRevenda = (Spinner) findViewById(R.id.sp_revenda);

        // consultorAdapter must exist before this call; getConsultores creates it on both paths
        // before calling buildView.
        spRevenda.setAdapter(revendaAdapter);
        spConsultor.setAdapter(consultorAdapter);

        // Start date is derived by getPeriodoInicio; end date is the day captured in calendar.
        tvPeriodoInicio.setText(getPeriodoInicio());

        tvPeriodoFim.setText(format.format(calendar.getTime()));

        // A new object, not a reset of the old one, so responses for any earlier filter fail the
        // identity check in their callbacks.
        filtro = new FiltroGraficos();

        filtro.setEmpresa(Integer.parseInt(RENVITROMobile.FilialOnline.getCodigoFilial().split("\\.")[0]));
        for (Filial filial : respostaLogin.getFiliais()) {

            if (filial.getNomeFilial().equals(spRevenda.getSelectedItem())) {
                filtro.setRevendas(filial.getCodigoFilial().split("\\.")[1]);
            }
        }
        filtro.setConsultorTecnico("");
        // Labels read dd/MM/yyyy and adequaData swaps them to MM/dd/yyyy before they go into the
        // filter.
        filtro.setDtaInicio(adequaData(tvPeriodoInicio.getText().toString()));
        filtro.setDtaFim(adequaData(tvPeriodoFim.getText().toString()));

        // Starts all chart requests for this first filter; in demo mode it fills them from
        // resources right away.
        carregarDados(filtro);

        // Picking a date only changes the label text; the filter is rebuilt from the labels when
        // the button is pressed.
        ivPeriodoInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupPeriodoInicio();
            }
        });

        ivPeriodoFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupPeriodoFim();
            }
        });

        // Rebuilds the filter from the current spinners and labels and reloads every chart.
        btFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replacing the static reference here is what makes callbacks from the previous
                // load ignore their results.
                filtro = new FiltroGraficos();
                filtro.setEmpresa(Integer.parseInt(RENVITROMobile.FilialOnline.getCodigoFilial().split("\\.")[0]));

                for (Filial filial : respostaLogin.getFiliais()) {

                    if (filial.getNomeFilial().equals(spRevenda.getSelectedItem())) {
                        filtro.setRevendas(filial.getCodigoFilial().split("\\.")[1]);
                    }
                    if (spRevenda.getSelectedItem().equals("TODOS"))
                        filtro.setRevendas("");
                }

                for (ConsultorFiltro consultorFiltro : consultorFiltroList) {
                    if (consultorFiltro.getNome().equals(spConsultor.getSelectedItem())) {
                        filtro.setConsultorTecnico(String.valueOf(consultorFiltro.getCodigoVendedor()));
                    }
                    if (spConsultor.getSelectedItem().equals("TODOS"))
                        filtro.setConsultorTecnico("");
                }

                // Both labels must hold three slash-separated parts, or adequaData throws on the
                // missing index.
                filtro.setDtaInicio(adequaData(tvPeriodoInicio.getText().toString()));
                filtro.setDtaFim(adequaData(tvPeriodoFim.getText().toString()));

                carregarDados(filtro);

            }
        });

    }

    /**
     * Opens a borderless dialog with a DatePicker titled "Início"; confirming writes the picked
     * date into tvPeriodoInicio as dd/MM/yyyy. The picker is not preset from the label's current
     * text.
     */
    public void buildPopupPeriodoInicio() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.seleciona_periodo_relatorio);

        TextView tvPeriodo = (TextView) dialog.findViewById(R.id.tv_periodo);
        final DatePicker dpInicio = (DatePicker) dialog.findViewById(R.id.dp_data);

        tvPeriodo.setText("Início");

        Button btConfirma = (Button) dialog.findViewById(R.id.bt_confirma);
        Button btCancela = (Button) dialog.findViewById(R.id.bt_cancela);

        btConfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day and month are zero-padded to two digits; DatePicker months start at 0, hence
                // the +1. Day 5 with month index 2 becomes "05/03/" followed by the year.
                tvPeriodoInicio.setText(new StringBuilder()
                        .append(dpInicio.getDayOfMonth() < 10 ? "0" + dpInicio.getDayOfMonth() : dpInicio.getDayOfMonth())
                        .append("/")
                        .append(dpInicio.getMonth() + 1 < 10 ? "0" + String.valueOf(dpInicio.getMonth() + 1) : dpInicio.getMonth() + 1)
                        .append("/")
                        .append(dpInicio.getYear()).toString());
                // Cancel and confirm both just dismiss; only confirm changes the label.
                dialog.dismiss();
            }
        });

        btCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog as buildPopupPeriodoInicio but titled "Fim" and writing into tvPeriodoFim.
     */
    public void buildPopupPeriodoFim() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.seleciona_periodo_relatorio);

        TextView tvPeriodo = (TextView) dialog.findViewById(R.id.tv_periodo);
        final DatePicker dpFim = (DatePicker) dialog.findViewById(R.id.dp_data);

        tvPeriodo.setText("Fim");

        Button btConfirma = (Button) dialog.findViewById(R.id.bt_confirma);
        Button btCancela = (Button) dialog.findViewById(R.id.bt_cancela);

        btConfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same padding as the start picker: day 9 with month index 10 becomes "09/11/"
                // plus the year.
                tvPeriodoFim.setText(new StringBuilder()
                        .append(dpFim.getDayOfMonth() < 10 ? "0" + dpFim.getDayOfMonth() : dpFim.getDayOfMonth())
                        .append("/")
                        .append(dpFim.getMonth() + 1 < 10 ? "0" + String.valueOf(dpFim.getMonth() + 1) : dpFim.getMonth() + 1)
                        .append("/")
                        .append(dpFim.getYear()).toString());
                dialog.dismiss();
            }
        });

        btCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void getConsultores() {
        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            pd.show();

            // The branch code is split the same way as for the filter: the part before the dot is
            // sent first, the part after it second.
            requestsInterface.obterConsultoresGet(RENVITROMobile.FilialOnline.getCodigoFilial().split("\\.")[0],
                    RENVITROMobile.FilialOnline.getCodigoFilial().split("\\.")[1])
                    .enqueue(new Callback<List<ConsultorFiltro>>() {
                        @Override
                        public void onResponse(Call<List<ConsultorFiltro>> call, Response<List<ConsultorFiltro>> response) {
                            Log.i("RESPONSE", response.toString());

                            // Both lists are rebuilt on every response so a repeated call does not
                            // append duplicates.
                            consultorList = new ArrayList<>();
                            consultorFiltroList = new ArrayList<>();

                            List<ConsultorFiltro> list = response.body();

                            consultorList.add("TODOS");

                            if (list != null) {
                                for (ConsultorFiltro consultorFiltro : list) {
                                    consultorList.add(consultorFiltro.getNome());
                                    consultorFiltroList.add(consultorFiltro);
                                }
                            }

                            consultorAdapter = new ArrayAdapter<>(RelatorioVWActivity.this, android.R.layout.simple_spinner_item, consultorList);
                            consultorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // Order matters: buildView assigns spConsultor and llDashboardView and
                            // builds filtro, which buildTabs and the loop below rely on.
                            buildView();

                            buildTabs();

                            // Sets the same adapter that buildView already attached to
                            // spConsultor.
                            spConsultor.setAdapter(consultorAdapter);
                            for (ConsultorFiltro consultorFiltro : consultorFiltroList) {
                                if (consultorFiltro.getNome().equals(spConsultor.getSelectedItem())) {
                                    filtro.setConsultorTecnico(String.valueOf(consultorFiltro.getCodigoVendedor()));
                                }
                            }

                            pd.dismiss();

                        }

                        @Override
                        public void onFailure(Call<List<ConsultorFiltro>> call, Throwable t) {
                            // On failure the dialog shows the exception message, and neither
                            // buildView nor buildTabs runs, so no layout or tabs appear.
                            pd.dismiss();
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            // Demo path builds the same spinner data without a request, leaving
            // consultorFiltroList empty.
            consultorList = new ArrayList<>();
            consultorFiltroList = new ArrayList<>();

            consultorList.add("TODOS");

            consultorAdapter = new ArrayAdapter<>(RelatorioVWActivity.this, android.R.layout.simple_spinner_item, consultorList);
            consultorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            buildView();
            buildTabs();
        }
    }

    /**
     * Sets up two action bar tabs, each owning one fragment inside ll_fragment. Fragments are
     * created on first selection and afterwards hidden and shown, never recreated, so the fields
     * keep pointing at the live instances.
     */
    private void buildTabs() {
        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.setDisplayHomeAsUpEnabled(true);

        bar.setTitle("Relatório de Leads");
        // Demo mode is marked in the subtitle so sample data is not mistaken for real figures.
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            bar.setSubtitle("DEMO");
        }

        // Tab for the fragment with performance, visits, conversion rate, billing and conversion
        // history.
        ActionBar.Tab tab1 = bar.newTab().setText("Slide 1")
                .setTabListener(new ActionBar.TabListener() {

                    @Override
                    public void onTabUnselected(ActionBar.Tab tab,
                                                FragmentTransaction ft) {
                        // Hidden, not removed, so the fragment and its state survive tab switches.
                        if (relatorioVWFragmentFaturamento != null)
                            ft.hide(relatorioVWFragmentFaturamento);
                    }

                    @Override
                    public void onTabSelected(ActionBar.Tab tab,
                                              FragmentTransaction ft) {

                        // Clears any background on the container before a fragment is shown in it.
                        llDashboardView.setBackgroundResource(0);

                        // First selection creates the fragment and adds it to the pending
                        // transaction; later selections only show it again.
                        if (relatorioVWFragmentFaturamento == null) {
                            relatorioVWFragmentFaturamento = (RelatorioVWFragmentFaturamento) Fragment.instantiate(RelatorioVWActivity.this, RelatorioVWFragmentFaturamento.class.getName(), null);
                            ft.add(R.id.ll_fragment, relatorioVWFragmentFaturamento, "Slide1");
                        } else {
                            ft.show(relatorioVWFragmentFaturamento);
                        }

                        // Pushes every cached value into the fragment, which covers responses that
                        // arrived before the fragment existed.
                        setDadosAbaFaturamento();
                    }

                    @Override
                    public void onTabReselected(ActionBar.Tab tab,
                                                FragmentTransaction ft) {
                    }
                });
        // The first tab added to the action bar becomes the selected one, so onTabSelected above
        // runs during this call and needs llDashboardView already set.
        bar.addTab(tab1);

        // Tab for the fragment with unsold parts, non-purchase reasons and the conversion
        // breakdowns.
        ActionBar.Tab tab2 = bar.newTab().setText("Slide 2")
                .setTabListener(new ActionBar.TabListener() {

                    @Override
                    public void onTabUnselected(ActionBar.Tab tab,
                                                FragmentTransaction ft) {
                        if (relatorioVWFragmentCampanha != null)
                            ft.hide(relatorioVWFragmentCampanha);
                    }

                    @Override
                    public void onTabSelected(ActionBar.Tab tab,
                                              FragmentTransaction ft) {

                        llDashboardView.setBackgroundResource(0);

                        if (relatorioVWFragmentCampanha == null) {
                            relatorioVWFragmentCampanha = (RelatorioVWFragmentCampanha) Fragment.instantiate(RelatorioVWActivity.this, RelatorioVWFragmentCampanha.class.getName(), null);
                            ft.add(R.id.ll_fragment, relatorioVWFragmentCampanha, "Slide2");
                        } else {
                            ft.show(relatorioVWFragmentCampanha);
                        }

                        // Replays the eight cached campaign values into the fragment.
                        setDadosAbaCampanha();

                    }

                    @Override
                    public void onTabReselected(ActionBar.Tab tab,
                                                FragmentTransaction ft) {
                    }
                });

        bar.addTab(tab2);

    }

    /**
     * Builds the default start date as the same day of the previous month. Date.getMonth is
     * 0-based, so its raw value read as a 1-based month already points one month back: month index
     * 4 gives "04". In January the index is 0, which becomes month 12 of the year before.
     */
    private String getPeriodoInicio() {
        int dia = calendar.get(Calendar.DAY_OF_MONTH);
        int mes = calendar.getTime().getMonth();
        // Date.getYear counts years since 1900, so 1900 is added back.
        int ano = calendar.getTime().getYear() + 1900;

        if (mes < 1) {
            mes = 12;
            ano--;
        }

        // Day and month are zero-padded to two digits to match the dd/MM/yyyy labels.
        return (dia < 10 ? "0" + dia : String.valueOf(dia)) + "/" + (mes < 10 ? "0" + mes : String.valueOf(mes)) + "/" + ano;
    }

    /**
     * Reorders a dd/MM/yyyy label into MM/dd/yyyy for the filter, so "07/03/..." becomes
     * "03/07/...". The input must split into at least three parts on "/" or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private String adequaData(String data) {
        String[] partes = data.split("/");
        //d/m/y
        return partes[1] + "/" + partes[0] + "/" + partes[2];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.actionbar_relatorio_vw_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handled items return true; anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BravosMobileApp ldm = (BravosMobileApp) getApplication();

        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar home arrow, enabled in buildTabs, acts as the back button.
                onBackPressed();
                break;
            case R.id.configuracoes_actbar:
                // Opens the app's settings screen and records this class name with
                // ConfiguracaoActivity as the caller.
                ActionBarManager.config(ldm.getConfigClass(), this, false);
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;
            case R.id.ajuda_actbar:
                // Help text tells the user to move between the two tabs at the top.
                ActionBarManager.help(getFragmentManager(), "Navegue entre as abas [Slide 1 e Slide 2] que estão na parte superior da tela.");
                break;
            case R.id.sair_actbar:
                // Leaves through the app's login class as returned by the application object.
                ActionBarManager.exit(ldm.getLoginClass(), this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Starts all thirteen loaders for one filter. In non-demo mode each is an async Retrofit call,
     * so results arrive in any order and are applied one by one as they come. Each loader except
     * the Top 3 one first clears its cached value, so charts do not keep data from the previous
     * filter while waiting.
     */
    public void carregarDados(FiltroGraficos filtro) {

        getGraficoHistoricoPerformance(filtro);
        getGraficoHistoricoTaxaConversao(filtro);
        getGraficoPassagens(filtro);
        getGraficoTaxaConversao(filtro);
        getGraficoFaturamento(filtro);
        getGraficoMotivosNaoCompra(filtro);
        getListaPecasNaoVendidasPorCategoria(filtro);
        getGraficoPecasNaoVendidasTop3(filtro);
        getGraficoConversaoRevisao(filtro);
        getListaPecasNaoVendidas(filtro);
        getConversaoPorTipoCampanha(filtro);
        getConversaoPorTempo(filtro);
        getConversaoPorLembreteNovaPassagem(filtro);

    }

    /**
     * Replays the five billing-tab values. Each setter stores the same reference again and
     * forwards it to the fragment if it exists.
     */
    public void setDadosAbaFaturamento() {

        setHistoricoPerformance(listHistoricoPerformanceResponse);
        setPassagens(passagemResposta);
        setTaxaConversaoTotal(valorTaxaConversao);
        setFaturamento(faturamentoResponse);
        setHistoricoTaxaConversao(listHistoricoConversaoResponse);

    }

    /**
     * Every setter below follows one pattern: store the value as the cache, then forward it to the
     * tab's fragment only if that fragment was already created.
     */
    private void setHistoricoPerformance(List<HistoricoPerformance> response) {
        this.listHistoricoPerformanceResponse = response;
        if (relatorioVWFragmentFaturamento != null) {
            relatorioVWFragmentFaturamento.setHistoricoPerformance(response);
        }
    }

    private void setPassagens(ObterPassagemResposta response) {
        this.passagemResposta = response;
        if (relatorioVWFragmentFaturamento != null) {
            relatorioVWFragmentFaturamento.setPassagens(response);
        }
    }

    private void setTaxaConversaoTotal(float response) {
        this.valorTaxaConversao = response;
        if (relatorioVWFragmentFaturamento != null) {
            relatorioVWFragmentFaturamento.setTaxaConversaoTotal(response);
        }
    }

    private void setFaturamento(ObterFaturamentoResposta response) {
        this.faturamentoResponse = response;
        if (relatorioVWFragmentFaturamento != null) {
            // The fragment method name is spelled setFatutamento.
            relatorioVWFragmentFaturamento.setFatutamento(response);
        }
    }

    private void setHistoricoTaxaConversao(List<HistoricoTaxaConversao> response) {
        this.listHistoricoConversaoResponse = response;
        if (relatorioVWFragmentFaturamento != null) {
            relatorioVWFragmentFaturamento.setHistoricoTaxaConversao(response);
        }
    }

    /**
     * Replays the eight campaign-tab values into the fragment when its tab is selected.
     */
    public void setDadosAbaCampanha() {

        setPecasNaoVendidasTop3(listPecasNaoVendidasResponse);
        setMotivosNaoCompra(listMotivosNaoCompraResponse);
        setMotivosNaoCompraCategoria(motivosNaoCompraCategoria);
        setConversaoPorRevisao(listConversaoRevisaoResponse);
        setListaPecasNaoVendidas(listPecasNaoVendidas);
        setConversaoPorTipoCampanha(listConversaoPorTipoCampanha);
        setConversaoPorTempo(listConversaoPorTempo);
        setConversaoPorLembreteNovaPassagem(listConversaoPorLembreteNovaPassagem);

    }


    /**
     * Caches the Top 3 list in listPecasNaoVendidasResponse; the quantities list goes to
     * listPecasNaoVendidas instead.
     */
    private void setPecasNaoVendidasTop3(List<PecasNaoVendidasTop3> response) {
        listPecasNaoVendidasResponse = response;
        if (relatorioVWFragmentCampanha != null) {
            relatorioVWFragmentCampanha.setPecasNaoVendidasTop3(response);
        }
    }

    private void setMotivosNaoCompra(List<MotivosNaoCompra> response) {
        listMotivosNaoCompraResponse = response;
        if (relatorioVWFragmentCampanha != null) {
            relatorioVWFragmentCampanha.setMotivosNaoCompra(response);
        }
    }

    /**
     * Feeds the category breakdown of non-purchase reasons.
     */
    private void setMotivosNaoCompraCategoria(List<MotivosNaoCompra> response) {
        motivosNaoCompraCategoria = response;
        if (relatorioVWFragmentCampanha != null) {
            relatorioVWFragmentCampanha.setMotivosNaoCompraCategoria(response);
        }
    }

    private void setConversaoPorRevisao(List<ConversaoPorRevisao> response) {
        listConversaoRevisaoResponse = response;
        if (relatorioVWFragmentCampanha != null) {
            relatorioVWFragmentCampanha.setConversaoPorRevisao(response);
        }
    }

    /**
     * Feeds the per-part quantities list, which is separate from the Top 3 chart.
     */
    private void setListaPecasNaoVendidas(List<PecasNaoVendidasQuantidade> response) {
        listPecasNaoVendidas = response;
        if (relatorioVWFragmentCampanha != null) {
            relatorioVWFragmentCampanha.setListaPecasNaoVendidas(response);
        }
    }

    private void setConversaoPorTipoCampanha(List<ConversaoPorTipoCampanha> response) {
        listConversaoPorTipoCampanha = response;
        if (relatorioVWFragmentCampanha != null) {
            relatorioVWFragmentCampanha.setConversaoPorTipoCampanha(response);
        }
    }

    private void setConversaoPorTempo(List<ConversaoPorTempo> response) {
        listConversaoPorTempo = response;
        if (relatorioVWFragmentCampanha != null) {
            relatorioVWFragmentCampanha.setConversaoPorTempo(response);
        }
    }

    /**
     * Last campaign value; same cache-then-forward pattern as the others.
     */
    private void setConversaoPorLembreteNovaPassagem(List<ConversaoPorLembreteNovaPassagem> response) {
        listConversaoPorLembreteNovaPassagem = response;

        if (relatorioVWFragmentCampanha != null) {
            relatorioVWFragmentCampanha.setConversaoPorLembreteNovaPassagem(response);
        }
    }

    // ---------------------------------------ABA 1 -----------------------------------------------

    // Requisicao Historico Performance
    private void getGraficoHistoricoPerformance(final FiltroGraficos filtro) {
        // Clears the cached list before the request so the fragment shows an empty chart instead
        // of data for the old filter.
        setHistoricoPerformance(new ArrayList<HistoricoPerformance>());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.graficoHistoricoPerformancePost(filtro)
                    .enqueue(new Callback<List<HistoricoPerformance>>() {
                        @Override
                        public void onResponse(Call<List<HistoricoPerformance>> call, Response<List<HistoricoPerformance>> response) {
                            // filtro here is the value captured when the request was sent. If the
                            // user pressed Filtrar since then, the static field points to a newer
                            // object and this stale result is dropped.
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // A null body from a non-success response is stored as an empty list,
                            // so the cache is never null.
                            setHistoricoPerformance(response.body() == null ? new ArrayList<HistoricoPerformance>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<HistoricoPerformance>> call, Throwable t) {
                            // Failures show the exception message without the stale check, so a
                            // failure from an older filter still produces a dialog.
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            // Demo data is parsed from a JSON array held in a string resource; Arrays.asList gives
            // a fixed-size list backed by that array.
            HistoricoPerformance[] histPerformanceDemo = gson.fromJson(getResources().getString(R.string.ObterHistoricoPerformance), HistoricoPerformance[].class);

            List<HistoricoPerformance> list = Arrays.asList(histPerformanceDemo);

            setHistoricoPerformance(list);

        }
    }

    // Requisicao Passagens
    private void getGraficoPassagens(final FiltroGraficos filtro) {
        // Reset to an empty response object instead of null, keeping the cache non-null for
        // setDadosAbaFaturamento.
        setPassagens(new ObterPassagemResposta());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.graficoPassagemPost(filtro)
                    .enqueue(new Callback<ObterPassagemResposta>() {
                        @Override
                        public void onResponse(Call<ObterPassagemResposta> call, Response<ObterPassagemResposta> response) {
                            // Drops the answer if a newer filter has replaced the one sent.
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            setPassagens(response.body() == null ? new ObterPassagemResposta() : response.body());
                        }

                        @Override
                        public void onFailure(Call<ObterPassagemResposta> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {
            // Demo path parses a single JSON object, not an array.
            ObterPassagemResposta passagemDemo = gson.fromJson(getResources().getString(R.string.ObterPassagem), ObterPassagemResposta.class);
            setPassagens(passagemDemo);
        }
    }

    // Requisicao Taxa Conversao
    private void getGraficoTaxaConversao(final FiltroGraficos filtro) {
        // The total rate is reset to zero until the response arrives.
        setTaxaConversaoTotal(0.0f);

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.graficoTaxaConversaoPost(filtro)
                    .enqueue(new Callback<Float>() {
                        @Override
                        public void onResponse(Call<Float> call, Response<Float> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // The boxed Float body is unboxed here; a null body is stored as 0.
                            setTaxaConversaoTotal(response.body() == null ? 0 : response.body());
                        }

                        @Override
                        public void onFailure(Call<Float> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });

        } else {
            // The demo value is stored as plain text in a resource and parsed as a float; text
            // that is not a number throws NumberFormatException.
            float taxaConversaoDemo = Float.parseFloat(getResources().getString(R.string.ObterTaxaConversao));
            setTaxaConversaoTotal(taxaConversaoDemo);
        }
    }

    // Requisicao Faturamento
    private void getGraficoFaturamento(final FiltroGraficos filtro) {
        // Reset to an empty response object while the billing request runs.
        setFaturamento(new ObterFaturamentoResposta());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.graficoFaturamentoPost(filtro)
                    .enqueue(new Callback<ObterFaturamentoResposta>() {
                        @Override
                        public void onResponse(Call<ObterFaturamentoResposta> call, Response<ObterFaturamentoResposta> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // An empty ObterFaturamentoResposta replaces a null body.
                            setFaturamento(response.body() == null ? new ObterFaturamentoResposta() : response.body());
                        }

                        @Override
                        public void onFailure(Call<ObterFaturamentoResposta> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {
            ObterFaturamentoResposta faturamentoDemo = gson.fromJson(getResources().getString(R.string.ObterFaturamento), ObterFaturamentoResposta.class);
            setFaturamento(faturamentoDemo);
        }
    }

    // Requisicao Historico Taxa Conversao
    private void getGraficoHistoricoTaxaConversao(final FiltroGraficos filtro) {
        // Conversion history reset; carregarDados starts this request second, but its answer may
        // arrive at any point.
        setHistoricoTaxaConversao(new ArrayList<HistoricoTaxaConversao>());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.graficoHistoricoTaxaConversaoPost(filtro)
                    .enqueue(new Callback<List<HistoricoTaxaConversao>>() {
                        @Override
                        public void onResponse(Call<List<HistoricoTaxaConversao>> call, Response<List<HistoricoTaxaConversao>> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // Null body becomes an empty list.
                            setHistoricoTaxaConversao(response.body() == null ? new ArrayList<HistoricoTaxaConversao>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<HistoricoTaxaConversao>> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            // Demo conversion history comes from its own resource, parsed into
            // HistoricoTaxaConversao.
            HistoricoTaxaConversao[] histPerformanceDemo = gson.fromJson(getResources().getString(R.string.ObterHistoricoTaxaConversao), HistoricoTaxaConversao[].class);

            List<HistoricoTaxaConversao> list = Arrays.asList(histPerformanceDemo);

            setHistoricoTaxaConversao(list);
        }
    }

    // ---------------------------------------ABA 2 -----------------------------------------------

    // Requisicao Motivos Nao Compra
    public void getGraficoMotivosNaoCompra(final FiltroGraficos filtro) {
        // Clears the reasons chart before the request; unlike the other loaders this method is
        // public.
        setMotivosNaoCompra(new ArrayList<MotivosNaoCompra>());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.graficoMotivosNaoCompraPost(filtro)
                    .enqueue(new Callback<List<MotivosNaoCompra>>() {
                        @Override
                        public void onResponse(Call<List<MotivosNaoCompra>> call, Response<List<MotivosNaoCompra>> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // Only a response for the current filter reaches the fragment.
                            setMotivosNaoCompra(response.body() == null ? new ArrayList<MotivosNaoCompra>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<MotivosNaoCompra>> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            MotivosNaoCompra[] motivoCompraDemo = gson.fromJson(getResources().getString(R.string.ObterMotivosNaoCompra), MotivosNaoCompra[].class);

            List<MotivosNaoCompra> list = Arrays.asList(motivoCompraDemo);

            setMotivosNaoCompra(list);
        }
    }

    // Requisicao Motivos Nao Compra por categoria
    private void getListaPecasNaoVendidasPorCategoria(final FiltroGraficos filtro) {
        // Loads the non-purchase reasons grouped by category into motivosNaoCompraCategoria,
        // despite the method name mentioning unsold parts.
        setMotivosNaoCompraCategoria(new ArrayList<MotivosNaoCompra>());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.graficoMotivosNaoCompraCategoriaPost(filtro)
                    .enqueue(new Callback<List<MotivosNaoCompra>>() {
                        @Override
                        public void onResponse(Call<List<MotivosNaoCompra>> call, Response<List<MotivosNaoCompra>> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // Null body becomes an empty list.
                            setMotivosNaoCompraCategoria(response.body() == null ? new ArrayList<MotivosNaoCompra>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<MotivosNaoCompra>> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            // Demo data uses the same MotivosNaoCompra type as the ungrouped list, read from a
            // different resource.
            MotivosNaoCompra[] motivoCompraPorCategoriDemo = gson.fromJson(getResources().getString(R.string.ObterMotivosNaoCompraPorCategoria), MotivosNaoCompra[].class);

            List<MotivosNaoCompra> list = Arrays.asList(motivoCompraPorCategoriDemo);

            setMotivosNaoCompraCategoria(list);
        }

    }

    // Requisicao Pecas Nao Vendidas Top 3
    private void getGraficoPecasNaoVendidasTop3(final FiltroGraficos filtro) {
        // This loader does not clear its cache before the request, so the previous Top 3 list
        // stays shown until the new response replaces it.
        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.graficoPecasNaoVendidasTop3Post(filtro)
                    .enqueue(new Callback<List<PecasNaoVendidasTop3>>() {
                        @Override
                        public void onResponse(Call<List<PecasNaoVendidasTop3>> call, Response<List<PecasNaoVendidasTop3>> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // Null body becomes an empty list.
                            setPecasNaoVendidasTop3(response.body() == null ? new ArrayList<PecasNaoVendidasTop3>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<PecasNaoVendidasTop3>> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {
            // Demo Top 3 data is parsed the same way as the other demo lists.
            PecasNaoVendidasTop3[] pecasVendidasDemo = gson.fromJson(getResources().getString(R.string.ObterPecasNaoVendidasTop3), PecasNaoVendidasTop3[].class);
            List<PecasNaoVendidasTop3> list = Arrays.asList(pecasVendidasDemo);

            setPecasNaoVendidasTop3(list);
        }
    }


    // Requisicao Conversao Revisao
    private void getGraficoConversaoRevisao(final FiltroGraficos filtro) {
        // Clears conversion by service review before the request.
        setConversaoPorRevisao(new ArrayList<ConversaoPorRevisao>());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.graficoConversaoRevisaoPost(filtro)
                    .enqueue(new Callback<List<ConversaoPorRevisao>>() {
                        @Override
                        public void onResponse(Call<List<ConversaoPorRevisao>> call, Response<List<ConversaoPorRevisao>> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // Null body becomes an empty list.
                            setConversaoPorRevisao(response.body() == null ? new ArrayList<ConversaoPorRevisao>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<ConversaoPorRevisao>> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            // Demo review conversion data comes from its own JSON resource.
            ConversaoPorRevisao[] conversaoRevisaoDemo = gson.fromJson(getResources().getString(R.string.ObterConversaoPorRevisao), ConversaoPorRevisao[].class);

            List<ConversaoPorRevisao> list = Arrays.asList(conversaoRevisaoDemo);

            setConversaoPorRevisao(list);
        }
    }

    // Requisicao Pecas Nao Vendidas
    private void getListaPecasNaoVendidas(final FiltroGraficos filtro) {
        // Clears the unsold parts quantities list before the request.
        setListaPecasNaoVendidas(new ArrayList<PecasNaoVendidasQuantidade>());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.listaPecasNaoVendidasPost(filtro)
                    .enqueue(new Callback<List<PecasNaoVendidasQuantidade>>() {
                        @Override
                        public void onResponse(Call<List<PecasNaoVendidasQuantidade>> call, Response<List<PecasNaoVendidasQuantidade>> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // Null body becomes an empty list.
                            setListaPecasNaoVendidas(response.body() == null ? new ArrayList<PecasNaoVendidasQuantidade>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<PecasNaoVendidasQuantidade>> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            // Demo quantities are read from the resource named ObterPecasNaoVendidas.
            PecasNaoVendidasQuantidade[] pecasVendidasQtdDemo = gson.fromJson(getResources().getString(R.string.ObterPecasNaoVendidas), PecasNaoVendidasQuantidade[].class);

            List<PecasNaoVendidasQuantidade> list = Arrays.asList(pecasVendidasQtdDemo);

            setListaPecasNaoVendidas(list);
        }
    }

    // Requisicao Conversao por tipo de campanha - Top 5
    private void getConversaoPorTipoCampanha(final FiltroGraficos filtro) {
        // Clears the campaign-type conversion list; the endpoint name says it returns the top five
        // types.
        setConversaoPorTipoCampanha(new ArrayList<ConversaoPorTipoCampanha>());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.obterConversaoTipoCampanhaTop5(filtro)
                    .enqueue(new Callback<List<ConversaoPorTipoCampanha>>() {
                        @Override
                        public void onResponse(Call<List<ConversaoPorTipoCampanha>> call, Response<List<ConversaoPorTipoCampanha>> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // Null body becomes an empty list.
                            setConversaoPorTipoCampanha(response.body() == null ? new ArrayList<ConversaoPorTipoCampanha>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<ConversaoPorTipoCampanha>> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            // Demo campaign-type data is read from its own resource.
            ConversaoPorTipoCampanha[] conversaoPorTipoCampanhaDemo = gson.fromJson(getResources().getString(R.string.ObterConversaoTipoCampanhaTop5), ConversaoPorTipoCampanha[].class);
            List<ConversaoPorTipoCampanha> list = Arrays.asList(conversaoPorTipoCampanhaDemo);

            setConversaoPorTipoCampanha(list);

        }
    }

    // Requisicao Conversao Por Tempo
    private void getConversaoPorTempo(final FiltroGraficos filtro) {
        // Clears conversion over time before the request.
        setConversaoPorTempo(new ArrayList<ConversaoPorTempo>());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.obterConversaoTempo(filtro)
                    .enqueue(new Callback<List<ConversaoPorTempo>>() {
                        @Override
                        public void onResponse(Call<List<ConversaoPorTempo>> call, Response<List<ConversaoPorTempo>> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // Null body becomes an empty list.
                            setConversaoPorTempo(response.body() == null ? new ArrayList<ConversaoPorTempo>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<ConversaoPorTempo>> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            // Demo conversion-over-time data comes from its own resource.
            ConversaoPorTempo[] conversaoPorTempoDemo = gson.fromJson(getResources().getString(R.string.ObterConversaoTempo), ConversaoPorTempo[].class);
            List<ConversaoPorTempo> list = Arrays.asList(conversaoPorTempoDemo);

            setConversaoPorTempo(list);

        }
    }

    // Requisicao Conversao Por lembrete e nova passagem
    private void getConversaoPorLembreteNovaPassagem(final FiltroGraficos filtro) {
        // Clears the reminder and new-visit conversion list before the request.
        setConversaoPorLembreteNovaPassagem(new ArrayList<ConversaoPorLembreteNovaPassagem>());

        if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
            requestsInterface.obterConversaoLembreteNovaPassagem(filtro)
                    .enqueue(new Callback<List<ConversaoPorLembreteNovaPassagem>>() {
                        @Override
                        public void onResponse(Call<List<ConversaoPorLembreteNovaPassagem>> call, Response<List<ConversaoPorLembreteNovaPassagem>> response) {
                            if (filtro != RelatorioVWActivity.filtro) {
                                return;
                            }
                            // Null body becomes an empty list; only a response for the current
                            // filter is applied.
                            setConversaoPorLembreteNovaPassagem(response.body() == null ? new ArrayList<ConversaoPorLembreteNovaPassagem>() : response.body());
                        }

                        @Override
                        public void onFailure(Call<List<ConversaoPorLembreteNovaPassagem>> call, Throwable t) {
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", t.getMessage(), null);
                        }
                    });
        } else {

            // Demo reminder and new-visit data comes from the last of the sample JSON resources.
            ConversaoPorLembreteNovaPassagem[] conversaoLembreteNovaPassagemDemo = gson.fromJson(getResources().getString(R.string.ObterConversaoLembreteNovaPassagem), ConversaoPorLembreteNovaPassagem[].class);
            List<ConversaoPorLembreteNovaPassagem> list = Arrays.asList(conversaoLembreteNovaPassagemDemo);

            setConversaoPorLembreteNovaPassagem(list);

        }
    }

}
