/*
 * Android screen for editing one service request of a workshop check-in: the user sets a
 * description, classification and service type, searches packages, services and parts, and builds
 * the request's item list. onCreate reads the Intent extras and cached JSON from PreferenceHelper
 * (login, check-in fields, packages), builds the lists, adapters and repository, then buildView
 * wires the widgets and starts the first package search. Package and service searches go through
 * PostTask and return in onTaskFinished; part searches chain two HttpRequestC calls, first the
 * price policy and then the part query. The adapters' listener callbacks (onAddItem, onAddPacote,
 * onRemoveItemSolicitacao) keep the code sets, the request's item list and
 * listaNaoDeletadosAdapter in step. Save validates the fields, appends the request and its extras
 * to solicitacoes, has the server verify them through the repository, and returns RESULT_OK; back
 * returns result code 2 without verification.
 */
package br.renvitro.linx.checkin;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.ApiLinxDMSDemo;
import br.linx.dmscore.model.manutencaosolicitacao.VerificaSolicitacaoVwParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.util.IOUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import linx.lib.BravosMobileApp;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.BuscarItemSolicitacaoChamada;
import linx.lib.model.checkin.BuscarItemSolicitacaoServicoChamada;
import linx.lib.model.checkin.BuscarPacotesResposta;
import linx.lib.model.checkin.BuscarServicosResposta;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.Categoria;
import linx.lib.model.checkin.DataProspeecao;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.Peca;
import linx.lib.model.checkin.PoliticaPreco;
import linx.lib.model.checkin.PoliticaPrecoChamada;
import linx.lib.model.checkin.PoliticaPrecoResposta;
import linx.lib.model.checkin.Servico;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoPreDeterminada;
import linx.lib.model.checkin.TipoItem;
import linx.lib.model.checkin.TipoServico;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.KeyboardUtils;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.csharp.HttpRequestC;
import linx.lib.util.csharp.HttpRequestEventResponse;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.view.DecimalDigitsInputFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

import telnet.TelnetConnection;

public class ManutencaoSolicitacaoActivity extends Activity implements
        OnPostTaskListener, ItensSolicitacaoAdapter.OnItemChangeListener,
        PecasSolicitacaoAdapter.OnItemChangePecasListener,
        PacotesAdapter.OnPacoteChangeListener, HttpRequestEventResponse,
        MotivosNaoCompraAdapter.OnMotivoSelectedListener {

    /**
     * Text of the entry in the VW predetermined-request list that stands for a free-text request.
     * In the spSolicitacoes listener, the local flag outrosSelected is true for every entry except
     * this one. Choosing this entry shows the description field and clears the request's
     * classification, service type and extras. Any other entry hides the field and copies its
     * values into the request. carregarSpinnerSolicitacao falls back to this entry when an
     * existing request matches no predetermined one.
     */
    private static final String DESCRICAO_SOLICITACAO_NAO_PREDETERMINADA = "OUTROS";

    /**
     * Keys read from the launching Intent in onCreate. EXTRA_SOLICITACAO and EXTRA_POSICAO are
     * also written back into the result Intent, so the caller gets the edited request together
     * with the list position it sent.
     */
    public static final String EXTRA_SOLICITACAO = "solicitacao";
    public static final String EXTRA_POSICAO = "posicao";
    public static final String EXTRA_QUILOMETRAGEM = "quilometragem";
    public static final String EXTRA_PACOTES = "pacotes";
    public static final String EXTRA_CODIGO_AGENDA = "codigoAgenda";
    public static final String EXTRA_CODIGO_CHECKIN = "codigoCheckin";
    public static final String EXTRA_PPSO = "ppso";
    public static final String EXTRA_CHASSI_VEICULO = "chassiVeiculo";
    public static final String EXTRA_IS_PASSANTE = "isPassante";
    public static final String EXTRA_SOLICITACOES_PRE_DETERMINADAS = "solicitacoesPreDeterminadas";

    /**
     * EXTRA_SOLICITACOES and EXTRA_EXCLUIU_PECA_OU_SERVICO are written only into the result
     * Intent, by salvarSolicitacao and onBackPressed. EXTRA_SOLICITACOES_CHECKIN is read in
     * onCreate as the check-in's other requests, which are sent along for server verification on
     * save.
     */
    public static final String EXTRA_SOLICITACOES = "solicitacoesExtras";
    public static final String EXTRA_EXCLUIU_PECA_OU_SERVICO = "excluiuPecaOuServico";
    public static final String EXTRA_SOLICITACOES_CHECKIN = "solicitacoesCheckin";

    public static final int WIDTH_POPUP_QUANTIDADE_ITEM = 30;
    public static final int HEIGHT_POPUP_QUANTIDADE_ITEM = 25;

    public static final int HEIGHT_POPUP_MODELOS = 80;
    public static final int WIDTH_POPUP_MODELOS = 50;

    /**
     * Array names inside the cached check-in fields JSON read by carregarMotivos. MOTIVOS_EXCLUSAO
     * holds reason objects that carry codes. MOTIVOS_EXCLUSAO_VW holds plain strings, which become
     * code-less suggestions.
     */
    protected static final String MOTIVOS_EXCLUSAO_VW = "MotivosSugestaoVW";
    protected static final String MOTIVOS_EXCLUSAO = "MotivosExclusaoSolicitacao";

    /**
     * Progress texts: MSG_VERIFICA_SOLICITACAO goes to DialogHelper during save verification, and
     * the search texts are passed to PostTask.
     */
    private static final String MSG_VERIFICA_SOLICITACAO = "Verificando solicitação...";
    private static final String MSG_BUSCAR_PACOTES = "Buscando pacotes...";
    private static final String MSG_BUSCAR_SERVICOS = "Buscando serviços...";
    private static final String MSG_BUSCAR_PECAS = "Buscando peças...";
    private static final String MSG_BUSCAR_MODELOS_VEICULO = "Buscando modelos...";
    /**
     * Static, so it outlives this activity. onRemoveItemSolicitacao replaces it with a new
     * instance each time the removal dialog opens.
     */
    public static DataProspeecao dataProspeecao;
    /**
     * Static flag sent as the site-price option of the package search. It is recomputed in
     * onCreate, buscarPacotes, buscarPecas and preparaBuscarPacotes. buscarPacotes sets it back to
     * the checkbox state when it ends, and buscarPecas sets it to false, so an override based on
     * the typed description lasts for one call only.
     */
    public static boolean precoSite = true;
    private BravosMobileApp ldmApp;
    /**
     * Used as a reachability probe of the host and port from preferences, before the PostTask
     * searches and after a part search starts. Demo mode skips the probe for package and service
     * searches.
     */
    private TelnetConnection telnet;

    private LinearLayout llCheckinPacote;
    private LinearLayout llCheckinServico;
    private LinearLayout llCheckinPeca;

    // popup window
    private PopupWindow popupQuantidadeItem;
    private View layoutPopupQuantidadeItem;

    // controle de campos
    private RespostaLogin respostaLogin;
    /**
     * The request being edited. Its item list keeps the items marked excluded, with their reason
     * and date, and it is what goes back to the caller. The screen shows listaNaoDeletadosAdapter
     * instead.
     */
    private Solicitacao solicitacao;
    /**
     * Items shown in the chosen-items list. It holds the same item objects as the request, minus
     * the excluded ones, so quantity edits made through the adapter also change the request. Adds
     * and removals must update both lists.
     */
    private List<ItemSolicitacao> listaNaoDeletadosAdapter = new ArrayList<>();
    /**
     * PPSo code from the Intent, read only when the default branch has PPSo enabled, and 0
     * otherwise. A non-zero value empties the request's item list in onCreate. It also keeps the
     * PPSo controls visible in buildView even when there is no chassis.
     */
    private int codigoPPSo;
    private int codigoCheckin;

    private ImageButton ibActionPopover1;
    private ImageButton ibActionPopover2;
    private ImageButton ibActionPopover3;
    private TextView tvPacoteBusca;
    private LinearLayout ivBuscarPacotes;
    private LinearLayout ivBuscarServicos;
    private LinearLayout ivBuscarPecas;
    private AutoCompleteTextView etSolicitacao;
    private TextView etBuscarServicoSolicitacao;
    private TextView etBuscarPecaSolicitacao;
    private LinearLayout llActionPopover1;
    private LinearLayout llActionPopover2;
    private LinearLayout llActionPopover3;
    /**
     * Legend row that preparaBuscarPacotes shows or hides along with the PPSo checkbox.
     */
    private LinearLayout llPpsoItensAjuda;
    private EditText etBuscarPacoteSolicitacao;
    private CheckBox cbPpso;
    private CheckBox cbPrecoSite;
    private ListView lvBuscarPacotesSolicitacao;
    private ListView lvBuscarServicosSolicitacao;
    private ListView lvBuscarPecasSolicitacao;
    private ListView lvItensEscolhidosSolicitacao;
    private ListView lvSugestoesVw;

    private View llTituloPpsoDivider;
    private LinearLayout llTituloPpso;
    private TextView tvTituloDescricao;
    private TextView tvTituloTipo;
    private TextView tvTituloPacote;
    private TextView tvTituloValorUni;
    private TextView tvTituloValorAlt;
    private TextView tvTituloQuantidade;
    private TextView tvTituloActionAlt;
    private TextView tvTituloTotal;

    // adapter
    private ItensSolicitacaoAdapter itensAdapter;
    /**
     * servicosAdapter and itensAdapter are the same class. The third constructor argument is 1 for
     * the service search results and 2 for the chosen items. The search adapters wrap servicos,
     * pecas and pacotes, which the searches clear and refill in place, so each adapter keeps the
     * same list reference.
     */
    private ItensSolicitacaoAdapter servicosAdapter;
    private PecasSolicitacaoAdapter pecasAdapter;
    private PacotesAdapter pacotesAdapter;
    /**
     * Feeds the VW spinner. Its positions are one above the index in solicitacoesPreDeterminadas,
     * as the setSelection(i + 1) in carregarSpinnerSolicitacao shows.
     */
    private SolicitacoesPredeterminadasAdapter solicitacoesAdapter;
    /**
     * Adapters of the two lists in the removal dialog, rebuilt each time the dialog opens. The
     * selection callbacks push the updated check states back through setMotivosExclusao.
     */
    private MotivosNaoCompraAdapter motivosAdapter;
    private MotivosNaoCompraAdapter sugestoesVwAdapter;
    // listas

    private List<ItemSolicitacao> servicos;
    /**
     * Search result lists. Each is the list given to its adapter in onCreate, so the searches call
     * clear and add instead of assigning a new list.
     */
    private List<ItemSolicitacao> pecas;
    private ArrayList<Pacote> pacotes;
    /**
     * Package categories, taken first from the cached package response and then from each package
     * search. buildView and onTaskFinished build the category spinner from this list, and the
     * spinner listener refills pacotes from it.
     */
    private List<Categoria> categorias;
    private List<MotivoExclusao> motivosExclusao;
    private List<MotivoExclusao> sugestoesVw;
    /**
     * The check-in's other requests from the Intent. On save, this request and its extras are
     * appended before verification, then removed again on error or in onStop.
     */
    private ArrayList<Solicitacao> solicitacoes;
    /**
     * Extra requests attached to the chosen predetermined entry. They are replaced on each choice,
     * emptied when the free-text entry is chosen, and returned to the caller.
     */
    private List<Solicitacao> solicitacoesExtras;
    private ArrayList<SolicitacaoPreDeterminada> solicitacoesPreDeterminadas;
    /**
     * Maps category code to description. It is rebuilt together with the spinner, from the
     * categories whose description is not empty.
     */
    private Map<Integer, String> mapCategorias;

    // sets
    private Set<String> pecasSet;
    /**
     * Codes of the parts, services and packages already in the request, used to reject duplicates.
     * onCreate seeds them from the request's full item list, excluded items included, so those
     * codes count as already chosen. onRemoveItem frees a code when its item is removed on this
     * screen.
     */
    private Set<String> servicosSet;
    private Set<String> pacotesSet;
    /**
     * Set by onRemoveItem and returned in both result Intents.
     */
    private Boolean excluiuPecaOuServico = false;

    // listener
    private OnPostTaskListener listener;

    // task
    private PostTask buscarServicosTask;
    private PostTask buscarPecasTask;
    private PostTask buscarPacotesTask;
    /**
     * Chassis from the Intent; it is empty for a request opened without extras. An empty chassis
     * with no PPSo code hides the PPSo controls in buildView.
     */
    private String chassiVeiculo;
    private String codigoAgenda;
    /**
     * Selected classification code; "" means none, which save refuses. It is written by the
     * classification spinner, by the predetermined choices and by carregarSpinnerSolicitacao.
     */
    private String codigoTipoClassificacao;

    private FragmentManager fragManager;
    private int posicao;
    private boolean primeiraBusca;
    /**
     * Whether package searches ask for PPSo packages. It starts true, onCreate sets it false when
     * the branch has no PPSo, and afterwards it follows cbPpso. It also decides which categories
     * the category spinner listener keeps.
     */
    private boolean buscaPpso = true;
    private Spinner spCategoriaPacote;
    private LinearLayout llCategoriaPacote;
    private TextView tvCategoriaPacote;
    private ArrayAdapter<String> adapterCategorias;
    private ArrayAdapter<String> tiposServicosAdapter;

    // tipo serviço
    private Spinner spTiposServicos;

    /**
     * Service types parsed from the cached check-in fields. descricoesTiposServicos holds their
     * descriptions in the same order for the spinner. The spinner listener maps a description back
     * to a code by searching this list.
     */
    private List<TipoServico> tiposServicos;
    private List<String> descricoesTiposServicos;
    private String descricaoTipoServicoSelecionado;

    private Spinner spTpClassificacao;
    private ArrayAdapter<CampoChaveString> adapterTiposClassificacao;
    /**
     * buildView assigns listTiposClassificacao the same list object as tiposClassificacao. That
     * list has the "SELECIONE" placeholder with an empty code at index 0, so spinner positions
     * equal list indexes.
     */
    private List<CampoChaveString> listTiposClassificacao;
    private List<CampoChaveString> tiposClassificacao;
    /**
     * Description of the chosen predetermined entry. salvarSolicitacao trims the extras' items
     * only while the request's description still equals it.
     */
    private String descricaoSolicitacao;
    private String descricaoServico;

    private EditText etDescricaoOutro;
    private Spinner spSolicitacoes;
    private LinearLayout descricaoLayout;
    private LinearLayout solicitacaoPredeterminadaLayout;

    // popup window
    private LinearLayout llDescricaoMotivo;
    /**
     * Removal dialog and its views. They are rebuilt on each onRemoveItemSolicitacao call, and the
     * reason callbacks use llDescricaoMotivo to show or hide the free-text field.
     */
    private Dialog removeDialog;
    private LinearLayout llProspeccao;

    /**
     * Reason picked in the removal dialog. onRemoveItem reads it, so it must be set by that
     * dialog's confirm button before onRemoveItem runs.
     */
    private MotivoExclusao motivoExclusao;

    /**
     * Widgets of the quantity popup built last. Both quantity builders reassign them.
     */
    private EditText etQuantidadeItem;
    private Button btConfirmar;
    private Button btCancelar;
    private TextView tvQuantidadeItemTitulo;

    /**
     * Shared by the part search chain. buscarPoliticaPreco and consultaPecaGerencial each assign a
     * new instance. The policy callback reads its own result through this field before
     * consultaPecaGerencial replaces it.
     */
    private HttpRequestC httpRequestC;
    private ListView lvMotivoNaoCompra;

    private boolean isPassante = false;
    /**
     * Mileage sent with package searches; it is null when the extra is missing or 0.
     */
    private Integer quilometragem;
    private Activity manutSolicActivity;

    /**
     * Holds the save verification subscription so that onStop can drop it.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Built in onCreate from either the real service or the demo service.
     */
    private CheckinRepository checkinRepository;

    /**
     * Reads the Intent and cached data, then builds state in the order the later steps rely on.
     * fragManager comes before carregarMotivos, whose errors are shown through it. respostaLogin
     * comes before the PPSo checks. The item sets and adapters come before buildView, which binds
     * the adapters and starts the first package search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.manutSolicActivity = this;
        ldmApp = (BravosMobileApp) getApplication();

        // Set first because every ErrorHandler and DialogHelper call below uses it.
        fragManager = getFragmentManager();

        listener = this;

        // Initialised here so the placeholder insert below and buildView still work when the
        // cached fields lack a classification array or fail to parse.
        tiposClassificacao = new ArrayList();
        codigoTipoClassificacao = "";

        carregarMotivos();

        telnet = new TelnetConnection();

        // Login data cached under the "efetuarLogin" operation. The rest of onCreate and buildView
        // call respostaLogin without a null check, so they depend on this parse succeeding.
        ValidadeOperacao currentRespostaLogin = ldmApp.getDatabaseManager()
                .getValidadeOperacaoByOperacao("efetuarLogin");
        try {
            respostaLogin = new RespostaLogin(currentRespostaLogin.getDados());
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        Bundle extras = getIntent().getExtras();

        // There are three ways to open this screen. With a request to edit, the Intent also brings
        // its list position, agenda, check-in and chassis. With only an agenda code, a new
        // editable request starts for that agenda. With neither, a new request starts with an
        // empty chassis and agenda "0", and codigoCheckin stays 0.
        if (extras != null && extras.getParcelable(EXTRA_SOLICITACAO) != null) {
            solicitacao = extras.getParcelable(EXTRA_SOLICITACAO);
            posicao = extras.getInt(EXTRA_POSICAO);
            codigoAgenda = extras.getString(EXTRA_CODIGO_AGENDA);
            codigoCheckin = extras.getInt(EXTRA_CODIGO_CHECKIN);
            chassiVeiculo = extras.getString(EXTRA_CHASSI_VEICULO);
        } else if (extras != null
                && extras.getParcelable(EXTRA_SOLICITACAO) == null
                && extras.getString(EXTRA_CODIGO_AGENDA) != null) {
            codigoAgenda = extras.getString(EXTRA_CODIGO_AGENDA);
            solicitacao = new Solicitacao();
            solicitacao.setEditavel(true);
            solicitacao.setDescricaoSolicitacao("");
            codigoCheckin = extras.getInt(EXTRA_CODIGO_CHECKIN);
            chassiVeiculo = extras.getString(EXTRA_CHASSI_VEICULO);
        } else {
            solicitacao = new Solicitacao();
            solicitacao.setEditavel(true);
            solicitacao.setDescricaoSolicitacao("");
            chassiVeiculo = "";
            codigoAgenda = "0";
        }
        // Falls back to an empty list when the key is absent, so save has a list to append to.
        if (extras != null && extras.containsKey(EXTRA_SOLICITACOES_CHECKIN))
            solicitacoes = extras
                    .getParcelableArrayList(EXTRA_SOLICITACOES_CHECKIN);
        else
            solicitacoes = new ArrayList<>();
        // A mileage of zero is treated as absent. getInt with default 0 cannot tell a stored 0
        // from a missing key, so both give null.
        if (extras != null && extras.getInt(EXTRA_QUILOMETRAGEM, 0) != 0)
            quilometragem = extras.getInt(EXTRA_QUILOMETRAGEM);
        else
            quilometragem = null;

        // Without PPSo on the branch, the PPSo code stays 0 and buscaPpso becomes false, which
        // also makes precoSite false below.
        if (respostaLogin.getFilialPadrao().isPPSoHabilitado()) {
            if (extras != null) {
                codigoPPSo = extras.getInt(EXTRA_PPSO);
            }
        } else {
            buscaPpso = false;
        }

        // Example: with PPSo on and an online branch that uses site prices, the result is true; if
        // either is false, the result is false.
        precoSite = buscaPpso && RENVITROMobile.FilialOnline.isPrecoSite();

        if (extras != null
                && extras.getParcelableArrayList(EXTRA_SOLICITACOES_PRE_DETERMINADAS) != null) {
            solicitacoesPreDeterminadas = extras
                    .getParcelableArrayList(EXTRA_SOLICITACOES_PRE_DETERMINADAS);
        } else {
            solicitacoesPreDeterminadas = new ArrayList<SolicitacaoPreDeterminada>();
        }
        this.solicitacoesExtras = new ArrayList<>();


        // extras may be null here, hence the guard.
        isPassante = extras != null && extras.getBoolean(EXTRA_IS_PASSANTE);

        pecasSet = new HashSet<String>();
        servicosSet = new HashSet<String>();
        pacotesSet = new HashSet<String>();

        // Any item whose type is not PECA counts as a service. Package codes are collected only
        // when they are non-empty.
        for (ItemSolicitacao item : solicitacao.getItensSolicitacao()) {
            if (TipoItem.PECA.equals(item.getTipoItem()))
                pecasSet.add(item.getCodigoItem());
            else
                servicosSet.add(item.getCodigoItem());
            if (item.getCodigoPacote() != null
                    && !item.getCodigoPacote().isEmpty()) {
                pacotesSet.add(item.getCodigoPacote());
            }
        }

        pecas = new ArrayList<ItemSolicitacao>();
        servicos = new ArrayList<ItemSolicitacao>();
        pacotes = new ArrayList<>();
        categorias = new ArrayList<Categoria>();
        // Cached package response from preferences. A missing or empty value leaves the categories
        // empty. At first, only the PPSo packages of the cached categories are loaded; the first
        // search started in buildView replaces them.
        try {
            BuscarPacotesResposta resposta = null;
            if (PreferenceHelper.getPacotesCheckin(getApplicationContext()) != null &&
                    !PreferenceHelper.getPacotesCheckin(getApplicationContext()).isEmpty()) {
                resposta = new BuscarPacotesResposta(new JSONObject(PreferenceHelper.getPacotesCheckin(getApplicationContext())));
            }

            if (resposta != null) {
                this.categorias = resposta.getCategorias();
            } else {
                this.categorias = new ArrayList<Categoria>();
            }
            for (Categoria categoria : categorias) {
                for (Pacote pacote : categoria.getPacotes()) {
                    if (pacote.getPpso())
                        pacotes.add(pacote);
                }
            }
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        // Built before the PPSo branch below empties the request's item list. With a non-zero PPSo
        // code, the screen therefore still lists the items passed in, and their codes stay in the
        // sets, while the request itself starts with no items.
        listaNaoDeletadosAdapter = retornaListaSemDeletados(solicitacao.getItensSolicitacao());

        // Both branches build the same adapter; they differ only in whether the request's items
        // are cleared.
        if (codigoPPSo == 0) {
            itensAdapter = new ItensSolicitacaoAdapter(manutSolicActivity,
                    listaNaoDeletadosAdapter,
                    2,
                    this, codigoCheckin, codigoPPSo);
        } else {
            solicitacao.setItensSolicitacao(new ArrayList<>());
            itensAdapter = new ItensSolicitacaoAdapter(manutSolicActivity,
                    listaNaoDeletadosAdapter,
                    2,
                    this, codigoCheckin, codigoPPSo);
        }

        pecasAdapter = new PecasSolicitacaoAdapter(manutSolicActivity, pecas,
                this);
        servicosAdapter = new ItensSolicitacaoAdapter(manutSolicActivity,
                servicos,
                1, this,
                codigoCheckin, codigoPPSo);
        pacotesAdapter = new PacotesAdapter(manutSolicActivity, pacotes, this,
                codigoCheckin, codigoPPSo);

        // Reads service types and classifications from the cached check-in fields.
        // descricaoTipoServicoSelecionado gets the description whose code equals the request's
        // service type. It stays null when nothing matches or the request has no service type.
        try {
            JSONObject jsonGetCamposCheckin = new JSONObject(PreferenceHelper.getCarregarCamposCheckinResponse(this));

            JSONArray jsonTiposServicos = jsonGetCamposCheckin.optJSONArray("TiposServicos");
            tiposServicos = new ArrayList<>();
            if (jsonTiposServicos != null) {

                for (int i = 0, l = jsonTiposServicos.length(); i < l; i++)
                    tiposServicos.add(new TipoServico(jsonTiposServicos.getJSONObject(i)));
            }

            descricoesTiposServicos = new ArrayList<>();
            for (TipoServico tipo : tiposServicos) {
                descricoesTiposServicos.add(tipo.getDescricaoTipoServico());
                if (solicitacao.getCodigoTipoServico() != null &&
                        solicitacao.getCodigoTipoServico().equals(tipo.getCodigoTipoServico()))
                    descricaoTipoServicoSelecionado = tipo.getDescricaoTipoServico();
            }

            JSONArray jsonListTiposClassificacao = jsonGetCamposCheckin.optJSONArray("TiposClassificacaoSolicitacao");
            if (jsonListTiposClassificacao != null) {
                tiposClassificacao = new ArrayList();
                for (int i = 0, l = jsonListTiposClassificacao.length(); i < l; i++)
                    tiposClassificacao.add(new CampoChaveString(jsonListTiposClassificacao.getJSONObject(i)));
            }
            // Placeholder with an empty code at index 0. The classification listener treats it as
            // no selection, and the save check compares the VW spinner's text with the same
            // "SELECIONE" text.
            tiposClassificacao.add(0, new CampoChaveString("", "SELECIONE"));

        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        } catch (ParseException e) {
            ErrorHandler.handle(fragManager, e);
        }

        tiposServicosAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, descricoesTiposServicos);
        tiposServicosAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        solicitacoesAdapter = new SolicitacoesPredeterminadasAdapter(this,
                solicitacoesPreDeterminadas, true);

        // Repository for the save verification. In demo mode, the real service built first is
        // replaced by one from the demo API. Both are rooted at the configured base URL plus
        // "/LinxDms/".
        compositeDisposable = new CompositeDisposable();
        ApiLinxDMS apiLinxDms = new ApiLinxDMS(
                PreferenceHelper.getBaseUrl(getApplicationContext()),
                "/LinxDms/", true);
        CheckinService checkinService = apiLinxDms.createService(CheckinService.class);
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            ApiLinxDMSDemo apiLinxDmsDemo = new ApiLinxDMSDemo(
                    PreferenceHelper.getBaseUrl(getApplicationContext()),
                    "/LinxDms/", getApplicationContext(), true);
            checkinService = apiLinxDmsDemo.createService(CheckinService.class);
        }
        checkinRepository = new CheckinRepositoryImpl(checkinService);

        // Runs last because buildView binds the adapters and lists built above.
        buildView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when the screen pauses. etSolicitacao is used only for its window
        // token, so buildView must already have run.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etSolicitacao.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_checkin_manutencao_solicitacao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.salvar_solicitacao_actbar:

                // Save path. On VW branches, the predetermined spinner must not show "SELECIONE".
                // On other branches that spinner has no adapter, so getSelectedItem returns null
                // and this check is skipped.
                if (spSolicitacoes.getSelectedItem() != null && spSolicitacoes.getSelectedItem().toString().equals("SELECIONE")) {
                    DialogHelper.showOkDialog(getFragmentManager(),
                            "Atenção!",
                            "Para poder salvar uma solicitação, esta deve ter um tipo selecionado.", null);
                } else {
                    // Four cases of description and classification: both missing, description
                    // missing, classification missing, or both present. Only the last case
                    // continues. The description is the trimmed text stored by the watcher, so
                    // blank input counts as missing.
                    if (solicitacao.getDescricaoSolicitacao().length() == 0 && codigoTipoClassificacao.equals("")) {
                        DialogHelper.showOkDialog(getFragmentManager(),
                                "Atenção!",
                                "Para poder salvar uma solicitação, esta deve conter ao menos uma descrição e uma classificação.", null);
                    } else if (solicitacao.getDescricaoSolicitacao().length() == 0 && !codigoTipoClassificacao.equals("")) {
                        DialogHelper.showOkDialog(getFragmentManager(),
                                "Atenção!",
                                "Para poder salvar uma solicitação, esta deve conter ao menos uma descrição.", null);
                    } else if (solicitacao.getDescricaoSolicitacao().length() != 0 && codigoTipoClassificacao.equals("")) {
                        DialogHelper.showOkDialog(getFragmentManager(),
                                "Atenção!",
                                "Para poder salvar uma solicitação, esta deve conter uma classificação.", null);
                    } else {
                        // Appended before the server check, so the check sees this request
                        // alongside the others. The error path of checkSolicitacoes and onStop
                        // take these appends out again.
                        solicitacoes.add(solicitacao);
                        solicitacoes.addAll(solicitacoesExtras);

                        checkSolicitacoes(solicitacoes);
                    }
                }


                break;

            case R.id.configuracoes_actbar:
                // Opens the settings screen and records this class as its caller.
                ActionBarManager.config(((RENVITROMobile) getApplication()).getConfigClass(), manutSolicActivity, false);

                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;

            case R.id.ajuda_actbar:
                ActionBarManager
                        .help(fragManager,
                                "Ajuda da manutenção de solicitação do Checkin de Oficina.");
                break;

            case R.id.sair_actbar:
                ActionBarManager.exit(((RENVITROMobile) getApplication())
                        .getLoginClass(), manutSolicActivity);
                break;

            case android.R.id.home:
                // The up arrow behaves like back: it returns result code 2 without verification.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Loads deletion reasons and VW suggestions from the cached fields. Reasons keep their codes,
     * and the first one is pre-checked. Suggestions are upper-cased, get an empty code, and end
     * with an "OUTRO" entry whose choice asks for free text. A suggestion is dropped when its text
     * equals a reason upper-cased and trimmed: reason "Cliente desistiu" removes suggestion
     * "CLIENTE DESISTIU".
     */
    private void carregarMotivos() {
        try {
            JSONObject jsonGetCamposCheckin = new JSONObject(PreferenceHelper.getCarregarCamposCheckinResponse(getApplicationContext()));

            JSONArray jsonListMotivosExclusao = jsonGetCamposCheckin.optJSONArray(MOTIVOS_EXCLUSAO);
            motivosExclusao = new ArrayList<>();
            if (jsonListMotivosExclusao != null) {
                for (int i = 0, l = jsonListMotivosExclusao.length(); i < l; i++)
                    motivosExclusao.add(new MotivoExclusao(jsonListMotivosExclusao.getJSONObject(i)));
            }
            if (motivosExclusao != null && !motivosExclusao.isEmpty()) {
                motivosExclusao.get(0).setChecked(true);
            }


            JSONArray jsonSugestoesVw = jsonGetCamposCheckin.optJSONArray(MOTIVOS_EXCLUSAO_VW);

            sugestoesVw = new ArrayList<>();

            // The loop guard covers a missing array, which leaves only the "OUTRO" entry before
            // de-duplication.
            for (int i = 0; jsonSugestoesVw != null && i < jsonSugestoesVw.length(); i++) {
                sugestoesVw.add(new MotivoExclusao("", jsonSugestoesVw.getString(i).toUpperCase(), ""));
            }
            sugestoesVw.add(new MotivoExclusao("", "OUTRO", "Motivo não listado."));

            for (MotivoExclusao motivo : motivosExclusao) {
                for (int i = 0; i < sugestoesVw.size(); i++) {
                    if (motivo.getDescricao().toUpperCase().trim().equals(sugestoesVw.get(i).getDescricao().trim())) {
                        sugestoesVw.remove(i);
                    }
                }
            }

        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }


    /**
     * Runs after verification succeeds and finishes the screen with RESULT_OK. The extras' items
     * are trimmed only while the description still equals the chosen predetermined one; if the
     * user edited it afterwards, the extras go back untouched. The request's own items are trimmed
     * in every case.
     */
    private void salvarSolicitacao() {
        if (solicitacao.getDescricaoSolicitacao().equals(descricaoSolicitacao)) {
            for (Solicitacao solicitacao : solicitacoesExtras) {
                retiraItensNaoCadastradosPPSo(solicitacao);
            }
        }
        retiraItensNaoCadastradosPPSo(solicitacao);

        Intent data = new Intent();
        data.putExtra(EXTRA_SOLICITACAO, (Parcelable) solicitacao);
        data.putExtra(EXTRA_POSICAO, posicao);
        data.putParcelableArrayListExtra(EXTRA_SOLICITACOES, (ArrayList<? extends Parcelable>) solicitacoesExtras);

        data.putExtra(EXTRA_EXCLUIU_PECA_OU_SERVICO, excluiuPecaOuServico);

        setResult(RESULT_OK, data);
        finish();

    }

    /**
     * Sends each request's description, classification, service type and predetermined flag to the
     * server check for this agenda; items are not sent. On success, the progress dialog closes and
     * salvarSolicitacao finishes the screen. On failure, an OK dialog shows the reason and the
     * appended requests are removed.
     */
    public void checkSolicitacoes(List<Solicitacao> solicitacoes) {
        List<br.linx.dmscore.model.solicitacao.Solicitacao> solicitacoesVw = new ArrayList<>();

        for (Solicitacao solicitacao : solicitacoes) {
            br.linx.dmscore.model.solicitacao.Solicitacao request = new br.linx.dmscore.model.solicitacao.Solicitacao();
            request.setDescricaoSolicitacao(solicitacao.getDescricaoSolicitacao());
            request.setTipoClassificacao(solicitacao.getTipoClassificacao());
            request.setCodigoTipoServico(solicitacao.getCodigoTipoServico());
            request.setPredeterminada(solicitacao.isPredeterminada());

            solicitacoesVw.add(request);
        }

        VerificaSolicitacaoVwParametros verificaSolicitacaoVwParametros =
                new VerificaSolicitacaoVwParametros(solicitacoesVw);

        DialogHelper.showProgressDialog(fragManager, MSG_VERIFICA_SOLICITACAO);

        // The call runs on the io scheduler, and both callbacks are delivered on the main thread,
        // where dialogs and finish can be used.
        Disposable disposable =
                checkinRepository.verificaSolicitacaoVw(RENVITROMobile.getFilial().getCodigoEmpresa(), RENVITROMobile.getFilial().getCodigoRevenda(),
                        codigoAgenda, verificaSolicitacaoVwParametros).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    DialogHelper.dismissProgressDialog(fragManager);
                    salvarSolicitacao();
                }, error -> {
                    String errorMessage;

                    // For an HTTP error with a body, the server's text is shown, with escaped "\n"
                    // and "\r" sequences turned into real line breaks. Without a body, the message
                    // carries the status code. Other errors show their own message.
                    if (error instanceof HttpException) {
                        Response response = ((HttpException) error).response();
                        errorMessage = response != null && response.errorBody() != null ?
                                response.errorBody().string().replace("\\n", "\n").replace("\\r", "\r") :
                                "Erro ao verificar solicitação: " + response.code() + ".";
                    } else
                        errorMessage = "Não foi possível verificar a solicitação: " + error.getMessage() + ".";

                    DialogHelper.dismissProgressDialog(fragManager);
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção", errorMessage, null);

                    // Here solicitacao is the field; the loop variable above is out of scope.
                    this.solicitacoes.remove(solicitacao);
                    this.solicitacoes.removeAll(solicitacoesExtras);
                });

        // Registered so that onStop can dispose it.
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onStop() {
        // Also runs after a successful save has finished the screen, and dismisses any progress
        // dialog left open by a dropped check. When nothing was appended, remove and removeAll
        // leave the list unchanged.
        compositeDisposable.clear();
        // A check dropped here never reaches its error handler, so its appends are undone here.
        solicitacoes.remove(solicitacao);
        solicitacoes.removeAll(solicitacoesExtras);
        DialogHelper.dismissProgressDialog(fragManager);
        super.onStop();
    }

    /**
     * Creates the request on first use, with this activity as its listener, whose callbacks are
     * empty. The part search methods assign httpRequestC directly with their own listeners, so
     * after a part search this returns their instance.
     */
    private HttpRequestC getHttpRequestC() {
        if (httpRequestC == null)
            httpRequestC = new HttpRequestC(this, this);
        return httpRequestC;
    }

    /**
     * Keeps an item only when its quantity text is not "0" and, for PPSo items, its situation is
     * not 2. Example: a PPSo item with situation 2 and quantity "1" is dropped, a non-PPSo item
     * with "1" is kept, and any item with "0" is dropped. The test is on text, so "0.0" is kept.
     * Excluded items stay and carry their reason to the caller. The old list is emptied before the
     * filtered list replaces it.
     */
    private void retiraItensNaoCadastradosPPSo(Solicitacao solicitacao) {

        List<ItemSolicitacao> list = new ArrayList<>();

        for (ItemSolicitacao item : solicitacao.getItensSolicitacao()) {

            if ((item.getPpso() && item.getSituacao() != 2 && !item.getQuantidadeItem().equals("0"))
                    || (!item.getPpso() && !item.getQuantidadeItem().equals("0"))) {
                list.add(item);
            }

        }
        if (solicitacao.getItensSolicitacao() != null) {
            solicitacao.getItensSolicitacao().clear();
            solicitacao.setItensSolicitacao(list);
        }

    }

    /**
     * Inflates the layout and wires the widgets, reading the lists and adapters built in onCreate.
     * It ends by starting the first package search and choosing VW or free-text description mode.
     */
    private void buildView() {

        setContentView(R.layout.checkin_manutencao_solicitacao_activity);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Checkin de Oficina - Solicitação");
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

        llCheckinPacote = (LinearLayout) findViewById(R.id.ll_checkin_pacote);
        llCheckinServico = (LinearLayout) findViewById(R.id.ll_checkin_servico);
        llCheckinPeca = (LinearLayout) findViewById(R.id.ll_checkin_peca);

        llPpsoItensAjuda = (LinearLayout) findViewById(R.id.llPpsoItensAjuda);
        tvPacoteBusca = (TextView) findViewById(R.id.tv_checkin_buscar_pacote_text);
        ivBuscarPacotes = (LinearLayout) findViewById(R.id.ivBuscarPacotes);
        ivBuscarServicos = (LinearLayout) findViewById(R.id.ivBuscarServicos);
        ivBuscarPecas = (LinearLayout) findViewById(R.id.ivBuscarPecas);

        spTpClassificacao = (Spinner) findViewById(R.id.spTipoClassificacao);
        spSolicitacoes = (Spinner) findViewById(R.id.sp_solicitacoes_predefinidas);
        listTiposClassificacao = new ArrayList<>();

        // listTiposClassificacao becomes the same list object; the list allocated just above is
        // dropped.
        listTiposClassificacao = tiposClassificacao;

        descricaoLayout = (LinearLayout) findViewById(R.id.rl_checkin_solicitacao_modelo);
        solicitacaoPredeterminadaLayout = (LinearLayout) findViewById(R.id.ll_solicitacao_predeterminada);

        //adiciona os tipos de classificação ao dropdown
        adapterTiposClassificacao = new ArrayAdapter<>(ManutencaoSolicitacaoActivity.this, android.R.layout.simple_spinner_item);

        // Index of the classification whose code equals the request's classification as text.
        // Example: classification 3 picks the entry with code "3". A request with 0 matches
        // nothing, unless some code is "0", so the placeholder at index 0 stays selected.
        int selectedTipoClassificacao = 0;

        int i = 0;
        for (CampoChaveString classificacao : tiposClassificacao) {
            if (classificacao.getCodigo().equals(String.valueOf(solicitacao.getTipoClassificacao())))
                selectedTipoClassificacao = i;
            adapterTiposClassificacao.add(classificacao);
            i++;
        }
        adapterTiposClassificacao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTpClassificacao.setAdapter(adapterTiposClassificacao);

        //atualiza codigoTipoClassificacao ao escolher um dos tipos do dropdown
        spTpClassificacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // Spinners report the initial selection after layout, so this also runs for the
                // setSelection below and loads codigoTipoClassificacao from the existing request.
                // Choosing the placeholder clears the code but leaves the request's classification
                // unchanged. Codes must be numeric for parseInt.
                if (!spTpClassificacao.getSelectedItem().toString().equals("SELECIONE")) {
                    codigoTipoClassificacao = tiposClassificacao.get(position).getCodigo();
                    solicitacao.setTipoClassificacao(Integer.parseInt(codigoTipoClassificacao));
                } else {
                    codigoTipoClassificacao = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        spTpClassificacao.setSelection(selectedTipoClassificacao);

        ivBuscarPacotes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buscarPacotes();
            }
        });

        ivBuscarServicos.setOnClickListener(v -> buscarServicos());
        ivBuscarPecas.setOnClickListener(v -> popupBuscarPecas());


        // When the columns sit inside a horizontal scroll view, each column gets 40% of the screen
        // width. Integer division rounds first: 1080 px gives 1080 / 100 = 10, times 40 = 400 px,
        // not 432.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        // Only the package search label changes for this DMS setting.
        if (PreferenceHelper.getDevDms(this).equals("Apollo"))
            tvPacoteBusca.setText("Pacote:");

        if (llCheckinPacote.getParent().getParent() instanceof HorizontalScrollView) {
            llCheckinPacote.setLayoutParams(new LayoutParams((width / 100) * 40, LayoutParams.MATCH_PARENT));
            llCheckinServico.setLayoutParams(new LayoutParams((width / 100) * 40, LayoutParams.MATCH_PARENT));
            llCheckinPeca.setLayoutParams(new LayoutParams((width / 100) * 40, LayoutParams.MATCH_PARENT));
        }

        spTiposServicos = findViewById(R.id.sp_tipos_servicos);
        spTiposServicos.setAdapter(tiposServicosAdapter);
        // Pre-selects the stored service type by its description. ArrayAdapter.getPosition returns
        // -1 when the description is null or missing.
        if (solicitacao.getCodigoTipoServico() != null)
            spTiposServicos.setSelection(tiposServicosAdapter.getPosition(descricaoTipoServicoSelecionado));
        spTiposServicos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The spinner's initial report selects position 0 as well, so a request without a
                // service type gets the first type's code. When descriptions repeat, the code of
                // the last matching type wins.
                descricaoTipoServicoSelecionado = tiposServicosAdapter.getItem(position);
                for (TipoServico tipoServico : tiposServicos) {
                    if (descricaoTipoServicoSelecionado.equals(tipoServico
                            .getDescricaoTipoServico())) {
                        solicitacao.setCodigoTipoServico(tipoServico
                                .getCodigoTipoServico());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        etSolicitacao = (AutoCompleteTextView) findViewById(R.id.et_checkin_solicitacao);
        // The text is set before the watcher is attached, so loading the stored description does
        // not rewrite it.
        etSolicitacao.setText(solicitacao.getDescricaoSolicitacao());
        etSolicitacao.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // This listener is replaced by the one set further down, because a TextView keeps only one
        // editor action listener.
        etSolicitacao
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });

        etSolicitacao.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Stores the trimmed text on every change, so save, search and predetermined
                // matching all use the trimmed description.
                solicitacao.setDescricaoSolicitacao(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // On AUDI branches, typing suggests predetermined descriptions; the item click below
        // applies the chosen one.
        if (RENVITROMobile.getFilial().getBandeira().equals("AUDI")) {
            SolicitacoesPredeterminadasAdapter adapter = new SolicitacoesPredeterminadasAdapter(this,
                    solicitacoesPreDeterminadas, false);
            etSolicitacao.setAdapter(adapter);
        }
        etSolicitacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Looks up the entry whose description equals the clicked row's text; with no
                // match, an empty SolicitacaoPreDeterminada is used. Its description and extra
                // requests then replace the request's.
                SolicitacaoPreDeterminada solicitacaoPreDeterminada = new SolicitacaoPreDeterminada();
                for (SolicitacaoPreDeterminada solicitacao : solicitacoesPreDeterminadas) {
                    if (solicitacao.getDescricaoSolicitacao().equals(((TextView) view).getText())) {
                        solicitacaoPreDeterminada = solicitacao;
                    }
                }
                descricaoSolicitacao = solicitacaoPreDeterminada.getDescricaoSolicitacao();
                solicitacoesExtras = solicitacaoPreDeterminada.getSolicitacoes();

                solicitacao.setDescricaoSolicitacao(descricaoSolicitacao);

                // Acts only on the entry whose code equals the current code, swaps in the
                // predetermined classification, and keeps looping, so a later entry with the new
                // code gets selected too. Example: a new request has code "", which matches the
                // placeholder at 0. The code becomes, say, "2", and the entry with code "2"
                // further on ends up selected.
                for (CampoChaveString classificacao : tiposClassificacao) {
                    if (classificacao.getCodigo().equals(codigoTipoClassificacao)) {
                        codigoTipoClassificacao = solicitacaoPreDeterminada.getTipoClassificacao();
                        solicitacao.setTipoClassificacao(Integer.parseInt(codigoTipoClassificacao));
                        spTpClassificacao.setSelection(tiposClassificacao.indexOf(classificacao));
                    }
                }

            }
        });

        // Done on the description hides the keyboard and runs a package search, which sends the
        // description as the service text.
        etSolicitacao
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            buscarPacotes();
                            return true;
                        }
                        return false;
                    }
                });

        // In each search field, the keyboard's search action starts the matching search.
        etBuscarServicoSolicitacao = (TextView) findViewById(R.id.et_buscar_servico_solicitacao);
        etBuscarServicoSolicitacao.setFocusable(true);
        etBuscarServicoSolicitacao.setFocusableInTouchMode(true);

        etBuscarPacoteSolicitacao = (EditText) findViewById(R.id.et_checkin_buscar_pacote_solicitacao);
        etBuscarPacoteSolicitacao.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etBuscarPacoteSolicitacao
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            buscarPacotes();
                            return true;
                        }
                        return false;
                    }
                });

        etBuscarServicoSolicitacao.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etBuscarServicoSolicitacao
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            buscarServicos();
                            return true;
                        }
                        return false;
                    }
                });

        etBuscarPecaSolicitacao = (TextView) findViewById(R.id.etBuscarPecaSolicitacao);
        etBuscarPecaSolicitacao.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etBuscarPecaSolicitacao
                .setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        popupBuscarPecas();
                        return true;
                    }
                    return false;
                });

        // Binds the lists to the adapters built in onCreate.
        lvBuscarPecasSolicitacao = (ListView) findViewById(R.id.lv_buscar_pecas_solicitacao);
        lvBuscarPecasSolicitacao.setAdapter(pecasAdapter);

        lvBuscarPacotesSolicitacao = (ListView) findViewById(R.id.lv_buscar_pacote_solicitacao);
        lvBuscarPacotesSolicitacao.setAdapter(pacotesAdapter);

        lvBuscarServicosSolicitacao = (ListView) findViewById(R.id.lv_buscar_servicos_solicitacao);
        lvBuscarServicosSolicitacao.setAdapter(servicosAdapter);

        lvItensEscolhidosSolicitacao = (ListView) findViewById(R.id.lv_itens_escolhidos_solicitacao);
        lvItensEscolhidosSolicitacao.setAdapter(itensAdapter);

        llCategoriaPacote = (LinearLayout) findViewById(R.id.ll_categoria_pacote);
        spCategoriaPacote = (Spinner) findViewById(R.id.sp_categoria_pacote);
        tvCategoriaPacote = (TextView) findViewById(R.id.tv_categoria_pacote);

        String[] spinnerArray;


        // Spinner entries are "Selecione" followed by the non-empty category descriptions. The
        // array is sized for all categories, then cut to the entries written. Example: three
        // categories, one with an empty description, give an array of 4 cut to ["Selecione", A,
        // B]. No categories give an empty spinner, which is disabled below.
        if (categorias.size() > 0) {
            spinnerArray = new String[categorias.size() + 1];
        } else {
            spinnerArray = new String[categorias.size()];
        }
        mapCategorias = new HashMap<Integer, String>();

        if (categorias.size() > 0) {
            spinnerArray[0] = "Selecione";
        }
        int indiceCategoria = 0;
        for (Categoria categoria : categorias) {
            if (!categoria.getDescricao().isEmpty()) {
                mapCategorias.put(categoria.getCodigo(), categoria.getDescricao());
                indiceCategoria++;
                spinnerArray[indiceCategoria] = categoria.getDescricao();
            }
        }
        if (categorias.size() > 0) {
            spinnerArray = Arrays.copyOf(spinnerArray, indiceCategoria + 1);
        }
        adapterCategorias = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, spinnerArray);
        adapterCategorias
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategoriaPacote.setAdapter(adapterCategorias);
        if (categorias.isEmpty()) {
            spCategoriaPacote.setEnabled(false);
        }
        spCategoriaPacote
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Refills pacotes from categories according to PPSo mode and the chosen
                        // entry. The condition reads as A || (B && C && D), because && binds
                        // tighter than ||. With PPSo off, only categories with an empty
                        // description are kept. With PPSo on, empty-description categories are
                        // skipped; "Selecione" keeps every other category, and a specific entry
                        // keeps only the category with that description.
                        pacotes.clear();
                        for (Categoria categoria : categorias) {
                            if ((!buscaPpso && !categoria.getDescricao().isEmpty())
                                    || (!categoria.getDescricao().isEmpty() || buscaPpso)
                                    && (categoria.getDescricao().isEmpty() || !categoria
                                    .getDescricao().equals(
                                            spCategoriaPacote.getSelectedItem()
                                                    .toString()))
                                    && (!spCategoriaPacote.getSelectedItem()
                                    .toString().equals("Selecione") || categoria
                                    .getDescricao().isEmpty())) {
                                continue;
                            }

                            for (Pacote pacote : categoria.getPacotes()) {
                                pacotes.add(pacote);

                            }
                        }

                        // Re-enabled because preparaBuscarPacotes disables the spinner while a new
                        // search is pending.
                        spCategoriaPacote.setEnabled(true);
                        pacotesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Without PPSo on the branch, the category controls are hidden.
        if (!respostaLogin.getFilialPadrao().isPPSoHabilitado()) {
            spCategoriaPacote.setVisibility(View.GONE);
            tvCategoriaPacote.setVisibility(View.GONE);
        }

        ibActionPopover1 = (ImageButton) findViewById(R.id.ibActionDuvidaPopover1);
        ibActionPopover2 = (ImageButton) findViewById(R.id.ibActionDuvidaPopover2);
        ibActionPopover3 = (ImageButton) findViewById(R.id.ibActionDuvidaPopover3);

        llActionPopover1 = (LinearLayout) findViewById(R.id.llPpsoItemNaoCadastrado);
        llActionPopover2 = (LinearLayout) findViewById(R.id.llPpsoItemSubstituido);
        llActionPopover3 = (LinearLayout) findViewById(R.id.llPpsoDuvida);
        cbPpso = (CheckBox) findViewById(R.id.cbPpso);
        cbPrecoSite = findViewById(R.id.cb_preco_site);
        // The site-price checkbox is shown only for branches whose online settings use site
        // prices.
        if (!RENVITROMobile.FilialOnline.isPrecoSite()) {
            cbPrecoSite.setVisibility(View.GONE);
        }
        // The initial states are set before the listeners are attached, so they do not start a
        // search. After that, either checkbox passes both states to preparaBuscarPacotes.
        if (respostaLogin.getFilialPadrao().isPPSoHabilitado()) {
            cbPpso.setChecked(buscaPpso);
            cbPrecoSite.setChecked(precoSite);
            cbPpso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    preparaBuscarPacotes(isChecked, cbPrecoSite.isChecked());
                }
            });
            cbPrecoSite.setOnCheckedChangeListener((buttonView, isChecked) ->
                    preparaBuscarPacotes(cbPpso.isChecked(), isChecked));
        } else {
            cbPpso.setVisibility(View.GONE);
            cbPrecoSite.setVisibility(View.GONE);
            llActionPopover3.setVisibility(View.GONE);
        }

        // Legend popups for the colors used in the item lists.
        ibActionPopover1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopupWindowMensagem(v,
                        "Os itens em vermelho não estão cadastrados no RENVITRO.");
            }
        });
        ibActionPopover2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopupWindowMensagem(v,
                        "Os itens em verde, são para\npeças que foram substituídas\npor outras peças.");
            }
        });
        ibActionPopover3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopupWindowMensagem(v,
                        "Os itens em azul se referem\na peças registradas\nno PPSo.");
            }
        });

        tvTituloDescricao = (TextView) findViewById(R.id.tv_checkin_titulo_descricao);
        tvTituloTipo = (TextView) findViewById(R.id.tv_checkin_titulo_tipo);
        tvTituloPacote = (TextView) findViewById(R.id.tv_checkin_titulo_pacote);
        tvTituloValorUni = (TextView) findViewById(R.id.tv_checkin_titulo_vlr_unit);
        tvTituloValorAlt = (TextView) findViewById(R.id.tv_checkin_titulo_vlr_unit_alt);
        tvTituloQuantidade = (TextView) findViewById(R.id.tv_checkin_titulo_qtde);
        tvTituloActionAlt = (TextView) findViewById(R.id.tv_checkin_titulo_act_alt);
        tvTituloTotal = (TextView) findViewById(R.id.tv_checkin_titulo_total);

        // Without a chassis or a PPSo code, this hides the PPSo checkbox, the legends, the
        // alternative-value columns and the category row, and gives the description field weight
        // 50.
        if ((chassiVeiculo == null || chassiVeiculo.isEmpty()) && codigoPPSo == 0) {
            cbPpso.setVisibility(View.GONE);
            LayoutParams params = (LayoutParams) etSolicitacao
                    .getLayoutParams();
            params.weight = 50;
            etSolicitacao.setLayoutParams(params);
            llActionPopover1.setVisibility(View.GONE);
            llActionPopover2.setVisibility(View.GONE);
            llActionPopover3.setVisibility(View.GONE);
            tvTituloValorAlt.setVisibility(View.GONE);
            tvTituloActionAlt.setVisibility(View.GONE);
            llCategoriaPacote.setVisibility(View.GONE);
        }

        // First package search, so the cached packages loaded in onCreate are replaced by the
        // server's.
        buscarPacotes();


        // VW branches pick the description from the predetermined spinner, with the free-text
        // field hidden. Other branches use only the free-text field.
        if (RENVITROMobile.getFilial().getBandeira().equals("VW")) {
            spSolicitacoes.setAdapter(solicitacoesAdapter);
            descricaoLayout.setVisibility(View.GONE);

            carregarSpinnerSolicitacao();
        } else {
            solicitacaoPredeterminadaLayout.setVisibility(View.GONE);
            descricaoLayout.setVisibility(View.VISIBLE);
        }


        spSolicitacoes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is skipped. The first report, made when the spinner lays out, only
                // sets the description field's visibility and then the "initiated" tag, so a
                // request opened for editing keeps its stored fields. Later picks copy the entry's
                // classification, description, service type and extras into the request, or clear
                // them for the free-text entry.
                if (position > 0) {
                    SolicitacaoPreDeterminada selectedSolicitacao = solicitacoesAdapter.getSolicitacao(position);
                    boolean outrosSelected = !selectedSolicitacao.getDescricaoSolicitacao().equals(DESCRICAO_SOLICITACAO_NAO_PREDETERMINADA);
                    descricaoLayout.setVisibility(outrosSelected ? View.GONE : View.VISIBLE);

                    if (spSolicitacoes.getTag() != null && spSolicitacoes.getTag().equals("initiated")) {
                        codigoTipoClassificacao = outrosSelected ? selectedSolicitacao.getTipoClassificacao() : "";
                        descricaoSolicitacao = outrosSelected ? selectedSolicitacao.getDescricaoSolicitacao() : "";
                        solicitacao.setPredeterminada(outrosSelected);
                        // parseInt requires the entry's classification to be numeric.
                        solicitacao.setTipoClassificacao(outrosSelected ? Integer.parseInt(codigoTipoClassificacao) : 0);
                        solicitacao.setCodigoTipoServico(outrosSelected ?
                                selectedSolicitacao.getCodigoTipoServico() : "");
                        solicitacao.setDescricaoSolicitacao(descricaoSolicitacao);

                        solicitacoesExtras = outrosSelected ?
                                selectedSolicitacao.getSolicitacoes() : new ArrayList<>();

                        // Setting the text runs the watcher, which stores the same description
                        // again, trimmed.
                        etSolicitacao.setText(solicitacao.getDescricaoSolicitacao());
                    }
                }

                spSolicitacoes.setTag("initiated");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * For an existing VW request, selects the entry with the same service type and description,
     * shifted by one for the spinner, and otherwise the free-text entry. If there is no free-text
     * entry, position 1 is used, since the index stays 0. The spinner is then locked, and the code
     * and description fields that the save checks read are loaded from the request.
     */
    private void carregarSpinnerSolicitacao() {
        int selectedTipoSolicitacao = 0;
        if (!solicitacao.getDescricaoSolicitacao().equals("") && RENVITROMobile.getFilial().getBandeira().equals("VW")) {
            for (int i = 0; i < solicitacoesPreDeterminadas.size(); i++) {
                SolicitacaoPreDeterminada sol = solicitacoesPreDeterminadas.get(i);
                if (sol.getCodigoTipoServico().equals(solicitacao.getCodigoTipoServico()) && sol.getDescricaoSolicitacao().equals(solicitacao.getDescricaoSolicitacao())) {
                    spSolicitacoes.setSelection(i + 1);
                } else if (sol.getDescricaoSolicitacao().equals(DESCRICAO_SOLICITACAO_NAO_PREDETERMINADA)) {
                    selectedTipoSolicitacao = i;
                }
            }
            if (spSolicitacoes.getSelectedItemPosition() == 0) {
                spSolicitacoes.setSelection(selectedTipoSolicitacao + 1);
            }
            spSolicitacoes.setEnabled(false);
            codigoTipoClassificacao = String.valueOf(solicitacao.getTipoClassificacao());
            descricaoSolicitacao = solicitacao.getDescricaoSolicitacao();
        }
    }

    /**
     * Shows a message next to an anchor view; it closes when the user touches outside it. The
     * offsets -40 and -100 px move it left and up from the anchor's lower-left corner.
     */
    private void displayPopupWindowMensagem(View anchorView, String mensagem) {
        PopupWindow popup = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.popup_content, null);
        popup.setContentView(layout);
        // Set content width and height

        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setWidth(LayoutParams.WRAP_CONTENT);

        // Closes the popup window when touch outside of it -
        // when looses focus
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        TextView tvMensagem = (TextView) popup.getContentView().findViewById(
                R.id.tvMensagem);
        tvMensagem.setText(mensagem);

        // Show anchored to button
        popup.showAsDropDown(anchorView, -40, -100);
    }

    /**
     * Sends a package search through PostTask; the result arrives in onTaskFinished.
     */
    private void buscarPacotes() {
        // On site-price branches, precoSite is forced true when the typed description equals a
        // predetermined one; otherwise it keeps its current value, which is false right after a
        // part search. Without site prices, it is false.
        if (RENVITROMobile.FilialOnline.isPrecoSite()) {
            for (SolicitacaoPreDeterminada solPre : solicitacoesPreDeterminadas) {
                if (solPre.getDescricaoSolicitacao().equals(etSolicitacao.getText().toString())) {
                    precoSite = true;
                }
            }
        } else {
            precoSite = false;
        }

        String descricao = etBuscarPacoteSolicitacao.getText().toString().trim();
        String codigoModeloVeiculo = PreferenceHelper.getCodigoModeloVeiculo(getApplicationContext());

        BuscarItemSolicitacaoChamada buscarPacotesChamada = new BuscarItemSolicitacaoChamada();
        buscarPacotesChamada.setFilial(RENVITROMobile.getFilial());
        buscarPacotesChamada.setDescricao(descricao);

        buscarPacotesChamada.setBuscaPpso(buscaPpso);

        buscarPacotesChamada.setChassi(this.chassiVeiculo);
        buscarPacotesChamada.setCodigoAgenda(this.codigoAgenda);
        buscarPacotesChamada.setCodigoModeloVeiculo(codigoModeloVeiculo);
        // codigoUsuario must be numeric text.
        buscarPacotesChamada.setCodigoUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
        if (solicitacao.getDescricaoSolicitacao() != null) {
            buscarPacotesChamada.setDescricaoServico(solicitacao.getDescricaoSolicitacao());
        } else {
            buscarPacotesChamada.setDescricaoServico("");
        }

        buscarPacotesChamada.setPrecoSite(precoSite);
        buscarPacotesChamada.setKilometragem(quilometragem);

        try {
            // Demo mode skips the connection probe; otherwise the probe uses the host and port
            // from preferences.
            if (PreferenceHelper.isViewDemo(getApplicationContext())
                    || telnet.connectionTest(
                    PreferenceHelper.getHost(this),
                    Integer.parseInt(PreferenceHelper.getNetPort(this)))) {
                buscarPacotesTask = new PostTask(manutSolicActivity, listener,
                        buscarPacotesChamada.toJson().toString(),
                        Service.Operation.BUSCAR_PACOTES_CHECKIN, MSG_BUSCAR_PACOTES);
                buscarPacotesTask.execute();
            } else {

                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!",
                        "Não foi possível buscar os pacotes, favor verificar sua conexão com o servidor",
                        null);
                IOUtilities.logger(this,
                        "Erro de conexão com o servidor - buscarPacotesVW");

            }

        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        // Restores precoSite from the checkbox, so an override above affects only this request.
        precoSite = cbPrecoSite.isChecked();

    }

    /**
     * Lets the user choose whether the part search text is a code or a description. Each button
     * starts buscarPecas and closes the dialog.
     */
    private void popupBuscarPecas() {
        final Dialog shareDialog = new Dialog(ManutencaoSolicitacaoActivity.this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        shareDialog.setContentView(R.layout.buscar_peca_popup);
        Button buscarCodigo = (Button) shareDialog.findViewById(R.id.buscar_por_codigo_btn);
        Button buscarDescricao = (Button) shareDialog.findViewById(R.id.buscar_por_descricao_btn);

        buscarCodigo.setOnClickListener(view -> {
            // true searches by code, false by description.
            buscarPecas(true);
            shareDialog.dismiss();
        });

        buscarDescricao.setOnClickListener(view -> {
            buscarPecas(false);
            shareDialog.dismiss();
        });
        shareDialog.show();
    }

    /**
     * Needs non-empty search text. Outside demo mode, it starts the two-step request, price policy
     * then part query, whose callback fills pecas. In demo mode, it fills pecas at once from a
     * bundled JSON string resource.
     */
    private void buscarPecas(boolean buscarPorCodigo) {
        KeyboardUtils.hideKeyboard(this);
        if (RENVITROMobile.FilialOnline.isPrecoSite()) {
            for (SolicitacaoPreDeterminada solPre : solicitacoesPreDeterminadas) {
                if (solPre.getDescricaoSolicitacao().equals(etSolicitacao.getText().toString())) {
                    precoSite = true;
                }
            }
        } else {
            precoSite = false;
        }

        if (etBuscarPecaSolicitacao.getText().toString().trim().toUpperCase().length() > 0) {
            PoliticaPrecoChamada politicaPrecoChamada = new PoliticaPrecoChamada();

            // Empresa, revenda and user code must be numeric text; 16 is sent as the origin code.
            politicaPrecoChamada.setEmpresa(Integer.valueOf(RENVITROMobile.getFilial().getCodigoEmpresa()));
            politicaPrecoChamada.setRevenda(Integer.valueOf(RENVITROMobile.getFilial().getCodigoRevenda()));
            politicaPrecoChamada.setUsuario(
                    Integer.valueOf(respostaLogin.getUsuario().getCodigoUsuario()));
            politicaPrecoChamada.setCodigoOrigem(16);


            if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
                try {
                    buscarPoliticaPreco(politicaPrecoChamada, buscarPorCodigo);
                } catch (JSONException e) {
                    Toast.makeText(this, "Não foi possivel buscar a politica de preço", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(getResources().getString(R.string.ConsultaPecaGerencial));
                    List<BuscarPecaGerencialResponseModel> responseModelList;
                    responseModelList = BuscarPecaGerencialResponseModel.fromArray(jsonArray);
                    ArrayList<Peca> pecaList;
                    pecaList = BuscarPecaGerencialResponseModel.toPecaArray(responseModelList);

                    pecas.clear();
                    for (Peca pe : pecaList) {
                        pecas.add(new ItemSolicitacao(pe));
                    }

                    pecasAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The probe runs after the request has already started, so with no connection the
            // dialog appears while the async request is still pending. Demo mode does not show it.
            if (!telnet.connectionTest(PreferenceHelper.getHost(this),
                    Integer.parseInt(PreferenceHelper.getNetPort(this)))
                    && !PreferenceHelper.isViewDemo(getApplicationContext())) {
                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!",
                        "Não foi possível buscar as peças, favor verificar sua conexão com o servidor",
                        null);
                IOUtilities.logger(this,
                        "Erro de conexão com o servidor - buscarPecasVW");
            }
        } else {
            Toast.makeText(this, "Insira a descrição da peça para continuar.", Toast.LENGTH_SHORT).show();
        }
        // Leaves precoSite false, so the next package search starts from false unless the
        // description matches a predetermined one.
        precoSite = false;
    }

    /**
     * First step of the part search. The progress dialog cannot be cancelled; it is closed by the
     * no-argument success callback or the failure callback.
     */
    private void buscarPoliticaPreco(PoliticaPrecoChamada politicaPrecoChamada, boolean pesquisarPorCodigo) throws JSONException {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Buscando politica de preço...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();
        httpRequestC = new HttpRequestC(this, new HttpRequestEventResponse() {
            @Override
            public void onEventSuccess(String str) {
                try {
                    // Parses the callback string only to check that it is JSON. The response
                    // object is built from httpRequestC.get(), which still refers to this request
                    // because consultaPecaGerencial replaces the field only afterwards.
                    new JSONObject(str);
                    PoliticaPrecoResposta resposta = new PoliticaPrecoResposta(new JSONObject((String) httpRequestC.get()));
                    String descricaoBusca = etBuscarPecaSolicitacao.getText().toString().trim().toUpperCase();

                    final BuscarPecaGerencialModel model = new BuscarPecaGerencialModel();
                    model.setConfiguracaoBase(politicaPrecoChamada);
                    // The search text goes to the code field or the description field, and the
                    // other field is null.
                    model.setDescricaoItemParcial(pesquisarPorCodigo ? null : descricaoBusca);
                    model.setCodigoItemParcial(pesquisarPorCodigo ? descricaoBusca : null);
                    // The contact code comes from CheckinActivity.codigoAgendaManter and must be
                    // numeric; it is also sent in the URL below.
                    model.setContato(Integer.parseInt(CheckinActivity.codigoAgendaManter));
                    model.setTipoPesquisa("I");
                    model.setTipoTransacao("O21");
                    // Uses the policy at the index the response marks as selected.
                    model.setPoliticaPreco((PoliticaPreco) resposta.getPoliticaPrecoList().get(resposta.getPoliticaSelecionada()));

                    consultaPecaGerencial(model);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEventSuccess() {
                pd.dismiss();
            }

            @Override
            public void onEventFailed() {
                pd.dismiss();
                Toast.makeText(ManutencaoSolicitacaoActivity.this, "Não foi possivel buscar a politica de preço", Toast.LENGTH_LONG).show();

            }
        });
        // Posted to the base URL plus the policy path, with the contact as a query parameter.
        httpRequestC.execute(
                PreferenceHelper.getBaseUrl(this)
                        + Service.POLITICA_PRECO + "?codigoContato=" + CheckinActivity.codigoAgendaManter,
                "POST", politicaPrecoChamada.toJson().toString());
    }

    /**
     * Second step: posts the model and replaces pecas with the parts returned. An empty body or
     * the text "null" shows the connection dialog. A JSON error leaves the parsed list empty, so
     * the previous results are cleared.
     */
    private void consultaPecaGerencial(BuscarPecaGerencialModel buscarPecaGerencialModel) throws JSONException {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Consultando peça gerencial ...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();

        httpRequestC = new HttpRequestC(this, new HttpRequestEventResponse() {
            @Override
            public void onEventSuccess(String str) {
                if (str != null && !str.isEmpty() && !str.equals("null")) {
                    ArrayList<Peca> pecaList = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(str);
                        List<BuscarPecaGerencialResponseModel> responseModelList;
                        responseModelList = BuscarPecaGerencialResponseModel.fromArray(jsonArray);
                        pecaList = BuscarPecaGerencialResponseModel.toPecaArray(responseModelList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    pecas.clear();
                    for (Peca pe : pecaList) {
                        pecas.add(new ItemSolicitacao(pe));
                    }

                    pecasAdapter.notifyDataSetChanged();
                } else {
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!",
                            "Não foi possível buscar as peças, favor verificar sua conexão com o servidor",
                            null);
                    IOUtilities.logger(ManutencaoSolicitacaoActivity.this,
                            "Erro de conexão com o servidor - buscarPecasVW");
                }

            }

            @Override
            public void onEventSuccess() {
                pd.dismiss();
            }

            @Override
            public void onEventFailed() {
                pd.dismiss();
                Toast.makeText(ManutencaoSolicitacaoActivity.this, "Não foi possivel consultar peças.", Toast.LENGTH_LONG).show();

            }
        });
        httpRequestC.execute(
                PreferenceHelper.getBaseUrl(this)
                        + Service.CONSULTA_PECA_GERENCIAL,
                "POST", buscarPecaGerencialModel.toJson().toString());
    }

    /**
     * Service search. It needs non-empty text and sends it with the branch and vehicle model
     * through PostTask; the results come back in onTaskFinished.
     */
    private void buscarServicos() {
        String descricao = etBuscarServicoSolicitacao.getText().toString().trim();

        if (descricao.length() > 0) {
            BuscarItemSolicitacaoServicoChamada buscarServicosChamada = new BuscarItemSolicitacaoServicoChamada();
            buscarServicosChamada.setFilial(RENVITROMobile.getFilial());
            buscarServicosChamada.setDescricao(descricao);
            buscarServicosChamada.setCodigoModeloVeiculo(
                    PreferenceHelper.getCodigoModeloVeiculo(getApplicationContext()));

            try {
                if (PreferenceHelper.isViewDemo(getApplicationContext())
                        || telnet.connectionTest(
                        PreferenceHelper.getHost(this),
                        Integer.parseInt(PreferenceHelper
                                .getNetPort(this)))) {
                    buscarServicosTask = new PostTask(manutSolicActivity, listener,
                            buscarServicosChamada.toJson().toString(),
                            Service.Operation.BUSCAR_SERVICOS_CHECKIN,
                            MSG_BUSCAR_SERVICOS);
                    buscarServicosTask.execute();

                } else {
                    DialogHelper
                            .showOkDialog(
                                    getFragmentManager(),
                                    "Atenção!",
                                    "Não foi possível buscar os serviços, favor verificar sua conexão com o servidor",
                                    null);
                    IOUtilities.logger(this,
                            "Erro de conexão com o servidor - buscarServicosVW");
                }

            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            }
        } else {
            Toast.makeText(this, "Insira a descrição do serviço para continuar.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles PostTask results; unsuccessful or null responses are ignored. Package and model
     * results rebuild the category spinner as buildView does and load every package of every
     * category. Service results replace servicos. A response whose status is not OK goes to
     * ErrorHandler.
     */
    @Override
    public void onTaskFinished(String response, Object param, Service.Operation operation, boolean success) {
        if (success && response != null) {
            BuscarPacotesResposta buscarPacotesResposta;
            BuscarServicosResposta buscarServicosResposta;
            switch (operation) {
                case BUSCAR_PACOTES_CHECKIN:
                case BUSCAR_MODELOS_VEICULO_CHECKIN:
                    try {
                        buscarPacotesResposta = new BuscarPacotesResposta(new JSONObject(response));
                        if (buscarPacotesResposta.getResposta().isOk()) {
                            pacotes.clear();
                            this.categorias = buscarPacotesResposta.getCategorias();
                            // A null or empty category list shows a toast and is replaced by an
                            // empty list, which leaves the spinner empty and disabled.
                            if (this.categorias == null || this.categorias.isEmpty()) {
                                Toast.makeText(manutSolicActivity, "Nenhum pacote PPSo associado ao chassi.", Toast.LENGTH_SHORT).show();
                                this.categorias = new ArrayList<Categoria>();
                            }
                            String[] spinnerArray;
                            if (this.categorias.size() > 0) {
                                spinnerArray = new String[this.categorias.size() + 1];
                            } else {
                                spinnerArray = new String[this.categorias.size()];
                                spCategoriaPacote.setEnabled(false);
                            }
                            mapCategorias = new HashMap<Integer, String>();

                            if (this.categorias.size() > 0) {
                                spinnerArray[0] = "Selecione";
                                spCategoriaPacote.setEnabled(true);
                            }
                            int i = 0;
                            for (Categoria categoria : this.categorias) {
                                if (!categoria.getDescricao().isEmpty()) {
                                    mapCategorias.put(categoria.getCodigo(), categoria.getDescricao());
                                    i++;
                                    spinnerArray[i] = categoria.getDescricao();
                                }
                            }
                            if (this.categorias.size() > 0) {
                                spinnerArray = Arrays.copyOf(spinnerArray, i + 1);
                            }
                            adapterCategorias = new ArrayAdapter<String>(this,
                                    android.R.layout.simple_spinner_item, spinnerArray);
                            adapterCategorias.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spCategoriaPacote.setAdapter(adapterCategorias);

                            // Unlike onCreate, no PPSo filter is applied here.
                            for (Categoria categoria : this.categorias) {
                                for (Pacote pacote : categoria.getPacotes()) {
                                    pacotes.add(pacote);
                                }
                            }

                            pacotesAdapter.notifyDataSetChanged();

                            // Keeps the keyboard hidden once the results load.
                            this.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } else
                            ErrorHandler.handle(fragManager, new ServiceException(buscarPacotesResposta.getResposta()));

                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;

                case BUSCAR_SERVICOS_CHECKIN:
                    try {
                        buscarServicosResposta = new BuscarServicosResposta(
                                new JSONObject(response));
                        if (buscarServicosResposta.getResposta().isOk()) {
                            servicos.clear();
                            for (Servico servico : buscarServicosResposta
                                    .getServicos()) {
                                servicos.add(new ItemSolicitacao(servico));
                            }
                            servicosAdapter.notifyDataSetChanged();

                            this.getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } else
                            ErrorHandler.handle(fragManager, new ServiceException(buscarServicosResposta.getResposta()));

                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Empty callbacks of HttpRequestEventResponse. They only serve the instance created by
     * getHttpRequestC.
     */
    @Override
    public void onEventSuccess() {

    }

    @Override
    public void onEventSuccess(String response) {
    }

    @Override
    public void onEventFailed() {

    }

    /**
     * Adds a package's items to the request, and refuses a package already chosen. An item is
     * added only when its code is in neither the part set nor the service set. It takes the
     * package's PPSo flag and is added as the same object, not a copy. The package code is
     * recorded even when every item was a duplicate.
     */
    @Override
    public void onAddPacote(Pacote pacote) {
        if (pacotesSet.contains(pacote.getCodigoPacote())) {
            Toast.makeText(manutSolicActivity,
                    "O pacote '" + pacote.getDescricao()
                            + "' já foi selecionado.", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        pacotesSet.add(pacote.getCodigoPacote());
        for (ItemSolicitacao item : pacote.getItensSolicitacao()) {
            if (!pecasSet.contains(item.getCodigoItem())
                    && !servicosSet.contains(item.getCodigoItem())) {
                if (item.tipoItem.equals(TipoItem.PECA))
                    pecasSet.add(item.getCodigoItem());
                else
                    servicosSet.add(item.getCodigoItem());

                item.setPpso(pacote.getPpso());
                solicitacao.getItensSolicitacao().add(item);
                listaNaoDeletadosAdapter.add(item);
                lvItensEscolhidosSolicitacao.setSelection(solicitacao
                        .getItensSolicitacao().size() - 1);

            }
            // Notify runs once per item of the package.
            itensAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a search result. A part already chosen is refused. A part with zero quantity asks
     * whether to request a purchase, but both buttons only close the dialog and the part is not
     * added. Any other part is set to quantity "1". A service is refused when already chosen and
     * otherwise keeps its quantity. The quantity must be numeric text.
     */
    @Override
    public void onAddItem(ItemSolicitacao item) {
        if (item.getTipoItem().equals(TipoItem.PECA)) {
            if (pecasSet.contains(item.getCodigoItem())) {
                Toast.makeText(manutSolicActivity,
                        "O item '" + item.getDescricaoItem()
                                + "' já foi selecionado.", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (Double.parseDouble(item.getQuantidadeItem()) == 0.0) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção!");
                builder.setMessage("Peça sem estoque. Deseja solicitar compra ?")
                        .setPositiveButton("Sim", dialogClickListener)
                        .setNegativeButton("Não", dialogClickListener).show();
                return;
            }
            item.setQuantidadeItem("1");
            // The code is recorded before the copy below. If the copy fails, the code stays in its
            // set, and the item cannot be added again on this screen.
            pecasSet.add(item.getCodigoItem());
        } else {
            if (servicosSet.contains(item.getCodigoItem())) {
                Toast.makeText(manutSolicActivity,
                        "O item '" + item.getDescricaoItem()
                                + "' já foi selecionado.", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            servicosSet.add(item.getCodigoItem());
        }
        item.setQuantidadeItem(item.getQuantidadeItem());
        try {
            // Each add makes one copy through JSON, shared by the request and the displayed list.
            // The copy is not the search-result object.
            ItemSolicitacao novoItem = new ItemSolicitacao(item.toJson());
            solicitacao.getItensSolicitacao().add(novoItem);
            listaNaoDeletadosAdapter.add(novoItem);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        itensAdapter.notifyDataSetChanged();
        // Scrolls to the index of the last item in the request's full list.
        lvItensEscolhidosSolicitacao.setSelection(solicitacao
                .getItensSolicitacao().size() - 1);
    }

    /**
     * Marks an item excluded with the reason chosen in the removal dialog and the current date,
     * frees its code, and hides it from the screen while keeping it in the request. motivoExclusao
     * must have been set by that dialog.
     */
    @Override
    public void onRemoveItem(ItemSolicitacao item) {
        excluiuPecaOuServico = true;
        item.setExcluida(true);
        // A reason without a code, such as a suggestion or typed text, is stored with code 0 plus
        // its description.
        if (motivoExclusao.getCodigo() == null || motivoExclusao.getCodigo().isEmpty())
            motivoExclusao.setCodigo("0");
        item.setCodigoExclusao(Integer.parseInt(motivoExclusao.getCodigo()));
        item.setDescricaoExclusao(motivoExclusao.getDescricao());
        item.setDataExclusao(TextFormatter.formatDate(Calendar.getInstance().getTime()));

        if (TipoItem.PECA.equals(item.getTipoItem())) {
            pecasSet.remove(item.getCodigoItem());
        } else
            servicosSet.remove(item.getCodigoItem());


        listaNaoDeletadosAdapter.remove(item);
        // Collects the request items that share the item's non-empty package code, including the
        // removed item and those already excluded. Any item from a package therefore triggers the
        // question, even when it is the package's only item. Yes marks every collected item
        // excluded with the same reason and date and frees the package code; No keeps the package
        // code recorded.
        final String codigoPacote = item.getCodigoPacote();
        final List<ItemSolicitacao> itensMesmoPacoteRemover = new ArrayList<ItemSolicitacao>();
        for (ItemSolicitacao itemSolicitacao : solicitacao.getItensSolicitacao()) {
            if (itemSolicitacao.getCodigoPacote() != null &&
                    itemSolicitacao.getCodigoPacote().equals(codigoPacote) && !itemSolicitacao.getCodigoPacote().isEmpty()) {
                itensMesmoPacoteRemover.add(itemSolicitacao);
            }
        }
        if (itensMesmoPacoteRemover.size() > 0) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Deseja remover todos os itens do mesmo pacote?")
                    .setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    List<ItemSolicitacao> list = itensMesmoPacoteRemover;
                                    for (ItemSolicitacao itemSolicitacao : list) {
                                        itemSolicitacao.setExcluida(true);
                                        // Reuses the code that was defaulted to "0" above when it
                                        // was empty.
                                        itemSolicitacao.setCodigoExclusao(Integer.parseInt(motivoExclusao.getCodigo()));
                                        itemSolicitacao.setDescricaoExclusao(motivoExclusao.getDescricao());
                                        itemSolicitacao.setDataExclusao(TextFormatter.formatDate(Calendar.getInstance().getTime()));

                                    }
                                    if (!list.get(0).getCodigoPacote().isEmpty()) {
                                        pacotesSet.remove(list.get(0)
                                                .getCodigoPacote());
                                    }
                                    itensAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton("Não", null).show();
        } else {
            // With no package items to ask about, the item's own package code, which may be null
            // or empty, is removed.
            pacotesSet.remove(codigoPacote);
        }
        itensAdapter.notifyDataSetChanged();
        Toast.makeText(manutSolicActivity,
                "O item '" + item.getDescricaoItem() + "' foi removido.",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the removal dialog with both reason lists unchecked, so nothing is preselected, and
     * with the prospecting section hidden. Confirm needs a selected reason, and "OUTRO" also needs
     * typed text, which becomes a new code-less reason. Only then does onRemoveItem run and the
     * dialog close.
     */
    @Override
    public void onRemoveItemSolicitacao(final ItemSolicitacao itemSolicitacao) {
        dataProspeecao = new DataProspeecao();
        removeDialog = new Dialog(this);
        removeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        removeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        removeDialog.setContentView(R.layout.checkin_excluir_solicitacao);
        removeDialog.setCancelable(true);
        Button btCancelar = (Button) removeDialog.findViewById(R.id.btCancelar);
        Button btConfirmar = (Button) removeDialog
                .findViewById(R.id.btConfirmar);
        limpaMotivosSelecionados(motivosExclusao);
        motivosAdapter = new MotivosNaoCompraAdapter(this,
                motivosExclusao, this);
        lvMotivoNaoCompra = (ListView) removeDialog
                .findViewById(R.id.lv_motivo_nao_compra);
        lvMotivoNaoCompra.setAdapter(motivosAdapter);

        limpaMotivosSelecionados(sugestoesVw);
        sugestoesVwAdapter = new MotivosNaoCompraAdapter(this,
                sugestoesVw, this);
        lvSugestoesVw = (ListView) removeDialog.findViewById(R.id.lv_sugestoes_vw);
        lvSugestoesVw.setAdapter(sugestoesVwAdapter);

        llDescricaoMotivo = (LinearLayout) removeDialog.findViewById(R.id.ll_descricao_motivo);
        etDescricaoOutro = (EditText) removeDialog.findViewById(R.id.et_descricao_outro);

        llProspeccao = (LinearLayout) removeDialog.findViewById(R.id.ll_prospeccao);
        llProspeccao.setVisibility(View.GONE);

        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog.dismiss();
            }
        });
        btConfirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                motivoExclusao = getMotivoSelected();
                if (motivoExclusao != null && motivoExclusao.getDescricao().equals("OUTRO")) {
                    if (etDescricaoOutro.getText().toString().trim().isEmpty()) {
                        etDescricaoOutro.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                        mostrarAlerta("Campos obrigatórios!",
                                "Preencha os campos em destaque antes de salvar! \n");
                        return;
                    } else {
                        motivoExclusao = new MotivoExclusao("", etDescricaoOutro.getText().toString(), "");
                    }
                } else if (motivoExclusao == null) {
                    mostrarAlerta("Campos obrigatórios!",
                            "É preciso selecionar um motivo de exclusão! \n");
                    return;
                }
                onRemoveItem(itemSolicitacao);
                removeDialog.dismiss();

            }
        });

        removeDialog.show();
    }

    /**
     * Unchecks every reason in the given list.
     */
    public void limpaMotivosSelecionados(List<MotivoExclusao> objects) {
        for (MotivoExclusao motivo : objects) {
            motivo.setChecked(false);
        }
    }

    /**
     * Returns the first checked reason, looking at coded reasons before suggestions, or null if
     * none is checked. The selection callbacks uncheck the other list whenever one list is picked.
     */
    public MotivoExclusao getMotivoSelected() {
        for (MotivoExclusao motivo : motivosExclusao) {
            if (motivo.isChecked()) {
                return motivo;
            }
        }
        for (MotivoExclusao motivo : sugestoesVw) {
            if (motivo.isChecked()) {
                return motivo;
            }
        }

        return null;
    }

    /**
     * Non-cancelable alert; its OK button only closes it.
     */
    private void mostrarAlerta(String title, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                this);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }


    // popup dialog
    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public void onQuantidadeClick(final ItemSolicitacao item) {
        // Opens the quantity dialog for an item. The size is set after show, to 30% of the screen
        // width and 25% of its height: 1080 by 1920 px gives 324 by 480. Parts that use an
        // alternative show the alternative's quantity, but confirm writes the item's own quantity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("");

        builder.setView(getLayoutInflater().inflate(R.layout.checkin_quantidade_item_popup, null));


        final AlertDialog helpDialog = builder.create();
        helpDialog.show();

        Window window = helpDialog.getWindow();


        window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.3),
                (int) (getResources().getDisplayMetrics().heightPixels * 0.25));

        window.setBackgroundDrawable(new ColorDrawable(0));


        tvQuantidadeItemTitulo = (TextView) helpDialog.findViewById(R.id.tv_checkin_quantidade_titulo);
        tvQuantidadeItemTitulo.setText(item.getDescricaoItem());

        etQuantidadeItem = (EditText) helpDialog.findViewById(R.id.et_checkin_quantidade_item);
        if (item.getUsoAlternativa()) {
            etQuantidadeItem.setText(String.valueOf(item.getPecaAlternativa()
                    .getQuantidadeItem()));
        } else {
            etQuantidadeItem.setText(String.valueOf(item.getQuantidadeItem()));
        }
        etQuantidadeItem.setSelection(etQuantidadeItem.getText().length());
        // Limits the input to two decimal places, using DecimalDigitsInputFilter's rule.
        etQuantidadeItem.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(
                2)});

        btConfirmar = (Button) helpDialog.findViewById(R.id.bt_checkin_quantidade_item_confirmar);

        btCancelar = (Button) helpDialog.findViewById(R.id.bt_checkin_quantidade_item_cancelar);

        btConfirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Keeps the quantity from before the first edit. A value above zero replaces
                    // the quantity. Zero or a negative value shows a toast, but the dialog still
                    // closes. Empty or non-numeric text throws before that, so a toast shows and
                    // the dialog stays open. Example: "2.5" is stored, "0" closes with a warning,
                    // and "" stays open.
                    if (item.getQuantidadeItemOriginal() == null) {
                        item.setQuantidadeItemOriginal(item.getQuantidadeItem());
                    }

                    if (Double.parseDouble(etQuantidadeItem.getText().toString()) > 0) {
                        item.setQuantidadeItem(etQuantidadeItem.getText().toString());
                        itensAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(v.getContext(), "Quantidade deve ser maior que zero.", Toast.LENGTH_SHORT).show();
                    }
                    InputMethodManager imm = (InputMethodManager) ManutencaoSolicitacaoActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btConfirmar.getWindowToken(), 0);

                    helpDialog.dismiss();
                } catch (NumberFormatException e) {
                    Toast.makeText(manutSolicActivity, "Quantidade inválida!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) ManutencaoSolicitacaoActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btCancelar.getWindowToken(), 0);
                helpDialog.dismiss();
            }
        });
    }

    /**
     * Inflates the quantity layout into a centred PopupWindow. buildPopupQuantidadeItemView reads
     * layoutPopupQuantidadeItem, so this must run first.
     */
    private void buildPopupQuantidadeItem() {

        LinearLayout popup = (LinearLayout) findViewById(R.id.ll_checkin_quantidade_item);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        layoutPopupQuantidadeItem = layoutInflater.inflate(R.layout.checkin_quantidade_item_popup, popup);

        // create a pop up window
        popupQuantidadeItem = new PopupWindow(this);
        popupQuantidadeItem.setContentView(layoutPopupQuantidadeItem);
        popupQuantidadeItem.setFocusable(true);
        popupQuantidadeItem.setBackgroundDrawable(new BitmapDrawable());
        popupQuantidadeItem.showAtLocation(layoutPopupQuantidadeItem, Gravity.CENTER, 0, 0);
    }

    /**
     * Applies the same confirm and cancel rules as onQuantidadeClick to the PopupWindow built by
     * buildPopupQuantidadeItem, closing that popup instead of an AlertDialog.
     */
    private void buildPopupQuantidadeItemView(final ItemSolicitacao item) {
        tvQuantidadeItemTitulo = (TextView) layoutPopupQuantidadeItem.findViewById(R.id.tv_checkin_quantidade_titulo);
        tvQuantidadeItemTitulo.setText(item.getDescricaoItem());
        etQuantidadeItem = (EditText) layoutPopupQuantidadeItem.findViewById(R.id.et_checkin_quantidade_item);
        if (item.getUsoAlternativa()) {
            etQuantidadeItem.setText(String.valueOf(item.getPecaAlternativa().getQuantidadeItem()));
        } else {
            etQuantidadeItem.setText(String.valueOf(item.getQuantidadeItem()));
        }
        etQuantidadeItem.setSelection(etQuantidadeItem.getText().length());
        etQuantidadeItem.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

        btConfirmar = (Button) layoutPopupQuantidadeItem.findViewById(R.id.bt_checkin_quantidade_item_confirmar);
        btCancelar = (Button) layoutPopupQuantidadeItem.findViewById(R.id.bt_checkin_quantidade_item_cancelar);

        btConfirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (item.getQuantidadeItemOriginal() == null) {
                        item.setQuantidadeItemOriginal(item.getQuantidadeItem());
                    }

                    if (Double.parseDouble(etQuantidadeItem.getText().toString()) > 0) {
                        item.setQuantidadeItem(etQuantidadeItem.getText().toString());
                        itensAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(v.getContext(), "Quantidade deve ser maior que zero.", Toast.LENGTH_SHORT).show();
                    }
                    InputMethodManager imm = (InputMethodManager) ManutencaoSolicitacaoActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btConfirmar.getWindowToken(), 0);
                    popupQuantidadeItem.dismiss();

                } catch (NumberFormatException e) {
                    Toast.makeText(manutSolicActivity, "Quantidade inválida!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) ManutencaoSolicitacaoActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btCancelar.getWindowToken(), 0);
                popupQuantidadeItem.dismiss();
            }
        });
    }

    @Override
    public void onMotivoSelected(MotivoExclusao motivoExclusao) {
        // A coded reason was picked: this unchecks all suggestions, hides the free-text field, and
        // checks only the reasons with the same code.
        llDescricaoMotivo.setVisibility(View.GONE);
        for (MotivoExclusao motivo : sugestoesVw) {
            motivo.setChecked(false);
        }

        sugestoesVwAdapter.setMotivosExclusao(sugestoesVw);
        sugestoesVwAdapter.notifyDataSetChanged();
        for (MotivoExclusao motivo : motivosExclusao) {

            if (motivo.getCodigo().equals(motivoExclusao.getCodigo())) {
                motivo.setChecked(true);
            } else {
                motivo.setChecked(false);
            }
        }

        motivosAdapter.setMotivosExclusao(motivosExclusao);
        motivosAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSugestaoSelected(MotivoExclusao motivoExclusao) {
        // A suggestion was picked: this unchecks all coded reasons and checks only the suggestions
        // equal to it. Choosing "OUTRO" shows the free-text field.
        for (MotivoExclusao motivo : motivosExclusao) {
            motivo.setChecked(false);
        }

        motivosAdapter.setMotivosExclusao(motivosExclusao);
        motivosAdapter.notifyDataSetChanged();
        for (MotivoExclusao motivo : sugestoesVw) {

            if (motivo.equals(motivoExclusao)) {
                motivo.setChecked(true);
            } else {
                motivo.setChecked(false);
            }
        }
        if (motivoExclusao.getDescricao().equals("OUTRO")) {
            llDescricaoMotivo.setVisibility(View.VISIBLE);
        } else {
            llDescricaoMotivo.setVisibility(View.GONE);
        }

        sugestoesVwAdapter.setMotivosExclusao(sugestoesVw);
        sugestoesVwAdapter.notifyDataSetChanged();
    }

    /**
     * Called when either checkbox changes. It empties pacotes and categories and disables the
     * category spinner. With PPSo on, it sets precoSite from the site-price box, searches again
     * and shows the PPSo controls. With PPSo off, it hides them and does not search, so the
     * package list stays empty until the next search, which then asks for non-PPSo packages.
     */
    private void preparaBuscarPacotes(boolean isChecked, boolean isPrecoSite) {
        pacotes.clear();

        pacotesAdapter.notifyDataSetChanged();

        String[] spinnerArray;
        categorias = new ArrayList<Categoria>();
        spinnerArray = new String[categorias.size()];
        mapCategorias = new HashMap<Integer, String>();
        spCategoriaPacote.setEnabled(false);
        adapterCategorias.notifyDataSetChanged();

        buscaPpso = isChecked;
        if (isChecked) {
            precoSite = isPrecoSite;

            // On site-price branches, a description that matches a predetermined entry forces
            // precoSite true. buscarPacotes repeats this check and resets precoSite from the
            // checkbox when it ends.
            if (RENVITROMobile.FilialOnline.isPrecoSite()) {
                for (SolicitacaoPreDeterminada solPre : solicitacoesPreDeterminadas) {
                    if (solPre.getDescricaoSolicitacao().equals(etSolicitacao.getText().toString())) {
                        precoSite = true;
                    }
                }
            }

            this.buscarPacotes();
            llCategoriaPacote.setVisibility(View.VISIBLE);
            spCategoriaPacote.setVisibility(View.VISIBLE);
            llPpsoItensAjuda.setVisibility(View.VISIBLE);
        } else {
            precoSite = false;

            llCategoriaPacote.setVisibility(View.GONE);
            // Returns the category spinner to its first entry while the PPSo controls are hidden.
            spCategoriaPacote.setSelection(0);
            spCategoriaPacote.setVisibility(View.GONE);
            llPpsoItensAjuda.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new list of the non-excluded items; the items are the same objects, not copies.
     */
    private List<ItemSolicitacao> retornaListaSemDeletados(List<ItemSolicitacao> ls) {
        List<ItemSolicitacao> lv = new ArrayList<>();

        for (ItemSolicitacao item : ls) {

            if (!item.isExcluida()) {
                lv.add(item);
            }
        }
        return lv;
    }

    /**
     * Returns the request, its position and its extras with result code 2 instead of RESULT_OK,
     * without server verification or item trimming.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_SOLICITACAO, (Parcelable) solicitacao);
        intent.putExtra(EXTRA_POSICAO, posicao);
        intent.putParcelableArrayListExtra(EXTRA_SOLICITACOES, (ArrayList<? extends Parcelable>) solicitacoesExtras);


        intent.putExtra(EXTRA_EXCLUIU_PECA_OU_SERVICO, excluiuPecaOuServico);

        setResult(2, intent);
        finish();
    }

    /**
     * Declares one method that returns predetermined requests; this class does not implement it.
     */
    public interface ManutencaoListener {
        ArrayList<SolicitacaoPreDeterminada> getSolicitacoesPreDefinidas();
    }
}
