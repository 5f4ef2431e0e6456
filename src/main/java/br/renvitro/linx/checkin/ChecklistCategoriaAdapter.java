/*
 * Feeds a list with checklist rows, each either a category header (it has a non-blank title) or an
 * item the user marks OK or to repair, and it reads and writes that state on the shared
 * ItemChecklistApollo objects. Click and spinner listeners change those objects, talk to
 * ChecklistFragment and the hosting CheckinActivity, and call notifyDataSetChanged so getView
 * redraws from them. Choosing a problem in an item's spinner, or marking it for repair under one
 * bandeira, builds automatic Solicitacao objects for
 * ChecklistFragment.manterSolicitacaoAutomatica, and marking it OK removes them through
 * excluirSolicitacaoAutomatica. The evidence icon opens a popup that starts
 * ManutencaoEvidenciaActivity for a result through the fragment.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.api.model.checkin.AlertaCheckin;
import br.linx.dmscore.api.model.checkin.MobCheckinSolicitacoes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import linx.lib.model.ModoOperacao;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.ItemRegraCheckinItem;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoAssociada;
import linx.lib.model.checkin.TipoServico;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.quickAction.MenuAtalhoItem;

public class ChecklistCategoriaAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ItemChecklistApollo> itensChecklist;
	private ChecklistFragment checklistFragment;
	private List<Pacote> pacotes;
	private List<TipoServico> tiposServicos;
	private Activity activity;
	/**
	 * Reset from isTodosItensChecados on each header checkbox click and then flipped, so it only
	 * tells which way the last click went.
	 */
	private boolean todosItensChecados;
	/**
	 * Keyed by category code: the last state set by that category's header checkbox. getView reads
	 * it to draw the header checked, and a missing key draws it unchecked.
	 */
	private HashMap<Integer, Boolean> cbOkMarcados;
	/**
	 * The last row View bound for each position. Rows are recycled, so several positions can point
	 * at one View that now shows another item.
	 */
	private HashMap<Integer, View> viewByPosition;
	private AlertaCheckin alertaCheckin;
	private boolean isCheckout;
	private boolean temCheckout;
	/**
	 * Request code passed to the fragment's startActivityForResult, so the fragment gets it back
	 * with the evidence editor's result.
	 */
	private static final int MANUTENCAO_EVIDENCIA_REQUEST = 1;
	private ChecklistFragment.EvidenciasListener evidenciasListener;
	private ChecklistFragment.ChecklistListener checklistListener;
	private List<TipoVeiculo> tiposVeiculo;
	private HashMap<Integer, HashMap<Integer, Integer>> observacoesCategoriasMap; //mapa de observacoes para as categorias de itens de checklist, sendo a chave o codigo da categoria e o valor uma outra hashmap com codigo do item x observacao selecionada
	private HashMap<Integer, Integer> observacoesMap;
	/**
	 * Spinner options for each row position, rebuilt on every bind. The evidence popup and the
	 * evidence intent read it, so a position never drawn yields null.
	 */
	private HashMap<Integer, ArrayList<CampoChave>> observacoesListMap;
	private HashMap<String, Integer> solicitacoesIncluidasMap;

	public ChecklistCategoriaAdapter(Context ctx, List<ItemChecklistApollo> itensChecklist, ChecklistFragment checklistFragment, Activity activity, AlertaCheckin alertaCheckin, boolean isCheckout, boolean temCheckout) {
		this.context = ctx;
		this.itensChecklist = itensChecklist;
        this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checklistFragment = checklistFragment;
        // Both casts need the fragment to be attached and its activity to implement
        // EvidenciasListener and ChecklistListener, otherwise construction fails with a
        // ClassCastException.
        this.evidenciasListener = (ChecklistFragment.EvidenciasListener)checklistFragment.getActivity();
        this.checklistListener = (ChecklistFragment.ChecklistListener)checklistFragment.getActivity();
        // Packages and service types are read once here. retornaTipoServico only consults
        // tiposServicos.
        this.pacotes = checklistListener.getPacotes();
        this.tiposServicos = checklistListener.getTiposServicos();
        this.activity = activity;
        this.todosItensChecados = false;
        this.cbOkMarcados = new HashMap<Integer, Boolean>();
		this.observacoesMap = new HashMap<Integer, Integer>();
		this.observacoesCategoriasMap = new HashMap<Integer, HashMap<Integer, Integer>>();
        this.viewByPosition = new HashMap<Integer, View>();
        this.alertaCheckin = alertaCheckin;
        this.isCheckout = isCheckout;
        this.temCheckout = temCheckout;
        // Groups the observations already stored on the items by category, for example item 12 in
        // category 3 with observation "5" gives {3: {12: 5}}. A non-numeric observation string
        // makes parseInt throw here.
        for(ItemChecklistApollo item : itensChecklist) {
        	if (item.getObservacao()!=null) {
				HashMap<Integer, Integer> observacoesCategoria = new HashMap<Integer, Integer>();
				// The first item of a category creates its inner map, and later items of that
				// category add to the same map.
				if (observacoesCategoriasMap.containsKey(item.getCodigoCategoria())) {
					HashMap<Integer, Integer> observacoesCategoriaAux = observacoesCategoriasMap.get(item.getCodigoCategoria());
					observacoesCategoriaAux.put(item.getCodigoItemChecklist(), Integer.parseInt(item.getObservacao()));
					observacoesCategoriasMap.put(item.getCodigoCategoria(), observacoesCategoriaAux);
				} else {
					observacoesCategoria.put(item.getCodigoItemChecklist(), Integer.parseInt(item.getObservacao()));
					observacoesCategoriasMap.put(item.getCodigoCategoria(), observacoesCategoria);
				}
        	}
        }
        observacoesListMap = new HashMap<>();
		this.tiposVeiculo = checklistListener.getTiposVeiculo();
	}


	@Override
	public int getCount() {
		return itensChecklist.size();
	}

	@Override
	public Object getItem(int position) {
		return itensChecklist.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the item code, so ids shift when an item is removed.
		return position;
	}

	/**
	 * Returns "Selecione" when no observation is stored, the description of the option whose code
	 * matches, or "" when none matches. getView only compares with "Selecione", so an unmatched
	 * code enables the evidence icon as a real choice does.
	 */
	private String getDescricaoObservacaoSelecionada(ItemChecklistApollo item, List<CampoChave> listaObservacoes) {
		if (item.getObservacao() == null) return "Selecione";
		for (CampoChave campoChave : listaObservacoes) {
			if (Integer.parseInt(item.getObservacao()) == campoChave.getCodigo()) {
				return campoChave.getDescricao();
			}
		}
		return "";
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView;
		final ViewHolder holder;
		// A fresh row looks up its child views once and caches them in a ViewHolder stored as the
		// row's tag. Recycled rows reuse that holder.
		if(convertView == null) {
			rowView = inflater.inflate(R.layout.checkin_checklist_adapter, null);
			holder = new ViewHolder();
			holder.llCheckinChecklistAdapter = (LinearLayout)rowView.findViewById(R.id.ll_checkin_checklist_adapter);
			holder.llTitulo = (LinearLayout)rowView.findViewById(R.id.ll_checkin_checklist_adapter_titulo);
			holder.llItem = (LinearLayout)rowView.findViewById(R.id.ll_checkin_checklist_adapter_item);
			holder.tvTituloCategoria = (TextView)rowView.findViewById(R.id.tv_checkin_checklist_adapter_titulo);
			holder.tvDescricaoItem = (TextView)rowView.findViewById(R.id.tv_checkin_checklist_item);
			holder.rgOkReparar = (RadioGroup)rowView.findViewById(R.id.rg_checkin_ckecklist_ok_reparar);
			holder.rbReparar = (RadioButton)rowView.findViewById(R.id.rb_checkin_checklist_reparo);
			holder.rbOk = (RadioButton)rowView.findViewById(R.id.rb_checkin_checklist_ok);
			holder.ivAlerta = (ImageView)rowView.findViewById(R.id.iv_checkin_checklist_alerta);
			holder.spObservacaoCheckList = (Spinner)rowView.findViewById(R.id.sp_checkin_checklist_observacao);
			holder.ivEvidenciaChecklist = (ImageView)rowView.findViewById(R.id.iv_checklist_evidencia_checklist);
			holder.cbOk = (CheckBox)rowView.findViewById(R.id.cb_checkin_checklist_adapter_ok);
			holder.etNovoItemCheckList = (EditText)rowView.findViewById(R.id.et_checkin_checklist_item);
			holder.ivExcluirNovoItemChecklist = (ImageView)rowView.findViewById(R.id.iv_checklist_excluir_item_checklist);
			holder.ivIncluirNovoItemChecklist = (ImageView)rowView.findViewById(R.id.iv_checklist_adicionar_item_checklist);
			holder.ivAlertaProspeccao = (ImageView) rowView.findViewById(R.id.iv_alerta_solicitacao_automatica);

			// The spinner and camera icon start hidden. Only the repair state shows them again.
			holder.spObservacaoCheckList.setVisibility(View.INVISIBLE);
			holder.ivEvidenciaChecklist.setVisibility(View.INVISIBLE);
			holder.tvTituloObservacao = (TextView)rowView.findViewById(R.id.tv_checkin_checklist_adapter_titulo_observacao);
			holder.tvTituloNOK = (TextView)rowView.findViewById(R.id.tv_checkin_checklist_adapter_titulo_reparar);
			holder.tvTituloOK= (TextView)rowView.findViewById(R.id.tv_checkin_checklist_adapter_titulo_ok);

			// Checkout rows hide the observation column, label the repair column "NOK" and resize
			// the header cells with fixed pixel sizes.
			if (isCheckout) {
				holder.spObservacaoCheckList.setVisibility(View.INVISIBLE);
				holder.ivEvidenciaChecklist.setVisibility(View.INVISIBLE);
				holder.tvTituloObservacao.setVisibility(View.INVISIBLE);
				holder.tvTituloNOK.setText("NOK");
				holder.tvTituloNOK.setLayoutParams(new LinearLayout.LayoutParams(150, 100));
				holder.tvTituloCategoria.setLayoutParams(new LinearLayout.LayoutParams(425, 100));
				holder.tvTituloOK.setLayoutParams(new LinearLayout.LayoutParams(80, 100));
			}
			holder.ivIncluirNovoItemChecklist.setVisibility(View.INVISIBLE);
			holder.ivExcluirNovoItemChecklist.setVisibility(View.GONE);

			rowView.setTag(holder);
		}
		else {
            holder = (ViewHolder)convertView.getTag();
            rowView = convertView;
		}
		// Recorded before binding, so getViewByPosition returns the row even while it is still
		// being filled.
		viewByPosition.put(position, rowView);
		holder.rgOkReparar.setTag(position);
		// holder.ref is set again on every bind, and the listeners made below read it, so a
		// recycled row's handlers act on the item it now shows.
		holder.ref = position;
		// The prospection alert shows when any solicitation for this item code has a non-null
		// status other than "P".
		holder.ivAlertaProspeccao.setVisibility(View.INVISIBLE);
		for (MobCheckinSolicitacoes solicitacoes : alertaCheckin.getListMobCheckinSolicitacoes()) {
			if (solicitacoes.getStatus() != null && !solicitacoes.getStatus().equals("P") && solicitacoes.getIdItemCheck() == itensChecklist.get(holder.ref).getCodigoItemChecklist()) {
				holder.ivAlertaProspeccao.setVisibility(View.VISIBLE);
			}
		}
		// Options are rebuilt on every bind: "Selecione" with code 0 first, then every associated
		// problem from the rules whose category and item code match this item. For example,
		// problems 7 and 9 give [0, 7, 9], so spinner index 2 means code 9.
		ArrayAdapter<CampoChave> dataAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item);

		ArrayList<CampoChave> listaObservacoes = new ArrayList<>();
		listaObservacoes.add(new CampoChave(0,"Selecione"));
		for (ItemRegraCheckin itemRegraCheckin : checklistListener.getItensRegraCheckin()) {
			if(itemRegraCheckin.getCategoria() == itensChecklist.get(position).getCodigoCategoria()) {
				for (ItemRegraCheckinItem itemRegraCheckinItem : itemRegraCheckin.getItens()) {
					if (itemRegraCheckinItem.getCodigoItemChecklist() == itensChecklist.get(position).getCodigoItemChecklist()) {
						for (SolicitacaoAssociada solicitacaoAssociada : itemRegraCheckinItem.getSolicitacoesAssociadas()) {
							listaObservacoes.add(new CampoChave(solicitacaoAssociada.getCodigoProblema(), solicitacaoAssociada.getDescricaoProblema()));
						}
					}
				}
			}
		}

		// Kept per position so the evidence popup and the evidence editor receive the same options
		// this row shows.
		observacoesListMap.put(position, listaObservacoes);

		holder.listaObservacoes = listaObservacoes;

		dataAdapter.clear();
		dataAdapter.addAll(holder.listaObservacoes);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.spObservacaoCheckList.setAdapter(dataAdapter);

		// A Spinner usually reports its initial selection after layout, and setSelection below can
		// also trigger it, so this listener may run during binding and not only on a user choice.
		holder.spObservacaoCheckList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
				// For one bandeira, the item's existing automatic solicitation is removed first,
				// so the new choice replaces it and does not add to it.
				if (RENVITROMobile.getFilial().getBandeira().equals("AUDI")) {
					checklistFragment.excluirSolicitacaoAutomatica(itensChecklist.get(holder.ref).getCodigoItemChecklist());
				}
				HashMap<Integer, Integer> observacoesCategoria = observacoesCategoriasMap.get(itensChecklist.get(holder.ref).getCodigoCategoria());
				if (observacoesCategoria == null) {
					observacoesCategoria = new HashMap<Integer, Integer>();
				}
				// Stores the chosen spinner index under the row position inside the category's
				// map, and creates that map when the category has none yet.
				observacoesCategoria.put(holder.ref, position1);
				observacoesCategoriasMap.put(itensChecklist.get(holder.ref).getCodigoCategoria() , observacoesCategoria);
				String observacaoAnterior = itensChecklist.get(holder.ref).getObservacao();
				// The item's observation becomes the chosen code as a string, for example index 2
				// in [0, 7, 9] gives "9". Picking "Selecione" stores "0".
				itensChecklist.get(holder.ref).setObservacao(String.valueOf(holder.listaObservacoes.get(position1).getCodigo()));
				// && binds tighter than ||. The branch is taken when a real option (not
				// "Selecione") is chosen and the item has not excluded its solicitation, or when
				// it has excluded it and the code stored before this selection differs from the
				// chosen one.
				if (!holder.listaObservacoes.get(position1).getDescricao().equals("Selecione") && !itensChecklist.get(holder.ref).isExcluiuSolicitacao() || itensChecklist.get(holder.ref).isExcluiuSolicitacao() && !holder.listaObservacoes.get(position1).getDescricao().equals("Selecione") && (observacaoAnterior == null || Integer.parseInt(observacaoAnterior) != holder.listaObservacoes.get(position1).getCodigo())) {
					// Re-enables the evidence icon at full opacity, undoing the 0.5 alpha the else
					// branch sets.
					holder.ivEvidenciaChecklist.setEnabled(true);
					holder.ivEvidenciaChecklist.setAlpha(((float)(1)));

					// Walks the same rules getView used, finds the problem whose code equals the
					// chosen one, and turns its automatic-solicitation fields into a Solicitacao.
					for (ItemRegraCheckin itemRegraCheckin : checklistListener.getItensRegraCheckin()) {
						if (itemRegraCheckin.getCategoria() == itensChecklist.get(holder.ref).getCodigoCategoria()) {
							for (ItemRegraCheckinItem itemRegraCheckinItem : itemRegraCheckin.getItens()) {
								if (itemRegraCheckinItem.getCodigoItemChecklist() == itensChecklist.get(holder.ref).getCodigoItemChecklist()) {
									for (SolicitacaoAssociada solicitacaoAssociada : itemRegraCheckinItem.getSolicitacoesAssociadas()) {
										if (solicitacaoAssociada.getCodigoProblema() == holder.listaObservacoes.get(position1).getCodigo()) {
											ItemSolicitacao itemSolicitacao = new ItemSolicitacao();
											itemSolicitacao.setCodigoItem("121");
											itemSolicitacao.setCodigoPacote("REV10000");
											itemSolicitacao.setDescricaoItem("Peça");
											itemSolicitacao.setValorUnitario("32.50");
											itemSolicitacao.setTotalItem("120.40");
											itemSolicitacao.setTipoItem("PCA");
											Solicitacao solicitacao = new Solicitacao();
											// The automatic solicitation code must be a numeric
											// string, otherwise parseInt throws.
											solicitacao.setCodigoSolicitacao(Integer.parseInt(solicitacaoAssociada.getCodigoSolicitacaoAutomatica()));
											solicitacao.setDescricaoSolicitacao(solicitacaoAssociada.getDescricaoSolicitacaoAutomatica().toUpperCase());
											solicitacao.setCodigoSolicitacaoOrigem(0);
											// This service type is overwritten by
											// retornaTipoServico below, so the stored value ends
											// up as "CM" or "".
											solicitacao.setCodigoTipoServico("V1");
											solicitacao.setEditavel(true);
											solicitacao.setCodigoItemChecklist(itensChecklist.get(holder.ref).getCodigoItemChecklist());
											solicitacao.setTipoSolicitacao("AUTOMATICA");
											solicitacao.setItemChecklist(itensChecklist.get(holder.ref).getDescricaoItem());
											solicitacao.setVideosMidia(solicitacaoAssociada.getVideosMidia());
											solicitacao.setPacoteMidia(solicitacaoAssociada.getPacoteMidias());
											solicitacao.setTipoClassificacao(solicitacaoAssociada.getTipoClassificacao());
											solicitacao.setCodigoTipoServico(retornaTipoServico());
											solicitacao.setItensSolicitacao(new ArrayList<ItemSolicitacao>());
											// The fragment keeps the solicitation. In demo mode it
											// is also added to the activity's list directly, and
											// the empty-list state is then refreshed.
											checklistFragment.manterSolicitacaoAutomatica(solicitacao);
											if (PreferenceHelper.isViewDemo(activity.getApplicationContext())) {
												((CheckinActivity) activity).addSolicitacao(solicitacao);
											}
											((CheckinActivity) activity).hideEmptySolicitacoes();
										}
									}
								}
							}
						}
					}
				} else {
					// For one bandeira, an item in repair with "Selecione" chosen still gets a
					// generic solicitation. Otherwise the evidence icon is disabled and dimmed to
					// half opacity.
					if (itensChecklist.get(holder.ref).isReparar() && holder.listaObservacoes.get(position1).getDescricao().equals("Selecione") && RENVITROMobile.getFilial().getBandeira().equals("AUDI")) {
						criaSolicitacaoGenerica(holder);
					} else {
						holder.ivEvidenciaChecklist.setEnabled(false);
						holder.ivEvidenciaChecklist.setAlpha(((float) (0.5)));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		holder.rbOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Demo mode drops the activity's solicitation for this item before anything else.
				if (PreferenceHelper.isViewDemo(context.getApplicationContext())) {
					((CheckinActivity)activity).removeSolicitacao(itensChecklist.get(holder.ref).getCodigoItemChecklist());
				}
				// For one bandeira, tapping OK on an item already OK unmarks it and leaves it in
				// neither state. Otherwise the tap always marks it OK.
				if (RENVITROMobile.getFilial().getBandeira().equals("AUDI") && itensChecklist.get(holder.ref).isOk()) {
					itensChecklist.get(holder.ref).setOk(false);
					holder.rbOk.setBackgroundResource(R.drawable.apptheme_btn_check_off_vw);
				} else {
					// Marking OK clears repair, hides the spinner and camera, removes the item's
					// automatic solicitation and, when it has any, its evidence, then resets the
					// camera image.
					itensChecklist.get(holder.ref).setReparar(false);
					itensChecklist.get(holder.ref).setOk(true);
					holder.spObservacaoCheckList.setVisibility(View.INVISIBLE);
					holder.ivEvidenciaChecklist.setVisibility(View.INVISIBLE);
					holder.rbOk.setBackgroundResource(R.drawable.apptheme_btn_check_on_ok_vw);
					holder.rbReparar.setBackgroundResource(R.drawable.apptheme_btn_check_off_reparo_vw);
					checklistFragment.excluirSolicitacaoAutomatica(itensChecklist.get(holder.ref).getCodigoItemChecklist());
					int codigoItemChecklist = itensChecklist.get(holder.ref).getCodigoItemChecklist();
					if (checklistListener.itemChecklistPossuiEvidencia(codigoItemChecklist)) {
						checklistListener.removeEvidenciasItemChecklist(codigoItemChecklist);
						holder.ivEvidenciaChecklist.setImageResource(R.drawable.camera_big);
					}
				}
			}
		});
		
		holder.rbReparar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the OK toggle: for one bandeira, a second tap on repair unmarks it,
				// hides the observation controls and removes the automatic solicitation.
				if (RENVITROMobile.getFilial().getBandeira().equals("AUDI") && itensChecklist.get(holder.ref).isReparar()) {
					itensChecklist.get(holder.ref).setReparar(false);
					holder.spObservacaoCheckList.setVisibility(View.INVISIBLE);
					holder.ivEvidenciaChecklist.setVisibility(View.INVISIBLE);
					holder.rbReparar.setBackgroundResource(R.drawable.apptheme_btn_check_off_reparo_vw);
					checklistFragment.excluirSolicitacaoAutomatica(itensChecklist.get(holder.ref).getCodigoItemChecklist());
				} else {
					if (RENVITROMobile.getFilial().getBandeira().equals("AUDI")) {
						// The generic solicitation is created before the flags change. It takes
						// its problem code from option 0, "Selecione".
						criaSolicitacaoGenerica(holder);
					}
					itensChecklist.get(holder.ref).setReparar(true);

					itensChecklist.get(holder.ref).setOk(false);
					// The observation spinner and camera only show at check-in, never at checkout.
					if (!isCheckout) {
						holder.spObservacaoCheckList.setVisibility(View.VISIBLE);
						holder.ivEvidenciaChecklist.setVisibility(View.VISIBLE);
					}
					holder.rbReparar.setBackgroundResource(R.drawable.apptheme_btn_check_on_reparo_vw);
					holder.rbOk.setBackgroundResource(R.drawable.apptheme_btn_check_off_vw);
				}
			}
		});

		holder.cbOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// The header checkbox acts on every entry of the list, not only its own category,
				// and skips wear items and items in repair. Only the clicked header's category is
				// recorded in cbOkMarcados.
				int numeroItens = itensChecklist.size();
				// If any entry is neither OK nor repair, the click marks OK, otherwise it unmarks.
				// For example, A OK and B unmarked gives false, so A and B both become OK.
				todosItensChecados = isTodosItensChecados();
				if(!todosItensChecados) {
					todosItensChecados = true;
					for(int i=0; i<numeroItens; i++) {
						if(!itensChecklist.get(i).isItemDesgaste() && !itensChecklist.get(i).isReparar()) {
							itensChecklist.get(i).setOk(true);
							itensChecklist.get(i).setReparar(false);
						}
					}
					cbOkMarcados.put(itensChecklist.get(position).getCodigoCategoria(), true);

				}
				else {
					todosItensChecados = false;
					for(int i=0; i<numeroItens; i++) {
						if (!itensChecklist.get(i).isItemDesgaste() && !itensChecklist.get(i).isReparar()) {
							itensChecklist.get(i).setOk(false);
							itensChecklist.get(i).setReparar(false);
						}
					}
					cbOkMarcados.put(itensChecklist.get(position).getCodigoCategoria(), false);
				}
				notifyDataSetChanged();
			}
		});

		holder.ivExcluirNovoItemChecklist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured at bind time, asks the fragment to recount new
				// items, then redraws.
				itensChecklist.remove(position);
				checklistFragment.contabilizaNovosItensChecklist();
				notifyDataSetChanged();
			}
		});

		holder.ivAlertaProspeccao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the prospection alert for this item's code. The alert icon is visible only
				// under the status rule above.
				evidenciasListener.alertaProspeccao(true, itensChecklist.get(position).getCodigoItemChecklist());
			}
		});

		// A non-blank title makes this row a category header. Any other row is drawn as an item.
		if(itensChecklist.get(position).getTituloCategoria() != null && !itensChecklist.get(position).getTituloCategoria().trim().isEmpty()) {
			//titulo para a categoria de itens de checklist
			holder.llTitulo.setVisibility(View.VISIBLE);
			holder.llItem.setVisibility(View.GONE);
			holder.cbOk.setBackgroundResource(R.drawable.apptheme_btn_check_off_white);
			holder.llCheckinChecklistAdapter.setBackgroundColor(context.getResources().getColor(R.color.blue_dark_vw));
			holder.tvTituloCategoria.setText(itensChecklist.get(position).getTituloCategoria());
			holder.tvTituloCategoria.setTextColor(Color.WHITE);
			if(cbOkMarcados.containsKey(itensChecklist.get(position).getCodigoCategoria()) && cbOkMarcados.get(itensChecklist.get(position).getCodigoCategoria())==true) {
				holder.cbOk.setBackgroundResource(R.drawable.apptheme_btn_check_on_white);
			} else {
				holder.cbOk.setBackgroundResource(R.drawable.apptheme_btn_check_off_white);
			}
		} else {
			//item de checklist propriamente dito
			holder.llTitulo.setVisibility(View.GONE);
			holder.llItem.setVisibility(View.VISIBLE);
			holder.llTitulo.setVisibility(View.GONE);
			holder.llItem.setVisibility(View.VISIBLE);

			holder.tvDescricaoItem.setText(itensChecklist.get(position).getDescricaoItem());
			
			// OK wins when both flags are set. setSelection(0) can re-run the spinner listener,
			// which then stores observation "0".
			if(itensChecklist.get(position).isOk()) {
				holder.rgOkReparar.check(((RadioButton)holder.rgOkReparar.getChildAt(0)).getId());
				holder.rbOk.setBackgroundResource(R.drawable.apptheme_btn_check_on_ok_vw);
				holder.rbReparar.setBackgroundResource(R.drawable.apptheme_btn_check_off_reparo_vw);
				holder.spObservacaoCheckList.setSelection(0);
				holder.spObservacaoCheckList.setVisibility(View.INVISIBLE);
				holder.ivEvidenciaChecklist.setVisibility(View.INVISIBLE);
			} else  if(itensChecklist.get(position).isReparar()) {
				holder.rgOkReparar.check(((RadioButton)holder.rgOkReparar.getChildAt(1)).getId());
				holder.rbReparar.setBackgroundResource(R.drawable.apptheme_btn_check_on_reparo_vw);
				holder.rbOk.setBackgroundResource(R.drawable.apptheme_btn_check_off_vw);

				if (!isCheckout) {
					holder.spObservacaoCheckList.setVisibility(View.VISIBLE);
					holder.ivEvidenciaChecklist.setVisibility(View.VISIBLE);
				}

				ArrayList<CampoChave> listaObservacoesAux = observacoesListMap.get(position);

				//observacoesCategoria é uma variável que guarda, para cada item de checklist, a sua observação correspondente
				HashMap<Integer, Integer> observacoesCategoria = observacoesCategoriasMap.get(itensChecklist.get(position).getCodigoCategoria());

				observacoesCategoriasMap.put(itensChecklist.get(position).getCodigoCategoria(), observacoesCategoria);

				if (!isCheckout) {
					// idx stays 0, "Selecione", when no option matches, and the last match wins.
					// For example, [0, 7, 9] with observation "9" gives idx 2, and observation "5"
					// gives 0.
					int idx = 0;
					for (int i=0;i<listaObservacoesAux.size();i++) {
						// Requires every item marked for repair to hold a numeric observation
						// string, or parseInt throws. The spinner is set once the whole list is
						// searched: a selection made midway would store its code through the
						// listener before the chosen one is reached.
						if (listaObservacoesAux.get(i).getCodigo() == Integer.parseInt(itensChecklist.get(position).getObservacao())) {
							idx = i;
						}
					}
					holder.spObservacaoCheckList.setSelection(idx);
				}
			} else {
				holder.rbOk.setBackgroundResource(R.drawable.apptheme_btn_check_off_vw);
				holder.rbReparar.setBackgroundResource(R.drawable.apptheme_btn_check_off_reparo_vw);
				holder.spObservacaoCheckList.setSelection(0);
				holder.spObservacaoCheckList.setVisibility(View.INVISIBLE);
				holder.ivEvidenciaChecklist.setVisibility(View.INVISIBLE);
			}

			// In demo mode, each bind recomputes the wear flag of every entry from a number stored
			// under key "edt" in the "preference" preferences. Below 10000 and from 20000 to 29999
			// it uses the nine-code list, otherwise the ten-code one. An empty string counts as 0.
			if(PreferenceHelper.isViewDemo(context.getApplicationContext())) {
				SharedPreferences preferences = checklistFragment.getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE);
				String valorPreferenciaNumeroOs = preferences.getString("edt", null);
				ArrayList<Integer> listaVoz3 = new ArrayList<>();
				listaVoz3.add(9);listaVoz3.add(4);listaVoz3.add(7);listaVoz3.add(33);listaVoz3.add(44);
				listaVoz3.add(36);listaVoz3.add(42);listaVoz3.add(34);listaVoz3.add(61);listaVoz3.add(68);
				ArrayList<Integer> listaVoz81 = new ArrayList<>();
				listaVoz81.add(9);listaVoz81.add(4);listaVoz81.add(7);listaVoz81.add(33);listaVoz81.add(44);
				listaVoz81.add(36);listaVoz81.add(42);listaVoz81.add(34);listaVoz81.add(61);
				for (ItemChecklistApollo itemChecklistApollo : itensChecklist) {
					// The same preference value is parsed again for each entry. A non-numeric
					// value throws.
					int numeroOs = valorPreferenciaNumeroOs.isEmpty() ? 0 : Integer.parseInt(valorPreferenciaNumeroOs);
					if (numeroOs < 10000) {
						itemChecklistApollo.setItemDesgaste(listaVoz81.contains(itemChecklistApollo.getCodigoItemChecklist()));
					} else if (numeroOs >= 10000 && numeroOs < 20000) {
						itemChecklistApollo.setItemDesgaste(listaVoz3.contains(itemChecklistApollo.getCodigoItemChecklist()));
					} else if (numeroOs >= 20000 && numeroOs < 30000) {
						itemChecklistApollo.setItemDesgaste(listaVoz81.contains(itemChecklistApollo.getCodigoItemChecklist()));
					} else if (numeroOs >= 30000) {
						itemChecklistApollo.setItemDesgaste(listaVoz3.contains(itemChecklistApollo.getCodigoItemChecklist()));
					}
				}

				// Wear items get an orange background and every other item white, the same in demo
				// and normal mode.
				if(itensChecklist.get(position).isItemDesgaste()) {
					holder.llCheckinChecklistAdapter.setBackgroundColor(context.getResources().getColor(R.color.orange_light));
				} else {
					holder.llCheckinChecklistAdapter.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
			} else {
				if(itensChecklist.get(position).isItemDesgaste()) {
					holder.llCheckinChecklistAdapter.setBackgroundColor(context.getResources().getColor(R.color.orange_light));
				} else {
					holder.llCheckinChecklistAdapter.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
			}
		}

		// Runs for headers too: the camera turns red when the entry has any evidence.
		if (itensChecklist.get(position).getEvidencias().size()>0) {
			holder.ivEvidenciaChecklist.setImageResource(R.drawable.camera_big_red);
		} else {
			holder.ivEvidenciaChecklist.setImageResource(R.drawable.camera_big);
		}

		holder.ivEvidenciaChecklist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupEvidencia(v, position);
			}
		});


		if(itensChecklist.get(position).isAlerta()) {
			holder.ivAlerta.setVisibility(View.VISIBLE);
		} else {
			holder.ivAlerta.setVisibility(View.GONE);
		}

		// The evidence icon is enabled unless no observation is stored. The spinner listener may
		// change this after the row is shown.
		String descricaoObservacaoSelecionada = getDescricaoObservacaoSelecionada(itensChecklist.get(position), holder.listaObservacoes);
		if (descricaoObservacaoSelecionada.equals("Selecione")) {
			holder.ivEvidenciaChecklist.setEnabled(false);
		} else {
			holder.ivEvidenciaChecklist.setEnabled(true);
		}

		// Once a checkout exists, the radio buttons and header checkbox are disabled. The
		// drawables freeze the state, and repair is drawn checked whenever the item is not OK.
		if (temCheckout) {
			if (itensChecklist.get(position).isOk()) {
				holder.rbOk.setEnabled(false);
				holder.rbReparar.setEnabled(false);
				holder.rbOk.setBackgroundResource(R.drawable.apptheme_btn_check_on_disabled_focused_holo_light);
				holder.rbReparar.setBackgroundResource(R.drawable.apptheme_btn_check_off_disabled_focused_holo_light);
			} else {
				holder.rbOk.setEnabled(false);
				holder.rbReparar.setEnabled(false);
				holder.rbReparar.setBackgroundResource(R.drawable.apptheme_btn_check_on_disabled_focused_holo_light);
				holder.rbOk.setBackgroundResource(R.drawable.apptheme_btn_check_off_focused_holo_light);
			}
			holder.cbOk.setEnabled(false);
		}

		return rowView;
	}

	/**
	 * Returns "CM" when any service type has that code, otherwise "", including when the list is
	 * null.
	 */
	private String retornaTipoServico() {
		String tipoServico = "";
		if (tiposServicos != null) {
			for (TipoServico tipoServico1 : tiposServicos) {
				if (tipoServico1.getCodigoTipoServico().equals("CM")) {
					tipoServico = tipoServico1.getCodigoTipoServico();
				}
			}
		}
		return tipoServico;
	}

	/**
	 * Builds a solicitation whose code and description come from the item itself. Its problem code
	 * is option 0's code, which is always 0 ("Selecione").
	 */
	private void criaSolicitacaoGenerica(ViewHolder holder) {
		holder.ivEvidenciaChecklist.setEnabled(true);
		holder.ivEvidenciaChecklist.setAlpha(((float) (1)));

		Solicitacao solicitacao = new Solicitacao();
		solicitacao.setCodigoSolicitacao(itensChecklist.get(holder.ref).getCodigoItemChecklist());
		solicitacao.setDescricaoSolicitacao(itensChecklist.get(holder.ref).getDescricaoItem());
		solicitacao.setCodigoSolicitacaoOrigem(0);
		solicitacao.setCodigoTipoServico("V1");
		solicitacao.setPacotes(new ArrayList<Pacote>());
		solicitacao.setEditavel(true);
		solicitacao.setCodigoItemChecklist(itensChecklist.get(holder.ref).getCodigoItemChecklist());
		solicitacao.setTipoSolicitacao("AUTOMATICA");
		solicitacao.setItemChecklist(itensChecklist.get(holder.ref).getDescricaoItem());
		solicitacao.setCodigoTipoServico(retornaTipoServico());
		solicitacao.setItensSolicitacao(new ArrayList<ItemSolicitacao>());
		solicitacao.setCodigoProblema(holder.listaObservacoes.get(0).getCodigo());
		checklistFragment.manterSolicitacaoAutomatica(solicitacao);
		((CheckinActivity) activity).hideEmptySolicitacoes();
	}

	/**
	 * True only when every entry, headers included, is OK or in repair. An empty list gives true.
	 */
	public boolean isTodosItensChecados() {
		boolean todosItensChecados = true;
		for(ItemChecklistApollo item : itensChecklist) {
			if(!item.isOk() && !item.isReparar()) {
				todosItensChecados = false;
				break;
			}
		}
		return todosItensChecados;
	}


	/**
	 * The popup's first entry (built with null) adds an evidence. Each further entry is an
	 * evidence with this item's checklist code, tagged with its index in the item's evidence list.
	 */
	public void showPopupEvidencia(View view, final int position) {
		ArrayList<CampoChave> listaObservacao = new ArrayList<>();

		listaObservacao = observacoesListMap.get(position);

		final EvidenciasPopup evidenciaPopup = new EvidenciasPopup(checklistFragment.getActivity(), "Evidência", view, listaObservacao);
		MenuAtalhoItem menuIncluirEvidencia = new MenuAtalhoItem(null);
		evidenciaPopup.addActionItem(menuIncluirEvidencia);
		for(Evidencia evidencia : itensChecklist.get(position).getEvidencias()) {
			if(evidencia.getCodigoChecklist()==itensChecklist.get(position).getCodigoItemChecklist()) {
				MenuAtalhoItem atalhoItem = new MenuAtalhoItem(itensChecklist.get(position).getEvidencias().indexOf(evidencia), evidencia);
				evidenciaPopup.addActionItem(atalhoItem);
			}
		}

		evidenciaPopup.setOnActionItemClickListener(new EvidenciasPopup.OnActionItemClickListener() {
			@Override
			public void onItemClick(EvidenciasPopup source, int pos,
									int actionId) {
				// actionId -1 means a new evidence with sequence 0. Any other value indexes the
				// item's evidence list to edit that evidence's sequence, photo name and photo id.
				EvidenciaMultipart evidencia  = new EvidenciaMultipart();
				evidencia.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
				evidencia.setCodigoFilial(RENVITROMobile.getFilial().getCodigoFilial());
				evidencia.setCodigoTipoVeiculo(1);
				evidencia.setCodigoParteVeiculo(TipoVeiculo.getCodigoParteVeiculo(tiposVeiculo, 10));
				evidencia.setDescricaoParteVeiculo(itensChecklist.get(position).getDescricaoItem());
				evidencia.setCodigoItemChecklist(itensChecklist.get(position).getCodigoItemChecklist());
				evidencia.setPosition(actionId);
				evidencia.setPositionChecklist(position);
				// When no observation is stored, the item gets "0" and the evidence carries no
				// observation in this call.
				if (itensChecklist.get(position).getObservacao() == null) {
					itensChecklist.get(position).setObservacao("0");
				} else {
					evidencia.setObservacao(itensChecklist.get(position).getObservacao());
				}
				if(actionId==-1) {
					evidencia.setMode(ModoOperacao.INCLUIR_CHECKLIST);
					evidencia.setSequenciaEvidencia(0);
				} else {
					evidencia.setMode(ModoOperacao.ALTERAR_CHECKLIST);
					evidencia.setSequenciaEvidencia(itensChecklist.get(position).getEvidencias().get(actionId).getSequenciaEvidencia());
					evidencia.setImageName(itensChecklist.get(position).getEvidencias().get(actionId).getCaminhoFoto());
					evidencia.setIdFoto(itensChecklist.get(position).getEvidencias().get(actionId).getIdFoto());
				}
				Intent i = new Intent(context, ManutencaoEvidenciaActivity.class);
				i.putExtra("evidencia_multipart", evidencia);
				// Passes the options last built for this position by getView, so the editor offers
				// the same problems as the row's spinner.
				i.putParcelableArrayListExtra("observacao", (ArrayList<? extends Parcelable>) observacoesListMap.get(position));
				checklistFragment.startActivityForResult(i, MANUTENCAO_EVIDENCIA_REQUEST);
			}
		});

		evidenciaPopup.show(view);

	}

	/**
	 * Wear items are ignored. True when every other entry, headers included, is OK. For example, 3
	 * non-wear entries with 2 OK give false, and a list of only wear items gives 0 == 0, true.
	 */
	public boolean isTodosOk() {
		int numeroOk = 0;
		int numeroItens = 0;
		int numItens = itensChecklist.size();
		for (int i = 0; i < numItens; i++) {
			if (!itensChecklist.get(i).isItemDesgaste()) {
				numeroItens++;
				if (itensChecklist.get(i).isOk()) {
					numeroOk++;
				}
			}
		}
		return numeroItens == numeroOk;
	}

	/**
	 * Pure delegation to the fragment.
	 */
	public void onEditSolicitacao(Solicitacao solicitacao, int solicitacaoPosition) {
		checklistFragment.onEditSolicitacao(solicitacao, solicitacaoPosition);
	}

	/**
	 * May return null for a position never drawn, or a recycled View that now shows another
	 * position.
	 */
	public View getViewByPosition(int pos) {
	    return viewByPosition.get(pos);
	}

	/**
	 * Caches a row's child views with its current position (ref) and spinner options. It is
	 * attached to the row through setTag and reused when the row is recycled.
	 */
	private class ViewHolder {
		int ref;
		LinearLayout llCheckinChecklistAdapter;
		LinearLayout llTitulo;
		LinearLayout llItem;
		TextView tvTituloCategoria;
		TextView tvTituloObservacao;
		TextView tvTituloNOK;
		TextView tvTituloOK;

		TextView tvDescricaoItem;
		RadioGroup rgOkReparar;
		RadioButton rbReparar;
		RadioButton rbOk;
		ImageView ivAlerta;
		CheckBox cbOk;
		Spinner spObservacaoCheckList;
		ArrayList<CampoChave> listaObservacoes;
		ImageView ivEvidenciaChecklist;
		EditText etNovoItemCheckList;
		ImageView ivIncluirNovoItemChecklist;
		ImageView ivExcluirNovoItemChecklist;
		ImageView ivAlertaProspeccao;



	}
}
