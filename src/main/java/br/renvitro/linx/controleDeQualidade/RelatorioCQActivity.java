/*
 * Builds a quality-control report screen that lets the user pick a branch and a date range, then
 * loads a rework index and the rework reasons and passes both to an embedded report fragment.
 * onCreate must build the branch list, the repository and the views before the first load, because
 * carregarDados reads the spinner and the two date fields. Each load starts the two requests in
 * parallel. Whichever reply arrives second hands both results to the fragment. Stopping the screen
 * cancels pending requests, and returning to it reloads if either result is still missing.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.controlequalidade.gestao.ParametrosObterIndiceRetrabalho;
import br.linx.dmscore.model.controlequalidade.gestao.RetornoIndiceRetrabalho;
import br.linx.dmscore.model.controlequalidade.gestao.RetornoMotivoRetrabalho;
import br.linx.dmscore.repository.controlequalidade.ControleQualidadeRepository;
import br.linx.dmscore.repositoryImp.controlequalidade.ControleQualidadeRepositoryImpl;
import br.linx.dmscore.service.controlequalidade.ControleQualidadeService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.controleDeQualidade.FiltroGraficosCQ;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;

public class RelatorioCQActivity extends Activity {
    /**
     * Replaced on every carregarDados call and kept static, so it holds the most recent filter
     * without needing an instance.
     */
    public static FiltroGraficosCQ filtro;
    private BravosMobileApp ldmApp;
    private LinearLayout llDashboardView;
    private TextView tvPeriodoInicio, tvPeriodoFim;
    /**
     * Same dd/MM/yyyy pattern that carregarDados uses to parse the period fields back into dates.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    private Calendar calendar;
    private ArrayAdapter<String> revendaAdapter;
    private RespostaLogin respostaLogin;
    private Spinner spRevenda;
    private ProgressDialog pd;
    private ControleQualidadeRepository controleQualidadeRepository;
    /**
     * Holds the subscriptions of both pending requests so onStop can cancel them together.
     */
    CompositeDisposable compositeDisposable;

    private RelatorioCQFragment relatorioCQFragment;
    
    /**
     * Null until this round's index reply arrives; carregarDados resets it before each load.
     */
    private RetornoIndiceRetrabalho indiceRetrabalho;

    private RetornoMotivoRetrabalho motivosRetrabalho;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ldmApp = (BravosMobileApp) getApplication();
        List<String> revendas = new ArrayList<String>();
        calendar = Calendar.getInstance();

        pd = new ProgressDialog(this);
        pd.setMessage("Aguarde. Processando...");

        // The branch list comes from the reply stored for the login operation, not from a new
        // request.
        ValidadeOperacao validadeOperacaoLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao(
                "efetuarLogin");

        try {
            respostaLogin = new RespostaLogin(validadeOperacaoLogin.getDados());
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
        revendas.add("TODOS");
        for (Filial filial : respostaLogin.getFiliais()) {
            revendas.add(filial.getNomeFilial());
        }

        controleQualidadeRepository = new ControleQualidadeRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true).createService(ControleQualidadeService.class));
        compositeDisposable = new CompositeDisposable();

        // Must exist before buildView, which attaches it to the spinner.
        revendaAdapter = new ArrayAdapter<String>(RelatorioCQActivity.this, android.R.layout.simple_spinner_item,
                revendas);
        revendaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         
        buildView();

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Relatório de Controle de Qualidade");
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

        // The fragment is created on first creation and looked up again after recreation. When it
        // is null, setDadosRetrabalho skips the update.
        if (savedInstanceState == null) {
            relatorioCQFragment = new RelatorioCQFragment();
			getFragmentManager().beginTransaction()
					.add(R.id.ll_cq_fragment, relatorioCQFragment, null).commit();
		} else {
            relatorioCQFragment = (RelatorioCQFragment) getFragmentManager().findFragmentById(R.id.ll_cq_fragment);
        }

        // The first load runs only after buildView, because it reads the spinner and the date
        // fields.
        carregarDados();
    }

    public void buildView() {
    	setContentView(R.layout.controle_qualidade_relatorio_activity);

        // The fragment container is also where onCreate adds the report fragment.
        llDashboardView = findViewById(R.id.ll_cq_fragment);
        ImageView ivSelecionaInicio = findViewById(R.id.iv_seleciona_inicio);
        ImageView ivSelecionaFim = (ImageView) findViewById(R.id.iv_seleciona_fim);

        Button btFiltrar = (Button) findViewById(R.id.bt_filtrar);

        tvPeriodoInicio = findViewById(R.id.tv_periodo_inicio);
        tvPeriodoFim = findViewById(R.id.tv_periodo_fim);
        spRevenda = (Spinner) findViewById(R.id.sp_revenda);
        spRevenda.setAdapter(revendaAdapter);
        
        // Defaults to a range of one month before today up to today.
        tvPeriodoInicio.setText(getPeriodoInicio());
        tvPeriodoFim.setText(format.format(calendar.getTime()));

        ivSelecionaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    buildPopupPeriodoInicio();
            }
        });

        ivSelecionaFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               buildPopupPeriodoFim();
            }
        });


        btFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carregarDados();
            }
        });
    }

    /**
     * The chosen date goes only into the start field; the next load parses it from there.
     */
    public void buildPopupPeriodoInicio() {

            final Dialog periodoDialog = new Dialog(this);

            periodoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            periodoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            periodoDialog.setContentView(R.layout.controle_qualidade_relatorio_seleciona_periodo);

            TextView tvPeriodo = (TextView) periodoDialog.findViewById(R.id.tv_periodo);
            final DatePicker dpInicio = (DatePicker) periodoDialog.findViewById(R.id.dp_data);

            tvPeriodo.setText("Início");

            Button btConfirma = (Button) periodoDialog.findViewById(R.id.bt_confirma);
            Button btCancela = (Button) periodoDialog.findViewById(R.id.bt_cancela);

            btConfirma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DatePicker months are 0-based, hence the +1; day and month are zero-padded,
                    // e.g. day 5 with month index 0 becomes "05/01/" followed by the year.
                    tvPeriodoInicio.setText((dpInicio.getDayOfMonth() < 10 ? ("0" + dpInicio.getDayOfMonth())
                            : dpInicio.getDayOfMonth()) + "/" + (dpInicio.getMonth() + 1 < 10 ? "0"
                            + String.valueOf(dpInicio.getMonth() + 1) : String.valueOf(dpInicio.getMonth() + 1)) + "/"
                            + dpInicio.getYear());
                    // Cancel only dismisses the dialog, so the start field keeps its previous
                    // value.
                    periodoDialog.dismiss();
                }
            });
            btCancela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    periodoDialog.dismiss();
                }
            });
            periodoDialog.show();

    }


    /**
     * Same dialog as the start picker, but confirming writes into the end field.
     */
    public void buildPopupPeriodoFim() {

        final Dialog periodoDialog = new Dialog(this);

        periodoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        periodoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        periodoDialog.setContentView(R.layout.controle_qualidade_relatorio_seleciona_periodo);

        TextView tvPeriodo = (TextView) periodoDialog.findViewById(R.id.tv_periodo);
        final DatePicker dpFim= (DatePicker) periodoDialog.findViewById(R.id.dp_data);

        tvPeriodo.setText("Fim");

        Button btConfirma = (Button) periodoDialog.findViewById(R.id.bt_confirma);
        Button btCancela = (Button) periodoDialog.findViewById(R.id.bt_cancela);

        btConfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same zero-padded dd/MM/yyyy construction as the start picker, with the 0-based
                // month shifted by one.
                tvPeriodoFim.setText((dpFim.getDayOfMonth() < 10 ? ("0" + dpFim.getDayOfMonth())
                        : dpFim.getDayOfMonth()) + "/" + (dpFim.getMonth() + 1 < 10 ? "0"
                        + String.valueOf(dpFim.getMonth() + 1) : String.valueOf(dpFim.getMonth() + 1)) + "/"
                        + dpFim.getYear());
                periodoDialog.dismiss();
            }
        });
        btCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodoDialog.dismiss();
            }
        });
        periodoDialog.show();

    }

    /**
     * Pega a data de inicio para utiliza-la como inicio do Periodo dos graficos
     */
    private String getPeriodoInicio() {
        int dia = calendar.get(Calendar.DAY_OF_MONTH);
        // Date.getMonth is 0-based, so keeping it unshifted gives the previous month in 1-based
        // terms; e.g. on the 15th of March the index 2 yields "15/02" of the same year.
        int mes = calendar.getTime().getMonth();
        // Date.getYear counts years from 1900, so 1900 is added back.
        int ano = calendar.getTime().getYear() + 1900;
        // In January the index is 0, which becomes December of the previous year.
        if (mes < 1) {
            mes = 12;
            ano = ano - 1;
        }
        String diaS = dia < 10 ? "0" + dia : String.valueOf(dia);
        // Only the day and month are padded to two digits; the year is appended as computed.
        String mesS = mes < 10 ? "0" + mes : String.valueOf(mes);

        return diaS + "/" + mesS + "/" + ano;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_controle_qualidade_relatorio_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back; the other items delegate to ActionBarManager for help, settings and
        // exit.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.ajuda_actbar:
                ActionBarManager.help(getFragmentManager(),
                        "Navegue entre as abas [Slide 1 e Slide 2] que estão na parte superior da tela.");
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                // Records this activity as the caller of the settings screen.
                ConfiguracaoActivity.setChamador(RelatorioCQActivity.this.getClass().getName());
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void carregarDados() {

        // Each load starts from a new filter object, so nothing carries over from the previous
        // filter.
        filtro = new FiltroGraficosCQ();

        for (Filial filial : respostaLogin.getFiliais()) {
            // The selected name is matched against each branch, and the code's second
            // dot-separated part becomes the filter; e.g. a code "1.23" gives "23".
            if (filial.getNomeFilial().equals(spRevenda.getSelectedItem())) {
                filtro.setRevendas(filial.getCodigoFilial().split("\\.")[1]);
            }
            if(spRevenda.getSelectedItem().equals("TODOS")){
            	filtro.setRevendas("");
            }
        }
        // Dates are read back as text from the fields the pickers and buildView fill.
        filtro.setDtaInicio(tvPeriodoInicio.getText().toString());
        filtro.setDtaFim(tvPeriodoFim.getText().toString());

        try {
            // The company code comes from the current branch, and the branch filter is converted
            // to an Integer only when it is non-empty.
            ParametrosObterIndiceRetrabalho parametrosObterIndiceRetrabalho =
                    new ParametrosObterIndiceRetrabalho(Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
                                            filtro.getRevendas() != "" && filtro.getRevendas() != null ? Integer.valueOf(Integer.parseInt(filtro.getRevendas())) : null ,
                            new SimpleDateFormat("dd/MM/yyyy").parse(filtro.getDtaInicio()),
                            new SimpleDateFormat("dd/MM/yyyy").parse(filtro.getDtaFim()));

            // The progress dialog opens only after both dates parse, so a parse failure leaves no
            // dialog open.
            DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");
            // Clearing both results makes the pair check in each callback wait for this round's
            // two replies, not a reply from an earlier load.
            indiceRetrabalho = null;
            motivosRetrabalho = null;
            // Both requests are started without waiting on each other, and each callback checks
            // whether the other result has already arrived.
            obterIndiceRetrabalho(parametrosObterIndiceRetrabalho);
            obterMotivosRetrabalho(parametrosObterIndiceRetrabalho);

        } catch (ParseException e) {
            // An unparseable date only logs a stack trace; no request is made and the screen keeps
            // its previous data.
            e.printStackTrace();
        }
    }

    private void obterIndiceRetrabalho(ParametrosObterIndiceRetrabalho parametrosObterIndiceRetrabalho) {
        // The request runs on the IO scheduler, and its reply is delivered on the main thread so
        // it can touch the UI.
        compositeDisposable.add(controleQualidadeRepository.obterIndiceRetrabalhoCQ(parametrosObterIndiceRetrabalho)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        indiceRetrabalho -> {
                            this.indiceRetrabalho = indiceRetrabalho;

                            // Only the second reply to arrive triggers the update; the first one
                            // just stores its result.
                            if (motivosRetrabalho != null) {
                                setDadosRetrabalho();
                            }

                        },e -> {
                            // Errors that are not Exceptions are wrapped, because ErrorHandler
                            // takes an Exception.
                            if(e instanceof Exception){
                                ErrorHandler.handle(getFragmentManager(), (Exception) e);
                            } else {
                                ErrorHandler.handle(getFragmentManager(), new Exception(e));
                            }
                        }, () -> {
                            // Each request's completion dismisses the progress dialog on its own.
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }
                ));

    }

    private void obterMotivosRetrabalho(ParametrosObterIndiceRetrabalho parametrosObterIndiceRetrabalho) {
        compositeDisposable.add(controleQualidadeRepository.obterMotivoRetrabalhoCQ(parametrosObterIndiceRetrabalho)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        motivoRetrabalho -> {
                            this.motivosRetrabalho = motivoRetrabalho;
                            // Mirrors the index callback: whichever of the two replies lands last
                            // pushes both results.
                            if (indiceRetrabalho != null) {
                                setDadosRetrabalho();
                            }
                        },e -> {
                            // Same error wrapping as the index request.
                            if(e instanceof Exception){
                                ErrorHandler.handle(getFragmentManager(), (Exception) e);
                            } else {
                                ErrorHandler.handle(getFragmentManager(), new Exception(e));
                            }
                        }, () -> {
                            // Dismissed here as well, so the dialog closes when either request
                            // completes.
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }
                ));

    }

    public void setDadosRetrabalho() {
        // Null only if the fragment could not be found after recreation, in which case the results
        // are kept but not shown.
        if (relatorioCQFragment != null) {
            relatorioCQFragment.setIndiceRetrabalho(indiceRetrabalho);
            relatorioCQFragment.setMotivosRetrabalho(motivosRetrabalho);
            // Reason details are forwarded only when the reasons reply actually contains them.
            if (motivosRetrabalho != null && motivosRetrabalho.getDetalhesMotivosRetrabalho() != null) {
                relatorioCQFragment.setDetalhesMotivosRetrabalho(motivosRetrabalho.getDetalhesMotivosRetrabalho(), "");
            }
        }
    }

    @Override
    public void onStop() {
        // clear cancels pending requests but keeps the container usable, so later loads can add
        // new subscriptions.
        compositeDisposable.clear();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Requests dropped at stop are loaded again when the screen returns.
        if (indiceRetrabalho == null || motivosRetrabalho == null) {
            carregarDados();
        }
    }
}
