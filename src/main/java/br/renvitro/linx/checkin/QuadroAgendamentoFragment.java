/*
 * Loads the schedule for a chosen day through a reactive repository call and shows it in a
 * ViewPager as pages of time slots, with one block of cells per AgendaRecepcao. A date change or a
 * refresh first checks the preferences for a pending check-in deletion; if one is flagged, it
 * sends that deletion through MultiPostTask and the reply handler then reloads. carregarAgendas
 * passes the response to processResponse. processResponse builds the timeline pages, splits
 * bookings that run past a page's last slot, and fills each page with clickable, non-clickable or
 * empty cells; it also picks the page that matches the current time. The fields paginas,
 * mapHorarios, paginaCorrente and contadorPagina are shared state written during that build and
 * read by the helper methods and the search box.
 */
package br.renvitro.linx.checkin;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.renvitro.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.agenda.AgendaRecepcao;
import br.linx.dmscore.model.agenda.Agendamento;
import br.linx.dmscore.model.agenda.CarregarAgendasParametros;
import br.linx.dmscore.model.agenda.Celula;
import br.linx.dmscore.model.agenda.ParametrosAgenda;
import br.linx.dmscore.model.agenda.StatusAgenda;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.model.general.Pagina;
import br.linx.dmscore.model.general.StatusUsuario;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.serializers.DateSerializer;
import br.linx.dmscore.util.serializers.StatusUsuarioSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import linx.lib.BravosMobileApp;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CheckinResposta;
import linx.lib.model.checkin.ExcluirCheckinChamada;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.DateHandler;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.draw.CustomShapeDrawable;
import linx.lib.util.draw.DrawUtilities;
import linx.lib.util.net.MultiPostTask;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OperationContent;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.DatePickerFragment;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.ui.UiUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the date-picker listener, the MultiPostTask listener and the date source for
 * AgendaFragment. onCreate must load respostaLogin before onCreateView, because the first
 * onDateChange reads its getEmpresaPadrao, getRevendaPadrao and getBandeiraPadrao values.
 */
public class QuadroAgendamentoFragment extends Fragment implements
		DatePickerFragment.DatePickerListener, OnMultiPostTaskListener, AgendaFragment.DataQuadroAgendamentoListener {

	/**
	 * Together with OITO_HORAS and QUARENTA_E_CINCO_MINUTOS, these bound the 08:00 to 17:45 window
	 * that encontarPaginaHoraAtual uses to pick the opening page.
	 */
	private static final int DEZESSETE_HORAS = 17;
	private static final int QUARENTA_E_CINCO_MINUTOS = 45;
	private static final int OITO_HORAS = 8;
	/**
	 * Long pt-BR header format: weekday, then day, month name and year joined by "de".
	 * onDateChange capitalises its first letter.
	 */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"EEEE, dd 'de' MMMM 'de' yyyy", new Locale("pt", "BR"));
	
	private FragmentManager fragManager;

	/**
	 * Created once in onCreate and afterwards only changed with setTime, so any holder of the
	 * reference returned by getDataAgenda sees later date changes.
	 */
	private Date dataAgenda;
	private TextView tvDataAgenda;
	private ViewPager vpAgenda;
	private LinearLayout llLegendaStatus;

	private AgendaPagerAdapter pagerAdapter;

	private RespostaLogin respostaLogin;
	private BravosMobileApp ldmApp;

	/**
	 * Consultant rows from the last successful load; verificaPossuiAgendamento reads them.
	 */
	List<AgendaRecepcao> agendasRecepcao;
	
	
	private CheckinRepository checkinRepository;
	CompositeDisposable compositeDisposable;
	
	private static final String MSG_CARREGAR_AGENDAS = "Carregando agendas...";
	
	
	
    /**
     * Maps a start time "HH:mm" to the agendas beginning then, for the consultant currently being
     * laid out. processResponse replaces it for each consultant, and verificarHorariosProxPag adds
     * split copies to it.
     */
    private Map<String, List<Agenda>> mapHorarios;
    
	/**
	 * Pages of the last built grid; the split helpers and doSearch walk this list.
	 */
	private List<Pagina> paginas;

	private SimpleDateFormat formatoHorario;

	/**
	 * Current clock time as "HH:mm", captured in processResponse before any page is built.
	 */
	private String horarioAtualFormatado;

	/**
	 * Page index chosen by encontarPaginaHoraAtual; carregarAgendas moves the pager there after
	 * each load.
	 */
	private int paginaCorrente;

	/**
	 * Index of the page being built during the processResponse loop; encontarPaginaHoraAtual
	 * copies it into paginaCorrente.
	 */
	private int contadorPagina;
	
	
	/**
	 * Parses timeline strings. An "HH:mm" parse falls on the epoch day, so its result compares
	 * only with dates that share that base.
	 */
	private static final DateFormat TWENTY_FOUR_TF = new SimpleDateFormat(
			"HH:mm");
	
	
	/**
	 * Rebuilt on every deletion request and handed to MultiPostTask.
	 */
	private List<OperationContent> requests;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Stores DMS_APOLLO as the DMS setting before the service below reads the base URL.
		PreferenceHelper.setDevDms(this.getActivity().getApplicationContext(),
                linx.lib.model.configuracao.Set.DMS_APOLLO.key());

		dataAgenda = new Date();
		
		// The service and repository feed carregarAgendas, and the CompositeDisposable holds its
		// subscriptions so onStop can cancel them.
		CheckinService service = new ApiLinxDMS(
                PreferenceHelper.getBaseUrl(getActivity()), "/LinxDms/", true)
                .createService(CheckinService.class);
        checkinRepository = new CheckinRepositoryImpl(service);
        compositeDisposable = new CompositeDisposable();
        
		
		ldmApp = (BravosMobileApp) getActivity().getApplication();
		fragManager = getActivity().getFragmentManager();
		// The login reply is stored as a database entry keyed by operation name. When it is
		// missing or cannot be parsed, respostaLogin stays null and only an error is shown.
		ValidadeOperacao loginValObj = ldmApp.getDatabaseManager()
				.getValidadeOperacaoByOperacao("efetuarLogin");
		if (loginValObj != null) {
			try {
				respostaLogin = new RespostaLogin(loginValObj.getDados());
			} catch (JSONException e) {
				ErrorHandler.handle(fragManager, e);
			}
		} else {
			ErrorHandler.handle(fragManager, new Exception(
					"Erro na leitura do banco de dados."));
		}
	}
	
	
	@Override
	public void onStop() {
		// clear disposes pending loads but keeps the container usable, so loads started later can
		// still be added.
		compositeDisposable.clear();
		super.onStop();
	}
	
	
	@Override
	public Date getDataAgenda() {
		return dataAgenda;
	}
	
	public String getDataAgendaString() {
		// Request format for the filter: four-digit year, month and day joined by hyphens.
		return new SimpleDateFormat("yyyy-MM-dd", new Locale("pt", "BR"))
				.format(dataAgenda);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.checkin_quadro_agendamento_fragment,
				container, false);

		tvDataAgenda = ((TextView) view.findViewById(R.id.tvDataAgenda));
		// Tapping the header opens the date picker on the current dataAgenda; the chosen date
		// comes back through onDateChange.
		tvDataAgenda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showDatePickerDialog(getActivity()
						.getFragmentManager(), dataAgenda,
						QuadroAgendamentoFragment.this);
			}
		});
		vpAgenda = ((ViewPager) view.findViewById(R.id.vpAgenda));
		llLegendaStatus = ((LinearLayout) view
				.findViewById(R.id.llLegendaStatus));

		// Fills the header and starts the first load as soon as the views exist.
		onDateChange(dataAgenda);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_checkin_quadro_fragment, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.buscar_agenda_actbar).getActionView();
		searchView.setQueryHint("Nome do Cliente ou Placa do Veículo");
		
		// Submitting hides the keyboard and searches the trimmed text. Returning false on each
		// change leaves typing to the default handling.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                doSearch(query.trim());
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.youtube_actbar:
			// Opens an external video page with ACTION_VIEW, then falls through to the superclass
			// handler.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=w0tS3vWey5E&list=PLxzoU_Ud-MeI4qI4tNVSW_Z7d0sPWadjP&index=1")));
			break;

		case R.id.atualizar_actbar:
			// Refresh takes the same route as a date change, so a pending check-in deletion is
			// sent before the reload.
			ExcluiCheckinCarregaAgendas(new CarregarAgendasParametros(
			respostaLogin.getEmpresaPadrao(), respostaLogin.getRevendaPadrao(),
			getDataAgendaString(), respostaLogin.getBandeiraPadrao()));
			return true;
			
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDateChange(Date date) {
		if (date != null) {
			// A null date keeps the current day but still reformats the header and reloads.
			// Copying the time keeps the same Date object in place.
			dataAgenda.setTime(date.getTime());
		}
		tvDataAgenda.setText(TextFormatter.formatFirstToUpperCase(dateFormatter
				.format(dataAgenda)));
		ExcluiCheckinCarregaAgendas(new CarregarAgendasParametros(
				respostaLogin.getEmpresaPadrao(), respostaLogin
						.getRevendaPadrao(), getDataAgendaString(),
				respostaLogin.getBandeiraPadrao()));
	}

	
	/**
	 * MultiPostTask calls this, and results are handled only once done is true. For
	 * EXCLUIR_CHECKIN, the schedule reloads whether the call threw, returned a not-ok reply or
	 * succeeded; only a JSON parse failure skips the reload.
	 */
	@Override
    public void onMultiTaskFinished(List<OperationContent> response, boolean done) {
        if (!done)
            return;
        if (response == null) {
            ErrorHandler.handle(getActivity().getFragmentManager(),
                    new Exception("Sem resposta do servidor."));
        } else {
            for (OperationContent oc : response) {
                if (oc.getException() != null) {
                    IOUtilities.logger (
                            getActivity(),
                            "Erro: \r\n"
                                    + oc.getException().getMessage()
                                    + "\r\n" + "na operação: "
                                    + oc.getOperation());
                    ErrorHandler.handle(getActivity().getFragmentManager(),
                            oc.getException());
                    // Reloads after a failed deletion so the board still appears.
                    if (oc.getOperation() == Service.Operation.EXCLUIR_CHECKIN) {
                        carregarAgendas(new CarregarAgendasParametros(
                                respostaLogin.getEmpresaPadrao(),
                                respostaLogin.getRevendaPadrao(),
                                getDataAgendaString(),
                                respostaLogin.getBandeiraPadrao()));
                    }
                } else {
                    switch (oc.getOperation()) {
                        case EXCLUIR_CHECKIN:
                            try {
                                CheckinResposta checkinResposta = new CheckinResposta(
                                        new JSONObject(oc.getResponseContent()));
                                // A not-ok reply is reported, but the reload below still runs.
                                if (!checkinResposta.getResposta().isOk()) {
                                    ErrorHandler.handle(
                                            getActivity().getFragmentManager(),
                                            new ServiceException(checkinResposta.getResposta()));

                                }
                                carregarAgendas(new CarregarAgendasParametros(
                                        respostaLogin.getEmpresaPadrao(),
                                        respostaLogin.getRevendaPadrao(),
                                        getDataAgendaString(),
                                        respostaLogin.getBandeiraPadrao()));
                            } catch (JSONException e) {
                                ErrorHandler.handle(getActivity()
                                        .getFragmentManager(), e);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
	
	
	/**
	 * Verifica se possui pelo menos um agendamento marcado no dia selecionado.
	 */
	private void verificaPossuiAgendamento() {
		// An empty list counts as zero and shows the notice.
		int count = 0;
		for (AgendaRecepcao agendaRecepcao : agendasRecepcao) {
			if (!agendaRecepcao.getAgendamentos().isEmpty())
				count++;
		}
		if (count == 0)
			DialogHelper.showOkDialog(getActivity().getFragmentManager(), null,
					"Não existe agendamento para o dia selecionado.", null);
	}


	/**
	 * filtro is used only when no deletion is pending. Otherwise the reload in onMultiTaskFinished
	 * builds an equal filter from respostaLogin and the current date.
	 */
	private void ExcluiCheckinCarregaAgendas(CarregarAgendasParametros filtro) {
		if (PreferenceHelper.isExcluirCheckin(getActivity())) {
			try {
				requests = new ArrayList<OperationContent>();
				// preparaExcluirCheckin clears the pending flag before the post runs, so a failed
				// deletion is not retried on the next load.
				preparaExcluirCheckin();
				new MultiPostTask(getActivity(), this, requests,
						MSG_CARREGAR_AGENDAS).execute();
			} catch (JSONException e) {
	    		// A JSON error stops here before any post is made, so no reload follows.
	    		ErrorHandler.handle(getActivity()
						.getFragmentManager(),  DMSErrorHandler.CheckErrorResponse(e));
			}
		} else {
			carregarAgendas(filtro);
		}

	}
	
	/**
	 * Runs the repository call on the io scheduler and handles the result on the main thread. The
	 * progress dialog is dismissed only in the onError and onComplete callbacks.
	 */
	private void carregarAgendas(final CarregarAgendasParametros filtro) {
        DialogHelper.showProgressDialog(getActivity().getFragmentManager(),
                MSG_CARREGAR_AGENDAS);
        // Added to compositeDisposable so onStop cancels a load that is still in flight.
        compositeDisposable.add(
        checkinRepository.carregarAgendas(filtro)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        		.subscribe(carregarAgendasResposta -> {
	            try
	            {
					// This Gson, with adapters for Date and StatusUsuario, is used only for the
					// demo booking below.
					Gson gson = new GsonBuilder()
					.registerTypeAdapter(Date.class, new DateSerializer())
					.registerTypeAdapter(StatusUsuario.class,new StatusUsuarioSerializer())
					.create();
	                if (!carregarAgendasResposta.getResposta().isOk())
	                {
	                    ErrorHandler.handle(getActivity().getFragmentManager(),
	                    new br.linx.dmscore.model.general.ServiceException(carregarAgendasResposta.getResposta()));
	                }                    
	                else {
	            		// A 20-minute interval starting exactly at 07:30:00 is drawn with
	            		// 10-minute slots, which doubles the slot count. For example, 07:30 to
	            		// 17:30 gives 60 slots (six full pages) instead of 30.
	            		if(carregarAgendasResposta.getParametrosAgenda().getIntervalo() == 20){
	                    	if(new SimpleDateFormat("HH:mm:ss", new Locale("pt", "BR")).format(carregarAgendasResposta.getParametrosAgenda().getHoraInicio()).equals("07:30:00")){
	                    		carregarAgendasResposta.getParametrosAgenda().setIntervalo(10);
	                    	}
	                    }  

	    				// Assigned before the pages are built. verificaPossuiAgendamento below
	    				// reads this list.
	    				agendasRecepcao = carregarAgendasResposta.getAgendasRecepcao();
	                    
	                    
	                    //Esse trecho é utilizado apena para mostrar o funcionamento do app em modo DEMO
	                    if(PreferenceHelper.isViewDemo(getActivity().getApplicationContext())){
	                    	for (AgendaRecepcao agendaRecepcao : agendasRecepcao) {
	                            // In demo mode, a booking stored in preferences as JSON is added
	                            // to the consultant whose code equals "501", when such a booking
	                            // is stored.
	                            if(agendaRecepcao.getCodigoConsultor().equals("501")){
	                            	if(!PreferenceHelper.getAgendamentoPassante(getActivity()).isEmpty()){
	                            		agendaRecepcao.adicionarAgendamento(gson.fromJson(PreferenceHelper.getAgendamentoPassante(getActivity()), Agendamento.class));
	                            	}
	                            }
	    					}
	                    }
	    				processResponse(carregarAgendasResposta.getParametrosAgenda(),agendasRecepcao);
	                    // processResponse has just set paginaCorrente, so the pager opens on the
	                    // page that matches the clock.
	                    vpAgenda.setCurrentItem(paginaCorrente);
	                    verificaPossuiAgendamento();
	                }
	            }catch(NullPointerException npe){
                    // Any NullPointerException while laying out the response is shown as one
                    // generic message.
                    ErrorHandler.handle(getActivity().getFragmentManager(), new IllegalArgumentException(
                            "Um problema impediu que os parâmetros do Quadro de Agendamentos fossem carregados de forma adequada."));
                }
        		}, erro -> {
        		// onError
                	ErrorHandler.handle(fragManager, DMSErrorHandler.CheckErrorResponse(erro));
                	// Dismissed here after reporting, since onComplete does not run after an
                	// error.
                	DialogHelper.dismissProgressDialog(fragManager);
        		}, () -> {
       			// onComplete
                	DialogHelper.dismissProgressDialog(fragManager);
        		}));
    }
	
	/**
	 * Prepara a exclusao do checkin a partir do codigo de checkin salvo
	 * @throws JSONException 
	 */
	private void preparaExcluirCheckin() throws JSONException {
		// The code comes from preferences as text; "0" is written back after each request.
		ExcluirCheckinChamada excluir = new ExcluirCheckinChamada();
		excluir.setCodigoCheckin(Integer.valueOf(PreferenceHelper
				.getCodigoCheckin(getActivity())));
		excluir.setFilial(respostaLogin.getFilialPadrao());
		
		
		OperationContent operation = new OperationContent();
		operation.setOperation(Service.Operation.EXCLUIR_CHECKIN);
		operation.setRequestContent(excluir.toJsonObject().toString());
		requests.add(operation);
		
		// The flag and the code are reset immediately, before the post is even sent.
		PreferenceHelper.setExcluirCheckin(getActivity(), false);
		PreferenceHelper.setCodigoCheckin(getActivity(), String.valueOf(0));

	}

	
	/**
	 * Lays the legend out in rows of four, each item a quarter of the screen width.
	 */
	private void CarregarStatusAgendas(List<StatusAgenda> status) {
		final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		LinearLayout rowLayout = new LinearLayout(getActivity());
		final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(
				UiUtilities.getScreenWidth(getActivity().getApplicationContext())/4, LinearLayout.LayoutParams.WRAP_CONTENT);

		
		llLegendaStatus.removeAllViews();

		int count = 0;
		
		// Example with ten statuses: rows 1–4 and 5–8 are inserted at index 0, then 9–10 when
		// count reaches 10. Top to bottom, the legend shows 9–10, 5–8, 1–4. An empty list leaves
		// the legend empty.
		for (StatusAgenda statusAgenda : status) {
			count++;
			View item = layoutInflater.inflate(R.layout.checkin_agenda_legenda_item, null);
			item.setLayoutParams(colParams);

			ViewHolderLegenda holder = new ViewHolderLegenda();
			holder.flCorStatus = (FrameLayout) item.findViewById(R.id.flCorStatus);
			holder.tvDescStatus = (TextView) item.findViewById(R.id.tvDescStatus);
			item.setTag(holder);

			// One dp in pixels serves as both the border width and the corner radius of the
			// swatch.
			int stroke = (int) (DrawUtilities.dpToPx(1, getActivity()));
			float r = stroke;
			float radius[] = new float[] { r, r, r, r, r, r, r, r };
			RoundRectShape rr = new RoundRectShape(radius, null, null);
			// Color.parseColor throws IllegalArgumentException on a colour string it cannot read.
			CustomShapeDrawable cs = new CustomShapeDrawable(rr,
					Color.parseColor(statusAgenda.getCor()), Color.parseColor(statusAgenda.getBorda()), stroke);

			// The imported-check-in status uses a drawable resource instead of the generated
			// swatch.
			if (statusAgenda.getDescricao().equals(StatusAgenda.CHECKIN_IMPORTADO.getDescricao())) {
				holder.flCorStatus.setBackgroundResource(R.drawable.bg_black_corner_right_top);
			} else {
				holder.flCorStatus.setBackgroundDrawable(cs);
			}

			holder.tvDescStatus.setText(statusAgenda.getDescricao());
			rowLayout.setLayoutParams(rowParams);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.addView(item);

			// Each full row of four is inserted at index 0, so later rows appear above earlier
			// ones. A final row of fewer than four is added when the last status is reached.
			if (count % 4 == 0) {
				llLegendaStatus.addView(rowLayout, 0);
				rowLayout = new LinearLayout(getActivity());
				rowLayout.setLayoutParams(rowParams);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			} else if (count == status.size()) {
				llLegendaStatus.addView(rowLayout, 0);			
			}

			
		}

	}

	/**
	 * Rebuilds every page from scratch for one response. It first creates the timeline pages, then
	 * for each consultant a fresh mapHorarios, the split copies and one cell per slot on every
	 * page. Finally it replaces the pager adapter and the legend.
	 */
	private void processResponse(ParametrosAgenda params, List<AgendaRecepcao> agendaRecepcao) {

		// Each timeline list starts with the "timeline" marker, followed by up to ten slots.
		List<List<String>> timelines = makeTimeline(params.getHoraInicio(),params. getHoraFim(),
				params.getIntervalo());
		paginas = new ArrayList<Pagina>();
		// One list shared by every page, so after the consultant loop each page lists all
		// consultants in agendaRecepcao order.
		List<Consultor> consultoresPagina = new ArrayList<Consultor>();

		mapHorarios = null;
		
		
        // formatoHorario and horarioAtualFormatado must be set here, before
        // encontarPaginaHoraAtual runs inside the loop.
        formatoHorario = new SimpleDateFormat ("HH:mm", new Locale ("pt","BR"));
        
        Calendar calAtual = Calendar.getInstance();
        Date dataAtual = calAtual.getTime();
        horarioAtualFormatado = formatoHorario.format(dataAtual);
        
        // Cria as paginas com seus timelines e guarda os consultores associados a elas
        // Cada página é composta por até 10 horários da timeline
        // Mantemos tambem um contador de paginas para associar posteriormente com a hora atual     
        contadorPagina = 0;
		for(List<String> linha : timelines){
			
			Pagina pagina = new Pagina();
			pagina.setTimeline(linha);
			pagina.setConsultores(consultoresPagina);
			
			// Called before contadorPagina is incremented, so a match refers to the page being
			// added.
			encontarPaginaHoraAtual(linha);
			
			paginas.add(pagina);
			contadorPagina++;
		
		}
		
        
        // para cada consultor,
		// preenche seu grid de acordo com os agendamentos
		for (AgendaRecepcao agendaRecepcao2 : agendaRecepcao) {
				
			//Cria a o consultor da página
			Consultor consultor = new Consultor();
			consultor.setCodigoConsultor(agendaRecepcao2.getCodigoConsultor());
			consultor.setNomeConsultor(agendaRecepcao2.getNomeConsultor());
			consultor.setStatusConsultor(StatusUsuario.fromInt(agendaRecepcao2.getStatusConsultor().value()));
			consultor.setAtivo(true);
			consultoresPagina.add(consultor);
			
			//Cria o map referente ao consultor que sera usando nas consultas para preencher as agendas na hora certa.
			mapHorarios = new LinkedHashMap<String, List<Agenda>>();
			
			// Interval in milliseconds; for example, 10 minutes gives 600000.
			Long intervaloMs = new Long(params.getIntervalo()*60*1000);
			

            List<Agendamento> agendamentoList = new ArrayList<Agendamento>();
            List<Agenda> agenda = new ArrayList<Agenda>();
            
            //Verificar se o agendamento está entre páginas
            for (Agendamento agendamento : agendaRecepcao2.getAgendamentos())
            {	
            	// Bookings ending after their page's last slot plus one interval get copies on the
            	// following pages. These copies enter mapHorarios before the bookings' own
            	// entries.
            	if(agendamentoEntrePaginas(agendamento, params.getIntervalo())){
            		Agendamento agendamentoAux = new Agendamento();
            		Agenda agendaAux = agendamento.getAgendas().get(0);
            		
            		try {
                    	verificarHorariosProxPag(agendamento, intervaloMs);
                	} catch (ParseException e) {
                		ErrorHandler.handle(getActivity()
        						.getFragmentManager(), e);
                  }
                }
            }

            //Cria um map onde a chave é o horario do agendamento e os valores são as agendas do consultor na hora certa.
    		for (Agendamento ag : agendaRecepcao2.getAgendamentos()){
    			// A later booking with the same start time replaces the earlier one under that
    			// key. Map order follows first insertion, so split copies come before originals.
    			mapHorarios.put(ag.getFormattedHorario(), ag.getAgendas());
    		}			

    		
    		// After this loop the three values hold the first agenda of the last key in map order;
    		// they stay at the current time when the map is empty. The second and third cell
    		// branches below use only this reference booking.
    		Date dataAgenda = new Date();
    		Date inicioAgenda = new Date();
    		Date fimAgenda = new Date();
    		for(String k : mapHorarios.keySet()){
				dataAgenda  = mapHorarios.get(k).get(0).getDataAgenda();
				inicioAgenda = mapHorarios.get(k).get(0).getHoraAgenda();
				fimAgenda = mapHorarios.get(k).get(0).getHoraFimAgenda();
			}
			

    		// Default-locale "HH:mm" parser. Parsed slots fall on the epoch day, so the
    		// millisecond comparisons with inicioAgenda and fimAgenda below match only when those
    		// dates share that base.
    		SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");
	        Date timelineDate = null;
	        Long inAgendaLong = inicioAgenda.getTime();
	        Long fimAgendaLong = fimAgenda.getTime();
	        Agenda agendaAux = null;
	        
	        for(Pagina p : paginas){
	        	Date inicioPagina = new Date();
	       
	        	try{
	        		// Index 1 is the first real slot, because index 0 holds the "timeline" marker.
	        		inicioPagina = sdf.parse(p.getTimeline().get(1));
				}catch (ParseException e) {
		    		ErrorHandler.handle(getActivity()
							.getFragmentManager(), e);
				}
	        	
	        	Long inPaginaLong = inicioPagina.getTime();
	        	
	        	// Cells are appended per consultant in slot order, so each page receives one block
	        	// of cells per consultant.
	        	for(String str : p.getTimeline()){
		            if(!str.equals("timeline")){
			        	try{
			        	    timelineDate = sdf.parse(str);
			        	}catch (ParseException e) {
			        		ErrorHandler.handle(getActivity()
									.getFragmentManager(), e);
			        		timelineDate = null;
			        	}
			        	
			        	
			        	Long timelineLong = timelineDate.getTime();

	        			// A slot key was found, so the cell is clickable and holds those agendas.
	        			// agendaAux keeps the last agenda ending after this slot plus one
	        			// interval. For example, slot 09:00, interval 10 and end 09:30 keeps it,
	        			// so slots 09:10 and 09:20 become non-clickable.
	        			if(mapHorarios.containsKey(str)){	
	        				p.addCelula(new Celula(mapHorarios.get(str)));
	        				// Guarda a última agenda que ainda ocupa as células seguintes
	        				agendaAux = null;
	        				for (Agenda agendaCelula : mapHorarios.get(str)) {
	        					if (timelineLong + intervaloMs < agendaCelula.getHoraFimAgenda().getTime()) {
	        						agendaAux = agendaCelula;
	        					}
	        				}
	        			}else if(inAgendaLong >= timelineLong && timelineLong > inAgendaLong - intervaloMs){
	        				// The reference booking starts inside this slot without matching its
	        				// key. For example, with interval 10 and start 09:05, slot 09:00 is
	        				// chosen because 09:05 >= 09:00 and 09:00 > 08:55. The cell uses the
	        				// agendas looked up under the start time rebuilt as "HH:mm".
	        				String hori = String.format("%02d", inicioAgenda.getHours())+":"+String.format("%02d", inicioAgenda.getMinutes());
	        				p.addCelula(new Celula(mapHorarios.get(hori)));
	        				agendaAux = null;
	        				for (Agenda agendaCelula : mapHorarios.get(hori)) {
	        					if (timelineLong + intervaloMs < agendaCelula.getHoraFimAgenda().getTime()) {
	        						agendaAux = agendaCelula;
	        					}
	        				}
	        			
	        			}else if(inAgendaLong < inPaginaLong && fimAgendaLong > inPaginaLong && timelineLong.equals(inPaginaLong)){
	        				// The reference booking began before this page's first slot and is
	        				// still running at it, so the first slot shows it again.
	        				String hori = String.format("%02d", inicioAgenda.getHours())+":"+String.format("%02d", inicioAgenda.getMinutes());
	        				Celula celula = new Celula(mapHorarios.get(hori));
	        				p.addCelula(celula);
	        				agendaAux = null;
	        				for (Agenda agendaCelula : mapHorarios.get(hori)) {
	        					if (timelineLong + intervaloMs < agendaCelula.getHoraFimAgenda().getTime()) {
	        						agendaAux = agendaCelula;
	        					}
	        				}
	        			}else if((agendaAux != null) && ((agendaAux.getHoraFimAgenda().getTime()) > (timelineLong))){
	        				// The slot is still covered by agendaAux, so it gets a non-clickable
	        				// cell spanning one interval from this slot.
	        				p.addCelulaNaoClicavel(dataAgenda, timelineDate, new Date(timelineDate.getTime() + intervaloMs));
	        			}else{
	        				// Otherwise the slot gets a free cell spanning one interval from this
	        				// slot, on dataAgenda's day.
	        				p.addEmptyCelula(dataAgenda, timelineDate, new Date(timelineDate.getTime() + intervaloMs));
	        			}
	            	}
	            }
        	}	              
        }		
		
		// getFragmentManager here returns this Fragment's androidx manager, unlike the platform
		// manager used for dialogs.
		pagerAdapter = new AgendaPagerAdapter(getFragmentManager(), paginas,params.getIntervalo(), QuadroAgendamentoFragment.this);
		vpAgenda.setAdapter(pagerAdapter);

		// Both extra statuses are appended to the response's own list before the legend is drawn,
		// so both appear in it.
		params.getStatusAgenda().add(StatusAgenda.NO_SCHEDULE);
		params.getStatusAgenda().add(StatusAgenda.CHECKIN_IMPORTADO);
		CarregarStatusAgendas(params.getStatusAgenda());
	}
	
	
	/**
	 * Testa se o agendamento deve aparecer na(s) página(s) onde o horario
	 * cabe e na próxima página através do tempo final do agendamento.
	 */
	private boolean agendamentoEntrePaginas(Agendamento ag, int intervalo){
		// Finds the first page slot equal to the booking's start and tests that page; returns
		// false when no slot matches.
		boolean possuiPag = false;
		
		for (Pagina pag : paginas) {
            for(String horario : pag.getTimeline()){
                if(!horario.equals("timeline")){
    				 // verifica se o horário de agendamento esta abaixo de uma das timelines
    	        	if(horario.equals(ag.getFormattedHorario())){	
    	        		
    	        		Date date = null;
    					Date date2 = null;
    					Date date3 = null;
						
						try {
							// Reads the last slot of that page, then the start and end of the
							// booking's first agenda.
							date2 = TWENTY_FOUR_TF.parse(pag.getTimeline().get(pag.getTimeline().size()-1));
							date = TWENTY_FOUR_TF.parse(ag.getAgendas().get(0).getFormattedHoraAgenda());
							date3 = TWENTY_FOUR_TF.parse(ag.getAgendas().get(0).getFormattedHoraFimAgenda());
    						
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						// True when the booking ends after the page's last slot plus one interval.
						// For example, last slot 09:30, interval 10 and end 09:50 gives 09:50 >
						// 09:40.
						if(date3.getTime() > date2.getTime() + intervalo*60*1000){
							possuiPag = true;
						}
    	        		
    	        		// Returns at the first match, so later pages are not checked.
    	        		return possuiPag;
    	        	}
                }
            }
        }
		return possuiPag;
}

	/**
	 * Verifica se deve colocar uma cópia do agendamento na proxima página.
	 * Para isso testa o horario do agendamento com o final da timeline da proxima página.
	 * @param agendamento
	 * @param intervaloMs
	 * @throws ParseException
	 */
	private void verificarHorariosProxPag(Agendamento agendamento, long intervaloMs) throws ParseException{
		
		List<Agenda> listAgendas = new ArrayList<Agenda>();
		
		// horarioRef starts at the booking's own time and moves to each copy's start. The copy
		// made for one page is therefore matched again on the next page, chaining a long booking
		// across several pages.
		String horarioRef = agendamento.getFormattedHorario();

	   	for (Pagina pag : paginas) {
            // Only the booking's first agenda is split.
            Agenda age = agendamento.getAgendas().get(0);
		
	    	for(String horario : pag.getTimeline()){
	    		
	    		 Agenda agendaAux = null;
	    		 
	    		 if(!horario.equals("timeline")){
				  
		    	        if(horario.equals(horarioRef)){	
						
							// When a following page exists, its first and last slots bound the
							// copy.
							if(paginas.indexOf(pag) +1 < paginas.size()){
								
								Date date = TWENTY_FOUR_TF.parse(paginas.get(paginas.indexOf(pag) +1).getTimeline().get(1));
								Date date2 = TWENTY_FOUR_TF.parse(paginas.get(paginas.indexOf(pag) +1).getTimeline().get(paginas.get(paginas.indexOf(pag) +1).getTimeline().size()-1));
								Date dataFinal = new Date (date2.getTime() + intervaloMs);
								Date dataAux = null;
								
						        // The copy ends at the booking's end or at the next page's last
						        // slot plus one interval, whichever is earlier. For example, a
						        // booking 09:20–10:10 with interval 10 and a next page 09:40 to
						        // 11:10: 10:10 is before 11:20, so the copy runs 09:40–10:10.
						        if(age.getHoraFimAgenda().before(dataFinal)){
						        	dataAux = age.getHoraFimAgenda();
						        }else{
						        	dataAux = (Date) dataFinal;
						        }						
							
								// A copy is made only if the booking is still running when the
								// next page starts.
								if(date.before(age.getHoraFimAgenda())){
									agendaAux = new Agenda(age.getCodigoAgenda(),age.getCodigoCheckin(),age.getVeiculo(),age.getPlacaVeiculo(),
											age.getNomeCliente(),age.getCorStatus(),age.getCorBordaStatus(),age.isSelecionavel(),age.getDataAgenda(),
											date,dataAux,age.getCodigoModeloVeiculo(),age.isImportado(),age.getCodigoCliente(),false,null,null,null,false);
									
		    						horarioRef = TextFormatter.formatTime(agendaAux.getHoraAgenda());
								}
							}else{
								Date date = TWENTY_FOUR_TF.parse(paginas.get(paginas.indexOf(pag)).getTimeline().get(1));
    							Date date2 = TWENTY_FOUR_TF.parse(paginas.get(paginas.indexOf(pag)).getTimeline().get(paginas.get(paginas.indexOf(pag)).getTimeline().size()-1));
    							
    							Date dataFinal = new Date (date2.getTime() + intervaloMs);
    				        	
    				    		if(age.getHoraFimAgenda().before(dataFinal) || age.getHoraFimAgenda().equals(dataFinal)){
    				    			// O agendamento termina dentro da última página
    				    		}
							}
				        }
		    	  }
	    		    // agendaAux is reset for every slot, so only a slot that produced a copy adds
	    		    // one, keyed by its start (the next page's first slot).
	    		    if(agendaAux != null){
						List<Agenda> listAg = new ArrayList<Agenda>();
						listAg.add(agendaAux);
						
						mapHorarios.put(agendaAux.getFormattedHoraAgenda(), listAg);
						listAgendas.add(agendaAux);
					}
	    	}
	    }
	}


	/**
	 * Monta Timeline inicial entre o tempo de Inicio e Fim a cada intervalo.
	 * 
	 * @param inicio
	 *            Tempo de Inicio
	 * @param fim
	 *            Tempo de Fim
	 * @param intervalo
	 *            Intervalo em Minutos
	 * @return Timeline em Lista de Listas
	 */
	private List<List<String>> makeTimeline(Date inicio, Date fim, int intervalo) {
		// Splits slots from inicio up to, but not including, fim into pages of ten. For example,
		// 08:00 to 10:00 every 10 minutes gives 08:00–09:30 and 09:40–09:50. If inicio is at or
		// after fim, the list is empty.
		List<List<String>> listTimeline = new ArrayList<List<String>>();
		List<String> horarios = new ArrayList<String>();
		horarios.add("timeline");
		Calendar tempoInicial = new GregorianCalendar();
		tempoInicial.setTime(inicio);
		while (tempoInicial.getTimeInMillis() < fim.getTime()) {
			horarios.add(TextFormatter.formatTime(tempoInicial.getTime()));
			tempoInicial.add(Calendar.MINUTE, intervalo);
			// Eleven entries mean the marker plus ten slots, so the page is closed and a new one
			// begun.
			if (horarios.size() == 11) {
				listTimeline.add(horarios);
				horarios = new ArrayList<String>();
				horarios.add("timeline");
			}
		}
		// The final partial page is kept only if it holds at least one slot beyond the marker.
		if (horarios.size() > 1) {
			listTimeline.add(horarios);
		}
		return listTimeline;
	}
	
    /**
     * Runs once for each page as it is built. Each matching page overwrites paginaCorrente, so the
     * last match wins.
     */
    private void encontarPaginaHoraAtual(List<String> linha){
        Integer horaAtualInteger;
        Integer minAtualInteger;

        Integer hrTimeline;
        Integer minTimeline;

        String horarioCelula;
        java.util.Date horarioCelulaDate;

        for (String celula : linha)
        {
            try
            {
                // A variável 'celula' tem um texto referente ao formato do
                // horário,
                // se for o timeline, o valor tera timeline dentro,
                // se não ele retorna a hora.
                if (!DateHandler.isTime24(celula))
                {
                	continue;
                }

                // The round trip normalises the cell text to "HH:mm" before its hour and minutes
                // are cut out by position.
                horarioCelulaDate = formatoHorario.parse(celula);
                horarioCelula = formatoHorario.format(horarioCelulaDate);

                horaAtualInteger = Integer.parseInt(horarioAtualFormatado
                        .substring(0, 2));
                minAtualInteger = Integer.parseInt(horarioAtualFormatado
                        .substring(3));

                hrTimeline = Integer.parseInt(horarioCelula.substring(0, 2));
                minTimeline = Integer.parseInt(horarioCelula.substring(3));

                // Se a Hora Atual for menor q 08:00 coloca
                // na 1ª página.
                if (horaAtualInteger < OITO_HORAS)
                {
                    // Before 08:00, the first page is chosen.
                    paginaCorrente = 0;
                }
                else if ((horaAtualInteger <= DEZESSETE_HORAS)
                        && (!((horaAtualInteger == DEZESSETE_HORAS) && (minAtualInteger > QUARENTA_E_CINCO_MINUTOS))))
                {
                    // From 08:00 to 17:45, a page is chosen when one of its slots shares the
                    // clock's hour and the clock minute is at or before the slot minute, or past
                    // 45. For example, at 09:05 slot 09:10 matches but 09:00 does not.
                    if (horaAtualInteger == hrTimeline)
                    {
                        // Verifica se a hora atual esta dentro de uma celula do
                        // grid.
                        if ((minAtualInteger == minTimeline)
                                || (minAtualInteger < minTimeline)
                                || (minAtualInteger > QUARENTA_E_CINCO_MINUTOS))
                        {
                            paginaCorrente = contadorPagina;
                        }
                    }
                }
                else
                {
                    // After 17:45 the value is the row size minus one, e.g. 10 for a full page of
                    // ten slots plus the marker.
                    paginaCorrente = linha.size() - 1;
                }
            }
            catch (ParseException e)
            {
            	ErrorHandler.handle(getActivity()
    					.getFragmentManager(), e);
            }
        }
    }

	/**
	 * Holds the swatch and label of one legend item and is stored as the item's tag.
	 */
	private static class ViewHolderLegenda {
		public FrameLayout flCorStatus;
		public TextView tvDescStatus;
	}

	
	
	/**
	 * Realizo uma busca pelo texto de pesquisa em todas as paginas e as agneads,
	 * se iver resultado, comunica o AgendaPagerAdapater para destacar
	 * e navega para página correspondente.
	 * @param query 
	 */
	private void doSearch (String query)
	{
		// Nothing can be searched before the first load has built pages.
		if (pagerAdapter == null || paginas == null)
			return;
		// Earlier highlights are cleared even when this search finds nothing.
		pagerAdapter.clearSelections();
		int position = -1;
		int page = 0;
        for (; page<paginas.size(); ++page)
        {
        	// searchAgendaInCelula returns -1 when the page has no match, and the first page with
        	// a match wins.
        	position = paginas.get(page).searchAgendaInCelula(query);
        	if (position != -1) break;
        }
		if (position != -1)
		{
			vpAgenda.setCurrentItem(page);
			// Moves to the page and asks the adapter to highlight the matched cell position.
			pagerAdapter.setSelection(page, position);
		}
		else
		{
			Toast.makeText(getActivity(), "Nenhum agendamento encontrado.", Toast.LENGTH_LONG).show();
		}
	}
	
}
