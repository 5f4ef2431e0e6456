/*
 * Shows a check-in's service requests in an expandable list, with a running total, and lets the
 * user add, edit or remove requests and choose packages for them. The request list, the exclusion
 * reasons and the other context all come from the host activity in onCreate, so the host must
 * implement SolicitacoesListener, ManutencaoListener and ChecklistListener and be a
 * CheckinActivity. Adding and editing start ManutencaoSolicitacaoActivity for a result, and
 * onActivityResult merges what comes back into the same list object the activity and the adapter
 * hold. Removal and package choice run through dialogs that change that shared list in place.
 * After each change the total is recalculated and the adapter is notified.
 */
package br.renvitro.linx.checkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import linx.lib.model.checkin.DataProspeecao;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.util.TextFormatter;
import linx.lib.util.ui.DialogHelper;

/**
 * Acts as the adapter's callback for edit, remove, package and media actions, and as the callback
 * for both reason lists in the removal dialog.
 */
public class SolicitacoesFragment extends Fragment implements SolicitacoesAdapter.OnManterSolicitacaoListener, MotivosNaoCompraAdapter.OnMotivoSelectedListener {

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a new request
     * from an edited one.
     */
    public static final int REQ_NOVA_SOLICITACAO = 1;
    public static final int REQ_MANUTENCAO_SOLICITACAO = 2;
    private View rootView;
    private SolicitacoesAdapter solicitacoesAdapter;
    private ExpandableListView elvSolicitacoes;
    private CheckinActivity checkinActivity;
    private ImageView ivAlert;
    private LinearLayout emptyContentSolicitacoes;

    /**
     * May be null or empty, in which case the add and edit paths replace it with
     * codigoAgendaManter before building the intent.
     */
    private String codigoAgenda;
    private int codigoCheckin;
    private String chassiVeiculo;
    private boolean isPassante;
    private TextView tvTotalSolicitacoes;
    private ListView lvMotivoNaoCompra;
    private ListView lvSugestoesVw;
    private MotivosNaoCompraAdapter motivosAdapter;
    private MotivosNaoCompraAdapter sugestoesVwAdapter;
    private List<MotivoExclusao> motivosExclusao;
    private List<MotivoExclusao> sugestoesVw;
    private EditText etDescricaoOutro;
    private EditText etValorProspeccao;
    private EditText etValorProspeccaoPecasServicos;
    private LinearLayout llDescricaoMotivo;
    private Dialog removeDialog;
    private Dialog removePecaOuServicoDialog;
    private RadioButton rbDia;
    private RadioButton rbSemana;
    private RadioButton rbMes;
    private RadioButton rbDiaPecasServicos;
    private RadioButton rbSemanaPecasServicos;
    private RadioButton rbMesPecasServicos;

    /**
     * Holds the activity's own list, so every add, remove and in-place edit made here is also seen
     * by the activity and the adapter.
     */
    private List<Solicitacao> solicitacoes;
    /**
     * Always set to the same reference as solicitacoes, not to a copy, so both names point to one
     * list.
     */
    private List<Solicitacao> itensSolicitacaoFiltrados;


    private FrameLayout flSolicitacaoVideo;
    private SolicitacaoVideoFragment fragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager mFragmentManager;
    private FrameLayout flSolicitacaoVideoWrap;
    private ChecklistFragment.ChecklistListener checklistFragment;
    /**
     * Read from the activity in onCreate and unboxed in adicionarSolicitacao, so it must not be
     * null when a new request is started.
     */
    private Integer quilometragem;
    private boolean temPlanoRevisaoContratado;
    private ListView lvSelecionarPacote;
    private SelecionarPacotesAdapter selecionarPacotesAdapter;
    private AlertDialog alertDialog;
    private String codigoAgendaManter;
    /**
     * Public static, so it is shared by every instance and replaced each time the removal dialog
     * opens. The radio listeners write its tempo as 0 for days, 1 for weeks and 2 for months.
     */
    public static DataProspeecao dataProspeecao;
    /**
     * Same scheme as dataProspeecao, but used by the part or service exclusion dialog.
     */
    public static DataProspeecao dataProspeecaoPecasServicos;
    public SolicitacoesFragment() {
    }

    /**
     * Every cast to the host activity throws ClassCastException if the activity doesn't implement
     * that type, so the fragment can only be attached to a CheckinActivity that provides all the
     * listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        checkinActivity = (CheckinActivity) getActivity();

        manutencaoListener = (ManutencaoSolicitacaoActivity.ManutencaoListener) getActivity();

        solicitacoes = ((SolicitacoesListener) getActivity()).getSolicitacoes();
        // Makes the filtered name an alias. The following filter then removes excluded items from
        // the activity's list itself, before the adapter first sees it.
        itensSolicitacaoFiltrados = solicitacoes;
        filtraItensExcluidosSolicitacoes(solicitacoes);
        codigoAgenda = ((SolicitacoesListener) getActivity()).getCodigoAgenda();
        codigoAgendaManter = ((SolicitacoesListener) getActivity()).getCodigoAgendaManter();

        // Both list arguments are the same object at this point.
        solicitacoesAdapter = new SolicitacoesAdapter(getActivity(), this, solicitacoes, getActivity(), itensSolicitacaoFiltrados);
        codigoCheckin = ((SolicitacoesListener) getActivity()).getCodigoCheckin();
        chassiVeiculo = ((SolicitacoesListener) getActivity()).getChassiVeiculo();
        isPassante = ((SolicitacoesListener) getActivity()).isPassante();
        motivosExclusao = ((SolicitacoesListener) getActivity()).getMotivosExclusao();
        sugestoesVw = ((SolicitacoesListener) getActivity()).getSugestoesVw();
        checklistFragment = (ChecklistFragment.ChecklistListener)getActivity();
        quilometragem = ((CheckinActivity) getActivity()).getQuilometragem();
        temPlanoRevisaoContratado = ((CheckinActivity) getActivity()).getTemPlanoRevisaoContratado();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkin_solicitacoes_fragment, container, false);
        elvSolicitacoes = (ExpandableListView) rootView.findViewById(R.id.elvSolicitacoes);
        emptyContentSolicitacoes = (LinearLayout) rootView.findViewById(R.id.llEmptyContentSolicitacoes);
        ivAlert = (ImageView) rootView.findViewById(R.id.iv_checkin_solicitacao_alerta);

        elvSolicitacoes.setFocusable(false);
        // The expandable list shows this placeholder by itself whenever the adapter reports no
        // groups.
        elvSolicitacoes.setEmptyView(emptyContentSolicitacoes);
        elvSolicitacoes.setEmptyView(rootView.findViewById(R.id.llEmptyContentSolicitacoes));
        elvSolicitacoes.setAdapter(solicitacoesAdapter);
        // Tapping the empty placeholder opens the same new-request screen as the action bar
        // button.
        emptyContentSolicitacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adicionarSolicitacao();
            }
        });

        return rootView;
    }

    /**
     * Sends the check-in context, the predefined requests and the current list, then expects
     * REQ_NOVA_SOLICITACAO in onActivityResult.
     */
    public void adicionarSolicitacao() {
        Intent intent = new Intent(getActivity(), ManutencaoSolicitacaoActivity.class);
        if(codigoAgenda == null || codigoAgenda.isEmpty()){
            codigoAgenda = codigoAgendaManter;
        }
        intent.putExtra("codigoAgenda", codigoAgenda);
        intent.putExtra("codigoCheckin", codigoCheckin);
        intent.putExtra("chassiVeiculo", chassiVeiculo);
        intent.putExtra("isPassante", isPassante);
        intent.putParcelableArrayListExtra("solicitacoesPreDeterminadas", manutencaoListener.getSolicitacoesPreDefinidas());
        intent.putExtra("quilometragem", quilometragem.intValue());
        // The cast only works while the activity's list really is an ArrayList. Otherwise it
        // throws ClassCastException.
        intent.putExtra("solicitacoesCheckin", (ArrayList) solicitacoes);

        startActivityForResult(intent, REQ_NOVA_SOLICITACAO);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_checkin_solicitacoes_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the new-request item is handled here. Other ids go on to the default handling.
        switch (item.getItemId()) {
            case R.id.nova_solicitacao_actbar:
                adicionarSolicitacao();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing. On RESULT_OK, data is read without a null
        // check.
        if (resultCode == getActivity().RESULT_OK) {
            Solicitacao solicitacao = data.getParcelableExtra("solicitacao");

            Boolean excluiuPecaOuServico = data.getBooleanExtra("excluiuPecaOuServico", false);
            // Opens the non-cancelable prospecting dialog for the returned request before it is
            // merged. The dialog writes its values onto this same object when it is confirmed.
            if (excluiuPecaOuServico) {
                onRemovePecaOuServico(solicitacao);
            }
            ArrayList<Solicitacao> extras = data.getParcelableArrayListExtra("solicitacoesExtras");
            // A new request is appended, followed by any extra requests the screen created along
            // with it.
            if (requestCode == REQ_NOVA_SOLICITACAO) {
                List<Solicitacao> lista = solicitacoes;
                if (lista == null) {
                    lista = new ArrayList<Solicitacao>();
                }

                lista.add(solicitacao);
                solicitacoes.addAll(extras);
            } else if (requestCode == REQ_MANUTENCAO_SOLICITACAO) {
                // -1 means no position came back, and then nothing is merged.
                int posicao = data.getIntExtra("posicao", -1);

                if (posicao != -1) {
                    setSolicitacoes(solicitacao, posicao);
                    if(extras != null) {
                        solicitacoes.addAll(extras);
                    }
                }
            }
            atualizaTotalSolicitacoes();
            solicitacoesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies four fields into the existing entry instead of replacing it, so the object held by
     * the adapter and the activity stays the same. Clearing empties the old item list object
     * itself, which is then swapped for the returned one.
     */
    private void setSolicitacoes(Solicitacao solicitacao, int posicao) {
        this.solicitacoes.get(posicao).setTipoClassificacao(solicitacao.getTipoClassificacao());
        this.solicitacoes.get(posicao).setCodigoTipoServico(solicitacao.getCodigoTipoServico());
        if (this.solicitacoes.get(posicao).getItensSolicitacao() != null) {
            this.solicitacoes.get(posicao).getItensSolicitacao().clear();
        }
        this.solicitacoes.get(posicao).setItensSolicitacao(solicitacao.getItensSolicitacao());
        this.solicitacoes.get(posicao).setDescricaoSolicitacao(solicitacao.getDescricaoSolicitacao());
    }

    /**
     * Sends the request and its list position, and that position comes back as "posicao" so
     * setSolicitacoes can update the right entry.
     */
    @Override
    public void onEditSolicitacao(Solicitacao solicitacao, int solicitacaoPosicao) {
        if(codigoAgenda == null || codigoAgenda.isEmpty()){
            codigoAgenda = codigoAgendaManter;
        }
        Intent intent = new Intent(getActivity(), ManutencaoSolicitacaoActivity.class);
        intent.putExtra("solicitacao", solicitacao);
        intent.putExtra("posicao", solicitacaoPosicao);
        intent.putExtra("chassiVeiculo", chassiVeiculo);
        intent.putExtra("codigoAgenda", codigoAgenda);
        intent.putExtra("ppso", 0);
        intent.putParcelableArrayListExtra("solicitacoesPreDeterminadas", manutencaoListener.getSolicitacoesPreDefinidas());
        intent.putExtra("quilometragem", quilometragem);
        intent.putExtra("solicitacoesCheckin", (ArrayList) solicitacoes);
        startActivityForResult(intent, REQ_MANUTENCAO_SOLICITACAO);
    }

    /**
     * Unchecks every reason, so a new dialog never starts with a choice left over from an earlier
     * removal.
     */
    public void limpaMotivosSelecionados(List<MotivoExclusao> motivos) {
        for (MotivoExclusao m : motivos) {
            m.setChecked(false);
        }
    }

    /**
     * Builds the removal dialog. Confirming needs a whole-number prospecting value and a reason,
     * and when the reason is OUTRO it also needs typed text. Only then is the request moved to the
     * activity's not-approved list and removed here.
     */
    @Override
    public void onRemoveSolicitacao(final Solicitacao solicitacao) {
        // A fresh object, so values from an earlier dialog never carry over.
        dataProspeecao = new DataProspeecao();
        removeDialog = new Dialog(getActivity());
        removeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        removeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        removeDialog.setContentView(R.layout.checkin_excluir_solicitacao);
        removeDialog.setCancelable(true);

        limpaMotivosSelecionados(motivosExclusao);

        motivosAdapter = new MotivosNaoCompraAdapter(getActivity(), motivosExclusao, this);
        lvMotivoNaoCompra = (ListView) removeDialog.findViewById(R.id.lv_motivo_nao_compra);
        lvMotivoNaoCompra.setAdapter(motivosAdapter);

        limpaMotivosSelecionados(sugestoesVw);
        sugestoesVwAdapter = new MotivosNaoCompraAdapter(getActivity(), sugestoesVw, this);
        lvSugestoesVw = (ListView) removeDialog.findViewById(R.id.lv_sugestoes_vw);
        lvSugestoesVw.setAdapter(sugestoesVwAdapter);

        llDescricaoMotivo = (LinearLayout) removeDialog.findViewById(R.id.ll_descricao_motivo);
        etDescricaoOutro = (EditText) removeDialog.findViewById(R.id.et_descricao_outro);
        etValorProspeccao = (EditText) removeDialog.findViewById(R.id.et_valor_prospeccao);

        rbDia = (RadioButton) removeDialog.findViewById(R.id.rb_prospeccao_dias);
        rbSemana = (RadioButton) removeDialog.findViewById(R.id.rb_prospeccao_semanas);
        rbMes = (RadioButton) removeDialog.findViewById(R.id.rb_prospeccao_meses);
        // Checked before any listener is attached, so this initial state doesn't call setTempo.
        // The tempo stays at its constructed value until the user picks another option.
        rbDia.setChecked(true);

        rbDia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dataProspeecao.setTempo(0);
                }
            }
        });

        rbSemana.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dataProspeecao.setTempo(1);
                }
            }
        });

        rbMes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dataProspeecao.setTempo(2);
                }
            }
        });

        Button btCancelar = (Button) removeDialog.findViewById(R.id.btCancelar);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog.dismiss();
            }
        });


        Button btConfirmar = (Button) removeDialog.findViewById(R.id.btConfirmar);
        btConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: value, then reason, then OUTRO text. For example "12"
                // stores 12, while "abc" or "99999999999" gets the same alert as an empty field.
                if (!etValorProspeccao.getText().toString().isEmpty()) {
                    // Integer.parseInt throws NumberFormatException unless the text is an integer
                    // that fits in an int. That case is answered like an empty field.
                    try {
                        dataProspeecao.setValor(Integer.parseInt(etValorProspeccao.getText().toString()));
                    } catch (NumberFormatException e) {
                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!",
                                "Informe o campo de prospecção para confirmar a exclusão", null);
                        return;
                    }
                    MotivoExclusao motivoSel = getMotivoSelected();

                    if (motivoSel != null) {
                        // For OUTRO the chosen reason is replaced by a new MotivoExclusao that
                        // carries the typed text and empty strings in its other two fields.
                        if (motivoSel.getDescricao().equals("OUTRO")) {
                            if (etDescricaoOutro.getText().toString().trim().isEmpty()) {
                                etDescricaoOutro.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                                mostrarAlerta("Campos obrigatórios!", "Preencha os campos em destaque antes de salvar! \n");
                                return;
                            } else {
                                motivoSel = new MotivoExclusao("", etDescricaoOutro.getText().toString(), "");
                            }
                        }
                    } else {
                        mostrarAlerta("Campos obrigatórios!", "É preciso selecionar um motivo de exclusão! \n");
                        return;
                    }

                    // Recorded as not approved before the removal, and whether or not the removal
                    // below succeeds.
                    checkinActivity.getSolicitacoesNaoAprovadas().add(solicitacao);

                    // List.remove matches by equals. The activity is told about the exclusion, and
                    // the total and list are refreshed, only when an entry was actually removed.
                    if (solicitacoes.remove(solicitacao)) {
                        ((SolicitacoesListener) getActivity()).excluirSolicitacao(solicitacao, motivoSel);
                        atualizaTotalSolicitacoes();
                        solicitacoesAdapter.notifyDataSetChanged();
                    }
                    removeDialog.dismiss();
                }else{
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!",
                            "Informe o campo de prospecção para confirmar a exclusão", null);
                }

            }
        });
        removeDialog.show();
    }

    /**
     * Non-cancelable, so the user can leave only by entering a valid value. Confirming copies the
     * tempo code (0, 1 or 2) and the value onto the request.
     */
    public void onRemovePecaOuServico(final Solicitacao solicitacao) {
        dataProspeecaoPecasServicos = new DataProspeecao();
        removePecaOuServicoDialog = new Dialog(getActivity());
        removePecaOuServicoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        removePecaOuServicoDialog.setContentView(R.layout.prospeccao_item_solicitacao_excluido);
        removePecaOuServicoDialog.setCancelable(false);

        etValorProspeccaoPecasServicos = (EditText) removePecaOuServicoDialog.findViewById(R.id.et_valor_prospeccao_pecas_servicos);
        rbDiaPecasServicos = (RadioButton) removePecaOuServicoDialog.findViewById(R.id.rb_prospeccao_pecas_servicos_dias);
        rbSemanaPecasServicos = (RadioButton) removePecaOuServicoDialog.findViewById(R.id.rb_prospeccao_pecas_servicos_semanas);
        rbMesPecasServicos = (RadioButton) removePecaOuServicoDialog.findViewById(R.id.rb_prospeccao_pecas_servicos_meses);
        rbDiaPecasServicos.setChecked(true);

        rbDiaPecasServicos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dataProspeecaoPecasServicos.setTempo(0);
                }
            }
        });

        rbSemanaPecasServicos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dataProspeecaoPecasServicos.setTempo(1);
                }
            }
        });

        rbMesPecasServicos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dataProspeecaoPecasServicos.setTempo(2);
                }
            }
        });

        Button btConfirmarProspeccaoPecaServico = (Button) removePecaOuServicoDialog.findViewById(R.id.btConfirmarProspeccaoPecaServico);
        btConfirmarProspeccaoPecaServico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same empty or non-integer check as the removal dialog. Either case shows an
                // alert and leaves the dialog open.
                if (!etValorProspeccaoPecasServicos.getText().toString().isEmpty()) {
                    try {
                        dataProspeecaoPecasServicos.setValor(Integer.parseInt(etValorProspeccaoPecasServicos.getText().toString()));
                    } catch (NumberFormatException e) {
                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!",
                                "Informe o campo de prospecção para confirmar a exclusão", null);
                        return;
                    }
                    solicitacao.setTipoProspeccao(dataProspeecaoPecasServicos.getTempo());
                    solicitacao.setDiasProspeccao(dataProspeecaoPecasServicos.getValor());
                    removePecaOuServicoDialog.dismiss();
                }else{
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!",
                            "Informe o campo de prospecção para confirmar a exclusão", null);
                }

            }
        });
        removePecaOuServicoDialog.show();
    }

    /**
     * Modal alert built on the activity. Its Ok button has no action of its own, and the dialog
     * closes when it is pressed.
     */
    private void mostrarAlerta(String title, String mensagem) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(checkinActivity);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(mensagem).setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialogBuilder.show();
    }


    /**
     * Adds up each request's getValorTotal, parsed as a double, and skips null entries. For
     * example "150.5" and "49.5" give 200.0, which TextFormatter then formats as currency. A value
     * that isn't numeric makes parseDouble throw.
     */
    private void atualizaTotalSolicitacoes() {
        Double totalSolicitacoes = 0D;

        for (Solicitacao s : solicitacoes) {
            if (s != null) {
                totalSolicitacoes += Double.parseDouble(s.getValorTotal());
            }
        }

        // The total label is in the activity's layout, not this fragment's, so it is found through
        // getActivity on each update.
        tvTotalSolicitacoes = (TextView) getActivity().findViewById(R.id.tv_total_solicitacoes_valor);
        tvTotalSolicitacoes.setText(TextFormatter.formatCurrency(totalSolicitacoes.toString()));
    }

    @Override
    public void abrirPopupVideo(List<VideoMidia> midias) {
         ((SolicitacoesListener) getActivity()).abrirPopupVideo(midias);
    }

    @Override
    public void abrirPopupMidia(PacoteMidias pacoteMidia) {
        ((SolicitacoesListener) getActivity()).abrirPopupMidia(pacoteMidia);
    }

    public void fecharPopupVideo() {
        // The popup and its fragment belong to the activity, which opened them.
        checkinActivity.fecharPopupVideo();
    }

    @Override
    public void onMotivoSelected(MotivoExclusao motivo) {

        llDescricaoMotivo.setVisibility(View.GONE);

        for (MotivoExclusao m : sugestoesVw) {
            m.setChecked(false);
        }
        sugestoesVwAdapter.setMotivosExclusao(sugestoesVw);
        sugestoesVwAdapter.notifyDataSetChanged();

        for (MotivoExclusao m : motivosExclusao) {
            if (m.getCodigo().equals(motivo.getCodigo())) {
                m.setChecked(true);
            } else {
                m.setChecked(false);
            }
        }
        motivosAdapter.setMotivosExclusao(motivosExclusao);
        motivosAdapter.notifyDataSetChanged();
    }

    /**
     * The main reason list is checked first, so a checked main reason wins over a checked
     * suggestion. Returns null when nothing is checked.
     */
    public MotivoExclusao getMotivoSelected() {
        for (MotivoExclusao m : motivosExclusao) {
            if (m.isChecked()) {
                return m;
            }
        }
        for (MotivoExclusao m : sugestoesVw) {
            if (m.isChecked()) {
                return m;
            }
        }
        return null;
    }

    /**
     * Plain accessors. Nothing else here reads or writes this field.
     */
    public SolicitacaoVideoFragment getFragment() {
        return fragment;
    }

    public void setFragment(SolicitacaoVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelecionarPacote(final Solicitacao solicitacao, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.checkin_pacotes_dialog, null);

        List<Pacote> pacotes = solicitacao.getPacotes();

        selecionarPacotesAdapter = new SelecionarPacotesAdapter(getActivity(), pacotes);
        lvSelecionarPacote = (ListView) view.findViewById(R.id.lv_selecionar_pacotes);
        lvSelecionarPacote.setAdapter(selecionarPacotesAdapter);
        builder.setView(view);

        DialogInterface.OnClickListener listeneer = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                List<Pacote> pacotesSelecionados = selecionarPacotesAdapter.getPacotesSelecionados();

                List<ItemSolicitacao> itensSelecionados = new ArrayList<>();
                // The first occurrence of a code wins. Packages A{1,2} and B{2,3} give items 1, 2
                // (from A) and 3.
                for (Pacote p : pacotesSelecionados) {
                    for (ItemSolicitacao is : p.getItensSolicitacao()) {
                        if(!verificaSeItemJaExiste(is, itensSelecionados)){
                            itensSelecionados.add(is);
                        }
                    }
                }
                solicitacao.setItensSolicitacao(itensSelecionados);
                solicitacao.setSelecionouPacotes(true);
                solicitacao.setPacotes(pacotesSelecionados);
                atualizaTotalSolicitacoes();
                solicitacoesAdapter.notifyDataSetChanged();
            }
        };

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the field, which always points to the dialog created most recently.
                alertDialog.dismiss();
            }
        });
        builder.setPositiveButton("Confirmar", listeneer);
        alertDialog = builder.create();
        alertDialog.show();
        // Sets the window size in pixels and centres it, after show has created the window.
        alertDialog.getWindow().setLayout(1000, 800);
        alertDialog.getWindow().setGravity(Gravity.CENTER);


    }

    /**
     * Linear scan by item code that returns true on the first match. A null list counts as empty.
     */
    private boolean verificaSeItemJaExiste(ItemSolicitacao itemSolicitacao, List<ItemSolicitacao> itensJaSelecionados){
        if (itensJaSelecionados != null){
            for(ItemSolicitacao is: itensJaSelecionados){
                if(itemSolicitacao.getCodigoItem().equals(is.getCodigoItem())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows or hides the warning icon in the fragment's layout, which exists only after
     * onCreateView.
     */
    public void ativarAlerta(boolean isVisible) {
        if (isVisible) {
            ivAlert.setVisibility(View.VISIBLE);
        } else {
            ivAlert.setVisibility(View.GONE);
        }
    }

    /**
     * These set visibility by hand, alongside the automatic empty view set on the list.
     */
    public void hideEmptySolicitacoes() {
        emptyContentSolicitacoes.setVisibility(View.GONE);
        elvSolicitacoes.setVisibility(View.VISIBLE);
    }

    public void showEmptySolicitacoes() {
        emptyContentSolicitacoes.setVisibility(View.VISIBLE);
        elvSolicitacoes.setVisibility(View.GONE);
    }

    public void notifyLista() {
        solicitacoesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSugestaoSelected(MotivoExclusao motivoSel) {
        for (MotivoExclusao m : motivosExclusao) {
            m.setChecked(false);
        }
        motivosAdapter.setMotivosExclusao(motivosExclusao);
        motivosAdapter.notifyDataSetChanged();

        for (MotivoExclusao m : sugestoesVw) {
            if (m.equals(motivoSel)) {
                m.setChecked(true);
            } else {
                m.setChecked(false);
            }
        }
        if (motivoSel.getDescricao().equals("OUTRO")) {
            llDescricaoMotivo.setVisibility(View.VISIBLE);
        } else {
            llDescricaoMotivo.setVisibility(View.GONE);
        }
        sugestoesVwAdapter.setMotivosExclusao(sugestoesVw);
        sugestoesVwAdapter.notifyDataSetChanged();
    }

    /**
     * Removes items that are ppso with situacao 2, or whose quantity is the string "0".
     * Decrementing i after a removal rechecks the element that moved into that slot. For example,
     * with items [a, b] where a matches, b moves to index 0 and is still checked.
     */
    private void retiraItensNaoCadastradosPPSo(Solicitacao solicitacao){
        for (int i = 0; i<solicitacao.getItensSolicitacao().size(); i++){
            if ((solicitacao.getItensSolicitacao().get(i).getPpso() && solicitacao.getItensSolicitacao().get(i).getSituacao() == 2) || solicitacao.getItensSolicitacao().get(i).getQuantidadeItem().equals("0")){
                solicitacao.getItensSolicitacao().remove(i);
                i--;
            }
        }
    }

    /**
     * Removes excluded items in place through the iterator, which avoids
     * ConcurrentModificationException. Each request must have a non-null item list. Because the
     * lists are shared, the removals also show in the activity's data.
     */
    private void filtraItensExcluidosSolicitacoes(List<Solicitacao> solicitacoesList){
        for (Solicitacao s : solicitacoesList){
            for (Iterator<ItemSolicitacao> iterator = s.getItensSolicitacao().iterator(); iterator.hasNext();){
                ItemSolicitacao item = iterator.next();
                if(item.isExcluida()){
                    iterator.remove();
                }
            }
        }
    }

    public interface BuscarPacotesListener {
        List<Pacote> getPacotes();
    }

    /**
     * Contract the host activity must meet. It supplies the shared request list and check-in data,
     * receives exclusions and opens media popups.
     */
    public interface SolicitacoesListener {
        List<Solicitacao> getSolicitacoes();

        String getCodigoAgenda();

        String getCodigoAgendaManter();

        int getCodigoCheckin();

        void addSolicitacao(Solicitacao solicitacao);

        void removeSolicitacao(Integer position);

        void excluirSolicitacao(Solicitacao solicitacao, MotivoExclusao motivoSel);

        void abrirPopupVideo(List<VideoMidia> midias);

        void abrirPopupMidia(PacoteMidias midia);

        List<MotivoExclusao> getMotivosExclusao();

        List<MotivoExclusao> getSugestoesVw();

        String getChassiVeiculo();

        boolean isPassante();
    }

    /**
     * Assigned in onCreate from the host activity, and used to get the predefined requests sent to
     * the maintenance screen.
     */
    private ManutencaoSolicitacaoActivity.ManutencaoListener manutencaoListener;

    @Override
    public void onResume(){
        super.onResume();
        filtraItensExcluidosSolicitacoes(solicitacoes);


        itensSolicitacaoFiltrados = solicitacoes;
        solicitacoesAdapter.notifyDataSetChanged();
    }

}
