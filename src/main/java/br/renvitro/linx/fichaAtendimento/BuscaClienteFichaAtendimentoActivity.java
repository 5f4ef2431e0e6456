/*
 * Android screen for finding a customer before opening a service record ("ficha de atendimento").
 * The user fills a name, CPF/CNPJ or phone field, and the search button is enabled only while at
 * least one field is valid. A search goes through an Rx-based repository call, and its result is
 * cached in the local database for 30 minutes. From that cached result the expandable list is
 * filled, paging 20 rows at a time through a "more results" row. Picking a customer either opens
 * FichaAtendimentoActivity directly or first posts a PostTask to look up open service records,
 * whose answer arrives in onTaskFinished. Pending PostTasks survive configuration changes by being
 * detached and handed to the next instance.
 */
package br.renvitro.linx.fichaAtendimento;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.renvitro.linx.dashboard.DashboardActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.fichaatendimento.BuscaFichaAtendimento;
import br.linx.dmscore.model.fichaatendimento.HandleBuscaClienteKt;
import br.linx.dmscore.repository.fichaatendimento.FichaAtendimentoRepository;
import br.linx.dmscore.repositoryImp.fichaatendimento.FichaAtendimentoRepositoryImp;
import br.linx.dmscore.service.fichaatendimento.FichaAtendimentoService;
import br.linx.dmscore.util.DMSDialogHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import linx.lib.BravosMobileApp;
import linx.lib.model.IntervaloResultado;
import linx.lib.model.Resposta;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.fichaAtendimento.Atendimento;
import linx.lib.model.fichaAtendimento.BuscarAtendimentoAbertoChamada;
import linx.lib.model.fichaAtendimento.BuscarAtendimentoAbertoResposta;
import linx.lib.model.fichaAtendimento.BuscarClientesChamada;
import linx.lib.model.fichaAtendimento.BuscarClientesResposta;
import linx.lib.model.fichaAtendimento.ClienteAtendimentoAberto;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.CpfCnpjTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener so it receives PostTask results; only the open-service lookup uses
 * PostTask, while customer searches use the repository and CompositeDisposable.
 */
public class BuscaClienteFichaAtendimentoActivity extends Activity implements OnPostTaskListener {

	private final static String BUSCAR_CLIENTES_MSG = "Buscando clientes...";
	private final static String BUSCAR_ATENDIMENTO_ABERTO_MSG = "Buscando atendimentos abertos...";
	private Button btBuscarCliente;
	private EditText etBuscaClienteNome;
	private EditText etBuscaClienteCPFCNPJ;
	private EditText etBuscaClienteTelefone;
	private ExpandableListView elvBuscaClientes;
	/**
	 * Request built from the valid search fields; carregarClientes reads it, so it must be rebuilt
	 * before every search or page request.
	 */
	private BuscarClientesChamada entrada;
	/**
	 * Starts as an empty response and is only replaced by a successfully parsed one, so it never
	 * becomes null in this class.
	 */
	private BuscarClientesResposta buscarClientesResposta = new BuscarClientesResposta();
	private PostTask buscarClientesTask;
	private PostTask buscarAtendimentosAbertosTask;
	private BuscarAtendimentoAbertoChamada chamadaBuscarAtendimentosAbertos = new BuscarAtendimentoAbertoChamada();
	private Context context;
	/**
	 * Paging window shared by customer searches and the open-service lookup; each path sets inicio
	 * and quantidade itself before use.
	 */
	private IntervaloResultado intervaloResultado = new IntervaloResultado();
	/**
	 * Page size; each "more results" click moves inicio forward by this amount.
	 */
	private int quantidade = 20;
	/**
	 * One-based index of the first row requested: 1 for a new search, then 21, 41 and so on.
	 */
	private int inicio = 1;
	private OnPostTaskListener listener;
	/**
	 * Customer picked in cliqueBotaoEditar; onTaskFinished opens the record for this customer when
	 * no open services exist.
	 */
	private Cliente cliente = null;
	/**
	 * Set from the server response; decides whether picking a customer first checks for open
	 * services.
	 */
	private boolean buscaAtendimentoAberto = false;
	private Activity buscaClienteFichaAtendimentoActivity;
	private BuscaClienteFichaAtendimentoAdapter listaClientesAdapter;
	/**
	 * True only while a "more results" page is loading, telling the success callback to append to
	 * the cached list instead of replacing it.
	 */
	private boolean clicouNoBotaoMaisResultados = false;
	private FragmentManager fragManager;
	private BravosMobileApp ldmApp;
	private RespostaLogin respostaLogin;
	/**
	 * Notification menu item kept from onCreateOptionsMenu so onPrepareOptionsMenu and the
	 * notification click can update it.
	 */
	private MenuItem menuItem;

	private FichaAtendimentoRepository repository;
	/**
	 * Holds the Rx subscriptions of customer searches; cleared in onDestroy.
	 */
	private final CompositeDisposable compositeDisposable = new CompositeDisposable();

	//Constantes de Bandeiras
	private static final String BANDEIRA_TOYOTA = "TOY";

	/**
	 * Order matters here: the repository and login data must exist before any search. Views must
	 * exist before listeners, and the adapter before preencherCampos. That call may reload cached
	 * rows and sets field text, which fires the watchers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buscaClienteFichaAtendimentoActivity = this;
		ldmApp = (BravosMobileApp) getApplication();
		context = getApplicationContext();
		fragManager = getFragmentManager();

		listener = this;

		// Repository is built on the base URL stored in preferences, so a changed server setting
		// takes effect the next time the screen is created.
		ApiLinxDMS apiLinxDMS = new ApiLinxDMS(PreferenceHelper.getBaseUrl(context), "/LinxDms/",true);
		FichaAtendimentoService service = apiLinxDMS.createService(FichaAtendimentoService.class);
		repository = new FichaAtendimentoRepositoryImp(service);

		// The cached login result supplies the user code that keys the customer search cache in
		// carregaBuscaClientesDb and processaDadoRecebidoBuscaCliente.
		ValidadeOperacao validadeOperacao = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");

		try {
			respostaLogin = new RespostaLogin(validadeOperacao.getDados());
		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}

		//Recuperando tasks perdidas na configuração
		Object lastConfig = getLastNonConfigurationInstance();

		if (lastConfig instanceof PostTask) {
			PostTask lastTask = (PostTask) lastConfig;

			switch (lastTask.getOperation()) {

				case BUSCAR_CLIENTES:
					buscarClientesTask = lastTask;
					buscarClientesTask.attach(buscaClienteFichaAtendimentoActivity, listener);
					break;
				case BUSCAR_ATENDIMENTO_ABERTO:
					buscarAtendimentosAbertosTask = lastTask;
					buscarAtendimentosAbertosTask.attach(buscaClienteFichaAtendimentoActivity, listener);
					break;
				default:
					break;
			}
		}

		setupView();
		setupListeners();
		setupAdapters();
		// Runs after setupListeners so the setText calls inside trigger HabilitarBusca, coloring
		// the restored fields and enabling the button.
		preencherCampos(savedInstanceState);
	}

	/**
	 * Configura o layout, a action bar e as views da tela; o botão de busca começa desabilitado.
	 */
	private void setupView() {
		setContentView(R.layout.busca_cliente_ficha_atendimento_activity);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Busca de clientes");
		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}

		// Keeps the keyboard closed on entry so the result list stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		etBuscaClienteNome = (EditText) findViewById(R.id.etBuscaClienteNome);
		etBuscaClienteCPFCNPJ = (EditText) findViewById(R.id.etBuscaClienteCPFCNPJ);
		etBuscaClienteTelefone = (EditText) findViewById(R.id.etBuscaClienteTelefone);
		btBuscarCliente = (Button) findViewById(R.id.bBuscarCliente);
		// Disabled until a watcher finds at least one valid field.
		btBuscarCliente.setEnabled(false);
		elvBuscaClientes = (ExpandableListView) findViewById(R.id.elvBuscaClientes);
	}

	/**
	 * Registra os watchers dos campos de busca e o clique do botão de busca
	 */
	private void setupListeners() {
		// Tags let the shared HabilitarBusca class pick which validator applies to each field.
		etBuscaClienteNome.setTag("nome");
		etBuscaClienteTelefone.setTag("telefone");
		etBuscaClienteCPFCNPJ.setTag("cpf");

		// A fresh search always restarts paging at row 1 and clears the list. Only fields that
		// pass validation go into the request, so a partly typed field is ignored instead of sent.
		btBuscarCliente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btBuscarCliente.getWindowToken(), 0);

					clicouNoBotaoMaisResultados = false;
					inicio = 1;

					listaClientesAdapter.setClientes(new ArrayList<Cliente>());

					entrada = new BuscarClientesChamada();

					String cpfCnpj = normalizeCpfCnpj(etBuscaClienteCPFCNPJ.getText().toString());
					if (validateCpfCnpj(cpfCnpj)) {
						entrada.setCpfCNPJ(cpfCnpj);
					}

					// Mask characters are stripped first; for "(11) 98765-4321" the digits are
					// 11987654321, giving DDD "11" and number "987654321".
					String phoneNumber = etBuscaClienteTelefone.getText().toString().replaceAll("\\D", "");
					if (validateTelefone(phoneNumber)) {
						entrada.setDddTelefone(phoneNumber.substring(0, 2));
						entrada.setTelefone(phoneNumber.substring(2, phoneNumber.length()));
					}

					String nome = etBuscaClienteNome.getText().toString().trim();
					if (validateNome(nome)) {
						entrada.setCodigoCliente("");
						entrada.setNomeCliente(nome);
					}

					intervaloResultado.setInicio(String.valueOf(inicio));
					intervaloResultado.setQuantidade(String.valueOf(quantidade));

					entrada.setIntervaloResultado(intervaloResultado);
					entrada.setFilial(RENVITROMobile.FilialOnline);

					carregarClientes();

				} catch (Exception e) {
					ErrorHandler.handle(fragManager, e);
				}
			}
		});
		etBuscaClienteNome.addTextChangedListener(new HabilitarBusca(etBuscaClienteNome));
		etBuscaClienteCPFCNPJ.addTextChangedListener(new HabilitarBusca(etBuscaClienteCPFCNPJ));
		etBuscaClienteTelefone.addTextChangedListener(new HabilitarBusca(etBuscaClienteTelefone));
		// Mask watchers are added after HabilitarBusca, but validation strips formatting, so the
		// mask does not change whether a field counts as valid.
		etBuscaClienteTelefone.addTextChangedListener(new PhoneTextWatcher(etBuscaClienteTelefone));
		etBuscaClienteCPFCNPJ.addTextChangedListener(new CpfCnpjTextWatcher(etBuscaClienteCPFCNPJ));
	}

	/**
	 * Seta todos os adapters dos componentes que utilizam array adapter
	 */
	private void setupAdapters() {
		listaClientesAdapter = new BuscaClienteFichaAtendimentoAdapter(buscaClienteFichaAtendimentoActivity);
		elvBuscaClientes.setAdapter(listaClientesAdapter);
	}

	/**
	 * Preenche os campos de "Nome do cliente", "Telefone" e "CPF/CNPJ" se fornecidos e recupera a
	 * lista de clientes da chamada anterior.
	 * 
	 * @param savedInstanceState
	 */
	private void preencherCampos(Bundle savedInstanceState) {
		// The && binds tighter than ||: results reload from the cache either when the saved state
		// flags a past search or when the launching intent carries "buscou" true.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("buscou")
				|| (getIntent().hasExtra("buscou") && getIntent().getBooleanExtra("buscou", false))) {

			// Called only after setupAdapters, because it fills listaClientesAdapter.
			carregaBuscaClientesDb();
		}
		// Reads the same extra keys that intentFichaAtencimentoActivity writes, so a screen opened
		// with those extras shows the previous search terms again.
		etBuscaClienteNome.setText(getIntent().hasExtra("nomeCliente") ? getIntent().getStringExtra("nomeCliente") : "");
		etBuscaClienteTelefone.setText(getIntent().hasExtra("telefone") ? getIntent().getStringExtra("telefone") : "");
		etBuscaClienteCPFCNPJ.setText(getIntent().hasExtra("cpfCnpj") ? getIntent().getStringExtra("cpfCnpj") : "");
	}

	/**
	 * Verifica se CPF OU CNPJ é válido
	 * 
	 * @param cpfCnpj
	 * @return true se validar / false caso negativo
	 */
	private boolean validateCpfCnpj(String cpfCnpj) {
		boolean isValid = false;
		String normalized = normalizeCpfCnpj(cpfCnpj);
		int length = normalized.length();
		if (normalized.matches("\\d+")) { // Numeric
			if (length == 11 || length == 14) {
				isValid = true;
			}
		} else if (length == 14) { // Alfa
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Normaliza o padrão de CPF OU CNPJ preenchido
	 * 
	 * @param cpfCnpj
	 * @return cpf ou cnpj sem máscara
	 */
	private String normalizeCpfCnpj(String cpfCnpj) {
		// Null becomes empty so callers can validate customer data that lacks a CPF/CNPJ without a
		// separate check.
		if (cpfCnpj == null) {
			return "";
		}
		return cpfCnpj.trim().replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
	}

	/**
	 * Verifica se o telefone é valido
	 * 
	 * @param telefone
	 * @return true se validar / false caso negativo
	 */
	private boolean validateTelefone(String telefone) {
		boolean valido = false;
		if (telefone == null) {
			return valido;
		}
		telefone = telefone.trim();
		telefone = telefone.replaceAll("\\D", "");
		int telefoneLength = telefone.length();
		if (telefoneLength == 11 || telefoneLength == 10) {
			valido = true;
		}
		return valido;
	}

	/**
	 * Verifica se o Nome é valido
	 * 
	 * @param nome
	 * @return true se validar / false caso negativo
	 */
	private boolean validateNome(String nome) {
		boolean valido = false;

		nome = nome.trim();

		if (nome.length() > 2) {
			valido = true;
		}
		return valido;
	}

	/**
	 * Habilita o botão de busca sempre que foi preenchido corretamente algum dos campos
	 */
	private void habilitarBotaoDeBusca() {
		if (validateNome(etBuscaClienteNome.getText().toString()) || validateCpfCnpj(etBuscaClienteCPFCNPJ.getText().toString()) || validateTelefone(etBuscaClienteTelefone.getText().toString())) {
			btBuscarCliente.setEnabled(true);
		} else {
			btBuscarCliente.setEnabled(false);
		}
	}

	//---------------------------------------------------------------------
	// Carregar Clientes
	//---------------------------------------------------------------------


	private void carregarClientes(){
		HandleBuscaClienteKt.carregarBuscaClientes(
				compositeDisposable,
				() -> {
					loadingDialog();
					return Unit.INSTANCE;
				},
				() -> {
					loadingDismiss();
					return Unit.INSTANCE;
				},
				() -> repository.BuscaClientes(new BuscaFichaAtendimento(RENVITROMobile.getFilial().getBandeira(), new br.linx.dmscore.model.fichaatendimento.Cliente(entrada.getCpfCNPJ(), entrada.getDddTelefone(), entrada.getNomeCliente(), entrada.getTelefone()), RENVITROMobile.getFilial().getEmpresa(), new br.linx.dmscore.model.fichaatendimento.IntervaloResultado(intervaloResultado.getInicio(), intervaloResultado.getQuantidade()), RENVITROMobile.getFilial().getRevenda())),
				atendimento -> {
					try {

						BuscarClientesResposta clientesResp = BuscarClientesResposta.parseToCliente(atendimento);
						// For a further page, the previously cached list is read back and the new
						// page appended. The cache and the adapter then hold every row fetched so
						// far, e.g. 40 rows after the second page of 20.
						if (clicouNoBotaoMaisResultados) {
							// Junta os clientes já salvos com a próxima página recebida
							ValidadeOperacao val = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("buscarClientes");
							BuscarClientesResposta resposta = new BuscarClientesResposta(val.getDados());
							ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();
							listaClientes.addAll(resposta.getClientes());
							listaClientes.addAll(clientesResp.getClientes());
							resposta.setClientes(listaClientes);
							processaDadoRecebidoBuscaCliente(resposta.toJsonObject());
						} else {
							processaDadoRecebidoBuscaCliente(clientesResp.toJsonObject());
						}
						// The total and the open-service flag come from the newly received page,
						// overriding values parsed from the merged cache.
						listaClientesAdapter.setTotalRegistros(clientesResp.getTotalRegistros());
						buscaAtendimentoAberto = clientesResp.isBuscaAtendimentos();
						listaClientesAdapter.notifyDataSetChanged();
					} catch (Exception e){
						ErrorHandler.handle(fragManager, e);
					}

					return Unit.INSTANCE;
				},
				error -> {
					erroDialog(error.getMessage());
					return Unit.INSTANCE;
				});
	}

	private void loadingDialog(){
		// The class name is the dialog tag, so loadingDismiss closes the same dialog.
		DMSDialogHelper.showProgressDialog(this, BUSCAR_CLIENTES_MSG, getString(R.string.carregando), this.getClass().getName());
	}

	private void loadingDismiss(){
		DMSDialogHelper.dismissProgressDialog(this.getClass().getName());
	}

    private void erroDialog(String erro){
        DMSDialogHelper.showConfirmDialog(this, "Erro encontrado: " + erro, "Erro ao obter lista");
    }

	/**
	 * recupera da base o buscar clientes salvo
	 */
	private void carregaBuscaClientesDb() {
		// Returns only a cached search for this user and branch; if none is found the list stays
		// empty.
		ValidadeOperacao validadeOperacao = ldmApp.getDatabaseManager().getValidadeOperacaoValida("buscarClientes", respostaLogin.getUsuario().getCodigoUsuario(), RENVITROMobile.FilialOnline.getCodigoFilial());

		if (validadeOperacao != null) {
			processaDadoRecebidoBuscaCliente(validadeOperacao.getDados());
		}
	}

	/**
	 * Salva no banco a resposta de buscar cliente vindo do servidor e atualiza a lista
	 */
	private void processaDadoRecebidoBuscaCliente(JSONObject json) {
		Calendar validade = new GregorianCalendar();
		validade.add(Calendar.MINUTE, 30);
		ValidadeOperacao validadeOperacao = new ValidadeOperacao("buscarClientes", respostaLogin.getUsuario().getCodigoUsuario(), json, validade.getTime(), RENVITROMobile.FilialOnline.getCodigoFilial());
		ldmApp.getDatabaseManager().updateValidadeOperacao(validadeOperacao);

		try {
			buscarClientesResposta = new BuscarClientesResposta(json);
		}catch (Exception e){
			ErrorHandler.handle(fragManager, e);
		}

		listaClientesAdapter.setTotalRegistros(buscarClientesResposta.getTotalRegistros());
		buscaAtendimentoAberto = buscarClientesResposta.isBuscaAtendimentos();

		loadListViewClientes((ArrayList<Cliente>) buscarClientesResposta.getClientes());
	}

	/**
	 * Click do botão editar do item de clientes
	 * 
	 * @param groupPosition
	 */
	public void cliqueBotaoEditar(int groupPosition) {
		// define o cliente selecionado na tela
		cliente = (Cliente) listaClientesAdapter.getGroup(groupPosition);

		// Validation ignores all non-digits, but the split below removes only parentheses, spaces,
		// hyphens and dots before taking the first two characters as DDD. A value failing
		// validation is passed on unchanged with an empty DDD.
		String telefone = cliente.getTelefone();
		String dddTelefone = "";
		if (validateTelefone(telefone)) {
			telefone = telefone.replace("(", "").replace(")", "").replace(" ", "").replace("-", "").replace(".", "");
			dddTelefone = telefone.substring(0, 2);
			telefone = (String) telefone.subSequence(2, telefone.length());
		}

		String celular = cliente.getCelular();
		String dddCelular = "";
		if (validateTelefone(celular)) {
			celular = celular.replace("(", "").replace(")", "").replace(" ", "").replace("-", "").replace(".", "");
			dddCelular = celular.substring(0, 2);
			celular = (String) celular.subSequence(2, celular.length());
		}

		// When the server asks for it, open services are checked first. The answer is handled in
		// onTaskFinished, which opens the record only if the list is empty.
		if (buscaAtendimentoAberto) {
			ClienteAtendimentoAberto clienteAberto = new ClienteAtendimentoAberto();
			clienteAberto.setCodigoCliente(cliente.getCodigoCliente());
			clienteAberto.setcPFCNPJ(normalizeCpfCnpj(cliente.getCpfCNPJ()));
			clienteAberto.setdDDTelefone(dddTelefone);
			clienteAberto.setNomeCliente(cliente.getNomeCliente());
			clienteAberto.setTelefone(telefone);
			clienteAberto.setdDDCelular(dddCelular);
			clienteAberto.setCelular(celular);

			chamadaBuscarAtendimentosAbertos.setFilial(RENVITROMobile.getFilial());
			chamadaBuscarAtendimentosAbertos.setCliente(clienteAberto);
			// Overwrites the shared paging window; the "more results" path resets it from inicio
			// before its next use, so paging position is kept.
			intervaloResultado.setInicio("1");
			intervaloResultado.setQuantidade("20");
			chamadaBuscarAtendimentosAbertos.setIntervaloResultado(intervaloResultado);

			try {
				buscarAtendimentosAbertosTask = new PostTask(buscaClienteFichaAtendimentoActivity, listener, chamadaBuscarAtendimentosAbertos.toJsonObject().toString(), Service.Operation.BUSCAR_ATENDIMENTO_ABERTO, BUSCAR_ATENDIMENTO_ABERTO_MSG);
				buscarAtendimentosAbertosTask.execute();

			} catch (JSONException e) {
				ErrorHandler.handle(fragManager, e);
			}

		} else {
			intentFichaAtencimentoActivity(cliente);

		}
	}

	/**
	 * Constroi o listView de clientes
	 * 
	 * @param listaClientes
	 */
	private void loadListViewClientes(ArrayList<Cliente> listaClientes) {
		// Adapter: recebe a lista de clientes.
		listaClientesAdapter.setClientes(listaClientes);
		listaClientesAdapter.notifyDataSetChanged();

		elvBuscaClientes.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The "more results" row requests the next page with the current valid fields and
				// returns true so the row does not expand. Other rows return false and expand as
				// usual.
				if (listaClientesAdapter.isMaisResultados(groupPosition)) {
					clicouNoBotaoMaisResultados = true;
					// With quantidade 20, inicio goes 1 → 21 → 41 on successive clicks.
					inicio = inicio + quantidade;
					intervaloResultado.setInicio(String.valueOf(inicio));
					intervaloResultado.setQuantidade(String.valueOf(quantidade));
					entrada = new BuscarClientesChamada();

					String cpfCnpj = normalizeCpfCnpj(etBuscaClienteCPFCNPJ.getText().toString());
					if (validateCpfCnpj(cpfCnpj)) {
						entrada.setCpfCNPJ(cpfCnpj);
					}
					String telefone = etBuscaClienteTelefone.getText().toString().replaceAll("\\D", "");
					if (validateTelefone(telefone)) {
						entrada.setDddTelefone(telefone.substring(0, 2));
						entrada.setTelefone(telefone.substring(2, telefone.length()));
					}
					String nome = etBuscaClienteNome.getText().toString().trim();
					if (validateNome(nome)) {
						entrada.setCodigoCliente("");
						entrada.setNomeCliente(nome);
					}
					entrada.setIntervaloResultado(intervaloResultado);
					entrada.setFilial(RENVITROMobile.getFilial());

					carregarClientes();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Inicializa a FichaAtendimentoActivity para criar nova ficha ou não
	 * 
	 * @param clienteObj - objeto que contém os dados a serem passados para a
	 *            FichaAtendimentoActivity
	 */
	private void intentFichaAtencimentoActivity(Cliente clienteObj) {

		Intent i = new Intent(this, FichaAtendimentoActivity.class);

		if (clienteObj != null) {

			i.putExtra("cliente", true);

			// Nome
			if (clienteObj.getNomeCliente() != null) {
				i.putExtra("nome", clienteObj.getNomeCliente());
			}

			// Telefone
			if (clienteObj.getTelefone() != null) {
				i.putExtra("telefoneCliente", clienteObj.getTelefone());
			}

			// Email
			if (clienteObj.getEmail() != null) {
				i.putExtra("email", clienteObj.getEmail());
			}

			// Celular
			if (clienteObj.getCelular() != null) {
				i.putExtra("celular", clienteObj.getCelular());
			}

			// Comercial
			if (clienteObj.getComercial() != null) {
				i.putExtra("comercial", clienteObj.getComercial());
			}

			// Código
			if (clienteObj.getCodigoCliente() != null) {
				i.putExtra("codigo", clienteObj.getCodigoCliente());
			}

			// sexo
			if (clienteObj.getSexo() != null) {
				i.putExtra("sexo", clienteObj.getSexo());
			}

			// CPF-CNPJ
			if (clienteObj.getCpfCNPJ() != null) {
				i.putExtra("cgcCpf", clienteObj.getCpfCNPJ());
			}

			// DDD telefone
			if (clienteObj.getdddTelefone() != null) {
				i.putExtra("dddTelefone", clienteObj.getdddTelefone());
			}

			// DDD Celular
			if (clienteObj.getdddCelular() != null) {
				i.putExtra("dddCelular", clienteObj.getdddCelular());
			}

			// Ramal
			if (clienteObj.getRamal() != 0) {
				i.putExtra("ramal", clienteObj.getRamal());
			}

			// Endereço
			if (clienteObj.getEndereco() != null) {
				i.putExtra("endereco", clienteObj.getEndereco());
			}

			// Cidade
			if (clienteObj.getCidade() != null) {
				i.putExtra("cidade", clienteObj.getCidade());
			}

			// Tipo via
			if (clienteObj.getTipoVia() != null) {
				i.putExtra("tipoVia", clienteObj.getTipoVia());
			}

			// Estado
			if (clienteObj.getEstado() != null) {
				i.putExtra("estado", clienteObj.getEstado());
			}

			// Consultor
			if (clienteObj.getConsultor() != null) {
				i.putExtra("consultor", clienteObj.getConsultor());
			}

			// Numero Negócio
			if (clienteObj.getNroNegocio() != 0) {
				i.putExtra("nroNegocio", clienteObj.getNroNegocio());
			}

			// Marca
			if (clienteObj.getClienteMarca() != null) {
				i.putExtra("clienteMarca", clienteObj.getClienteMarca());
			}

			// CEP
			if (clienteObj.getCep() != null) {
				i.putExtra("cep", clienteObj.getCep());
			}

			// Data de Nascimento
			if (clienteObj.getDataNascimento() != null) {
				i.putExtra("nascimento", clienteObj.getDataNascimento());
			}

			// Bairro
			if (clienteObj.getBairro() != null) {
				i.putExtra("bairro", clienteObj.getBairro());
			}

			// Forma de contato
			if (clienteObj.getFormaContato() != 0) {
				i.putExtra("formaContato", clienteObj.getFormaContato());
			}

			// Tipo Pessoa
			if (clienteObj.getTpPessoa() != null) {
				i.putExtra("tpPessoa", clienteObj.getTpPessoa());
			}
		}

		// Seta dados da busca
		if (buscarClientesResposta != null) {
			i.putExtra("buscou", true);
		}
		String cpfCnpj = normalizeCpfCnpj(etBuscaClienteCPFCNPJ.getText().toString());
		if (validateCpfCnpj(cpfCnpj)) {
			i.putExtra("cpfCnpj", cpfCnpj);
		}
		String phoneNumber = etBuscaClienteTelefone.getText().toString().replaceAll("\\D", "");
		if (validateTelefone(phoneNumber)) {
			i.putExtra("telefone", phoneNumber);
		}
		String nome = etBuscaClienteNome.getText().toString().trim();
		if (validateNome(nome)) {
			i.putExtra("nomeCliente", nome);
		}

		startActivity(i);
	}

	/**
	 * Both task references are cleared first so onRetainNonConfigurationInstance never hands a
	 * finished task to the next instance. Only the open-service lookup is processed; the top-level
	 * "Resposta" object must report erro 0 before the payload is read.
	 */
	@Override
	public void onTaskFinished(String json, Object dados, Service.Operation op, boolean sucesso) {

		buscarClientesTask = null;
		buscarAtendimentosAbertosTask = null;
		if (sucesso) {
			if(json != null){
				try {
				Resposta resposta = new Resposta(new JSONObject(json).getJSONObject("Resposta"));
				if(resposta.getErro() == 0){
					if(op == Service.Operation.BUSCAR_ATENDIMENTO_ABERTO){
						JSONObject jsonObject = new JSONObject(json);
						List<Atendimento> atendimentos = new BuscarAtendimentoAbertoResposta(jsonObject).getAtendimentos();
						// A null list does nothing, an empty list opens the record for the
						// selected customer, and a non-empty list shows the dialog instead.
						if(atendimentos != null){
							if(atendimentos.size() > 0){

								final Dialog d = new Dialog(buscaClienteFichaAtendimentoActivity);
								d.setTitle("Atendimentos em Aberto");
								d.setCancelable(true);
								d.setContentView(R.layout.busca_cliente_ficha_atendimento_abertos);
								TextView clienteAtendimento = (TextView) d.findViewById(R.id.tvClienteAtendimento);

								if(atendimentos.size() > 1){
									String mensagem = "O Cliente " + chamadaBuscarAtendimentosAbertos.getCliente().getNomeCliente() + " possui os seguintes atendimentos em aberto:";
									clienteAtendimento.setText(mensagem);

								}else{
									String mensagem = "O Cliente " + chamadaBuscarAtendimentosAbertos.getCliente().getNomeCliente() + " possui o seguinte atendimento em aberto: ";
									clienteAtendimento.setText(mensagem);

								}

								LinearLayout llAtendimentos = (LinearLayout) d.findViewById(R.id.llAtendimentos);

								// Rows without a record number are skipped. Each row splits its
								// width 1.5 : 2.5 : 1 between record number, consultant and date;
								// the zero widths let the weights, which sum to the row's
								// weightSum of 5, decide the columns.
								for(int i = 0; i < atendimentos.size(); i++){
									if(atendimentos.get(i).getNumeroFicha() != null ){
										TextView tvFicha = new TextView(context);
										TextView tvConsultor = new TextView(context);
										TextView tvData = new TextView(context);
										tvFicha.setTextColor(Color.BLACK);
										tvConsultor.setTextColor(Color.BLACK);
										tvData.setTextColor(Color.BLACK);
										LinearLayout.LayoutParams ficha = new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
										LinearLayout.LayoutParams consultor = new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f);
										LinearLayout.LayoutParams data = new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

										tvFicha.setLayoutParams(ficha);
										tvConsultor.setLayoutParams(consultor);
										tvData.setLayoutParams(data);
										LinearLayout lLTitulo = new LinearLayout(context);
										lLTitulo.setWeightSum(5.0f);
										lLTitulo.addView(tvFicha);
										lLTitulo.addView(tvConsultor);
										lLTitulo.addView(tvData);

										tvFicha.setText(atendimentos.get(i).getNumeroFicha().toString());
										tvConsultor.setText(atendimentos.get(i).getNomeConsultorVenda());
										tvData.setText(atendimentos.get(i).getDataAtendimento().toString());

										llAtendimentos.addView(lLTitulo);

									}
								}

								Button btOkAtendimento = (Button) d.findViewById(R.id.btOkAtendimento);

								btOkAtendimento.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										d.cancel();
									}
								});

								d.show();

							}else{
								intentFichaAtencimentoActivity(cliente);
							}
						} 
					}
				}else{
					ErrorHandler.handle(fragManager, new ServiceException(resposta));
				}
			} catch (JSONException e) {				
				ErrorHandler.handle(fragManager, e);
			}
			}else {
				ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){
			Intent i = new Intent(buscaClienteFichaAtendimentoActivity, LeadDigitalActivity.class);
			startActivity(i);
		}else{
			Intent i = new Intent(buscaClienteFichaAtendimentoActivity, DashboardActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Inicializa o Action Bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_busca_cliente_ficha_atendimento_activity, menu);
		menuItem = menu.findItem(R.id.notificacoes_actbar);

		return true;
	}

	/**
	 * Conta e mostra avisos ao usuário
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Depends on menuItem having been set by onCreateOptionsMenu, which the framework calls
		// first.
		try {
			NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag tells preencherCampos to reload the list from the database cache on recreation
		// instead of searching again.
		if (buscarClientesResposta != null) {
			outState.putBoolean("buscou", true);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only one object can be retained, so a pending customer search takes precedence over an
		// open-service lookup. The returned task is detached from this instance so it does not
		// call back into the activity being destroyed.
		if (buscarClientesTask != null) {
			buscarClientesTask.detach();
			return buscarClientesTask;
		}
		if (buscarAtendimentosAbertosTask != null) {
			buscarAtendimentosAbertosTask.detach();
			return buscarAtendimentosAbertosTask;
		}
		return null;
	}

	/**
	 * Ações de todas as opções do menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not listed, so no selection is passed to the
		// framework's default handling.
		switch (item.getItemId()) {

			case R.id.notificacoes_actbar:
				try {
					NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
				} catch (JSONException e) {
					ErrorHandler.handle(fragManager, e);
				}
				break;

			case R.id.abrirNovaFicha:
				// Passing null opens an empty record that carries only the current search terms.
				intentFichaAtencimentoActivity(null);
				break;

			case R.id.configuracoes_actbar:
				ActionBarManager.config(ldmApp.getConfigClass(), buscaClienteFichaAtendimentoActivity, false);
				ConfiguracaoActivity.setChamador(this.getClass().getName());
				break;

			case R.id.ajuda_actbar:
				ActionBarManager.help(fragManager, "Preencha pelo menos um dos campos com no mínimo 3 caracteres e clique no botão \"Buscar\" para realizar a busca de clientes.");
				break;

			case R.id.youtube_actbar:
				// Opens an external video URL through ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=vnJNs0aiItI&index=2&list=PLxzoU_Ud-MeI4qI4tNVSW_Z7d0sPWadjP"));
				startActivity(intent);
				break;

			case android.R.id.home:
				// The up button behaves exactly like back, including the choice of destination
				// screen.
				onBackPressed();
				break;

			case R.id.sair_actbar:
				ActionBarManager.exit(ldmApp.getLoginClass(), buscaClienteFichaAtendimentoActivity);
				break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Clearing drops pending search callbacks so they cannot update views of a destroyed
		// activity.
		compositeDisposable.clear();
		super.onDestroy();
	}
	
	/**
	 * Colore o campo conforme a validade do valor e atualiza o botão de busca
	 */
	private class HabilitarBusca implements TextWatcher {

		private EditText et;

		public HabilitarBusca(EditText et) {
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			boolean isValid = false;

			// The tags are compared by reference. This works because setupListeners stores the
			// same string literals, which Java interns, so each tag is the identical object.
			if (et.getTag() == "nome" && validateNome(et.getText().toString())) {
				isValid = true;
			} else if (et.getTag() == "cpf" && validateCpfCnpj(et.getText().toString())) {
				isValid = true;
			} else if (et.getTag() == "telefone" && validateTelefone(et.getText().toString())) {
				isValid = true;
			}

			// Any invalid value turns red, including an empty field, which fails every validator.
			if (!isValid) {
				et.setTextColor(Color.RED);  // Changes text color to RED if inputted value is not valid
			} else {
				et.setTextColor(Color.BLACK);
			}

			// Re-checks all three fields, not only this one, since another valid field may keep
			// the button enabled.
			habilitarBotaoDeBusca();

		}
	}
}
