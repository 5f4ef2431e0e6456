/*
 * Drives a form for entering or editing an appraisal order: client data and vehicle data, with
 * choice lists and the set of required fields supplied by the server. onCreate binds the views,
 * fills them from a Parcelable extra when one is passed, and posts a request whose reply, in
 * onTaskFinished, sets camposObrigatorios and loads the vehicle-type, fuel and (for the APOLLO
 * DMS) brand spinners. Picking a brand posts a model request, and that reply fills the model
 * spinner. Spinner listeners keep the selected codes in fields that getPedidoAvaliacao reads when
 * the save menu item passes validarCamposPedido and posts the order. The DMS preference decides
 * which widgets are shown, which fields are validated and which values are sent.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.renvitro.linx.checkin.ItensClienteAdapter;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import linx.lib.BravosMobileApp;
import linx.lib.model.IntervaloResultado;
import linx.lib.model.Marca;
import linx.lib.model.Resposta;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;
import linx.lib.model.avaliacaoSeminovo.BuscarModelosMarcaChamada;
import linx.lib.model.avaliacaoSeminovo.ManterPedidoAvaliacaoChamada;
import linx.lib.model.avaliacaoSeminovo.ManterPedidoAvaliacaoResposta;
import linx.lib.model.avaliacaoSeminovo.PedidoAvaliacao;
import linx.lib.model.checkin.BuscarModelosVeiculoResposta;
import linx.lib.model.checkin.ModeloVeiculo;
import linx.lib.model.configuracao.Set;
import linx.lib.model.consultaEstoque.Combustivel;
import linx.lib.model.fichaAtendimento.BuscarClientesChamada;
import linx.lib.model.fichaAtendimento.BuscarClientesResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every PostTask started here gets this instance as its listener, so each reply, whatever its
 * Operation, arrives in onTaskFinished and is dispatched on that Operation.
 */
public class PedidoAvaliacaoActivity extends Activity implements OnPostTaskListener {

    /**
     * Key of the Parcelable extra read in onCreate; when the extras hold a parcel under it, the
     * form opens in edit mode and setDadosEditar copies the order into the widgets.
     */
    public static final String EXTRA_PEDIDO_AVALIACAO = "pedidoAvaliacao";

    public static final int HEIGHT_POPUP = 80;

    public static final int WIDTH_POPUP = 50;

    /**
     * This and the other lower-case field names below are looked up with List.contains in
     * camposObrigatorios, so a server entry that differs in spelling or case matches none of them
     * and that field is not enforced.
     */
    private static final String ANO_FABRICACAO = "anofabricacao";

    private static final String ANO_MODELO = "anomodelo";

    private static final String BUSCAR_CLIENTES_MSG = "Buscando clientes...";

    private static final String CARREGAR_CAMPOS_PEDIDO_AVALIACAO_MSG = "Carregando Campos...";

    private static final String COR_VEICULO = "cor";

    private static final String MANTER_PEDIDO_AVALIACAO_MSG = "Salvando Pedido...";

    private static final String MARCA_VEICULO = "bandeira";

    private static final String MODELO_VEICULO = "modelo";

    private static final String MSG_BUSCAR_MODELOS_MARCA = "Carregando Modelos...";

    private static final String NOME_CLIENTE = "nome";

    private static final String PLACA_VEICULO = "placa";

    private static final String PRECO_CLIENTE = "precobasecliente";

    private static final String QUILOMETRAGEM = "quilometragem";

    private static final String RENAVAM_VEICULO = "renavam";

    private ArrayAdapter<Combustivel> adapterCombustivel;

    private ArrayAdapter<String> adapterMarca;

    private ArrayAdapter<String> adapterModelo;

    private ArrayAdapter<TipoVeiculo> adapterTipoVeiculo;

    /**
     * Order shown in edit mode, taken from the extras; the loadSpinner methods check it for null
     * before restoring its type, fuel, brand and model into the spinners.
     */
    private AvaliacaoSeminovo avaliacao;

    private Button btNomeCliente;

    private PostTask buscarClientesTask;

    private PostTask buscarModelosMarcaTask;

    List<String> camposObrigatorios;

    private PostTask carregarCamposTask;

    private ItensClienteAdapter clienteAdapter;

    private Cliente clienteSelecionado;

    /**
     * Same list instance that setPopupCliente hands to clienteAdapter; onTaskFinished clears and
     * refills it in place and then notifies the adapter, so reassigning this field after the
     * adapter exists would detach the list view from new results.
     */
    private List<Cliente> clientes;

    private List<Combustivel> combustiveis;

    /**
     * Fuels keyed by their code; used only to find the edited order's fuel so its adapter position
     * can be selected.
     */
    private HashMap<String, Combustivel> combustiveisMap;

    /**
     * Code sent as the fuel of the order; it starts as the first fuel's code when the list loads
     * and then follows the spinner listener.
     */
    private String combustivelSelecionado;

    private Context context;

    private EditText etAnoFab;

    private EditText etAnoMod;

    private EditText etBuscarClientesNome;

    private EditText etBuscarClientesTelefone;

    private EditText etCelularCliente;

    private EditText etCorVeiculo;

    private EditText etMarcaVeiculo;

    private EditText etModeloVeiculo;

    private EditText etNomeCliente;

    private EditText etPlacaVeiculo;

    private EditText etPrecoCliente;

    private EditText etQuilometragem;

    private EditText etRenavamVeiculo;

    private EditText etTelefoneCliente;

    private FragmentManager fragManager;

    private BravosMobileApp ldmApp;

    /**
     * Holds this activity, like pedidoAvaliacaoActivity; both are passed to every PostTask and to
     * attach, so task replies and dialogs go to the current instance.
     */
    private OnPostTaskListener listener;

    private ListView lvBuscarClientesLista;

    private PostTask manterPedidoTask;

    /**
     * Parallel to modelosLista: the spinner shows modelosLista, and position i maps to
     * modelos.get(i). Both always start with a "Selecione" entry whose code is empty.
     */
    private List<ModeloVeiculo> modelos;

    /**
     * Parallel to marcasLista, with the "Selecione" entry (empty code) at index 0, so a spinner
     * position indexes this list directly.
     */
    private List<Marca> marcas;

    private List<String> marcasLista;

    private List<String> modelosLista;

    private HashMap<String, Marca> marcasMap;

    private HashMap<String, ModeloVeiculo> modelosMap;

    private MenuItem menuItem;

    private Activity pedidoAvaliacaoActivity;

    private PopupWindow popupClientes;

    private RespostaLogin respostaLogin;

    private Spinner spCombustivel;

    private Spinner spMarca;

    private Spinner spModelo;

    private Spinner spTipoVeiculo;

    /**
     * Integer code of the vehicle type to send; 0 until loadSpinnerTipoVeiculo runs with at least
     * one type.
     */
    private int tipoVeiculoSelecionado;

    private List<TipoVeiculo> tiposVeiculos;

    /**
     * Vehicle types keyed by their integer code; used only to restore the edited order's type.
     */
    private SparseArray<TipoVeiculo> tiposVeiculosMap;

    private TextView tvCelularClienteDesc;

    private TextView tvCodigoCliente;

    private TextView tvCodigoClienteDesc;

    private TextView tvCorVeiculoDesc;

    private TextView tvDataPedido;

    private TextView tvNumeroPedido;

    private TextView tvQuilometragemDesc;

    private TextView tvTelefoneClienteDesc;

    private View vwLayoutPopupCliente;

    /**
     * Empty string means no brand chosen: the "Selecione" entry has an empty code, validation
     * flags the spinner on empty (outside SISDIA), and the brand listener resets the models
     * instead of requesting them.
     */
    private String codigoMarcaSelecionada = "";

    /**
     * One instance reused by every client search; buscarClientes overwrites its start and size on
     * each call.
     */
    private IntervaloResultado intervaloResultado = new IntervaloResultado();

    /**
     * Model code to send; empty means the "Selecione" entry, which validation treats as missing
     * outside SISDIA.
     */
    private String codigoModeloSelecionado = "";

    /**
     * Must run before any method that touches a widget: it binds every view field used later.
     * Under the APOLLO DMS the free-text colour, brand and model are hidden and made unfocusable,
     * and the brand and model spinners take their place, with models disabled until
     * BUSCAR_MODELOS_MARCA succeeds. Any other DMS hides phones, mileage and both spinners. The
     * next-focus target after the price is set to the first field still visible.
     */
    private void setupView() {
        setContentView(R.layout.avaliacao_seminovo_pedido_activity);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Pedido de Avaliação");
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

        tvNumeroPedido = (TextView) findViewById(R.id.tv_avaliacao_pedido_numero);
        etNomeCliente = (EditText) findViewById(R.id.et_avaliacao_pedido_cliente_nome);
        btNomeCliente = (Button) findViewById(R.id.bt_avaliacao_pedido_cliente_nome);
        tvTelefoneClienteDesc = (TextView) findViewById(R.id.tv_avaliacao_pedido_cliente_telefone_descricao);
        tvCelularClienteDesc = (TextView) findViewById(R.id.tv_avaliacao_pedido_cliente_celular_descricao);
        etTelefoneCliente = (EditText) findViewById(R.id.et_avaliacao_pedido_cliente_telefone);
        etCelularCliente = (EditText) findViewById(R.id.et_avaliacao_pedido_cliente_celular);
        tvCodigoClienteDesc = (TextView) findViewById(R.id.tv_avaliacao_pedido_cliente_codigo_desc);
        tvCodigoCliente = (TextView) findViewById(R.id.tv_avaliacao_pedido_cliente_codigo);
        etMarcaVeiculo = (EditText) findViewById(R.id.et_avaliacao_pedido_veiculo_marca);
        etModeloVeiculo = (EditText) findViewById(R.id.et_avaliacao_pedido_veiculo_modelo);
        etPlacaVeiculo = (EditText) findViewById(R.id.et_avaliacao_pedido_veiculo_placa);
        etRenavamVeiculo = (EditText) findViewById(R.id.et_avaliacao_pedido_veiculo_renavam);
        etAnoFab = (EditText) findViewById(R.id.et_avaliacao_pedido_veiculo_ano_fab);
        etAnoMod = (EditText) findViewById(R.id.et_avaliacao_pedido_veiculo_ano_mod);
        etPrecoCliente = (EditText) findViewById(R.id.et_avaliacao_pedido_cliente_preco);
        tvCorVeiculoDesc = (TextView) findViewById(R.id.et_avaliacao_pedido_veiculo_cor_desc);
        etCorVeiculo = (EditText) findViewById(R.id.et_avaliacao_pedido_veiculo_cor);
        tvQuilometragemDesc = (TextView) findViewById(R.id.et_avaliacao_pedido_veiculo_quilometragem_desc);
        etQuilometragem = (EditText) findViewById(R.id.et_avaliacao_pedido_veiculo_quilometragem);
        spTipoVeiculo = (Spinner) findViewById(R.id.sp_avaliacao_pedido_veiculo_tipo);
        spCombustivel = (Spinner) findViewById(R.id.sp_avaliacao_pedido_veiculo_combustivel);
        spMarca = (Spinner) findViewById(R.id.sp_avaliacao_pedido_veiculo_marca);
        spModelo = (Spinner) findViewById(R.id.sp_avaliacao_pedido_veiculo_modelo);
        tvDataPedido = (TextView) findViewById(R.id.tv_avaliacao_pedido_data);

        // These watchers reformat input as it is typed; getPedidoAvaliacao strips the currency
        // formatting again before parsing, and buscarClientes strips non-digits from the phone.
        etPrecoCliente.addTextChangedListener(new CurrencyTextWatcher(etPrecoCliente));
        etTelefoneCliente.addTextChangedListener(new PhoneTextWatcher(etTelefoneCliente));
        etCelularCliente.addTextChangedListener(new PhoneTextWatcher(etCelularCliente));

        // The client code is hidden; only the popup's item click writes it, and getPedidoAvaliacao
        // parses it under APOLLO, reading empty as 0.
        btNomeCliente.setVisibility(View.GONE);
        tvCodigoClienteDesc.setVisibility(View.GONE);
        tvCodigoCliente.setVisibility(View.GONE);

        if (PreferenceHelper.getDevDms(this).equals(Set.DMS_APOLLO.key())) {
            tvCorVeiculoDesc.setVisibility(View.GONE);
            etCorVeiculo.setVisibility(View.GONE);
            etCorVeiculo.setFocusable(false);
            etMarcaVeiculo.setVisibility(View.GONE);
            etMarcaVeiculo.setFocusable(false);
            etModeloVeiculo.setVisibility(View.GONE);
            etModeloVeiculo.setFocusable(false);
            spMarca.setVisibility(View.VISIBLE);
            spModelo.setVisibility(View.VISIBLE);
            spModelo.setEnabled(false);
            etPrecoCliente.setNextFocusDownId(R.id.et_avaliacao_pedido_veiculo_quilometragem);
        }
        else {
            tvTelefoneClienteDesc.setVisibility(View.GONE);
            tvCelularClienteDesc.setVisibility(View.GONE);
            etTelefoneCliente.setVisibility(View.GONE);
            etCelularCliente.setVisibility(View.GONE);
            tvQuilometragemDesc.setVisibility(View.GONE);
            etQuilometragem.setVisibility(View.GONE);
            spMarca.setVisibility(View.GONE);
            spModelo.setVisibility(View.GONE);
            etPrecoCliente.setNextFocusDownId(R.id.et_avaliacao_pedido_veiculo_cor);
        }
    }

    /**
     * Sends the selected brand code; the reply arrives in the BUSCAR_MODELOS_MARCA branch of
     * onTaskFinished, which rebuilds and enables the model spinner. The brand listener calls this
     * only for a non-empty code.
     */
    private void buscarModelos() {
        BuscarModelosMarcaChamada buscarModelosMarcaChamada = new BuscarModelosMarcaChamada();
        buscarModelosMarcaChamada.setCodigoMarca(codigoMarcaSelecionada);

        try {
            buscarModelosMarcaTask = new PostTask(pedidoAvaliacaoActivity, listener, buscarModelosMarcaChamada.toJsonObject().toString(), Operation.BUSCAR_MODELOS_MARCA, MSG_BUSCAR_MODELOS_MARCA);
            buscarModelosMarcaTask.execute();
        }
        catch (JSONException ex) {
            ErrorHandler.handle(fragManager, ex);
        }
    }

    /**
     * Copies the edited order into the widgets and seeds the brand and model codes from it, so
     * they are set even before the spinners load.
     */
    private void setDadosEditar() {
        tvNumeroPedido.setText(avaliacao.getCodigoAvaliacaoSeminovo());
        tvDataPedido.setText(avaliacao.getDataPedido());
        tvCodigoCliente.setText(String.valueOf(avaliacao.getCodigoCliente()));
        etNomeCliente.setText(avaliacao.getNomeCliente());

        // DDD and number are trimmed and joined before formatting, e.g. DDD "11" and number
        // "987654321" become "11987654321" for TextFormatter.formatPhoneNumber.
        etTelefoneCliente.setText(TextFormatter.formatPhoneNumber(avaliacao.getDddTelefone().trim() + avaliacao.getTelefone().trim()));
        etCelularCliente.setText(TextFormatter.formatPhoneNumber(avaliacao.getDddCelular().trim() + avaliacao.getCelular().trim()));

        etMarcaVeiculo.setText(avaliacao.getDescricaoMarca());
        codigoMarcaSelecionada = avaliacao.getCodigoMarca();
        etModeloVeiculo.setText(avaliacao.getDescricaoModelo());
        codigoModeloSelecionado = avaliacao.getCodigoModelo();

        etPlacaVeiculo.setText(avaliacao.getPlaca());
        etRenavamVeiculo.setText(String.valueOf(avaliacao.getRenavam()));
        etAnoFab.setText(Integer.toString(avaliacao.getAnoFabricacao()));
        etAnoMod.setText(Integer.toString(avaliacao.getAnoModelo()));
        etPrecoCliente.setText(avaliacao.getValorBaseCliente().toString());
        etCorVeiculo.setText(avaliacao.getCorExterna());
        // Mileage is filled only under APOLLO, the only mode in which setupView leaves its field
        // visible.
        if (PreferenceHelper.getDevDms(this).equals(Set.DMS_APOLLO.key())) {
            etQuilometragem.setText(String.valueOf(avaliacao.getQuilometragem()));
        }
    }

    /**
     * Posts the branch (filial) as JSON; the reply carries the required attribute names, vehicle
     * types, fuels and brands, which onTaskFinished loads. onCreate calls this, and so does
     * validarCamposPedido while camposObrigatorios is still null.
     */
    private void carregaCamposPedidoAvaliacao() {
        try {
            carregarCamposTask = new PostTask(pedidoAvaliacaoActivity, listener, RENVITROMobile.getFilial().toJsonObject().toString(), Operation.CARREGAR_CAMPOS_PEDIDO_AVALIACAO, CARREGAR_CAMPOS_PEDIDO_AVALIACAO_MSG);
            carregarCamposTask.execute();
        }
        catch (JSONException ex) {
            ErrorHandler.handle(fragManager, ex);
        }
    }

    /**
     * Parses the types and drops the one marked as document, then binds the spinner and restores
     * the edited order's type. Callers pass optJSONArray output straight in.
     */
    public void loadSpinnerTipoVeiculo(JSONArray jsonArray) throws JSONException {
        adapterTipoVeiculo = new ArrayAdapter<TipoVeiculo>(this, android.R.layout.simple_spinner_item);
        tiposVeiculos = new ArrayList<TipoVeiculo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TipoVeiculo tipoVeiculo = new TipoVeiculo(jsonArray.getJSONObject(i));
            tiposVeiculos.add(tipoVeiculo);
        }

        // The test upper-cases the first eight characters of descriptions longer than eight:
        // "Documentação" becomes "DOCUMENTAÇÃO", starts with "DOCUMENT" and is picked, while a
        // description of exactly "Documento" also matches. If several match, only the last is
        // kept, so at most one entry is removed.
        TipoVeiculo tipoVeiculoDoc = new TipoVeiculo();
        for (TipoVeiculo tipoVeiculo : tiposVeiculos) {
            if ((tipoVeiculo.getDescricaoTipoVeiculo().length() > 8) && (tipoVeiculo.getDescricaoTipoVeiculo().toUpperCase(Locale.US).substring(0, 8).equals("DOCUMENT"))) {
                tipoVeiculoDoc = tipoVeiculo;
            }
        }

        tiposVeiculos.remove(tipoVeiculoDoc);
        adapterTipoVeiculo.addAll(tiposVeiculos);
        adapterTipoVeiculo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Defaulting to the first type means a save without touching the spinner still sends a
        // listed code; an empty list leaves the previous value.
        if (tiposVeiculos.size() > 0) {
            this.tipoVeiculoSelecionado = tiposVeiculos.get(0).getCodigoTipoVeiculo();
        }
        spTipoVeiculo.setAdapter(adapterTipoVeiculo);
        spTipoVeiculo.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TipoVeiculo tipoVeiculoSelecionado = tiposVeiculos.get(position);
                PedidoAvaliacaoActivity.this.tipoVeiculoSelecionado = tipoVeiculoSelecionado.getCodigoTipoVeiculo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        tiposVeiculosMap = new SparseArray<TipoVeiculo>();
        for (TipoVeiculo tipo : tiposVeiculos) {
            tiposVeiculosMap.put(tipo.getCodigoTipoVeiculo(), tipo);
        }

        // Selection is restored only for a non-zero code that is among the loaded types; otherwise
        // the spinner stays on the first entry.
        if ((avaliacao != null) && (avaliacao.getCodigoTipoVeiculo() != 0) && (tiposVeiculosMap.get(avaliacao.getCodigoTipoVeiculo()) != null)) {
            spTipoVeiculo.setSelection(adapterTipoVeiculo.getPosition(tiposVeiculosMap.get(avaliacao.getCodigoTipoVeiculo())));
        }
    }

    /**
     * Same flow as the vehicle types without any filtering: parse, bind, default to the first
     * fuel, then restore the edited order's fuel when its code is non-empty and known.
     */
    public void loadSpinnerCombustivel(JSONArray jsonArray) throws Exception {
        adapterCombustivel = new ArrayAdapter<Combustivel>(this, android.R.layout.simple_spinner_item);
        combustiveis = new ArrayList<Combustivel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Combustivel combustivel = new Combustivel(jsonArray.getJSONObject(i));
            combustiveis.add(combustivel);
        }

        adapterCombustivel.addAll(combustiveis);
        adapterCombustivel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (combustiveis.size() > 0) {
            this.combustivelSelecionado = combustiveis.get(0).getCodigoCombustivel();
        }
        spCombustivel.setAdapter(adapterCombustivel);
        spCombustivel.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Combustivel combustivel = null;
                try {
                    combustivel = combustiveis.get(position);
                }
                catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                PedidoAvaliacaoActivity.this.combustivelSelecionado = combustivel.getCodigoCombustivel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        combustiveisMap = new HashMap<String, Combustivel>();
        for (Combustivel combustivel : combustiveis) {
            combustiveisMap.put(combustivel.getCodigoCombustivel(), combustivel);
        }

        if ((avaliacao != null) && !avaliacao.getCodigoCombustivel().equals("") && (combustiveisMap.get(avaliacao.getCodigoCombustivel()) != null)) {
            spCombustivel.setSelection(adapterCombustivel.getPosition(combustiveisMap.get(avaliacao.getCodigoCombustivel())));
        }
    }

    /**
     * Builds the brand list with a leading "Selecione" entry. marcasLista lags one step behind the
     * loop and takes the last item after it, so both lists end up parallel. With two brands A and
     * B: marcas grows [Sel,A] then [Sel,A,B], marcasLista gets Sel at i=0, A at i=1, and B after
     * the loop, giving [Sel,A,B]. With an empty array both hold only "Selecione".
     */
    public void loadSpinnerMarcas(JSONArray jsonArray) throws Exception {
        marcasLista = new ArrayList<String>();
        int i;
        marcas = new ArrayList<Marca>();
        marcas.add(new Marca("", "Selecione"));
        for (i = 0; i < jsonArray.length(); i++) {
            marcas.add(new Marca(jsonArray.getJSONObject(i)));
            marcasLista.add(marcas.get(i).getDescricao());
        }
        marcasLista.add(marcas.get(i).getDescricao());

        adapterMarca = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, marcasLista);
        adapterMarca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // marcas always holds at least "Selecione", so this always starts the selected brand at
        // the empty code.
        if ( marcas.size() > 0 ){
            this.codigoMarcaSelecionada = marcas.get(0).getCodigo();    
        }
        spMarca.setAdapter(adapterMarca);
        spMarca.setOnItemSelectedListener(new OnItemSelectedListener() {

            // Android also reports the initial or restored selection here. When the edit loop
            // below selects the order's brand, its models are therefore requested. Picking
            // "Selecione" instead resets the model spinner to a single "Selecione" entry.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Marca marca = null;
                try {
                    marca = marcas.get(position);
                }
                catch (Exception ex1) {
                    ex1.printStackTrace();
                }

                codigoMarcaSelecionada = marca.getCodigo();
                if ( codigoMarcaSelecionada.equals("") ){
                    // loadSpinnerModelos reads the modelos and modelosLista fields rather than
                    // only its argument, so both are rebuilt here before the call.
                    modelosLista = new ArrayList<String>();
                    modelos = new ArrayList<ModeloVeiculo>();
                    modelosLista.add("Selecione");
                    try {
                        modelos.add(new ModeloVeiculo("", "Selecione"));
                        loadSpinnerModelos(modelos);
                    }
                    catch (JSONException ex) {
                        ErrorHandler.handle(fragManager, ex);
                    }
                    catch (Exception ex) {
                        ErrorHandler.handle(fragManager, ex);
                    }
                }
                else
                    buscarModelos();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The index counts positions in marcas, which match adapter positions because marcasLista
        // is parallel, so setSelection lands on the edited order's brand.
        marcasMap = new HashMap<String, Marca>();
        int index = 0;
        for (Marca marca: marcas) {
            marcasMap.put(marca.getCodigo(), marca);
            if ((avaliacao != null) && (avaliacao.getCodigoMarca().equals(marca.getCodigo()))){
                spMarca.setSelection(index);
            }
            index++;
        }
    }

    /**
     * Binds modelosLista, which callers rebuild in step with modelos and pass as the argument,
     * then resets the selected model to the first entry's code. That code is empty for
     * "Selecione", so a model must be chosen again after each reload.
     */
    public void loadSpinnerModelos(List<ModeloVeiculo> modeloVeiculos) throws Exception {
        adapterModelo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modelosLista);
        adapterModelo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if ( marcas.size() > 0 ){
            this.codigoModeloSelecionado = modelos.get(0).getCodigoModeloVeiculo();    
        }
        spModelo.setAdapter(adapterModelo);
        spModelo.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModeloVeiculo modelo = null;
                try {
                    modelo = modelos.get(position);
                }
                catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                codigoModeloSelecionado = modelo.getCodigoModeloVeiculo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // Restores the edited order's model by position; each reload of models, for example after
        // the brand changes, runs this again.
        modelosMap = new HashMap<String, ModeloVeiculo>();
        int index = 0;
        for (ModeloVeiculo modeloVeiculo : modelos) {
            modelosMap.put(modeloVeiculo.getCodigoModeloVeiculo(), modeloVeiculo);
            if ((avaliacao != null) && (avaliacao.getCodigoModelo().equals(modeloVeiculo.getCodigoModeloVeiculo()))){
                spModelo.setSelection(index);
            }
            index++;
        }
    }

    /*** CLIENTE ***/

    private void buildPopupCliente() {        
        // LayoutInflater.inflate with a non-null root attaches the inflated layout to ll and
        // returns ll, so vwLayoutPopupCliente is ll itself and the activity-level findViewById
        // calls below find the search fields. The popup is then shown centered and focusable so
        // its fields can take keyboard input. setPopupCliente looks up views inside
        // vwLayoutPopupCliente, so it needs this to have run first.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_avaliacao_pedido_buscar_cliente_popup);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vwLayoutPopupCliente = li.inflate(R.layout.avaliacao_seminovo_pedido_popup_clientes, ll);
        etBuscarClientesNome = (EditText) findViewById(R.id.et_avaliacao_pedido_buscar_nome);
        etBuscarClientesTelefone = (EditText) findViewById(R.id.et_avaliacao_pedido_buscar_telefone);
        popupClientes = new PopupWindow(this);
        popupClientes.setContentView(vwLayoutPopupCliente);
        popupClientes.setFocusable(true);
        popupClientes.setBackgroundDrawable(new BitmapDrawable());
        popupClientes.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        
        popupClientes.showAtLocation(vwLayoutPopupCliente, Gravity.CENTER, 0, 0);
    }

    /**
     * Sets up a fresh client list and adapter, wires both search fields to run buscarClientes from
     * the keyboard's search action, and turns a row click into the chosen client.
     */
    private void setPopupCliente() {
        clientes = new ArrayList<Cliente>();
        clienteAdapter = new ItensClienteAdapter(pedidoAvaliacaoActivity, clientes);

        etBuscarClientesNome = (EditText) vwLayoutPopupCliente.findViewById(R.id.et_avaliacao_pedido_buscar_nome);
        etBuscarClientesTelefone = (EditText) vwLayoutPopupCliente.findViewById(R.id.et_avaliacao_pedido_buscar_telefone);
        etBuscarClientesNome.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etBuscarClientesTelefone.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etBuscarClientesTelefone.addTextChangedListener(new PhoneTextWatcher(etBuscarClientesTelefone));
        // One listener serves both fields: the search action hides the keyboard and runs the
        // search, and any other action returns false so the default handling still applies.
        OnEditorActionListener o = new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    buscarClientes();
                    return true;
                }
                return false;
            }

        };

        etBuscarClientesNome.setOnEditorActionListener(o);
        etBuscarClientesTelefone.setOnEditorActionListener(o);
        lvBuscarClientesLista = (ListView) vwLayoutPopupCliente.findViewById(R.id.lv_avaliacao_pedido_buscar_lista);
        lvBuscarClientesLista.setAdapter(clienteAdapter);
        lvBuscarClientesLista.setOnItemClickListener(new OnItemClickListener() {

            // Shows the chosen client's name on the button and writes the code into
            // tvCodigoCliente, which getPedidoAvaliacao parses under APOLLO, then closes the
            // popup.
            @SuppressWarnings("boxing")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PedidoAvaliacaoActivity.this.clienteSelecionado = (Cliente) lvBuscarClientesLista.getItemAtPosition(position);
                btNomeCliente.setText(clienteSelecionado.getNomeCliente());

                tvCodigoCliente.setText(String.valueOf(clienteSelecionado.getCodigoCliente()));

                popupClientes.dismiss();
            }

        });
    }

    /**
     * Digits only are kept from the phone. A 10- or 11-digit value is split into a 2-digit DDD and
     * the rest: "(11) 98765-4321" becomes "11987654321", DDD "11" and number "987654321".
     */
    private void buscarClientes() {
        String nomeBuscar = etBuscarClientesNome.getText().toString();
        String telefoneBuscar = etBuscarClientesTelefone.getText().toString().replaceAll("\\D", "");

        BuscarClientesChamada chamada = new BuscarClientesChamada();

        if (validateTelefone(telefoneBuscar)) {
            chamada.setDddTelefone(telefoneBuscar.substring(0, 2));
            chamada.setTelefone(telefoneBuscar.substring(2, telefoneBuscar.length()));
        }

        // The request is posted only when a name was typed; a phone alone builds the call but
        // sends nothing. Results are limited to 100 rows starting at 1.
        if (nomeBuscar.length() > 0) {
            intervaloResultado.setInicio("1");
            intervaloResultado.setQuantidade("100");
            chamada.setIntervaloResultado(intervaloResultado);
            chamada.setFilial(RENVITROMobile.getFilial());
            chamada.setNomeCliente(nomeBuscar);
            try {
                buscarClientesTask = new PostTask(pedidoAvaliacaoActivity, listener, chamada.toJsonObject().toString(), Operation.BUSCAR_CLIENTES, BUSCAR_CLIENTES_MSG);
                buscarClientesTask.execute();
            }
            catch (JSONException ex) {
                ErrorHandler.handle(fragManager, ex);
            }
        }
    }

    /**
     * Accepts 10 or 11 digits after stripping non-digits, that is, a 2-digit DDD plus an 8- or
     * 9-digit number.
     */
    private boolean validateTelefone(String phone) {
        phone = phone.trim().replaceAll("\\D", "");
        return ((phone.length() == 11) || (phone.length() == 10)) ? true : false;
    }

    /*** END CLIENTE ***/

    /*** ACTION BAR ***/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The notifications item is kept so NotificacaoController can mark it read or add to it
        // later, including after a successful save.
        getMenuInflater().inflate(R.menu.action_bar_avaliacao_seminovo_pedido_activity, menu);
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item falls through to return true; only unknown ids reach the superclass.
        switch (item.getItemId()) {
            case R.id.ajuda_actbar: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Ajuda");
                builder.setMessage("Selecione uma avaliação na lista abaixo para ser realizada ou continuada.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
            }

            case R.id.configuracoes_actbar:
                ActionBarManager.config(((BravosMobileApp) getApplication()).getConfigClass(), this, false);
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;

            case R.id.limpar_item_actbar:
                limparCampos();
                break;

            case R.id.sair_actbar:
                ActionBarManager.exit(((BravosMobileApp) getApplication()).getLoginClass(), this);
                break;
                
            // Marking notifications read needs menuItem, which is set only once
            // onCreateOptionsMenu has run.
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                }
                catch (JSONException ex) {
                    ErrorHandler.handle(fragManager, ex);
                }
                break;

            // The save runs only after validarCamposPedido passes; that check also returns false
            // and requests the field list again while it has not arrived.
            case R.id.salvar_item_actbar: {
                if (!validarCamposPedido()) {
                    break;
                }

                try {
                    ManterPedidoAvaliacaoChamada chamada = new ManterPedidoAvaliacaoChamada();
                    PedidoAvaliacao pedido = getPedidoAvaliacao();

                    chamada.setFilial(RENVITROMobile.getFilial());
                    // An empty order number parses to 0 in getPedidoAvaliacao, so a new order is
                    // sent with mode "I" and one with a number with mode "A".
                    if (pedido.getCodigoPedidoAvaliacao() == 0) {
                        chamada.setModo("I");
                    }
                    else {
                        chamada.setModo("A");
                    }
                    chamada.setPedidoAvaliacao(pedido);
                    chamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());

                    try {
                        manterPedidoTask = new PostTask(pedidoAvaliacaoActivity, listener, chamada.toJsonString(), Operation.MANTER_PEDIDO_AVALIACAO, MANTER_PEDIDO_AVALIACAO_MSG);
                        manterPedidoTask.execute();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                catch (IllegalArgumentException ex) {
                    ErrorHandler.handle(fragManager, ex);
                }
                break;
            }
            case android.R.id.home:
                onBackPressed();
                break;
                
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the order from the widgets and the selected codes. Empty numeric fields become 0, and
     * a non-numeric one throws NumberFormatException. Under APOLLO it sends the client code,
     * phones, mileage and the brand and model codes, with an empty colour. Other DMS settings send
     * the free-text colour, with zero and empty values for those fields.
     */
    public PedidoAvaliacao getPedidoAvaliacao() throws IllegalArgumentException {
        PedidoAvaliacao pedidoAvaliacao = new PedidoAvaliacao();

        // The order number is trimmed only for the emptiness test; an empty value becomes "0",
        // which selects insert mode in the caller.
        pedidoAvaliacao.setCodigoPedidoAvaliacao(Integer.parseInt(tvNumeroPedido.getText().toString().trim().equals("")? "0" : tvNumeroPedido.getText().toString()));
        if (PreferenceHelper.getDevDms(this).equals(Set.DMS_APOLLO.key())) {
            pedidoAvaliacao.setCodigoCliente(Integer.parseInt(tvCodigoCliente.getText().toString().equals("")? "0" : tvCodigoCliente.getText().toString()));
            pedidoAvaliacao.setTelefone(etTelefoneCliente.getText().toString());
            pedidoAvaliacao.setCelular(etCelularCliente.getText().toString());
            pedidoAvaliacao.setQuilometragem(Integer.parseInt(etQuilometragem.getText().toString().equals("")? "0" : etQuilometragem.getText().toString()));
            pedidoAvaliacao.setCorVeiculo("");
            pedidoAvaliacao.setCodigoMarcaVeiculo(this.codigoMarcaSelecionada);
            pedidoAvaliacao.setCodigoModeloVeiculo(this.codigoModeloSelecionado);
        }
        else {
            pedidoAvaliacao.setCodigoCliente(0);
            pedidoAvaliacao.setQuilometragem(0);
            pedidoAvaliacao.setTelefone("");
            pedidoAvaliacao.setCelular("");
            pedidoAvaliacao.setCorVeiculo(etCorVeiculo.getText().toString());
            pedidoAvaliacao.setCodigoMarcaVeiculo("");
            pedidoAvaliacao.setCodigoModeloVeiculo("");
        }

        pedidoAvaliacao.setNomeCliente(etNomeCliente.getText().toString());

        pedidoAvaliacao.setMarcaVeiculo(etMarcaVeiculo.getText().toString());
        pedidoAvaliacao.setModeloVeiculo(etModeloVeiculo.getText().toString());
        pedidoAvaliacao.setCodigoTipoVeiculo(this.tipoVeiculoSelecionado);
        pedidoAvaliacao.setCodigoCombustivel(this.combustivelSelecionado);

        pedidoAvaliacao.setPlaca(etPlacaVeiculo.getText().toString());
        pedidoAvaliacao.setRenavam(Long.parseLong(etRenavamVeiculo.getText().toString().trim()
                                                                  .equals("")? "0" : etRenavamVeiculo.getText()
                                                                                                     .toString()
                                                                                                     .trim()));

        pedidoAvaliacao.setAnoFabricacao(Integer.parseInt(etAnoFab.getText().toString().trim()
                                                                  .equals("")? "0" : etAnoFab.getText().toString().trim()));
        pedidoAvaliacao.setAnoModelo(Integer.parseInt(etAnoMod.getText()
                                                              .toString()
                                                              .trim()
                                                              .equals("")? "0" : etAnoMod.getText().toString().trim()));

        // Currency formatting is undone before parsing: "R$ 1.234,56" loses "R$" and the thousands
        // dot, the decimal comma becomes a dot, and after trimming "1234.56" parses to 1234.56.
        // Empty text becomes 0.
        String precoClienteString = etPrecoCliente.getText().toString();
        precoClienteString = precoClienteString.replace("R$", "").replace(".", "").replace(",", ".").trim();
        pedidoAvaliacao.setPrecoCliente(Double.parseDouble(precoClienteString.equals("")? "0" : precoClienteString));

        return pedidoAvaliacao;
    }

    /**
     * Highlights each failing field with a red border and shows one dialog describing all
     * failures. Missing fields set erroCampos, while a year that is present but out of range sets
     * its own flag. Returns true only when no flag is set.
     */
    public boolean validarCamposPedido() {
        String stringValidacao = "";

        // Every highlight from an earlier attempt is cleared first, so only the failures of this
        // pass stay marked.
        etNomeCliente.setBackgroundResource(0);
        btNomeCliente.setBackgroundResource(R.drawable.shape_rounded_nobackground_button);
        etMarcaVeiculo.setBackgroundResource(0);
        etModeloVeiculo.setBackgroundResource(0);
        etPlacaVeiculo.setBackgroundResource(0);
        etRenavamVeiculo.setBackgroundResource(0);
        etAnoMod.setBackgroundResource(0);
        etAnoFab.setBackgroundResource(0);
        etPrecoCliente.setBackgroundResource(0);
        etCorVeiculo.setBackgroundResource(0);
        etQuilometragem.setBackgroundResource(0);
        etTelefoneCliente.setBackgroundResource(0);
        spMarca.setBackgroundResource(0);
        spModelo.setBackgroundResource(0);

        boolean erroCampos = false;
        boolean erroAnoModelo = false;
        boolean erroAnoFab = false;

        String nomeCliente = etNomeCliente.getText().toString();
        if (nomeCliente.equals("")) {
            etNomeCliente.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            erroCampos = true;
        }
        // Under APOLLO one of phone or mobile is enough; when both are empty only the phone field
        // is highlighted.
        if (PreferenceHelper.getDevDms(this).equals(Set.DMS_APOLLO.key())) {
            if (etTelefoneCliente.getText().toString().isEmpty() && etCelularCliente.getText().toString().isEmpty()) {
                etTelefoneCliente.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                erroCampos = true;
            }
        }

        // camposObrigatorios is filled only once the CARREGAR_CAMPOS_PEDIDO_AVALIACAO reply has
        // been handled; until then the fields are requested again and nothing is saved. The names
        // are matched exactly against the constants at the top of the class.
        if (this.camposObrigatorios == null) {
            carregaCamposPedidoAvaliacao();
            return false;
        }
        // Under SISDIA brand and model come from the free-text fields; under any other setting
        // they come from the selected spinner codes, where empty means "Selecione".
        if (this.camposObrigatorios.contains(MARCA_VEICULO)) {
            if (PreferenceHelper.getDevDms(this).equals(Set.DMS_SISDIA.key())) {
                if (etMarcaVeiculo.getText().toString().equals("")) {
                    etMarcaVeiculo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                    erroCampos = true;
                }
            }
            else {
                if (codigoMarcaSelecionada.equals("")) {
                    spMarca.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                    erroCampos = true;
                }
            }
        }
        if (this.camposObrigatorios.contains(MODELO_VEICULO)) {
            if (PreferenceHelper.getDevDms(this).equals(Set.DMS_SISDIA.key())) {
                if (etModeloVeiculo.getText().toString().equals("")) {
                    etModeloVeiculo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                    erroCampos = true;
                }
            }
            else {
                if (codigoModeloSelecionado.equals("")) {
                    spModelo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                    erroCampos = true;
                }
            }
        }
        if (this.camposObrigatorios.contains(PLACA_VEICULO)) {
            if (etPlacaVeiculo.getText().toString().equals("")) {
                etPlacaVeiculo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                erroCampos = true;
            }
        }
        if (this.camposObrigatorios.contains(RENAVAM_VEICULO)) {
            if (etRenavamVeiculo.getText().toString().equals("")) {
                etRenavamVeiculo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                erroCampos = true;
            }
        }

        // The year limit is the current year plus one, taken from the device clock.
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String anoAtual = sdf.format(d);

        if (this.camposObrigatorios.contains(ANO_MODELO)) {
            if (!etAnoMod.getText().toString().trim().equals("")) {
                // A year fails when it is more than one past the current year or has fewer than
                // four characters. With current year Y, Y+1 passes, Y+2 fails and "99" fails on
                // length.
                if ((Integer.parseInt(etAnoMod.getText().toString()) > Integer.parseInt(anoAtual) + 1) || (etAnoMod.getText().toString().length() < 4)) {
                    etAnoMod.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                    erroAnoModelo = true;
                }
            }

            // An empty year is reported as a missing field rather than an invalid year, so the two
            // flags never both come from the same empty value.
            if (etAnoMod.getText().toString().trim().equals("")) {
                etAnoMod.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                erroCampos = true;
            }
        }
        if (this.camposObrigatorios.contains(ANO_FABRICACAO)) {
            if (!etAnoFab.getText().toString().trim().equals("")) {
                if ((Integer.parseInt(etAnoFab.getText().toString()) > Integer.parseInt(anoAtual) + 1) || (etAnoFab.getText().toString().length() < 4)) {
                    etAnoFab.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                    erroAnoFab = true;
                }
            }

            if (etAnoFab.getText().toString().trim().equals("")) {
                etAnoFab.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                erroCampos = true;
            }
        }
        if (this.camposObrigatorios.contains(PRECO_CLIENTE)) {
            // A price counts as missing when empty, or when it reads "000" after "R$", dots and
            // commas are dropped, e.g. "R$ 0,00" or "R$ 0.00".
            if ((etPrecoCliente.getText()
                               .toString()
                               .replace("R$", "")
                               .replace(".", "")
                               .replace(",", "")
                               .trim()
                               .equals("000"))
                ||

                (etPrecoCliente.getText().toString().trim().equals(""))) {

                etPrecoCliente.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                erroCampos = true;
            }
        }
        // Colour is enforced only under SISDIA, the mode whose colour field setupView keeps
        // visible.
        if (PreferenceHelper.getDevDms(this).equals(Set.DMS_SISDIA.key())) {
            if ((this.camposObrigatorios.contains(COR_VEICULO)) && (etCorVeiculo.getText().toString().equals(""))) {
                etCorVeiculo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                erroCampos = true;
            }
        }

        // Mileage is checked whenever the server lists it, regardless of the DMS setting.
        if (this.camposObrigatorios.contains(QUILOMETRAGEM)) {
            if (etQuilometragem.getText().toString().equals("")) {
                etQuilometragem.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                erroCampos = true;
            }
        }

        // With missing fields the dialog is titled and any year errors are appended, e.g. an empty
        // name plus a bad model year gives "Preencha os campos em destaque antes de enviar! Ano do
        // modelo inválido.". With only year errors the dialog has no title.
        if ((!erroCampos) && (!erroAnoFab) && (!erroAnoModelo)) {
            return true;
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            if (erroCampos) {
                builder.setTitle("Campos obrigatórios!");
                stringValidacao += "";
                stringValidacao += "Preencha os campos em destaque antes de enviar!";
                if (erroAnoFab) {
                    stringValidacao += " Ano de fabricação inválido.";
                }
                if (erroAnoModelo) {
                    stringValidacao += " Ano do modelo inválido.";
                }
            }
            else {
                if (erroAnoFab) {
                    stringValidacao += "";
                    stringValidacao += " ";
                    stringValidacao += "Ano de fabricação inválido.";
                }
                if (erroAnoModelo) {
                    stringValidacao += " Ano do modelo inválido.";
                }
            }

            builder.setMessage(stringValidacao).setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            return false;
        }
    }

    /**
     * Empties the text fields and puts the fuel and type spinners back on their first entry. Both
     * default codes are then set again by their listeners.
     */
    public void limparCampos() {
        etNomeCliente.setText("");
        etTelefoneCliente.setText("");
        etCelularCliente.setText("");
        etMarcaVeiculo.setText("");
        etModeloVeiculo.setText("");
        etPlacaVeiculo.setText("");
        etRenavamVeiculo.setText("");
        etAnoFab.setText("");
        etAnoMod.setText("");
        etPrecoCliente.setText("");
        etCorVeiculo.setText("");
        spCombustivel.setSelection(0);
        spTipoVeiculo.setSelection(0);
        etQuilometragem.setText("");
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the retained task is reattached, views are bound, the order is read,
        // and only then are the fields requested and the edit data shown.
        super.onCreate(savedInstanceState);

        ldmApp = (BravosMobileApp) getApplication();
        fragManager = getFragmentManager();
        pedidoAvaliacaoActivity = this;
        listener = this;
        context = this.getApplicationContext();

        Bundle extras = getIntent().getExtras();
        // A PostTask handed over by getLastNonConfigurationInstance is reattached when it loads
        // fields or saves, so its reply reaches this new instance; other operations are ignored.
        Object tempObj = getLastNonConfigurationInstance();

        if (tempObj instanceof PostTask) {
            PostTask post = (PostTask) tempObj;
            switch (post.getOperation()) {

                case CARREGAR_CAMPOS_PEDIDO_AVALIACAO: {
                    carregarCamposTask = post;
                    carregarCamposTask.attach(pedidoAvaliacaoActivity, listener);
                    break;
                }

                case MANTER_PEDIDO_AVALIACAO: {
                    manterPedidoTask = post;
                    manterPedidoTask.attach(pedidoAvaliacaoActivity, listener);
                    break;

                }

                default:
                    break;
            }
        }

        // setupView must come before setDadosEditar and before any server reply, since both write
        // into the views it binds.
        setupView();

        if (extras != null) {
            avaliacao = extras.getParcelable(EXTRA_PEDIDO_AVALIACAO);
        }
        else {
            // Without extras a blank order is used, so the null checks in the spinner loaders
            // still find an object.
            try {
                avaliacao = new AvaliacaoSeminovo();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The user code sent with each save comes from the stored "efetuarLogin" data. If reading
        // it fails, the fields are not requested here, and the first save attempt requests them
        // through validarCamposPedido.
        try {
            ValidadeOperacao ultimoLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
            respostaLogin = new RespostaLogin(ultimoLogin.getDados());
            carregaCamposPedidoAvaliacao();
        }
        catch (JSONException ex) {
            ErrorHandler.handle(fragManager, ex);
        }
        catch (Exception ex) {
            ErrorHandler.handle(fragManager, ex);
        }

        // Edit mode needs both the extras and a parcel in them.
        if (extras != null && avaliacao != null) {
            setDadosEditar();
        }
        else {
            // Today's date is shown for a new order: the extras carry no parcel, or there are no
            // extras and avaliacao is a blank order.
            SimpleDateFormat sdfData = new SimpleDateFormat("dd/MM/yyyy");
            String dataStr = sdfData.format(Calendar.getInstance().getTime());
            tvDataPedido.setText(dataStr);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation; "Sim" opens the list screen with FLAG_ACTIVITY_CLEAR_TOP
        // and finishes this one, so entered data is dropped.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Voltar para tela de lista de Avaliações");
        builder.setMessage("Tem certeza que deseja voltar para a tela de lista de avaliações?");
        builder.setCancelable(false);
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(pedidoAvaliacaoActivity, AvaliacaoSeminovoListaActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /*** END ACTION BAR ***/

    /*** TASK CALLBACK ***/

    @Override
    public void onTaskFinished(String result, Object object, Operation operation, boolean success) {
        // Both task references are cleared on every reply, whatever operation it belongs to;
        // nothing is done when success is false.
        carregarCamposTask = null;
        manterPedidoTask = null;

        if (success) {
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    Resposta resp = new Resposta(json.getJSONObject("Resposta"));
                    // Any non-zero error code skips the operation branches and reports the first
                    // server message instead.
                    if (resp.getErro() == 0) {

                        switch (operation) {
                            case CARREGAR_CAMPOS_PEDIDO_AVALIACAO: {
                                // The required names are loaded first, so validation can run as
                                // soon as this branch finishes; brands are loaded only under
                                // APOLLO, the mode that shows their spinner.
                                JSONObject jsonResp = new JSONObject(result);
                                definirCamposObrigatorios(jsonResp.getJSONArray("AtributosObrigatorios"));
                                loadSpinnerTipoVeiculo(jsonResp.optJSONArray("TiposVeiculo"));
                                loadSpinnerCombustivel(jsonResp.optJSONArray("Combustiveis"));
                                if (PreferenceHelper.getDevDms(this).equals(Set.DMS_APOLLO.key())) {
                                    loadSpinnerMarcas(jsonResp.optJSONArray("Marcas"));
                                }
                                break;
                            }

                            case MANTER_PEDIDO_AVALIACAO: {
                                // When AlertaResponseUtil reports an alert in the reply, nothing
                                // more happens here. Otherwise a success dialog whose button opens
                                // the list screen is shown, and a notification is stored.
                                if (!AlertaResponseUtil.possuiAlerta(pedidoAvaliacaoActivity, result, null)) {

                                    ManterPedidoAvaliacaoResposta respostaMantePedido = new ManterPedidoAvaliacaoResposta(new JSONObject(result));

                                    DialogHelper.showOkDialog(fragManager, "Sucesso!", "Pedido número " + respostaMantePedido.getCodigoPedidoAvaliacao() +
                                                                                       " salvo com sucesso!", new IntentListener(AvaliacaoSeminovoListaActivity.class, false));
                                    String mensagemNotif = "Atendimento número " + respostaMantePedido.getCodigoPedidoAvaliacao() +
                                                           " salvo com sucesso."; 
                                    NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, mensagemNotif);
                                }
                                break;
                            }
                            // The shared clientes list is refilled in place, so the popup's
                            // adapter shows the new rows after notifyDataSetChanged.
                            case BUSCAR_CLIENTES:
                                try {
                                    BuscarClientesResposta resposta = new BuscarClientesResposta(new JSONObject(result));
                                    if (resposta.getResposta().isOk()) {
                                        clientes.clear();

                                        for (Cliente cliente : resposta.getClientes()) {
                                            clientes.add(cliente);
                                        }
                                        clienteAdapter.notifyDataSetChanged();
                                    }
                                    else {
                                        ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                                    }
                                }
                                catch (JSONException ex1) {
                                    ErrorHandler.handle(fragManager, ex1);
                                }
                                break;
                            // On success the model spinner is enabled, and the parallel lists are
                            // rebuilt with "Selecione" first before loadSpinnerModelos binds them.
                            case BUSCAR_MODELOS_MARCA:
                                try {
                                    BuscarModelosVeiculoResposta respBuscarModelos = new BuscarModelosVeiculoResposta(new JSONObject(result));

                                    if (respBuscarModelos.getResposta().isOk()) {
                                        spModelo.setEnabled(true);
                                        modelosLista = new ArrayList<String>();
                                        modelos = new ArrayList<ModeloVeiculo>();
                                        modelosLista.add("Selecione");
                                        modelos.add(new ModeloVeiculo("", "Selecione"));
                                        for (ModeloVeiculo modelo : respBuscarModelos.getModelos()) {
                                            modelos.add(modelo);
                                            modelosLista.add(modelo.getDescricao());
                                        }
                                        loadSpinnerModelos(modelos);
                                    }
                                    else {
                                        ErrorHandler.handle(fragManager, new ServiceException(respBuscarModelos.getResposta()));
                                    }
                                }
                                catch (JSONException e) {
                                    ErrorHandler.handle(fragManager, e);
                                }
                                break;

                        }
                    }
                    else {
                        // Only the first message of the list is shown, cast to String.
                        ErrorHandler.handle(fragManager, new Exception((String) resp.getMensagens().get(0)));
                    }
                }
                catch (JSONException ex) {
                    ErrorHandler.handle(fragManager, ex);
                }
                catch (Exception ex) {
                    ErrorHandler.handle(fragManager, ex);
                }
            }
            else {
                // A successful task with a null body is reported as no server reply.
                ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
            }
        }
    }

    /**
     * Dialog button handler that opens cls, built with the application context captured in
     * onCreate, and dismisses the dialog.
     */
    private class IntentListener extends BaseOnClickListener {

        private Class<?> cls;

        private boolean manterBusca;

        private IntentListener(Class<?> cls, boolean manterBusca) {
            this.cls = cls;
            this.manterBusca = manterBusca;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent it = new Intent(context, this.cls);
            // The "buscou" flag is forwarded only when requested and present in this activity's
            // intent; the save dialog passes false, so it is not forwarded there.
            if (this.manterBusca && getIntent().hasExtra("buscou")) {
                it.putExtra("buscou", getIntent().getBooleanExtra("buscou", false));
            }

            startActivity(it);
            dialog.dismiss();
        }
    }

    /*** END TASK CALLBACK ***/
    private void definirCamposObrigatorios(JSONArray camposObrigatorios) throws JSONException {
        // Replaces the list on each load, so validation always uses the latest reply; getString
        // throws JSONException for an entry that cannot be read as a string.
        this.camposObrigatorios = new ArrayList<String>();
        for (int i = 0; i < camposObrigatorios.length(); i++) {
            this.camposObrigatorios.add(camposObrigatorios.getString(i));
        }
    }

}
