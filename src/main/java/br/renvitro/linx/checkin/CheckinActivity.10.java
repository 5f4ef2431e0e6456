package br.renvitro.linx.checkin;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.checkin.checkout.Categorias;
import br.linx.dmscore.model.checkin.checkout.ItemCheckout;
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.util.DMSDialogHelper;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.exceptions.Linx412Exception;
import br.linx.dmscore.util.exceptions.LinxDialogConfirmationException;
import br.linx.dmscore.views.oficina.ValorVeiculoPopup;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.gson.Gson;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import linx.lib.model.PlanoRevisaoFiltro;
import linx.lib.model.PlanoRevisaoResposta;
import linx.lib.model.RespostaPlanoRevisao;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoPreDeterminada;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.RetrofitConfig;
import linx.lib.util.net.RetrofitConfigDemo;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckinActivity extends YouTubeBaseActivity implements OnPostTaskListener,
		ChecklistFragment.ChecklistListener, SolicitacoesFragment.SolicitacoesListener,
		ChecklistFragment.EvidenciasListener,
		ClienteFragment.ClienteListener, ResumoFragment.ResumoListener, ManutencaoSolicitacaoActivity.ManutencaoListener {

	//region Fields

	private String hostURL, empresa, chassiVeiculo, filial, contato, porta, veiculo, proprietario;

	private String assinaturaCheckout, chassiAntigo, tokenPlanoRevisao, planoRevisaoResposta;
	private boolean temCheckout, temPlanoRevisaoContratado;

	private boolean isExecutandoGeraNotaEntradaVeiculo = false;

	private TextView txtPlanoRevisaoContratado, txtPlanoRevisaoFalha;
	private Button btPlanoRevisaoWebView;

	private Context context;
	private Cliente cliente;
	private Integer quilometragem;

	private GeraNotaEntradaVeiculoParametros geraNotaEntradaVeiculoParametros;
	private int codigoCheckout, codigoCheckin;

	private VeiculoCheckin veiculoCliente;
	/**
	 * Static, so it is shared by all instances of this activity.
	 */
	public static String codigoAgendaManter;

	private Checkin checkin;
	private List<SolicitacaoPreDeterminada> solicitacoesPreDeterminadas;
	private Map<Integer, List> solicitacoesExistentes;
	private List<TipoVeiculo> tiposVeiculos;
	private Agenda agenda;
	private List<ItemChecklistCategoria> itensChecklistCategorias;
	private List<ItemChecklistApollo> itensChecklistApollo;
	private List<Evidencia> evidenciasChecklist;

	private CheckinRepository checkinRepository;
	CompositeDisposable compositeDisposable;
	private FragmentManager fragManager;
	private ValorVeiculoPopup valorVeiculoPopup;

	//endregion

	private void geraNotaEntradaVeiculo() {
		// Set before the request is sent, so it is already true while the request is running.
		isExecutandoGeraNotaEntradaVeiculo = true;

		DialogHelper.showProgressDialog(getFragmentManager(), "Gerando a nota de entrada...");
		compositeDisposable.add(checkinRepository.geraNotaEntradaVeiculo(geraNotaEntradaVeiculoParametros)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
					try {

						DialogHelper.dismissProgressDialog(getFragmentManager());

						// Every path that does not throw ends in encerraGeraNotaEntradaVeiculo.
						// When there is a message, it waits for the user to press OK first.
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

					    // Only a 412 whose message asks for the vehicle value opens the value
					    // popup. The test matches on that text, so other wording falls through to
					    // the generic handler.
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

		if (valorVeiculoPopup == null) valorVeiculoPopup = new ValorVeiculoPopup(this);

		AlertDialog.Builder dialog = valorVeiculoPopup.buildValorVeiculoPopup(this, mensagemErro);

		dialog.setPositiveButton("Gerar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The value typed in the popup is stored before the request is repeated, so the
				// next call carries it. The popup instance is reused across retries.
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

		// Returns "" instead of null when there is no agenda or plate.
		String veiculoPlaca = "";

		if (agenda != null && agenda.getPlacaVeiculo() != null) {
			veiculoPlaca = agenda.getPlacaVeiculo();
		}

		return veiculoPlaca;
	}

	@Override
	public Map getSolicitacoesExistentes() {

		// Returns a new empty map rather than null. Entries added to it are not stored on the
		// activity.
		if (solicitacoesExistentes == null) {
			return new HashMap();
		} else {
			return solicitacoesExistentes;
		}
	}

	@Override
	public String getDescricaoParteChecklist(Evidencia evidencia) {

		if (itensChecklistCategorias != null) {

			for (ItemChecklistCategoria item : itensChecklistCategorias) {
				for (ItemChecklistApollo item1 : item.getItens()) {
					// The first matching item's description wins. "Checklist" is returned when
					// nothing matches or the categories are not loaded.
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
		// The vehicle is set on the checkin and kept locally, so both views agree.
		checkin.setVeiculoCliente(veiculoCheckin);
		this.veiculoCliente = veiculoCheckin;
	}

	public boolean isQuilometragemOk() {

		// True once any vehicle has been set; the mileage value itself is not checked.
		if (veiculoCliente == null) {
			return false;
		} else {
			return true;
		}
	}

	private void retiraItensNaoCadastradosPPSo(Solicitacao solicitacao) {

		List<ItemSolicitacao> listaExcluir = new ArrayList<>();

		for (ItemSolicitacao itemSolicitacao : solicitacao.getItensSolicitacao()) {

			// An item is kept only when its quantity is not "0". PPSO items are also dropped when
			// their situation is 2.
			if ((itemSolicitacao.getPpso() && itemSolicitacao.getSituacao() != 2 && !itemSolicitacao.getQuantidadeItem().equals("0")) ||
					(!itemSolicitacao.getPpso() && !itemSolicitacao.getQuantidadeItem().equals("0"))) {
				listaExcluir.add(itemSolicitacao);
			}
		}

		if (solicitacao.getItensSolicitacao() != null) {
			solicitacao.getItensSolicitacao().clear();
			// The request's item list is replaced by the kept items only.
			solicitacao.setItensSolicitacao(listaExcluir);
		}
	}

	@Override
	public void removeEvidenciasItemChecklist(int idItemChecklist) {

		//removo todas as imagens associadas ao item checklist da lista de evidenciasChecklist

		DialogHelper.showProgressDialog(getFragmentManager(), "Excluindo evidências do item checklist...");
		List<Evidencia> evidenciasRemover = new ArrayList<>();

		List<Evidencia> evidenciasDeletar = new ArrayList<>();

		for (Evidencia e : evidenciasChecklist) {
			if (e.getCodigoChecklist() == idItemChecklist) {
				evidenciasRemover.add(e);

				// One delete request is sent per matching evidence, all at once. The local lists
				// below are updated right away without waiting for the server.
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

		// Clears the evidences held on each checklist item with this code.
		for (ItemChecklistApollo i : itensChecklistApollo) {
			if (i.getCodigoItemChecklist() == idItemChecklist)
				i.getEvidencias().clear();
		}

		for (int i = 0; i < evidenciasChecklist.size(); i++) {
			for (int j=0; j<evidenciasRemover.size(); j++) {
				if(evidenciasChecklist.get(i).getSequenciaEvidencia() == evidenciasRemover.get(j).getSequenciaEvidencia()) {
					evidenciasChecklist.remove(i);
				}
			}
		}

		setEvidenciasChecklist(evidenciasChecklist);

		DialogHelper.dismissProgressDialog(getFragmentManager());
	}

	@Override
	public boolean itemChecklistPossuiEvidencia(int idItemChecklist) {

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

		if (solicitacoesPreDeterminadas == null) {
			return null;
		} else {
			// Returns null when nothing is loaded. The cast requires the stored list to be an
			// ArrayList.
			return (ArrayList) solicitacoesPreDeterminadas;
		}
	}

	public int nmroCheckin(String TempOS) {

		int meuNmroOS;

		// Drops the first four and last four characters and parses what is left, so "OS001234ABCD"
		// gives 1234. Input shorter than eight characters throws StringIndexOutOfBoundsException,
		// and a middle part that is not digits throws NumberFormatException.
		meuNmroOS = Integer.parseInt(TempOS.substring(4, TempOS.length() - 4));

		return meuNmroOS;
	}

	private void verificaContratacaoPlanoRevisao(boolean exibirCarga) {
		txtPlanoRevisaoFalha.setVisibility(View.GONE);

		final ProgressDialog planoRevisaoProgress = new ProgressDialog(this);

		if (exibirCarga) {
			planoRevisaoProgress.setIndeterminate(true);
			planoRevisaoProgress.setTitle("Aguarde . . .");
			planoRevisaoProgress.show();
		}

		final String protocolo = PreferenceHelper.isNetHttps(this.context) ? "https" : "http";

		porta = PreferenceHelper.getNetPort(this.context);

		hostURL = protocolo + "://" + PreferenceHelper.getHost(this.context) + ":" + porta + "/LinxDMS/";
		// The branch code is expected as "empresa.filial", so "1.2" gives empresa "1" and filial
		// "2". A code without a dot makes index 1 throw ArrayIndexOutOfBoundsException.
		String[] separaEmpresaFilial = RENVITROMobile.FilialOnline.getCodigoFilial().split("\\.");
		empresa = separaEmpresaFilial[0];
		filial = separaEmpresaFilial[1];
		// codigoAgendaManter is static, so the value set by the last buscarDadosCheckout in any
		// instance is the one sent here.
		contato = codigoAgendaManter;

		(PreferenceHelper.isViewDemo(this)
				? new RetrofitConfigDemo(hostURL, this).getPlanoRevisaoService()
				: new RetrofitConfig(hostURL).getPlanoRevisaoService())
				.getPlanoRevisaoReposta(new PlanoRevisaoFiltro(empresa, filial, contato, false)).enqueue(new Callback<RespostaPlanoRevisao>() {
			@Override
			public void onResponse(Call<RespostaPlanoRevisao> call, Response<RespostaPlanoRevisao> response) {
				planoRevisaoProgress.dismiss();
				if (response.isSuccessful()) {
					RespostaPlanoRevisao respostaPlanoRevisao = response.body();
					planoRevisaoResposta = respostaPlanoRevisao.getMessage();
					tokenPlanoRevisao = respostaPlanoRevisao.getToken();
					temPlanoRevisaoContratado = respostaPlanoRevisao.getTemPlanoRevisaoContratado();

					// When a plan is contracted, the web view button is shown and the
					// not-contracted text is hidden; otherwise the reverse.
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

							if (response.errorBody() != null) {
								String body = response.errorBody().string();
								// A 412 error body is sometimes a quoted string holding JSON with
								// single quotes. Removing the double quotes and then turning
								// single quotes into double ones makes it parseable, so
								// "{'a':'b'}" becomes {"a":"b"} before Gson reads it.
								if (response.code() == 412 && body.contains("resposta")) {
									body = body.replace("\"", "").replace("'", "\"");
									PlanoRevisaoResposta obj = new Gson().fromJson(body, PlanoRevisaoResposta.class);
									reposta = reposta + "\n" + obj.getMessage();
								}
							}
						} catch (IOException e) {

						}

					DialogHelper.showConfirmDialog(getFragmentManager(), "Erro", "Não foi possivel buscar Plano de Revisao. Tentar novamente? " + reposta,
							new BaseOnClickListener(){
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Retries skip the progress dialog.
									verificaContratacaoPlanoRevisao(false);
								}
							}, null);
				}
			}

			@Override
			public void onFailure(Call<RespostaPlanoRevisao> call, Throwable t) {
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

		DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");

		compositeDisposable.add(checkinRepository.buscarDadosCheckout(
				Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
				Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()),
				agenda.getCodigoCheckin())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(reposta -> {

					fillHeader();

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

					this.veiculoCliente = veiculoCheckin;
					codigoAgendaManter = agenda.getCodigoAgenda();
					chassiVeiculo = reposta.getVeiculo().getChassi();
					// Both chassis fields start equal to the loaded one.
					chassiAntigo = reposta.getVeiculo().getChassi();
					// Evidences and existing requests start empty for the loaded checkin.
					evidenciasChecklist = new ArrayList<>();
					solicitacoesExistentes = new HashMap<>();

					// Tabs are built only when isPassante() is false.
					if (!this.isPassante()) {
						buildTabs();
					}

					if (PreferenceHelper.isViewDemo(this)) {
						this.carregaListaCategoria();
					}

					// Sets a static flag shared by every ClienteFragment.
					ClienteFragment.salvou = true;

					getAlertaProspeccao();

				}, error -> {
					if (error instanceof Exception) {
						ErrorHandler.handle(getFragmentManager(), (Exception) error);
					} else {
						ErrorHandler.handle(getFragmentManager(), new Exception(error));
					}
				}, () -> {
					// The progress dialog closes in the completion callback, after the result has
					// been applied.
					DialogHelper.dismissProgressDialog(getFragmentManager());
				}));
	}
}
