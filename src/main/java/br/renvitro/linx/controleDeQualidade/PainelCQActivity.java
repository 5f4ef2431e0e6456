/*
 * Shows a quality-control panel of service orders for the current company and branch, filtered by
 * a date range and a search-type spinner. onCreate builds the remote repository, fills the period
 * fields with the last month, wires the date pickers and the search button, then runs an initial
 * search. Each search parses the two period texts and sends the filter through the repository on
 * an I/O thread. The returned list goes to PainelCQAdapter on the main thread. The period text
 * views are the only store of the chosen dates: the pickers read from them and write back to them
 * in dd/MM/yyyy form, and pending requests are cleared in onStop.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.controlequalidade.painel.ParametrosListaOSPainel;
import br.linx.dmscore.repository.controlequalidade.ControleQualidadeRepository;
import br.linx.dmscore.repositoryImp.controlequalidade.ControleQualidadeRepositoryImpl;
import br.linx.dmscore.service.controlequalidade.ControleQualidadeService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import linx.lib.BravosMobileApp;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;

public class PainelCQActivity extends Activity {

    private BravosMobileApp ldmApp;
    private FragmentManager fragManager;
    private ListView lvResultadosOs;
    private Activity painelCQActivity;
    private MenuItem mNotificacoesItem;
    private Calendar calendar;
    private ImageView ivPeriodoInicio;
    private ImageView ivPeriodoFim;
    private Spinner sp_tipo_busca;
    private Button bBuscarOs;
    PainelCQAdapter adapterLV;
    private TextView tvPeriodoInicio;
    private TextView tvPeriodoFim;
    /**
     * Pattern shared by setPeriodoInicial and the search parse; the pickers split the same text on
     * "/" and their confirm handlers build the day/month/year order by hand, so a change here must
     * be mirrored there.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    private ControleQualidadeRepository controleQualidadeRepository;
    /**
     * Holds the search subscriptions so onStop can cancel any still running.
     */
    CompositeDisposable compositeDisposable;
    /**
     * Evaluated when the activity object is constructed, before onCreate, from the current branch;
     * both codes are sent with every search.
     */
    final Integer empresa = Integer.valueOf(RENVITROMobile.getFilial().getCodigoEmpresa());
    final Integer revenda = Integer.valueOf(RENVITROMobile.getFilial().getCodigoRevenda());

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        painelCQActivity = this;
        ldmApp = (BravosMobileApp) getApplication();
        fragManager = getFragmentManager();
        // Repository for the panel endpoints, built against the base URL saved in preferences.
        ApiLinxDMS apiLinxDMS = new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true);
        controleQualidadeRepository = new ControleQualidadeRepositoryImpl(apiLinxDMS.createService(ControleQualidadeService.class));
        compositeDisposable = new CompositeDisposable();
        // Must be set before setupView runs, because setPeriodoInicial reads it and moves it back
        // a month.
        calendar = Calendar.getInstance();
        // Order matters: setupView finds the widgets and fills the period texts that the adapter,
        // the listeners and the initial search all rely on.
        setupView();
        setupAdapters();
        setupListeners();
        chamadaInicial();
    }

    private void setupView() {

        setContentView(R.layout.controle_qualidade_painel_activity);

        lvResultadosOs = (ListView) findViewById(R.id.lvResultadosOs);
        tvPeriodoInicio = (TextView) findViewById(R.id.tv_periodo_inicio);
        tvPeriodoFim = (TextView) findViewById(R.id.tv_periodo_fim);
        sp_tipo_busca = (Spinner) findViewById(R.id.sp_tipo_busca);
        // Called after both period text views are found and before any search, since buscarListaOS
        // parses their text.
        setPeriodoInicial();
        ivPeriodoInicio = (ImageView) findViewById(R.id.iv_seleciona_inicio);
        ivPeriodoFim = (ImageView) findViewById(R.id.iv_seleciona_fim);
        bBuscarOs = (Button) findViewById(R.id.bBuscarOs);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Painel Controle de Qualidade");

        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void setupAdapters() {
        adapterLV = new PainelCQAdapter(PainelCQActivity.this);
        lvResultadosOs.setAdapter(adapterLV);

    }

    private void setupListeners() {
        ivPeriodoInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupPeriodoInicio();

            }
        });

        ivPeriodoFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupPeriodoFim();

            }
        });

        bBuscarOs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscarListaOS();
            }
        });
    }

    public void buildPopupPeriodoInicio() {
        final Dialog dialog = new Dialog(PainelCQActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.controle_qualidade_relatorio_seleciona_periodo);

        TextView tvPeriodo = (TextView) dialog.findViewById(R.id.tv_periodo);
        final DatePicker dpInicio = (DatePicker) dialog.findViewById(R.id.dp_data);

        String[] dataInicio = getDataInicio();
        // Text in dd/MM/yyyy form splits into day, month and year; the month is lowered by one
        // because DatePicker months start at zero, so "03" opens the picker at month index 2.
        dpInicio.updateDate(Integer.parseInt(dataInicio[2]), Integer.parseInt(dataInicio[1]) - 1, Integer.parseInt(dataInicio[0]));
        tvPeriodo.setText("Início");

        Button btConfirma = (Button) dialog.findViewById(R.id.bt_confirma);
        Button btCancela = (Button) dialog.findViewById(R.id.bt_cancela);

        btConfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the choice back with day and month padded to two digits, e.g. day 5 and
                // month index 2 become "05/03/" followed by the year, so the text stays parseable
                // by format and by getDataInicio.
                tvPeriodoInicio.setText((dpInicio.getDayOfMonth() < 10 ? "0" + dpInicio.getDayOfMonth() : dpInicio.getDayOfMonth()) + "/" +
                        (dpInicio.getMonth() + 1 < 10 ? "0" + String.valueOf(dpInicio.getMonth() + 1) : String.valueOf(dpInicio.getMonth() + 1)) + "/" +
                        dpInicio.getYear());
                dialog.dismiss();
            }
        });

        btCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same flow as buildPopupPeriodoInicio, but seeded from and writing to the end-date text.
     */
    public void buildPopupPeriodoFim() {
        final Dialog dialog = new Dialog(PainelCQActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.controle_qualidade_relatorio_seleciona_periodo);

        TextView tvPeriodo = (TextView) dialog.findViewById(R.id.tv_periodo);
        final DatePicker dpFim = (DatePicker) dialog.findViewById(R.id.dp_data);

        String[] dataFim = getDataFim();
        dpFim.updateDate(Integer.parseInt(dataFim[2]), Integer.parseInt(dataFim[1]) - 1, Integer.parseInt(dataFim[0]));
        tvPeriodo.setText("Fim");

        Button btConfirma = (Button) dialog.findViewById(R.id.bt_confirma);
        Button btCancela = (Button) dialog.findViewById(R.id.bt_cancela);

        btConfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPeriodoFim.setText((dpFim.getDayOfMonth() < 10 ? "0" + dpFim.getDayOfMonth() : dpFim.getDayOfMonth()) + "/" +
                        (dpFim.getMonth() + 1 < 10 ? "0" + String.valueOf(dpFim.getMonth() + 1) : String.valueOf(dpFim.getMonth() + 1)) + "/" +
                        dpFim.getYear());
                dialog.dismiss();
            }
        });

        btCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private String[] getDataInicio() {
        // Returns day, month and year as strings, relying on the text always being in dd/MM/yyyy
        // form.
        return tvPeriodoInicio.getText().toString().split("/");
    }

    private String[] getDataFim() {
        return tvPeriodoFim.getText().toString().split("/");
    }

    private void setPeriodoInicial() {
        // End defaults to today; the shared calendar is then moved back one month and stays there,
        // so the default range spans one month ending today.
        tvPeriodoFim.setText(format.format(calendar.getTime()));
        calendar.add(Calendar.MONTH, -1);
        tvPeriodoInicio.setText(format.format(calendar.getTime()));
    }

    private void chamadaInicial() {
        // Loads the panel once with the default one-month range as soon as the screen is built.
        buscarListaOS();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_busca_busca_os_valorizacao_activity, menu);
        // Kept so onPrepareOptionsMenu and the notifications action can pass it to
        // NotificacaoController.
        mNotificacoesItem = menu.findItem(R.id.notificacoes_actbar);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Runs after onCreateOptionsMenu, so mNotificacoesItem is set; JSON errors go to
            // ErrorHandler instead of aborting menu preparation.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), mNotificacoesItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), painelCQActivity);
                break;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), mNotificacoesItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                break;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Ajuda da Visualização de O.S.");
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), (Activity) this, false);
                // Records this activity's class name in ConfiguracaoActivity after starting
                // configuration.
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;
            case android.R.id.home:
                // The up arrow enabled in setupView behaves like the back button.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void buscarListaOS() {

        ParametrosListaOSPainel parametrosListaOSPainel;


        // Both default to now: if parsing fails, any date not yet parsed keeps the current date
        // and the search still runs, e.g. a bad end text still sends the parsed start with an end
        // of now.
        Date dataInicioFiltro = new Date();
        Date dataFimFiltro = new Date();
        try {
            dataInicioFiltro = format.parse(tvPeriodoInicio.getText().toString());
            dataFimFiltro = format.parse(tvPeriodoFim.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Spinner position 0 sends false; any other position sends true.
        parametrosListaOSPainel = new ParametrosListaOSPainel(empresa, revenda, sp_tipo_busca.getSelectedItemPosition() == 0 ? false : true,
                dataInicioFiltro, dataFimFiltro);

        // Shown before subscribing and dismissed in the completion callback, after the list has
        // been applied.
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");
        // The request runs on an I/O thread and its result arrives on the main thread, where the
        // adapter may be touched.
        compositeDisposable.add(controleQualidadeRepository.obterListaOSPainelCQ(parametrosListaOSPainel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listaOSPainelCQ -> {
                            // Replaces the adapter's list and refreshes the ListView; the adapter
                            // keeps the list reference it receives.
                            adapterLV.setOrdensServicoList(listaOSPainelCQ);
                            adapterLV.notifyDataSetChanged();
                        },
                        throwable -> {
                            // Non-Exception throwables are wrapped so ErrorHandler always receives
                            // an Exception.
                            if (throwable instanceof Exception)
                                ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                            else
                                ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                        },
                        () -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }));

    }

    @Override
    public void onStop() {
        // clear() disposes running requests but leaves the container usable, so searches made
        // after the activity returns can still be added.
        compositeDisposable.clear();
        super.onStop();
    }

}
