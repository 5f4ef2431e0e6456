/*
 * Runs the stock-query screen: it turns a set of filter widgets into one search filter and shows
 * the matching vehicles in a paged grid. Filter options come from the local database when a stored
 * copy is still valid, otherwise from a PostTask whose reply arrives in onTaskFinished and is
 * stored for ten days. Either path ends in loadSpinnerNovoUsado, whose selection listener rebuilds
 * every other widget through chamadaLoadSpinners. Every widget listener writes into the shared
 * buscarVeiculos filter and saves its choice through PreferenceHelper. Searches run through
 * EstoqueViewModel, whose callbacks record the next page, enable re-sorting and refresh the grid
 * adapter.
 */
package br.renvitro.linx.consultaEstoque;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.renvitro.linx.dashboard.DashboardActivity;
import br.linx.dmscore.api.Api;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.ApiLinxDMSDemo;
import br.linx.dmscore.api.WrapPagination;
import br.linx.dmscore.api.WrapRequest;
import br.linx.dmscore.api.model.consultaEstoque.Estoque;
import br.linx.dmscore.api.model.consultaEstoque.FiliaisEmpresaRevenda;
import br.linx.dmscore.api.model.consultaEstoque.Filtro;
import br.linx.dmscore.api.model.consultaEstoque.FiltroDisponibilidades;
import br.linx.dmscore.api.model.consultaEstoque.ListEstoqueGrid;
import br.linx.dmscore.api.model.consultaEstoque.VeiculoAdapter;
import br.linx.dmscore.repositoryImp.estoque.BuscaVeiculosRepositoryImp;
import br.linx.dmscore.service.estoque.BuscaVeiculoService;
import br.linx.dmscore.util.DMSDialogHelper;
import br.linx.dmscore.viewmodel.estoque.EstoqueViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.Resposta;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.consultaEstoque.Bandeira;
import linx.lib.model.consultaEstoque.CarregarFiltrosConsultaEstoque;
import linx.lib.model.consultaEstoque.Combustivel;
import linx.lib.model.consultaEstoque.Disponibilidade;
import linx.lib.model.consultaEstoque.FamiliaVeiculo;
import linx.lib.model.consultaEstoque.IntervaloPreco;
import linx.lib.model.consultaEstoque.IntervaloQuilometragem;
import linx.lib.model.consultaEstoque.Ordenacao;
import linx.lib.model.consultaEstoque.Situacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the PostTask listener for filter loading and as the ListEstoqueGrid source from which
 * the grid adapter takes its rows.
 */
public class ConsultaEstoqueActivity extends Activity implements OnPostTaskListener, ListEstoqueGrid {
    /**
     * Each box stands for two final plate digits; its listener sets both matching slots of
     * finaisPlaca.
     */
    private CheckBox cbFinalPlaca12 = null, cbFinalPlaca34 = null, cbFinalPlaca56 = null, cbFinalPlaca78 = null, cbFinalPlaca90 = null;
    private RespostaLogin respostaLogin;
    private BravosMobileApp ldmApp;
    /**
     * At most one of these is handed across a configuration change by
     * onRetainNonConfigurationInstance; onTaskFinished clears both.
     */
    private PostTask carregarFiltrosTask, buscarVeiculosTask;
    private FragmentManager fragManager;
    private OnPostTaskListener listener;
    private Activity consultaEstoqueActivity;
    private Context context;
    private ConsultaEstoqueGridAdapter gridAdapter;
    private TextView tvBandeira = null, tvQuilometragem = null, tvSituacao = null;
    private ToggleButton tbFiltro;
    /**
     * Re-entry guards shared by the TODAS box and the single-branch boxes so that a change from
     * one side does not cascade back from the other.
     */
    private boolean origemTodos, origemIndividual;
    private LinearLayout llFiltro;
    /**
     * Rebuilt from finaisPlaca on each click of Filtrar and emptied on each change of vehicle
     * kind.
     */
    private ArrayList<String> arrayFinaisPlacas = null;
    private ArrayList<IntervaloPreco> precos = null;
    private ArrayList<IntervaloQuilometragem> quilometragens = null;
    /**
     * Scratch copies of the comma-joined name lists read from and written to preferences by the
     * store and remove helpers.
     */
    private String filiaisMarcadas, disponibilidadesMarcadas, situacoesMarcadas;
    private MenuItem menuItem;
    private Menu menu;
    private static final String CARREGAR_FILTROS_MSG = "Carregando filtros...", BUSCAR_VEICULOS_MSG = "Buscando veículos...";
    /**
     * Request code for the detail screen, matched in onActivityResult.
     */
    private static final int DETALHAMENTO_ITEM_REQUEST = 1987;
    //Atributos da viewModel
    private EstoqueViewModel viewModel;
    private GridView gridview = null;
    private Spinner spNovoUsado = null;
    private Spinner spAnoModeloMin = null;
    private Spinner spAnoModeloMax = null;
    private Spinner spPreco = null;
    private Spinner spQuilometragem = null;
    private Spinner spBandeira = null;
    private Spinner spFamiliaVeiculo = null;
    private Spinner spOrdenacaoNovo = null;
    private Spinner spOrdenacaoUsado = null;
    private Spinner spCombustivelNovo = null;
    private Spinner spCombustivelUsado = null;
    private Button btFiltrar = null;
    private EditText etModelo = null;
    /**
     * While true, the next loadSpinnerAnoModeloMin applies the default minimum year and then
     * clears the flag; the kind spinner sets it back to true on every selection.
     */
    private boolean cargaInicialFiltros = true;
    /**
     * Stays true until the first successful search; until then the ordering spinners only save
     * their position and do not search.
     */
    private boolean primeiraChamada = true;
    /**
     * Indexed by the last plate digit, 0 to 9; the Filtrar button turns each true slot into its
     * digit as text.
     */
    private final boolean[] finaisPlaca = new boolean[10];
    /**
     * The one filter object that every widget listener writes into and that new searches send.
     */
    private final Filtro buscarVeiculos = new Filtro();
    /**
     * After the first successful search, sucessoLista assigns buscarVeiculos to it, so from then
     * on both fields name the same object.
     */
    private Filtro lastBusca = new Filtro();
    /**
     * Empty until cached or server data replaces it; chamadaLoadSpinners reads its lists to fill
     * the spinners and checkboxes.
     */
    private CarregarFiltrosConsultaEstoque carregarCamposConsulta = new CarregarFiltrosConsultaEstoque();
    private static final String TODAS_AS_FILIAIS = "TODAS";
    /**
     * One request wrapper shared by every search call in this screen.
     */
    private WrapRequest<Filtro> wrapRequest;
    /**
     * Position of the vehicle opened in detail, so onActivityResult can replace that entry.
     */
    private int posicaoVeiculo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consultaEstoqueActivity = this;
        // The real API is used unless the demo preference is on; both take the same base URL and
        // path.
        Api api = new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true);
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            api = new ApiLinxDMSDemo(PreferenceHelper.getBaseUrl(this), "/LinxDms/", getApplicationContext(), true);
        }
        // The store owner lambda creates a new ViewModelStore on each call, so each onCreate gets
        // its own EstoqueViewModel.
        viewModel = new ViewModelProvider(ViewModelStore::new, new EstoqueViewModel.Factory(
                new BuscaVeiculosRepositoryImp(api.createService(BuscaVeiculoService.class)))).get(EstoqueViewModel.class);

        wrapRequest = new WrapRequest<>(1, 100, null);
        //Lógica Inicial
        ldmApp = (BravosMobileApp) getApplication();
        context = getApplicationContext();
        fragManager = getFragmentManager();
        listener = this;
        // The login reply stored under the operation name "efetuarLogin" supplies the user, the
        // default branch and the branch list used by later steps; if it cannot be parsed the error
        // is shown and respostaLogin stays null.
        ValidadeOperacao validadeLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        try {
            respostaLogin = new RespostaLogin(validadeLogin.getDados());
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        } catch (Exception e) {
            ErrorHandler.handle(fragManager, e);
        }
        // The loading observer is set before any search can start so that its progress dialog
        // covers the first request.
        observerLoading();
        // setupView must run before setListeners, because the listeners are attached to the views
        // that setupView looks up.
        setupView();
        setListeners();

        if (savedInstanceState != null) {
            // onSaveInstanceState stores false here, so after a recreation the default minimum
            // year is not applied again by this flag.
            cargaInicialFiltros = savedInstanceState.getBoolean("orientationChange", true);
            if (savedInstanceState.getBoolean("exibeFiltro")) {
                llFiltro.setVisibility(View.VISIBLE);
            } else {
                llFiltro.setVisibility(View.GONE);
            }
        } else {
            cargaInicialFiltros = true;
        }

        // Only a retained filter-loading task is attached to this instance again; a retained
        // search task is not picked up here.
        Object retained = getLastNonConfigurationInstance();
        if (retained instanceof PostTask) {
            if (((PostTask) retained).getOperation() == Service.Operation.CARREGAR_FILTROS_CONSULTA_ESTOQUE) {
                carregarFiltrosTask = (PostTask) retained;
                carregarFiltrosTask.attach(consultaEstoqueActivity, listener);
            }
        }
        try {
            // Either fills the widgets from the stored filter data right away or starts a network
            // task whose reply finishes the job in onTaskFinished.
            carregarFiltrosConsultaEstoque();
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        } catch (Exception e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onSaveInstanceState é chamado antes de uma mudança de orientação. utilizamos esta flag para identificar
        // a mudança de orientação no onCreate.
        outState.putBoolean("orientationChange", false);
        outState.putBoolean("exibeFiltro", tbFiltro.isChecked()); // Gravando a posição do ToggleButton Filtro
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The filter task takes priority over the search task; detach is called before the task is
        // handed over, and onCreate later calls attach on the new instance.
        if (carregarFiltrosTask != null) {
            carregarFiltrosTask.detach();
            return carregarFiltrosTask;
        } else if (buscarVeiculosTask != null) {
            buscarVeiculosTask.detach();
            return buscarVeiculosTask;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter's image cache and removes the adapter before the activity goes away.
        gridAdapter.getImageLoader().clearCache();
        gridview.setAdapter(null);
        super.onDestroy();
    }

    private void carregarFiltrosConsultaEstoque() throws JSONException, Exception {
        // The stored copy is looked up by operation name, user code and default-branch code; only
        // when no valid copy is found is the current branch sent to the server.
        ValidadeOperacao validade = ldmApp.getDatabaseManager().getValidadeOperacaoValida("carregarFiltrosConsultaEstoque", respostaLogin.getUsuario().getCodigoUsuario(), respostaLogin.getFilialPadrao().getCodigoFilial());
        if (validade != null) {
            carregarCamposConsulta = new CarregarFiltrosConsultaEstoque(validade.getDados());
            loadSpinnerNovoUsado();
        } else {
            carregarFiltrosTask = new PostTask(consultaEstoqueActivity, listener, RENVITROMobile.getFilial().toJsonObject().toString(), Service.Operation.CARREGAR_FILTROS_CONSULTA_ESTOQUE, CARREGAR_FILTROS_MSG);
            carregarFiltrosTask.execute(new Void[0]);
        }
    }

    private void processaDadoRecebidoFiltros(JSONObject dados) throws JSONException, Exception {
        // The stored copy expires ten days after it is received; a copy stored on day D is found
        // by carregarFiltrosConsultaEstoque until day D plus 10.
        Calendar validade = new GregorianCalendar();
        validade.add(Calendar.DAY_OF_YEAR, 10);
        ValidadeOperacao validadeCarregarFiltros = new ValidadeOperacao("carregarFiltrosConsultaEstoque", respostaLogin.getUsuario().getCodigoUsuario(), dados, validade.getTime(), respostaLogin.getFilialPadrao().getCodigoFilial());
        // Only data from the server reaches here, so a cache hit does not push the expiry
        // ahead.
        ldmApp.getDatabaseManager().updateValidadeOperacao(validadeCarregarFiltros);
        carregarCamposConsulta = new CarregarFiltrosConsultaEstoque(dados);
        // Carrega Spinners e Checkbox dos campos da busca de veículos
        loadSpinnerNovoUsado();
    }

    /**
     * Refreshes the grid and sets its click listener again each time a search succeeds.
     */
    private void loadGridVeiculos() {
        ((ConsultaEstoqueGridAdapter) gridview.getAdapter()).notifyDataSetChanged();
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            // A row whose family equals "loading" acts as a load-more cell and continues the last
            // search instead of opening a detail screen.
            if (Objects.equals(viewModel.getVeiculos().get(position).getFamilia(), "loading")) {
                ConsultaEstoqueActivity activity = ConsultaEstoqueActivity.this;
                viewModel.callCarregarBusca(wrapRequest, lastBusca, true, false, activity::errorList, activity::sucessoLista);
            } else {
                // Saved before launching so the returned vehicle can be put back in the same slot.
                posicaoVeiculo = position;
                Intent detalhesVeiculo = new Intent(context, DetalhamentoVeiculoActivity.class);
                detalhesVeiculo.putExtra("veiculoDetalhado", (Parcelable) viewModel.getVeiculos().get(position));
                startActivityForResult(detalhesVeiculo, DETALHAMENTO_ITEM_REQUEST);
            }
        });
    }

    private void showMessage(String message) {
        // Shows a message that can only be closed with its OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(ConsultaEstoqueActivity.this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setupView() {
        // The orientation is locked before the layout is set, so the content is inflated in
        // landscape when the device setting asks for it.
        if (RENVITROMobile.isLandscapeOnly(context)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.consulta_estoque_activity);

        // Keeps the keyboard hidden when the screen opens, even though the model field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Consulta de Estoque");
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

        spNovoUsado = findViewById(R.id.spNovoUsado);
        spAnoModeloMin = findViewById(R.id.spAnoModeloMin);
        spAnoModeloMax = findViewById(R.id.spAnoModeloMax);
        spPreco = findViewById(R.id.spPreco);
        spQuilometragem = findViewById(R.id.spQuilometragem);
        spBandeira = findViewById(R.id.spBandeira);
        spFamiliaVeiculo = findViewById(R.id.spFamiliaVeiculo);
        spOrdenacaoNovo = findViewById(R.id.spOrdenacaoNovo);
        spOrdenacaoUsado = findViewById(R.id.spOrdenacaoUsado);
        spCombustivelNovo = findViewById(R.id.spCombustivelNovo);
        spCombustivelUsado = findViewById(R.id.spCombustivelUsado);

        cbFinalPlaca12 = findViewById(R.id.cb1_2);
        cbFinalPlaca34 = findViewById(R.id.cb3_4);
        cbFinalPlaca56 = findViewById(R.id.cb5_6);
        cbFinalPlaca78 = findViewById(R.id.cb7_8);
        cbFinalPlaca90 = findViewById(R.id.cb9_0);

        tvBandeira = findViewById(R.id.tvBandeira);
        tvQuilometragem = findViewById(R.id.tvQuilometragem);
        tvSituacao = findViewById(R.id.tvSituacao);

        gridview = findViewById(R.id.gvVeiculos);

        btFiltrar = findViewById(R.id.btFiltrar);

        etModelo = findViewById(R.id.etModelo);
        // The model text is restored from preferences but saved only when the keyboard's Done
        // action is used, not on each keystroke; returning false lets the default Done handling
        // run as well.
        etModelo.setText(PreferenceHelper.getDescricaoModeloVeiculoConsultaEstoque(ConsultaEstoqueActivity.this));
        etModelo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PreferenceHelper.setDescricaoModeloVeiculoConsultaEstoque(ConsultaEstoqueActivity.this.consultaEstoqueActivity, etModelo.getText().toString());
                }
                return false;
            }
        });

        tbFiltro = findViewById(R.id.tbFiltro);
        llFiltro = findViewById(R.id.llFiltro);

    }

    private void setListeners() {
        // The adapter is built with the activity, which as ListEstoqueGrid supplies the rows
        // through listVeiculoAdapter.
        gridAdapter = new ConsultaEstoqueGridAdapter(context, this, this);
        gridview.setAdapter(gridAdapter);

        btFiltrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The click copies the model text and plate digits into buscarVeiculos; the
                    // other filters are already there, written by their own listeners.
                    buscarVeiculos.setModelo(etModelo.getText().toString());

                    arrayFinaisPlacas = new ArrayList<String>();
                    // With the boxes for 1-2 and 9-0 checked, slots 0, 1, 2 and 9 are true and the
                    // list becomes "0", "1", "2", "9".
                    for (int i = 0; i < finaisPlaca.length; i++) {
                        if (finaisPlaca[i]) {
                            arrayFinaisPlacas.add(String.valueOf(i));
                        }
                    }
                    // With no digit chosen the filter keeps the list it already holds, which the
                    // kind spinner sets to an empty list.
                    if (arrayFinaisPlacas.size() > 0) {
                        buscarVeiculos.setFinalPlacas(arrayFinaisPlacas);
                    }
                    // A new search always starts at page 1; the fourth argument is true only while
                    // the show-all box is checked, since getPaginas then returns 0.
                    viewModel.pagina = 1;
                    viewModel.callCarregarBusca(wrapRequest, buscarVeiculos, false, getPaginas() == 0, e -> errorList(e), f -> ConsultaEstoqueActivity.this.sucessoLista(f));
                } catch (Exception e1) {
                    ErrorHandler.handle(fragManager, e1);
                }
            }
        });

        tbFiltro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the filter panel; the toggle's checked state is what
                // onSaveInstanceState stores for the next creation.
                if (llFiltro.getVisibility() == View.GONE) {
                    llFiltro.setVisibility(View.VISIBLE);
                } else {
                    llFiltro.setVisibility(View.GONE);
                }
            }
        });

        cbFinalPlaca12.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    finaisPlaca[1] = true;
                    finaisPlaca[2] = true;
                } else {
                    finaisPlaca[1] = false;
                    finaisPlaca[2] = false;
                }
            }
        });

        cbFinalPlaca34.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    finaisPlaca[3] = true;
                    finaisPlaca[4] = true;
                } else {
                    finaisPlaca[3] = false;
                    finaisPlaca[4] = false;
                }
            }
        });

        cbFinalPlaca56.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    finaisPlaca[5] = true;
                    finaisPlaca[6] = true;
                } else {
                    finaisPlaca[5] = false;
                    finaisPlaca[6] = false;
                }
            }
        });

        cbFinalPlaca78.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    finaisPlaca[7] = true;
                    finaisPlaca[8] = true;
                } else {
                    finaisPlaca[7] = false;
                    finaisPlaca[8] = false;
                }
            }
        });

        cbFinalPlaca90.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    // The 9-0 box covers the slots at both ends of the array, 0 and 9.
                    finaisPlaca[0] = true;
                    finaisPlaca[9] = true;
                } else {
                    finaisPlaca[0] = false;
                    finaisPlaca[9] = false;
                }
            }
        });

        tvSituacao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label copies the first box's state to every box: with the first
                // checked and the rest unchecked, all become checked. Each setChecked that changes
                // a box runs that box's own listener, which updates the filter and saved names.
                LinearLayout llSituacao = findViewById(R.id.llSituacao);
                CheckBox checkbox = (CheckBox) llSituacao.getChildAt(0);
                for (int i = 0; i < llSituacao.getChildCount(); i++) {
                    CheckBox c = (CheckBox) llSituacao.getChildAt(i);
                    c.setChecked(checkbox.isChecked());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_consulta_estoque_activity, menu);
        // Kept so onActivityResult can call onPrepareOptionsMenu and refresh the notification
        // icon.
        this.menu = menu;
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // The notification item is refreshed each time the menu is prepared.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    // utilizado para implementar as atividades dos ícones de ação da Action Bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back from the action bar goes through onBackPressed, which opens the dashboard.
                this.onBackPressed();
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;
            case R.id.ajuda_actbar:
                DialogHelper.showOkDialog(fragManager, "Ajuda", "Insira as informações nos campos do filtro para verificar os veículos no estoque. Clique na foto de algum veículo para abrir mais detalhes sobre ele.", null);
                break;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void loadSpinnerNovoUsado() {
        ArrayAdapter<CharSequence> adapterNovoUsado = ArrayAdapter.createFromResource(this, R.array.tipo_veiculo, android.R.layout.simple_spinner_item);
        adapterNovoUsado.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNovoUsado.setAdapter(adapterNovoUsado);
        // The saved kind position is restored before the listener is set; the spinner then reports
        // its selection during layout, which builds the rest of the form.
        spNovoUsado.setSelection(Integer.valueOf(PreferenceHelper.getPosicaoVeiculoNovoUsado(this)));
        spNovoUsado.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LinearLayout linearLayoutFinalPlaca = (LinearLayout) findViewById(R.id.linearLayoutFinalPlaca);
                cargaInicialFiltros = true;
                // Position 0 is treated as new and 1 as used; new hides the mileage, brand and
                // plate widgets, and used shows them.
                if (position == 0) {
                    spOrdenacaoNovo.setVisibility(View.VISIBLE);
                    spOrdenacaoUsado.setVisibility(View.GONE);
                    spCombustivelNovo.setVisibility(View.VISIBLE);
                    spCombustivelUsado.setVisibility(View.GONE);
                    spQuilometragem.setVisibility(View.GONE);
                    spBandeira.setVisibility(View.GONE);
                    tvBandeira.setVisibility(View.GONE);
                    tvQuilometragem.setVisibility(View.GONE);
                    linearLayoutFinalPlaca.setVisibility(View.GONE);
                    // For new vehicles the brand comes from the default branch instead of the
                    // brand spinner.
                    buscarVeiculos.setMarca(respostaLogin.getFilialPadrao().getBandeira());

                    // All plate digits are cleared for new vehicles, while the plate checkboxes
                    // keep their checked state.
                    for (int i = 0; i < 10; i++) {
                        finaisPlaca[i] = false;
                    }
                } else if (position == 1) {
                    spOrdenacaoNovo.setVisibility(View.GONE);
                    spOrdenacaoUsado.setVisibility(View.VISIBLE);
                    spCombustivelNovo.setVisibility(View.GONE);
                    spCombustivelUsado.setVisibility(View.VISIBLE);
                    spQuilometragem.setVisibility(View.VISIBLE);
                    spBandeira.setVisibility(View.VISIBLE);
                    tvBandeira.setVisibility(View.VISIBLE);
                    tvQuilometragem.setVisibility(View.VISIBLE);
                    linearLayoutFinalPlaca.setVisibility(View.VISIBLE);

                    // Back on used, the digits are taken again from whatever boxes are still
                    // checked.
                    finaisPlaca[1] = finaisPlaca[2] = cbFinalPlaca12.isChecked();
                    finaisPlaca[3] = finaisPlaca[4] = cbFinalPlaca34.isChecked();
                    finaisPlaca[5] = finaisPlaca[6] = cbFinalPlaca56.isChecked();
                    finaisPlaca[7] = finaisPlaca[8] = cbFinalPlaca78.isChecked();
                    finaisPlaca[9] = finaisPlaca[0] = cbFinalPlaca90.isChecked();
                }
                // Any change of kind resets the plate list sent with the filter to empty until the
                // next Filtrar click.
                arrayFinaisPlacas = new ArrayList<String>();
                buscarVeiculos.setFinalPlacas(arrayFinaisPlacas);

                // The kind letter is chosen by the label text: "Novo" gives 'N' and every other
                // label gives 'U'.
                if (adapterNovoUsado.getItem(position).toString().equals("Novo")) {
                    buscarVeiculos.setNovoUsado('N');
                } else {
                    buscarVeiculos.setNovoUsado('U');
                    // Saved mileage position "0" is the blank entry, so the widest limit, 1000000,
                    // is set for used vehicles.
                    if (PreferenceHelper.getPosicaoQuilometragemVeiculo(consultaEstoqueActivity).equals("0"))
                        buscarVeiculos.setQuilometragem(1000000);
                }

                // The widgets are rebuilt after the visibility changes and the kind above, because
                // several loaders restore the saved selection only for spinners that are visible,
                // and the ordering spinner's listener searches with the kind.
                chamadaLoadSpinners();

                // Stored as text and read back by setSelection the next time this spinner is
                // loaded.
                PreferenceHelper.setPosicaoVeiculoNovoUsado(consultaEstoqueActivity, String.valueOf(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * The loaders run in a fixed order, and the first one to throw stops all that follow; the
     * error is then shown through ErrorHandler.
     */
    private void chamadaLoadSpinners() {
        try {
            loadSpinnerAnoModeloMin();
            loadSpinnerAnoModeloMax();
            loadSpinnerPreco();
            loadSpinnerQulimetragem();
            loadCheckBoxFiliais((ArrayList<Filial>) respostaLogin.getFiliais());
            loadSpinnerBandeira((ArrayList<Bandeira>) carregarCamposConsulta.getBandeiras());
            loadSpinnerFamiliaVeiculo((ArrayList<FamiliaVeiculo>) carregarCamposConsulta.getFamiliasVeiculos());
            loadSpinnerOrdenacaoNovo((ArrayList<Ordenacao>) carregarCamposConsulta.getOrdenacoesNovo());
            loadSpinnerOrdenacaoUsado((ArrayList<Ordenacao>) carregarCamposConsulta.getOrdenacoesUsado());
            loadSpinnerCombustivelNovo((ArrayList<Combustivel>) carregarCamposConsulta.getCombustiveisNovo());
            loadSpinnerCombustivelUsado((ArrayList<Combustivel>) carregarCamposConsulta.getCombustiveisUsado());
            loadCheckBoxSituacoes((ArrayList<Situacao>) carregarCamposConsulta.getSituacoes());
            loadCheckBoxDisponibilidades((ArrayList<Disponibilidade>) carregarCamposConsulta.getDisponibilidades());
        } catch (Exception e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void loadSpinnerAnoModeloMin() throws Exception {
        // If the current year is Y, the loop adds Y+1 down to Y-14, which is 16 years.
        final Integer ano = Calendar.getInstance().get(Calendar.YEAR);
        final ArrayAdapter<Integer> adapterAnoModeloMin = new ArrayAdapter<Integer>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);

        for (int i = ano + 1; i > ano - 15; i--) {
            adapterAnoModeloMin.add(i);
        }
        adapterAnoModeloMin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAnoModeloMin.setAdapter(adapterAnoModeloMin);
        // Index 15 is the last entry, Y-14, so the default minimum matches the year that
        // setAnoModeloMin gets.
        if (cargaInicialFiltros) {
            buscarVeiculos.setAnoModeloMin(ano - 14);
            spAnoModeloMin.setSelection(15);
            cargaInicialFiltros = false;
        }
        spAnoModeloMin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The check needs a maximum already stored in the filter; loadSpinnerAnoModeloMax
                // stores one each time chamadaLoadSpinners runs.
                if (adapterAnoModeloMin.getItem(position) > buscarVeiculos.getAnoModeloMax()) {
                    showMessage("Ano Modelo Mínimo não pode ser maior do que Ano Modelo Máximo");
                    // volta para o ano mínimo atual ou, se não encontrado, para o último item
                    int i, j = 0;
                    for (i = 0; i < adapterAnoModeloMin.getCount(); i++) {
                        j = i;
                        if (adapterAnoModeloMin.getItem(i).intValue() == buscarVeiculos.getAnoModeloMin().intValue()) {
                            break;
                        }
                    }
                    // j ends on the index of the current minimum, or on the last index when none
                    // matches; with the minimum at Y-14 it is 15.
                    spAnoModeloMin.setSelection(j);
                } else {
                    buscarVeiculos.setAnoModeloMin(Integer.parseInt(adapterAnoModeloMin.getItem(position).toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void loadSpinnerAnoModeloMax() throws Exception {
        final Integer ano = Calendar.getInstance().get(Calendar.YEAR);
        final ArrayAdapter<Integer> adapterAnoModeloMax = new ArrayAdapter<Integer>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);

        for (int i = ano + 1; i > ano - 15; i--) {
            adapterAnoModeloMax.add(i);
        }
        adapterAnoModeloMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAnoModeloMax.setAdapter(adapterAnoModeloMax);
        spAnoModeloMax.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A choice below the stored minimum is refused and the spinner moves back to the
                // current maximum, or to its last item if that year is not listed.
                if (adapterAnoModeloMax.getItem(position) < buscarVeiculos.getAnoModeloMin()) {
                    showMessage("Ano Modelo Máximo não pode ser menor do que Ano Modelo Mínimo");
                    // volta para o ano máximo atual ou, se não encontrado, para o último item
                    int i, j = 0;
                    for (i = 0; i < adapterAnoModeloMax.getCount(); i++) {
                        j = i;
                        if (adapterAnoModeloMax.getItem(i).intValue() == buscarVeiculos.getAnoModeloMax().intValue()) {
                            break;
                        }
                    }
                    spAnoModeloMax.setSelection(j);
                } else {
                    buscarVeiculos.setAnoModeloMax(Integer.parseInt(adapterAnoModeloMax.getItem(position).toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Each rebuild resets the maximum to the first item, Y+1, which is also where a new
        // adapter starts.
        buscarVeiculos.setAnoModeloMax(Integer.parseInt(adapterAnoModeloMax.getItem(0).toString()));
    }

    private void loadSpinnerPreco() throws Exception {
        precos = new ArrayList<IntervaloPreco>();

        // The blank entry sends 0 to 0; the last band is open-ended, using Integer.MAX_VALUE as
        // its upper bound.
        final IntervaloPreco intervaloPreco25 = new IntervaloPreco(" ", 0, 0);
        precos.add(intervaloPreco25);
        final IntervaloPreco intervaloPreco25Menos = new IntervaloPreco("Menor do que 25", 0, 25000);
        precos.add(intervaloPreco25Menos);
        final IntervaloPreco intervaloPreco25a30 = new IntervaloPreco("25 a 30", 25000, 30000);
        precos.add(intervaloPreco25a30);

        final IntervaloPreco intervaloPreco30a40 = new IntervaloPreco("30 a 40", 30000, 40000);
        precos.add(intervaloPreco30a40);
        final IntervaloPreco intervaloPreco40a60 = new IntervaloPreco("40 a 60", 40000, 60000);
        precos.add(intervaloPreco40a60);
        final IntervaloPreco intervaloPreco60a80 = new IntervaloPreco("60 a 80", 60000, 80000);
        precos.add(intervaloPreco60a80);
        final IntervaloPreco intervaloPrecoMaior = new IntervaloPreco("Maior que 80", 80000, Integer.MAX_VALUE);
        precos.add(intervaloPrecoMaior);

        ArrayAdapter<IntervaloPreco> adapterPreco = new ArrayAdapter<IntervaloPreco>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);
        adapterPreco.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < precos.size(); i++) {
            adapterPreco.add(precos.get(i));
        }

        spPreco.setAdapter(adapterPreco);
        // The saved position indexes precos; position 3 restores the 30 to 40 band, which sends
        // 30000 to 40000.
        spPreco.setSelection(Integer.valueOf(PreferenceHelper.getPosicaoPrecoVeiculo(this)));
        spPreco.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                buscarVeiculos.setPrecoMin(precos.get(position).getMinimoIntervalo());
                buscarVeiculos.setPrecoMax(precos.get(position).getMaximoIntervalo());
                PreferenceHelper.setPosicaoPrecoVeiculo(consultaEstoqueActivity, String.valueOf(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void loadSpinnerQulimetragem() throws Exception {
        quilometragens = new ArrayList<IntervaloQuilometragem>();

        // The blank entry carries 1000000, the same ceiling used when no mileage band is chosen.
        final IntervaloQuilometragem intervalo0 = new IntervaloQuilometragem(" ", 1000000);
        quilometragens.add(intervalo0);
        final IntervaloQuilometragem intervalo10Mil = new IntervaloQuilometragem("Até 10 mil", 10000);
        quilometragens.add(intervalo10Mil);
        final IntervaloQuilometragem intervalo20Mil = new IntervaloQuilometragem("Até 20 mil", 20000);
        quilometragens.add(intervalo20Mil);
        final IntervaloQuilometragem intervalo30Mil = new IntervaloQuilometragem("Até 30 mil", 30000);
        quilometragens.add(intervalo30Mil);
        final IntervaloQuilometragem intervalo40Mil = new IntervaloQuilometragem("Até 40 mil", 40000);
        quilometragens.add(intervalo40Mil);
        final IntervaloQuilometragem intervalo60Mil = new IntervaloQuilometragem("Até 60 mil", 60000);
        quilometragens.add(intervalo60Mil);

        ArrayAdapter<IntervaloQuilometragem> adapterQuilometragem = new ArrayAdapter<IntervaloQuilometragem>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);
        adapterQuilometragem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < quilometragens.size(); i++) {
            adapterQuilometragem.add(quilometragens.get(i));
        }
        spQuilometragem.setAdapter(adapterQuilometragem);
        // The saved band is restored only for used vehicles, when the spinner is visible.
        if (spQuilometragem.getVisibility() == View.VISIBLE)
            spQuilometragem.setSelection(Integer.valueOf(PreferenceHelper.getPosicaoQuilometragemVeiculo(this)));
        spQuilometragem.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spQuilometragem.getVisibility() == View.VISIBLE) {
                    // Only the upper end of a band is sent; position 2 sends 20000.
                    buscarVeiculos.setQuilometragem(quilometragens.get(position).getFimIntervalo());
                    PreferenceHelper.setPosicaoQuilometragemVeiculo(consultaEstoqueActivity, String.valueOf(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void loadSpinnerBandeira(final ArrayList<Bandeira> bandeiras) throws Exception {
        ArrayAdapter<Bandeira> adapterBandeira = new ArrayAdapter<Bandeira>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);
        for (int i = 0; i < bandeiras.size(); i++) {
            adapterBandeira.add(bandeiras.get(i));
        }
        adapterBandeira.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBandeira.setAdapter(adapterBandeira);
        if (spBandeira.getVisibility() == View.VISIBLE)
            spBandeira.setSelection(Integer.valueOf(PreferenceHelper.getPosicaoBandeiraVeiculo(this)));
        spBandeira.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // While hidden, for new vehicles, any selection event clears the brand in the
                // filter instead of setting it.
                if (spBandeira.getVisibility() == View.VISIBLE) {
                    buscarVeiculos.setMarca(bandeiras.get(position).getCodigoBandeira());
                    PreferenceHelper.setPosicaoBandeiraVeiculo(consultaEstoqueActivity, String.valueOf(position));
                } else
                    buscarVeiculos.setMarca("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private void loadSpinnerFamiliaVeiculo(final ArrayList<FamiliaVeiculo> familiasVeiculos) throws Exception {
        final ArrayAdapter<FamiliaVeiculo> adapterFamiliaVeiculo = new ArrayAdapter<FamiliaVeiculo>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);
        for (int i = 0; i < familiasVeiculos.size(); i++) {
            adapterFamiliaVeiculo.add(familiasVeiculos.get(i));
        }
        adapterFamiliaVeiculo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFamiliaVeiculo.setAdapter(adapterFamiliaVeiculo);
        // Unlike the kind-dependent spinners, the family selection is restored whatever the
        // vehicle kind.
        spFamiliaVeiculo.setSelection(Integer.valueOf(PreferenceHelper.getPosicaoFamiliaVeiculo(this)));
        spFamiliaVeiculo.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The family code is held as text and turned into an Integer for the filter.
                buscarVeiculos.setFamilia(Integer.valueOf(familiasVeiculos.get(position).getCodigoFamiliaVeiculo()));
                PreferenceHelper.setPosicaoFamiliaVeiculo(consultaEstoqueActivity, String.valueOf(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private void loadSpinnerOrdenacaoNovo(final ArrayList<Ordenacao> ordenacoesNovo) throws Exception {
        final ArrayAdapter<Ordenacao> adapterOrdenacaoNovo = new ArrayAdapter<Ordenacao>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);
        for (int i = 0; i < ordenacoesNovo.size(); i++) {
            adapterOrdenacaoNovo.add(ordenacoesNovo.get(i));
        }
        adapterOrdenacaoNovo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrdenacaoNovo.setAdapter(adapterOrdenacaoNovo);
        if (spOrdenacaoNovo.getVisibility() == View.VISIBLE)
            spOrdenacaoNovo.setSelection(Integer.valueOf(PreferenceHelper.getPosicaoOrdenacaoVeiculoNovo(this)));

        spOrdenacaoNovo.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spOrdenacaoNovo.getVisibility() == View.VISIBLE) {
                    try {
                        // Re-sorting searches again only after one search has succeeded, so
                        // loading the saved order at start does not search.
                        if (!primeiraChamada) {
                            // The code goes into lastBusca while the search sends buscarVeiculos;
                            // after a success both fields name the same object, so the new order
                            // is sent.
                            lastBusca.setOrdenacao(ordenacoesNovo.get(position).getCodigoOrdenacao());
                            viewModel.pagina = 1;
                            viewModel.callCarregarBusca(wrapRequest, buscarVeiculos, false, false, e -> errorList(e), f -> ConsultaEstoqueActivity.this.sucessoLista(f));
                        }
                    } catch (Exception e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    PreferenceHelper.setPosicaoOrdenacaoVeiculoNovo(consultaEstoqueActivity, String.valueOf(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

	private void loadSpinnerOrdenacaoUsado(final ArrayList<Ordenacao> ordenacoesUsado) throws Exception {
		final ArrayAdapter<Ordenacao> adapterOrdenacaoUsado = new ArrayAdapter<Ordenacao>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);
		for (int i = 0; i < ordenacoesUsado.size(); i++) {
			adapterOrdenacaoUsado.add(ordenacoesUsado.get(i));
		}
		adapterOrdenacaoUsado.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spOrdenacaoUsado.setAdapter(adapterOrdenacaoUsado);
		if (spOrdenacaoUsado.getVisibility() == View.VISIBLE)
			spOrdenacaoUsado.setSelection(Integer.valueOf(PreferenceHelper.getPosicaoOrdenacaoVeiculoUsado(this)));

		spOrdenacaoUsado.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spOrdenacaoUsado.getVisibility() == View.VISIBLE) {
                    try {
                        if (!primeiraChamada) {
                            lastBusca.setOrdenacao(ordenacoesUsado.get(position).getCodigoOrdenacao());
                            viewModel.pagina = 1;
                            // The used ordering searches with lastBusca and passes the show-all
                            // flag the same way the Filtrar button does.
                            viewModel.callCarregarBusca(wrapRequest, lastBusca, false, getPaginas() == 0, e -> errorList(e), f -> ConsultaEstoqueActivity.this.sucessoLista(f));
                        }
                    } catch (Exception e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    PreferenceHelper.setPosicaoOrdenacaoVeiculoUsado(consultaEstoqueActivity, String.valueOf(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

    private void loadSpinnerCombustivelNovo(final ArrayList<Combustivel> combustiveisNovo) throws Exception {
        final ArrayAdapter<Combustivel> adapterCombustivelNovo = new ArrayAdapter<Combustivel>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);
        for (int i = 0; i < combustiveisNovo.size(); i++) {
            adapterCombustivelNovo.add(combustiveisNovo.get(i));
        }
        adapterCombustivelNovo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCombustivelNovo.setAdapter(adapterCombustivelNovo);
        if (spCombustivelNovo.getVisibility() == View.VISIBLE)
            spCombustivelNovo.setSelection(Integer.valueOf(PreferenceHelper.getPosicaoCombustivelVeiculoNovo(this)));
        spCombustivelNovo.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spCombustivelNovo.getVisibility() == View.VISIBLE) {
                    // The fuel code is written only while this spinner is visible, for new
                    // vehicles; the used fuel spinner writes the same field.
                    buscarVeiculos.setCombustivel(combustiveisNovo.get(position).getCodigoCombustivel());
                    PreferenceHelper.setPosicaoCombustivelVeiculoNovo(consultaEstoqueActivity, String.valueOf(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

	private void loadSpinnerCombustivelUsado(final ArrayList<Combustivel> combustiveisUsado) throws Exception {
		final ArrayAdapter<Combustivel> adapterCombustivelUsado = new ArrayAdapter<Combustivel>(ConsultaEstoqueActivity.this, android.R.layout.simple_spinner_item);
		for (int i = 0; i < combustiveisUsado.size(); i++) {
			adapterCombustivelUsado.add(combustiveisUsado.get(i));
		}
		adapterCombustivelUsado.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCombustivelUsado.setAdapter(adapterCombustivelUsado);
		if (spCombustivelUsado.getVisibility() == View.VISIBLE)
			spCombustivelUsado.setSelection(Integer.valueOf(PreferenceHelper.getPosicaoCombustivelVeiculoUsado(this)));
		spCombustivelUsado.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spCombustivelUsado.getVisibility() == View.VISIBLE) {
					buscarVeiculos.setCombustivel(combustiveisUsado.get(position).getCodigoCombustivel());
					PreferenceHelper.setPosicaoCombustivelVeiculoUsado(consultaEstoqueActivity, String.valueOf(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

    private void loadCheckBoxFiliais(final ArrayList<Filial> filiais) {
        final LinearLayout llFiltroFiliais = (LinearLayout) findViewById(R.id.llFiltroFiliais);
        llFiltroFiliais.removeAllViews();
        CheckBox checkFilial = new CheckBox(context);
        checkFilial.setText(TODAS_AS_FILIAIS);
        checkFilial.setTextColor(Color.BLACK);
        // The TODAS box has id 0 and branch boxes have ids i+1, so a branch listener finds its
        // branch at getId() minus 1.
        checkFilial.setId(0);
        final CheckBox cbTodas = checkFilial;
        llFiltroFiliais.addView(checkFilial);
        String s = PreferenceHelper.getFiliaisMarcadas(this);
        List<String> filiaisMarcadas = Arrays.asList(s.split("\\s*,\\s*"));
        final ArrayList<String> arrayFiliais = new ArrayList<String>();
        final ArrayList<CheckBox> cbFiliais = new ArrayList<CheckBox>();
        // Both guards start false on each rebuild, before any listener can run.
        origemTodos = origemIndividual = false;
        for (int i = 0; i < filiais.size(); i++) {
            checkFilial = new CheckBox(context);
            checkFilial.setText(filiais.get(i).getNomeFilial());
            checkFilial.setTextColor(Color.BLACK);
            checkFilial.setId(i + 1);

            final CheckBox cb = checkFilial;

            // The default branch is always checked; other branches are checked when their name is
            // in the saved comma list.
            if (filiais.get(i).getCodigoFilial().equals(respostaLogin.getFilialPadrao().getCodigoFilial())) {
                // Boxes are checked before their listener is attached, so restoring does not write
                // to preferences again.
                cb.setChecked(true);
                arrayFiliais.add(filiais.get(i).getCodigoFilial());
            } else {
                if (!filiaisMarcadas.isEmpty()) {
                    for (String filialMarcada : filiaisMarcadas) {
                        if (filialMarcada.equals(filiais.get(i).getNomeFilial())) {
                            cb.setChecked(true);
                            arrayFiliais.add(filiais.get(i).getCodigoFilial());
                        }
                    }
                }
            }

            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isChecked()) {
                        arrayFiliais.add(filiais.get(cb.getId() - 1).getCodigoFilial());
                        armazenaFilialMarcadaSharedPreferences(filiais.get(cb.getId() - 1).getNomeFilial().trim());
                    } else {
                        arrayFiliais.remove(filiais.get(cb.getId() - 1).getCodigoFilial());
                        // Unchecking one branch while TODAS is checked also unchecks TODAS, with
                        // origemIndividual set so that TODAS does not uncheck every other branch.
                        if (!origemTodos) {
                            if (cbTodas.isChecked()) {
                                origemIndividual = true;
                                cbTodas.setChecked(false);
                            }
                        }
                        removeFilialMarcadaSharedPreferences(filiais.get(cb.getId() - 1).getNomeFilial().trim());
                    }
                    // The branch filter is rebuilt only while at least one code is checked;
                    // unchecking the last branch leaves the filter's previous branches in place.
                    if (arrayFiliais.size() > 0) {
                        try {
                            ConsultaEstoqueActivity.this.buscarVeiculos.getFiliais().clear();
                            for (String buscarVeiculos : arrayFiliais) {
                                FiliaisEmpresaRevenda.createByFiliais(buscarVeiculos, ConsultaEstoqueActivity.this.buscarVeiculos);
                            }
                        } catch (IllegalArgumentException e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                    }
                }
            });

            cbFiliais.add(cb);
            llFiltroFiliais.addView(cb);
        }
        //marca ou desmarca todas as filiais conforme a opção TODAS
        cbTodas.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // origemTodos is set during the cascade so the single-branch listeners leave TODAS
                // alone; origemIndividual set means the change came from one branch box and no
                // cascade runs.
                origemTodos = true;
                if (!origemIndividual) { //para bloquear loop de ação
                    if (arg0.isChecked()) {
                        for (CheckBox cb : cbFiliais) {
                            cb.setChecked(true);
                        }
                    } else {
                        for (CheckBox cb : cbFiliais) {
                            cb.setChecked(false);
                        }
                    }
                }
                origemIndividual = false;
                origemTodos = false;
            }
        });
        try {
            // The filter starts from the restored branches, one FiliaisEmpresaRevenda entry per
            // checked code.
            buscarVeiculos.getFiliais().clear();
            for (String busca : arrayFiliais) {
                FiliaisEmpresaRevenda.createByFiliais(busca, buscarVeiculos);
            }
        } catch (IllegalArgumentException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void armazenaFilialMarcadaSharedPreferences(String filialMarcada) {
        // A comma is added only when names are already saved: storing "B" after "A" gives "A,B".
        if (PreferenceHelper.getFiliaisMarcadas(consultaEstoqueActivity).isEmpty()) {
            filiaisMarcadas = PreferenceHelper.getFiliaisMarcadas(consultaEstoqueActivity);
        } else {
            filiaisMarcadas = PreferenceHelper.getFiliaisMarcadas(consultaEstoqueActivity) + ",";
        }
        PreferenceHelper.setFiliaisMarcadas(consultaEstoqueActivity, filiaisMarcadas + filialMarcada);
    }

    /**
     * The list is split on commas, every entry equal to the name is dropped and the rest joined
     * again. Removing "B" from "A,B,C" gives "A,C".
     */
    private void removeFilialMarcadaSharedPreferences(String filialMarcada) {
        filiaisMarcadas = PreferenceHelper.getFiliaisMarcadas(consultaEstoqueActivity);
        List<String> nomes = new ArrayList<String>(Arrays.asList(filiaisMarcadas.split("\\s*,\\s*")));
        // List.remove drops only the first match, so the loop repeats until no entry equals the
        // name.
        while (nomes.remove(filialMarcada)) {
        }
        filiaisMarcadas = TextUtils.join(",", nomes);
        PreferenceHelper.setFiliaisMarcadas(consultaEstoqueActivity, filiaisMarcadas);
    }

    private void loadCheckBoxSituacoes(final ArrayList<Situacao> situacoes) {
        final LinearLayout llSituacao = (LinearLayout) findViewById(R.id.llSituacao);
        llSituacao.removeAllViews();
        String s = PreferenceHelper.getSituacoesVeiculoMarcadas(this);
        List<String> situacoesMarcadas = Arrays.asList(s.split("\\s*,\\s*"));
        final ArrayList<String> arraySituacoes = new ArrayList<String>();

        for (int i = 0; i < situacoes.size(); i++) {
            CheckBox checkbox = new CheckBox(context);

            checkbox.setText(situacoes.get(i).getDescricaoSituacao());
            checkbox.setTextColor(Color.BLACK);
            // Ids run from 0 here, so a listener finds its situation at getId() directly.
            checkbox.setId(i);
            final CheckBox cb = checkbox;

            // Saved descriptions are matched against each situation's description to check the box
            // and collect its code.
            if (!situacoesMarcadas.isEmpty()) {
                for (String situacaoMarcada : situacoesMarcadas) {
                    if (situacaoMarcada.equals(situacoes.get(i).getDescricaoSituacao())) {
                        cb.setChecked(true);
                        arraySituacoes.add(situacoes.get(i).getCodigoSituacao());
                    }
                }
            }

            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isChecked()) {
                        arraySituacoes.add(situacoes.get(cb.getId()).getCodigoSituacao());
                        armazenaSituacaoMarcadaSharedPreferences(situacoes.get(cb.getId()).getDescricaoSituacao().trim());
                    } else {
                        arraySituacoes.remove(situacoes.get(cb.getId()).getCodigoSituacao());
                        removeSituacaoMarcadaSharedPreferences(situacoes.get(cb.getId()).getDescricaoSituacao().trim());
                    }
                    // Only a non-empty list is written from a listener; unchecking the last
                    // situation leaves the filter's previous list.
                    if (arraySituacoes.size() > 0) {
                        try {
                            buscarVeiculos.setSituacoes(arraySituacoes);
                        } catch (IllegalArgumentException e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                    }
                }
            });
            llSituacao.addView(cb);
        }
        try {
            // The filter always gets the restored list, even when no situation was saved.
            buscarVeiculos.setSituacoes(arraySituacoes);
        } catch (IllegalArgumentException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void armazenaSituacaoMarcadaSharedPreferences(String situacaoMarcada) {
        if (PreferenceHelper.getSituacoesVeiculoMarcadas(consultaEstoqueActivity).isEmpty()) {
            situacoesMarcadas = PreferenceHelper.getSituacoesVeiculoMarcadas(consultaEstoqueActivity);
        } else {
            situacoesMarcadas = PreferenceHelper.getSituacoesVeiculoMarcadas(consultaEstoqueActivity) + ",";
        }
        PreferenceHelper.setSituacoesVeiculoMarcadas(consultaEstoqueActivity, situacoesMarcadas + situacaoMarcada);
    }

    private void removeSituacaoMarcadaSharedPreferences(String situacaoMarcada) {
        situacoesMarcadas = PreferenceHelper.getSituacoesVeiculoMarcadas(consultaEstoqueActivity);
        // Three passes remove the name with a trailing comma, then with a leading comma, then
        // alone: removing "B" from "A,B,C" gives "A,C", and removing "C" gives "A,B".
        situacoesMarcadas = situacoesMarcadas.replace(situacaoMarcada + ",", "");
        situacoesMarcadas = situacoesMarcadas.replace("," + situacaoMarcada, "");
        situacoesMarcadas = situacoesMarcadas.replace(situacaoMarcada, "");
        PreferenceHelper.setSituacoesVeiculoMarcadas(consultaEstoqueActivity, situacoesMarcadas);
    }

    private void loadCheckBoxDisponibilidades(final ArrayList<Disponibilidade> disponibilidades) {
        final LinearLayout ll = (LinearLayout) findViewById(R.id.llDisponibilidades);
        ll.removeAllViews();
        final ArrayList<String> arrayDisponibilidades = new ArrayList<String>();
        String s = PreferenceHelper.getDisponibilidadesMarcadas(this);
        // Availabilities are restored by description, the same way as branches and situations.
        List<String> disponibilidadesMarcadas = Arrays.asList(s.split("\\s*,\\s*"));

        for (int i = 0; i < disponibilidades.size(); i++) {
            LinearLayout linhaClass = new LinearLayout(context);
            linhaClass.setOrientation(LinearLayout.HORIZONTAL);
            CheckBox checkbox = new CheckBox(context);

            checkbox.setTextColor(Color.BLACK);

            FrameLayout CorFrameLayout = new FrameLayout(context);
            // The swatch is 16 by 16 raw pixels, not density-independent units.
            LayoutParams layoutParams = new LayoutParams(16, 16); // 16 pixels
            layoutParams.setMargins(8, 0, 2, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            CorFrameLayout.setLayoutParams(layoutParams);
            linhaClass.addView(CorFrameLayout);
            linhaClass.addView(checkbox);

            final Disponibilidade disp = disponibilidades.get(i);
            final CheckBox cb = checkbox;
            checkbox.setId(i);
            checkbox.setText(disp.getDescricaoDisponibilidade() + " ");

            if (!disponibilidadesMarcadas.isEmpty()) {
                for (String disponibilidadeMarcada : disponibilidadesMarcadas) {
                    if (disponibilidadeMarcada.equals(disp.getDescricaoDisponibilidade())) {
                        cb.setChecked(true);
                        arrayDisponibilidades.add(disponibilidades.get(i).getCodigoDisponibilidade());
                    }
                }
            }

            // The swatch takes the color string sent with each availability; a string that
            // Color.parseColor cannot read throws, which chamadaLoadSpinners catches.
            CorFrameLayout.setBackgroundColor(Color.parseColor(disp.getCorDisponibilidade()));
            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isChecked()) {
                        arrayDisponibilidades.add(disponibilidades.get(cb.getId()).getCodigoDisponibilidade());
                        armazenaDisponibilidadeMarcadaSharedPreferences(disponibilidades.get(cb.getId()).getDescricaoDisponibilidade().trim());
                    } else {
                        arrayDisponibilidades.remove(disponibilidades.get(cb.getId()).getCodigoDisponibilidade());
                        removeDisponibilidadeMarcadaSharedPreferences(disponibilidades.get(cb.getId()).getDescricaoDisponibilidade().trim());
                    }
                    if (arrayDisponibilidades.size() > 0) {
                        try {
                            // Only a non-empty list is written from a listener; the full list is
                            // passed on each change.
                            FiltroDisponibilidades.fill(arrayDisponibilidades, buscarVeiculos);
                        } catch (IllegalArgumentException e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                    }
                }
            });

            // Adiciona a linha com a cor e o CheckBox
            ll.addView(linhaClass);
        }
        try {
            FiltroDisponibilidades.fill(arrayDisponibilidades, buscarVeiculos);
        } catch (IllegalArgumentException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void armazenaDisponibilidadeMarcadaSharedPreferences(String disponibilidadeMarcada) {
        if (PreferenceHelper.getDisponibilidadesMarcadas(consultaEstoqueActivity).isEmpty()) {
            disponibilidadesMarcadas = PreferenceHelper.getDisponibilidadesMarcadas(consultaEstoqueActivity);
        } else {
            disponibilidadesMarcadas = PreferenceHelper.getDisponibilidadesMarcadas(consultaEstoqueActivity) + ",";
        }
        PreferenceHelper.setDisponibilidadesMarcadas(consultaEstoqueActivity, disponibilidadesMarcadas + disponibilidadeMarcada);
    }

    private void removeDisponibilidadeMarcadaSharedPreferences(String disponibilidadeMarcada) {
        disponibilidadesMarcadas = PreferenceHelper.getDisponibilidadesMarcadas(consultaEstoqueActivity);
        // Uses the same three-pass text removal as the situation list.
        disponibilidadesMarcadas = disponibilidadesMarcadas.replace(disponibilidadeMarcada + ",", "");
        disponibilidadesMarcadas = disponibilidadesMarcadas.replace("," + disponibilidadeMarcada, "");
        disponibilidadesMarcadas = disponibilidadesMarcadas.replace(disponibilidadeMarcada, "");
        PreferenceHelper.setDisponibilidadesMarcadas(consultaEstoqueActivity, disponibilidadesMarcadas);
    }

    @Override
    public void onBackPressed() {
        Intent mPrincipalActivity = new Intent(this, DashboardActivity.class);
        // Back always opens the dashboard with CLEAR_TOP instead of the default back behaviour.
        mPrincipalActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mPrincipalActivity);
    }

    /**
     * Ao voltar do detalhamento, refaz a busca ou atualiza o veículo detalhado na lista.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DETALHAMENTO_ITEM_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (PreferenceHelper.isAtualizarBusca(this)) {
                    try {
                        // The refresh re-runs lastBusca with the page set to 0 and then clears the
                        // refresh preference, so it happens once per request.
                        viewModel.pagina = 0;
                        viewModel.callCarregarBusca(wrapRequest, lastBusca, false, false, this::errorList, this::sucessoLista);
                        PreferenceHelper.setAtualizarBusca(this, false);
                    } catch (Exception e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                } else {
                    // Without a refresh request the returned vehicle replaces the one at
                    // posicaoVeiculo in the view model's list.
                    final Estoque detalheChaveString = data.getParcelableExtra("veiculoDetalhado");
                    viewModel.changeVeiculoByDetalhes(posicaoVeiculo, detalheChaveString);
                }
                // Both branches end by redrawing the grid and refreshing the notification icon.
                gridAdapter.notifyDataSetChanged();
                onPrepareOptionsMenu(menu);
            }
        }
    }

    @Override
    public void onTaskFinished(String retorno, Object entidade, Operation op, boolean sucesso) {
        // Both task fields are cleared because whichever task was running has ended.
        carregarFiltrosTask = null;
        buscarVeiculosTask = null;
        if (sucesso) {
            if (retorno != null) {
                try {
                    final JSONObject jResposta = new JSONObject(retorno);
                    // The reply must hold a "Resposta" object; a non-zero error code is reported
                    // as a ServiceException, and only the filter-loading operation goes on to
                    // processing.
                    final Resposta resposta = new Resposta(jResposta.getJSONObject("Resposta"));
                    if (resposta.getErro() == 0) {
                        if (op == Operation.CARREGAR_FILTROS_CONSULTA_ESTOQUE) {
                            processaDadoRecebidoFiltros(new JSONObject(retorno));
                        }
                    } else {
                        ErrorHandler.handle(fragManager, new ServiceException(resposta));
                    }
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                } catch (Exception e) {
                    ErrorHandler.handle(fragManager, e);
                }
            } else {
                ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
            }
        }
    }

    private int getPaginas() {
        // Returns 0 while the show-all box is checked; callers pass getPaginas() == 0 as the
        // show-all flag to the view model.
        if (((CheckBox) (findViewById(R.id.mostrar_todos))).isChecked()) {
            return 0;
        } else {
            return viewModel.pagina;
        }
    }

    private Unit sucessoLista(WrapPagination<Estoque> paginas) {
        // Clearing this flag lets the ordering spinners search on later changes.
        primeiraChamada = false;
        // Plain assignment, so later changes to buscarVeiculos are also seen through lastBusca.
        lastBusca = buscarVeiculos;
        // The next page number from the reply is kept for load-more and show-all checks.
        viewModel.pagina = paginas.getProximaPagina();
        loadGridVeiculos();
        // Returns null in place of Unit so the method fits the Kotlin callback type expected by
        // callCarregarBusca.
        return null;
    }

    private Unit errorList(Exception e) {
        // A new search that found nothing has emptied the list.
        ((ConsultaEstoqueGridAdapter) gridview.getAdapter()).notifyDataSetChanged();
        // The exception message is shown in a dialog titled "Atenção!"; like sucessoLista it
        // returns null for the Unit callback.
        DMSDialogHelper.showConfirmDialog(this, e.getMessage(), "Atenção!");
        return null;
    }

    @Override
    public List<VeiculoAdapter> listVeiculoAdapter() {
        // Maps the view model's current vehicles to adapter rows each time the grid asks for them.
        return Estoque.toVeiculosAdapter(viewModel.getVeiculos());
    }

    /**
     * Método criado para observar mudança do estado do loading
     */
    private void observerLoading() {
        // observeForever is not tied to the activity lifecycle; both the show and the dismiss use
        // the tag "carregarBusca" so they refer to the same dialog.
        viewModel.getLoading().observeForever(isLoading -> {
            if (isLoading) {
                DMSDialogHelper.showProgressDialog(this, BUSCAR_VEICULOS_MSG, "", "carregarBusca");
            } else {
                DMSDialogHelper.dismissProgressDialog("carregarBusca");
            }
        });
    }
}
