/*
 * Shows a paged list of used-vehicle evaluations for the online branch and opens the evaluation
 * screen for a tapped row. onCreate builds one shared search request from the stored login data,
 * and every later fetch reuses it with a new page interval. BuscarAvaliacoesTask posts that
 * request, and the reply's isIncluirPedidoMobile flag picks which of two adapters is filled; the
 * reply is appended when maisResultados is set. Rows in order state "P" are first posted through
 * ManterAvaliacaoTask and open only after a success reply, while other rows open at once. Requests
 * for iCarros brands, the Toyota factory check and order deletion run through PostTask, and their
 * replies all arrive in onTaskFinished, split by operation.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.renvitro.linx.dashboard.DashboardActivity;
import br.linx.dmscore.util.IOUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;
import linx.lib.model.Resposta;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;
import linx.lib.model.avaliacaoSeminovo.BuscarAvaliacaoSeminovoChamada;
import linx.lib.model.avaliacaoSeminovo.BuscarAvaliacaoSeminovoResposta;
import linx.lib.model.avaliacaoSeminovo.BuscarDadosIntegracaoICarrosChamada;
import linx.lib.model.avaliacaoSeminovo.BuscarDadosIntegracaoICarrosResposta;
import linx.lib.model.avaliacaoSeminovo.DadosIcarros;
import linx.lib.model.avaliacaoSeminovo.ExcluirPedidoAvaliacaoChamada;
import linx.lib.model.avaliacaoSeminovo.ManterAvaliacaoSeminovoChamada;
import linx.lib.model.avaliacaoSeminovo.ManterAvaliacaoSeminovoResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.HttpRequest;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own callback target twice. The vendor adapter reports edit, remove and
 * evaluate actions through OnManterPedidoAvaliacaoListener, and each PostTask reports its reply
 * through onTaskFinished.
 */
public class AvaliacaoSeminovoListaActivity extends Activity
        implements ListaAvaliacaoVendedorAdapter.OnManterPedidoAvaliacaoListener,
        OnPostTaskListener{

    /**
     * Holds the item waiting for deletion. It is set when the confirm dialog opens and read again
     * in onTaskFinished, because the delete reply does not say which item it was for.
     */
    private AvaliacaoSeminovo avaliacaoRemover;
    /**
     * This field and the next both hold this activity, so anonymous listeners and the dialog
     * handler can pass it to PostTask without qualifying this.
     */
    private OnPostTaskListener avaliacaoSeminovoListaListener;
    private Activity avaliacaoSeminovoListaActivity;

    /**
     * Declares a single accessor that returns the evaluations as a List of AvaliacaoSeminovo.
     */
    public interface AvaliacaoSeminovoListaListener {
        List<AvaliacaoSeminovo> getAvaliacoes();
    }

    private TextView tvTituloCodigo, tvTituloSolicitante, tvTituloPlaca,
            tvTituloModelo, tvTituloCor, tvTituloStatus, tvEspacoEditar, tvEspacoExcluir;
    private ListView lvAvaliacaoSeminovoLista;
    /**
     * Built once in onCreate with branch, user code and first interval. Later fetches replace only
     * its interval, so branch and user stay fixed while the activity lives.
     */
    private BuscarAvaliacaoSeminovoChamada buscarAvaliacaoChamada;
    private ManterAvaliacaoSeminovoChamada manterAvaliacaoChamada;
    /**
     * This list and the next are filled together in onTaskFinished. Index 0 of each is the
     * "Selecione" placeholder, and index i+1 holds the i-th brand and its name. Both stay null
     * until an iCarros reply succeeds.
     */
    private ArrayList<DadosIcarros> marcasIcarros;
    private ArrayList<String> marcasIcarrosLista;
    /**
     * The latest search reply. Its isIncluirPedidoMobile flag decides which adapter is on screen,
     * and ManterAvaliacaoTask and onCreateOptionsMenu read that flag again later.
     */
    private BuscarAvaliacaoSeminovoResposta buscarAvaliacaoResposta;
    private ManterAvaliacaoSeminovoResposta manterAvaliacaoResposta;
    /**
     * Each search reply creates or extends only the adapter its flag selects. The other adapter is
     * left as it was.
     */
    private ListaAvaliacaoAdapter listaAvaliacao;
    private ListaAvaliacaoVendedorAdapter listaAvaliacaoVendedor;
    private RespostaLogin respostaLogin;
    /**
     * Kept so that replies arriving after the menu was created can still hide the include-order
     * item.
     */
    private Menu myMenu;
    /**
     * The row tapped when ManterAvaliacaoTask started. The task's success path reads it later to
     * open that same evaluation.
     */
    private int posicaoClique;
    private MenuItem menuItem;
    private BravosMobileApp ldmApp;
    private FragmentManager fragManager;
    /**
     * Each field keeps the last PostTask of its kind. Replies come back through onTaskFinished,
     * not through these fields.
     */
    private PostTask verificaAvaliacaoToyota, buscarDadosIcarrosTask, excluirPedidoAvaliacaoTask;
    private static final String MSG_BUSCAR_DADOS_ICARROS = "Carregando Dados...";
    private static final String BANDEIRA_TOYOTA = "TOY";
    private String EXCLUIR_PEDIDO_AVALIACAO_MSG = "Excluindo pedido...";
    private String VERIFICAR_AVALIACAO_MSG = "Verificando avaliações...";

    /**
     * Lista controla paginação
     *
     */
    private final int quantidade = 20;
    /**
     * 1-based index of the first record to request. Each "more" tap adds 20, so pages start at 1,
     * 21, 41. Refresh and a server error in ManterAvaliacaoTask reset it to 1.
     */
    private int inicio = 1;
    /**
     * When true, the next search reply is added to the current adapter instead of replacing it. A
     * "more" tap sets it; refresh and the error path in ManterAvaliacaoTask clear it.
     */
    private boolean maisResultados = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ldmApp = (BravosMobileApp) getApplication();
        fragManager = getFragmentManager();
        avaliacaoSeminovoListaActivity = this;
        avaliacaoSeminovoListaListener = this;

        avaliacaoRemover = null;
        // setupView must run before any fetch starts, so the list view and header views exist when
        // a reply arrives.
        setupView();

        // The saved reply of the "efetuarLogin" operation supplies the user code, the iCarros
        // setting and the default branch used across this screen.
        final ValidadeOperacao operacaoLogin = this.ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");

        try {
            this.respostaLogin = new RespostaLogin(operacaoLogin.getDados());
            this.buscarAvaliacaoChamada = new BuscarAvaliacaoSeminovoChamada();
            // Uses the branch that is currently online, so every page on this screen is fetched
            // for that branch.
            this.buscarAvaliacaoChamada.setFilial(getFilial());

            // First page: records starting at 1, 20 at a time, both sent as strings.
            IntervaloResultado intervalo = new IntervaloResultado();
            intervalo.setInicio(String.valueOf(inicio));
            intervalo.setQuantidade(String.valueOf(quantidade));
            this.buscarAvaliacaoChamada.setIntervaloResultado(intervalo);
            this.buscarAvaliacaoChamada.setCodigoUsuario(this.respostaLogin.getUsuario().getCodigoUsuario());

            // Runs asynchronously. The list appears only when BuscarAvaliacoesTask finishes, so
            // code after this line cannot rely on buscarAvaliacaoResposta being set.
            carregarListaAvaliacao();

            if (Boolean.valueOf(respostaLogin.isIntegraICarros()).booleanValue()) {
                // On a fresh instance the brand list is still null, so brands are fetched once per
                // creation whenever the login enables iCarros.
                if ((this.marcasIcarros == null) || (this.marcasIcarros.isEmpty())) {
                    try {
                        carregarMarcasICarros();
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                }
            }
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        } catch (Exception e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    /*
        Realiza a busca pelas marcas disponíveis no ICarros
         */
    public void carregarMarcasICarros() throws JSONException {
        // Asks for the brand table. The brand, model and year filters are sent empty or zero.
        BuscarDadosIntegracaoICarrosChamada chamada = new BuscarDadosIntegracaoICarrosChamada();
        chamada.setNomeTabela(BuscarDadosIntegracaoICarrosChamada.TABELA_MARCA);
        chamada.setIdMarca("");
        chamada.setIdModelo("");
        chamada.setAnoModelo(0);

        // The reply arrives in onTaskFinished under BUSCAR_CODIGO_ICARROS, where both brand lists
        // are rebuilt.
        this.buscarDadosIcarrosTask = new PostTask(this, avaliacaoSeminovoListaListener, chamada.toJsonObject().toString(), Service.Operation.BUSCAR_CODIGO_ICARROS, MSG_BUSCAR_DADOS_ICARROS);
        this.buscarDadosIcarrosTask.execute();
    }

    private void setupView() {
        setContentView(R.layout.avaliacao_seminovo_lista_activity);

        ActionBar actionBar = getActionBar();
        // onOptionsItemSelected routes the Up button to onBackPressed, which goes to the
        // dashboard.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Avaliação de Seminovo");

        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

        // The header title views are kept as fields because ajustarTitulosVendedor reweights them
        // after each vendor-mode load.
        this.lvAvaliacaoSeminovoLista = (ListView) findViewById(R.id.lvAvaliacaoSeminovoLista);
        tvTituloCodigo = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_codigo);
        tvTituloSolicitante = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_solicitante);
        tvTituloPlaca = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_placa);
        tvTituloModelo = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_modelo);
        tvTituloCor = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_cor);
        tvTituloStatus = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_status);
        tvEspacoEditar = (TextView) findViewById(R.id.tv_avaliacao_lista_espaco_editar);
        tvEspacoExcluir = (TextView) findViewById(R.id.tv_avaliacao_lista_espaco_excluir);
    }

    /**
     * Shows a page in the plain adapter. A first page creates a new ListaAvaliacaoAdapter, and a
     * later page is added to the existing one. The adapter is set on the list view on every load,
     * and setSelection then positions the list near the new rows.
     */
    private void loadListViewAvaliacoesSeminovo(ArrayList<AvaliacaoSeminovo> avaliacaoSeminovoList) throws Exception {
        int position = 0;

        if (this.maisResultados) {
            this.listaAvaliacao.addAvaliacoesSeminovos(avaliacaoSeminovoList);
            // Worked example: after the first "more" tap inicio is 21, so the list is placed at
            // row 21 - 9 = 12.
            position = this.inicio - 9;
        } else {
            this.listaAvaliacao = new ListaAvaliacaoAdapter(getApplicationContext(), avaliacaoSeminovoList);
        }

        // The server's total is passed to the adapter on appends as well as on fresh loads.
        this.listaAvaliacao.setTotalRegistros(this.buscarAvaliacaoResposta.getTotalRegistros());
        this.lvAvaliacaoSeminovoLista.setAdapter(this.listaAvaliacao);
        this.lvAvaliacaoSeminovoLista.setSelection(position);

        // The listener is replaced on each load. Its click reads the adapter field, so it acts on
        // whichever adapter is current.
        this.lvAvaliacaoSeminovoLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the "more" row advances inicio by one page and starts the fetch. The
                // new rows are added later, in this method, once the reply arrives.
                if (listaAvaliacao.isMaisResultados(position)) {
                    maisResultados = true;
                    inicio = inicio + 20;
                    adicionaAvaliacoesNaLista();
                    listaAvaliacao.notifyDataSetChanged();
                } else {
                    posicaoClique = position;

                    // Mode "I", the row's evaluation code, the row's branch with the online
                    // branch's flag, and the user code make up the request that
                    // ManterAvaliacaoTask posts.
                    manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();
                    manterAvaliacaoChamada.setModo("I");
                    manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(listaAvaliacao.getAvaliacoesSeminovos().get(position).getCodigoAvaliacaoSeminovo());

                    Filial filial = new Filial();
                    filial.setCodigoFilial(listaAvaliacao.getAvaliacoesSeminovos().get(position).getCodigoFilial());
                    filial.setBandeira(RENVITROMobile.FilialOnline.getBandeira());
                    manterAvaliacaoChamada.setFilial(filial);

                    manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());

                    // Rows in state "P" are posted to the server first and open the evaluation
                    // screen only after a success reply. Other rows open at once. getEstadoPedido
                    // must not return null here, or equals throws.
                    if (listaAvaliacao.getAvaliacoesSeminovos().get(position).getEstadoPedido().equals("P")) {
                        try {
                            new ManterAvaliacaoTask().execute(new String[]{manterAvaliacaoChamada.toJsonObject().toString()});
                        } catch (JSONException e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                    } else {
                        // The evaluation goes in the "avaliacao" extra. The brand lists are added
                        // only when iCarros is enabled, and they are still null if the brand reply
                        // has not arrived yet.
                        Intent tela = new Intent(getApplicationContext(), AvaliacaoSeminovoActivity.class);
                        tela.putExtra("avaliacao", listaAvaliacao.getAvaliacoesSeminovos().get(position));
                        if (Boolean.valueOf(respostaLogin.isIntegraICarros()).booleanValue()) {
                            tela.putParcelableArrayListExtra("marcasLista", marcasIcarros);
                            tela.putExtra("marcasIcarrosLista", marcasIcarrosLista);
                        }
                        startActivityForResult(tela, 0);
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadListViewAvaliacoesSeminovo, for the adapter that also reports edit, remove
     * and evaluate actions back to this activity. Afterwards the header columns are reweighted.
     */
    private void loadListViewAvaliacoesSeminovoVendedor(ArrayList<AvaliacaoSeminovo> avaliacaoSeminovoList) {
        int position = 0;

        if (this.maisResultados) {
            this.listaAvaliacaoVendedor.addAvaliacoesSeminovos(avaliacaoSeminovoList);
            position = this.inicio - 9;
        } else {
            // This activity is handed to the adapter along with the list. It implements the
            // adapter's OnManterPedidoAvaliacaoListener.
            this.listaAvaliacaoVendedor = new ListaAvaliacaoVendedorAdapter(getApplicationContext(), avaliacaoSeminovoList, this);
        }

        this.listaAvaliacaoVendedor.setTotalRegistros(this.buscarAvaliacaoResposta.getTotalRegistros());
        this.lvAvaliacaoSeminovoLista.setAdapter(this.listaAvaliacaoVendedor);
        this.lvAvaliacaoSeminovoLista.setSelection(position);

        // Same paging and open flow as the plain adapter's listener, but it reads
        // listaAvaliacaoVendedor instead.
        this.lvAvaliacaoSeminovoLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listaAvaliacaoVendedor.isMaisResultados(position)) {
                    maisResultados = true;
                    inicio = inicio + 20;
                    adicionaAvaliacoesNaLista();
                    listaAvaliacaoVendedor.notifyDataSetChanged();
                } else {
                    posicaoClique = position;
                    manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();
                    manterAvaliacaoChamada.setModo("I");
                    manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(position).getCodigoAvaliacaoSeminovo());

                    Filial filial = new Filial();
                    filial.setCodigoFilial(listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(position).getCodigoFilial());
                    filial.setBandeira(RENVITROMobile.FilialOnline.getBandeira());
                    manterAvaliacaoChamada.setFilial(filial);

                    manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());

                    if (listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(position).getEstadoPedido().equals("P")) {
                        try {
                            new ManterAvaliacaoTask().execute(new String[]{manterAvaliacaoChamada.toJsonObject().toString()});
                        } catch (JSONException e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                    } else {
                        Intent tela = new Intent(getApplicationContext(), AvaliacaoSeminovoActivity.class);
                        tela.putExtra("avaliacao", listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(position));
                        if (Boolean.valueOf(respostaLogin.isIntegraICarros()).booleanValue()) {
                            tela.putParcelableArrayListExtra("marcasLista", marcasIcarros);
                            tela.putExtra("marcasIcarrosLista", marcasIcarrosLista);
                        }
                        startActivityForResult(tela, 0);
                    }
                }
            }
        });

        // Runs on every load, including appends. Repeating it sets the same weights again.
        ajustarTitulosVendedor();
    }

    /**
     * Zero width plus a weight makes the headers share the row width by weight. The weights sum to
     * 100, so Modelo takes 30 percent and each action spacer takes 5 percent.
     */
    public void ajustarTitulosVendedor() {
        tvTituloCodigo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 10.0));
        tvTituloSolicitante.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 20.0));
        tvTituloPlaca.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 10.0));
        tvTituloModelo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 30.0));
        tvTituloCor.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 10.0));
        tvTituloStatus.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 10.0));
        tvEspacoEditar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 5.0));
        tvEspacoExcluir.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 5.0));
    }

    /**
     * Fetches the page at the current inicio, so callers must set inicio and maisResultados first.
     * The evaluations stored in the local database are deleted before each fetch.
     */
    protected void adicionaAvaliacoesNaLista() {
        try {
            ldmApp.getDatabaseManager().deleteAllAvaliacaoSemiNovo();

            // A new interval object replaces the old one on the shared request. Branch and user
            // code stay as set in onCreate.
            final IntervaloResultado intervalo = new IntervaloResultado();
            intervalo.setInicio(String.valueOf(inicio));
            intervalo.setQuantidade(String.valueOf(quantidade));
            buscarAvaliacaoChamada.setIntervaloResultado(intervalo);
            carregarListaAvaliacao();
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        } catch (Exception e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Posts the maintain request for a row in state "P" off the main thread. On a success reply it
     * opens the evaluation screen for the row stored in posicaoClique.
     */
    private class ManterAvaliacaoTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AvaliacaoSeminovoListaActivity.this);
            // The button and the cancel listener both call cancel(true). A cancelled AsyncTask
            // does not run onPostExecute, so no screen opens and nothing is reloaded.
            progressDialog.setButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                }
            });
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            progressDialog.setTitle("");
            progressDialog.setMessage("Iniciando avaliação...");
            // This later call overrides setCancelable(true) above, so the back key does not
            // dismiss the dialog. The user can stop the task only with Cancelar.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // An IOException is returned as its text. That text is not JSON, so parsing it in
                // onPostExecute throws a JSONException, which is what gets reported.
                String json = params[0];
                byte[] is = HttpRequest.post(getApplicationContext(), Service.Operation.MANTER_AVALIACAO_SEMINOVO, json);
                String response = IOUtilities.readString(is);

                return response;
            } catch (IOException e) {
                return e.toString();
            }
        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            // A null reply is reported as a generic ServiceException.
            if (result != null) {
                try {
                    manterAvaliacaoResposta = new ManterAvaliacaoSeminovoResposta(new JSONObject(result));

                    // Any nonzero erro code counts as a server refusal; only zero continues to
                    // open the screen.
                    if (manterAvaliacaoResposta.getResposta().getErro() != 0) {
                        ErrorHandler.handle(fragManager, new ServiceException(manterAvaliacaoResposta.getResposta()));
                        try {
                            // After a server error the list is fetched again from the first
                            // page, so the screen reflects the server's state.
                            maisResultados = false;
                            inicio = 1;
                            IntervaloResultado intervalo = new IntervaloResultado();
                            intervalo.setInicio(String.valueOf(inicio));
                            intervalo.setQuantidade(String.valueOf(quantidade));
                            buscarAvaliacaoChamada.setIntervaloResultado(intervalo);
                            carregarListaAvaliacao();
                        } catch (JSONException e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                    } else {
                        Intent tela = new Intent(getApplicationContext(), AvaliacaoSeminovoActivity.class);
                        // Must pick the same adapter that was on screen when posicaoClique was
                        // stored. The choice follows the same isIncluirPedidoMobile flag used to
                        // build the list. The iCarros extras go with either adapter.
                        if (buscarAvaliacaoResposta.isIncluirPedidoMobile()) {
                            tela.putExtra("avaliacao", listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicaoClique));
                        } else {
                            tela.putExtra("avaliacao", listaAvaliacao.getAvaliacoesSeminovos().get(posicaoClique));
                        }
                        if (Boolean.valueOf(respostaLogin.isIntegraICarros()).booleanValue()) {
                            tela.putParcelableArrayListExtra("marcasLista", marcasIcarros);
                            tela.putExtra("marcasIcarrosLista", marcasIcarrosLista);
                        }
                        startActivityForResult(tela, 0);
                    }
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                } catch (Exception e) {
                    ErrorHandler.handle(fragManager, e);
                }
            } else {
                ErrorHandler.handle(fragManager, new ServiceException());
            }
        }
    }

    /**
     * Serialises the shared request at call time, so the interval set just before this call is the
     * one sent.
     */
    private void carregarListaAvaliacao() throws JSONException {
        new BuscarAvaliacoesTask().execute(new String[]{buscarAvaliacaoChamada.toJsonObject().toString()});
    }

    /**
     * Posts the search request and, on a good reply, stores it in buscarAvaliacaoResposta. It then
     * loads the page into whichever adapter the reply's flag selects.
     */
    private class BuscarAvaliacoesTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AvaliacaoSeminovoListaActivity.this);
            progressDialog.setButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                }
            });
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            progressDialog.setTitle("");
            progressDialog.setMessage("Buscando avaliações...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String json = params[0];
                byte[] is = HttpRequest.post(getApplicationContext(), Service.Operation.BUSCAR_AVALIACAO_SEMINOVO, json);
                String response = IOUtilities.readString(is);

                return response;
            } catch (IOException e) {
                return e.toString();
            }
        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            if (result != null) {
                try {
                    buscarAvaliacaoResposta = new BuscarAvaliacaoSeminovoResposta(new JSONObject(result));

                    // On a server error, the list on screen is left as it was.
                    if (buscarAvaliacaoResposta.getResposta().getErro() != 0) {
                        ErrorHandler.handle(fragManager, new ServiceException(buscarAvaliacaoResposta.getResposta()));
                    } else {
                        // true uses listaAvaliacaoVendedor; false uses listaAvaliacao.
                        if (buscarAvaliacaoResposta.isIncluirPedidoMobile()) {
                            // The cast needs the reply's list to be an ArrayList. Any other List
                            // type throws ClassCastException, which the Exception handler below
                            // reports.
                            loadListViewAvaliacoesSeminovoVendedor((ArrayList<AvaliacaoSeminovo>) buscarAvaliacaoResposta.getAvaliacoesSeminovos());
                        } else {
                            loadListViewAvaliacoesSeminovo((ArrayList<AvaliacaoSeminovo>) buscarAvaliacaoResposta.getAvaliacoesSeminovos());
                            // Hides the include-order item when the menu was created before this
                            // reply. onCreateOptionsMenu covers the opposite order.
                            if ((myMenu != null) && (!buscarAvaliacaoResposta.isIncluirPedidoMobile())) {
                                myMenu.findItem(R.id.incluir_pedido_avaliacao_actbar).setVisible(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                } catch (Exception e) {
                    ErrorHandler.handle(fragManager, e);
                }
            } else {
                ErrorHandler.handle(fragManager, new ServiceException());
            }
        }
    }

    /**
     * Builds a Filial from the online branch's code and flag. It is used for the search request
     * and for delete requests.
     */
    private Filial getFilial() {
        Filial filial = new Filial();
        filial.setCodigoFilial(RENVITROMobile.FilialOnline.getCodigoFilial());
        filial.setBandeira(RENVITROMobile.FilialOnline.getBandeira());
        return filial;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        myMenu = menu;
        getMenuInflater().inflate(R.menu.action_bar_avaliacao_seminovo_lista_activity, menu);
        this.menuItem = menu.findItem(R.id.notificacoes_actbar);

        // For the Toyota flag, asks the server about the login's default branch, not the online
        // one. A true AvaliacaoFabrica reply hides the include-order item in onTaskFinished.
        if (RENVITROMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)) {
            Filial filial = new Filial();
            filial.setCodigoFilial(this.respostaLogin.getFilialPadrao().getCodigoFilial());
            try {
                verificaAvaliacaoToyota = new PostTask(avaliacaoSeminovoListaActivity, avaliacaoSeminovoListaListener, filial.toJsonString(), Service.Operation.VERIFICA_AVALIACAO_FABRICA_TOYOTA, VERIFICAR_AVALIACAO_MSG);
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            }
            verificaAvaliacaoToyota.execute();
        }

        //Esconde a opção de criar o pedido de avaliação conforme a resposta do servidor
        if ((this.buscarAvaliacaoResposta != null) && (!this.buscarAvaliacaoResposta.isIncluirPedidoMobile())) {
            this.myMenu.findItem(R.id.incluir_pedido_avaliacao_actbar).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Refreshes the notification badge on the stored menu item every time the menu is
            // prepared.
            NotificacaoController.carregarNotificacoes(this.ldmApp.getDatabaseManager(), this.menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.atualizar_actbar:
                try {
                    // Refresh returns to page 1 in replace mode, then goes through the same fetch
                    // path as paging.
                    maisResultados = false;
                    inicio = 1;
                    adicionaAvaliacoesNaLista();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ajuda_actbar:
                AlertDialog.Builder builder = new AlertDialog.Builder(AvaliacaoSeminovoListaActivity.this);
                builder.setTitle("Ajuda");
                builder.setMessage("Selecione uma avaliação na lista abaixo para ser " +
                        "realizada ou continuada.")
                        .setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
            case R.id.configuracoes_actbar:
                // Opens the configuration screen through ActionBarManager and records this class's
                // name as the caller.
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(this.ldmApp.getDatabaseManager(), this.menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                break;
            case R.id.incluir_pedido_avaliacao_actbar:
                // This case has no break. After starting the include screen it continues into
                // default, so the method returns the superclass result instead of true.
                Intent tela = new Intent(getApplicationContext(), PedidoAvaliacaoActivity.class);
                tela.putExtra("tipo", "I");
                startActivityForResult(tela, 0);
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, DashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onEditPedidoAvaliacao(AvaliacaoSeminovo item) {
        // Opens the order screen with the item as "pedidoAvaliacao". It does not wait for a
        // result.
        Intent intent = new Intent(this, PedidoAvaliacaoActivity.class);
        intent.putExtra("pedidoAvaliacao", item);
        startActivity(intent);
    }

    @Override
    public void onRemovePedidoAvaliacao(final AvaliacaoSeminovo item) {
        // Only the dialog's positive action builds and posts the delete request. The reply is
        // handled in onTaskFinished, which uses this stored item.
        avaliacaoRemover = item;
        DialogHelper.showConfirmDialog(getFragmentManager(),
                "Atenção!",
                "O pedido de avaliação " + item.getCodigoAvaliacaoSeminovo() + " será removido. " +
                "Continuar com a operação?",
                new BaseOnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExcluirPedidoAvaliacaoChamada chamada = new ExcluirPedidoAvaliacaoChamada();
                        // Integer.parseInt needs the code to be a decimal integer string. Anything
                        // else throws NumberFormatException inside the click handler.
                        chamada.setCodigoPedidoAvaliacao(Integer.parseInt(avaliacaoRemover.getCodigoAvaliacaoSeminovo()));
                        // The delete is sent for the online branch, not for the row's own branch.
                        chamada.setFilial(AvaliacaoSeminovoListaActivity.this.getFilial());

                        try {
                            excluirPedidoAvaliacaoTask = new PostTask(avaliacaoSeminovoListaActivity, avaliacaoSeminovoListaListener, chamada.toJsonString(), Service.Operation.EXCLUIR_PEDIDO_AVALIACAO, EXCLUIR_PEDIDO_AVALIACAO_MSG);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        excluirPedidoAvaliacaoTask.execute();
                    }
                },
                null);
    }

    @Override
    public void onDoAvaliacao(int posicaoClique) {
        if (listaAvaliacaoVendedor.isMaisResultados(posicaoClique)) {
            maisResultados = true;
            inicio = inicio + 20;
            adicionaAvaliacoesNaLista();
            listaAvaliacaoVendedor.notifyDataSetChanged();
        } else if (buscarAvaliacaoResposta.isUsuarioAvaliador()) {
            this.posicaoClique = posicaoClique;
            manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();
            manterAvaliacaoChamada.setModo("I");
            manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicaoClique).getCodigoAvaliacaoSeminovo());

            Filial filial = new Filial();
            filial.setCodigoFilial(listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicaoClique).getCodigoFilial());
            filial.setBandeira(RENVITROMobile.FilialOnline.getBandeira());
            manterAvaliacaoChamada.setFilial(filial);

            manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());

            if (listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicaoClique).getEstadoPedido().equals("P")) {
                try {
                    new ManterAvaliacaoTask().execute(new String[]{manterAvaliacaoChamada.toJsonObject().toString()});
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
            } else {
                Intent tela = new Intent(getApplicationContext(), AvaliacaoSeminovoActivity.class);
                tela.putExtra("avaliacao", listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicaoClique));
                if (respostaLogin.isIntegraICarros()) {
                    tela.putParcelableArrayListExtra("marcasLista", marcasIcarros);
                    tela.putExtra("marcasIcarrosLista", marcasIcarrosLista);
                }
                startActivityForResult(tela, 0);
            }
        }
    }

    @Override
    public void onTaskFinished(String json, Object aux, Service.Operation op, boolean success) {
        if (success) {
            if (json != null) {
                try {
                    // Every reply must carry a "Resposta" object. Without it a JSONException is
                    // reported and no case runs.
                    Resposta resposta = new Resposta(new JSONObject(json).getJSONObject("Resposta"));
                    switch (op) {
                        case VERIFICA_AVALIACAO_FABRICA_TOYOTA:
                            if (resposta.getErro() == 0) {
                                // myMenu is set by now, because this request starts only in
                                // onCreateOptionsMenu after the menu is stored.
                                // Boolean.parseBoolean returns true only for "true" in any letter
                                // case, so any other text leaves the item visible.
                                if (Boolean.parseBoolean(new JSONObject(json).getString("AvaliacaoFabrica"))) {
                                    myMenu.findItem(R.id.incluir_pedido_avaliacao_actbar).setVisible(false);
                                }
                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(resposta));
                            }
                            break;
                        case EXCLUIR_PEDIDO_AVALIACAO:
                            if (resposta.getErro() == 0) {
                                // Only when the item is found in the adapter's list are the
                                // adapter's total reduced by one and the toast shown. If the item
                                // is not found, nothing on screen changes.
                                if (listaAvaliacaoVendedor.getAvaliacoesSeminovos().remove(avaliacaoRemover)) {
                                    // Keeps the adapter's total in step with the removal; for
                                    // example, a total of 45 becomes 44.
                                    listaAvaliacaoVendedor.setTotalRegistros(listaAvaliacaoVendedor.getTotalRegistros() - 1);
                                    listaAvaliacaoVendedor.notifyDataSetChanged();
                                    Toast.makeText(avaliacaoSeminovoListaActivity, "A solicitação '" + avaliacaoRemover.getCodigoAvaliacaoSeminovo() + "' foi removida.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(resposta));
                            }
                            break;
                        case BUSCAR_CODIGO_ICARROS:
                            try {
                                final BuscarDadosIntegracaoICarrosResposta respostaICarros = new BuscarDadosIntegracaoICarrosResposta(new JSONObject(json));
                                if (respostaICarros.getResposta().isOk()) {
                                    // The lists are rebuilt from scratch only on success. On
                                    // failure, any earlier lists stay as they were.
                                    marcasIcarrosLista = new ArrayList<>();
                                    marcasIcarros = new ArrayList<>();

                                    // The placeholder goes first in both lists, so index i points
                                    // to the same brand in each.
                                    marcasIcarrosLista.add("Selecione");
                                    marcasIcarros.add(new DadosIcarros("", "Selecione"));
                                    for (DadosIcarros dados : respostaICarros.getCodigos()) {
                                        marcasIcarros.add(dados);
                                        marcasIcarrosLista.add(dados.getNome());
                                    }
                                } else {
                                    ErrorHandler.handle(fragManager, new ServiceException(respostaICarros.getResposta()));
                                }
                            } catch (JSONException e) {
                                ErrorHandler.handle(fragManager, e);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
            } else {
                // A successful task that returns no body is reported as a plain exception.
                ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
            }
        }
    }
}
