package br.renvitro.linx.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import br.renvitro.linx.R;
import br.renvitro.linx.util.webview.WebViewUtils;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.model.checkin.AlertaCheckin;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.model.oficina.CategoriaOS;
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.views.oficina.ValorVeiculoPopup;

import com.google.android.youtube.player.YouTubeBaseActivity;
import io.reactivex.disposables.CompositeDisposable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import linx.lib.BravosMobileApp;
import linx.lib.model.Prisma;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.Categoria;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.ImagemSketch;
import linx.lib.model.checkin.ItemChecklist;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.model.checkin.NivelCombustivel;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.PdfCheckin;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoPreDeterminada;
import linx.lib.model.checkin.TipoServico;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import org.json.JSONException;

import telnet.TelnetConnection;

/**
 * Screen for both workshop check-in and check-out, chosen by isCheckout. It receives callbacks
 * from the client, checklist, requests, evidence, summary and maintenance screens, and from
 * PostTask requests.
 */
public class CheckinActivity extends YouTubeBaseActivity implements OnPostTaskListener, ClienteFragment.ClienteListener,
		ChecklistFragment.ChecklistListener, SolicitacoesFragment.SolicitacoesListener,
		ChecklistFragment.EvidenciasListener, ResumoFragment.ResumoListener,
		ManutencaoSolicitacaoActivity.ManutencaoListener {
	private RadioButton rbGerarOs, rbNaoGerarOs;
	private Button btIncluiSolicitacoes, btPlanoRevisaoWebView;
	private LinearLayout checkinRoot;
	private MenuItem menuItem;
	private ListView lvServicos;
	private ListView lvPecas;
	private ListView lvSolicitacoes;
	private List<ItemChecklistApollo> itensChecklistApollo;
	private ValorVeiculoPopup valorVeiculoPopup;
	private Dialog enviaDialog;
	private Dialog enviaCheckoutDialog;
	private Dialog msgPdf;
	private BravosMobileApp ldmApp;
	private EditText etEmailCheckout;
	private EditText etWhatsappCheckout;
	private EditText etListaEmailsCheckin;
	private CheckBox cbPopupFoto;
	private CheckBox cbPopupEmail;
	private CheckBox cbPopupSolicitacao;
	private CheckBox cbPopupImprimir;

	private CheckBox cbPopupEmailCadastro;
	private CheckBox cbEnvioCheckoutEmail;
	private CheckBox cbEnvioCheckoutWhatsapp;
	private CheckBox cbImprimirCheckout;
	private ItensPrismaAdapter prismasAdapter;
	private List<Prisma> prismas;
	private TextView tvVeiculo;
	private TextView tvPlacaCheckin;
	private TextView tvCodigoCheckin;
	private TextView tvConsultor;
	private TextView tvProprietario;
	private TextView tvDataAgenda;
	private TextView tvHorarioAgenda;
	private TextView tvCodigoAgenda;
	private TextView tvItensImpressao;
	private TextView tvFotos;
	private TextView tvSolicitacoes;
	private TextView tvEmailCadastro;
	private TextView tvEmailConfig;
	private TextView tvOutros;
	private TextView tvEmailCadastroPopup;
	private FragmentManager fragmentManager;
	private TelnetConnection telnet;
	private FrameLayout flConteudoCheckin;
	private FrameLayout flCabecalhoCheckin;

	private PostTask enviarPdfTask;
	/**
	 * Static and public, so its value outlives this activity and is visible to any class.
	 */
	public static String codigoAgendaManter;
	private SolicitacaoMidiaPagerFragment solicitacaoMidiaFragment;
	private SolicitacaoVideoFragment solicitacaoVideoFragment;
	protected static final String MOTIVOS_EXCLUSAO_VW = "MotivosSugestaoVW";
	private Double totalSolicitacoes;
	private FrameLayout flSolicitacaoPopup;
	private FrameLayout flSolicitacaoPopupWrap;
	private FragmentTransaction fragmentTransaction;
	private boolean popupFoto;
	private boolean popupSolicitacao;
	private boolean popupEmail;
	private boolean popupImprimir;
	private boolean popupEmailCadastro;
	private boolean popupEmailCheckout;
	private boolean popupImprimirCheckout;
	private String placaVeiculo, veiculo, proprietario, chassiVeiculo, contato, empresa, observacao,
			filial, descricaoServico, chassiAntigo;
	private AlertaProspeccaoSolicitacoesAdapter alertaSolicitacaoAdapter;
	private AlertaProspeccaoPecaAdapter pecaAdapter;
	private AlertaProspeccaoServicoAdapter servicoAdapter;
	private LinearLayout llLegendaItensSolicitacoes;
	private TextView tvTotalSolicitacoesLabel;
	private TextView tvTotalSolicitacoes;
	/**
	 * Static, so it is created once per process and shared by every instance of this activity.
	 * onCreate does not reset it, so a new check-in starts with whatever the last one left in it.
	 */
	public static AlertaCheckin alertaCheckin = new AlertaCheckin();
	private String assinaturaCheckout;
	private String celularWhatsappCheckout;
	private String planoRevisaoResposta;
	/**
	 * Static and public, like codigoAgendaManter. The list is shared across instances and is not
	 * reset in onCreate.
	 */
	public static List<Solicitacao> solicitacoes;
	private List<Solicitacao> solicitacoesNaoAprovadas;
	private List<Solicitacao> solicitacoesAlerta;
	private List<Solicitacao> solicitacoesExcluidas;
	private List<SolicitacaoPreDeterminada> solicitacoesPreDeterminadas;
	private Evidencia assinatura;
	private List<Evidencia> evidencias;
	private List<Evidencia> evidenciasChecklist;
	private List<MotivoExclusao> motivosExclusao;
	private List<Pacote> pacotes;
	private List<Categoria> categorias;
	private List<ItemChecklist> itensChecklist;
	private List<ItemChecklistCategoria> itensChecklistCategorias;
	private List<ImagemSketch> imagensSketch;
	private int codigoTipoVeiculo;
	private List<ItemRegraCheckin> itensRegraCheckin;
	private boolean checkinNovo;
	private Map<Integer, List> solicitacoesExistentes;
	private Integer numeroPrisma;
	private String corPrisma;
	private List<CampoChaveString> listaTiposCombustivel;
	private List<CampoChaveString> listaEstados;
	private List<CampoChaveString> listaCidades;
	private List<CampoChaveString> listaCores;
	private RadioGroup rgGerarOs;
	private int codigoCheckout;
	private VeiculoCheckin veiculoCliente;
	private Cliente cliente;
	private Date dataVenda;
	private Date dataVendaAntiga;
	private Integer quilometragem;
	private Integer quilometragemAntiga;
	private boolean temCheckout;
	private File fileReprint;
	private File file;
	private OutputStream os;
	private OutputStream osReprint;
	private List<CampoChave> observacoesGeral;
	private List<CampoChave> tiposClassificacaoSolicitacao;
	private PdfCheckin pdf;
	private List<String> listaEmails;
	/**
	 * Counts print jobs still waiting; starts at zero.
	 */
	private int impressoesPendentes = 0;
	private static final String TIPOS_VEICULOS = "TiposVeiculos";
	protected static final String CORES = "Cores";
	protected static final String ESTADOS = "Estados";
	protected static final String MOTIVOS_EXCLUSAO = "MotivosExclusaoSolicitacao";
	protected static final String TIPOS_SERVICOS = "TiposServicos";
	protected static final String TIPOS_COMBUSTIVEL = "TiposCombustivel";
	protected static final String TIPOS_VIA = "TiposVia";
	protected static final String SOLICITACOES_PRE_DETERMINADAS = "SolicitacoesPreDeterminadas";
	protected static final String TIPOS_CLASSIFICACAO_SOLICITACAO = "TiposClassificacaoSolicitacao";
	/**
	 * Inside this class an unqualified RESULT_OK means this constant, 1. It does not mean
	 * Activity.RESULT_OK, which is -1. Result-code comparisons written here therefore test against
	 * 1.
	 */
	private static final int RESULT_OK = 1;
	private static final int PRINT_DIALOG_REQUEST = 2;
	private static final String PDF_CHECKOUT = "PDFCheckout";
	private static final String ITENS_CHECKLIST_CATEGORIAS = "ItensChecklistCategorias";
	private static final int ENVIAR_EMAIL_ACTIVITY = 9;
	private static final int PIC_WIDTH = 222;
	private static final int PIC_HEIGHT = 125;
	public static final String EXTRA_CODIGO_CHECKIN = "codigo_checkin";
	public static final String EXTRA_AGENDA = "agenda";
	public static final String EXTRA_CONSULTOR = "consultor";
	public static final String EXTRA_IS_CHECKOUT = "is_checkout";
	protected static final int CODIGO_CHECKIN_NULO = 0;
	private static final String MSG_CARREGAR_CHECKIN = "Carregando checkin...";
	private static final String MSG_GERA_NOTA_ENTRADA = "Gerando a nota de entrada...";
	private static final String MSG_BUSCAR_PACOTES = "Buscando pacotes...";
	private static final String MSG_MANTER_DADOS_VEICULO = "Salvando dados do ve\u00edculo...";
	private static final String MSG_EXCLUIR_EVIDENCIAS_CHECKLIST = "Excluindo evid\u00eancias do item checklist...";
	private static final String MSG_MANTER_CHECKIN_ALTERAR = "Enviando o checkin...";
	private static final String MSG_MANTER_CHECKIN_INCLUIR = "Iniciando o checkin...";
	private static final String MSG_ENVIAR_PDF = "Enviando PDF...";

	private static final String TAG_CHECKLIST_FRAGMENT = "checklist";
	private static final String TAG_SOLICITACOES_FRAGMENT = "solicitacoes";
	private static final String TAG_RESUMO_FRAGMENT = "resumo";

	public static final int CODIGO_PARTE_VEICULO_DOCUMENTACAO = 169;
	public static final String DESCRICAO_PARTE_VEICULO_DOCUMENTACAO = "Documenta\u00e7\u00e3o";

	private Activity checkinActivity;
	private Context context;
	private String porta;
	private String hostURL;
	private OnPostTaskListener listener;
	private Fragment fragmentCliente;
	private Fragment fragmentChecklist;
	private Fragment fragmentSolicitacoes;
	private Fragment fragmentResumo;
	private FragmentManager fragManager;
	private Checkin checkin;
	private List<TipoVeiculo> tiposVeiculos;
	private List<CampoChaveString> tiposVia;
	private String imagemEvidencia64;
	private int nroOs;
	private int codigoCheckin;

	private boolean gerarNfEntrada = false;
	/**
	 * Starts at 0.0 rather than null, so the value can be unboxed before one is set.
	 */
	private Double valorVeiculo = 0.0;
	private URL url;
	private InputStream is;
	private boolean gerarOS;
	CompositeDisposable compositeDisposable;
	private CheckinRepository checkinRepository;
	private Consultor consultor;
	private Agenda agenda;
	private NivelCombustivel nivelCombustivel;
	private List<CategoriaOS> categoriaOSList;
	private List<String> listCategoria;
	private List<TipoServico> tiposServicos;
	private Spinner spCategoriaOS;
	private boolean isCheckout;
	private boolean temPlanoRevisaoContratado;
	private String tokenPlanoRevisao;
	private TextView txtPlanoRevisaoContratado;
	private TextView txtPlanoRevisaoFalha;
	private boolean inicioCheckin = true;
	private PostTask manterCheckinTask = null;
	private PostTask buscarPacotesTask = null;
	private PostTask carregarCheckinTask = null;
	private RespostaLogin respostaLogin;
	private boolean isExecutandoGeraNotaEntradaVeiculo = false;
	private GeraNotaEntradaVeiculoParametros geraNotaEntradaVeiculoParametros;
	private View rootView;
	private List<MotivoExclusao> sugestoesVw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		telnet = new TelnetConnection();
		// Replaces the main thread's StrictMode policy with one that permits everything. Network
		// or disk calls made on this thread later in onCreate are then not rejected with
		// NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The base URL is read from preferences once, here. A preference change made while this
		// activity is open does not reach this repository.
		checkinRepository = new CheckinRepositoryImpl(
				new ApiLinxDMS(PreferenceHelper.getBaseUrl(getApplicationContext()), "/LinxDms/", true)
						.createService(CheckinService.class));
		compositeDisposable = new CompositeDisposable();
		temCheckout = false;
		// This is the application context, not the activity. Anything that needs the activity,
		// such as a dialog, should go through checkinActivity instead.
		context = getApplicationContext();
		ldmApp = (BravosMobileApp) getApplication();
		checkinActivity = this;
		fragManager = getFragmentManager();
		listener = this;
		listaEstados = new ArrayList<>();
		listaCidades = new ArrayList<>();
		// Check-in popup options start enabled. popupEmailCheckout and popupImprimirCheckout are
		// not set here, so they keep the boolean default false.
		popupFoto = true;
		popupSolicitacao = true;
		popupEmail = true;
		popupImprimir = true;
		popupEmailCadastro = true;
		solicitacoesNaoAprovadas = new ArrayList<>();
		pacotes = new ArrayList<>();
		itensRegraCheckin = new ArrayList<>();
		chassiAntigo = "";
		dataVenda = null;
		dataVendaAntiga = null;
		assinatura = new Evidencia();
		observacoesGeral = new ArrayList<>();
		solicitacoesAlerta = new ArrayList<>();
		temPlanoRevisaoContratado = false;
		// The soft keyboard stays hidden when the screen opens, even if a text field has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imagensSketch = new ArrayList<>();
		solicitacoesExcluidas = new ArrayList<>();
		// Six fixed sketches, each starting with the flag false. The numeric ids 1 to 6 set the
		// order; the resource suffixes do not follow it (id 3 uses sketch_79, id 6 uses
		// sketch_74).
		imagensSketch.add(new ImagemSketch(1, "sketch_75", "INTERIOR DO VE\u00cdCULO", false));
		imagensSketch.add(new ImagemSketch(2, "sketch_76", "EXTERNO SOLO", false));
		imagensSketch.add(new ImagemSketch(3, "sketch_79", "COMPARTIMENTO DO MOTOR", false));
		imagensSketch.add(new ImagemSketch(4, "sketch_77", "SEMI-ELEVADO", false));
		imagensSketch.add(new ImagemSketch(5, "sketch_78", "ELEVADO", false));
		imagensSketch.add(new ImagemSketch(6, "sketch_74", "ACESS\u00d3RIOS", false));

		// Order matters: views must exist before anything fills them, and the login and agenda
		// data load before the check-in fields.
		buildView();
		carregarDadosLogin();
		carregarDadosAgenda();

		setupActionBar();
		// A failure while loading the fields is reported through ErrorHandler, and onCreate
		// carries on. The later steps then run with whatever was loaded.
		try {
			carregarDadosCamposCheckin();
		} catch (Exception e) {
			ErrorHandler.handle(fragManager, e);
		}
		armazenarDadosModeloVeiculo();

		// isCheckout is only read in onCreate and setupActionBar. It stays false unless one of the
		// calls above sets it; false takes the check-in path and the check-in title.
		if (isCheckout) {
			buscarDadosCheckout();
		} else {
			gerenciarServicosCheckin();
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		// setDisplayOptions(int) replaces the whole option mask with these three flags. The
		// home-as-up flag is added only on the next line, so swapping the two calls would clear it
		// again.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The title follows isCheckout as it stands when setupActionBar runs.
		if (!this.isCheckout)
			actionBar.setTitle("Check-in de Oficina");
		else
			actionBar.setTitle("Check-out de Oficina");

		// The subtitle marks the demo mode stored in preferences; otherwise no subtitle is set.
		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}
	}

	/**
	 * Returns the field itself, not a copy. Whatever the caller adds or removes changes this
	 * activity's list.
	 */
	public List<Solicitacao> getSolicitacoesNaoAprovadas() {
		return solicitacoesNaoAprovadas;
	}

	/**
	 * 
	 * <p>
	 * M\u00e9todo que carrega dados do login
	 * </p>
	 * 
	 */
	private void carregarDadosLogin() {
		// The login response cached under the "efetuarLogin" operation is rebuilt into
		// respostaLogin.
		ValidadeOperacao validadeOperacao = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
		try {
			respostaLogin = new RespostaLogin(validadeOperacao.getDados());
		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}
	}

	/**
	 * 
	 * <p>
	 * M\u00e9todo respons\u00e1vel por preencher a tela da Activity
	 * </p>
	 * 
	 */
	private void buildView() {
		// Must run before the findViewById calls below, which look only inside this layout.
		setContentView(R.layout.checkin_activity);

		btPlanoRevisaoWebView = (Button) findViewById(R.id.botao_plano_revisao);
		txtPlanoRevisaoContratado = (TextView) findViewById(R.id.txt_plano_revisao_contratado);
		txtPlanoRevisaoFalha = (TextView) findViewById(R.id.txt_plano_revisao_falha);

		flConteudoCheckin = (FrameLayout) findViewById(R.id.flConteudoCheckin);
		flCabecalhoCheckin = (FrameLayout) findViewById(R.id.flCabecalhoCheckin);
		tvCodigoAgenda = (TextView) findViewById(R.id.tvCodigoAgenda);
		tvCodigoCheckin = (TextView) findViewById(R.id.tvCodigoCheckin);
		tvDataAgenda = (TextView) findViewById(R.id.tvDataAgenda);
		tvHorarioAgenda = (TextView) findViewById(R.id.tvHorarioAgenda);
		tvConsultor = (TextView) findViewById(R.id.tvConsultor);
		tvProprietario = (TextView) findViewById(R.id.tvProprietario);
		tvVeiculo = (TextView) findViewById(R.id.tvVeiculo);
		tvPlacaCheckin = (TextView) findViewById(R.id.tvPlacaCheckin);

		tvTotalSolicitacoesLabel = (TextView) findViewById(R.id.tv_total_solicitacoes_valor_label);
		tvTotalSolicitacoes = (TextView) findViewById(R.id.tv_total_solicitacoes_valor);
		llLegendaItensSolicitacoes = (LinearLayout) findViewById(R.id.llLegendaItensSolicitacoes);
		checkinRoot = (LinearLayout) findViewById(R.id.checkinRoot);

		btPlanoRevisaoWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// tokenPlanoRevisao is read when the button is tapped, not when the listener is
				// built, so the latest value is used.
				WebViewUtils.openWebview(CheckinActivity.this, "Plano Revis\u00e3o",
						"http://portal.example/pps/#/simulador/" + tokenPlanoRevisao, 2);
			}
		});

		// The failure message itself is clickable and starts the plan check again.
		txtPlanoRevisaoFalha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verificaContratacaoPlanoRevisao(true);
			}
		});
	}

}
