package br.renvitro.linx.valorizacaoOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;

import java.util.ArrayList;

import linx.lib.BravosMobileApp;
import linx.lib.model.IntervaloResultado;
import linx.lib.model.valorizacaoOs.BuscarOsChamada;
import linx.lib.model.valorizacaoOs.BuscarOsResposta;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PlacaTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OS search screen. It builds a BuscarOsChamada from the filters, posts it with PostTask, and
 * shows the result in BuscarOsAdapter through onTaskFinished.
 */
public class BuscarValorizacaoActivity extends Activity implements OnPostTaskListener{

	BuscarOsAdapter buscarOsAdapter;
	
	private PostTask buscarOsTask;
	
	private BuscarOsChamada buscarOsChamada;
	
	private IntervaloResultado intervaloResultado;
	
	private EditText etBuscaClienteNome;
	private EditText etBuscaCodigoOs;
	private EditText etBuscaPlaca;
	private EditText etBuscaChassi;
		
	private CheckBox cbBuscaOsAberta;
	private CheckBox cbBuscaOsFechada;
	
	private ListView lvResultadosOs;
	
	private Button bBuscarOs;
	
	private Activity buscarValorizacaoOsActivity;
	
	// My Fragment Manager
	private FragmentManager fragManager;
	// Our custom BravosMobileApp object, saved in the Application
	private BravosMobileApp ldmApp;
	// Objeto do item de menu de notificações
	private MenuItem menuItem;
	
	/**
	 * Paging: quantidade is the page size and inicio is the first index, starting at 1. A new
	 * search resets inicio to 1. adicionaOsNaLista moves it forward by quantidade, giving 1, 21,
	 * 41 and so on.
	 */
	private int quantidade = 20;
	private int inicio = 1;
	
	/**
	 * These mirror the checkboxes and are updated by their listeners. The request status is built
	 * from these fields. Demo filtering reads the checkboxes directly.
	 */
	private boolean buscaOsAberta = false;
	private boolean buscaOsFechada = false;
	
	private OnPostTaskListener listener;
	
	private static final String BUSCANDO_VALORIZACOES_MSG = "Buscando valorizações...";
	
	private static final String TAG_CODIGO_OS = "codigoOs";
	private static final String TAG_NOME = "nome";
	private static final String TAG_CHASSI = "chassi";
	private static final String TAG_PLACA = "placa";
	private static final String TAG_OS_FECHADA = "osFechada";
	private static final String TAG_OS_ABERTA = "osAberta";
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		buscarValorizacaoOsActivity = this;
		
		// Objeto BravosMobileApp
		ldmApp = (BravosMobileApp) getApplication();
		
		// My Fragment Manager
		fragManager = getFragmentManager();
		
		// Kept in a field so the anonymous click handler can pass this activity to PostTask as the
		// listener.
		listener = this;
		
		setupView();
		setupAdapters();
		setupListeners();
		
	}
	
	private void setupView() {
		
		setContentView(R.layout.busca_valorizacao_os_activity);
		
		// Referenciando os EditText's, CheckBox's e ListView
		etBuscaClienteNome = (EditText)findViewById(R.id.etBuscaClienteNome);
		etBuscaCodigoOs = (EditText)findViewById(R.id.etBuscaCodigoOs);
		etBuscaPlaca = (EditText)findViewById(R.id.etBuscaPlaca);
		etBuscaChassi = (EditText)findViewById(R.id.etBuscaChassiVeiculo);
		
		cbBuscaOsAberta = (CheckBox)findViewById(R.id.cbBuscaOsAberta);
		cbBuscaOsFechada = (CheckBox)findViewById(R.id.cbBuscaOsFechada);
		
		lvResultadosOs = (ListView)findViewById(R.id.lvResultadosOs);
		
		// Referenciando o Botão busca os;
		bBuscarOs = (Button)findViewById(R.id.bBuscarOs);
		
		// Botão de buscar os inicia desabilitado
		bBuscarOs.setEnabled(false);
		
		// Configurando a ActionBar
		ActionBar actionBar = this.getActionBar();
		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | 
				ActionBar.DISPLAY_SHOW_HOME |
				ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Visualização de O.S.");
		
		if(PreferenceHelper.isViewDemo(getApplicationContext())) {
			
			actionBar.setSubtitle("DEMO");
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	private void setupAdapters() {
		
		buscarOsAdapter = new BuscarOsAdapter(this);
		
		lvResultadosOs.setAdapter(buscarOsAdapter);
		
	}
	
	private void setupListeners() {
		
		// HabilitarBusca tells the fields apart by comparing the tag with these constants using
		// ==. The tags must be these exact String objects.
		etBuscaClienteNome.setTag(TAG_NOME);
		etBuscaCodigoOs.setTag(TAG_CODIGO_OS);
		etBuscaPlaca.setTag(TAG_PLACA);
		etBuscaChassi.setTag(TAG_CHASSI);
		cbBuscaOsAberta.setTag(TAG_OS_ABERTA);
		cbBuscaOsFechada.setTag(TAG_OS_FECHADA);
		
		// Observadores do texto dos editText's
		etBuscaClienteNome.addTextChangedListener(new HabilitarBusca(etBuscaClienteNome));
		etBuscaCodigoOs.addTextChangedListener(new HabilitarBusca(etBuscaCodigoOs));
		etBuscaPlaca.addTextChangedListener(new HabilitarBusca(etBuscaPlaca));
		etBuscaChassi.addTextChangedListener(new HabilitarBusca(etBuscaChassi));
		
		// Observa o texto inserido na placa para aplicar a máscara
		etBuscaPlaca.addTextChangedListener(new PlacaTextWatcher(etBuscaPlaca));
		
		bBuscarOs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

			// Fechando o teclado.
	        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
	    	try {
	    		//RESETA 
	    		inicio = 1;
	    		buscarOsChamada = new BuscarOsChamada();
				
				buscarOsChamada.setCodigoOs(etBuscaCodigoOs.getText().toString());
				buscarOsChamada.setFilial(RENVITROMobile.getFilial());
				buscarOsChamada.setNomeCliente(etBuscaClienteNome.getText().toString());
				buscarOsChamada.setPlaca(etBuscaPlaca.getText().toString().replace("-", ""));
				buscarOsChamada.setChassi(etBuscaChassi.getText().toString());
				
				// Pegando o status
				
				String status = "";
				
				// Both boxes checked and neither checked mean the same thing: an empty status, so
				// no status filter. "A" means open and "E" means closed, the same codes the
				// adapter and the demo filter use.
				if((buscaOsAberta && buscaOsFechada) || (!buscaOsAberta && !buscaOsFechada)) {
					
					status = "";
					
				}
				else if(buscaOsAberta) {
					
					status = "A";
					
				}
				else if(buscaOsFechada) {
					
					status = "E";
				}
				
				buscarOsChamada.setStatus(status);

				intervaloResultado = new IntervaloResultado();
				
				intervaloResultado.setInicio(String.valueOf(inicio));
				intervaloResultado.setQuantidade(String.valueOf(quantidade));
				
				buscarOsChamada.setIntervaloResultado(intervaloResultado);
				
				// The result comes back in onTaskFinished with Operation.BUSCAR_OS.
				buscarOsTask = new PostTask(buscarValorizacaoOsActivity, listener, buscarOsChamada.toJson().toString(), Service.Operation.BUSCAR_OS, BUSCANDO_VALORIZACOES_MSG);
				buscarOsTask.execute();
				
	    	} catch(Exception ex) {
	    		
	    		// Any failure while building the request is shown through ErrorHandler, and no
	    		// task is started.
	    		ErrorHandler.handle(fragManager, ex);
	    		
	    	} 
			
			}
			
		});
		
		cbBuscaOsAberta.setChecked(buscaOsAberta);
		cbBuscaOsAberta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Checking either box enables search even when all text fields are empty, unless
				// both boxes end up checked. Unchecking re-evaluates from the text fields only,
				// without looking at the other box.
				if(isChecked) {
					
					buscaOsAberta = isChecked;
					
					// Habilitar o botao de busca
					bBuscarOs.setEnabled(true);
					
					if(etBuscaClienteNome.getText().toString().isEmpty() && etBuscaChassi.getText().toString().isEmpty() && 
							etBuscaCodigoOs.getText().toString().isEmpty() && etBuscaPlaca.getText().toString().isEmpty() && cbBuscaOsFechada.isChecked()) {
					
						bBuscarOs.setEnabled(false);
						
					}
				}
				else {
					
					buscaOsAberta = isChecked;
					
					// Definindo se o botao de busca esta ou não habilitado com base no valor dos EditText
					habilitarBotaoDeBusca();
					
				}
				
			}
		});
		
		cbBuscaOsFechada.setChecked(buscaOsFechada);
		cbBuscaOsFechada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked) {
					
					buscaOsFechada = isChecked;
					
					// Habilitar o botao de busca
					bBuscarOs.setEnabled(true);
					
					// With both boxes checked the status is empty. If all text fields are also
					// empty, there is no criterion left, so the button is disabled again.
					if(etBuscaClienteNome.getText().toString().isEmpty() && etBuscaChassi.getText().toString().isEmpty() && 
							etBuscaCodigoOs.getText().toString().isEmpty() && etBuscaPlaca.getText().toString().isEmpty() && cbBuscaOsAberta.isChecked()) {
					
						bBuscarOs.setEnabled(false);
						
					}
				}
				else {
					
					buscaOsFechada = isChecked;
					
					// Definindo se o botao de busca esta ou não habilitado com base no valor dos EditText
					habilitarBotaoDeBusca();
					
				}
				
			}
		});
		
	}
	
	/**
	 * Método para validar o campo nome
	 * 
	 * @param nome Nome que será validado.
	 * @return Verdadeiro se o nome for valido e falso caso contrario.
	 */
	private boolean validarNome(String nome) {
		
		// The name needs more than 2 characters after trimming. "Ana" passes and " Al " fails.
		boolean nomeOk = (nome.trim().length()) > 2;
		
		return nomeOk;
		
	}
	
	/**
	 * Método para validar o código da OS
	 * 
	 * @param codigoOs Código da OS, que será validado.
	 * @return Verdadeiro se o codigoOs for valido e falso caso contrario.
	 */
	private boolean validarCodigoOs(String codigoOs) {
		
		boolean codigoOsOk = (codigoOs.trim().length()) >= 1;
		
		return codigoOsOk;
		
	}
	
	/**
	 * Método para validar a placa
	 * 
	 * @param placa Placa que será validada.
	 * @return Verdadeiro se a placa for valida e falso caso contrario.
	 */
	private boolean validarPlaca(String placa) {
		
		// The length is checked untrimmed and must be exactly 8.
		boolean placaOk = placa.length() == 8;
		
		return placaOk;
		
	}
	
	/**
	 * Método para validar o chassi
	 * 
	 * @param chassi Chassi que será validado
	 * @return Verdadeiro se o chassi for valido e falso caso contrario.
	 */
	private boolean validarChassi(String chassi) {
		
		boolean chassiOk = !(chassi.trim().isEmpty());
		
		return chassiOk;
		
	}
	
	/**
	 * Métodos para habilitar o botão de busca quando ao menos um dos campos for válido
	 */
	private void habilitarBotaoDeBusca() {
		
		boolean nomeOk = validarNome(etBuscaClienteNome.getText().toString());
		boolean codigoOsOk = validarCodigoOs(etBuscaCodigoOs.getText().toString());
		boolean placaOk = validarPlaca(etBuscaPlaca.getText().toString());
		boolean chassiOk = validarChassi(etBuscaChassi.getText().toString());
		
		// One valid field is enough to enable the search.
		if(nomeOk || codigoOsOk || placaOk || chassiOk) {
			
			bBuscarOs.setEnabled(true);
			
		}
		else {
			
			bBuscarOs.setEnabled(false);		
			
		}
		
	}
	
	/**
	 * Classe para monitorar a atividade dos editText do layout de busca de OS
	 */
	private class HabilitarBusca implements TextWatcher{
		
		private EditText et;
		
		/**
		 * Construtor padrão caso precise do objeto EditText
		 * 
		 * @param et EditText a ser observado.
		 */
		public HabilitarBusca(EditText et) {
			
			this.et = et;
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// The field is colored black only when its own text is valid. An empty field turns
			// red.
			if((et.getTag() == TAG_NOME && validarNome(et.getText().toString())) ||
			   (et.getTag() == TAG_CODIGO_OS && validarCodigoOs(et.getText().toString())) ||
			   (et.getTag() == TAG_PLACA && validarPlaca(et.getText().toString())) ||
			   (et.getTag() == TAG_CHASSI && validarChassi(et.getText().toString()))) {
				
				et.setTextColor(Color.BLACK);
				
			}
			else {
				
				et.setTextColor(Color.RED);
				
			}
			
			// Runs on every change, so the button tracks all four fields.
			habilitarBotaoDeBusca();
			
		}

		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.action_bar_busca_busca_os_valorizacao_activity, menu);
            
            // Referenciando o objeto de menu de notificações
            menuItem = menu.findItem(R.id.notificacoes_actbar);
            
            return true;
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
		// The notification item is reloaded on each prepare. menuItem is set in
		// onCreateOptionsMenu, which runs before this.
		try {
 			// Carregando as notificações no objeto MenuItem
 			NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
 		} catch (JSONException e) {
 			ErrorHandler.handle(fragManager, e);
 		}
		
		return true;
    	
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {
		
		case R.id.notificacoes_actbar:
			
			try {
				// Marcando as notificações como lidas
				NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
			}
			catch (JSONException e) {
				ErrorHandler.handle(fragManager, e);
			}
		
			break;
			
		case R.id.ajuda_actbar:
			
			ActionBarManager.help(fragManager, "Ajuda da Visualização de O.S.");
			
			break;
		case R.id.sair_actbar:
			
			ActionBarManager.exit(ldmApp.getLoginClass(), buscarValorizacaoOsActivity);
			
			break;
		case R.id.configuracoes_actbar:
			
			ActionBarManager.config(ldmApp.getConfigClass(), this, false);
			ConfiguracaoActivity.setChamador(this.getClass().getName());
			
			break;
		case android.R.id.home:
			
			// Voltar à tela anterior ao clicar no botão home
			onBackPressed();
			
			break;
			
		default:
			
			return super.onOptionsItemSelected(item);
		}
		
		return true;
		
	}
    
    @Override
    public void onTaskFinished(String response, Object data, Service.Operation operation, boolean isOk) {
    	
    	/* ! IMPORTANTE ! Sempre ler operation antes de boolean isOk */
    	
    	// Verifica se a operação é buscar OS E se isOk é true
    	if(operation == Service.Operation.BUSCAR_OS && isOk){
    		
    		// Verifica se response possui dados
    		if(response != null){
       		
	    		try {
	    			// Criação do JsonObject que irá receber a resposta da BuscarOsResposta
	    			JSONObject jsonResponse = new JSONObject(response);
	    			
	    			// Criação do BuscarOsResposta para tratar a resposta
	    			BuscarOsResposta buscarOsResposta = new BuscarOsResposta(jsonResponse);
					
	    			// Verifica se houve algum erro no recebimento dos dados
					if (buscarOsResposta.getResposta().getErro() == 0) {
						
						// Verifica se a aplicação está em modo demo ou online
						if(PreferenceHelper.isViewDemo(this)){
							
							// Criação de um objeto lista de OrdemServico para armazenar os itens correspondentes à escolha do usuário
							ArrayList<OrdemServico> ordensServico = new ArrayList<OrdemServico>();
							
							// Se seleciona a opção para retornar a OS aberta e não seleciona a OS fechada
							if (cbBuscaOsAberta.isChecked() == true && cbBuscaOsFechada.isChecked() == false){
								
								// Adiciona todos os OrdemServicos abertos no ArrayList
								for (OrdemServico o : buscarOsResposta.getOrdensServico()){
									if(o.getStatus().equals("A")){
									ordensServico.add(o);
									}
								}
								// Seta o ordensServicos do objeto buscarOsAdapter com as ordens filtradas pelo usuário
								buscarOsAdapter.setOrdensServico(ordensServico);
						
							// Se não seleciona a opção para retornar a OS aberta e seleciona a OS fechada
							}else if (cbBuscaOsAberta.isChecked() == false && cbBuscaOsFechada.isChecked() == true){
								
								// Adiciona todos os OrdemServicos fechados no ArrayList
								for (OrdemServico o : buscarOsResposta.getOrdensServico()){
									if(o.getStatus().equals("E")){
									ordensServico.add(o);
									}
								}
								// Seta o ordensServicos do objeto buscarOsAdapter com as ordens filtradas pelo usuário
								buscarOsAdapter.setOrdensServico(ordensServico);
								
							// Se seleciona as duas opções ou nenhuma
							}else{
						
								// Seta a resposta integral ao buscarOsAdapter
								buscarOsAdapter.setOrdensServico(buscarOsResposta.getOrdensServico());
							}
						
						// Se o aplicativo está online
						}else{
							// A next page (inicio past 1) follows the rows already listed.
							if (inicio > 1 && buscarOsResposta.getOrdensServico() != null)
								for (int i = buscarOsAdapter.getCount() - 1; i >= 0; i--)
									buscarOsResposta.getOrdensServico().add(0, (OrdemServico) buscarOsAdapter.getItem(i));
						
							// Lançando o toast informando que não encontrou registros
							if(buscarOsResposta.getOrdensServico() != null && buscarOsResposta.getOrdensServico().isEmpty()){
								Toast.makeText(this, "Nenhum dado encontrado.", Toast.LENGTH_SHORT).show();							
								buscarOsAdapter.setOrdensServico(buscarOsResposta.getOrdensServico());
							
								
							}else {
								
								buscarOsAdapter.setOrdensServico(buscarOsResposta.getOrdensServico());
								
								
							}
							
						}
						
						// Runs after either branch has replaced the adapter list, so the ListView
						// redraws.
						buscarOsAdapter.notifyDataSetChanged();
						
					}
					else{
						ErrorHandler.handle(fragManager, new ServiceException(buscarOsResposta.getResposta()));
					}
					
				} catch (Exception e) {
					
					ErrorHandler.handle(fragManager, e);
				}
	    		
    		}
    		else {
    			
    			// A successful task with a null body is still treated as an error.
    			ErrorHandler.handle(fragManager, new Exception("Sem reposta do servidor."));
    			
    		}
    	}
    	
    }

	/**
	 * Requests the next page with the filters of the last search. With quantidade 20, inicio goes
	 * from 1 to 21. buscarOsChamada and intervaloResultado are created only by a search, so one
	 * must have run first. The response goes through onTaskFinished, which adds the page after the
	 * rows already listed.
	 */
	protected void adicionaOsNaLista() {
		int proximo;
		Exception ex;
		proximo = inicio + quantidade;
		inicio = proximo;
		
		intervaloResultado.setInicio(String.valueOf(inicio));
		intervaloResultado.setQuantidade(String.valueOf(quantidade));
		
		buscarOsChamada.setIntervaloResultado(intervaloResultado);
		
		
		try {
			buscarOsTask = new PostTask(buscarValorizacaoOsActivity, listener, buscarOsChamada.toJson().toString(),Service.Operation.BUSCAR_OS, BUSCANDO_VALORIZACOES_MSG);
		} catch (Exception e1) {
			try {
				ErrorHandler.handle(fragManager, e1);
				return;
			} catch (Exception e) {
				ex = e;
				ErrorHandler.handle(fragManager, ex);
				return;
			}
		}
		try {
			// Runs only when building the task succeeded in the first block.
			buscarOsTask.execute();
		} catch (Exception e) {
			ex = e;
			ErrorHandler.handle(fragManager, ex);
			return;
		}
		
		
	}
    
}
