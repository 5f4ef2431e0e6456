/*
 * Lists service-order discount requests for the current branch and shows the items of whichever
 * discount is selected. On start it requests every discount with empty filters; responses arrive
 * in onTaskFinished, which fills the discount list, selects the first entry through
 * carregarPrimeiroItem and requests its items, whose response then fills the second list. Each
 * filter field has a HabilitarBusca watcher that paints its text red or black and enables the
 * search button once any one field passes its rule. A tap on the divider shows or hides the filter
 * panel. The request object buscarDescontoOsChamada is rebuilt before each request, and desconto
 * holds the currently selected discount.
 */
package br.renvitro.linx.aprovacaoDescontosOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;

import java.util.ArrayList;

import linx.lib.BravosMobileApp;
import linx.lib.model.aprovacaoDescontosOs.BuscarDescontoOsChamada;
import linx.lib.model.aprovacaoDescontosOs.BuscarDescontoOsResposta;
import linx.lib.model.aprovacaoDescontosOs.BuscarItensDescontoOsResposta;
import linx.lib.model.aprovacaoDescontosOs.DescontoOrdemServico;
import linx.lib.model.aprovacaoDescontosOs.ItemDesconto;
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

public class BuscarAprovacaoDescontoActivity extends Activity implements OnPostTaskListener
{
	private EditText etBuscaClienteNome;
	private EditText etBuscaCodigoOs;
	private EditText etBuscaPlaca;
	private EditText etBuscaSolicitante;
	private ListView lvResultadosDescontos;
	private ListView lvResultadosItensDescontos;
	private Button bBuscarOs;
	private LinearLayout llBuscaDescontos;
	private LinearLayout llChecklistDivisor;
	private ImageView lvChecklistDivisorSeta;
	private FrameLayout flChecklistLinhaHorizontal;
	
	private BuscarAprovacaoDescontoAdapter buscarAprovacaoDescontoAdapter;
	private BuscarAprovacaoItemDescontoAdapter buscarAprovacaoItemDescontoAdapter;
	private ArrayList<ItemDesconto> itensDesconto;
	/**
	 * Discount whose items are shown; set on selection and set to null when a search returns no
	 * discounts.
	 */
	private DescontoOrdemServico desconto;
	/**
	 * Holds this activity so the anonymous listeners can pass it as the context for PostTask and
	 * animations.
	 */
	private Activity buscarAprovacaoDescontoActivity;
	private FragmentManager fragManager;
	/**
	 * Callback handed to every PostTask; it is this activity, so all responses end up in
	 * onTaskFinished.
	 */
	private OnPostTaskListener listener;
	private BravosMobileApp ldmApp;
	/**
	 * Rebuilt before every request and kept afterwards; adicionaOsNaLista resends whatever it last
	 * held.
	 */
	private BuscarDescontoOsChamada buscarDescontoOsChamada;
	
	/**
	 * The tags are set on the fields in setupListeners and compared by reference in
	 * HabilitarBusca, so the same constant instances must be used for both.
	 */
	private static final String TAG_NOME = "nome";
	private static final String TAG_CODIGO_OS = "codigoOs";
	private static final String TAG_PLACA = "placa";
	private static final String TAG_SOLICITANTE = "solicitante";
	private static final String BUSCANDO_DESCONTOS_MSG = "Buscando descontos...";
	private static final String BUSCANDO_ITENS_DESCONTO_MSG = "Buscando itens do desconto...";
	
	private PostTask buscarDescontoTask;
	private PostTask buscarItensDescontoTask;
	private MenuItem menuItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// These assignments must come before setupView, because setupView ends in
		// carregarDescontos, which passes this activity and listener to a PostTask and reports
		// errors through fragManager.
		buscarAprovacaoDescontoActivity = this;
		this.ldmApp = (BravosMobileApp) getApplication();
		fragManager = getFragmentManager();
		this.itensDesconto = new ArrayList<ItemDesconto>();
		this.listener = this;
		
		setupView();
		setupListeners();
		
	}
	
	private void setupView()
	{
		setContentView(R.layout.busca_aprovacao_desconto_activity);
		
		//Associar os componentes da IU com os componentes da classe.
		etBuscaClienteNome = (EditText) findViewById(R.id.etBuscaClienteNome);
		etBuscaCodigoOs = (EditText) findViewById(R.id.etBuscaCodigoOs);
		etBuscaPlaca = (EditText) findViewById(R.id.etBuscaPlaca);
		etBuscaSolicitante = (EditText) findViewById(R.id.etBuscaSolicitante);
		lvResultadosDescontos = (ListView) findViewById(R.id.lvResultadosDescontos);
		lvResultadosItensDescontos = (ListView) findViewById(R.id.lvItensDescontos);
		bBuscarOs = (Button) findViewById(R.id.bBuscarOs);
		llChecklistDivisor = (LinearLayout) findViewById(R.id.llChecklistDivisor);
		llBuscaDescontos = (LinearLayout) findViewById(R.id.llBuscaDescontos);
		lvChecklistDivisorSeta = (ImageView) findViewById(R.id.ivChecklistDivisorSeta);
		flChecklistLinhaHorizontal = (FrameLayout) findViewById(R.id.fl_checklist_divisor);
		
		// The filter panel starts hidden with a down arrow, and the search button stays disabled
		// until some field passes validation.
		llBuscaDescontos.setVisibility(View.GONE);
		lvChecklistDivisorSeta.setImageResource(R.drawable.seta_baixo);
		bBuscarOs.setEnabled(false);
		
		// Setup ActionBar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE|
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Aprovação de Descontos");
		if(PreferenceHelper.isViewDemo(getApplicationContext()))
			actionBar.setSubtitle("DEMO");

		// Keeps the soft keyboard closed when the screen opens, even though the filter fields are
		// editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		// Triggers the initial unfiltered load, so the list is filled without the user pressing
		// search.
		carregarDescontos();
		
	}
	
	private void setupListeners()
	{
		etBuscaClienteNome.setTag(TAG_NOME);
		etBuscaCodigoOs.setTag(TAG_CODIGO_OS);
		etBuscaPlaca.setTag(TAG_PLACA);
		etBuscaSolicitante.setTag(TAG_SOLICITANTE);
		
		etBuscaClienteNome.addTextChangedListener(new HabilitarBusca(etBuscaClienteNome));
		etBuscaCodigoOs.addTextChangedListener(new HabilitarBusca(etBuscaCodigoOs));
		etBuscaPlaca.addTextChangedListener(new HabilitarBusca(etBuscaPlaca));
		etBuscaSolicitante.addTextChangedListener(new HabilitarBusca(etBuscaSolicitante));
		// The plate field has two watchers; HabilitarBusca checks length and colour, while
		// PlacaTextWatcher works on the same text.
		etBuscaPlaca.addTextChangedListener(new PlacaTextWatcher(etBuscaPlaca));
		
		bBuscarOs.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try 
				{
					buscarDescontoOsChamada = new BuscarDescontoOsChamada();
					buscarDescontoOsChamada.setCodigoOs(etBuscaCodigoOs.getText().toString());
					buscarDescontoOsChamada.setFilial(RENVITROMobile.getFilial());
					buscarDescontoOsChamada.setNomeCliente(etBuscaClienteNome.getText().toString());
					// Hyphens are stripped before sending, so a plate typed as "ABC-1234" (8
					// characters, which passes validarPlaca) is sent as "ABC1234".
					buscarDescontoOsChamada.setPlaca(etBuscaPlaca.getText().toString().replace("-", ""));
					buscarDescontoOsChamada.setSolicitante(etBuscaSolicitante.getText().toString());
						
					// The operation tag decides which branch of onTaskFinished handles the
					// response; the message is shown while the request runs.
					buscarDescontoTask = new PostTask(buscarAprovacaoDescontoActivity, listener,
								buscarDescontoOsChamada.toJson().toString(), Service.Operation.BUSCAR_DESCONTOS_OS, BUSCANDO_DESCONTOS_MSG);
					buscarDescontoTask.execute();
					
				} catch (Exception e) {
					ErrorHandler.handle(fragManager, e);
				}
			}
		});
		
		lvResultadosDescontos.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				try {
					// The tapped discount becomes the selection, and its position is stored in the
					// adapter so the list can mark it.
					desconto = (DescontoOrdemServico) buscarAprovacaoDescontoAdapter.getItem(position);
					buscarAprovacaoDescontoAdapter.setSelectedItemPosition(position);
					// The item request is built from the tapped discount's own fields, not from
					// whatever is typed in the filter fields.
					buscarDescontoOsChamada = new BuscarDescontoOsChamada();
					buscarDescontoOsChamada.setCodigoOs(desconto.getCodigoOs());
					buscarDescontoOsChamada.setFilial(RENVITROMobile.getFilial());
					buscarDescontoOsChamada.setNomeCliente(desconto.getNomeCliente());
					buscarDescontoOsChamada.setPlaca(desconto.getPlaca());
					buscarDescontoOsChamada.setSolicitante(desconto.getSolicitante());
					
					buscarItensDescontoTask = new PostTask(buscarAprovacaoDescontoActivity, listener,
							buscarDescontoOsChamada.toJson().toString(), Service.Operation.BUSCAR_ITENS_DESCONTOS_OS, 
							BUSCANDO_ITENS_DESCONTO_MSG);
					buscarItensDescontoTask.execute();
					
				} catch (Exception e) {
					ErrorHandler.handle(fragManager, e);
				}
				
			}
		});
		
		llChecklistDivisor.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Acts as a toggle: a hidden panel is expanded (recolher false) and a visible one
				// is collapsed (recolher true).
				if(llBuscaDescontos.getVisibility() == View.GONE)
					expandirChecklist(false);
				else
					expandirChecklist(true);
			}
		});
	}
	
	/**
	 * Hides the panel only when recolher is true and it is visible, and shows it only when
	 * recolher is false and it is hidden; any other combination changes nothing. Only the expand
	 * path animates, starting the same slide-down animation on the panel, the line and the arrow
	 * before making the panel visible.
	 */
	public void expandirChecklist(boolean recolher)
	{
		if(recolher && llBuscaDescontos.getVisibility() == View.VISIBLE)
		{
			llBuscaDescontos.setVisibility(View.GONE);
			lvChecklistDivisorSeta.setImageResource(R.drawable.seta_baixo);
		}
		else
		if(!recolher && llBuscaDescontos.getVisibility() == View.GONE)
		{
			Animation animSlideDown = AnimationUtils.loadAnimation (
					buscarAprovacaoDescontoActivity,R.drawable.set_slide_down_from_top_animation);
			llBuscaDescontos.startAnimation(animSlideDown);
			flChecklistLinhaHorizontal.startAnimation(animSlideDown);
			lvChecklistDivisorSeta.startAnimation(animSlideDown);
			
			llBuscaDescontos.setVisibility(View.VISIBLE);
			lvChecklistDivisorSeta.setImageResource(R.drawable.seta_cima);
		}
	}
	
	/**
	 * Sends a discount search in which every filter is an empty string and only the branch is set,
	 * so it asks for all discounts of that branch.
	 */
	public void carregarDescontos()
	{
		try 
		{
			buscarDescontoOsChamada = new BuscarDescontoOsChamada();
			buscarDescontoOsChamada.setCodigoOs("");
			buscarDescontoOsChamada.setFilial(RENVITROMobile.getFilial());
			buscarDescontoOsChamada.setNomeCliente("");
			buscarDescontoOsChamada.setPlaca("");
			buscarDescontoOsChamada.setSolicitante("");
				
			buscarDescontoTask = new PostTask(buscarAprovacaoDescontoActivity, listener,
						buscarDescontoOsChamada.toJson().toString(), Service.Operation.BUSCAR_DESCONTOS_OS, BUSCANDO_DESCONTOS_MSG);
			buscarDescontoTask.execute();
			
		} catch (Exception e) {
			ErrorHandler.handle(fragManager, e);
		}
	}
	
	/**
	 * Trimmed length must exceed 2: " Al " trims to "Al" (length 2) and fails, while "Ana" passes.
	 */
	private boolean validarNome(String s) {
		//se a string, sem espaços, possuir pelo menos 3 caracteres, retorne verdadeiro.
		if (s.trim().length() > 2)
			return true;
		return false;
	}
	
	private boolean validarCodigoOs(String s) {
		//se a string, sem espaços, possuir pelo menos 1 caracteres, retorne verdadeiro.
		if (s.trim().length() >= 1)
			return true;
		return false;
	}
	
	/**
	 * Unlike the other rules this one does not trim, so any 8 characters pass, spaces included.
	 */
	private boolean validarPlaca(String s) {
		//se a string possuir 8 caracteres, retorne verdadeiro.
		if (s.length() == 8)
			return true;
		return false;
	}
	
	/**
	 * Same rule as validarCodigoOs: a trimmed length of at least one.
	 */
	private boolean validarSolicitante(String s) {
		//se a string, sem espaços, possuir pelo menos 1 caracteres, retorne verdadeiro.
		if (!s.trim().isEmpty())
			return true;
		return false;
	}
	
	/**
	 * A single valid field is enough; for example a name of "Ana" with the other three fields
	 * empty enables the button.
	 */
	private void habilitarBotaoDeBusca()
	{
		if (validarNome(etBuscaClienteNome.getText().toString()) ||
			validarCodigoOs(etBuscaCodigoOs.getText().toString()) ||
			validarPlaca(etBuscaPlaca.getText().toString()) ||
			validarSolicitante(etBuscaSolicitante.getText().toString())){
			bBuscarOs.setEnabled(true);
		}
		else{
			bBuscarOs.setEnabled(false);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.action_bar_aprovacao_desconto_activity, menu);
		// Kept so onPrepareOptionsMenu and the notification action can update the notifications
		// item; Android calls onCreateOptionsMenu before onPrepareOptionsMenu.
		menuItem = menu.findItem(R.id.notificacoes_actbar); 
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		try {
			// Notifications are reloaded from the local database each time the menu is prepared.
			NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.sair_actbar:
				ActionBarManager.exit(ldmApp.getLoginClass(), buscarAprovacaoDescontoActivity);
				break;
			case R.id.configuracoes_actbar:
				ActionBarManager.config(ldmApp.getConfigClass(), buscarAprovacaoDescontoActivity, false);
				// Records this class as the caller of the settings screen.
				ConfiguracaoActivity.setChamador(this.getClass().getName());
				break;
			case R.id.notificacoes_actbar:
				try {
					NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
				} catch (JSONException e) {
					ErrorHandler.handle(fragManager, e);
				}
				break;
			case R.id.ajuda_actbar:
				ActionBarManager.help(fragManager, "Ajuda da Valorização de O.S.");
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Dispatches on the operation tag; when success is false neither branch runs and nothing is
	 * reported here. A null response is reported as an error, and a nonzero error code in the
	 * parsed reply is raised as a ServiceException built from the reply.
	 */
	@Override
	public void onTaskFinished(String response, Object result,
			Service.Operation operation, boolean success) 
	{
		if(operation == Service.Operation.BUSCAR_DESCONTOS_OS && success)
		{
			if(response != null)
			{
				try {
					JSONObject jsonResponse = new JSONObject(response);
					BuscarDescontoOsResposta buscarDescontoOsResposta = new BuscarDescontoOsResposta(jsonResponse);
					
					if(buscarDescontoOsResposta.getResposta().getErro() == 0)
					{
						// A new adapter replaces the previous one on every successful search, so
						// earlier results and the earlier selection are dropped.
						buscarAprovacaoDescontoAdapter = new BuscarAprovacaoDescontoAdapter(
								buscarAprovacaoDescontoActivity, buscarDescontoOsResposta.getDescontos());
						lvResultadosDescontos.setAdapter(buscarAprovacaoDescontoAdapter);
						
						// With at least one result, the first discount is selected and its items
						// are requested automatically. With an empty result, the item list and
						// the selected discount are cleared.
						if(buscarDescontoOsResposta.getDescontos().size() >= 1)
							carregarPrimeiroItem();
						else
						{
							// An empty result also clears the item list and the selected discount,
							// so items from an earlier search do not remain.
							lvResultadosItensDescontos.setAdapter(null);
							desconto = null;
						}
						
						// Refreshed after carregarPrimeiroItem, which has already set the selected
						// position to 0.
						buscarAprovacaoDescontoAdapter.notifyDataSetChanged();
					}
					else
						ErrorHandler.handle(fragManager, 
								new ServiceException(buscarDescontoOsResposta.getResposta()));
				
				} catch (Exception e) {
					ErrorHandler.handle(fragManager, e);
				}
			}
			else
				ErrorHandler.handle(fragManager,
						new Exception("Sem reposta do servidor."));
		}

		if(operation == Service.Operation.BUSCAR_ITENS_DESCONTOS_OS && success)
		{
			if(response != null)
			{
				try {
					JSONObject jsonResponse = new JSONObject(response);
					BuscarItensDescontoOsResposta resposta = new BuscarItensDescontoOsResposta(jsonResponse);
					
					if(resposta.getResposta().getErro() == 0)
					{
						// The item adapter is recreated on every response; the discount adapter
						// already exists here because both item requests are made from its
						// entries.
						buscarAprovacaoItemDescontoAdapter = new BuscarAprovacaoItemDescontoAdapter(
								buscarAprovacaoDescontoActivity, resposta.getItensDesconto());
						lvResultadosItensDescontos.setAdapter(buscarAprovacaoItemDescontoAdapter);
						
						// The discount list is refreshed as well, since its selected position was
						// changed when this item request was sent.
						buscarAprovacaoDescontoAdapter.notifyDataSetChanged();
						buscarAprovacaoItemDescontoAdapter.notifyDataSetChanged();
					}
					else
						ErrorHandler.handle(fragManager, 
								new ServiceException(resposta.getResposta()));
				}
				catch (Exception e) 
				{
					ErrorHandler.handle(fragManager, e);
				}
			}
			else
				ErrorHandler.handle(fragManager,
						new Exception("Sem reposta do servidor."));
		}
	}

	/**
	 * Requires at least one discount in the adapter; onTaskFinished calls it only after checking
	 * that the result holds one or more. It marks position 0 and requests that discount's items
	 * with the same fields a tap would use.
	 */
	public void carregarPrimeiroItem() 
	{
		try
		{
			buscarAprovacaoDescontoAdapter.setSelectedItemPosition(0);
			desconto = (DescontoOrdemServico) buscarAprovacaoDescontoAdapter.getItem(0);
			buscarDescontoOsChamada = new BuscarDescontoOsChamada();
			buscarDescontoOsChamada.setCodigoOs(desconto.getCodigoOs());
			buscarDescontoOsChamada.setFilial(RENVITROMobile.getFilial());
			buscarDescontoOsChamada.setNomeCliente(desconto.getNomeCliente());
			buscarDescontoOsChamada.setPlaca(desconto.getPlaca());
			buscarDescontoOsChamada.setSolicitante(desconto.getSolicitante());
			buscarItensDescontoTask = new PostTask(buscarAprovacaoDescontoActivity, listener,
					buscarDescontoOsChamada.toJson().toString(), Service.Operation.BUSCAR_ITENS_DESCONTOS_OS, BUSCANDO_ITENS_DESCONTO_MSG);
			buscarItensDescontoTask.execute();
			
		} catch (Exception e) {
			ErrorHandler.handle(fragManager, e);
		}
	}

	/**
	 * Sends the last built request object as a discount search, with creation and execution in
	 * separate try blocks so each failure is reported through ErrorHandler on its own.
	 */
	protected void adicionaOsNaLista() 
	{
		try {
			
			buscarDescontoTask = new PostTask(this, listener, buscarDescontoOsChamada.toJson()
					.toString(), Service.Operation.BUSCAR_DESCONTOS_OS, BUSCANDO_DESCONTOS_MSG);
		} catch (Exception e) {
			try {
				ErrorHandler.handle(fragManager, e);				
			} catch (Exception ex) {
				ErrorHandler.handle(fragManager, ex);
				return;
			}
		}
		
		try {
			buscarDescontoTask.execute();
		} catch (Exception e) {
			ErrorHandler.handle(fragManager, e);
		}
	}
	
	/**
	 * One instance is attached to each filter field and keeps that field, so a text change
	 * rechecks only its own rule, colours its text and then re-evaluates the search button over
	 * all four fields.
	 */
	private class HabilitarBusca implements TextWatcher {
		private EditText et;
		
		public HabilitarBusca(EditText et) {
			this.et = et;
		}
		@Override
		public void afterTextChanged(Editable s) {
			// An empty field shows red, since all four rules fail on empty text; for example
			// clearing the code field turns it red, though the button can stay enabled if another
			// field is valid.
			if (((et.getTag() == TAG_NOME) && validarNome(et.getText().toString()))
					|| ((et.getTag() == TAG_CODIGO_OS) && validarCodigoOs(et.getText().toString()))
					|| ((et.getTag() == TAG_PLACA) && validarPlaca(et.getText().toString()))
					|| ((et.getTag() == TAG_SOLICITANTE) && validarSolicitante(et.getText().toString())))
				et.setTextColor(Color.BLACK);
			else
				et.setTextColor(Color.RED);
			
			// Must run on every change, because another field may be the one keeping the button
			// enabled.
			habilitarBotaoDeBusca();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}

}
