package br.renvitro.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.model.general.StatusUsuario;
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros;

import com.google.android.youtube.player.YouTubeBaseActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import linx.lib.model.Prisma;
import linx.lib.model.RespostaServico;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.checkin.BuscarPacotesResposta;
import linx.lib.model.checkin.BuscarPrismasResposta;
import linx.lib.model.checkin.CarregarCheckinResposta;
import linx.lib.model.checkin.CarregarRegrasItensCheckinResposta;
import linx.lib.model.checkin.Categoria;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.GeraOSResposta;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.ItemRegraCheckinItem;
import linx.lib.model.checkin.ManterCheckinResposta;
import linx.lib.model.checkin.ManterDadosVeiculoResposta;
import linx.lib.model.checkin.NivelCombustivel;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.PdfCheckin;
import linx.lib.model.checkin.PdfCheckinResposta;
import linx.lib.model.checkin.PdfOSResposta;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.NetworkHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check-in screen that handles every server response in onTaskFinished and keeps the check-in,
 * checklist, requests, packages and prisms in its fields.
 */
public class CheckinActivity extends YouTubeBaseActivity implements OnPostTaskListener, ChecklistFragment.ChecklistListener, SolicitacoesFragment.SolicitacoesListener, ChecklistFragment.EvidenciasListener, ClienteFragment.ClienteListener, ResumoFragment.ResumoListener, ManutencaoSolicitacaoActivity.ManutencaoListener {
    private String proprietario;
    private String veiculo;
    private String placaVeiculo;
    /**
     * Static, so this value outlives the activity instance and is shared with any code that reads
     * it. It is set from the MANTER_CHECKIN and CARREGAR_CHECKIN responses.
     */
    public static String codigoAgendaManter;
    private String chassiVeiculo;
    private String chassiAntigo;
    private CheckBox cbPopupImprimir;
    private List<ItemChecklistCategoria> itensChecklistCategorias;
    /**
     * Static list that is replaced on a new check-in and on every check-in load. Deleted requests
     * are removed from it and kept in solicitacoesExcluidas.
     */
    public static List<Solicitacao> solicitacoes;
    private List<Solicitacao> solicitacoesExcluidas;
    private List<ItemRegraCheckin> itensRegraCheckin;
    private List<Categoria> categorias;
    private List<Pacote> pacotes;
    private List<Evidencia> evidencias;
    private List<Evidencia> evidenciasChecklist;
    private List<TipoVeiculo> tiposVeiculos;
    /**
     * Zero until the first MANTER_CHECKIN response assigns the server code. The MANTER_CHECKIN
     * handler uses zero to tell a first save from a later one.
     */
    private int codigoCheckin;
    private int codigoTipoVeiculo;
    private int nroOs;
    private boolean popupImprimirCheckout;
    private boolean gerarOS;
    private VeiculoCheckin veiculoCliente;
    private URL url;
    private OutputStream os;
    private InputStream is;
    private File file;
    private File fileReprint;
    private OutputStream osReprint;
    private GeraNotaEntradaVeiculoParametros geraNotaEntradaVeiculoParametros;
    private Date dataVenda;
    private Date dataVendaAntiga;
    private List<Prisma> prismas;
    private ItensPrismaAdapter prismasAdapter;
    private Integer numeroPrisma;
    private String corPrisma;
    private TextView tvTotalSolicitacoes;
    private Double totalSolicitacoes;
    private FragmentManager fragManager;
    private Fragment fragmentChecklist;
    private Context context;
    private Dialog enviaDialog;
    private int impressoesPendentes = 0;
    private boolean checkinNovo;
    private NivelCombustivel nivelCombustivel;
    private String observacao;
    private Integer quilometragem;
    private Double valorVeiculo = 0.0;
    private PdfCheckin pdf;
    private boolean popupImprimir;
    private boolean popupSolicitacao;
    private boolean popupFoto;
    private boolean popupEmail;
    private List<String> listaEmails;
    private RespostaLogin respostaLogin;
    private boolean isCheckout;
    private Agenda agenda;
    private Checkin checkin;
    private Consultor consultor;
    /**
     * Maps each checklist item code to the integer observations read from the loaded check-in.
     */
    private Map<Integer, List> solicitacoesExistentes;
    private Cliente cliente;
    private Activity checkinActivity;
    /**
     * True only until the first MANTER_CHECKIN response is handled.
     */
    private boolean inicioCheckin = true;

    // Handles the server response of each operation and updates the check-in state and screen.
    @Override
    public void onTaskFinished(String result, Object object, Service.Operation operation, boolean success) {
        // Responses are handled only when success is true and a result string is present.
        if (success && result != null) {
            switch (operation) {
                case BUSCAR_PACOTES_CHECKIN:
                    try {
                        BuscarPacotesResposta resposta;
                        // In demo mode the response is built from string resources and the server
                        // result is ignored. The eight categories keep the order in which they are
                        // added, and only the third gets its package list replaced by the 25
                        // package resources.
                        if (PreferenceHelper.isViewDemo(context.getApplicationContext())) {
                            String array = context.getResources().getString(R.string.pacotes);
                            JSONObject json = new JSONObject(array);
                            resposta = new BuscarPacotesResposta(json);

                            String pacote1 = context.getResources().getString(R.string.pacote1);
                            JSONObject json1 = new JSONObject(pacote1);
                            Categoria categoria01 = new Categoria(json1);

                            String pacote2 = context.getResources().getString(R.string.pacote2);
                            JSONObject json2 = new JSONObject(pacote2);
                            Categoria categoria02 = new Categoria(json2);

                            String pacote3 = context.getResources().getString(R.string.pacote3);
                            JSONObject json3 = new JSONObject(pacote3);
                            Categoria categoria03 = new Categoria(json3);

                            String pacote3_item1 = context.getResources().getString(R.string.pacote3_item1);
                            JSONObject json301 = new JSONObject(pacote3_item1);
                            Pacote pacote301 = new Pacote(json301);

                            String pacote3_item2 = context.getResources().getString(R.string.pacote3_item2);
                            JSONObject json302 = new JSONObject(pacote3_item2);
                            Pacote pacote302 = new Pacote(json302);

                            String pacote3_item3 = context.getResources().getString(R.string.pacote3_item3);
                            JSONObject json303 = new JSONObject(pacote3_item3);
                            Pacote pacote303 = new Pacote(json303);

                            String pacote3_item4 = context.getResources().getString(R.string.pacote3_item4);
                            JSONObject json304 = new JSONObject(pacote3_item4);
                            Pacote pacote304 = new Pacote(json304);

                            String pacote3_item5 = context.getResources().getString(R.string.pacote3_item5);
                            JSONObject json305 = new JSONObject(pacote3_item5);
                            Pacote pacote305 = new Pacote(json305);

                            String pacote3_item6 = context.getResources().getString(R.string.pacote3_item6);
                            JSONObject json306 = new JSONObject(pacote3_item6);
                            Pacote pacote306 = new Pacote(json306);

                            String pacote3_item7 = context.getResources().getString(R.string.pacote3_item7);
                            JSONObject json307 = new JSONObject(pacote3_item7);
                            Pacote pacote307 = new Pacote(json307);

                            String pacote3_item8 = context.getResources().getString(R.string.pacote3_item8);
                            JSONObject json308 = new JSONObject(pacote3_item8);
                            Pacote pacote308 = new Pacote(json308);

                            String pacote3_item9 = context.getResources().getString(R.string.pacote3_item9);
                            JSONObject json309 = new JSONObject(pacote3_item9);
                            Pacote pacote309 = new Pacote(json309);

                            String pacote310 = context.getResources().getString(R.string.pacote3_item10);
                            JSONObject json310 = new JSONObject(pacote310);
                            Pacote pacote3010 = new Pacote(json310);

                            String pacote311 = context.getResources().getString(R.string.pacote3_item11);
                            JSONObject json311 = new JSONObject(pacote311);
                            Pacote pacote3011 = new Pacote(json311);

                            String pacote312 = context.getResources().getString(R.string.pacote3_item12);
                            JSONObject json312 = new JSONObject(pacote312);
                            Pacote pacote3012 = new Pacote(json312);

                            String pacote313 = context.getResources().getString(R.string.pacote3_item13);
                            JSONObject json313 = new JSONObject(pacote313);
                            Pacote pacote3013 = new Pacote(json313);

                            String pacote314 = context.getResources().getString(R.string.pacote3_item14);
                            JSONObject json314 = new JSONObject(pacote314);
                            Pacote pacote3014 = new Pacote(json314);

                            String pacote315 = context.getResources().getString(R.string.pacote3_item15);
                            JSONObject json315 = new JSONObject(pacote315);
                            Pacote pacote3015 = new Pacote(json315);

                            String pacote316 = context.getResources().getString(R.string.pacote3_item16);
                            JSONObject json316 = new JSONObject(pacote316);
                            Pacote pacote3016 = new Pacote(json316);

                            String pacote317 = context.getResources().getString(R.string.pacote3_item17);
                            JSONObject json317 = new JSONObject(pacote317);
                            Pacote pacote3017 = new Pacote(json317);

                            String pacote318 = context.getResources().getString(R.string.pacote3_item18);
                            JSONObject json318 = new JSONObject(pacote318);
                            Pacote pacote3018 = new Pacote(json318);

                            String pacote319 = context.getResources().getString(R.string.pacote3_item19);
                            JSONObject json319 = new JSONObject(pacote319);
                            Pacote pacote3019 = new Pacote(json319);

                            String pacote320 = context.getResources().getString(R.string.pacote3_item20);
                            JSONObject json320 = new JSONObject(pacote320);
                            Pacote pacote3020 = new Pacote(json320);

                            String pacote321 = context.getResources().getString(R.string.pacote3_item21);
                            JSONObject json321 = new JSONObject(pacote321);
                            Pacote pacote3021 = new Pacote(json321);

                            String pacote322 = context.getResources().getString(R.string.pacote3_item22);
                            JSONObject json322 = new JSONObject(pacote322);
                            Pacote pacote3022 = new Pacote(json322);

                            String pacote323 = context.getResources().getString(R.string.pacote3_item23);
                            JSONObject json323 = new JSONObject(pacote323);
                            Pacote pacote3023 = new Pacote(json323);

                            String pacote324 = context.getResources().getString(R.string.pacote3_item24);
                            JSONObject json324 = new JSONObject(pacote324);
                            Pacote pacote3024 = new Pacote(json324);

                            String pacote325 = context.getResources().getString(R.string.pacote3_item25);
                            JSONObject json325 = new JSONObject(pacote325);
                            Pacote pacote3025 = new Pacote(json325);

                            List<Pacote> pacotesL = new ArrayList<>();
                            pacotesL.add(pacote301);
                            pacotesL.add(pacote302);
                            pacotesL.add(pacote303);
                            pacotesL.add(pacote304);
                            pacotesL.add(pacote305);
                            pacotesL.add(pacote306);
                            pacotesL.add(pacote307);
                            pacotesL.add(pacote308);
                            pacotesL.add(pacote309);
                            pacotesL.add(pacote3010);
                            pacotesL.add(pacote3011);
                            pacotesL.add(pacote3012);
                            pacotesL.add(pacote3013);
                            pacotesL.add(pacote3014);
                            pacotesL.add(pacote3015);
                            pacotesL.add(pacote3016);
                            pacotesL.add(pacote3017);
                            pacotesL.add(pacote3018);
                            pacotesL.add(pacote3019);
                            pacotesL.add(pacote3020);
                            pacotesL.add(pacote3021);
                            pacotesL.add(pacote3022);
                            pacotesL.add(pacote3023);
                            pacotesL.add(pacote3024);
                            pacotesL.add(pacote3025);

                            categoria03.setPacotes(pacotesL);

                            String pacote4 = context.getResources().getString(R.string.pacote4);
                            JSONObject json4 = new JSONObject(pacote4);
                            Categoria categoria04 = new Categoria(json4);

                            String pacote5 = context.getResources().getString(R.string.pacote5);
                            JSONObject json5 = new JSONObject(pacote5);
                            Categoria categoria05 = new Categoria(json5);

                            String pacote6 = context.getResources().getString(R.string.pacote6);
                            JSONObject json6 = new JSONObject(pacote6);
                            Categoria categoria06 = new Categoria(json6);

                            String pacote7 = context.getResources().getString(R.string.pacote7);
                            JSONObject json7 = new JSONObject(pacote7);
                            Categoria categoria07 = new Categoria(json7);

                            String pacote8 = context.getResources().getString(R.string.pacote8);
                            JSONObject json8 = new JSONObject(pacote8);
                            Categoria categoria08 = new Categoria(json8);

                            List<Categoria> categoriasL = new ArrayList<>();
                            categoriasL.add(categoria01);
                            categoriasL.add(categoria02);
                            categoriasL.add(categoria03);
                            categoriasL.add(categoria04);
                            categoriasL.add(categoria05);
                            categoriasL.add(categoria06);
                            categoriasL.add(categoria07);
                            categoriasL.add(categoria08);

                            resposta.setCategorias(categoriasL);
                        } else {
                            JSONObject json = new JSONObject(result);
                            resposta = new BuscarPacotesResposta(json);
                        }

                        // pacotes is cleared before refilling, so a repeated response replaces the
                        // list instead of growing it. Only packages whose getPpso() is true are
                        // kept.
                        if (resposta.getResposta().isOk()) {
                            pacotes.clear();
                            categorias = resposta.getCategorias();

                            for (Categoria categoria : categorias) {
                                for (Pacote pacote : categoria.getPacotes()) {
                                    if (pacote.getPpso()) {
                                        this.pacotes.add(pacote);
                                    }
                                }
                            }
                            // The raw result string is saved in preferences, not the demo data
                            // built above.
                            PreferenceHelper.setPacotesCheckin(getApplicationContext(), result);

                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case MANTER_PDF_CHECKIN:
                    try {
                        JSONObject json = new JSONObject(result);
                        PdfCheckinResposta resposta = new PdfCheckinResposta(json);

                        // Success here is tested with getErro() == 0, not isOk().
                        if (resposta.getResposta().getErro() == 0) {
                            // finish() only schedules the activity to close, so the gerarOS /
                            // encerraGeraNotaEntradaVeiculo branch below still runs.
                            if (!popupImprimir) {
                                if (!gerarOS) {
                                    finish();
                                }
                            } else {
                                // The PDF is fetched through the RECUPERAR_PDF operation, with the
                                // server's PDF path passed as the PDFURL query value.
                                final String pdfUrl = NetworkHelper.url(this, Service.Operation.RECUPERAR_PDF) + "?PDFURL=" + resposta.getPdfUrl();
                                // Two local copies are kept, named after the check-in code, for
                                // example pdf_57.pdf in both folders. A later download for the
                                // same check-in overwrites both.
                                final String sdCardCheckin = Environment.getExternalStorageDirectory() + "/renvitro-mobile/pdf_" + checkin.getCodigoCheckin() + ".pdf";
                                final String sdCardReprint = Environment.getExternalStorageDirectory() + "/RenvitroReprint/pdf_" + checkin.getCodigoCheckin() + ".pdf";
                                file = new File(sdCardCheckin);
                                fileReprint = new File(sdCardReprint);
                                url = new URL(pdfUrl);
                                // The reprint stream is opened before the download starts. If this
                                // file cannot be created, the IOException skips both gerarOS() and
                                // encerraGeraNotaEntradaVeiculo() and is reported by the handler
                                // at the end of this case.
                                osReprint = new FileOutputStream(fileReprint);
                                final Runnable obtemPDF = () -> {
                                    try {
                                        url.openConnection().connect();
                                        is = new BufferedInputStream(url.openStream());
                                        os = new FileOutputStream(file);

                                        // Each chunk is written to both streams using only the
                                        // bytes actually read, which may be fewer than 1024, so
                                        // the two files end up identical.
                                        byte data[] = new byte[1024];
                                        int count;

                                        while ((count = is.read(data)) != -1) {
                                            os.write(data, 0, count);
                                            osReprint.write(data, 0, count);
                                        }
                                        os.flush();
                                        osReprint.flush();

                                        os.close();
                                        osReprint.close();
                                        is.close();

                                    } catch (final Exception e) {
                                        ErrorHandler.handle(getFragmentManager(), e);

                                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Não foi possivel gravar o arquivo", new BaseOnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {

                                            }

                                        });
                                        e.printStackTrace();
                                    }
                                };

                                // run() is called directly instead of start(), so the copy happens
                                // on the current thread and has finished, or failed, before the
                                // branch at gerarOS decides what runs next.
                                new Thread(obtemPDF).run();
                            }
                            // With gerarOS set, the service order is created next. Otherwise the
                            // vehicle entry flow is closed.
                            if (gerarOS) {
                                gerarOS();
                            } else {
                                encerraGeraNotaEntradaVeiculo();
                            }
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    } catch (final IOException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case MANTER_DADOS_CLIENTE:
                    try {

                        JSONObject json = new JSONObject(result);
                        RespostaServico resposta = new RespostaServico(json);

                        if (resposta.getResposta().isOk()) {
                            Toast.makeText(this, "Dados Salvos com sucesso!", Toast.LENGTH_SHORT).show();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    break;
                case MANTER_CHECKIN:

                    try {

                        DialogInterface.OnClickListener onClick = null;
                        // Only the first MANTER_CHECKIN response passes a listener that closes the
                        // screen when the alert is dismissed. The flag is cleared whether or not
                        // an alert shows, so alerts on later saves leave the activity open.
                        if (inicioCheckin) {
                            onClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            };
                            inicioCheckin = false;
                        }
                        // When possuiAlerta reports an alert for this result, the response is not
                        // parsed any further.
                        if (!AlertaResponseUtil.possuiAlerta(this, result, onClick)) {
                            JSONObject json = new JSONObject(result);
                            ManterCheckinResposta resposta = new ManterCheckinResposta(json);

                            if (resposta.getResposta().isOk()) {

                                // A zero code means this response is for the first save of a new
                                // check-in. The local state is then reset to defaults and tied to
                                // the code the server returned.
                                if (codigoCheckin == 0) {
                                    checkinNovo = false;
                                    codigoCheckin = resposta.getCodigoCheckin();
                                    checkin.setCodigoCheckin(codigoCheckin);
                                    PreferenceHelper.setCodigoCheckin(context, String.valueOf(codigoCheckin));
                                    // Defaults to the first vehicle type, or 0 when no types are
                                    // loaded.
                                    codigoTipoVeiculo = tiposVeiculos != null && tiposVeiculos.size() > 0 ? tiposVeiculos.get(0).getCodigoTipoVeiculo() : 0;
                                    nivelCombustivel = NivelCombustivel.EMPTY;
                                    observacao = "";
                                    numeroPrisma = 0;
                                    valorVeiculo = 0.0;
                                    corPrisma = "";
                                    solicitacoes = new ArrayList<>();
                                    evidencias = new ArrayList<>();
                                    evidenciasChecklist = new ArrayList<>();
                                    codigoAgendaManter = resposta.getCodigoAgendaManter();

                                    // For a scheduled check-in the appointment takes the new code
                                    // and the header fields, and then the full check-in is loaded
                                    // from the server. A walk-in only fills the header.
                                    if (!isPassante()) {
                                        agenda.setCodigoCheckin(codigoCheckin);
                                        proprietario = agenda.getNomeCliente();
                                        veiculo = agenda.getVeiculo();
                                        placaVeiculo = agenda.getPlacaVeiculo();
                                        carregarCheckin();
                                    } else {
                                        codigoAgendaManter = resposta.getCodigoAgendaManter();
                                        fillHeader();
                                    }

                                    // Skipped in demo mode for a scheduled check-in. In that case
                                    // the categories are loaded after CARREGAR_CHECKIN returns,
                                    // see the demo branch at the end of that case.
                                    if (!(PreferenceHelper.isViewDemo(this) && !isPassante())) {
                                        carregaListaCategoria();
                                    }

                                } else {

                                    // A non-null enviaDialog means this save came from the send
                                    // dialog. The saved check-in then goes straight on to the PDF
                                    // request, and the dialog is dismissed after the request is
                                    // made.
                                    if (enviaDialog != null) {
                                        pdf = new PdfCheckin();
                                        pdf.setCodigoCheckin(Integer.toString(checkin.getCodigoCheckin()));
                                        pdf.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
                                        pdf.setEmail(popupEmail);
                                        pdf.setListaEmails(listaEmails);
                                        pdf.setSolicitacoes(popupSolicitacao);
                                        pdf.setFotos(popupFoto);
                                        pdf.setModelo("VW");

                                        manterPdfCheckin(checkin.getCodigoCheckin(), pdf);

                                        enviaDialog.dismiss();
                                    } else {
                                        checkinNovo = false;
                                    }

                                }

                            } else {
                                // For error code 2035 the server messages are joined one per line
                                // into a dialog whose OK closes the activity. Any other error goes
                                // to ErrorHandler.
                                if (resposta.getResposta().getErro() == 2035) {
                                    String mensagem = "";
                                    for (String msg : resposta.getResposta().getMensagens()) {
                                        mensagem += msg + "\n";
                                    }

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(checkinActivity);
                                    alertDialog.setTitle("Atenção");
                                    alertDialog.setMessage(mensagem);
                                    alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });

                                    alertDialog.show();
                                } else
                                    ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }
                        }
                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    break;

                case MANTER_DADOS_VEICULO:
                    try {
                        JSONObject json = new JSONObject(result);

                        ManterDadosVeiculoResposta resposta = new ManterDadosVeiculoResposta(json);

                        if (resposta.getResposta().isOk()) {

                            // The screen closes on a successful vehicle data save. A response that
                            // is not ok gives no message.
                            finish();

                            DialogHelper.showOkDialog(getFragmentManager(), "Confirmação!", "Dados alterados com sucesso.", null);

                        }
                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    break;
                case CARREGAR_REGRAS_ITENS_CHECKIN:
                    try {
                        CarregarRegrasItensCheckinResposta resposta;
                        // The demo rules consist of six categories in a fixed order. Categories 2,
                        // 3 and 4 get 28, 14 and 7 items from resources, while 1, 5 and 6 keep
                        // whatever their JSON contains.
                        if (PreferenceHelper.isViewDemo(context.getApplicationContext())) {
                            String preRespostaJson = context.getResources().getString(R.string.categorias);
                            JSONObject json = new JSONObject(preRespostaJson);
                            resposta = new CarregarRegrasItensCheckinResposta(json);

                            String categoria1 = context.getResources().getString(R.string.categoria1);
                            JSONObject json1 = new JSONObject(categoria1);
                            ItemRegraCheckin itemRegraCategoria_1 = new ItemRegraCheckin(json1);

                            String categoria2 = context.getResources().getString(R.string.categoria2);
                            JSONObject json2 = new JSONObject(categoria2);
                            ItemRegraCheckin itemRegraCategoria_2 = new ItemRegraCheckin(json2);

                            String categoria201 = context.getResources().getString(R.string.categoria2_item1);
                            JSONObject json201 = new JSONObject(categoria201);
                            ItemRegraCheckinItem itemRegraCategoria_2_1 = new ItemRegraCheckinItem(json201);

                            String categoria202 = context.getResources().getString(R.string.categoria2_item2);
                            JSONObject json202 = new JSONObject(categoria202);
                            ItemRegraCheckinItem itemRegraCategoria_2_2 = new ItemRegraCheckinItem(json202);

                            String categoria203 = context.getResources().getString(R.string.categoria2_item3);
                            JSONObject json203 = new JSONObject(categoria203);
                            ItemRegraCheckinItem itemRegraCategoria_2_3 = new ItemRegraCheckinItem(json203);

                            String categoria204 = context.getResources().getString(R.string.categoria2_item4);
                            JSONObject json204 = new JSONObject(categoria204);
                            ItemRegraCheckinItem itemRegraCategoria_2_4 = new ItemRegraCheckinItem(json204);

                            String categoria205 = context.getResources().getString(R.string.categoria2_item5);
                            JSONObject json205 = new JSONObject(categoria205);
                            ItemRegraCheckinItem itemRegraCategoria_2_5 = new ItemRegraCheckinItem(json205);

                            String categoria206 = context.getResources().getString(R.string.categoria2_item6);
                            JSONObject json206 = new JSONObject(categoria206);
                            ItemRegraCheckinItem itemRegraCategoria_2_6 = new ItemRegraCheckinItem(json206);

                            String categoria207 = context.getResources().getString(R.string.categoria2_item7);
                            JSONObject json207 = new JSONObject(categoria207);
                            ItemRegraCheckinItem itemRegraCategoria_2_7 = new ItemRegraCheckinItem(json207);

                            String categoria208 = context.getResources().getString(R.string.categoria2_item8);
                            JSONObject json208 = new JSONObject(categoria208);
                            ItemRegraCheckinItem itemRegraCategoria_2_8 = new ItemRegraCheckinItem(json208);

                            String categoria209 = context.getResources().getString(R.string.categoria2_item9);
                            JSONObject json209 = new JSONObject(categoria209);
                            ItemRegraCheckinItem itemRegraCategoria_2_9 = new ItemRegraCheckinItem(json209);

                            String categoria210 = context.getResources().getString(R.string.categoria2_item10);
                            JSONObject json210 = new JSONObject(categoria210);
                            ItemRegraCheckinItem itemRegraCategoria_2_10 = new ItemRegraCheckinItem(json210);

                            String categoria211 = context.getResources().getString(R.string.categoria2_item11);
                            JSONObject json211 = new JSONObject(categoria211);
                            ItemRegraCheckinItem itemRegraCategoria_2_11 = new ItemRegraCheckinItem(json211);

                            String categoria212 = context.getResources().getString(R.string.categoria2_item12);
                            JSONObject json212 = new JSONObject(categoria212);
                            ItemRegraCheckinItem itemRegraCategoria_2_12 = new ItemRegraCheckinItem(json212);

                            String categoria213 = context.getResources().getString(R.string.categoria2_item13);
                            JSONObject json213 = new JSONObject(categoria213);
                            ItemRegraCheckinItem itemRegraCategoria_2_13 = new ItemRegraCheckinItem(json213);

                            String categoria214 = context.getResources().getString(R.string.categoria2_item14);
                            JSONObject json214 = new JSONObject(categoria214);
                            ItemRegraCheckinItem itemRegraCategoria_2_14 = new ItemRegraCheckinItem(json214);

                            String categoria215 = context.getResources().getString(R.string.categoria2_item15);
                            JSONObject json215 = new JSONObject(categoria215);
                            ItemRegraCheckinItem itemRegraCategoria_2_15 = new ItemRegraCheckinItem(json215);

                            String categoria216 = context.getResources().getString(R.string.categoria2_item16);
                            JSONObject json216 = new JSONObject(categoria216);
                            ItemRegraCheckinItem itemRegraCategoria_2_16 = new ItemRegraCheckinItem(json216);

                            String categoria217 = context.getResources().getString(R.string.categoria2_item17);
                            JSONObject json217 = new JSONObject(categoria217);
                            ItemRegraCheckinItem itemRegraCategoria_2_17 = new ItemRegraCheckinItem(json217);

                            String categoria218 = context.getResources().getString(R.string.categoria2_item18);
                            JSONObject json218 = new JSONObject(categoria218);
                            ItemRegraCheckinItem itemRegraCategoria_2_18 = new ItemRegraCheckinItem(json218);

                            String categoria219 = context.getResources().getString(R.string.categoria2_item19);
                            JSONObject json219 = new JSONObject(categoria219);
                            ItemRegraCheckinItem itemRegraCategoria_2_19 = new ItemRegraCheckinItem(json219);

                            String categoria220 = context.getResources().getString(R.string.categoria2_item20);
                            JSONObject json220 = new JSONObject(categoria220);
                            ItemRegraCheckinItem itemRegraCategoria_2_20 = new ItemRegraCheckinItem(json220);

                            String categoria221 = context.getResources().getString(R.string.categoria2_item21);
                            JSONObject json221 = new JSONObject(categoria221);
                            ItemRegraCheckinItem itemRegraCategoria_2_21 = new ItemRegraCheckinItem(json221);

                            String categoria222 = context.getResources().getString(R.string.categoria2_item22);
                            JSONObject json222 = new JSONObject(categoria222);
                            ItemRegraCheckinItem itemRegraCategoria_2_22 = new ItemRegraCheckinItem(json222);

                            String categoria223 = context.getResources().getString(R.string.categoria2_item23);
                            JSONObject json223 = new JSONObject(categoria223);
                            ItemRegraCheckinItem itemRegraCategoria_2_23 = new ItemRegraCheckinItem(json223);

                            String categoria224 = context.getResources().getString(R.string.categoria2_item24);
                            JSONObject json224 = new JSONObject(categoria224);
                            ItemRegraCheckinItem itemRegraCategoria_2_24 = new ItemRegraCheckinItem(json224);

                            String categoria225 = context.getResources().getString(R.string.categoria2_item25);
                            JSONObject json225 = new JSONObject(categoria225);
                            ItemRegraCheckinItem itemRegraCategoria_2_25 = new ItemRegraCheckinItem(json225);

                            String categoria226 = context.getResources().getString(R.string.categoria2_item26);
                            JSONObject json226 = new JSONObject(categoria226);
                            ItemRegraCheckinItem itemRegraCategoria_2_26 = new ItemRegraCheckinItem(json226);

                            String categoria227 = context.getResources().getString(R.string.categoria2_item27);
                            JSONObject json227 = new JSONObject(categoria227);
                            ItemRegraCheckinItem itemRegraCategoria_2_27 = new ItemRegraCheckinItem(json227);

                            String categoria228 = context.getResources().getString(R.string.categoria2_item28);
                            JSONObject json228 = new JSONObject(categoria228);
                            ItemRegraCheckinItem itemRegraCategoria_2_28 = new ItemRegraCheckinItem(json228);

                            List<ItemRegraCheckinItem> lista2 = new ArrayList<>();
                            lista2.add(itemRegraCategoria_2_1);
                            lista2.add(itemRegraCategoria_2_2);
                            lista2.add(itemRegraCategoria_2_3);
                            lista2.add(itemRegraCategoria_2_4);
                            lista2.add(itemRegraCategoria_2_5);
                            lista2.add(itemRegraCategoria_2_6);
                            lista2.add(itemRegraCategoria_2_7);
                            lista2.add(itemRegraCategoria_2_8);
                            lista2.add(itemRegraCategoria_2_9);
                            lista2.add(itemRegraCategoria_2_10);
                            lista2.add(itemRegraCategoria_2_11);
                            lista2.add(itemRegraCategoria_2_12);
                            lista2.add(itemRegraCategoria_2_13);
                            lista2.add(itemRegraCategoria_2_14);
                            lista2.add(itemRegraCategoria_2_15);
                            lista2.add(itemRegraCategoria_2_16);
                            lista2.add(itemRegraCategoria_2_17);
                            lista2.add(itemRegraCategoria_2_18);
                            lista2.add(itemRegraCategoria_2_19);
                            lista2.add(itemRegraCategoria_2_20);
                            lista2.add(itemRegraCategoria_2_21);
                            lista2.add(itemRegraCategoria_2_22);
                            lista2.add(itemRegraCategoria_2_23);
                            lista2.add(itemRegraCategoria_2_24);
                            lista2.add(itemRegraCategoria_2_25);
                            lista2.add(itemRegraCategoria_2_26);
                            lista2.add(itemRegraCategoria_2_27);
                            lista2.add(itemRegraCategoria_2_28);

                            itemRegraCategoria_2.setItens(lista2);

                            String categoria3 = context.getResources().getString(R.string.categoria3);
                            JSONObject json3 = new JSONObject(categoria3);
                            ItemRegraCheckin itemRegraCategoria_3 = new ItemRegraCheckin(json3);

                            String categoria301 = context.getResources().getString(R.string.categoria3_item1);
                            JSONObject json301 = new JSONObject(categoria301);
                            ItemRegraCheckinItem itemRegraCategoria_3_1 = new ItemRegraCheckinItem(json301);

                            String categoria302 = context.getResources().getString(R.string.categoria3_item2);
                            JSONObject json302 = new JSONObject(categoria302);
                            ItemRegraCheckinItem itemRegraCategoria_3_2 = new ItemRegraCheckinItem(json302);

                            String categoria303 = context.getResources().getString(R.string.categoria3_item3);
                            JSONObject json303 = new JSONObject(categoria303);
                            ItemRegraCheckinItem itemRegraCategoria_3_3 = new ItemRegraCheckinItem(json303);

                            String categoria304 = context.getResources().getString(R.string.categoria3_item4);
                            JSONObject json304 = new JSONObject(categoria304);
                            ItemRegraCheckinItem itemRegraCategoria_3_4 = new ItemRegraCheckinItem(json304);

                            String categoria305 = context.getResources().getString(R.string.categoria3_item5);
                            JSONObject json305 = new JSONObject(categoria305);
                            ItemRegraCheckinItem itemRegraCategoria_3_5 = new ItemRegraCheckinItem(json305);

                            String categoria306 = context.getResources().getString(R.string.categoria3_item6);
                            JSONObject json306 = new JSONObject(categoria306);
                            ItemRegraCheckinItem itemRegraCategoria_3_6 = new ItemRegraCheckinItem(json306);

                            String categoria307 = context.getResources().getString(R.string.categoria3_item7);
                            JSONObject json307 = new JSONObject(categoria307);
                            ItemRegraCheckinItem itemRegraCategoria_3_7 = new ItemRegraCheckinItem(json307);

                            String categoria308 = context.getResources().getString(R.string.categoria3_item8);
                            JSONObject json308 = new JSONObject(categoria308);
                            ItemRegraCheckinItem itemRegraCategoria_3_8 = new ItemRegraCheckinItem(json308);

                            String categoria309 = context.getResources().getString(R.string.categoria3_item9);
                            JSONObject json309 = new JSONObject(categoria309);
                            ItemRegraCheckinItem itemRegraCategoria_3_9 = new ItemRegraCheckinItem(json309);

                            String categoria310 = context.getResources().getString(R.string.categoria3_item10);
                            JSONObject json310 = new JSONObject(categoria310);
                            ItemRegraCheckinItem itemRegraCategoria_3_10 = new ItemRegraCheckinItem(json310);

                            String categoria311 = context.getResources().getString(R.string.categoria3_item11);
                            JSONObject json311 = new JSONObject(categoria311);
                            ItemRegraCheckinItem itemRegraCategoria_3_11 = new ItemRegraCheckinItem(json311);

                            String categoria312 = context.getResources().getString(R.string.categoria3_item12);
                            JSONObject json312 = new JSONObject(categoria312);
                            ItemRegraCheckinItem itemRegraCategoria_3_12 = new ItemRegraCheckinItem(json312);

                            String categoria313 = context.getResources().getString(R.string.categoria3_item13);
                            JSONObject json313 = new JSONObject(categoria313);
                            ItemRegraCheckinItem itemRegraCategoria_3_13 = new ItemRegraCheckinItem(json313);

                            String categoria314 = context.getResources().getString(R.string.categoria3_item14);
                            JSONObject json314 = new JSONObject(categoria314);
                            ItemRegraCheckinItem itemRegraCategoria_3_14 = new ItemRegraCheckinItem(json314);

                            List<ItemRegraCheckinItem> lista3 = new ArrayList<>();
                            lista3.add(itemRegraCategoria_3_1);
                            lista3.add(itemRegraCategoria_3_2);
                            lista3.add(itemRegraCategoria_3_3);
                            lista3.add(itemRegraCategoria_3_4);
                            lista3.add(itemRegraCategoria_3_5);
                            lista3.add(itemRegraCategoria_3_6);
                            lista3.add(itemRegraCategoria_3_7);
                            lista3.add(itemRegraCategoria_3_8);
                            lista3.add(itemRegraCategoria_3_9);
                            lista3.add(itemRegraCategoria_3_10);
                            lista3.add(itemRegraCategoria_3_11);
                            lista3.add(itemRegraCategoria_3_12);
                            lista3.add(itemRegraCategoria_3_13);
                            lista3.add(itemRegraCategoria_3_14);

                            itemRegraCategoria_3.setItens(lista3);

                            String categoria4 = context.getResources().getString(R.string.categoria4);
                            JSONObject json4 = new JSONObject(categoria4);
                            ItemRegraCheckin itemRegraCategoria_4 = new ItemRegraCheckin(json4);

                            String categoria401 = context.getResources().getString(R.string.categoria4_item1);
                            JSONObject json401 = new JSONObject(categoria401);
                            ItemRegraCheckinItem itemRegraCategoria_4_1 = new ItemRegraCheckinItem(json401);

                            String categoria402 = context.getResources().getString(R.string.categoria4_item2);
                            JSONObject json402 = new JSONObject(categoria402);
                            ItemRegraCheckinItem itemRegraCategoria_4_2 = new ItemRegraCheckinItem(json402);

                            String categoria403 = context.getResources().getString(R.string.categoria4_item3);
                            JSONObject json403 = new JSONObject(categoria403);
                            ItemRegraCheckinItem itemRegraCategoria_4_3 = new ItemRegraCheckinItem(json403);

                            String categoria404 = context.getResources().getString(R.string.categoria4_item4);
                            JSONObject json404 = new JSONObject(categoria404);
                            ItemRegraCheckinItem itemRegraCategoria_4_4 = new ItemRegraCheckinItem(json404);

                            String categoria405 = context.getResources().getString(R.string.categoria4_item5);
                            JSONObject json405 = new JSONObject(categoria405);
                            ItemRegraCheckinItem itemRegraCategoria_4_5 = new ItemRegraCheckinItem(json405);

                            String categoria406 = context.getResources().getString(R.string.categoria4_item6);
                            JSONObject json406 = new JSONObject(categoria406);
                            ItemRegraCheckinItem itemRegraCategoria_4_6 = new ItemRegraCheckinItem(json406);

                            String categoria407 = context.getResources().getString(R.string.categoria4_item7);
                            JSONObject json407 = new JSONObject(categoria407);
                            ItemRegraCheckinItem itemRegraCategoria_4_7 = new ItemRegraCheckinItem(json407);

                            List<ItemRegraCheckinItem> lista4 = new ArrayList<>();
                            lista4.add(itemRegraCategoria_4_1);
                            lista4.add(itemRegraCategoria_4_2);
                            lista4.add(itemRegraCategoria_4_3);
                            lista4.add(itemRegraCategoria_4_4);
                            lista4.add(itemRegraCategoria_4_5);
                            lista4.add(itemRegraCategoria_4_6);
                            lista4.add(itemRegraCategoria_4_7);

                            itemRegraCategoria_4.setItens(lista4);

                            String categoria5 = context.getResources().getString(R.string.categoria5);
                            JSONObject json5 = new JSONObject(categoria5);
                            ItemRegraCheckin itemRegraCategoria_5 = new ItemRegraCheckin(json5);

                            String categoria6 = context.getResources().getString(R.string.categoria6);
                            JSONObject json6 = new JSONObject(categoria6);
                            ItemRegraCheckin itemRegraCategoria_6 = new ItemRegraCheckin(json6);

                            List<ItemRegraCheckin> lista = new ArrayList<>();

                            lista.add(itemRegraCategoria_1);
                            lista.add(itemRegraCategoria_2);
                            lista.add(itemRegraCategoria_3);
                            lista.add(itemRegraCategoria_4);
                            lista.add(itemRegraCategoria_5);
                            lista.add(itemRegraCategoria_6);
                            resposta.setItensRegraCheckin(lista);
                        } else {
                            JSONObject json = new JSONObject(result);
                            resposta = new CarregarRegrasItensCheckinResposta(json);
                        }

                        if (resposta.getResposta().isOk()) {
                            // The rule list is replaced in place with the new rules, then merged
                            // into the checklist categories by category code.
                            itensRegraCheckin.clear();
                            itensRegraCheckin.addAll(resposta.getItensRegraCheckin());
                            for (ItemRegraCheckin itemRegraCheckin : resposta.getItensRegraCheckin()) {
                                for (ItemChecklistCategoria itemChecklistCategoria : itensChecklistCategorias) {
                                    if (itemChecklistCategoria.getCodigoCategoria() == itemRegraCheckin.getCategoria()) {
                                        for (ItemRegraCheckinItem itemRegraCheckinItem : itemRegraCheckin.getItens()) {
                                            for (ItemChecklistApollo itemChecklistApollo : itemChecklistCategoria.getItens()) {
                                                // This evidence pass runs once for each rule item
                                                // for every checklist item of the category.
                                                // hasEvidencia keeps the same evidence from being
                                                // attached more than once.
                                                if (evidenciasChecklist != null && evidenciasChecklist.size() > 0) {
                                                    for (Evidencia evidencia : evidenciasChecklist) {
                                                        // An evidence is attached only to the checklist item
                                                        // whose code matches its codigoChecklist. A null
                                                        // evidence list on the item is replaced with a new
                                                        // one-element list.
                                                        if (evidencia.getCodigoChecklist() == itemChecklistApollo.getCodigoItemChecklist() &&
                                                                !hasEvidencia(itemChecklistApollo, evidencia)) {
                                                            if (itemChecklistApollo.getEvidencias() != null)
                                                                itemChecklistApollo.getEvidencias().add(evidencia);
                                                            else {
                                                                List<Evidencia> evidencias = new ArrayList<>();
                                                                evidencias.add(evidencia);
                                                                itemChecklistApollo.setEvidencias(evidencias);
                                                            }
                                                        }
                                                    }
                                                }

                                                // Only the wear flag is copied from the rule to the
                                                // checklist item, and only when the item codes
                                                // match.
                                                if (itemRegraCheckinItem.getCodigoItemChecklist() == itemChecklistApollo.getCodigoItemChecklist())
                                                    itemChecklistApollo.setItemDesgaste(itemRegraCheckinItem.isItemDesgaste());
                                            }
                                        }
                                    }
                                }
                            }

                            ((ChecklistFragment) this.fragmentChecklist).notifyAllListViews();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    // This runs even when loading the rules failed. Packages are requested only
                    // when none are loaded yet and this is not a checkout.
                    if ((pacotes == null || pacotes.isEmpty()) && !isCheckout) {
                        buscarPacotes();
                    }

                    // After the rules load, the current chassis and sale date become the baseline
                    // that later vehicle edits are compared against.
                    chassiAntigo = chassiVeiculo;
                    dataVendaAntiga = dataVenda;
                    break;

                case BUSCAR_PRISMAS_CHECKIN:
                    try {
                        JSONObject json = new JSONObject(result);
                        BuscarPrismasResposta resposta = new BuscarPrismasResposta(json);

                        if (resposta.getResposta().isOk()) {
                            // Prisms are cleared and refilled in the same list object before the
                            // adapter is notified.
                            prismas.clear();

                            for (Prisma prisma : resposta.getPrismas()) {
                                prismas.add(prisma);
                            }

                            this.prismasAdapter.notifyDataSetChanged();
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }
                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    break;

                case CARREGAR_CHECKIN:

                    try {
                        JSONObject json = new JSONObject(result);
                        CarregarCheckinResposta resposta = new CarregarCheckinResposta(json);

                        if (resposta.getResposta().isOk()) {
                            checkin = resposta.getCheckin();
                            codigoCheckin = checkin.getCodigoCheckin();
                            // A vehicle type of 0 from the server becomes 1.
                            codigoTipoVeiculo = checkin.getCodigoTipoVeiculo() == 0 ? 1 : checkin.getCodigoTipoVeiculo();
                            proprietario = checkin.getProprietario();
                            veiculo = checkin.getVeiculo();
                            nivelCombustivel = checkin.getNivelCombustivel();
                            observacao = checkin.getObservacao();
                            quilometragem = checkin.getQuilometragem();
                            numeroPrisma = checkin.getNumeroPrisma();
                            corPrisma = checkin.getCorPrisma();
                            solicitacoes = checkin.getSolicitacoes();
                            evidencias = checkin.getEvidencias();
                            cliente = checkin.getCliente();
                            veiculoCliente = checkin.getVeiculoCliente();
                            codigoAgendaManter = checkin.getCodigoAgenda();
                            valorVeiculo = checkin.getValorVeiculo();

                            // Requests flagged as deleted are moved into solicitacoesExcluidas,
                            // which leaves only active requests in the static list.
                            if (solicitacoes != null) {
                                for (int index = 0; index < solicitacoes.size(); index++) {
                                    if (solicitacoes.get(index).isExcluida()) {
                                        solicitacoesExcluidas.add(solicitacoes.get(index));
                                        solicitacoes.remove(index);
                                        // the next element moved into this position
                                        index--;
                                    }
                                }
                            }

                            // The appointment's start and end are built by adding the millisecond
                            // value of an hour Date to the millisecond value of the date. This
                            // gives the right instant only when the hour Dates count time of day
                            // from the epoch. For example, 10:30 would be 37 800 000 ms added to
                            // the date's value.
                            long horaAgendaMili = agenda.getHoraAgenda().getTime();
                            long dataAgendaMili = agenda.getDataAgenda().getTime();
                            long horaFimAgendaMili = agenda.getHoraFimAgenda().getTime();

                            Date dataInicio = new Date(dataAgendaMili + horaAgendaMili);
                            Date dataFim = new Date(dataAgendaMili + horaFimAgendaMili);

                            checkin.setDtaInicio(dataInicio);
                            checkin.setDtaTermino(dataFim);

                            // Without a client vehicle, both the chassis and the sale date are
                            // null. The old copies are set equal to them, so no change is seen
                            // straight after loading.
                            chassiVeiculo = checkin.getVeiculoCliente() != null ? checkin.getVeiculoCliente().getChassi() : null;
                            chassiAntigo = chassiVeiculo;

                            dataVenda = checkin.getVeiculoCliente() != null ? checkin.getVeiculoCliente().getDataVenda() : null;
                            dataVendaAntiga = dataVenda;

                            List<Evidencia> evidenciasChecklistAux;
                            evidenciasChecklist = new ArrayList<>();
                            solicitacoesExistentes = new HashMap<>();
                            for (ItemChecklistCategoria ares : checkin.getItensChecklistCategoria()) {
                                for (ItemChecklistApollo item : ares.getItens()) {
                                    // Builds a map from checklist item code to the list of integer
                                    // observations for that code. One code can gather several
                                    // entries when it appears in more than one category.
                                    List<Integer> listaAux = solicitacoesExistentes.get(item.getCodigoItemChecklist());
                                    if (listaAux == null) {
                                        listaAux = new ArrayList<>();
                                        // The observation of every loaded checklist item is read
                                        // as an integer. A null or non-numeric observation throws
                                        // NumberFormatException, which the generic catch below
                                        // reports, and the rest of the load is abandoned.
                                        listaAux.add(Integer.parseInt(item.getObservacao()));
                                        solicitacoesExistentes.put(item.getCodigoItemChecklist(), listaAux);
                                    }else {
                                        listaAux.add(Integer.parseInt(item.getObservacao()));
                                        solicitacoesExistentes.put(item.getCodigoItemChecklist(), listaAux);
                                    }
                                    // addAll copies only references, so setCodigoChecklist below
                                    // also changes the Evidencia objects held by the item.
                                    // evidenciasChecklist then holds the same instances, each
                                    // tagged with its item code.
                                    if (item.getEvidencias().size() > 0) {
                                        evidenciasChecklistAux = new ArrayList<>();
                                        evidenciasChecklistAux.addAll(item.getEvidencias());
                                        for(Evidencia evidencia:evidenciasChecklistAux)
                                            evidencia.setCodigoChecklist(item.getCodigoItemChecklist());
                                        evidenciasChecklist.addAll(evidenciasChecklistAux);
                                    }
                                }
                            }

                            // The consultant is rebuilt from the check-in's code and name, and is
                            // always marked available and active, whatever the server holds.
                            consultor = new Consultor();
                            consultor.setCodigoConsultor(checkin.getCodigoConsultor());
                            consultor.setNomeConsultor(checkin.getNomeConsultor());
                            consultor.setStatusConsultor(StatusUsuario.DISPONIVEL);
                            consultor.setAtivo(true);

                            // Only for the Apollo DMS, loaded answers are merged into the local
                            // checklist by category and item code. ok and reparar are only ever
                            // set to true here, never cleared.
                            if (PreferenceHelper.getDevDms(context).equals(Set.DMS_APOLLO.key())) {
                                for (ItemChecklistCategoria categoria : checkin.getItensChecklistCategoria()) {
                                    for (ItemChecklistApollo item : categoria.getItens()) {
                                        for (ItemChecklistCategoria catChecklist : itensChecklistCategorias) {
                                            if (catChecklist.getCodigoCategoria() == categoria.getCodigoCategoria()) {
                                                for (ItemChecklistApollo itemChecklist : catChecklist.getItens()) {
                                                    if (itemChecklist.getCodigoItemChecklist() == item.getCodigoItemChecklist()) {
                                                        if (item.isOk()) {
                                                            itemChecklist.setOk(true);
                                                        }
                                                        if (item.isReparar()) {
                                                            itemChecklist.setReparar(true);
                                                        }
                                                        if (item.getObservacao() != null && !item.getObservacao().isEmpty()) {
                                                            itemChecklist.setObservacao(item.getObservacao());
                                                        } else {
                                                            // An empty observation is stored as "0", which keeps
                                                            // it readable by the Integer.parseInt calls made on
                                                            // observations.
                                                            itemChecklist.setObservacao("0");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            fillHeader();

                            // Tabs are built only for scheduled check-ins.
                            if (!isPassante()) {
                                buildTabs();
                            }

                            // The total is rebuilt from zero on every load by parsing each
                            // request's total as a double. For example, "150.00" and "49.90" give
                            // 199.9 before currency formatting. A non-numeric value throws and
                            // ends up in the generic catch.
                            totalSolicitacoes = 0.0;
                            for (Solicitacao solicitacao : getSolicitacoes()) {
                                totalSolicitacoes += Double.parseDouble(solicitacao.getValorTotal());
                            }
                            tvTotalSolicitacoes.setText(TextFormatter.formatCurrency(totalSolicitacoes.toString()));

                            // Demo mode loads the category list only at this point, because the
                            // MANTER_CHECKIN handler skipped it for scheduled check-ins.
                            if (PreferenceHelper.isViewDemo(this)) {
                                carregaListaCategoria();
                            }
                        } else {
                            ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        }

                    } catch (final JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    } catch (Exception e) {
                        ErrorHandler.handle(fragManager, e);
                    }

                    break;
                case GERAR_OS:
                    try {
                        JSONObject json = new JSONObject(result);
                        GeraOSResposta resposta = new GeraOSResposta(json);

                        // The dialog cannot be cancelled, so the entry note and the order print
                        // start only when OK is tapped. vincularOSCheckin runs right after show(),
                        // before the user answers.
                        if (resposta.getResposta().isOk()) {
                            nroOs = resposta.getNroOS();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle("Sucesso!");
                            alertDialog.setMessage("Ordem de Serviço Nº " + resposta.getNroOS() + " gerada com sucesso.");
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("OK", (dialog, which) -> {
                                // The entry note parameters take the branch's company and dealer,
                                // the new order number and the vehicle value. All other arguments
                                // are null.
                                geraNotaEntradaVeiculoParametros = new GeraNotaEntradaVeiculoParametros(
                                        RENVITROMobile.getFilial().getEmpresa(),
                                        RENVITROMobile.getFilial().getRevenda(),
                                        resposta.getNroOS(),
                                        getValorVeiculo(),
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null
                                );
                                geraNotaEntradaVeiculo();
                                // Prints the order that was just created. nroOs was stored before
                                // the dialog was shown.
                                imprimeOS(nroOs, 0, false);
                            });
                            alertDialog.show();
                            vincularOSCheckin();
                        } else {
                            // Only the first server message is shown, so the error response needs
                            // at least one message. OK sends the PDF request again with the same
                            // pdf object.
                            DialogHelper.showOkDialog(getFragmentManager(), "Erro!", resposta.getResposta().getMensagens().get(0), new BaseOnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    manterPdfCheckin(checkin.getCodigoCheckin(), pdf);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed GERAR_OS response is only logged, and the user sees no
                        // dialog.
                        e.printStackTrace();
                    }
                    break;
                case IMPRESSAO_OS:
                    try {
                        // The order PDF is printed only when the print checkbox is ticked, or when
                        // the checkout print flag is set, and only when the branch flag is not
                        // "AUDI". In every other case the pending print count drops by one.
                        if ((cbPopupImprimir != null && cbPopupImprimir.isChecked() && !RENVITROMobile.getFilial().getBandeira().equals("AUDI")) || (popupImprimirCheckout && !RENVITROMobile.getFilial().getBandeira().equals("AUDI"))) {
                            JSONObject json = new JSONObject(result);
                            PdfOSResposta resposta = new PdfOSResposta(json);
                            String pdfUrl = resposta.getPdfUrl();
                            // The callback prints the downloaded file under "pdf_" plus the order
                            // number, for example pdf_1234. It returns null because the callback
                            // must return a value.
                            handlePdfImpressaoOS(pdfUrl, arquivo -> {
                                imprimir(arquivo, "pdf_" + nroOs);
                                return null;
                            });
                        } else
                            impressoesPendentes--;
                    } catch (JSONException | IOException e) {
                        ErrorHandler.handle(getFragmentManager(), e);
                    }
                    break;
            }
        } else if (success) {
            // A successful call with a null result is reported as an empty server response. Calls
            // where success is false are not handled in this method.
            ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
        }
    }
}
