package br.renvitro.linx.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.api.model.checkin.AlertaCheckin;
import br.linx.dmscore.api.model.checkin.MobCheckinSolicitacoes;
import br.linx.dmscore.api.model.checkin.PecaSolicitada;
import br.linx.dmscore.api.model.checkin.ServicoSolicitado;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros;
import br.linx.dmscore.repository.CheckinRepository;

import com.google.android.youtube.player.YouTubeBaseActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import linx.lib.model.checkin.BuscarItemSolicitacaoChamada;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.ItemRegraCheckinItem;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoAssociada;
import linx.lib.model.checkin.TipoServico;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.DialogHelper;
import org.json.JSONException;

/**
 * Hosts the check-in fragments and answers their listener calls. It owns the check-in data they
 * read and change.
 */
public class CheckinActivity extends YouTubeBaseActivity implements OnPostTaskListener,
        ChecklistFragment.ChecklistListener, SolicitacoesFragment.SolicitacoesListener,
        ChecklistFragment.EvidenciasListener, ClienteFragment.ClienteListener, ResumoFragment.ResumoListener
        ,ManutencaoSolicitacaoActivity.ManutencaoListener{

    private TextView tvProprietario, tvVeiculo, tvPlacaCheckin, tvCodigoCheckin;
    private GeraNotaEntradaVeiculoParametros geraNotaEntradaVeiculoParametros;
    private Evidencia assinatura;
    private RespostaLogin respostaLogin;
    private Context context;
    private String chassiVeiculo;

    private FragmentManager fragManager;
    private Fragment fragmentChecklist;
    private Fragment fragmentSolicitacoes;
    private PostTask buscarPacotesTask;
    /**
     * Static, so it is shared across instances and outlives this activity. It is appended to by
     * alertaProspeccao.
     */
    public static List<Solicitacao> solicitacoes;

    private List<ItemChecklistApollo> itensChecklistApollo;
    private List<Evidencia> evidenciasChecklist;
    private List<ItemRegraCheckin> itensRegraCheckin;

    private Activity checkinActivity;
    private CheckinRepository checkinRepository;
    CompositeDisposable compositeDisposable;

    private Agenda agenda;
    private Date dataVenda, dataVendaAntiga;
    private Integer quilometragem, quilometragemAntiga;
    private List<TipoServico> tiposServicos;
    private List<CampoChaveString> tiposVia;
    private List<MotivoExclusao> sugestoesVw;

    /**
     * Cleared again in encerraGeraNotaEntradaVeiculo.
     */
    private boolean isExecutandoGeraNotaEntradaVeiculo = false;
    private File file;
    private boolean popupImprimir;
    private int impressoesPendentes = 0;
    /**
     * Static agenda code used in place of agenda for walk-in check-ins.
     */
    public static String codigoAgendaManter;

    private Checkin checkin;
    private Cliente cliente;
    private int codigoCheckin;
    private Double valorVeiculo = 0.0;
    private OnPostTaskListener listener;

    //lista
    private ListView lvSolicitacoes;
    private ListView lvServicos;
    private ListView lvPecas;
    //adapter
    private AlertaProspeccaoSolicitacoesAdapter alertaSolicitacaoAdapter;
    private AlertaProspeccaoServicoAdapter servicoAdapter;
    private AlertaProspeccaoPecaAdapter pecaAdapter;
    //button
    private Button btIncluiSolicitacoes;
    //alerta
    public static AlertaCheckin alertaCheckin = new AlertaCheckin();

    /**
     * Removes the evidence from its checklist item by item code and sequence. It also removes it
     * from the activity-level list, where only the sequence is compared. The checklist lists are
     * refreshed afterwards.
     */
    @Override
    public void removerEvidenciaChecklist(EvidenciaMultipart evidenciaMultipart) {

        for (ItemChecklistApollo item: itensChecklistApollo) {
            if (item.getCodigoItemChecklist() == evidenciaMultipart.getCodigoItemChecklist()) {
                for (int i = 0; i < item.getEvidencias().size(); i++) {
                    if (((Evidencia) item.getEvidencias().get(i)).getSequenciaEvidencia() == evidenciaMultipart.getSequenciaEvidencia()) {
                        item.getEvidencias().remove(i);
                    }
                }
            }
        }
        //REMOVE NA EVIDENCIA CHECKLIST ENVIADA A ACTIVITY
        for(int i=0 ;i<evidenciasChecklist.size();i++){
            if(evidenciasChecklist.get(i).getSequenciaEvidencia()==evidenciaMultipart.getSequenciaEvidencia()){
                evidenciasChecklist.remove(i);
            }
        }
        ((ChecklistFragment) fragmentChecklist).notifyAllListViews();
    }

    @Override
    public void notifySolicitacoes() {
        // The solicitations fragment may not exist yet, so the notice is skipped until it does.
        if (fragmentSolicitacoes != null)
            ((SolicitacoesFragment) fragmentSolicitacoes).notifyLista();
    }

    @Override
    public List<ItemRegraCheckin> getItensRegraCheckin() {

        return itensRegraCheckin;
    }

    // Retorna true quando falta algum dado do cabeçalho
    @Override
    public boolean atualizaDadosCabecalho(String nome, String modelo, String placa) {
        // An empty or null name keeps the text already shown. An empty model is cleared, and an
        // empty plate shows "S/P".
        if (nome != null && !nome.isEmpty())
            tvProprietario.setText(nome);

        else
            tvProprietario.setText(tvProprietario.getText().toString());

        if (modelo != null && !modelo.isEmpty())
            tvVeiculo.setText(modelo);

        else
            tvVeiculo.setText("");

        if (placa != null && !placa.isEmpty()) {

            String placaFormatada = formataPlaca(placa);

            tvPlacaCheckin.setText(placaFormatada);
        } else
            tvPlacaCheckin.setText("S/P");

        // In demo mode a code still at "0" is replaced with a random display value. Math.random()
        // * 999 lies in [0, 999), so adding 1 and truncating gives a whole number from 1 to 999.
        if (tvCodigoCheckin.getText().toString().equals("0")
                && PreferenceHelper.isViewDemo(context))
            tvCodigoCheckin.setText(""
                    + (int) ((Math.random() * 999) + 1));

        // The result is true if any of name, model or plate is null or empty. A missing name still
        // counts here, even though the text shown above keeps whatever name was already there.
        return (modelo == null || modelo.isEmpty())
                || (placa == null || placa.isEmpty())
                || (nome == null || nome.isEmpty());
    }


    /**
     * Seven-character plates get a hyphen after the third character, so "ABC1234" becomes
     * "ABC-1234". Other lengths are returned unchanged. placa must not be null.
     */
    public String formataPlaca(String placa){

        if (placa.length() == 7) {
            String parte = placa.substring(3);
            placa = placa.replace(parte, "");
            placa += "-" + parte;
        }

        return placa;
    }

    @Override
    public List<CampoChaveString> getListaVias() {
        return tiposVia;
    }

    @Override
    public String getCodigoUsuario() {
        return respostaLogin.getUsuario().getCodigoUsuario();
    }

    /**
     * Builds the package search request from the login, branch, vehicle and the current
     * solicitations, then runs it. The response goes to listener.
     */
    private void buscarPacotes() {
        String codigoModeloVeiculo = PreferenceHelper
                .getCodigoModeloVeiculo(context);
        BuscarItemSolicitacaoChamada chamada = new BuscarItemSolicitacaoChamada();
        chamada.setFilial(RENVITROMobile.getFilial());
        chamada.setDescricao("");
        chamada.setCodigoModeloVeiculo(codigoModeloVeiculo);
        chamada.setBuscaPpso(respostaLogin.getFilialPadrao().isPPSoHabilitado());
        chamada.setChassi(chassiVeiculo);
        // The user code must be numeric text, because parseInt throws NumberFormatException
        // otherwise.
        chamada.setCodigoUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
        if(PreferenceHelper.isViewDemo(getApplicationContext())){
            chamada.setDescricaoServico("");
        }
        else if(solicitacoes.size() == 0)
            chamada.setDescricaoServico("");
        else if(solicitacoes.size() > 1){
            chamada.setDescricaoServico(solicitacoes.get(solicitacoes.size() - 2).getDescricaoSolicitacao());
        }else{
            chamada.setDescricaoServico(solicitacoes.get(solicitacoes.size() - 1).getDescricaoSolicitacao());
        }
        chamada.setKilometragem(quilometragem);
        // Walk-in check-ins have no agenda object, so the code kept in the static
        // codigoAgendaManter is sent instead.
        if (isPassante()) {
            chamada.setCodigoAgenda(codigoAgendaManter);
        }
        else {
            chamada.setCodigoAgenda(agenda.getCodigoAgenda());
        }

        try {
            buscarPacotesTask = new PostTask(checkinActivity, listener, chamada.toJson().toString(),
                    Service.Operation.BUSCAR_PACOTES_CHECKIN, "Buscando pacotes...");
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        buscarPacotesTask.execute();
    }

    /**
     * Entry 0, "Selecione", stands for no choice. The real entries are the problems linked to the
     * evidence's checklist item through its category rule, and duplicates are kept.
     */
    @Override
    public List<CampoChave> getListaObservacoes(final Evidencia evidencia) {
        List<CampoChave> listaObservacoes = new ArrayList<>();
        listaObservacoes.add(new CampoChave(0, "Selecione"));
        for (ItemChecklistApollo item: itensChecklistApollo) {
            if (item.getCodigoItemChecklist() != evidencia.getCodigoChecklist())
                continue;

            for (ItemRegraCheckin categoria: itensRegraCheckin) {
                if (categoria.getCategoria() != item.getCodigoCategoria())
                    continue;

                for (ItemRegraCheckinItem atrelado: categoria.getItens()) {
                    if (atrelado.getCodigoItemChecklist() != item.getCodigoItemChecklist())
                        continue;

                    for (SolicitacaoAssociada solicitacao: atrelado.getSolicitacoesAssociadas()) {
                        listaObservacoes.add(new CampoChave(solicitacao.getCodigoProblema(), solicitacao.getDescricaoProblema()));
                    }
                }

            }
        }
        return listaObservacoes;
    }

    @Override
    public void setClienteCheckin(Cliente cliente) {
        checkin.setCliente(cliente);
    }

    @Override
    public void setAssinatura(Evidencia assinatura) {
        this.assinatura = assinatura;
    }

    @Override
    public List<TipoServico> getTiposServicos() {
        return tiposServicos;
    }

    @Override
    public void alertaProspeccao(boolean bool, int idItemCheckList) {
        //Array usado apenas por conta do alerta de prospecção, no momento que a pessoa clicar na lista
        final List<MobCheckinSolicitacoes> solicitacoesList = new ArrayList<>();
        Dialog alertaProspeccao = new Dialog(CheckinActivity.this);
        alertaProspeccao.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertaProspeccao.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertaProspeccao.setContentView(R.layout.alerta_prospeccao);

        // With bool true, the dialog lists the prospect solicitations tied to the tapped checklist
        // item. Otherwise it lists the general ones, with item id 0, whose status is not "P".
        // getStatus() must not be null on that path.
        if(bool){
            for(MobCheckinSolicitacoes solicitacoes : alertaCheckin.getListMobCheckinSolicitacoes()){
                if(solicitacoes.getIdItemCheck() == idItemCheckList){
                    solicitacoesList.add(solicitacoes);
                }
            }
        }else {
            for (MobCheckinSolicitacoes solicitacoes : alertaCheckin.getListMobCheckinSolicitacoes()) {
                if (!solicitacoes.getStatus().equals("P") && solicitacoes.getIdItemCheck() == 0) {
                    solicitacoesList.add(solicitacoes);
                }
            }
        }

        alertaSolicitacaoAdapter = new AlertaProspeccaoSolicitacoesAdapter(CheckinActivity.this,solicitacoesList);

        lvSolicitacoes = (ListView) alertaProspeccao.findViewById(R.id.lv_solicitacoes_prospect);
        lvServicos = (ListView) alertaProspeccao.findViewById(R.id.lv_servicos_prospect);
        lvPecas = (ListView) alertaProspeccao.findViewById(R.id.lv_pecas_prospect);
        btIncluiSolicitacoes = (Button) alertaProspeccao.findViewById(R.id.bt_inclui_solicitacoes);

        // The services and parts lists start empty. They fill only when a solicitation is tapped.
        lvPecas.setAdapter(null);
        lvServicos.setAdapter(null);
        lvSolicitacoes.setAdapter(null);

        lvSolicitacoes.setAdapter(alertaSolicitacaoAdapter);

        // position indexes solicitacoesList, the same list that backs alertaSolicitacaoAdapter, so
        // the two must stay the same list.
        lvSolicitacoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                servicoAdapter = new AlertaProspeccaoServicoAdapter(CheckinActivity.this, solicitacoesList.get(position).getListServicos());
                pecaAdapter = new AlertaProspeccaoPecaAdapter(CheckinActivity.this, solicitacoesList.get(position).getListPecas());

                lvServicos.setAdapter(servicoAdapter);
                lvPecas.setAdapter(pecaAdapter);
            }
        });

        // The button walks the whole alertaCheckin list, not only the subset shown in this dialog.
        // Every entry marked incluida and not yet adicionada becomes a Solicitacao, whichever
        // filter opened the dialog.
        btIncluiSolicitacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //insiro as solicitacoes que estão marcadas para inserir e add ao array de solicitações
                if(!(alertaCheckin.getListMobCheckinSolicitacoes().size() <= 0)){
                    for(MobCheckinSolicitacoes solicitacoes : alertaCheckin.getListMobCheckinSolicitacoes()){

                        if(solicitacoes.isIncluida() && !solicitacoes.isAdicionada()){

                            // a solicitação só será adicionada, se ela contiver a flag sem que o usuário tenha pressionado
                            // o botão novamente
                            solicitacoes.setStatus("A");

                            List<ItemSolicitacao> listItem = new ArrayList<>();

                            Solicitacao solicitacao = new Solicitacao();

                            solicitacao.setStatus(solicitacoes.getStatus());
                            solicitacao.setCodigoItemChecklist(solicitacoes.getIdItemCheck());
                            solicitacao.setCodigoSolicitacaoOrigem(solicitacoes.getNroSolicitacaoOrigem());
                            solicitacao.setCodigoTipoServico(solicitacoes.getTipoServico());
                            solicitacao.setDescricaoSolicitacao(solicitacoes.getDescricao());
                            solicitacao.setTipoClassificacao(solicitacoes.getIdVwbCorServico());
                            solicitacao.setEditavel(true);
                            solicitacao.setNroCheckinProspect(String.valueOf(solicitacoes.getNroCheckin()));
                            solicitacao.setNroSolicitacaoProspect(String.valueOf(solicitacoes.getNroSolicitacao()));

                            // Peças

                            for(PecaSolicitada pecaSolicitada: solicitacoes.getListPecas()){
                                ItemSolicitacao pecas = new ItemSolicitacao();

                                pecas.setCodigoItem(String.valueOf(pecaSolicitada.getItemEstoque()));
                                pecas.setCodigoPacote(String.valueOf(pecaSolicitada.getKit()));
                                // Prospect items are always sent with the public part flag as the
                                // text "false".
                                pecas.setCodigoPecaPublico("false");
                                pecas.setQuantidadeItem(String.valueOf(pecaSolicitada.getQuantidade()));
                                pecas.setTipoItem("PCA");
                                pecas.setNroLancamento(pecaSolicitada.getNroLancamento());
                                pecas.setValorUnitario(String.valueOf(pecaSolicitada.getValorUnitario()));
                                // The total is stored as the text of quantity times unit price,
                                // for example 2 at 15.5 gives "31.0".
                                pecas.setTotalItem(String.valueOf(pecaSolicitada.getQuantidade() * pecaSolicitada.getValorUnitario()));


                                listItem.add(pecas);
                            }

                            // Serviços

                            for(ServicoSolicitado servicoSolicitado : solicitacoes.getListServicos()){
                                ItemSolicitacao servicos = new ItemSolicitacao();

                                servicos.setCodigoItem(String.valueOf(servicoSolicitado.getCodServico()));
                                servicos.setCodigoPacote(String.valueOf(servicoSolicitado.getKit()));
                                servicos.setCodigoPecaPublico("false");
                                servicos.setQuantidadeItem(String.valueOf(servicoSolicitado.getQuantidade()));
                                servicos.setTipoItem("SRV");
                                servicos.setNroLancamento(servicoSolicitado.getNroLancamento());
                                servicos.setValorUnitario(String.valueOf(servicoSolicitado.getValorUnitario()));
                                servicos.setTotalItem(String.valueOf(servicoSolicitado.getQuantidade() * servicoSolicitado.getValorUnitario()));


                                listItem.add(servicos);
                            }

                            solicitacao.setItensSolicitacao(listItem);

                            // The new Solicitacao goes into the static list shared with the rest
                            // of the check-in screens. It only appears in the solicitations
                            // fragment after that fragment is notified.
                            CheckinActivity.solicitacoes.add(solicitacao);

                            // marcada como adicionada para não ser incluída de novo se o botão for pressionado outra vez
                            solicitacoes.setAdicionada(true);
                        }

                    }
                }

                // The dialog closes whether or not anything was added.
                alertaProspeccao.dismiss();
            }
        });
        alertaProspeccao.show();
    }

    /**
     * The alert is fetched only outside demo mode and once a client is set. With no client outside
     * demo mode, the previous static alertaCheckin is kept.
     */
    @Override
    public void getAlertaProspeccao() {

        if(!PreferenceHelper.isViewDemo(getApplicationContext()) && cliente != null) {
            compositeDisposable.add(checkinRepository.obterAlertaCheckin(RENVITROMobile.getFilial().getCodigoEmpresa(), RENVITROMobile.getFilial().getCodigoRevenda()
                    , cliente.getCodigoCliente(), codigoCheckin).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(a -> {
                        alertaCheckin = a;

                        // The alert flag follows whether the response carries a MobCheckin.
                        if (a.getMobCheckin() != null)
                            alertaCheckin.setAlerta(true);
                        else
                            alertaCheckin.setAlerta(false);

                    }, e -> {

                        // ErrorHandler takes an Exception, so any other Throwable is wrapped
                        // first.
                        if (e instanceof Exception)
                            ErrorHandler.handle(getFragmentManager(), (Exception) e);

                        else
                            ErrorHandler.handle(getFragmentManager(), new Exception(e));

                    }, () -> {
                        // The progress dialog is dismissed only on completion, not on error.
                        DialogHelper.dismissProgressDialog(getFragmentManager());
                    }));
        }else if(PreferenceHelper.isViewDemo(getApplicationContext())){
            // Demo mode gets an empty alert with a non-null list, so the loops in alertaProspeccao
            // can iterate it.
            alertaCheckin = new AlertaCheckin();
            alertaCheckin.setListMobCheckinSolicitacoes(new ArrayList<>());
        }
    }


    @Override
    public void setQuilometragem(Integer quilometragem) {
        this.quilometragem = quilometragem;
    }

    @Override
    public void setQuilometragemAntiga(Integer quilometragemAntiga) {

        this.quilometragemAntiga = quilometragemAntiga;
    }

    @Override
    public List<MotivoExclusao> getSugestoesVw() {
        return sugestoesVw;
    }

    @Override
    public Date getDataVenda() {
        return this.dataVenda;
    }

    @Override
    public void setDataVenda(Date data) {
        this.dataVenda = data;
    }


    @Override
    public Date getDataVendaAntigo() {
        return this.dataVendaAntiga;
    }


    @Override
    public void setDataVendaAntigo(Date data) {
        this.dataVendaAntiga = data;
    }

    /**
     * A JSONException while building the request is shown through ErrorHandler instead of being
     * thrown.
     */
    @Override
    public void callManterCheckin(String operation){

        try {
            manterCheckin(operation);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    //--------------------------------------- onValorVeiculoChanged FUNCAO
    @Override
    public void onValorVeiculoChanged(Double valor) {
        valorVeiculo = valor;
    }

    public void setValorVeiculo(double valor){

        valorVeiculo = valor;

    }

    @Override
    public Double getValorVeiculo() {
        return valorVeiculo;
    }

    /**
     * Each answer stores its flag and then reruns note generation with the updated parameters.
     */
    private void setGerarNF(boolean value){
        geraNotaEntradaVeiculoParametros.setGerarNF(value);
        geraNotaEntradaVeiculo();
    }

    private void setDigitarNFDescricaoLivre(boolean value){
        geraNotaEntradaVeiculoParametros.setDigitarNFDescricaoLivre(value);
        geraNotaEntradaVeiculo();
    }

    /**
     * Clears the running flag, then prints the PDF named "pdf_" plus the check-in code when the
     * print popup is on. The activity stays open only while the popup is on and prints are
     * pending. For example, popupImprimir true with impressoesPendentes 1 does not finish.
     */
    final void encerraGeraNotaEntradaVeiculo(){
        isExecutandoGeraNotaEntradaVeiculo = false;

        if(popupImprimir)
            imprimir(file, "pdf_" + checkin.getCodigoCheckin());

        if (impressoesPendentes <= 0 || !popupImprimir)
            this.finish();
    }

}
