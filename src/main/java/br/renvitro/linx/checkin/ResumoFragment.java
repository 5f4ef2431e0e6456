/*
 * Shows the check-in summary: a grid of photo evidences from the host activity and a button that
 * holds the customer signature, which can be captured and sent to the server. The host activity
 * must implement both ChecklistFragment.EvidenciasListener and ResumoListener, because onCreate
 * casts it to each and reads the shared evidence list through them. onCreateView and onUpdateGrid
 * split that list into grid items and one signature evidence. Tapping an item opens
 * ManutencaoEvidenciaActivity, and onActivityResult applies the returned edit or deletion to the
 * shared list by position. In checkout mode a signature is saved as Base64 and may then be linked
 * to an OS; otherwise it is uploaded as a multipart file and then fetched back to be shown.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.assinaturaOs.GravarAssinaturaAtendimentoParametros;
import br.linx.dmscore.model.checkin.checkout.SalvarAssinaturaCheckoutParametros;
import br.linx.dmscore.model.checkin.checkout.VincularOSCheckoutParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repository.assinaturaOs.AssinaturaOsRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.repositoryImp.assinaturaOs.AssinaturaOsRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.service.assinaturaOs.AssinaturaOsService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.assinatura.AssinaturaClick;
import br.linx.dmscore.util.assinatura.AssinaturaTools;
import br.linx.dmscore.util.assinatura.CreateAssinaturaConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import linx.lib.BravosMobileApp;
import linx.lib.model.ModoOperacao;
import linx.lib.model.ParteVeiculo;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.ManterEvidenciaCheckinResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.DialogHelper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumoFragment extends Fragment implements OnPostTaskListener {
    /**
     * Request code for ManutencaoEvidenciaActivity; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int MANUTENCAO_EVIDENCIA_REQUEST = 1;

    private LinearLayout llGridView;
    private GridView gvResumo;
    private ImageLoader imageLoader;
    /**
     * evidencias is the full list shared with the host activity, and positions sent to the edit
     * screen index into it. evidenciasAux holds only the items shown in the grid, so grid
     * positions index into evidenciasAux instead.
     */
    private List<Evidencia> evidencias, evidenciasAux;
    /**
     * The evidence treated as the customer signature. The list split sets it to the last entry
     * that qualifies, and popupAssinatura replaces it when a new signature is saved.
     */
    private Evidencia evidenciaAssinatura;
    private ChecklistFragment.EvidenciasListener listener;
    ResumoListener resumoListener;
    private ImageButton btAssinaturaCliente;
    /**
     * Signature thumbnail size. It is passed to the image helpers as height first, then width, and
     * onTaskFinished and obterEvidenciaCheckin use it to size the button layout.
     */
    private static final int PIC_ASSINATURA_WIDTH = 222, PIC_ASSINATURA_HEIGHT = 125;
    private PostTask manterEvidenciaTask;
    private List<TipoVeiculo> tiposVeiculo;
    private TipoVeiculo tipoAssinatura;
    private ParteVeiculo parteAssinatura;
    private OnPostTaskListener onPostTaskListener;
    private BravosMobileApp ldmApp;
    private RespostaLogin respostaLogin;
    private TextView tvTextoAssinatura;
    private static final String SALVAR_EVIDENCIA_MSG = "Salvando Evidência...";
    private AssinaturaOsRepository assinaturaOsRepository;
    private CheckinRepository checkinRepository;
    /**
     * Holds every RxJava subscription made here so that onDestroy can dispose all of them in one
     * call.
     */
    CompositeDisposable compositeDisposable ;
    /**
     * Read from the "isCheckout" argument. It selects the Base64 checkout signature path, the
     * checkout text, the hidden grid and the renamed send menu item.
     */
    private boolean isCheckout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no arguments the flag keeps its default of false, so the fragment behaves as a
        // normal check-in summary.
        Bundle args = getArguments();
        if (args != null)
            isCheckout = args.getBoolean("isCheckout");

        // Both repositories are built from the stored base URL with the "/LinxDms/" path. They are
        // created once here and reused by every request the fragment makes.
        assinaturaOsRepository = new AssinaturaOsRepositoryImpl( new ApiLinxDMS(PreferenceHelper.getBaseUrl(getActivity().getApplicationContext()), "/LinxDms/", true).createService(AssinaturaOsService.class));
        checkinRepository = new CheckinRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getActivity().getApplicationContext()), "/LinxDms/", true).createService(CheckinService.class));
        compositeDisposable = new CompositeDisposable();
        super.onCreate(savedInstanceState);
        onPostTaskListener = this;
        this.imageLoader = new ImageLoader(getActivity());
        ldmApp = (BravosMobileApp) getActivity().getApplication();
        // The login data stored for the "efetuarLogin" operation is parsed below into
        // respostaLogin, which supplies the default branch code when an evidence is opened for
        // editing.
        ValidadeOperacao validadeOperacao = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        // The host activity must implement this interface, or the cast throws ClassCastException.
        // The evidence list obtained from it is shared, so edits made here change the activity's
        // list too.
        this.listener = (ChecklistFragment.EvidenciasListener) getActivity();
        this.evidencias = listener.getEvidenciasGeral();
        evidenciasAux = new ArrayList<Evidencia>();
        // The same activity must also implement ResumoListener.
        resumoListener = (ResumoListener) getActivity();
        setHasOptionsMenu(true);
        try {
            // If the stored data is not valid JSON, the error is reported and respostaLogin stays
            // null.
            respostaLogin = new RespostaLogin(validadeOperacao.getDados());
        } catch (JSONException e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }

        this.tiposVeiculo = listener.getTiposVeiculos();
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the evidence list is re-read from the activity
        // and the grid is rebuilt, so it picks up changes made while the fragment was hidden.
        if (hidden == false){
            this.evidencias = listener.getEvidenciasGeral();
            onUpdateGrid();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.checkin_resumo_fragment, container, false);
        gvResumo = (GridView) v.findViewById(R.id.gvResumoCheckin);
        llGridView = (LinearLayout) v.findViewById(R.id.llGridView);
        btAssinaturaCliente = (ImageButton) v.findViewById(R.id.bt_checkin_assinatura_cliente);
        tvTextoAssinatura = (TextView) v.findViewById(R.id.textView1);
        // This default image is replaced below with the stored signature or with the "click"
        // placeholder.
        btAssinaturaCliente.setImageResource(R.drawable.amarok_pcarros);
        // When the adapter holds no items, the GridView shows the empty-content layout in place of
        // the grid.
        gvResumo.setEmptyView(v.findViewById(R.id.llEmptyContentResumo));
        gvResumo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // If the tapped entry has no photo path, the entry after it is edited instead. For
                // example, with evidenciasAux = [X without photo, Y with photo], tapping position
                // 0 opens Y.
                Evidencia evidencia = (evidenciasAux.get(position).getCaminhoFoto() == null) ? evidenciasAux.get(position + 1) : evidenciasAux.get(position);
                EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();
                evidenciaMultipart.setCodigoCheckin(listener.getCodigoCheckin());
                evidenciaMultipart.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
                // The vehicle type code is fixed at 1. The part code is chosen below depending on
                // whether the evidence belongs to a checklist item.
                evidenciaMultipart.setCodigoTipoVeiculo(1);
                evidenciaMultipart.setCodigoItemChecklist(evidencia.getCodigoChecklist());
                evidenciaMultipart.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());
                // The position stored here is the index in the full shared list, not in the grid.
                // onActivityResult uses it to find the entry to change or remove.
                evidenciaMultipart.setPosition(evidencias.indexOf(evidencia));
                // Checklist photos are sent with ALTERAR_CHECKLIST and the part code found for
                // type 10; loose photos are sent with ALTERAR and the part code found for type 11.
                // The mode returned decides how onActivityResult applies the result.
                if (evidencia.isChecklist()) {
                    // Setando como Foto de Checklist
                    evidenciaMultipart.setCodigoParteVeiculo(TipoVeiculo.getCodigoParteVeiculo(
                            tiposVeiculo
                            , 10));
                    evidenciaMultipart.setMode(ModoOperacao.ALTERAR_CHECKLIST);
                    evidenciaMultipart.setIdFoto(evidencia.getIdFoto());
                } else {
                    // Setando como Foto avulsa
                    evidenciaMultipart.setCodigoParteVeiculo(
                            TipoVeiculo.getCodigoParteVeiculo(
                                    tiposVeiculo
                                    , 11));
                    evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
                    evidenciaMultipart.setIdFoto(evidencia.getIdFoto());
                }
                evidenciaMultipart.setObservacao(evidencia.getObservacao());
                evidenciaMultipart.setSequenciaEvidencia(evidencia.getSequenciaEvidencia());
                // A real photo path takes precedence. In demo mode a demo path is used only when
                // one exists, and the item is flagged as demo; otherwise no image name is set.
                if (evidencia.getCaminhoFoto() != null) {
                    evidenciaMultipart.setImageName(evidencia.getCaminhoFoto());
                } else if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
                    if (evidencia.getCaminhoFotoDemo() != null) {
                        evidenciaMultipart.setImageName(evidencia.getCaminhoFotoDemo());
                        evidenciaMultipart.setDemo(true);
                    }
                }

                Intent intent = new Intent(getActivity(),
                        ManutencaoEvidenciaActivity.class);
                intent.putExtra("evidencia_multipart", evidenciaMultipart);
                // The observation list for this evidence is passed as a Parcelable ArrayList,
                // which requires the listener to return an ArrayList of Parcelable objects.
                intent.putParcelableArrayListExtra("observacao", (ArrayList<? extends Parcelable>) resumoListener.getListaObservacoes(evidencia));
                startActivityForResult(intent, MANUTENCAO_EVIDENCIA_REQUEST);
            }
        });

        // An entry with no observation, or with part code 182, is treated as the signature. In
        // demo mode such an entry still goes to the grid if it has a demo photo path. If several
        // entries qualify, the last one becomes evidenciaAssinatura. All other entries are grid
        // items.
        for (Evidencia e : this.evidencias) {
            if (e.getObservacao() == null || e.getCodigoParteVeiculo() == 182)
            {
                if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
                    if (e.getCaminhoFotoDemo() != null)
                        evidenciasAux.add(e);
                    else
                        evidenciaAssinatura = e;
                } else
                    evidenciaAssinatura = e;
            }
            else
                evidenciasAux.add(e);
        }

        // The branch is taken when a signature is present with a non-zero part code or a checkout.
        // Without a signature evidence it is taken only for a checkout in checkout mode outside
        // demo, where the Base64 checkout signature is shown.
        if(evidenciaAssinatura != null && (evidenciaAssinatura.getCodigoParteVeiculo() != 0 || resumoListener.temCheckout())
                || resumoListener.temCheckout() && isCheckout && !PreferenceHelper.isViewDemo(getActivity().getApplicationContext()))
        {
            imageLoader = new ImageLoader(getActivity());
            // Demo mode reads a camera signature from the "renvitro-mobile" folder in external
            // storage by its file path. Other signatures are loaded through ImageLoader by photo
            // id.
            if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()))
            {
                if(evidenciaAssinatura.isCamera())
                {
                    File imgFile = new File(Environment.getExternalStorageDirectory()+"/renvitro-mobile/"+evidenciaAssinatura.getCaminhoFoto());
                    InputStream in = null;
                    try {
                        in = new BufferedInputStream(new FileInputStream(imgFile));
                        btAssinaturaCliente.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                    } catch (FileNotFoundException e) {
                        ErrorHandler.handle(getActivity().getFragmentManager(), e);
                    } finally {
                        // The stream is closed even when decoding fails. It stays null if the file
                        // was not found, which closeQuietly is expected to accept.
                        IOUtilities.closeQuietly(in);
                    }
                } else {
                    imageLoader.loadImageDrawable(this.evidenciaAssinatura.getIdFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, this.btAssinaturaCliente, getActivity());
                }
            }
            else
            {
                // In checkout mode the signature comes from the activity as a Base64 string. It is
                // decoded, written to "checkout_" plus the checkout number in external storage,
                // then read back from that file to be shrunk into a bitmap.
                if(isCheckout) {
                    byte[] byteAssinatura = Base64.decode(resumoListener.getAssinaturaCheckout(), Base64.DEFAULT) ;
                    File imgFile = new File(Environment.getExternalStorageDirectory()+"/renvitro-mobile/checkout_" + resumoListener.getNumeroCheckout());
                    FileOutputStream fos;
                    try
                    {
                        fos = new FileOutputStream(imgFile);
                        try
                        {
                            fos.write(byteAssinatura);
                            InputStream in;
                            in = new FileInputStream(imgFile);
                            try
                            {
                                btAssinaturaCliente.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                            }
                            finally
                            {
                                // The inner stream is closed before the output stream, and both
                                // finally blocks run even if writing or decoding throws. Any
                                // IOException is reported through the catch below.
                                in.close();
                            }
                        }
                        finally
                        {
                            fos.close();
                        }
                    }
                    catch (IOException e)
                    {
                        ErrorHandler.handle(getActivity().getFragmentManager(), e);
                    }
                }
                else
                {
                // Outside demo and checkout, the stored signature photo is loaded straight by its
                // id.
                imageLoader.loadImageDirect(this.evidenciaAssinatura.getIdFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, this.btAssinaturaCliente);
                }
            }

        }
        else
        {
            // With no signature to show, the button displays the "click" prompt on a white
            // background.
            btAssinaturaCliente.setImageResource(R.drawable.click);
            btAssinaturaCliente.setBackgroundColor(Color.WHITE);
        }
        gvResumo.setAdapter(new ResumoAdapter(getActivity(), this.evidenciasAux, resumoListener));
        // The list is re-read from the activity after the adapter is set, so later changes use the
        // activity's current list.
        this.evidencias = listener.getEvidenciasGeral();
        // Resolves the signature part and attaches the click handler. This must happen after the
        // views above are found, because it sets a listener on btAssinaturaCliente.
        gerenciaEvidenciaAssinatura();
        // In checkout mode the photo grid is hidden and the text becomes the checkout delivery
        // statement, so only the signature area remains.
        if (isCheckout)
        {
            tvTextoAssinatura.setText("Estou ciente de que meu veículo foi entregue e vistoriado nesta concessionária conforme o Checklist de Check-out.");
            llGridView.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.enviar_actbar:
                try {
                    // Any exception thrown while sending is shown as an OK dialog with its
                    // message. The item is consumed either way by returning true.
                    resumoListener.callEnviarCheckin();
                } catch (Exception e) {
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", e.getMessage(), null);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MANUTENCAO_EVIDENCIA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                EvidenciaMultipart evidenciaMultipart = data.getParcelableExtra("evidencia_multipart");
                // Entries without a photo at the stored position are removed until one with a
                // photo slides into that position, matching the skip done on click. For example,
                // [A without photo, B with photo] at position 0 removes A, and B is then edited at
                // position 0.
                while (evidencias.get(evidenciaMultipart.getPosition()).getCaminhoFoto() == null)
                {
                    evidencias.remove(evidenciaMultipart.getPosition());
                }
                Evidencia evidencia;
                switch (evidenciaMultipart.getMode()) {
                    // A loose photo takes every edited field. The image path is kept only when the
                    // returned name does not contain "demo", so demo images never overwrite a real
                    // path.
                    case ALTERAR:
                        evidencia = evidencias.get(evidenciaMultipart.getPosition());
                        if (!evidenciaMultipart.getImageName().contains("demo"))
                            evidencia.setCaminhoFoto(evidenciaMultipart.getImageName());
                        evidencia.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                        evidencia.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                        evidencia.setObservacao(evidenciaMultipart.getObservacao());
                        evidencia.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                        break;
                    // Deleting a loose photo removes it at the stored position and hands the list
                    // back to the activity.
                    case EXCLUIR:
                        evidencias.remove(evidenciaMultipart.getPosition());
                        listener.setEvidencias(evidencias);
                        break;
                    // For a checklist photo only the image path and the sequence are updated. The
                    // part and the observation stay as they were.
                    case ALTERAR_CHECKLIST:
                        evidencia = evidencias.get(evidenciaMultipart.getPosition());
                        if (!evidenciaMultipart.getImageName().contains("demo"))
                            evidencia.setCaminhoFoto(evidenciaMultipart.getImageName());
                        evidencia.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                        break;
                    // The activity is told about the checklist deletion before the entry is
                    // removed from the list.
                    case EXCLUIR_CHECKLIST:
                        listener.removerEvidenciaChecklist(evidenciaMultipart);
                        evidencias.remove(evidenciaMultipart.getPosition());
                        listener.setEvidencias(evidencias);
                        break;
                }
                // The grid is rebuilt from the changed list, and the current signature is pushed
                // to the activity again.
                onUpdateGrid();
                resumoListener.setAssinatura(evidenciaAssinatura);
            }
        }
    }

    /**
     * Finds the vehicle type with code 9, keeping the last match, and takes the first part of its
     * first view as the signature part. It also makes the signature button open the capture
     * pop-up.
     */
    private void gerenciaEvidenciaAssinatura() {
        this.listener = (ChecklistFragment.EvidenciasListener) getActivity();
        List<TipoVeiculo> tipoVeiculos = listener.getTiposVeiculos();
        for (TipoVeiculo tipoVeiculo : tipoVeiculos)
            if (tipoVeiculo.getCodigoTipoVeiculo() == 9) {
                tipoAssinatura = tipoVeiculo;
            }
        this.parteAssinatura = tipoAssinatura.getVisoesVeiculo().get(0).getPartesVeiculo().get(0);
        // The part description is rewritten in title case before it is copied into new signature
        // evidences. For example, "FRENTE ESQUERDA" becomes "Frente Esquerda".
        this.parteAssinatura.setDescricaoParteVeiculo(WordUtils.capitalizeFully(parteAssinatura.getDescricaoParteVeiculo()));

        btAssinaturaCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupAssinatura();
            }
        });
    }

    /**
     * Opens the signature pop-up configured for the current check-in code. Only the GRAVA click is
     * handled; any other click result does nothing.
     */
    private void popupAssinatura() {
        new AssinaturaTools(getActivity())
                .openAssinatura(new CreateAssinaturaConfig().createResumoAudi(listener.getCodigoCheckin()), ((config, tools, click) -> {
                    if (click == AssinaturaClick.GRAVA) {
                        /* Ação GRAVAR do pop-up de assinatura */
                        Evidencia e = new Evidencia();
                        e.setCaminhoFoto(config.getFileName());
                        e.setCodigoParteVeiculo(parteAssinatura.getCodigoParteVeiculo());
                        e.setDescricaoParteVeiculo(parteAssinatura.getDescricaoParteVeiculo());
                        e.setObservacao("Assinatura");
                        e.setSequenciaEvidencia(0);
                        e.setCamera(true);
                        evidencias.add(e);
                        evidenciaAssinatura = e;
                        btAssinaturaCliente.setImageBitmap(tools.getBitmap(config.getIdTypeAssinatura()));
                        // In checkout mode the bitmap is sent as Base64 with the branch codes
                        // parsed as integers, which throws NumberFormatException if they are not
                        // numeric. Otherwise the signature file is uploaded as a multipart
                        // evidence of type "1", using the part code found for type 9.
                        if( isCheckout) {
                            String assinatura64 = tools.bitmapToBase64(config.getIdTypeAssinatura());
                            salvarAssinaturaCheckout(new SalvarAssinaturaCheckoutParametros(
                                    Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()),
                                    Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()),
                                    resumoListener.getNumeroCheckout(),
                                    assinatura64
                            ));
                        } else
                            manterEvidenciaAssinatura(RENVITROMobile.getFilial().getCodigoEmpresa(),
                                    RENVITROMobile.getFilial().getCodigoRevenda(),
                                    Integer.toString(listener.getCodigoCheckin()),
                                    Integer.toString(TipoVeiculo.getCodigoParteVeiculo(tiposVeiculo,
                                            9)),
                                    e.getObservacao(),
                                    "1",
                                    tools.file(config.getIdTypeAssinatura()));
                    }
                    // The callback returns null; nothing in this class reads that value.
                    return null;
                })).clear();
    }

    /**
     * Does nothing until onCreateView has created the grid. It repeats the split used in
     * onCreateView and replaces evidenciasAux with a new list, so the click handler indexes the
     * list the new adapter shows.
     */
    public void onUpdateGrid() {
        if (this.gvResumo != null) {
            evidenciasAux = new ArrayList<Evidencia>();
            for (Evidencia e : this.evidencias) {
                if (e.getObservacao() == null || e.getCodigoParteVeiculo() == 182)
                {
                    if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
                        if (e.getCaminhoFotoDemo() != null)
                            evidenciasAux.add(e);
                        else
                            evidenciaAssinatura = e;
                    } else
                        evidenciaAssinatura = e;

                }
                else
                    evidenciasAux.add(e);
            }
            gvResumo.setAdapter(new ResumoAdapter(getActivity(), this.evidenciasAux, resumoListener));
        }
    }

    /**
     * Callback for PostTask requests. Failed tasks, where success is false, are ignored here.
     */
    @Override
    public void onTaskFinished(String result, Object extra, Service.Operation operation, boolean success) {
        if (success) {
            if (result != null) {
                try {
                    ManterEvidenciaCheckinResposta response = new ManterEvidenciaCheckinResposta(new JSONObject(result));
                    // On an OK reply the signature button is resized to the thumbnail size, and
                    // the signature is passed to the activity. A reply that is not OK is reported
                    // as a ServiceException.
                    if (response.getResposta().isOk()) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btAssinaturaCliente.getLayoutParams();
                        layoutParams.width = PIC_ASSINATURA_WIDTH;
                        layoutParams.height = PIC_ASSINATURA_HEIGHT;
                        btAssinaturaCliente.setLayoutParams(layoutParams);

                        resumoListener.setAssinatura(evidenciaAssinatura);
                    } else
                        ErrorHandler.handle(getFragmentManager(), new ServiceException(response.getResposta()));

                } catch (JSONException e) {
                    ErrorHandler.handle(getFragmentManager(), e);
                }
            } else
                ErrorHandler.handle(getFragmentManager(), new Exception("Sem resposta do servidor."));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In checkout mode the send action keeps its id, so onOptionsItemSelected still calls
        // callEnviarCheckin; only its title changes.
        inflater.inflate(R.menu.action_bar_checkin_resumo_fragment, menu);
        if (isCheckout)
            menu.findItem(R.id.enviar_actbar).setTitle("Enviar Checklist");
    }

    /**
     * Sends the Base64 checkout signature while a progress dialog is shown. The dialog is
     * dismissed by the third subscribe callback. The subscription is held by compositeDisposable,
     * so destroying the fragment disposes it.
     */
    private void salvarAssinaturaCheckout(SalvarAssinaturaCheckoutParametros parametros)
    {

        DialogHelper.showProgressDialog(getFragmentManager(), "Salvando assinatura ...");

        compositeDisposable.add(checkinRepository.salvarAssinaturaCheckout(parametros)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                res ->
                                {
                                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                                    dlg.setTitle("Atenção");
                                    dlg.setCancelable(false);
                                    dlg.setMessage("Assinatura do checkout salva com sucesso!");
                                    dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The checkout is linked to an OS only when the
                                            // activity reports an OS number other than 0, and only
                                            // after the user confirms the success dialog.
                                            if(resumoListener.getNroOs() != 0)
                                            {
                                                vincularOSCheckout(new VincularOSCheckoutParametros(Integer.valueOf(RENVITROMobile.getFilial().getCodigoEmpresa()),
                                                        Integer.valueOf(RENVITROMobile.getFilial().getCodigoRevenda()),
                                                        resumoListener.getNumeroCheckout(),
                                                        resumoListener.getNroOs()
                                                ));
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    dlg.show();
                                },
                                err -> ErrorHandler.handle(getFragmentManager(),
                                        DMSErrorHandler.CheckErrorResponse(err)),
                                () ->
                                {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                }));

    }

    /**
     * Uploads the signature file as a multipart request. The file goes in the "ArquivoForm" part
     * as image/jpg, and the text fields go alongside it, with item, question, branch and sequence
     * sent as empty strings. On success the returned value is used as the evidence id to fetch the
     * stored evidence back.
     */
    private void manterEvidenciaAssinatura(String codigoEmpresa, String codigoRevenda, String codigoCheckin,
                                           String tipoChecklist, String observacao, String tipoEvidencia, File assinatura)
    {
        DialogHelper.showProgressDialog(getFragmentManager(), "Enviando assinatura ...");

        RequestBody reqFile = RequestBody.create(MediaType.parse("image/jpg"), assinatura);
        MultipartBody.Part body = MultipartBody.Part.createFormData("ArquivoForm", assinatura.getName(), reqFile);
        RequestBody bodyCodigoEmpresa = RequestBody.create(MediaType.parse("multipart/form-data"), codigoEmpresa);
        RequestBody bodyCodigoRevenda = RequestBody.create(MediaType.parse("multipart/form-data"), codigoRevenda);
        RequestBody bodyCodigoCheckin = RequestBody.create(MediaType.parse("multipart/form-data"), codigoCheckin);
        RequestBody bodyNumeroItem = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody bodyTipoChecklist = RequestBody.create(MediaType.parse("multipart/form-data"), tipoChecklist);
        RequestBody bodyNumeroPergunta = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody bodyObservacao = RequestBody.create(MediaType.parse("multipart/form-data"), observacao);
        RequestBody bodyCodigoFilial = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody bodyNumeroSequencia = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody bodyTipoEvidencia = RequestBody.create(MediaType.parse("multipart/form-data"), tipoEvidencia);

        compositeDisposable.add(checkinRepository.manterEvidencia(bodyCodigoEmpresa,
                bodyCodigoRevenda,
                bodyCodigoCheckin,
                bodyNumeroItem,
                bodyTipoChecklist,
                bodyNumeroPergunta,
                bodyObservacao,
                bodyCodigoFilial,
                bodyNumeroSequencia,
                bodyTipoEvidencia,
                body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res ->
                        {
                            // The progress dialog is closed before the success message is shown,
                            // and only then is the stored evidence requested. That request does
                            // not open its own progress dialog.
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção", "Assinatura enviada com sucesso.", null);
                            obterEvidenciaCheckin(res);

                        },
                        err ->
                        {
                            ErrorHandler.handle(getFragmentManager(),
                                    DMSErrorHandler.CheckErrorResponse(err));
                        },
                        () -> DialogHelper.dismissProgressDialog(getFragmentManager())));
    }


    /**
     * Links the checkout to the activity's OS number. The progress dialog stays open until the
     * third subscribe callback runs, and the success dialog shows the OS number.
     */
    final void vincularOSCheckout(VincularOSCheckoutParametros parametros)
    {
        DialogHelper.showProgressDialog(getFragmentManager(), "Vinculando OS ao Checkout ...");
        compositeDisposable.add (checkinRepository.vincularOSCheckout(parametros).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        res -> {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                            dlg.setTitle("Atenção");
                            dlg.setCancelable(false);
                            dlg.setMessage("Checkout vinculado a OS de número " + resumoListener.getNroOs() + "!");
                            dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                            dlg.show();
                        },
                        err -> ErrorHandler.handle(getFragmentManager(),
                                DMSErrorHandler.CheckErrorResponse(err)),
                        () -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }
                ));

    }

    /**
     * Builds the OS signature request with the branch codes parsed as integers, a null third
     * argument, the activity's OS number and the refusal flag. The success callback takes no
     * value, and the progress dialog is closed only when the user taps OK on the success dialog.
     */
    private void salvarAssinaturaOS(String assinatura64, boolean isRecusada)
    {
        int codigoEmpresa = Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa());
        int codigoRevenda = Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda());
        int nroOs = resumoListener.getNroOs();
        GravarAssinaturaAtendimentoParametros parametros = new GravarAssinaturaAtendimentoParametros(
                codigoEmpresa,
                codigoRevenda,
                null,
                nroOs,
                assinatura64 ,
                isRecusada
        );
        DialogHelper.showProgressDialog(getFragmentManager(), "Enviando Assinatura...");
        compositeDisposable.add( assinaturaOsRepository.gravarAssinaturaAtendimento(parametros)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(() -> {   AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                                                                            dlg.setTitle("Atenção");
                                                                            dlg.setCancelable(false);
                                                                            dlg.setMessage("Assinatura da OS salva com sucesso!");
                                                                            dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.dismiss();
                                                                            DialogHelper.dismissProgressDialog(getActivity().getFragmentManager());
                                                                                }
                                                                            });
                                                                            dlg.show(); },
                                                                        err -> ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(err)))
        );

    }


    /**
     * Fetches the stored signature evidence by the id the upload returned, together with the
     * branch codes and the current check-in code. It then shows the image, sizes the button and
     * passes the signature to the activity.
     */
    private void obterEvidenciaCheckin(int idEvidencia)
    {
        compositeDisposable.add( checkinRepository.obterEvidenciaCheckin(Integer.valueOf(RENVITROMobile.getFilial().getCodigoEmpresa()),
                Integer.valueOf(RENVITROMobile.getFilial().getCodigoRevenda()),
                listener.getCodigoCheckin(),
                idEvidencia
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ObterEvidenciaResposta ->
                        {

                            // In demo mode a camera signature is read from local storage by its
                            // file name. Otherwise the photo is loaded by the id the server returned.
                            if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
                                if (evidenciaAssinatura.isCamera())
                                {
                                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/" + evidenciaAssinatura.getCaminhoFoto());
                                    InputStream in = null;
                                    try {
                                        in = new BufferedInputStream(new FileInputStream(imgFile));
                                        btAssinaturaCliente.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                                    } catch (FileNotFoundException e) {
                                        ErrorHandler.handle(getActivity().getFragmentManager(), e);
                                    } finally {
                                        IOUtilities.closeQuietly(in);
                                    }
                                } else {
                                    imageLoader.loadImageDrawable(ObterEvidenciaResposta.getIdFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, this.btAssinaturaCliente, getActivity());

                                }
                            } else {
                                imageLoader.loadImage(ObterEvidenciaResposta.getIdFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, this.btAssinaturaCliente);
                                // Outside demo mode the signature evidence keeps the server's
                                // photo id, so later views can load it by id.
                                this.evidenciaAssinatura.setIdFoto(ObterEvidenciaResposta.getIdFoto());
                            }
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btAssinaturaCliente.getLayoutParams();
                            layoutParams.width = PIC_ASSINATURA_WIDTH;
                            layoutParams.height = PIC_ASSINATURA_HEIGHT;
                            btAssinaturaCliente.setLayoutParams(layoutParams);

                            resumoListener.setAssinatura(evidenciaAssinatura);
                        },
                        err ->
                        {
                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(err));

                        },
                        () ->
                        {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }));

    }

    /**
     * Implemented by the host activity and obtained by casting in onCreate. getAssinaturaCheckout
     * must return a Base64 string, because onCreateView decodes it with Base64.DEFAULT. getNroOs
     * returning 0 means the checkout is not linked to an OS.
     */
    public interface ResumoListener {
        String getDescricaoParteChecklist(Evidencia evidencia);

        void setAssinatura(Evidencia evidencia);

        List<CampoChave> getListaObservacoes(Evidencia evidencia);

        void callEnviarCheckin();

        String getAssinaturaCheckout();

        int getNumeroCheckout();

        int getNroOs();

        List<TipoVeiculo> getTiposVeiculo();

        /**
         * Used with evidenciaAssinatura and isCheckout to decide whether onCreateView shows a
         * stored signature or the placeholder.
         */
        boolean temCheckout();

    }
}
