/*
 * Builds the service-record form: it gathers a customer's contact data, gender, new or used
 * interest, traffic origin, contact form and sales consultant, then posts them as a
 * ManterFichaAtendimentoChamada through PostTask. onCreate reads the cached login response, fills
 * fields from Intent extras and sets carregarCamposPendente. onResume starts the consultant-status
 * request, and the first onTaskFinished call then runs carregaCamposFichaAtendimento, which either
 * reuses a cached ValidadeOperacao or posts CARREGAR_CAMPOS_FICHA_ATENDIMENTO. Every server answer
 * comes back to onTaskFinished, which dispatches on the Service.Operation to fill the spinners,
 * the consultant list, the model spinner or the lead dialogs. Spinner and toggle listeners write
 * the chosen codes into fields that getFichaAtendimento reads when the form is sent. For
 * BANDEIRA_TOYOTA branches, extra fields appear and a lead-registration check, with an optional
 * media-of-attraction lookup, runs before the first send.
 */
package br.renvitro.linx.fichaAtendimento;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.Resposta;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.configuracao.Set;
import linx.lib.model.fichaAtendimento.CarregarCamposFichaAtendimento;
import linx.lib.model.fichaAtendimento.CarregarModelosPorMarcaLead;
import linx.lib.model.fichaAtendimento.CarregarStatusConsultorVenda;
import linx.lib.model.fichaAtendimento.ConsultorVenda;
import linx.lib.model.fichaAtendimento.FamiliaVeiculo;
import linx.lib.model.fichaAtendimento.FichaAtendimento;
import linx.lib.model.fichaAtendimento.FormaContato;
import linx.lib.model.fichaAtendimento.LeadMarca;
import linx.lib.model.fichaAtendimento.LeadModelo;
import linx.lib.model.fichaAtendimento.ManterFichaAtendimentoChamada;
import linx.lib.model.fichaAtendimento.ManterFichaAtendimentoResposta;
import linx.lib.model.fichaAtendimento.OrigemTrafego;
import linx.lib.model.fichaAtendimento.RetornoVerificarClienteLead;
import linx.lib.model.fichaAtendimento.SubTipoContato;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity onde é possível preencher e enviar uma Ficha de Atendimento. Para alguns DMSs são
 * necessários preencher campos a mais. Todos os campos necessários são previamente carregados no
 * service CarregarCamposFichaAtendimento.
 */
public class FichaAtendimentoActivity extends Activity implements OnPostTaskListener {

    /**
     * Compared with RENVITROMobile.FilialOnline.getBandeira() throughout; a match turns on the
     * brand-only fields, the Toyota-suffixed setters in getFichaAtendimento and the lead check
     * that runs before sending.
     */
    private static final String BANDEIRA_TOYOTA = "TOY";
    /**
     * Progress texts given to PostTask as the last constructor argument, one for each kind of
     * request this screen posts.
     */
    private static final String CARREGAR_CAMPOS_FICHA_ATENDIMENTO_MSG = "Carregando Campos...";
    public static final String CARREGAR_STATUS_CONSULTOR_VENDA_MSG = "Atualizando Consultores...";
    private static final String MANTER_FICHA_ATENDIMENTO_MSG = "Enviando Ficha...";
    private static final String VERIFICAR_FICHA_ATENDIMENTO_MSG = "Verificando se o cliente já está cadastrado...";
    private static final String VERIFICAR_MIDIA_ATRACAO = "Verificando mídia de atração...";

    /**
     * Values stored in clienteMarca by the two customer-of-brand toggles; the value is sent only
     * in the BANDEIRA_TOYOTA branch of getFichaAtendimento.
     */
    public final static String CLIENTE_MARCA_SIM = "S";
    public final static String CLIENTE_MARCA_NAO = "N";

    /**
     * Only these first three task fields are handed over by onRetainNonConfigurationInstance and
     * re-attached in onCreate; verificaCadastroClienteLead is started and kept separately.
     */
    private PostTask carregarCamposTask;
    private PostTask atualizarConsultoresTask;
    private PostTask manterFichaTask;
    private PostTask verificaCadastroClienteLead;
    /**
     * Both fichaAtendimentoActivity and listener hold this activity, so the anonymous and inner
     * listener classes can pass it to PostTask without a qualified this.
     */
    private Activity fichaAtendimentoActivity;
    private Context context;
    private BravosMobileApp ldmApp;
    /**
     * Rebuilt on every send tap from getFichaAtendimento, the current branch and the logged-in
     * user's code.
     */
    private ManterFichaAtendimentoChamada entrada;
    /**
     * Set only after the login response parses in onCreate, and cleared by the first
     * onTaskFinished call, so the form fields are requested exactly once per activity instance; if
     * the login lookup throws, it stays false and the fields are not loaded.
     */
    private boolean carregarCamposPendente;
    private OnPostTaskListener listener;
    private FragmentManager fragManager;
    private RespostaLogin respostaLogin;
    /**
     * Starts empty and is replaced only when the incoming cliente carries a non-empty CPF/CNPJ;
     * getFichaAtendimento sends whatever it holds.
     */
    private String cpfCnpj;
    /**
     * Parsed field lists from the last processaDadoRecebido call, whether the data came from the
     * cache or from the server.
     */
    private CarregarCamposFichaAtendimento carregarCamposFicha;

    // Componentes da view
    private EditText etNomeCliente;
    private EditText etCelular;
    private EditText etTelefone;
    private EditText etTelefoneComercial;
    private EditText etRamal;
    private EditText etEmail;
    private EditText etObservacao;
    private CheckBox cbVendedorIndicacao;
    private LinearLayout llSexo;
    private LinearLayout llTelefoneComercial;
    private LinearLayout llFamiliaVeiculo;
    private LinearLayout llInteresse;
    private LinearLayout llContatoFicha;
    private LinearLayout llObservacao;
    private LinearLayout llClienteToy;
    private ScrollView svCompradorFicha;
    private ListView lvConsultorVenda;
    private Spinner spFamiliaVeiculo;
    private Spinner spOrigemTrafego;
    private Spinner spFormaContato;
    private Spinner spSubTipoContato;
    private ToggleButton tbFeminino;
    private ToggleButton tbMasculino;
    private ToggleButton tbNaoInformado;
    private ToggleButton tbNovo;
    private ToggleButton tbUsado;
    private ToggleButton tbClienteSim;
    private ToggleButton tbClienteNao;
    private ImageButton btAtualizarConsultores;
    private Spinner spModeloVeiculoAtual;
    private Spinner spMarcaVeiculoAtual;
    private TextView tvModeloAtual;
    private TextView tvOrigemTrafego;
    private TextView tvFormaContato;
    private TextView tvSubTipoContato;

    // Campos preenchidos
    private boolean interesseNovo = false;
    /**
     * Stays null until a gender toggle is clicked; the no-customer path in onCreate checks
     * tbNaoInformado with setChecked, which does not run the click listener, so sexo is then sent
     * as null unless the user taps a toggle.
     */
    private String sexo = null;
    private String codigoFamiliaVeiculo = null;
    private String codigoOrigemTrafego = null;
    /**
     * Empty strings rather than null, so the BANDEIRA_TOYOTA branch sends empty brand and model
     * codes when no brand or model was picked.
     */
    private String codigoMarcaAtual = "";
    private String codigoModeloAtual = "";
    private String codigoSubTipoContato = null;
    private String codigoFormaContato = null;
    /**
     * Null until setupView sets it for BANDEIRA_TOYOTA branches or a customer toggle is clicked;
     * only the BANDEIRA_TOYOTA branch of getFichaAtendimento reads it.
     */
    private String clienteMarca;
    /**
     * Set only when a consultant row is tapped; reloading the list keeps the previous code.
     */
    private String codigoConsultorVenda = null;

    // menu
    private MenuItem menuItem;

    /**
     * Order matters here: views are mapped before listeners are attached, and both exist before
     * the Intent extras are written into the fields or toggles are clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fichaAtendimentoActivity = this;
        ldmApp = (BravosMobileApp) getApplication();
        context = getApplicationContext();
        fragManager = getFragmentManager();
        listener = this;
        cpfCnpj = "";

        // A PostTask handed over by onRetainNonConfigurationInstance during a configuration change
        // is re-bound to this new instance, so its result reaches this activity's onTaskFinished;
        // tasks of any other operation are dropped by the default branch.
        Object o = getLastNonConfigurationInstance();
        if(o instanceof PostTask) {
            PostTask task = (PostTask) o;
            switch(task.getOperation()) {
                case CARREGAR_CAMPOS_FICHA_ATENDIMENTO:
                    this.carregarCamposTask = task;
                    task.attach(fichaAtendimentoActivity, listener);
                    break;
                case CARREGAR_STATUS_CONSULTOR_VENDA:
                    this.atualizarConsultoresTask = task;
                    task.attach(fichaAtendimentoActivity, listener);
                    break;
                case MANTER_FICHA_ATENDIMENTO:
                    this.manterFichaTask = task;
                    task.attach(fichaAtendimentoActivity, listener);
                    break;
                default:
                    break;
            }
        }

        setupView();
        setListeners();

        // The login result is read from the local operation cache under the name efetuarLogin;
        // respostaLogin supplies the user code for the field cache key and for the sent request.
        try {
            // Pega a resposta do login para obter código do usuário e outros dados
            ValidadeOperacao operacaoLogin = ldmApp.getDatabaseManager().
                    getValidadeOperacaoByOperacao("efetuarLogin");
            respostaLogin = new RespostaLogin(operacaoLogin.getDados());

            // Flag para carregar os campos da ficha após pegar o resultado
            this.carregarCamposPendente = true;
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        } catch (Exception e) {
            ErrorHandler.handle(fragManager, e);
        }

        // Obtem cliente se existir
        Intent intent = getIntent();
        // The boolean extra cliente picks the path: true copies a full customer record from the
        // extras, false only prefills name and phone.
        boolean hasClienteExtra = intent.getBooleanExtra("cliente", false);
        if(hasClienteExtra) {
            cliente = new Cliente();

            try {
                if (intent.hasExtra("nome")) {
                    cliente.setNomeCliente(intent.getStringExtra("nome"));
                }
                if (intent.hasExtra("telefoneCliente")) {
                    cliente.setTelefone(intent.getStringExtra("telefoneCliente"));
                }
                if (intent.hasExtra("email")) {
                    cliente.setEmail(intent.getStringExtra("email"));
                }
                if (intent.hasExtra("celular")) {
                    cliente.setCelular(intent.getStringExtra("celular"));
                }
                if (intent.hasExtra("codigo")) {
                    // Each extra is copied only when present, so the defaults passed to
                    // getIntExtra apply only if the key exists with a different type.
                    cliente.setCodigoCliente(intent.getIntExtra("codigo", 0));
                }
                if (intent.hasExtra("sexo")) {
                    cliente.setSexo(intent.getStringExtra("sexo"));
                }
                if (intent.hasExtra("cgcCpf")) {
                    cliente.setCgcCpf(intent.getStringExtra("cgcCpf"));
                }
                if (intent.hasExtra("dddTelefone")) {
                    cliente.setDddTelefone(intent.getStringExtra("dddTelefone"));
                }
                if (intent.hasExtra("dddCelular")) {
                    cliente.setDddCelular(intent.getStringExtra("dddCelular"));
                }
                if (intent.hasExtra("ramal")) {
                    cliente.setRamal(intent.getIntExtra("ramal",1));
                }
                if (intent.hasExtra("endereco")) {
                    cliente.setEstado(intent.getStringExtra("endereco"));
                }
                if (intent.hasExtra("cidade")) {
                    cliente.setCidade(intent.getStringExtra("cidade"));
                }
                if (intent.hasExtra("tipoVia")) {
                    cliente.setTipoVia(intent.getStringExtra("tipoVia"));
                }
                if (intent.hasExtra("estado")) {
                    cliente.setEstado(intent.getStringExtra("estado"));
                }
                if (intent.hasExtra("consultor")) {
                    cliente.setConsultor(intent.getStringExtra("consultor"));
                }
                if (intent.hasExtra("nroNegocio")) {
                    cliente.setNroNegocio(intent.getIntExtra("nroNegocio", 0));
                }
                if (intent.hasExtra("clienteMarca")) {
                    cliente.setClienteMarca(intent.getStringExtra("clienteMarca"));
                }
                if (intent.hasExtra("cep")) {
                    cliente.setCep(intent.getStringExtra("cep"));
                }

                if (intent.hasExtra("nascimento")) {
                    cliente.setDataNascimento((Date) intent.getParcelableExtra("nascimento"));
                }
                if (intent.hasExtra("bairro")) {
                    cliente.setBairro(intent.getStringExtra("bairro"));
                }

                if (intent.hasExtra("formaContato")) {
                    cliente.setFormaContato(intent.getIntExtra("formaContato", 0));
                }
                if (intent.hasExtra("tpPessoa")) {
                    cliente.setTpPessoa(intent.getStringExtra("tpPessoa"));
                }
            } catch (Exception e) {
                // Any failure while copying extras is only printed; cliente keeps whatever was set
                // before the failure and is still used to fill the form.
                e.printStackTrace();
            }


            // Preenche campos que puderem
            if (cliente != null)
                preencherCampos(cliente);
        }else{

            // Without a customer record, only the nomeCliente and telefone extras are used, and a
            // missing extra becomes an empty field.
            etNomeCliente.setText(intent.hasExtra("nomeCliente") ? intent.getStringExtra("nomeCliente") : "");
            etTelefone.setText(intent.hasExtra("telefone") ? intent.getStringExtra("telefone") : "");

            // pré seleciona
            tbNaoInformado.setChecked(true);
            // setChecked only changes the visual state, so sexo and clienteMarca are not changed
            // here; compare preencherCampos, which uses performClick.
            tbClienteSim.setChecked(true);

        }
    }


    /**
     * Each resume posts a new consultant-status request with the branch serialized as JSON; after
     * onCreate this is normally the first task to finish, and its completion is what starts field
     * loading through carregarCamposPendente.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Carrega a lista de consultores
            this.atualizarConsultoresTask = new PostTask(
                    fichaAtendimentoActivity,
                    listener,
                    RENVITROMobile.getFilial().toJsonObject().toString(),
                    Service.Operation.CARREGAR_STATUS_CONSULTOR_VENDA,
                    CARREGAR_STATUS_CONSULTOR_VENDA_MSG);
            this.atualizarConsultoresTask.execute();
        } catch (Exception e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Configurações dos componentes gráficos da view
     */
    private void setupView() {
        // Inflates the layout, maps every view and adjusts labels, visibility and heights by
        // brand, DMS preference and screen height; it must run before setListeners and before any
        // field is filled.
        setContentView(R.layout.ficha_atendimento_activity);

        // Mantém o teclado oculto ao abrir a tela
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Shows the home icon, custom view and title, with the up arrow, which
        // onOptionsItemSelected routes to onBackPressed.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_HOME | actionBar.DISPLAY_SHOW_CUSTOM
                | actionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Configura o título do ActionBar
        actionBar.setTitle("Ficha de Atendimento");
        // In demo mode the subtitle marks the screen, and the send action later skips the server
        // entirely.
        if (PreferenceHelper.isViewDemo(getApplicationContext())){ actionBar.setSubtitle("DEMO");}

        // Mapeia os componentes do layout
        etNomeCliente = (EditText) findViewById(R.id.etNomeCliente);
        etTelefone = (EditText) findViewById(R.id.etTelefone);
        etCelular = (EditText) findViewById(R.id.etCelular);
        etTelefoneComercial = (EditText) findViewById(R.id.etTelefoneComercial);
        etRamal = (EditText) findViewById(R.id.etRamal);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etObservacao = (EditText) findViewById(R.id.etObservacaoFicha);
        cbVendedorIndicacao = (CheckBox) findViewById(R.id.cbClienteIndicouVendedor);
        // The referral checkbox is hidden by default and made visible below only when the DMS
        // preference equals the DMS_APOLLO key.
        cbVendedorIndicacao.setVisibility(View.GONE);
        llSexo = (LinearLayout) findViewById(R.id.llSexo);
        llTelefoneComercial = (LinearLayout) findViewById(R.id.llTelefoneComercial);
        llFamiliaVeiculo = (LinearLayout) findViewById(R.id.llFamiliaVeiculo);
        svCompradorFicha    = (ScrollView) findViewById(R.id.svCompradorFicha);
        llInteresse         = (LinearLayout) findViewById(R.id.llInteresse);
        llContatoFicha      = (LinearLayout) findViewById(R.id.llContatoFicha);
        llObservacao        = (LinearLayout) findViewById(R.id.llObservacao);
        llClienteToy = (LinearLayout) findViewById(R.id.llClienteToy);
        lvConsultorVenda = (ListView) findViewById(R.id.lvConsultorVenda);

        // spinners
        spFamiliaVeiculo = (Spinner) findViewById(R.id.spFamilia);
        spFormaContato = (Spinner) findViewById(R.id.spFormaContato);
        spOrigemTrafego = (Spinner) findViewById(R.id.spOrigemTrafego);
        spSubTipoContato = (Spinner) findViewById(R.id.spSubTipoContato);
        spMarcaVeiculoAtual = (Spinner) findViewById(R.id.spMarcaAtual);
        spModeloVeiculoAtual = (Spinner) findViewById(R.id.SpModeloAtual);

        tbMasculino = (ToggleButton) findViewById(R.id.tbMasculino);
        tbFeminino = (ToggleButton) findViewById(R.id.tbFeminino);
        tbNaoInformado  =   (ToggleButton) findViewById(R.id.tbNaoInformado);
        tbNovo = (ToggleButton) findViewById(R.id.tbNovo);
        tbUsado = (ToggleButton) findViewById(R.id.tbUsado);
        tbClienteSim = (ToggleButton) findViewById(R.id.tbSim);
        tbClienteNao = (ToggleButton) findViewById(R.id.tbNao);
        btAtualizarConsultores = (ImageButton) findViewById(R.id.ibAtualizarStatusConsultores);

        tvOrigemTrafego = (TextView) findViewById(R.id.tvOrigemTrafego);
        tvFormaContato = (TextView) findViewById(R.id.tvFormaContato);
        tvSubTipoContato = (TextView) findViewById(R.id.tvSubTipoContato);
        tvModeloAtual = (TextView) findViewById(R.id.tv_ficha_atendimento_modelo_atual);

        // For BANDEIRA_TOYOTA the model spinner starts disabled and grey; the brand spinner
        // listener enables it once a brand other than the refusal entry is picked.
        if (RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){
            spModeloVeiculoAtual.setEnabled(false);
            spModeloVeiculoAtual.setClickable(false);
            tvModeloAtual.setTextColor(getResources().getColor(R.color.gray_light));
        }

        // Apollo possui o campo "Cliente já Indicou um Vendedor?"
        if(PreferenceHelper.getDevDms(getApplicationContext()).equals(Set.DMS_APOLLO.key()))
            cbVendedorIndicacao.setVisibility(View.VISIBLE);


        // Por padão, o interesse é por veículo novo
        tbNovo.setChecked(true);
        // tbNovo and interesseNovo are set together so the tbNovo and tbUsado listeners, which act
        // only when interesseNovo changes, start from matching states.
        this.interesseNovo = true;

        // Obtem o tamanho da tela
        WindowManager wm = this.getWindowManager();
        // Display.getSize reports the usable screen size in pixels, and only the height is used
        // below.
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Posicoes X e Y da resolucao da tela
        int width  = screenSize.x;
        int height = screenSize.y;



        // Se a altura da tela for menor que 752
        if((height < 752)
                && (!PreferenceHelper.getDevDms(getApplicationContext()).equals(Set.DMS_APOLLO.key())))
        {
            // Heights under 752 pixels outside the DMS_APOLLO DMS get fixed pixel heights of 120
            // for contact and 80 for interest, except on BANDEIRA_TOYOTA branches, which keep the
            // layout's own sizes; for example a 720-pixel screen on another DMS gets the fixed
            // heights, while a 1280-pixel screen falls to the wrap-content branch.
            if(!(RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)))
            {

                // Define alturas fixas para os layouts
                LinearLayout.LayoutParams paramContatoFicha = new LinearLayout.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, 120);
                llContatoFicha.setLayoutParams(paramContatoFicha);
                LinearLayout.LayoutParams paramInteresseFicha = new LinearLayout.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, 80);
                llInteresse.setLayoutParams(paramInteresseFicha);
            }
        }else{

            // MATCH_PARENT and WRAP_CONTENT here are the inherited ViewGroup.LayoutParams
            // constants; one params object is shared by the contact block, interest block and
            // scroll view.
            LinearLayout.LayoutParams paramLinearLayout = new LinearLayout.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT);

            // Dimensiona os layouts e o ScrollView de acordo com a tela
            llContatoFicha.setLayoutParams(paramLinearLayout);
            llInteresse.setLayoutParams(paramLinearLayout);
            svCompradorFicha.setLayoutParams(paramLinearLayout);
        }

        // BANDEIRA_TOYOTA branches relabel the origin field, preselect the customer-of-brand Sim
        // toggle with its value and hide subtype and observation; all other branches hide the
        // commercial phone, vehicle family and customer-of-brand blocks instead.
        if(RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){
            tvOrigemTrafego.setText("Mídia de Atração:");
            tbClienteSim.setChecked(true);
            clienteMarca = CLIENTE_MARCA_SIM;
            if(tvSubTipoContato != null){
                tvSubTipoContato.setVisibility(View.GONE);
                spSubTipoContato.setVisibility(View.GONE);
            }
            llObservacao.setVisibility(View.GONE);
        }else{
            // Apollo não exibe o campo Sexo
            if(PreferenceHelper.getDevDms(this).equals(Set.DMS_APOLLO.key())){
                // Under the DMS_APOLLO DMS the gender block is hidden, so sexo is sent as set by
                // the Intent path or left null.
                llSexo.setVisibility(View.GONE);
                tvSubTipoContato.setVisibility(View.VISIBLE);
                spSubTipoContato.setVisibility(View.VISIBLE);
            }

            // The DMS_SISDIA DMS gets its own labels and no subtype field; any other
            // non-BANDEIRA_TOYOTA DMS gets the traffic-type label.
            if(PreferenceHelper.getDevDms(this).equals(Set.DMS_SISDIA.key())){
                tvOrigemTrafego.setText("Como Soube:");
                tvFormaContato.setText("Tipo do Negócio:");
                tvSubTipoContato.setVisibility(View.GONE);
                spSubTipoContato.setVisibility(View.GONE);
            }else{
                tvFormaContato.setText("Tipo do Tráfego:");
            }

            // The hidden blocks still receive values from preencherCampos, but their values are
            // only sent in the BANDEIRA_TOYOTA branch of getFichaAtendimento.
            llTelefoneComercial.setVisibility(View.GONE);
            llFamiliaVeiculo.setVisibility(View.GONE);
            llClienteToy.setVisibility(View.GONE);

        }

    }

    /**
     * Wires the toggle groups as radio groups and the refresh button; preencherCampos depends on
     * these listeners because it selects toggles with performClick.
     */
    private void setListeners(){
        tbMasculino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexo = "M";
                tbMasculino.setChecked(true);
                tbFeminino.setChecked(false);
                tbNaoInformado.setChecked(false);
            }
        });
        tbFeminino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexo = "F";
                tbFeminino.setChecked(true);
                tbMasculino.setChecked(false);
                tbNaoInformado.setChecked(false);
            }
        });
        tbNaoInformado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexo = "I";
                tbNaoInformado.setChecked(true);
                tbMasculino.setChecked(false);
                tbFeminino.setChecked(false);
            }
        });
        // Only a real change from used to new resets tbUsado and, for BANDEIRA_TOYOTA, re-enables
        // the family spinner; tapping an already active tbNovo just keeps it checked.
        tbNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tbNovo.setChecked(true);
                if(!interesseNovo){
                    interesseNovo = true;
                    tbUsado.setChecked(false);
                    if(RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){
                        spFamiliaVeiculo.setEnabled(true);
                    }
                }
            }
        });
        // Switching to used resets the family spinner to position 0, which fires its selection
        // listener when the position changes, and for BANDEIRA_TOYOTA disables the spinner.
        tbUsado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tbUsado.setChecked(true);
                if(interesseNovo){
                    interesseNovo = false;
                    tbNovo.setChecked(false);
                    spFamiliaVeiculo.setSelection(0);

                    if(RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){
                        spFamiliaVeiculo.setEnabled(false);
                    }
                }
            }
        });
        // clienteMarca changes only on these clicks, so onCreate's setChecked on tbClienteSim
        // alone leaves it untouched.
        tbClienteSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clienteMarca = CLIENTE_MARCA_SIM;
                tbClienteSim.setChecked(true);
                tbClienteNao.setChecked(false);
            }
        });
        tbClienteNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clienteMarca = CLIENTE_MARCA_NAO;
                tbClienteNao.setChecked(true);
                tbClienteSim.setChecked(false);
            }
        });

        // Posts the same consultant-status request as onResume; its result replaces the list
        // adapter in onTaskFinished.
        btAtualizarConsultores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    atualizarConsultoresTask = new PostTask(fichaAtendimentoActivity, listener,
                            RENVITROMobile.getFilial().toJsonObject().toString(),
                            Service.Operation.CARREGAR_STATUS_CONSULTOR_VENDA, CARREGAR_STATUS_CONSULTOR_VENDA_MSG);
                    atualizarConsultoresTask.execute();
                } catch (Exception e) {
                    ErrorHandler.handle(fragManager, e);
                }
            }
        });
        // Each phone field gets its own PhoneTextWatcher bound to that EditText.
        etTelefone.addTextChangedListener(new PhoneTextWatcher(etTelefone));
        etCelular.addTextChangedListener(new PhoneTextWatcher(etCelular));
        etTelefoneComercial.addTextChangedListener(new PhoneTextWatcher(etTelefoneComercial));

    }


    /**
     * The cache key is the operation name, the user code and the branch code; a still-valid entry
     * is processed immediately on this thread, otherwise the fields are requested and arrive later
     * through onTaskFinished.
     */
    private void carregaCamposFichaAtendimento() {
        // Lança a task para carregar os dados necessários ou reutiliza os dados carregados previamente
        ValidadeOperacao operacaoValida = ldmApp.getDatabaseManager()
                .getValidadeOperacaoValida(
                        "carregarCamposFichaAtendimento",
                        respostaLogin.getUsuario().getCodigoUsuario(),
                        RENVITROMobile.FilialOnline.getCodigoFilial());
        // Se não há operação válida em cache, faz a chamada ao serviço
        if (operacaoValida == null) {
            // Carrega os campos em background
            try {
                // Only JSONException from serializing the branch is caught here.
                carregarCamposTask = new PostTask(fichaAtendimentoActivity,
                        listener, RENVITROMobile.getFilial().toJsonObject().toString(),
                        Service.Operation.CARREGAR_CAMPOS_FICHA_ATENDIMENTO, CARREGAR_CAMPOS_FICHA_ATENDIMENTO_MSG);
                carregarCamposTask.execute();
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            }
        }else{
            // Reutiliza o resultado da operação ainda em cache
            processaDadoRecebido(operacaoValida.getDados());
        }
    }

    /**
     * Stores the data in the operation cache with a new expiry and then fills the spinners; it
     * runs both for fresh server data and for cached data, so each use pushes the expiry forward.
     */
    private void processaDadoRecebido(JSONObject dados){

        ValidadeOperacao operacao;
        // getDate is the day of the month and the deprecated setDate rolls out-of-range days into
        // the next month, so the 25th plus 10 lands on the 4th or 5th of the next month, ten days
        // ahead.
        Date cal = new Date();
        int newDate = cal.getDate() + 10;
        cal.setDate(newDate);
        operacao = new ValidadeOperacao(
                "carregarCamposFichaAtendimento",
                respostaLogin.getUsuario().getCodigoUsuario(), dados, cal,
                RENVITROMobile.FilialOnline.getCodigoFilial());
        ldmApp.getDatabaseManager().updateValidadeOperacao(operacao);

        try {
            // Obtem campos previamente carregados da ficha de atendimento
            carregarCamposFicha = new CarregarCamposFichaAtendimento(dados);

            // The contact-form and origin spinners are filled from the lists for new vehicles,
            // whatever interest is currently selected.
            loadSpinnerFormaContato((ArrayList<FormaContato>) carregarCamposFicha.getFormasContatoNovo());

            loadSpinnerFamiliaVeiculo((ArrayList<FamiliaVeiculo>) carregarCamposFicha.getFamiliasVeiculos());
            loadSpinnerOrigemTrafego((ArrayList<OrigemTrafego>) carregarCamposFicha.getOrigensTrafegoNovo());
            loadSpinnerSubTipoContato((ArrayList<SubTipoContato>) carregarCamposFicha.getSubTiposContato());
            // The current-brand spinner is loaded only for BANDEIRA_TOYOTA branches; the model
            // spinner is filled later through CARREGAR_MODELO_POR_MARCA.
            if(RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){
                loadSpinnerMarcaAtual((ArrayList<LeadMarca>) carregarCamposFicha.getMarcasVeiculos());
            }
        } catch (Exception e) {
            // Parsing or cast failures stop the remaining spinners from loading and are shown
            // through ErrorHandler.
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Set only on the Intent path with the cliente extra; getFichaAtendimento sends its customer
     * code when it is non-null.
     */
    private Cliente cliente;

    /**
     * Preenche campos com informações do cliente passado na Intent
     *
     * @param cliente o cliente selecionado
     */
    private void preencherCampos(Cliente cliente) {
        // The name is set even when null; the phones go through TextFormatter only when present.
        etNomeCliente.setText(cliente.getNomeCliente());
        if (cliente.getTelefone() != null)
            etTelefone.setText(TextFormatter.formatPhoneNumber(cliente.getTelefone()));
        if (cliente.getCelular() != null)
            etCelular.setText(TextFormatter.formatPhoneNumber(cliente.getCelular()));
        if (cliente.getComercial() != null) {
            etTelefoneComercial.setText(TextFormatter.formatPhoneNumber(cliente.getComercial()));
        }
        if (cliente.getEmail() != null) {
            etEmail.setText(cliente.getEmail());
        }

        // The document is stored normalized, for example a value with dots and a dash reduced to
        // its letters and digits.
        if (!cliente.getCpfCNPJ().isEmpty())
            cpfCnpj = normalizeCpfCnpj(cliente.getCpfCNPJ());
        // The toggles are pressed, so their listeners set sexo and clienteMarca and clear the
        // other toggle of each group.
        if (cliente.getSexo().equals("F")) {
            tbFeminino.performClick();
        } else {
            // Only exact F and M map to their toggles; any other value, the empty string included,
            // clicks tbNaoInformado, giving sexo the value I.
            if (cliente.getSexo().equals("M")){
                tbMasculino.performClick();
            }else{
                tbNaoInformado.performClick();
            }

        }

        // Only CLIENTE_MARCA_NAO selects Não; any other value, S or anything else, clicks Sim.
        if(cliente.getClienteMarca().equals(CLIENTE_MARCA_NAO)){
            tbClienteNao.performClick();
        }else{
            tbClienteSim.performClick();
        }


        // The extension is shown only when positive, so a record without one leaves the field
        // empty.
        if (cliente.getRamal() > 0){
            etRamal.setText(String.valueOf(cliente.getRamal()));
        }
    }


    /**
     * Obtém a ficha de atendimento a partir da view
     *
     * @return o objeto FichaAtendimento
     */
    private FichaAtendimento getFichaAtendimento() throws IllegalArgumentException {
        // Reads the current views plus the codes stored by the listeners; nothing here validates
        // required fields, so codes never selected go out as null or empty strings.
        FichaAtendimento fichaAtendimento = new FichaAtendimento();

        fichaAtendimento.setNomeCliente(etNomeCliente.getText().toString());
        fichaAtendimento.setSexo(sexo);

        fichaAtendimento.setTelefone(etTelefone.getText().toString());
        fichaAtendimento.setCelular(etCelular.getText().toString());

        fichaAtendimento.setEmail(etEmail.getText().toString());

        // cpfCnpj is not editable on this screen and only comes from the incoming customer.
        fichaAtendimento.setCpfCnpj(cpfCnpj);

        // Apollo: Cliente indicou vendedor?
        fichaAtendimento.setClienteIndicouVendedor(false);
        if((cbVendedorIndicacao != null) && (cbVendedorIndicacao.isChecked())){
            fichaAtendimento.setClienteIndicouVendedor(true);
        }

        // BANDEIRA_TOYOTA branches send the commercial phone, extension, family, customer-of-brand
        // flag, current brand and model, and use the Toyota-specific origin and contact setters;
        // other branches send the plain origin and contact codes, the subtype and the observation.
        if(RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){

            fichaAtendimento.setTelefoneComercial(etTelefoneComercial.getText().toString());
            fichaAtendimento.setRamal(etRamal.getText().toString());
            fichaAtendimento.setCodigoFamiliaVeiculo(codigoFamiliaVeiculo);
            fichaAtendimento.setCodigoOrigemTrafegoToyota(codigoOrigemTrafego);
            fichaAtendimento.setCodigoFormaContatoToyota(codigoFormaContato);
            fichaAtendimento.setClienteMarca(clienteMarca);
            fichaAtendimento.setMarcaVeiculoAtual(codigoMarcaAtual);
            fichaAtendimento.setModeloVeiculoAtual(codigoModeloAtual);
        }else {
            fichaAtendimento.setCodigoOrigemTrafego(codigoOrigemTrafego);
            fichaAtendimento.setCodigoFormaContato(codigoFormaContato);
            fichaAtendimento.setCodigoSubTipoContato(codigoSubTipoContato);
            fichaAtendimento.setObservacao(etObservacao.getText().toString());
        }
        // Interest and consultant are sent for every branch; the consultant code is null if no row
        // was tapped.
        fichaAtendimento.setInteresseNovo(interesseNovo);
        fichaAtendimento.setCodigoConsultorVenda(codigoConsultorVenda);

        // Only the customer code is taken from the record; the other fields come from the views,
        // which may have been edited.
        if (this.cliente != null)
            fichaAtendimento.setCodigoCliente(cliente.getCodigoCliente());

        // Retorna a nova ficha de atendimento
        return fichaAtendimento;
    }

    /**
     * Remove caracteres especiais de uma String que contem o CPF/CNPJ e converte para caixa alta.
     *
     * @param cpfCnpj a String com o CPF/CNPJ
     * @return a String sem caracteres especiais e em caixa alta
     */
    private String normalizeCpfCnpj(String cpfCnpj) {
        // A null document becomes an empty string, the same value cpfCnpj starts with.
        if (cpfCnpj == null)
            return "";

        // Removes everything except ASCII letters and digits after trimming, for example "
        // 12.345.678/0001-90 " becomes "12345678000190"; Locale.US keeps the upper-casing
        // independent of the device language.
        return cpfCnpj.trim().replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
    }

    /**
     * Atualiza o spinner da familia do veiculo de interesse do cliente.
     *
     * @param familiasVeiculo lista das familias dos veiculos
     */
    private void loadSpinnerFamiliaVeiculo(final ArrayList<FamiliaVeiculo> familiasVeiculo) {

        // Items are added in list order, so a spinner position is also an index into
        // familiasVeiculo, which the listener relies on.
        ArrayAdapter<FamiliaVeiculo> dataAdapter = new ArrayAdapter<FamiliaVeiculo>(this,
                android.R.layout.simple_spinner_item);
        for (FamiliaVeiculo familia : familiasVeiculo) {
            dataAdapter.add(familia);
        }
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spFamiliaVeiculo.setAdapter(dataAdapter);

        // Evento ao clicar em uma opção no spinner
        spFamiliaVeiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Spinners usually report their initial selection once the adapter is set, so item
                // 0's code can be stored without a user choice.
                codigoFamiliaVeiculo = familiasVeiculo.get(pos).getCodigoFamiliaVeiculo();
                // The lead check is triggered only for BANDEIRA_TOYOTA when the selected item's
                // text is not a single space; verificaCadastroClienteLead itself still returns
                // early unless name, mobile, email and phone are all filled and the check has not
                // yet completed.
                if (!spFamiliaVeiculo.getSelectedItem().toString().equals(" ")&&
                        RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){
                    try {
                        verificaCadastroClienteLead();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Fills the current-brand spinner; each real brand selection requests that brand's models,
     * while an empty entry clears the model spinner.
     */
    private void loadSpinnerMarcaAtual(final ArrayList<LeadMarca> marcasAtuais) {

        ArrayAdapter<LeadMarca> dataAdapter = new ArrayAdapter<LeadMarca>(this,
                android.R.layout.simple_spinner_item);
        for (LeadMarca marcaAtual : marcasAtuais) {
            dataAdapter.add(marcaAtual);
        }
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spMarcaVeiculoAtual.setAdapter(dataAdapter);

        // Evento ao clicar em uma opção no spinner
        spMarcaVeiculoAtual.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // An empty label disables the model spinner and loads an empty model list; the
                // refusal label disables it too, yet its code is still stored and its models are
                // still requested.
                if (!spMarcaVeiculoAtual.getSelectedItem().toString().equals("")) {
                    if (!spMarcaVeiculoAtual.getSelectedItem().toString().equals("RECUSADO PELO CLIENTE")) {
                        tvModeloAtual.setTextColor(Color.BLACK);
                        spModeloVeiculoAtual.setEnabled(true);
                        spModeloVeiculoAtual.setClickable(true);
                    } else {
                        spModeloVeiculoAtual.setEnabled(false);
                        spModeloVeiculoAtual.setClickable(false);
                        tvModeloAtual.setTextColor(getResources().getColor(R.color.gray_light));
                    }
                    codigoMarcaAtual = marcasAtuais.get(pos).getCodigo();
                    // The body is the bare brand code rather than a JSON object; the answer
                    // arrives as CARREGAR_MODELO_POR_MARCA in onTaskFinished and fills the model
                    // spinner.
                    carregarCamposTask = new PostTask(fichaAtendimentoActivity,
                            listener, codigoMarcaAtual, Service.Operation.CARREGAR_MODELO_POR_MARCA,
                            CARREGAR_CAMPOS_FICHA_ATENDIMENTO_MSG);
                    carregarCamposTask.execute();
                }else{
                    // Clearing the adapter leaves codigoModeloAtual at whatever value it held
                    // before.
                    tvModeloAtual.setTextColor(getResources().getColor(R.color.gray_light));
                    spModeloVeiculoAtual.setEnabled(false);
                    spModeloVeiculoAtual.setClickable(false);
                    ArrayList<LeadModelo> emptyModel = new ArrayList<>();
                    loadSpinnerModeloAtuais(emptyModel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    /**
     * Kept as fields so the VERIFICAR_MIDIA_ATRACAO branch of onTaskFinished can append a
     * digital-lead entry to both the list and the adapter and then select it by index.
     */
    private ArrayList<FormaContato> listFormasContato;
    private ArrayAdapter<FormaContato> adapterFormaContato;

    /**
     * Atualiza o spinner das formas de contato.
     *
     * @param formasContato lista das formas de contato
     */
    private void loadSpinnerFormaContato(final ArrayList<FormaContato> formasContato) {

        // The empty list is replaced at once, so the field is the same list object the listener
        // indexes; appending to it later also extends formasContato and keeps positions aligned
        // with the adapter.
        listFormasContato = new ArrayList<>();
        listFormasContato = formasContato;

        adapterFormaContato = new ArrayAdapter<FormaContato>(this,
                android.R.layout.simple_spinner_item);
        for (FormaContato formaContato : formasContato) {
            adapterFormaContato.add(formaContato);
        }


        adapterFormaContato.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spFormaContato.setAdapter(adapterFormaContato);

        // Evento ao clicar em uma opção no spinner
        spFormaContato.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The position indexes the captured list, so the appended digital-lead entry
                // resolves to its LEAD code.
                codigoFormaContato = formasContato.get(pos).getCodigoFormaContato();

                // Unlike the family and origin spinners, this check compares against an empty
                // label, not a single space.
                if(!spFormaContato.getSelectedItem().toString().equals("")&&
                        (RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA))){
                    try {
                        verificaCadastroClienteLead();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * The same list object the origin listener indexes; onTaskFinished searches it by trimmed
     * description to select the media returned by the server.
     */
    private ArrayList<OrigemTrafego> listOrigensTrafego;

    /**
     * Atualiza o spinner do informativo de como o cliente ficou sabendo da agencia.
     *
     * @param origensTrafego lista das origens do trafego
     */
    private void loadSpinnerOrigemTrafego(final ArrayList<OrigemTrafego> origensTrafego) {

        // The empty list is overwritten right away, leaving the field as the passed list.
        listOrigensTrafego = new ArrayList<>();
        listOrigensTrafego = origensTrafego;

        ArrayAdapter<OrigemTrafego> dataAdapter = new ArrayAdapter<OrigemTrafego>(this,
                android.R.layout.simple_spinner_item);
        for (OrigemTrafego origemTrafego : origensTrafego) {
            dataAdapter.add(origemTrafego);
        }
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spOrigemTrafego.setAdapter(dataAdapter);

        // Evento ao clicar em uma opção no spinner
        spOrigemTrafego.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // For BANDEIRA_TOYOTA, a selected origin whose label is not a single space starts
                // the lead check, subject to the guards in verificaCadastroClienteLead.
                codigoOrigemTrafego = origensTrafego.get(pos).getCodigoOrigemTrafego();
                if (!spOrigemTrafego.getSelectedItem().toString().equals(" ") &&
                        RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){
                    try {
                        verificaCadastroClienteLead();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    /**
     * Atualiza o spinner dos subtipos de contato.
     *
     * @param subTiposContato lista dos subtipos de contato
     */
    private void loadSpinnerSubTipoContato(final ArrayList<SubTipoContato> subTiposContato) {

        // Builds the adapter while upper-casing every description in place on the shared objects,
        // and preselects the default subtype.
        ArrayAdapter<SubTipoContato> dataAdapter = new ArrayAdapter<SubTipoContato>(this,
                android.R.layout.simple_spinner_item);

        // When several items are flagged as default, the last one wins because the loop keeps
        // overwriting; for example flags at 1 and 3 select 3, and with no flag position 0 is used.
        int posicaoPadrao = 0;
        for (int i = 0; i < subTiposContato.size(); i++) {
            if(subTiposContato.get(i).getPadrao()) {
                posicaoPadrao = i;
            }
            // Upper-casing uses the default locale; a failing setter is only printed and the item
            // is still added.
            String s = subTiposContato.get(i).getDescricaoSubTipoContato();
            s = s.toUpperCase();
            try {
                subTiposContato.get(i).setDescricaoSubTipoContato(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dataAdapter.add(subTiposContato.get(i));
        }


        // The adapter and listener are attached only when the spinner exists in the layout.
        if(spSubTipoContato != null){
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spSubTipoContato.setAdapter(dataAdapter);
            // Selecting the default here makes the listener store that subtype's code when the
            // selection is reported.
            spSubTipoContato.setSelection(posicaoPadrao);

            // Evento ao clicar em uma opção no spinner
            spSubTipoContato.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    codigoSubTipoContato = subTiposContato.get(pos).getCodigoSubTipoContato();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }


    }

    /**
     * Atualiza a ListView com os consultores de vendas da FichaAtendimento.
     *
     * @param consultoresVenda lista dos consultores
     */
    private void loadListViewConsultoresVenda(final ArrayList<ConsultorVenda> consultoresVenda) {
        // A new adapter is built on every consultant refresh, so the highlighted row starts fresh
        // while codigoConsultorVenda keeps the last tapped code.
        final ListaConsultoresAdapter listaConsultores = new ListaConsultoresAdapter(this, consultoresVenda);
        lvConsultorVenda.setAdapter(listaConsultores);

        // Configura um listener sobre a ListView
        lvConsultorVenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Avisa o adapter da ListView que o item selecionado mudou
                listaConsultores.setSelectedItemPosition(position);
                listaConsultores.notifyDataSetChanged();
                // The ListView position indexes the captured consultant list directly.
                codigoConsultorVenda = consultoresVenda.get(position).getCodigoConsultorVenda();
            }
        });
    }


    /**
     * Replaces the model adapter with the given list; an empty list leaves the spinner with no
     * items.
     */
    private void loadSpinnerModeloAtuais(final ArrayList<LeadModelo> modelosAtuais) {

        ArrayAdapter<LeadModelo> dataAdapter = new ArrayAdapter<LeadModelo>(this,
                android.R.layout.simple_spinner_item);
        dataAdapter.addAll(modelosAtuais);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spModeloVeiculoAtual.setAdapter(dataAdapter);

        // Evento ao clicar em uma opção no spinner
        spModeloVeiculoAtual.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The position indexes the captured list of models for the brand that was last
                // requested.
                codigoModeloAtual = modelosAtuais.get(pos).getCodigo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Single callback for every PostTask of this screen, including those started by the inner
     * listeners; it dispatches on the operation after checking the Resposta envelope.
     */
    @Override
    public void onTaskFinished(String s, Object objeto, Service.Operation operacao, boolean sucesso) {
        // All three retained-task fields are cleared on any completion, whichever operation
        // finished, so at most a newer task started afterwards will be handed over on rotation.
        carregarCamposTask = null;
        atualizarConsultoresTask = null;
        manterFichaTask = null;

        // A failed task gets no dispatch and no dialog here; a successful task with a null body
        // reports that the server did not answer.
        if (sucesso) {
            if (s != null) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Every response must carry a Resposta object whose Erro is 0; a missing key
                    // throws JSONException and a non-zero code becomes a ServiceException, both
                    // shown through ErrorHandler.
                    Resposta resposta = new Resposta(json.getJSONObject("Resposta"));
                    if (resposta.getErro() == 0) {

                        switch (operacao) {
                            case CARREGAR_CAMPOS_FICHA_ATENDIMENTO:
                                // The whole response is passed on, and processaDadoRecebido also
                                // writes it to the operation cache.
                                processaDadoRecebido(new JSONObject(s));
                                break;
                            case CARREGAR_STATUS_CONSULTOR_VENDA:
                                CarregarStatusConsultorVenda statusConsultores = new CarregarStatusConsultorVenda(
                                        new JSONObject((s)));
                                loadListViewConsultoresVenda((ArrayList<ConsultorVenda>) statusConsultores
                                        .getConsultoresVenda());
                                break;
                            // Only when AlertaResponseUtil reports no alert is the ficha number
                            // shown; the dialog's OK opens the customer search without carrying
                            // the buscou extra, and a notification is stored for the menu item.
                            case MANTER_FICHA_ATENDIMENTO:
                                // Verifica tratamento para demais alertas
                                if (AlertaResponseUtil.possuiAlerta(this, s, null) == false) {
                                    // Lê a resposta da ficha
                                    ManterFichaAtendimentoResposta fichaResposta = new ManterFichaAtendimentoResposta(new JSONObject(s));

                                    // Emite mensagem de sucesso
                                    DialogHelper.showOkDialog(
                                            fragManager,
                                            "Sucesso!",
                                            "Atendimento número " + fichaResposta.getNumeroFichaAtendimento() +
                                                    " salvo com sucesso!",
                                            new IntentListener(BuscaClienteFichaAtendimentoActivity.class, false));

                                    // Adiciona a notificação
                                    String mensagem = "Atendimento número " + fichaResposta.getNumeroFichaAtendimento() +
                                            " salvo com sucesso.";
                                    NotificacaoController.adicionarNotificacao(
                                            ldmApp.getDatabaseManager(), menuItem, mensagem);
                                }
                                break;
                            // A response that cannot be parsed is only printed and leaves the
                            // model spinner as it was.
                            case CARREGAR_MODELO_POR_MARCA:
                                CarregarModelosPorMarcaLead arrModelos = null;
                                try {
                                    JSONObject response = new JSONObject((s));
                                    arrModelos = new CarregarModelosPorMarcaLead(response);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                if (arrModelos != null)
                                    loadSpinnerModeloAtuais((ArrayList<LeadModelo>) arrModelos.getModelos());

                                break;

                            // CodigoMidiaAtracao must parse as an integer, otherwise
                            // NumberFormatException is caught below and nothing is selected; the
                            // parsed value itself is discarded.
                            case VERIFICAR_MIDIA_ATRACAO: {
                                JSONObject object = new JSONObject(s);
                                // Valida o código retornado
                                Integer.parseInt(object.getString("CodigoMidiaAtracao"));
                                String descricaoMidia = object.getString("DescricaoMidiaAtracao");
                                descricaoMidia = descricaoMidia.trim();
                                // Both descriptions are trimmed before comparing; each match
                                // selects and disables the origin spinner, so the last matching
                                // origin wins.
                                for (OrigemTrafego origem : listOrigensTrafego){

                                    String origemMidia = origem.getDescricaoOrigemTrafego().trim();

                                    if(origemMidia.equals(descricaoMidia)) {
                                        spOrigemTrafego.setSelection(listOrigensTrafego.indexOf(origem));
                                        spOrigemTrafego.setEnabled(false);
                                    }
                                }

                                // The padded description still matches because the search below
                                // trims it, and the entry is added to both the list and the
                                // adapter so their indexes stay equal.
                                try {
                                    // add FormaContato DigitalLead
                                    FormaContato tempFormaContato = new FormaContato("LEAD", "LEAD DIGITAL        ", "");
                                    listFormasContato.add(tempFormaContato);
                                    adapterFormaContato.add(tempFormaContato);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // The loop does not stop at the first match, so the last entry
                                // labeled LEAD DIGITAL is selected and the spinner is locked.
                                for (FormaContato formacontato : listFormasContato){

                                    String formaContato = formacontato.getDescricaoFormaContato().trim();
                                    if(formaContato.equals("LEAD DIGITAL")) {
                                        spFormaContato.setSelection(listFormasContato.indexOf(formacontato));
                                        spFormaContato.setEnabled(false);
                                    }
                                }

                                break;
                            }
                            // The check counts as done as soon as any answer arrives, so later
                            // spinner changes and the next send tap skip it.
                            case VERIFICAR_CADASTRO_CLIENTE_LEAD: {
                                verificouClienteLead = true;
                                retornoVerificarClienteLead = new RetornoVerificarClienteLead();
                                JSONObject object = new JSONObject(s);
                                // Both flags arrive as strings; Boolean.parseBoolean treats only
                                // "true", in any case, as true, so any other text counts as false.
                                retornoVerificarClienteLead.setExisteFichaEmAberto(Boolean.parseBoolean(object.getString("ExisteFichaEmAberto")));
                                retornoVerificarClienteLead.setExisteVendaPerdida(Boolean.parseBoolean(object.getString("ExisteVendaPerdida")));
                                exibeAlertaCadastroLead(retornoVerificarClienteLead);

                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        ServiceException serviceException = new ServiceException(resposta);
                        ErrorHandler.handle(fragManager, serviceException);
                    }
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                } catch (NumberFormatException e) {
                    ErrorHandler.handle(fragManager, e);
                }
            } else {
                ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
            }
        }

        // Runs outside the success check, so field loading starts after the first finished task
        // even if that task failed.
        if(carregarCamposPendente) {
            carregarCamposPendente = false;
            carregaCamposFichaAtendimento();
        }
    }

    /**
     * Each flag combination with at least one true shows a confirmation whose positive button
     * starts the media lookup; with both false no dialog appears and no lookup is made.
     */
    private void exibeAlertaCadastroLead(RetornoVerificarClienteLead retornoVerificarClienteLead){

        String title = "Alerta da Busca de Cliente";
        boolean existeFichaEmAberto = retornoVerificarClienteLead.isExisteFichaEmAberto();
        boolean existeVendaPerdida = retornoVerificarClienteLead.isExisteVendaPerdida();

        if(existeFichaEmAberto && !existeVendaPerdida) {
            String message = "Cliente com ficha já Cadastrada como Lead Digital, deseja incluir nova ficha?";
            DialogHelper.showConfirmDialog(fragManager, title, message, new buscaMidiaAtracao(), null);
        }else if (existeVendaPerdida && !existeFichaEmAberto ){
            String message = "Cliente já Cadastrado como Lead Digital – Venda Perdida, deseja incluir nova ficha?";
            DialogHelper.showConfirmDialog(fragManager, title, message, new buscaMidiaAtracao(), null);
        }else if (existeVendaPerdida && existeFichaEmAberto){
            String message = "Cliente já Cadastrado como Lead Digital - Venda Perdida, deseja incluir nova ficha?";
            DialogHelper.showConfirmDialog(fragManager, title, message, new buscaMidiaAtracao(), null);
        }

    }

    /**
     * Holds the last lead-check answer; only exibeAlertaCadastroLead reads its flags.
     */
    private RetornoVerificarClienteLead retornoVerificarClienteLead;

    /**
     * Gates both the send action and verificaCadastroClienteLead; it is set only when the
     * lead-check answer arrives.
     */
    private boolean verificouClienteLead = false;

    @Override
    public void onBackPressed() {
        String title = "Voltar para tela de Busca de Cliente";
        String message = "Tem certeza que deseja voltar para tela de busca? As informações digitadas serão perdidas.";
        // Back asks for confirmation instead of finishing; confirming opens the search screen
        // through onBackListener.
        DialogHelper.showConfirmDialog(fragManager, title, message, new onBackListener(), null);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // At most one task is carried over, the first non-null in this order; it is detached so it
        // stops calling the old instance, and onCreate re-attaches it.
        if(this.carregarCamposTask != null) {
            this.carregarCamposTask.detach();
            return this.carregarCamposTask;
        }

        if(this.atualizarConsultoresTask != null) {
            this.atualizarConsultoresTask.detach();
            return this.atualizarConsultoresTask;
        }

        if(this.manterFichaTask != null) {
            this.manterFichaTask.detach();
            return this.manterFichaTask;
        }

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_ficha_atendimento_activity, menu);
        // menuItem is the notifications entry that NotificacaoController updates; it stays null
        // until the menu is created.
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return true;
    }

    /**
     * Notifications are reloaded into the menu item every time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.enviar_actbar:
                try {
                    // The request is built first so entrada always reflects the current view
                    // state, even when this tap only triggers the lead check.
                    entrada = new ManterFichaAtendimentoChamada();
                    entrada.setFichaAtendimento(getFichaAtendimento());
                    entrada.setFilial(RENVITROMobile.getFilial());
                    entrada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());

                    // Outside demo mode on BANDEIRA_TOYOTA branches, the first tap only starts the
                    // lead check and sends nothing; if name, mobile, email or phone is blank that
                    // check returns early, so the form cannot be sent until all four are filled
                    // and the check has answered.
                    if (!PreferenceHelper.isViewDemo(getApplicationContext()) &&
                            RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA) && !verificouClienteLead)
                    {
                        verificaCadastroClienteLead();
                    }else {
                        // Demo mode never posts the form and just opens the search screen;
                        // FLAG_ACTIVITY_NEW_TASK is needed because context is the application
                        // context, not this activity.
                        if (PreferenceHelper.isViewDemo(getApplicationContext())){
                            Intent i = new Intent(context, BuscaClienteFichaAtendimentoActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }else {
                            // The answer arrives as MANTER_FICHA_ATENDIMENTO in onTaskFinished,
                            // which shows the ficha number.
                            manterFichaTask =
                                    new PostTask(fichaAtendimentoActivity, listener, entrada.toJsonString(),
                                            Service.Operation.MANTER_FICHA_ATENDIMENTO, MANTER_FICHA_ATENDIMENTO_MSG);
                            manterFichaTask.execute();
                        }

                    }
                } catch (IllegalArgumentException e) {
                    // IllegalArgumentException can come from getFichaAtendimento's setters and
                    // JSONException from serializing the request.
                    ErrorHandler.handle(fragManager, e);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                break;
            case R.id.limpar_ficha_actbar:
                // Clearing restarts this activity with no customer extras, so every field comes
                // back empty; only the buscou extra is carried over.
                DialogHelper.showConfirmDialog(fragManager, "Limpar Campos",
                        "Deseja limpar os campos da ficha?",
                        new IntentListener(FichaAtendimentoActivity.class, true), null);
                break;
            case R.id.ajuda_actbar:
                String message = "Preencha os campos da ficha e escolha um consultor de vendas " +
                        "para encaminhar o cliente.";
                DialogHelper.showOkDialog(fragManager, "Ajuda", message, null);
                break;
            case R.id.configuracoes_actbar:
                // setChamador records this class name for the settings screen.
                ActionBarManager.config(ldmApp.getConfigClass(), fichaAtendimentoActivity, false);
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;
            case R.id.youtube_actbar:
                // Opens a fixed video address with ACTION_VIEW in whatever app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=vnJNs0aiItI&list=PLxzoU_Ud-MeI4qI4tNVSW_Z7d0sPWadjP&index=2")));
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), fichaAtendimentoActivity);
                break;
            case  R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                break;
            // The up arrow goes through the same confirmation as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Listener que executa outra activity baseada numa resposta do usuário.
     */
    @SuppressWarnings("rawtypes")
    private class IntentListener extends BaseOnClickListener {
        /**
         * cls is the activity to open; manterBusca decides whether this screen's buscou extra is
         * passed on.
         */
        private Class<?> cls;
        private boolean manterBusca;

        /**
         * Cria um IntentListener.
         *
         * @param cls         a classe da proxima activity
         * @param manterBusca se true, mantém os resultados da busca de cliente
         */
        private IntentListener(Class<?> cls, boolean manterBusca) {
            this.cls = cls;
            this.manterBusca = manterBusca;
        }

        /**
         * Chama a próxima activity.
         *
         * @param dialog o dialog
         * @param which  o id do click
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(context, cls);
            // buscou is copied only when requested and present, so the success dialog's navigation
            // drops it while the clear action keeps it.
            if (manterBusca && getIntent().hasExtra("buscou"))
                intent.putExtra("buscou", getIntent().getBooleanExtra("buscou", false));
            startActivity(intent);
            dialog.dismiss();
        }
    }

    /**
     * On confirmation, reopens the search screen with CLEAR_TOP, passing back the buscou,
     * nomeCliente, telefone and cpfCnpj extras this screen received.
     */
    @SuppressWarnings("rawtypes")
    private class onBackListener extends BaseOnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(context, BuscaClienteFichaAtendimentoActivity.class);
            // With CLEAR_TOP, a search screen already below in the task is brought forward and the
            // activities above it are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (getIntent().hasExtra("buscou"))
                intent.putExtra("buscou", getIntent().getBooleanExtra("buscou", false));
            if (getIntent().hasExtra("nomeCliente"))
                intent.putExtra("nomeCliente", getIntent().getStringExtra("nomeCliente"));
            if (getIntent().hasExtra("telefone"))
                intent.putExtra("telefone", getIntent().getStringExtra("telefone"));
            if (getIntent().hasExtra("cpfCnpj"))
                intent.putExtra("cpfCnpj", getIntent().getStringExtra("cpfCnpj"));
            startActivity(intent);

            dialog.dismiss();
        }
    }

    /**
     * Posts the lead-registration check at most once per successful answer; its result sets
     * verificouClienteLead and may open the confirmation built by exibeAlertaCadastroLead.
     */
    public void verificaCadastroClienteLead() throws JSONException{

        if (!verificouClienteLead) {
            // All four contact fields must be non-empty or the method returns silently; the phone
            // is required here but not included in the request.
            if (etNomeCliente.getText().toString().isEmpty()
                    || etCelular.getText().toString().isEmpty()
                    || etEmail.getText().toString().isEmpty()
                    || etTelefone.getText().toString().isEmpty()) {
                return;
            }
            // The request carries only name, mobile, email and the branch, separate from entrada.
            FichaAtendimento fichaAtendimento = new FichaAtendimento();
            fichaAtendimento.setNomeCliente(etNomeCliente.getText().toString());
            fichaAtendimento.setCelular(etCelular.getText().toString());
            fichaAtendimento.setEmail(etEmail.getText().toString());

            ManterFichaAtendimentoChamada manterFichaAtendimentoChamada = new ManterFichaAtendimentoChamada();
            manterFichaAtendimentoChamada = new ManterFichaAtendimentoChamada();
            manterFichaAtendimentoChamada.setFichaAtendimento(fichaAtendimento);
            manterFichaAtendimentoChamada.setFilial(RENVITROMobile.getFilial());


            // This task is stored in its own field, which onRetainNonConfigurationInstance does
            // not hand over.
            verificaCadastroClienteLead =
                    new PostTask(fichaAtendimentoActivity, listener, manterFichaAtendimentoChamada.toJsonString(),
                            Service.Operation.VERIFICAR_CADASTRO_CLIENTE_LEAD, VERIFICAR_FICHA_ATENDIMENTO_MSG);
            verificaCadastroClienteLead.execute();
        }
    }

    /**
     * Positive button of the lead-alert dialog: posts a Filial holding only the branch code to
     * VERIFICAR_MIDIA_ATRACAO, whose answer selects the origin and the digital-lead contact form
     * in onTaskFinished.
     */
    private class buscaMidiaAtracao extends BaseOnClickListener {

        private PostTask verificaCadastroClienteLead;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // A fresh Filial with only the branch code is serialized, rather than the full
                // current branch.
                Filial filial = new Filial();
                filial.setCodigoFilial(RENVITROMobile.getFilial().getCodigoFilial());

                // The task is kept in this listener's own field, not the activity's field of the
                // same name.
                verificaCadastroClienteLead =
                        new PostTask(fichaAtendimentoActivity, listener, filial.toJsonString(),
                                Service.Operation.VERIFICAR_MIDIA_ATRACAO, VERIFICAR_MIDIA_ATRACAO);
                verificaCadastroClienteLead.execute();
            }catch (Exception e){
                // Any failure while building or starting the request is only printed; no dialog is
                // shown and no origin is selected.
                e.printStackTrace();
            }
        }
    }


}
