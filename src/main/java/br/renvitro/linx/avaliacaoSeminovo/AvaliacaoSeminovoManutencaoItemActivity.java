/*
 * Shows one repair item of a used-vehicle evaluation and lets the user photograph it, edit its
 * price and note, then save or delete it through a repository backed by a REST service. onCreate
 * reads the mode and the item from the launching intent, shows the item's picture from a retained
 * camera Uri, a local demo folder or the image loader, and fills the fields. Tapping the picture
 * starts the camera, and onActivityResult compresses the shot and records it in novaFotoUri,
 * novaFotoUriAux and fileFoto. The save and delete actions build a Reparo, run the request on the
 * io scheduler, and on success hand the item back with setResult and finish. Pending requests live
 * in compositeDisposable, which onDestroy clears.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.renvitro.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.repository.avaliacaoSeminovos.AvaliacaoSeminovosRepository;
import br.linx.dmscore.repositoryImp.avaliacaoSeminovos.AvaliacaoSeminovosRepositoryImpl;
import br.linx.dmscore.service.avaliacaoSeminovos.AvaliacaoSeminovosService;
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

import linx.lib.model.avaliacaoSeminovo.ItemAvaliacao;
import linx.lib.model.avaliacaoSeminovo.ManterReparoVeiculoResposta;
import linx.lib.model.avaliacaoSeminovo.Reparo;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

// Activity para exibir e alterar as informacoes referentes a um reparo

public class AvaliacaoSeminovoManutencaoItemActivity extends Activity {
    /**
     * Values of the "mode" intent extra; CREATE_MODE is the default and hides the delete action.
     */
    public static final int CREATE_MODE = 1;
    public static final int EDIT_MODE = 2;
    /**
     * Result codes this screen passes to setResult; they differ from the platform's
     * Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the caller has to compare against these
     * constants.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCELED = 2;
    public static final int RESULT_DELETE = 3;
    private static final String SALVAR_REPARO_MSG = "Salvando reparo...";
    private static final String EXCLUIR_REPARO_MSG = "Excluindo reparo...";
    /**
     * Worker thread count handed to the ImageLoader.
     */
    private static final byte THREAD_POOL_SIZE = 1;
    /**
     * Target size in pixels for every shrunk or loaded evidence picture.
     */
    private static final int PIC_WIDTH = 300;
    private static final int PIC_HEIGHT = 300;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int CAMERA_PIC_REQUEST = 1;

    //region PRIVATE FIELDS
    private ImageLoader imageLoader;
    private ItemAvaliacao itemAvaliacao;
    private OnPostTaskListener listener;
    private ManterReparoVeiculoResposta manterReparoVeiculoResposta;
    private PostTask manterReparoTask;
    private MenuItem menuItemExcluir;
    private FragmentManager fragManager;
    /**
     * Compressed camera file from onActivityResult, used by the save as the upload when
     * novaFotoUriAux is null.
     */
    File fileFoto;
    private int mode;
    private EditText etPreco;
    private EditText etObservacao;
    private ImageView ivEvidencia;
    private TextView tvLocal;
    private Context context;
    private LinearLayout llAvisoMemoria;
    private Intent intent;
    private Reparo reparo;
    private AvaliacaoSeminovosRepository repository;
    /**
     * Holds the save and delete subscriptions so onDestroy can drop them together.
     */
    CompositeDisposable compositeDisposable;

    //endregion

    //region ACTIVITY LIFECYCLE
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository talks to the "/LinxDms/" path under the base URL kept in preferences.
        repository = new AvaliacaoSeminovosRepositoryImpl(new ApiLinxDMS(linx.lib.util.PreferenceHelper.getBaseUrl(getApplicationContext()), "/LinxDms/", true).createService(AvaliacaoSeminovosService.class));
        compositeDisposable = new CompositeDisposable();
        context = getApplicationContext();
        fragManager = getFragmentManager();
        setupView();
        setListeners();
        this.intent = getIntent();
        // Without a "mode" extra the screen behaves as a new repair.
        mode = intent.getIntExtra("mode", CREATE_MODE);
        // When the extra is missing, all the field and picture setup below is skipped.
        itemAvaliacao = intent.getParcelableExtra("item");
        if (itemAvaliacao != null) {
            this.imageLoader = new ImageLoader(this, THREAD_POOL_SIZE);
            this.imageLoader.setPlaceholder(ImageUtilities.shrinkImage(context.getResources().openRawResource(R.drawable.imagem_carro_generico), PIC_WIDTH, PIC_HEIGHT));
            // A picture is loaded only for a repair that already exists (sequence not 0) and has a
            // photo id; otherwise the "new picture" icon is shown centered.
            if (itemAvaliacao.getSequenciaReparo() != 0 && itemAvaliacao.getIdFoto() != 0) {
                // A Uri kept by onRetainNonConfigurationInstance is a photo taken before the
                // activity was recreated; it wins over the stored picture so the unsaved shot
                // stays on screen and is still attached to the item.
                Object retained = getLastNonConfigurationInstance();
                if (retained instanceof Uri) {
                    novaFotoUriAux = (Uri) retained;
                    try {
                        File newImageFile = new File(novaFotoUriAux.getPath());
                        BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(newImageFile));
                        ivEvidencia.setImageBitmap(ImageUtilities.shrinkImage(buffer, PIC_WIDTH, PIC_HEIGHT));
                        itemAvaliacao.setFoto(novaFotoUriAux);
                    } catch (IOException e) {
                        ErrorHandler.handle(this.fragManager, e);
                    }
                } else if(PreferenceHelper.isViewDemo(this)) {
                    // In demo mode the picture is read from the renvitro-mobile folder on external
                    // storage, using the caminhoFoto that the save sets from the photo's last path
                    // segment.
                    File newImageFile = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/" + itemAvaliacao.getCaminhoFoto());
                    try {
                        BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(newImageFile));
                        ivEvidencia.setImageBitmap(ImageUtilities.shrinkImage(buffer, PIC_WIDTH, PIC_HEIGHT));
                    } catch (FileNotFoundException e1) {
                        // If the local file is missing, the loader fetches the picture by its id
                        // instead.
                        imageLoader.loadImageDrawable(itemAvaliacao.getIdFoto(), PIC_WIDTH, PIC_HEIGHT, ivEvidencia, this);
                    }
                }
                else {
                    // The cached bitmap for this id is dropped first so the loader fetches the
                    // picture again rather than showing an earlier copy.
                    imageLoader.removeBitmapFromCache(String.valueOf(itemAvaliacao.getIdFoto()));
                    imageLoader.loadImage(itemAvaliacao.getIdFoto(), PIC_WIDTH, PIC_HEIGHT, ivEvidencia);
                }
            } else {
                ivEvidencia.setImageResource(R.drawable.new_picture);
                ivEvidencia.setScaleType(ImageView.ScaleType.CENTER);
            }
            tvLocal.setText(itemAvaliacao.getLocal());
            // The watcher is attached before setText so the stored price is also passed through
            // it.
            etPreco.addTextChangedListener(new CurrencyTextWatcher(etPreco));
            etPreco.setText(itemAvaliacao.getPreco());
            etObservacao.setText(itemAvaliacao.getObservacao());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // The camera target is restored because the activity can be recreated while the camera app
        // is open; without it onActivityResult would have no path to read.
        if (inState.containsKey("cameraImageUri")) {
            novaFotoUri = Uri.parse(inState.getString("cameraImageUri"));
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The class's own RESULT_OK constant (1) hides the platform's, so the platform's is named
        // through Activity.
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                // The file is compressed in place, then opened again from the same path to build
                // the preview.
                File newImageFile = new File(novaFotoUri.getPath());
                ImageUtilities.compressImage(newImageFile);
                fileFoto = new File(novaFotoUri.getPath());

                BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(fileFoto));
                ivEvidencia.setImageBitmap(ImageUtilities.shrinkImage(buffer, PIC_WIDTH, PIC_HEIGHT));
                itemAvaliacao.setFoto(novaFotoUri);
                // novaFotoUriAux marks a photo taken in this screen; the save uploads it and
                // onRetainNonConfigurationInstance keeps it across recreation.
                novaFotoUriAux = Uri.parse(novaFotoUri.toString());
            } catch (IOException e) {
                ErrorHandler.handle(fragManager, e);
            }
        }
    }

    /**
     * Pairs with onRestoreInstanceState: only a pending camera target is saved, as a string.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (novaFotoUri != null) {
            outState.putString("cameraImageUri", novaFotoUri.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes unfinished requests so their callbacks do not run on a destroyed
        // activity.
        compositeDisposable.clear();
        super.onDestroy();
    }

    private Uri novaFotoUriAux;
    private Uri novaFotoUri;

    /**
     * Hands the last photo Uri, or null, to the next instance, which reads it back in onCreate
     * through getLastNonConfigurationInstance.
     */
    public Object onRetainNonConfigurationInstance() {
        if (novaFotoUriAux != null) {
            return novaFotoUriAux;
        }
        return null;
    }

    //endregion

    //region PRIVATE METHODS
    private void setupView() {
        setContentView(R.layout.manutencao_item_activity);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Avaliação de Seminovos - Reparos");
        etPreco = (EditText) findViewById(R.id.etPreco);
        etObservacao = (EditText) findViewById(R.id.etObservacao);
        ivEvidencia = (ImageView) findViewById(R.id.ivFoto);
        tvLocal = (TextView) findViewById(R.id.tvLocal);

        llAvisoMemoria = (LinearLayout) findViewById(R.id.ll_aviso_memoria);
        // The memory warning is shown only when memory is low and the external camera app is used
        // instead of the built-in one.
        boolean lowMemory = isLowMemory() && !PreferenceHelper.useBuildInCamera(getApplicationContext());
        llAvisoMemoria.setVisibility(lowMemory ? View.VISIBLE : View.GONE);
    }

    private boolean isLowMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The integer division by 1048576 (2^20) yields whole MiB before widening to double; for
        // example 3,221,225,472 bytes gives 3072, above the 2048 limit, so memory is not low.
        double availableMegs = mi.availMem / 1048576L;

        return availableMegs <= 2048;
    }

    private void setListeners() {
        this.ivEvidencia.setOnClickListener( v -> {
            // One file name per repair sequence, e.g. sequence 5 gives
            // "ItemAvaliacaoManuSeq5.jpg"; every new repair (sequence 0) writes to
            // "ItemAvaliacaoManuSeq0.jpg".
            String fileName = "ItemAvaliacaoManuSeq" + itemAvaliacao.getSequenciaReparo() + ".jpg";
            Uri fileUri= ImageUtilities.getOutputImageFileUri(context, fileName);
            novaFotoUri = fileUri;

            // The camera starts only when an output Uri could be created.
            if(novaFotoUri != null) {
                CameraUtil.takePicture(this, fileUri, CAMERA_PIC_REQUEST, PreferenceHelper.useBuildInCamera(this));
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_bar_manutencao_item_activity, menu);
        menuItemExcluir = menu.findItem(R.id.excluir_item_actbar);
        // A repair being created has nothing to delete, so the delete action is hidden.
        if (mode == CREATE_MODE) {
            menuItemExcluir.setVisible(false);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.salvar_item_actbar:
                // An empty note blocks the save with a dialog; the price is not checked here.
                if (etObservacao.getText().toString().length() == 0) {
                    DialogHelper.showOkDialog(fragManager, "Atenção", "Insira uma observação no reparo antes de salvá-lo.", null);
                } else {
                    itemAvaliacao.setObservacao(etObservacao.getText().toString());
                    itemAvaliacao.setPreco(etPreco.getText().toString());
                    reparo = new Reparo();
                    reparo.setCodigoAvaliacaoSeminovo(itemAvaliacao.getCodigoAvaliacaoSeminovo());
                    reparo.setCodigoFilial(itemAvaliacao.getCodigoFilial());
                    reparo.setCodigoParteVeiculo(itemAvaliacao.getCodigoParteVeiculo());
                    reparo.setObservacao(itemAvaliacao.getObservacao());
                    reparo.setValor(CurrencyTextWatcher.limparString(itemAvaliacao.getPreco()));
                    // Photo fields are set only for a photo taken in this screen; otherwise the
                    // Reparo keeps no image Uri or file name.
                    if (novaFotoUriAux != null) {
                        reparo.setUriImagem(novaFotoUriAux);
                        reparo.setNomeArquivo(novaFotoUriAux.getPath());
                        itemAvaliacao.setCaminhoFoto(novaFotoUriAux.getLastPathSegment());
                    }
                    // Sequence 0 means the repair is new and is sent as insert "I"; otherwise it
                    // is an update "A" carrying the existing sequence, and the cached bitmap for
                    // its photo id is dropped.
                    if (itemAvaliacao.getSequenciaReparo() == 0) {
                        reparo.setModo("I");
                    } else {
                        imageLoader.removeBitmapFromCache(String.valueOf(itemAvaliacao.getIdFoto()));
                        reparo.setSequenciaReparo(itemAvaliacao.getSequenciaReparo());
                        reparo.setModo("A");
                    }

                    // The upload is the photo taken in this screen, else fileFoto; when both are
                    // null manterReparo only shows a toast, so every save needs a photo taken
                    // here.
                    manterReparo(reparo.getCodigoFilial(), reparo.getCodigoAvaliacaoSeminovo(), String.valueOf(reparo.getSequenciaReparo()), String.valueOf(reparo.getCodigoParteVeiculo()), reparo.getObservacao(), String.valueOf(reparo.getValor()), novaFotoUriAux != null ? new File(novaFotoUriAux.getPath()) : fileFoto);
                }
                break;
            case R.id.excluir_item_actbar:
                DialogHelper.showConfirmDialog(fragManager, "Excluir Reparo", "Tem certeza que deseja excluir este reparo?", new ExcluirListener(), null);
                break;
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    private void manterReparo(String codigoFilial, String codigoAvaliacao, String sequencia, String codigoParteVeiculo, String observacao, String valor, File file) {
        // With no file nothing is sent and no progress dialog is opened.
        if (file != null) {
            DialogHelper.showProgressDialog(getFragmentManager(), SALVAR_REPARO_MSG);
            // The picture goes in the "ArquivoForm" part under its own file name; each other field
            // is sent as a separate text part.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("ArquivoForm", file.getName(), requestBody);

            RequestBody _codigoFilial = RequestBody.create(MediaType.parse("multipart/form-data"), codigoFilial);
            RequestBody _codigoAvaliacaoSeminovo = RequestBody.create(MediaType.parse("multipart/form-data"), codigoAvaliacao);
            RequestBody _sequenciaReparo = RequestBody.create(MediaType.parse("multipart/form-data"), sequencia);
            RequestBody _codigoParteVeiculo = RequestBody.create(MediaType.parse("multipart/form-data"), codigoParteVeiculo);
            RequestBody _observacao = RequestBody.create(MediaType.parse("multipart/form-data"), observacao);
            RequestBody _valor = RequestBody.create(MediaType.parse("multipart/form-data"), valor);

            // Added to the composite so onDestroy disposes the request if the screen closes first.
            compositeDisposable.add(
                    repository.manterReparo(_codigoFilial, _codigoAvaliacaoSeminovo, _sequenciaReparo, _codigoParteVeiculo, _observacao, _valor, body)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(resposta -> {
                                // The server's sequence and photo id are written back into the
                                // item returned to the caller; in demo mode the photo id is kept.
                                itemAvaliacao.setSequenciaReparo(resposta.getSequencia());
                                if (!PreferenceHelper.isViewDemo(this)) {
                                    itemAvaliacao.setIdFoto(resposta.getIdFoto());
                                }
                                Intent intent = new Intent();
                                intent.putExtra("item", itemAvaliacao);
                                // Here the mode is "I" or "A", so the caller receives RESULT_OK
                                // with the updated item.
                                if (reparo.getModo().equals("I") || reparo.getModo().equals("A")) {
                                    setResult(RESULT_OK, intent);
                                } else if (reparo.getModo().equals("E")) {
                                    setResult(RESULT_DELETE, intent);
                                }
                                finish();
                            }, erro -> {
                                // Errors are translated by DMSErrorHandler and shown; the activity
                                // stays open so the user can retry.
                                ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(erro));
                            }, () -> {
                                DialogHelper.dismissProgressDialog(getFragmentManager());
                            })
            );
        } else {
            Toast.makeText(this, "Insira uma imagem para prosseguir com a alteração!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the repair identified by branch, evaluation code and sequence, then closes the
     * screen.
     */
    private void excluirReparos(String codigoFilial, int codigoAvaliacao, int sequencia) {
        DialogHelper.showProgressDialog(getFragmentManager(), "Excluindo reparos...");
        compositeDisposable.add(
                repository.deletarReparo(codigoFilial, codigoAvaliacao, sequencia)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(resultado -> {
                            Intent intent = new Intent();
                            intent.putExtra("item", itemAvaliacao);
                            // reparo was built by ExcluirListener with mode "E", so this yields
                            // RESULT_DELETE.
                            if (reparo.getModo().equals("I") || reparo.getModo().equals("A")) {
                                setResult(RESULT_OK, intent);
                            } else if (reparo.getModo().equals("E")) {
                                setResult(RESULT_DELETE, intent);
                            }
                            finish();
                        }, erro -> {
                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(erro));
                        }, () -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        })
        );
    }

    //endregion

    //region DIALOG LISTENERS
    private class ExcluirListener extends BaseOnClickListener {
        /**
         * Runs from the delete confirmation dialog, after the user confirms.
         */
        public void onClick(DialogInterface dialog, int which) {
            // The cached bitmap for the photo id is dropped before the repair is deleted.
            imageLoader.removeBitmapFromCache(String.valueOf(itemAvaliacao.getIdFoto()));
            reparo = new Reparo();
            reparo.setCodigoFilial(itemAvaliacao.getCodigoFilial());
            reparo.setSequenciaReparo(itemAvaliacao.getSequenciaReparo());
            reparo.setModo("E");
            reparo.setCodigoAvaliacaoSeminovo(itemAvaliacao.getCodigoAvaliacaoSeminovo());
            reparo.setCodigoParteVeiculo(itemAvaliacao.getCodigoParteVeiculo());
            // The evaluation code goes through Integer.valueOf because the delete call takes it as
            // an int.
            excluirReparos(reparo.getCodigoFilial(), Integer.valueOf(reparo.getCodigoAvaliacaoSeminovo()), reparo.getSequenciaReparo());
        }
    }
    //endregion
}
