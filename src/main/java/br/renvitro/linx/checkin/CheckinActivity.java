package br.renvitro.linx.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.print.PrintManager;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import android.widget.Toast;

import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.model.checkin.AlertaCheckin;
import br.linx.dmscore.api.model.checkin.MobCheckinSolicitacoes;
import br.linx.dmscore.api.model.checkin.PecaSolicitada;
import br.linx.dmscore.api.model.checkin.ServicoSolicitado;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.checkin.checkout.BuscarChecklistCheckoutResposta;
import br.linx.dmscore.model.checkin.checkout.Categorias;
import br.linx.dmscore.model.checkin.checkout.GeraPDFCheckoutParametros;
import br.linx.dmscore.model.checkin.checkout.ItemChecklistCheckout;
import br.linx.dmscore.model.checkin.checkout.ItemCheckout;
import br.linx.dmscore.model.checkin.checkout.SalvarCheckoutParametros;
import br.linx.dmscore.model.checkin.checkout.VincularOSCheckinParametros;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.model.general.StatusUsuario;
import br.linx.dmscore.model.oficina.CategoriaOS;
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros;
import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.util.DMSDialogHelper;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.ExternalAppsUtils;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.exceptions.Linx412Exception;
import br.linx.dmscore.util.exceptions.LinxDialogConfirmationException;
import br.linx.dmscore.util.print.PrintPDFUtil;
import br.linx.dmscore.util.print.PrintPdfAdapter;
import br.linx.dmscore.views.oficina.ValorVeiculoPopup;
import br.renvitro.linx.R;
import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.renvitro.linx.util.webview.WebViewUtils;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.ParteVeiculo;
import linx.lib.model.PlanoRevisaoFiltro;
import linx.lib.model.PlanoRevisaoResposta;
import linx.lib.model.Prisma;
import linx.lib.model.RespostaPlanoRevisao;
import linx.lib.model.RespostaServico;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.Visao;
import linx.lib.model.checkin.BuscarItemSolicitacaoChamada;
import linx.lib.model.checkin.BuscarPacotesResposta;
import linx.lib.model.checkin.BuscarPrismasResposta;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.CarregarCheckinChamada;
import linx.lib.model.checkin.CarregarCheckinResposta;
import linx.lib.model.checkin.CarregarRegrasItensCheckinResposta;
import linx.lib.model.checkin.Categoria;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.GeraOSChamada;
import linx.lib.model.checkin.GeraOSResposta;
import linx.lib.model.checkin.ImagemSketch;
import linx.lib.model.checkin.ImprimeOS;
import linx.lib.model.checkin.ItemChecklist;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.ItemRegraCheckinItem;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.ManterCheckinChamada;
import linx.lib.model.checkin.ManterCheckinResposta;
import linx.lib.model.checkin.ManterDadosVeiculoChamada;
import linx.lib.model.checkin.ManterDadosVeiculoResposta;
import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.model.checkin.NivelCombustivel;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.PdfCheckin;
import linx.lib.model.checkin.PdfCheckinResposta;
import linx.lib.model.checkin.PdfOSResposta;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoAssociada;
import linx.lib.model.checkin.SolicitacaoPreDeterminada;
import linx.lib.model.checkin.TipoServico;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.ParserHelper;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.NetworkHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.RetrofitConfig;
import linx.lib.util.net.RetrofitConfigDemo;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import telnet.TelnetConnection;

/**
 * Screen for both workshop check-in and check-out, chosen by isCheckout. It receives callbacks
 * from the client, checklist, requests, evidence, summary and maintenance screens, and from
 * PostTask requests.
 *
 * Check-in screen that handles every server response in onTaskFinished and keeps the check-in,
 * checklist, requests, packages and prisms in its fields.
 *
 * Hosts the workshop check-in or check-out flow as action bar tabs and receives the callbacks of
 * its fragments. Tab order is Cliente (index 0), Checklist (1), Solicitações (check-in only) and
 * Resumo, and the index jumps below depend on it.
 *
 * Hosts the check-in flow. The fragment listener callbacks below store what the user enters into
 * this activity's fields.
 *
 * Hosts the check-in fragments and answers their listener calls. It owns the check-in data they
 * read and change.
 *
 * Hosts the check-in flow. It answers the fragment listeners through the getters below and runs
 * the checkout save, PDF and OS requests.
 */
@SuppressWarnings("deprecation")
public class CheckinActivity extends YouTubeBaseActivity
        implements
        OnPostTaskListener,
        ChecklistFragment.ChecklistListener,
        SolicitacoesFragment.SolicitacoesListener,
        ChecklistFragment.EvidenciasListener,
        ClienteFragment.ClienteListener,
        ResumoFragment.ResumoListener,
        ManutencaoSolicitacaoActivity.ManutencaoListener {
	//region Fields

    private RadioButton rbGerarOs;
    /**
     * Bound together with rbGerarOs in buildPopupParametrosEnvio. When no OS categories were
     * loaded the popup disables both buttons and checks this one, so the send click reads gerarOS
     * as false and the PDF reply goes to encerraGeraNotaEntradaVeiculo instead of gerarOS.
     */
    private RadioButton rbNaoGerarOs;
    //button
    private Button btIncluiSolicitacoes;
	/**
	 * Visible only after verificaContratacaoPlanoRevisao reports a contracted plan. Its click
	 * opens a web view whose address ends with tokenPlanoRevisao, so it relies on that lookup
	 * having stored the token first.
	 */
	private Button btPlanoRevisaoWebView;
	/**
	 * Root layout of checkin_activity, which imprimir passes to PrintPDFUtil.validPdf with each
	 * PDF file before printing.
	 */
	private LinearLayout checkinRoot;
	/**
	 * Notifications action item, taken in onCreateOptionsMenu. onPrepareOptionsMenu and the
	 * notification click both hand it to NotificacaoController, so the menu must be created before
	 * either runs, which the menu lifecycle provides.
	 */
	private MenuItem menuItem;
	/**
	 * Service and part lists of the prospecting popup. alertaProspeccao binds them on each open,
	 * clears their adapters, and fills them only when a request row is clicked.
	 */
	private ListView lvServicos;
	private ListView lvPecas;
	//lista
	private ListView lvSolicitacoes;
	// Lista de itens do checklist Apollo.
	private List<ItemChecklistApollo> itensChecklistApollo;
	/**
	 * Created lazily by solicitaValorVeiculo on the first vehicle-value prompt and reused by every
	 * later prompt.
	 */
	private ValorVeiculoPopup valorVeiculoPopup;
	/**
	 * Non-null once the check-in send popup has been built. The MANTER_CHECKIN reply uses that as
	 * its sign that a save of an existing check-in came from the popup. Only then does it build
	 * the PDF request with the popup's options and dismiss the dialog.
	 */
	private Dialog enviaDialog;
	/**
	 * Check-out send popup, built by buildPopupParametrosEnvioCheckout and dismissed just before
	 * the check-out PDF is requested.
	 */
	private Dialog enviaCheckoutDialog;
	private Dialog msgPdf;
	/**
	 * The application object cast to BravosMobileApp. It supplies the local database manager used
	 * for the cached login and the notifications, and the configuration and login classes that the
	 * menu opens.
	 */
	private BravosMobileApp ldmApp;
	/**
	 * E-mail field of the check-out popup. imprimeOS sends its raw text as the address list on the
	 * check-out path, and the send click passes it to geraPDFCheckout, or null when it is empty.
	 */
	private EditText etEmailCheckout;
	/**
	 * Phone field of the check-out popup. PhoneTextWatcher formats it as it is typed, and
	 * ValidaCelularWhatsappCheckout parses it into celularWhatsappCheckout.
	 */
	private EditText etWhatsappCheckout;
	/**
	 * The "Outros" address field of the check-in popup. The send click splits it into listaEmails,
	 * and imprimeOS reuses its text for the OS e-mail.
	 */
	private EditText etListaEmailsCheckin;
	/**
	 * Check-in popup boxes whose click handlers flip the matching popup flag and background.
	 * cbPopupImprimir and cbPopupEmailCadastro are also read through isChecked by imprimeOS and
	 * the IMPRESSAO_OS reply. imprimeOS dereferences them on the check-in path, so that path needs
	 * the popup to have been built first.
	 */
	private CheckBox cbPopupFoto;
	private CheckBox cbPopupEmail;
	private CheckBox cbPopupSolicitacao;
	private CheckBox cbPopupImprimir;

	private CheckBox cbPopupEmailCadastro;
	/**
	 * Check-out popup boxes. The print box drives popupImprimirCheckout, while the phone box is
	 * read directly through isChecked when sending and after the PDF reply.
	 */
	private CheckBox cbEnvioCheckoutEmail;
	private CheckBox cbEnvioCheckoutWhatsapp;
	private CheckBox cbImprimirCheckout;
	/**
	 * Adapter handed over by a fragment through onPrismaAdapterChanged. The BUSCAR_PRISMAS_CHECKIN
	 * reply refills prismas in place and then notifies this adapter. That works because
	 * onPrismasChanged stores the very list object the fragment supplied.
	 */
	private ItensPrismaAdapter prismasAdapter;
	private List<Prisma> prismas;
	/**
	 * Header labels, filled by fillHeader from the agenda or the loaded check-in.
	 * atualizaDadosCabecalho later overwrites them when the client screen reports name, model and
	 * plate.
	 */
	private TextView tvVeiculo;
	private TextView tvPlacaCheckin;
	private TextView tvCodigoCheckin;
	private TextView tvConsultor;
	private TextView tvProprietario;
	private TextView tvDataAgenda;
	private TextView tvHorarioAgenda;
	private TextView tvCodigoAgenda;
	/**
	 * Labels of the check-in popup that switcherImpressao and switcherEmail enable or disable
	 * together with their option groups.
	 */
	private TextView tvItensImpressao;
	private TextView tvFotos;
	private TextView tvSolicitacoes;
	private TextView tvEmailCadastro;
	private TextView tvEmailConfig;
	private TextView tvOutros;
	private TextView tvEmailCadastroPopup;
	/**
	 * Manager used only by the video and media popups; it is set again each time one of them
	 * opens.
	 */
	private FragmentManager fragmentManager;
	/** Objeto que controla o fluxo de rede com o servidor */
	private TelnetConnection telnet;
	/**
	 * Container that receives every tab fragment. Tabs hide and show their fragments in it rather
	 * than replacing them, so each fragment keeps its state while another tab is shown.
	 */
	private FrameLayout flConteudoCheckin;
	/**
	 * Header block toggled by mostrarEsconderCabecalho. Leaving the Cliente or Checklist tab shows
	 * it again.
	 */
	private FrameLayout flCabecalhoCheckin;

	/**
	 * Last MANTER_PDF_CHECKIN task, replaced on every PDF request.
	 */
	private PostTask enviarPdfTask;
	/**
	 * Static and public, so its value outlives this activity and is visible to any class.
	 * Codigo da agenda a ser manipulada
	 * Static, so this value outlives the activity instance and is shared with any code that reads
	 * it. It is set from the MANTER_CHECKIN and CARREGAR_CHECKIN responses.
	 * Static like solicitacoes, so the value set by one instance is visible to all of them.
	 * Static agenda code used in place of agenda for walk-in check-ins.
	 * Static, so it is shared by all instances of this activity.
	 */
	public static String codigoAgendaManter;
	/**
	 * Popup fragments kept after their first open. abrirPopupMidia and abrirPopupVideo detach and
	 * reattach them while they are still added, instead of making new ones.
	 */
	private SolicitacaoMidiaPagerFragment solicitacaoMidiaFragment;
	private SolicitacaoVideoFragment solicitacaoVideoFragment;
	/**
	 * Key of the suggestion array in the cached field-list reply. carregarDadosCamposCheckin reads
	 * the same text as a literal.
	 */
	protected static final String MOTIVOS_EXCLUSAO_VW = "MotivosSugestaoVW";
	/**
	 * Sum of the loaded requests' valorTotal. It is computed only in the CARREGAR_CHECKIN reply
	 * and shown in tvTotalSolicitacoes.
	 */
	private Double totalSolicitacoes;
	/**
	 * Overlay pair for the video and media popups. Tapping the wrapper closes the popup, and the
	 * inner frame holds the fragment and swallows its own taps.
	 */
	private FrameLayout flSolicitacaoPopup;
	private FrameLayout flSolicitacaoPopupWrap;
	/**
	 * Transaction from the last popup open; the close methods call remove on it.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Send-popup choices. Each flag mirrors its box's background and is flipped by the click
	 * handlers; the check-in ones are reset to true every time the popup is built. popupImprimir
	 * also decides whether the MANTER_PDF_CHECKIN reply downloads the PDF and whether
	 * encerraGeraNotaEntradaVeiculo prints it. popupEmail is sent with the OS print call on both
	 * the check-in and check-out paths.
	 */
	private boolean popupFoto;
	private boolean popupSolicitacao;
	private boolean popupEmail;
	private boolean popupImprimir;
	private boolean popupEmailCadastro;
	private boolean popupEmailCheckout;
	private boolean popupImprimirCheckout;
	/**
	 * chassiAntigo holds the chassis as loaded and is snapshotted again after each rules reply, so
	 * it can be compared with chassiVeiculo as edited. contato, empresa and filial are filled only
	 * by verificaContratacaoPlanoRevisao, for its request.
	 */
	private String placaVeiculo, veiculo, proprietario, chassiVeiculo, contato, empresa, observacao,
			filial, descricaoServico, chassiAntigo;
	//adapter
	private AlertaProspeccaoSolicitacoesAdapter alertaSolicitacaoAdapter;
	/**
	 * Adapters of the prospecting popup. The request adapter is rebuilt on each open, and the part
	 * and service adapters on each row click.
	 */
	private AlertaProspeccaoPecaAdapter pecaAdapter;
	private AlertaProspeccaoServicoAdapter servicoAdapter;
	/**
	 * Legend shown only while the Solicitações tab is selected; every other tab hides it when
	 * selected.
	 */
	private LinearLayout llLegendaItensSolicitacoes;
	/**
	 * Total label and value. The value is set from totalSolicitacoes after each load.
	 */
	private TextView tvTotalSolicitacoesLabel;
	private TextView tvTotalSolicitacoes;
	//alerta
	public static AlertaCheckin alertaCheckin = new AlertaCheckin();
	/**
	 * Check-out signature from buscarDadosCheckout. celularWhatsappCheckout below holds only the
	 * digits built by ValidaCelularWhatsappCheckout, such as 11988885555.
	 */
	private String assinaturaCheckout;
	private String celularWhatsappCheckout;
	/**
	 * Message of the last successful plan lookup.
	 */
	private String planoRevisaoResposta;
	/**
	 * Static and public, like codigoAgendaManter. The list is shared across instances and is not
	 * reset in onCreate.
	 * Static, so the list is shared by all instances and outlives this activity.
	 * Static list that is replaced on a new check-in and on every check-in load. Deleted requests
	 * are removed from it and kept in solicitacoesExcluidas.
	 * These static fields are shared by every instance of this activity.
	 * Static, so every instance of this activity shares this one list and it outlives any single
	 * instance; addSolicitacao, removeSolicitacao and setSolicitacoes all write to it.
	 * Static, so it is shared across instances and outlives this activity. It is appended to by
	 * alertaProspeccao.
	 */
	public static List<Solicitacao> solicitacoes;
	private List<Solicitacao> solicitacoesNaoAprovadas;
	private List<Solicitacao> solicitacoesAlerta;
	/**
	 * Requests marked deleted. The CARREGAR_CHECKIN reply moves loaded deleted requests here, and
	 * excluirSolicitacao adds new ones. Both prepare methods append this list to the static one
	 * when they build the list that is sent, so deleted requests reach the server without
	 * appearing in the shared list.
	 */
	private List<Solicitacao> solicitacoesExcluidas;
	/**
	 * Fixed request templates from the cached field list. This field keeps the ArrayList built
	 * there, which getSolicitacoesPreDefinidas relies on when it casts.
	 */
	private List<SolicitacaoPreDeterminada> solicitacoesPreDeterminadas;
	/**
	 * Signature evidence, set by setAssinatura. getEvidenciasGeral puts it first in every list it
	 * returns, even while it is still the empty Evidencia made in onCreate.
	 */
	private Evidencia assinatura;
	/**
	 * General photos of the check-in, set by setEvidencias or by a load.
	 */
	private List<Evidencia> evidencias;
	/**
	 * Checklist photos. When a check-in is loaded, each one is stamped through setCodigoChecklist
	 * with its item's code. The rules reply, the removal methods and the observation lookup all
	 * match photos to items by that code.
	 */
	private List<Evidencia> evidenciasChecklist;
    /**
     * Deletion reasons and suggestions from the cached field list. The first reason is kept
     * checked, and sugestoesVw ends with an "OUTRO" entry unless the filtering loop drops it.
     */
    private List<MotivoExclusao> motivosExclusao, sugestoesVw;
	/**
	 * Packages from the last BUSCAR_PACOTES_CHECKIN reply, keeping only those whose getPpso is
	 * true. The list is cleared and refilled on every successful reply.
	 */
	private List<Pacote> pacotes;
	/**
	 * Full category list from the same reply, stored as received.
	 */
	private List<Categoria> categorias;
	private List<ItemChecklist> itensChecklist;
	/**
	 * Master checklist that the checklist screen shows and edits. A check-in parses it from the
	 * cached field list; a check-out rebuilds it through buscarChecklistCheckout. Both prepare
	 * methods send filtered copies of it, not the list itself.
	 */
	private List<ItemChecklistCategoria> itensChecklistCategorias;
	// Lista de imagens SKETCH selecionadas.
	private List<ImagemSketch> imagensSketch;
	/**
	 * Vehicle type code sent with the check-in. A new check-in takes the first entry of
	 * tiposVeiculos as its default, and a loaded code of 0 is replaced by 1.
	 */
	private int codigoTipoVeiculo;
	/**
	 * Rules per checklist category, filled by the CARREGAR_REGRAS_ITENS_CHECKIN reply.
	 * getListaObservacoes and getListaObservacoesGeral read the associated problems from it, and
	 * both need it non-null, as onCreate ensures.
	 */
	private List<ItemRegraCheckin> itensRegraCheckin;
	/**
	 * True while the check-in has no server code. It is set from the intent's code being 0 and
	 * cleared when MANTER_CHECKIN returns a code or when a later save arrives without the popup.
	 */
	private boolean checkinNovo;
	/**
	 * Maps each checklist item code to the observations read for it as integers, one entry per
	 * time the item appears in the loaded check-in. It is rebuilt on each load and emptied for a
	 * check-out.
	 */
	private Map<Integer, List> solicitacoesExistentes;
	/**
	 * Nullable. Both prepare methods send 0 in its place when it is null.
	 */
	private Integer numeroPrisma;
	private String corPrisma;
	private List<CampoChaveString> listaTiposCombustivel;
	private List<CampoChaveString> listaEstados;
	private List<CampoChaveString> listaCidades;
	private List<CampoChaveString> listaCores;
	private RadioGroup rgGerarOs;
	/**
	 * Check-out number. It comes from buscarDadosCheckout when a check-out already exists, or from
	 * salvarCheckout otherwise. It names the printed check-out file and is sent to generate the
	 * check-out PDF.
	 */
	private int codigoCheckout;
	/**
	 * Vehicle and client of the check-in. A check-out builds them from buscarDadosCheckout. On a
	 * check-in, the prepare methods copy them back from checkin at the end of every send build.
	 */
	private VeiculoCheckin veiculoCliente;
	private Cliente cliente;
    /**
     * Sale date as edited, and as loaded. The loaded copy is refreshed at the end of each rules
     * reply.
     */
    private Date dataVenda, dataVendaAntiga;
    /**
     * Mileage as edited, and its value before the last setQuilometragemNova. quilometragem may be
     * null, but the Checklist tab unboxes it when creating its fragment, so a value must exist by
     * then.
     */
    private Integer quilometragem, quilometragemAntiga;
	/**
	 * temCheckout becomes true once a check-out exists on the server, which stops the Resumo tab
	 * from saving another. temPlanoRevisaoContratado comes from the revision plan lookup.
	 */
	private boolean temCheckout, temPlanoRevisaoContratado;
	/**
	 * Local copies of the check-in PDF. The MANTER_PDF_CHECKIN download writes file and
	 * fileReprint through os and osReprint from one read loop. encerraGeraNotaEntradaVeiculo
	 * prints file.
	 */
	private File fileReprint;
	private File file;
	private OutputStream os;
	private OutputStream osReprint;
	/**
	 * Reused list, which getListaObservacoesGeral clears and rebuilds on every call.
	 */
	private List<CampoChave> observacoesGeral;
	/**
	 * Request classifications from the cached field list.
	 */
	private List<CampoChave> tiposClassificacaoSolicitacao;
	/**
	 * Options of the last PDF request, kept so that a failed GERAR_OS reply can resend the same
	 * request.
	 */
	private PdfCheckin pdf;
	/**
	 * Recipient list sent with the PDF request. It is rebuilt on each send click and emptied when
	 * a popup is built.
	 */
	private List<String> listaEmails;
	/**
	 * Prints still to finish before the screen may close. manterPdfCheckin adds one per PDF
	 * request, imprimeOS adds one when the check-in print box is checked, and geraPDFCheckout sets
	 * it to 2. It drops by one when a print job ends, when imprimeOS gets OS 0, and when an OS
	 * print reply is not printed. A finished print job closes the screen once the count is at or
	 * below zero and no entry note is running.
	 */
	private int impressoesPendentes = 0;
	/**
	 * Keys of the cached field-list reply; most of them match literals that
	 * carregarDadosCamposCheckin reads.
	 */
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
	 * Value 1, unlike Activity.RESULT_OK, which is -1. onActivityResult compares the result code
	 * with the literal 1, which is this same value.
	 */
	private static final int RESULT_OK = 1;
	/**
	 * Request code that onActivityResult matches as the literal 2.
	 */
	private static final int PRINT_DIALOG_REQUEST = 2;
	private static final String PDF_CHECKOUT = "PDFCheckout";
	private static final String ITENS_CHECKLIST_CATEGORIAS = "ItensChecklistCategorias";
	/**
	 * Request code equal to the literal 9 that enviarEmail passes to startActivityForResult.
	 */
	private static final int ENVIAR_EMAIL_ACTIVITY = 9;
	private static final int PIC_WIDTH = 222;
	private static final int PIC_HEIGHT = 125;
	/**
	 * Intent extra keys. carregarDadosAgenda reads the same names as literals.
	 */
	public static final String EXTRA_CODIGO_CHECKIN = "codigo_checkin";
	public static final String EXTRA_AGENDA = "agenda";
	public static final String EXTRA_CONSULTOR = "consultor";
	public static final String EXTRA_IS_CHECKOUT = "is_checkout";
	/**
	 * Check-in code meaning that none has been created yet. The code tests the literal 0 for this
	 * case.
	 */
	protected static final int CODIGO_CHECKIN_NULO = 0;
	/**
	 * Progress texts. The request calls pass identical literals rather than these constants.
	 */
	private static final String MSG_CARREGAR_CHECKIN = "Carregando checkin...";
	private static final String MSG_GERA_NOTA_ENTRADA = "Gerando a nota de entrada...";
	private static final String MSG_BUSCAR_PACOTES = "Buscando pacotes...";
	private static final String MSG_MANTER_DADOS_VEICULO = "Salvando dados do ve\u00edculo...";
	private static final String MSG_EXCLUIR_EVIDENCIAS_CHECKLIST = "Excluindo evid\u00eancias do item checklist...";
	private static final String MSG_MANTER_CHECKIN_ALTERAR = "Enviando o checkin...";
	private static final String MSG_MANTER_CHECKIN_INCLUIR = "Iniciando o checkin...";
	private static final String MSG_ENVIAR_PDF = "Enviando PDF...";

	/**
	 * Fragment tags. The tabs pass their own literals when adding fragments.
	 */
	private static final String TAG_CHECKLIST_FRAGMENT = "checklist";
	private static final String TAG_SOLICITACOES_FRAGMENT = "solicitacoes";
	private static final String TAG_RESUMO_FRAGMENT = "resumo";

	/**
	 * Part code and description for vehicle documentation, public so that other classes can use
	 * them.
	 */
	public static final int CODIGO_PARTE_VEICULO_DOCUMENTACAO = 169;
	public static final String DESCRICAO_PARTE_VEICULO_DOCUMENTACAO = "Documenta\u00e7\u00e3o";

	/**
	 * This activity, kept for anonymous listeners and PostTask calls that need the activity itself
	 * rather than the application context held in context.
	 */
	private Activity checkinActivity;
	private Context context;
	private String porta;
	private String hostURL;
	/**
	 * Always this activity. Every PostTask receives it, so each reply comes back through
	 * onTaskFinished.
	 */
	private OnPostTaskListener listener;
	/**
	 * Tab fragments, each created on the first selection of its tab and null until then.
	 * Validation and notification methods test them for null before casting them to their fragment
	 * classes.
	 */
	private Fragment fragmentCliente;
	private Fragment fragmentChecklist;
	// Fragments necessários para obter dados do Checkin
	private Fragment fragmentSolicitacoes;
	private Fragment fragmentResumo;
	private FragmentManager fragManager;
	/**
	 * Check-in being edited. A new scheduled check-in gets it from prepareCheckinForSending, a
	 * walk-in from prepareCheckinPassanteForSending, and a loaded one from the CARREGAR_CHECKIN
	 * reply. Most send and tab code dereferences it.
	 */
	private Checkin checkin;
	/**
	 * Vehicle types. carregarDadosCamposCheckin fills the list with three local entries.
	 */
	private List<TipoVeiculo> tiposVeiculos;
	private List<CampoChaveString> tiposVia;
	private String imagemEvidencia64;
	/**
	 * OS number, taken from the GERAR_OS reply or, for a check-out, the first number that buscarOS
	 * returns. 0 means there is none, which makes imprimeOS skip its print request.
	 */
	private int nroOs;
	/**
	 * Server check-in code, 0 until MANTER_CHECKIN in mode "I" returns one.
	 */
	private int codigoCheckin;

	private boolean gerarNfEntrada = false;
	/**
	 * Vehicle value sent with GERAR_OS and the entry note. It stays 0.0 until a fragment, a setter
	 * or a load changes it.
	 */
	private Double valorVeiculo = 0.0;
	/**
	 * Shared with the PDF download thread. url is set on the main thread and read there, and is is
	 * opened in that thread.
	 */
	private URL url;
	private InputStream is;
	/**
	 * Read from the OS radio button when Send is clicked. After the PDF reply it selects between
	 * gerarOS and encerraGeraNotaEntradaVeiculo, and the GERAR_OS failure path relies on it
	 * staying true to retry.
	 */
	private boolean gerarOS;
	/**
	 * Holds every RxJava subscription of this screen, so onDestroy can dispose them together.
	 */
	CompositeDisposable compositeDisposable;
	private CheckinRepository checkinRepository;
	/**
	 * Consultor from the intent. A loaded check-in replaces it with one built from its own data.
	 * fillHeader and both prepare methods dereference it.
	 */
	private Consultor consultor;
	/**
	 * Null for a walk-in check-in. isPassante also treats an agenda with an empty code as a
	 * walk-in.
	 */
	private Agenda agenda;
	/**
	 * Null until a load, a new-check-in default or the fuel selector sets it. getNivelCombustivel
	 * and gerarOS dereference it, so callers check hasNivelCombustivel first.
	 */
	private NivelCombustivel nivelCombustivel;
	/**
	 * Parallel lists from the category reply: categoriaOSList holds the codes and listCategoria
	 * the descriptions that fill the spinner. gerarOS maps the chosen text back to a code by
	 * matching descriptions.
	 */
	private List<CategoriaOS> categoriaOSList;
	private List<String> listCategoria;
	private List<TipoServico> tiposServicos;
	/**
	 * Spinner of the check-in popup. gerarOS reads its selected item, so the popup must be built
	 * before an OS is generated outside demo mode.
	 */
	private Spinner spCategoriaOS;
	/**
	 * Booleano referentes ao estado edição ou visualizacao de um checkin. (true se estiver em modo edicao (check out))
	 */
	private boolean isCheckout;
	private String tokenPlanoRevisao;
	private TextView txtPlanoRevisaoContratado;
	private TextView txtPlanoRevisaoFalha;
	/**
	 * True until the first MANTER_CHECKIN reply. Only that reply gets a listener that closes the
	 * screen when its alert is acknowledged.
	 */
	private boolean inicioCheckin = true;
	/**
	 * Last tasks started for these operations, each replaced on every call.
	 */
	private PostTask manterCheckinTask = null;
	private PostTask buscarPacotesTask = null;
	private PostTask carregarCheckinTask = null;
	// Resposta do login do usuário ou operador.
	private RespostaLogin respostaLogin;
	/**
	 * Set while the entry-note request runs. The print callback in imprimir does not close the
	 * screen while it is true, and encerraGeraNotaEntradaVeiculo clears it.
	 */
	private boolean isExecutandoGeraNotaEntradaVeiculo = false;
	/**
	 * Built when the user confirms a generated OS. The confirmation answers and the vehicle-value
	 * prompt change it before each resend.
	 */
	private GeraNotaEntradaVeiculoParametros geraNotaEntradaVeiculoParametros;
	private View rootView;

	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before any request, because carregarCheckin, manterCheckin and manterPdfCheckin
		// test the server connection through it outside demo mode.
		telnet = new TelnetConnection();
		// Lifts every main-thread restriction. buscarChecklistCheckout, reached from
		// carregarDadosCamposCheckin below, blocks this thread until the repository returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Repository for the RxJava calls, pointed at the base URL from preferences with the
		// "/LinxDms/" path.
		checkinRepository = new CheckinRepositoryImpl(
				new ApiLinxDMS(PreferenceHelper.getBaseUrl(getApplicationContext()), "/LinxDms/", true)
						.createService(CheckinService.class));
		compositeDisposable = new CompositeDisposable();
		// Stays false until a check-out is found or saved. The Resumo tab saves a new check-out
		// only while it is false.
		temCheckout = false;
		context = getApplicationContext();
		ldmApp = (BravosMobileApp) getApplication();
		checkinActivity = this;
		fragManager = getFragmentManager();
		listener = this;
		listaEstados = new ArrayList<>();
		listaCidades = new ArrayList<>();
		// Send options start enabled. buildPopupParametrosEnvio sets them again each time the
		// popup opens.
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
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Six default sketch images, kept as they are in demo mode. Outside demo,
		// carregarDadosCamposCheckin replaces them with one sketch per checklist category.
		imagensSketch = new ArrayList<>();
		solicitacoesExcluidas = new ArrayList<>();
		imagensSketch.add(new ImagemSketch(1, "sketch_75", "INTERIOR DO VE\u00cdCULO", false));
		imagensSketch.add(new ImagemSketch(2, "sketch_76", "EXTERNO SOLO", false));
		imagensSketch.add(new ImagemSketch(3, "sketch_79", "COMPARTIMENTO DO MOTOR", false));
		imagensSketch.add(new ImagemSketch(4, "sketch_77", "SEMI-ELEVADO", false));
		imagensSketch.add(new ImagemSketch(5, "sketch_78", "ELEVADO", false));
		imagensSketch.add(new ImagemSketch(6, "sketch_74", "ACESS\u00d3RIOS", false));

		// The order matters. The views must exist before anything writes to them,
		// carregarDadosLogin must set respostaLogin before it is read, and carregarDadosAgenda
		// sets agenda and isCheckout, which setupActionBar, carregarDadosCamposCheckin and the
		// branch below all read.
		buildView();
		carregarDadosLogin();
		carregarDadosAgenda();

		setupActionBar();
		try {
			// A failure here is reported and setup continues, with the field lists left as they
			// were.
			carregarDadosCamposCheckin();
		} catch (Exception e) {
			ErrorHandler.handle(fragManager, e);
		}
		// Stores the agenda's model code, which buscarPacotes later reads from preferences.
		armazenarDadosModeloVeiculo();

		// A check-out loads its data through the repository. A check-in is created or loaded
		// through PostTask.
		if (isCheckout) {
			buscarDadosCheckout();
		} else {
			gerenciarServicosCheckin();
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The title follows isCheckout, so carregarDadosAgenda must already have run. buildTabs
		// sets the same title again.
		if (!this.isCheckout)
			actionBar.setTitle("Check-in de Oficina");
		else
			actionBar.setTitle("Check-out de Oficina");

		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}
	}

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
		// Reads the cached reply of the login operation from the local database. On a JSON error
		// the failure is reported and respostaLogin keeps its previous value, which is null on a
		// fresh screen.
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

		// The plan button opens the simulator page for the token stored by the last plan lookup.
		btPlanoRevisaoWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WebViewUtils.openWebview(CheckinActivity.this, "Plano Revis\u00e3o",
						"http://portal.example/pps/#/simulador/" + tokenPlanoRevisao, 2);
			}
		});

		// Tapping the failure text retries the plan lookup with a progress dialog. The automatic
		// lookup made on leaving the Cliente tab shows no dialog.
		txtPlanoRevisaoFalha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verificaContratacaoPlanoRevisao(true);
			}
		});
	}

    private void carregarDadosCamposCheckin() throws Exception {
        try {
            // Every list below comes from the cached field-list reply in preferences. A JSON error
            // jumps to the catch at the end, so the lists not yet reached keep their previous
            // values.
            JSONObject jsonObject = new JSONObject(PreferenceHelper.getCarregarCamposCheckinResponse(context));

            /* carregando item checklist de fazendo assinatura no sketch */
            List<ParteVeiculo> listaParteVeiculo = new ArrayList<>();
            List<Visao> listaVisaoVeiculo = new ArrayList<>();
            tiposVeiculos = new ArrayList<>();
            listaParteVeiculo.add(new ParteVeiculo(182, "Assinatura"));
            listaVisaoVeiculo.add(new Visao("", "", listaParteVeiculo));
            TipoVeiculo tipoVeiculo = new TipoVeiculo(9, "Assinatura", listaVisaoVeiculo);
            tiposVeiculos.add(tipoVeiculo);

            /* carregando item checklist */
            listaParteVeiculo = new ArrayList<>();
            listaVisaoVeiculo = new ArrayList<>();
            listaParteVeiculo.add(new ParteVeiculo(183, "Checklist"));
            listaVisaoVeiculo.add(new Visao("", "Checklist", listaParteVeiculo));
            tipoVeiculo = new TipoVeiculo(10, "Checklist", listaVisaoVeiculo);
            tiposVeiculos.add(tipoVeiculo);

            /* carregando item checklist de fotos do veiculo */
            listaParteVeiculo = new ArrayList<>();
            listaVisaoVeiculo = new ArrayList<>();
            listaParteVeiculo.add(new ParteVeiculo(184, "Fotos do Ve\u00edculo"));
            listaVisaoVeiculo.add(new Visao("", "Fotos do Ve\u00edculo", listaParteVeiculo));
            tipoVeiculo = new TipoVeiculo(11, "Fotos do Ve\u00edculo", listaVisaoVeiculo);
            tiposVeiculos.add(tipoVeiculo);

            // A check-out fetches its checklist from the server with a blocking call. A check-in
            // parses it from the cache, and when the key is missing itensChecklistCategorias keeps
            // its previous value.
            if(isCheckout) {
                buscarChecklistCheckout();
            } else {
                JSONArray itensChecklistArray = jsonObject.optJSONArray("ItensChecklistCategorias");
                if (itensChecklistArray != null) {
                    itensChecklistCategorias = new ArrayList<>();
                    int tamItensChecklists = itensChecklistArray.length();
                    for (int i = 0; i < tamItensChecklists; i++) {
                        JSONObject jsonObjectItemChecklist = itensChecklistArray.getJSONObject(i);
                        itensChecklistCategorias.add(new ItemChecklistCategoria(jsonObjectItemChecklist));
                    }
                }
            }

            // Outside demo mode the default sketches are dropped, and each checklist category gets
            // one sketch with its code, image URL and description. The validation then raises a
            // sketch's alert by matching category codes.
            if(!PreferenceHelper.isViewDemo(context)) {
                imagensSketch.clear();
                for (int i = 0; i < itensChecklistCategorias.size(); i++) {
                    ItemChecklistCategoria itemChecklistCategoria = itensChecklistCategorias.get(i);
                    imagensSketch.add(new ImagemSketch(itemChecklistCategoria.getCodigoCategoria(), itemChecklistCategoria.getUrlImagem(), itemChecklistCategoria.getDescricaoCategoria(), false));
                }
            }

            // monta a lista de itens do checklist, cada categoria precedida por um item de titulo
            itensChecklistApollo = new ArrayList<>();
            // Worked case: category A with items a1 and a2 and category B with b1 give five
            // entries: title A, a1, a2, title B, b1. The real items are the same objects held in
            // itensChecklistCategorias, so a mark set through either list is seen through the
            // other. Each real item is stamped with its category code for the sketch alerts.
            ItemChecklistApollo itemChecklistApollo;
            for(ItemChecklistCategoria itemChecklistCategoria : itensChecklistCategorias) {
                itemChecklistApollo = new ItemChecklistApollo();
                itemChecklistApollo.setTituloCategoria(itemChecklistCategoria.getDescricaoCategoria());
                itensChecklistApollo.add(itemChecklistApollo);
                for (ItemChecklistApollo checklistApollo : itemChecklistCategoria.getItens()) {
                    checklistApollo.setCodigoCategoria(itemChecklistCategoria.getCodigoCategoria());
                    itensChecklistApollo.add(checklistApollo);
                }
            }

            // Each list below is replaced only when its key is present. A missing key keeps the
            // previous list, which is null on first use.
            JSONArray tipoServicoArray = jsonObject.optJSONArray("TiposServicos");
            if (tipoServicoArray != null) {
                tiposServicos = new ArrayList<>();
                int tamListaTipoServicos = tipoServicoArray.length();
                for (int i = 0; i < tamListaTipoServicos; i++) {
                    JSONObject jsonServico = tipoServicoArray.getJSONObject(i);

                    tiposServicos.add(new TipoServico(jsonServico));
                }
            }

            JSONArray tipoCombustivel = jsonObject.optJSONArray("TiposCombustivel");
            if (tipoCombustivel != null) {
                listaTiposCombustivel = new ArrayList<>();
                int t = tipoCombustivel.length();
                for (int i = 0; i < t; i++) {
                    JSONObject jsonTipoCombustivel = tipoCombustivel.getJSONObject(i);

                    listaTiposCombustivel.add(new CampoChaveString(jsonTipoCombustivel));
                }
            }

            JSONArray jsonArrayCores = jsonObject.optJSONArray("Cores");
            if (jsonArrayCores != null) {
                listaCores = new ArrayList<>();
                int tc = jsonArrayCores.length();
                for (int i = 0; i < tc; i++) {
                    JSONObject jsonCores = jsonArrayCores.getJSONObject(i);

                    listaCores.add(new CampoChaveString(jsonCores));
                }
            }

            //carregando lista de solicitacoes classificadas ========================================================
            JSONArray classificacoes = jsonObject.optJSONArray("TiposClassificacaoSolicitacao");
            if (classificacoes != null) {
                tiposClassificacaoSolicitacao = new ArrayList<CampoChave>();
                int s = classificacoes.length();
                for (int i = 0; i < s; i++) {
                    JSONObject jsonSolicitacaoUsada = classificacoes.getJSONObject(i);
                    tiposClassificacaoSolicitacao.add(new CampoChave(jsonSolicitacaoUsada));
                }
            }

            //carregando lista de tipos de via
            JSONArray jsonArrayVias = jsonObject.optJSONArray("TiposVia");
            if (jsonArrayVias != null) {
                tiposVia = new ArrayList<CampoChaveString>();
                int v = jsonArrayVias.length();
                for (int i = 0; i < v; i++) {
                    JSONObject jsonTipoVia = jsonArrayVias.getJSONObject(i);

                    tiposVia.add(new CampoChaveString(jsonTipoVia));
                }
            }

            //carregando lista de solicitacoes padroes ==============================================================
            JSONArray solicitacoesPadrao = jsonObject.optJSONArray("SolicitacoesPreDeterminadas");
            if (solicitacoesPadrao != null) {
                solicitacoesPreDeterminadas = new ArrayList<SolicitacaoPreDeterminada>();
                int t = solicitacoesPadrao.length();
                for (int i = 0; i < t; i++) {
                    JSONObject jsonSolicitacaoPadrao = solicitacoesPadrao.getJSONObject(i);

                    SolicitacaoPreDeterminada solicitacaoPreDeterminada = new SolicitacaoPreDeterminada(jsonSolicitacaoPadrao);
                    solicitacoesPreDeterminadas.add(solicitacaoPreDeterminada);
                }
            }

            JSONArray motivos = jsonObject.optJSONArray("MotivosExclusaoSolicitacao");
            if (motivos != null) {
                motivosExclusao = new ArrayList<MotivoExclusao>();
                int t = motivos.length();
                for (int i = 0; i < t; i++) {
                    JSONObject jsonMotivoExclusao = motivos.getJSONObject(i);

                    MotivoExclusao motivo = new MotivoExclusao(jsonMotivoExclusao);

                    motivosExclusao.add(motivo);
                }
            }

            if (motivosExclusao != null && !motivosExclusao.isEmpty()) {
                motivosExclusao.get(0).setChecked(true); //sempre mantem a primeira opcao selecionada
            }

            // The suggestion array holds plain strings, each upper-cased into a reason with an
            // empty code. For example, ["troca"] gives TROCA, followed by the fixed OUTRO entry
            // added after the loop.
            JSONArray motivosSugestao = jsonObject.optJSONArray("MotivosSugestaoVW");
            sugestoesVw = new ArrayList<MotivoExclusao>();
            int s = motivosSugestao != null ? motivosSugestao.length() : 0;
            for (int i = 0; i < s; i++) {
                MotivoExclusao m = new MotivoExclusao("", motivosSugestao.getString(i).toUpperCase(), "");
                sugestoesVw.add(m);
            }

            sugestoesVw.add(new MotivoExclusao("", "OUTRO", "Motivo não listado."));

            // remove das sugestoes os motivos que ja existem na lista de exclusao
            for (MotivoExclusao motivoExclusao : motivosExclusao) {
                for(int i = 0; i < sugestoesVw.size(); i++) {
                    if (motivoExclusao.getDescricao().toUpperCase().trim().equals(sugestoesVw.get(i).getDescricao().trim())) {
                        sugestoesVw.remove(i);
                    }
                }
            }
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void carregaListaCategoria() {
        // Collects the service type code of every current request. These codes are sent with the
        // company, dealer, agenda and check-in codes to ask for the OS categories; the static list
        // must be non-null.
        final List<String> listaCodigo = new ArrayList<>();
        for(Solicitacao solicitacao : solicitacoes) {
           listaCodigo.add(solicitacao.getCodigoTipoServico());
        }

        ListaCategoriaOSParametros listaCategoriaParam = null;
        // Outside demo the agenda code is parsed from codigoAgendaManter, so it must hold a number
        // by then. Demo mode sends 0.
        if(!PreferenceHelper.isViewDemo(getApplicationContext())) {
            listaCategoriaParam = new ListaCategoriaOSParametros(Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
                    Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()),
                    Integer.parseInt(codigoAgendaManter),
                    getCodigoCheckin(),
                    listaCodigo);
        } else {
            listaCategoriaParam = new ListaCategoriaOSParametros(Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
                    Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()),
                    0,
                    getCodigoCheckin(),
                    listaCodigo);
        }

        // The request runs on an IO thread and its result is handled on the main thread. The
        // subscription joins compositeDisposable, so onDestroy stops it.
        compositeDisposable.add(checkinRepository.carregarListaCategoriaOS(listaCategoriaParam).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Both lists are rebuilt on every reply. Outside demo, listCategoria takes
                    // each category's description in order, so it matches categoriaOSList index by
                    // index. Demo mode instead adds the whole string resource as a single entry.
                    categoriaOSList = new ArrayList<>();
                    listCategoria = new ArrayList<>();
                    for(CategoriaOS os : result.getListaCategoriaOS()) {
                        categoriaOSList.add(os);
                    }
                    if(!PreferenceHelper.isViewDemo(getApplicationContext())) {
                        for(CategoriaOS os :  categoriaOSList) {
                            listCategoria.add(os.getDesCategoria());
                        }
                    } else {
                        listCategoria.addAll(Arrays.asList(context.getResources().getString(R.string.listaCategoriaOS)));
                    }
                    // An empty list is reported here, and buildPopupParametrosEnvio then disables
                    // OS generation.
                    if(listCategoria == null || listCategoria.isEmpty()) {
                        Toast.makeText(this, "Não foi possivel carregar a lista de categorias de OS", Toast.LENGTH_LONG).show();
                    }
                }, error -> {
                    ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(error));
                }));
    }

    /**
     * Metodo para pegar o objeto da agenda passado para esta activity
     */
    private void carregarDadosAgenda() {
        // pegar dados recebidos pela intent
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // agenda is read first because isPassante, used for the default below, depends on it.
            // A walk-in defaults to check-in code 0 and a scheduled check-in to the agenda's code.
            // With no extras at all agenda stays null and isCheckout stays false, so the screen
            // runs as a new walk-in check-in.
            agenda = b.getParcelable("agenda");
            consultor = b.getParcelable("consultor");
            codigoCheckin = b.getInt("codigo_checkin", isPassante() ? 0 : agenda.getCodigoCheckin());
            checkinNovo = codigoCheckin == 0;
            isCheckout = b.getBoolean("is_checkout");
        }
    }

    private void carregarCheckin() {
        CarregarCheckinChamada carregarCheckinChamada = new CarregarCheckinChamada();
        // A walk-in sends no agenda code, only the check-in code and the login's default filial.
        carregarCheckinChamada.setCodigoAgenda(isPassante() ? null : agenda.getCodigoAgenda());
        carregarCheckinChamada.setCodigoCheckin(codigoCheckin);
        carregarCheckinChamada.setFilial(respostaLogin.getFilialPadrao());
        try {
            // testar conexão telnet
            if(PreferenceHelper.isViewDemo(context) || telnet.connectionTest(PreferenceHelper.getHost(this), Integer.parseInt(PreferenceHelper.getNetPort(this)))) {
                carregarCheckinTask = new PostTask(checkinActivity, listener, carregarCheckinChamada.toJson().toString(), Service.Operation.CARREGAR_CHECKIN, "Carregando checkin...");
                carregarCheckinTask.execute();
            }
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void armazenarDadosModeloVeiculo() {
        // Without an agenda the stored model code is emptied, so buscarPacotes then searches with
        // an empty model code. The description is cleared in both cases.
        if(agenda != null) {
            PreferenceHelper.setCodigoModeloVeiculo(getApplicationContext(), agenda.getCodigoModeloVeiculo());

        } else {
            PreferenceHelper.setCodigoModeloVeiculo(getApplicationContext(),"");
        }

        PreferenceHelper.setDescricaoModeloVeiculo(getApplicationContext(), "");
    }

    /**
     * Inicia um checkin novo ou carrega os dados de um checkin ja existente
     */
    private void gerenciarServicosCheckin() {
        // A new check-in resets the shared static request list. With an agenda it asks the server
        // to create the check-in in mode "I". A walk-in instead builds its Checkin locally, and no
        // request is made here.
        if(codigoCheckin == 0) { //se eh um checkin novo
            solicitacoes = new ArrayList<>();
            if(agenda != null && !agenda.getCodigoAgenda().isEmpty()){
                PreferenceHelper.setExcluirCheckin(this, false);
                try {
                    manterCheckin("I");
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
            }else{
                prepareCheckinPassanteForSending();
            }

            // The header is filled at once, from the agenda or, for a walk-in, with code 0. A
            // walk-in's tabs are built here, while a scheduled check-in gets its tabs from the
            // CARREGAR_CHECKIN reply that follows creation.
            fillHeader();

            //se o cliente for passante, montar as abas
            if(isPassante()) {
                buildTabs();
            }
        } else { //se eh um checkin ja iniciado, carregar seus dados
            // An existing check-in is loaded, and the reply builds the header and the tabs.
            PreferenceHelper.setExcluirCheckin(this, false);
            carregarCheckin();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes every RxJava subscription, so their main-thread callbacks do not run on a
        // finished screen.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The warning text depends on where the user returns: the walk-in list or the schedule
        // board.
        if(isPassante()) {
            builder.setTitle("Voltar para a tela dos Passantes");
            builder.setMessage("Todas as informa\u00e7\u00f5es n\u00e3o enviadas ser\u00e3o perdidas! Tem certeza que deseja voltar para os Passantes?").setCancelable(false);
        } else {
            builder.setTitle("Voltar para tela do Quadro de Agendamentos");
            builder.setMessage("Todas as informa\u00e7\u00f5es n\u00e3o enviadas ser\u00e3o perdidas! Tem certeza que deseja voltar para o Quadro de Agendamentos?").setCancelable(false);
        }

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a walk-in that already has a server code, the code and a deletion flag are
                // stored in preferences before the screen finishes.
                if(isPassante() && codigoCheckin != 0) {
                    PreferenceHelper.setCodigoCheckin(checkinActivity, String.valueOf(codigoCheckin));
                    PreferenceHelper.setExcluirCheckin(checkinActivity, true);
                }
                finish();
            }
        });

        builder.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    @Override
    public boolean isPassante() {
        // Worked cases: no agenda gives true, an agenda with code "" gives true, and any non-empty
        // code gives false. An agenda whose code is null throws here.
        return agenda == null || agenda.getCodigoAgenda().equals("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_checkin_activity, menu);
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Refreshes the notification item every time the menu is prepared.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through the same confirmation as the back key.
                onBackPressed();
                return true;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Navegue entre as abas [Solicita\u00e7\u00f5es, CheckList, Evid\u00eancias e Resumo] que est\u00e3o na parte superior da tela. Preencha os campos necess\u00e1rios e tire fotos das evid\u00eancias.");
                return true;
            case R.id.configuracoes_actbar:
                // Opens the configuration screen and records this class's name through
                // setChamador.
                ActionBarManager.config(ldmApp.getConfigClass(), checkinActivity, false);
                ConfiguracaoActivity.setChamador(getClass().getName());
                return true;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), checkinActivity);
                return true;
            case R.id.youtube_actbar:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=w0tS3vWey5E&index=1&list=PLxzoU_Ud-MeI4qI4tNVSW_Z7d0sPWadjP")));
                return true;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Valida o checklist, as solicitações e a quilometragem antes do envio do
     * Checkin. Havendo pendências, exibe um alerta; caso contrário, abre o
     * popup de parâmetros de envio.
     */
    public void enviarCheckin() {

        ActionBar actionBar = getActionBar();
        // Clears the alert icons on tabs 1 and 2, which are Checklist and Solicitações for a
        // check-in, before recomputing them. This needs the tabs to exist, so it runs only after
        // buildTabs.
        actionBar.getTabAt(1).setIcon(null);
        actionBar.getTabAt(2).setIcon(null);

        // Sketch alerts are recomputed from scratch on every attempt.
        for (ImagemSketch imagemSketch : imagensSketch) {
            imagemSketch.setAlerta(false);
        }

        boolean alerta = false;
        String msgAlerta = "";
        // Todos os itens da checklist precisam ser marcados
        if (!respostaLogin.getFilialPadrao().getBandeira().equals("AUDI") && itensChecklistApollo != null) {
            for (ItemChecklistApollo itemNok : itensChecklistApollo) {
                itemNok.setAlerta(false);
            }
            for (ItemChecklistApollo itemNok : itensChecklistApollo) {
                // An item fails when it is marked for repair without an observation (null or "0"),
                // or when it is neither OK nor repair and has a description. Worked cases: repair
                // with observation "0" fails, OK passes, and an unmarked entry with no description
                // passes.
                if ((itemNok.isReparar() && (itemNok.getObservacao() == null || itemNok.getObservacao().equals("0")))
                        || (!itemNok.isReparar() && !itemNok.isOk() && itemNok.getDescricaoItem() != null)) {

                    itemNok.setAlerta(true);
                    //Para avisar o icone do sketch analise das fotos caso haja item nok.
                    for (ImagemSketch imagem : imagensSketch) {
                        if (itemNok.getCodigoCategoria() == imagem.getCodigoCategoria()) {
                            imagem.setAlerta(true);
                        }
                    }

                    // msgAlerta is assigned, not appended, so with several failing items the
                    // dialog names only the last one checked.
                    if (!itemNok.isReparar() && !itemNok.isOk()) {
                        msgAlerta = "O item \"" + itemNok.getDescricaoItem()
                                + "\" do Checklist n\u00e3o est\u00e1 marcado. Marque como \"OK\" ou \"NOK\" para habilitar envio.\n";
                    } else {
                        msgAlerta = "O item \"" + itemNok.getDescricaoItem()
                                + "\" do Checklist n\u00e3o possui observa\u00e7\u00e3o. Preencha o campo para habilitar envio. \n";
                    }

                    actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
                    alerta = true;
                }
            }
        }

        // A null Solicitações fragment means that tab was never opened, which on its own blocks
        // the send.
        if (fragmentSolicitacoes == null) {
            actionBar.getTabAt(2).setIcon(R.drawable.alert_rounded);
            msgAlerta = msgAlerta + " . Verifique as solicita\u00e7\u00f5es antes de enviar. \n";
            alerta = true;

        } else {
            ((SolicitacoesFragment) fragmentSolicitacoes).ativarAlerta(false);

            // The list checked is the shared static one. An empty list sets the tab icon and also
            // lights the fragment's own alert.
            if (solicitacoes.size() == 0) {
                actionBar.getTabAt(2).setIcon(R.drawable.alert_rounded);
                msgAlerta = msgAlerta + ". Deve haver ao menos 1 solicita\u00e7\u00e3o. \n ";
                ((SolicitacoesFragment) fragmentSolicitacoes).ativarAlerta(true);
                alerta = true;
            }
        }

        // isQuilometragemOk only tests that veiculoCliente is set. When it fails, this message
        // replaces any earlier text instead of being appended.
        if (!this.isQuilometragemOk()) {
            actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
            msgAlerta = "A quilometragem deve possuir valor superior ou igual ao registro do ve\u00edculo e deve ser diferente de zero.\n";
            alerta = true;
        }

        // Any alert stops here with the dialog. Only a clean pass opens the send-options popup.
        if (alerta && !msgAlerta.isEmpty()) {
            AlertDialog.Builder badgeAlertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            badgeAlertDialog.setTitle("Aten\u00e7\u00e3o");

            // Setting Dialog Message
            badgeAlertDialog.setMessage(msgAlerta);

            // On pressing cancel button
            badgeAlertDialog.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            badgeAlertDialog.show();
            // With no checklist fragment, only the tab icon can show the problem. Otherwise the
            // fragment redraws its lists, so the item alerts set above become visible.
            if (fragmentChecklist == null) {
                actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
            } else {
                ((ChecklistFragment) fragmentChecklist).notifyAllListViews();
            }
            return;
        }
        buildPopupParametrosEnvio();
    }

    /**
     * Valida o checklist antes do envio do Checkout.
     *
     * @return true se não houver pendências; false se um alerta foi exibido.
     */
    public boolean enviarCheckout() {
        // Check-out validation uses the same icon and sketch reset as enviarCheckin. Here only
        // unmarked items fail, observations are not required, and requests and mileage are not
        // checked.
        ActionBar actionBar = getActionBar();
        actionBar.getTabAt(1).setIcon(null);
        actionBar.getTabAt(2).setIcon(null);

        for (ImagemSketch imagemSketch : imagensSketch) {
            imagemSketch.setAlerta(false);
        }

        boolean alerta = false;
        String msgAlerta = "";
        // Todos os itens da checklist precisam ser marcados
        if (!respostaLogin.getFilialPadrao().getBandeira().equals("AUDI") && itensChecklistApollo != null) {
            for (ItemChecklistApollo itemNok : itensChecklistApollo) {
                itemNok.setAlerta(false);
            }
            for (ItemChecklistApollo itemNok : itensChecklistApollo) {
                // Example: an item with neither OK nor repair and with a description fails, while
                // an item marked for repair passes even with no observation.
                if ((!itemNok.isReparar() && !itemNok.isOk() && itemNok.getDescricaoItem() != null)) {

                    itemNok.setAlerta(true);
                    //Para avisar o icone do sketch analise das fotos caso haja item nok.
                    for (ImagemSketch imagem : imagensSketch) {
                        if (itemNok.getCodigoCategoria() == imagem.getCodigoCategoria()) {
                            imagem.setAlerta(true);
                        }
                    }

                    if (!itemNok.isReparar() && !itemNok.isOk()) {
                        msgAlerta = "O item \"" + itemNok.getDescricaoItem()
                                + "\" do Checklist n\u00e3o est\u00e1 marcado. Marque como \"OK\" ou \"NOK\" para habilitar envio.\n";
                    }


                    actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
                    alerta = true;
                }
            }
        }

        // The result drives the Resumo tab. true lets it save and show the summary; false leaves
        // the alert open and creates no fragment.
        if (alerta && !msgAlerta.isEmpty()) {
            AlertDialog.Builder badgeAlertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            badgeAlertDialog.setTitle("Aten\u00e7\u00e3o");

            // Setting Dialog Message
            badgeAlertDialog.setMessage(msgAlerta);

            // On pressing cancel button
            badgeAlertDialog.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            badgeAlertDialog.show();
            if (fragmentChecklist == null) {
                actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
            } else {
                ((ChecklistFragment) fragmentChecklist).notifyAllListViews();
            }
        } else {
            return true;
        }
        return false;
    }

    // Handles the server response of each operation and updates the check-in state and screen.
    @Override
    public void onTaskFinished(String result, Object object, Service.Operation operation, boolean success) {
        // Only a successful task with a body is parsed. A successful task with no body gives one
        // generic error, and a failed task is not handled here.
        if (success && result != null) {
            switch (operation) {
                // Reply to buscarPacotes, reached after the rules reply when no packages are
                // loaded yet.
                case BUSCAR_PACOTES_CHECKIN:
                    try {
                        BuscarPacotesResposta resposta;
                        // In demo mode the reply is assembled from string resources instead of
                        // result: eight categories, the third of which receives twenty-five
                        // packages built one by one.
                        if (PreferenceHelper.isViewDemo(context.getApplicationContext())) {
                            String array = context.getResources().getString(R.string.pacotes);
                            JSONObject json = new JSONObject(array);
                            resposta = new BuscarPacotesResposta(json);

                            String pacote1 = context.getResources().getString(R.string.pacote1);
                            JSONObject json1 = new JSONObject(pacote1);
                            Categoria categoria01 = new Categoria(json1);

                            String pacote2 = context.getResources().getString(R.string.pacote2);
                            JSONObject json2 = new JSONObject(pacote2);
                            Categoria categoria02 = new Categoria(json2);

                            String pacote3 = context.getResources().getString(R.string.pacote3);
                            JSONObject json3 = new JSONObject(pacote3);
                            Categoria categoria03 = new Categoria(json3);

                            String pacote3_item1 = context.getResources().getString(R.string.pacote3_item1);
                            JSONObject json301 = new JSONObject(pacote3_item1);
                            Pacote pacote301 = new Pacote(json301);

                            String pacote3_item2 = context.getResources().getString(R.string.pacote3_item2);
                            JSONObject json302 = new JSONObject(pacote3_item2);
                            Pacote pacote302 = new Pacote(json302);

                            String pacote3_item3 = context.getResources().getString(R.string.pacote3_item3);
                            JSONObject json303 = new JSONObject(pacote3_item3);
                            Pacote pacote303 = new Pacote(json303);

                            String pacote3_item4 = context.getResources().getString(R.string.pacote3_item4);
                            JSONObject json304 = new JSONObject(pacote3_item4);
                            Pacote pacote304 = new Pacote(json304);

                            String pacote3_item5 = context.getResources().getString(R.string.pacote3_item5);
                            JSONObject json305 = new JSONObject(pacote3_item5);
                            Pacote pacote305 = new Pacote(json305);

                            String pacote3_item6 = context.getResources().getString(R.string.pacote3_item6);
                            JSONObject json306 = new JSONObject(pacote3_item6);
                            Pacote pacote306 = new Pacote(json306);

                            String pacote3_item7 = context.getResources().getString(R.string.pacote3_item7);
                            JSONObject json307 = new JSONObject(pacote3_item7);
                            Pacote pacote307 = new Pacote(json307);

                            String pacote3_item8 = context.getResources().getString(R.string.pacote3_item8);
                            JSONObject json308 = new JSONObject(pacote3_item8);
                            Pacote pacote308 = new Pacote(json308);

                            String pacote3_item9 = context.getResources().getString(R.string.pacote3_item9);
                            JSONObject json309 = new JSONObject(pacote3_item9);
                            Pacote pacote309 = new Pacote(json309);

                            String pacote310 = context.getResources().getString(R.string.pacote3_item10);
                            JSONObject json310 = new JSONObject(pacote310);
                            Pacote pacote3010 = new Pacote(json310);

                            String pacote311 = context.getResources().getString(R.string.pacote3_item11);
                            JSONObject json311 = new JSONObject(pacote311);
                            Pacote pacote3011 = new Pacote(json311);

                            String pacote312 = context.getResources().getString(R.string.pacote3_item12);
                            JSONObject json312 = new JSONObject(pacote312);
                            Pacote pacote3012 = new Pacote(json312);

                            String pacote313 = context.getResources().getString(R.string.pacote3_item13);
                            JSONObject json313 = new JSONObject(pacote313);
                            Pacote pacote3013 = new Pacote(json313);

                            String pacote314 = context.getResources().getString(R.string.pacote3_item14);
                            JSONObject json314 = new JSONObject(pacote314);
                            Pacote pacote3014 = new Pacote(json314);

                            String pacote315 = context.getResources().getString(R.string.pacote3_item15);
                            JSONObject json315 = new JSONObject(pacote315);
                            Pacote pacote3015 = new Pacote(json315);

                            String pacote316 = context.getResources().getString(R.string.pacote3_item16);
                            JSONObject json316 = new JSONObject(pacote316);
                            Pacote pacote3016 = new Pacote(json316);

                            String pacote317 = context.getResources().getString(R.string.pacote3_item17);
                            JSONObject json317 = new JSONObject(pacote317);
                            Pacote pacote3017 = new Pacote(json317);

                            String pacote318 = context.getResources().getString(R.string.pacote3_item18);
                            JSONObject json318 = new JSONObject(pacote318);
                            Pacote pacote3018 = new Pacote(json318);

                            String pacote319 = context.getResources().getString(R.string.pacote3_item19);
                            JSONObject json319 = new JSONObject(pacote319);
                            Pacote pacote3019 = new Pacote(json319);

                            String pacote320 = context.getResources().getString(R.string.pacote3_item20);
                            JSONObject json320 = new JSONObject(pacote320);
                            Pacote pacote3020 = new Pacote(json320);

                            String pacote321 = context.getResources().getString(R.string.pacote3_item21);
                            JSONObject json321 = new JSONObject(pacote321);
                            Pacote pacote3021 = new Pacote(json321);

                            String pacote322 = context.getResources().getString(R.string.pacote3_item22);
                            JSONObject json322 = new JSONObject(pacote322);
                            Pacote pacote3022 = new Pacote(json322);

                            String pacote323 = context.getResources().getString(R.string.pacote3_item23);
                            JSONObject json323 = new JSONObject(pacote323);
                            Pacote pacote3023 = new Pacote(json323);

                            String pacote324 = context.getResources().getString(R.string.pacote3_item24);
                            JSONObject json324 = new JSONObject(pacote324);
                            Pacote pacote3024 = new Pacote(json324);

                            String pacote325 = context.getResources().getString(R.string.pacote3_item25);
                            JSONObject json325 = new JSONObject(pacote325);
                            Pacote pacote3025 = new Pacote(json325);

                            List<Pacote> pacotesL = new ArrayList<>();
                            pacotesL.add(pacote301);
                            pacotesL.add(pacote302);
                            pacotesL.add(pacote303);
                            pacotesL.add(pacote304);
                            pacotesL.add(pacote305);
                            pacotesL.add(pacote306);
                            pacotesL.add(pacote307);
                            pacotesL.add(pacote308);
                            pacotesL.add(pacote309);
                            pacotesL.add(pacote3010);
                            pacotesL.add(pacote3011);
                            pacotesL.add(pacote3012);
                            pacotesL.add(pacote3013);
                            pacotesL.add(pacote3014);
                            pacotesL.add(pacote3015);
                            pacotesL.add(pacote3016);
                            pacotesL.add(pacote3017);
                            pacotesL.add(pacote3018);
                            pacotesL.add(pacote3019);
                            pacotesL.add(pacote3020);
                            pacotesL.add(pacote3021);
                            pacotesL.add(pacote3022);
                            pacotesL.add(pacote3023);
                            pacotesL.add(pacote3024);
                            pacotesL.add(pacote3025);

                            categoria03.setPacotes(pacotesL);

                            String pacote4 = context.getResources().getString(R.string.pacote4);
                            JSONObject json4 = new JSONObject(pacote4);
                            Categoria categoria04 = new Categoria(json4);

                            String pacote5 = context.getResources().getString(R.string.pacote5);
                            JSONObject json5 = new JSONObject(pacote5);
                            Categoria categoria05 = new Categoria(json5);

                            String pacote6 = context.getResources().getString(R.string.pacote6);
                            JSONObject json6 = new JSONObject(pacote6);
                            Categoria categoria06 = new Categoria(json6);

                            String pacote7 = context.getResources().getString(R.string.pacote7);
                            JSONObject json7 = new JSONObject(pacote7);
                            Categoria categoria07 = new Categoria(json7);

                            String pacote8 = context.getResources().getString(R.string.pacote8);
                            JSONObject json8 = new JSONObject(pacote8);
                            Categoria categoria08 = new Categoria(json8);

                            List<Categoria> categoriasL = new ArrayList<>();
                            categoriasL.add(categoria01);
                            categoriasL.add(categoria02);
                            categoriasL.add(categoria03);
                            categoriasL.add(categoria04);
                            categoriasL.add(categoria05);
                            categoriasL.add(categoria06);
                            categoriasL.add(categoria07);
                            categoriasL.add(categoria08);

                            resposta.setCategorias(categoriasL);
                        } else {
                            JSONObject json = new JSONObject(result);
                            resposta = new BuscarPacotesResposta(json);
                        }

                        // Only packages whose getPpso is true are kept in pacotes. On success the
                        // raw result is cached in preferences, in demo mode too, where it is
                        // whatever the task returned.
                        if (resposta.getResposta().isOk()) {
                            pacotes.clear();
                            categorias = resposta.getCategorias();

                            for (Categoria categoria : categorias) {
                                for (Pacote pacote : categoria.getPacotes()) {
                                    if (pacote.getPpso()) {
                                        this.pacotes.add(pacote);
                                    }
                                }
                            }
                            PreferenceHelper.setPacotesCheckin(getApplicationContext(), result);

                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                // Reply to manterPdfCheckin. It continues the send chain toward the OS or the
                // closing print step.
                case MANTER_PDF_CHECKIN:
                    try {
                        JSONObject json = new JSONObject(result);
                        PdfCheckinResposta resposta = new PdfCheckinResposta(json);

                        // An error code of 0 counts as success for the PDF reply.
                        if (resposta.getResposta().getErro() == 0) {
                            // Without printing, the screen closes at once unless an OS is to be
                            // generated. Both cases then fall through to the gerarOS branch after
                            // this block.
                            if (!popupImprimir) {
                                if (!gerarOS) {
                                    finish();
                                }
                            } else {
                                // The PDF is fetched from the RECUPERAR_PDF address, with the
                                // server's path as the PDFURL parameter, and saved twice as
                                // pdf_<code>.pdf in two folders of external storage. For check-in
                                // 123 both files are named pdf_123.pdf.
                                final String pdfUrl = NetworkHelper.url(this, Service.Operation.RECUPERAR_PDF) + "?PDFURL=" + resposta.getPdfUrl();
                                final String sdCardCheckin = Environment.getExternalStorageDirectory() + "/renvitro-mobile/pdf_" + checkin.getCodigoCheckin() + ".pdf";
                                final String sdCardReprint = Environment.getExternalStorageDirectory() + "/RenvitroReprint/pdf_" + checkin.getCodigoCheckin() + ".pdf";
                                file = new File(sdCardCheckin);
                                fileReprint = new File(sdCardReprint);
                                file.getParentFile().mkdirs();
                                fileReprint.getParentFile().mkdirs();
                                url = new URL(pdfUrl);
                                // The reprint stream is opened here on the main thread. A failure
                                // to create it throws IOException, which the catch below reports,
                                // and then no download thread starts.
                                osReprint = new FileOutputStream(fileReprint);
                                // One read loop writes each block of up to 1024 bytes to both
                                // files, so the two copies hold the same bytes.
                                final Runnable obtemPDF = () -> {
                                    try {
                                        url.openConnection().connect();
                                        is = new BufferedInputStream(url.openStream());
                                        os = new FileOutputStream(file);

                                        byte data[] = new byte[1024];
                                        int count;

                                        while ((count = is.read(data)) != -1) {
                                            os.write(data, 0, count);
                                            osReprint.write(data, 0, count);
                                        }
                                        os.flush();
                                        osReprint.flush();

                                        os.close();
                                        osReprint.close();
                                        is.close();

                                    } catch (final Exception e) {
                                        runOnUiThread(() -> {
                                            ErrorHandler.handle(getFragmentManager(), e);

                                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Não foi possivel gravar o arquivo", new BaseOnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {

                                                }

                                            });
                                        });
                                        e.printStackTrace();
                                    } finally {
                                        IOUtilities.closeQuietly(os);
                                        IOUtilities.closeQuietly(osReprint);
                                        IOUtilities.closeQuietly(is);
                                    }
                                    // Once the copy has finished, or failed, the branch at gerarOS
                                    // runs on the main thread, as the closing step prints the file.
                                    runOnUiThread(() -> {
                                        try {
                                            if (gerarOS) {
                                                gerarOS();
                                            } else {
                                                encerraGeraNotaEntradaVeiculo();
                                            }
                                        } catch (JSONException e) {
                                            ErrorHandler.handle(fragManager, e);
                                        }
                                    });
                                };

                                // The copy runs off the main thread; the branch at gerarOS below is
                                // left to it.
                                new Thread(obtemPDF).start();
                                break;
                            }
                            if (gerarOS) {
                                gerarOS();
                            } else {
                                encerraGeraNotaEntradaVeiculo();
                            }
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    } catch (final IOException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                // Reply to a client save; only a toast or an error follows.
                case MANTER_DADOS_CLIENTE:
                    try {

                        JSONObject json = new JSONObject(result);
                        // This reply's status sits under the "Resposta" key of the JSON.
                        RespostaServico resposta = new RespostaServico(json.getJSONObject("Resposta"));

                        if (resposta.getResposta().isOk()) {
                            Toast.makeText(this, "Dados Salvos com sucesso!", Toast.LENGTH_SHORT).show();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    break;
                // Reply to manterCheckin, both for creation in mode "I" and for a send in mode
                // "A".
                case MANTER_CHECKIN:

                    try {

                        DialogInterface.OnClickListener onClick = null;
                        // Only the first reply of this screen gets a listener that closes the
                        // screen when a server alert is acknowledged. Later alerts leave the
                        // screen open.
                        if (inicioCheckin) {
                            onClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            };
                            inicioCheckin = false;
                        }
                        // When possuiAlerta returns true, the reply is not parsed any further.
                        if (!AlertaResponseUtil.possuiAlerta(this, result, onClick)) {
                            JSONObject json = new JSONObject(result);
                            ManterCheckinResposta resposta = new ManterCheckinResposta(json);

                            if (resposta.getResposta().isOk()) {

                                // A code of 0 means this reply answers the mode "I" creation. The
                                // new code is stored in the check-in and in preferences, and the
                                // edit fields get their defaults. checkin is non-null here because
                                // manterCheckin prepared it before sending.
                                if (codigoCheckin == 0) {
                                    checkinNovo = false;
                                    codigoCheckin = resposta.getCodigoCheckin();
                                    checkin.setCodigoCheckin(codigoCheckin);
                                    PreferenceHelper.setCodigoCheckin(context, String.valueOf(codigoCheckin));
                                    // The default vehicle type is the first entry of
                                    // tiposVeiculos, or 0 when the list is empty.
                                    codigoTipoVeiculo = tiposVeiculos != null && tiposVeiculos.size() > 0 ? tiposVeiculos.get(0).getCodigoTipoVeiculo() : 0;
                                    nivelCombustivel = NivelCombustivel.EMPTY;
                                    observacao = "";
                                    numeroPrisma = 0;
                                    valorVeiculo = 0.0;
                                    corPrisma = "";
                                    solicitacoes = new ArrayList<>();
                                    evidencias = new ArrayList<>();
                                    evidenciasChecklist = new ArrayList<>();
                                    codigoAgendaManter = resposta.getCodigoAgendaManter();

                                    // A scheduled check-in takes owner, vehicle and plate from the
                                    // agenda and then loads the check-in, whose reply builds the
                                    // tabs. A walk-in only refreshes the header, since its tabs
                                    // already exist.
                                    if (!isPassante()) {
                                        agenda.setCodigoCheckin(codigoCheckin);
                                        proprietario = agenda.getNomeCliente();
                                        veiculo = agenda.getVeiculo();
                                        placaVeiculo = agenda.getPlacaVeiculo();
                                        carregarCheckin();
                                    } else {
                                        codigoAgendaManter = resposta.getCodigoAgendaManter();
                                        fillHeader();
                                    }

                                    // Skipped only for a scheduled check-in in demo mode, which
                                    // loads the categories in the CARREGAR_CHECKIN reply instead.
                                    // Every other case loads them now.
                                    if (!(PreferenceHelper.isViewDemo(this) && !isPassante())) {
                                        carregaListaCategoria();
                                    }

                                } else {

                                    // An existing check-in saved after the send popup was built
                                    // gets its PDF requested with the popup's options, a fixed
                                    // model string and the recipient list. The reply continues in
                                    // MANTER_PDF_CHECKIN.
                                    if (enviaDialog != null) {
                                        pdf = new PdfCheckin();
                                        pdf.setCodigoCheckin(Integer.toString(checkin.getCodigoCheckin()));
                                        pdf.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
                                        pdf.setEmail(popupEmail);
                                        pdf.setListaEmails(listaEmails);
                                        pdf.setSolicitacoes(popupSolicitacao);
                                        pdf.setFotos(popupFoto);
                                        pdf.setModelo("VW");

                                        manterPdfCheckin(checkin.getCodigoCheckin(), pdf);

                                        enviaDialog.dismiss();
                                    } else {
                                        checkinNovo = false;
                                    }

                                }

                            } else {
                                // This error code gets a dialog listing every server message, and
                                // OK closes the screen. Any other error goes to ErrorHandler.
                                if (resposta.getResposta().getErro() == 2035) {
                                    String mensagem = "";
                                    for (String msg : resposta.getResposta().getMensagens()) {
                                        mensagem += msg + "\n";
                                    }

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(checkinActivity);
                                    alertDialog.setTitle("Atenção");
                                    alertDialog.setMessage(mensagem);
                                    alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });

                                    alertDialog.show();
                                } else
                                    ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }
                        }
                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    break;

                // Reply to salvarVeiculo.
                case MANTER_DADOS_VEICULO:
                    try {
                        JSONObject json = new JSONObject(result);

                        ManterDadosVeiculoResposta resposta = new ManterDadosVeiculoResposta(json);

                        // On success, finish is called before the confirmation dialog is shown.
                        if (resposta.getResposta().isOk()) {

                            finish();

                            DialogHelper.showOkDialog(getFragmentManager(), "Confirmação!", "Dados alterados com sucesso.", null);

                        }
                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                // Reply carrying the checklist rules per category.
                case CARREGAR_REGRAS_ITENS_CHECKIN:
                    try {
                        CarregarRegrasItensCheckinResposta resposta;
                        // Demo mode builds the rules from string resources: six categories, where
                        // the second gets 28 items, the third 14 and the fourth 7.
                        if (PreferenceHelper.isViewDemo(context.getApplicationContext())) {
                            String preRespostaJson = context.getResources().getString(R.string.categorias);
                            JSONObject json = new JSONObject(preRespostaJson);
                            resposta = new CarregarRegrasItensCheckinResposta(json);

                            String categoria1 = context.getResources().getString(R.string.categoria1);
                            JSONObject json1 = new JSONObject(categoria1);
                            ItemRegraCheckin itemRegraCategoria_1 = new ItemRegraCheckin(json1);

                            String categoria2 = context.getResources().getString(R.string.categoria2);
                            JSONObject json2 = new JSONObject(categoria2);
                            ItemRegraCheckin itemRegraCategoria_2 = new ItemRegraCheckin(json2);

                            String categoria201 = context.getResources().getString(R.string.categoria2_item1);
                            JSONObject json201 = new JSONObject(categoria201);
                            ItemRegraCheckinItem itemRegraCategoria_2_1 = new ItemRegraCheckinItem(json201);

                            String categoria202 = context.getResources().getString(R.string.categoria2_item2);
                            JSONObject json202 = new JSONObject(categoria202);
                            ItemRegraCheckinItem itemRegraCategoria_2_2 = new ItemRegraCheckinItem(json202);

                            String categoria203 = context.getResources().getString(R.string.categoria2_item3);
                            JSONObject json203 = new JSONObject(categoria203);
                            ItemRegraCheckinItem itemRegraCategoria_2_3 = new ItemRegraCheckinItem(json203);

                            String categoria204 = context.getResources().getString(R.string.categoria2_item4);
                            JSONObject json204 = new JSONObject(categoria204);
                            ItemRegraCheckinItem itemRegraCategoria_2_4 = new ItemRegraCheckinItem(json204);

                            String categoria205 = context.getResources().getString(R.string.categoria2_item5);
                            JSONObject json205 = new JSONObject(categoria205);
                            ItemRegraCheckinItem itemRegraCategoria_2_5 = new ItemRegraCheckinItem(json205);

                            String categoria206 = context.getResources().getString(R.string.categoria2_item6);
                            JSONObject json206 = new JSONObject(categoria206);
                            ItemRegraCheckinItem itemRegraCategoria_2_6 = new ItemRegraCheckinItem(json206);

                            String categoria207 = context.getResources().getString(R.string.categoria2_item7);
                            JSONObject json207 = new JSONObject(categoria207);
                            ItemRegraCheckinItem itemRegraCategoria_2_7 = new ItemRegraCheckinItem(json207);

                            String categoria208 = context.getResources().getString(R.string.categoria2_item8);
                            JSONObject json208 = new JSONObject(categoria208);
                            ItemRegraCheckinItem itemRegraCategoria_2_8 = new ItemRegraCheckinItem(json208);

                            String categoria209 = context.getResources().getString(R.string.categoria2_item9);
                            JSONObject json209 = new JSONObject(categoria209);
                            ItemRegraCheckinItem itemRegraCategoria_2_9 = new ItemRegraCheckinItem(json209);

                            String categoria210 = context.getResources().getString(R.string.categoria2_item10);
                            JSONObject json210 = new JSONObject(categoria210);
                            ItemRegraCheckinItem itemRegraCategoria_2_10 = new ItemRegraCheckinItem(json210);

                            String categoria211 = context.getResources().getString(R.string.categoria2_item11);
                            JSONObject json211 = new JSONObject(categoria211);
                            ItemRegraCheckinItem itemRegraCategoria_2_11 = new ItemRegraCheckinItem(json211);

                            String categoria212 = context.getResources().getString(R.string.categoria2_item12);
                            JSONObject json212 = new JSONObject(categoria212);
                            ItemRegraCheckinItem itemRegraCategoria_2_12 = new ItemRegraCheckinItem(json212);

                            String categoria213 = context.getResources().getString(R.string.categoria2_item13);
                            JSONObject json213 = new JSONObject(categoria213);
                            ItemRegraCheckinItem itemRegraCategoria_2_13 = new ItemRegraCheckinItem(json213);

                            String categoria214 = context.getResources().getString(R.string.categoria2_item14);
                            JSONObject json214 = new JSONObject(categoria214);
                            ItemRegraCheckinItem itemRegraCategoria_2_14 = new ItemRegraCheckinItem(json214);

                            String categoria215 = context.getResources().getString(R.string.categoria2_item15);
                            JSONObject json215 = new JSONObject(categoria215);
                            ItemRegraCheckinItem itemRegraCategoria_2_15 = new ItemRegraCheckinItem(json215);

                            String categoria216 = context.getResources().getString(R.string.categoria2_item16);
                            JSONObject json216 = new JSONObject(categoria216);
                            ItemRegraCheckinItem itemRegraCategoria_2_16 = new ItemRegraCheckinItem(json216);

                            String categoria217 = context.getResources().getString(R.string.categoria2_item17);
                            JSONObject json217 = new JSONObject(categoria217);
                            ItemRegraCheckinItem itemRegraCategoria_2_17 = new ItemRegraCheckinItem(json217);

                            String categoria218 = context.getResources().getString(R.string.categoria2_item18);
                            JSONObject json218 = new JSONObject(categoria218);
                            ItemRegraCheckinItem itemRegraCategoria_2_18 = new ItemRegraCheckinItem(json218);

                            String categoria219 = context.getResources().getString(R.string.categoria2_item19);
                            JSONObject json219 = new JSONObject(categoria219);
                            ItemRegraCheckinItem itemRegraCategoria_2_19 = new ItemRegraCheckinItem(json219);

                            String categoria220 = context.getResources().getString(R.string.categoria2_item20);
                            JSONObject json220 = new JSONObject(categoria220);
                            ItemRegraCheckinItem itemRegraCategoria_2_20 = new ItemRegraCheckinItem(json220);

                            String categoria221 = context.getResources().getString(R.string.categoria2_item21);
                            JSONObject json221 = new JSONObject(categoria221);
                            ItemRegraCheckinItem itemRegraCategoria_2_21 = new ItemRegraCheckinItem(json221);

                            String categoria222 = context.getResources().getString(R.string.categoria2_item22);
                            JSONObject json222 = new JSONObject(categoria222);
                            ItemRegraCheckinItem itemRegraCategoria_2_22 = new ItemRegraCheckinItem(json222);

                            String categoria223 = context.getResources().getString(R.string.categoria2_item23);
                            JSONObject json223 = new JSONObject(categoria223);
                            ItemRegraCheckinItem itemRegraCategoria_2_23 = new ItemRegraCheckinItem(json223);

                            String categoria224 = context.getResources().getString(R.string.categoria2_item24);
                            JSONObject json224 = new JSONObject(categoria224);
                            ItemRegraCheckinItem itemRegraCategoria_2_24 = new ItemRegraCheckinItem(json224);

                            String categoria225 = context.getResources().getString(R.string.categoria2_item25);
                            JSONObject json225 = new JSONObject(categoria225);
                            ItemRegraCheckinItem itemRegraCategoria_2_25 = new ItemRegraCheckinItem(json225);

                            String categoria226 = context.getResources().getString(R.string.categoria2_item26);
                            JSONObject json226 = new JSONObject(categoria226);
                            ItemRegraCheckinItem itemRegraCategoria_2_26 = new ItemRegraCheckinItem(json226);

                            String categoria227 = context.getResources().getString(R.string.categoria2_item27);
                            JSONObject json227 = new JSONObject(categoria227);
                            ItemRegraCheckinItem itemRegraCategoria_2_27 = new ItemRegraCheckinItem(json227);

                            String categoria228 = context.getResources().getString(R.string.categoria2_item28);
                            JSONObject json228 = new JSONObject(categoria228);
                            ItemRegraCheckinItem itemRegraCategoria_2_28 = new ItemRegraCheckinItem(json228);

                            List<ItemRegraCheckinItem> lista2 = new ArrayList<>();
                            lista2.add(itemRegraCategoria_2_1);
                            lista2.add(itemRegraCategoria_2_2);
                            lista2.add(itemRegraCategoria_2_3);
                            lista2.add(itemRegraCategoria_2_4);
                            lista2.add(itemRegraCategoria_2_5);
                            lista2.add(itemRegraCategoria_2_6);
                            lista2.add(itemRegraCategoria_2_7);
                            lista2.add(itemRegraCategoria_2_8);
                            lista2.add(itemRegraCategoria_2_9);
                            lista2.add(itemRegraCategoria_2_10);
                            lista2.add(itemRegraCategoria_2_11);
                            lista2.add(itemRegraCategoria_2_12);
                            lista2.add(itemRegraCategoria_2_13);
                            lista2.add(itemRegraCategoria_2_14);
                            lista2.add(itemRegraCategoria_2_15);
                            lista2.add(itemRegraCategoria_2_16);
                            lista2.add(itemRegraCategoria_2_17);
                            lista2.add(itemRegraCategoria_2_18);
                            lista2.add(itemRegraCategoria_2_19);
                            lista2.add(itemRegraCategoria_2_20);
                            lista2.add(itemRegraCategoria_2_21);
                            lista2.add(itemRegraCategoria_2_22);
                            lista2.add(itemRegraCategoria_2_23);
                            lista2.add(itemRegraCategoria_2_24);
                            lista2.add(itemRegraCategoria_2_25);
                            lista2.add(itemRegraCategoria_2_26);
                            lista2.add(itemRegraCategoria_2_27);
                            lista2.add(itemRegraCategoria_2_28);

                            itemRegraCategoria_2.setItens(lista2);

                            String categoria3 = context.getResources().getString(R.string.categoria3);
                            JSONObject json3 = new JSONObject(categoria3);
                            ItemRegraCheckin itemRegraCategoria_3 = new ItemRegraCheckin(json3);

                            String categoria301 = context.getResources().getString(R.string.categoria3_item1);
                            JSONObject json301 = new JSONObject(categoria301);
                            ItemRegraCheckinItem itemRegraCategoria_3_1 = new ItemRegraCheckinItem(json301);

                            String categoria302 = context.getResources().getString(R.string.categoria3_item2);
                            JSONObject json302 = new JSONObject(categoria302);
                            ItemRegraCheckinItem itemRegraCategoria_3_2 = new ItemRegraCheckinItem(json302);

                            String categoria303 = context.getResources().getString(R.string.categoria3_item3);
                            JSONObject json303 = new JSONObject(categoria303);
                            ItemRegraCheckinItem itemRegraCategoria_3_3 = new ItemRegraCheckinItem(json303);

                            String categoria304 = context.getResources().getString(R.string.categoria3_item4);
                            JSONObject json304 = new JSONObject(categoria304);
                            ItemRegraCheckinItem itemRegraCategoria_3_4 = new ItemRegraCheckinItem(json304);

                            String categoria305 = context.getResources().getString(R.string.categoria3_item5);
                            JSONObject json305 = new JSONObject(categoria305);
                            ItemRegraCheckinItem itemRegraCategoria_3_5 = new ItemRegraCheckinItem(json305);

                            String categoria306 = context.getResources().getString(R.string.categoria3_item6);
                            JSONObject json306 = new JSONObject(categoria306);
                            ItemRegraCheckinItem itemRegraCategoria_3_6 = new ItemRegraCheckinItem(json306);

                            String categoria307 = context.getResources().getString(R.string.categoria3_item7);
                            JSONObject json307 = new JSONObject(categoria307);
                            ItemRegraCheckinItem itemRegraCategoria_3_7 = new ItemRegraCheckinItem(json307);

                            String categoria308 = context.getResources().getString(R.string.categoria3_item8);
                            JSONObject json308 = new JSONObject(categoria308);
                            ItemRegraCheckinItem itemRegraCategoria_3_8 = new ItemRegraCheckinItem(json308);

                            String categoria309 = context.getResources().getString(R.string.categoria3_item9);
                            JSONObject json309 = new JSONObject(categoria309);
                            ItemRegraCheckinItem itemRegraCategoria_3_9 = new ItemRegraCheckinItem(json309);

                            String categoria310 = context.getResources().getString(R.string.categoria3_item10);
                            JSONObject json310 = new JSONObject(categoria310);
                            ItemRegraCheckinItem itemRegraCategoria_3_10 = new ItemRegraCheckinItem(json310);

                            String categoria311 = context.getResources().getString(R.string.categoria3_item11);
                            JSONObject json311 = new JSONObject(categoria311);
                            ItemRegraCheckinItem itemRegraCategoria_3_11 = new ItemRegraCheckinItem(json311);

                            String categoria312 = context.getResources().getString(R.string.categoria3_item12);
                            JSONObject json312 = new JSONObject(categoria312);
                            ItemRegraCheckinItem itemRegraCategoria_3_12 = new ItemRegraCheckinItem(json312);

                            String categoria313 = context.getResources().getString(R.string.categoria3_item13);
                            JSONObject json313 = new JSONObject(categoria313);
                            ItemRegraCheckinItem itemRegraCategoria_3_13 = new ItemRegraCheckinItem(json313);

                            String categoria314 = context.getResources().getString(R.string.categoria3_item14);
                            JSONObject json314 = new JSONObject(categoria314);
                            ItemRegraCheckinItem itemRegraCategoria_3_14 = new ItemRegraCheckinItem(json314);

                            List<ItemRegraCheckinItem> lista3 = new ArrayList<>();
                            lista3.add(itemRegraCategoria_3_1);
                            lista3.add(itemRegraCategoria_3_2);
                            lista3.add(itemRegraCategoria_3_3);
                            lista3.add(itemRegraCategoria_3_4);
                            lista3.add(itemRegraCategoria_3_5);
                            lista3.add(itemRegraCategoria_3_6);
                            lista3.add(itemRegraCategoria_3_7);
                            lista3.add(itemRegraCategoria_3_8);
                            lista3.add(itemRegraCategoria_3_9);
                            lista3.add(itemRegraCategoria_3_10);
                            lista3.add(itemRegraCategoria_3_11);
                            lista3.add(itemRegraCategoria_3_12);
                            lista3.add(itemRegraCategoria_3_13);
                            lista3.add(itemRegraCategoria_3_14);

                            itemRegraCategoria_3.setItens(lista3);

                            String categoria4 = context.getResources().getString(R.string.categoria4);
                            JSONObject json4 = new JSONObject(categoria4);
                            ItemRegraCheckin itemRegraCategoria_4 = new ItemRegraCheckin(json4);

                            String categoria401 = context.getResources().getString(R.string.categoria4_item1);
                            JSONObject json401 = new JSONObject(categoria401);
                            ItemRegraCheckinItem itemRegraCategoria_4_1 = new ItemRegraCheckinItem(json401);

                            String categoria402 = context.getResources().getString(R.string.categoria4_item2);
                            JSONObject json402 = new JSONObject(categoria402);
                            ItemRegraCheckinItem itemRegraCategoria_4_2 = new ItemRegraCheckinItem(json402);

                            String categoria403 = context.getResources().getString(R.string.categoria4_item3);
                            JSONObject json403 = new JSONObject(categoria403);
                            ItemRegraCheckinItem itemRegraCategoria_4_3 = new ItemRegraCheckinItem(json403);

                            String categoria404 = context.getResources().getString(R.string.categoria4_item4);
                            JSONObject json404 = new JSONObject(categoria404);
                            ItemRegraCheckinItem itemRegraCategoria_4_4 = new ItemRegraCheckinItem(json404);

                            String categoria405 = context.getResources().getString(R.string.categoria4_item5);
                            JSONObject json405 = new JSONObject(categoria405);
                            ItemRegraCheckinItem itemRegraCategoria_4_5 = new ItemRegraCheckinItem(json405);

                            String categoria406 = context.getResources().getString(R.string.categoria4_item6);
                            JSONObject json406 = new JSONObject(categoria406);
                            ItemRegraCheckinItem itemRegraCategoria_4_6 = new ItemRegraCheckinItem(json406);

                            String categoria407 = context.getResources().getString(R.string.categoria4_item7);
                            JSONObject json407 = new JSONObject(categoria407);
                            ItemRegraCheckinItem itemRegraCategoria_4_7 = new ItemRegraCheckinItem(json407);

                            List<ItemRegraCheckinItem> lista4 = new ArrayList<>();
                            lista4.add(itemRegraCategoria_4_1);
                            lista4.add(itemRegraCategoria_4_2);
                            lista4.add(itemRegraCategoria_4_3);
                            lista4.add(itemRegraCategoria_4_4);
                            lista4.add(itemRegraCategoria_4_5);
                            lista4.add(itemRegraCategoria_4_6);
                            lista4.add(itemRegraCategoria_4_7);

                            itemRegraCategoria_4.setItens(lista4);

                            String categoria5 = context.getResources().getString(R.string.categoria5);
                            JSONObject json5 = new JSONObject(categoria5);
                            ItemRegraCheckin itemRegraCategoria_5 = new ItemRegraCheckin(json5);

                            String categoria6 = context.getResources().getString(R.string.categoria6);
                            JSONObject json6 = new JSONObject(categoria6);
                            ItemRegraCheckin itemRegraCategoria_6 = new ItemRegraCheckin(json6);

                            List<ItemRegraCheckin> lista = new ArrayList<>();

                            lista.add(itemRegraCategoria_1);
                            lista.add(itemRegraCategoria_2);
                            lista.add(itemRegraCategoria_3);
                            lista.add(itemRegraCategoria_4);
                            lista.add(itemRegraCategoria_5);
                            lista.add(itemRegraCategoria_6);
                            resposta.setItensRegraCheckin(lista);
                        } else {
                            JSONObject json = new JSONObject(result);
                            resposta = new CarregarRegrasItensCheckinResposta(json);
                        }

                        // The rule list is replaced in place, keeping the same list object that
                        // the observation lookups read.
                        if (resposta.getResposta().isOk()) {
                            itensRegraCheckin.clear();
                            itensRegraCheckin.addAll(resposta.getItensRegraCheckin());
                            // For each rule category that matches a checklist category by code,
                            // every item of that category receives the checklist evidences whose
                            // item code matches. hasEvidencia stops a photo from being added
                            // twice, since the loop repeats once per rule item. An item whose code
                            // matches a rule item takes that rule's wear flag.
                            for (ItemRegraCheckin itemRegraCheckin : resposta.getItensRegraCheckin()) {
                                for (ItemChecklistCategoria itemChecklistCategoria : itensChecklistCategorias) {
                                    if (itemChecklistCategoria.getCodigoCategoria() == itemRegraCheckin.getCategoria()) {
                                        for (ItemRegraCheckinItem itemRegraCheckinItem : itemRegraCheckin.getItens()) {
                                            for (ItemChecklistApollo itemChecklistApollo : itemChecklistCategoria.getItens()) {
                                                if (evidenciasChecklist != null && evidenciasChecklist.size() > 0) {
                                                    for (Evidencia evidencia : evidenciasChecklist) {
                                                        if (evidencia.getCodigoChecklist() == itemChecklistApollo.getCodigoItemChecklist() &&
                                                                !hasEvidencia(itemChecklistApollo, evidencia)) {
                                                            if (itemChecklistApollo.getEvidencias() != null)
                                                                itemChecklistApollo.getEvidencias().add(evidencia);
                                                            else {
                                                                List<Evidencia> evidencias = new ArrayList<>();
                                                                evidencias.add(evidencia);
                                                                itemChecklistApollo.setEvidencias(evidencias);
                                                            }
                                                        }
                                                    }
                                                }

                                                if (itemRegraCheckinItem.getCodigoItemChecklist() == itemChecklistApollo.getCodigoItemChecklist())
                                                    itemChecklistApollo.setItemDesgaste(itemRegraCheckinItem.isItemDesgaste());
                                            }
                                        }
                                    }
                                }
                            }

                            ((ChecklistFragment) this.fragmentChecklist).notifyAllListViews();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    // Runs whether or not the reply parsed: a check-in with no packages loaded
                    // fetches them now.
                    if ((pacotes == null || pacotes.isEmpty()) && !isCheckout) {
                        buscarPacotes();
                    }

                    // The chassis and sale date at this point become the baseline values.
                    chassiAntigo = chassiVeiculo;
                    dataVendaAntiga = dataVenda;
                    break;

                // Reply with the prism list for the prism picker.
                case BUSCAR_PRISMAS_CHECKIN:
                    try {
                        JSONObject json = new JSONObject(result);
                        BuscarPrismasResposta resposta = new BuscarPrismasResposta(json);

                        if (resposta.getResposta().isOk()) {
                            // The list is refilled in place, so the adapter bound to it sees the
                            // new prisms after notifyDataSetChanged.
                            prismas.clear();

                            for (Prisma prisma : resposta.getPrismas()) {
                                prismas.add(prisma);
                            }

                            this.prismasAdapter.notifyDataSetChanged();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }
                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    break;

                // Reply to carregarCheckin. It fills every edit field from the loaded check-in and
                // builds the header and tabs.
                case CARREGAR_CHECKIN:

                    try {
                        JSONObject json = new JSONObject(result);
                        CarregarCheckinResposta resposta = new CarregarCheckinResposta(json);

                        if (resposta.getResposta().isOk()) {
                            checkin = resposta.getCheckin();
                            codigoCheckin = checkin.getCodigoCheckin();
                            // A vehicle type of 0 in the loaded check-in is replaced by 1.
                            codigoTipoVeiculo = checkin.getCodigoTipoVeiculo() == 0 ? 1 : checkin.getCodigoTipoVeiculo();
                            proprietario = checkin.getProprietario();
                            veiculo = checkin.getVeiculo();
                            nivelCombustivel = checkin.getNivelCombustivel();
                            observacao = checkin.getObservacao();
                            quilometragem = checkin.getQuilometragem();
                            numeroPrisma = checkin.getNumeroPrisma();
                            corPrisma = checkin.getCorPrisma();
                            // The static list gets its own copy, so removing deleted requests
                            // below leaves the check-in's own list untouched.
                            solicitacoes = new ArrayList<>(checkin.getSolicitacoes());
                            evidencias = checkin.getEvidencias();
                            cliente = checkin.getCliente();
                            veiculoCliente = checkin.getVeiculoCliente();
                            codigoAgendaManter = checkin.getCodigoAgenda();
                            valorVeiculo = checkin.getValorVeiculo();

                            if (solicitacoes != null) {
                                for (int index = 0; index < solicitacoes.size(); index++) {
                                    if (solicitacoes.get(index).isExcluida()) {
                                        solicitacoesExcluidas.add(solicitacoes.get(index));
                                        solicitacoes.remove(index);
                                        // the next element moved into this position
                                        index--;
                                    }
                                }
                            }

                            // The appointment's start and end are built by adding the millisecond
                            // value of an hour Date to the millisecond value of the date. This
                            // gives the right instant only when the hour Dates count time of day
                            // from the epoch. For example, 10:30 would be 37 800 000 ms added to
                            // the date's value.
                            // A passante has no agenda, so its dates stay as loaded.
                            if (!isPassante()) {
                            long horaAgendaMili = agenda.getHoraAgenda().getTime();
                            long dataAgendaMili = agenda.getDataAgenda().getTime();
                            long horaFimAgendaMili = agenda.getHoraFimAgenda().getTime();

                            Date dataInicio = new Date(dataAgendaMili + horaAgendaMili);
                            Date dataFim = new Date(dataAgendaMili + horaFimAgendaMili);

                            checkin.setDtaInicio(dataInicio);
                            checkin.setDtaTermino(dataFim);
                            }

                            // The loaded chassis and sale date are copied into both their current
                            // and old fields, so each pair starts equal.
                            chassiVeiculo = checkin.getVeiculoCliente() != null ? checkin.getVeiculoCliente().getChassi() : null;
                            chassiAntigo = chassiVeiculo;

                            dataVenda = checkin.getVeiculoCliente() != null ? checkin.getVeiculoCliente().getDataVenda() : null;
                            dataVendaAntiga = dataVenda;

                            List<Evidencia> evidenciasChecklistAux;
                            // Both structures are rebuilt from the loaded categories. Worked case:
                            // item 12 appearing twice, with observations "3" and empty, maps to
                            // [3, 0].
                            evidenciasChecklist = new ArrayList<>();
                            solicitacoesExistentes = new HashMap<>();
                            for (ItemChecklistCategoria ares : checkin.getItensChecklistCategoria()) {
                                for (ItemChecklistApollo item : ares.getItens()) {
                                    List<Integer> listaAux = solicitacoesExistentes.get(item.getCodigoItemChecklist());
                                    if (listaAux == null) {
                                        listaAux = new ArrayList<>();
                                        // The observation of every loaded checklist item is read
                                        // as an integer, a null or empty one counting as 0. A
                                        // non-numeric observation throws NumberFormatException,
                                        // which the generic catch below reports, and the rest of
                                        // the load is abandoned.
                                        listaAux.add(item.getObservacao() == null || item.getObservacao().isEmpty() ? 0 : Integer.parseInt(item.getObservacao()));
                                        solicitacoesExistentes.put(item.getCodigoItemChecklist(), listaAux);
                                    }else {
                                        listaAux.add(item.getObservacao() == null || item.getObservacao().isEmpty() ? 0 : Integer.parseInt(item.getObservacao()));
                                        solicitacoesExistentes.put(item.getCodigoItemChecklist(), listaAux);
                                    }
                                    // Each evidence is stamped with its owning item's code. This
                                    // assumes every loaded item's evidence list is non-null.
                                    if (item.getEvidencias().size() > 0) {
                                        evidenciasChecklistAux = new ArrayList<>();
                                        evidenciasChecklistAux.addAll(item.getEvidencias());
                                        for(Evidencia evidencia:evidenciasChecklistAux)
                                            evidencia.setCodigoChecklist(item.getCodigoItemChecklist());
                                        evidenciasChecklist.addAll(evidenciasChecklistAux);
                                    }
                                }
                            }

                            // The consultor from the intent is replaced by one built from the
                            // check-in, marked available and active.
                            consultor = new Consultor();
                            consultor.setCodigoConsultor(checkin.getCodigoConsultor());
                            consultor.setNomeConsultor(checkin.getNomeConsultor());
                            consultor.setStatusConsultor(StatusUsuario.DISPONIVEL);
                            consultor.setAtivo(true);

                            // Runs only when the DMS preference equals the DMS_APOLLO key. The
                            // loaded marks are copied onto the master items in
                            // itensChecklistCategorias by category and item code. OK and repair
                            // are only raised, never cleared, and a missing observation becomes
                            // "0".
                            if (PreferenceHelper.getDevDms(context).equals(Set.DMS_APOLLO.key())) {
                                for (ItemChecklistCategoria categoria : checkin.getItensChecklistCategoria()) {
                                    for (ItemChecklistApollo item : categoria.getItens()) {
                                        for (ItemChecklistCategoria catChecklist : itensChecklistCategorias) {
                                            if (catChecklist.getCodigoCategoria() == categoria.getCodigoCategoria()) {
                                                for (ItemChecklistApollo itemChecklist : catChecklist.getItens()) {
                                                    if (itemChecklist.getCodigoItemChecklist() == item.getCodigoItemChecklist()) {
                                                        if (item.isOk()) {
                                                            itemChecklist.setOk(true);
                                                        }
                                                        if (item.isReparar()) {
                                                            itemChecklist.setReparar(true);
                                                        }
                                                        if (item.getObservacao() != null && !item.getObservacao().isEmpty()) {
                                                            itemChecklist.setObservacao(item.getObservacao());
                                                        } else {
                                                            itemChecklist.setObservacao("0");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            fillHeader();

                            buildTabs();

                            // Each request's valorTotal is parsed as a double, so "150.0" and
                            // "49.9" give 199.9. A non-numeric value throws into the generic catch
                            // below.
                            totalSolicitacoes = 0.0;
                            for (Solicitacao solicitacao : getSolicitacoes()) {
                                totalSolicitacoes += Double.parseDouble(solicitacao.getValorTotal());
                            }
                            tvTotalSolicitacoes.setText(TextFormatter.formatCurrency(totalSolicitacoes.toString()));

                            // Demo mode loads the OS categories here, since creation skipped them
                            // for scheduled check-ins.
                            if (PreferenceHelper.isViewDemo(this)) {
                                carregaListaCategoria();
                            }
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    } catch (Exception e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    break;
                // Reply to gerarOS.
                case GERAR_OS:
                    try {
                        JSONObject json = new JSONObject(result);
                        GeraOSResposta resposta = new GeraOSResposta(json);

                        if (resposta.getResposta().isOk()) {
                            // The OS number is kept for printing and linking. The
                            // vincularOSCheckin call after the dialog runs at once, before the
                            // user presses OK.
                            nroOs = resposta.getNroOS();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle("Sucesso!");
                            alertDialog.setMessage("Ordem de Serviço Nº " + resposta.getNroOS() + " gerada com sucesso.");
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("OK", (dialog, which) -> {
                                // OK builds the entry-note parameters from the filial's company
                                // and dealer, the OS number and the vehicle value, with the other
                                // fields null. It then starts the note request and the OS print
                                // together.
                                geraNotaEntradaVeiculoParametros = new GeraNotaEntradaVeiculoParametros(
                                        RENVITROMobile.getFilial().getEmpresa(),
                                        RENVITROMobile.getFilial().getRevenda(),
                                        resposta.getNroOS(),
                                        getValorVeiculo(),
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null
                                );
                                geraNotaEntradaVeiculo();
                                imprimeOS(nroOs, 0, false);
                            });
                            alertDialog.show();
                            vincularOSCheckin();
                        } else {
                            // On failure the first server message is shown, and OK resends the
                            // stored PDF request. That reply reaches the gerarOS branch again, so
                            // the OS request is retried and one more pending print is counted.
                            DialogHelper.showOkDialog(getFragmentManager(), "Erro!", resposta.getResposta().getMensagens().get(0), new BaseOnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    manterPdfCheckin(checkin.getCodigoCheckin(), pdf);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed GERAR_OS response is reported to the user.
                        ErrorHandler.handle(fragManager, e);
                        e.printStackTrace();
                    }
                    break;
                // Reply to imprimeOS, carrying the OS PDF path.
                case IMPRESSAO_OS:
                    try {
                        // The OS PDF is printed only when the check-in print box is checked or the
                        // check-out print flag is on, and the filial's bandeira is not the one
                        // compared here. Otherwise one pending print is dropped.
                        if ((cbPopupImprimir != null && cbPopupImprimir.isChecked() && !RENVITROMobile.getFilial().getBandeira().equals("AUDI")) || (popupImprimirCheckout && !RENVITROMobile.getFilial().getBandeira().equals("AUDI"))) {
                            JSONObject json = new JSONObject(result);
                            PdfOSResposta resposta = new PdfOSResposta(json);
                            String pdfUrl = resposta.getPdfUrl();
                            // The file is downloaded off the main thread and passed to imprimir
                            // once it arrives.
                            handlePdfImpressaoOS(pdfUrl, arquivo -> {
                                imprimir(arquivo, "pdf_" + nroOs);
                                return null;
                            });
                        } else
                            impressoesPendentes--;
                    } catch (JSONException | IOException e) {
                        ErrorHandler.handle(getFragmentManager(), e);
                    }
                    break;
            }
        } else if (success) {
            ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
        }
    }

    private void imprimir(final File pdfFile, String modelo){
    	
        // Demo mode opens a fixed PDF in a viewer and closes the screen instead of printing.
        if (PreferenceHelper.isViewDemo(this.context.getApplicationContext())) {
    		String fileName = Environment.getExternalStorageDirectory() + "/renvitro-mobile/pdf_relatório.pdf";
    		final Uri uri = Uri.fromFile(new File(fileName));

	        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
	        pdfIntent.setDataAndType(uri, "application/pdf");
	        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(pdfIntent);
	        finish();
    	} else {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (pdfFile != null) {
                    // The print job is named checkout_<number> for a check-out and pdf_<code> for
                    // a check-in.
                    final String nomeDocumento = isCheckout ? "checkout_" + getNumeroCheckout() : "pdf_" + checkin.getCodigoCheckin();
                    // The file is validated first, and only a valid file goes to the print
                    // service. The adapter's completion callback drops one pending print and
                    // closes the screen when none remain and no entry note is running.
                    PrintPDFUtil.validPdf(this, checkinRoot, pdfFile, (isSuccess, pdfFileValido) -> {
                            if (isSuccess) {
                                PrintPdfAdapter pda = new PrintPdfAdapter(pdfFile, nomeDocumento, () -> {
                                    impressoesPendentes--;
                                    if (impressoesPendentes <= 0 && !isExecutandoGeraNotaEntradaVeiculo) {
                                        CheckinActivity.this.finish();
                                    }
                                });
                                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                                printManager.print(getString(R.string.app_name) + " Document", pda, null);
                            } else {
                                Toast.makeText(CheckinActivity.this, "Problema com a validação do arquivo do PDF. Tente novamente.", Toast.LENGTH_LONG).show();
                            }
                            return null;
                        }
                    );
                } else {
                    Toast.makeText(this, "Arquivo para impressão não encontrado", Toast.LENGTH_LONG).show();
                }
            } else {
                // Printing needs API level 19. Older devices get a dialog whose button closes the
                // screen.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Impressão").setMessage("Dispositivo não suportado").setPositiveButton(android.R.string.yes, (paramDialogInterface, paramInt) -> {
                    finish();
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
    	}
    }

    private boolean ValidaCelularWhatsappCheckout() {
        boolean valido = true;

        // An empty field is accepted and leaves the stored number unchanged. Worked case: "(11)
        // 98888-5555" splits into "(11)" and "98888-5555", both long enough, giving "11988885555".
        // The area code is taken from characters 1 and 2, so the first part must start with "(".
        if (!etWhatsappCheckout.getText().toString().isEmpty()) {
            String[] partes = etWhatsappCheckout.getText().toString().split(" ");
            if(partes.length >= 2 &&
                    partes[0].replace("(", "").replace(")", "").length() >= 2 &&
                    partes[1].replace("-", "").length() >= 8) {

                celularWhatsappCheckout = partes[0].substring(1,3) + partes[1].replace("-","");
            } else {
                etWhatsappCheckout.setError("Celular inválido \nEx. válido: (00) 98888-5555");
                valido = false;
            }
        }

        return valido;
    }

    private void EnviaMsgWhatsAppCheckout() {
        // Requires cliente and a number stored by ValidaCelularWhatsappCheckout. The intent from
        // ExternalAppsUtils carries a greeting with the client's name.
        String mensagem = String.format("Olá %s segue os documentos referentes à sua ordem de serviço.", cliente.getNomeCliente());
        startActivity(ExternalAppsUtils.INSTANCE.enviaMsgWhatsapp(CheckinActivity.this, celularWhatsappCheckout, mensagem));
    }

    public boolean hasEvidencia(ItemChecklistApollo item, Evidencia evidencia) {
    	boolean has = false;
    	
    	// Evidences are matched by sequence number alone.
    	if (item.getEvidencias()!=null && item.getEvidencias().size() > 0) {
    		for (Evidencia ev : item.getEvidencias()) {
    			if (evidencia.getSequenciaEvidencia() == ev.getSequenciaEvidencia()) {
    				has = true;
    				break;
    			}
    		}
    	}
    	
    	return has;
    }
    
    private void manterPdfCheckin(int imagensAdicionadas, PdfCheckin pdfCheckin) {
    	
    	// Counts one pending print for each PDF request, before the connection is tested.
    	impressoesPendentes++;
    	
        try {
    		// Outside demo the request is sent only after a successful connection test; a failure
    		// shows a dialog and writes a log line. The reply reaches MANTER_PDF_CHECKIN.
    		if(!PreferenceHelper.isViewDemo(context) && !telnet.connectionTest(PreferenceHelper.getHost(this), Integer.parseInt(PreferenceHelper.getNetPort(this)))) {
    			DialogHelper
    			.showOkDialog(getFragmentManager(), "Atenção!", "Não foi possível salvar o PDF, favor verificar sua conexão com o servidor", null);
    			IOUtilities.logger(this, "Erro de conexão com o servidor - manterPDF");
    		} else {
    			enviarPdfTask = new PostTask(checkinActivity, listener, pdfCheckin.toJson().toString(), Service.Operation.MANTER_PDF_CHECKIN, "Enviando PDF...");
    			enviarPdfTask.execute();
    		}
		} catch (JSONException e1) {
			ErrorHandler.handle(getFragmentManager(), e1);
		}
    }

    
    private void salvarVeiculo(String modo) throws JSONException {
    	// Sends the edited vehicle in the given mode, with the current mileage copied onto it
    	// first, so veiculoCliente must be set. The reply reaches MANTER_DADOS_VEICULO, which
    	// closes the screen on success.
    	ManterDadosVeiculoChamada call = new ManterDadosVeiculoChamada();
    	call.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        call.setFilial(getRespostaLogin().getFilialPadrao());
        call.setModo(modo);
        this.veiculoCliente.setQuilometragem(this.quilometragem);
        call.setVeiculo(this.veiculoCliente);

    	PostTask pt = new PostTask(checkinActivity, listener, call.toJson().toString(), Service.Operation.MANTER_DADOS_VEICULO, "Salvando dados do veículo...");
    	pt.execute();
    }
    
    private void buildTabs() {
		ActionBar actionBar = getActionBar();
		// Each tab hides its fragment when left, and creates it on its first selection or shows it
		// afterwards. Every tab after Cliente first requires ClienteFragment.salvou.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
        if (!this.isCheckout) {
			actionBar.setTitle("Check-in de Oficina");
        } else {
        	actionBar.setTitle("Check-out de Oficina");
        }
		if (PreferenceHelper.isViewDemo(this.getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}
		/** Create Cliente Tab */
		ActionBar.Tab tabCliente = actionBar.newTab().setText("Cliente");
		actionBar.addTab(tabCliente.setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Leaving Cliente outside demo mode, once codigoAgendaManter is known and the
				// online filial has the bandeira tested here, checks the revision plan without a
				// progress dialog.
				if (!PreferenceHelper.isViewDemo(CheckinActivity.this)) {
					if(CheckinActivity.codigoAgendaManter != null){
						if(RENVITROMobile.FilialOnline.getBandeira().equals("VW")){
							verificaContratacaoPlanoRevisao(false);
						}
					}
				}

                //tenta salvar o cliente caso o usuário mude de aba sem que ele tenha sido salvo
                if (!isCheckout && !PreferenceHelper.isViewDemo(context) && null == checkin.getCliente()) {
                    String tipoCliente;
                    if (isPassante()) {
                        tipoCliente = "I";
                    } else {
                        tipoCliente = "A";
                    }

                    try {
                        ((ClienteFragment) fragmentCliente).salvarCliente(tipoCliente);
                    } catch (Exception e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                }

                flConteudoCheckin.setBackgroundResource(android.R.drawable.editbox_background);
				
				// check if the fragment is not null, as it could have been not yet instantiated
				if (fragmentCliente != null) {
					// hide the fragment, because another one is being shown
					mostrarEsconderCabecalho(true);
					ft.hide(fragmentCliente);
				}
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// The Cliente fragment receives the consultor code, check-in code and mode, so
				// consultor must be set by now.
				flConteudoCheckin.setBackgroundResource(0);
				
				// check if the fragment is already initialized
				if (fragmentCliente == null) {
					// if not, instantiate and add it to the activity
					Bundle bundle = new Bundle();
					bundle.putString("codigoConsultor", consultor.getCodigoConsultor());
					bundle.putInt("codigoCheckin", codigoCheckin);
					bundle.putBoolean("isCheckout", isCheckout);
					
					fragmentCliente = Fragment.instantiate(CheckinActivity.this,
							ClienteFragment.class.getName(), null);
					fragmentCliente.setArguments(bundle);
	                flConteudoCheckin.setBackgroundResource(0);
					
					ft.add(R.id.flConteudoCheckin, fragmentCliente, "checklist");
				} else {
					// if it exists, simply show it
					ft.show(fragmentCliente);
				}

                llLegendaItensSolicitacoes.setVisibility(View.GONE);
			}

			@Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
		
		/** Create Check List Tab */
		ActionBar.Tab tabCheckList = actionBar.newTab().setText(" Checklist");
		actionBar.addTab(tabCheckList.setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (fragmentChecklist != null) {
					mostrarEsconderCabecalho(true);
					ft.hide(fragmentChecklist);
				}
			}
			
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// ClienteFragment.salvou is a static flag that gates this tab and the later ones
				// until the client data has been saved.
				if(ClienteFragment.salvou){
					// A chassis is also required; without one, a dialog sends the user back to tab
					// 0.
					if (getChassiVeiculo()!=null && !getChassiVeiculo().isEmpty()){
					// check if the fragment is already initialized
					if (fragmentChecklist == null) {
						// if not, instantiate and add it to the activity
						Bundle bundle = new Bundle();
						bundle.putString("codigoConsultor", consultor.getCodigoConsultor());
						bundle.putParcelable("consultor", consultor);
						bundle.putBoolean("isCheckout", isCheckout);
						bundle.putBoolean("temCheckout", temCheckout);
						// quilometragem is unboxed here, so it must be non-null when this tab is
						// first opened.
						bundle.putInt("quilometragem", quilometragem);
						
						fragmentChecklist = Fragment.instantiate(CheckinActivity.this,
								ChecklistFragment.class.getName(), null);
						fragmentChecklist.setArguments(bundle);
						ft.add(R.id.flConteudoCheckin, fragmentChecklist, "checklist");
					} else {
						// if it exists, simply show it
						ft.show(fragmentChecklist);
					}
					llLegendaItensSolicitacoes.setVisibility(View.GONE);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(checkinActivity);
						alert.setTitle("Atenção");
						alert.setMessage("O chassi deve ser preenchido antes de deixar a aba de Cliente!");
						alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
									getActionBar().setSelectedNavigationItem(0);
							}
						});
						
						alert.show();
					}

                    llLegendaItensSolicitacoes.setVisibility(View.GONE);
                } else {
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para prosseguir é necessário salvar as infromações, clicando no botão 'Salvar'", null);
                }
			}
		
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));

        if(!isCheckout) {
            /** Create Solicitações Tab */
            ActionBar.Tab tabSolicitacoes = actionBar.newTab().setText(" Solicitações");
            actionBar.addTab(tabSolicitacoes.setTabListener(new ActionBar.TabListener() {
                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                    if (fragmentSolicitacoes != null) {
	                    ft.hide(fragmentSolicitacoes);
                    }
                }

                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	                if (ClienteFragment.salvou) {
		                // Requires the check-in's client and vehicle and a passing
		                // isQuilometragemOk. When client and vehicle exist but isQuilometragemOk
		                // fails, no dialog is shown and no fragment is created.
		                if (getCheckin() != null &&
				                    getCheckin().getCliente() != null &&
				                    getCheckin().getVeiculoCliente() != null &&
                                    isQuilometragemOk()) {
			                // check if the fragment is already initialized
			                if (fragmentSolicitacoes == null) {
				                // if not, instantiate and add it to the activity
				                fragmentSolicitacoes = Fragment.instantiate(CheckinActivity.this,
						                SolicitacoesFragment.class.getName(), null);
				                ft.add(R.id.flConteudoCheckin, fragmentSolicitacoes, "solicitacoes");
			                }
			                else {
				                // if it exists, simply show it
				                ft.show(fragmentSolicitacoes);
			                }
			                llLegendaItensSolicitacoes.setVisibility(View.VISIBLE);
		                } else if (getCheckin() == null || getCheckin().getCliente() == null || getCheckin().getVeiculoCliente() == null) {
			                AlertDialog.Builder alert = new AlertDialog.Builder(checkinActivity);
			                alert.setTitle("Atenção");
			                alert.setMessage("Os campos devem ser preenchidos e salvos antes de deixar a aba Cliente!");
			                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

				                @Override
				                public void onClick(DialogInterface dialog, int which) {
					                getActionBar().setSelectedNavigationItem(0);
				                }
			                });

			                alert.show();
		                }
	                } else {
		                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para prosseguir é necessário salvar as infromações, clicando no botão 'Salvar'", null);
	                }
                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }
            }));
        }
		
		/** Create Resumo Tab */
		ActionBar.Tab tabResumo = actionBar.newTab().setText("Resumo");
		actionBar.addTab(tabResumo.setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (fragmentResumo != null) {
					ft.hide(fragmentResumo);
				}
			}
		
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				if(ClienteFragment.salvou){
	                // For a check-in missing client, vehicle or mileage, the Checklist tab (index
	                // 1) is selected when only the mileage check fails; otherwise a dialog returns
	                // to Cliente. A check-out skips these checks.
	                if (!isCheckout && (getCheckin() == null || getCheckin().getCliente() == null || getCheckin().getVeiculoCliente() == null || !isQuilometragemOk())) {
	                    if (getCheckin() != null && getCheckin().getCliente() != null && getCheckin().getVeiculoCliente() != null) {
	                        if (!isQuilometragemOk()) {
	                            getActionBar().setSelectedNavigationItem(1);
                            }
                        } else {
		                    AlertDialog.Builder alert = new AlertDialog.Builder(checkinActivity);
		                    alert.setTitle("Atenção");
		                    alert.setMessage("Os campos devem ser preenchidos e salvos antes de deixar a aba Cliente!");
		                    alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
				                    getActionBar().setSelectedNavigationItem(0);
			                    }

		                    });

		                    alert.show();
	                    }
	                } else {
                        // The OS category list is reloaded every time Resumo opens, so the send
                        // popup gets current categories.
                        if (!isCheckout) {
                            carregaListaCategoria();
                        }
                        // check if the fragment is already initialized
		                if (fragmentResumo == null) {
                            if (!isCheckout) {
                                // if not, instantiate and add it to the activity
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isCheckout", isCheckout);

                                fragmentResumo = Fragment.instantiate(CheckinActivity.this,
                                        ResumoFragment.class.getName(), null);
                                fragmentResumo.setArguments(bundle);
                                ft.add(R.id.flConteudoCheckin, fragmentResumo, "resumo");
                            } else {
                                // A check-out creates its summary only after enviarCheckout
                                // passes. It fetches the OS number, saves the check-out when none
                                // exists yet, then adds the fragment. A failed check leaves
                                // fragmentResumo null, so the next selection validates again.
                                if (enviarCheckout()) {
                                    buscarOS();

                                    if(!temCheckout) {
                                        prepareCheckoutForSending();
                                    }

                                    // if not, instantiate and add it to the activity
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isCheckout", isCheckout);

                                    fragmentResumo = Fragment.instantiate(CheckinActivity.this,
                                            ResumoFragment.class.getName(), null);
                                    fragmentResumo.setArguments(bundle);
                                    ft.add(R.id.flConteudoCheckin, fragmentResumo, "resumo");
                                }
                            }
		                } else {
                            // if it exists, simply show it
                            ft.show(fragmentResumo);

			                ((ResumoFragment) fragmentResumo).onUpdateGrid();
                        }

		                llLegendaItensSolicitacoes.setVisibility(View.GONE);
	                }
				} else {
					DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para prosseguir é necessário salvar as infromações, clicando no botão 'Salvar'", null);
				}
			}
		
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

    private boolean validateEmailFormat(String email) {
        email = email.replace(" ", "");
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    //GERA OS
    private void gerarOS() throws JSONException {

        // Demo mode sends a call holding only an empty Filial.
        if (PreferenceHelper.isViewDemo(context)) {
            GeraOSChamada geraOSChamada = new GeraOSChamada();
            geraOSChamada.setFilial(new Filial());
            new PostTask(checkinActivity, listener, geraOSChamada.toJson().toString(),
                    Service.Operation.GERAR_OS).execute();
            return;
        }

        // The chosen spinner text is matched against each category description, and the last match
        // wins. With no match, the category sent is 0.
        int codigoCategoria = 0;

        for (CategoriaOS categoriaOS : categoriaOSList) {
            if (categoriaOS.getDesCategoria().equals(spCategoriaOS.getSelectedItem())) {
                codigoCategoria = categoriaOS.getCategoriaOS();
            }
        }

        GeraOSChamada geraOSChamada = new GeraOSChamada();
        // codigoAgendaManter must parse as an integer and nivelCombustivel must be set. The
        // conclusion date is today, formatted as dd/MM/yyyy. The reply reaches GERAR_OS.
        geraOSChamada.setContato(Integer.valueOf(codigoAgendaManter));
        geraOSChamada.setCategoria(codigoCategoria);
        geraOSChamada.setQuilometragem(this.getQuilometragem());
        geraOSChamada.setNroPrisma(numeroPrisma);
        geraOSChamada.setNivelCombustivel(nivelCombustivel.level());
        geraOSChamada.setCorPrisma(corPrisma);
        geraOSChamada.setDataHoraConclusao(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        geraOSChamada.setFilial(RENVITROMobile.FilialOnline);
        geraOSChamada.setValorVeiculo(this.getValorVeiculo());

        new PostTask(checkinActivity, listener, geraOSChamada.toJson().toString(),
                Service.Operation.GERAR_OS).execute();
    }

    private void imprimeOS(int nroOS, int nroAgenda, boolean isCheckout) {

        // OS 0 means there is nothing to print, so one pending print is dropped and no request is
        // sent.
        if (nroOS == 0) {
            impressoesPendentes--;
        }

        if (nroOS != 0) {

            // On a check-in, one more pending print is counted when the print box is checked;
            // cbPopupImprimir must exist.
            if (!isCheckout) {
                if (cbPopupImprimir.isChecked()) {
                    impressoesPendentes++;
                }
            }

            ImprimeOS impressaoOS = new ImprimeOS();

            impressaoOS.setFilial(RENVITROMobile.getFilial());
            impressaoOS.setCodUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
            impressaoOS.setNroOS(nroOS);
            impressaoOS.setNroAgenda(nroAgenda);
            impressaoOS.setEmail(popupEmail);

            if (!isCheckout) {
                if (cbPopupEmailCadastro.isChecked()) {
                    impressaoOS.setListaEmail(checkin.getCliente().getEmail() + ";" + etListaEmailsCheckin.getText());
                } else {
                    impressaoOS.setListaEmail((etListaEmailsCheckin.getText()
                            .toString()).replace(" ", ";"));
                }
            } else {
                impressaoOS.setListaEmail(etEmailCheckout.getText().toString());
            }

            try {

                // The reply reaches the IMPRESSAO_OS case.
                new PostTask(this, listener, impressaoOS.toJson().toString(),
                        Service.Operation.IMPRESSAO_OS).execute();

            } catch (JSONException e) {
                ErrorHandler.handle(getFragmentManager(), e);
                e.printStackTrace();
            }

        }

    }

    private void manterCheckin(String modo) throws JSONException {

        // Mode "I" is used when starting a check-in and "A" when sending from the popup; the mode
        // also picks the progress text. Before serializing, the Checkin is rebuilt from the fields
        // by the prepare method that matches the check-in kind.
        ManterCheckinChamada checkinChamada = new ManterCheckinChamada();
        checkinChamada.setFilial(respostaLogin.getFilialPadrao());
        checkinChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        checkinChamada.setModo(modo);

        if (!isPassante()) {
            prepareCheckinForSending();
            checkinChamada.setCheckin(checkin);
        } else {
            prepareCheckinPassanteForSending();
            checkinChamada.setCheckin(checkin);
        }

        try {
            // Outside demo the request is sent only after a successful connection test. Otherwise
            // a dialog and a log line report the failure and nothing is sent.
            if (!PreferenceHelper.isViewDemo(context) && !telnet.connectionTest(PreferenceHelper.getHost(this),
                    Integer.parseInt(PreferenceHelper.getNetPort(this)))) {

                DialogHelper.showOkDialog(this.getFragmentManager(), "Atenção!", "Não foi possível salvar o checkin, favor verificar sua conexão com o servidor", null);
                IOUtilities.logger(this, "Erro de conexão com o servidor - manterCheckinVW");

            } else {
                manterCheckinTask = new PostTask(checkinActivity,
                        listener,
                        checkinChamada.toJson().toString(),
                        Service.Operation.MANTER_CHECKIN,
                        "A".equals(modo) ? "Enviando o checkin..." : "Iniciando o checkin...");

                manterCheckinTask.execute();
            }
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void fillHeader() {

        // consultor must be set before the header is filled.
        tvConsultor.setText(consultor.getNomeConsultor());

        // A walk-in check-in hides the agenda fields. Before a Checkin exists it shows only the
        // check-in code. Afterwards the date and time are cut from getDataHora at characters 0 to
        // 9 and 11 to 15, so a value shaped "dd/MM/yyyy HH:mm:ss" shows "dd/MM/yyyy" and "HH:mm".
        // The model description fills in a missing vehicle name.
        if (isPassante() && !isCheckout) {
            findViewById(R.id.tvAgendaLabel).setVisibility(View.GONE);
            tvCodigoAgenda.setVisibility(View.GONE);

            //Caso o checkin seja novo não haverá um objeto em this.checkin
            if (this.checkin == null) {
                tvDataAgenda.setVisibility(View.GONE);
                tvHorarioAgenda.setVisibility(View.GONE);
                tvCodigoCheckin.setText(String.valueOf(codigoCheckin));
            } else {
                tvDataAgenda.setText(this.checkin.getDataHora() != null ? this.checkin.getDataHora()
                        .substring(0, 10) : "");
                tvHorarioAgenda.setText(this.checkin.getDataHora() != null ? this.checkin.getDataHora()
                        .substring(11, 16) : "");
                tvCodigoCheckin.setText(String.valueOf(this.checkin.getCodigoCheckin()));
                tvProprietario.setText(this.checkin.getProprietario());
                tvProprietario.setEnabled(true);

                if (this.checkin.getVeiculo() == null && this.checkin.getVeiculoCliente() != null) {
                    this.checkin.setVeiculo(this.checkin.getVeiculoCliente().getDescModelo());
                }

                tvVeiculo.setText(this.checkin.getVeiculo());
                tvPlacaCheckin.setText(this.checkin.getPlacaVeiculo());
                placaVeiculo = this.checkin.getPlacaVeiculo();
            }
        } else {
            // Scheduled check-ins and every check-out read the header from agenda, which must be
            // non-null here.
            tvCodigoAgenda.setText(agenda.getCodigoAgenda());
            tvDataAgenda.setText(agenda.getFormattedDataAgenda());
            tvHorarioAgenda.setText(agenda.getFormattedHoraAgenda());
            tvCodigoCheckin.setText(String.valueOf(agenda.getCodigoCheckin()));
            tvProprietario.setText(agenda.getNomeCliente());
            tvVeiculo.setText(agenda.getVeiculo());
            tvPlacaCheckin.setText(TextFormatter.formatPlaca(agenda.getPlacaVeiculo()));
        }
    }

    @Override
    public List<TipoVeiculo> getTiposVeiculos() {
        return tiposVeiculos;
    }

    @Override
    public List<ItemChecklist> getItensChecklist() {
        return itensChecklist;
    }

    @Override
    public List<ItemChecklistApollo> getItensChecklistApollo() {
        return itensChecklistApollo;
    }

    private void prepareCheckinForSending() {


        // Builds the Checkin for a scheduled check-in from the screen fields; agenda and consultor
        // must be set.
        if (checkin == null) {
            this.checkin = new Checkin();
        }

        checkin.setCodigoCheckin(codigoCheckin);
        checkin.setCodigoTipoVeiculo(codigoTipoVeiculo);
        checkin.setProprietario(proprietario);
        checkin.setVeiculo(veiculo);
        checkin.setPlacaVeiculo(this.placaVeiculo);
        checkin.setNivelCombustivel(this.nivelCombustivel);
        checkin.setObservacao(this.observacao);
        checkin.setQuilometragem(this.quilometragem);
        // A null prism number is sent as 0.
        checkin.setNumeroPrisma(numeroPrisma != null ? numeroPrisma : 0);
        checkin.setCorPrisma(corPrisma);
        checkin.setChassiManter(chassiVeiculo);
        checkin.setCliente(this.cliente);
        checkin.setVeiculoCliente(this.veiculoCliente);
        checkin.setCodigoConsultor(consultor.getCodigoConsultor());
        checkin.setCodigoAgenda(agenda.getCodigoAgenda());


        // Demo mode uses a fixed client code. Otherwise the agenda's client code is used, or the
        // edited client's code when the agenda has 0.
        if (PreferenceHelper.isViewDemo(context)) {
            checkin.setCodigoClienteManter(1526);
        } else {
            checkin.setCodigoClienteManter(agenda.getCodigoCliente() == 0 ? cliente.getCodigoCliente() : agenda.getCodigoCliente());
        }

        // A client with a code on the Checkin overrides the code chosen above. The start and end
        // are then rebuilt from the agenda with the same millisecond sum as the CARREGAR_CHECKIN
        // reply.
        if (checkin.getCliente() != null && checkin.getCliente().getCodigoCliente() != null) {
            checkin.setCodigoClienteManter(checkin.getCliente().getCodigoCliente());
            Date dataAgenda = new Date(agenda.getDataAgenda().getTime() + agenda.getHoraAgenda().getTime());
            Date dataFimAgenda = new Date(agenda.getDataAgenda().getTime() + agenda.getHoraFimAgenda().getTime());
            checkin.setDtaInicio(dataAgenda);
            checkin.setDtaTermino(dataFimAgenda);
        }

        // Deleted requests are sent with the rest without being added to the shared static list.
        if (solicitacoes != null) {

            // Active and deleted requests are gathered, and the check-in's own list (a loaded
            // check-in gave the static list a copy) is refilled with them.
            List<Solicitacao> sols = new ArrayList<>();
            sols.addAll(solicitacoes);
            sols.addAll(solicitacoesExcluidas);

            // retiraItensNaoCadastradosPPSo changes the Solicitacao objects themselves. The static
            // list holds the same objects, so the filtered items are gone from it too.
            for (Solicitacao solicitacao : sols) {
                retiraItensNaoCadastradosPPSo(solicitacao);
            }

            checkin.getSolicitacoes().clear();
            checkin.getSolicitacoes().addAll(sols);
        }

        // Only items with an observation other than "0", or marked OK or repair, are sent, and a
        // category with none of them is left out. Example: a category with one item marked OK and
        // two untouched items is sent with one item.
        List<ItemChecklistCategoria> categorias = new ArrayList<>();
        for (ItemChecklistCategoria categoria : this.itensChecklistCategorias) {
            List<ItemChecklistApollo> itens = new ArrayList<>();
            for (ItemChecklistApollo item : categoria.getItens()) {

                if ((item.getObservacao() != null && !item.getObservacao().equals("0")) || item.isOk() || item.isReparar()) {
                    itens.add(item);
                }
            }

            if (itens.size() > 0) {
                ItemChecklistCategoria categoriaCheckin = null;
                try {
                    // The category is copied through its JSON form, so the master checklist keeps
                    // all its items.
                    categoriaCheckin = new ItemChecklistCategoria(categoria.toJson());
                    categoriaCheckin.setItens(itens);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                } catch (Exception e) {
                    ErrorHandler.handle(fragManager, e);
                }

                categorias.add(categoriaCheckin);
            }
        }

        checkin.setItensChecklistCategoria(categorias);

        // The client and vehicle held by the Checkin are copied back into the fields, so both stay
        // in step.
        if (checkin.getCliente() != null) {
            cliente = checkin.getCliente();
        }

        if (checkin.getVeiculoCliente() != null) {
            veiculoCliente = checkin.getVeiculoCliente();
        }
    }

    private void prepareCheckinPassanteForSending() {


        // Walk-in version. It clears the Checkin's requests and categories first, keeps the
        // Checkin's vehicle when the field is null, and uses client code 0 when there is no
        // client.
        if (checkin == null) {
            this.checkin = new Checkin();
        }

        checkin.setCodigoCheckin(codigoCheckin);
        checkin.setCodigoTipoVeiculo(codigoTipoVeiculo);
        checkin.setProprietario(proprietario);
        checkin.setVeiculo(veiculo);
        checkin.setPlacaVeiculo(placaVeiculo);
        checkin.setNivelCombustivel(nivelCombustivel);
        checkin.setObservacao(observacao);
        checkin.setQuilometragem(quilometragem);
        checkin.setNumeroPrisma(numeroPrisma == null ? 0 : numeroPrisma);
        checkin.setCorPrisma(corPrisma);
        checkin.getSolicitacoes().clear();
        checkin.getItensChecklistCategoria().clear();
        checkin.setChassiManter(chassiVeiculo);
        checkin.setVeiculoCliente(veiculoCliente == null ? checkin.getVeiculoCliente() : veiculoCliente);
        checkin.setCodigoConsultor(consultor.getCodigoConsultor());
        checkin.setCodigoClienteManter(checkin.getCliente() != null ? checkin.getCliente().getCodigoCliente() : 0);

        // For a walk-in only an agenda with an empty code reaches this branch. The date and times
        // are formatted as text and parsed back, "dd/MM/yyyy" + " " + "HH:mm" + ":00", which keeps
        // the wall-clock hour and minute and sets the seconds to zero.
        if (checkin.getCliente() != null && checkin.getCliente().getCodigoCliente() != null && agenda != null) {
            checkin.setCodigoClienteManter(checkin.getCliente().getCodigoCliente());
            SimpleDateFormat dataFormatada = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
            SimpleDateFormat horaFormatada = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));

            String dataeHoraInicio = dataFormatada.format(agenda.getDataAgenda()) + " " + horaFormatada.format(agenda.getHoraAgenda()) + ":00";
            String dataeHoraTermino = dataFormatada.format(agenda.getDataAgenda()) + " " + horaFormatada.format(agenda.getHoraFimAgenda()) + ":00";

            Date dataAgenda = ParserHelper.parseDate(dataeHoraInicio, "dd/MM/yyyy HH:mm:ss");
            Date dataFimAgenda = ParserHelper.parseDate(dataeHoraTermino, "dd/MM/yyyy HH:mm:ss");

            checkin.setDtaInicio(dataAgenda);
            checkin.setDtaTermino(dataFimAgenda);
        }

        // Deleted requests are sent with the rest without being added to the shared static list.
        List<Solicitacao> solicitacoesEnvio = new ArrayList<>();
        if (solicitacoes != null) {
            solicitacoesEnvio.addAll(solicitacoes);
        }
        solicitacoesEnvio.addAll(solicitacoesExcluidas);

        // Only editable or deleted requests are added, and only when the static list is non-null.
        if (solicitacoes != null) {

            for (Solicitacao solicitacao : solicitacoesEnvio) {
                retiraItensNaoCadastradosPPSo(solicitacao);

                if (solicitacao.isEditavel() || solicitacao.isExcluida()) {
                    checkin.getSolicitacoes().add(solicitacao);
                }
            }
        }

        //Remove as categorias e itens de checklist que não possuem os "check boxs " (REPARAR / OK) selecionados e as observacoes

        List<ItemChecklistCategoria> itensChecklistCategorias = new ArrayList<>();

        for (ItemChecklistCategoria categoria : this.itensChecklistCategorias) {
            List<ItemChecklistApollo> itensChecklistApollo = new ArrayList<>();

            for (ItemChecklistApollo item : categoria.getItens()) {
                // Blank observations are set to "0" on the master items themselves, so afterwards
                // they read as "0" everywhere.
                if (item.getObservacao() == null || item.getObservacao().isEmpty()) {
                    item.setObservacao("0");
                }

                if ((item.getObservacao() != null && !item.getObservacao().equals("0")) || item.isOk() || item.isReparar()) {
                    itensChecklistApollo.add(item);
                }
            }
            if (itensChecklistApollo.size() > 0) {
                // The category is cloned through its JSON form, so only the copy that is sent
                // loses the unchecked items.
                try {
                    ItemChecklistCategoria categoriaCheckin = new ItemChecklistCategoria(categoria.toJson());
                    categoriaCheckin.setItens(itensChecklistApollo);
                    itensChecklistCategorias.add(categoriaCheckin);
                } catch (Exception e) {
                    ErrorHandler.handle(fragManager, e);
                }
            }
        }

        checkin.setItensChecklistCategoria(itensChecklistCategorias);

        if (checkin.getCliente() != null) {
            cliente = checkin.getCliente();
        }

        if (checkin.getVeiculoCliente() != null) {
            veiculoCliente = checkin.getVeiculoCliente();
        }

    }

    /**
     * Builds and shows the check-in send-options popup. Photos, requests, email, print and the
     * registered e-mail start enabled to match the checked backgrounds set below, and the email list
     * is reset on every open.
     */
    private void buildPopupParametrosEnvio() {

        popupFoto = true;
        popupSolicitacao = true;
        popupEmail = true;
        popupImprimir = true;
        popupEmailCadastro = true;
        listaEmails = new ArrayList<>();

        enviaDialog = new Dialog(this);
        enviaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enviaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        enviaDialog.setContentView(R.layout.checkin_checklist_parametros_envio_popup);
        enviaDialog.setCancelable(true);

        View viewSend = enviaDialog.findViewById(R.id.view_send_checklist);
        cbPopupFoto = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_foto);
        cbPopupSolicitacao = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_solicitacao);
        cbPopupEmail = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_email);
        tvEmailCadastro = (TextView) enviaDialog.findViewById(R.id.tv_email_cadastro);
        tvItensImpressao = (TextView) enviaDialog.findViewById(R.id.tv_itens_impressao);
        tvEmailConfig = (TextView) enviaDialog.findViewById(R.id.tv_config_email);
        tvOutros = (TextView) enviaDialog.findViewById(R.id.textView1);
        tvFotos = (TextView) enviaDialog.findViewById(R.id.tv_fotos);
        spCategoriaOS = (Spinner) enviaDialog.findViewById(R.id.spinner_os);
        rgGerarOs = (RadioGroup) enviaDialog.findViewById(R.id.rg_gerar_os);
        rbGerarOs = (RadioButton) enviaDialog.findViewById(R.id.rb_gerar_os);
        rbNaoGerarOs = (RadioButton) enviaDialog.findViewById(R.id.rb_nao_gerar_os);
        tvSolicitacoes = (TextView) enviaDialog.findViewById(R.id.tv_solicitacoes);
        cbPopupImprimir = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_imprimir);
        cbPopupEmailCadastro = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_email_cadastro);
        etListaEmailsCheckin = (EditText) enviaDialog.findViewById(R.id.et_lista_emails_checkin);

        cbPopupFoto.setBackgroundResource(R.drawable.check_vw);
        cbPopupSolicitacao.setBackgroundResource(R.drawable.check_vw);
        cbPopupEmail.setBackgroundResource(R.drawable.check_vw);
        cbPopupImprimir.setBackgroundResource(R.drawable.check_vw);
        cbPopupEmailCadastro.setBackgroundResource(R.drawable.check_vw);
        tvEmailCadastroPopup = (TextView) enviaDialog.findViewById(R.id.tv_checkin_checklist_email_cadastro);

        // When the client exists but has no e-mail, the registered-address row is hidden.
        if (checkin.getCliente() != null && checkin.getCliente().getEmail() == null) {
            cbPopupEmailCadastro.setVisibility(View.GONE);
            tvEmailCadastro.setVisibility(View.GONE);
            tvEmailCadastroPopup.setVisibility(View.GONE);
        }

        // popup ordem de serviço
        if (listCategoria != null && !listCategoria.isEmpty()) {
            enviaDialog.findViewById(R.id.textview_listaos_warning).setVisibility(View.GONE);
            spCategoriaOS.setEnabled(true);
            rgGerarOs.setEnabled(true);
            rbGerarOs.setEnabled(true);
            rbNaoGerarOs.setEnabled(true);
            rbGerarOs.setChecked(true);
            rbNaoGerarOs.setChecked(false);

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listCategoria);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCategoriaOS.setAdapter(spinnerArrayAdapter);

        } else {
            enviaDialog.findViewById(R.id.textview_listaos_warning).setVisibility(View.VISIBLE);
            spCategoriaOS.setEnabled(false);
            rgGerarOs.setEnabled(false);
            rbGerarOs.setEnabled(false);
            rbNaoGerarOs.setEnabled(false);
            rbGerarOs.setChecked(false);
            rbNaoGerarOs.setChecked(true);
        }

        // Shows the client's registered address or a placeholder.
        if (checkin != null && checkin.getCliente() != null && checkin.getCliente().getEmail() != null) {
            tvEmailCadastroPopup.setText(checkin.getCliente().getEmail());
        } else {
            tvEmailCadastroPopup.setText("Não Informado");
        }


        // Each handler below flips its flag and background instead of reading the box's checked
        // state.
        cbPopupFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupFoto) {
                    cbPopupFoto.setBackgroundResource(R.drawable.check_vw_disable);
                    popupFoto = false;
                } else {
                    cbPopupFoto.setBackgroundResource(R.drawable.check_vw);
                    popupFoto = true;
                }
            }
        });

        cbPopupSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupSolicitacao) {
                    cbPopupSolicitacao.setBackgroundResource(R.drawable.check_vw_disable);
                    popupSolicitacao = false;
                } else {
                    cbPopupSolicitacao.setBackgroundResource(R.drawable.check_vw);
                    popupSolicitacao = true;
                }
            }
        });

        // Turning e-mail off also greys out the address controls. In both directions switcherEmail
        // unchecks the registered-address option.
        cbPopupEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupEmail) {
                    cbPopupEmail.setBackgroundResource(R.drawable.check_vw_disable);
                    switcherEmail(false);
                    popupEmail = false;

                } else {
                    cbPopupEmail.setBackgroundResource(R.drawable.check_vw);
                    switcherEmail(true);
                    popupEmail = true;
                }
            }
        });

        // Turning printing off greys out the photo and request options. In both directions
        // switcherImpressao sets both of their flags to false.
        cbPopupImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupImprimir) {
                    cbPopupImprimir.setBackgroundResource(R.drawable.check_vw_disable);
                    switcherImpressao(false);
                    popupImprimir = false;
                } else {
                    cbPopupImprimir.setBackgroundResource(R.drawable.check_vw);
                    switcherImpressao(true);
                    popupImprimir = true;
                }
            }
        });

        cbPopupEmailCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupEmailCadastro) {
                    cbPopupEmailCadastro.setBackgroundResource(R.drawable.check_vw_disable);
                    popupEmailCadastro = false;
                } else {
                    cbPopupEmailCadastro.setBackgroundResource(R.drawable.check_vw);
                    popupEmailCadastro = true;
                }
            }
        });

        // The category spinner is enabled only while "generate" is checked.
        rgGerarOs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                spCategoriaOS.setEnabled(rbGerarOs.isChecked());
            }
        });


        viewSend.setOnClickListener(new View.OnClickListener() // IVIEW ENVIAR CLICK
        {
            @Override
            public void onClick(View v) {
                gerarOS = rbGerarOs.isChecked();

                if (!PreferenceHelper.isViewDemo(context)) {
                    if (popupEmail &&
                            ((getClienteCheckin().getEmail() != null && !getClienteCheckin().getEmail().isEmpty())
                                    || !etListaEmailsCheckin.getText().toString().isEmpty())) {
                        try {

                            listaEmails = new LinkedList<>();
                            if (!etListaEmailsCheckin.getText().toString().trim().isEmpty()) {
                                listaEmails.addAll(Arrays.asList(etListaEmailsCheckin.getText().toString().trim().split("[;|,]")));
                            }

                            if (cbPopupEmailCadastro.isChecked() && checkin.getCliente().getEmail() != null) {
                                listaEmails.add(checkin.getCliente().getEmail());
                            }

                            gerarOS = rbGerarOs.isChecked();
                            manterCheckin("A");

                        } catch (JSONException e1) {
                            ErrorHandler.handle(fragManager, e1);
                            e1.printStackTrace();
                        }

                    } else {
                        // E-mail on with no address only shows a warning. E-mail off sends at once
                        // and clears the deletion flag in preferences.
                        if (popupEmail) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CheckinActivity.this);
                            alertDialogBuilder.setTitle("Atenção");
                            alertDialogBuilder.setMessage("Se a opção de envio de email está marcada é necessário incluir um email ao cadastro ou informar um email no campo \"Outros\" antes de enviar.");
                            alertDialogBuilder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        } else
                            try {
                                manterCheckin("A");
                                PreferenceHelper.setExcluirCheckin(checkinActivity, false);
                            } catch (JSONException e) {
                                ErrorHandler.handle(fragManager, e);
                                e.printStackTrace();
                            }
                    }

                } else {
                    // Demo mode sends without checking any addresses.
                    try {
                        manterCheckin("A");
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                        e.printStackTrace();
                    }
                }
            }
        });

        enviaDialog.show();
    }

    private void buildPopupParametrosEnvioCheckout() {

        // Check-out version: only the e-mail and print flags, reset to true on each open.
        popupEmailCheckout = true;
        popupImprimirCheckout = true;
        listaEmails = new ArrayList<>();

        enviaCheckoutDialog = new Dialog(this);
        enviaCheckoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enviaCheckoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        enviaCheckoutDialog.setContentView(R.layout.checkout_checklist_parametros_envio_popup);
        enviaCheckoutDialog.setCancelable(true);

        View viewSend = enviaCheckoutDialog.findViewById(R.id.view_send_checkout);
        cbEnvioCheckoutEmail = (CheckBox) enviaCheckoutDialog.findViewById(R.id.cb_checkout_envio_popup_email);
        cbImprimirCheckout = (CheckBox) enviaCheckoutDialog.findViewById(R.id.cb_checkout_imprimir);
        etEmailCheckout = (EditText) enviaCheckoutDialog.findViewById(R.id.et_email_cliente_checkout);
        cbEnvioCheckoutWhatsapp = (CheckBox) enviaCheckoutDialog.findViewById(R.id.cb_checkout_envio_popup_whatsapp);
        etWhatsappCheckout = (EditText) enviaCheckoutDialog.findViewById(R.id.et_checkout_whatsapp);

        cbEnvioCheckoutEmail.setBackgroundResource(R.drawable.check_vw);
        cbImprimirCheckout.setBackgroundResource(R.drawable.check_vw);
        etWhatsappCheckout.addTextChangedListener(new PhoneTextWatcher(etWhatsappCheckout));
        // The phone field starts from the client's area code and mobile number. A result that is
        // empty or one or two zeros, such as "0" from "0" and "", is cleared. getdddCelular must
        // be non-null.
        String numeroCelular = cliente.getdddCelular().concat(cliente.getCelular()).replaceAll("^0{0,2}$", "");
        etWhatsappCheckout.setText(numeroCelular);

        cbEnvioCheckoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupEmailCheckout) {
                    cbEnvioCheckoutEmail.setBackgroundResource(R.drawable.check_vw_disable);
                    popupEmailCheckout = false;
                } else {
                    cbEnvioCheckoutEmail.setBackgroundResource(R.drawable.check_vw);
                    popupEmailCheckout = true;
                }
            }
        });

        cbImprimirCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupImprimirCheckout) {
                    cbImprimirCheckout.setBackgroundResource(R.drawable.check_vw_disable);
                    popupImprimirCheckout = false;
                } else {
                    cbImprimirCheckout.setBackgroundResource(R.drawable.check_vw);
                    popupImprimirCheckout = true;
                }
            }
        });

        // Unlike the other boxes, this background follows the box's own checked state.
        cbEnvioCheckoutWhatsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (cbEnvioCheckoutWhatsapp.isChecked()) {
                    cbEnvioCheckoutWhatsapp.setBackgroundResource(R.drawable.check_vw);

                } else {
                    cbEnvioCheckoutWhatsapp.setBackgroundResource(R.drawable.check_vw_disable);
                }

            }
        });


        viewSend.setOnClickListener(new View.OnClickListener() // IVIEW ENVIAR CLICK
        {
            @Override
            public void onClick(View v) {

                // A checked phone box with an invalid number keeps the popup open. Otherwise the
                // popup closes and the check-out PDF is requested with the filial's empresa and
                // revenda codes, the check-out number, and the e-mail or null when the field is
                // empty.
                if (cbEnvioCheckoutWhatsapp.isChecked() && !ValidaCelularWhatsappCheckout())
                    return;


                enviaCheckoutDialog.dismiss();
                geraPDFCheckout(new GeraPDFCheckoutParametros(Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()), Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()), codigoCheckout, etEmailCheckout.getText().toString().equals("") ? null : etEmailCheckout.getText().toString()));

            }
        });

        enviaCheckoutDialog.show();
    }

    public void switcherEmail(boolean val) {
        // Enables or disables every e-mail control with val. The registered-address box is always
        // unchecked and its flag cleared, with an unchecked look when enabled and a greyed look
        // when disabled.
        tvEmailCadastro.setEnabled(val);
        tvEmailConfig.setEnabled(val);
        tvEmailCadastroPopup.setEnabled(val);
        cbPopupEmailCadastro.setEnabled(val);
        cbPopupEmailCadastro.setBackgroundResource(val ? R.drawable.check_vw_disable : R.drawable.check_vw_full_disable);
        cbPopupEmailCadastro.setChecked(false);
        popupEmailCadastro = false;
        etListaEmailsCheckin.setEnabled(val);
        tvOutros.setEnabled(val);
    }

    public void switcherImpressao(boolean val) {
        // Same pattern for the print detail options: the photo and request flags are set to false
        // in both directions.
        cbPopupFoto.setEnabled(val);
        cbPopupFoto.setBackgroundResource(val ? R.drawable.check_vw_disable : R.drawable.check_vw_full_disable);
        popupFoto = false;
        cbPopupSolicitacao.setEnabled(val);
        cbPopupSolicitacao.setBackgroundResource(val ? R.drawable.check_vw_disable : R.drawable.check_vw_full_disable);
        popupSolicitacao = false;
        tvItensImpressao.setEnabled(val);
        tvFotos.setEnabled(val);
        tvSolicitacoes.setEnabled(val);
    }

    // maps the selector position to the fuel level code
    @Override
    public void onNivelCombustivelChanged(int nivelResId) {
        // Even positions give fromInt(position / 2) and odd positions give fromInt((position + 1)
        // / 2 + 4), so position 4 gives level 2 and position 5 gives level 7. Any other position
        // leaves the level unchanged.
        switch (nivelResId) {
            case 0:
                nivelCombustivel = NivelCombustivel.fromInt(0);
                break;
            case 1:
                nivelCombustivel = NivelCombustivel.fromInt(5);
                break;
            case 2:
                nivelCombustivel = NivelCombustivel.fromInt(1);
                break;
            case 3:
                nivelCombustivel = NivelCombustivel.fromInt(6);
                break;
            case 4:
                nivelCombustivel = NivelCombustivel.fromInt(2);
                break;
            case 5:
                nivelCombustivel = NivelCombustivel.fromInt(7);
                break;
            case 6:
                nivelCombustivel = NivelCombustivel.fromInt(3);
                break;
            case 7:
                nivelCombustivel = NivelCombustivel.fromInt(8);
                break;
            case 8:
                nivelCombustivel = NivelCombustivel.fromInt(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void setQuilometragemNova(Integer quilometragem) {
        // Keeps the previous mileage in quilometragemAntiga. The current value must be non-null,
        // since it is unboxed.
        quilometragemAntiga = this.quilometragem.intValue();
        this.quilometragem = quilometragem;
    }

    @Override
    public void onObservacaoChanged(String obsevacao) {
        observacao = obsevacao.trim();
    }

    @Override
    public void onQuilometragemChanged(Integer quilometragem) {
        this.quilometragem = quilometragem;
    }

    @Override
    public void onNumeroPrismaChanged(Integer numeroPrisma) {
        this.numeroPrisma = numeroPrisma;
    }

    @Override
    public void onCorPrismaChanged(String corPrisma) {
        this.corPrisma = corPrisma.trim();
    }

    @Override
    public List<Solicitacao> getSolicitacoes() {
        return solicitacoes;
    }

    @Override
    public void addSolicitacao(Solicitacao s) {
        // Creates the shared list if needed. A request whose checklist item code is already
        // present is ignored, so each item gets at most one request through this method.
        if (CheckinActivity.solicitacoes == null) {
            CheckinActivity.solicitacoes = new ArrayList<Solicitacao>();
        }

        for (Solicitacao itemSolicitacao : solicitacoes) {
            if (s.getCodigoItemChecklist() == itemSolicitacao.getCodigoItemChecklist()) {
                return;
            }
        }

        CheckinActivity.solicitacoes.add(s);
    }

    @Override
    public void removeSolicitacao(Integer codigoItemChecklist) {
        // Finds the last request with the given item code and removes it by index; nothing happens
        // when none matches.
        if (CheckinActivity.solicitacoes == null) {
            return;
        }

        int itemPos = -1;
        for (Solicitacao solicitacao : solicitacoes) {
            if (solicitacao.getCodigoItemChecklist() == codigoItemChecklist.intValue()) {
                itemPos = solicitacoes.indexOf(solicitacao);
            }
        }

        if (itemPos != -1) {
            CheckinActivity.solicitacoes.remove(itemPos);
        }
    }

    public void setSolicitacoes(List<Solicitacao> solicitacoes) {
        // Replaces the static list, so every instance sees the new one.
        CheckinActivity.solicitacoes = solicitacoes;
    }

    @Override
    public List<Evidencia> getEvidencias() {
        return evidencias;
    }

    @Override
    public List<Evidencia> getEvidenciasChecklist() {
        return evidenciasChecklist;
    }

    @Override
    public List<Evidencia> getEvidenciasGeral() {
        // Builds a new list: the signature first, then the general evidences, then the checklist
        // evidences that have a photo path, each flagged as checklist on the way. Two general
        // photos and three checklist photos, one without a path, give five entries.
        List<Evidencia> evidencias = new ArrayList<Evidencia>();
        evidencias.add(assinatura);

        if (this.evidencias != null) {
            evidencias.addAll(this.evidencias);
        }

        if (evidenciasChecklist != null) {
            for (Evidencia evidencia : evidenciasChecklist) {
                if (evidencia.getCaminhoFoto() != null) {
                    evidencia.setChecklist(true);
                    evidencias.add(evidencia);
                }
            }
        }

        return evidencias;
    }

    @Override
    public String getObservacao() {
        return observacao;
    }

    @Override
    public int getNivelCombustivel() {
        // Throws when no level is set; hasNivelCombustivel lets callers check first.
        return nivelCombustivel.level();
    }
    @Override
    public boolean hasNivelCombustivel(){
        return nivelCombustivel != null;
    }



    @Override
    public int getCodigoTipoVeiculo() {
        return codigoTipoVeiculo;
    }

    @Override
    public void onCodigoTipoVeiculoChanged(int codigoTipoVeiculo) {
        this.codigoTipoVeiculo = codigoTipoVeiculo;
    }

    @Override
    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    @Override
    public Integer getQuilometragem() {
        return quilometragem;
    }

    @Override
    public boolean getTemPlanoRevisaoContratado() {
        return temPlanoRevisaoContratado;
    }

    @Override
    public int getQuilometragemAntiga() {
        // Returns 0 while no previous mileage has been recorded.
        return quilometragemAntiga == null ? 0 : quilometragemAntiga;
    }

    @Override
    public Integer getNumeroPrisma() {
        return numeroPrisma;
    }

    @Override
    public String getCorPrisma() {
        return corPrisma;
    }

    @Override
    public String getChassiVeiculo() {
        return chassiVeiculo;
    }

    @Override
    public String getChassiAntigo() {
        return chassiAntigo;
    }

    @Override
    public String getCodigoAgendaManter() {
        return codigoAgendaManter;
    }

    public void setCodigoAgendaManter(String codigoAgendaManter) {
        CheckinActivity.codigoAgendaManter = codigoAgendaManter;
    }

    @Override
    public void mostrarEsconderCabecalho(boolean mostrar) {
        // Only switches between VISIBLE and GONE; a view in any other state is left alone.
        if (!mostrar && flCabecalhoCheckin.getVisibility() == View.VISIBLE) {
            flCabecalhoCheckin.setVisibility(View.GONE);
        } else if (mostrar && flCabecalhoCheckin.getVisibility() == View.GONE) {
            flCabecalhoCheckin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrismaAdapterChanged(ItensPrismaAdapter prismaAdapter) {
        this.prismasAdapter = prismaAdapter;
    }

    @Override
    public void onPrismasChanged(List<Prisma> prismas) {
        this.prismas = prismas;
    }

    @Override
    public String getCodigoAgenda() {
        // A walk-in returns "".
        if (agenda != null && agenda.getCodigoAgenda() != null) {
            return agenda.getCodigoAgenda();
        }
        return "";
    }

    @Override
    public Cliente getClienteCheckin() {
        // A check-out reads the client built from its loaded data. A check-in reads the Checkin's
        // client, or null before a Checkin exists. getVeiculoCliente below follows the same rule.
        if (this.isCheckout) {
            return this.cliente;
        } else {
            if (this.checkin != null) {
                return checkin.getCliente();
            }
            return null;
        }
    }

    @Override
    public VeiculoCheckin getVeiculoCliente() {
        if (this.isCheckout) {
            return this.veiculoCliente;
        } else {
            if (this.checkin != null) {
                return this.checkin.getVeiculoCliente();
            }
            return null;
        }
    }

    @Override
    public void setProprietario(String proprietario) {
        this.proprietario = proprietario;
    }

    @Override
    public void setPlacaVeiculo(String placaVeiculo) {
        this.placaVeiculo = placaVeiculo;
    }

    @Override
    public List<ItemChecklistCategoria> getItensChecklistCategoria() {
        return itensChecklistCategorias;

    }

    @Override
    public List<CampoChaveString> getListaCores() {
        return this.listaCores;
    }

    public void setListaCores(List<CampoChaveString> listaCores) {
        this.listaCores = listaCores;
    }

    @Override
    public List<CampoChaveString> getListaTiposCombustivel() {
        return this.listaTiposCombustivel;
    }

    public void setListaTiposCombustivel(List<CampoChaveString> listaTiposCombustivel) {
        this.listaTiposCombustivel = listaTiposCombustivel;
    }

    @Override
    public List<CampoChave> getListaObservacoesGeral() {
        // Rebuilds observacoesGeral with one entry per associated request of every rule item and
        // returns that same list. Requires itensRegraCheckin and observacoesGeral to be non-null.
        observacoesGeral.clear();
        for (ItemRegraCheckin regraCheckin : itensRegraCheckin) {
            for (ItemRegraCheckinItem item : regraCheckin.getItens()) {
                for (SolicitacaoAssociada solicitacaoAssociada : item.getSolicitacoesAssociadas()) {
                    observacoesGeral.add(new CampoChave(solicitacaoAssociada.getCodigoProblema(), solicitacaoAssociada.getDescricaoProblema()));
                }
            }
        }
        return observacoesGeral;
    }


    @Override
    public void setChassiVeiculo(String chassi) {
        this.chassiVeiculo = chassi;
    }

    @Override
    public void setChassiAntigo(String chassiAntigo) {
        this.chassiAntigo = chassiAntigo;
    }


    @Override
    public RespostaLogin getRespostaLogin() {
        return respostaLogin;
    }

    public void setRespostaLogin(RespostaLogin respostaLogin) {
        this.respostaLogin = respostaLogin;
    }


    public void enviarEmail(Uri uriAnexo, final PdfCheckin pdf) {
        // Builds the e-mail send intent: recipients from the PDF options (an empty list when
        // null), the attachment, and a body with the client's name, the check-in's end date and
        // time, the vehicle model and plate, the consultor name and the filial name. The Checkin
        // must have a client, a vehicle and an end date.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("vnd.android.cursor.dir/email");
        if (pdf.getListaEmails() == null) {
            pdf.setListaEmails(new ArrayList<String>());
        }
        String prevString;
        String[] to = new String[pdf.getListaEmails().size()];
        int i = 0;
        for (String mailItem : pdf.getListaEmails()) {
            to[i++] = mailItem;
        }
        sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uriAnexo);

        prevString = "Olá " + checkin.getCliente().getNomeCliente() + "\n\n";


        prevString += "No dia " +
                new SimpleDateFormat("dd/MM/yyyy").format(checkin.getDtaTermino()) +
                " às " + new SimpleDateFormat("HH:mm").format(checkin.getDtaTermino()) +
                " a concessionária Estrela Azul foi escolhida para realizar serviços no  veículo " +
                checkin.getVeiculoCliente().getDescModelo() + " – Placa: " + checkin.getVeiculoCliente().getPlaca() + ".\n\n";
        prevString += "Agradecemos sua preferência. O arquivo anexo reporta como recebemos o veículo";
        prevString += " e seus comentários com nosso Consultor Técnico.\n\n";
        prevString += "Grato por nos escolher.\n\n";
        prevString += checkin.getNomeConsultor() + "\n\n";

        sendIntent.putExtra(Intent.EXTRA_TEXT, prevString + RENVITROMobile.getFilial().getNomeFilial());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Veículo " + checkin.getVeiculoCliente().getDescModelo()
                + " - Placa: " + checkin.getVeiculoCliente().getPlaca() + " para serviços");
        // Uses request code 9, the value of ENVIAR_EMAIL_ACTIVITY.
        startActivityForResult(Intent.createChooser(sendIntent, "Escolha o programa para enviar relatório por e-mail."), 9);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 1) {
            File f = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/pdf" + checkin.getCodigoCheckin() + ".pdf");
            Uri uri = Uri.fromFile(f);
        }

        // Request code 1 with result 1 returns from a video screen. Its selected raw resource,
        // bateria_video by default, is passed to the video fragment, which must exist.
        if (requestCode == 1 && resultCode == 1) {
            int selectedVideo = data.getIntExtra("selectedVideo", R.raw.bateria_video);
            int videoPos = data.getIntExtra("videoPos", 0);
            boolean isPlaying = data.getBooleanExtra("isPlaying", false);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + selectedVideo);
            solicitacaoVideoFragment.setSelectedVideo(selectedVideo);

        }
    }

    @Override
    public void abrirPopupVideo(List<VideoMidia> urls) {
        // Shows the overlay. A video fragment that is already added is reattached; otherwise a new
        // one replaces the frame's content.
        flSolicitacaoPopupWrap = (FrameLayout) findViewById(R.id.fl_solicitacao_wrap);
        flSolicitacaoPopup = (FrameLayout) findViewById(R.id.fl_solicitacao_video);


        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        flSolicitacaoPopup.setVisibility(View.VISIBLE);
        flSolicitacaoPopupWrap.setVisibility(View.VISIBLE);

        if (solicitacaoVideoFragment != null && solicitacaoVideoFragment.isAdded()) {
            fragmentManager.beginTransaction().detach(solicitacaoVideoFragment).attach(solicitacaoVideoFragment).commit();
        } else {
            solicitacaoVideoFragment = new SolicitacaoVideoFragment(urls, this);
            fragmentTransaction.replace(R.id.fl_solicitacao_video, solicitacaoVideoFragment);
            fragmentTransaction.addToBackStack(null);
            getFragmentManager().popBackStack();
            fragmentTransaction.commit();
        }

        // Tapping outside the inner frame closes the popup.
        flSolicitacaoPopupWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fecharPopupVideo();
            }
        });

        flSolicitacaoPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes the click so it does not reach the wrapper and close the popup
            }
        });
    }


    @Override
    public void abrirPopupMidia(PacoteMidias pacoteMidias) {
        // Same flow as abrirPopupVideo, for the media pager fragment.
        flSolicitacaoPopupWrap = (FrameLayout) findViewById(R.id.fl_solicitacao_wrap);
        flSolicitacaoPopup = (FrameLayout) findViewById(R.id.fl_solicitacao_video);


        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        flSolicitacaoPopup.setVisibility(View.VISIBLE);
        flSolicitacaoPopupWrap.setVisibility(View.VISIBLE);

        if (solicitacaoMidiaFragment != null && solicitacaoMidiaFragment.isAdded()) {
            fragmentManager.beginTransaction().detach(solicitacaoMidiaFragment).attach(solicitacaoMidiaFragment).commit();
        } else {
            solicitacaoMidiaFragment = new SolicitacaoMidiaPagerFragment(pacoteMidias);
            fragmentTransaction.replace(R.id.fl_solicitacao_video, solicitacaoMidiaFragment);
            fragmentTransaction.addToBackStack(null);
            getFragmentManager().popBackStack();
            fragmentTransaction.commit();
        }

        flSolicitacaoPopupWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fecharPopupMidia();
            }
        });

        flSolicitacaoPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes the click so it does not reach the wrapper and close the popup
            }
        });
    }

    public void fecharPopupVideo() {
        // Needs a popup to have been opened first, since the transaction, manager and frames are
        // set there. The fragment is detached in a new transaction and both frames are hidden.
        fragmentTransaction.remove(solicitacaoVideoFragment);
        fragmentManager.beginTransaction().detach(solicitacaoVideoFragment).commit();
        flSolicitacaoPopupWrap.setVisibility(View.GONE);
        flSolicitacaoPopup.setVisibility(View.GONE);
    }

    public void fecharPopupMidia() {
        // Same steps for the media fragment.
        fragmentTransaction.remove(solicitacaoMidiaFragment);
        fragmentManager.beginTransaction().detach(solicitacaoMidiaFragment).commit();
        flSolicitacaoPopupWrap.setVisibility(View.GONE);
        flSolicitacaoPopup.setVisibility(View.GONE);
    }

    @Override
    public List<MotivoExclusao> getMotivosExclusao() {
        return this.motivosExclusao;
    }

    @Override
    public void excluirSolicitacao(Solicitacao solicitacao, MotivoExclusao motivo) {
        // Marks the request deleted. A blank reason code becomes "0" on the reason itself before
        // parsing, and the deletion date is the current time as formatted by TextFormatter.
        solicitacao.setExcluida(true);
        if (motivo.getCodigo() == null || motivo.getCodigo().isEmpty()) {
            motivo.setCodigo("0");
        }
        solicitacao.setCodigoExclusao(Integer.parseInt(motivo.getCodigo()));
        solicitacao.setDescricaoExclusao(motivo.getDescricao());
        Date date = Calendar.getInstance().getTime();
        String dateString = TextFormatter.formatDate(date);
        solicitacao.setDataExclusao(dateString);

        // Status is "P" only when both prospect numbers are present and exactly "0". "0" and "0"
        // give "P"; "15" and "3", or any blank number, give "A".
        if(StringUtils.isNotBlank(solicitacao.getNroCheckinProspect())&&solicitacao.getNroCheckinProspect().equalsIgnoreCase("0")&&
                StringUtils.isNotBlank(solicitacao.getNroSolicitacaoProspect())&&solicitacao.getNroSolicitacaoProspect().equalsIgnoreCase("0")){
            solicitacao.setStatus("P");
        }else{
            solicitacao.setStatus("A");
        }

        // Prospection time and value come from the static dataProspeecao of SolicitacoesFragment,
        // which must be set.
        solicitacao.setTipoProspeccao(SolicitacoesFragment.dataProspeecao.getTempo());
        solicitacao.setDiasProspeccao(SolicitacoesFragment.dataProspeecao.getValor());

        // Adding it to solicitacoesExcluidas lets both prepare methods send it. Every checklist
        // item with the same code is marked as having had its request deleted.
        solicitacoesExcluidas.add(solicitacao);

        for (ItemChecklistCategoria categoria : itensChecklistCategorias) {
            for (ItemChecklistApollo item : categoria.getItens()) {
                if (item.getCodigoItemChecklist() == solicitacao.getCodigoItemChecklist()) {
                    item.setExcluiuSolicitacao(true);
                }
            }
        }
    }

    @Override
    public boolean isItemChecklistApolloMarcado() {
        // Returns true at the first item marked OK or repair in any category.
        for (ItemChecklistCategoria categoria : itensChecklistCategorias) {
            for (ItemChecklistApollo item : categoria.getItens()) {
                if (item.isOk() || item.isReparar()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public List<Pacote> getPacotes() {
        return pacotes;
    }

    @Override
    public void setEvidencias(List<Evidencia> evidencias) {
        this.evidencias = evidencias;
    }

    @Override
    public void setCheckin(Checkin checkin) {
        this.checkin = checkin;
    }

    @Override
    public void setEvidenciasChecklist(List<Evidencia> evidenciasChecklist) {
        this.evidenciasChecklist = evidenciasChecklist;
    }

    @Override
    public void callEnviarCheckin() {
        // A check-out goes straight to its popup, since its validation ran when Resumo was opened.
        // A check-in validates first.
        if (isCheckout) {
            buildPopupParametrosEnvioCheckout();
        } else {
            enviarCheckin();
        }

    }


    @Override
    public List<ImagemSketch> getImagensSketch() {
        return imagensSketch;
    }


    public void hideEmptySolicitacoes() {
        // Does nothing until the Solicitações tab has created its fragment.
        if (fragmentSolicitacoes != null) {
            ((SolicitacoesFragment) fragmentSolicitacoes).hideEmptySolicitacoes();
        }
    }

    public void showEmptySolicitacoes() {
        if (fragmentSolicitacoes != null) {
            ((SolicitacoesFragment) fragmentSolicitacoes).showEmptySolicitacoes();
        }
    }

    @Override
    public void removerEvidenciaChecklist(EvidenciaMultipart evidenciaMultipart) {

        // Removes the evidence with the same sequence from the matching item and from
        // evidenciasChecklist, then redraws the checklist; fragmentChecklist must exist.
        for (ItemChecklistApollo item: itensChecklistApollo) {
            if (item.getCodigoItemChecklist() == evidenciaMultipart.getCodigoItemChecklist()) {
                for (int i = 0; i < item.getEvidencias().size(); i++) {
                    if (((Evidencia) item.getEvidencias().get(i)).getSequenciaEvidencia() == evidenciaMultipart.getSequenciaEvidencia()) {
                        item.getEvidencias().remove(i);
                    }
                }
            }
        }
        //REMOVE NA EVIDENCIA CHECKLIST ENVIADA A ACTIVITY
        for(int i=0 ;i<evidenciasChecklist.size();i++){
            if(evidenciasChecklist.get(i).getSequenciaEvidencia()==evidenciaMultipart.getSequenciaEvidencia()){
                evidenciasChecklist.remove(i);
            }
        }
        ((ChecklistFragment) fragmentChecklist).notifyAllListViews();
    }

    @Override
    public void notifySolicitacoes() {
        if (fragmentSolicitacoes != null)
            ((SolicitacoesFragment) fragmentSolicitacoes).notifyLista();
    }

    @Override
    public List<ItemRegraCheckin> getItensRegraCheckin() {

        return itensRegraCheckin;
    }

    // Retorna true quando falta algum dado do cabeçalho
    @Override
    public boolean atualizaDadosCabecalho(String nome, String modelo, String placa) {
        // A blank name keeps the current text, a blank model clears it, and a blank plate shows
        // "S/P".
        if (nome != null && !nome.isEmpty())
            tvProprietario.setText(nome);

        else
            tvProprietario.setText(tvProprietario.getText().toString());

        if (modelo != null && !modelo.isEmpty())
            tvVeiculo.setText(modelo);

        else
            tvVeiculo.setText("");

        if (placa != null && !placa.isEmpty()) {

            String placaFormatada = formataPlaca(placa);

            tvPlacaCheckin.setText(placaFormatada);
        } else
            tvPlacaCheckin.setText("S/P");

        // In demo mode a code of "0" is replaced by a random number from 1 to 999, since
        // (int)(random * 999 + 1) spans that range.
        if (tvCodigoCheckin.getText().toString().equals("0")
                && PreferenceHelper.isViewDemo(context))
            tvCodigoCheckin.setText(""
                    + (int) ((Math.random() * 999) + 1));

        // Example: a name and plate with a blank model return true, meaning part of the header is
        // missing.
        return (modelo == null || modelo.isEmpty())
                || (placa == null || placa.isEmpty())
                || (nome == null || nome.isEmpty());
    }


    public String formataPlaca(String placa){

        // Seven-character plates get a dash after the third character, so "ABC1234" becomes
        // "ABC-1234". Other lengths are returned unchanged.
        if (placa.length() == 7) {
            String parte = placa.substring(3);
            placa = placa.replace(parte, "");
            placa += "-" + parte;
        }

        return placa;
    }

    @Override
    public List<CampoChaveString> getListaVias() {
        return tiposVia;
    }

    @Override
    public String getCodigoUsuario() {
        return respostaLogin.getUsuario().getCodigoUsuario();
    }

    private void buscarPacotes() {
        // Uses the model code stored at startup by armazenarDadosModeloVeiculo, together with the
        // current chassis and mileage.
        String codigoModeloVeiculo = PreferenceHelper
                .getCodigoModeloVeiculo(context);
        BuscarItemSolicitacaoChamada chamada = new BuscarItemSolicitacaoChamada();
        chamada.setFilial(RENVITROMobile.getFilial());
        chamada.setDescricao("");
        chamada.setCodigoModeloVeiculo(codigoModeloVeiculo);
        chamada.setBuscaPpso(respostaLogin.getFilialPadrao().isPPSoHabilitado());
        chamada.setChassi(chassiVeiculo);
        chamada.setCodigoUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
        // The service description comes from the requests: none gives "", one gives its own
        // description, and two or more give the second to last, so three requests use index 1.
        // Demo mode always sends "".
        if(PreferenceHelper.isViewDemo(getApplicationContext())){
            chamada.setDescricaoServico("");
        }
        else if(solicitacoes.size() == 0)
            chamada.setDescricaoServico("");
        else if(solicitacoes.size() > 1){
            chamada.setDescricaoServico(solicitacoes.get(solicitacoes.size() - 2).getDescricaoSolicitacao());
        }else{
            chamada.setDescricaoServico(solicitacoes.get(solicitacoes.size() - 1).getDescricaoSolicitacao());
        }
        chamada.setKilometragem(quilometragem);
        // A walk-in sends codigoAgendaManter and a scheduled check-in the agenda's code. The reply
        // reaches BUSCAR_PACOTES_CHECKIN.
        if (isPassante()) {
            chamada.setCodigoAgenda(codigoAgendaManter);
        }
        else {
            chamada.setCodigoAgenda(agenda.getCodigoAgenda());
        }

        try {
            buscarPacotesTask = new PostTask(checkinActivity, listener, chamada.toJson().toString(),
                    Service.Operation.BUSCAR_PACOTES_CHECKIN, "Buscando pacotes...");
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        buscarPacotesTask.execute();
    }

    @Override
    public List<CampoChave> getListaObservacoes(final Evidencia evidencia) {
        // Starts with a "Selecione" entry keyed 0, then walks from the evidence's item to the rule
        // category with that item's category code, then to the rule item with the same item code,
        // adding each associated problem. Two associated problems give three entries.
        List<CampoChave> listaObservacoes = new ArrayList<>();
        listaObservacoes.add(new CampoChave(0, "Selecione"));
        for (ItemChecklistApollo item: itensChecklistApollo) {
            if (item.getCodigoItemChecklist() != evidencia.getCodigoChecklist())
                continue;

            for (ItemRegraCheckin categoria: itensRegraCheckin) {
                if (categoria.getCategoria() != item.getCodigoCategoria())
                    continue;

                for (ItemRegraCheckinItem atrelado: categoria.getItens()) {
                    if (atrelado.getCodigoItemChecklist() != item.getCodigoItemChecklist())
                        continue;

                    for (SolicitacaoAssociada solicitacao: atrelado.getSolicitacoesAssociadas()) {
                        listaObservacoes.add(new CampoChave(solicitacao.getCodigoProblema(), solicitacao.getDescricaoProblema()));
                    }
                }

            }
        }
        return listaObservacoes;
    }

    @Override
    public void setClienteCheckin(Cliente cliente) {
        // checkin must exist; the client is stored both on it and in the field.
        checkin.setCliente(cliente);
        this.cliente = cliente;
    }

    @Override
    public void setAssinatura(Evidencia assinatura) {
        this.assinatura = assinatura;
    }

    @Override
    public List<TipoServico> getTiposServicos() {
        return tiposServicos;
    }

    @Override
    public void alertaProspeccao(boolean bool, int idItemCheckList) {
        //Array usado apenas por conta do alerta de prospecção, no momento que a pessoa clicar na lista
        final List<MobCheckinSolicitacoes> solicitacoesList = new ArrayList<>();
        Dialog alertaProspeccao = new Dialog(CheckinActivity.this);
        alertaProspeccao.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertaProspeccao.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertaProspeccao.setContentView(R.layout.alerta_prospeccao);

        // With bool true the popup lists the alert requests for the given checklist item. With
        // false it lists those not tied to an item (code 0) whose status is not "P".
        if(bool){
            for(MobCheckinSolicitacoes solicitacoes : alertaCheckin.getListMobCheckinSolicitacoes()){
                if(solicitacoes.getIdItemCheck() == idItemCheckList){
                    solicitacoesList.add(solicitacoes);
                }
            }
        }else {
            for (MobCheckinSolicitacoes solicitacoes : alertaCheckin.getListMobCheckinSolicitacoes()) {
                if (!solicitacoes.getStatus().equals("P") && solicitacoes.getIdItemCheck() == 0) {
                    solicitacoesList.add(solicitacoes);
                }
            }
        }

        alertaSolicitacaoAdapter = new AlertaProspeccaoSolicitacoesAdapter(CheckinActivity.this,solicitacoesList);

        lvSolicitacoes = (ListView) alertaProspeccao.findViewById(R.id.lv_solicitacoes_prospect);
        lvServicos = (ListView) alertaProspeccao.findViewById(R.id.lv_servicos_prospect);
        lvPecas = (ListView) alertaProspeccao.findViewById(R.id.lv_pecas_prospect);
        btIncluiSolicitacoes = (Button) alertaProspeccao.findViewById(R.id.bt_inclui_solicitacoes);

        lvPecas.setAdapter(null);
        lvServicos.setAdapter(null);
        lvSolicitacoes.setAdapter(null);

        lvSolicitacoes.setAdapter(alertaSolicitacaoAdapter);

        lvSolicitacoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a request shows its services and parts.
                servicoAdapter = new AlertaProspeccaoServicoAdapter(CheckinActivity.this, solicitacoesList.get(position).getListServicos());
                pecaAdapter = new AlertaProspeccaoPecaAdapter(CheckinActivity.this, solicitacoesList.get(position).getListPecas());

                lvServicos.setAdapter(servicoAdapter);
                lvPecas.setAdapter(pecaAdapter);
            }
        });

        btIncluiSolicitacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //insiro as solicitacoes que estão marcadas para inserir e add ao array de solicitações
                if(!(alertaCheckin.getListMobCheckinSolicitacoes().size() <= 0)){
                    // Walks the whole alert list, not only the rows shown, and converts every
                    // entry marked included but not yet added.
                    for(MobCheckinSolicitacoes solicitacoes : alertaCheckin.getListMobCheckinSolicitacoes()){

                        if(solicitacoes.isIncluida() && !solicitacoes.isAdicionada()){

                            // a solicitação só será adicionada, se ela contiver a flag sem que o usuário tenha pressionado
                            // o botão novamente
                            solicitacoes.setStatus("A");

                            // Parts become "PCA" items and services "SRV" items. Each total is
                            // quantity times unit value, so 2 × 45.5 gives "91.0".
                            List<ItemSolicitacao> listItem = new ArrayList<>();

                            Solicitacao solicitacao = new Solicitacao();

                            solicitacao.setStatus(solicitacoes.getStatus());
                            solicitacao.setCodigoItemChecklist(solicitacoes.getIdItemCheck());
                            solicitacao.setCodigoSolicitacaoOrigem(solicitacoes.getNroSolicitacaoOrigem());
                            solicitacao.setCodigoTipoServico(solicitacoes.getTipoServico());
                            solicitacao.setDescricaoSolicitacao(solicitacoes.getDescricao());
                            solicitacao.setTipoClassificacao(solicitacoes.getIdVwbCorServico());
                            solicitacao.setEditavel(true);
                            solicitacao.setNroCheckinProspect(String.valueOf(solicitacoes.getNroCheckin()));
                            solicitacao.setNroSolicitacaoProspect(String.valueOf(solicitacoes.getNroSolicitacao()));

                            // Peças

                            for(PecaSolicitada pecaSolicitada: solicitacoes.getListPecas()){
                                ItemSolicitacao pecas = new ItemSolicitacao();

                                pecas.setCodigoItem(String.valueOf(pecaSolicitada.getItemEstoque()));
                                pecas.setCodigoPacote(String.valueOf(pecaSolicitada.getKit()));
                                pecas.setCodigoPecaPublico("false");
                                pecas.setQuantidadeItem(String.valueOf(pecaSolicitada.getQuantidade()));
                                pecas.setTipoItem("PCA");
                                pecas.setNroLancamento(pecaSolicitada.getNroLancamento());
                                pecas.setValorUnitario(String.valueOf(pecaSolicitada.getValorUnitario()));
                                pecas.setTotalItem(String.valueOf(pecaSolicitada.getQuantidade() * pecaSolicitada.getValorUnitario()));


                                listItem.add(pecas);
                            }

                            // Serviços

                            for(ServicoSolicitado servicoSolicitado : solicitacoes.getListServicos()){
                                ItemSolicitacao servicos = new ItemSolicitacao();

                                servicos.setCodigoItem(String.valueOf(servicoSolicitado.getCodServico()));
                                servicos.setCodigoPacote(String.valueOf(servicoSolicitado.getKit()));
                                servicos.setCodigoPecaPublico("false");
                                servicos.setQuantidadeItem(String.valueOf(servicoSolicitado.getQuantidade()));
                                servicos.setTipoItem("SRV");
                                servicos.setNroLancamento(servicoSolicitado.getNroLancamento());
                                servicos.setValorUnitario(String.valueOf(servicoSolicitado.getValorUnitario()));
                                servicos.setTotalItem(String.valueOf(servicoSolicitado.getQuantidade() * servicoSolicitado.getValorUnitario()));


                                listItem.add(servicos);
                            }

                            solicitacao.setItensSolicitacao(listItem);

                            // Appended to the static list directly, without addSolicitacao's check
                            // for the same checklist item.
                            CheckinActivity.solicitacoes.add(solicitacao);

                            // marcada como adicionada para não ser incluída de novo se o botão for pressionado outra vez
                            solicitacoes.setAdicionada(true);
                        }

                    }
                }

                alertaProspeccao.dismiss();
            }
        });
        alertaProspeccao.show();
    }

    @Override
    public void getAlertaProspeccao() {

        // Outside demo, with a client, asks for the alert of this client and check-in. A reply
        // holding a check-in sets the alert flag, otherwise the flag is cleared. Demo mode uses an
        // empty alert, and outside demo with no client nothing happens.
        if(!PreferenceHelper.isViewDemo(getApplicationContext()) && cliente != null) {
            compositeDisposable.add(checkinRepository.obterAlertaCheckin(RENVITROMobile.getFilial().getCodigoEmpresa(), RENVITROMobile.getFilial().getCodigoRevenda()
                    , cliente.getCodigoCliente(), codigoCheckin).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(a -> {
                        alertaCheckin = a;

                        if (a.getMobCheckin() != null)
                            alertaCheckin.setAlerta(true);
                        else
                            alertaCheckin.setAlerta(false);

                    }, e -> {

                        if (e instanceof Exception)
                            ErrorHandler.handle(getFragmentManager(), (Exception) e);

                        else
                            ErrorHandler.handle(getFragmentManager(), new Exception(e));

                    }, () -> {
                        // Completion dismisses the progress dialog.
                        DialogHelper.dismissProgressDialog(getFragmentManager());
                    }));
        }else if(PreferenceHelper.isViewDemo(getApplicationContext())){
            alertaCheckin = new AlertaCheckin();
            alertaCheckin.setListMobCheckinSolicitacoes(new ArrayList<>());
        }
    }


    @Override
    public void setQuilometragem(Integer quilometragem) {
        this.quilometragem = quilometragem;
    }

    @Override
    public void setQuilometragemAntiga(Integer quilometragemAntiga) {

        this.quilometragemAntiga = quilometragemAntiga;
    }

    @Override
    public List<MotivoExclusao> getSugestoesVw() {
        return sugestoesVw;
    }

    @Override
    public Date getDataVenda() {
        return this.dataVenda;
    }

    @Override
    public void setDataVenda(Date data) {
        this.dataVenda = data;
    }


    @Override
    public Date getDataVendaAntigo() {
        return this.dataVendaAntiga;
    }


    @Override
    public void setDataVendaAntigo(Date data) {
        this.dataVendaAntiga = data;
    }

    @Override
    public void callManterCheckin(String operation){

        // Lets fragments send the check-in in any mode, with JSON errors reported.
        try {
            manterCheckin(operation);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    //--------------------------------------- onValorVeiculoChanged FUNCAO
    @Override
    public void onValorVeiculoChanged(Double valor) {
        valorVeiculo = valor;
    }

    public void setValorVeiculo(double valor){

        valorVeiculo = valor;

    }

    @Override
    public Double getValorVeiculo() {
        return valorVeiculo;
    }

    private void setGerarNF(boolean value){
        // Both answers of the question dialog land here. The user's choice is stored before the
        // note request is sent again.
        geraNotaEntradaVeiculoParametros.setGerarNF(value);
        geraNotaEntradaVeiculo();
    }

    private void setDigitarNFDescricaoLivre(boolean value){
        // Same for the free-description question.
        geraNotaEntradaVeiculoParametros.setDigitarNFDescricaoLivre(value);
        geraNotaEntradaVeiculo();
    }

    final void encerraGeraNotaEntradaVeiculo(){
        // Clears the running flag first, so the print callback may close the screen. When printing
        // was chosen, the check-in PDF is printed. The screen closes now when no prints are
        // pending or printing is off; otherwise the last print callback closes it.
        isExecutandoGeraNotaEntradaVeiculo = false;

        if(popupImprimir)
            imprimir(file, "pdf_" + checkin.getCodigoCheckin());

        if (impressoesPendentes <= 0 || !popupImprimir)
            this.finish();
    }


	private void geraNotaEntradaVeiculo() {
		// Marks the note as running and shows progress; the reply is handled on the main thread.
		isExecutandoGeraNotaEntradaVeiculo = true;

		DialogHelper.showProgressDialog(getFragmentManager(), "Gerando a nota de entrada...");
		compositeDisposable.add(checkinRepository.geraNotaEntradaVeiculo(geraNotaEntradaVeiculoParametros)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
					try {

						DialogHelper.dismissProgressDialog(getFragmentManager());

						// responseManager returns a message to show or null, or throws for a
						// confirmation request or a 412 response, both handled below. A message is
						// shown and OK completes the step; any other outcome completes it at once.
						String mensagem = ApiLinxDMS.responseManager(response,  new String(), false);

						if (mensagem != null) {
							DialogHelper.showOkDialog(fragManager, null, mensagem, new DialogHelper.OnOkDialogListener() {
								@Override
								public void onOkClick() {
									encerraGeraNotaEntradaVeiculo();
								}
							});
						} else if (response.code() == 204) {
							encerraGeraNotaEntradaVeiculo();
						} else {
							encerraGeraNotaEntradaVeiculo();
						}

				    } catch (LinxDialogConfirmationException e) {

						// The server asks one of two questions. The answer is stored by setGerarNF
						// or setDigitarNFDescricaoLivre, and the note is requested again.
						String informacoesComplementares = e.getInformacoesComplementares();

						if (informacoesComplementares.equalsIgnoreCase("GerarNF")) {

							DMSDialogHelper.showQuestionDialog(this,
								e.getTextoConfirmacao(),
								(s) -> setGerarNF(s),
								(s) -> setGerarNF(s),
								"Atenção!");

						} else if (informacoesComplementares.equalsIgnoreCase("DigitarNFDescricaoLivre")) {

							DMSDialogHelper.showQuestionDialog(this,
								e.getTextoConfirmacao(),
								(s) -> setDigitarNFDescricaoLivre(s),
								(s) -> setDigitarNFDescricaoLivre(s),
								"Atenção!");
						}
					} catch (Linx412Exception e) {

					    // A 412 whose message asks for the vehicle value opens the value prompt;
					    // other 412 errors are reported.
					    if (e.getMessage().contains("preciso informar o valor ")) {

					    	solicitaValorVeiculo(e.getMessage());

						} else {

							ErrorHandler.handle(getFragmentManager(), e);
						}
					} catch (Exception e) {

						ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(e));
					}
				}, e -> {
					ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(e));
				}));
	}

	private void solicitaValorVeiculo(String mensagemErro) {

		// Reuses one popup. "Gerar" stores the typed value in the note parameters and resends the
		// request.
		if (valorVeiculoPopup == null) valorVeiculoPopup = new ValorVeiculoPopup(this);

		AlertDialog.Builder dialog = valorVeiculoPopup.buildValorVeiculoPopup(this, mensagemErro);

		dialog.setPositiveButton("Gerar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				geraNotaEntradaVeiculoParametros.setValorVeiculo(valorVeiculoPopup.getValorVeiculo());
				geraNotaEntradaVeiculo();
				dialogInterface.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public List<TipoVeiculo> getTiposVeiculo() {
		return tiposVeiculos;
	}

	@Override
	public Checkin getCheckin() {
		return checkin;
	}

	@Override
	public String getPlacaVeiculo() {

		String veiculoPlaca = "";

		// Returns the plate from the agenda, or "" for a walk-in.
		if (agenda != null && agenda.getPlacaVeiculo() != null) {
			veiculoPlaca = agenda.getPlacaVeiculo();
		}

		return veiculoPlaca;
	}

	@Override
	public Map getSolicitacoesExistentes() {

		// Returns a fresh empty map while none has been built; that map is not stored.
		if (solicitacoesExistentes == null) {
			return new HashMap();
		} else {
			return solicitacoesExistentes;
		}
	}

	@Override
	public String getDescricaoParteChecklist(Evidencia evidencia) {

		// Returns the description of the first item whose code matches the evidence, or the
		// fallback text "Checklist".
		if (itensChecklistCategorias != null) {

			for (ItemChecklistCategoria item : itensChecklistCategorias) {
				for (ItemChecklistApollo item1 : item.getItens()) {
					if (item1.getCodigoItemChecklist() == evidencia.getCodigoChecklist()) {
						return item1.getDescricaoItem();
					}
				}
			}
		}

		return "Checklist";
	}

	@Override
	public void setVeiculoCliente(VeiculoCheckin veiculoCheckin) {
		// checkin must exist; the vehicle is stored both on it and in the field.
		checkin.setVeiculoCliente(veiculoCheckin);
		this.veiculoCliente = veiculoCheckin;
	}

	public boolean isQuilometragemOk() {

		// Only checks that veiculoCliente is set; the mileage value itself is not compared.
		if (veiculoCliente == null) {
			return false;
		} else {
			return true;
		}
	}

	private void retiraItensNaoCadastradosPPSo(Solicitacao solicitacao) {

		// listaExcluir holds the items that stay: quantity other than "0" and, for PPSo items, a
		// situacao other than 2. A PPSo item with quantity "1" and situacao 2 is dropped, a
		// non-PPSo item with quantity "1" stays, and any item with quantity "0" is dropped.
		List<ItemSolicitacao> listaExcluir = new ArrayList<>();

		for (ItemSolicitacao itemSolicitacao : solicitacao.getItensSolicitacao()) {

			if ((itemSolicitacao.getPpso() && itemSolicitacao.getSituacao() != 2 && !itemSolicitacao.getQuantidadeItem().equals("0")) ||
					(!itemSolicitacao.getPpso() && !itemSolicitacao.getQuantidadeItem().equals("0"))) {
				listaExcluir.add(itemSolicitacao);
			}
		}

		if (solicitacao.getItensSolicitacao() != null) {
			solicitacao.getItensSolicitacao().clear();
			solicitacao.setItensSolicitacao(listaExcluir);
		}
	}

	@Override
	public void removeEvidenciasItemChecklist(int idItemChecklist) {

		//removo todas as imagens associadas ao item checklist da lista de evidenciasChecklist

		DialogHelper.showProgressDialog(getFragmentManager(), "Excluindo evidências do item checklist...");
		// A delete request is started for each evidence of the item, and the local lists are
		// cleared at once without waiting for the replies. Each request's completion, and the end
		// of this method, dismiss the progress dialog.
		List<Evidencia> evidenciasRemover = new ArrayList<>();

		List<Evidencia> evidenciasDeletar = new ArrayList<>();

		for (Evidencia e : evidenciasChecklist) {
			if (e.getCodigoChecklist() == idItemChecklist) {
				evidenciasRemover.add(e);

				compositeDisposable.add(checkinRepository.deletarEvidenciaCheckin(Integer.valueOf(RENVITROMobile.getFilial().getCodigoEmpresa()),
						Integer.valueOf(RENVITROMobile.getFilial().getCodigoRevenda()),
						getCodigoCheckin(),
						e.getSequenciaEvidencia())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
				}, error -> {
					if (error instanceof Exception) {
						ErrorHandler.handle(getFragmentManager(), (Exception) error);
					} else {
						ErrorHandler.handle(getFragmentManager(), new Exception(error));
					}
				}, () -> {
					DialogHelper.dismissProgressDialog(getFragmentManager());
				}));
			}
		}

		for (ItemChecklistApollo i : itensChecklistApollo) {
			if (i.getCodigoItemChecklist() == idItemChecklist)
				i.getEvidencias().clear();
		}

		// Walking backward keeps the indexes still to visit valid while entries are removed.
		for (int i = evidenciasChecklist.size() - 1; i >= 0; i--) {
			for (int j=0; j<evidenciasRemover.size(); j++) {
				if(evidenciasChecklist.get(i).getSequenciaEvidencia() == evidenciasRemover.get(j).getSequenciaEvidencia()) {
					evidenciasChecklist.remove(i);
					break;
				}
			}
		}

		setEvidenciasChecklist(evidenciasChecklist);

		DialogHelper.dismissProgressDialog(getFragmentManager());
	}

	@Override
	public boolean itemChecklistPossuiEvidencia(int idItemChecklist) {

		// Returns true when any checklist evidence belongs to the item.
		List<Evidencia> evidencias = this.getEvidenciasChecklist();

		if (evidencias != null) {
			for (Evidencia e : evidencias) {
				if (e.getCodigoChecklist() == idItemChecklist) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public ArrayList<SolicitacaoPreDeterminada> getSolicitacoesPreDefinidas() {

		// The cast holds because carregarDadosCamposCheckin builds this list as an ArrayList.
		if (solicitacoesPreDeterminadas == null) {
			return null;
		} else {
			return (ArrayList) solicitacoesPreDeterminadas;
		}
	}

	public int nmroCheckin(String TempOS) {

		int meuNmroOS;

		// Drops the first four and last four characters and parses the rest, so "pdf_123.pdf"
		// gives 123. Strings of eight characters or fewer throw.
		meuNmroOS = Integer.parseInt(TempOS.substring(4, TempOS.length() - 4));

		return meuNmroOS;
	}

	private void verificaContratacaoPlanoRevisao(boolean exibirCarga) {
		// Hides the failure text before each lookup. The progress dialog is shown only when asked
		// for.
		txtPlanoRevisaoFalha.setVisibility(View.GONE);

		final ProgressDialog planoRevisaoProgress = new ProgressDialog(this);

		if (exibirCarga) {
			planoRevisaoProgress.setIndeterminate(true);
			planoRevisaoProgress.setTitle("Aguarde . . .");
			planoRevisaoProgress.show();
		}

		// The server address is built from preferences: http or https, host and port, with the
		// "/LinxDMS/" path.
		final String protocolo = PreferenceHelper.isNetHttps(this.context) ? "https" : "http";

		porta = PreferenceHelper.getNetPort(this.context);

		hostURL = protocolo + "://" + PreferenceHelper.getHost(this.context) + ":" + porta + "/LinxDMS/";
		// The filial code is split at its dot, so "1.2" gives empresa "1" and filial "2"; a code
		// without a dot throws. contato is codigoAgendaManter.
		String[] separaEmpresaFilial = RENVITROMobile.FilialOnline.getCodigoFilial().split("\\.");
		empresa = separaEmpresaFilial[0];
		filial = separaEmpresaFilial[1];
		contato = codigoAgendaManter;

		(PreferenceHelper.isViewDemo(this)
				? new RetrofitConfigDemo(hostURL, this).getPlanoRevisaoService()
				: new RetrofitConfig(hostURL).getPlanoRevisaoService())
				.getPlanoRevisaoReposta(new PlanoRevisaoFiltro(empresa, filial, contato, false)).enqueue(new Callback<RespostaPlanoRevisao>() {
			@Override
			public void onResponse(Call<RespostaPlanoRevisao> call, Response<RespostaPlanoRevisao> response) {
				planoRevisaoProgress.dismiss();
				// Retrofit delivers this callback on the main thread. A contracted plan shows the
				// plan button; otherwise the not-contracted text is shown.
				if (response.isSuccessful()) {
					RespostaPlanoRevisao respostaPlanoRevisao = response.body();
					planoRevisaoResposta = respostaPlanoRevisao.getMessage();
					tokenPlanoRevisao = respostaPlanoRevisao.getToken();
					temPlanoRevisaoContratado = respostaPlanoRevisao.getTemPlanoRevisaoContratado();

					btPlanoRevisaoWebView.setVisibility(temPlanoRevisaoContratado ? View.VISIBLE : View.GONE);
					txtPlanoRevisaoContratado.setVisibility(temPlanoRevisaoContratado ? View.GONE : View.VISIBLE);

				} else {
						txtPlanoRevisaoFalha.setVisibility(View.VISIBLE);
						final String none = "";
						String reposta = none;

						try {
							if (response.body() != null) {
								reposta = "\n" + response.body().getMessage();
							}

							// A 412 body containing "resposta" is rewritten before parsing: double
							// quotes are removed and single quotes become double, so
							// {'resposta':'x'} becomes {"resposta":"x"}. Its message is then
							// appended.
							if (response.errorBody() != null) {
								String body = response.errorBody().string();
								if (response.code() == 412 && body.contains("resposta")) {
									body = body.replace("\"", "").replace("'", "\"");
									PlanoRevisaoResposta obj = new Gson().fromJson(body, PlanoRevisaoResposta.class);
									reposta = reposta + "\n" + obj.getMessage();
								}
							}
						} catch (IOException e) {

						}

					// Offers a retry, which runs without the progress dialog.
					DialogHelper.showConfirmDialog(getFragmentManager(), "Erro", "Não foi possivel buscar Plano de Revisao. Tentar novamente? " + reposta,
							new BaseOnClickListener(){
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									verificaContratacaoPlanoRevisao(false);
								}
							}, null);
				}
			}

			@Override
			public void onFailure(Call<RespostaPlanoRevisao> call, Throwable t) {
				// A transport failure shows the same retry offer with the exception text.
				txtPlanoRevisaoFalha.setVisibility(View.VISIBLE);
				planoRevisaoProgress.dismiss();
				DialogHelper.showConfirmDialog(getFragmentManager(), "Erro", "Não foi possivel buscar Plano de Revisao. Tentar novamente? \n" + t.getMessage(),
						new BaseOnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								verificaContratacaoPlanoRevisao(false);
							}
						}, null);
			}
		});
	}

	public void buscarDadosCheckout() {

		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));

		// Loads the check-out data by the agenda's check-in code, so this path needs an agenda.
		DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");

		compositeDisposable.add(checkinRepository.buscarDadosCheckout(
				Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
				Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()),
				agenda.getCodigoCheckin())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(reposta -> {

					fillHeader();

					// An existing check-out restores its signature and number and sets
					// temCheckout. Marks are matched by position: item o of reply category s goes
					// to item o of master category s, and is applied only when their item codes
					// agree. "S" sets OK and anything else sets repair.
					if (reposta.getCheckout() != null) {
						assinaturaCheckout = reposta.getCheckout().getAssinatura();
						codigoCheckout = reposta.getCheckout().getNroCheckout();

						temCheckout = true;

						//modifica o itensCheckList
						//depedendo do sucesso da busca
						for (int s = 0; s < reposta.getCheckout().getCategorias().size(); s++) {
							for (int o = 0; o < ((Categorias) reposta.getCheckout().getCategorias().get(s)).getItens().size(); o++) {
								if (((ItemCheckout) ((Categorias) reposta.getCheckout().getCategorias().get(s)).getItens().get(o)).getItem() == itensChecklistCategorias.get(s).getItens().get(o).getCodigoItemChecklist()) {
									if (((ItemCheckout) ((Categorias) reposta.getCheckout().getCategorias().get(s)).getItens().get(o)).getItemOk().equals("S")) {
										itensChecklistCategorias.get(s).getItens().get(o).setOk(true);
									} else {
										itensChecklistCategorias.get(s).getItens().get(o).setReparar(true);
									}
								}
							}
						}
					}

					codigoCheckin = agenda.getCodigoCheckin();
					proprietario = reposta.getCliente().getNome();
					veiculo = reposta.getVeiculo().getDescricaoModelo();
					quilometragem = reposta.getVeiculo().getQuilometragem();

					// The client is rebuilt from the reply, with the birth date parsed as
					// dd/MM/yyyy, or null when blank. A parse failure inside this callback goes to
					// the error handler below.
					Cliente clienteCheckin = new Cliente(reposta.getCliente().getCpfCnpj(),
							reposta.getCliente().getCliente(),
							reposta.getCliente().getNome(),
							reposta.getCliente().getDataNascimento() == null || reposta.getCliente().getDataNascimento().equals("")
									? null : format.parse(reposta.getCliente().getDataNascimento()),
							reposta.getCliente().getCep(),
							reposta.getCliente().getTipoVia(),
							reposta.getCliente().getEndereco(),
							reposta.getCliente().getBairro(),
							reposta.getCliente().getCidade(),
							reposta.getCliente().getUf(),
							reposta.getCliente().getDddTelefone(),
							reposta.getCliente().getTelefone(),
							reposta.getCliente().getDddCelular(),
							reposta.getCliente().getCelular(),
							reposta.getCliente().getEmail());

					cliente = clienteCheckin;

					VeiculoCheckin veiculoCheckin = new VeiculoCheckin(reposta.getVeiculo().getPlaca(),
							reposta.getVeiculo().getAnoModelo(),
							reposta.getVeiculo().getDescricaoModelo(),
							reposta.getVeiculo().getChassi(),
							reposta.getVeiculo().getModelo(),
							reposta.getVeiculo().getAnoFabricacao(),
							reposta.getVeiculo().getTipoCombustivel(),
							reposta.getVeiculo().getCor(),
							reposta.getVeiculo().getQuilometragem());

					// The old and new chassis start equal, and the evidence structures start
					// empty.
					this.veiculoCliente = veiculoCheckin;
					codigoAgendaManter = agenda.getCodigoAgenda();
					chassiVeiculo = reposta.getVeiculo().getChassi();
					chassiAntigo = reposta.getVeiculo().getChassi();
					evidenciasChecklist = new ArrayList<>();
					solicitacoesExistentes = new HashMap<>();

					if (!this.isPassante()) {
						buildTabs();
					}

					if (PreferenceHelper.isViewDemo(this)) {
						this.carregaListaCategoria();
					}

					// salvou is set so the tabs open without the client being saved again.
					ClienteFragment.salvou = true;

					getAlertaProspeccao();

				}, error -> {
					if (error instanceof Exception) {
						ErrorHandler.handle(getFragmentManager(), (Exception) error);
					} else {
						ErrorHandler.handle(getFragmentManager(), new Exception(error));
					}
				}, () -> {
					DialogHelper.dismissProgressDialog(getFragmentManager());
				}));
	}

    public void buscarChecklistCheckout( ) {
        try{
            // blockingFirst waits on the calling thread, here the main thread from onCreate, until
            // the first list arrives. Each category keeps its code, description and image, and
            // each item its code and description.
            List<BuscarChecklistCheckoutResposta> checklists = checkinRepository.buscarChecklistCheckout( Integer.parseInt( RENVITROMobile.getFilial( ).getCodigoEmpresa( ))).subscribeOn(Schedulers.io()).observeOn(Schedulers.single()).blockingFirst();

            itensChecklistCategorias = new ArrayList( );

            for( BuscarChecklistCheckoutResposta checklist: checklists){
                ItemChecklistCategoria itensChecklistCategoria = new ItemChecklistCategoria( checklist.getCategoria( ), checklist.getDescricao( ), checklist.getImagem( ));

                for( ItemChecklistCheckout itemChecklistCheckout: checklist.getItens( )){
                    itensChecklistCategoria.getItens( ).add( new ItemChecklistApollo( itemChecklistCheckout.getItem( ), itemChecklistCheckout.getDescricao( )));
                }

                itensChecklistCategorias.add( itensChecklistCategoria );
            }

        }catch (Exception e) {
            // On failure the error is reported and itensChecklistCategorias keeps its previous
            // value.
            if (e instanceof Exception) {
                ErrorHandler.handle(getFragmentManager(), (Exception) e);
            } else {
                ErrorHandler.handle(getFragmentManager(), new Exception(e));
            }
        }
    }

    private void prepareCheckoutForSending() {
        SalvarCheckoutParametros salvarCheckoutParametros = new SalvarCheckoutParametros( );
        // No OS number is sent with the check-out. Items marked OK are sent as "S"; every other
        // item, whether marked for repair or not, is sent as "N".
        salvarCheckoutParametros.setNroCheckin(agenda.getCodigoCheckin( ));
        salvarCheckoutParametros.setEmpresa(Integer.parseInt(RENVITROMobile.getFilial( ).getCodigoEmpresa( )));
        salvarCheckoutParametros.setRevenda(Integer.parseInt(RENVITROMobile.getFilial( ).getCodigoRevenda( )));
        salvarCheckoutParametros.setNroOs(null);

        Categorias categoria;
        ItemCheckout itemCheckout;
        // Percorre os itens do checklist e coloca cada um na categoria correta
        for( ItemChecklistCategoria itensChecklistCategoria: itensChecklistCategorias) {
            categoria = new Categorias( itensChecklistCategoria.getCodigoCategoria( ), new ArrayList( ));

            for (ItemChecklistApollo itemChecklistApollo : itensChecklistCategoria.getItens( )) {
                if( itemChecklistApollo.isOk( )) {
                    itemCheckout = new ItemCheckout( itemChecklistApollo.getCodigoItemChecklist( ), "S");

                    categoria.getItens( ).add( itemCheckout );
                } else {
                    itemCheckout = new ItemCheckout( itemChecklistApollo.getCodigoItemChecklist( ), "N");

                    categoria.getItens( ).add( itemCheckout );
                }
            }

            salvarCheckoutParametros.getCategorias( ).add( categoria );
        }

        salvarCheckout( salvarCheckoutParametros );
    }

    private void salvarCheckout(SalvarCheckoutParametros salvarCheckoutParametros) {
        DialogHelper.showProgressDialog(getFragmentManager(), "Salvando checkout ...");

        compositeDisposable.add(
                checkinRepository.salvarCheckout( salvarCheckoutParametros )
                        .subscribeOn(Schedulers.io( ))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                codigoCheckin -> {
                                    // Success gives the new check-out number and sets temCheckout.
                                    temCheckout = true;
                                    codigoCheckout = codigoCheckin;
                                },
                                throwable -> {
                                    if (throwable instanceof Exception) {
                                        ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                                    }
                                },
                                ( ) -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }
                        )
        );
    }

    private void geraPDFCheckout(GeraPDFCheckoutParametros geraPDFCheckoutParametros) {
        DialogHelper.showProgressDialog(getFragmentManager(), "Gerando pdf checkout ...");

        compositeDisposable.add(
                checkinRepository.geraPDFCheckout( geraPDFCheckoutParametros )
                        .subscribeOn(Schedulers.io( ))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                response -> {
                                    // With printing on, two pending prints are counted, one for
                                    // this PDF and one for the OS. The body is saved as
                                    // pdf_checkout_<number>.pdf in the PDF_Checkout folder and
                                    // printed, for example pdf_checkout_57.pdf. Then the OS print
                                    // is requested and the phone message is sent if chosen.
                                    if (popupImprimirCheckout) {
                                        impressoesPendentes = 2;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                File file;
                                                try {
                                                    File basePath = new File(Environment.getExternalStorageDirectory(), "PDF_Checkout");
                                                    if (!basePath.exists())
                                                        basePath.mkdirs();
                                                    String filename = "pdf_checkout_"+getNumeroCheckout( )+".pdf";
                                                    file = new File(basePath, filename);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return;
                                                }

                                                // Falha de I/O ao gravar o arquivo nao impede a impressao
                                                try (InputStream inputStream = response.byteStream();
                                                     FileOutputStream outputStream = new FileOutputStream(file)) {
                                                    byte[] buf = new byte[4096];
                                                    int len;
                                                    while ((len = inputStream.read(buf)) != -1) {
                                                        outputStream.write(buf, 0, len);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return;
                                                }

                                                try {
                                                    imprimir(file, "");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).run();
                                        imprimeOS( nroOs, 0, true );

                                        if (cbEnvioCheckoutWhatsapp != null && cbEnvioCheckoutWhatsapp.isChecked( )) {
                                            EnviaMsgWhatsAppCheckout( );
                                        }
                                    } else {
                                        // Without printing, the phone message is sent if chosen
                                        // and the screen closes.
                                        if (cbEnvioCheckoutWhatsapp != null && cbEnvioCheckoutWhatsapp.isChecked())
                                            EnviaMsgWhatsAppCheckout( );
                                        finish( );
                                    }
                                },
                                throwable -> {
                                    if (throwable instanceof Exception) {
                                        ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                                    }
                                },
                                ( ) -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }
                        )
        );

    }

    private void buscarOS() {
        compositeDisposable.add(
                checkinRepository.buscarOsCheckin( Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
                        Integer.parseInt( RENVITROMobile.getFilial( ).getCodigoRevenda( )),
                        agenda.getCodigoCheckin( ))
                        .subscribeOn( Schedulers.io( ))
                        .observeOn( AndroidSchedulers.mainThread())
                        .subscribe(
                                nrosOs -> {
                                    // Takes the first OS number. An empty list leaves nroOs
                                    // unchanged.
                                    if( nrosOs.size( ) > 0 ){
                                        nroOs = nrosOs.get( 0 );
                                    }
                                },
                                throwable -> {
                                    // A 412 shows the server's body text; other errors go to
                                    // ErrorHandler.
                                    if ( throwable instanceof HttpException) {
                                        Response response = ((HttpException) throwable).response();
                                        if (response.code() == 412) {
                                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", response.errorBody().string(), null);
                                        } else {
                                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                        }
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                    }

                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                },
                                ( ) -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }
                        )
        );
    }

    private void vincularOSCheckin() {
        // Links the current nroOs to the check-in; a successful reply needs no further action.
        List<Integer> nrosOS = new ArrayList( );
        nrosOS.add( nroOs );

        compositeDisposable.add(
                checkinRepository.vincularOSCheckin( new VincularOSCheckinParametros( Integer.parseInt( RENVITROMobile.getFilial( ).getCodigoEmpresa( )),
                        Integer.parseInt( RENVITROMobile.getFilial( ).getCodigoRevenda( )),
                        checkin.getCodigoCheckin( ),
                        nrosOS ))
                        .subscribeOn( Schedulers.io( ))
                        .observeOn( AndroidSchedulers.mainThread())
                        .subscribe(
                                flag -> {

                                },
                                throwable -> {
                                    if (throwable instanceof HttpException) {
                                        Response response = ((HttpException) throwable).response();
                                        if (response.code() == 412) {
                                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", response.errorBody().string(), null);
                                        } else {
                                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                        }
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                    }

                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                },
                                () -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }
                        )
        );
    }

    private void handlePdfImpressaoOS(String nomeArquivo, final Function1<File, Void> callback) throws IOException {
        // Downloads off the main thread and hands the file to the callback on the main thread. A
        // failure only shows a toast.
        Disposable disposable = downloadSavePdfImpressaoOS(nomeArquivo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        callback::invoke,
                        throwable -> {
                            Toast.makeText(this, "Falha ao gerar PDF", Toast.LENGTH_LONG).show();
                        }
                );

        compositeDisposable.add(disposable);
    }

    private Observable<File> downloadSavePdfImpressaoOS(String nomeArquivo) {
        return Observable.create(subscriber -> {
            try {
                String urlLink;
                // nomeArquivo is a backslash-separated path: its last part is the file name and
                // the part before it the folder, so "a\b\c.pdf" saves c.pdf in folder b. At least
                // two parts are needed.
                String nomePasta = nomeArquivo.split("\\\\")[nomeArquivo.split("\\\\").length-2];

                // Uses the same RECUPERAR_PDF address and PDFURL parameter as the check-in PDF.
                urlLink = NetworkHelper.url(getApplicationContext(), Service.Operation.RECUPERAR_PDF) + "?PDFURL=" + nomeArquivo;
                String filename = nomeArquivo.split("\\\\")[nomeArquivo.split("\\\\").length-1];

                File baseDir = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/evidencias/");
                String baseCanonico = baseDir.getCanonicalPath();

                File fileAux = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/evidencias/" + nomePasta);

                String filePath = Environment.getExternalStorageDirectory() + "/renvitro-mobile/evidencias/" + nomePasta + "/" + filename;

                File file = new File(filePath);

                // Canonical paths resolve ".." segments taken from nomeArquivo, so neither the
                // folder nor the file can end up outside renvitro-mobile/evidencias. The folder may
                // equal the base; the file must sit strictly below it.
                if (!estaDentroDe(fileAux, baseCanonico, true) || !estaDentroDe(file, baseCanonico, false)) {
                    throw new IOException("Caminho de arquivo invalido: " + nomeArquivo);
                }

                if(!fileAux.exists()){
                    fileAux.mkdirs();
                }

                URL url = new URL(urlLink);
                URLConnection conection = url.openConnection();
                conection.connect();
                // download the file
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(file)) {

                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                }

                // Emits the single file. No completion follows, and the subscriber needs only
                // onNext.
                subscriber.onNext(file);
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    private static boolean estaDentroDe(File arquivo, String baseCanonico, boolean aceitaBase) throws IOException {
        // The separator is appended to the base, so a sibling folder sharing its prefix fails.
        // With base /s/e, /s/e/x.pdf passes and /s/ev/x.pdf does not.
        String caminho = arquivo.getCanonicalPath();
        if (aceitaBase && caminho.equals(baseCanonico)) {
            return true;
        }
        return caminho.startsWith(baseCanonico + File.separator);
    }

    @Override
    public int getNumeroCheckout() {
        return codigoCheckout;
    }

    @Override
    public boolean temCheckout() {
        return temCheckout;
    }

    @Override
    public String getAssinaturaCheckout() {
        return assinaturaCheckout;
    }

    @Override
    public int getNroOs() {
        return nroOs;
    }

}
