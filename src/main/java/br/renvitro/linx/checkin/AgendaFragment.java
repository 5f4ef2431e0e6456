/*
 * Shows one page of a service schedule as a grid of consultant cells and time slots, and turns
 * taps on those cells into actions. A tap opens CheckinActivity for a booked agenda, offers a
 * resend/print dialog for one flagged isImportado, or toggles a walk-in ("passante") placeholder
 * on a free slot, which is saved to preferences before the checkin opens. The resend path sends
 * PDF and OS print requests through PostTask, whose replies come back in onTaskFinished; the PDF
 * URL in each reply is downloaded on an io thread into two external-storage folders and then
 * handed to the PDF viewer. The dialog handlers and those async callbacks share the fields nroOs,
 * codCheckin, email, imprimir and gerar, so buscarOS must finish before Continue is pressed if the
 * OS print is to be requested. Every Rx subscription is added to compositeDisposable, which
 * onDestroy clears.
 */
package br.renvitro.linx.checkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.agenda.Agendamento;
import br.linx.dmscore.model.agenda.Celula;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.model.general.Pagina;
import br.linx.dmscore.model.general.StatusUsuario;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.serializers.DateSerializer;
import br.linx.dmscore.util.serializers.StatusUsuarioSerializer;
import br.linx.dmscore.views.pdf.VisualizarPdfActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.jvm.functions.Function1;

import linx.lib.BravosMobileApp;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.ImprimeOS;
import linx.lib.model.checkin.PdfCheckin;
import linx.lib.model.checkin.PdfCheckinResposta;
import linx.lib.model.checkin.PdfOSResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.NetworkHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.quickAction.MenuAtalhoItem;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

public class AgendaFragment extends Fragment implements OnPostTaskListener {
	
	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	public static final String ARG_PAGINA = "pagina"; 
	public static final String INTERVALO_AGENDA = "intervalo_agenda";
	/**
	 * Must match the "/RenvitroReprint" literals used in the click handler and the download methods.
	 */
	public static final String REPRINT_DIR = "RenvitroReprint";
	
	/**
	 * Progress text that PostTask shows while the MANTER_PDF_CHECKIN request runs.
	 */
	private static final String MSG_ENVIAR_PDF = "Enviando PDF...";

	/**
	 * Agenda grid; its single checked cell is set by selectAgenda and cleared by clearSelection.
	 */
	private GridView gvAgenda;

	private AgendaAdapter agendaAdapter;
	private TimelineAdapter timelineAdapter;
	/**
	 * Holds the buscarOS query and the PDF download subscriptions so onDestroy can dispose of them
	 * together.
	 */
	CompositeDisposable compositeDisposable;
	private CheckinRepository checkinRepository;
	/**
	 * Taken from RecepcaoActivity.contextRecepcao rather than the fragment's host, and used for
	 * the dialogs, the storage paths and the PDF viewer.
	 */
	private Context context;
	/**
	 * Set to this fragment in onCreate and passed to every PostTask, so each reply arrives in
	 * onTaskFinished.
	 */
	private OnPostTaskListener listener;
	private BravosMobileApp ldmApp;
	/**
	 * Filled by carregarDadosLogin; imprimeOS reads the user code from it.
	 */
	private RespostaLogin respostaLogin;

	private int numCol;
	private int intervalo;
	/**
	 * Walk-in state: codigo holds the computed index of the pending cell, and a description of "S"
	 * marks a placeholder as pending while "" means none.
	 */
	private CampoChave celulaPassanteSelecionada;
	private Agenda agendaPassanteSelecionada;
	/**
	 * OS number found by buscarOS for the current checkin; 0 means none, and imprimeOS is only
	 * requested when it is non-zero.
	 */
	private int nroOs;
	private Dialog acaoDialog;
	/**
	 * The resend dialog; its three checkboxes drive the email, imprimir and gerar flags below.
	 */
	Dialog enviaDialog;
	private EditText etemail;
	private boolean email;
	boolean imprimir;
	boolean gerar;
	/**
	 * Set when Continue is pressed, then read later by onTaskFinished and by the OS download to
	 * name the PDF files.
	 */
	private int codCheckin;

	/**
	 * Static, so every instance shares it and each call to the three-argument newInstance replaces
	 * it; the free-slot branch of the click handler reads the schedule date from it.
	 */
	private static AgendaFragment.DataQuadroAgendamentoListener dataListener;

	private static final int LINEAR_LAYOUT_WEIGHT_SUM = 100;

	/**
	 * Puts the page and the slot interval into the arguments; the static date listener is left as
	 * it was.
	 */
	public static AgendaFragment newInstance(Pagina pagina, int intervalo) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_PAGINA, pagina);
		args.putInt(INTERVALO_AGENDA, intervalo);

		AgendaFragment fragment = new AgendaFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Same as the two-argument factory, and also installs the static date listener.
	 */
	public static AgendaFragment newInstance(Pagina pagina, int intervalo, AgendaFragment.DataQuadroAgendamentoListener dataListener) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_PAGINA, pagina);
		args.putInt(INTERVALO_AGENDA, intervalo);

		AgendaFragment fragment = new AgendaFragment();
		fragment.setArguments(args);
		AgendaFragment.dataListener = dataListener;
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = RecepcaoActivity.contextRecepcao;
		ldmApp = ((BravosMobileApp) getActivity().getApplication());
		carregarDadosLogin();
		nroOs = 0;
		listener = this;
		ApiLinxDMS apiLinxDMS=new ApiLinxDMS(PreferenceHelper.getBaseUrl(getActivity().getApplicationContext()),"/LinxDms/",true);
		CheckinService checkinService = apiLinxDMS.createService(CheckinService.class);
		this.checkinRepository = new CheckinRepositoryImpl(checkinService);
		compositeDisposable = new CompositeDisposable();
		// An empty description means no walk-in cell is pending, which the click handler tests.
		celulaPassanteSelecionada = new CampoChave();
		celulaPassanteSelecionada.setDescricao("");

		Pagina pagina = null;

		if (getArguments() != null) {
			pagina = getArguments().getParcelable(ARG_PAGINA);
		}
		// Read outside the null check, so the fragment has to be built through newInstance.
		intervalo = getArguments().getInt(INTERVALO_AGENDA);

		if (pagina != null) {
			numCol = pagina.getColumnsNumber();

			timelineAdapter = new TimelineAdapter(getActivity(), pagina.getTimeline());
			// Both adapters get the same timeline, so the time labels and agenda rows stay
			// aligned.
			agendaAdapter = new AgendaAdapter(getActivity(), pagina.getConsultores(), pagina.getCelulas(), numCol, intervalo, pagina.getTimeline());
		}
		else {
			// With no page, both grids start with zero columns and empty lists.
			numCol = 0;

			timelineAdapter = new TimelineAdapter(getActivity(), new ArrayList<>());
			agendaAdapter = new AgendaAdapter(getActivity(), new ArrayList<>(), new ArrayList<>(), numCol, intervalo, new ArrayList<>());
		}

		// With a 10 minute interval, the 11:50 and 17:50 slots can be neither clicked nor selected
		if (intervalo == 10 && pagina != null)
		{
			// Only the first agenda of each cell is compared against the two times.
			for (int i = 0; i < pagina.getCelulas().size(); i++){
				if (pagina.getCelulas().get(i).getAgendas().get(0).getFormattedHoraAgenda().equals("11:50")
						|| pagina.getCelulas().get(i).getAgendas().get(0).getFormattedHoraAgenda().equals("17:50")){
					pagina.getCelulas().get(i).getAgendas().get(0).setClicavel(false);
					pagina.getCelulas().get(i).getAgendas().get(0).setSelecionavel(false);
				}
			}
		}
}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.checkin_agenda_fragment, container, false);

		// Below 11 columns the agenda area gets a layout weight of 9 per column, e.g. 5 columns
		// give weight 45; at 11 or more the inflated layout params stay as they are.
		if (numCol < 11) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, numCol * 9);

			LinearLayout llAgenda = (LinearLayout) rootView.findViewById(R.id.llAgenda);
			llAgenda.setLayoutParams(layoutParams);
		}

		// The timeline grid uses the same column count as the agenda grid so their rows line up.
		GridView gvTimeline = (GridView)rootView.findViewById(R.id.gvTimeline);
		gvTimeline.setNumColumns(numCol);
		gvTimeline.setAdapter(timelineAdapter);

		gvAgenda = (GridView)rootView.findViewById(R.id.gvAgenda);
		gvAgenda.setNumColumns(numCol);
		// Single choice mode keeps at most one cell highlighted; clearSelection removes it.
		gvAgenda.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		gvAgenda.setAdapter(agendaAdapter);

		// Branches are tested in order: null cell ignored, several agendas open a popup, one
		// selectable non-imported agenda opens the checkin, one imported agenda opens the resend
		// dialog, a clickable free slot goes to walk-in handling, and anything else just clears
		// the highlight.
		gvAgenda.setOnItemClickListener((parent, view, position, id) -> {
			Consultor consultor = agendaAdapter.getConsultor(position);
			Celula celula = agendaAdapter.getCelula(position);

			if(celula == null) {
				return;
			}

			if (consultor != null && celula != null && celula.getAgendas().size() > 1) {
				AgendasPopup agendasPopup = new AgendasPopup(getActivity(), "Agendas");

				// Popup item ids start at 1 and follow the order of the cell's agendas.
				int cont = 1;

				for (Agenda a : celula.getAgendas()) {
					agendasPopup.addActionItem(new MenuAtalhoItem(cont, a));
					cont++;
				}

				agendasPopup.setOnActionItemClickListener(new AgendasPopup.OnActionItemClickListener() {
					@Override
					public void onItemClick(AgendasPopup source, int pos, int actionId) {
						MenuAtalhoItem actionItem = source.getActionItem(pos);

						Agenda agenda = (Agenda) actionItem.getItem();

						// Only selectable, non-imported agendas open from the popup; tapping any
						// other item does nothing.
						if (agenda.isSelecionavel() && ! agenda.isImportado()) {
							goToCheckin(agenda, consultor, false);
						}
					}
				});

				agendasPopup.setOnDismissListener(new AgendasPopup.OnDismissListener() {
					@Override
					public void onDismiss() {
						clearSelection();
					}
				});

				agendasPopup.show(view);
			} else if (consultor != null && celula != null && celula.getAgendas().size() == 1 && !celula.getAgendas().get(0).isImportado() && celula.getAgendas().get(0).isSelecionavel()) {
					goToCheckin(celula.getAgendas().get(0), consultor, false);
			} else if (consultor != null && celula != null && celula.getAgendas().size() == 1 && celula.getAgendas().get(0).isImportado()) {
				buildParametrosReenvio(celula.getAgendas().get(0),celula,consultor);
			} else if (consultor != null && celula.getAgendas().get(0).getCodigoAgenda().isEmpty() && celula.getAgendas().get(0).isClicavel()) {
				Date now = new Date();
				Calendar hoje = Calendar.getInstance();
				Calendar horaAtual = Calendar.getInstance();
				horaAtual.setTime(celula.getAgendas().get(0).getHoraAgenda());
				// set(0,0,0) sets year, month and day on both calendars and keeps the time of day,
				// so the next check compares clock times only; e.g. a 14:00 slot is accepted at
				// 13:40 or exactly 14:00 but refused at 14:10.
				hoje.set(0,0,0);
				horaAtual.set(0,0,0);

				// Uses the deprecated Date getters to require that the schedule date shown is
				// today (day of month, month and year).
				if (dataListener.getDataAgenda().getDate() == now.getDate()
						&& dataListener.getDataAgenda().getMonth() == now.getMonth()
						&& dataListener.getDataAgenda().getYear() == now.getYear()
						&& (hoje.getTime().equals(horaAtual.getTime()) || hoje.getTime().before(horaAtual.getTime()))) {

					// First tap with nothing pending places the placeholder; the index removes one
					// per row plus one, e.g. numCol 5 and position 7 give 7 - (1 + 1) = 5.
					if ((celulaPassanteSelecionada.getCodigo() != numCol) && celulaPassanteSelecionada.getDescricao().isEmpty()) {
						celulaPassanteSelecionada.setCodigo(position - ((position / numCol) + 1));
						celulaPassanteSelecionada.setDescricao("S");
						agendaPassanteSelecionada = celula.getAgendas().get(0);

						// Replaces the tapped cell with a walk-in cell spanning the free slot's
						// start and end times.
						agendaAdapter.setCelula(
								Celula.createCelulaPassante(celula.getAgendas().get(0).getDataAgenda(), celula.getAgendas().get(0).getHoraAgenda(),
										celula.getAgendas().get(0).getHoraFimAgenda()), position, numCol);

						agendaAdapter.notifyDataSetChanged();
					}
					else if (celulaPassanteSelecionada.getCodigo() == position - ((position / numCol) + 1) && !celulaPassanteSelecionada.getDescricao().isEmpty()) {
						celulaPassanteSelecionada.setCodigo(0);
						celulaPassanteSelecionada.setDescricao("");

						Agenda agenda = celula.getAgendas().get(0);
						// With 10-minute slots the end time is pushed 10 minutes later, e.g. an
						// 11:40 end becomes 11:50; agenda is the same object, so the saved booking
						// carries the new end.
						if (intervalo == 10) {
							Calendar horaFim = Calendar.getInstance();
							horaFim.setTime(celula.getAgendas().get(0).getHoraFimAgenda());
							horaFim.add(Calendar.MINUTE, 10);
							Date finalSessao = horaFim.getTime();
							celula.getAgendas().get(0).setHoraFimAgenda(finalSessao);
						}
						List<Agenda> agendas = new ArrayList<>();
						agendas.add(agenda);
						Agendamento agendamento = new Agendamento();
						agendamento.setAgendas(agendas);
						// Any exception from setHorario is swallowed, and the booking is then
						// saved without a time.
						try {
							agendamento.setHorario(agenda.getHoraAgenda());
						} catch (Exception ignored) {
						}
						// Saved to preferences first, so the booking is stored even when the
						// consultant is inactive and no checkin opens.
						adicionarClienteAgenda(agendamento, consultor);
						if (consultor.isAtivo())
							onAddCheckin(consultor, agenda);
					}
					else {
						// Any other tap while a placeholder is pending puts an empty cell back at
						// the stored index, using the saved agenda's times or the tapped cell's if
						// none was saved, then resets the state.
						Agenda agendaMarcada = agendaPassanteSelecionada != null ? agendaPassanteSelecionada : celula.getAgendas().get(0);
						agendaAdapter.setCelula(
								Celula.createEmptyCelula(agendaMarcada.getDataAgenda(), agendaMarcada.getHoraAgenda(),
										agendaMarcada.getHoraFimAgenda()), celulaPassanteSelecionada.getCodigo());

						agendaAdapter.notifyDataSetChanged();

						celulaPassanteSelecionada.setCodigo(0);
						celulaPassanteSelecionada.setDescricao("");
					}
				} else {
					// Reached when the schedule is not for today or the slot has already started.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Atenção");
					builder.setMessage("Agenda para passante só pode ser aberta a partir da data e hora atual.").setCancelable(false);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			} else {
				clearSelection();
			}
		});

		return rootView;
	}

	/**
	 * Shows the action popup for an imported agenda: checkout opens CheckinActivity in checkout
	 * mode, and maintenance looks up the OS and opens the resend dialog, whose Continue button
	 * decides what to regenerate, email or print.
	 */
	private void buildParametrosReenvio(Agenda agenda, Celula celula, Consultor consultor) {
		acaoDialog = new Dialog(context);
		acaoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		acaoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		acaoDialog.setContentView(R.layout.acao_agenda_popup);
		Button checkoutButton = acaoDialog.findViewById(R.id.bt_acao_checkout);
		Button manutencaoButton = acaoDialog.findViewById(R.id.bt_acao_manutencao);

		if (RENVITROMobile.getFilial().getBandeira().equals("AUDI")) {
		}

			checkoutButton.setVisibility(View.GONE);


		checkoutButton.setOnClickListener(v -> {
			acaoDialog.dismiss();
			goToCheckin(celula.getAgendas().get(0), consultor, true);
		});

		manutencaoButton.setOnClickListener(v -> {
			// buscarOS runs asynchronously and only sets nroOs when it finishes, so pressing
			// Continue before then still sees the old value.
			buscarOS(agenda.getCodigoCheckin());
			acaoDialog.dismiss();
			enviaDialog = new Dialog(context);
			enviaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			enviaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			enviaDialog.setContentView(R.layout.reenvio_pdf_popup);
			Button btContinuar = enviaDialog.findViewById(R.id.bt_continuar);
			Button btCancelar = enviaDialog.findViewById(R.id.bt_cancelar);
			CheckBox checkBoxEmail = enviaDialog.findViewById(R.id.cb_email);
			etemail = enviaDialog.findViewById(R.id.et_email);
			CheckBox checkBoxPrint = enviaDialog.findViewById(R.id.cb_imprimir);
			CheckBox checkBoxGerar = enviaDialog.findViewById(R.id.cb_gerar);
			// All three options start checked, matching the flags set just after; the listeners
			// below keep the flags in sync.
			checkBoxGerar.setChecked(true);
			checkBoxEmail.setChecked(true);
			checkBoxPrint.setChecked(true);
			email = true;
			imprimir = true;
			gerar = true;

			btContinuar.setOnClickListener(v2 -> {
				List<String> lista = new ArrayList<>();
				codCheckin = agenda.getCodigoCheckin();
				// Regenerate: the email list holds the typed address only when email is on;
				// printing happens later in onTaskFinished if imprimir is still set.
				if (gerar) {
					if (email)
						lista.add(etemail.getText().toString());
					this.regerarPdf(agenda, email, lista);
					if (nroOs != 0)
						imprimeOS(nroOs, Integer.valueOf(agenda.getCodigoAgenda()), email, etemail.getText().toString());
				} else if (email || imprimir) {
					if (email) {
						lista.add(etemail.getText().toString());
						this.regerarPdf(agenda, email, lista);
						if (nroOs != 0)
							imprimeOS(nroOs, Integer.valueOf(agenda.getCodigoAgenda()), email, etemail.getText().toString());
					} else if (imprimir) {
						// This path must match destinoNovo in downloadSavePdfCheckinPdf and
						// REPRINT_DIR.
						String nomeArquivo = Environment.getExternalStorageDirectory() + "/RenvitroReprint/pdf_" + agenda.getCodigoCheckin() + ".pdf";
						File pdfFile = new File(nomeArquivo);
						if (!pdfFile.exists()) {
							this.regerarPdf(agenda, email, lista);
							if (nroOs != 0) {
								imprimeOS(nroOs, Integer.valueOf(agenda.getCodigoAgenda()), email, etemail.getText().toString());
							}
						} else {
								// The saved file opens straight in the viewer without asking the
								// server again.
								reimprimirCheckin(agenda.getCodigoCheckin(), pdfFile, null);
								if (nroOs != 0) {
									imprimeOS(nroOs, Integer.valueOf(agenda.getCodigoAgenda()), email, etemail.getText().toString());
								}
						}
					}
				}
				// Closes at once; the server replies and downloads finish later in the callbacks.
				enviaDialog.dismiss();
			});

			// Also enables or disables the address field, so it can only be edited while email is
			// on.
			checkBoxEmail.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (isChecked) {
					email = true;
					etemail.setEnabled(true);
				} else {
					email = false;
					etemail.setEnabled(false);
				}
			});
			checkBoxPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					imprimir = isChecked;
				}
			});
			checkBoxGerar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					gerar = isChecked;
				}
			});
			btCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					enviaDialog.dismiss();
				}
			});
			enviaDialog.show();
		});
		acaoDialog.show();
	}

	/**
	 * Maps an agenda index to a grid position by skipping one extra cell per row of numCol - 1
	 * agendas, e.g. numCol 5 and index 6 give row 1 and position 8; with numCol of 1 or less
	 * nothing is selected.
	 */
	public void selectAgenda(int position) {
		if (numCol > 1) {
			int linha = position / (numCol - 1);

			position += (1 + linha);

			gvAgenda.setItemChecked(position, true);
			gvAgenda.setSelection(position);
		}
	}

	/**
	 * Unchecks only when a cell is actually checked.
	 */
	public void clearSelection() {
		int currentPos = gvAgenda.getCheckedItemPosition();

		if (currentPos != GridView.INVALID_POSITION) {
			gvAgenda.setItemChecked(currentPos, false);
		}
	}

	/**
	 * Sends agenda, consultant and the checkout flag as extras, then clears the grid highlight.
	 */
	final void goToCheckin(Agenda agenda, Consultor consultor, boolean isCheckout) {

		Intent intent = new Intent(getActivity(), CheckinActivity.class);

		intent.putExtra("agenda", agenda);
		intent.putExtra("consultor", consultor);
		intent.putExtra("is_checkout", isCheckout);

		startActivity(intent);

		clearSelection();

	}

	/**
	 * Same launch as goToCheckin but with no checkout flag and no change to the selection.
	 */
	public void onAddCheckin(Consultor consultor, Agenda agenda) {

		Intent intent = new Intent(getActivity(), CheckinActivity.class);

		intent.putExtra("agenda", agenda);
		intent.putExtra("consultor", consultor);

		startActivity(intent);

	}

	/**
	 * Serializes the booking with the custom Date and StatusUsuario serializers and stores the
	 * JSON in preferences; any failure is only printed, so no booking is stored.
	 */
	public void adicionarClienteAgenda(Agendamento agendamento, Consultor consultor) {
		try {
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(Date.class, new DateSerializer())
					.registerTypeAdapter(StatusUsuario.class, new StatusUsuarioSerializer())
					.create();

			String json = gson.toJson(agendamento);

			PreferenceHelper.setAgendamentoPassante(getActivity(), json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the PDF request; the reply comes back to onTaskFinished as MANTER_PDF_CHECKIN. If
	 * building the JSON fails, nothing is sent.
	 */
	private void manterPdf(PdfCheckin p) {

		try {
			new PostTask(getActivity(), this.listener, p.toJson().toString(),
					Service.Operation.MANTER_PDF_CHECKIN, MSG_ENVIAR_PDF).execute();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTaskFinished(String params, Object result, Service.Operation operation, boolean success) {
		if (success && params != null)
			switch (operation) {
				case MANTER_PDF_CHECKIN:
					try {
						PdfCheckinResposta resp;
						String pdfUrl;
						File dirPath;
						// Makes sure the reprint folder exists when external storage is mounted,
						// or uses the cache dir otherwise.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							dirPath = new File(Environment.getExternalStorageDirectory(), REPRINT_DIR);
						else
							dirPath = context.getCacheDir();

						if (!dirPath.exists())
							dirPath.mkdirs();

						resp = new PdfCheckinResposta(new JSONObject(params));
						pdfUrl = resp.getPdfUrl();
						// Names the download after the codCheckin stored at Continue; the viewer
						// opens only if imprimir is still true when the download ends.
						handlePdfPdfChckin(pdfUrl, this.codCheckin,
								pdf -> {
									if (imprimir) {
										reimprimirCheckin(codCheckin, pdf, null);
									}
									return null;
								});
					} catch (JSONException e) {
						// Bad reply JSON or an I/O failure ends in the same toast.
						Toast.makeText(getContext(), "Erro desconhecido durante a impressão.", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (IOException e) {
						Toast.makeText(getContext(), "Erro desconhecido durante a impressão.", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					break;
				case IMPRESSAO_OS:
				    try {
				        PdfOSResposta resp =new PdfOSResposta(new JSONObject(params));
				        String pdfUrl = resp.getPdfUrl();
				        handlePdfImpressaoOS(pdfUrl, pdf -> {
                            if (imprimir) {
                            	// The OS PDF is shown only when printing is on and the branch's
                            	// bandeira is not AUDI; that call then resets nroOs.
                            	if (!RENVITROMobile.getFilial().getBandeira().equals("AUDI")) {
									Log.d("icaro","chamando reimprimir");
									reimprimirCheckin(null, pdf, nroOs);
								}
                            }
                            return null;
                        });
                    } catch (JSONException | IOException e) {
                    	ErrorHandler.handle(getActivity().getFragmentManager(), e);
                    }
					break;
			}
	}

	/**
	 * Requests a rebuild of the checkin PDF with photos and requests included, model "VW" and the
	 * online branch code, sending it through manterPdf.
	 */
	public void regerarPdf(Agenda agenda, boolean email, List<String> lista) {
		PdfCheckin pdfCheckin = new PdfCheckin();
		pdfCheckin.setCodigoCheckin(String.valueOf(agenda.getCodigoCheckin()));
		pdfCheckin.setCodigoFilial(RENVITROMobile.FilialOnline.getCodigoFilial());
		pdfCheckin.setEmail(email);
		pdfCheckin.setFotos(true);
		pdfCheckin.setListaEmails(lista);
		pdfCheckin.setSolicitacoes(true);
		pdfCheckin.setModelo("VW");

		manterPdf(pdfCheckin);
	}

	/**
	 * From KitKat on, opens the PDF through VisualizarPdfActivity, titled "pdf_" plus the checkin
	 * number or, when that is null, the OS number (e.g. 123 gives pdf_123); older devices get an
	 * unsupported-device alert.
	 */
	public void reimprimirCheckin(Integer codigoCheckin, File pdf, Integer numeroOs) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String appDocumentName = context.getString(R.string.app_name) + " Document";
			String untitldDocumentName = (codigoCheckin != null ? "pdf_" + codigoCheckin : "pdf_" + numeroOs);
			
			if (context != null) {
				VisualizarPdfActivity.createActivity(context, pdf, appDocumentName, untitldDocumentName, i -> {
					context.startActivity(i);
					return null;
				});
			}
		} else {
			new AlertDialog.Builder(context).setTitle("Impressão")
				.setMessage("Dispositivo não suportado")
				.setPositiveButton(android.R.string.yes, (dialog, which) -> {})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		// The OS's own print clears the OS number, so callers must read nroOs before calling this.
		if (numeroOs != null)
			nroOs = 0;
	}

	/**
	 * Supplies the date currently shown on the schedule, which the free-slot branch compares with
	 * today.
	 */
	public interface DataQuadroAgendamentoListener {
		Date getDataAgenda();
	}

	/**
	 * Posts the OS print request with branch, user code, OS number, agenda code and a single email
	 * string; the user code must be numeric for parseInt. The reply arrives in onTaskFinished as
	 * IMPRESSAO_OS.
	 */
	private void imprimeOS(int os, int codigoAgenda, boolean email, String emailEnvio) {
		ImprimeOS imprimeos = new ImprimeOS();
		imprimeos.setFilial(RENVITROMobile.getFilial());
		imprimeos.setCodUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
		imprimeos.setNroOS(os);
		imprimeos.setNroAgenda(codigoAgenda);
		imprimeos.setEmail(email);
		imprimeos.setListaEmail(emailEnvio);

		try {
			new PostTask(getActivity(), this.listener, imprimeos.toJson().toString(),
					Service.Operation.IMPRESSAO_OS).execute();
		} catch (JSONException e) {
			ErrorHandler.handle(getActivity().getFragmentManager(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the login response from the cached "efetuarLogin" operation in the local database;
	 * on bad JSON an error is shown and respostaLogin stays null.
	 */
	private void carregarDadosLogin() {
		ValidadeOperacao validadeOperacao = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");

		try {
			respostaLogin = new RespostaLogin(validadeOperacao.getDados());
		} catch (JSONException e) {
			ErrorHandler.handle(getActivity().getFragmentManager(), e);
		}
	}
	/**
	 * Queries the OS numbers for a checkin on the io thread and keeps the first one on the main
	 * thread; an empty list leaves nroOs unchanged. An HTTP 412 shows the server's error text,
	 * other errors go through DMSErrorHandler, and the progress dialog is dismissed on error or
	 * completion.
	 */
	private void buscarOS(int codCheckin) {
		compositeDisposable.add(checkinRepository.buscarOsCheckin(Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()), Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()), codCheckin)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(l -> {
					if (l.size() > 0) {
						nroOs = l.get(0);
					}
				}, throwable -> {
					if (throwable instanceof HttpException) {
						Response<?> response = ((HttpException) throwable).response();
						if (response.code() == 412) {
							DialogHelper.showOkDialog(getActivity().getFragmentManager(), "Atenção!", response.errorBody().string(), null);
						} else {
							ErrorHandler.handle(getActivity().getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
						}
					} else {
						ErrorHandler.handle(getActivity().getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
					}
					DialogHelper.dismissProgressDialog(getActivity().getFragmentManager());
				}, () -> {
					DialogHelper.dismissProgressDialog(getActivity().getFragmentManager());
				}));

	}
	/**
	 * Runs the checkin download off the main thread and calls the callback on the main thread with
	 * the saved file; failures only show a toast.
	 */
	private void handlePdfPdfChckin(String urlPdf, int codCheckin, Function1<File, Void> callback) throws IOException {
		Disposable disposable = downloadSavePdfCheckinPdf(urlPdf, codCheckin)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(callback::invoke, e -> {
					Toast.makeText(requireContext(), "Falha ao gerar PDF", Toast.LENGTH_LONG).show();
				});

		compositeDisposable.add(disposable);
	}

	/**
	 * Builds the RECUPERAR_PDF address with the server's PDF URL as the PDFURL parameter, writes
	 * pdf_<codCheckin>.pdf into both folders and emits the RenvitroReprint copy once; any
	 * exception goes to onError.
	 */
	private Observable<File> downloadSavePdfCheckinPdf( String url, int codCheckin) {
		return Observable.create(e -> {
			try {
				String requestUrl;
				requestUrl = NetworkHelper.url(context, Service.Operation.RECUPERAR_PDF) + "?PDFURL=" + url;
				String destino = Environment.getExternalStorageDirectory()+ "/renvitro-mobile/pdf_" + codCheckin + ".pdf";
				String destinoNovo = Environment.getExternalStorageDirectory()+ "/RenvitroReprint/pdf_" + codCheckin + ".pdf";
				File dirPath = new File(Environment.getExternalStorageDirectory()+ "/renvitro-mobile");

				if (!dirPath.exists())
					dirPath.mkdirs();

				File dirPathNovo = new File(Environment.getExternalStorageDirectory()+ "/RenvitroReprint");

				if (!dirPathNovo.exists())
					dirPathNovo.mkdirs();

				File file = new File(destino);
				File fileNovo = new File(destinoNovo);
				URL u = new URL(requestUrl);
				u.openConnection().connect();

				// try-with-resources closes the download and both files even when the copy fails
				// partway.
				try (InputStream stream = new BufferedInputStream(u.openStream());
					 OutputStream fos = new FileOutputStream(file);
					 OutputStream fosNovo = new FileOutputStream(fileNovo)) {

					// Copy the download into both folders at once
					byte[] buffer = new byte[1024];
					int read;
					// Reads chunks of up to 1024 bytes and writes each chunk to both files before
					// reading the next.
					while ((read = stream.read(buffer)) != -1) {
						fos.write(buffer, 0, read);
						fosNovo.write(buffer, 0, read);
					}
					fos.flush();
					fosNovo.flush();
				}

				e.onNext(fileNovo);
			}
			catch(Exception ex) {
				e.onError(ex);
			}
		});
	}

	/**
	 * Like the checkin handler, but errors are also reported through ErrorHandler before the
	 * toast.
	 */
	private void handlePdfImpressaoOS(String urlPdf, Function1<File, Void> callback) throws IOException {
		Disposable disposable = downloadSavePdfImpressaoOS(urlPdf)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnError(e -> ErrorHandler.handle(getActivity().getFragmentManager(), new Exception(e)))
				.subscribe(callback::invoke, e -> {
					Toast.makeText(requireContext(), "Falha ao gerar PDF", Toast.LENGTH_LONG).show();
				});

		compositeDisposable.add(disposable);
	}

	/**
	 * Same two-folder download as the checkin PDF, saved as os_ files and emitting the
	 * RenvitroReprint copy.
	 */
	private Observable<File> downloadSavePdfImpressaoOS( String url) {
		return Observable.create(e -> {
			try {
				String requestUrl;

				requestUrl = NetworkHelper.url(context, Service.Operation.RECUPERAR_PDF) + "?PDFURL=" + url;
				// Named after the codCheckin field, in the checkin PDF's folders under a name of its
				// own.
				String destino = Environment.getExternalStorageDirectory()+ "/renvitro-mobile/os_"+codCheckin+".pdf";
				String destinoNovo = Environment.getExternalStorageDirectory()+ "/RenvitroReprint/os_"+codCheckin+".pdf";
				File dirPath = new File(Environment.getExternalStorageDirectory()+ "/renvitro-mobile");

				if (!dirPath.exists())
					dirPath.mkdirs();

				File dirPathNovo = new File(Environment.getExternalStorageDirectory()+ "/RenvitroReprint");

				if (!dirPathNovo.exists())
					dirPathNovo.mkdirs();

				File file = new File(destino);
				File fileNovo = new File(destinoNovo);
				URL u = new URL(requestUrl);
				u.openConnection().connect();

				try (InputStream stream = new BufferedInputStream(u.openStream());
					 OutputStream fos = new FileOutputStream(file);
					 OutputStream fosNovo = new FileOutputStream(fileNovo)) {

					// Copy the download into both folders at once
					byte[] buffer = new byte[1024];
					int read;
					while ((read = stream.read(buffer)) != -1) {
						fos.write(buffer, 0, read);
						fosNovo.write(buffer, 0, read);
					}
					fos.flush();
					fosNovo.flush();
				}
				Log.d("icaro","Criado File");
				e.onNext(fileNovo);
			}
			catch (Exception ex) {
				e.onError(ex);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Disposes any pending OS query or download so their callbacks do not run against a
		// destroyed fragment.
		compositeDisposable.clear();
		super.onDestroy();
	}
}
