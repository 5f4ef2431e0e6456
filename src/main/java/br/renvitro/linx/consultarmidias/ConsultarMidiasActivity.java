/*
 * Lists the media attached to one contact's request and previews the selected item. onCreate reads
 * the contato and solicitacao extras and builds the repository over the LinxDms service at the
 * configured base URL. Each onResume then fetches the list using the codes from
 * RENVITROMobile.getFilial(). Clicking an item records its id and description and fetches the
 * file, whose extension chooses an image preview, VideoView playback for audio and video, or an
 * unsupported-media message. Both requests run on the io scheduler, deliver on the main thread and
 * live in one CompositeDisposable. Editar, shown only for images, opens ManutencaoMidiaActivity
 * with the selection, and Adicionar opens it with only contato and solicitacao.
 */
package br.renvitro.linx.consultarmidias;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.midiasolicitacao.ItemListaMidia;
import br.linx.dmscore.model.midiasolicitacao.RetornoListaMidiaSolicitacao;
import br.linx.dmscore.repository.midiasolicitacao.MidiasSolicitacaoRepository;
import br.linx.dmscore.repositoryImp.midiasolicitacao.MidiasSolicitacaoRepositoryImpl;
import br.linx.dmscore.service.midiasolicitacao.MidiaSolicitacaoService;
import br.linx.dmscore.util.MediaEnum;
import br.linx.dmscore.util.MediaUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.DialogHelper;

public class ConsultarMidiasActivity extends Activity {

    /**
     * Holds both request subscriptions. clear() in onStop disposes them so no callback touches the
     * views after the activity stops, while the container stays usable for the next onResume.
     */
    CompositeDisposable compositeDisposable;

    private MidiasSolicitacaoRepository midiasSolicitacaoRepository;
    private MidiasAdapter midiasAdapter;

    private ListView midiasListView;
    private ImageView midiaImageView;
    private VideoView midiaVideoView;
    private ProgressBar listagemProgressBar;
    private ProgressBar midiaProgressBar;
    private TextView listagemTextView;
    private TextView midiaTextView;
    private MenuItem editarMidiaBtn;

    /**
     * Selection state: idMidia is 0 until an item is clicked, and each media reply is compared
     * against it. observacao and bitmapString are the values Editar forwards.
     */
    private long contato;
    private int solicitacao;
    private long idMidia = 0;
    private String observacao;
    private String bitmapString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        midiasSolicitacaoRepository = new MidiasSolicitacaoRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true).createService(MidiaSolicitacaoService.class));
        compositeDisposable = new CompositeDisposable();

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        // Either key defaults to 0 when absent.
        contato = bundle.getLong("contato", 0);
        solicitacao = bundle.getInt("solicitacao", 0);

        setupView();
        setupAdapters();
        setupListeners();
    }

    @Override
    public void onStop() {
        compositeDisposable.clear();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume hides the preview, with its Editar, and reloads the list. Returning from
        // ManutencaoMidiaActivity therefore shows added or edited media.
        midiaImageView.setVisibility(View.GONE);
        if (editarMidiaBtn != null)
            editarMidiaBtn.setVisible(false);
        chamadaInicial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_visualizar_midias_activity, menu);
        // setVisible returns the same MenuItem, so the field holds the Editar item, hidden at
        // first. The menu may be created after the first onResume, which is why onResume and
        // carregarImagem test this field for null.
        editarMidiaBtn = menu.findItem(R.id.editar_midia).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else if(item.getItemId() == R.id.atualiza_midias){
            chamadaInicial();
            return true;
        }
        else if(item.getItemId() == R.id.editar_midia){
            Intent intent = new Intent(this, ManutencaoMidiaActivity.class);
            // Editar is visible only after showImage, so these extras describe the image currently
            // shown, including its base64 data.
            intent.putExtra("ID_FOTO", idMidia);
            intent.putExtra("OBSERVACAO", observacao);
            intent.putExtra("BITMAP_STRING", bitmapString);
            intent.putExtra("contato", contato);
            intent.putExtra("solicitacao", solicitacao);
            startActivity(intent);

            return true;
        }
        else if(item.getItemId() == R.id.adicionar_midia){
            Intent intent = new Intent(this, ManutencaoMidiaActivity.class);
            intent.putExtra("contato", contato);
            intent.putExtra("solicitacao", solicitacao);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupView() {
        setContentView(R.layout.consular_midias_activity);
        midiasListView = findViewById(R.id.midias_list_view);
        midiasListView.setAdapter(midiasAdapter);

        midiaImageView = findViewById(R.id.midia_image_view);
        midiaVideoView = findViewById(R.id.midia_video_view);
        listagemProgressBar = findViewById(R.id.lista_midias_progress_bar);
        midiaProgressBar = findViewById(R.id.midia_progress_bar);
        listagemTextView = findViewById(R.id.lista_midias_text_view);
        midiaTextView = findViewById(R.id.midia_text_view);

        ActionBar bar = getActionBar();
        bar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME |
                        ActionBar.DISPLAY_SHOW_TITLE |
                        ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("Visualizar midias");

        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            bar.setSubtitle("DEMO");
        }

        // The soft keyboard is kept hidden whenever this window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void setupAdapters() {
        // The list starts with an empty adapter. listarMidias replaces it with a new adapter on
        // every load instead of updating this one.
        midiasAdapter = new MidiasAdapter(this, new ArrayList<>());
        midiasListView.setAdapter(midiasAdapter);
    }

    private void setupListeners(){
        midiasListView.setOnItemClickListener((parent, view, position, id) -> {
            // The id is recorded before the request starts, so the reply check in carregarImagem
            // compares against the latest click.
            ItemListaMidia itemListaMidia = (ItemListaMidia) midiasListView.getItemAtPosition(position);
            observacao = itemListaMidia.getDescricao();
            idMidia = itemListaMidia.getIdFoto();
            carregarImagem(idMidia);
        });
    }

    private void chamadaInicial() {
        listarMidias();
    }

    private void listarMidias() {
        // The list spinner is shown here and hidden in both success branches.
        listagemProgressBar.setVisibility(View.VISIBLE);
        Integer codigoEmpresa = Integer.valueOf(RENVITROMobile.getFilial().getCodigoEmpresa());
        Integer codigoFilial = Integer.valueOf(RENVITROMobile.getFilial().getCodigoRevenda());
        compositeDisposable.add(midiasSolicitacaoRepository.obterListaMidiaSolicitacao(
                codigoEmpresa, codigoFilial, contato, solicitacao)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listaRetorno -> {
                        // An empty reply swaps in an empty adapter, so items from an earlier load
                        // disappear, and shows the none-found text in place of the list.
                        if(listaRetorno.size() == 0) {
                            midiasAdapter = new MidiasAdapter(this, new ArrayList<>());
                            midiasListView.setAdapter(midiasAdapter);
                            listagemProgressBar.setVisibility(View.GONE);
                            listagemTextView.setVisibility(View.VISIBLE);
                            listagemTextView.setText("Nenhuma m\u00eddia encontrada");
                        } else {
                            listagemTextView.setVisibility(View.GONE);
                            listagemProgressBar.setVisibility(View.GONE);

                            ArrayList<ItemListaMidia> listaMidias = new ArrayList<>();

                            for (RetornoListaMidiaSolicitacao item : listaRetorno) {
                                // Each returned entry is reduced to its file's id and description,
                                // the only two fields the list and the click handler use.
                                listaMidias.add(new ItemListaMidia(item.getArquivo().getIdFoto(), item.getArquivo().getDescricao()));
                            }
                            midiasAdapter = new MidiasAdapter(this, listaMidias);
                            midiasListView.setAdapter(midiasAdapter);
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }
                    }, error -> ErrorHandler.handle(getFragmentManager(), (Exception)error)
        ));
    }

    private void carregarImagem(Long idFoto) {
        // All preview views, with Editar, are hidden first, so only the one matching the media type
        // becomes visible.
        midiaProgressBar.setVisibility(View.VISIBLE);
        midiaTextView.setVisibility(View.GONE);
        midiaVideoView.setVisibility(View.GONE);
        midiaImageView.setVisibility(View.GONE);
        if (editarMidiaBtn != null)
            editarMidiaBtn.setVisible(false);

        compositeDisposable.add(midiasSolicitacaoRepository.obterMidiaSolicitacao(idFoto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(retornoMidiaSolicitacao -> {
                    // A reply for a medium that is no longer the selected one is dropped.
                    if (idFoto != idMidia)
                        return;
                    midiaProgressBar.setVisibility(View.GONE);
                    try {
                        // Any exception from here on ends in the unsupported-format text. That
                        // includes a null file object, a null extension reaching replace,
                        // undecodable base64 and an IOException from playVideo.
                        String base64Arquivo = retornoMidiaSolicitacao.getArquivo().getArquivo();
                        String nomeArquivo = retornoMidiaSolicitacao.getArquivo().getDescricao();
                        String extensao = retornoMidiaSolicitacao.getArquivo().getExtensao();

                        MediaEnum tipoArquivo = MediaUtil.getTypeByExtension(extensao);

                        switch(tipoArquivo) {
                            case Image:
                                showImage(base64Arquivo, nomeArquivo);
                                break;
                            case Audio:
                                // Audio also plays through the VideoView. The extension loses its
                                // dot because playVideo adds one back; for example, ".mp4" becomes
                                // "mp4" and the temp file ends in ".mp4".
                                playVideo(base64Arquivo, nomeArquivo, extensao.replace(".", ""));
                                break;
                            case Video:
                                playVideo(base64Arquivo, nomeArquivo, extensao.replace(".", ""));
                                break;
                            default:
                                showUnknown(base64Arquivo, nomeArquivo, extensao.replace(".", ""));
                                break;
                        }
                    } catch (Exception e) {
                        midiaTextView.setVisibility(View.VISIBLE);
                        midiaTextView.setText("Formato n\u00e3o suportado");
                    }
                }, error -> {
                    // A failed fetch hides the spinner, shows the could-not-fetch text in the
                    // preview area and also reports the error through ErrorHandler.
                    midiaProgressBar.setVisibility(View.GONE);
                    midiaTextView.setVisibility(View.VISIBLE);
                    midiaTextView.setText("N\u00e3o foi possivel buscar o arquivo");
                    ErrorHandler.handle(getFragmentManager(), (Exception)error);
                })
        );
    }

    private void showImage(String base64Arquivo, String nomeArquivo) {
        midiaImageView.setVisibility(View.VISIBLE);
        // Base64.decode throws IllegalArgumentException on malformed input, and the caller's catch
        // turns that into the unsupported-format text.
        byte[] bytes = Base64.decode(base64Arquivo, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The base64 text, not the bitmap, is stored so that Editar can pass it on as a String
        // extra.
        bitmapString = base64Arquivo;
        editarMidiaBtn.setVisible(true);
        midiaImageView.setImageBitmap(bitmap);
    }

    private void playAudio(String base64Arquivo, String nomeArquivo) {
        Base64.decode(base64Arquivo, Base64.DEFAULT);
        editarMidiaBtn.setVisible(false);
    }

    /**
     * VideoView plays from a path, so the decoded bytes go to a temp file in the cache directory.
     * createTempFile requires a prefix of at least 3 characters, so the description, which may be
     * shorter or missing, follows a fixed "midia" prefix.
     */
    private void playVideo(String base64Arquivo, String nomeArquivo, String extensao) throws IOException {
        midiaVideoView.setVisibility(View.VISIBLE);
        byte[] byteArquivo = Base64.decode(base64Arquivo, Base64.DEFAULT);
        File outputDir = this.getCacheDir();
        // For example, description "foto" and extension "mp4" give a cache file named midiafoto
        // followed by random digits and then ".mp4".
        File outputFile = File.createTempFile("midia" + nomeArquivo, "."+extensao, outputDir);

        FileOutputStream fos = new FileOutputStream(outputFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        // A write failure is only logged, and playback is still attempted on whatever reached the
        // file.
        try {
            bos.write(byteArquivo);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A new MediaController is attached on every play, and Editar is hidden because only
        // images are editable.
        midiaVideoView.setVideoPath(outputFile.getPath());
        midiaVideoView.start();
        MediaController mediaController = new MediaController(this);
        midiaVideoView.setMediaController(mediaController);
        editarMidiaBtn.setVisible(false);
    }

    private void showUnknown(String base64Arquivo, String nomeArquivo, String extensao) throws IOException {
        midiaTextView.setVisibility(View.VISIBLE);
        midiaTextView.setText("Midia n\u00e3o suportada");
    }

    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    /**
     * Decodes the base64 text into a new temp file in the cache directory named with the prefix
     * image and the default .tmp suffix. Returns that file, or null when the stream cannot be
     * opened or the write fails.
     */
    public File saveImage(String base64Arquivo) throws IOException {
        byte[] byteArquivo = Base64.decode(base64Arquivo, Base64.DEFAULT);
        File outputDir = this.getCacheDir();
        File outputFile = File.createTempFile("image", null, outputDir);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        try {
            bos.write(byteArquivo);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputFile;
    }
}
