/*
 * Shows the quality-control screen for one service order. The header is filled from the
 * OrdemServicoCQ passed in the intent. The activity then loads the order data, the revision
 * checklist and the courtesy checklist from the quality-control repository, and fills three list
 * fragments and an answer fragment. Requests run on the io scheduler and deliver on the main
 * thread, and every subscription is held in one CompositeDisposable that onDestroy disposes. A
 * click in any list updates the shared selection and asks the answer fragment for that item's
 * answer, while the contact taken from the order data feeds the revision request and the history
 * popup.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.controlequalidade.historico.ParametrosConsultarHistorico;
import br.linx.dmscore.model.controlequalidade.historico.PerguntaConsultarHistorico;
import br.linx.dmscore.model.controlequalidade.manutencaochecklist.ParametrosCarregarDadosOSCQ;
import br.linx.dmscore.model.controlequalidade.manutencaochecklist.RetornoCarregarDadosOSCQ;
import br.linx.dmscore.model.controlequalidade.respostachecklist.ParametrosObterRespostaChecklist;
import br.linx.dmscore.repository.controlequalidade.ControleQualidadeRepository;
import br.linx.dmscore.repositoryImp.controlequalidade.ControleQualidadeRepositoryImpl;
import br.linx.dmscore.service.controlequalidade.ControleQualidadeService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.controleDeQualidade.OrdemServicoCQ;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.DialogHelper;

public class ManutencaoCQActivity extends Activity{

    /**
     * Intent extra key under which the caller must put a parcelable OrdemServicoCQ; without it the
     * activity finishes without loading anything.
     */
    public static final String ORDEM_SERVICO_CQ = "ORDEM_SERVICO_CQ";

    private TextView tv_cq_manut_nroos, tv_cq_manut_dataemissao,
            tv_cq_manut_nomecliente, tv_cq_manut_placa,
            tv_cq_manut_modelo, tv_cq_manut_ano, tv_cq_manut_chassi,
            tv_cq_manut_dataagendaentrega, tv_cq_manut_km,
            tv_cq_manut_nomevendedor, tv_cq_manut_numeroprisma,
            tv_cq_manut_corprisma, tv_cq_manut_usuariocontrolequalidade,
            tv_cq_manut_statuscq, tv_cq_manut_datainiciocq,
            tv_cq_manut_datafinalcq;

    /**
     * Read when the activity object is constructed, before onCreate, from the branch returned by
     * RENVITROMobile.getFilial(); both codes are sent with every repository request below.
     */
    final Integer empresa = Integer.valueOf(RENVITROMobile.getFilial().getCodigoEmpresa());
    final Integer revenda = Integer.valueOf(RENVITROMobile.getFilial().getCodigoRevenda());

    //Listas
    private ManutencaoChecklistCQFragment solicitacoesFragment, checklistRevisaoFragment, checklistCortesiaFragment;

    private LinearLayout ll_cq_manut_resposta;

    private ScrollView sv_cq_manut_solicitacoes, sv_cq_manut_checklistrevisao, sv_cq_manut_itenscortesia;

    private Button bt_cq_manut_consultahistorico;

    /**
     * Becomes true once the loaded order data carries a non-empty final CQ date; nothing in this
     * class sets it back to false.
     */
    public boolean cqEncerrado = false;

    private ManutencaoRespostaCQFragment manutencaoRespostaFragment;

    /**
     * -1 means nothing is selected. A checklist click sets this and resets the solicitation
     * selection to -1, and a solicitation click does the reverse.
     */
    private int idItemCheckListSelecionado = -1;
    private int codSolicitacaoSelecionada = -1;

    /**
     * Stays null until the order data arrives in atualizarDados; both the revision checklist
     * request and the history query send it.
     */
    private Long contato;
    /**
     * Parsed from the intent's order number in obterDadosIniciais, which runs before
     * inicializarFragments, so the answer fragment receives it there.
     */
    private Integer nroOS;
    private List<PerguntaConsultarHistorico> listaHistorico;
    private ControleQualidadeRepository controleQualidadeRepository;
    CompositeDisposable compositeDisposable;
    private PopupWindow popUpConsultaHistorico;
    private ConsultarHistoricoCQAdapter consultarHistoricoCQAdapter;
    ExpandableListView elv_cq_manut_consulta_historico;
    Button bt_cq_manut_consulta_historico_fechar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        controleQualidadeRepository = new ControleQualidadeRepositoryImpl(
                new ApiLinxDMS(PreferenceHelper.getBaseUrl(this),"/LinxDms/", true)
                        .createService(ControleQualidadeService.class));

        // Order matters here. The layout must be set before views are looked up, the history
        // button must exist before its listener is attached, and the header views must exist
        // before obterDadosIniciais writes to them.
        SetupViewsCabecalho();
        setupListeners();

        setupActionBar();

        // If the intent carries no order, obterDadosIniciais calls finish(), but onCreate still
        // continues, so the fragments are created with a null order number.
        obterDadosIniciais();
        inicializarFragments();
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels pending requests so their callbacks do not run against a destroyed
        // activity. The history popup is dismissed so it is not left attached to this activity's
        // window.
        compositeDisposable.dispose();
        if (popUpConsultaHistorico != null && popUpConsultaHistorico.isShowing()) {
            popUpConsultaHistorico.dismiss();
        }
        super.onDestroy();
    }

    private void setupActionBar() {

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Controle de qualidade");

        if(PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;
        int itemId = item.getItemId();
        switch (itemId) {
            // The up arrow enabled in setupActionBar behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                retorno = true;
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;
    }

    void SetupViewsCabecalho() {

        // Must run before any findViewById call and before the fragments are added, since their
        // container ids live in this layout.
        setContentView(R.layout.controle_qualidade_manutencao_activity);

        tv_cq_manut_nroos = (TextView) findViewById(R.id.tv_cq_manut_nroos);
        tv_cq_manut_dataemissao = (TextView) findViewById(R.id.tv_cq_manut_dataemissao);
        tv_cq_manut_nomecliente = (TextView) findViewById(R.id.tv_cq_manut_nomecliente);
        tv_cq_manut_placa = (TextView) findViewById(R.id.tv_cq_manut_placa);
        tv_cq_manut_modelo = (TextView) findViewById(R.id.tv_cq_manut_modelo);
        tv_cq_manut_ano = (TextView) findViewById(R.id.tv_cq_manut_ano);
        tv_cq_manut_chassi = (TextView) findViewById(R.id.tv_cq_manut_chassi);
        tv_cq_manut_dataagendaentrega = (TextView) findViewById(R.id.tv_cq_manut_dataagendaentrega);
        tv_cq_manut_km = (TextView) findViewById(R.id.tv_cq_manut_km);
        tv_cq_manut_nomevendedor = (TextView) findViewById(R.id.tv_cq_manut_nomevendedor);
        tv_cq_manut_numeroprisma = (TextView) findViewById(R.id.tv_cq_manut_numeroprisma);
        tv_cq_manut_corprisma = (TextView) findViewById(R.id.tv_cq_manut_corprisma);
        tv_cq_manut_usuariocontrolequalidade = (TextView) findViewById(R.id.tv_cq_manut_usuariocontrolequalidade);
        tv_cq_manut_statuscq = (TextView) findViewById(R.id.tv_cq_manut_statuscq);
        tv_cq_manut_datainiciocq = (TextView) findViewById(R.id.tv_cq_manut_datainiciocq);
        tv_cq_manut_datafinalcq = (TextView) findViewById(R.id.tv_cq_manut_datafinalcq);

        bt_cq_manut_consultahistorico = (Button)findViewById(R.id.bt_cq_manut_consultahistorico);


    }

    private void inicializarFragments() {

        // These are three instances of the same list fragment; each one's content is decided only
        // by the setter called on it later, either solicitations or checklist items.
        solicitacoesFragment = (ManutencaoChecklistCQFragment)Fragment.instantiate(this,ManutencaoChecklistCQFragment.class.getName(), null);
        checklistRevisaoFragment = (ManutencaoChecklistCQFragment)Fragment.instantiate(this,ManutencaoChecklistCQFragment.class.getName(), null);
        checklistCortesiaFragment = (ManutencaoChecklistCQFragment)Fragment.instantiate(this,ManutencaoChecklistCQFragment.class.getName(), null);


        manutencaoRespostaFragment = (ManutencaoRespostaCQFragment)Fragment.instantiate(this, ManutencaoRespostaCQFragment.class.getName(), null);
        // nroOS was already set by obterDadosIniciais, which runs earlier in onCreate.
        manutencaoRespostaFragment.setNroOs(nroOS);

        // Each fragment goes into its own container from the activity layout; commit() schedules
        // the transaction instead of running it at once.
        getFragmentManager().beginTransaction()
                .add(R.id.ll_cq_manut_solicitacoes, solicitacoesFragment).commit();

        getFragmentManager().beginTransaction()
                .add(R.id.ll_cq_manut_checklistrevisao, checklistRevisaoFragment).commit();

        getFragmentManager().beginTransaction()
                .add(R.id.ll_cq_manut_itenscortesia, checklistCortesiaFragment).commit();

        getFragmentManager().beginTransaction()
                .add(R.id.ll_cq_manut_resposta, manutencaoRespostaFragment).commit();


        // A solicitation click clears the checklist selection to -1 and requests the answer with 0
        // as the third argument and the clicked value last; for example, position 4 gives
        // (empresa, revenda, 0, nroOS, 4).
        solicitacoesFragment.setInterface((position)-> {
            onItemSelected(-1, position);
            manutencaoRespostaFragment.obterRespostaChecklistCQ(ManutencaoRespostaCQFragment.TipoResposta.Solicitacao,
                    ManutencaoRespostaCQFragment.TipoResposta.Solicitacao.name(),
                    new ParametrosObterRespostaChecklist (empresa,revenda,0,nroOS,position));
        });

        // For checklist lists the clicked value goes in the third argument and the last one is 0,
        // the reverse of the solicitations case.
        checklistRevisaoFragment.setInterface((position)-> {
            onItemSelected(position, -1);
            manutencaoRespostaFragment.obterRespostaChecklistCQ(ManutencaoRespostaCQFragment.TipoResposta.Revisao, ManutencaoRespostaCQFragment.TipoResposta.Solicitacao.name(),
                    new ParametrosObterRespostaChecklist(empresa,revenda,position,nroOS,0));
        });

        // Courtesy clicks use the same selection call and argument layout as revision clicks, with
        // the Cortesia answer type.
        checklistCortesiaFragment.setInterface((position)-> {
            onItemSelected(position, -1);
            manutencaoRespostaFragment.obterRespostaChecklistCQ(ManutencaoRespostaCQFragment.TipoResposta.Cortesia, ManutencaoRespostaCQFragment.TipoResposta.Solicitacao.name(),
                    new ParametrosObterRespostaChecklist(empresa,revenda,position,nroOS,0));
        });


    }

    /**
     * Stores the selection and pushes it to all three lists. Each fragment applies it only to the
     * adapter it holds, so the solicitations list uses codSolicitacao and the checklist lists use
     * idItemCheckList.
     */
    private void onItemSelected(int idItemCheckList, int codSolicitacao) {

        this.idItemCheckListSelecionado = idItemCheckList;
        this.codSolicitacaoSelecionada = codSolicitacao;

        solicitacoesFragment.updateItemSelected(idItemCheckList, codSolicitacao);
        checklistRevisaoFragment.updateItemSelected(idItemCheckList, codSolicitacao);
        checklistCortesiaFragment.updateItemSelected(idItemCheckList, codSolicitacao);
    }


    private void obterDadosIniciais() {
        // A missing extras bundle or a missing order closes the screen before any request is made.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        OrdemServicoCQ ordemServicoCQ = getIntent().getExtras().getParcelable(ORDEM_SERVICO_CQ);
        if (ordemServicoCQ == null) {
            finish();
            return;
        }

        atualizarCabecalho(ordemServicoCQ);
        // Integer.valueOf parses the order number text, so a non-numeric value throws
        // NumberFormatException here.
        nroOS = Integer.valueOf(ordemServicoCQ.getNroOs());
        // Both requests start at once; when the order data arrives, atualizarDados loads the
        // revision checklist and requests the courtesy checklist a second time.
        obterDadosManutencaoCheckList();
        obterCheckListCortesia();

    }


    /**
     * Fills the header fields that are available before any request, taken straight from the
     * intent's order.
     */
    private void atualizarCabecalho(OrdemServicoCQ ordemServico) {
        tv_cq_manut_nomecliente.setText(ordemServico.getCliente());
        tv_cq_manut_nroos.setText(ordemServico.getNroOs());
        tv_cq_manut_dataemissao.setText(ordemServico.getDataEmissao());
        tv_cq_manut_dataagendaentrega.setText(ordemServico.getDataEntrega());

        tv_cq_manut_chassi.setText(ordemServico.getChassi());
        tv_cq_manut_placa.setText(ordemServico.getPlaca());
        // Converted to text so setText never receives a plain number, which it would read as a
        // string resource id.
        tv_cq_manut_ano.setText(String.valueOf(ordemServico.getAnoModelo()));
        tv_cq_manut_modelo.setText(ordemServico.getModelo());

        tv_cq_manut_nomevendedor.setText(ordemServico.getConsultor());

        tv_cq_manut_statuscq.setText(ordemServico.getVeiculoNOK());


        // A flag of "S" puts an error icon and message on the order-number field; any other value
        // leaves the field unmarked.
        if (ordemServico.getVeiculoRR().equals("S"))
            tv_cq_manut_nroos.setError("Veiculo Reparo Repetitivo");

    }

    /**
     * Fills the header fields that only the server's order data carries.
     */
    private void atualizarCabecalho(RetornoCarregarDadosOSCQ retornoCarregarDadosOSCQ) {
        tv_cq_manut_km.setText(String.valueOf(retornoCarregarDadosOSCQ.getDadosOS().getKm()));
        tv_cq_manut_numeroprisma.setText(retornoCarregarDadosOSCQ.getDadosOS().getPrisma());
        tv_cq_manut_corprisma.setText(retornoCarregarDadosOSCQ.getDadosOS().getCorPrisma());
        tv_cq_manut_usuariocontrolequalidade.setText(retornoCarregarDadosOSCQ.getDadosOS().getUsuarioInicioCQ());
        tv_cq_manut_datainiciocq.setText(retornoCarregarDadosOSCQ.getDadosOS().getDtaInicioCQFormatada());

        // An empty final date means the CQ is still open, and the status taken from the intent
        // stays. Any other value replaces the status with "Concluído" and sets cqEncerrado.
        if(!retornoCarregarDadosOSCQ.getDadosOS().getDtaFinalCQFormatada().equals("")){
            tv_cq_manut_statuscq.setText("Concluído");
            cqEncerrado = true;
        }
        tv_cq_manut_datafinalcq.setText(retornoCarregarDadosOSCQ.getDadosOS().getDtaFinalCQFormatada());
    }

    /**
     * Success handler for the order data request; contato must be stored before
     * obterCheckListRevisao runs, because that request sends it.
     */
    private void atualizarDados(RetornoCarregarDadosOSCQ dadosOSCQ) {

        atualizarCabecalho(dadosOSCQ);

        // Passing solicitations makes the first list fragment switch to its solicitations adapter.
        solicitacoesFragment.setSolicitacoesManutencaoCQS(dadosOSCQ.getSolicitacoes());

        this.contato = dadosOSCQ.getDadosOS().getContato();

        manutencaoRespostaFragment.setContato(contato);

        obterCheckListRevisao();
        obterCheckListCortesia();

    }

    /**
     * Loads the order's CQ data for the current branch and nroOS. It opens no progress dialog
     * itself but dismisses the shared one when its stream completes.
     */
    public void obterDadosManutencaoCheckList(){

        compositeDisposable.add(controleQualidadeRepository.obterDadosManutencaoCheckList
                        (
                                new ParametrosCarregarDadosOSCQ(
                                        empresa,
                                        revenda,
                                        nroOS
                                )
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (dadosOSCQ)-> atualizarDados(dadosOSCQ),
                                (ex)-> {
                                    // The error callback receives any Throwable, while
                                    // ErrorHandler.handle takes an Exception, so other throwables
                                    // are wrapped first.
                                    if (ex instanceof Exception){
                                        ErrorHandler.handle(getFragmentManager(),(Exception)ex);
                                    }else{
                                        ErrorHandler.handle(getFragmentManager(),new Exception((Throwable)ex));
                                    }
                                },
                                ()-> DialogHelper.dismissProgressDialog(getFragmentManager())
                        )
        );
    }


    /**
     * Sends contato, so it only runs from atualizarDados once the order data is known; the
     * progress dialog is dismissed both when the list arrives and on completion.
     */
    private void obterCheckListRevisao() {

        compositeDisposable.add(controleQualidadeRepository.obterChecklistRevisao(empresa, revenda, contato, nroOS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (list) -> {
                            checklistRevisaoFragment.setItemChecklistCQS(list);
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        },
                        (ex) -> {
                            if (ex instanceof Exception){
                                ErrorHandler.handle(getFragmentManager(), (Exception) ex);
                            }else{
                                ErrorHandler.handle(getFragmentManager(), new Exception((Throwable)ex));
                            }
                        },
                        ()-> DialogHelper.dismissProgressDialog(getFragmentManager())
                )
        );
    }

    private void obterCheckListCortesia() {
        // Opens the shared progress dialog that this and the other requests dismiss on completion;
        // on error, these callbacks only run ErrorHandler.handle.
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");
        compositeDisposable.add(controleQualidadeRepository.obterChecklistCortesia(nroOS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (list)->{
                            checklistCortesiaFragment.setItemChecklistCQS(list);
                        },
                        (ex)-> {
                            if(ex instanceof Exception){
                                ErrorHandler.handle(getFragmentManager(), (Exception) ex);
                            }else{
                                ErrorHandler.handle(getFragmentManager(), new Exception((Throwable)ex));
                            }
                        },
                        ()-> DialogHelper.dismissProgressDialog(getFragmentManager())
                ));
    }


    /**
     * Builds and shows the history popup anew on each successful query: full-screen, with an
     * adapter over listaHistorico, and a close button that dismisses it.
     */
    private void buildPopupModelosVeiculoView() {
        View popupModelo = getLayoutInflater().inflate(R.layout.controle_qualidade_consulta_historico_popup, null);

        elv_cq_manut_consulta_historico = (ExpandableListView) popupModelo.findViewById(R.id.elv_cq_manut_consulta_historico);

        popUpConsultaHistorico = new PopupWindow(
                popupModelo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUpConsultaHistorico.setAnimationStyle(android.R.style.Animation_Dialog);

        popUpConsultaHistorico.showAtLocation(popupModelo, Gravity.CENTER, 0, 0);

        // listaHistorico must already hold the query result; ObterDadosHistorico assigns it before
        // calling this method.
        consultarHistoricoCQAdapter = new ConsultarHistoricoCQAdapter(this, listaHistorico);
        elv_cq_manut_consulta_historico.setAdapter(consultarHistoricoCQAdapter);

        bt_cq_manut_consulta_historico_fechar = (Button)popupModelo.findViewById(R.id.bt_cq_manut_consulta_historico_fechar);


        bt_cq_manut_consulta_historico_fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpConsultaHistorico.dismiss();
            }
        });
    }

    /**
     * Queries the CQ history for the current order and contact and opens the popup with the
     * result; contato is still null if the order data has not arrived yet.
     */
    private void ObterDadosHistorico() {
        // Reset to an empty list before the request; the success callback replaces it.
        listaHistorico = new ArrayList<>();
        ParametrosConsultarHistorico parametrosConsultarHistorico = new ParametrosConsultarHistorico(empresa, revenda, nroOS, contato);

        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");

        compositeDisposable.add(controleQualidadeRepository.consultarHistoricoCQ(parametrosConsultarHistorico)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (listaHistorico) -> {

                            // The lambda parameter shadows the field, so this. is needed to store
                            // the result before the popup reads it.
                            this.listaHistorico = listaHistorico;
                            buildPopupModelosVeiculoView();


                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        },
                        (ex) -> {
                            if (ex instanceof Exception) {
                                ErrorHandler.handle(getFragmentManager(), (Exception) ex);
                            } else {
                                ErrorHandler.handle(getFragmentManager(), new Exception((Throwable) ex));
                            }

                        },
                        ()-> DialogHelper.dismissProgressDialog(getFragmentManager())
                )

        );


    }

    /**
     * Needs the button found in SetupViewsCabecalho, which runs earlier in onCreate.
     */
    void setupListeners() {

        bt_cq_manut_consultahistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterDadosHistorico();
            }
        });
    }

}
