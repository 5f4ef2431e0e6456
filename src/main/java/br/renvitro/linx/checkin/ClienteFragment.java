/*
 * Runs the customer-and-vehicle step of a check-in. It fills a form from state held by the hosting
 * activity through ClienteListener, looks up customers by CPF/CNPJ, addresses by CEP and vehicles
 * by plate, and saves the customer, the vehicle and owner changes. Customer search, CEP search,
 * customer save and owner change are RxJava repository calls kept in one CompositeDisposable.
 * Model search, vehicle search and vehicle save are PostTasks answered in onTaskFinished. A save
 * is chained: the menu calls salvarCliente, and its response handler then changes the owner, saves
 * the vehicle or asks the activity to create the check-in. The fields cliente, veiculoCliente,
 * codigoCliente and the old/new chassis, mileage and sale-date pairs are shared by these paths and
 * mirrored to the activity, so the order of the callbacks decides what gets sent.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.ApiLinxDMSDemo;
import br.linx.dmscore.model.checkin.buscarCep.BuscarCepClienteCheckinParametros;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.BuscarClienteCheckinParametros;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.cliente.ManterDadosClienteChamada;
import br.linx.dmscore.model.cliente.ManterDadosClienteResposta;
import br.linx.dmscore.model.oficina.checkin.cliente.TrocarProprietarioVeiculoParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repository.oficina.checkin.cliente.ClienteRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.repositoryImp.oficina.checkin.cliente.ClienteRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.service.oficina.checkin.cliente.ClienteService;
import br.linx.dmscore.util.DMSErrorHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import linx.lib.model.Filial;
import linx.lib.model.checkin.BuscarItemSolicitacaoChamada;
import linx.lib.model.checkin.BuscarModelosVeiculoResposta;
import linx.lib.model.checkin.BuscarVeiculoVWChamada;
import linx.lib.model.checkin.BuscarVeiculoVWResposta;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.ManterDadosVeiculoChamada;
import linx.lib.model.checkin.ManterDadosVeiculoResposta;
import linx.lib.model.checkin.ModeloVeiculo;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.CepTextWatcher;
import linx.lib.util.CpfCnpjTextWatcher;
import linx.lib.util.DateTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement ClienteListener, because onCreate casts getActivity() to it.
 * The fragment also registers itself as the OnPostTaskListener of every PostTask it starts, so all
 * PostTask results come back to onTaskFinished.
 */
public class ClienteFragment extends Fragment implements OnPostTaskListener {

    /**
     * Read from the arguments and refreshed from the activity after a vehicle save.
     * trocarProprietarioVeiculo tests this field, while the other save paths ask
     * clienteListener.getCodigoCheckin() directly.
     */
    private int codigoCheckin;

    /**
     * Set by validateCpfCnpj: 1 when the number is 11 digits and 2 when it is 14 characters.
     */
    private int tpPessoa;
    private String codigoUsuario;
    private boolean isCheckout;
    /**
     * Becomes "A" whenever a vehicle is loaded, saved, replaced by an owner change or its chassis
     * change is toggled.
     */
    String modoVeiculo;
    /**
     * Static, so it is shared by every instance and readable without a fragment reference. The
     * save menu sets it to true once the colour check passes, before the customer is validated.
     */
    public static boolean salvou;

    /**
     * Holds every Rx subscription. onStop clears it, which disposes lookups and saves still in
     * flight, so their results are dropped when the fragment stops.
     */
    CompositeDisposable compositeDisposable;

    /**
     * Points at the live API at first. onCreate swaps it for the demo API when demo mode is on.
     */
    private CheckinRepository checkinRepository;
    /**
     * Used only for the owner change, and built only against the live API, even in demo mode.
     */
    private ClienteRepository clienteRepository;

    private TextView tvCgcCpf, tvTelefone, tvCelular, tvEmail,
            tvNomeCliente, tvDataNascimento, tvCep,
            tvTiposVia, tvEndereco, tvComplemento,
            tvBairro, tvCidade, tvUF, tvChassi,
             tvModelo, tvModelCode, tvCor,
            tvCombustivel, tvFabricacaoModelo, tvDataVenda,
            tvDataUltServico, tvServico, tvTipoRev,
            tvAlterar, tvAdicionar, tvPlaca, tvQuilometragem;


    private EditText etCgcCpf, etChassi,
            etModelo, etAnoFabricacao, etAnoModelo, etPlaca, etQuilometragem,
            etUF, etEmail, etNomeCliente, etDataNascimento, etCep, etModelCode,
            etEndereco, etComplemento, etBairro, etCidade, etDataVenda,
            etDataUltServico, etServico, etTipoRev;

    private EditText etTelefone, etCelular;

    private ImageView ivAlterar, ivAdicionar;

    private LinearLayout btBuscarCpf, btBuscarCep, llAlterar, llAdicionar, btBuscarChassi, llCgcCpf, llContatado, llFormaContato;

    private Spinner spTiposVia, spTiposCombustivel, spCores;

    private Activity checkinActivity;
    private Context context;

    /**
     * Each adapter starts with a "Selecione" placeholder at position 0. Spinner position p
     * therefore maps to index p - 1 in the matching ClienteListener list, and the
     * retornaDescricao* methods select with index + 1.
     */
    private ArrayAdapter<CampoChaveString> adapterListaVias, adapterListaTiposCombustivel, adapterListaCores, adapterListaCidades, adapterListaEstados;

    /**
     * Codes of the chosen way type, fuel and colour, kept by the spinner listeners. An empty
     * string means the placeholder is chosen, and null means no selection event has come yet.
     */
    private String codigoViaSelecionada, codigoTipoCombustivelSelecionado, codigoCorSelecionada;


    private ClienteListener clienteListener;
    /**
     * Set to false by the constructor and not reassigned.
     */
    private final boolean buscarVeiculo;
    /**
     * True while an owner change waits for a new customer to be saved. onPostManterDadosCliente
     * then calls trocarProprietarioVeiculo, whose success handler resets the flag.
     */
    private boolean trocarProprietario;
    /**
     * Starts true, so the first save sends mode "I". It turns false once a customer is loaded or
     * saved, so later saves send "A". This is separate from clienteListener.isPassante(), which
     * decides whether the CPF search button shows.
     */
    private boolean isPassante = true;

    private SelecionarClientesAdapter selecionarClientesAdapter;
    private ListView lvSelecionarCliente;
    private AlertDialog alertDialog;

    private OnPostTaskListener listener;

    /**
     * Keeps the vehicle shown before a chassis change, so the restore branch of the chassis toggle
     * can put it back into the form.
     */
    private VeiculoCheckin veiculoAux;
    /**
     * Previous and current chassis. atualizarFormularioVeiculo reports the current one to the
     * activity as the old chassis before it loads the new vehicle.
     */
    private String chassiAntigo, chassi;
    /**
     * Previous and current mileage, set from a loaded vehicle or by the comparison in
     * salvarVeiculo.
     */
    private Integer quilometragemAntiga, quilometragem;
    /**
     * Previous and current sale date, moved forward the same way as the chassis pair.
     */
    private Date dataVendaAntiga, dataVenda;

    FragmentManager fragManager;
    private Cliente cliente;
    VeiculoCheckin veiculoCliente;
    /**
     * Set to true when a chassis change starts or an owner change succeeds.
     */
    boolean hasVeiculo = false;

    /**
     * Pattern dd/MM/yyyy, used both to read the date fields and to write dates into them. A date
     * typed in another layout makes parse throw.
     */
    private SimpleDateFormat formatter;
    /**
     * Customer code. It stays 0 until a customer is loaded or saved, or a found vehicle brings its
     * owner's code. It is sent with the customer search, the customer save, the vehicle save and
     * the owner change.
     */
    private int codigoCliente;

    //Variaveis que configuram o popup para busca de modelo
    private View rootView;
    /**
     * View inflated for the model popup. A new one is inflated each time the model field is
     * tapped.
     */
    private View layoutPopupModelos;
    private PopupWindow popupModelos;
    /**
     * Backing list of the popup adapter. A new list is made on each open, and model search results
     * replace its content.
     */
    private List<ItemSolicitacao> modelos;
    private ListView lvBuscarModelosSolicitacao;
    private EditText etBuscarModelosSolicitacao;
    private ItemSolicitacao itemSolicitacao;
    private ItensModeloAdapter modelosAdapter;
    /**
     * Width and height values handed to PopupHandler.definirTamanhoPopup when the model popup
     * opens. That helper decides their unit.
     */
    public final static int WIDTH_POPUP_MODELOS = 50;
    public final static int HEIGHT_POPUP_MODELOS = 80;

    private PostTask buscarModelosVeiculoTask, buscarVeiculoVWTask, manterVeiculoTask, buscarClienteTask,
            buscarCepTask, manterClienteTask, trocarProprietarioVeiculoTask;

    private RadioGroup rgFormaContato;
    private RadioButton rbTelefone, rbEmail, rbSms, rbrbWhatsApp;
    private boolean alterar = false;
    /**
     * Contact code: 1 phone, 2 e-mail, 3 SMS, 4 WhatsApp, the same mapping the radio listener and
     * setFormaContato use.
     */
    private int formaContato = 1;

    private static final String MSG_BUSCAR_VEICULO_VW = "Buscando veículo...";
    private static final String MSG_BUSCAR_CEP_CLIENTE = "Buscando cep...";
    private static final String MSG_BUSCAR_MODELOS_VEICULO = "Buscando modelos...";
    private static final String MSG_BUSCAR_DADOS_CLIENTE = "Buscando dados do cliente...";
    private static final String MSG_MANTER_DADOS_CLIENTE="Salvando dados do cliente...";
    private static final String MSG_MANTER_DADOS_VEICULO="Salvando dados do veículo...";


    /**
     * Android recreates fragments through this no-argument constructor. Both flags therefore start
     * false, and all data comes from the arguments and the activity.
     */
    public ClienteFragment() {
        this.buscarVeiculo = false;
        this.trocarProprietario = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkinActivity = getActivity();
        fragManager = getFragmentManager();
        // Both repositories point at the preference base URL with the "/LinxDms/" path. A
        // demo-mode swap further down replaces only the check-in one.
        checkinRepository = new CheckinRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getActivity()), "/LinxDms/", true).createService(CheckinService.class));
        clienteRepository = new ClienteRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getActivity()), "/LinxDms/", true).createService(ClienteService.class));
        compositeDisposable = new CompositeDisposable();
        // Kept as a field so PostTasks started inside anonymous listeners still report to
        // onTaskFinished.
        listener = this;
        // The fragment requires the activity as ClienteListener. A host without the interface
        // fails here with ClassCastException.
        clienteListener = (ClienteListener) getActivity();
        formatter = new SimpleDateFormat("dd/MM/yyyy");
        context = getActivity().getApplicationContext();

        // Notify that we have options item.
        setHasOptionsMenu(true);

        // The cliente read from the arguments is replaced a few lines below by the activity's
        // customer. Only codigoCheckin and isCheckout from the arguments take effect.
        Bundle args = getArguments();
        if (args != null) {
            codigoCheckin = args.getInt("codigoCheckin");
            cliente = args.getParcelable("cliente");
            isCheckout = args.getBoolean("isCheckout");
        }
        // The activity is the source of the customer, the vehicle, and the old/new chassis and
        // sale date. The fragment keeps local copies and writes changes back.
        cliente = clienteListener.getClienteCheckin();
        veiculoCliente = clienteListener.getVeiculoCliente();
        chassi = clienteListener.getChassiVeiculo();
        chassiAntigo = clienteListener.getChassiAntigo();
        dataVenda = clienteListener.getDataVenda();
        dataVendaAntiga = clienteListener.getDataVendaAntigo();

        // With no login, a dialog finishes the activity when confirmed. The early return leaves
        // codigoUsuario null and keeps the live check-in repository. onCreateView still runs.
        if (clienteListener.getRespostaLogin() == null) {
            DialogHelper.showOkDialog(getFragmentManager(),
                    "Atenção!", "Sistema sem usuário.\n\nTente novamente.", new BaseOnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            super.onClick(dialog, which);
                            ClienteFragment.this.getActivity().finish();
                        }
                    });
            return;
        }

        // Kept as a String and parsed with Integer.parseInt when the customer is saved.
        codigoUsuario = clienteListener.getRespostaLogin().getUsuario().getCodigoUsuario();

        // Demo mode replaces only checkinRepository. Customer and CEP lookups and saves then use
        // the demo API, while owner changes still go through the live clienteRepository.
        if (PreferenceHelper.isViewDemo(checkinActivity.getApplicationContext())) {
            checkinRepository = new CheckinRepositoryImpl(new ApiLinxDMSDemo(PreferenceHelper.getBaseUrl(checkinActivity.getApplicationContext()), "/LinxDms/", checkinActivity.getApplicationContext(), true).createService(CheckinService.class));
        }

    }

    @Override
    public void onStop() {
        // clear() disposes the current subscriptions but leaves the container usable. Calls made
        // after the fragment restarts can still add to it.
        compositeDisposable.clear();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.checkin_cliente_fragment, container, false);


        llCgcCpf = rootView.findViewById(R.id.llCgcCpf);
        tvCgcCpf = rootView.findViewById(R.id.tvCgcCpf);
        etCgcCpf = rootView.findViewById(R.id.etCgcCpf);
        btBuscarCpf = rootView.findViewById(R.id.btBuscarCpf);
        tvNomeCliente = rootView.findViewById(R.id.tvNomeCliente);
        etNomeCliente = rootView.findViewById(R.id.etNomeCliente);
        tvDataNascimento = rootView.findViewById(R.id.tvDataNascimento);
        etDataNascimento = rootView.findViewById(R.id.etDataNascimento);
        tvEndereco = rootView.findViewById(R.id.tvEndereco);
        etEndereco = rootView.findViewById(R.id.etEndereco);
        etComplemento = rootView.findViewById(R.id.etComplemento);
        tvComplemento = rootView.findViewById(R.id.tvComplemento);
        tvBairro = rootView.findViewById(R.id.tvBairro);
        etBairro = rootView.findViewById(R.id.etBairro);
        tvCep = rootView.findViewById(R.id.tvCep);
        etCep = rootView.findViewById(R.id.etCep);
        tvCidade = rootView.findViewById(R.id.tvCidade);
        etCidade = rootView.findViewById(R.id.etCidade);
        tvUF = rootView.findViewById(R.id.tvUF);
        etUF = rootView.findViewById(R.id.etUF);
        spCores = rootView.findViewById(R.id.spCores);
        spTiposCombustivel = rootView.findViewById(R.id.spTiposCombustivel);
        tvTelefone = rootView.findViewById(R.id.tvTelefone);
        etTelefone = rootView.findViewById(R.id.etTelefone);
        tvCelular = rootView.findViewById(R.id.tvCelular);
        etCelular = rootView.findViewById(R.id.etCelular);
        tvEmail = rootView.findViewById(R.id.tvEmail);
        etEmail = rootView.findViewById(R.id.etEmail);

        llAlterar = rootView.findViewById(R.id.ll_alterar);
        ivAlterar = rootView.findViewById(R.id.iv_alterar);
        // The chassis-change control starts hidden. Its click handler below still holds the whole
        // change flow.
        llAlterar.setVisibility(View.GONE);
        ivAlterar.setVisibility(View.GONE);

        tvAlterar = rootView.findViewById(R.id.tvAlterar);
        llAdicionar = rootView.findViewById(R.id.ll_adicionar);
        ivAdicionar = rootView.findViewById(R.id.iv_adicionar);
        tvAdicionar = rootView.findViewById(R.id.tvAdicionar);
        etModelCode = rootView.findViewById(R.id.etModelCode);
        etModelo = rootView.findViewById(R.id.etModelo);
        tvModelo = rootView.findViewById(R.id.tvModelo);
        etAnoFabricacao = rootView.findViewById(R.id.etAnoFabricacao);
        etAnoModelo = rootView.findViewById(R.id.etAnoModelo);
        etChassi = rootView.findViewById(R.id.etChassi);
        tvChassi = rootView.findViewById(R.id.tvChassi);
        btBuscarChassi = rootView.findViewById(R.id.btBuscarPlaca);
        btBuscarCep = rootView.findViewById(R.id.btBuscarCep);
        etPlaca = rootView.findViewById(R.id.etPlaca);
        tvTiposVia = rootView.findViewById(R.id.tvTipoVia);
        spTiposVia = rootView.findViewById(R.id.spTipoVia);
        tvPlaca = rootView.findViewById(R.id.tvPlaca);
        etQuilometragem = rootView.findViewById(R.id.etQuilometragem);
        tvQuilometragem = rootView.findViewById(R.id.tvQuilometragem);
        tvDataVenda = rootView.findViewById(R.id.tvDataVenda);
        etDataVenda = rootView.findViewById(R.id.etDataVenda);
        tvDataUltServico = rootView.findViewById(R.id.tvDataUltServico);
        tvModelCode = rootView.findViewById(R.id.tvModelCode);
        etDataUltServico = rootView.findViewById(R.id.etDataUltServico);
        tvCombustivel = rootView.findViewById(R.id.tvCombustivel);
        tvCor = rootView.findViewById(R.id.tvCor);
        tvTipoRev = rootView.findViewById(R.id.tvTipoRev);
        etTipoRev = rootView.findViewById(R.id.etTipoRev);
        tvFabricacaoModelo = rootView.findViewById(R.id.tvFabricacaoModelo);
        tvServico = rootView.findViewById(R.id.tvServico);
        etServico = rootView.findViewById(R.id.etServico);
        rgFormaContato = rootView.findViewById(R.id.rg_forma_contato);
        rbTelefone = rootView.findViewById(R.id.rbTelefone);
        rbEmail = rootView.findViewById(R.id.rbEmail);
        rbSms = rootView.findViewById(R.id.rbSMS);
        rbrbWhatsApp = rootView.findViewById(R.id.rbWhatsApp);
        llContatado = rootView.findViewById(R.id.ll_contatado);
        llFormaContato = rootView.findViewById(R.id.ll_forma_contato);


        // The last-service, service and revision labels are dimmed. Mileage starts disabled, and
        // every switcherVeiculo call keeps it disabled.
        tvDataUltServico.setAlpha(0.5f);
        tvServico.setAlpha(0.5f);
        tvTipoRev.setAlpha(0.5f);
        tvQuilometragem.setEnabled(false);
        etQuilometragem.setEnabled(false);

        // Forces upper-case letters while the plate is typed. buscarVeiculo upper-cases the plate
        // again before sending it.
        etPlaca.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        //  CORES
        adapterListaCores = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        // The placeholder has an empty code. validaCamposObrigatorios treats an empty via code as
        // missing, and the save menu compares the selected colour's text with "Selecione".
        adapterListaCores.add(new CampoChaveString("", "Selecione"));
        for (CampoChaveString cores : clienteListener.getListaCores()) {
            adapterListaCores.add(cores);
        }
        adapterListaCores.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCores.setAdapter(adapterListaCores);
        //  VIAS
        adapterListaVias = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        adapterListaVias.add(new CampoChaveString("", "Selecione"));
        for (CampoChaveString via : clienteListener.getListaVias()) {
            adapterListaVias.add(via);
        }
        adapterListaVias.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTiposVia.setAdapter(adapterListaVias);
        //TIPOS COMBUSTIVEL
        adapterListaTiposCombustivel = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        adapterListaTiposCombustivel.add(new CampoChaveString("", "Selecione"));
        for (CampoChaveString combustivel : clienteListener.getListaTiposCombustivel()) {
            adapterListaTiposCombustivel.add(combustivel);
        }
        adapterListaTiposCombustivel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTiposCombustivel.setAdapter(adapterListaTiposCombustivel);
        // Masks the plate as three characters, a hyphen and four characters. buscarVeiculo strips
        // the hyphen and requires exactly 7 characters.
        MaskEditTextChangedListener listenterMascaraPlaca = new MaskEditTextChangedListener("###-####", etPlaca);
        etPlaca.addTextChangedListener(listenterMascaraPlaca);

        // Every edit of the name is pushed at once to the activity as the owner name, before
        // anything is saved.
        etNomeCliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clienteListener.setProprietario(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // These watchers format phone, CPF/CNPJ, date and CEP while typing. The parsers later
        // depend on that format, such as the space after the area code and the hyphen in the CEP.
        etTelefone.addTextChangedListener(new PhoneTextWatcher(etTelefone));
        etCelular.addTextChangedListener(new PhoneTextWatcher(etCelular));
        etCgcCpf.addTextChangedListener(new CpfCnpjTextWatcher(etCgcCpf));
        etDataVenda.addTextChangedListener(new DateTextWatcher(etDataVenda));
        etDataNascimento.addTextChangedListener(new DateTextWatcher(etDataNascimento));
        etCep.addTextChangedListener(new CepTextWatcher(etCep));

        // CPF search: the number is normalized to letters and digits and classified as "F", "J" or
        // "". It is sent with the current codigoCliente, which is 0 when no customer is loaded.
        btBuscarCpf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etCgcCpf.getText().toString().isEmpty()) {
                    DialogHelper.showOkDialog(getFragmentManager(),
                            "Atenção!", "Insira o CPF/CNPJ.", null);
                } else {
                    String cgcCpf = normalizeCpfCnpj(etCgcCpf.getText().toString());
                    retornaCgcCpfValidado(cgcCpf);
                    String tipoCliente = validaCgcCpf(cgcCpf);

                    BuscarClienteCheckinParametros dados = new BuscarClienteCheckinParametros(cgcCpf, tipoCliente, codigoCliente);
                    buscarCliente(dados);
                }
            }
        });

        // Toggles the chassis change. When a change is already marked or the chassis field is
        // empty, the form goes back to veiculoAux in mode "A". Otherwise the user must confirm,
        // because changing the chassis drops the checklist items.
        llAlterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String chassiAnterior = etChassi.getText().toString();
                if (alterar || etChassi.getText().toString().isEmpty()) {
                    tvAlterar.setText("Alterar Chassi");
                    ivAlterar.setImageResource(R.drawable.content_edit);
                    alterar = false;
                    modoVeiculo = "A";
                    desabilitaBotoesVeiculo(false, false, true);
                    atualizarFormularioVeiculo(veiculoAux);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Atenção");
                    builder.setMessage("Ao alterar o chassi os itens do Checklist serão perdidos. Deseja continuar?");
                    builder.setCancelable(false);

                    // Add the buttons
                    DialogInterface.OnClickListener dialogClickListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ivAlterar.setImageResource(R.drawable.clear);
                                    tvAlterar.setText("Cancelar Alteração");
                                    alterar = true;
                                    // Keeps the first vehicle when two changes follow each other.
                                    // By then veiculoCliente has been set to null, so veiculoAux
                                    // stays as it was.
                                    veiculoAux = (veiculoCliente == null) ? veiculoAux : veiculoCliente;
                                    // The rest of the confirm step disables the change button,
                                    // enables the add button and the plate field, enables
                                    // chassis-only editing, and blanks the form with an empty
                                    // VeiculoCheckin. atualizarFormularioVeiculo also reports that
                                    // empty vehicle's chassis and date to the activity.
                                    desabilitaBotoesVeiculo(false, true, false);
                                    switcherVeiculo(false, false);
                                    veiculoCliente = null;
                                    atualizarFormularioVeiculo(new VeiculoCheckin());
                                    // Because alterar ends false and the chassis is empty, the
                                    // next click takes the restore branch while the chassis stays
                                    // empty.
                                    alterar = false; //Esta false pois como o chassi está vazio, não deve ter nada
                                    hasVeiculo = true;//A alteração deve permitir seleção de modelo.
                                    modoVeiculo = "A";
                                }
                            };

                    DialogInterface.OnClickListener dialogClickListenerCancelar =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // chassiAnterior was captured before the dialog opened, so
                                    // Cancel puts back the chassis text as it was at click time.
                                    etChassi.setText(chassiAnterior);
                                    dialogInterface.dismiss();
                                }
                            };
                    builder.setPositiveButton("Sim", dialogClickListener);
                    builder.setNegativeButton("Cancelar", dialogClickListenerCancelar);
                    builder.show();
                }
            }
        });

        // Starts a new vehicle for the current customer. The header keeps only the customer's
        // name, the vehicle fields are cleared and veiculoCliente is dropped. The next save then
        // inserts a vehicle, because salvarVeiculo forces "I" when veiculoCliente is null.
        llAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads cliente.getNomeCliente(), so this button expects a customer to be loaded.
                clienteListener.atualizaDadosCabecalho(cliente.getNomeCliente(), null, null);
                limparCamposVeiculo();
                desabilitaBotoesVeiculo(true, false, false);
                switcherVeiculo(false, false);
                if (veiculoCliente != null) {
                    veiculoCliente = null;
                }
            }
        });

        btBuscarChassi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty plate is rejected here. buscarVeiculo checks the length after
                // removing the mask.
                if (etPlaca.getText().toString().isEmpty()) {
                    DialogHelper.showOkDialog(getFragmentManager(),
                            "Atenção!", "Insira a placa.", null);
                } else {
                    buscarVeiculo();
                }
            }
        });

        btBuscarCep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The masked CEP has 9 characters, for example "12345-678". Anything shorter is
                // rejected. The hyphen is removed before sending, which gives "12345678".
                if (etCep.getText().toString().isEmpty()) {
                    DialogHelper.showOkDialog(getFragmentManager(),
                            "Atenção!", "Insira o CEP.", null);
                } else if (etCep.getText().toString().length() < 9) {

                    DialogHelper.showOkDialog(getFragmentManager(),
                            "Atenção!", "CEP inválido.", null);

                } else {
                    BuscarCepClienteCheckinParametros buscarCepClienteCheckinParametros =
                            new BuscarCepClienteCheckinParametros(etCep.getText().toString().replaceAll("-", ""));
                    buscarCep(buscarCepClienteCheckinParametros);

                }
            }
        });

        // The contact code comes from the activity's customer and defaults to 1. A value outside 1
        // to 4 checks no button here and leaves the layout's default.
        if(clienteListener.getClienteCheckin() != null){
            formaContato = clienteListener.getClienteCheckin().getFormaContato();
        } else{
            formaContato = 1;
        }

        if(formaContato == 1){
            rgFormaContato.check(R.id.rbTelefone);
        }else if (formaContato == 2){
            rgFormaContato.check(R.id.rbEmail);
        }else if (formaContato == 3){
            rgFormaContato.check(R.id.rbSMS);
        }
        else if(formaContato == 4){
            rgFormaContato.check(R.id.rbWhatsApp);
        }

        // Any id other than the first three buttons counts as 4. That includes -1, which
        // RadioGroup reports when the selection is cleared.
        rgFormaContato.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                if(i == R.id.rbTelefone){
                    formaContato = 1;
                } else if(i == R.id.rbEmail){
                    formaContato = 2;
                } else if(i == R.id.rbSMS){
                    formaContato = 3;
                } else {
                    formaContato = 4;
                }
            }
        });

        // The activity marks an existing customer as not passante. The CPF search button is hidden
        // and the form is filled from the customer and vehicle the activity holds. The header is
        // refreshed only when both are present.
        if (clienteListener.isPassante() == false) {
            //Esconde o botao de buscar e preenche os valores
            btBuscarCpf.setVisibility(View.GONE);

            if (cliente != null) {
                atualizarFormularioCliente(cliente);
            }

            if (veiculoCliente != null) {
                atualizarFormularioVeiculo(veiculoCliente);
            }
            if (cliente != null && veiculoCliente != null) {
                clienteListener.atualizaDadosCabecalho(cliente.getNomeCliente(), veiculoCliente.getDescModelo(), veiculoCliente.getPlaca());
            }

        } else {
            btBuscarCpf.setVisibility(View.VISIBLE);
        }

        // Every tap builds a new PopupWindow, sizes it, then wires its search box and list to a
        // fresh model list.
        etModelo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildPopupModelosVeiculo();
                PopupHandler.definirTamanhoPopup(checkinActivity, WIDTH_POPUP_MODELOS, HEIGHT_POPUP_MODELOS, popupModelos);
                buildPopupModelosVeiculoView();
            }
        });

        spCores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The outer check only skips items whose text is empty. Position 0 is the
                // placeholder and gives an empty code. Other positions read position - 1 from the
                // listener's list, which must be in the same order as when the adapter was built.
                if (!spCores.getSelectedItem().toString().equals("")) {
                    if (position == 0) {
                        codigoCorSelecionada = "";
                    } else {
                        codigoCorSelecionada = clienteListener.getListaCores().get(position - 1).getCodigo();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spTiposVia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same position-to-code rule as the colour spinner, applied to way types.
                if (!spTiposVia.getSelectedItem().toString().equals("")) {
                    if (position == 0) {
                        codigoViaSelecionada = "";
                    } else {
                        codigoViaSelecionada = clienteListener.getListaVias().get(position - 1).getCodigo();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spTiposCombustivel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same position-to-code rule, applied to fuel types.
                if (!spTiposCombustivel.getSelectedItem().toString().equals("")) {
                    if (position == 0) {
                        codigoTipoCombustivelSelecionado = "";
                    } else {
                        codigoTipoCombustivelSelecionado = clienteListener.getListaTiposCombustivel().get(position - 1).getCodigo();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if(veiculoCliente != null) {
            if (veiculoCliente.getQuilometragem() != 0) {
                tvQuilometragem.setEnabled(false);
                etQuilometragem.setEnabled(false);
            }
        }
        // Enables the customer fields. switcherCliente keeps the CPF field locked unless the
        // loaded customer has no CPF/CNPJ.
        switcherCliente(true);

        // A loaded customer with a vehicle leaves change and add enabled but locks the plate and
        // plate search.
        if (veiculoCliente != null && cliente != null) {
            desabilitaBotoesVeiculo(false, false, true);
        }

        // With no vehicle, change and add are disabled and only plate entry is open, apart from
        // chassis and mileage. A plate from the activity is preloaded without its hyphen, so the
        // mask can reapply it, unless it is empty or "S/P".
        if(veiculoCliente == null){
            desabilitaBotoesVeiculo(true, true, false);
            switcherVeiculo(false, false);
            if(!clienteListener.getPlacaVeiculo().isEmpty() && !clienteListener.getPlacaVeiculo().trim().equals("S/P")) {
                etPlaca.setText(clienteListener.getPlacaVeiculo().replace("-", ""));
            }
        } else {
            // A loaded vehicle opens its fields but not its chassis. The plate field is enabled
            // here, although the plate search button keeps the state set just above.
            switcherVeiculo(true, false);
            tvPlaca.setAlpha(1.0f);
            etPlaca.setEnabled(true);
        }

        // With no customer, the customer fields are disabled, apart from CPF/CNPJ entry and its
        // search button, which are re-enabled so a customer can be looked up first.
        if(cliente == null){
            switcherCliente(false);
            tvCgcCpf.setEnabled(true);
            etCgcCpf.setEnabled(true);
            btBuscarCpf.setEnabled(true);
            btBuscarCpf.setAlpha(1F);
        }

        // Checkout is read-only: every field is disabled, the sale, last-service and contact
        // sections are hidden, and onCreateOptionsMenu hides the save action.
        if(isCheckout){
            desabilitaCamposIsCheckout();
            //Esconde Campos
            etDataVenda.setVisibility(View.GONE);
            tvDataVenda.setVisibility(View.GONE);
            etDataUltServico.setVisibility(View.GONE);
            tvDataUltServico.setVisibility(View.GONE);
            etTipoRev.setVisibility(View.GONE);
            tvTipoRev.setVisibility(View.GONE);
            etServico.setVisibility(View.GONE);
            tvServico.setVisibility(View.GONE);
            llAdicionar.setVisibility(View.GONE);
            llContatado.setVisibility(View.GONE);
            llFormaContato.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void buildPopupModelosVeiculo() {
        // When a root is given, inflate attaches the popup layout to that activity container and
        // returns the container. When the container is not found, it returns the new layout
        // itself.
        LinearLayout llBuscaModelos = checkinActivity.findViewById(R.id.llBuscaModelosPopUp);
        LayoutInflater layoutInflater = (LayoutInflater) checkinActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPopupModelos = layoutInflater.inflate(R.layout.checkin_busca_modelos_veiculo_popup, llBuscaModelos);
        popupModelos = new PopupWindow(checkinActivity);
        popupModelos.setContentView(layoutPopupModelos);
        popupModelos.setFocusable(true);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        popupModelos.setBackgroundDrawable(new BitmapDrawable());
        popupModelos.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Only on API 24 the popup is re-centred by hand once its size is measured. The listener
        // removes itself so this runs once. For example, a root 1080 wide and a popup 600 wide
        // give x = 540 - 300 = 240. The integer division happens before the float conversion.
        if (Build.VERSION.SDK_INT == 24) {
            // Centraliza o popup manualmente apos a medicao do layout
            layoutPopupModelos.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutPopupModelos.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int popupWidth = layoutPopupModelos.getMeasuredWidth();
                    int popupHeight = layoutPopupModelos.getMeasuredHeight();
                    float x = rootView.getWidth() / 2 - popupWidth / 2;
                    float y = rootView.getHeight() / 2 - popupHeight / 2;
                    popupModelos.update((int) x, (int) y, popupWidth, popupHeight);
                }
            });
        }
        popupModelos.showAtLocation(layoutPopupModelos, Gravity.CENTER, 0, 0);
    }

    private void buildPopupModelosVeiculoView() {
        // A fresh list and adapter on each open discard the previous search results.
        // onTaskFinished fills this list and notifies this adapter.
        modelos = new ArrayList<>();
        modelosAdapter = new ItensModeloAdapter(checkinActivity, modelos);
        etBuscarModelosSolicitacao = (EditText) layoutPopupModelos.findViewById(R.id.etBuscarModeloSolicitacao);
        etBuscarModelosSolicitacao.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etBuscarModelosSolicitacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean enviado = false;
                // Only the keyboard's search action starts a search. It hides the keyboard first
                // and returns true so the IME treats the action as handled.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) checkinActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    buscarModelosVeiculo();
                    enviado = true;
                }
                return enviado;
            }
        });

        lvBuscarModelosSolicitacao = (ListView) layoutPopupModelos.findViewById(R.id.lvBuscarModelosSolicitacao);
        lvBuscarModelosSolicitacao.setAdapter(modelosAdapter);
        lvBuscarModelosSolicitacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Picking a model closes the popup and fills both the description and the model
                // code. The code field is disabled for typing, so only this path and a loaded
                // vehicle fill it.
                itemSolicitacao = (ItemSolicitacao) lvBuscarModelosSolicitacao.getItemAtPosition(position);
                popupModelos.dismiss();
                etModelo.setText(itemSolicitacao.getDescricaoItem());
                etModelCode.setText(itemSolicitacao.getCodigoItem());
            }
        });
    }

    private void buscarModelosVeiculo() {
        String textoBuscaModelo = etBuscarModelosSolicitacao.getText().toString().trim();
        // A search text that is blank after trimming sends nothing.
        if (textoBuscaModelo.length() > 0) {
            BuscarItemSolicitacaoChamada buscaModelosVeiculo = new BuscarItemSolicitacaoChamada();
            // Uses the global RENVITROMobile filial, not the login's default branch used by the save
            // calls.
            Filial filial = RENVITROMobile.getFilial();
            buscaModelosVeiculo.setFilial(filial);
            buscaModelosVeiculo.setDescricao(textoBuscaModelo);
            try {
                buscarModelosVeiculoTask = new PostTask(checkinActivity, listener, buscaModelosVeiculo.toJson().toString(),
                        Service.Operation.BUSCAR_MODELOS_VEICULO_CHECKIN, MSG_BUSCAR_MODELOS_VEICULO);
                buscarModelosVeiculoTask.execute();
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            }

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.action_bar_checkin_cliente_fragment, menu);

        // In checkout the save action is hidden, and onOptionsItemSelected also ignores it when
        // isCheckout is true.
        if (isCheckout) {
            menu.findItem(R.id.salvar_cliente_actbar).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.salvar_cliente_actbar:
                try {
                    if (!isCheckout) {
                        // A colour is required before anything else. The placeholder's text blocks
                        // the save with a toast.
                        if(!spCores.getSelectedItem().toString().equals("Selecione")) {
                            salvou = true;
                            clienteListener.getAlertaProspeccao();
                            // Mode "I" inserts a customer not saved yet. "A" updates one already
                            // loaded or saved.
                            if (isPassante == false) {
                                salvarCliente("A");
                            } else {
                                salvarCliente("I");
                            }
                        }else{
                            Toast.makeText(checkinActivity, "Escolha uma cor para o veículo", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    DialogHelper.showOkDialog(getFragmentManager(),
                            "Atenção!", e.getMessage(), null);
                }

                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Each flag that is true dims and disables its control: the change button, the add button, and
     * the plate field with its search button. Enabling the plate also moves the cursor to the end
     * of its text.
     */
    public void desabilitaBotoesVeiculo(boolean desabilitaAlterar, boolean desabilitaAdicionar, boolean desabilitaPlaca) {
        if (desabilitaAlterar) {
            ivAlterar.setAlpha(0.5f);
            tvAlterar.setAlpha(0.5f);
            llAlterar.setEnabled(false);
        } else {
            ivAlterar.setAlpha(1.0f);
            tvAlterar.setAlpha(1.0f);
            llAlterar.setEnabled(true);
        }

        if (desabilitaAdicionar) {
            ivAdicionar.setAlpha(0.5f);
            tvAdicionar.setAlpha(0.5f);
            llAdicionar.setEnabled(false);
        } else {
            ivAdicionar.setAlpha(1.0f);
            tvAdicionar.setAlpha(1.0f);
            llAdicionar.setEnabled(true);
        }
        if (desabilitaPlaca) {
            tvPlaca.setAlpha(0.5f);
            etPlaca.setEnabled(false);
            btBuscarChassi.setEnabled(false);
            btBuscarChassi.setAlpha(0.5f);
        } else {
            btBuscarChassi.setEnabled(true);
            btBuscarChassi.setAlpha(1.0f);
            tvPlaca.setAlpha(1.0f);
            etPlaca.setEnabled(true);
            etPlaca.setSelection(etPlaca.getText().length());
        }


    }

    public void salvarCliente(String modo) throws Exception {

        // Nothing is sent when validation fails. The failing fields are marked red and a dialog
        // explains why.
        if (validaCamposObrigatorios()) {

            String cgcCpf = normalizeCpfCnpj(etCgcCpf.getText().toString());
            String tipoCliente = validaCgcCpf(cgcCpf);
            String nomeCliente = etNomeCliente.getText().toString();
            String telefoneNumero = "";
            String telefoneDdd = "";
            String celularNumero = "";
            String celularDdd = "";

            etTelefone.setError(null);
            if (!etTelefone.getText().toString().isEmpty()) {

                // The watcher formats phones as "(11) 8888-5555". Splitting on the space gives the
                // area code as characters 1 to 2 of "(11)", which is "11", and the number
                // "88885555" once the hyphen is removed.
                String[] telefone = etTelefone.getText().toString().split(" ");
                if (telefone.length >= 2) {
                    telefoneDdd = telefone[0].substring(1, 3);
                    telefoneNumero = telefone[1].replace("-", "");
                } else {
                    // Text without a space only gets an error mark. The save continues with an
                    // empty area code and number for that phone.
                    etTelefone.setError("Telefone inválido \nEx. valido: (00) 8888-5555");
                }
            }

            etCelular.setError(null);
            if (!etCelular.getText().toString().isEmpty()) {

                String[] celular = etCelular.getText().toString().split(" ");
                if (celular.length >= 2) {
                    celularDdd = celular[0].substring(1, 3);
                    celularNumero = celular[1].replace("-", "");
                } else {
                    etCelular.setError("Telefone inválido \nEx. valido: (00) 8888-5555");
                }
            }

            String email = etEmail.getText().toString();
            String endereco = etEndereco.getText().toString();
            String complemento = etComplemento.getText().toString();
            String cidade = etCidade.getText().toString();
            String estado = etUF.getText().toString();
            String tipoVia = codigoViaSelecionada;
            String bairro = etBairro.getText().toString();
            // The contact code is taken from the checked button's position in the group, not from
            // the formaContato field.
            int formaContato = getFormaContato(rgFormaContato.getCheckedRadioButtonId());
            Date dataNascimento = null;
            if (!etDataNascimento.getText().toString().isEmpty()) {
                // SimpleDateFormat.parse throws ParseException for text that does not match
                // dd/MM/yyyy. The menu handler catches it.
                dataNascimento = formatter.parse(etDataNascimento.getText().toString());
            }

            // codigoCliente is 0 for a new customer. The CEP is sent without its hyphen.
            cliente = new Cliente(codigoCliente, nomeCliente, null, cgcCpf, telefoneNumero,
                    telefoneDdd, celularNumero, celularDdd, null, null,
                    email, endereco, cidade, tipoVia, estado, null, 0,
                    null, etCep.getText().toString().replace("-", ""), dataNascimento,
                    bairro, formaContato, tipoCliente, complemento, true);

            Filial filial = clienteListener.getRespostaLogin().getFilialPadrao();
            // The branch company and dealer codes from the login's default branch are parsed as
            // int. Text that is not a number throws before the request is made.
            ManterDadosClienteChamada chamada = new ManterDadosClienteChamada(Integer.parseInt(codigoUsuario), modo, cliente, Integer.parseInt(filial.getCodigoEmpresa()), Integer.parseInt(filial.getCodigoRevenda()), filial.getBandeira());

            // The progress dialog opens before the request. Both the error callback and the
            // completion callback close it.
            DialogHelper.showProgressDialog(getFragmentManager(), MSG_MANTER_DADOS_CLIENTE);
            compositeDisposable.add(checkinRepository.manterDadosCliente(chamada)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(manterDadosClienteResposta -> {
                        try {
                            // The response handler runs on the main thread, because it touches
                            // views and starts the next save.
                            onPostManterDadosCliente(manterDadosClienteResposta);
                        } catch (Exception e) {
                            ErrorHandler.handle(fragManager,e);
                        }
                    }, throwable -> {
                            // DMSErrorHandler.CheckErrorResponse turns the Rx error into what
                            // ErrorHandler shows.
                            ErrorHandler.handle(fragManager, DMSErrorHandler.CheckErrorResponse(throwable));
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                    },() -> DialogHelper.dismissProgressDialog(getFragmentManager())));
        }
    }

    private void onPostManterDadosCliente(ManterDadosClienteResposta resposta) throws Exception {
        // After a successful save, later saves from the menu send mode "A".
        isPassante = false;

        // The header is refreshed with the typed name, model and plate. The boolean it returns
        // picks the vehicle save mode: true gives "I" and false gives "A".
        boolean cor = clienteListener.atualizaDadosCabecalho(etNomeCliente.getText().toString(),
                etModelo.getText().toString(), etPlaca.getText().toString());

        String modo = (cor) ? "I" : "A";

        // The server's customer code is stored in both the field and the customer object, so the
        // vehicle save and the owner change that follow send it.
        codigoCliente = resposta.getCodigoCliente();
        cliente.setCodigoCliente(codigoCliente);

        // Clears the red validation borders left on these fields by earlier failed attempts.
        etCgcCpf.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etTelefone.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etCelular.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etCep.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        spTiposVia.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etUF.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etEmail.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etModelo.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etAnoModelo.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etAnoFabricacao.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etQuilometragem.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etPlaca.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        etChassi.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        // The activity gets the saved customer before any vehicle or check-in step starts.
        clienteListener.setClienteCheckin(cliente);

        // Priority: a pending owner change, then a save of the current vehicle in the
        // header-derived mode, then a vehicle insert when the vehicle fields are complete.
        // Otherwise, when the activity has no check-in yet, code 0, it is asked to create one.
        if (trocarProprietario) {
            trocarProprietarioVeiculo();
        } else if (veiculoCliente != null) {
            salvarVeiculo(modo, getQuilometragem(etQuilometragem.getText().toString()));
        } else if (validaCamposObrigatoriosVeiculo()) {
            salvarVeiculo("I", getQuilometragem(etQuilometragem.getText().toString()));
        } else {
            if(clienteListener.getCodigoCheckin() == 0) {
                clienteListener.callManterCheckin("I");
            }
        }
    }

    public void salvarVeiculo(String modo, Integer quilometragemVeiculo) throws Exception {
        // This call shows the required-fields dialog when it fails, and sets an empty mileage to
        // "0" as a side effect.
        if (validaCamposObrigatoriosVeiculo()) {
            String nomeCliente = etNomeCliente.getText().toString();
            String chassi = etChassi.getText().toString();
            int anoFabricacao = Integer.parseInt(etAnoFabricacao.getText().toString());
            int anoModelo = Integer.parseInt(etAnoModelo.getText().toString());
            Date dataVenda = formatter.parse(etDataVenda.getText().toString());
            String codigoModelo = etModelCode.getText().toString();
            String descModelo = etModelo.getText().toString();

            // Mileage can only grow. For example, with 10000 known and 12000 typed, 12000 becomes
            // current and is stored in the activity. With 8000 typed, 8000 is kept as the old
            // value and 10000 stays current. The typed value is still sent to the server in both
            // cases.
            if (clienteListener.getQuilometragem() <= quilometragemVeiculo) {
                quilometragemAntiga = quilometragem;
                quilometragem = quilometragemVeiculo;
                ((ClienteFragment.ClienteListener) getActivity()).setQuilometragem(quilometragem);
                ((ClienteFragment.ClienteListener) getActivity()).setQuilometragemAntiga(quilometragemAntiga);
                clienteListener.setQuilometragem(quilometragemVeiculo);
            } else {
                quilometragemAntiga = quilometragemVeiculo;
                quilometragem = clienteListener.getQuilometragem();
            }

            String placa = etPlaca.getText().toString().replace("-", "");
            String corVeiculo = codigoCorSelecionada;
            String combustivel = codigoTipoCombustivelSelecionado;

            // The activity receives the same chassis and sale date as both old and new values, and
            // the plate without its hyphen, before the request is sent.
            clienteListener.setChassiAntigo(chassi);
            clienteListener.setChassiVeiculo(chassi);
            clienteListener.setDataVendaAntigo(dataVenda);
            clienteListener.setDataVenda(dataVenda);
            clienteListener.setPlacaVeiculo(placa);
            ManterDadosVeiculoChamada manterDadosVeiculoChamada = new ManterDadosVeiculoChamada();
            manterDadosVeiculoChamada.setCodigoUsuario(codigoUsuario);
            // A vehicle without a chassis, or no vehicle at all, is always inserted whatever mode
            // was passed. For example, after "Adicionar" the mode becomes "I".
            modo = ((veiculoCliente == null) || (veiculoCliente.getChassi() == null) || (veiculoCliente.getChassi().isEmpty())) ? "I" : modo;
            // veiculoCliente is replaced before the request. On success, onTaskFinished passes
            // this object to the activity.
            veiculoCliente = new VeiculoCheckin(chassi, anoFabricacao, anoModelo, dataVenda,
                    codigoModelo, descModelo, quilometragemVeiculo, placa, codigoCliente, corVeiculo, combustivel, nomeCliente);
            // Unlike the model search and the owner change, the vehicle save uses the login's
            // default branch.
            manterDadosVeiculoChamada.setFilial(clienteListener.getRespostaLogin().getFilialPadrao());
            manterDadosVeiculoChamada.setModo(modo);
            manterDadosVeiculoChamada.setVeiculo(veiculoCliente);
            manterVeiculoTask = new PostTask(checkinActivity, listener, manterDadosVeiculoChamada.toJson().toString(),
                    Service.Operation.MANTER_DADOS_VEICULO, MSG_MANTER_DADOS_VEICULO);
            manterVeiculoTask.execute();
        }

    }
        /**
         * Returns the position of the button with this id in the group, plus 1. It relies on the
         * child order being phone, e-mail, SMS, WhatsApp. The third child gives 3, and an id that
         * matches no child, such as -1, gives 1.
         */
        public int getFormaContato(int id){
        int i = 1;
        for(int j = 0; j < rgFormaContato.getChildCount(); j++){
            if(rgFormaContato.getChildAt(j).getId() == id){
                i = j + 1;
            }
        }
        return i;
    }

    public boolean validaCamposObrigatorios() {
        boolean isMsgCpf = false;
        int valida = 0;
        // An empty CPF field counts as missing only while it is shown. Otherwise its validity is
        // checked only while it is enabled, so a locked CPF of a loaded customer is not
        // re-validated.
        if (etCgcCpf.isShown() && etCgcCpf.getText().toString().isEmpty()) {
            etCgcCpf.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        } else {
            if (etCgcCpf.isEnabled()) {
                isMsgCpf = !validateCpfCnpj(etCgcCpf.getText().toString());
            }
        }

        if (etNomeCliente.getText().toString().isEmpty()) {
            etNomeCliente.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

        // One of the two phones is enough. Both are marked when both are empty.
        if (etTelefone.getText().toString().isEmpty() && etCelular.getText().toString().isEmpty()) {
            etTelefone.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            etCelular.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

        // The via spinner's selected item has to be a CampoChaveString with a non-empty code. The
        // placeholder fails this check.
        if (((CampoChaveString) spTiposVia.getSelectedItem()).getCodigo().isEmpty()) {
            spTiposVia.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

        if (etEmail.getText().toString().isEmpty()) {
            etEmail.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

        if (etUF.getText().toString().isEmpty()) {
            etUF.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

        if (valida == 0 && isMsgCpf == false) {
            return true;
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(checkinActivity);
            builder.setTitle("Campos obrigatórios!");

            // When the only problem is an invalid CPF/CNPJ, the message says so. Any missing field
            // gives the general message, even if the CPF is also invalid.
            String msgCampos = (isMsgCpf && valida == 0) ? "" + " CNPJ/CPF inválido." : "Preencha os campos em destaque antes de salvar! \n";
            builder.setMessage(msgCampos);
            builder.setCancelable(false);
            // Add the buttons
            DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    };
            builder.setPositiveButton("Ok", dialogClickListener);
            builder.show();
            return false;
        }
    }

    /**
     * Same rules without marking fields or showing a dialog. The CPF/CNPJ validity is checked even
     * when the field is disabled, and no phone is required. The vehicle search uses it to decide
     * whether the typed customer can be saved.
     */
    public boolean validaCamposCliente() {
        if (etCgcCpf.isShown() && etCgcCpf.getText().toString().isEmpty()) {
    return false;
}

        // Checking CPF/CNPJ
        if (!validateCpfCnpj(etCgcCpf.getText().toString())) {
        return false;
        }
        if (etNomeCliente.getText().toString().isEmpty()) {
        return false;
        }

        if (etNomeCliente.getText().toString().isEmpty()) {
        return false;
        }
        if (((CampoChaveString) spTiposVia.getSelectedItem()).getCodigo().isEmpty()) {
        return false;
        }
        if (etEmail.getText().toString().isEmpty()) {
        return false;
        }
        if (etUF.getText().toString().isEmpty()) {
        return false;
        }

        return true;
    }

    /**
     * True when any customer field has non-blank text. The vehicle search then asks before
     * overwriting the form.
     */
    public boolean isCamposPreenchidos(){
        return !etCgcCpf.getText().toString().trim().isEmpty() || !etNomeCliente.getText().toString().trim().isEmpty() ||
                !etCep.getText().toString().trim().isEmpty() || !etEndereco.getText().toString().trim().isEmpty() ||
                !etComplemento.getText().toString().trim().isEmpty() || !etBairro.getText().toString().trim().isEmpty() ||
                !etCidade.getText().toString().trim().isEmpty() || !etUF.getText().toString().trim().isEmpty() ||
                !etTelefone.getText().toString().trim().isEmpty() || !etCelular.getText().toString().trim().isEmpty() ||
                !etEmail.getText().toString().trim().isEmpty();
    }

    /**
     * The vehicle rules are: model and plate filled, both years exactly 4 characters, a sale date
     * and a 17-character chassis. An empty mileage is written as "0" instead of failing. Any
     * exception gives false without a dialog.
     */
    public boolean validaCamposObrigatoriosVeiculo() {

        try {
        int valida = 0;
        if (etModelo.getText().toString().isEmpty()) {
        etModelo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }
            if (etPlaca.getText().toString().isEmpty()) {
        etPlaca.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

            if (etQuilometragem.getText().toString().isEmpty()) {
        etQuilometragem.setText("0");
        }

        if (etAnoFabricacao.getText().toString().isEmpty() || etAnoFabricacao.getText().toString().length() != 4) {
        etAnoFabricacao.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

        if (etAnoModelo.getText().toString().isEmpty() || etAnoModelo.getText().toString().length() != 4) {
        etAnoModelo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

        if (etDataVenda.getText().toString().isEmpty()) {
        etDataVenda.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

        if (etChassi.getText().toString().isEmpty() || etChassi.getText().toString().length() != 17) {
        etChassi.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            valida = 1;
        }

        if (valida == 0) {
        return true;
        } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(checkinActivity);
        builder.setTitle("Campos obrigatórios!");

            String msgCampos = "Preencha os campos em destaque antes de salvar! \n";
            builder.setMessage(msgCampos);
            builder.setCancelable(false);
            // Add the buttons
            DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    };
            builder.setPositiveButton("Ok", dialogClickListener);
            builder.show();
            return false;
        }
        } catch (Exception e) {
        return false;
        }
    }

    /**
     * Removes "." separators before parsing, so "12.345" gives 12345 and empty text gives 0. Any
     * other non-digit character makes parseInt throw NumberFormatException.
     */
    public Integer getQuilometragem(String str) {
        return Integer.parseInt(((!str.isEmpty()) ? str.replace(".", "") : "0"));
    }

    /**
     * The contract the hosting activity provides. It holds the check-in state that outlives this
     * fragment: lookup lists, customer, vehicle, old/new chassis, mileage, sale date, plate and
     * header. It also starts the check-in save through callManterCheckin.
     */
    public interface ClienteListener {
        void getAlertaProspeccao();

        /**
         * Each list must keep the order it had when onCreateView built the adapters, because
         * spinner positions are turned into indexes in these lists.
         */
        List<CampoChaveString> getListaCores();

        List<CampoChaveString> getListaVias();

        List<CampoChaveString> getListaTiposCombustivel();

        int getQuilometragemAntiga();

        void setQuilometragem(Integer quilometragem);

        void setQuilometragemAntiga(Integer quilometragemAntiga);

        void setDataVenda(Date dataVenda);

        void setDataVendaAntigo(Date dataVendaAntigo);

        void setChassiAntigo(String chassiAntigo);

        void setChassiVeiculo(String chassi);

        void setPlacaVeiculo(String placa);

        void setProprietario(String proprietario);

        void setVeiculoCliente(VeiculoCheckin veiculoCliente);

        void setClienteCheckin(Cliente clienteCheckin);

        Checkin getCheckin();

        void setCheckin(Checkin checkin);

        Cliente getClienteCheckin();

        VeiculoCheckin getVeiculoCliente();

        String getChassiVeiculo();

        Integer getQuilometragem();

        String getChassiAntigo();

        String getPlacaVeiculo();

        String getCodigoUsuario();

        RespostaLogin getRespostaLogin();

        Date getDataVenda();

        Date getDataVendaAntigo();

        boolean isItemChecklistApolloMarcado();

        void callManterCheckin(String modoCheckin);

        boolean isPassante();

        /**
         * The returned boolean picks the vehicle save mode after a customer save: true means
         * insert.
         */
        boolean atualizaDadosCabecalho(String proprietario, String modeloVeiculo, String placaVeiculo);

        /**
         * 0 means the check-in does not exist yet. Several paths then call callManterCheckin("I").
         */
        int getCodigoCheckin();
    }

    @Override
    public void onTaskFinished(String s, Object respostaObj, Service.Operation operation, boolean sucesso) {
        // Results flagged as failed, or with a null body, are ignored here.
        if(sucesso) {
            if (s != null) {
                switch (operation) {
                    case BUSCAR_MODELOS_VEICULO_CHECKIN:
                        try {
                            JSONObject objetoResposta = new JSONObject(s);
                            BuscarModelosVeiculoResposta buscarModelosVeiculoResposta = new BuscarModelosVeiculoResposta(objetoResposta);

                            if (buscarModelosVeiculoResposta.getResposta().isOk()) {
                                // Search results replace the popup's list in place, so the adapter
                                // built for this popup shows them.
                                modelos.clear();
                                for (ModeloVeiculo modeloVeiculo : buscarModelosVeiculoResposta.getModelos()) {
                                    ItemSolicitacao item = new ItemSolicitacao(modeloVeiculo);
                                    modelos.add(item);
                                }
                                modelosAdapter.notifyDataSetChanged();

                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(buscarModelosVeiculoResposta.getResposta()));
                            }
                        } catch (JSONException e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case BUSCAR_VEICULO:
                        try {
                            JSONObject objetoResposta = new JSONObject(s);
                            final BuscarVeiculoVWResposta buscarVeiculoVWResposta = new BuscarVeiculoVWResposta(objetoResposta);
                            // A found vehicle leads to one of three outcomes. When it belongs to
                            // another customer and a customer is known, either saved or valid in
                            // the form, an owner change is offered. Otherwise, when the customer
                            // form has data, the user must confirm the overwrite. Otherwise the
                            // vehicle loads directly.
                            if (buscarVeiculoVWResposta.getResposta().isOk() && buscarVeiculoVWResposta.getVeiculo() != null) {
                                if (!validaCodigoCliente(codigoCliente, buscarVeiculoVWResposta.getVeiculo().getCodigoCliente())
                                        && ((codigoCliente != 0 && cliente != null) || validaCamposCliente())) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Atenção");
                                    builder.setMessage("O proprietário do veículo é " + buscarVeiculoVWResposta.getVeiculo().getnomeCliente() + ". O que deseja fazer?");
                                    builder.setCancelable(true);

                                    DialogInterface.OnClickListener dialogClickListener =
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        // The found vehicle becomes current before the owner
                                                        // change, so the change sends its chassis from the
                                                        // refreshed form.
                                                        veiculoCliente = buscarVeiculoVWResposta.getVeiculo();
                                                        atualizarFormularioVeiculo(buscarVeiculoVWResposta.getVeiculo());
                                                        clienteListener.getCheckin().setVeiculoCliente(veiculoCliente);
                                                        // When no customer is saved yet, it is saved first
                                                        // with trocarProprietario set, and
                                                        // onPostManterDadosCliente runs the owner change
                                                        // afterwards. Otherwise the change runs at once with
                                                        // the current codigoCliente.
                                                        if (cliente == null && validaCamposCliente()) {
                                                            trocarProprietario = true;
                                                            salvarCliente("I");
                                                        } else {
                                                            trocarProprietarioVeiculo();
                                                        }
                                                        dialogInterface.dismiss();
                                                    } catch (Exception e) {
                                                        ErrorHandler.handle(fragManager, e);
                                                    }
                                                }
                                            };

                                    DialogInterface.OnClickListener dialogCancelar =
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            };

                                    builder.setPositiveButton("Trocar Proprietário", dialogClickListener);
                                    builder.setNegativeButton("Cancelar", dialogCancelar);
                                    builder.show();
                                } else if (isCamposPreenchidos()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Atenção");
                                    builder.setMessage("Ao carregar este veículo, qualquer dado já preenchido do cliente será perdido. Deseja continuar?");
                                    builder.setCancelable(true);

                                    DialogInterface.OnClickListener dialogClickListener =
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    carregarDadosBuscaVeiculo(buscarVeiculoVWResposta);
                                                    dialogInterface.dismiss();
                                                }
                                            };

                                    DialogInterface.OnClickListener dialogCancelar =
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            };

                                    builder.setPositiveButton("Continuar", dialogClickListener);
                                    builder.setNegativeButton("Cancelar", dialogCancelar);
                                    builder.show();
                                } else {
                                    carregarDadosBuscaVeiculo(buscarVeiculoVWResposta);
                                }
                            } else {
                                // The server answered but found no vehicle. After Ok, the vehicle
                                // fields including the chassis open for manual entry, and change
                                // and add stay disabled. CPF entry stays open only while no
                                // customer is loaded.
                                if (buscarVeiculoVWResposta.getResposta().isOk() && buscarVeiculoVWResposta.getVeiculo() == null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(checkinActivity);
                                    builder.setTitle("Atenção");
                                    builder.setMessage("Veículo não encontrado!");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getActivity().getWindow().setSoftInputMode(
                                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                            desabilitaBotoesVeiculo(true, true, false);
                                            switcherCliente(true);
                                            switcherVeiculo(true, true);
                                            if (cliente == null) {
                                                tvCgcCpf.setEnabled(true);
                                                etCgcCpf.setEnabled(true);
                                                btBuscarCpf.setEnabled(true);
                                                btBuscarCpf.setAlpha(1.0f);
                                            } else {
                                                tvCgcCpf.setEnabled(false);
                                                etCgcCpf.setEnabled(false);
                                                btBuscarCpf.setEnabled(false);
                                                btBuscarCpf.setAlpha(0.5f);
                                            }
                                            etDataUltServico.setText("N/A");
                                            etServico.setText("N/A");
                                            etTipoRev.setText("N/A");

                                        }
                                    });
                                    builder.show();
                                } else {
                                    // A failed answer is turned into a ServiceException, so
                                    // ErrorHandler shows the server's message.
                                    ErrorHandler.handle(fragManager, new ServiceException(buscarVeiculoVWResposta.getResposta()));
                                }
                            }

                        } catch (Exception e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;
                    case MANTER_DADOS_VEICULO:
                        try {
                            // When the response carries an alert, AlertaResponseUtil.possuiAlerta
                            // deals with it, and the body is not parsed here.
                            boolean alerta = AlertaResponseUtil.possuiAlerta(checkinActivity, s, null);
                            if (!alerta) {
                                JSONObject objetoResposta = new JSONObject(s);
                                ManterDadosVeiculoResposta manterDadosVeiculoResposta = new ManterDadosVeiculoResposta(objetoResposta);
                                if (manterDadosVeiculoResposta.getResposta().isOk()) {
                                    DialogHelper.showOkDialog(getFragmentManager(),
                                            "Confirmação!", "Dados alterados com sucesso.", null);
                                    // After a successful save, the activity receives the vehicle
                                    // built in salvarVeiculo, and a check-in is created when none
                                    // exists yet.
                                    modoVeiculo = "A";
                                    clienteListener.setVeiculoCliente(veiculoCliente);
                                    codigoCheckin = clienteListener.getCodigoCheckin();
                                    if(codigoCheckin == 0) {
                                        clienteListener.callManterCheckin("I");
                                    }
                                } else {
                                    ErrorHandler.handle(fragManager, new ServiceException(manterDadosVeiculoResposta.getResposta()));
                                }
                            }
                        } catch (Exception e) {
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;
                }
            }
        }
    }

    public void carregarDadosBuscaVeiculo(final BuscarVeiculoVWResposta buscarVeiculoVWResposta) {
        // Adopts the found vehicle. The plate locks, and the vehicle's mileage, model code and
        // owner code become current. The chassis and sale-date pairs move forward, with the
        // previous values kept as old ones.
        desabilitaBotoesVeiculo(false, false, true);
        veiculoCliente = buscarVeiculoVWResposta.getVeiculo();
        clienteListener.setQuilometragem(veiculoCliente.getQuilometragem());
        clienteListener.setVeiculoCliente(veiculoCliente);
        modoVeiculo = "A";
        // Stores the model code in preferences, where other screens can read it.
        PreferenceHelper.setCodigoModeloVeiculo(context, veiculoCliente.getCodigoModelo());
        atualizarFormularioVeiculo(buscarVeiculoVWResposta.getVeiculo());
        // Set before the customer search below, so that search sends the vehicle owner's code with
        // whatever CPF is typed.
        codigoCliente = buscarVeiculoVWResposta.getVeiculo().getCodigoCliente();
        chassiAntigo = chassi;
        chassi = buscarVeiculoVWResposta.getVeiculo().getChassi();
        dataVendaAntiga = dataVenda;
        dataVenda = buscarVeiculoVWResposta.getVeiculo().getDataVenda();
        clienteListener.getCheckin().setVeiculoCliente(buscarVeiculoVWResposta.getVeiculo());
    // With no customer loaded, the owner is searched using the typed CPF, which may be empty,
    // together with the owner code. buscarCliente then fills the form.
    if (cliente == null) {
        String cgcCpf = normalizeCpfCnpj(etCgcCpf.getText().toString());

        retornaCgcCpfValidado(cgcCpf);
        String tipoCliente = validaCgcCpf(cgcCpf);

        BuscarClienteCheckinParametros dados = new BuscarClienteCheckinParametros(cgcCpf, tipoCliente, codigoCliente);
        buscarCliente(dados);
    }
        // Vehicle fields stay editable except the chassis. Mileage is locked again after
        // switcherVeiculo.
        switcherVeiculo(true, false);
        tvQuilometragem.setEnabled(false);
        etQuilometragem.setEnabled(false);
    }

    public void selecionarCliente(List<Cliente> clientes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The adapter receives this fragment. atualizarFormularioCliente dismisses alertDialog, so
        // choosing a customer through it closes this dialog.
        selecionarClientesAdapter = new SelecionarClientesAdapter(context, clientes, this);
        View inf = getActivity().getLayoutInflater()
                .inflate(R.layout.checkin_cliente_dialog, null);
        lvSelecionarCliente = (ListView) inf.findViewById(R.id.lv_selecionar_clientes);
        lvSelecionarCliente.setAdapter(selecionarClientesAdapter);
        builder.setView(inf);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        };
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * After normalization, all digits with up to 11 characters gives "F". Exactly 14 characters of
     * any kind gives "J". Anything else, including null or empty, gives "". For example,
     * "123.456.789-01" becomes "12345678901", which is "F". "12.345.678/0001-90" becomes 14
     * digits, which is "J".
     */
    public String validaCgcCpf(String cgcCpf) {
        if (cgcCpf != null && !cgcCpf.isEmpty()) {
            String cgcCpfNormalizado = normalizeCpfCnpj(cgcCpf);
            int tamanho = cgcCpfNormalizado.length();
            if (cgcCpfNormalizado.matches("\\d+") && (tamanho <= 11)) {
                return "F";
            } else if (tamanho == 14) {
                return "J";
            }
        }
        return "";
    }


    /**
     * Checks the button for codes 1 to 4. Any other code leaves the current selection.
     */
    public void setFormaContato(int i) {
        if(i == 1){
            rbTelefone.setChecked(true);
        } else if(i == 2){
            rbEmail.setChecked(true);
        } else if(i == 3){
            rbSms.setChecked(true);
        } else if(i == 4){
            rbrbWhatsApp.setChecked(true);
        }
    }

    /**
     * A null code selects the placeholder. Otherwise the matching list index plus 1 is selected.
     * An unknown code leaves the spinner where it was.
     */
    public void retornaDescricaoTipoCombustivel(String codigoTipoCombustivel) {
        if (codigoTipoCombustivel == null) {
            spTiposCombustivel.setSelection(0);
        } else {
            for (int i = 0; i < clienteListener.getListaTiposCombustivel().size(); i++) {
                if (clienteListener.getListaTiposCombustivel().get(i).getCodigo().equals(codigoTipoCombustivel)) {
                    PreferenceHelper.isViewDemo(context);
                    spTiposCombustivel.setSelection(i + 1);
                }
            }
        }

    }

    /**
     * Same lookup for the exterior colour. Spinner position is list index + 1.
     */
    public void retornaDescricaoCor(String codigoCorExterna) {
        if (codigoCorExterna == null) {
            spCores.setSelection(0);
        } else {
            for (int i = 0; i < clienteListener.getListaCores().size(); i++) {
                if (clienteListener.getListaCores().get(i).getCodigo().equals(codigoCorExterna)) {
                    spCores.setSelection(i + 1);
                }
            }
        }

    }

    /**
     * Same lookup for the way type, used by both the customer load and the CEP result.
     */
    public void retornaDescricaoVia(String idTipoVia) {

        if (idTipoVia == null) {
            spTiposVia.setSelection(0);
        } else {
            for (int i = 0; i < clienteListener.getListaVias().size(); i++) {
                if (clienteListener.getListaVias().get(i).getCodigo().equals(idTipoVia)) {
                    spTiposVia.setSelection(i + 1);
                }
            }
        }

    }

    /**
     * Keeps only ASCII letters and digits and upper-cases them, so "123.456.789-01" becomes
     * "12345678901". Null gives "".
     */
    private String normalizeCpfCnpj(String cgcCpf) {
        if (cgcCpf == null) {
            return "";
        }
        return cgcCpf.trim().replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
    }

    /**
     * boo opens the general vehicle fields and boo2 opens the chassis. Mileage, model code, last
     * service, service and revision inputs are always disabled here. The model code is filled only
     * from the model popup or a loaded vehicle.
     */
    public void switcherVeiculo(boolean boo, boolean boo2) {
        tvChassi.setEnabled(boo2);
        etChassi.setEnabled(boo2);
        tvQuilometragem.setEnabled(false);
        etQuilometragem.setEnabled(false);
        tvModelo.setEnabled(boo);
        etModelo.setEnabled(boo);
        tvModelCode.setEnabled(false);
        etModelCode.setEnabled(false);
        tvCor.setEnabled(boo);
        spCores.setEnabled(boo);
        tvCombustivel.setEnabled(boo);
        spTiposCombustivel.setEnabled(boo);
        tvFabricacaoModelo.setEnabled(boo);
        etAnoFabricacao.setEnabled(boo);
        etAnoModelo.setEnabled(boo);
        tvDataVenda.setEnabled(boo);
        etDataVenda.setEnabled(boo);
        tvDataUltServico.setEnabled(boo);
        etDataUltServico.setEnabled(false);
        tvServico.setEnabled(boo);
        etServico.setEnabled(false);
        tvTipoRev.setEnabled(boo);
        etTipoRev.setEnabled(false);
    }

    public void switcherCliente(boolean boo) {
        // The CPF field and its search button are always locked here. The field opens again only
        // when the loaded customer has no CPF/CNPJ, so callers that need the search re-enable the
        // button themselves.
        tvCgcCpf.setEnabled(false);
        etCgcCpf.setEnabled(false);
        btBuscarCpf.setEnabled(false);
        btBuscarCpf.setAlpha(0.5f);
        if (cliente != null && (cliente.getCpfCNPJ() == null || cliente.getCpfCNPJ().isEmpty())) {
            tvCgcCpf.setEnabled(true);
            etCgcCpf.setEnabled(true);
        }
        tvTelefone.setEnabled(boo);
        etTelefone.setEnabled(boo);
        tvCelular.setEnabled(boo);
        etCelular.setEnabled(boo);
        tvEmail.setEnabled(boo);
        etEmail.setEnabled(boo);
        tvNomeCliente.setEnabled(boo);
        etNomeCliente.setEnabled(boo);
        tvDataNascimento.setEnabled(boo);
        etDataNascimento.setEnabled(boo);
        tvCep.setEnabled(boo);
        etCep.setEnabled(boo);
        btBuscarCep.setEnabled(boo);
        if (boo) {
            btBuscarCep.setAlpha(1F);
        } else {
            btBuscarCep.setAlpha(0.5f);
        }
        tvTiposVia.setEnabled(boo);
        spTiposVia.setEnabled(boo);
        tvEndereco.setEnabled(boo);
        etEndereco.setEnabled(boo);
        etComplemento.setEnabled(boo);
        tvBairro.setEnabled(boo);
        etBairro.setEnabled(boo);
        tvCidade.setEnabled(boo);
        etCidade.setEnabled(boo);
        tvUF.setEnabled(boo);
        etUF.setEnabled(boo);
    }

    /**
     * Clears only the vehicle widgets. veiculoCliente and the activity's copies stay as they are.
     */
    public void limparCamposVeiculo() {

        etChassi.setText("");
        etPlaca.setText("");
        etQuilometragem.setText("");
        etModelo.setText("");
        etModelCode.setText("");
        spCores.setSelection(0);
        spTiposCombustivel.setSelection(0);
        etAnoFabricacao.setText("");
        etAnoModelo.setText("");
        etDataVenda.setText("");
        etDataUltServico.setText("");
        etServico.setText("");
        etTipoRev.setText("");
    }

    public void limparCamposCliente() {
        etNomeCliente.setText("");
        etDataNascimento.setText("");
        etCep.setText("");
        spTiposVia.setSelection(0);
        etEndereco.setText("");
        etComplemento.setText("");
        etBairro.setText("");
        etCidade.setText("");
        etUF.setText("");
        etTelefone.setText("");
        etCelular.setText("");
        etEmail.setText("");
    }

    public void atualizarFormularioVeiculo(VeiculoCheckin veiculo) {
        // The given vehicle becomes current. The activity receives the fields chassi and dataVenda
        // as old values, and the vehicle's own as new ones. Those fields are not updated here.
        veiculoCliente = veiculo;
        clienteListener.setChassiAntigo(chassi);
        clienteListener.setChassiVeiculo(veiculo.getChassi());
        clienteListener.setDataVendaAntigo(dataVenda);
        clienteListener.setDataVenda(veiculo.getDataVenda());
        // Spinner selections are set from the vehicle's fuel and colour codes. A null code selects
        // the placeholder, so the save menu then asks for a colour.
        retornaDescricaoTipoCombustivel(veiculoCliente.getTipoCombustivel());
        retornaDescricaoCor(veiculoCliente.getCorExterna());
        etModelCode.setText(veiculo.getCodigoModelo());
        etModelo.setText(veiculo.getDescModelo());
        etChassi.setText(veiculo.getChassi());
        etPlaca.setText(veiculo.getPlaca());
        // A loaded vehicle sets both old and current mileage to its own value. salvarVeiculo later
        // compares a typed value against the activity's value.
        quilometragemAntiga = veiculo.getQuilometragem();
        clienteListener.setQuilometragemAntiga(quilometragemAntiga);
        quilometragem = veiculo.getQuilometragem();
        clienteListener.setQuilometragem(quilometragem);
        // The mileage is shown through TextFormatter.formatNumber. getQuilometragem removes "."
        // when it reads the value back.
        etQuilometragem.setText(TextFormatter.formatNumber(Integer.toString(veiculo.getQuilometragem())));
        etAnoFabricacao.setText(Integer.toString(veiculo.getAnoFabricacao()));
        etAnoModelo.setText(Integer.toString(veiculo.getAnoModelo()));
        etDataVenda.setText((veiculo.getDataVenda() == null ? "" : formatter.format(veiculo.getDataVenda())));
        // Without a last-service date, the three last-service fields show "N/A".
        if (veiculo.getDataUltServico() != null) {
            etDataUltServico.setText((veiculo.getDataUltServico() != null ? formatter.format(veiculo.getDataUltServico()) : ""));
            etServico.setText(veiculo.getDescUltServico());
            etTipoRev.setText(veiculo.getTipoRevisao());
        } else {
            etDataUltServico.setText("N/A");
            etServico.setText("N/A");
            etTipoRev.setText("N/A");
        }
        // The header uses the loaded customer's name when there is one, and the vehicle owner's
        // name otherwise.
        clienteListener.atualizaDadosCabecalho(
                (cliente == null ? veiculo.getnomeCliente() : cliente.getNomeCliente()),
                veiculo.getDescModelo(),
                veiculo.getPlaca()
        );

    }

    public void atualizarFormularioCliente(Cliente cliente) {
        this.cliente = cliente;
        // Makes the customer's code current, so later vehicle saves, searches and owner changes
        // use it.
        codigoCliente = cliente.getCodigoCliente();
        retornaDescricaoVia(cliente.getTipoVia());
        etNomeCliente.setText(cliente.getNomeCliente());
        etDataNascimento.setText((cliente.getDataNascimento() != null ? formatter.format(cliente.getDataNascimento()) : ""));
        // The CEP "0" is blanked before padding. A seven-digit CEP such as "1234567" gains a
        // leading zero and becomes "01234567" for the watcher to format.
        if (cliente.getCep() != null)
            etCep.setText(retornaCepValidado(cliente.getCep().replaceAll("^0$", "")));
        etEndereco.setText(cliente.getEndereco());
        etComplemento.setText(cliente.getComplementoEndereco());
        etBairro.setText(cliente.getBairro());
        etCidade.setText(cliente.getCidade());
        etUF.setText(cliente.getEstado());
        // The area code and number are concatenated. A result of up to two zeros only is blanked,
        // so a customer without a phone shows an empty field.
        etTelefone.setText(cliente.getdddTelefone().concat(cliente.getTelefone()).replaceAll("^0{0,2}$", ""));
        etCelular.setText(cliente.getdddCelular().concat(cliente.getCelular()).replaceAll("^0{0,2}$", ""));
        etEmail.setText(cliente.getEmail());
        setFormaContato(cliente.getFormaContato());

        // The CPF is rewritten only when the field is empty or holds a different number after
        // normalization. A number the user typed in another layout stays as typed.
        if (etCgcCpf.getText().toString().equals("") || !normalizeCpfCnpj(etCgcCpf.getText().toString()).equals(normalizeCpfCnpj(cliente.getCpfCNPJ())))
            etCgcCpf.setText(retornaCgcCpfValidado(cliente.getCpfCNPJ()));

        // A customer without a CPF/CNPJ keeps the field editable so one can be entered.
        if (cliente.getCpfCNPJ() == null || cliente.getCpfCNPJ().isEmpty()) {
            tvCgcCpf.setEnabled(true);
            etCgcCpf.setEnabled(true);
        }
        // Loading a customer counts as saved, so the next save from the menu sends "A".
        isPassante = false;
        // The header takes the model and plate from the activity's vehicle, not from the
        // fragment's veiculoCliente.
        if (clienteListener.getVeiculoCliente() != null) {
            clienteListener.atualizaDadosCabecalho(
                    cliente.getNomeCliente(),
                    clienteListener.getVeiculoCliente().getDescModelo(),
                    clienteListener.getVeiculoCliente().getPlaca()
            );
        } else {
            clienteListener.atualizaDadosCabecalho(
                    cliente.getNomeCliente(),
                    null, null);
        }
        // Closes the customer-selection dialog when this load came from it.
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }

    /**
     * Left-pads to CPF or CNPJ length before formatting. Ten digits "1222333444" become
     * "01222333444". Any other value up to 14 characters is padded to 14, and anything longer
     * passes through unchanged. A missing number stays empty.
     */
    private String retornaCgcCpfValidado(String cgcCpf) {
        String cgcCpfNormalizado = normalizeCpfCnpj(cgcCpf);
        if(cgcCpfNormalizado.matches("\\d+") && (cgcCpfNormalizado.length() <= 11)){
            cgcCpfNormalizado = StringUtils.leftPad(cgcCpfNormalizado, 11, '0');
        } else if(!cgcCpfNormalizado.isEmpty() && cgcCpfNormalizado.length() <= 14){
            cgcCpfNormalizado = StringUtils.leftPad(cgcCpfNormalizado, 14, '0');
        }
        return TextFormatter.formatCpfCnpj(cgcCpfNormalizado);
    }
    /**
     * Left-pads to 8 digits. A longer CEP is returned unchanged, and leftPad returns null for
     * null.
     */
    private String retornaCepValidado(String cep){
        return StringUtils.leftPad(cep, 8, '0');

}

    /**
     * Fills the address from a CEP result. The complement is left alone, and the way type goes
     * through the spinner lookup.
     */
    public void atualizarFormularioEndereco(String cidade, String estado, String tipoVia, String
            endereco, String bairro) throws Exception {

        etCidade.setText(cidade);
        etUF.setText(estado);
        retornaDescricaoVia(tipoVia);
        etEndereco.setText(endereco);
        etBairro.setText(bairro);
    }

    /**
     * Disables every customer and vehicle input. The section-hiding is done by the caller in
     * onCreateView.
     */
    public void desabilitaCamposIsCheckout() {
        tvCgcCpf.setEnabled(false);
        etCgcCpf.setEnabled(false);
        btBuscarCpf.setEnabled(false);
        tvCgcCpf.setEnabled(false);
        etCgcCpf.setEnabled(false);
        tvTelefone.setEnabled(false);
        etTelefone.setEnabled(false);
        tvCelular.setEnabled(false);
        etCelular.setEnabled(false);
        tvEmail.setEnabled(false);
        etEmail.setEnabled(false);
        tvNomeCliente.setEnabled(false);
        etNomeCliente.setEnabled(false);
        tvDataNascimento.setEnabled(false);
        etDataNascimento.setEnabled(false);
        tvCep.setEnabled(false);
        etCep.setEnabled(false);
        btBuscarCep.setEnabled(false);
        tvTiposVia.setEnabled(false);
        spTiposVia.setEnabled(false);
        tvEndereco.setEnabled(false);
        etEndereco.setEnabled(false);
        etComplemento.setEnabled(false);
        tvComplemento.setEnabled(false);
        tvBairro.setEnabled(false);
        etBairro.setEnabled(false);
        tvCidade.setEnabled(false);
        etCidade.setEnabled(false);
        tvUF.setEnabled(false);
        etUF.setEnabled(false);
        tvChassi.setEnabled(false);
        etChassi.setEnabled(false);
        tvQuilometragem.setEnabled(false);
        etQuilometragem.setEnabled(false);
        tvModelo.setEnabled(false);
        etModelo.setEnabled(false);
        tvModelCode.setEnabled(false);
        etModelCode.setEnabled(false);
        tvCor.setEnabled(false);
        spCores.setEnabled(false);
        tvCombustivel.setEnabled(false);
        spTiposCombustivel.setEnabled(false);
        tvFabricacaoModelo.setEnabled(false);
        etAnoFabricacao.setEnabled(false);
        etAnoModelo.setEnabled(false);
        tvDataVenda.setEnabled(false);
        etDataVenda.setEnabled(false);
        tvDataUltServico.setEnabled(false);
        etDataUltServico.setEnabled(false);
        tvServico.setEnabled(false);
        etServico.setEnabled(false);
        tvTipoRev.setEnabled(false);
        etTipoRev.setEnabled(false);
        etPlaca.setEnabled(false);
        tvPlaca.setEnabled(false);
    }

    /**
     * Exactly 11 digits is a CPF, and exactly 14 letters or digits is a CNPJ. tpPessoa is set to 1
     * or 2 accordingly. Ten digits such as "1222333444" are invalid here, although validaCgcCpf
     * calls them "F".
     */
    private boolean validateCpfCnpj(String cgcCpf) {
        String cgcCpfNormalizado = normalizeCpfCnpj(cgcCpf);
        int tamanho = cgcCpfNormalizado.length();
        if (cgcCpfNormalizado.matches("\\d+") && (tamanho == 11)) {
            tpPessoa = 1;
            return true;
        } else if (tamanho == 14) {
            tpPessoa = 2;
            return true;
        }

        return false;
    }

    private void buscarVeiculo() {
        // The chassis is sent as typed, even empty. Only the plate is checked.
        String chassi = etChassi.getText().toString().trim();
        String placa = etPlaca.getText().toString().trim().replace("-", "").toUpperCase();
        String codigoFilial = clienteListener.getRespostaLogin().getFilialPadrao().getCodigoFilial();
        // The masked plate has 7 characters without its hyphen, for example "ABC1234". Any other
        // length is rejected before a request is made.
        if (placa.length() != 7) {
            DialogHelper.showOkDialog(getFragmentManager(),
                    "Atenção!", "Placa inválida.", null);
        } else {
            BuscarVeiculoVWChamada buscarVeiculoVWChamada = new BuscarVeiculoVWChamada();
            try {
                buscarVeiculoVWChamada.setChassi(chassi);
                buscarVeiculoVWChamada.setPlaca(placa);
                buscarVeiculoVWChamada.setCodigoFilial(codigoFilial);
                // The branch code comes from the login's default branch. The answer arrives in
                // onTaskFinished as BUSCAR_VEICULO.
                buscarVeiculoVWTask = new PostTask(checkinActivity, listener, buscarVeiculoVWChamada.toJson().toString(),
                        Service.Operation.BUSCAR_VEICULO, MSG_BUSCAR_VEICULO_VW);
                buscarVeiculoVWTask.execute();
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            }
        }
    }


    public void buscarCliente(BuscarClienteCheckinParametros dados) {

        compositeDisposable.add(
                checkinRepository
                        .buscarClienteCheckin(dados)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(buscarClienteCheckinResposta -> {
                            // Any answer opens the customer fields. When the plate is still empty,
                            // plate entry and its search are enabled so a vehicle can be looked up
                            // next.
                            switcherCliente(true);
                            if (veiculoCliente != null) {
                                llAlterar.setVisibility(View.GONE);
                            }
                            if (etPlaca.getText().toString().isEmpty()) {
                                etPlaca.setEnabled(true);
                                btBuscarChassi.setEnabled(true);
                            }
                            // This local list hides the field of the same name, so this.cliente is
                            // used below where the field is meant.
                            final List<Cliente> cliente = buscarClienteCheckinResposta.getCliente();
                            if (buscarClienteCheckinResposta.getCliente() != null && !buscarClienteCheckinResposta.getCliente().isEmpty()) {
                                // Several matches: each CPF/CNPJ is normalized and zero-padded by
                                // person type, to 11 for "F" and 14 for "J", before the user picks
                                // one. Other types are left as they are.
                                if (cliente.size() > 1) {
                                    for (int i = 0; i < cliente.size(); i++) {
                                        Cliente clienteAtual = cliente.get(i);
                                        if (clienteAtual.getTpPessoa().equals("F")) {
                                            clienteAtual.setCgcCpf(StringUtils.leftPad(normalizeCpfCnpj(clienteAtual.getCpfCNPJ()), 11, "0"));
                                        } else if (clienteAtual.getTpPessoa().equals("J")) {
                                            clienteAtual.setCgcCpf(StringUtils.leftPad(normalizeCpfCnpj(clienteAtual.getCpfCNPJ()), 14, "0"));
                                        }
                                    }
                                    selecionarCliente(cliente);
                                } else {
                                    // One match whose code agrees with the loaded vehicle's owner,
                                    // or with no vehicle loaded, fills the form. A new Checkin
                                    // holding this customer and vehicle is handed to the activity,
                                    // and check-in creation is requested when its code reads 0.
                                    if (!cliente.isEmpty() && (veiculoCliente == null || (veiculoCliente != null && validaCodigoCliente(
                                            cliente.get(0).getCodigoCliente(), veiculoCliente.getCodigoCliente())))) {
                                        atualizarFormularioCliente(cliente.get(0));
                                        Checkin checkin = new Checkin();
                                        checkin.setCliente(this.cliente);
                                        if (veiculoCliente != null) {
                                            checkin.setVeiculoCliente(veiculoCliente);
                                        }

                                        clienteListener.setCheckin(checkin);
                                        clienteListener.setClienteCheckin(this.cliente);
                                        if(checkin.getCodigoCheckin() == 0) {
                                            clienteListener.callManterCheckin("I");
                                        }

                                    } else if (!cliente.isEmpty() && (veiculoCliente != null && !validaCodigoCliente(
                                            cliente.get(0).getCodigoCliente(), veiculoCliente.getCodigoCliente()))) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle("Atenção");
                                        builder.setMessage("O proprietário do veículo é " + veiculoCliente.getnomeCliente() + ". O que deseja fazer?");
                                        builder.setCancelable(false);
                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Fills the customer and opens all vehicle fields
                                                // including the chassis, then clears them for a new
                                                // vehicle. veiculoCliente is left set.
                                                atualizarFormularioCliente(cliente.get(0));
                                                switcherVeiculo(true, true);
                                                etChassi.setText("");
                                                etPlaca.setText("");
                                                etQuilometragem.setText("");
                                                etModelo.setText("");
                                                etModelCode.setText("");
                                                spCores.setSelection(0);
                                                spTiposCombustivel.setSelection(0);
                                                etAnoFabricacao.setText("");
                                                etAnoModelo.setText("");
                                                etDataVenda.setText("");
                                                etDataUltServico.setText("");
                                                etServico.setText("");
                                                etTipoRev.setText("");
                                            }
                                        };

                                        DialogInterface.OnClickListener dialogClickListenerTrocar =
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        atualizarFormularioCliente(cliente.get(0));
                                                    }
                                                };

                                        builder.setPositiveButton("Adicionar Veiculo", dialogClickListener);
                                        builder.setNegativeButton("Trocar Proprietário", dialogClickListenerTrocar);
                                        builder.show();
                                    }
                                }
                            } else {
                                // No match: CPF entry and search open again so another number can
                                // be tried.
                                tvCgcCpf.setEnabled(true);
                                etCgcCpf.setEnabled(true);
                                btBuscarCpf.setEnabled(true);
                                btBuscarCpf.setAlpha(1.0f);
                                AlertDialog.Builder builder = new AlertDialog.Builder(checkinActivity);
                                builder.setTitle("Atenção");
                                builder.setMessage("Cliente não encontrado!");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                builder.show();
                            }
                        }, throwable -> {
                            // Throwables that are not Exceptions are wrapped, because ErrorHandler
                            // takes an Exception.
                            if (throwable instanceof Exception) {
                                ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                            } else {
                                ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                            }
                        }));
    }


    public void buscarCep(BuscarCepClienteCheckinParametros dados) {

        compositeDisposable.add(
                checkinRepository.
                        buscarCepClienteCheckin(dados)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(buscarCepClienteCheckinResposta -> {
                                    // The address fields are filled straight from the CEP answer,
                                    // on the main thread.
                                    atualizarFormularioEndereco(
                                            buscarCepClienteCheckinResposta.getCidade(),
                                            buscarCepClienteCheckinResposta.getEstado(),
                                            buscarCepClienteCheckinResposta.getTipoVia(),
                                            buscarCepClienteCheckinResposta.getEndereco(),
                                            buscarCepClienteCheckinResposta.getBairro()
                                    );
                        }, throwable -> {
                            if (throwable instanceof Exception) {
                                ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
                            } else {
                                ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
                            }

                        }));
    }

    /**
     * Moves the vehicle to codigoCliente. The owner name is the typed one, or else the vehicle's.
     * Company and dealer come from the global RENVITROMobile filial.
     */
    public void trocarProprietarioVeiculo() {

        // The chassis is read from the form, which a found vehicle has just refreshed.
        String chassi = etChassi.getText().toString();
        String proprietario = "";

        // The typed customer name comes first. The vehicle's owner name is used when the name
        // field is empty.
        if (!etNomeCliente.getText().toString().isEmpty()) {
            proprietario = etNomeCliente.getText().toString();
        } else if (veiculoCliente != null) {
            proprietario = veiculoCliente.getnomeCliente();
        }

        // Company and dealer come from RENVITROMobile's branch, not from the login's default
        // branch used by the save calls.
        int empresa = RENVITROMobile.getFilial().getEmpresa();
        int revenda = RENVITROMobile.getFilial().getRevenda();

        TrocarProprietarioVeiculoParametros dados = new TrocarProprietarioVeiculoParametros(
                empresa,
                revenda,
                clienteListener.getCodigoCheckin(),
                proprietario,
                chassi,
                codigoCliente);

        // Goes through clienteRepository, which always uses the live API.
        compositeDisposable.add(
                clienteRepository.
                        trocaProprietarioVeiculo(dados)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(_void -> {
                                    DialogHelper.showOkDialog(getFragmentManager(),
                                            "Confirmação!", "Proprietario alterado com sucesso.", null);
                                    // After the change, the vehicle becomes the restore point for
                                    // the chassis toggle. The plate locks, vehicle fields
                                    // including the chassis open, mileage stays locked, and the
                                    // change button shows its edit state again.
                                    veiculoAux = veiculoCliente;
                                    desabilitaBotoesVeiculo(false, false, true);
                                    switcherVeiculo(true, true);
                                    tvQuilometragem.setEnabled(false);
                                    etQuilometragem.setEnabled(false);
                                    ivAlterar.setImageResource(R.drawable.content_edit);
                                    tvAlterar.setText("Alterar Chassi");
                                    alterar = false;
                                    hasVeiculo = true;
                                    modoVeiculo = "A";
                                    // Only an owner change that waited for a customer save resets
                                    // the flag here. It then asks for check-in creation when the
                                    // fragment's own codigoCheckin is 0.
                                    if(trocarProprietario) {
                                        trocarProprietario = false;
                                        if(codigoCheckin == 0) {
                                            clienteListener.callManterCheckin("I");
                                        }
                                    }
                        }, throwable -> {

                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                        }));
    }

    /**
     * Plain equality of two customer codes. Two zero codes count as the same customer.
     */
    public boolean validaCodigoCliente(int codigoA, int codigoB) {
        return codigoA == codigoB;
    }

}
