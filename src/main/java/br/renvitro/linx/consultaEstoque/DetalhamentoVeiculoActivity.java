/*
 * Shows the details of one stock vehicle received in the launching Intent, lets the user browse,
 * add, delete and pick the cover of its photos, and lets them reserve it. onCreate builds the REST
 * repository, reads the stored login response, binds the views, fills them through processarCampo
 * and then wires the gallery and buttons. Photo upload, cover change and deletion are RxJava calls
 * subscribed on the io scheduler and observed on the main thread, all held in compositeDisposable
 * so onDestroy can dispose them. Reservation instead goes through a PostTask whose result returns
 * to onTaskFinished. Every handler reads and edits the shared vehicle's photo id list and the
 * selected index positionClique.
 */
package br.renvitro.linx.consultaEstoque;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.model.consultaEstoque.Estoque;
import br.linx.dmscore.model.consultaEstoque.TornarFotoCapaParametros;
import br.linx.dmscore.repository.estoque.ConsultaEstoqueRepository;
import br.linx.dmscore.repositoryImp.estoque.ConsultaEstoqueRepositoryImpl;
import br.linx.dmscore.service.estoque.ConsultaEstoqueService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.takepicture.CameraUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.Foto;
import linx.lib.model.Resposta;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.consultaEstoque.ManterReservaVeiculoChamada;
import linx.lib.model.consultaEstoque.ManterReservaVeiculoResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener so that PostTask results come back to onTaskFinished on this
 * instance; the reservation operation is the one case that method dispatches.
 */
public class DetalhamentoVeiculoActivity extends Activity implements OnPostTaskListener {

    /**
     * Request code passed to CameraUtil.takePicture and checked in onActivityResult to recognise
     * the camera's result.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    /**
     * Target height and width passed to every shrinkImage and image-loader call that fills the
     * main photo view.
     */
    private static final short IMAGEVIEW_HEIGHT = 300;
    private static final short IMAGEVIEW_WIDTH = 600;
    /**
     * Progress dialog texts: the three repository methods show the photo ones, and the reservation
     * PostTask receives the reservation one.
     */
    private static final String INCLUIR_FOTO_MSG = "Salvando foto...";
    private static final String EXCLUIR_FOTO_MSG = "Excluindo foto...";
    private static final String ALTERAR_FOTO_MSG = "Definindo foto como capa...";
    private static final String RESERVAR_VEICULO_MSG = "Reservando veículo...";
    private BravosMobileApp ldmApp;
    private FragmentManager fragManager;
    private Menu menu;
    private MenuItem menuItem;
    /**
     * Holds this same activity so that the inner listener classes can hand it to PostTask as the
     * callback.
     */
    private OnPostTaskListener listener;
    /**
     * Vehicle read from the "veiculoDetalhado" extra. Its photo id list is changed in place by
     * upload and delete, and the vehicle is handed back to the caller in onBackPressed.
     */
    private Estoque veiculoDetalhado;
    private ConsultaEstoqueDetalhamentoGalleryAdapter galleryAdapter;
    private Gallery galeriaFotos;
    private TextView preco;
    private TextView quilometragem;
    private TextView combustivel;
    private TextView corExterna;
    private TextView anoFabricacao;
    private TextView placa;
    private TextView chassi;
    private TextView opcionais;
    private TextView filialEstoque;
    private TextView vagaEstoque;
    private TextView situacao;
    private TextView diasEstoque;
    private TextView disponibilidade;
    private TextView bandeira;
    private TextView familia;
    private TextView modelo;
    /**
     * Bound to the same view id (ivPrincipal) as imagemPrincipal, so both fields refer to one
     * ImageView.
     */
    private ImageView iv;
    private ImageView imagemPrincipal;
    private ImageButton excluirFoto;
    private ImageButton capaFoto;
    /**
     * Receives the photo being deleted when that deletion also moves the cover to another photo.
     */
    private Foto excluirPendente;
    private PostTask manterReservaVeiculoTask;
    private PostTask manterFotoTask;
    /**
     * File Uri that the camera writes into. It is kept in the saved instance state so that
     * onActivityResult can still find the file if the activity was recreated in the meantime.
     */
    private Uri novaFotoUri;
    /**
     * Photo type of the pending capture. "M" pairs with the vehicle's model code and anything else
     * with its chassis, as onActivityResult shows.
     */
    private String tipoFoto;
    /**
     * Index in the vehicle's photo list of the photo shown in the main view. The cover and delete
     * confirmations act on this index.
     */
    private int positionClique;
    private RespostaLogin respostaLogin;
    private Context activityContext;
    private Activity detalhamentoVeiculoActivity;
    /**
     * Collects every repository subscription so that onDestroy can dispose them all in one call.
     */
    CompositeDisposable compositeDisposable;
    private ConsultaEstoqueRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the repository on a service created by ApiLinxDMS from the base URL stored in
        // preferences. It must exist before any photo call is made.
        repository = new ConsultaEstoqueRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true).createService(ConsultaEstoqueService.class));
        compositeDisposable = new CompositeDisposable();
        setContentView(R.layout.consulta_estoque_detalhamento_activity);
        ldmApp = ((BravosMobileApp) getApplication());
        // Keeps references to the activity under separate names, because inside anonymous and
        // inner classes "this" means the listener object.
        listener = this;
        fragManager = getFragmentManager();
        activityContext = this;
        detalhamentoVeiculoActivity = this;

        // Recupera a resposta do login
        ValidadeOperacao vopRespostaLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        try {
            // The login response is stored as JSON data in the database under "efetuarLogin". If
            // parsing fails, the error is shown and respostaLogin stays null.
            respostaLogin = new RespostaLogin(vopRespostaLogin.getDados());
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }

        // Views have to be bound before the vehicle's fields are written into them below.
        setupView();

        // Recupera o parâmetro enviado pela Activity chamadora
        veiculoDetalhado = getIntent().getParcelableExtra("veiculoDetalhado");

        // Without the vehicle extra, the fields keep their layout defaults and no gallery or
        // button listeners are attached.
        if (veiculoDetalhado != null) {
            bandeira.setText(veiculoDetalhado.getMarca());
            familia.setText(veiculoDetalhado.getFamilia());
            modelo.setText(veiculoDetalhado.getDescricaoModelo());
            // Shows fabrication and model year joined by " / ", for example "2019 / 2020". The
            // concatenation is never empty, so this field is never hidden.
            processarCampo(anoFabricacao, "Ano Fabr/Mod", veiculoDetalhado.getAnoFabricacao() + " / " + veiculoDetalhado.getAnoModelo());
            processarCampo(combustivel, "Combustível", veiculoDetalhado.getCombustivel());
            processarCampo(preco, "Preço", TextFormatter.formatCurrency(veiculoDetalhado.getPreco().doubleValue()));
            // Picks singular or plural from the day count: 1 gives "1 dia" and 5 gives "5 dias".
            processarCampo(diasEstoque, "Dias em Estoque", String.format(veiculoDetalhado.getDiasEmEstoque().intValue() == 1 ? "%s dia" : "%s dias", veiculoDetalhado.getDiasEmEstoque()));
            processarCampo(quilometragem, "Quilometragem", TextFormatter.formatNumber(veiculoDetalhado.getQuilometragem().intValue()) + " km");
            processarCampo(chassi, "Chassi", veiculoDetalhado.getChassi());
            processarCampo(corExterna, "Cor", veiculoDetalhado.getCorExterna());
            processarCampo(placa, "Placa", TextFormatter.formatPlaca(veiculoDetalhado.getPlaca()));
            processarCampo(chassi, "Chassi", veiculoDetalhado.getChassi());

            // Joins the optional items with ", " after every item but the last: [A, B, C] gives
            // "A, B, C". With an empty list the view is left as the layout defines it instead of
            // being hidden.
            if (veiculoDetalhado.getOpcionais().size() > 0) {
                String opcionaisStr = "";
                for (int i = 0; i < veiculoDetalhado.getOpcionais().size(); i++) {
                    opcionaisStr = opcionaisStr.concat(veiculoDetalhado.getOpcionais().get(i));
                    if (i != veiculoDetalhado.getOpcionais().size() - 1) {
                        opcionaisStr = opcionaisStr.concat(", ");
                    }
                }
                processarCampo(opcionais, "Opcionais", opcionaisStr);
            }
            processarCampo(filialEstoque, "Filial", veiculoDetalhado.getNomeFilial());
            processarCampo(vagaEstoque, "Vaga", veiculoDetalhado.getLocalizacao());
            processarCampo(situacao, "Situação", veiculoDetalhado.getSituacao());
            processarCampo(disponibilidade, "Disponibilidade", veiculoDetalhado.getDisponibilidade().getDescricao());

            // The adapter is given the vehicle's own photo list. Later add and remove calls on
            // that list, followed by notifyDataSetChanged, therefore refresh the gallery.
            galleryAdapter = new ConsultaEstoqueDetalhamentoGalleryAdapter(getApplicationContext(), veiculoDetalhado.getFotosVeiculo(), this);
            galeriaFotos.setAdapter(galleryAdapter);

            if (veiculoDetalhado.getFotosVeiculo().size() > 0) {
                // Evicts the cached bitmap keyed by the cover id's decimal string, so the cover is
                // loaded fresh. The main view then shows the first photo in the list.
                galleryAdapter.getImageLoader().removeBitmapFromCache(String.valueOf(veiculoDetalhado.getFotoCapa()));
                // In demo mode photos are read from files named by their id under "renvitro-mobile"
                // on external storage. Only a missing file falls back to loadImageDrawable.
                if (PreferenceHelper.isViewDemo(this)) {
                    // The file name is the photo id, so id 42 is read from renvitro-mobile/42
                    // under external storage.
                    File file = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/" + String.valueOf(veiculoDetalhado.getFotosVeiculo().get(0)));
                    // The try-with-resources closes the stream even when shrinkImage throws. Any
                    // IOException other than a missing file is shown as an error.
                    try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                        Bitmap bMap = ImageUtilities.shrinkImage(buf, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH);
                        iv.setImageBitmap(bMap);
                    } catch (FileNotFoundException e) {
                        galleryAdapter.getImageLoader().loadImageDrawable(veiculoDetalhado.getFotosVeiculo().get(0), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, iv, this);
                    } catch (IOException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                } else {
                    galleryAdapter.getImageLoader().loadImage(
                            veiculoDetalhado.getFotosVeiculo().get(0),
                            IMAGEVIEW_HEIGHT,
                            IMAGEVIEW_WIDTH,
                            imagemPrincipal);
                }
            } else {
                // With no photos, the placeholder is shown and the delete and cover buttons are
                // hidden, because both act on positionClique.
                imagemPrincipal.setImageBitmap(galleryAdapter.getImageLoader().getPlaceholder());
                excluirFoto.setVisibility(View.GONE);
                capaFoto.setVisibility(View.GONE);
            }

            // Listeners are attached only after the adapter is set, since the gallery click
            // handler reads from it.
            setListeners();
        }

        ActionBar bar = getActionBar();
        // Shows the title and the home icon, with up navigation routed to onBackPressed through
        // android.R.id.home. In demo mode a "DEMO" subtitle is added.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("Detalhamento de Veículo");
        if (PreferenceHelper.isViewDemo(getApplicationContext())) bar.setSubtitle("DEMO");
        // A PostTask handed over by onRetainNonConfigurationInstance before a configuration change
        // is reattached here, so its result reaches this instance's listener.
        Object retained = getLastNonConfigurationInstance();
        if (retained instanceof PostTask) {
            manterFotoTask = (PostTask) retained;
            manterFotoTask.attach(this, listener);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the pending camera Uri and photo type saved by onSaveInstanceState, which
        // onActivityResult needs after a recreation.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri"))
            novaFotoUri = Uri.parse((savedInstanceState.getString("cameraImageUri")));
        tipoFoto = savedInstanceState.getString("tipoFoto");

    }

    /**
     * Reacts only to the camera request code with RESULT_OK. A cancelled capture uploads nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_PIC_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Compresses the captured file before it is read for upload. An IOException
                    // here skips the upload and shows the error.
                    ImageUtilities.compressImage(new File(novaFotoUri.getPath()));
                    Foto f = new Foto();
                    f.setModo("I");

                    //Define o tipo de foto que está sendo inserida
                    if (tipoFoto.equals("M")) {
                        f.setTipoFoto("M");
                        f.setIdentificadorVeiculo(veiculoDetalhado.getModelo());
                        PreferenceHelper.setAtualizarBusca(this, true);
                    } else {
                        f.setTipoFoto("C");
                        f.setIdentificadorVeiculo(veiculoDetalhado.getChassi());
                    }

                    f.setUriImagem(novaFotoUri);
                    f.setNome(novaFotoUri.getPath());
                    f.setCapa(false);
                    // The branch code comes from the default branch of the stored login response.
                    f.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());

                    File imagem = new File(novaFotoUri.getPath());

                    // Sends either the chassis or the model and leaves the other as an empty
                    // string, matching the identifier chosen above. The cover flag goes as the
                    // text "false".
                    if (tipoFoto.equals("M")) {
                        manterFotoVeiculo(RENVITROMobile.getFilial().getCodigoEmpresa(), "", f.getIdentificadorVeiculo(), String.valueOf(f.isCapa()), imagem, f);
                    } else {
                        manterFotoVeiculo(RENVITROMobile.getFilial().getCodigoEmpresa(), f.getIdentificadorVeiculo(), "", String.valueOf(f.isCapa()), imagem, f);
                    }
                } catch (IOException e) {
                    ErrorHandler.handle(fragManager, e);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the Uri and type only once a capture has been started. Otherwise there is nothing
        // pending to restore.
        if (novaFotoUri != null) {
            outState.putString("cameraImageUri", novaFotoUri.toString());
            outState.putString("tipoFoto", tipoFoto);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending repository calls, so their callbacks do not run against this
        // destroyed activity's views.
        compositeDisposable.dispose();
        if (veiculoDetalhado != null) {
            // Evicts the cached bitmap of every photo id in the list, using the same
            // decimal-string key used when loading.
            for (long idFoto : veiculoDetalhado.getFotosVeiculo()) {
                // Remove do cache de imagens todas as imagens carregadas para liberar espaço em memória
                galleryAdapter.getImageLoader().removeBitmapFromCache(String.valueOf(idFoto));
            }
        }
        // Clears the gallery's adapter before the activity goes away.
        galeriaFotos.setAdapter(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_detalhamento_veiculo_activity, menu);

        // Removes the reserve item unless the availability text is exactly "Disponível".
        // Objects.equals also copes with a null description.
        if (veiculoDetalhado != null)
            if (!Objects.equals(veiculoDetalhado.getDisponibilidade().getDescricao(), "Disponível"))
                menu.removeItem(R.id.reservar_actbar);

        // The menu and the notifications item are kept so that processManterReserva and the photo
        // callbacks can update them later.
        this.menu = menu;
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Reloads the notification indicator each time the menu is prepared, including after
            // invalidateOptionsMenu.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ajuda_actbar:
                String newline = System.getProperty("line.separator");
                String helpMessage = "Verifique as informações do veículo na coluna da esquerda." +
                        newline +
                        "Insira mais fotos do veículo tocando no ícone da câmera na barra superior." +
                        newline +
                        "Para reservar o veículo toque sobre o texto 'Reservar'.";
                ActionBarManager.help(fragManager, helpMessage);

                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                break;

            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                break;

            // Names the capture file after the current photo count: with 3 photos it is
            // FotoDetalhamento3.jpg. Type "C" marks a chassis photo, and a null Uri skips the
            // camera.
            case R.id.picture_chassi_actbar:
                novaFotoUri = ImageUtilities.getOutputImageFileUri(getApplicationContext(), "FotoDetalhamento" + veiculoDetalhado.getFotosVeiculo().size() + ".jpg");
                tipoFoto = "C";
                if (novaFotoUri != null) {
                    CameraUtil.takePicture(this, novaFotoUri, CAMERA_PIC_REQUEST, PreferenceHelper.useBuildInCamera(this));
                }
                break;

            case R.id.picture_modelo_actbar:
                // Same capture flow as the chassis item, but type "M" makes onActivityResult
                // upload the photo against the model code.
                novaFotoUri = ImageUtilities.getOutputImageFileUri(getApplicationContext(), "FotoDetalhamento" + veiculoDetalhado.getFotosVeiculo().size() + ".jpg");
                tipoFoto = "M";
                if (novaFotoUri != null) {
                    CameraUtil.takePicture(this, novaFotoUri, CAMERA_PIC_REQUEST, PreferenceHelper.useBuildInCamera(this));
                }
                break;

            case R.id.reservar_actbar:
                // The reservation itself only runs in ReservarVeiculoListener, after the user
                // confirms the dialog.
                DialogHelper.showConfirmDialog(fragManager, null, "Tem certeza que deseja reservar este veículo?", new ReservarVeiculoListener(), null);
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;

            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;

            case android.R.id.home:
                onBackPressed();
                break;

        }
        // Reports every item as handled, including ids not matched by the switch.
        return true;
    }


    @Override
    public void onBackPressed() {
        // Goes back to ConsultaEstoqueActivity with CLEAR_TOP and passes back the vehicle with any
        // changed photos, cover or availability. The result is RESULT_OK only when a vehicle was
        // present.
        Intent returnIntent = new Intent(this, ConsultaEstoqueActivity.class);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent.putExtra("veiculoDetalhado", veiculoDetalhado);
        if (veiculoDetalhado == null) {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        } else {
            setResult(Activity.RESULT_OK, returnIntent);
        }

        finish();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Detaches the photo task from this instance and returns it, so that onCreate of the next
        // instance can reattach it through getLastNonConfigurationInstance.
        if (manterFotoTask != null) {
            manterFotoTask.detach();
            return manterFotoTask;
        }
        return null;
    }

    /**
     * Parses the "Resposta" envelope of the JSON reply. A non-zero erro is shown as a
     * ServiceException, and a null response as a "no response" error. The reservation is processed
     * only when success is true and AlertaResponseUtil finds no alert in the reply.
     */
    public void onTaskFinished(String response, Object origin, Service.Operation operation, boolean success) {
        if (response != null) {
            Resposta resposta = null;
            try {
                resposta = new Resposta(new JSONObject(response).getJSONObject("Resposta"));
                if (resposta.getErro() == 0) {
                    switch (operation) {
                        case MANTER_RESERVA_VEICULO:
                            if (success && !AlertaResponseUtil.possuiAlerta(this, response, null)) {
                                processManterReserva(response);
                            }
                            break;
                    }
                } else {
                    ErrorHandler.handle(fragManager, new ServiceException(resposta));
                }
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            }
        } else {
            ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
        }
    }

    private void setupView() {
        // Locks the screen to sensor landscape when the app is configured for landscape only, then
        // binds every view field used by this class.
        if (RENVITROMobile.isLandscapeOnly(getApplicationContext()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        imagemPrincipal = (ImageView) findViewById(R.id.ivPrincipal);
        bandeira = (TextView) findViewById(R.id.tvBandeira);
        familia = (TextView) findViewById(R.id.tvFamilia);
        modelo = (TextView) findViewById(R.id.tv_aprovacao_proposta_modelo);
        anoFabricacao = (TextView) findViewById(R.id.tvAnoFabricacao);
        combustivel = (TextView) findViewById(R.id.tvCombustivel);
        preco = (TextView) findViewById(R.id.tvPreco);
        diasEstoque = (TextView) findViewById(R.id.tvDiasEmEstoque);
        quilometragem = (TextView) findViewById(R.id.tvQuilometragem);
        corExterna = (TextView) findViewById(R.id.tvCorExterna);
        placa = (TextView) findViewById(R.id.tvPlaca);
        chassi = (TextView) findViewById(R.id.tvChassi);
        opcionais = (TextView) findViewById(R.id.tvDescricoesOpcionais);
        filialEstoque = (TextView) findViewById(R.id.tvFilialDeEstoque);
        vagaEstoque = (TextView) findViewById(R.id.tvVagaEstoque);
        situacao = (TextView) findViewById(R.id.tvDescricaoSituacao);
        disponibilidade = (TextView) findViewById(R.id.tvDescricaoDisponibilidade);
        excluirFoto = (ImageButton) findViewById(R.id.ibExcluirFoto);
        capaFoto = (ImageButton) findViewById(R.id.ibCapa);
        galeriaFotos = (Gallery) findViewById(R.id.gFotos);
        // Looks up the same id as imagemPrincipal, so iv and imagemPrincipal are the same view.
        iv = (ImageView) findViewById(R.id.ivPrincipal);
    }

    private void setListeners() {
        // A tap stores the item's index in positionClique, which the cover and delete
        // confirmations later read, and shows that photo in the main view.
        galeriaFotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                positionClique = position;
                // Uses the same demo-file-or-loader choice as onCreate, but for the tapped index
                // instead of index 0.
                if (PreferenceHelper.isViewDemo(detalhamentoVeiculoActivity)) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/" + String.valueOf(veiculoDetalhado.getFotosVeiculo().get(position)));
                    try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                        Bitmap bMap = ImageUtilities.shrinkImage(buf, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH);
                        iv.setImageBitmap(bMap);
                    } catch (FileNotFoundException e) {
                        galleryAdapter.getImageLoader().loadImageDrawable(veiculoDetalhado.getFotosVeiculo().get(position), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, iv, detalhamentoVeiculoActivity);
                    } catch (IOException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                } else {
                    galleryAdapter.getImageLoader().loadImage(
                            veiculoDetalhado.getFotosVeiculo().get(position),
                            IMAGEVIEW_HEIGHT,
                            IMAGEVIEW_WIDTH,
                            imagemPrincipal);
                }
            }
        });

        // Both photo buttons only open a confirmation. The work happens in AlterarFotoListener and
        // ExcluirFotoListener.
        capaFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(fragManager, null, "Deseja definir esta foto como capa?", new AlterarFotoListener(), null);
            }
        });

        excluirFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(fragManager, null, "Deseja realmente remover esta foto?", new ExcluirFotoListener(), null);
            }
        });
    }

    /**
     * Rebuilds the full reply as ManterReservaVeiculoResposta. On erro 0 it shows the confirmation
     * message, marks the vehicle "RESERVADO" locally, rewrites the availability field, removes the
     * reserve item and stores a notification. On any other code the server reply is shown as a
     * ServiceException.
     */
    private void processManterReserva(String response) {
        if (response != null) {
            try {
                ManterReservaVeiculoResposta manterReservaResp = new ManterReservaVeiculoResposta(new JSONObject(response));
                Resposta resposta = manterReservaResp.getResposta();
                // Trata o caso em que a validação de reserva do veículo retorne erro = 0 e todos os testes
                // de reserva sejam bem-sucedidos
                if (manterReservaResp.getResposta().getErro() == 0) {
                    String mensagemConfirmacao = manterReservaResp.getMensagemConfirmacao();
                    DialogHelper.showOkDialog(fragManager, null, mensagemConfirmacao, null);
                    veiculoDetalhado.getDisponibilidade().setDescricao("RESERVADO");
                    veiculoDetalhado.getDisponibilidade().setCor("#d0c70f");
                    processarCampo(disponibilidade, "Disponibilidade", veiculoDetalhado.getDisponibilidade().getDescricao());
                    // The menu field is set in onCreateOptionsMenu, so the reserve item disappears
                    // without rebuilding the menu.
                    menu.removeItem(R.id.reservar_actbar);
                    NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, mensagemConfirmacao.toString());

                } else {
                    // Trata o caso em que a validação de reserva do veículo retorne erro diferente de 0 e exista uma ou mais mensagens
                    // inibidoras de reserva
                    StringBuilder mensagemErro = new StringBuilder();
                    for (String mensagem : manterReservaResp.getResposta().getMensagens()) {
                        mensagemErro.append(mensagem).append(System.getProperty("line.separator"));
                    }
                    ErrorHandler.handle(fragManager, new ServiceException(resposta));
                }
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            } catch (Exception e) {
                ErrorHandler.handle(fragManager, e);
            }
        } else {
            ErrorHandler.handle(fragManager, new Exception("Erro ao reservar o veículo."));
        }
    }

    /**
     * Hides the view when the value is null or empty. Otherwise it writes "label:" followed by a
     * new line and the indented value, and applies wrap-content params with 10-pixel right and
     * bottom margins. The same view is returned.
     */
    private TextView processarCampo(TextView elementoApresentacao, String textoExibicao, String valorParaExibir) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 10);

        if (valorParaExibir == null || valorParaExibir.isEmpty() || valorParaExibir.length() <= 0) {
            elementoApresentacao.setVisibility(View.GONE);
        } else {
            elementoApresentacao.setText(textoExibicao + ":\n  " + valorParaExibir);
            elementoApresentacao.setLayoutParams(params);
        }

        return elementoApresentacao;
    }

    private String getFilial() {
        // Builds the branch code from company and dealership joined by a dot: 1 and 2 give "1.2".
        return veiculoDetalhado.getEmpresa() + "." + veiculoDetalhado.getRevenda();
    }

    /**
     * Builds the reservation call from the login's default branch and user plus the vehicle's
     * chassis, code, branch, new/used flag and factory order. It posts the call as a PostTask
     * whose result comes back to onTaskFinished.
     */
    private class ReservarVeiculoListener extends BaseOnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Filial
                Filial filial = new Filial();
                filial.setBandeira(respostaLogin.getFilialPadrao().getBandeira());
                filial.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());

                ManterReservaVeiculoChamada manterReserva = new ManterReservaVeiculoChamada();
                manterReserva.setChassi(veiculoDetalhado.getChassi());
                manterReserva.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
                manterReserva.setCodigoVeiculo(veiculoDetalhado.getVeiculo());
                manterReserva.setFilial(filial);
                manterReserva.setCodigoFilial(getFilial());
                // Gives "N" only when getNovo is Boolean.TRUE. A null or false value gives "U".
                manterReserva.setNovoUsado(Boolean.TRUE.equals(veiculoDetalhado.getNovo()) ? "N" : "U");
                manterReserva.setPedidoFabrica(veiculoDetalhado.getPedidoFabrica());

                manterReservaVeiculoTask = new PostTask(DetalhamentoVeiculoActivity.this, listener, manterReserva.toJsonObject().toString(), Service.Operation.MANTER_RESERVA_VEICULO, RESERVAR_VEICULO_MSG);
                manterReservaVeiculoTask.execute();
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            } catch (Exception e) {
                ErrorHandler.handle(fragManager, e);
            }
        }
    }

    /**
     * Deletes the photo at positionClique. If that photo is the cover, a new cover is requested
     * first: the first photo when the deleted one is not first, or the second photo when the
     * deleted one is first and more than one exists. When it is the cover and the only photo, no
     * cover call is made. The delete request is sent in every case.
     */
    private class ExcluirFotoListener extends BaseOnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Foto foto = new Foto();
            foto.setModo("E");
            foto.setTipoFoto("C");
            foto.setIdFoto(veiculoDetalhado.getFotosVeiculo().get(positionClique));
            foto.setUriImagem(Uri.parse(""));
            foto.setIdentificadorVeiculo(veiculoDetalhado.getChassi());
            foto.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());

            // The ids are Long objects, so equals compares them by value, not by reference.
            if (veiculoDetalhado.getFotosVeiculo().get(positionClique).equals(veiculoDetalhado.getFotoCapa())) {
                // A cover change alters what the search list shows, so the search is flagged for
                // refresh.
                PreferenceHelper.setAtualizarBusca(activityContext, true);
                if (positionClique > 0) {
                    Foto foto2 = new Foto();
                    foto2.setModo("A");
                    foto2.setTipoFoto("C");
                    foto2.setCapa(true);
                    foto2.setUriImagem(Uri.parse(""));
                    // The deleted photo is not at index 0 here, so index 0 is a different photo
                    // that can take the cover.
                    foto2.setIdFoto(veiculoDetalhado.getFotosVeiculo().get(0));
                    foto2.setIdentificadorVeiculo(veiculoDetalhado.getChassi());
                    foto2.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
                    tornarFotoCapa(RENVITROMobile.getFilial().getEmpresa(), veiculoDetalhado.getChassi(),
                            veiculoDetalhado.getModelo(), foto2.getIdFoto());
                    excluirPendente = foto;
                } else if (veiculoDetalhado.getFotosVeiculo().size() > 1) {
                    Foto foto2 = new Foto();
                    foto2.setModo("A");
                    foto2.setUriImagem(Uri.parse(""));
                    if (Boolean.TRUE.equals(veiculoDetalhado.getNovo())) {
                        foto2.setTipoFoto("M");
                        foto2.setIdentificadorVeiculo(veiculoDetalhado.getModelo());
                    } else {
                        foto2.setTipoFoto("C");
                        foto2.setIdentificadorVeiculo(veiculoDetalhado.getChassi());
                    }
                    foto2.setCapa(true);
                    // The deleted photo is at index 0 and the list holds at least two ids, so
                    // index 1 exists. For example, with ids [7, 9] the cover moves to 9.
                    foto2.setIdFoto(veiculoDetalhado.getFotosVeiculo().get(positionClique + 1));
                    foto2.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
                    tornarFotoCapa(RENVITROMobile.getFilial().getEmpresa(), veiculoDetalhado.getChassi(),
                            veiculoDetalhado.getModelo(), foto2.getIdFoto());
                    excluirPendente = foto;
                }
            }
            // The delete is subscribed right after any cover request, without waiting for it. Both
            // calls show the progress dialog.
            excluirFotoVeiculo(foto.getIdFoto());
        }
    }

    /**
     * Makes the photo at positionClique the cover. The local cover id changes only in
     * tornarFotoCapa's success callback.
     */
    private class AlterarFotoListener extends BaseOnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Foto foto = new Foto();
            foto.setModo("A");
            foto.setTipoFoto("C");
            foto.setIdFoto(veiculoDetalhado.getFotosVeiculo().get(positionClique));
            foto.setCapa(true);
            foto.setIdentificadorVeiculo(veiculoDetalhado.getChassi() + "," + veiculoDetalhado.getModelo());
            foto.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
            // A new cover changes what the search list shows, so the search is flagged for
            // refresh.
            PreferenceHelper.setAtualizarBusca(activityContext, true);
            tornarFotoCapa(RENVITROMobile.getFilial().getEmpresa(), veiculoDetalhado.getChassi(), veiculoDetalhado.getModelo(), foto.getIdFoto());
        }
    }

    /**
     * Processo para salvar uma nova foto de um veículo
     *
     * @param codigoEmpresa
     * @param chassi
     * @param modelo
     * @param capa
     * @param imagem
     */
    private void manterFotoVeiculo(String codigoEmpresa, String chassi, String modelo, String capa, File imagem, Foto foto) {
        // Sends the image as the multipart part "ArquivoForm" with the image/jpg type, plus
        // company, chassis, model and cover flag as text parts. One of chassis and model may be an
        // empty string.
        DialogHelper.showProgressDialog(getFragmentManager(), INCLUIR_FOTO_MSG);

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), imagem);

        MultipartBody.Part body = MultipartBody.Part.createFormData("ArquivoForm", imagem.getName(), requestFile);

        RequestBody descriptionCodigoEmpresa = RequestBody.create(MediaType.parse("multipart/form-data"), codigoEmpresa);
        RequestBody descriptionChassi = RequestBody.create(MediaType.parse("multipart/form-data"), chassi);
        RequestBody descriptionModelo = RequestBody.create(MediaType.parse("multipart/form-data"), modelo);
        RequestBody descriptionCapa = RequestBody.create(MediaType.parse("multipart/form-data"), capa);

        // On success, the returned id is appended to the shared photo list. In demo mode the id is
        // taken from the capture Uri's last path segment instead.
        compositeDisposable.add(repository.manterFotoVeiculo(descriptionCodigoEmpresa, descriptionChassi, descriptionModelo, descriptionCapa, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(idFotoSalva -> {
                    if (PreferenceHelper.isViewDemo(detalhamentoVeiculoActivity))
                        veiculoDetalhado.getFotosVeiculo().add(Long.valueOf(novaFotoUri.getLastPathSegment()));
                    else
                        veiculoDetalhado.getFotosVeiculo().add(idFotoSalva);
                    // A photo that is now the only one becomes the cover straight away; for
                    // example, adding to an empty gallery leaves size 1.
                    if (veiculoDetalhado.getFotosVeiculo().size() == 1) {
                        foto.setModo("A");
                        foto.setIdFoto(idFotoSalva);
                        foto.setCapa(true);
                        tornarFotoCapa(RENVITROMobile.getFilial().getEmpresa(),
                                veiculoDetalhado.getChassi(),
                                veiculoDetalhado.getModelo(),
                                idFotoSalva);
                    }
                    // The gallery is refreshed, and the newest photo becomes the selection at the
                    // last index (4 photos give positionClique 3) and is shown in the main view.
                    galleryAdapter.notifyDataSetChanged();
                    positionClique = veiculoDetalhado.getFotosVeiculo().size() - 1;

                    if (PreferenceHelper.isViewDemo(this)) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/" + String.valueOf(veiculoDetalhado.getFotosVeiculo().get(positionClique)));
                        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                            Bitmap bMap = ImageUtilities.shrinkImage(buf, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH);
                            iv.setImageBitmap(bMap);
                        } catch (FileNotFoundException e) {
                            galleryAdapter.getImageLoader().loadImageDrawable(veiculoDetalhado.getFotosVeiculo().get(positionClique), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, iv, this);
                        } catch (IOException e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                    } else {
                        galleryAdapter.getImageLoader().loadImage(
                                veiculoDetalhado.getFotosVeiculo().get(positionClique),
                                IMAGEVIEW_HEIGHT,
                                IMAGEVIEW_WIDTH,
                                imagemPrincipal);
                    }
                    positionClique = veiculoDetalhado.getFotosVeiculo().size() - 1;
                    // The buttons may have been hidden while there were no photos. One now exists,
                    // so they are shown again.
                    excluirFoto.setVisibility(View.VISIBLE);
                    capaFoto.setVisibility(View.VISIBLE);
                    StringBuilder mensagem = new StringBuilder().append("Foto do veículo ").append(veiculoDetalhado.getDescricaoModelo()).append(" salva com sucesso.");
                    try {
                        NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), mensagem.toString());
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    // Rebuilds the menu, which runs onCreateOptionsMenu and onPrepareOptionsMenu
                    // again and refreshes the notification indicator.
                    invalidateOptionsMenu();
                }, e -> ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(e)),
                        () -> DialogHelper.dismissProgressDialog(getFragmentManager())));
    }

    /**
     * Processo para selecionar uma das fotos de um veículo como capa
     *
     * @param codigoEmpresa
     * @param chassi
     * @param modelo
     * @param idFoto
     */
    private void tornarFotoCapa(int codigoEmpresa, String chassi, String modelo, Long idFoto) {
        // Asks the server to make idFoto the cover for this company, chassis and model. The local
        // cover id is set only if the id is still in the list when the reply arrives, so a cover
        // for a photo deleted meanwhile is not recorded.
        DialogHelper.showProgressDialog(getFragmentManager(), ALTERAR_FOTO_MSG);

        compositeDisposable.add(repository.tornarFotoCapa(new TornarFotoCapaParametros(codigoEmpresa, chassi, modelo, idFoto))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultado -> {
                    if (veiculoDetalhado.getFotosVeiculo().contains(idFoto)) {
                        veiculoDetalhado.setFotoCapa(idFoto);
                        StringBuilder mensagem = new StringBuilder().append("Nova capa para o veículo ").append(veiculoDetalhado.getDescricaoModelo()).append(" selecionada.");
                        try {
                            NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, mensagem.toString());
                        } catch (JSONException e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                    }
                },
                        e -> ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(e)),
                        () -> DialogHelper.dismissProgressDialog(getFragmentManager())));
    }

    /**
     * Processo para excluir uma foto do veículo
     *
     * @param idFoto
     */
    private void excluirFotoVeiculo(Long idFoto) {
        // Deletes the photo on the server. On success it evicts the photo's cached bitmap, removes
        // the id from the shared list and shows the first remaining photo or the generic car
        // image.
        DialogHelper.showProgressDialog(getFragmentManager(), EXCLUIR_FOTO_MSG);

        compositeDisposable.add(repository.deletarFotoVeiculo(idFoto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultado -> {
                            if (veiculoDetalhado.getFotosVeiculo().contains(idFoto)) {
                                // Removal goes by index: on a List, remove(int) removes the
                                // element at that position, while remove(Long) removes the element
                                // equal to it.
                                int idx = veiculoDetalhado.getFotosVeiculo().indexOf(idFoto);
                                // Remove do cache de imagens a imagem selecionada para excluir
                                galleryAdapter.getImageLoader().removeBitmapFromCache(String.valueOf(veiculoDetalhado.getFotosVeiculo().get(idx)));
                                veiculoDetalhado.getFotosVeiculo().remove(idx);
                                if (veiculoDetalhado.getFotosVeiculo().size() > 0) {
                                    // With photos left, the selection resets to index 0; for
                                    // example, deleting index 2 of 3 shows photo 0.
                                    positionClique = 0;
                                    if (PreferenceHelper.isViewDemo(this)) {
                                        File file = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/" + String.valueOf(veiculoDetalhado.getFotosVeiculo().get(positionClique)));
                                        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                                            Bitmap bMap = ImageUtilities.shrinkImage(buf, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH);
                                            iv.setImageBitmap(bMap);
                                        } catch (FileNotFoundException e) {
                                            galleryAdapter.getImageLoader().loadImageDrawable(veiculoDetalhado.getFotosVeiculo().get(positionClique), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, iv, this);
                                        } catch (IOException e) {
                                            ErrorHandler.handle(fragManager, e);
                                        }
                                    } else {
                                        galleryAdapter.getImageLoader().loadImage(
                                                veiculoDetalhado.getFotosVeiculo().get(positionClique),
                                                IMAGEVIEW_HEIGHT,
                                                IMAGEVIEW_WIDTH,
                                                imagemPrincipal);
                                    }
                                } else {
                                    // Se o usuário não possui mais fotos do veículo carrega a imagem padrão de carro
                                    try (InputStream raw = getApplicationContext().getResources().openRawResource(R.drawable.imagem_carro_generico_grande)) {
                                        Bitmap bMap = ImageUtilities.shrinkImage(raw, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH);
                                        imagemPrincipal.setImageBitmap(bMap);
                                    } catch (IOException e) {
                                        ErrorHandler.handle(fragManager, e);
                                    }
                                    // With no photos left there is no cover, and the delete and
                                    // cover buttons are hidden, as in onCreate.
                                    veiculoDetalhado.setFotoCapa(null);
                                    excluirFoto.setVisibility(View.GONE);
                                    capaFoto.setVisibility(View.GONE);
                                }
                                StringBuilder mensagem = new StringBuilder().append("Foto do veículo ").append(veiculoDetalhado.getDescricaoModelo()).append(" excluída com sucesso.");
                                try {
                                    NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, mensagem.toString());
                                } catch (JSONException e) {
                                    ErrorHandler.handle(fragManager, e);
                                }
                                // Refreshes the gallery last, after the list and the main view
                                // have been updated.
                                galleryAdapter.notifyDataSetChanged();
                            }
                        },
                        e -> ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(e)),
                        () -> DialogHelper.dismissProgressDialog(getFragmentManager())));
    }
}
