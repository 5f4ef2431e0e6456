package br.renvitro.linx.checkin;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.Toast;

import br.renvitro.linx.RENVITROMobile;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.checkin.checkout.BuscarChecklistCheckoutResposta;
import br.linx.dmscore.model.checkin.checkout.Categorias;
import br.linx.dmscore.model.checkin.checkout.GeraPDFCheckoutParametros;
import br.linx.dmscore.model.checkin.checkout.ItemChecklistCheckout;
import br.linx.dmscore.model.checkin.checkout.ItemCheckout;
import br.linx.dmscore.model.checkin.checkout.SalvarCheckoutParametros;
import br.linx.dmscore.model.checkin.checkout.VincularOSCheckinParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.util.DMSErrorHandler;

import com.google.android.youtube.player.YouTubeBaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import linx.lib.model.checkin.Categoria;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.util.ErrorHandler;
import linx.lib.util.net.NetworkHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.Service;
import linx.lib.util.ui.DialogHelper;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Hosts the check-in flow. It answers the fragment listeners through the getters below and runs
 * the checkout save, PDF and OS requests.
 */
public class CheckinActivity extends YouTubeBaseActivity
        implements
        OnPostTaskListener,
        ChecklistFragment.ChecklistListener,
        SolicitacoesFragment.SolicitacoesListener,
        ChecklistFragment.EvidenciasListener,
        ClienteFragment.ClienteListener,
        ResumoFragment.ResumoListener,
        ManutencaoSolicitacaoActivity.ManutencaoListener {
    private CheckinRepository checkinRepository;
    private Checkin checkin;
    /**
     * Holds every subscription made here and must be non-null before any request method runs.
     */
    CompositeDisposable compositeDisposable;
    private Agenda agenda;
    private boolean temCheckout;
    private int codigoCheckout;
    private String assinaturaCheckout;
    private int nroOs;
    private File file;
    private int impressoesPendentes = 0;
    private URL url;
    private boolean popupImprimirCheckout;
    private CheckBox cbEnvioCheckoutWhatsapp;

    private List<Categoria> categorias;
    private List<ItemChecklistCategoria> itensChecklistCategorias;

    public void buscarChecklistCheckout( ) {
        try{
            // blockingFirst waits on the calling thread for the first list. Errors from the
            // request and from parseInt are caught below.
            List<BuscarChecklistCheckoutResposta> checklists = checkinRepository.buscarChecklistCheckout( Integer.parseInt( RENVITROMobile.getFilial( ).getCodigoEmpresa( ))).subscribeOn(Schedulers.io()).observeOn(Schedulers.single()).blockingFirst();

            // Replaced only after the fetch returns, so a failed fetch leaves the previous list,
            // or null, in place.
            itensChecklistCategorias = new ArrayList( );

            for( BuscarChecklistCheckoutResposta checklist: checklists){
                ItemChecklistCategoria itensChecklistCategoria = new ItemChecklistCategoria( checklist.getCategoria( ), checklist.getDescricao( ), checklist.getImagem( ));

                for( ItemChecklistCheckout itemChecklistCheckout: checklist.getItens( )){
                    itensChecklistCategoria.getItens( ).add( new ItemChecklistApollo( itemChecklistCheckout.getItem( ), itemChecklistCheckout.getDescricao( )));
                }

                itensChecklistCategorias.add( itensChecklistCategoria );
            }

        }catch (Exception e) {
            if (e instanceof Exception) {
                ErrorHandler.handle(getFragmentManager(), (Exception) e);
            } else {
                ErrorHandler.handle(getFragmentManager(), new Exception(e));
            }
        }
    }

    /**
     * Needs itensChecklistCategorias from buscarChecklistCheckout. Every item is sent, "S" when ok
     * and "N" otherwise, and every category is sent, even one without items.
     */
    private void prepareCheckoutForSending() {
        SalvarCheckoutParametros salvarCheckoutParametros = new SalvarCheckoutParametros( );
        salvarCheckoutParametros.setNroCheckin(agenda.getCodigoCheckin( ));
        // parseInt throws NumberFormatException when the company or reseller code is not numeric.
        salvarCheckoutParametros.setEmpresa(Integer.parseInt(RENVITROMobile.getFilial( ).getCodigoEmpresa( )));
        salvarCheckoutParametros.setRevenda(Integer.parseInt(RENVITROMobile.getFilial( ).getCodigoRevenda( )));
        // No OS is sent with the checkout.
        salvarCheckoutParametros.setNroOs(null);

        Categorias categoria;
        ItemCheckout itemCheckout;
        // Percorre os itens do checklist e coloca cada um na categoria correta
        for( ItemChecklistCategoria itensChecklistCategoria: itensChecklistCategorias) {
            categoria = new Categorias( itensChecklistCategoria.getCodigoCategoria( ), new ArrayList( ));

            for (ItemChecklistApollo itemChecklistApollo : itensChecklistCategoria.getItens( )) {
                if( itemChecklistApollo.isOk( )) {
                    itemCheckout = new ItemCheckout( itemChecklistApollo.getCodigoItemChecklist( ), "S");

                    categoria.getItens( ).add( itemCheckout );
                } else {
                    itemCheckout = new ItemCheckout( itemChecklistApollo.getCodigoItemChecklist( ), "N");

                    categoria.getItens( ).add( itemCheckout );
                }
            }

            salvarCheckoutParametros.getCategorias( ).add( categoria );
        }

        salvarCheckout( salvarCheckoutParametros );
    }

    private void salvarCheckout(SalvarCheckoutParametros salvarCheckoutParametros) {
        // The progress dialog is closed in the completion callback.
        DialogHelper.showProgressDialog(getFragmentManager(), "Salvando checkout ...");

        compositeDisposable.add(
                checkinRepository.salvarCheckout( salvarCheckoutParametros )
                        .subscribeOn(Schedulers.io( ))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                codigoCheckin -> {
                                    // These two fields change only on success; getNumeroCheckout
                                    // and temCheckout read them.
                                    temCheckout = true;
                                    codigoCheckout = codigoCheckin;
                                },
                                throwable -> {
                                    if (throwable instanceof Exception) {
                                        ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                                    }
                                },
                                ( ) -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }
                        )
        );
    }

    private void geraPDFCheckout(GeraPDFCheckoutParametros geraPDFCheckoutParametros) {
        DialogHelper.showProgressDialog(getFragmentManager(), "Gerando pdf checkout ...");

        compositeDisposable.add(
                checkinRepository.geraPDFCheckout( geraPDFCheckoutParametros )
                        .subscribeOn(Schedulers.io( ))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                response -> {
                                    // With the popup flag the checkout and OS are printed and the
                                    // activity stays open. Otherwise only the optional WhatsApp
                                    // message is sent and the activity finishes.
                                    if (popupImprimirCheckout) {
                                        impressoesPendentes = 2;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                File file;
                                                try {
                                                    File basePath = new File(Environment.getExternalStorageDirectory(), "PDF_Checkout");
                                                    if (!basePath.exists())
                                                        basePath.mkdirs();
                                                    // The name comes from codigoCheckout, which is 0
                                                    // until salvarCheckout succeeds. With code 123 the
                                                    // file is PDF_Checkout/pdf_checkout_123.pdf under
                                                    // external storage, and it is overwritten on each
                                                    // run.
                                                    String filename = "pdf_checkout_"+getNumeroCheckout( )+".pdf";
                                                    file = new File(basePath, filename);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return;
                                                }

                                                // Falha de I/O ao gravar o arquivo nao impede a impressao
                                                try (InputStream inputStream = response.byteStream();
                                                     FileOutputStream outputStream = new FileOutputStream(file)) {
                                                    byte[] buf = new byte[4096];
                                                    int len;
                                                    while ((len = inputStream.read(buf)) != -1) {
                                                        outputStream.write(buf, 0, len);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    // Any non-I/O failure while copying ends the job
                                                    // without printing.
                                                    e.printStackTrace();
                                                    return;
                                                }

                                                // A print failure is only logged, so imprimeOS still
                                                // runs afterwards.
                                                try {
                                                    imprimir(file, "");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).run();
                                        // nroOs stays 0 until buscarOS receives at least one OS
                                        // number.
                                        imprimeOS( nroOs, 0, true );

                                        // The checkbox may be null; then no message is sent.
                                        if (cbEnvioCheckoutWhatsapp != null && cbEnvioCheckoutWhatsapp.isChecked( )) {
                                            EnviaMsgWhatsAppCheckout( );
                                        }
                                    } else {
                                        if (cbEnvioCheckoutWhatsapp != null && cbEnvioCheckoutWhatsapp.isChecked())
                                            EnviaMsgWhatsAppCheckout( );
                                        finish( );
                                    }
                                },
                                throwable -> {
                                    if (throwable instanceof Exception) {
                                        ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                                    }
                                },
                                ( ) -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }
                        )
        );

    }

    private void buscarOS() {
        compositeDisposable.add(
                checkinRepository.buscarOsCheckin( Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
                        Integer.parseInt( RENVITROMobile.getFilial( ).getCodigoRevenda( )),
                        agenda.getCodigoCheckin( ))
                        .subscribeOn( Schedulers.io( ))
                        .observeOn( AndroidSchedulers.mainThread())
                        .subscribe(
                                nrosOs -> {
                                    // Only the first OS number is kept. An empty list leaves nroOs
                                    // as it was.
                                    if( nrosOs.size( ) > 0 ){
                                        nroOs = nrosOs.get( 0 );
                                    }
                                },
                                throwable -> {
                                    if ( throwable instanceof HttpException) {
                                        Response response = ((HttpException) throwable).response();
                                        // A 412 response carries a message meant for the user, so
                                        // its body is shown as is. Other HTTP codes and non-HTTP
                                        // errors go through DMSErrorHandler.
                                        if (response.code() == 412) {
                                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", response.errorBody().string(), null);
                                        } else {
                                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                        }
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                    }

                                    // The progress dialog is closed on error as well as on
                                    // completion.
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                },
                                ( ) -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }
                        )
        );
    }

    /**
     * Links only the single nroOs to checkin's code, not to agenda's. The success value is
     * ignored.
     */
    private void vincularOSCheckin() {
        List<Integer> nrosOS = new ArrayList( );
        nrosOS.add( nroOs );

        compositeDisposable.add(
                checkinRepository.vincularOSCheckin( new VincularOSCheckinParametros( Integer.parseInt( RENVITROMobile.getFilial( ).getCodigoEmpresa( )),
                        Integer.parseInt( RENVITROMobile.getFilial( ).getCodigoRevenda( )),
                        checkin.getCodigoCheckin( ),
                        nrosOS ))
                        .subscribeOn( Schedulers.io( ))
                        .observeOn( AndroidSchedulers.mainThread())
                        .subscribe(
                                flag -> {

                                },
                                throwable -> {
                                    if (throwable instanceof HttpException) {
                                        Response response = ((HttpException) throwable).response();
                                        if (response.code() == 412) {
                                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", response.errorBody().string(), null);
                                        } else {
                                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                        }
                                    } else {
                                        ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                    }

                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                },
                                () -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }
                        )
        );
    }

    /**
     * The callback runs on the main thread with the saved file. A failure shows only a toast and
     * the callback is not called.
     */
    private void handlePdfImpressaoOS(String nomeArquivo, final Function1<File, Void> callback) throws IOException {
        Disposable disposable = downloadSavePdfImpressaoOS(nomeArquivo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        callback::invoke,
                        throwable -> {
                            Toast.makeText(this, "Falha ao gerar PDF", Toast.LENGTH_LONG).show();
                        }
                );

        compositeDisposable.add(disposable);
    }

    private Observable<File> downloadSavePdfImpressaoOS(String nomeArquivo) {
        return Observable.create(subscriber -> {
            try {
                String urlLink;
                // The split pattern matches a single backslash. The next-to-last segment is the
                // folder and the last is the file name, so "srv\\pasta\\arq.pdf" gives folder
                // "pasta" and file "arq.pdf". A name with no backslash throws here and is reported
                // through onError.
                String nomePasta = nomeArquivo.split("\\\\")[nomeArquivo.split("\\\\").length-2];

                // The whole backslash path from the server is passed as the PDFURL parameter.
                urlLink = NetworkHelper.url(getApplicationContext(), Service.Operation.RECUPERAR_PDF) + "?PDFURL=" + nomeArquivo;
                String filename = nomeArquivo.split("\\\\")[nomeArquivo.split("\\\\").length-1];

                File baseDir = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/evidencias/");
                String baseCanonico = baseDir.getCanonicalPath();

                File fileAux = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/evidencias/" + nomePasta);

                String filePath = Environment.getExternalStorageDirectory() + "/renvitro-mobile/evidencias/" + nomePasta + "/" + filename;

                File file = new File(filePath);

                // Canonical paths resolve ".." segments taken from nomeArquivo, so neither the
                // folder nor the file can end up outside renvitro-mobile/evidencias. The folder may
                // equal the base; the file must sit strictly below it.
                if (!estaDentroDe(fileAux, baseCanonico, true) || !estaDentroDe(file, baseCanonico, false)) {
                    throw new IOException("Caminho de arquivo invalido: " + nomeArquivo);
                }

                // Created only after the path check passes.
                if(!fileAux.exists()){
                    fileAux.mkdirs();
                }

                URL url = new URL(urlLink);
                URLConnection conection = url.openConnection();
                conection.connect();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // Emits the saved file once.
                subscriber.onNext(file);
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Returns true when the canonical path of arquivo lies under baseCanonico. The base itself
     * counts only when aceitaBase is true.
     */
    private static boolean estaDentroDe(File arquivo, String baseCanonico, boolean aceitaBase) throws IOException {
        String caminho = arquivo.getCanonicalPath();
        if (aceitaBase && caminho.equals(baseCanonico)) {
            return true;
        }
        // The separator is appended so a sibling that shares the prefix does not match: with base
        // /sd/evidencias, /sd/evidencias2/a.pdf is rejected and /sd/evidencias/OS/a.pdf is
        // accepted.
        return caminho.startsWith(baseCanonico + File.separator);
    }

    @Override
    public int getNumeroCheckout() {
        return codigoCheckout;
    }

    @Override
    public boolean temCheckout() {
        return temCheckout;
    }

    @Override
    public String getAssinaturaCheckout() {
        return assinaturaCheckout;
    }

    @Override
    public int getNroOs() {
        return nroOs;
    }
}
