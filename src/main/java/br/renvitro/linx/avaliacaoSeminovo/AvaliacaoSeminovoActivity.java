/*
 * Runs the used-vehicle evaluation screen. It loads the form fields and existing repairs from the
 * server and shows them in three action-bar tabs: checklist, repairs marked on vehicle pictures,
 * and a summary of costs and values. From the menu the evaluation can be sent or cancelled. Each
 * tab is an AbaConteudo fragment that is added when selected and removed when unselected, so its
 * onCreateView rebuilds the view and writes the current form state to a local database record,
 * which the checklist tab reads back. Tab views store their widgets in activity fields, so the
 * checklist tab must be built before the other tabs read them. A popup on the summary tab walks a
 * brand, model, year and version cascade of PostTask requests answered in onTaskFinished, ending
 * in six prices that can be copied into the market value.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.repository.avaliacaoSeminovos.AvaliacaoSeminovosRepository;
import br.linx.dmscore.repositoryImp.avaliacaoSeminovos.AvaliacaoSeminovosRepositoryImpl;
import br.linx.dmscore.service.avaliacaoSeminovos.AvaliacaoSeminovosService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import linx.lib.BravosMobileApp;
import linx.lib.model.AvaliacaoSeminovoBancoLocal;
import linx.lib.model.Filial;
import linx.lib.model.ParteVeiculo;
import linx.lib.model.Regiao;
import linx.lib.model.Resposta;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.Visao;
import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;
import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovoBd;
import linx.lib.model.avaliacaoSeminovo.BuscarCotacaoIcarrosChamada;
import linx.lib.model.avaliacaoSeminovo.BuscarCotacaoIcarrosResposta;
import linx.lib.model.avaliacaoSeminovo.BuscarDadosIntegracaoICarrosChamada;
import linx.lib.model.avaliacaoSeminovo.BuscarDadosIntegracaoICarrosResposta;
import linx.lib.model.avaliacaoSeminovo.CarregarCamposAvaliacaoSeminovoChamada;
import linx.lib.model.avaliacaoSeminovo.CarregarCamposAvaliacaoSeminovoResposta;
import linx.lib.model.avaliacaoSeminovo.CarregarReparosChamada;
import linx.lib.model.avaliacaoSeminovo.CarregarReparosResposta;
import linx.lib.model.avaliacaoSeminovo.ComponenteVeiculo;
import linx.lib.model.avaliacaoSeminovo.ComponenteVeiculoEscolhido;
import linx.lib.model.avaliacaoSeminovo.Cotacao;
import linx.lib.model.avaliacaoSeminovo.CotacaoIcarros;
import linx.lib.model.avaliacaoSeminovo.DadosIcarros;
import linx.lib.model.avaliacaoSeminovo.ItemAvaliacao;
import linx.lib.model.avaliacaoSeminovo.ItemChecklist;
import linx.lib.model.avaliacaoSeminovo.ManterAvaliacaoSeminovoChamada;
import linx.lib.model.avaliacaoSeminovo.ManterAvaliacaoSeminovoResposta;
import linx.lib.model.avaliacaoSeminovo.NotaComponenteVeiculo;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.HttpRequest;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;
import linx.lib.util.quickAction.MenuAtalhoItem;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvaliacaoSeminovoActivity extends Activity implements OnPostTaskListener{

	/**
	 * Request codes for onActivityResult: a new repair item, a photo capture, and editing an
	 * existing item. The item-maintenance results are told apart by these values.
	 */
	private static final int NOVO_ITEM_REQUEST = 2000;
	private static final int CAMERA_PIC_REQUEST = 1000;
	private static final int MANUTENCAO_ITEM_REQUEST = 3000;

	/**
	 * Index into visoes of the picture shown on the repairs tab. The tab's buttons update it, so
	 * rebuilding the tab reopens the same picture.
	 */
	public int abaSelecionada = 0;
	/**
	 * Passed to ImageLoader as its pool size, so vehicle pictures load one at a time.
	 */
	private static final byte THREAD_POOL_SIZE = 1;
	/**
	 * Pixel size used to draw each vehicle picture and scale its clickable regions. The fields are
	 * static and onCreate may shrink them, so a value chosen by one instance stays for later
	 * instances in the same process.
	 */
	private static int VISION_WIDTH = 800;
	private static int VISION_HEIGHT = 500;
	/**
	 * Folder under external storage that onCreate creates if missing or empties of files.
	 */
	private File tempPath;
	/**
	 * Uri given with a camera capture and kept across recreation by onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	private Uri novaFotoUri;
	private ImageLoader imageLoader;
	/**
	 * Description and code of the vehicle part last chosen for a new item. They are read back when
	 * a CAMERA_PIC_REQUEST result builds the item.
	 */
	private String novoLocal;
	private int codigoParteVeiculoClicado;
	private AvaliacaoSeminovosRepository repository;
	private AvaliacaoSeminovo avaliacaoSeminovo;
	private RespostaLogin respostaLogin;
	private View rootView;
	CompositeDisposable compositeDisposable;
	/**
	 * Position in arrayAvaliacaoItem of the item sent for editing, or -1 when none.
	 * onActivityResult replaces or removes that position and then resets it to -1.
	 */
	private int updateItem = -1;
	/**
	 * Total of expenses plus repair prices, capped at 9999999999.99 wherever it is computed.
	 */
	private Double valorGastos = 0.00;
	/**
	 * Repair items of this evaluation. They come from carregarReparosVeiculo and from item
	 * results, and they drive the highlighted regions, the summary grid and the repair totals.
	 */
	private List<ItemAvaliacao> arrayAvaliacaoItem;
	/**
	 * Store quotations; each tab rebuilds this list with armazenarCotacoesNaLista and then saves
	 * it locally.
	 */
	private List<Cotacao> cotacoes;
	private List<ItemChecklist> itensChecklist;
	private List<Visao> visoes;
	
   	/**
   	 * Condition components in response order. A grade spinner's view id is its index in this list.
   	 */
   	private List<ComponenteVeiculo> componentesVeiculo;

	private List<TipoVeiculo> tiposVeiculo;
	private List<NotaComponenteVeiculo> notasComponentes;
	/**
	 * Grade chosen per component, kept to one entry per component code by the spinner listener and
	 * restored from the local record.
	 */
	private List<ComponenteVeiculoEscolhido> componentesVeiculosEscolhidos;
	/**
	 * Codes of checked checklist items. getItensChecklistMarcados clears and refills this same
	 * list, so every holder of the reference sees the refill.
	 */
	private ArrayList<String> arrayItensChecklist = null;
	private ItensChecklistAdapter itemChecklistAdapter;
	private FragmentManager fragManager;
	private AvaliacaoSeminovoGridAdapter gridAdapter;
	private BravosMobileApp ldmApp;
	private OnPostTaskListener listener;
	
	private EditText etQuilometragem;
	private EditText etNotaVeiculo;
	private EditText etObservacao;
	private EditText etPopupQuilometragem;

	private EditText etValorMercado;
	private EditText etValorGastos;
	private EditText etValorAvaliacao;
	private EditText etValorCotacao;

	private EditText etLoja;
	
	private TextView tvCliente;
	private TextView tvCodigo;
	private TextView tvCombustivel;
	private TextView tvCor;
	private TextView tvData;
	private TextView tvPlaca;
	private TextView tvVeiculo;
	private TextView tvNotaVeiculo;
	private TextView tvTipoVeiculo = null;
	private int posicaoTipoVeiculo;

	private TextView tvQtdEvidencias;
	private TextView tvValorReparos;
	private TextView tvValorTotalGastos;

	private LinearLayout llEstadosConservacao;
	private LinearLayout llCotacoes;
	private FrameLayout flCabecalho;

	private View fragViewCotacao = null;
	private Button btPopupBuscarCotacao;
	private ImageView ivAvaliacaoCotacaoIcarros;


	/**
	 * JSON read from the local record of this evaluation, or an empty object when no record
	 * exists. Tabs restore fields from its keys.
	 */
	private JSONObject dadosBancoLocal;
	
	/**
	 * Brands received through the intent. Index i must match index i of marcasIcarrosLista,
	 * because the spinner shows the names and the listener reads this list by position.
	 */
	private ArrayList<DadosIcarros> marcasIcarros;
	/**
	 * Lookup maps by id are rebuilt each time a spinner is loaded; with a repeated id, the later
	 * entry wins.
	 */
	private HashMap<String, DadosIcarros> marcasIcarrosMap;
	private List<DadosIcarros> modelosIcarros;
	private HashMap<String, DadosIcarros> modelosIcarrosMap;
	private List<DadosIcarros> versoesIcarros;
	private HashMap<String, DadosIcarros> versoesIcarrosMap;
	private ArrayList<String> marcasIcarrosLista;
	private List<String> modelosIcarrosLista;
	private List<String> versoesIcarrosLista;
	private ArrayAdapter<String> adapterMarcaIcarros;
	private ArrayAdapter<String> adapterModeloIcarros;
	private ArrayAdapter<String> adapterVersaoIcarros;
	private CarregarCamposAvaliacaoSeminovoChamada carregarCamposAvaliacaoChamada;
	private CarregarCamposAvaliacaoSeminovoResposta carregarCamposAvaliacaoResposta;
	private ManterAvaliacaoSeminovoChamada manterAvaliacaoChamada;
	private ManterAvaliacaoSeminovoResposta manterAvaliacaoResposta;
	private CarregarReparosResposta carregarReparo;

	private CarregarReparosChamada carregarReparoChamada;
	private View layoutICarrosPopup;
	private PopupWindow popupICarros;
	private Spinner spPopupMarca;
	private Spinner spPopupModelo;
	private Spinner spPopupVersao;
	private TextView tvPopupAnoModelo;
	private LinearLayout llCotacaoIcarros;
	private LinearLayout llBuscaCotacaoIcarros;
	/**
	 * Chosen model year, 0 until the year dialog confirms one. validarCamposPedido treats 0 as
	 * missing.
	 */
	private int anoMod;
	/**
	 * Mileage sent with the last quote request. It also overrides the checklist mileage while
	 * atualizaQuilometragemAvaliacao is true.
	 */
	private int quilometragemIcarros;
	private PostTask buscarDadosIcarrosTask;
	
	private LinearLayout llICarrosMinBr;
	private LinearLayout llICarrosMedBr;
	private LinearLayout llICarrosMaxBr;
	private LinearLayout llICarrosMinUf;
	private LinearLayout llICarrosMedUf;
	private LinearLayout llICarrosMaxUf;
	
	private TextView tvICarrosMinBr;
	private TextView tvICarrosMedBr;
	private TextView tvICarrosMaxBr;
	private TextView tvICarrosMinUf;
	private TextView tvICarrosMedUf;
	private TextView tvICarrosMaxUf;

	
	/**
	 * Six prices of the last quote, country-wide and per state. All six at zero means no quote,
	 * which decides the popup pane shown and whether a quote goes out on send.
	 */
	private double iCarrosMinBr;
	private double iCarrosMedBr;
	private double iCarrosMaxBr;
	private double iCarrosMinUf;
	private double iCarrosMedUf;
	private double iCarrosMaxUf;
	
	private View vPopupVoltarBuscaCotacao;
	
	/**
	 * Name of the table asked for in the latest BUSCAR_CODIGO_ICARROS request. onTaskFinished
	 * reads it to decide whether a reply fills models or versions, so only the most recent request
	 * is read correctly.
	 */
	private static String BUSCAR_DADOS_ICARROS = "";
	private static final String MSG_BUSCAR_DADOS_ICARROS = "Carregando Dados...";
	
	int x = 0;
	
	/**
	 * Ids chosen in the cascade spinners; an empty string means the placeholder row "Selecione" is
	 * selected.
	 */
	private String codigoMarcaIcarrosSelecionada = "";
	private String codigoModeloIcarrosSelecionado = "";
	private String codigoVersaoIcarrosSelecionada = "";

	private MenuItem menuItem;
	private AvaliacaoSeminovoBd avaliacaoSeminovoBd;

	/**
	 * Maps a view's photo path to a bundled drawable, used instead of downloading when the demo
	 * preference is on. Every view's path must be a key, or the lookup returns null.
	 */
	private HashMap<String,Integer> mapSketchsDemo;

	/**
	 * Set when the user accepts the popup mileage as the evaluation mileage. From then on the
	 * checklist mileage field shows quilometragemIcarros.
	 */
	private boolean atualizaQuilometragemAvaliacao = false;

	/**
	 * Sets up the repository and the login data, reads the evaluation from the intent, prepares
	 * the picture loader and temp folder, and starts CarregarCamposAvaliacaoTask. Tabs are built
	 * only after that task answers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Repository for the repair list, built on the base URL stored in preferences. Its Rx
		// calls are collected in compositeDisposable and disposed in onDestroy.
		repository = new AvaliacaoSeminovosRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getApplicationContext()), "/LinxDms/", true).createService(AvaliacaoSeminovosService.class));
		compositeDisposable = new CompositeDisposable();

		setContentView(R.layout.fragment_avaliacao_seminovo);

		mapSketchsDemo = new HashMap<String, Integer>();

		mapSketchsDemo.put("sketch_lateral_direita.JPG",R.drawable.sketch_lateral_direita);
		mapSketchsDemo.put("sketch_frente.JPG",R.drawable.sketch_frente);
		mapSketchsDemo.put("sketch_traseira.JPG",R.drawable.sketch_traseira);
		mapSketchsDemo.put("sketch_lateral_esquerda.JPG",R.drawable.sketch_lateral_esquerda);
		mapSketchsDemo.put("sketch_interior.JPG",R.drawable.sketch_interior);
		mapSketchsDemo.put("sketch_101.JPG",R.drawable.sketch_101);
		mapSketchsDemo.put("sketch_102.JPG",R.drawable.sketch_102);

		ldmApp = ((BravosMobileApp) getApplication());
		fragManager = getFragmentManager();
		listener = this;
		carregarReparoChamada = new CarregarReparosChamada();
		// The login reply is read back from the stored data of the login operation, and
		// RespostaLogin is built from it to learn the user and whether the quote integration is
		// on.
		ValidadeOperacao efetuarLogin =   ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
		
		
		try {
			respostaLogin = new RespostaLogin(efetuarLogin.getDados());
			avaliacaoSeminovoBd = new AvaliacaoSeminovoBd();

			Intent intent = this.getIntent();
			// The evaluation chosen in the list screen; many later steps read it, so the activity
			// requires this extra.
			avaliacaoSeminovo =  (AvaliacaoSeminovo) intent.getParcelableExtra("avaliacao");
			
			// With the integration on, the brand lists come through the intent and any stored
			// quote is copied into the six price fields. The popup then opens on the price pane.
			if (respostaLogin.isIntegraICarros()) {

				marcasIcarros = intent.getParcelableArrayListExtra("marcasLista");
				marcasIcarrosLista = intent.getStringArrayListExtra("marcasIcarrosLista");

				iCarrosMinBr = avaliacaoSeminovo.getCotacao().getPrecoMinBrasil();
				iCarrosMedBr = avaliacaoSeminovo.getCotacao().getPrecoMedBrasil();
				iCarrosMaxBr = avaliacaoSeminovo.getCotacao().getPrecoMaxBrasil();
				iCarrosMinUf = avaliacaoSeminovo.getCotacao().getPrecoMinUf();
				iCarrosMedUf = avaliacaoSeminovo.getCotacao().getPrecoMedUf();
				iCarrosMaxUf = avaliacaoSeminovo.getCotacao().getPrecoMaxUf();

			} 

			// The placeholder is shrunk to VISION_HEIGHT by VISION_WIDTH as they stand at this
			// point, before the density checks below may reduce them.
			imageLoader = new ImageLoader(this, THREAD_POOL_SIZE);
			imageLoader.setPlaceholder(ImageUtilities.shrinkImage(getResources().openRawResource(R.drawable.imagem_carro_generico), VISION_HEIGHT, VISION_WIDTH));

			arrayAvaliacaoItem = new ArrayList<ItemAvaliacao>();

			// Clears leftover files from earlier captures, or creates the folder if it does not
			// exist.
			tempPath = new File(Environment.getExternalStorageDirectory().getPath() + "/RenvitroMobile/temp/");
			limparDiretorio(tempPath);

			carregarCamposAvaliacaoChamada = new CarregarCamposAvaliacaoSeminovoChamada();
			carregarCamposAvaliacaoChamada.setBandeira(RENVITROMobile.FilialOnline.getBandeira());
			carregarCamposAvaliacaoChamada.setCodigoFilial(RENVITROMobile.FilialOnline.getCodigoFilial());

			// The request carries the online branch's flag and code. CarregarCampos and then
			// carregarReparosVeiculo run when the reply arrives.
			new CarregarCamposAvaliacaoTask().execute(carregarCamposAvaliacaoChamada.toJsonObject().toString());
			manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();

		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}

		// Low-density screens get a smaller picture: below 460 pixels high it is 450 by 281,
		// otherwise 600 by 375. Both keep the 800 by 500 ratio of 1.6.
		if (getResources().getDisplayMetrics().density < 1f) {
			if (getResources().getDisplayMetrics().heightPixels < 460) {
				VISION_WIDTH = 450;
				VISION_HEIGHT = 281;
			} else {
				VISION_WIDTH = 600;
				VISION_HEIGHT = 375;
			}
		}

		// On density 1 with a height under 700 pixels, the picture uses 600 by 375.
		if (getResources().getDisplayMetrics().density == 1f) {
			if (getResources().getDisplayMetrics().heightPixels < 700) {
				VISION_WIDTH = 600;
				VISION_HEIGHT = 375;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing the composite stops any repair load still running, so its callbacks do not
		// reach a destroyed activity.
		compositeDisposable.dispose();

		ImageLoader imageLoader = new ImageLoader(this);
		imageLoader.clearCache();
	}

	/**
	 * Loads this evaluation's saved repairs on an io thread and turns each one into an
	 * ItemAvaliacao on the main thread. visoes must already be set, which is why the task calls
	 * this after CarregarCampos.
	 */
	private void carregarReparosVeiculo() {

		DialogHelper.showProgressDialog(getFragmentManager(), "Carregando reparos...");
		compositeDisposable.add(repository.carregarReparo(avaliacaoSeminovo.getCodigoFilial(), Integer.valueOf(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(reparos -> {
					// Each repair's part id is looked up in every view's parts to fill the
					// location text. When several parts match, the last one wins, and with no
					// match the location stays unset.
					ItemAvaliacao itemAvaliacao2;
					for (int i = 0; i < reparos.size(); i++) {
						itemAvaliacao2 = new ItemAvaliacao();
						itemAvaliacao2.setCodigoParteVeiculo(((int) reparos.get(i).getIdParteVeiculo()));
						itemAvaliacao2.setIdFoto(reparos.get(i).getIdFoto());
						itemAvaliacao2.setObservacao(reparos.get(i).getDesServico());
						// The numeric price is stored as formatted currency text, the same form
						// the summary totals parse back.
						itemAvaliacao2.setPreco(TextFormatter.formatCurrency(reparos.get(i).getValServico()));
						itemAvaliacao2.setSequenciaReparo(reparos.get(i).getSequencia());
						itemAvaliacao2.setCodigoFilial(String.valueOf(reparos.get(i).getEmpresa()));
						itemAvaliacao2.setCodigoAvaliacaoSeminovo(String.valueOf(reparos.get(i).getAvaliacao()));
						for(int j=0; j < this.visoes.size(); j++){
							for(int k=0; k < this.visoes.get(j).getPartesVeiculo().size(); k++){
								if(itemAvaliacao2.getCodigoParteVeiculo() == this.visoes.get(j).getPartesVeiculo().get(k).getCodigoParteVeiculo()){
									itemAvaliacao2.setLocal(this.visoes.get(j).getPartesVeiculo().get(k).getDescricaoParteVeiculo());
								}
							}
						}
						arrayAvaliacaoItem.add(itemAvaliacao2);
					}



				}, throwable -> {

					// On failure the error goes to ErrorHandler. The progress dialog is dismissed
					// only in the completion callback.
					ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
				}, () -> {
					DialogHelper.dismissProgressDialog(getFragmentManager());
				}));
	}

	 /**
	  * Binds the checklist grid to the item list, with the given codes passed as the ones to show
	  * checked.
	  */
	 private void loadItensCheckList(View view, ArrayList<String> listaMarcados){
    	final GridView gv = (GridView) view.findViewById(R.id.gvItensCheckList);
    	
    	
		itemChecklistAdapter = new ItensChecklistAdapter(this, (ArrayList<ItemChecklist>) itensChecklist,listaMarcados);

		gv.setAdapter(itemChecklistAdapter);
		
    }
	
	 /**
	  * Fills a component's grade spinner with the grade descriptions, in order. Its listener keeps
	  * componentesVeiculosEscolhidos in step with the choice; the spinner's id must be the
	  * component's index in componentesVeiculo.
	  */
	 private void loadSpinnerNotaEstadoConservacao(ArrayList<NotaComponenteVeiculo> notasEstadoConservacao, Spinner spGenerico) throws Exception
	 {		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		
		for (int i = 0; i < notasEstadoConservacao.size(); i++) {
			adapter.add(notasEstadoConservacao.get(i).getDescricaoNotaEstadoConservacao());
		}
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spGenerico.setAdapter(adapter);
		spGenerico.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int item, long arg3) {
				boolean existe;
				ComponenteVeiculoEscolhido componenteVeiculoEscolhido = new ComponenteVeiculoEscolhido();
				// The spinner id was set to the component's index when the row was built. For
				// example, the third row has id 2 and reads componentesVeiculo.get(2).
				int codigoComponente = spGenerico.getId();
				componenteVeiculoEscolhido.setCodigoComponenteVeiculo(componentesVeiculo.get(codigoComponente).getCodigoComponenteVeiculo());
				
				// Position 0 means no grade. Any other position stores that grade for the
				// component, replacing an earlier entry with the same code or adding one.
				if(item > 0){
					componenteVeiculoEscolhido.setCodigoNotaComponenteVeiculo(notasEstadoConservacao.get(item).getCodigoNotaEstadoConservacao());
					
					existe = false;
					
					for (int i = 0; i < componentesVeiculosEscolhidos.size(); i++) {
						if (componentesVeiculosEscolhidos.get(i).getCodigoComponenteVeiculo().equals(componenteVeiculoEscolhido.getCodigoComponenteVeiculo())){
							componentesVeiculosEscolhidos.set(i, componenteVeiculoEscolhido);
							existe = true;
						}
					}

					if(!existe){
						componentesVeiculosEscolhidos.add(componenteVeiculoEscolhido);
					}
				}else{
					// Choosing position 0 removes the component's entry, so a cleared grade is
					// neither saved nor sent.
					for (int i = 0; i < componentesVeiculosEscolhidos.size(); i++) {
						if (componentesVeiculosEscolhidos.get(i).getCodigoComponenteVeiculo().equals(componenteVeiculoEscolhido.getCodigoComponenteVeiculo())){
							componentesVeiculosEscolhidos.remove(i);
						}
					}
					
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
			
		});
	}
	
	/**
	 * Parses the form-field reply. On a server error it only reports and leaves the lists unset;
	 * otherwise it fills types, views, checklist items, grades and components, then adds the tabs.
	 */
	private void CarregarCampos(String conteudo) throws JSONException, Exception{

		carregarCamposAvaliacaoResposta = new CarregarCamposAvaliacaoSeminovoResposta(new JSONObject(conteudo));

		 if (carregarCamposAvaliacaoResposta.getResposta().getErro() != 0) {

			ErrorHandler.handle(fragManager, new ServiceException(carregarCamposAvaliacaoResposta.getResposta()));
		
		}else{
			tiposVeiculo = carregarCamposAvaliacaoResposta.getTiposVeiculo();
		
			int count = 0;
			int indice = 0;
			
			// Finds the evaluation's vehicle type in the response by its code; the response must
			// contain it, or the scan runs past the list's end. For example, with types coded 1,
			// 2, 5 and an evaluation type of 5, count ends at 2.
			while(avaliacaoSeminovo.getCodigoTipoVeiculo() != carregarCamposAvaliacaoResposta.getTiposVeiculo().get(count).getCodigoTipoVeiculo()){
				count++;
			}
			
			// Only the matched type's views feed the repairs tab, and posicaoTipoVeiculo lets
			// every tab header show that type's description.
			visoes = carregarCamposAvaliacaoResposta.getTiposVeiculo().get(count).getVisoesVeiculo();
			indice = count;
			posicaoTipoVeiculo = indice;
			itensChecklist = carregarCamposAvaliacaoResposta.getItensChecklist();
			
			// Grades and components are copied field by field into new lists, keeping the response
			// order. That order sets the spinner entries and the spinner ids.
			notasComponentes = new ArrayList<NotaComponenteVeiculo>();
			
			for (int i = 0; i < carregarCamposAvaliacaoResposta.getNotasComponenteVeiculo().size(); i++) {
				NotaComponenteVeiculo  notaComponenteVeiculo = new NotaComponenteVeiculo();
				
				notaComponenteVeiculo.setCodigoNotaEstadoConservacao(carregarCamposAvaliacaoResposta.getNotasComponenteVeiculo().get(i).getCodigoNotaEstadoConservacao());
				notaComponenteVeiculo.setDescricaoNotaEstadoConservacao(carregarCamposAvaliacaoResposta.getNotasComponenteVeiculo().get(i).getDescricaoNotaEstadoConservacao());
				
				notasComponentes.add(notaComponenteVeiculo);
			}
			
			componentesVeiculo  = new ArrayList<ComponenteVeiculo>();
	
			for (int i = 0; i <  carregarCamposAvaliacaoResposta.getComponenteVeiculos().size(); i++) {
				ComponenteVeiculo componenteVeiculo = new ComponenteVeiculo();
				
				componenteVeiculo.setCodigoComponenteVeiculo(carregarCamposAvaliacaoResposta.getComponenteVeiculos().get(i).getCodigoComponenteVeiculo());
				componenteVeiculo.setDescricaoComponenteVeiculo(carregarCamposAvaliacaoResposta.getComponenteVeiculos().get(i).getDescricaoComponenteVeiculo());
				
				componentesVeiculo.add(componenteVeiculo);
			}
	
			// Tabs are created last, because building a tab reads visoes, componentesVeiculo and
			// notasComponentes.
			CarregarAbasVisoes();
		}
	}
	
	/**
	 * Adds the three tabs once. If the action bar is already in tab mode, nothing is added again.
	 * In demo mode the title reads "Avaliação de Seminovos" with a DEMO subtitle; otherwise the
	 * title is hidden.
	 */
	private void CarregarAbasVisoes()
	{
		final ActionBar actionBar = getActionBar();

		if(actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS)
		{
			TabListener listeners[] = new TabListener[3];

			listeners[0] = new TabListener(new AbaConteudo(this,"avaliacao_checklist"));
			listeners[1] = new TabListener(new AbaConteudo(this,"avaliacao_reparo"));
			listeners[2] = new TabListener(new AbaConteudo(this,"avaliacao_resumo"));
			
			// Adding tab 0 to an empty bar selects it, so the checklist view is built first. The
			// other tabs rely on that, because they read widgets it stores.
			actionBar.addTab(actionBar.newTab().setText("CheckList").setTabListener(listeners[0]),0);
	
			actionBar.addTab(actionBar.newTab().setText("Reparos").setTabListener(listeners[1]),1);
			
			actionBar.addTab(actionBar.newTab().setText("Resumo").setTabListener(listeners[2]),2);
			
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			
			if(PreferenceHelper.isViewDemo(getApplicationContext())){
				actionBar.setTitle("Avaliação de Seminovos");
				actionBar.setSubtitle("DEMO");
			}else { 
				actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
			}
			
		}
	}

	/**
	 * Rebuilds the repairs tab by removing it and adding a new one at the same index, selected.
	 * This redraws the highlighted regions after items change. Nothing happens until at least two
	 * tabs exist.
	 */
	public void reloadAbaReparo()
	{
		final ActionBar actionBar = getActionBar();
		if(actionBar.getTabCount() > 1) {
			actionBar.removeTabAt(1);

			TabListener tabReparo = new TabListener(new AbaConteudo(this,"avaliacao_reparo"));
			actionBar.addTab(actionBar.newTab().setText("Reparos").setTabListener(tabReparo),1,true);
		}
	}

	/**
	 * Adds the tab's fragment on select and removes it on unselect. Every selection therefore runs
	 * onCreateView again, rebuilding the view and saving the form locally.
	 */
	private class TabListener implements ActionBar.TabListener
	{
		private AbaConteudo abaConteudo;

		public TabListener(AbaConteudo aConteudo) {
			abaConteudo = aConteudo;
		}

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			// The tab id is also the fragment tag, placed in flAvaliacaoSeminovo.
			ft.add(R.id.flAvaliacaoSeminovo, abaConteudo, abaConteudo.getText());
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			ft.remove(abaConteudo);
		}

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
		}
	}

    // Fragmento para conter as views da aba
    public static class AbaConteudo extends Fragment
    {
       /**
        * Collects view names on each onCreateView; nothing in this class reads it afterwards.
        */
       private List<String> visionTabs;
       private String abaClicada;
       private AvaliacaoSeminovoActivity activity;
       
       public void setAbaClicada(String id){
    	   this.abaClicada = id;
       }
       
       /**
        * For the framework, which recreates the tabs it had when the screen is recreated. The
        * activity adds its tabs again, so such a tab, with no abaClicada, shows nothing.
        */
       public AbaConteudo()
	   {
    	   this.visionTabs = new ArrayList<String>();
       }

       /**
        * The context argument is not kept; only the tab id decides which view onCreateView builds.
        */
       public AbaConteudo(Context context,String abaClicada) 
	   {
    	   this.abaClicada = abaClicada;
    	   this.visionTabs = new ArrayList<String>();
       }

       public String getText()
       {
    	   return abaClicada;
       }
      
       /**
        * Keeps the hosting activity typed, because the whole fragment reads and writes its fields.
        */
       @Override
       public void onAttach(Activity activity) {
    	   super.onAttach(activity);
    	   this.activity = (AvaliacaoSeminovoActivity) getActivity();
       }
       
       @Override
       public void onResume() {
    	   super.onResume();
    	   // The summary totals are computed here rather than in onCreateView, because
    	   // atualizarResumo finds its views through the activity's findViewById and needs the
    	   // view attached.
    	   if("avaliacao_resumo".equals(abaClicada)){
    		   activity.atualizarResumo();
    	   }
       }
      
       /**
        * Builds the view for the tab named by abaClicada. Before inflating, it saves the current
        * form state locally, then adds the shared header with the evaluation data. It returns null
        * without a tab id or without a container.
        */
       @Override
       public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
       {
    	   super.onCreateView(inflater, container, savedInstanceState);
    	   if (abaClicada == null)
    		   return null;
    	
    	   for (Visao visao : activity.visoes) {
    		   visionTabs.add(visao.getDescricaoVisaoVeiculo());
    	   }

    	   if (container == null)
    	   {
    		   return null;
    	   }

    	   View formAbaChecklist = null;
    	   View formAbaAba = null;
    	   View formAbaResumo = null;
    	   View view = null;

    	   // The tab ids come from string literals in this class, and equal literals are the same
    	   // interned object in Java, so these reference comparisons match them.
    	   if (abaClicada == "avaliacao_checklist") {
    		   // Reads quotations from the quotation view if one exists; otherwise the list
    		   // becomes empty, and the local record below refills it.
    		   armazenarCotacoesNaLista();
    		   activity.avaliacaoSeminovoBd.setCotacoes(activity.cotacoes);
    		   formAbaChecklist = inflater.inflate(R.layout.avaliacao_seminovo_checklist, container, false);
    		   
    		   activity.llEstadosConservacao = (LinearLayout) formAbaChecklist.findViewById(R.id.llEstadosConservacao);
    		   activity.flCabecalho = (FrameLayout) formAbaChecklist.findViewById(R.id.flCabecalho);
    		   activity.etQuilometragem = (EditText) formAbaChecklist.findViewById(R.id.etQuilometragem);
    		   // When the popup mileage was accepted, the field starts with it in pt-BR grouping.
    		   // For example, 12345 is shown as "12.345".
    		   if(activity.quilometragemIcarros != 0 && activity.atualizaQuilometragemAvaliacao){
	    		   String string = String.valueOf(activity.quilometragemIcarros);
	    		   String aFormatar = NumberFormat.getNumberInstance(new Locale("pt", "BR")).format(!string.toString().equals("")?Integer.valueOf(Integer.parseInt(string.toString().replaceAll("\\D", ""))):"");
	    		   activity.etQuilometragem.setText(aFormatar);
    		   }

    		   // Reformats the mileage after every edit and stores the number on the evaluation.
    		   // The listener is removed around its own setText so the change does not call it
    		   // again.
    		   activity.etQuilometragem.addTextChangedListener(new TextWatcher() {

        		    @Override
        		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        		    @Override
        		    public void afterTextChanged(Editable editable){
        		    	if(editable != null && editable.length() > 0){
        		    		activity.etQuilometragem.removeTextChangedListener(this);
        		    		String string = editable.toString();

        		    		// While the accepted popup mileage is active, any edit is replaced by
        		    		// that value before formatting.
        		    		if(activity.quilometragemIcarros != 0 && activity.atualizaQuilometragemAvaliacao){
        		    			editable.clear();
        		    			editable.append(String.valueOf(activity.quilometragemIcarros));
        		    			string = editable.toString();
        		    		}

        		    		// Strips non-digits and regroups in pt-BR. For example, "12345" or
        		    		// "12.345" becomes 12345 and shows as "12.345". The stored number
        		    		// removes the dots again, giving 12345.
        		    		String aFormatar = NumberFormat.getNumberInstance(new Locale("pt", "BR")).format(!string.toString().equals("")?Integer.valueOf(Integer.parseInt(string.toString().replaceAll("\\D", ""))):"");
        		    		activity.etQuilometragem.setText(aFormatar);
        		    		activity.avaliacaoSeminovo.setQuilometragem(aFormatar.length() > 0 ? Integer.parseInt(aFormatar.replaceAll("\\.", "")):0);
        		    		activity.etQuilometragem.setSelection(aFormatar.length());
        		    		activity.etQuilometragem.addTextChangedListener(this);
        		    	}
        		    }

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}
        		});
    		   
    		   activity.tvNotaVeiculo = (TextView) formAbaChecklist.findViewById(R.id.tv_nota_veiculo);
    		   activity.etNotaVeiculo = (EditText) formAbaChecklist.findViewById(R.id.et_nota_veiculo);
    		   // The grade is limited to two characters.
    		   activity.etNotaVeiculo.setFilters(new InputFilter[] { new LengthFilter(2) });
    		   // Copies the grade text to the evaluation after each edit. Removing the listener
    		   // around setText keeps it from triggering itself.
    		   activity.etNotaVeiculo.addTextChangedListener(new TextWatcher() {

        		    @Override
        		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        		    @Override
        		    public void afterTextChanged(Editable editable){
        		    	if(editable != null && editable.length() > 0){
        		    		activity.etNotaVeiculo.removeTextChangedListener(this);
        		    		String string = editable.toString();
        		    		activity.etNotaVeiculo.setText(string);
        		    		activity.avaliacaoSeminovo.setNotaVeiculo(editable.toString());
        		    		activity.etNotaVeiculo.setSelection(string.length());
        		    		activity.etNotaVeiculo.addTextChangedListener(this);
        		    	}
        		    }

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
        		});
    		   
    		   // The grade fields show only when the DMS preference matches Set.DMS_APOLLO.
    		   if(!PreferenceHelper.getDevDms(activity.getApplicationContext()).equals(Set.DMS_APOLLO.key())){
    			   activity.etNotaVeiculo.setVisibility(View.GONE);
    			   activity.tvNotaVeiculo.setVisibility(View.GONE);
    		   }
    		   
    		   activity.etObservacao = (EditText) formAbaChecklist.findViewById(R.id.etObservacao);

    		   activity.etObservacao.addTextChangedListener(new TextWatcher() {

        		    @Override
        		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        		    @Override
        		    public void afterTextChanged(Editable editable){
        		    	if(editable != null && editable.length() > 0){
        		    		activity.etObservacao.removeTextChangedListener(this);
        		    		String string = editable.toString();
        		    		activity.etObservacao.setText(string);
        		    		activity.avaliacaoSeminovo.setObservacao(editable.toString());
        		    		activity.etObservacao.setSelection(string.length());
        		    		activity.etObservacao.addTextChangedListener(this);
        		    	}
        		    }

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
        		});

    		   // Looks up the local record for this evaluation code. Its JSON restores fields
    		   // saved on earlier visits, using the keys checked below.
    		   AvaliacaoSeminovoBancoLocal AvaliacaoSeminovoBd = activity.ldmApp.getDatabaseManager().getAvaliacaoSemiNovoByCodigoAvaliacao(activity.avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
    		   
    		   activity.dadosBancoLocal = new JSONObject();
    		   
    		   if(AvaliacaoSeminovoBd != null){
    			   activity.dadosBancoLocal =  AvaliacaoSeminovoBd.getDados();
    		   }

    		   JSONArray jsonArray = new JSONArray();
    		   activity.arrayItensChecklist = new ArrayList<String>();
    		   // Restores checked item codes. They go into arrayItensChecklist, which
    		   // loadItensCheckList then gives to the grid.
    		   if(activity.dadosBancoLocal.has("ItensChecklist")){
    			   try {
					   jsonArray = activity.dadosBancoLocal.getJSONArray("ItensChecklist");
					   for (int i = 0; i < jsonArray.length(); i++) {
						   activity.arrayItensChecklist.add(jsonArray.getString(i));           
					   }
					   activity.avaliacaoSeminovoBd.setItensCheckList(activity.arrayItensChecklist);
    			   } catch (JSONException e) {
    				   ErrorHandler.handle(activity.fragManager, e);
    			   }
    		   }

    		   jsonArray = new JSONArray();
    		   activity.componentesVeiculosEscolhidos = new ArrayList<ComponenteVeiculoEscolhido>();
    		   // Restores the component grades that the spinner rows below select again.
    		   if(activity.dadosBancoLocal.has("ComponentesVeiculo")){
    			   try {
    				   jsonArray = activity.dadosBancoLocal.getJSONArray("ComponentesVeiculo");
    				   ComponenteVeiculoEscolhido componenteVeiculoEscolhido;
    				   for (int i = 0; i < jsonArray.length(); i++) {
    					   componenteVeiculoEscolhido = new ComponenteVeiculoEscolhido((JSONObject) jsonArray.get(i));
    					   activity.componentesVeiculosEscolhidos.add(componenteVeiculoEscolhido);      
    				   }
    				   activity.avaliacaoSeminovoBd.setComponentesVeiculoEscolhidos(activity.componentesVeiculosEscolhidos);
    			   } catch (JSONException e) {
    				   ErrorHandler.handle(activity.fragManager, e);
    			   }
    			   
    		   }
    		   
    		
    		   if(activity.dadosBancoLocal.has("Observacao")){
    			   try {
    				   activity.etObservacao.setText(activity.dadosBancoLocal.getString("Observacao"));
    				   activity.avaliacaoSeminovoBd.setObservacao(activity.etObservacao.getText().toString());
    			   } catch (JSONException e) {
    				   ErrorHandler.handle(activity.fragManager, e);
    			   }
    		   }

    		   // The accepted popup mileage takes priority over the saved mileage text.
    		   if(activity.dadosBancoLocal.has("Quilometragem")){
    			   try {
    				   if(activity.quilometragemIcarros != 0 && activity.atualizaQuilometragemAvaliacao){
    		    		   String string = String.valueOf(activity.quilometragemIcarros);
    		    		   String aFormatar = NumberFormat.getNumberInstance(new Locale("pt", "BR")).format(!string.toString().equals("")?Integer.valueOf(Integer.parseInt(string.toString().replaceAll("\\D", ""))):"");
    		    		   activity.etQuilometragem.setText(aFormatar);
    	    		   }else{
    	    			   activity.etQuilometragem.setText(activity.dadosBancoLocal.getString("Quilometragem"));
    	    		   }
    				   activity.avaliacaoSeminovoBd.setQuilometragem(activity.etQuilometragem.getText().toString());
    			   } catch (JSONException e) {
    				   ErrorHandler.handle(activity.fragManager, e);
    			   }
    		   }

    		   if(activity.dadosBancoLocal.has("NotaVeiculo")){
    			   try {
    				   // A saved grade must be numeric or empty, because Double.parseDouble throws on
    				   // anything else. A negative value shows as empty, and an empty field is
    				   // saved back as "-1".
    				   activity.etNotaVeiculo.setText(!activity.dadosBancoLocal.getString("NotaVeiculo").isEmpty() && Double.parseDouble(activity.dadosBancoLocal.getString("NotaVeiculo")) >= 0 ? activity.dadosBancoLocal.getString("NotaVeiculo"): "");
    				   activity.avaliacaoSeminovoBd.setNotaVeiculo(activity.etNotaVeiculo.getText().toString().equals("") ? "-1" : activity.etNotaVeiculo.getText().toString());
    			   } catch (JSONException e) {
    				   ErrorHandler.handle(activity.fragManager, e);
    			   }
    		   }
    		   
    		   // Stored quotations are used only when none were read from an open quotation view.
    		   if(activity.cotacoes.isEmpty()){
    			   jsonArray = new JSONArray();
    			   if(activity.dadosBancoLocal.has("Cotacoes")){
    				   try {
    					   jsonArray = activity.dadosBancoLocal.getJSONArray("Cotacoes");
    					   Cotacao cotacao;
    					   for (int i = 0; i < jsonArray.length(); i++) {
    						   cotacao = new Cotacao((JSONObject) jsonArray.get(i));
    						   activity.cotacoes.add(cotacao);      
    					   }
    					   activity.avaliacaoSeminovoBd.setCotacoes(activity.cotacoes);
    				   } catch (JSONException e) {
    					   ErrorHandler.handle(activity.fragManager, e);
    				   }
				   
    			   }				    		   
    		   }

    		   activity.loadItensCheckList(formAbaChecklist,activity.arrayItensChecklist);

		   
			// One row per component: a label and a grade spinner sharing the width half and half,
			// with the spinner's id set to the component's index.
			for (int j = 0; j < activity.componentesVeiculo.size(); j++) {
				LinearLayout linearLayout = new LinearLayout(activity.getApplicationContext());

				linearLayout.setOrientation(0);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);

				layoutParams.setMargins(0, 3, 0, 0);

				TextView tvNota = new TextView(getActivity());
				tvNota.setText(activity.componentesVeiculo.get(j).getDescricaoComponenteVeiculo());
				tvNota.setLayoutParams(layoutParams);
				tvNota.setTextAppearance(activity.getApplicationContext(), android.R.attr.textAppearanceSmall);
				tvNota.setGravity(Gravity.CENTER_VERTICAL);
				linearLayout.addView(tvNota);

				Spinner sp_e = new Spinner(getActivity());
				sp_e.setLayoutParams(layoutParams);
				sp_e.setId(j);
				sp_e.setGravity(Gravity.CENTER_VERTICAL);
				try {
					activity.loadSpinnerNotaEstadoConservacao((ArrayList<NotaComponenteVeiculo>) activity.notasComponentes,sp_e);
										
				} catch (Exception e) {
					ErrorHandler.handle(activity.fragManager, e);
				}

				// Selects the saved grade, matched by component code and then by grade code.
				// Because the spinner's position equals the grade's index in notasComponentes,
				// setSelection(k) shows it.
				for (int i = 0; i < activity.componentesVeiculosEscolhidos.size(); i++) {
					if(activity.componentesVeiculo.get(j).getCodigoComponenteVeiculo().equals(activity.componentesVeiculosEscolhidos.get(i).getCodigoComponenteVeiculo())){
						for (int k = 0; k < activity.notasComponentes.size(); k++) {
							if(activity.componentesVeiculosEscolhidos.get(i).getCodigoNotaComponenteVeiculo().equals(activity.notasComponentes.get(k).getCodigoNotaEstadoConservacao())){
								sp_e.setSelection(k);
							}
						}
					}
				}
				
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);

				linearLayout.setLayoutParams(layoutParams2);
				linearLayout.addView(sp_e);

				activity.llEstadosConservacao.addView(linearLayout);
			}
			
			// Saves the restored state right away, so the record exists even if no field changes.
			activity.avaliacaoSeminovoBd.setCodigoAvaliacaoSeminovo(activity.avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
			salvarDadosBancoLocal(activity.avaliacaoSeminovoBd);
			view = formAbaChecklist;

    	   }

    	   // Before building the repairs view, saves the current checklist, grades, observation,
    	   // mileage and grade from the checklist widgets; empty fields are saved as empty
    	   // strings.
    	   if (abaClicada == "avaliacao_reparo") {

				armazenarCotacoesNaLista();
				activity.avaliacaoSeminovoBd.setCotacoes(activity.cotacoes);
			 	activity.avaliacaoSeminovoBd.setComponentesVeiculoEscolhidos(activity.componentesVeiculosEscolhidos);
				activity.avaliacaoSeminovoBd.setItensCheckList(activity.getItensChecklistMarcados());
			if(activity.etObservacao.getText().length() > 0){
    			 activity.avaliacaoSeminovoBd.setObservacao(activity.etObservacao.getText().toString());
    		 }else{
    			 activity.avaliacaoSeminovoBd.setObservacao("");
    		 }
    		 if(activity.etQuilometragem.getText().length() > 0){
    			 activity.avaliacaoSeminovoBd.setQuilometragem(activity.etQuilometragem.getText().toString());
    		 }else{
    			 activity.avaliacaoSeminovoBd.setQuilometragem("");
    		 }
    		 
    		 if(activity.etNotaVeiculo.getText().length() > 0){
    			 activity.avaliacaoSeminovoBd.setNotaVeiculo(activity.etNotaVeiculo.getText().toString());
    		 }else{
    			 activity.avaliacaoSeminovoBd.setNotaVeiculo("");
    		 }
			salvarDadosBancoLocal(activity.avaliacaoSeminovoBd);
				
    		// One button per view of the vehicle type; the button id is the view's index.
    		formAbaAba = inflater.inflate(R.layout.avaliacao_seminovo_relative_layout, container, false);

    	    final RelativeLayout frame = (RelativeLayout) formAbaAba.findViewById(R.id.rlFrame);
    	    final LinearLayout llAbas = (LinearLayout) formAbaAba.findViewById(R.id.llAbas);
    	    Button aba = new Button(activity.getApplicationContext());
    	    for(int i = 0; i < activity.visoes.size(); i++){
    	    	aba = new Button(activity.getApplicationContext());
    	    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
    	    	layoutParams.setMargins(0, 10, 0, 0);
    	    	aba.setLayoutParams(layoutParams);
    	    	aba.setText(activity.visoes.get(i).getDescricaoVisaoVeiculo());
    	    	aba.setId(i);
    	    	aba.setTextColor(Color.DKGRAY);
    	    	
    			// A click draws the chosen picture and remembers its index, so the next rebuild of
    			// this tab shows the same view.
    			aba.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					activity.alterarImagem(frame, v.getId());
    					activity.abaSelecionada = v.getId();
    				}
    			});
    			
    			llAbas.addView(aba);
    		}
    		// Draws the remembered view. It starts at 0, the first view.
    		activity.alterarImagem(frame, activity.abaSelecionada);
    		view = formAbaAba;
    	   }
    		
    	   // Saves the current form state the same way as the repairs tab, then builds the summary
    	   // with the repair grid, the value fields and the quote button.
    	   if (abaClicada == "avaliacao_resumo") {

    		   armazenarCotacoesNaLista();
    		   activity.avaliacaoSeminovoBd.setCotacoes(activity.cotacoes);
    		   activity.avaliacaoSeminovoBd.setComponentesVeiculoEscolhidos(activity.componentesVeiculosEscolhidos);
    		   activity.avaliacaoSeminovoBd.setItensCheckList(activity.getItensChecklistMarcados());

    		   if(activity.etObservacao.getText().length() > 0){
        			 activity.avaliacaoSeminovoBd.setObservacao(activity.etObservacao.getText().toString());
        		}else{
        			 activity.avaliacaoSeminovoBd.setObservacao("");
        		}
        		 if(activity.etQuilometragem.getText().length() > 0){
        			 activity.avaliacaoSeminovoBd.setQuilometragem(activity.etQuilometragem.getText().toString());
        		 }else{
        			  activity.avaliacaoSeminovoBd.setQuilometragem("");
        		 }
        		 
        		 if(activity.etNotaVeiculo.getText().length() > 0){
        			 activity.avaliacaoSeminovoBd.setNotaVeiculo(activity.etNotaVeiculo.getText().toString());
        		 }else{
        			 activity.avaliacaoSeminovoBd.setNotaVeiculo("");
        		 }
    		   salvarDadosBancoLocal(activity.avaliacaoSeminovoBd);
 				
    		   formAbaResumo = inflater.inflate(R.layout.avaliacao_seminovo_resumo, container, false);
    		   
    		   // The root view is kept for the quote popup, which searches it for its container.
    		   activity.rootView = activity.findViewById(android.R.id.content).getRootView();
    		   final GridView gv = (GridView) formAbaResumo.findViewById(R.id.gvAvaliacaoSeminovo);

    		   activity.gridAdapter = new AvaliacaoSeminovoGridAdapter(getActivity());
    		   activity.gridAdapter.setLayoutInflater(activity.getLayoutInflater());
    		   activity.gridAdapter.setArrayAvaliacaoItem((ArrayList<ItemAvaliacao>) activity.arrayAvaliacaoItem);


    		   gv.setAdapter(activity.gridAdapter);

    		   // Tapping a repair opens it for editing in mode 2. Its position is stored in
    		   // updateItem so the result can replace or remove it.
    		   gv.setOnItemClickListener(new OnItemClickListener() {
    			   @Override
    			   public void onItemClick(AdapterView<?> adapterView, View itemView,int position, long id)	
    			   {
    				   ItemAvaliacao itemAvaliacao = activity.arrayAvaliacaoItem.get(position);
    				   activity.updateItem = position;
    				   Intent novoItem = new Intent(getActivity(),AvaliacaoSeminovoManutencaoItemActivity.class);
    				   novoItem.putExtra("item", itemAvaliacao);
    				   novoItem.putExtra("mode", 2);
    				   getActivity().startActivityForResult(novoItem,MANUTENCAO_ITEM_REQUEST);
    			   }
    		   });
    	
			activity. tvValorReparos = (TextView) formAbaResumo.findViewById(R.id.tvValorEvidencias);

			activity. etValorMercado = (EditText) formAbaResumo.findViewById(R.id.etValorMercado);
			activity. etValorGastos = (EditText) formAbaResumo.findViewById(R.id.etValorGastos);
			activity. etValorAvaliacao = (EditText) formAbaResumo.findViewById(R.id.etValorAvaliacao);

    		   // The quote button is hidden when the login has the integration off.
    		   activity.ivAvaliacaoCotacaoIcarros = (ImageView) formAbaResumo.findViewById(R.id.ivAvaliacaoCotacaoIcarros);
    		   if(!activity.respostaLogin.isIntegraICarros()){
    			   activity.ivAvaliacaoCotacaoIcarros.setVisibility(View.GONE);
    		   }
    		   activity.tvValorReparos.setText(TextFormatter.formatCurrency(0.0));

    		   // Each currency field gets its own CurrencyTextWatcher.
    		   activity.etValorMercado.addTextChangedListener(new CurrencyTextWatcher(activity.etValorMercado));
    		   activity.etValorGastos.addTextChangedListener(new CurrencyTextWatcher(activity.etValorGastos));
    		   activity.etValorAvaliacao.addTextChangedListener(new CurrencyTextWatcher(activity.etValorAvaliacao));

    		   // Builds the popup window first, then fills it. The second step reads the layout
    		   // that the first inflates.
    		   activity.ivAvaliacaoCotacaoIcarros.setOnClickListener(new OnClickListener() {

    			   @Override
    			   public void onClick(View v) {
        				   buildPopupCotacaoIcarros();
    					   buildPopupCotacaoIcarrosView();
    			   }
    		   });

    		   // These key listeners copy a field into the local state on key events delivered to
    		   // it. They return false so the key still reaches the field.
    		   activity.etValorMercado.setOnKeyListener(new OnKeyListener() {

    			   @Override
    			   public boolean onKey(View v, int keyCode, KeyEvent event) {
    				   if(activity.etValorMercado.getText().length() > 0){
    					   activity.avaliacaoSeminovoBd.setValorMercado(activity.etValorMercado.getText().toString());
    				   }
    				   return false;
    			   }
    		   });
    		 
    		   activity.etValorAvaliacao.setOnKeyListener(new OnKeyListener() {

   			   @Override
    			   public boolean onKey(View v, int keyCode, KeyEvent event) {
    				   if(activity.etValorAvaliacao.getText().length() > 0){
    					   activity.avaliacaoSeminovoBd.setValorAvaliacao(activity.etValorAvaliacao.getText().toString());
    				   }
    				   return false;
    			   }
    		   });
    		   
    		   activity.etValorGastos.setOnKeyListener(new OnKeyListener() {

    			   @Override
    			   public boolean onKey(View v, int keyCode, KeyEvent event) {
    				   if(activity.etValorGastos.getText().length() > 0){
    					   activity.valorGastos = 0.00;
    					   // Total expenses is the typed expense plus the repair total shown,
    					   // capped at 9999999999.99. For example, 1.500,00 plus 2.000,00 gives
    					   // 3500.0.
    					   activity.valorGastos += (CurrencyTextWatcher.limparString(activity.etValorGastos.getText().toString()) +  CurrencyTextWatcher.limparString(activity.tvValorReparos.getText().toString()));
    					   if(activity.valorGastos > 9999999999.99){
    						   activity.valorGastos = 9999999999.99;
    					   }
    					   activity.tvValorTotalGastos.setText(TextFormatter.formatCurrency(activity.valorGastos));
    					   activity.avaliacaoSeminovoBd.setValorGastos(activity.etValorGastos.getText().toString());
    				   }
    				   return false;
    			   }
    		   });
    		   
    		   // Saved values are restored after the watchers are attached, so the restored text
    		   // goes through the currency formatting.
    		   if(activity.dadosBancoLocal.has("ValorGastos")){
    			   try {
    				   activity.etValorGastos.setText(activity.dadosBancoLocal.getString("ValorGastos"));
    				   activity.avaliacaoSeminovoBd.setValorGastos(activity.etValorGastos.getText().toString());
    			   } catch (JSONException e) {
    				   ErrorHandler.handle(activity.fragManager, e);
    			   }
    		   }
    		   
    		   if(activity.dadosBancoLocal.has("ValorAvaliacao")){
    			   try {
    				   activity.etValorAvaliacao.setText(activity.dadosBancoLocal.getString("ValorAvaliacao"));
    				   activity.avaliacaoSeminovoBd.setValorAvaliacao(activity.etValorAvaliacao.getText().toString());
    			   } catch (JSONException e) {
    				   ErrorHandler.handle(activity.fragManager, e);
    			   }
    		   }
    		   
    		   if(activity.dadosBancoLocal.has("ValorMercado")){
    			   try {
    				   activity.etValorMercado.setText(activity.dadosBancoLocal.getString("ValorMercado"));
    				   activity.avaliacaoSeminovoBd.setValorMercado(activity.etValorMercado.getText().toString());
    			   } catch (JSONException e) {
    				   ErrorHandler.handle(activity.fragManager, e);
    			   }
				} 
	
    		   view = formAbaResumo;
			// The state, including the restored values, is saved again after the view is built.
			salvarDadosBancoLocal(activity.avaliacaoSeminovoBd);

    	   }
    	   
    		// Quotation tab: reloads quotations from the local record, inflates the quotation
    		// view, shows stored quotations and lets the last row start a new one.
    		if (abaClicada == "avaliacao_cotacao") {

     		 
     		 activity.avaliacaoSeminovoBd.setComponentesVeiculoEscolhidos(activity.componentesVeiculosEscolhidos);
    		 activity.avaliacaoSeminovoBd.setItensCheckList(activity.getItensChecklistMarcados());
     		 if(activity.etObservacao.getText().length() > 0){
     			 activity.avaliacaoSeminovoBd.setObservacao(activity.etObservacao.getText().toString());
     		 }else{
     			 activity.avaliacaoSeminovoBd.setObservacao("");
     		 }
     		 if(activity.etQuilometragem.getText().length() > 0){
     			 activity.avaliacaoSeminovoBd.setQuilometragem(activity.etQuilometragem.getText().toString());
     		 }else{
     			 activity.avaliacaoSeminovoBd.setQuilometragem("");
     		 }
     		 
     		 if(activity.etNotaVeiculo.getText().length() > 0){
     			 activity.avaliacaoSeminovoBd.setNotaVeiculo(activity.etNotaVeiculo.getText().toString());
     		 }else{
     			 activity.avaliacaoSeminovoBd.setNotaVeiculo("");
     		 }
     	   
     	   AvaliacaoSeminovoBancoLocal AvaliacaoSeminovoBd = activity.ldmApp.getDatabaseManager().getAvaliacaoSemiNovoByCodigoAvaliacao(activity.avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
     	   JSONArray jsonArray = new JSONArray();
     	   
     	   activity.dadosBancoLocal = new JSONObject();
     	   
     	  if(AvaliacaoSeminovoBd != null){
   			   activity.dadosBancoLocal =  AvaliacaoSeminovoBd.getDados();
   		   }
     	  
     	   jsonArray = new JSONArray();
		   // This branch does not read the quotation widgets; the list is replaced by whatever the
		   // local record holds.
		   activity.cotacoes = new ArrayList<Cotacao>();
		   
		   if(activity.dadosBancoLocal.has("Cotacoes")){
			   try {
				   jsonArray = activity.dadosBancoLocal.getJSONArray("Cotacoes");
				   Cotacao cotacao;
				   for (int i = 0; i < jsonArray.length(); i++) {
					   cotacao = new Cotacao((JSONObject) jsonArray.get(i));
					   activity.cotacoes.add(cotacao);      
				   }
				   activity.avaliacaoSeminovoBd.setCotacoes(activity.cotacoes);
			   } catch (JSONException e) {
				   ErrorHandler.handle(activity.fragManager, e);
			   }
		   }   
		   
     	   	 activity.fragViewCotacao = inflater.inflate(R.layout.avaliacao_seminovo_cotacao,container, false);

    		 activity.flCabecalho = (FrameLayout) activity.fragViewCotacao.findViewById(R.id.flCabecalho); 
    		 activity.llCotacoes = (LinearLayout) activity.fragViewCotacao.findViewById(R.id.llCotacoes);
    		 activity.etLoja = (EditText) activity.fragViewCotacao.findViewById(R.id.etLoja);
    		 activity.etValorCotacao = (EditText) activity.fragViewCotacao.findViewById(R.id.etValorCotacao);
    		 activity.etLoja.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    		 // Stored quotations fill the view before the chain of extra rows is started from the
    		 // fixed pair.
    		 loadViewsCotacoes();
    		 activity.etValorCotacao.addTextChangedListener(new CurrencyTextWatcher(activity.etValorCotacao));
    		 criarCotacaoAdicional(activity.etLoja, activity.etValorCotacao);
    		 salvarDadosBancoLocal(activity.avaliacaoSeminovoBd);

    		}
    		 
    	   // Picks the view for the current tab and adds the shared header to it. The header
    	   // fields must exist in every tab layout, because they are searched for in that view.
    	   if (view == null && formAbaChecklist == null && formAbaAba == null && activity.fragViewCotacao == null)
    	   {
    		   return null;
    	   }

    	   String abaAtual = abaClicada;
    	   if (abaAtual == "avaliacao_checklist") {
    		   view = formAbaChecklist;
    	   } else if (abaAtual == "avaliacao_resumo") {
    		   view = formAbaResumo;
    	   } else if (abaAtual == "avaliacao_reparo") {
    		   view = formAbaAba;
    	   } else if (abaAtual == "avaliacao_cotacao") {
    		   view = activity.fragViewCotacao;
    	   } else {
    		   view = null;
    	   }

    	   activity.flCabecalho = (FrameLayout) view.findViewById(R.id.flCabecalho);

    	   View cabecalho = activity.getLayoutInflater().inflate(R.layout.avaliacao_seminovo_cabecalho, null);

    	   activity.flCabecalho.addView(cabecalho);

    	   activity.tvCliente = (TextView) view.findViewById(R.id.tvCliente);
    	   activity.tvCodigo = (TextView) view.findViewById(R.id.tvCodigo);
    	   activity.tvCombustivel = (TextView) view.findViewById(R.id.tvCombustivel);
    	   activity.tvCor = (TextView) view.findViewById(R.id.tvCor);
    	   activity.tvData = (TextView) view.findViewById(R.id.tv_aprovacao_proposta_data);
    	   activity.tvPlaca = (TextView) view.findViewById(R.id.tvPlaca);
    	   activity.tvVeiculo = (TextView) view.findViewById(R.id.tvVeiculo);
    	   activity.tvTipoVeiculo = (TextView) view.findViewById(R.id.tvTipoVeiculo);

    	   activity.tvCliente.setText(activity.avaliacaoSeminovo.getNomeCliente());
    	   activity.tvCodigo.setText(activity.avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
    	   activity.tvCombustivel.setText(activity.avaliacaoSeminovo.getDescricaoCombustivel());
    	   activity.tvCor.setText(activity.avaliacaoSeminovo.getCorExterna());
    	   activity.tvData.setText(activity.avaliacaoSeminovo.getDataPedido());
    	   activity.tvPlaca.setText(activity.avaliacaoSeminovo.getPlaca());
    	   activity.tvVeiculo.setText(activity.avaliacaoSeminovo.getDescricaoModelo());
    	   // These runs on every tab overwrite the grade and mileage fields with the evaluation's
    	   // values. A grade of "-1" shows as empty. Mileage 12345 is set as "12345" and regrouped
    	   // by the watcher.
    	   activity.etNotaVeiculo.setText(activity.avaliacaoSeminovo.getNotaVeiculo().equals("-1") ? "" : String.valueOf(activity.avaliacaoSeminovo.getNotaVeiculo()));
    	   activity.etQuilometragem.setText(activity.avaliacaoSeminovo.getQuilometragem() > 0 ? String.valueOf(activity.avaliacaoSeminovo.getQuilometragem()) : "");


    	   // A stored observation wins. Otherwise, typed text that is only whitespace is cleared;
    	   // for example, "  " becomes "".
    	   if(activity.avaliacaoSeminovo.getObservacao() != null && !activity.avaliacaoSeminovo.getObservacao().isEmpty()){
	  			 activity.etObservacao.setText(activity.avaliacaoSeminovo.getObservacao());
    	   }else{
	  			 String digitada = activity.etObservacao.getText().toString().trim();
	  			 if(digitada.equals("")){
	  				 activity.etObservacao.setText(digitada);
	  			 }
    	   }
    	   // Checks the items whose codes are on the evaluation. Items are only ever set to
    	   // checked here, never unchecked.
    	   for(ItemChecklist item :  activity.itensChecklist){
    		   for(String codigosChecklist : activity.avaliacaoSeminovo.getCodigosItemChecklist()){
    			   if(item.getCodigoItemChecklist().equals(codigosChecklist)){
    				   item.setChecado(true);
    			   }
    		   }
    	   }

    	   // Visibility 0 is View.VISIBLE.
    	   activity.tvTipoVeiculo.setVisibility(0);
  	   	   activity.tvTipoVeiculo.setText(activity.tiposVeiculo.get(activity.posicaoTipoVeiculo).getDescricaoTipoVeiculo().toUpperCase());
    	   return view;
       }
       
       
       /**
        * Inflates the popup layout into the container found in the summary's root view and shows
        * it centered, focusable and able to use the keyboard.
        */
       public void buildPopupCotacaoIcarros() {
   		LayoutInflater inflater;

   		LinearLayout viewGroup = (LinearLayout) activity.rootView.findViewById(R.id.ll_avaliacao_icarros_popup);

   		inflater = (LayoutInflater) getActivity().getSystemService(
   				Context.LAYOUT_INFLATER_SERVICE);

   		activity.layoutICarrosPopup = inflater.inflate(
   				R.layout.avaliacao_seminovo_icarros_popup, viewGroup);

   		activity.popupICarros = new PopupWindow(getActivity());
   		activity.popupICarros.setWindowLayoutMode(
   				LinearLayout.LayoutParams.WRAP_CONTENT,
   				LinearLayout.LayoutParams.WRAP_CONTENT);
   		activity.popupICarros.setContentView(activity.layoutICarrosPopup);
   		activity.popupICarros.setFocusable(true);
   		// The popup gets a drawable background set.
   		activity.popupICarros.setBackgroundDrawable(new BitmapDrawable());
   		activity.popupICarros.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
   		activity.popupICarros.showAtLocation(activity.layoutICarrosPopup,
   				Gravity.CENTER, 0, 0);

   	}
       
       /**
        * Finds the popup widgets and chooses the pane: all six prices at zero opens the search
        * form, otherwise the stored quote. It then wires the price, year and search listeners and
        * loads the brands.
        */
       public void buildPopupCotacaoIcarrosView() {

   		activity.spPopupMarca =(Spinner) activity.layoutICarrosPopup.findViewById(R.id.sp_avaliacao_icarros_popup_marca);
   		activity.spPopupModelo =(Spinner) activity.layoutICarrosPopup.findViewById(R.id.sp_avaliacao_icarros_popup_modelo);
   		activity.spPopupVersao =(Spinner) activity.layoutICarrosPopup.findViewById(R.id.sp_avaliacao_icarros_popup_versao);
   		activity.tvPopupAnoModelo =(TextView) activity.layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_popup_ano_modelo);
   		activity.btPopupBuscarCotacao =(Button) activity.layoutICarrosPopup.findViewById(R.id.bt_buscar_cotacao_icarros);
   		activity.vPopupVoltarBuscaCotacao =(View) activity.layoutICarrosPopup.findViewById(R.id.v_avaliacao_voltar_busca_cotacao_icarros);
   		activity.llCotacaoIcarros =(LinearLayout) activity.layoutICarrosPopup.findViewById(R.id.ll_avaliacao_cotacao_icarros);
   		activity.llBuscaCotacaoIcarros =(LinearLayout) activity.layoutICarrosPopup.findViewById(R.id.ll_avaliacao_busca_cotacao_icarros);
		activity.etPopupQuilometragem =(EditText) activity.layoutICarrosPopup.findViewById(R.id.et_avaliacao_icarros_popup_km);

   		activity.llICarrosMinBr =(LinearLayout) activity.layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_minBr);
   		activity.llICarrosMedBr =(LinearLayout) activity.layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_medBr);
   		activity.llICarrosMaxBr =(LinearLayout) activity.layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_maxBr);
   		activity.llICarrosMinUf =(LinearLayout) activity.layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_minUf);
   		activity.llICarrosMedUf =(LinearLayout) activity.layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_medUf);
   		activity.llICarrosMaxUf =(LinearLayout) activity.layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_maxUf);
   				
   		activity.tvICarrosMinBr =(TextView) activity.layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_minBr);
   		activity.tvICarrosMedBr =(TextView) activity.layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_medBr);
   		activity.tvICarrosMaxBr =(TextView) activity.layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_maxBr);
   		activity.tvICarrosMinUf =(TextView) activity.layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_minUf);
   		activity.tvICarrosMedUf =(TextView) activity.layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_medUf);
   		activity.tvICarrosMaxUf =(TextView) activity.layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_maxUf);
   		
		if(activity.iCarrosMinBr 	 == 0  &&  
		activity.iCarrosMedBr 	 == 0  &&
		activity.iCarrosMaxBr 	 == 0  &&
		activity.iCarrosMinUf 	 == 0  &&
		activity.iCarrosMedUf 	 == 0  &&
		activity.iCarrosMaxUf 	 == 0){
		
		activity.llBuscaCotacaoIcarros.setVisibility(View.VISIBLE);
		activity.llCotacaoIcarros.setVisibility(View.GONE);

		}else{

			activity.mostraCotacaoIcarros(activity.iCarrosMinBr, activity.iCarrosMedBr, activity.iCarrosMaxBr, activity.iCarrosMinUf, activity.iCarrosMedUf, activity.iCarrosMaxUf);
		
		}
		
		// Model, version and year open only after the step before them: brand enables model
		// through the model reply, and model enables the year.
		activity.spPopupModelo.setEnabled(false);
		activity.spPopupVersao.setEnabled(false);
		activity.tvPopupAnoModelo.setEnabled(false);
		
	    	   // The popup mileage starts from the checklist mileage when that field has text.
	    	   if(!activity.etQuilometragem.getText().toString().equals("")){
	    		   activity.etPopupQuilometragem.setText(activity.etQuilometragem.getText().toString());
	    	   }

		// Each price pane copies its price into the market value as currency and closes the popup.
		activity.llICarrosMinBr.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 	activity.etValorMercado.setText(TextFormatter.formatCurrency(activity.iCarrosMinBr));
			 	activity.popupICarros.dismiss();
			}
		});

		activity.llICarrosMedBr.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
		 	activity.etValorMercado.setText(TextFormatter.formatCurrency(activity.iCarrosMedBr));
		 	activity.popupICarros.dismiss();
			}
		});

		activity.llICarrosMaxBr.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
			 	activity.etValorMercado.setText(TextFormatter.formatCurrency(activity.iCarrosMaxBr));
			 	activity.popupICarros.dismiss();
			}
		});

		
		activity.llICarrosMinUf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 	activity.etValorMercado.setText(TextFormatter.formatCurrency(activity.iCarrosMinUf));
			 	activity.popupICarros.dismiss();
			}
		});

		activity.llICarrosMedUf.setOnClickListener(new OnClickListener() {
			
		@Override
		public void onClick(View v) {
		 	activity.etValorMercado.setText(TextFormatter.formatCurrency(activity.iCarrosMedUf));
		 	activity.popupICarros.dismiss();
			}
		});



		activity.llICarrosMaxUf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		 	activity.etValorMercado.setText(TextFormatter.formatCurrency(activity.iCarrosMaxUf));
		 	activity.popupICarros.dismiss();
			}
		});

		// Returns from the price pane to the search form without clearing the stored prices.
		activity.vPopupVoltarBuscaCotacao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.llBuscaCotacaoIcarros.setVisibility(View.VISIBLE);
				activity.llCotacaoIcarros.setVisibility(View.GONE);
			
			}
		});
		
		activity.tvPopupAnoModelo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.showPopupAnoModelo();
				
			}
		});
		
		// Runs the quote search after validation. If the popup mileage differs from the
		// evaluation's, the user chooses between adopting it and keeping the evaluation's mileage.
		activity.btPopupBuscarCotacao.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				try {
					
					// validarCamposPedido returns true when a field is missing. That case only
					// shows an alert; the missing fields are already outlined in red.
					if ( validarCamposPedido() ) {
					
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

						// set title
						alertDialogBuilder.setTitle("Campos obrigatórios!");

						// set dialog message
						alertDialogBuilder
						.setMessage("Preencha os campos em destaque antes de enviar!")
						.setCancelable(false)

						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,int id) {
							
							}
						});
						
						alertDialogBuilder.show();
					
					} else {
						
					// Dots are stripped before comparing. For example, an evaluation mileage of
					// 12345 and a popup value of "12.345" compare equal, so there is no prompt and
					// the search runs.
					if(activity.avaliacaoSeminovo.getQuilometragem() != 0 && !String.valueOf(activity.avaliacaoSeminovo.getQuilometragem()).equals(activity.etPopupQuilometragem.getText().toString().replace(".", ""))){						
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

						// set title
						alertDialogBuilder.setTitle("Alerta!");

						// set dialog message
						alertDialogBuilder
						.setMessage("O valor da quilometragem informado difere do valor informado na avaliação. Deseja atualizar a quilometragem da avaliação?")
						.setCancelable(false)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							// Accepting copies the popup mileage to the checklist field and the
							// evaluation, keeps it in quilometragemIcarros, turns on the override
							// flag and then runs the search.
							public void onClick(DialogInterface dialog,int id) {
								String string = activity.etPopupQuilometragem.getText().toString();
								String aFormatar = NumberFormat.getNumberInstance(new Locale("pt", "BR")).format(!string.toString().equals("")?Integer.valueOf(Integer.parseInt(string.toString().replaceAll("\\D", ""))):"");
							    activity.etQuilometragem.setText(aFormatar);
							    activity.avaliacaoSeminovo.setQuilometragem(aFormatar.length() > 0 ? Integer.parseInt(aFormatar.replaceAll("\\.", "")):0);
					    		activity.etPopupQuilometragem.setText(activity.etQuilometragem.getText().toString());
					    		activity.quilometragemIcarros = Integer.parseInt(aFormatar.replaceAll("\\.", ""));
					    		activity.atualizaQuilometragemAvaliacao = true;
								try {
									carregarCotacaoIcarros();									
								} catch (JSONException e) {
									ErrorHandler.handle(activity.fragManager, e);
								}
								
							}
						  })
						.setNegativeButton("Não",new DialogInterface.OnClickListener() {
						
							// Declining resets the popup mileage to the checklist value and locks
							// the field; no search is sent.
							public void onClick(DialogInterface dialog,int id) {
								activity.etPopupQuilometragem.setText(activity.etQuilometragem.getText().toString());
					    		activity.etPopupQuilometragem.setEnabled(false);
							}
						});
						
						alertDialogBuilder.show();
						
					}else{
													
						// The mileage text must hold digits and dots only, since only dots are
						// removed before parsing.
						activity.quilometragemIcarros = Integer.parseInt(activity.etPopupQuilometragem.getText().toString().replaceAll("\\.", ""));
						
						carregarCotacaoIcarros();
					
					}
				  }
				} catch (JSONException e) {
					ErrorHandler.handle(activity.fragManager, e);
				}				
			}
		});
		
   		
		// Loading brands sets the first brand's id as the chosen one and fires the brand listener,
		// which starts the cascade.
		loadSpinnerMarcas();
   	
	}
       
       /**
        * Outlines each missing cascade field and the mileage in red, and returns true if any is
        * missing. Only the mileage outline is cleared at the start, so the other outlines stay
        * until the popup is rebuilt.
        */
       public boolean validarCamposPedido(){
   		
   		activity.etPopupQuilometragem.setBackgroundResource(0);
   		
   		boolean erro = false;

   		if(activity.codigoMarcaIcarrosSelecionada.equals("")){
   			activity.spPopupMarca.setBackgroundResource(R.drawable.red_rounded_border_1dp);
   			erro = true;
   		}

   		if(activity.codigoModeloIcarrosSelecionado.equals("")){
   			activity.spPopupModelo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
   			erro = true;
   		}
   		
   		if(activity.codigoVersaoIcarrosSelecionada.equals("")){
   			activity.spPopupVersao.setBackgroundResource(R.drawable.red_rounded_border_1dp);
   			erro = true;
   		}
   		
   		if(activity.anoMod == 0){
   			activity.tvPopupAnoModelo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
   			erro = true;
   		}
   		
   		if(activity.etPopupQuilometragem.getText().toString().equals("")){
   			activity.etPopupQuilometragem.setBackgroundResource(R.drawable.red_rounded_border_1dp);
   			erro = true;
   		}

   		return erro;
   		
   	}
       
       /**
        * Sends a quote request for the online branch, chosen year, mileage and version. The reply
        * arrives in onTaskFinished under BUSCAR_COTACAO_ICARROS.
        */
       public void carregarCotacaoIcarros() throws JSONException{
      
		BuscarCotacaoIcarrosChamada buscarCotacaoIcarrosChamada = new BuscarCotacaoIcarrosChamada();

		buscarCotacaoIcarrosChamada.setFilial(RENVITROMobile.FilialOnline);
		buscarCotacaoIcarrosChamada.setAnoModelo(activity.anoMod);
		buscarCotacaoIcarrosChamada.setQuilometragem(activity.quilometragemIcarros);
		// The version id must be numeric; the placeholder's empty id is ruled out by validation
		// before this runs.
		buscarCotacaoIcarrosChamada.setVersao(Integer.parseInt(activity.codigoVersaoIcarrosSelecionada));

		activity.buscarDadosIcarrosTask = new PostTask(getActivity(),activity.listener,
				buscarCotacaoIcarrosChamada.toJsonObject().toString(),
				Service.Operation.BUSCAR_COTACAO_ICARROS,	MSG_BUSCAR_DADOS_ICARROS);
		activity.buscarDadosIcarrosTask.execute();
   		
	}
       
   	/**
   	 * Returns whether the number is divisible by 4. For example, "12" gives true and "10" gives
   	 * false; text that is not a number throws.
   	 */
   	public boolean validaAno(String ano) {
		return (Integer.parseInt(ano) % 4) == 0;
	}

	
	/**
	 * Binds the brand names to the brand spinner and rebuilds the brand map. A brand with an empty
	 * id resets the later steps to placeholders; any other brand asks the server for its models.
	 */
	public void loadSpinnerMarcas() {

   		activity.adapterMarcaIcarros = new ArrayAdapter<String>(getActivity(),
   				android.R.layout.simple_spinner_item, activity.marcasIcarrosLista);

   		activity.adapterMarcaIcarros
   				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   		
   		DadosIcarros dadosIcarros;
   		
   		// The first brand counts as chosen before any selection event arrives.
   		if(activity.marcasIcarros.size() > 0){
   		
	   		dadosIcarros = activity.marcasIcarros.get(0);
	   		
	   		activity.codigoMarcaIcarrosSelecionada = dadosIcarros.getId();
   		
   		}

   		activity.spPopupMarca.setAdapter(activity.adapterMarcaIcarros);
   		
   		activity.spPopupMarca.setOnItemSelectedListener(new OnItemSelectedListener() {
	   			
				@Override
				public void onItemSelected(final AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					
					DadosIcarros dadosIcarros  = null;
					
					try {
						dadosIcarros = activity.marcasIcarros.get(arg2);					
					} catch (Exception e) {
						ErrorHandler.handle(activity.fragManager, e);
					}
					
					activity.codigoMarcaIcarrosSelecionada = dadosIcarros.getId();
					
					// The empty id belongs to a placeholder brand. Model and version each fall
					// back to a single "Selecione" entry, the year is cleared to 0 and the later
					// fields are disabled.
					if(activity.codigoMarcaIcarrosSelecionada.equals("")){
						activity.modelosIcarrosLista = new ArrayList<String>();
						activity.modelosIcarros = new ArrayList<DadosIcarros>();
						activity.versoesIcarrosLista = new ArrayList<String>();
						activity.versoesIcarros = new ArrayList<DadosIcarros>();

								activity.spPopupModelo.setSelection(0);
								activity.spPopupModelo.setEnabled(false);
								activity.spPopupVersao.setSelection(0);
								activity.spPopupVersao.setEnabled(false);
			   					activity.tvPopupAnoModelo.setText("Selecione");
			   					activity.anoMod = 0;
						   		activity.tvPopupAnoModelo.setEnabled(false);
								try {
									activity.modelosIcarros.add(new DadosIcarros("","Selecione"));
									activity.modelosIcarrosLista.add("Selecione");
									
									activity.loadSpinnerModelos();
								
									activity.versoesIcarros.add(new DadosIcarros("","Selecione"));
									activity.versoesIcarrosLista.add("Selecione");
									activity.loadSpinnerVersoes();
								} catch (Exception e) {
									ErrorHandler.handle(activity.fragManager, e);
								}
								
					}else{
						// A real brand requests its models; the reply repopulates the model
						// spinner in onTaskFinished.
						try {
							carregarModelosICarros();
						
						} catch (JSONException e) {
							ErrorHandler.handle(activity.fragManager, e);
						}	
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

   		activity.marcasIcarrosMap = new HashMap<String, DadosIcarros>();

   		for (DadosIcarros dados : activity.marcasIcarros) {
   			activity.marcasIcarrosMap.put(dados.getId(), dados);
   		}
   	}
	
	/**
	 * Asks for the chosen brand's models. The table name is stored in BUSCAR_DADOS_ICARROS first,
	 * so the reply is read as models; the model id and year are sent empty and 0.
	 */
	public void carregarModelosICarros() throws JSONException{
		
		
		BUSCAR_DADOS_ICARROS = BuscarDadosIntegracaoICarrosChamada.TABELA_MODELO;
		
		BuscarDadosIntegracaoICarrosChamada buscarDadosIcarrosChamada = new BuscarDadosIntegracaoICarrosChamada();

		buscarDadosIcarrosChamada.setNomeTabela(BuscarDadosIntegracaoICarrosChamada.TABELA_MODELO);
		buscarDadosIcarrosChamada.setIdMarca(activity.codigoMarcaIcarrosSelecionada);
		buscarDadosIcarrosChamada.setIdModelo("");
		buscarDadosIcarrosChamada.setAnoModelo(0);

		activity.buscarDadosIcarrosTask = new PostTask(getActivity(),activity.listener,
				buscarDadosIcarrosChamada.toJsonObject().toString(),
				Service.Operation.BUSCAR_CODIGO_ICARROS,	MSG_BUSCAR_DADOS_ICARROS);
		activity.buscarDadosIcarrosTask.execute();
		
		
	}

       /**
        * Lets a quotation row grow the list: pressing done in the value field, with store and
        * value both filled, appends a new row and gives the new row's value field the same
        * listener. Each row can therefore add the next one.
        */
       private void criarCotacaoAdicional(final EditText etLoja, final EditText etValorCotacao){
    	    	   
    	   etValorCotacao.setOnEditorActionListener(new EditText.OnEditorActionListener() {
   		
			   @Override
			   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
				   boolean handled = false;
		
				   // Only the done action is consumed, and only when a row was added; everything
				   // else returns false to the default handling.
				   if(actionId == EditorInfo.IME_ACTION_DONE){
		
					   if(!etLoja.getText().toString().trim().equals("") && !etValorCotacao.getText().toString().trim().equals("")){
		
				    	      LinearLayout linhaCotacao = new LinearLayout(activity.getApplicationContext());
				    		 
				    	      linhaCotacao.setOrientation(LinearLayout.HORIZONTAL);
				    		  
				    	      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				    		  layoutParams.setMargins(0,0,0,5);
				    		  linhaCotacao.setLayoutParams(layoutParams);
				    		 
				    		  TextView tvLoja = new TextView(activity.getApplicationContext());
				    		  tvLoja.setText(getString(R.string.loja));
				    		  tvLoja.setTextAppearance(activity.getApplicationContext(), android.R.attr.textAppearanceLarge);
				    		  tvLoja.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				    		  tvLoja.setTextColor(Color.BLACK);
				    		  tvLoja.setTextSize(18);
		
				    		  EditText etLojaLinha  = (EditText) activity.getLayoutInflater().inflate(R.layout.edittext_textpersonname_template, null);
				    		  etLojaLinha.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
				    		  etLojaLinha.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		
				    		  TextView tvValor = new TextView(activity.getApplicationContext());
				    		  tvValor.setText(getString(R.string.valor_reais));
				    		  tvValor.setTextAppearance(activity.getApplicationContext(), android.R.attr.textAppearanceLarge);
				    		  tvValor.setTextColor(Color.BLACK);
				    		  tvValor.setTextSize(18);
				    		
				    		  LinearLayout.LayoutParams layoutParamsValor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    		  layoutParamsValor.setMargins(50,0,0,0);
				    		  tvValor.setLayoutParams(new LinearLayout.LayoutParams(layoutParamsValor));
				    		
				    		  // Each new row uses the same inflated templates and currency watcher
				    		  // as the fixed pair, so armazenarCotacoesNaLista reads every row
				    		  // alike.
				    		  EditText etValorLinha  = (EditText) activity.getLayoutInflater().inflate(R.layout.edittext_numberdecimal_template, null);
				    		  etValorLinha.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
				    		  etValorLinha.addTextChangedListener(new CurrencyTextWatcher(etValorLinha));
		
				    		  linhaCotacao.addView(tvLoja);
				    		  linhaCotacao.addView(etLojaLinha);
				    		  linhaCotacao.addView(tvValor);
				    		  linhaCotacao.addView(etValorLinha);
				    		
				    		  activity.llCotacoes.addView(linhaCotacao);
		
				    		  // Focus goes to the new store field so typing continues in the new
				    		  // row.
				    		  etLojaLinha.requestFocus();
				    		
				    		  criarCotacaoAdicional(etLojaLinha, etValorLinha);
		
		
			    		   	handled = true;
			    		}
			    		
					   }
		
		        
					   return handled;
		
				   }
		
			   });
    	   
       }
       
       /**
        * Rebuilds the quotation list from the quotation view's focusable fields in forward order,
        * pairing them as store then value. Codes run from 0. Without that view the list ends up
        * empty.
        */
       private void armazenarCotacoesNaLista() {
   		
   		activity.cotacoes = new ArrayList<Cotacao>();
   		Cotacao cotacao;
   		String descricao = "";
   		String valor = "";
   		int contador = 0;
   		int contadorId = 0;
   		
   		List<View> views = new ArrayList<View>();
   	    
   	    
   	    if(activity.fragViewCotacao != null){
   	
   	    	// campos focaveis se alternam entre loja e valor da cotacao
   	    	views = activity.fragViewCotacao.getFocusables(ViewGroup.FOCUS_FORWARD);
   	    	
   	    	
   	    	for (View view : views) {
   	    		
   	    		// Every focusable in the quotation view must be an EditText, since each one is
   	    		// cast.
   	    		EditText et = ((EditText) view);
   	    		
   	    		// The fields alternate store, value. For example, four fields make two quotations
   	    		// with codes 0 and 1. An odd last store field is dropped.
   	    		if(contador == 0){
   	    			descricao = et.getText().toString();
   	    			contador++;
   	    		}else if(contador == 1){
   	    			valor  = et.getText().toString();
   	    			
   	    				cotacao = new Cotacao();
   	    				cotacao.setCodigoCotacao(contadorId);
   	    				cotacao.setDescricaoCotacao(descricao);
   	    				cotacao.setValorCotacao(valor);
   	    				activity.cotacoes.add(cotacao);
   	    				contadorId++;
   	    			
   	    			contador = 0;
   	    		}
   	    		
   	    	}
   	    	
   	    }
   		
   	}
       
       /**
        * Shows stored quotations. The first one fills the fixed pair; later ones each get a new
        * row chained through criarCotacaoAdicional.
        */
       private void loadViewsCotacoes() {
  		
    	   if(!activity.cotacoes.isEmpty()){
    		   
    		   LinearLayout linhaCotacao;
    		   EditText etLojaLinha;
    		   EditText etValorLinha;
    		   LinearLayout.LayoutParams layoutParamsLinha;
    		   int contador = 0;
    		   
    		   for (Cotacao cotacao : activity.cotacoes) {

    			   // A quotation is shown if it has a store name, or a value that is neither "R$
    			   // 0,00" nor empty; && binds before ||.
    			   if(cotacao.getDescricaoCotacao().length() > 0 || !cotacao.getValorCotacao().equals("R$ 0,00") && !cotacao.getValorCotacao().isEmpty()){
    				   
    				   if(contador == 0){
    					   activity.etLoja.setText(cotacao.getDescricaoCotacao());
    					   activity.etValorCotacao.setText(cotacao.getValorCotacao());
    				   }else{
    					      
	    					   linhaCotacao = new LinearLayout(activity.getApplicationContext());
	    			    		  
	    			    		  linhaCotacao.setOrientation(LinearLayout.HORIZONTAL);
	    			    		  
	    			    		  layoutParamsLinha = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    			    		  layoutParamsLinha.setMargins(0,0,0,5);
	    			    		  linhaCotacao.setLayoutParams(layoutParamsLinha);
	    			    		 
	    			    		  TextView tvLoja = new TextView(activity.getApplicationContext());
	    			    		  tvLoja.setText(getString(R.string.loja));
	    			    		  tvLoja.setTextAppearance(activity.getApplicationContext(), android.R.attr.textAppearanceLarge);
	    			    		  tvLoja.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    			    		  tvLoja.setTextColor(Color.BLACK);
	    			    		  tvLoja.setTextSize(18);
	    	
	    			    		  etLojaLinha  = (EditText) activity.getLayoutInflater().inflate(R.layout.edittext_textpersonname_template, null);
	    			    		  etLojaLinha.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
	    			    		  etLojaLinha.setText(cotacao.getDescricaoCotacao());
	    			    		  etLojaLinha.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	    	
	    			    		  TextView tvValor = new TextView(activity.getApplicationContext());
	    			    		  tvValor.setText(getString(R.string.valor_reais));
	    			    		  tvValor.setTextAppearance(activity.getApplicationContext(), android.R.attr.textAppearanceLarge);
	    			    		  tvValor.setTextColor(Color.BLACK);
	    			    		  tvValor.setTextSize(18);
	    			    		
	    			    		  LinearLayout.LayoutParams layoutParamsValor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    			    		  layoutParamsValor.setMargins(50,0,0,0);
	    			    		  tvValor.setLayoutParams(new LinearLayout.LayoutParams(layoutParamsValor));
	    			    		
	    			    		  etValorLinha  = (EditText) activity.getLayoutInflater().inflate(R.layout.edittext_numberdecimal_template, null);
	    			    		  etValorLinha.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
	    			    		  etValorLinha.addTextChangedListener(new CurrencyTextWatcher(etValorLinha));
	    			    		  etValorLinha.setText(cotacao.getValorCotacao());
	    	
	    			    		  linhaCotacao.addView(tvLoja);
	    			    		  linhaCotacao.addView(etLojaLinha);
	    			    		  linhaCotacao.addView(tvValor);
	    			    		  linhaCotacao.addView(etValorLinha);
	    			    		
	    			    		  activity.llCotacoes.addView(linhaCotacao);
		    			    		
	    			    		  etValorLinha.requestFocus();
	    			    		
	    			    		  criarCotacaoAdicional(etLojaLinha, etValorLinha);
	    			    		  
    				   		}
    				   }
    			   // The counter advances for every quotation, including skipped ones, so only the
    			   // list's first entry can fill the fixed pair.
    			   contador++;   
		   		}
    	   	}
	   } 

       /**
        * Saves the state as JSON under this evaluation's code, deleting the old record before
        * inserting, so each evaluation keeps one record.
        */
       private void salvarDadosBancoLocal(AvaliacaoSeminovoBd avaliacaoBd) {

  		  AvaliacaoSeminovoBancoLocal bancoLocal = new AvaliacaoSeminovoBancoLocal();
  		  bancoLocal.setCodigoAvaliacaoSemiNovo(activity.avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
  		  
  		  try {
  			bancoLocal.setDados(avaliacaoBd.toJsonObject());
  			activity.ldmApp.getDatabaseManager().deleteAvaliacaoSemiNovo(bancoLocal);
  			activity.ldmApp.getDatabaseManager().insertAvaliacaoSemiNovo(bancoLocal);

  			
		  } catch (JSONException e) {
			  ErrorHandler.handle(activity.fragManager, e);
		  }
  	   }                                     
}
       
       /**
        * Switches the popup to the price pane and writes the six prices as currency.
        */
       public void mostraCotacaoIcarros(double minBr, double medBr, double maxBr, double minUf, double medUf, double maxUf) {
   		
   		// Gives at most two decimals and no grouping; for example, 45990.456 becomes "45990.46".
   		// The decimal separator follows the default locale.
   		DecimalFormat df = new DecimalFormat("#.##");
   		
   		llCotacaoIcarros.setVisibility(View.VISIBLE);
   	   	llBuscaCotacaoIcarros.setVisibility(View.GONE);
   	   	
   	   	tvICarrosMinBr.setText(TextFormatter.formatCurrency(String.valueOf(df.format(minBr))));
   	   	tvICarrosMedBr.setText(TextFormatter.formatCurrency(String.valueOf(df.format(medBr))));
   	   	tvICarrosMaxBr.setText(TextFormatter.formatCurrency(String.valueOf(df.format(maxBr))));
   	   	tvICarrosMinUf.setText(TextFormatter.formatCurrency(String.valueOf(df.format(minUf))));
   	   	tvICarrosMedUf.setText(TextFormatter.formatCurrency(String.valueOf(df.format(medUf))));
   	   	tvICarrosMaxUf.setText(TextFormatter.formatCurrency(String.valueOf(df.format(maxUf))));
   		
   	}
       
       /**
        * Binds the model names to the model spinner, takes the first entry's id as chosen and
        * rebuilds the model map. modelosIcarros and modelosIcarrosLista must be parallel, since
        * the listener reads the list by position.
        */
       public void loadSpinnerModelos() {

   		adapterModeloIcarros = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, modelosIcarrosLista);
   		adapterModeloIcarros.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

   		if(modelosIcarros.size() > 0){
   			
   			codigoModeloIcarrosSelecionado = modelosIcarros.get(0).getId();
   		
   		}
   		spPopupModelo.setAdapter(adapterModeloIcarros);

   		spPopupModelo.setOnItemSelectedListener(new OnItemSelectedListener() {
	
   			@Override
   			public void onItemSelected(final AdapterView<?> arg0, View arg1, int arg2, long arg3) {
   				
   				DadosIcarros dadosIcarros  = null;
   				
   					try {
   						dadosIcarros = modelosIcarros.get(arg2);					
   					} catch (Exception e) {
   						ErrorHandler.handle(fragManager, e);
   					}
   				codigoModeloIcarrosSelecionado = dadosIcarros.getId();
   				
   				// Choosing the placeholder model resets the versions to "Selecione" and clears and
   				// disables the year; a real model enables the year picker.
   				if(codigoModeloIcarrosSelecionado.equals("")){
   					
   					versoesIcarros = new ArrayList<DadosIcarros>();
   					versoesIcarrosLista = new ArrayList<String>();
   					versoesIcarros.add(new DadosIcarros("","Selecione"));
   					versoesIcarrosLista.add("Selecione");
   					loadSpinnerVersoes();

   					tvPopupAnoModelo.setText("Selecione");
   					anoMod = 0;
   					tvPopupAnoModelo.setEnabled(false);
   					
   				}else{
						tvPopupAnoModelo.setEnabled(true);
   				}
   				
   											
   				
   			}
   			@Override
   			public void onNothingSelected(AdapterView<?> arg0) {
   			}
   		});

   		modelosIcarrosMap = new HashMap<String, DadosIcarros>();

   		for (DadosIcarros dados : modelosIcarros) {
   			modelosIcarrosMap.put(dados.getId(), dados);
   		}

   	}
       
       /**
        * Binds the version names to the version spinner, takes the first entry's id as chosen and
        * rebuilds the version map. A real version shows the search button; the placeholder leaves
        * it as it was.
        */
       public void loadSpinnerVersoes() {

   		adapterVersaoIcarros = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, versoesIcarrosLista);

   		adapterVersaoIcarros.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

   		if(versoesIcarros.size() > 0){
   			
   			codigoVersaoIcarrosSelecionada = versoesIcarros.get(0).getId();
   		
   		}

   		spPopupVersao.setAdapter(adapterVersaoIcarros);
	
   		spPopupVersao.setOnItemSelectedListener(new OnItemSelectedListener() {
   			
   			@Override
   			public void onItemSelected(final AdapterView<?> arg0, View arg1, int arg2, long arg3) {
   				
   				DadosIcarros dadosIcarros  = null;
   				try {
   					dadosIcarros = versoesIcarros.get(arg2);					

   				} catch (Exception e) {
   					e.printStackTrace();
   				}
   				
   				
   				codigoVersaoIcarrosSelecionada = dadosIcarros.getId();
   				
   				if(!codigoVersaoIcarrosSelecionada.equals("")){
   					btPopupBuscarCotacao.setVisibility(View.VISIBLE);   					
   				}
   				
   			}
   			@Override
   			public void onNothingSelected(AdapterView<?> arg0) {
   			}
   		});

   		versoesIcarrosMap = new HashMap<String, DadosIcarros>();

   		for (DadosIcarros dados : versoesIcarros) {
   			versoesIcarrosMap.put(dados.getId(), dados);
   		}

   	}
       
       /**
        * Asks for the versions of the chosen brand, model and year. The year is read from the year
        * text, which the year dialog has just set to a number.
        */
       public void carregarVersoesICarros() throws JSONException{

   		BUSCAR_DADOS_ICARROS = BuscarDadosIntegracaoICarrosChamada.TABELA_VERSAO;
   		
   		BuscarDadosIntegracaoICarrosChamada buscarDadosIcarrosChamada = new BuscarDadosIntegracaoICarrosChamada();

   		buscarDadosIcarrosChamada.setNomeTabela(BuscarDadosIntegracaoICarrosChamada.TABELA_VERSAO);
   		buscarDadosIcarrosChamada.setIdMarca(codigoMarcaIcarrosSelecionada);
   		buscarDadosIcarrosChamada.setIdModelo(codigoModeloIcarrosSelecionado);
   		buscarDadosIcarrosChamada.setAnoModelo(Integer.parseInt(tvPopupAnoModelo.getText().toString()));

   		buscarDadosIcarrosTask = new PostTask(this,listener,
   				buscarDadosIcarrosChamada.toJsonObject().toString(),
   				Service.Operation.BUSCAR_CODIGO_ICARROS,	MSG_BUSCAR_DADOS_ICARROS);
   		buscarDadosIcarrosTask.execute();
   		
   	}
       /**
        * Asks for the model year in a number picker from 1980 to the current year. OK stores the
        * year, shows it and requests the versions; cancel leaves everything unchanged.
        */
       public void showPopupAnoModelo() {

   		final Dialog dialog = new Dialog(this);

   		dialog.setTitle("Ano Modelo");
   		dialog.setContentView(R.layout.number_picker_dialog);

   		final Button btOk = (Button) dialog.findViewById(R.id.button1);

   		final Button btCancelar = (Button) dialog.findViewById(R.id.button2);

   		final NumberPicker numberPicker = (NumberPicker) dialog
   				.findViewById(R.id.numberPicker1);

   		// Blocking descendant focus keeps the picker's text field from taking the keyboard.
   		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
   		numberPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
   		numberPicker.setMinValue(1980);
   		numberPicker.setWrapSelectorWheel(false);
   		numberPicker.setValue(2016);

   		btOk.setOnClickListener(new OnClickListener() {
				
   			@Override
   			public void onClick(View v) {
   													
   				anoMod = numberPicker.getValue();
   				
   				tvPopupAnoModelo.setText(String.valueOf(anoMod));
   				try {
					carregarVersoesICarros();
				} catch (JSONException e) {
					ErrorHandler.handle(fragManager, e);
				}
					
   				

   				dialog.dismiss();

   			}
   		});

   		btCancelar.setOnClickListener(new OnClickListener() {

   			@Override
   			public void onClick(View v) {
   				dialog.dismiss();
   			}
   		});

   		dialog.show();

   	}
       
	/**
	 * Loads the form fields in the background behind a progress dialog, then builds the screen on
	 * the main thread.
	 */
	private class CarregarCamposAvaliacaoTask extends AsyncTask<String, Void, String>{
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute(){
			progressDialog = new ProgressDialog(AvaliacaoSeminovoActivity.this);
			
			progressDialog.setButton("Cancelar", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			       cancel(true);
			    }
			});
			
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			progressDialog.setTitle("");
			progressDialog.setMessage("Carregando avaliação...");
			// This later setCancelable(false) overrides the earlier true, so only the Cancelar
			// button cancels the task.
			progressDialog.setCancelable(false);
			
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
		
		try {
			// An IOException's text is returned as the result. CarregarCampos cannot parse it as
			// JSON, so it ends in the JSONException handler.
			return IOUtilities.readString(HttpRequest.post(getApplicationContext(), Service.Operation.CARREGAR_CAMPOS_AVALIACAO_SEMINOVO, params[0]));
		} catch (IOException e) {
			return e.toString();
		}
		}
		
		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				try {
					progressDialog.dismiss();
					// The repair load starts only after CarregarCampos, because it looks up part
					// names in visoes.
					CarregarCampos(result);
					carregarReparosVeiculo();

				} catch (JSONException e) {
					ErrorHandler.handle(fragManager, e);
			    } catch (Exception e) {
			    	ErrorHandler.handle(fragManager, e);
			     }

		    } else {
		    	progressDialog.dismiss();
		    	ErrorHandler.handle(fragManager, new ServiceException());
		    }
		}
	}
	
/**
 * Deletes the files directly inside path but not subfolders. Returns true if the folder existed,
 * including when it could not be listed. A missing folder is created and false is returned.
 */
public static boolean limparDiretorio(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) { return true; }
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) { files[i].delete(); }
			}
			return true;
		}else{
			path.mkdirs();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_avaliacao_seminovo_activity, menu);
		menuItem = menu.findItem(R.id.notificacoes_actbar);
		return true;
	}	
	
	/**
	 * Handles the action-bar items: cancel and send the evaluation, settings, logout, help, back
	 * and notifications. Items not handled here go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.cancelar_actbar:
			AlertDialog.Builder cancelar = new AlertDialog.Builder(this);
	        cancelar.setTitle("Cancelar");
	        cancelar.setMessage("Tem certeza que deseja cancelar esta avaliação?")
	        .setCancelable(false);
	       	cancelar.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			// Cancelling sends a fresh request in mode "C" with only branch, code and
	    			// user.
	    			manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();
	    			
	    			manterAvaliacaoChamada.setModo("C");
	    			manterAvaliacaoChamada.setFilial(getFilial());
	    			manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
	    			manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
	    			
					try {
						new ManterAvaliacaoTask(manterAvaliacaoChamada.getModo()).execute(manterAvaliacaoChamada.toJsonObject().toString());						
					} catch (JSONException e) {
						ErrorHandler.handle(fragManager, e);
					}
	    		}
	    	});
	    	cancelar.setNegativeButton("Não",new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	    		}
	    	});
	    	cancelar.show();
			break;
		case R.id.enviar_actbar:
			
			// Sending requires the summary tab to have been built, so the field exists, and the
			// evaluation value to parse to a nonzero amount.
			if(etValorAvaliacao != null && CurrencyTextWatcher.limparString(etValorAvaliacao.getText().toString()) != 0 && !etValorAvaliacao.getText().equals("")){
				AlertDialog.Builder enviar = new AlertDialog.Builder(this);
				enviar.setTitle("Enviar Avaliação");
				enviar.setMessage("Tem certeza que deseja enviar esta avaliação agora?")
				.setCancelable(false);
				enviar.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						// Mode "A" sends the evaluation with the checklist, observation, mileage,
						// grade, values, component grades and quote.
						manterAvaliacaoChamada.setModo("A");
						manterAvaliacaoChamada.setFilial(getFilial());
						manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
						manterAvaliacaoChamada.setItensChecklist(getItensChecklistMarcados());
						manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());

						if(etObservacao.getText().length() > 0){
							manterAvaliacaoChamada.setObservacao(etObservacao.getText().toString());
						}

						if(etQuilometragem.getText().length() > 0){
							// Non-digits are stripped from the mileage; for example, "12.345" is
							// sent as 12345.
							manterAvaliacaoChamada.setQuilometragem(Integer.parseInt(etQuilometragem.getText().toString().replaceAll("\\D", "")));
						}

						// An empty grade is sent as "-1", the same marker the header treats as no
						// grade.
						manterAvaliacaoChamada.setNotaVeiculo(etNotaVeiculo.getText().toString().equals("") ? "-1" : etNotaVeiculo.getText().toString());

						if(etValorMercado != null && etValorMercado.getText().length() > 0){
							manterAvaliacaoChamada.setValorMercado(CurrencyTextWatcher.limparString(etValorMercado.getText().toString()));
						}else{
							manterAvaliacaoChamada.setValorMercado(0.00);
						}
						if(etValorGastos != null && etValorGastos.getText().length() > 0){
							manterAvaliacaoChamada.setValorGastos(CurrencyTextWatcher.limparString(etValorGastos.getText().toString()));
						}else{
							manterAvaliacaoChamada.setValorGastos(0.00);
						}

						manterAvaliacaoChamada.setComponentesVeiculoEscolhidos(componentesVeiculosEscolhidos);
						manterAvaliacaoChamada.setValorAvaliacao(CurrencyTextWatcher.limparString(etValorAvaliacao.getText().toString()));

						// The quote carries prices only when at least one is nonzero; otherwise an
						// empty CotacaoIcarros is sent.
						CotacaoIcarros iCarros = new CotacaoIcarros();
						
						if(iCarrosMinBr !=0 || iCarrosMedBr !=0 || iCarrosMaxBr !=0 || iCarrosMinUf !=0 || iCarrosMedUf != 0 || iCarrosMaxUf != 0){
						
						iCarros.setPrecoMinBrasil(iCarrosMinBr);
						iCarros.setPrecoMedBrasil(iCarrosMedBr);
						iCarros.setPrecoMaxBrasil(iCarrosMaxBr);
						iCarros.setPrecoMinUf(iCarrosMinUf);
						iCarros.setPrecoMedUf(iCarrosMedUf);
						iCarros.setPrecoMaxUf(iCarrosMaxUf);

						}
						
						manterAvaliacaoChamada.setCotacao(iCarros);
						
						try {
							new ManterAvaliacaoTask(manterAvaliacaoChamada.getModo()).execute(manterAvaliacaoChamada.toJsonObject().toString());						
						} catch (JSONException e) {
							ErrorHandler.handle(fragManager, e);
						}
					}
				});
				enviar.setNegativeButton("Não",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				enviar.show();
			}else{
				AlertDialog.Builder aviso = new AlertDialog.Builder(this);
				aviso.setTitle("Valor Avaliação não Inserido");
				aviso.setMessage("Favor inserir o Valor da Avaliação, na aba resumo!")
				.setCancelable(false);
				aviso.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				aviso.show();
			}
			
			break;			
		case R.id.configuracoes_actbar:
			ActionBarManager.config(ldmApp.getConfigClass(), this, false);
			ConfiguracaoActivity.setChamador(this.getClass().getName());
			break;
		case R.id.sair_actbar:
			ActionBarManager.exit(ldmApp.getLoginClass(), this);
			break;
		case R.id.ajuda_actbar:
			AlertDialog.Builder ajuda = new AlertDialog.Builder(this);
			ajuda.setTitle("Ajuda");
			ajuda.setMessage("Navegue entre as abas [CheckList, Reparos e Resumo] que estão na parte superior da tela. Preencha os campos necessários e tire fotos dos reparos.").setCancelable(false);
			ajuda.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			ajuda.show();
			break;
		// The up button goes through the same confirmation as the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.notificacoes_actbar:
			try {
				NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
			} catch (JSONException e) {
				ErrorHandler.handle(fragManager, e);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Asks for confirmation, then opens the evaluation list and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		
		AlertDialog.Builder voltar = new AlertDialog.Builder(this);
		voltar.setTitle("Voltar para tela das lista de Avaliações");
		voltar.setMessage("Tem certeza que deseja voltar para tela de listas de avaliação?")
		.setCancelable(false);
		voltar.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(getApplicationContext(), AvaliacaoSeminovoListaActivity.class);
				startActivity(intent);
				finish();
			}
		});
		voltar.setNegativeButton("Não",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});	
		voltar.show();
	}

	/**
	 * Refills arrayItensChecklist with the codes of checked items and returns that same list. It
	 * must not be null, which requires the checklist tab to have been built.
	 */
	public ArrayList<String> getItensChecklistMarcados() {
		arrayItensChecklist.clear();
		
		for (ItemChecklist itemChecklist : itensChecklist) {
			if(itemChecklist.isChecado()){
				arrayItensChecklist.add(itemChecklist.getCodigoItemChecklist());
			}
		}
		
		return arrayItensChecklist;
	}
	
	/**
	 * Shows the item count, the repair total and the total expenses. Repair total is the sum of
	 * item prices capped at 9999999999.99; total expenses adds the typed expense and uses the same
	 * cap.
	 */
	private void atualizarResumo(){
	   	tvValorTotalGastos = (TextView) findViewById(R.id.tvValorTotalGastos);
	   	
		tvQtdEvidencias = (TextView) findViewById(R.id.tvQtdeEvidencias);
		tvQtdEvidencias.setText(String.valueOf(arrayAvaliacaoItem.size()));
		
		Double TotalEvidencias = 0.00;
		Double valoresEvidencias = 0.00;
		
		// Items with an empty price add nothing to the total.
		for (ItemAvaliacao avaliacao : arrayAvaliacaoItem) {
			if(avaliacao.getPreco().length() > 0)
			{
				TotalEvidencias += CurrencyTextWatcher.limparString(avaliacao.getPreco());
			}
		}

		if(etValorGastos.getText().length() > 0 && etValorGastos != null){
			valoresEvidencias = CurrencyTextWatcher.limparString(etValorGastos.getText().toString());
		}
		
		if (TotalEvidencias > 9999999999.99){
			TotalEvidencias = 9999999999.99;
		}
		// For example, repairs of 2000.0 and expenses of 1500.0 give 3500.0. Any sum of
		// 9999999999.99 or more is shown as 9999999999.99.
		if(TotalEvidencias + valoresEvidencias < 9999999999.99){
		 	valorGastos =TotalEvidencias + valoresEvidencias;
		}else{
		 	valorGastos =9999999999.99;
		}
		
		tvValorReparos.setText(TextFormatter.formatCurrency(TotalEvidencias));
		tvValorTotalGastos.setText(TextFormatter.formatCurrency(valorGastos));
	}
	
	/**
	 * Redraws the frame with view id's picture and one translucent box per part region, colored
	 * red when the part has a repair item. Clicking a box opens that part's menu.
	 */
	private void alterarImagem(RelativeLayout frame, int id){
			frame.removeAllViews();
			
			Context context = frame.getContext();
			ImageView imgAux = new ImageView(context);
			
			imgAux.setImageBitmap(imageLoader.getPlaceholder());
			
			// Demo mode uses the bundled drawable mapped from the view's photo path; otherwise the
			// loader fetches the picture by its id.
			if(PreferenceHelper.isViewDemo(this)){
				imgAux.setImageResource(mapSketchsDemo.get(visoes.get(id).getCaminhoFoto()));
				
			}else{
				imageLoader.loadImage(visoes.get(id).getIdFoto(), VISION_HEIGHT,VISION_WIDTH, imgAux);
			}
				
			imgAux.setLayoutParams(new RelativeLayout.LayoutParams(VISION_WIDTH,VISION_HEIGHT));
			frame.addView(imgAux);

			for (final ParteVeiculo part : visoes.get(id).getPartesVeiculo()) {
				for (Regiao r : part.getRegioes()) {
					// Region sizes and positions are multiplied by the picture size. For example,
					// x 0.25 and width 0.1 on an 800-pixel picture give a left margin of 200 and a
					// width of 80.
					int width = (int) Math.round(r.getLargura() * VISION_WIDTH);
					int height = (int) Math .round(r.getAltura() * VISION_HEIGHT);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);

					Context c = frame.getContext();
					RelativeLayout rl = new RelativeLayout(c);

					int left = (int) Math.round(r.getX() * VISION_WIDTH);
					int	top  = (int) Math.round(r.getY() * VISION_HEIGHT);

					lp.setMargins(left, top, 0, 0);


					rl.setLayoutParams(lp);
					
					rl.setBackgroundColor(Color.BLACK);

					rl.setAlpha(0.2f);
					// Any repair item on the part turns all of its regions red at half opacity;
					// other parts stay black at 0.2.
					for (int i = 0; i < arrayAvaliacaoItem.size(); i++) {
						if (arrayAvaliacaoItem.get(i).getCodigoParteVeiculo() == part.getCodigoParteVeiculo()) {
							rl.setBackgroundColor(Color.rgb(178, 34, 34));
							rl.setAlpha(0.5f);
						}
					}

					frame.addView(rl);

					rl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							processarClick(part.getDescricaoParteVeiculo(),part.getCodigoParteVeiculo(), v);
						}
					});
				}
			}	 
	}

	/**
	 * Shows the part's menu: first a new-item entry with id -1, then one entry per existing item
	 * on that part, with the item's position as id.
	 */
	public void processarClick(String descricaoParteVeiculo, int label, View view) {
		AvaliacaSeminovoMenuAtalhos qa = new AvaliacaSeminovoMenuAtalhos(this, descricaoParteVeiculo);
		qa.addActionItem(new MenuAtalhoItem(-1,label,descricaoParteVeiculo));
		
		for(int i = 0; i < arrayAvaliacaoItem.size(); i++)
		{
			if(arrayAvaliacaoItem.get(i).getCodigoParteVeiculo() == label)
				qa.addActionItem(new MenuAtalhoItem(i,arrayAvaliacaoItem.get(i)));
		}
		
		qa.setOnActionItemClickListener(new AvaliacaSeminovoMenuAtalhos.OnActionItemClickListener() {
			@Override
			public void onItemClick(AvaliacaSeminovoMenuAtalhos source, int pos,
					int actionId) {
				MenuAtalhoItem actionItem = source.getActionItem(pos);
				
				// Id -1 starts a new item for the part with an empty photo and no price; any other
				// id is the item's position and opens it for editing in mode 2.
				if(actionId == -1){
					novoLocal = actionItem.getLocal();
					codigoParteVeiculoClicado = actionItem.getCodigoParteVeiculo();
					
					ItemAvaliacao novoItem = new ItemAvaliacao();
			        novoItem.setFoto(Uri.EMPTY);
			        novoItem.setCodigoParteVeiculo(codigoParteVeiculoClicado);
			        novoItem.setLocal(novoLocal);
			        novoItem.setObservacao("");
			        novoItem.setPreco("");
			        novoItem.setCodigoFilial(avaliacaoSeminovo.getCodigoFilial());
			        novoItem.setCodigoAvaliacaoSeminovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
					
					Intent editItem = new Intent(AvaliacaoSeminovoActivity.this,AvaliacaoSeminovoManutencaoItemActivity.class);
					editItem.putExtra("item", novoItem);
					startActivityForResult(editItem, NOVO_ITEM_REQUEST);
				}else{
					ItemAvaliacao itemAvaliacao = arrayAvaliacaoItem.get(actionId);

					updateItem = actionId;
					Intent editItem = new Intent(AvaliacaoSeminovoActivity.this,AvaliacaoSeminovoManutencaoItemActivity.class);
					editItem.putExtra("item", itemAvaliacao);
					editItem.putExtra("mode", 2);
					startActivityForResult(editItem, MANUTENCAO_ITEM_REQUEST);
				}
			}
		});
		qa.show(view);
	}

	/**
	 * Merges results of the item screens into arrayAvaliacaoItem and redraws the repairs tab and
	 * grid. Result 1 means saved and result 3 means removed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Builds a new item for the stored part, with the captured photo only when the capture
			// succeeded, and opens it as a new item.
			case CAMERA_PIC_REQUEST:
			try {
				ItemAvaliacao novoItem = new ItemAvaliacao();

				if(resultCode == RESULT_OK){
					novoItem.setFoto(novaFotoUri);
				} else {
					novoItem.setFoto(Uri.EMPTY);
				}

				novoItem.setCodigoParteVeiculo(codigoParteVeiculoClicado);
				novoItem.setLocal(novoLocal);
				novoItem.setObservacao("");
				novoItem.setPreco("");
				Intent editItem = new Intent(this,AvaliacaoSeminovoManutencaoItemActivity.class);
				editItem.putExtra("item", novoItem);
				startActivityForResult(editItem, NOVO_ITEM_REQUEST);
						
			} catch (Exception e) {
				Log.e("RenvitroMobile", e.getMessage());
			}
			break;	
		// Without a stored position the result is ignored. Otherwise the stored position is
		// replaced on 1 or removed on 3, then cleared.
		case MANUTENCAO_ITEM_REQUEST:
			if(updateItem >= 0){
				if(resultCode == 1){
					ItemAvaliacao itemAtualizado = (ItemAvaliacao) data.getParcelableExtra("item");
					arrayAvaliacaoItem.remove(updateItem);
					arrayAvaliacaoItem.add(updateItem, itemAtualizado);
					reloadAbaReparo();
					if(gridAdapter != null)
						gridAdapter.notifyDataSetChanged();
				}else if(resultCode == 3){
					arrayAvaliacaoItem.remove(updateItem);
					reloadAbaReparo();
					if(gridAdapter != null)
						gridAdapter.notifyDataSetChanged();
				}
				updateItem = -1;
			}
			break;
		// A saved new item is appended; a result other than 1 adds nothing.
		case NOVO_ITEM_REQUEST:
			if(resultCode == 1){
				ItemAvaliacao novoItem = (ItemAvaliacao) data.getParcelableExtra("item");

				arrayAvaliacaoItem.add(novoItem);
				reloadAbaReparo();
				if(gridAdapter != null)
					gridAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Restores the capture uri and the chosen part that onSaveInstanceState stored, so a result
	 * arriving after recreation still knows them.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.containsKey("cameraImageUri")){
			novaFotoUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}

		if (savedInstanceState.containsKey("codigoParteVeiculo")){
			codigoParteVeiculoClicado = savedInstanceState.getInt("codigoParteVeiculo");
		}
		if (savedInstanceState.containsKey("novoLocal")){
			novoLocal = savedInstanceState.getString("novoLocal");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (novaFotoUri != null)
			outState.putString("cameraImageUri", novaFotoUri.toString());
		
		// Part code 0 is not saved and reads back as the field's default of 0.
		if(codigoParteVeiculoClicado != 0){
			outState.putInt("codigoParteVeiculo", codigoParteVeiculoClicado);
		}
		if(novoLocal != null){
			outState.putString("novoLocal", novoLocal);
		}
		
	}

	/**
	 * Builds the request branch from the evaluation's branch code and the online branch's flag.
	 */
	public Filial getFilial() {
		Filial f = new Filial();
		f.setCodigoFilial(avaliacaoSeminovo.getCodigoFilial());
		f.setBandeira(RENVITROMobile.FilialOnline.getBandeira());
		return f;
	}

	/**
	 * Handles PostTask replies from the quote popup. Any reply with an error code reports its
	 * first message and stops. Code lookups fill models or versions according to
	 * BUSCAR_DADOS_ICARROS, and quote replies store and show the six prices.
	 */
	@Override
	public void onTaskFinished(String result, Object tag, Operation operation,boolean sucesso) {
		if (sucesso) {

			if (result != null) {

				try {
					Resposta respostaGeral = new Resposta(new JSONObject(result).getJSONObject("Resposta"));

					if (respostaGeral.getErro() != 0) {
						ErrorHandler.handle(fragManager, new Exception((String) respostaGeral.getMensagens().get(0)));
						return;
					}

					BuscarDadosIntegracaoICarrosResposta buscarDadosIcarrosResposta;

					switch (operation) {
					
					case BUSCAR_CODIGO_ICARROS:

						buscarDadosIcarrosResposta = new BuscarDadosIntegracaoICarrosResposta(new JSONObject(result));
						
						 if(buscarDadosIcarrosResposta.getResposta().isOk()){
							 if(BUSCAR_DADOS_ICARROS.equals(BuscarDadosIntegracaoICarrosChamada.TABELA_MODELO))
								{
								
								spPopupModelo.setEnabled(true);
									
								modelosIcarrosLista = new ArrayList<String>();
								modelosIcarros = new ArrayList<DadosIcarros>();

								// The "Selecione" row with an empty id goes at index 0, so spinner
								// position i matches list index i, and choosing it counts as no
								// selection.
								modelosIcarrosLista.add("Selecione");
								modelosIcarros.add(new DadosIcarros("","Selecione"));

								for(DadosIcarros dados : buscarDadosIcarrosResposta.getCodigos()){
	
									modelosIcarros.add(dados);
									modelosIcarrosLista.add(dados.getNome());
								}

								loadSpinnerModelos();

								
								}else if(BUSCAR_DADOS_ICARROS.equals(BuscarDadosIntegracaoICarrosChamada.TABELA_VERSAO)){

									spPopupVersao.setEnabled(true);
									
									versoesIcarrosLista = new ArrayList<String>();
									versoesIcarros = new ArrayList<DadosIcarros>();
	
									versoesIcarrosLista.add("Selecione");
									versoesIcarros.add(new DadosIcarros("","Selecione"));
	
									for(DadosIcarros dados : buscarDadosIcarrosResposta.getCodigos()){
	
										versoesIcarros.add(dados);
										versoesIcarrosLista.add(dados.getNome());
									}
	
									loadSpinnerVersoes();
	
		
								}						
						  } else {
							  
							  ErrorHandler.handle(fragManager, new ServiceException(buscarDadosIcarrosResposta.getResposta()));
						  }

						break;
						
					case BUSCAR_COTACAO_ICARROS:

						BuscarCotacaoIcarrosResposta r = new BuscarCotacaoIcarrosResposta(new JSONObject(result));

						// The new prices replace the stored ones, so the next send and the next
						// popup use this quote.
						if(r.getResposta().isOk()){

							iCarrosMinBr 	= r.getCotacao().getPrecoMinBrasil();
							iCarrosMedBr 	= r.getCotacao().getPrecoMedBrasil();
							iCarrosMaxBr 	= r.getCotacao().getPrecoMaxBrasil();
							iCarrosMinUf 	= r.getCotacao().getPrecoMinUf();
							iCarrosMedUf 	= r.getCotacao().getPrecoMedUf();
							iCarrosMaxUf 	= r.getCotacao().getPrecoMaxUf();

							mostraCotacaoIcarros(iCarrosMinBr, iCarrosMedBr, iCarrosMaxBr, iCarrosMinUf, iCarrosMedUf, iCarrosMaxUf);
							
						}else{
							ErrorHandler.handle(fragManager, new ServiceException(r.getResposta()));

						}
					break;

					default:
						break;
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
	
	
	/**
	 * Sends or cancels the evaluation in the background. The mode ("A" or "C") sets the progress
	 * text and the success message. On success it records a notification and, after OK, returns to
	 * the list.
	 */
	private class ManterAvaliacaoTask extends AsyncTask<String, Void, String>{
		ProgressDialog progressDialog;
		String mensagem;
		String modo;
		
		/**
		 * The dialog is built and shown in the constructor, so creating the task shows progress
		 * before execute runs.
		 */
		public ManterAvaliacaoTask(String modo){
			this.modo = modo;
			
			progressDialog = new ProgressDialog(AvaliacaoSeminovoActivity.this);
			
			progressDialog.setButton("Cancelar", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			       cancel(true);
			    }
			});
			
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			if(modo.equals("A"))
			progressDialog.setMessage("Enviando avaliação...");

			if(modo.equals("C"))
			progressDialog.setMessage("Cancelando avaliação...");

			progressDialog.setTitle(""); 
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
		
		try {
			return IOUtilities.readString(HttpRequest.post(getApplicationContext(), Service.Operation.MANTER_AVALIACAO_SEMINOVO, params[0]));
		} catch (IOException e) {
			return e.toString();
		}
		}
		
		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				try {
					progressDialog.dismiss();
					manterAvaliacaoResposta  = new ManterAvaliacaoSeminovoResposta(new JSONObject(result));
					
					// An error code only reports; the screen stays open and the dialog is already
					// dismissed.
					if(manterAvaliacaoResposta.getResposta().getErro() != 0){
						ErrorHandler.handle(fragManager, new ServiceException(manterAvaliacaoResposta.getResposta()));
					}else{
						
						if(modo.equals("A")){
							
							mensagem = " enviada com sucesso!";
						}
						
						if(modo.equals("C")){
							mensagem = " cancelada com sucesso!";
						
						}
						
			  			// The success message puts the code returned by the server in front of the
			  			// mode's text; OK opens the list and finishes this screen.
			  			AlertDialog.Builder enviar = new AlertDialog.Builder(AvaliacaoSeminovoActivity.this);
						enviar.setMessage("Avaliação "+manterAvaliacaoResposta.getCodigoAvaliacaoSeminovo() + mensagem)
						.setCancelable(false)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
					   			Intent intent = new Intent(AvaliacaoSeminovoActivity.this, AvaliacaoSeminovoListaActivity.class);
								startActivityForResult(intent, 0);
								finish();
								dialog.cancel();
							}
						});
						
						String mensagemFinal = "Avaliação " + manterAvaliacaoResposta.getCodigoAvaliacaoSeminovo() + mensagem;
						// The same message is saved as a notification tied to the menu's
						// notification item.
						NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, mensagemFinal);
						enviar.create().show();
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					ErrorHandler.handle(fragManager, e);
				
				} catch (Exception e) {
					ErrorHandler.handle(fragManager, e);
				}
		    } else {
		    	progressDialog.dismiss();
		    	ErrorHandler.handle(fragManager, new ServiceException());
		    }
		}
	}

	
}
