/*
 * Runs the login screen and the steps that follow a successful login. The Entrar button starts the
 * login. It is tapped by hand, or through performClick in onResume when auto-login is stored.
 * Outside demo mode it first requests the database version, then sends an EFETUAR_LOGIN PostTask
 * whose reply comes back through onTaskFinished. A good reply goes from processEfetuarLogin to
 * succeedLogin, which stores the branch, user and credentials and then chains reactive calls:
 * token, optional monitor SQL id and PPS parameters, the last of which opens the dashboard. A
 * VERIFICAR_VERSAO_APK reply may start an APK download whose result arrives in onReceiveResult.
 */
package br.renvitro.linx.login;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.aprovacaoDescontosOs.NotificationService;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.renvitro.linx.dashboard.DashboardActivity;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.api.Api;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.ApiLinxDMSDemo;
import br.linx.dmscore.model.token.TokenResponse;
import br.linx.dmscore.repository.monitorsql.MonitorsqlRepository;
import br.linx.dmscore.repository.pps.PpsRepository;
import br.linx.dmscore.repository.token.TokenRepository;
import br.linx.dmscore.repositoryImp.monitorsql.MonitorsqlRepositoryImpl;
import br.linx.dmscore.repositoryImp.pps.PpsRepositoryImpl;
import br.linx.dmscore.repositoryImp.token.TokenRepositoryImpl;
import br.linx.dmscore.service.monitorsql.MonitorsqlService;
import br.linx.dmscore.service.pps.PpsService;
import br.linx.dmscore.service.token.TokenService;
import br.linx.dmscore.util.DMSErrorHandler;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import linx.lib.BravosMobileApp;
import linx.lib.model.EntradaLogin;
import linx.lib.model.Filial;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.VersaoBanco;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaApkKeeper;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.AdequacoesWSJava;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity que trata do login do aplicativo. Implementa a interface
 * OnPostTaskListener para 'escutar', via onTaskFinished(), quando
 * determinada PostTask foi terminada e entao dar continuidade ao processo.
 * Os botoes/campos comecam por bt/et/cb, e sao selecionados pelo seu id.
 */
public class LoginActivity extends Activity implements OnPostTaskListener, DownloadReceiver.Receiver {

    private Button btEntrar;
    private CheckBox cbLogin;
    private EditText etLogin, etSenha;
    private ImageView ivLogo;
    /**
     * Created only when a VERIFICAR_VERSAO_APK reply carries a download URL; onReceiveResult
     * dismisses it, so it must exist before a download result can arrive.
     */
    private ProgressDialog progressDownloadDialog;
    // Mensagem exibida enquanto o login e efetuado
    private static final String EFETUAR_LOGIN_MSG = "Efetuando login...";
    // Referencia a activity login
    private Activity loginActivity;
    // Tasks de login e de busca da versao do banco
    private PostTask efetuarLoginTask, versaoBancoTask;
    // Dados de entrada do login
    private EntradaLogin login;
    // Listener padrao
    private OnPostTaskListener listener;
    // Resposta do usuario com todas suas informacoes
    private RespostaLogin respostaLogin;
    // Referencia para o aplicativo, sera utilizada algumas vezes
    private BravosMobileApp ldmApp;
    /**
     * ANDROID_ID read once in onCreate and sent inside every EntradaLogin request.
     */
    private String codigoDispositivo;
    // Indica se o app foi reiniciado apos um crash, repassado ao dashboard
    private boolean crashed;
    /**
     * Static, so other screens can read it; set only by a BUSCA_VERSAO_BD reply that parses as
     * JSON, otherwise it keeps its previous value.
     */
    public static VersaoBanco versaoBanco;
    private FragmentManager fragManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started first in onCreate so analytics and crash reporting are active for everything
        // that follows.
        AppCenter.start(getApplication(), "<APPCENTER_APP_SECRET>",
                Analytics.class, Crashes.class);

        // Lifts StrictMode checks for this thread, so work started from the UI thread, such as the
        // blocking join in getVersaoTask, is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ldmApp = ((BravosMobileApp) getApplication());

        loginActivity = this;

        fragManager = this.getFragmentManager();

        // Handed to every PostTask so their results reach onTaskFinished on this instance.
        listener = this;

        codigoDispositivo = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        PreferenceHelper.setDevDms(getApplicationContext(), Set.DMS_APOLLO.key());

        // Must exist before any subscription is added and before onDestroy disposes it, which is
        // why it is created ahead of initServices.
        compositeDisposable = new CompositeDisposable();

        initServices();
        // setupView must run before setListeners, because the listener is attached to btEntrar,
        // which setupView looks up.
        setupView();
        setListeners();

        // Recupera a task de login mantida durante a mudanca de configuracao
        Object retained = getLastNonConfigurationInstance();

        // Only a retained PostTask whose operation is EFETUAR_LOGIN is reattached. On a first
        // launch retained is null and nothing happens, while after a rotation a login in progress
        // keeps reporting to the new instance.
        if (retained instanceof PostTask) {

            PostTask p = ((PostTask) retained);
            Operation op = p.getOperation();

            switch (op) {

                case EFETUAR_LOGIN:
                    efetuarLoginTask = p;
                    efetuarLoginTask.attach(loginActivity, listener);
                    break;
            }
        }
    }

    /**
     * Holds every Rx subscription made by this screen; disposing it in onDestroy stops callbacks
     * from reaching a destroyed activity.
     */
    CompositeDisposable compositeDisposable;

    private MonitorsqlRepository monitorsqlRepository;
    private TokenRepository tokenRepository;
    private PpsRepository ppsRepository;

    /**
     * All three repositories are built from one Api. The demo flag swaps in ApiLinxDMSDemo with
     * the same base URL and path. Called from onCreate and again on every onResume, so a base URL
     * or demo flag changed in the configuration screen applies on return. If
     * IllegalArgumentException is thrown, the repositories keep their earlier values, which are
     * null on the first run.
     */
    private void initServices() {
        try {
            Api api = new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true);

            if (PreferenceHelper.isViewDemo(getApplicationContext())) {
                api = new ApiLinxDMSDemo(PreferenceHelper.getBaseUrl(this), "/LinxDms/", getApplicationContext(), true);
            }

            monitorsqlRepository = new MonitorsqlRepositoryImpl(api.createService(MonitorsqlService.class));
            tokenRepository = new TokenRepositoryImpl(api.createService(TokenService.class));
            ppsRepository = new PpsRepositoryImpl(api.createService(PpsService.class));
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Disable o icone ao lado do nome do aplicativo
     */
    private void disableHomeIcon() {
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Chosen on every resume so switching demo mode in settings changes the logo at once.
        if (PreferenceHelper.isViewDemo(getApplicationContext()))
            ivLogo.setImageResource(R.drawable.logo_demo);
        else
            ivLogo.setImageResource(R.drawable.logo);

        // Verifica se o autoLogin esta ativado e, se sim, preenche os campos
        // automaticamente
        if (PreferenceHelper.isAutoLogin(getApplicationContext())) {
            etLogin.setText(PreferenceHelper.getUsername(getApplicationContext()));
            etSenha.setText(PreferenceHelper.getPassword(getApplicationContext()));
            // Runs the same path as a manual tap, so with auto-login on, every resume, including
            // the first one after onCreate, starts a login on its own.
            btEntrar.performClick();
        }

        initServices();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are disposed and the refresh scheduler is stopped before super.onDestroy.
        // shutdownNow interrupts a refresh that is running and drops pending ones.
        compositeDisposable.dispose();
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar_login, menu);
        return true;
    }

    /**
     * Responde ao evento de selecional um item na barra de menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Insira Login e Senha e clique no botão de 'Entrar'");
                break;

            case R.id.configuracoes_actbar:
                // Opens the configuration screen and records this class name as its caller, so it
                // knows where it was opened from.
                ActionBarManager.config(ldmApp.getConfigClass(), loginActivity, true);
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Ao voltar, envia o usuario para a tela inicial do Android
     */
    @Override
    public void onBackPressed() {

        // Opens the launcher home screen instead of calling super, so this activity is not
        // finished by Back.
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(home);
    }

    /**
     * Metodo responsavel por verificar se a tarefa foi concluida e saber qual
     * procedimento foi terminado
     */

    @Override
    public void onTaskFinished(String response, Object data, Operation op,
                               boolean isResposta) {

        // Callbacks not flagged as a response are ignored for every operation.
        if (!isResposta)
            return;

        switch (op) {

            case EFETUAR_LOGIN:
                processEfetuarLogin(response);
                break;
            case VERIFICAR_VERSAO_APK:
                try {
                    // A null reply is turned into an exception so that the catch below shows it
                    // through ErrorHandler.
                    if (response == null) {
                        throw new Exception("Serviço de versionamento não disponível!");
                    }
                    RespostaApkKeeper respostaApkKeeper = new RespostaApkKeeper(new JSONObject(response));
                    // Empty data means no update is pending and login continues; otherwise the
                    // data is used as the URL given to DownloadService.
                    if (respostaApkKeeper.getData().isEmpty()) {
                        succeedLogin();
                    } else {
                        progressDownloadDialog = new ProgressDialog(this);

                        progressDownloadDialog.setMessage("Baixando Atualização. Por favor, aguarde...");
                        progressDownloadDialog.setMax(100);
                        progressDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDownloadDialog.setCancelable(true);

                        progressDownloadDialog.show();

                        Intent intent = new Intent(this, DownloadService.class);
                        intent.putExtra("url", respostaApkKeeper.getData());

                        // The receiver gets a main-thread Handler, the progress dialog to update
                        // and this activity as Receiver, so the download result lands in
                        // onReceiveResult.
                        intent.putExtra("receiver", new DownloadReceiver(new Handler(), progressDownloadDialog, this));
                        startService(intent);
                    }
                } catch (Exception ex) {
                    ErrorHandler.handle(fragManager, ex);
                }
                break;

            case BUSCA_VERSAO_BD:
                // A null reply or invalid JSON leaves versaoBanco as it was.
                if (response != null) {
                    try {
                        versaoBanco = new VersaoBanco(new JSONObject(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    private void setupView() {

        if (RENVITROMobile.isLandscapeOnly(getApplicationContext())) {
            // Fixed to sensor landscape only when the app is set to landscape-only; otherwise the
            // system default orientation applies.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        Intent i = getIntent();

        // The crashed extra is read once here and later forwarded to DashboardActivity under
        // EXTRA_CRASHED, which holds the same key.
        if (i != null)
            if (i.hasExtra("crashed"))
                crashed = i.getBooleanExtra("crashed", false);

        // Runs before setContentView and uses the window action bar.
        disableHomeIcon();

        setContentView(R.layout.login_activity);

        // Mantem o teclado oculto ao abrir a tela
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btEntrar = (Button) findViewById(R.id.btEntrar);
        cbLogin = (CheckBox) findViewById(R.id.cbLogin);
        etLogin = (EditText) findViewById(R.id.etLogin);
        etSenha = (EditText) findViewById(R.id.etSenha);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);

        // Verifica se o autoLogin esta ativado e, se sim, preenche os campos
        // automaticamente
        if (PreferenceHelper.isAutoLogin(getApplicationContext())) {
            etLogin.setText(PreferenceHelper.getUsername(getApplicationContext()));
            etSenha.setText(PreferenceHelper.getPassword(getApplicationContext()));
        } else {
            etLogin.setText("");
            etLogin.requestFocus();
            etSenha.setText("");
        }

        // The checkbox reflects the stored auto-login flag; succeedLogin reads it back to decide
        // whether the credentials are kept.
        cbLogin.setChecked(PreferenceHelper.isAutoLogin(getApplicationContext()));
    }

    /**
     * Separaremos os listeners dos botoes do setup view, pois assim fica mais
     * facil de entender o que esta acontecendo
     */
    private void setListeners() {

        btEntrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In demo mode the database version request is skipped. In both modes efetuarLogin
                // runs right after. JSONException and InterruptedException are only printed, and
                // login continues anyway.
                if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
                    try {
                        getVersaoTask();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                efetuarLogin();

            }
        });
    }

    /**
     * Metodo que ira efetuar o login, sem mais 'delongas' :)
     */
    private void efetuarLogin() {
        // Every path in setaAdequacoesAndroid returns true, so the login is always sent once its
        // adjustments are done.
        if(setaAdequacoesAndroid()) {
            try {
                login = new EntradaLogin();
                // The login is trimmed and the password is sent as typed; obterTokenLogin reads
                // the fields the same way.
                login.setLogin(etLogin.getText().toString().trim());
                login.setSenha(etSenha.getText().toString());
                login.setCodigoDispositivo(codigoDispositivo);

                // Kept in a field so onRetainNonConfigurationInstance can hand it to the next
                // instance; its reply reaches onTaskFinished as EFETUAR_LOGIN.
                efetuarLoginTask = new PostTask(loginActivity,
                        listener, login.toJsonObject().toString(),
                        Operation.EFETUAR_LOGIN, EFETUAR_LOGIN_MSG);
                efetuarLoginTask.execute();
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            }
        }
    }

    /**
     * Metodo a ser chamado quando a EFETUAR_LOGIN terminar
     */
    private void processEfetuarLogin(String input) {
        // Cleared first so a finished task is never retained across a configuration change.
        efetuarLoginTask = null;

        if (input != null) {
            try {
                // When possuiAlerta reports an alert in the reply, processing stops here and
                // succeedLogin is not reached.
                if (AlertaResponseUtil.possuiAlerta(this, input, null)) {
                    return;
                }
                respostaLogin = new RespostaLogin(new JSONObject(input));

                int erro = respostaLogin.getResposta().getErro();

                // Error 0 goes straight to succeedLogin. Error 2031 shows a warning, using the
                // first server message or a fixed text when the list is empty, and its OK button
                // continues to succeedLogin. Any other code is shown as a ServiceException and
                // stops the login.
                if (erro != 0) {
                    switch (erro) {
                        case 2031:
                            if (respostaLogin.getResposta().getMensagens().size() > 0) {
                                DialogHelper.showOkDialog(fragManager,
                                        "Atenção!",
                                        respostaLogin.getResposta().getMensagens().get(0),
                                        new ExpirationWarningListener());
                            } else {
                                DialogHelper.showOkDialog(fragManager,
                                        "Atenção!",
                                        "A chave de liberação dos serviços mobile irá expirar em breve.",
                                        new ExpirationWarningListener());
                            }
                            break;
                        default:
                            ErrorHandler.handle(fragManager,
                                    new ServiceException(
                                            respostaLogin.getResposta()));
                            break;
                    }
                } else
                    succeedLogin();
            } catch (Exception e) {
                // Any failure while parsing or handling the reply is reported with the raw reply
                // text as its message.
                Exception ex = new Exception(input);
                ErrorHandler.handle(fragManager, ex);
            }
        } // Caso erro delegara processo para a tela de configuracoes
        else
            ErrorHandler.handleSetting(fragManager, new ServiceException(),
                    ldmApp.getConfigClass(), loginActivity);
    }

    /**
     * OK handler for the 2031 warning; it lets the login go on as if no error had been returned.
     */
    private class ExpirationWarningListener extends BaseOnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            succeedLogin();
        }
    }

    /**
     * Same key that setupView reads as a literal, so the crashed flag passes through unchanged.
     */
    private static final String EXTRA_CRASHED = "crashed";

    /**
     * Obtem o token de acesso e, em caso de sucesso, inicializa o aplicativo
     */
    private void obterTokenLogin() {
        // The progress dialog is closed only in the completion callback.
        DialogHelper.showProgressDialog(getFragmentManager(), "Obtendo token de acesso...");

        // Password grant with the typed credentials; the request runs on the io scheduler and its
        // callbacks run on the main thread.
        compositeDisposable.add(tokenRepository.token("password",
                etLogin.getText().toString().trim(),
                etSenha.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                            // The token must be stored first, because
                            // inicializarSchedulerRefreshToken reads its lifetime back from
                            // AppPreferences.
                            guardarTokenLogin(data);

                            /*
                             * Inicializa scheduler para renovar token de acordo com validade obtida
                             * subtrai 2 minutos para renovar o token antes que ele expire
                             */
                            inicializarSchedulerRefreshToken();

                            inicializarApp();

                        },
                        e -> {
                            // ErrorHandler takes an Exception, so any other Throwable is wrapped
                            // before it is shown.
                            if (e instanceof Exception)
                                ErrorHandler.handle(getFragmentManager(), (Exception) e);
                            else
                                ErrorHandler.handle(getFragmentManager(), new Exception(e));
                        },
                        () -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }
                ));
    }

    /**
     * Used by both the first login and each refresh; every call overwrites the stored token, type
     * and lifetime.
     */
    private void guardarTokenLogin(TokenResponse data) {
        //Guardar token access code nas preferences
        AppPreferences.INSTANCE.setToken(data.getAccess_token());
        AppPreferences.INSTANCE.setToken_type(data.getToken_type());
        AppPreferences.INSTANCE.setExpires_token_in(data.getExpires_token_in());
    }

    /**
     * A single thread runs the refresh timer; onDestroy shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> refreshTokenFuture;

    private void inicializarSchedulerRefreshToken() {
        // An earlier schedule is cancelled so repeated logins do not stack refresh tasks; false
        // lets a refresh already running finish.
        if (refreshTokenFuture != null)
            refreshTokenFuture.cancel(false);
        // Delay and period are both the lifetime minus 120 seconds. For example, 3600 gives a
        // first refresh at 3480 s and then one every 3480 s. The lifetime is read only here, so
        // values stored by later refreshes do not change the period.
        refreshTokenFuture = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                refreshToken();
            }
        }, AppPreferences.INSTANCE.getExpires_token_in() - 120, AppPreferences.INSTANCE.getExpires_token_in() - 120, TimeUnit.SECONDS);
    }

    private void refreshToken() {
        // Uses the credentials saved in AppPreferences by succeedLogin, not the text fields. It
        // shows no progress dialog, and results are handled on the main thread.
        compositeDisposable.add(tokenRepository.token("password",
                AppPreferences.INSTANCE.getUsername(),
                AppPreferences.INSTANCE.getPassword())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> guardarTokenLogin(data),
                        e -> {
                            if (e instanceof Exception)
                                ErrorHandler.handle(getFragmentManager(), (Exception) e);
                            else
                                ErrorHandler.handle(getFragmentManager(), new Exception(e));
                        }
                ));
    }

    /**
     * The monitor SQL id is requested only when monitoring is on and no id is stored yet. That
     * call is not waited for, and the PPS request starts at once.
     */
    private void inicializarApp() {
        //Inicializar app com monitor sql se estiver ativo em AppPreferences
        if (AppPreferences.INSTANCE.getMonitor_sql() && AppPreferences.INSTANCE.getId_seq_monitor_sql() == null)
            obterIdSeqMonitorSql(respostaLogin.getUsuario().getCodigoUsuario());

        //Obter PPS
        obterUrlPps();
    }

    private void obterUrlPps() {

        DialogHelper.showProgressDialog(getFragmentManager(), "Obtendo informações do serviço PPS...");

        // Both codes come from FilialOnline, set in succeedLogin, and are parsed as integers.
        compositeDisposable.add(ppsRepository.obterParametrosPps(Integer.parseInt(RENVITROMobile.FilialOnline.getCodigoEmpresa()),
                Integer.parseInt(RENVITROMobile.FilialOnline.getCodigoRevenda()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                            // Only this success path stores the PPS parameters, starts
                            // NotificationService and opens the dashboard with the crashed flag.
                            AppPreferences.INSTANCE.setParametros_pps(data);
                            //Inicializar serviço de notificação do PPS
                            startService(new Intent(this, NotificationService.class));

                            Intent intent = new Intent(loginActivity, DashboardActivity.class);
                            intent.putExtra(EXTRA_CRASHED, crashed);
                            startActivity(intent);
                        }, e -> {
                            if (e instanceof Exception)
                                ErrorHandler.handle(getFragmentManager(), (Exception) e);
                            else
                                ErrorHandler.handle(getFragmentManager(), new Exception(e));
                        },

                        () -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }));
    }

    /**
     * Verificacoes a serem feitas antes de realmente efetuar o login
     */
    private boolean setaAdequacoesAndroid() {

        // Outside demo mode it also turns off WsJava before returning; in demo mode it returns
        // right after setting the DMS key.
        PreferenceHelper.setDevDms(loginActivity, Set.DMS_APOLLO.key());
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            return true;
        }

        AdequacoesWSJava.setWsJava(false);

        return true;
    }

    /**
     * Caso o login tenha obtido sucesso, estes dados sao armazenados para uso futuro no aplicativo
     */
    private void succeedLogin() {
        try {
            // Timestamp of this login, stored with the ValidadeOperacao record below.
            Date dataPacote = new Date();
            Filial filialPadrao;

            filialPadrao = respostaLogin.getFilialPadrao();

            // With no default branch nothing is stored, no message is shown and no token is
            // requested.
            if (filialPadrao != null) {

                if (!PreferenceHelper.isViewDemo(this)) {
                    // Outside demo mode the default branch bandeira must equal the fixed code;
                    // otherwise a warning is shown and the method returns before storing anything.
                    if (!filialPadrao.getBandeira().equals("VW")) {
                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Usuário não cadastrado em filial Volkswagen", null);
                        return;
                    }
                }

                PreferenceHelper.setCodigoUsuarioLogado(this, respostaLogin.getUsuario().getCodigoUsuario());
                // Atualizando validade da operacao caso seja resposta valida
                ValidadeOperacao validadeOperacaoLogin = new ValidadeOperacao("efetuarLogin", respostaLogin.getUsuario().getCodigoUsuario(), respostaLogin.toJsonObject(), dataPacote, filialPadrao.getCodigoFilial());
                // Saves the full login reply under efetuarLogin, keyed by user and branch, with
                // the timestamp above.
                ldmApp.getDatabaseManager().updateValidadeOperacao(validadeOperacaoLogin);
                // Filial que sera usada pelo aplicativo todo
                RENVITROMobile.FilialOnline = filialPadrao;
                // Usuario e Senha do aplicativo todo
                RENVITROMobile.user = etLogin.getText().toString();
                RENVITROMobile.pass = etSenha.getText().toString();

                // indexOf gives -1 when the default branch is not found in getFiliais.
                RENVITROMobile.PosicaoSpinnerFilial = respostaLogin.getFiliais().indexOf(filialPadrao);

                // Informacoes para usuario no DMSErrorHandler
                DMSErrorHandler.setInfo(respostaLogin.getFilialPadrao().getCodigoFilial(), respostaLogin.getFilialPadrao().getNomeFilial(), respostaLogin.getFilialPadrao().getBandeira(), respostaLogin.getUsuario().getCodigoUsuario(), respostaLogin.getUsuario().getNomeUsuario());

                // Cria o preference de autoLogin
                PreferenceHelper.setAutoLogin(getApplicationContext(), cbLogin.isChecked());

                // Guarda os valores de Username e Password
                PreferenceHelper.setUsername(getApplicationContext(), cbLogin.isChecked() ? etLogin.getText().toString() : Set.USERNAME.defValue());
                // With the box unchecked, the Set default values replace the stored username and
                // password, so the stored credentials always match the auto-login flag.
                PreferenceHelper.setPassword(getApplicationContext(), cbLogin.isChecked() ? etSenha.getText().toString() : Set.PASSWORD.defValue());

                // Adiciona o código do usuário logado no preference de usuários para notificação
                PreferenceHelper.setUsuarioNotificacao(getApplicationContext(), respostaLogin.getUsuario().getCodigoUsuario(), RENVITROMobile.FilialOnline);

                // AppPreferences keeps the credentials whatever the checkbox says, because
                // refreshToken reads them from there.
                AppPreferences.INSTANCE.setUsername(etLogin.getText().toString());
                AppPreferences.INSTANCE.setPassword(etSenha.getText().toString());
                AppPreferences.INSTANCE.setCod_user(respostaLogin.getUsuario().getCodigoUsuario());

                // Called last because inicializarApp and obterUrlPps read respostaLogin and
                // FilialOnline, which are set above.
                obterTokenLogin();
            }
        } catch (Exception e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // The task is detached before being handed over, so the old instance gets no callback.
        // Null is returned when no login is running.
        if (efetuarLoginTask != null) {
            efetuarLoginTask.detach();
            return efetuarLoginTask;
        }

        return null;
    }

    /**
     * OK on the download-finished alert closes the dialog and tries the install.
     */
    private DialogInterface.OnClickListener downloadOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            atualizarApk();
        }
    };

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The dialog is closed for every result code. Code 200 shows the finished alert with
        // downloadOk, 5467 shows an error with the message extra, and any other code only closes
        // the dialog.
        progressDownloadDialog.dismiss();
        switch (resultCode) {
            case 200:
                AlertaResponseUtil.exibeMensagemAlerta("Download Concluído!", this, downloadOk);
                break;
            case 5467:
                AlertaResponseUtil.exibeMensagemAlerta("Ocorreu um erro ao baixar atualização!\n" + resultData.getString("message"), this, null);
                break;
        }
    }

    private void atualizarApk() {
        // The installer starts only when this file exists and passes isPacoteDoAplicativo;
        // otherwise nothing happens and no message is shown.
        String fullPath = Environment.getExternalStorageDirectory() + "/Download/" + "RenvitroMobile" + ".apk";
        File file = new File(fullPath);
        if (file.exists() && isPacoteDoAplicativo(fullPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opened as a package archive in a new task so the system installer handles it.
            intent.setDataAndType(Uri.fromFile(new File(fullPath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Verifica se o arquivo baixado e do mesmo pacote e assinado com os mesmos
     * certificados do aplicativo instalado
     */
    private boolean isPacoteDoAplicativo(String path) {
        PackageManager pm = getPackageManager();
        PackageInfo arquivo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        // The archive is rejected when it cannot be read, names a different package or has no
        // signatures.
        if (arquivo == null || !getPackageName().equals(arquivo.packageName) || arquivo.signatures == null) {
            return false;
        }
        try {
            PackageInfo instalado = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so their order does not matter, and the archive
            // needs at least one. For example, {A} against {A} passes, while {A} against {A, B}
            // fails.
            return instalado.signatures != null && arquivo.signatures.length > 0
                    && new HashSet<>(Arrays.asList(arquivo.signatures)).equals(new HashSet<>(Arrays.asList(instalado.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A new thread creates and executes the BUSCA_VERSAO_BD PostTask with an empty body, and join
     * blocks the caller until that thread ends. InterruptedException comes from join.
     */
    private void getVersaoTask() throws JSONException, InterruptedException {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                versaoBancoTask = new PostTask(loginActivity,
                        listener, "", Operation.BUSCA_VERSAO_BD);
                versaoBancoTask.execute();
            }
        });
        thread.start();
        thread.join();

    }

    private void obterIdSeqMonitorSql(String codigoUsuario){
        // The user code is parsed as an integer. On success the id is stored in AppPreferences, so
        // later logins skip this call; errors are shown through ErrorHandler.
        compositeDisposable.add(monitorsqlRepository.monitorSql(Integer.parseInt(codigoUsuario))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> AppPreferences.INSTANCE.setId_seq_monitor_sql(data),
                        e -> {
                            if(e instanceof Exception)
                                ErrorHandler.handle(getFragmentManager(), (Exception) e);
                            else
                                ErrorHandler.handle(getFragmentManager(), new Exception(e));
                        }));
    }
}
