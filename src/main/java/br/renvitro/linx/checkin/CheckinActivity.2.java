package br.renvitro.linx.checkin;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.model.oficina.CategoriaOS;
import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.util.DMSErrorHandler;

import com.google.android.youtube.player.YouTubeBaseActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import linx.lib.BravosMobileApp;
import linx.lib.model.ParteVeiculo;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.Visao;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.CarregarCheckinChamada;
import linx.lib.model.checkin.ImagemSketch;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoPreDeterminada;
import linx.lib.model.checkin.TipoServico;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.ActionBarManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telnet.TelnetConnection;

public class CheckinActivity extends YouTubeBaseActivity implements OnPostTaskListener, ChecklistFragment.ChecklistListener, SolicitacoesFragment.SolicitacoesListener, ChecklistFragment.EvidenciasListener, ClienteFragment.ClienteListener, ResumoFragment.ResumoListener, ManutencaoSolicitacaoActivity.ManutencaoListener {
    /**
     * Codigo da agenda a ser manipulada
     */
    public static String codigoAgendaManter;
    /**
     * Static, so the list is shared by all instances and outlives this activity.
     */
    public static List<Solicitacao> solicitacoes;
    private List<SolicitacaoPreDeterminada> solicitacoesPreDeterminadas;
    private Agenda agenda;
    /**
     * Booleano referentes ao estado edição ou visualizacao de um checkin. (true se estiver em modo edicao (check out))
     */
    private boolean isCheckout;
    private boolean checkinNovo;
    private OnPostTaskListener listener;
    private PostTask carregarCheckinTask;

    private int codigoCheckin;
    private Consultor consultor;
    private MenuItem menuItem;
    private List<ItemChecklistApollo> itensChecklistApollo;
    private List<ItemChecklistCategoria> itensChecklistCategorias;
    private List<TipoServico> tiposServicos;
    private List<CampoChaveString> listaCores, listaTiposCombustivel, tiposVia;
    private List<CampoChave> tiposClassificacaoSolicitacao;
    private List<MotivoExclusao> motivosExclusao, sugestoesVw;
    private List<ImagemSketch> imagensSketch;
    private List<TipoVeiculo> tiposVeiculos;
    private RespostaLogin respostaLogin;
    /** Objeto que controla o fluxo de rede com o servidor */
    private TelnetConnection telnet;
    private BravosMobileApp ldmApp;

    private Activity checkinActivity;

    private Context context;

    CompositeDisposable compositeDisposable;

    private FragmentManager fragManager;

    private List<CategoriaOS> categoriaOSList;
    private List<String> listCategoria;

    private CheckinRepository checkinRepository;

    private OutputStream os;
    private String veiculo;

    /**
     * Parses the cached response from PreferenceHelper into the lists the fragments use. The three
     * fixed vehicle types for signature, checklist and photos are always added first and in this
     * order, before any server data is read. Only JSONException is handled here; other exceptions
     * reach the caller.
     */
    private void carregarDadosCamposCheckin() throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(PreferenceHelper.getCarregarCamposCheckinResponse(context));

            /* carregando item checklist de fazendo assinatura no sketch */
            List<ParteVeiculo> listaParteVeiculo = new ArrayList<>();
            List<Visao> listaVisaoVeiculo = new ArrayList<>();
            tiposVeiculos = new ArrayList<>();
            listaParteVeiculo.add(new ParteVeiculo(182, "Assinatura"));
            listaVisaoVeiculo.add(new Visao("", "", listaParteVeiculo));
            TipoVeiculo tipoVeiculo = new TipoVeiculo(9, "Assinatura", listaVisaoVeiculo);
            tiposVeiculos.add(tipoVeiculo);

            /* carregando item checklist */
            listaParteVeiculo = new ArrayList<>();
            listaVisaoVeiculo = new ArrayList<>();
            listaParteVeiculo.add(new ParteVeiculo(183, "Checklist"));
            listaVisaoVeiculo.add(new Visao("", "Checklist", listaParteVeiculo));
            tipoVeiculo = new TipoVeiculo(10, "Checklist", listaVisaoVeiculo);
            tiposVeiculos.add(tipoVeiculo);

            /* carregando item checklist de fotos do veiculo */
            listaParteVeiculo = new ArrayList<>();
            listaVisaoVeiculo = new ArrayList<>();
            listaParteVeiculo.add(new ParteVeiculo(184, "Fotos do Ve\u00edculo"));
            listaVisaoVeiculo.add(new Visao("", "Fotos do Ve\u00edculo", listaParteVeiculo));
            tipoVeiculo = new TipoVeiculo(11, "Fotos do Ve\u00edculo", listaVisaoVeiculo);
            tiposVeiculos.add(tipoVeiculo);

            // In checkout mode the categories come from buscarChecklistCheckout instead of the
            // cached response, and the JSON array is not read at all.
            if(isCheckout) {
                buscarChecklistCheckout();
            } else {
                JSONArray itensChecklistArray = jsonObject.optJSONArray("ItensChecklistCategorias");
                if (itensChecklistArray != null) {
                    itensChecklistCategorias = new ArrayList<>();
                    int tamItensChecklists = itensChecklistArray.length();
                    for (int i = 0; i < tamItensChecklists; i++) {
                        JSONObject jsonObjectItemChecklist = itensChecklistArray.getJSONObject(i);
                        itensChecklistCategorias.add(new ItemChecklistCategoria(jsonObjectItemChecklist));
                    }
                }
            }

            // The sketch images are rebuilt from scratch, one per checklist category, so this
            // relies on itensChecklistCategorias having been filled by one of the branches above.
            // In demo mode the existing images are kept as they are.
            if(!PreferenceHelper.isViewDemo(context)) {
                imagensSketch.clear();
                for (int i = 0; i < itensChecklistCategorias.size(); i++) {
                    ItemChecklistCategoria itemChecklistCategoria = itensChecklistCategorias.get(i);
                    imagensSketch.add(new ImagemSketch(itemChecklistCategoria.getCodigoCategoria(), itemChecklistCategoria.getUrlImagem(), itemChecklistCategoria.getDescricaoCategoria(), false));
                }
            }

            // monta a lista de itens do checklist, cada categoria precedida por um item de titulo
            itensChecklistApollo = new ArrayList<>();
            ItemChecklistApollo itemChecklistApollo;
            for(ItemChecklistCategoria itemChecklistCategoria : itensChecklistCategorias) {
                itemChecklistApollo = new ItemChecklistApollo();
                itemChecklistApollo.setTituloCategoria(itemChecklistCategoria.getDescricaoCategoria());
                itensChecklistApollo.add(itemChecklistApollo);
                for (ItemChecklistApollo checklistApollo : itemChecklistCategoria.getItens()) {
                    checklistApollo.setCodigoCategoria(itemChecklistCategoria.getCodigoCategoria());
                    itensChecklistApollo.add(checklistApollo);
                }
            }

            JSONArray tipoServicoArray = jsonObject.optJSONArray("TiposServicos");
            if (tipoServicoArray != null) {
                tiposServicos = new ArrayList<>();
                int tamListaTipoServicos = tipoServicoArray.length();
                for (int i = 0; i < tamListaTipoServicos; i++) {
                    JSONObject jsonServico = tipoServicoArray.getJSONObject(i);

                    tiposServicos.add(new TipoServico(jsonServico));
                }
            }

            JSONArray tipoCombustivel = jsonObject.optJSONArray("TiposCombustivel");
            if (tipoCombustivel != null) {
                listaTiposCombustivel = new ArrayList<>();
                int t = tipoCombustivel.length();
                for (int i = 0; i < t; i++) {
                    JSONObject jsonTipoCombustivel = tipoCombustivel.getJSONObject(i);

                    listaTiposCombustivel.add(new CampoChaveString(jsonTipoCombustivel));
                }
            }

            JSONArray jsonArrayCores = jsonObject.optJSONArray("Cores");
            if (jsonArrayCores != null) {
                listaCores = new ArrayList<>();
                int tc = jsonArrayCores.length();
                for (int i = 0; i < tc; i++) {
                    JSONObject jsonCores = jsonArrayCores.getJSONObject(i);

                    listaCores.add(new CampoChaveString(jsonCores));
                }
            }

            //carregando lista de solicitacoes classificadas ========================================================
            JSONArray classificacoes = jsonObject.optJSONArray("TiposClassificacaoSolicitacao");
            if (classificacoes != null) {
                tiposClassificacaoSolicitacao = new ArrayList<CampoChave>();
                int s = classificacoes.length();
                for (int i = 0; i < s; i++) {
                    JSONObject jsonSolicitacaoUsada = classificacoes.getJSONObject(i);
                    tiposClassificacaoSolicitacao.add(new CampoChave(jsonSolicitacaoUsada));
                }
            }

            //carregando lista de tipos de via
            JSONArray jsonArrayVias = jsonObject.optJSONArray("TiposVia");
            if (jsonArrayVias != null) {
                tiposVia = new ArrayList<CampoChaveString>();
                int v = jsonArrayVias.length();
                for (int i = 0; i < v; i++) {
                    JSONObject jsonTipoVia = jsonArrayVias.getJSONObject(i);

                    tiposVia.add(new CampoChaveString(jsonTipoVia));
                }
            }

            //carregando lista de solicitacoes padroes ==============================================================
            JSONArray solicitacoesPadrao = jsonObject.optJSONArray("SolicitacoesPreDeterminadas");
            if (solicitacoesPadrao != null) {
                solicitacoesPreDeterminadas = new ArrayList<SolicitacaoPreDeterminada>();
                int t = solicitacoesPadrao.length();
                for (int i = 0; i < t; i++) {
                    JSONObject jsonSolicitacaoPadrao = solicitacoesPadrao.getJSONObject(i);

                    SolicitacaoPreDeterminada solicitacaoPreDeterminada = new SolicitacaoPreDeterminada(jsonSolicitacaoPadrao);
                    solicitacoesPreDeterminadas.add(solicitacaoPreDeterminada);
                }
            }

            JSONArray motivos = jsonObject.optJSONArray("MotivosExclusaoSolicitacao");
            if (motivos != null) {
                motivosExclusao = new ArrayList<MotivoExclusao>();
                int t = motivos.length();
                for (int i = 0; i < t; i++) {
                    JSONObject jsonMotivoExclusao = motivos.getJSONObject(i);

                    MotivoExclusao motivo = new MotivoExclusao(jsonMotivoExclusao);

                    motivosExclusao.add(motivo);
                }
            }

            // The first exclusion reason is preselected so a removal always has a reason chosen by
            // default.
            if (motivosExclusao != null && !motivosExclusao.isEmpty()) {
                motivosExclusao.get(0).setChecked(true); //sempre mantem a primeira opcao selecionada
            }

            // Each suggestion carries only an upper-cased description. The OUTRO entry is always
            // appended last, so it is present even when the server sends no suggestions.
            JSONArray motivosSugestao = jsonObject.optJSONArray("MotivosSugestaoVW");
            sugestoesVw = new ArrayList<MotivoExclusao>();
            int s = motivosSugestao.length();
            for (int i = 0; i < s; i++) {
                MotivoExclusao m = new MotivoExclusao("", motivosSugestao.getString(i).toUpperCase(), "");
                sugestoesVw.add(m);
            }

            sugestoesVw.add(new MotivoExclusao("", "OUTRO", "Motivo não listado."));

            // remove das sugestoes os motivos que ja existem na lista de exclusao
            for (MotivoExclusao motivoExclusao : motivosExclusao) {
                for(int i = 0; i < sugestoesVw.size(); i++) {
                    if (motivoExclusao.getDescricao().toUpperCase().trim().equals(sugestoesVw.get(i).getDescricao().trim())) {
                        sugestoesVw.remove(i);
                    }
                }
            }
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Sends the service type code of every entry in the static solicitacoes list, which must
     * already be filled. Company, dealer and agenda codes are parsed with Integer.parseInt, so
     * non-numeric values throw NumberFormatException before the request starts.
     */
    private void carregaListaCategoria() {
        final List<String> listaCodigo = new ArrayList<>();
        for(Solicitacao solicitacao : solicitacoes) {
           listaCodigo.add(solicitacao.getCodigoTipoServico());
        }

        ListaCategoriaOSParametros listaCategoriaParam = null;
        if(!PreferenceHelper.isViewDemo(getApplicationContext())) {
            listaCategoriaParam = new ListaCategoriaOSParametros(Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
                    Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()),
                    Integer.parseInt(codigoAgendaManter),
                    getCodigoCheckin(),
                    listaCodigo);
        } else {
            // Demo mode sends agenda 0 instead of parsing codigoAgendaManter.
            listaCategoriaParam = new ListaCategoriaOSParametros(Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
                    Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()),
                    0,
                    getCodigoCheckin(),
                    listaCodigo);
        }

        // The request runs on the IO scheduler and the result is handled on the main thread, where
        // the Toast and list updates must happen. Adding it to compositeDisposable lets it be
        // disposed together with the other subscriptions.
        compositeDisposable.add(checkinRepository.carregarListaCategoriaOS(listaCategoriaParam).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    categoriaOSList = new ArrayList<>();
                    listCategoria = new ArrayList<>();
                    for(CategoriaOS os : result.getListaCategoriaOS()) {
                        categoriaOSList.add(os);
                    }
                    if(!PreferenceHelper.isViewDemo(getApplicationContext())) {
                        for(CategoriaOS os :  categoriaOSList) {
                            listCategoria.add(os.getDesCategoria());
                        }
                    } else {
                        // In demo mode the categories come from a single string resource, which
                        // gives a one-element list.
                        listCategoria.addAll(Arrays.asList(context.getResources().getString(R.string.listaCategoriaOS)));
                    }
                    // An empty category list is reported to the user but not treated as an error.
                    if(listCategoria == null || listCategoria.isEmpty()) {
                        Toast.makeText(this, "Não foi possivel carregar a lista de categorias de OS", Toast.LENGTH_LONG).show();
                    }
                }, error -> {
                    ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(error));
                }));
    }

    /**
     * Metodo para pegar o objeto da agenda passado para esta activity
     */
    private void carregarDadosAgenda() {
        // pegar dados recebidos pela intent
        Bundle b = getIntent().getExtras();
        if (b != null) {
            agenda = b.getParcelable("agenda");
            consultor = b.getParcelable("consultor");
            // When the intent has no codigo_checkin, a passante starts at 0 and an agenda falls
            // back to its own checkin code. A value of 0 is what marks the checkin as new.
            codigoCheckin = b.getInt("codigo_checkin", isPassante() ? 0 : agenda.getCodigoCheckin());
            checkinNovo = codigoCheckin == 0;
            // If the extra is absent, the activity opens in edit (checkin) mode rather than
            // checkout.
            isCheckout = b.getBoolean("is_checkout");
        }
    }

    private void carregarCheckin() {
        CarregarCheckinChamada carregarCheckinChamada = new CarregarCheckinChamada();
        // A passante has no agenda, so the request carries a null agenda code.
        carregarCheckinChamada.setCodigoAgenda(isPassante() ? null : agenda.getCodigoAgenda());
        carregarCheckinChamada.setCodigoCheckin(codigoCheckin);
        carregarCheckinChamada.setFilial(respostaLogin.getFilialPadrao());
        try {
            // testar conexão telnet
            if(PreferenceHelper.isViewDemo(context) || telnet.connectionTest(PreferenceHelper.getHost(this), Integer.parseInt(PreferenceHelper.getNetPort(this)))) {
                // The result arrives through listener as the CARREGAR_CHECKIN operation.
                carregarCheckinTask = new PostTask(checkinActivity, listener, carregarCheckinChamada.toJson().toString(), Service.Operation.CARREGAR_CHECKIN, "Carregando checkin...");
                carregarCheckinTask.execute();
            }
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void armazenarDadosModeloVeiculo() {
        if(agenda != null) {
            // The vehicle model code is stored for other screens. It becomes an empty string when
            // there is no agenda.
            PreferenceHelper.setCodigoModeloVeiculo(getApplicationContext(), agenda.getCodigoModeloVeiculo());

        } else {
            PreferenceHelper.setCodigoModeloVeiculo(getApplicationContext(),"");
        }

        // The model description is always reset, so a value from a previous checkin is never
        // reused.
        PreferenceHelper.setDescricaoModeloVeiculo(getApplicationContext(), "");
    }

    /**
     * Inicia um checkin novo ou carrega os dados de um checkin ja existente
     */
    private void gerenciarServicosCheckin() {
        // A checkin with an agenda is created on the server with manterCheckin("I"), while a
        // passante checkin is only prepared locally. Tabs are built here only for a passante.
        if(codigoCheckin == 0) { //se eh um checkin novo
            if(agenda != null && !agenda.getCodigoAgenda().isEmpty()){
                PreferenceHelper.setExcluirCheckin(this, false);
                try {
                    manterCheckin("I");
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
            }else{
                prepareCheckinPassanteForSending();
            }

            fillHeader();

            //se o cliente for passante, montar as abas
            if(isPassante()) {
                buildTabs();
            }
        } else { //se eh um checkin ja iniciado, carregar seus dados
            // The deletion flag is cleared before loading so an earlier back-press on this checkin
            // does not remove it.
            PreferenceHelper.setExcluirCheckin(this, false);
            carregarCheckin();
        }
    }

    @Override
    public void onBackPressed() {
        // setCancelable(false) means the dialog closes only through Sim or Não.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(isPassante()) {
            builder.setTitle("Voltar para a tela dos Passantes");
            builder.setMessage("Todas as informa\u00e7\u00f5es n\u00e3o enviadas ser\u00e3o perdidas! Tem certeza que deseja voltar para os Passantes?").setCancelable(false);
        } else {
            builder.setTitle("Voltar para tela do Quadro de Agendamentos");
            builder.setMessage("Todas as informa\u00e7\u00f5es n\u00e3o enviadas ser\u00e3o perdidas! Tem certeza que deseja voltar para o Quadro de Agendamentos?").setCancelable(false);
        }

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming back on a passante checkin that already has a code flags it for
                // deletion. A new passante checkin (code 0) has nothing on the server to remove.
                if(isPassante() && codigoCheckin != 0) {
                    PreferenceHelper.setExcluirCheckin(checkinActivity, true);
                }
                finish();
            }
        });

        builder.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    @Override
    public boolean isPassante() {
        // A checkin counts as passante when there is no agenda or its agenda code is empty.
        return agenda == null || agenda.getCodigoAgenda().equals("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_checkin_activity, menu);
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Notifications are reloaded every time the menu is prepared. Returning true keeps the
            // menu shown.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button goes through the same loss-of-data confirmation as the back key.
                onBackPressed();
                return true;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Navegue entre as abas [Solicita\u00e7\u00f5es, CheckList, Evid\u00eancias e Resumo] que est\u00e3o na parte superior da tela. Preencha os campos necess\u00e1rios e tire fotos das evid\u00eancias.");
                return true;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), checkinActivity, false);
                // Records this class as the caller so ConfiguracaoActivity knows where it was
                // opened from.
                ConfiguracaoActivity.setChamador(getClass().getName());
                return true;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), checkinActivity);
                return true;
            case R.id.youtube_actbar:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=w0tS3vWey5E&index=1&list=PLxzoU_Ud-MeI4qI4tNVSW_Z7d0sPWadjP")));
                return true;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
