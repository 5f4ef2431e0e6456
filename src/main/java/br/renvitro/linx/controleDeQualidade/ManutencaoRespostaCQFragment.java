/*
 * Displays and edits one quality-control checklist answer for a service order: a situation ('S',
 * 'N' or 'X'), an observation, a mechanic and a rework reason. onCreate builds the repository and
 * the subscription container; onCreateView binds the widgets, installs listeners, locks the inputs
 * and requests the rework-reason and mechanic lists that fill the two spinners. A caller then
 * invokes obterRespostaChecklistCQ, whose result reaches update, which picks the screen mode,
 * fills the widgets and lets atualizaDados decide what stays editable. The send buttons go through
 * preparaEnviar, camposValidos and chamarEnviar, which reloads the answer after saving. setNroOs
 * should run before the view is created, because the mechanic request reads nroOs at that moment.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.consultarmidias.ConsultarMidiasActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.controlequalidade.manutencaochecklist.ParametrosCarregarDadosOSCQ;
import br.linx.dmscore.model.controlequalidade.mecanico.RetornoObterListaMecanico;
import br.linx.dmscore.model.controlequalidade.pecasservicos.ListaPecasServicos;
import br.linx.dmscore.model.controlequalidade.respostachecklist.ChecklistCQ;
import br.linx.dmscore.model.controlequalidade.respostachecklist.ParametrosGravarRespostaChecklist;
import br.linx.dmscore.model.controlequalidade.respostachecklist.ParametrosObterRespostaChecklist;
import br.linx.dmscore.model.controlequalidade.respostachecklist.RespostaChecklistCQ;
import br.linx.dmscore.model.controlequalidade.retrabalho.ParametrosOpcoesMotivoRetrabalho;
import br.linx.dmscore.model.controlequalidade.retrabalho.RetornoOpcoesMotivoRetrabalho;
import br.linx.dmscore.repository.controlequalidade.ControleQualidadeRepository;
import br.linx.dmscore.repositoryImp.controlequalidade.ControleQualidadeRepositoryImpl;
import br.linx.dmscore.service.controlequalidade.ControleQualidadeService;
import br.linx.dmscore.util.DMSErrorHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;

import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.DialogHelper;

import org.apache.commons.lang3.StringUtils;

public class ManutencaoRespostaCQFragment extends Fragment {
    // Empresa e Filial
    final Integer empresa = Integer.valueOf(RENVITROMobile.getFilial().getCodigoEmpresa());
    final Integer revenda = Integer.valueOf(RENVITROMobile.getFilial().getCodigoRevenda());
    // Informacoes Gerais do check-list
    private Long contato;
    /**
     * Service order number; the mechanic, parts and save requests all pass it, and update enables
     * the parts/services button only when it is non-null.
     */
    Integer nroOs;
    Integer nroSolicitacao;
    /**
     * Together with nroSolicitacao, atualizaDados checks which of the two is zero to choose
     * between its adjustment, read-only and editable cases.
     */
    Integer IdSolicitacao;
    TipoResposta tipoResposta;
    String tituloResposta;
    // Componentes gráficos
    Activity mActivity;
    LayoutInflater inflater;
    RadioButton rb_cq_manut_ok;
    RadioButton rb_cq_manut_nok;
    RadioButton rb_cq_manut_naplica;
    EditText et_cq_manut_observacao;
    Button bt_cq_manut_enviar;
    Button bt_cq_manut_ajustefeito;
    Button bt_cq_manut_pecas_servicos;
    private Spinner mecanico_sp;
    private Button bt_cq_consultar_midias;
    private Spinner motivo_retrabalho_sp;
    TextView tv_cq_manut_item_titulo;
    TextView tv_cq_manut_responsavel;
    TextView tv_cq_manut_datarealizacao;
    private Group botoes_solicitacoes_group;
    /**
     * Last answer loaded; the OK listener and atualizaDados dereference it, so it must be loaded
     * before either runs, which the initial makeReadOnly(true) supports by disabling the radios.
     */
    RespostaChecklistCQ respostaChecklistCQ;
    private ArrayList<RetornoObterListaMecanico> retornoObterListaMecanicos;
    private ArrayList<RetornoOpcoesMotivoRetrabalho> retornoOpcoesMotivoRetrabalhos;
    //Popup de peças e serviços
    PopupWindow popupPecasServicos;
    ListView lv_cq_consulta_pecasservicos_table;
    Button bt_cq_consulta_pecasservicos_fechar;
    ConsultarPecasServicosCQAdapter consultarPecasServicosAdapter;
    ArrayList<ListaPecasServicos> pecasServicosList;

    /**
     * Set to 'S' when the adjustment button is pressed; the request itself takes its adjustment
     * flag from the ajuste argument of preparaEnviar.
     */
    char ajusteFeito = 'N';
    //api
    private ParametrosObterRespostaChecklist parametros;
    private TipoResposta tipo;
    private String titulo;

    //rx java
    private ControleQualidadeRepository controleQualidadeRepository;
    /**
     * Holds every request subscription of this fragment; onStop clears it.
     */
    CompositeDisposable compositeDisposable;

    public void setNroOs(Integer nroOs) {
        this.nroOs = nroOs;
    }

    public void setContato(Long contato) {
        this.contato = contato;
    }

    /**
     * Selects the screen layout in update; a null value falls through to the waiting layout.
     */
    enum TipoResposta {
        Solicitacao,
        Revisao,
        Cortesia
    }

    /**
     * Stores the loaded answer and its identifiers before choosing the layout, because the
     * revision and courtesy layouts read tituloResposta while they are applied.
     */
    private void update(RespostaChecklistCQ respostaChecklistCQ, Integer nroSolicitacao, Integer idSolicitacao, TipoResposta tipoResposta, String tituloResposta) {
        this.respostaChecklistCQ = respostaChecklistCQ;
        this.nroSolicitacao = nroSolicitacao;
        IdSolicitacao = idSolicitacao;
        this.tipoResposta = tipoResposta;
        this.tituloResposta = tituloResposta;
//      valida se a tela esta em espera, solicitacao , revisao do check ou itens de cortesia
        if (tipoResposta == TipoResposta.Solicitacao) {
            setTelaSolicitacao();
        } else if (this.tipoResposta == TipoResposta.Revisao) {
            setTelaChecklistRevisao();
        } else if (this.tipoResposta == TipoResposta.Cortesia) {
            setTelaItensCortesia();
        } else {
            setTelaEspera();
        }

        if (this.respostaChecklistCQ != null) {
            // A missing checklist is replaced by a placeholder whose situation is ' ', which
            // leaves all three radios unchecked and makes atualizaDados disable sending.
            if (this.respostaChecklistCQ.getChecklistCQ() == null)
                this.respostaChecklistCQ.setChecklistCQ(new ChecklistCQ(new Date(), ' ', "", ' ', "", 0, 0));

            et_cq_manut_observacao.setText(this.respostaChecklistCQ.getChecklistCQ().getObservacao());
            tv_cq_manut_datarealizacao.setText(this.respostaChecklistCQ.getChecklistCQ().getDtaRealizacaoFormatada());
            rb_cq_manut_ok.setChecked(this.respostaChecklistCQ.getChecklistCQ().getSituacao() == 'S');
            rb_cq_manut_nok.setChecked(this.respostaChecklistCQ.getChecklistCQ().getSituacao() == 'N');
            rb_cq_manut_naplica.setChecked(this.respostaChecklistCQ.getChecklistCQ().getSituacao() == 'X');
            // getIndexMecanico scans retornoObterListaMecanicos, so for a non-null mechanic the
            // list must already have arrived; an unknown id selects index 0, the "Selecione"
            // entry.
            mecanico_sp.setSelection(getIndexMecanico(this.respostaChecklistCQ.getChecklistCQ().getMecanico()));
            motivo_retrabalho_sp.setSelection(getIndexMotivo(this.respostaChecklistCQ.getChecklistCQ().getMotivoRetrabalho()));
            tv_cq_manut_responsavel.setText(this.respostaChecklistCQ.getChecklistCQ().getUsuarioCQ());

            // Runs after the fields are filled so its enable and disable rules override the
            // defaults left by the layout methods.
            atualizaDados();
        }

        // ObterDadosHistorico queries by nroOs, so the parts/services button is only useful once
        // the order number is known.
        if (nroOs != null) {
            bt_cq_manut_pecas_servicos.setEnabled(true);
        } else {
            bt_cq_manut_pecas_servicos.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.controle_qualidade_manutencao_resposta_fragment, container, false);
        tv_cq_manut_item_titulo = (TextView) view.findViewById(R.id.tv_cq_manut_item_titulo);
        rb_cq_manut_ok = (RadioButton) view.findViewById(R.id.rb_cq_manut_ok);
        rb_cq_manut_nok = (RadioButton) view.findViewById(R.id.rb_cq_manut_nok);
        rb_cq_manut_naplica = (RadioButton) view.findViewById(R.id.rb_cq_manut_naplica);
        et_cq_manut_observacao = (EditText) view.findViewById(R.id.et_cq_manut_observacao);
        bt_cq_manut_enviar = (Button) view.findViewById(R.id.bt_cq_manut_enviar);
        bt_cq_manut_ajustefeito = (Button) view.findViewById(R.id.bt_cq_manut_ajustefeito);
        bt_cq_consultar_midias = (Button) view.findViewById(R.id.bt_cq_consultar_midias);
        motivo_retrabalho_sp = (Spinner) view.findViewById(R.id.motivo_retrabalho_sp);
        mecanico_sp = (Spinner) view.findViewById(R.id.mecanico_sp);
        tv_cq_manut_responsavel = (TextView) view.findViewById(R.id.tv_cq_manut_responsavel);
        tv_cq_manut_datarealizacao = (TextView) view.findViewById(R.id.tv_cq_manut_datarealizacao);
        bt_cq_manut_pecas_servicos = (Button) view.findViewById(R.id.bt_cq_manut_pecas_servicos);
        botoes_solicitacoes_group = (Group) view.findViewById(R.id.botoes_solicitacoes_group);

        setListeners();
        setTelaEspera();

        makeReadOnly(true);

        obterOpcoesMotivoRetrabalhoCQ(new ParametrosOpcoesMotivoRetrabalho(empresa, revenda));
        obterOpcoeslistaMecanico(new ParametrosCarregarDadosOSCQ(empresa, revenda, nroOs));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate does not run again after a configuration change, so
        // the repository, the container and the loaded fields survive while onCreateView rebuilds
        // the widgets.
        setRetainInstance(true);
        // The service is created against the base URL stored in preferences plus the "/LinxDms/"
        // path.
        controleQualidadeRepository = new ControleQualidadeRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getActivity()), "/LinxDms/", true).<ControleQualidadeService>createService(ControleQualidadeService.class));
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored, because atualizaDados casts mActivity to
        // ManutencaoCQActivity.
        if (context instanceof Activity){
            this.mActivity =(Activity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * Seta tela em modo espera para check-list
    */
    private void setTelaEspera() {
        // Only hides the not-applicable option; the request-button group and the labels keep their
        // current state.
        rb_cq_manut_naplica.setVisibility(View.GONE);
    }

    /**
     * Seta tela em modo solicitacao para check-list
    */
    public void setTelaSolicitacao() {
        // Unlike the other modes, this one shows the request buttons and relabels the answers as
        // yes/no, and it leaves the title untouched.
        rb_cq_manut_naplica.setVisibility(View.GONE);
        botoes_solicitacoes_group.setVisibility(View.VISIBLE);
        rb_cq_manut_ok.setText("Sim");
        rb_cq_manut_nok.setText("Não");
    }

    /**
     * Seta tela em modo para o check-list
    */
    public void setTelaChecklistRevisao() {
        rb_cq_manut_naplica.setVisibility(View.GONE);
        botoes_solicitacoes_group.setVisibility(View.GONE);
        tv_cq_manut_item_titulo.setText(tituloResposta);
        rb_cq_manut_ok.setText("OK");
        rb_cq_manut_nok.setText("NOK");

    }

    /**
     * Seta tela em modo para itens de cortesia
     */
    public void setTelaItensCortesia() {
        // Controls
        rb_cq_manut_naplica.setVisibility(View.VISIBLE);
        tv_cq_manut_item_titulo.setText(tituloResposta);

        botoes_solicitacoes_group.setVisibility(View.GONE);

        rb_cq_manut_ok.setText("OK");
        rb_cq_manut_nok.setText("NOK");
    }

    /**
     * The three radios uncheck each other by hand, so exactly one stays selected, and every choice
     * enables both send buttons.
     */
    void setListeners() {
        rb_cq_manut_ok.setOnClickListener(view -> {
            // When the stored answer was 'N', switching to OK re-enables the observation and
            // clears the note written for the failure.
            if(respostaChecklistCQ.getChecklistCQ().getSituacao() == 'N') {
                et_cq_manut_observacao.setEnabled(true);
                et_cq_manut_observacao.setText("");
            }
            rb_cq_manut_nok.setChecked(false);
            rb_cq_manut_naplica.setChecked(false);
            ativaBtnEnviar();
        });
        rb_cq_manut_nok.setOnClickListener(view -> {
            et_cq_manut_observacao.setEnabled(true);
            rb_cq_manut_ok.setChecked(false);
            rb_cq_manut_naplica.setChecked(false);
            ativaBtnEnviar();
        });
        rb_cq_manut_naplica.setOnClickListener(view -> {
            // Not-applicable needs no observation, so the field is disabled.
            et_cq_manut_observacao.setEnabled(false);
            rb_cq_manut_ok.setChecked(false);
            rb_cq_manut_nok.setChecked(false);
            ativaBtnEnviar();
        });
        bt_cq_manut_pecas_servicos.setOnClickListener(view -> ObterDadosHistorico());
        bt_cq_manut_enviar.setOnClickListener(view -> preparaEnviar(false));
        // The adjustment button sends with ajuste true, which makes camposValidos demand an
        // observation, a mechanic and a rework reason.
        bt_cq_manut_ajustefeito.setOnClickListener(view -> {
            ajusteFeito = 'S';
            preparaEnviar(true);
        });
        bt_cq_consultar_midias.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), ConsultarMidiasActivity.class);
            // Both values are unboxed, so contato and nroSolicitacao must be non-null when the
            // media screen is opened.
            intent.putExtra("contato", contato.longValue());
            intent.putExtra("solicitacao", nroSolicitacao.intValue());
            startActivity(intent);
        });
    }

    /**
     * Passing false re-enables the inputs but not the send buttons; those come from ativaBtnEnviar
     * or atualizaDados.
     */
    void makeReadOnly(boolean ro) {
        rb_cq_manut_ok.setEnabled(!ro);
        rb_cq_manut_nok.setEnabled(!ro);
        rb_cq_manut_naplica.setEnabled(!ro);
        et_cq_manut_observacao.setEnabled(!ro);
        motivo_retrabalho_sp.setEnabled(!ro);
        mecanico_sp.setEnabled(!ro);

        if(ro) {
            bt_cq_manut_enviar.setEnabled(false);
            bt_cq_manut_ajustefeito.setEnabled(false);
        }
    }

    void ativaBtnEnviar() {
        bt_cq_manut_enviar.setEnabled(true);
        bt_cq_manut_ajustefeito.setEnabled(true);
    }

    /**
     * Maps the radios to a code: OK gives 'S', NOK gives 'N', and anything else, including no
     * radio checked, gives 'X'. The spinner casts assume both adapters are loaded; their
     * "Selecione" entry yields a null code or id, meaning nothing was chosen.
     */
    void preparaEnviar(boolean ajuste) {
        char situacao;
        char situacaoAjuste;

        if (rb_cq_manut_ok.isChecked()) {
            situacao = 'S';
        } else if (rb_cq_manut_nok.isChecked()) {
            situacao = 'N';
        } else {
            situacao = 'X';
        }
        situacaoAjuste = ajuste ? 'S' : 'N';
        Integer motivoRetrabalho = ((RetornoOpcoesMotivoRetrabalho) motivo_retrabalho_sp.getSelectedItem()).getCodigo();
        Integer mecanico = ((RetornoObterListaMecanico) mecanico_sp.getSelectedItem()).getId();
        String observacao = et_cq_manut_observacao.getText().toString();
        // The logged user code comes from preferences as text; a non-numeric value throws
        // NumberFormatException here.
        int usuario_cq = Integer.parseInt(PreferenceHelper.getCodigoUsuarioLogado(getActivity()));

        if (camposValidos(ajuste, situacao, motivoRetrabalho, mecanico, observacao)) {
            chamarEnviar(new ParametrosGravarRespostaChecklist(empresa, revenda, nroOs, nroSolicitacao, new Date(), IdSolicitacao, situacao, observacao, situacaoAjuste, usuario_cq, motivoRetrabalho, mecanico));
        }
    }

    /**
     * Every rule runs and sets or clears its own error, so all problems show at once. Example:
     * ajuste true, blank observation, no mechanic, reason chosen gives two errors and false;
     * situation 'N' without ajuste only requires the observation.
     */
    private boolean camposValidos(boolean ajuste, char situacao, Integer motivoRetrabalho, Integer mecanico, String observacao) {
        boolean valido = true;

        if ((ajuste || situacao == 'N') && StringUtils.isBlank(observacao)) {
            valido = false;
            et_cq_manut_observacao.setError("Campo obrigatorio");
        } else {
            et_cq_manut_observacao.setError(null);
        }

        // The selected spinner view is cast to TextView because the adapters use
        // android.R.layout.simple_spinner_item.
        if (ajuste && mecanico == null) {
            valido = false;
            ((TextView) mecanico_sp.getSelectedView()).setError("Campo obrigatorio");
        } else {
            ((TextView) mecanico_sp.getSelectedView()).setError(null);
        }

        if (ajuste && motivoRetrabalho == null) {
            valido = false;
            ((TextView) motivo_retrabalho_sp.getSelectedView()).setError("Campo obrigatorio");
        } else {
            ((TextView) motivo_retrabalho_sp.getSelectedView()).setError(null);
        }

        return valido;
    }

    /**
     * Stores tipo, titulo and parametros before the request so a later save can repeat it; on
     * success update receives the request number and id from the same parametros.
     */
    public void obterRespostaChecklistCQ(TipoResposta tipo, String titulo, ParametrosObterRespostaChecklist parametros) {
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");

        this.tipo = tipo;
        this.titulo = titulo;
        this.parametros = parametros;

        compositeDisposable.add(
                controleQualidadeRepository.obterRespostaChecklistCQ(parametros)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(checklistCQ -> {
                                    update(checklistCQ, parametros.getNroSolicitacao(), parametros.getId(), tipo, titulo);
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                },
                                throwable -> {
                                    // Exceptions pass through DMSErrorHandler.CheckErrorResponse,
                                    // which converts them into the error shown; other Throwables
                                    // are wrapped in a plain Exception.
                                    if (throwable instanceof Exception) {
                                        ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                                    }
                                },
                                () -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }
                        ));
    }

    /**
     * After a successful save the answer is reloaded and the host, which must be a
     * ManutencaoCQActivity, reloads its checklist. atualizaDados then runs on the answer still
     * held, because the reload is asynchronous; when it arrives, update calls atualizaDados again.
     */
    public void chamarEnviar(ParametrosGravarRespostaChecklist parametros) {
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");

        compositeDisposable.add(controleQualidadeRepository.gravarRespostaChecklistCQ(parametros)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                    DialogHelper.dismissProgressDialog(getFragmentManager());
                    // Recarregando lista de solicitacoes
                    obterRespostaChecklistCQ(tipo, titulo, this.parametros);
                    // Recarregando dados do checklist na tela principal
                    ((ManutencaoCQActivity) getActivity()).obterDadosManutencaoCheckList();
                    // Limpando tela da solicitacao
                    atualizaDados();

                }, throwable -> ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable))));

    }

    /**
     * Decides the enabled widgets: a failed answer awaiting adjustment exposes only the adjustment
     * path; an editable order locks N/A answers and answered general items; a closed order
     * disables editing; an unanswered item never allows sending. nroSolicitacao and IdSolicitacao
     * are unboxed, so both must be non-null.
     */
    public void atualizaDados() {

        makeReadOnly(respostaChecklistCQ.getChecklistCQ().getSituacao() == 'S' && !respostaChecklistCQ.getPermiteOsEncerrada());

        // Adjustment case, where exactly one of the two identifiers is zero: for example
        // nroSolicitacao 0 and IdSolicitacao 5 with situation 'N' and no adjustment yet locks the
        // answer but lets the user pick a mechanic and a reason.
        if (respostaChecklistCQ.getChecklistCQ().getSituacao() == 'N'
                && respostaChecklistCQ.getChecklistCQ().getAjusteFeito() == 'N'
                && ((nroSolicitacao == 0 && IdSolicitacao != 0) || (nroSolicitacao != 0 && IdSolicitacao == 0))) {

            rb_cq_manut_ok.setEnabled(false);
            rb_cq_manut_nok.setEnabled(false);
            rb_cq_manut_naplica.setEnabled(false);
            bt_cq_manut_enviar.setEnabled(false);
            bt_cq_manut_ajustefeito.setVisibility(View.VISIBLE);
            bt_cq_manut_ajustefeito.setEnabled(true);
            mecanico_sp.setEnabled(true);
            motivo_retrabalho_sp.setEnabled(true);

        } else if ((respostaChecklistCQ.getOsEncerrada() != 'S' && respostaChecklistCQ.getPermiteAlterar()) || respostaChecklistCQ.getPermiteOsEncerrada()) {

            if (respostaChecklistCQ.getChecklistCQ().getSituacao() == 'X') {

                // OK and NOK stay available for an 'X' answer unless the host reports its
                // checklist as closed.
                if (((ManutencaoCQActivity) mActivity).cqEncerrado) {
                    rb_cq_manut_ok.setEnabled(false);
                    rb_cq_manut_nok.setEnabled(false);
                }
                rb_cq_manut_naplica.setEnabled(false);
                et_cq_manut_observacao.setEnabled(false);
                mecanico_sp.setEnabled(false);
                motivo_retrabalho_sp.setEnabled(false);
                bt_cq_manut_enviar.setEnabled(false);
                bt_cq_manut_ajustefeito.setEnabled(false);
                bt_cq_manut_ajustefeito.setVisibility(View.INVISIBLE);

            } else if (nroSolicitacao == 0 && IdSolicitacao == 0 && respostaChecklistCQ.getChecklistCQ().getSituacao() != ' ') {

                rb_cq_manut_ok.setEnabled(false);
                rb_cq_manut_nok.setEnabled(false);
                rb_cq_manut_naplica.setEnabled(false);
                bt_cq_manut_enviar.setEnabled(false);
                bt_cq_manut_ajustefeito.setVisibility(View.INVISIBLE);
                bt_cq_manut_ajustefeito.setEnabled(false);
                mecanico_sp.setEnabled(false);
                motivo_retrabalho_sp.setEnabled(false);
                et_cq_manut_observacao.setEnabled(false);

            } else {

                // Editable case: the observation and sending are enabled, while the adjustment
                // controls stay hidden.
                if (respostaChecklistCQ.getChecklistCQ().getSituacao() == 'N') {
                    rb_cq_manut_naplica.setEnabled(false);
                }
                et_cq_manut_observacao.setEnabled(true);
                bt_cq_manut_ajustefeito.setEnabled(false);
                bt_cq_manut_ajustefeito.setVisibility(View.INVISIBLE);
                bt_cq_manut_enviar.setEnabled(true);
                mecanico_sp.setEnabled(false);
                motivo_retrabalho_sp.setEnabled(false);

            }

        } else {

            et_cq_manut_observacao.setEnabled(false);
            bt_cq_manut_enviar.setEnabled(false);
            mecanico_sp.setEnabled(false);
            motivo_retrabalho_sp.setEnabled(false);

        }

        // An unanswered item (' ') can never be sent, whatever the branches above enabled.
        if (respostaChecklistCQ.getChecklistCQ().getSituacao() == ' ') {
            bt_cq_manut_enviar.setEnabled(false);
        }

    }

    /**
     * Obtendo opcoes de motivos de retrabalho
     * @param opcoesMotivos
     */
    public void obterOpcoesMotivoRetrabalhoCQ(ParametrosOpcoesMotivoRetrabalho opcoesMotivos) {
        // Fills the rework spinner; success and completion both dismiss the progress dialog, which
        // may be the one opened by the mechanic request.
        compositeDisposable.add(controleQualidadeRepository.obterOpcoesMotivoRetrabalhoCQ(opcoesMotivos)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                            setOpcoesRetrabalho(list);
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        },
                        throwable -> {
                            if (throwable instanceof Exception) {
                                ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                            } else {
                                ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                            }},
                        () -> {DialogHelper.dismissProgressDialog(getFragmentManager());}
                ));
    }

    public void obterOpcoeslistaMecanico(ParametrosCarregarDadosOSCQ parametros) {
        // Success fills the mechanic spinner; only the completion callback dismisses the dialog.
        DialogHelper.showProgressDialog(getFragmentManager(), "Buscando mecanico ...");
        compositeDisposable.add(controleQualidadeRepository.obterListaMecanicos(parametros)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> setListaMecanicos(list),
                        throwable -> {
                            if (throwable instanceof Exception) {
                                ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                            } else {
                                ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                            };
                        },
                        () -> { DialogHelper.dismissProgressDialog(getFragmentManager()); }
                ));
    }


    /**
     * Creating list of technicians
     * @param opcoesMecanico
     */
    private void setListaMecanicos(ArrayList<RetornoObterListaMecanico> opcoesMecanico) {
        // Inserting "Selecione" at position 0 of the received list keeps spinner positions equal
        // to list positions, so getIndexMecanico can return list indexes directly, and its null id
        // tells camposValidos that no mechanic was chosen.
        opcoesMecanico.add(0, new RetornoObterListaMecanico(null, "Selecione"));
        this.retornoObterListaMecanicos = opcoesMecanico;
        mecanico_sp.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, opcoesMecanico));
    }

    /**
     * Creating list of retrabalho
     * @param opcoesRetrabalho
     */
    private void setOpcoesRetrabalho(ArrayList<RetornoOpcoesMotivoRetrabalho> opcoesRetrabalho) {
        // Same placeholder scheme as the mechanic list, with a null code standing for "no reason
        // chosen".
        opcoesRetrabalho.add(0, new RetornoOpcoesMotivoRetrabalho(null, "Selecione"));
        this.retornoOpcoesMotivoRetrabalhos = opcoesRetrabalho;
        ArrayAdapter<RetornoOpcoesMotivoRetrabalho> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, opcoesRetrabalho);
        motivo_retrabalho_sp.setAdapter(adapter);
    }

    /**
     * Shows a full-screen, focusable popup listing pecasServicosList; the adapter is attached
     * after the popup is shown, and the close button only dismisses it.
     */
    private void buildPopupPecasServicosView() {
        View popupView = inflater.inflate(R.layout.controle_qualidade_consulta_pecas_servicos_popup, null);
        lv_cq_consulta_pecasservicos_table = (ListView) popupView.findViewById(R.id.lv_cq_consulta_pecasservicos_table);
        popupPecasServicos = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupPecasServicos.setAnimationStyle(android.R.style.Animation_Dialog);
        popupPecasServicos.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        consultarPecasServicosAdapter = new ConsultarPecasServicosCQAdapter(pecasServicosList, getActivity());
        lv_cq_consulta_pecasservicos_table.setAdapter(consultarPecasServicosAdapter);
        bt_cq_consulta_pecasservicos_fechar = (Button) popupView.findViewById(R.id.bt_cq_consulta_pecasservicos_fechar);
        bt_cq_consulta_pecasservicos_fechar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupPecasServicos.dismiss();
                    }
                }
        );
    }

    /**
     * Starts from an empty list, queries parts and services for the current order, and opens the
     * popup only after the response replaces the list.
     */
    private void ObterDadosHistorico() {
        pecasServicosList = new ArrayList<ListaPecasServicos>();

        ParametrosCarregarDadosOSCQ parametros = new ParametrosCarregarDadosOSCQ(empresa, revenda, nroOs);
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");
        compositeDisposable.add(controleQualidadeRepository.consultarPecasServicos(parametros)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            this.pecasServicosList = response;
                            buildPopupPecasServicosView();
                        },
                        throwable -> {
                            if (throwable instanceof Exception) {
                                ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                            } else {
                                ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                            };
                        },
                        () -> { DialogHelper.dismissProgressDialog(getFragmentManager()); }
                ));
    }

    /**
     * Returns the position of the id in the loaded list; a null or unknown id returns 0. Example:
     * [Selecione(null), A(7), B(9)] with id 9 returns 2; the placeholder never matches because
     * equals(null) is false.
     */
    public int getIndexMecanico(Integer idMecanico) {
        int selectedIndex = 0;
        if (idMecanico == null) {
            return selectedIndex;
        }

        for (RetornoObterListaMecanico mecanico : this.retornoObterListaMecanicos) {
            if (idMecanico.equals(mecanico.getId())) {
                return selectedIndex;
            }

            selectedIndex++;
        }

        return 0;
    }

    /**
     * Same lookup over the rework reasons: a null or unmatched code selects the "Selecione" entry
     * at index 0.
     */
    public int getIndexMotivo(Integer codigoMotivoRetrabalho) {
        int selectedIndex = 0;
        if (codigoMotivoRetrabalho == null) {
            return selectedIndex;
        }

        for (RetornoOpcoesMotivoRetrabalho motivoRetrabalho : this.retornoOpcoesMotivoRetrabalhos) {
            if (codigoMotivoRetrabalho.equals(motivoRetrabalho.getCodigo())) {
                return selectedIndex;
            }

            selectedIndex++;
        }

        return 0;
    }

    @Override
    public void onStop() {
        // Clearing drops pending requests so their callbacks don't touch widgets after the
        // fragment stops; clear keeps the container usable, which matters because the retained
        // instance does not run onCreate again.
        compositeDisposable.clear();
        super.onStop();
    }
}
