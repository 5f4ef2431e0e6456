/*
 * Drives the check-in checklist screen: mileage, fuel level, observation, vehicle value and prism
 * fields, a list of category sketches, and the checklist items of the selected category with their
 * photo evidence. Nearly all state lives in the host activity, which onCreate casts to
 * ChecklistListener, EvidenciasListener, ClienteFragment.ClienteListener, ManutencaoListener and
 * OnPostTaskListener; edits flow back through callbacks such as onObservacaoChanged. onCreate
 * builds both adapters and onCreateView wires the fields. onResume either asks for the current
 * mileage (check-in), loading item rules and attaching the item adapter on each press of that
 * dialog's button, or does that loading at once (checkout). Photo and solicitation edits open
 * other activities whose results return through onActivityResult, which updates the shared
 * evidence lists and repaints the list and camera icon.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.api.model.checkin.MobCheckinSolicitacoes;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.consultor.Consultor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import linx.lib.model.ModoOperacao;
import linx.lib.model.ParteVeiculo;
import linx.lib.model.Prisma;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.checkin.BuscarPrismasChamada;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.CarregarRegrasItensCheckin;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.ImagemSketch;
import linx.lib.model.checkin.ItemChecklist;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.TipoServico;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.model.configuracao.Set;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.quickAction.MenuAtalhoItem;
import linx.lib.util.ui.DialogHelper;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;

/**
 * Of the solicitation callbacks implemented here, only onEditSolicitacao has a body;
 * onRemoveSolicitacao, onSelecionarPacote, abrirPopupMidia and abrirPopupVideo are empty.
 */
public class ChecklistFragment extends Fragment implements SolicitacoesAdapter.OnManterSolicitacaoListener {

    private List<ItemChecklist> itensChecklist;

    /**
     * Backs checklistItensAdapter. After each fill, index 0 is a header item holding the category
     * title, followed by the items of the displayed category. atualizaChecklistSketch clears and
     * refills this same list object so the adapter keeps its reference, and the new-item popup
     * appends to its end.
     */
    private List<ItemChecklistApollo> itensChecklistApollo;

    /**
     * Application context, not the activity; used for demo-mode preference checks and as the
     * context of the solicitation edit intent.
     */
    private Context context;

    /**
     * Height and width arguments given to PopupHandler.definirTamanhoPopup when the prism search
     * popup is sized after being shown.
     */
    public static final int HEIGHT_POPUP_PRISMA = 80;

    public static final int WIDTH_POPUP_PRISMA = 50;

    public static final int HEIGHT_POPUP_QUANTIDADE_ITEM = 25;

    public static final int WIDTH_POPUP_QUANTIDADE_ITEM = 30;

    /**
     * Request code for ManutencaoSolicitacaoActivity. It must stay different from
     * MANUTENCAO_EVIDENCIA_REQUEST, because onActivityResult tests the evidence code first and
     * sends every other successful result to the solicitation branch.
     */
    public static final int REQ_MANUTENCAO_SOLICITACAO = 2;

    public final static int PIC_SKETCH_WIDTH = 222;

    public final static int PIC_SKETCH_HEIGHT = 222;

    private LinearLayout llChecklistFragment;

    private LinearLayout llChecklistValores;

    private ChecklistListener checklistListener;

    private Consultor consultor;

    private LinearLayout llChecklistDivisor;

    private FrameLayout flChecklistLinhaHorizontal;

    private ImageView lvChecklistDivisorSeta;

    private FragmentManager fragManager;

    private SeekBar sbCombustivel;

    private Activity activityCheckin;

    private LinearLayout llSalvarNovoItemChecklist;

    /**
     * Set from outside through setEditObservacaoSelecionado; the layout change listener in
     * onCreateView requests focus on it after every relayout of the root layout, and null means no
     * field is refocused.
     */
    private EditText editObservacaoSelecionado;

    private EditText etCorPrisma;

    private TextView tvCountObsSize;

    private EditText etNumeroPrisma;

    private EditText etObservacao;

    private EditText etValorVeiculo;

    private PostTask buscarPrismasTask;

    private PostTask carregarRegrasItensTask;

    private PostTask buscarPacotesTask;

    private View layoutPopupPrisma;

    private ListView lvPrismaPopup;

    /**
     * Recreated on every tap of the prism number field in the DMS mode that uses the search popup,
     * and dismissed when a prism is picked.
     */
    private PopupWindow pupupPrisma;

    private ArrayList<Pacote> pacotes;

    private ItensPrismaAdapter prismasAdapter;

    private PopupWindow popupNovoItemChecklist;

    private View layoutNovoItemChecklistPopoup;

    private EditText etDescricaoItemPopup;

    private ListView lvChecklistItens;

    private ChecklistSketchAdapter checklistSketchesAdapter;

    private ChecklistCategoriaAdapter checklistItensAdapter;

    private static final String MSG_CARREGAR_REGRAS_ITENS = "Carregando regras de itens de checklist...";

    private static final String MSG_BUSCAR_PRISMAS = "Buscando prismas...";

    private static final String MSG_BUSCAR_PACOTES = "Buscando pacotes...";

    /**
     * Request code for ManutencaoEvidenciaActivity; onActivityResult handles both the
     * vehicle-photo modes and the _CHECKLIST modes under this code.
     */
    private static final int MANUTENCAO_EVIDENCIA_REQUEST = 1;

    /**
     * Created empty each time the prism popup opens and handed to the host, together with its
     * adapter, before the search request is sent.
     */
    private List<Prisma> prismas;

    private Prisma prisma;

    private List<Solicitacao> solicitacoes;

    private EditText etQuilometragemNova;

    private List<TipoVeiculo> tiposVeiculo;

    private ListView lvChecklistSketches;

    private List<ItemChecklistCategoria> itensChecklistCategorias;

    private int categoriaSelecionada;

    /**
     * The host activity; it receives the responses of both PostTasks started here, so the fragment
     * itself never reads prism or rule results.
     */
    private OnPostTaskListener listener;

    /**
     * Paired with chassi, dataVendaAntiga with dataVenda and quilometragemAntiga with
     * quilometragem: onHiddenChanged re-reads all of them from the host and reloads item rules
     * when a pair differs or an old value is missing.
     */
    private String chassiAntigo;

    private String chassiVeiculo;

    private Date dataVendaAntiga;

    private Integer quilometragemAntiga;

    private List<ImagemSketch> imagensSketch;

    /**
     * Number of items added through the new-item popup, incremented on save and decremented by
     * contabilizaNovosItensChecklist.
     */
    private int countNovosItensCheckList;

    private View rootView;

    private List<ItemRegraCheckin> itensRegraCheckin;

    private String chassi;

    private Date dataVenda;

    private Integer quilometragem;

    private Double valorVeiculo;

    /**
     * Maps a checklist item code to a list of problem codes; hasSolicitacao treats a solicitation
     * whose problem code is in its item's list as already present.
     */
    private Map<Integer, List> solicitacoesExistentes;

    private ImageView ivEvidenciaDocumentacao;

    private List<String> imagesPath;

    private List<String> imagesDesc;

    private List<Evidencia> evidencias;

    /**
     * Flat list of every checklist-item evidence, kept alongside each item's own evidence list;
     * onActivityResult adds to and removes from both.
     */
    private List<Evidencia> evidenciasChecklist;

    private EvidenciasListener evidenciasListener;

    /**
     * Part used for vehicle photos: the first part of the first view of the vehicle type whose
     * description starts with "FOTOS DO". An evidence whose part code equals this part's code
     * counts as a vehicle photo for the popup and the camera icon.
     */
    private ParteVeiculo parteVeiculoFotosVeiculo;

    private ManutencaoSolicitacaoActivity.ManutencaoListener manutencaoListener;

    private TipoVeiculo tipoVeiculoFotosVeiculo;

    private TipoVeiculo tipoVeiculoChecklist;

    /**
     * Built once in onResume and reused: a tap on the mileage field, and the close button of the
     * low-mileage alert from onCreateView, show it again.
     */
    AlertDialog dialogAlertaQuilometragem;

    /**
     * Set after the mileage dialog is first shown, so later onResume calls neither rebuild nor
     * auto-show it.
     */
    private boolean alertaKmExibido = false;

    private boolean isCheckout;

    private boolean temCheckout;

    private int quilometragemCheckout;

    /**
     * Last mileage accepted when the mileage field lost focus; null until a value passes that
     * check.
     */
    private Integer quilometragemChecklist;

    /**
     * Gathers all shared state before any view exists: arguments, host callbacks, evidence lists,
     * sketches and categories, and both adapters, and builds the initial item list for the first
     * sketch's category. onCreateView and onResume, which run afterwards, depend on everything
     * read here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle bundle = getArguments();

        // Arguments are optional; without them consultor stays null and both checkout flags stay
        // false, which selects check-in behavior in onResume.
        if (bundle != null) {

            consultor = bundle.getParcelable("consultor");

            isCheckout = bundle.getBoolean("isCheckout");

            temCheckout = bundle.getBoolean("temCheckout");

            quilometragemCheckout = bundle.getInt("quilometragem");

        }

        if (savedInstanceState != null)
            this.checklistListener = (ChecklistListener) this.getFragmentManager().getFragment(savedInstanceState, "checklistFragment").getActivity();
        else
            this.checklistListener = (ChecklistListener) this.getActivity();

        if (savedInstanceState != null)
            this.manutencaoListener = (ManutencaoSolicitacaoActivity.ManutencaoListener) this.getFragmentManager().getFragment(savedInstanceState, "checklistFragment").getActivity();
        else
            this.manutencaoListener = (ManutencaoSolicitacaoActivity.ManutencaoListener) this.getActivity();

        this.fragManager = getFragmentManager();
        this.checklistListener = (ChecklistListener) getActivity();

        this.manutencaoListener = (ManutencaoSolicitacaoActivity.ManutencaoListener) getActivity();

        this.chassiVeiculo = ((ChecklistListener) getActivity()).getChassiVeiculo();

        this.context = this.getActivity().getApplicationContext();

        this.activityCheckin = this.getActivity();

        this.itensChecklist = checklistListener.getItensChecklist();

        this.solicitacoes = checklistListener.getSolicitacoes();

        imagesPath = new ArrayList<String>();

        imagesDesc = new ArrayList<String>();

        evidenciasListener = (EvidenciasListener) this.getActivity();

        // A null list from the host is replaced by a new empty list; that list reaches the host
        // only when setEvidencias is called after a photo is added in onActivityResult.
        if (evidenciasListener.getEvidencias() == null) {

            this.evidencias = new ArrayList<>();

        } else {

            this.evidencias = evidenciasListener.getEvidencias();
        }

        // Likewise for checklist evidences, which are handed back only through
        // setEvidenciasChecklist in the EXCLUIR_CHECKLIST case.
        if (evidenciasListener.getEvidenciasChecklist() == null) {

            this.evidenciasChecklist = new ArrayList<>();

        } else {

            this.evidenciasChecklist = evidenciasListener.getEvidenciasChecklist();
        }

        this.imagensSketch = checklistListener.getImagensSketch();

        this.categoriaSelecionada = 0;

        this.itensChecklistCategorias = checklistListener.getItensChecklistCategoria();

        // Category code to image URL and to description; when two categories share a code, put
        // overwrites, so the later one in the list wins.
        final HashMap pathsImagensSkectch = new HashMap();

        final HashMap descsImagensSkectch = new HashMap();

        for (ItemChecklistCategoria itemChecklistCategoria : itensChecklistCategorias) {

            pathsImagensSkectch.put(itemChecklistCategoria.getCodigoCategoria(), itemChecklistCategoria.getUrlImagem());

            descsImagensSkectch.put(itemChecklistCategoria.getCodigoCategoria(), itemChecklistCategoria.getDescricaoCategoria());

        }

        // Each sketch gets its description and image URL before the adapter below is built.
        for (final ImagemSketch imagemSketch : this.imagensSketch) {

            String descSketch = (String) descsImagensSkectch.get(imagemSketch.getCodigoCategoria());

            imagemSketch.setDescricao(descSketch);

            // In demo mode the sketch keeps whatever URL it already had.
            if (!PreferenceHelper.isViewDemo(context)) {

                String urlImagem = (String) pathsImagensSkectch.get(imagemSketch.getCodigoCategoria());

                imagemSketch.setUrlImagem(urlImagem);

                // Only a URL ending in ".png", compared in lower case, is kept; for example
                // "X.PNG" stays, while "x.jpg" or a missing URL becomes null.
                if (urlImagem == null || !urlImagem.toLowerCase().endsWith(".png")) {

                    imagemSketch.setUrlImagem(null);

                }

            }

        }

        // Built after the loop so it starts from the finished sketches; it receives the same
        // imagensSketch list that the sketch click handler in onCreateView indexes by position.
        this.checklistSketchesAdapter = new ChecklistSketchAdapter(

                this.getActivity().getApplicationContext(),

                this.imagensSketch,

                this.checklistListener,

                this);

        // The cast requires the host to return an ArrayList; any other List type throws
        // ClassCastException here.
        this.pacotes = (ArrayList<Pacote>) checklistListener.getPacotes();


        itensChecklistApollo = new ArrayList<>();

        // Header item for the initial category. The category shown first is the one whose code
        // equals the first sketch's code, or code 1 when the first sketch entry is null. When
        // several categories match, all their items are appended and the header keeps the last
        // matching title. Unlike in atualizaChecklistSketch, this header gets no category code.
        ItemChecklistApollo itemChecklistApollo = new ItemChecklistApollo();

        for (ItemChecklistCategoria itemChecklistCategoria : itensChecklistCategorias) {

            if (imagensSketch.get(0) != null) {
                if (itemChecklistCategoria.getCodigoCategoria() == imagensSketch.get(0).getCodigoCategoria()) {

                    itensChecklistApollo.addAll(itemChecklistCategoria.getItens());

                    itemChecklistApollo.setTituloCategoria(itemChecklistCategoria.getDescricaoCategoria());

                }
            } else {
                if (itemChecklistCategoria.getCodigoCategoria() == 1) {

                    itensChecklistApollo.addAll(itemChecklistCategoria.getItens());

                    itemChecklistApollo.setTituloCategoria(itemChecklistCategoria.getDescricaoCategoria());

                }
            }

        }

        countNovosItensCheckList = 0;

        // The header goes in at index 0 only after the items are added, so it sits above them.
        itensChecklistApollo.add(0, itemChecklistApollo);

        // The adapter receives the fragment and the static CheckinActivity.alertaCheckin together
        // with both checkout flags.
        checklistItensAdapter = new ChecklistCategoriaAdapter(getActivity(), itensChecklistApollo, this, getActivity(), CheckinActivity.alertaCheckin, isCheckout, temCheckout);

        this.listener = (OnPostTaskListener) getActivity();

        this.itensRegraCheckin = new ArrayList<>();

        // Vehicle values read from the host as ClienteFragment.ClienteListener; onHiddenChanged
        // reads them again before comparing, so these first reads are only starting values.
        this.chassi = ((ClienteFragment.ClienteListener) getActivity()).getChassiVeiculo();

        this.chassiAntigo = ((ClienteFragment.ClienteListener) getActivity()).getChassiAntigo();

        this.dataVenda = ((ClienteFragment.ClienteListener) getActivity()).getDataVenda();

        this.dataVendaAntiga = ((ClienteFragment.ClienteListener) getActivity()).getDataVendaAntigo();

        this.quilometragem = ((ChecklistListener) getActivity()).getQuilometragem();

        this.quilometragemAntiga = ((ClienteFragment.ClienteListener) getActivity()).getQuilometragemAntiga();

        this.tiposVeiculo = ((ChecklistListener) getActivity()).getTiposVeiculo();

        this.valorVeiculo = ((ChecklistListener) getActivity()).getValorVeiculo();

        // The cast requires the host to return a HashMap.
        this.solicitacoesExistentes = (HashMap<Integer, List>) ((ChecklistListener) getActivity()).getSolicitacoesExistentes();
    }

    /**
     * In check-in mode builds the mileage dialog and shows it on the first resume only; in
     * checkout mode loads item rules and attaches the list adapter right away.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isCheckout == false) {

            // A new builder and content view are made on every resume, but only the dialog built
            // on the first resume is kept; on later resumes these are discarded.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.checklist_quilometragem_popup, null);

            builder.setView(dialogView);

            final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);

            // Prefills the dialog with whatever the mileage field holds; etQuilometragemNova is
            // assigned in onCreateView, which runs before onResume.
            edt.setText(etQuilometragemNova.getText());

            builder.setTitle("Atenção!");

            builder.setMessage("Insira a quilometragem atual: ");

            // The empty listener still makes the dialog add the button. The real handler is set on
            // the button itself in onShow, replacing the dialog's default click, which would
            // dismiss it; this way invalid input keeps the dialog open.
            builder.setPositiveButton("Concluído", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            if (!alertaKmExibido) {

                dialogAlertaQuilometragem = builder.create();

                // Neither the back key nor an outside touch closes it; only the dismiss calls in
                // the button handler do.
                dialogAlertaQuilometragem.setCancelable(false);

                dialogAlertaQuilometragem.setCanceledOnTouchOutside(false);

                dialogAlertaQuilometragem.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button b = dialogAlertaQuilometragem.getButton(AlertDialog.BUTTON_POSITIVE);

                        b.setOnClickListener(new View.OnClickListener() {

                            SharedPreferences.Editor editor;

                            @Override
                            public void onClick(View view) {

                                // The vehicle's registered mileage is unboxed for the comparison
                                // below, so the host must have one.
                                final Integer quilometragemVeiculo = checklistListener.getVeiculoCliente().getQuilometragem();

                                // In demo mode the typed text is saved with a synchronous commit
                                // under key "edt" before any validation, so empty or rejected text
                                // is saved too.
                                if (PreferenceHelper.isViewDemo((Context) context.getApplicationContext())) {

                                    editor = getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE).edit();

                                    editor.putString("edt", edt.getText().toString());

                                    editor.commit();

                                }

                                // Empty text marks the field with an error and leaves the dialog
                                // open.
                                if (TextUtils.isEmpty(edt.getText())) {

                                    edt.setError("Favor inserir a quilometragem!");

                                } else if (quilometragemVeiculo > Integer.parseInt(edt.getText().toString())) {

                                    AlertDialog.Builder builderErro = new AlertDialog.Builder(activityCheckin);

                                    builderErro.setTitle("Atenção");

                                    builderErro.setMessage(

                                            "A quilometragem deve possuir valor superior ou igual ao registro do veículo e deve ser diferente de zero.\n"
                                    );

                                    builderErro.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    builderErro.show();

                                } else if (!(etQuilometragemNova.getText().toString().equals(edt.getText().toString()))) {

                                    String quilometragem = edt.getText().toString();

                                    etQuilometragemNova.setText(quilometragem);

                                    ChecklistFragment.this.quilometragem = Integer.parseInt(edt.getText().toString());

                                    checklistListener.setQuilometragemNova(ChecklistFragment.this.quilometragem);

                                    dialogAlertaQuilometragem.dismiss();

                                } else {

                                    dialogAlertaQuilometragem.dismiss();

                                }

                                // These run after every press, including the two branches that
                                // leave the dialog open. notifyAllListViews is what first attaches
                                // the item adapter to the list.
                                carregarRegrasItens();

                                notifyAllListViews();

                            }

                        });

                    }

                });

                dialogAlertaQuilometragem.show();

                // Set only when the dialog was created and shown in this call.
                alertaKmExibido = true;

            }

            // Reattached on every check-in resume; a tap reopens the dialog built on the first
            // resume.
            etQuilometragemNova.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogAlertaQuilometragem.show();

                }

            });

        } else {

            // Checkout has no mileage prompt, so rules load and the list is attached at once.
            carregarRegrasItens();

            notifyAllListViews();

        }

    }

    /**
     * Inflates the layout, binds every field to the host through watchers and listeners, and
     * disables editing for checkout. The item ListView gets no adapter here; notifyAllListViews
     * attaches it later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.checkin_checklist_fragment, container, false);

        llChecklistFragment = (LinearLayout) rootView.findViewById(R.id.ll_checklist_fragment);

        // After any relayout of the root layout, focus is requested again on the field stored by
        // setEditObservacaoSelecionado.
        llChecklistFragment.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (editObservacaoSelecionado != null) {

                    editObservacaoSelecionado.requestFocus();

                }
            }

        });

        sbCombustivel = (SeekBar) rootView.findViewById(R.id.sbCombustivel);

        Drawable drawable = this.getResources().getDrawable(R.drawable.barrabravos);

        sbCombustivel.setBackgroundDrawable(drawable);

        // Without a fuel level from the host no listener is attached, so moving the bar neither
        // snaps nor reports anything.
        if (checklistListener.hasNivelCombustivel()) {

            sbCombustivel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Progress is read in steps of 12: a multiple of 12 reports progress / 12, for
                    // example 0 reports 0, 36 reports 3 and 96 reports 8. Progress 100 also
                    // reports 8, and values in between report nothing.
                    if (progress % 12 == 0) {

                        checklistListener.onNivelCombustivelChanged(progress / 12);

                    }

                    if (progress == 100) {

                        checklistListener.onNivelCombustivelChanged(8);

                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // On release the bar snaps: 1 to 12 becomes 12, larger values drop to the
                    // highest multiple of 12 not above them (50 becomes 48), and 96 or more
                    // becomes 100; 0 stays 0. The setProgress call then goes through
                    // onProgressChanged, so 50 ends up reporting level 4.
                    int valueProgress = 0;

                    if ((seekBar.getProgress() > 0) && (seekBar.getProgress() <= 12)) {

                        valueProgress = 12;

                    } else if (seekBar.getProgress() > 0) {

                        int step = 12;

                        while (step <= seekBar.getProgress()) {

                            valueProgress = step;

                            step += 12;

                        }

                    }

                    if (valueProgress >= 96)

                        valueProgress = 100;

                    seekBar.setProgress(valueProgress);

                }
            });

        }

        etObservacao = (EditText) rootView.findViewById(R.id.etObservacao);

        etObservacao.setImeOptions(EditorInfo.IME_ACTION_DONE);

        etObservacao.setText(checklistListener.getObservacao());

        etObservacao.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Up to 150 characters the text goes to the host and the counter shows what is
                // left; for example, 140 characters shows "(10)". Longer text is not reported, the
                // counter keeps its last value, and a dialog opens on every further change.
                if (s.length() <= 150) {

                    checklistListener.onObservacaoChanged(s.toString());

                    int count1 = 150 - s.length();

                    tvCountObsSize.setText("(" + count1 + ")");

                } else {

                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Observação deve conter no máximo 150 caracteres.", null);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etValorVeiculo = (EditText) rootView.findViewById(R.id.etValorVeiculo);

        etValorVeiculo.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Seeded with the host's Double as text, for example "0.0" for zero.
        etValorVeiculo.setText(checklistListener.getValorVeiculo().toString());

        etValorVeiculo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text reports 0. Text that does not parse as a double, such as a lone
                // decimal point, is not reported.
                if (s.length() != 0) {

                    try {
                        checklistListener.onValorVeiculoChanged(Double.valueOf(s.toString()));
                    } catch (NumberFormatException e) {
                    }

                } else {

                    checklistListener.onValorVeiculoChanged(Double.valueOf(0));

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the exact text "0" is cleared when the field gains focus, so a seeded "0.0" stays.
        // Empty text becomes "0" on losing focus, which the watcher then reports as 0.
        etValorVeiculo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etValorVeiculo.getText().toString().equals("0")) {
                        etValorVeiculo.setText("");
                    }
                } else {
                    if (etValorVeiculo.getText().toString().equals("")) {
                        etValorVeiculo.setText("0");
                    }
                }
            }
        });

        tvCountObsSize = (TextView) rootView.findViewById(R.id.tvCountObsSize);
        // The counter starts from the seeded observation; for example, a 30-character text shows
        // "(120)".
        int count = 150 - etObservacao.getText().toString().length();
        tvCountObsSize.setText("(" + count + ")");

        etQuilometragemNova = (EditText) rootView.findViewById(R.id.etQuilometragemNova);

        etQuilometragemNova.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etNumeroPrisma = (EditText) rootView.findViewById(R.id.etNumeroPrisma);

        etNumeroPrisma.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if ((checklistListener.getNumeroPrisma() != null))

            etNumeroPrisma.setText(checklistListener.getNumeroPrisma().toString());

        etCorPrisma = (EditText) rootView.findViewById(R.id.etCorPrisma);

        etCorPrisma.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etCorPrisma.setText(checklistListener.getCorPrisma());

        // With this DMS setting the prism fields cannot be typed into: tapping the number opens a
        // search popup, and the picked prism fills both fields. Otherwise both fields are typed
        // freely and watchers report each change.
        if (PreferenceHelper.getDevDms(activityCheckin).equals(Set.DMS_SISDIA.key())) {

            etCorPrisma.setFocusable(false);

            etCorPrisma.setClickable(false);

            etNumeroPrisma.setFocusable(false);

            etNumeroPrisma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Order matters: the popup is shown first, then sized, then its list is wired
                    // and the search request sent.
                    buildPopupPrisma();

                    PopupHandler.definirTamanhoPopup(activityCheckin, WIDTH_POPUP_PRISMA, HEIGHT_POPUP_PRISMA, pupupPrisma);

                    buildPopupPrismaView();

                }
            });

        } else {

            etCorPrisma.setFocusable(true);

            etCorPrisma.setClickable(true);

            etNumeroPrisma.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Empty text reports prism 0; Integer.valueOf throws on text that is not an
                    // integer.
                    if (s.length() != 0) {

                        checklistListener.onNumeroPrismaChanged(Integer.valueOf(s.toString()));

                    } else {

                        checklistListener.onNumeroPrismaChanged(0);

                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            // Same focus rule as the vehicle value: "0" is cleared on focus, and empty text
            // becomes "0" on losing it.
            etNumeroPrisma.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (etNumeroPrisma.getText().toString().equals("0")) {
                            etNumeroPrisma.setText("");
                        }
                    } else {
                        if (etNumeroPrisma.getText().toString().equals("")) {
                            etNumeroPrisma.setText("0");
                        }
                    }
                }
            });

            etCorPrisma.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Every change is reported as is, including empty text.
                    checklistListener.onCorPrismaChanged(s.toString());

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

        }

        // On finger release the host hides the header; returning false lets the EditText still
        // handle the touch, so it takes focus and places the cursor.
        View.OnTouchListener otl = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    checklistListener.mostrarEsconderCabecalho(false);

                }
                return false;
            }

        };

        etCorPrisma.setOnTouchListener(otl);

        etNumeroPrisma.setOnTouchListener(otl);

        etObservacao.setOnTouchListener(otl);

        // A tap on a sketch shows that sketch's category in the item list.
        lvChecklistSketches = (ListView) rootView.findViewById(R.id.lv_checkin_skecth_modelo_checklist);

        lvChecklistSketches.setAdapter(checklistSketchesAdapter);

        lvChecklistSketches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                atualizaChecklistSketch(imagensSketch.get(position).getCodigoCategoria(), position, checklistListener);

            }
        });

        lvChecklistItens = (ListView) rootView.findViewById(R.id.lv_checkin_checklist);

        ivEvidenciaDocumentacao = (ImageView) rootView.findViewById(R.id.iv_checklist_evidencias);

        // Must run after ivEvidenciaDocumentacao is found, since it paints that view and sets its
        // click listener.
        gerenciaEvidenciasDocumentacao();

        llChecklistValores = (LinearLayout) rootView.findViewById(R.id.ll_checklist_valores);

        llChecklistDivisor = (LinearLayout) rootView.findViewById(R.id.ll_checklist_divisor);

        flChecklistLinhaHorizontal = (FrameLayout) rootView.findViewById(R.id.fl_checklist_divisor);

        lvChecklistDivisorSeta = (ImageView) rootView.findViewById(R.id.iv_checklist_divisor_seta);

        // A tap shows the values panel when it is hidden (expandirChecklist(false)) and hides it
        // when it is visible (expandirChecklist(true)).
        llChecklistDivisor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (llChecklistValores.getVisibility() == View.GONE) {

                    expandirChecklist(false);

                } else {

                    expandirChecklist(true);

                }

            }

        });

        AlertDialog.Builder alertQuilometragem = new AlertDialog.Builder(activityCheckin);

        alertQuilometragem.setTitle("Atenção");

        alertQuilometragem.setMessage(

                "A quilometragem deve possuir valor superior ou igual ao registro do veículo e deve ser diferente de zero.\n"
        );

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                etQuilometragemNova.requestFocus();

                if (activityCheckin.getActionBar().getSelectedNavigationIndex() != 1)

                    activityCheckin.getActionBar().setSelectedNavigationItem(1);

                dialog.dismiss();

            }

        };

        // Closing this alert reopens the mileage dialog built in onResume, taking the user back to
        // the mileage prompt.
        alertQuilometragem.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialogAlertaQuilometragem.show();

            }
        });

        etQuilometragemNova.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                final VeiculoCheckin veiculoCheckin = checklistListener.getVeiculoCliente();
                int quilometragemDigitada;

                if (!etQuilometragemNova.getText().toString().trim().isEmpty()) {

                    quilometragemDigitada = Integer.parseInt(etQuilometragemNova.getText().toString());

                } else {

                    quilometragemDigitada = 0;

                }

                // Checked only when focus leaves the field. Because && binds tighter than ||, a
                // typed value of zero or less always shows the alert, and empty text counts as 0.
                // A value below the registered mileage shows it when no value was accepted yet or
                // when it equals the last accepted one. A positive value that is not alerted is
                // stored in quilometragemChecklist when it differs from it.
                if (!hasFocus) {

                    if ((quilometragemChecklist == null || quilometragemChecklist == quilometragemDigitada) && (quilometragemDigitada < veiculoCheckin.getQuilometragem()) || (quilometragemDigitada <= 0)) {

                        alertQuilometragem.show();

                    } else if (quilometragemChecklist == null || quilometragemDigitada != quilometragemChecklist) {

                        quilometragemChecklist = quilometragemDigitada;

                    }

                }

            }
        });

        // Runs last, after every listener is attached, so checkout only disables fields and hides
        // the panel.
        if (isCheckout) {

            desabilitaCamposCheckout();

        }

        return rootView;

    }

    /**
     * Moves the current mileage into quilometragemAntiga and parses the field; empty or
     * non-numeric text makes Integer.parseInt throw.
     */
    public Integer getQuilometragemNova() {
        quilometragemAntiga = quilometragem;
        quilometragem = Integer.parseInt(etQuilometragemNova.getText().toString());
        return quilometragem;
    }

    /**
     * Picks two vehicle types by description prefix, compared in upper case: one starting with
     * "CHECKLIST" and one starting with "FOTOS DO". The length checks keep substring in range,
     * since substring(0, 9) needs at least 9 characters. When several types match, the last one
     * wins. At least one "FOTOS DO" type must exist, because the next step dereferences its part.
     */
    private void gerenciaEvidenciasDocumentacao() {
        for (TipoVeiculo tipoVeiculo : this.evidenciasListener.getTiposVeiculos()) {
            if (tipoVeiculo.getDescricaoTipoVeiculo().length() > 8) {
                if (tipoVeiculo.getDescricaoTipoVeiculo().toUpperCase(Locale.US).substring(0, 9).equals("CHECKLIST")) {
                    tipoVeiculoChecklist = tipoVeiculo;
                }
            }
            if (tipoVeiculo.getDescricaoTipoVeiculo().length() > 7) {
                if (tipoVeiculo.getDescricaoTipoVeiculo().toUpperCase(Locale.US).substring(0, 8).equals("FOTOS DO")) {
                    this.parteVeiculoFotosVeiculo = tipoVeiculo.getVisoesVeiculo().get(0).getPartesVeiculo().get(0);
                    tipoVeiculoFotosVeiculo = tipoVeiculo;
                }
            }
        }
        // Capitalizes each word of the part description in place; for example, "FOTOS DA FRENTE"
        // becomes "Fotos Da Frente".
        this.parteVeiculoFotosVeiculo.setDescricaoParteVeiculo(WordUtils.capitalizeFully(this.parteVeiculoFotosVeiculo.getDescricaoParteVeiculo()));
        paintDocumentacaoView();
        ivEvidenciaDocumentacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
    }

    //Método responsável por expandir a visualização do checklist e esconder o cabeçalho do checkin
    public void expandirChecklist(boolean expandir) {

        // Acts only when the requested state differs from what is shown; for example, expandir
        // true while the panel is already hidden changes nothing.
        if (expandir && llChecklistValores.getVisibility() == View.VISIBLE) {

            llChecklistValores.setVisibility(View.GONE);

            lvChecklistDivisorSeta.setImageResource(R.drawable.seta_baixo);

            checklistListener.mostrarEsconderCabecalho(false);

        } else if (!expandir && llChecklistValores.getVisibility() == View.GONE) {

            // One animation object is started on the panel, the divider line and the arrow so they
            // slide together.
            Animation translateAnimation = AnimationUtils.loadAnimation(this.activityCheckin, R.drawable.set_slide_down_from_top_animation);

            llChecklistValores.startAnimation(translateAnimation);

            flChecklistLinhaHorizontal.startAnimation(translateAnimation);

            lvChecklistDivisorSeta.startAnimation(translateAnimation);

            llChecklistValores.setVisibility(View.VISIBLE);

            lvChecklistDivisorSeta.setImageResource(R.drawable.seta_cima);

            checklistListener.mostrarEsconderCabecalho(true);

        }

    }

    public EditText getEditObservacaoSelecionado() {
        return editObservacaoSelecionado;
    }

    /**
     * Whatever field is stored here regains focus after each relayout, through the layout change
     * listener set in onCreateView.
     */
    public void setEditObservacaoSelecionado(EditText editObservacaoSelecionado) {
        this.editObservacaoSelecionado = editObservacaoSelecionado;
    }

    /**
     * Swaps the item list to one category in place: it clears itensChecklistApollo, adds that
     * category's items, and puts a header carrying the category code and title at index 0. Items
     * added through the new-item popup are dropped by the clear. An unknown code leaves the list
     * as it was, but the sketch selection still moves to posicao. The list then scrolls back to
     * its first row.
     */
    public void atualizaChecklistSketch(int codigoCategoria, int posicao, ChecklistListener listener) {
        for (ItemChecklistCategoria categoria : itensChecklistCategorias) {
            if (categoria.getCodigoCategoria() == codigoCategoria) {
                itensChecklistApollo.clear();
                itensChecklistApollo.addAll(categoria.getItens());
                ItemChecklistApollo itemChecklistApollo = new ItemChecklistApollo();
                itemChecklistApollo.setCodigoCategoria(categoria.getCodigoCategoria());
                itemChecklistApollo.setTituloCategoria(categoria.getDescricaoCategoria());
                itensChecklistApollo.add(0, itemChecklistApollo);
            }
        }
        checklistSketchesAdapter.setSelecionado(posicao);
        checklistSketchesAdapter.notifyDataSetChanged();
        checklistItensAdapter.notifyDataSetChanged();
        lvChecklistItens.setSelection(0);
    }

    /**
     * Inflates the prism search layout and shows it centered as a focusable popup, with no size
     * set yet. The empty BitmapDrawable background is what lets a PopupWindow close on an outside
     * touch or the back key, and INPUT_METHOD_NEEDED lets the soft keyboard show while the popup
     * has focus.
     */
    private void buildPopupPrisma() {

        LinearLayout rl = (LinearLayout) activityCheckin.findViewById(R.id.rl_busca_prisma_popup);

        LayoutInflater layoutInflater = (LayoutInflater) activityCheckin.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutPopupPrisma = layoutInflater.inflate(R.layout.busca_prisma_popup, rl);

        pupupPrisma = new PopupWindow(activityCheckin);

        pupupPrisma.setContentView(layoutPopupPrisma);

        pupupPrisma.setFocusable(true);

        pupupPrisma.setBackgroundDrawable(new BitmapDrawable());

        pupupPrisma.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        pupupPrisma.showAtLocation(layoutPopupPrisma, Gravity.CENTER, 0, 0);

    }

    /**
     * Wires the list inside the prism popup to a fresh empty adapter, shares both the list and the
     * adapter with the host, and sends the search.
     */
    private void buildPopupPrismaView() {

        prismas = new ArrayList<Prisma>();

        prismasAdapter = new ItensPrismaAdapter(activityCheckin, prismas);

        checklistListener.onPrismasChanged(prismas);

        checklistListener.onPrismaAdapterChanged(prismasAdapter);

        lvPrismaPopup = (ListView) layoutPopupPrisma.findViewById(R.id.lv_buscar_prisma);

        lvPrismaPopup.setAdapter(prismasAdapter);

        lvPrismaPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In this DMS mode the prism fields have no text watchers, so the picked number
                // and color are sent to the host explicitly before being written to the fields.
                prisma = (Prisma) lvPrismaPopup.getItemAtPosition(position);

                if (String.valueOf(prisma.getNumeroPrisma()).length() > 0) {

                    checklistListener.onNumeroPrismaChanged(prisma.getNumeroPrisma());

                } else {

                    checklistListener.onNumeroPrismaChanged(0);

                }

                checklistListener.onCorPrismaChanged(prisma.getCorPrisma());

                etNumeroPrisma.setText(String.valueOf(prisma.getNumeroPrisma()));

                etCorPrisma.setText(prisma.getCorPrisma());

                pupupPrisma.dismiss();

            }
        });

        buscarPrismas();

    }

    /**
     * Sends the consultant code, parsed from its string form, and the filial to the prism search
     * service; the response is delivered to the host listener. A JSON error is passed to
     * ErrorHandler, and no request is sent.
     */
    private void buscarPrismas() {

        BuscarPrismasChamada params = new BuscarPrismasChamada();

        params.setCodigoConsultor(Integer.parseInt(consultor.getCodigoConsultor()));

        params.setFilial(RENVITROMobile.getFilial());

        try {

            buscarPrismasTask = new PostTask(

                    activityCheckin,

                    listener,

                    params.toJson().toString(),

                    Service.Operation.BUSCAR_PRISMAS_CHECKIN,

                    MSG_BUSCAR_PRISMAS);

            buscarPrismasTask.execute();

        } catch (JSONException ex) {

            ErrorHandler.handle(fragManager, ex);

        }

    }

    /**
     * Lists the vehicle photos in a popup anchored on the given view. The first entry is built
     * with a null evidence; each other entry carries its index in evidencias. The click handler
     * treats actionId -1 as a new photo and any other value as an index into evidencias, then
     * opens ManutencaoEvidenciaActivity.
     */
    private void showPopup(View anchor) {

        EvidenciasPopup popup = new EvidenciasPopup(this.getActivity(), "Fotos do Veículo", anchor);

        popup.addActionItem(new MenuAtalhoItem(null));

        if (this.evidencias != null) {

            for (Evidencia evidencia : this.evidencias) {

                // Entries are evidences with the vehicle-photo part code; in demo mode, any
                // evidence with a demo photo path is listed as well.
                if (evidencia.getCodigoParteVeiculo() == this.parteVeiculoFotosVeiculo.getCodigoParteVeiculo()) {

                    popup.addActionItem(new MenuAtalhoItem(this.evidencias.indexOf(evidencia), evidencia));

                } else if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && (null != evidencia.getCaminhoFotoDemo())) {

                    popup.addActionItem(new MenuAtalhoItem(this.evidencias.indexOf(evidencia), evidencia));

                }

            }

        }

        popup.setOnActionItemClickListener(new EvidenciasPopup.OnActionItemClickListener() {

            @Override
            public void onItemClick(EvidenciasPopup source, int position, int actionId) {
                EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();
                evidenciaMultipart.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
                evidenciaMultipart.setCodigoFilial(RENVITROMobile.getFilial().getCodigoFilial());
                // Vehicle type 1 and the part code looked up with 11 are passed as they stand.
                evidenciaMultipart.setCodigoTipoVeiculo(1);
                evidenciaMultipart.setCodigoParteVeiculo(TipoVeiculo.getCodigoParteVeiculo(tiposVeiculo, 11));
                evidenciaMultipart.setDescricaoParteVeiculo(parteVeiculoFotosVeiculo.getDescricaoParteVeiculo());
                evidenciaMultipart.setPosition(actionId);
                // -1 opens an empty inclusion with sequence 0; any other id edits the evidence at
                // that index, copying its observation, sequence, photo id and image name.
                if (actionId == -1) {
                    evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                    evidenciaMultipart.setObservacao("");
                    evidenciaMultipart.setSequenciaEvidencia(0);
                } else {
                    evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
                    evidenciaMultipart.setObservacao(evidencias.get(actionId).getObservacao());
                    evidenciaMultipart.setSequenciaEvidencia(evidencias.get(actionId).getSequenciaEvidencia());
                    evidenciaMultipart.setIdFoto(evidencias.get(actionId).getIdFoto());
                    // In demo mode, an evidence with a demo path sends that path and the demo flag
                    // instead of its photo path.
                    if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && (null != evidencias.get(actionId).getCaminhoFotoDemo())) {
                        evidenciaMultipart.setImageName(evidencias.get(actionId).getCaminhoFotoDemo());
                        evidenciaMultipart.setDemo(true);
                    } else {
                        evidenciaMultipart.setImageName(evidencias.get(actionId).getCaminhoFoto());
                    }
                }
                Intent manutencaoEvidenciaIntent = new Intent(getActivity(), ManutencaoEvidenciaActivity.class);
                manutencaoEvidenciaIntent.putExtra("evidencia_multipart", evidenciaMultipart);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under MANUTENCAO_EVIDENCIA_REQUEST.
                startActivityForResult(manutencaoEvidenciaIntent, MANUTENCAO_EVIDENCIA_REQUEST);
            }

        });

        popup.show(anchor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores this fragment under "checklistFragment", the key onCreate reads on recreation to
        // reach the host activity.
        this.getFragmentManager().putFragment(outState, "checklistFragment", this);
    }

    /**
     * Applies results from the evidence editor by mode, then refreshes the item list and camera
     * icon; any other successful result is treated as an edited solicitation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results change nothing, for both request codes.
        if (requestCode == MANUTENCAO_EVIDENCIA_REQUEST && resultCode == Activity.RESULT_OK) {
            Evidencia novaEvidencia;
            EvidenciaMultipart evidenciaMultipart = data.getParcelableExtra("evidencia_multipart");
            int cont;
            int posicao = 0;
            switch (evidenciaMultipart.getMode()) {
                // A new vehicle photo is appended, the list is handed to the host, and the popup
                // is reopened so the photo appears at once.
                case INCLUIR:
                    novaEvidencia = new Evidencia();
                    novaEvidencia.setCaminhoFoto(evidenciaMultipart.getImageName());
                    novaEvidencia.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    novaEvidencia.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                    novaEvidencia.setObservacao(evidenciaMultipart.getObservacao());
                    novaEvidencia.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    novaEvidencia.setIdFoto(evidenciaMultipart.getIdFoto());
                    novaEvidencia.setCamera(true);
                    this.evidencias.add(novaEvidencia);
                    this.evidenciasListener.setEvidencias(this.evidencias);
                    showPopup(this.ivEvidenciaDocumentacao);
                    break;
                case ALTERAR:
                    // The evidence at the returned index is updated. An image name containing
                    // "demo" leaves both photo paths untouched; any other name replaces the photo
                    // path and clears the demo path. The camera flag ends false only while a demo
                    // path remains.
                    novaEvidencia = this.evidencias.get(evidenciaMultipart.getPosition());
                    if (!evidenciaMultipart.getImageName().contains("demo")) {
                        novaEvidencia.setCaminhoFoto(evidenciaMultipart.getImageName());
                        novaEvidencia.setCaminhoFotoDemo(null);
                    }
                    novaEvidencia.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    novaEvidencia.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                    novaEvidencia.setObservacao(evidenciaMultipart.getObservacao());
                    novaEvidencia.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    novaEvidencia.setIdFoto(evidenciaMultipart.getIdFoto());
                    if (novaEvidencia.getCaminhoFotoDemo() != null) {
                        novaEvidencia.setCamera(false);
                    } else {
                        novaEvidencia.setCamera(true);
                    }
                    showPopup(this.ivEvidenciaDocumentacao);
                    break;
                case EXCLUIR:
                    // Removed by index; the popup is not reopened.
                    this.evidencias.remove(evidenciaMultipart.getPosition());
                    break;

                //CASOS EVIDENCIAS CHECKLIST

                case INCLUIR_CHECKLIST:
                    // The new evidence is attached to the item whose code matches and is added to
                    // the flat list too. posicao is the index of the last matching item in
                    // itensChecklistApollo, header included, and stays 0 when nothing matches.
                    novaEvidencia = new Evidencia();
                    novaEvidencia.setCaminhoFoto(evidenciaMultipart.getImageName());
                    novaEvidencia.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    novaEvidencia.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                    novaEvidencia.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    novaEvidencia.setIdFoto(evidenciaMultipart.getIdFoto());
                    novaEvidencia.setCamera(true);
                    novaEvidencia.setIdFoto(evidenciaMultipart.getIdFoto());
                    novaEvidencia.setObservacao(evidenciaMultipart.getObservacao());
                    cont = 0;
                    for (ItemChecklistApollo itemChecklistApollo : itensChecklistApollo) {
                        if (itemChecklistApollo.getCodigoItemChecklist() == evidenciaMultipart.getCodigoItemChecklist()) {
                            novaEvidencia.setCodigoChecklist(itemChecklistApollo.getCodigoItemChecklist());
                            this.itensChecklistApollo.get(itensChecklistApollo.indexOf(itemChecklistApollo)).getEvidencias().add(novaEvidencia);
                            this.evidenciasChecklist.add(novaEvidencia);
                            posicao = cont;
                        }
                        cont++;
                    }
                    // getChildAt indexes only the rows currently attached, so the position is
                    // shifted down by the first visible position. For example, position 15 with
                    // first visible row 10 anchors on child 5. A null child falls back to anchoring
                    // on the list itself.
                    if (posicao > lvChecklistItens.getChildCount()) {
                        if (lvChecklistItens.getChildAt((posicao - lvChecklistItens.getFirstVisiblePosition())) != null) {
                            this.checklistItensAdapter.showPopupEvidencia(this.lvChecklistItens.getChildAt(posicao - lvChecklistItens.getFirstVisiblePosition()), posicao);
                        } else {
                            this.checklistItensAdapter.showPopupEvidencia(this.lvChecklistItens, posicao);
                        }
                    } else {
                        if (lvChecklistItens.getChildAt(posicao - lvChecklistItens.getFirstVisiblePosition()) != null) {
                            this.checklistItensAdapter.showPopupEvidencia(this.lvChecklistItens.getChildAt(posicao - lvChecklistItens.getFirstVisiblePosition()), posicao);
                        } else {
                            this.checklistItensAdapter.showPopupEvidencia(this.lvChecklistItens, posicao);
                        }
                    }
                    break;

                case ALTERAR_CHECKLIST:
                    // The evidence is found by the returned item index and evidence index. Its
                    // observation is then copied from the item whose code matches, and that item's
                    // index positions the popup as in the inclusion case.
                    novaEvidencia = this.itensChecklistApollo.get(evidenciaMultipart.getPositionChecklist()).getEvidencias().get(evidenciaMultipart.getPosition());
                    novaEvidencia.setCaminhoFoto(evidenciaMultipart.getImageName());
                    novaEvidencia.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    novaEvidencia.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                    novaEvidencia.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    novaEvidencia.setIdFoto(evidenciaMultipart.getIdFoto());
                    novaEvidencia.setCamera(true);
                    cont = 0;
                    for (ItemChecklistApollo itemChecklistApollo : this.itensChecklistApollo) {
                        if (itemChecklistApollo.getCodigoItemChecklist() == evidenciaMultipart.getCodigoItemChecklist()) {
                            novaEvidencia.setObservacao(itemChecklistApollo.getObservacao());
                            posicao = cont;
                        }
                        cont++;
                    }
                    View ancora = this.lvChecklistItens.getChildAt(posicao - lvChecklistItens.getFirstVisiblePosition());
                    this.checklistItensAdapter.showPopupEvidencia(ancora != null ? ancora : this.lvChecklistItens, posicao);
                    break;
                case EXCLUIR_CHECKLIST:
                    // An evidence is removed from the matching item's list and from the flat list
                    // when its sequence equals the returned one; the flat list is then handed to
                    // the host.
                    for (ItemChecklistApollo itemChecklistApollo : this.itensChecklistApollo) {
                        if (itemChecklistApollo.getCodigoItemChecklist() == evidenciaMultipart.getCodigoItemChecklist()) {
                            for (int i = 0; i < itemChecklistApollo.getEvidencias().size(); i++) {
                                if (itemChecklistApollo.getEvidencias().get(i).getSequenciaEvidencia() == evidenciaMultipart.getSequenciaEvidencia()) {
                                    itemChecklistApollo.getEvidencias().remove(i);
                                }
                            }
                        }
                    }
                    for (int i = 0; i < evidenciasChecklist.size(); i++) {
                        if (evidenciasChecklist.get(i).getSequenciaEvidencia() == evidenciaMultipart.getSequenciaEvidencia()) {
                            evidenciasChecklist.remove(i);
                        }
                    }
                    evidenciasListener.setEvidenciasChecklist(this.evidenciasChecklist);
                    break;
            }
            // Runs after every evidence mode, so the item rows and the camera icon show the new
            // state.
            this.checklistItensAdapter.notifyDataSetChanged();
            paintDocumentacaoView();
        } else if (resultCode == Activity.RESULT_OK) {
            Solicitacao novaSolicitacao = data.getParcelableExtra("solicitacao");
            if (requestCode == REQ_MANUTENCAO_SOLICITACAO) {
                if (data.getIntExtra("posicao", -1) != -1) {
                    // The returned items are copied into the solicitation at the position that
                    // came back. This happens only when a position extra came back.
                    this.solicitacoes.get(data.getIntExtra("posicao", -1)).setItensSolicitacao(novaSolicitacao.getItensSolicitacao());
                }
            }
        }
    }

    /**
     * Shows the red camera icon when any evidence has the vehicle-photo part code, and the plain
     * icon otherwise. The loop stops at the first match, so a plain icon set by earlier entries is
     * overwritten.
     */
    private void paintDocumentacaoView() {
        if (this.evidencias != null && this.evidencias.size() > 0) {
            for (Evidencia evidencia : this.evidencias) {
                if (evidencia.getCodigoParteVeiculo() == this.parteVeiculoFotosVeiculo.getCodigoParteVeiculo()) {
                    this.ivEvidenciaDocumentacao.setImageResource(R.drawable.camera_big_red);
                    break;
                } else {
                    this.ivEvidenciaDocumentacao.setImageResource(R.drawable.camera_big);
                }
            }
        } else {
            this.ivEvidenciaDocumentacao.setImageResource(R.drawable.camera_big);
        }
    }

    /**
     * Upserts by checklist item code: every current solicitation with the same code gets the new
     * item set. The new solicitation is added only when none matched and hasSolicitacao finds no
     * duplicate. The host is notified in every case.
     */
    public void manterSolicitacaoAutomatica(Solicitacao solicitacao) {
        if (this.solicitacoes == null) {
            this.solicitacoes = new ArrayList<Solicitacao>();
        }

        boolean ajustar = true;

        for (Solicitacao currentSolicitacao : this.solicitacoes) {
            if (currentSolicitacao.getCodigoItemChecklist() == solicitacao.getCodigoItemChecklist()) {
                currentSolicitacao.setItemChecklist(solicitacao.getItemChecklist());
                ajustar = false;
            }
        }

        if (ajustar && !hasSolicitacao(solicitacao))
            this.solicitacoes.add(solicitacao);

        ((ChecklistListener) this.activityCheckin).notifySolicitacoes();
    }

    /**
     * Removes the last solicitation whose item code matches, at most one per call. When none
     * remain, the host, which must be a CheckinActivity, shows its empty state.
     */
    public void excluirSolicitacaoAutomatica(int codigoCheckList) {
        if (this.solicitacoes == null) {
            this.solicitacoes = new ArrayList<Solicitacao>();
        }

        Solicitacao solicitacaoParaExcluir = null;
        for (Solicitacao currentSolicitacao : this.solicitacoes) {
            if (currentSolicitacao.getCodigoItemChecklist() == codigoCheckList) {
                solicitacaoParaExcluir = currentSolicitacao;
            }
        }

        if (solicitacaoParaExcluir != null)
            this.solicitacoes.remove(solicitacaoParaExcluir);

        if (this.solicitacoes.isEmpty())
            ((CheckinActivity) this.getActivity()).showEmptySolicitacoes();
    }

    /**
     * A solicitation counts as present when any current one has an equal description, or when its
     * problem code matches one of the codes stored in solicitacoesExistentes for its item code.
     * The cast requires those map values to be ArrayLists. The description check runs first and
     * calls equals on each current description, so those must be non-null.
     */
    public boolean hasSolicitacao(Solicitacao objeto) {

        List<Integer> codigosModelo = (ArrayList<Integer>) this.solicitacoesExistentes.get(objeto.getCodigoItemChecklist());

        for (Solicitacao solicitacao : this.solicitacoes) {

            if (solicitacao.getDescricaoSolicitacao().equals(objeto.getDescricaoSolicitacao()))

                return true;

        }

        if (codigosModelo != null) {

            for (Integer codigo : codigosModelo) {

                if (objeto.getCodigoProblema() == codigo)

                    return true;

            }

        }

        return false;
    }

    /**
     * Inflates the new-item layout and shows it centered, sized to its content, with the same
     * focusable popup setup as the prism popup.
     */
    private void buildPopupNovoItemChecklist() {

        LinearLayout rl = (LinearLayout) rootView.findViewById(R.id.ll_checkin_checklist_novo_item_cadastro_popup);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutNovoItemChecklistPopoup = layoutInflater.inflate(R.layout.checkin_checklist_novo_item_popup, rl);

        popupNovoItemChecklist = new PopupWindow(getActivity());

        popupNovoItemChecklist.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupNovoItemChecklist.setContentView(layoutNovoItemChecklistPopoup);

        popupNovoItemChecklist.setFocusable(true);

        popupNovoItemChecklist.setBackgroundDrawable(new BitmapDrawable());

        popupNovoItemChecklist.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        popupNovoItemChecklist.showAtLocation(layoutNovoItemChecklistPopoup, Gravity.CENTER, 0, 0);

    }

    /**
     * Builds the same popup as buildPopupNovoItemChecklist, into the same fields, so whichever ran
     * last owns popupNovoItemChecklist.
     */
    private void buildPopupViewVideoSolicitacao() {

        LinearLayout rl = (LinearLayout) rootView.findViewById(R.id.ll_checkin_checklist_novo_item_cadastro_popup);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutNovoItemChecklistPopoup = layoutInflater.inflate(R.layout.checkin_checklist_novo_item_popup, rl);

        popupNovoItemChecklist = new PopupWindow(getActivity());

        popupNovoItemChecklist.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupNovoItemChecklist.setContentView(layoutNovoItemChecklistPopoup);

        popupNovoItemChecklist.setFocusable(true);

        popupNovoItemChecklist.setBackgroundDrawable(new BitmapDrawable());

        popupNovoItemChecklist.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        popupNovoItemChecklist.showAtLocation(layoutNovoItemChecklistPopoup, Gravity.CENTER, 0, 0);

    }

    /**
     * Wires the save button of the popup built last; one of the two builders above must have run
     * first, since the layout comes from their field. An empty description shows a dialog and
     * keeps the popup open. Otherwise a new item, marked as added and with ok and repair both
     * false, is appended after the current category's items, the counter goes up, and the popup
     * closes.
     */
    private void buildPopupViewVideoSolicitacaoView() {

        llSalvarNovoItemChecklist = (LinearLayout) layoutNovoItemChecklistPopoup.findViewById(R.id.ll_checklist_salvar_item_checklist);

        etDescricaoItemPopup = (EditText) layoutNovoItemChecklistPopoup.findViewById(R.id.et_checkin_checklist_item);

        llSalvarNovoItemChecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (etDescricaoItemPopup.getText().toString().isEmpty()) {

                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Insira a descrição do item antes de salvá-lo.", null);

                } else {

                    ItemChecklistApollo itemChecklistAdicionado = new ItemChecklistApollo();

                    itemChecklistAdicionado.setAdicionado(true);

                    itemChecklistAdicionado.setDescricaoItem(etDescricaoItemPopup.getText().toString());

                    itemChecklistAdicionado.setOk(false);

                    itemChecklistAdicionado.setReparar(false);

                    itensChecklistApollo.add(itemChecklistAdicionado);

                    countNovosItensCheckList++;

                    checklistItensAdapter.notifyDataSetChanged();

                    popupNovoItemChecklist.dismiss();

                }

            }
        });

    }

    public void contabilizaNovosItensChecklist() {

        // Has no lower bound, so calling it more times than items were added makes the counter
        // negative.
        countNovosItensCheckList -= 1;

    }

    public int retornaContadorNovosItensChecklist() {

        return countNovosItensCheckList;

    }

    /**
     * Opens the solicitation editor with the solicitation, its list position, the chassis,
     * codigoAgenda 0, ppso 1 and the host's predefined solicitations. The position comes back as
     * "posicao" and picks which entry of solicitacoes receives the returned items.
     */
    @Override
    public void onEditSolicitacao(Solicitacao objeto, int position) {
        Intent manutencaoSolicitacaoIntent = new Intent(this.context, ManutencaoSolicitacaoActivity.class);
        manutencaoSolicitacaoIntent.putExtra("solicitacao", objeto);
        manutencaoSolicitacaoIntent.putExtra("posicao", position);
        manutencaoSolicitacaoIntent.putExtra("chassiVeiculo", this.chassiVeiculo);
        manutencaoSolicitacaoIntent.putExtra("codigoAgenda", 0);
        manutencaoSolicitacaoIntent.putExtra("ppso", 1);
        manutencaoSolicitacaoIntent.putParcelableArrayListExtra("solicitacoesPreDeterminadas", this.manutencaoListener.getSolicitacoesPreDefinidas());
        this.startActivityForResult(manutencaoSolicitacaoIntent, REQ_MANUTENCAO_SOLICITACAO);
    }

    /**
     * Empty: remove requests from the adapter change nothing here.
     */
    @Override
    public void onRemoveSolicitacao(Solicitacao objeto) {

    }

    @Override
    public void onSelecionarPacote(Solicitacao solicitacao, int packPosition) {

    }

    @Override
    public void abrirPopupMidia(PacoteMidias midias) {

    }

    @Override
    public void abrirPopupVideo(List<VideoMidia> videos) {

    }

    /**
     * When the fragment is shown again, re-reads the vehicle values and reloads item rules if
     * there is no old chassis, if the chassis, mileage or sale date changed, or if the old mileage
     * or date is missing. For example, the same chassis and date with mileage 50000 against an old
     * 48000 triggers a reload. It then takes the host's evidence list when there is one and
     * repaints the camera icon.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.chassi = ((ClienteFragment.ClienteListener) getActivity()).getChassiVeiculo();
            this.chassiAntigo = ((ClienteFragment.ClienteListener) getActivity()).getChassiAntigo();
            this.dataVenda = ((ClienteFragment.ClienteListener) getActivity()).getDataVenda();
            this.dataVendaAntiga = ((ClienteFragment.ClienteListener) getActivity()).getDataVendaAntigo();
            this.quilometragem = ((ChecklistListener) getActivity()).getQuilometragem();
            this.quilometragemAntiga = ((ClienteFragment.ClienteListener) getActivity()).getQuilometragemAntiga();
            if (this.chassiAntigo != null) {
                if (!this.chassi.equals(this.chassiAntigo)
                        || this.quilometragemAntiga == null || !this.quilometragem.equals(this.quilometragemAntiga)
                        || this.dataVendaAntiga == null || !this.dataVenda.equals(this.dataVendaAntiga)) {
                    carregarRegrasItens();
                }
            } else {
                carregarRegrasItens();
            }
            if (this.evidenciasListener.getEvidencias() != null)
                this.evidencias = this.evidenciasListener.getEvidencias();
            paintDocumentacaoView();
        }
    }

    /**
     * Also the first place the item adapter is attached to its ListView, since onCreateView does
     * not do it.
     */
    public void notifyAllListViews() {

        this.lvChecklistItens.setAdapter(checklistItensAdapter);

        checklistItensAdapter.notifyDataSetChanged();

        checklistSketchesAdapter.notifyDataSetChanged();

    }

    /**
     * Requests the item rules for the filial, the chassis captured in onCreate and the mileage the
     * host now holds; the response goes to the host listener. The mileage is unboxed into an int,
     * so the host must return one. The chassis used is chassiVeiculo, not the chassi field
     * refreshed by onHiddenChanged.
     */
    public void carregarRegrasItens() {

        CarregarRegrasItensCheckin params = new CarregarRegrasItensCheckin();

        int km = checklistListener.getQuilometragem();

        params.setFilial(RENVITROMobile.getFilial());

        params.setChassi(chassiVeiculo);

        params.setKmAtual(km);

        try {

            this.carregarRegrasItensTask = new PostTask(

                    this.getActivity(),

                    this.listener,

                    params.toJson().toString(),

                    Service.Operation.CARREGAR_REGRAS_ITENS_CHECKIN,

                    MSG_CARREGAR_REGRAS_ITENS);

        } catch (JSONException ex) {

            ErrorHandler.handle(fragManager, ex);

        }

        carregarRegrasItensTask.execute();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is added when any solicitation has item id 0. The inflate runs once.
        if (CheckinActivity.alertaCheckin.getListMobCheckinSolicitacoes() != null

                && CheckinActivity.alertaCheckin.getListMobCheckinSolicitacoes().size() > 0) {

            for (MobCheckinSolicitacoes m : CheckinActivity.alertaCheckin.getListMobCheckinSolicitacoes()) {

                if (m.getIdItemCheck() == 0) {

                    inflater.inflate(R.menu.action_bar_checklist_fragment, menu);

                    break;

                }

            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the alerta_prospeccao item is handled, forwarding to the host with false and 0;
        // anything else goes to the default handling.
        switch (item.getItemId()) {

            case R.id.alerta_prospeccao:

                evidenciasListener.alertaProspeccao(false, 0);

                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Shows the mileage read from the host in onCreate, which must be non-null, then disables
     * every input and hides the values panel with its divider, so the divider can no longer toggle
     * it.
     */
    public void desabilitaCamposCheckout() {

        etQuilometragemNova.setText(quilometragem.toString());

        etQuilometragemNova.setEnabled(false);

        etNumeroPrisma.setEnabled(false);

        etCorPrisma.setEnabled(false);

        etObservacao.setEnabled(false);

        etValorVeiculo.setEnabled(false);

        sbCombustivel.setEnabled(false);

        llChecklistValores.setVisibility(View.GONE);

        llChecklistDivisor.setVisibility(View.GONE);

    }

    /**
     * Contract the host activity must meet; onCreate casts getActivity() to it. Getters feed
     * initial values and lists, while the on...Changed methods receive each edit made on this
     * screen.
     */
    public interface ChecklistListener {

        boolean hasNivelCombustivel();

        int getNivelCombustivel();

        /**
         * Each call from the fuel bar carries progress / 12, or 8 at progress 100, not a
         * difference between readings.
         */
        void onNivelCombustivelChanged(int delta);

        String getObservacao();

        void onObservacaoChanged(String value);

        Double getValorVeiculo();

        void onValorVeiculoChanged(Double value);

        Integer getNumeroPrisma();

        void onNumeroPrismaChanged(Integer value);

        String getCorPrisma();

        void onCorPrismaChanged(String value);

        Cliente getClienteCheckin();

        List<ItemChecklist> getItensChecklist();

        List<ItemRegraCheckin> getItensRegraCheckin();

        List<ItemChecklistApollo> getItensChecklistApollo();

        Map getSolicitacoesExistentes();

        List<TipoServico> getTiposServicos();

        List<Solicitacao> getSolicitacoes();

        void notifySolicitacoes();

        List<ItemChecklistCategoria> getItensChecklistCategoria();

        void mostrarEsconderCabecalho(boolean showing);

        String getChassiVeiculo();

        boolean itemChecklistPossuiEvidencia(int codigoCheckList);

        void removeEvidenciasItemChecklist(int codigoCheckList);

        List<ImagemSketch> getImagensSketch();

        void onPrismaAdapterChanged(ItensPrismaAdapter prismasAdapter);

        void onPrismasChanged(List<Prisma> prismas);

        /**
         * Unboxed into an int by carregarRegrasItens, so it must not return null when rules are
         * loaded.
         */
        Integer getQuilometragem();

        List<Pacote> getPacotes();

        List<TipoVeiculo> getTiposVeiculo();

        void onQuilometragemChanged(Integer quilometragem);

        boolean getTemPlanoRevisaoContratado();

        /**
         * Called by the mileage dialog when a new value is accepted; onQuilometragemChanged is not
         * called from this fragment.
         */
        void setQuilometragemNova(Integer quilometragem);

        VeiculoCheckin getVeiculoCliente();

    }

    /**
     * Second host contract, for photo evidence. A null from either evidence getter makes the
     * fragment start its own empty list.
     */
    public interface EvidenciasListener {

        List<Evidencia> getEvidencias();

        void setEvidencias(List<Evidencia> evidencias);

        List<Evidencia> getEvidenciasChecklist();

        void setEvidenciasChecklist(List<Evidencia> evidencias);

        List<TipoVeiculo> getTiposVeiculos();

        int getCodigoTipoVeiculo();

        void onCodigoTipoVeiculoChanged(int codigoTipoVeiculo);

        List<TipoServico> getTiposServicos();

        List<Evidencia> getEvidenciasGeral();

        int getCodigoCheckin();

        void removerEvidenciaChecklist(EvidenciaMultipart evidenciaMultipart);

        List<CampoChave> getListaObservacoesGeral();

        /**
         * The options menu calls this with false and 0.
         */
        void alertaProspeccao(boolean isCheckClick, int valor);

    }

}
