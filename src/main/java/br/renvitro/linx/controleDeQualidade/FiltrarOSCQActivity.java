/*
 * Shows a screen for filtering quality-control service orders by customer name, order code, plate,
 * chassis and two flags, and lists the matches through ConsultarOsCQAdapter. onCreate builds the
 * views, then the adapter, then the listeners, and setupView also creates a default request with
 * both flags false. The search button copies the form into a new ObterListaOSCQChamada, which is
 * kept in a field so onResume can repeat the most recent search. Outside demo mode, buscarListaOS
 * posts that request as JSON and fills the adapter from the reply; in demo mode the list comes
 * from a bundled string resource.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import linx.lib.BravosMobileApp;
import linx.lib.model.controleDeQualidade.ObterListaOSCQChamada;
import linx.lib.model.controleDeQualidade.ObterListaOSCQResposta;
import linx.lib.model.controleDeQualidade.OrdemServicoCQ;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PlacaTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.csharp.HttpRequestC;
import linx.lib.util.csharp.HttpRequestEventResponse;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;

public class FiltrarOSCQActivity extends Activity {

    private BravosMobileApp ldmApp;
    private FragmentManager fragManager;
    /**
     * Same object as this; kept so the anonymous listeners and callbacks can use the activity as a
     * Context.
     */
    private Activity filtroOsCQActivity;

    private EditText etBuscaClienteNome;
    private EditText etBuscaCodigoOs;
    private EditText etBuscaPlaca;
    private EditText etBuscaChassi;
    private CheckBox cbBuscaOsAtrasada;
    private CheckBox cbBuscaOsRR;

    private Button bBuscarOs;
    private ListView lvResultadosOs;

    /**
     * Request used by the next search. It starts with both flags false from chamadaInicial and is
     * replaced on each button press, so onResume resends whatever was searched last.
     */
    private ObterListaOSCQChamada obterListaOSCQChamada;

    private static final String BUSCANDO_LISTA_OS = "Buscando Lista de O.S ...";

    /**
     * These mirror the two checkboxes through their listeners and are read only when the search
     * button builds a request.
     */
    private boolean buscaOsAtrasada = false;
    private boolean buscaOsRR = false;

    private MenuItem menuItem;

    private HttpRequestC httpRequestC;
    private PostTask buscarOsTask;

    /**
     * Tag strings attached to each filter field in setupListeners.
     */
    private static final String TAG_NOME = "nome";
    private static final String TAG_CODIGO_OS = "codigoOs";
    private static final String TAG_PLACA = "placa";
    private static final String TAG_CHASSI = "chassi";
    private static final String TAG_OS_ATRASADA = "osAtrasada";
    private static final String TAG_OS_RR = "osRR";

    ConsultarOsCQAdapter consultarOsCQAdapter;
    /**
     * Serializes the request body in buscarListaOS.
     */
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.filtroOsCQActivity = this;
        this.ldmApp = (BravosMobileApp) getApplication();
        this.fragManager = getFragmentManager();

        setupView();
        setupAdapters();
        setupListeners();
    }

    private void setupView() {
        setContentView(R.layout.filtro_os_cq_activity);

        this.etBuscaClienteNome = (EditText) findViewById(R.id.etBuscaClienteNome);
        this.etBuscaCodigoOs = (EditText) findViewById(R.id.etBuscaCodigoOs);
        this.etBuscaPlaca = (EditText) findViewById(R.id.etBuscaPlaca);
        this.etBuscaChassi = (EditText) findViewById(R.id.etBuscaChassiVeiculo);
        this.cbBuscaOsAtrasada = (CheckBox) findViewById(R.id.cbBuscaOsAtrasada);
        this.cbBuscaOsRR = (CheckBox) findViewById(R.id.cbBuscaOsRR);
        this.lvResultadosOs = (ListView) findViewById(R.id.lvResultadosOs);
        this.bBuscarOs = (Button) findViewById(R.id.bBuscarOs);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Controle de Qualidade");

        // Creates the request during onCreate so that the first onResume, which follows onCreate,
        // has a request to send.
        chamadaInicial();

        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setupAdapters() {
        this.consultarOsCQAdapter = new ConsultarOsCQAdapter(this);

        lvResultadosOs.setAdapter(this.consultarOsCQAdapter);
    }

    private void setupListeners() {

        this.etBuscaClienteNome.setTag(TAG_NOME);
        this.etBuscaCodigoOs.setTag(TAG_CODIGO_OS);
        this.etBuscaPlaca.setTag(TAG_PLACA);
        this.etBuscaChassi.setTag(TAG_CHASSI);
        this.cbBuscaOsAtrasada.setTag(TAG_OS_ATRASADA);
        this.cbBuscaOsRR.setTag(TAG_OS_RR);

        this.etBuscaPlaca.addTextChangedListener(new PlacaTextWatcher(this.etBuscaPlaca));

        this.bBuscarOs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard before searching, using the window token of the currently
                // focused view.
                InputMethodManager inputManager = (InputMethodManager) filtroOsCQActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(filtroOsCQActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Empty fields are copied as empty strings rather than left unset.
                obterListaOSCQChamada = new ObterListaOSCQChamada();
                obterListaOSCQChamada.setCodigoOs(etBuscaCodigoOs.getText().toString());
                obterListaOSCQChamada.setNomeCliente(etBuscaClienteNome.getText().toString());
                // Hyphens are removed before sending, so "ABC-1234" is sent as "ABC1234".
                obterListaOSCQChamada.setPlaca(etBuscaPlaca.getText().toString().replace("-",""));
                obterListaOSCQChamada.setChassi(etBuscaChassi.getText().toString());
                obterListaOSCQChamada.setOsAtrasada(buscaOsAtrasada);
                obterListaOSCQChamada.setOsRR(buscaOsRR);

                // Demo mode never contacts the server. It parses the JSON list stored in the
                // obterListaOSControleDeQualidade resource, and the TypeToken makes Gson build
                // OrdemServicoCQ elements instead of generic maps.
                if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
                    buscarListaOS(obterListaOSCQChamada);
                } else {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<OrdemServicoCQ>>() {
                    }.getType();
                    ArrayList<OrdemServicoCQ> ordensServico = gson.fromJson(
                            filtroOsCQActivity.getResources().getString(R.string.obterListaOSControleDeQualidade), listType);

                    consultarOsCQAdapter.setOrdensServicoList(ordensServico);
                    consultarOsCQAdapter.notifyDataSetChanged();
                }
            }
        });

        // The boxes are set from the fields before the listeners are attached, so the initial
        // check state matches the request flags.
        this.cbBuscaOsAtrasada.setChecked(this.buscaOsAtrasada);
        this.cbBuscaOsAtrasada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buscaOsAtrasada = isChecked;
            }
        });

        this.cbBuscaOsRR.setChecked(this.buscaOsRR);
        this.cbBuscaOsRR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buscaOsRR = isChecked;
            }
        });
    }

    private void chamadaInicial() {
        this.obterListaOSCQChamada = new ObterListaOSCQChamada();
        obterListaOSCQChamada.setOsAtrasada(false);
        obterListaOSCQChamada.setOsRR(false);
    }

    private boolean validarNome(String nome) {
        boolean flag = false;

        String semVazio = nome.trim();
        int nomeLength = semVazio.length();
        if (nomeLength > 2) {
            flag = true;
        }

        return flag;
    }

    private boolean validarCodigoOs(String codigoOs) {
        boolean flag = false;
        if (codigoOs.trim().length() >= 1) {
            flag = true;
        }
        return flag;
    }

    private boolean validarPlaca(String placa) {
        return placa.length() == 8;
    }

    private boolean validarChassi(String chassi) {
        return !chassi.trim().isEmpty();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                R.menu.action_bar_busca_busca_os_valorizacao_activity,
                menu);

        // Kept so that onPrepareOptionsMenu and the notification action can update this item.
        this.menuItem = menu.findItem(R.id.notificacoes_actbar);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        try {
            // Reloads notifications from the local database each time the menu is prepared. A JSON
            // error is reported through ErrorHandler, and the menu is still shown.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), this.menuItem);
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
            case R.id.ajuda_actbar:
                ActionBarManager.help(this.fragManager, "Ajuda da Visualização de O.S.");
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this.filtroOsCQActivity);
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this.filtroOsCQActivity, false);
                // Records this class name as the caller of the settings screen.
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(this.ldmApp.getDatabaseManager(), this.menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(this.fragManager, e);
                }
                break;
            // Items not handled here go to the framework, and only that path can return false.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first start, and re-posts the current
        // request so the list is refreshed.
        buscarListaOS(obterListaOSCQChamada);
    }

    private void buscarListaOS(ObterListaOSCQChamada obterListaOSCQChamada) {
        // The dialog cannot be cancelled, so it blocks input until one of the callbacks dismisses
        // it.
        final ProgressDialog pd = new ProgressDialog(this);
        // The company and dealer codes of the selected branch become the last two path segments of
        // the URL.
        String codigoEmpresa = RENVITROMobile.getFilial().getCodigoEmpresa();
        String codigoRevenda = RENVITROMobile.getFilial().getCodigoRevenda();

        pd.setMessage(BUSCANDO_LISTA_OS);
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();

        httpRequestC = new HttpRequestC(this, new HttpRequestEventResponse() {

            @Override
            public void onEventSuccess(String s) {
                // The list is emptied first, so a parse error leaves an empty list instead of the
                // previous results.
                consultarOsCQAdapter.setOrdensServicoList(new ArrayList<OrdemServicoCQ>());
                consultarOsCQAdapter.notifyDataSetChanged();
                try {
                    JsonParser parser = new JsonParser();
                    JsonArray list = parser.parse(s).getAsJsonArray();

                    ObterListaOSCQResposta obterListaOSCQResposta = new ObterListaOSCQResposta(list);

                    // A non-empty result replaces the adapter contents; an empty one leaves the
                    // list cleared and shows a short toast.
                    if (obterListaOSCQResposta.getOrdensServico() == null || !obterListaOSCQResposta.getOrdensServico().isEmpty()) {
                        consultarOsCQAdapter.setOrdensServicoList(obterListaOSCQResposta.getOrdensServico());
                    } else {
                        //Nenhum dado foi encontrado. tente novamente.
                        Toast.makeText(filtroOsCQActivity, "Nenhum dado encontrado.", Toast.LENGTH_SHORT).show();
                    }
                    consultarOsCQAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    Toast.makeText(FiltrarOSCQActivity.this.filtroOsCQActivity, "Não foi possivel buscar a lista de O.S.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onEventSuccess() {
                // This callback, not the one taking a string, is the one that closes the dialog on
                // success.
                pd.dismiss();
            }

            @Override
            public void onEventFailed() {
                // On failure the dialog closes and a long toast appears; the adapter keeps
                // whatever rows it already had.
                pd.dismiss();
                Toast.makeText(FiltrarOSCQActivity.this, "Não foi possivel buscar a lista de O.S.", Toast.LENGTH_LONG).show();
            }
        });

        // Example: with company "1" and dealer "2", the URL ends in BUSCAR_OS_CQ followed by
        // "/1/2".
        String url = PreferenceHelper.getBaseUrl(this)
                + Service.CONTROLE_QUALIDADE
                + Service.Operation.BUSCAR_OS_CQ
                + "/"
                + codigoEmpresa
                + "/"
                + codigoRevenda;

        // The argument array holds the URL, the HTTP method and the JSON body, in that order.
        httpRequestC.execute(new String[]{url, "POST", gson.toJson(obterListaOSCQChamada)});
    }

}
