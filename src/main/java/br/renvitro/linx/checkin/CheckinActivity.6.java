package br.renvitro.linx.checkin;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.model.oficina.CategoriaOS;
import br.linx.dmscore.util.IOUtilities;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import linx.lib.model.Filial;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.GeraOSChamada;
import linx.lib.model.checkin.ImprimeOS;
import linx.lib.model.checkin.ItemChecklist;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.ManterCheckinChamada;
import linx.lib.model.checkin.NivelCombustivel;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.ParserHelper;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.DialogHelper;
import org.json.JSONException;

import telnet.TelnetConnection;

public class CheckinActivity extends YouTubeBaseActivity
        implements OnPostTaskListener, ChecklistFragment.ChecklistListener,
        SolicitacoesFragment.SolicitacoesListener, ChecklistFragment.EvidenciasListener,
        ClienteFragment.ClienteListener, ResumoFragment.ResumoListener, ManutencaoSolicitacaoActivity.ManutencaoListener {

    /**
     * These static fields are shared by every instance of this activity.
     */
    public static List<Solicitacao> solicitacoes;
    public static String codigoAgendaManter;

    private String placaVeiculo;
    private NivelCombustivel nivelCombustivel;
    private String corPrisma;
    private String chassiVeiculo;
    private Integer numeroPrisma;
    private String observacao;
    private Integer quilometragem;
    private String veiculo;
    private int codigoTipoVeiculo;
    private int codigoCheckin;
    private String proprietario;

    private List<ItemChecklistApollo> itensChecklistApollo;
    private Agenda agenda;
    private Cliente cliente;
    private VeiculoCheckin veiculoCliente;
    private Consultor consultor;
    private List<ItemChecklist> itensChecklist;
    private List<ItemChecklistCategoria> itensChecklistCategorias;
    private boolean isCheckout;

    private List<CategoriaOS> categoriaOSList;
    private RespostaLogin respostaLogin;
    private PostTask manterCheckinTask;
    private boolean popupEmail;
    private OutputStream os;
    private TelnetConnection telnet;
    private Context context;
    private Activity checkinActivity;
    private OnPostTaskListener listener;

    private TextView tvConsultor;
    private TextView tvCodigoAgenda;
    private TextView tvDataAgenda;
    private TextView tvHorarioAgenda;
    private TextView tvCodigoCheckin;
    private TextView tvProprietario;
    private TextView tvVeiculo;
    private TextView tvPlacaCheckin;
    private EditText etEmailCheckout;
    private boolean gerarOS;
    private Checkin checkin;
    private List<TipoVeiculo> tiposVeiculos;
    private Spinner spCategoriaOS;
    private int impressoesPendentes = 0;
    private List<Solicitacao> solicitacoesExcluidas;
    private FragmentManager fragManager;
    private CheckBox cbPopupImprimir;
    private CheckBox cbPopupEmailCadastro;
    private EditText etListaEmailsCheckin;

    private boolean validateEmailFormat(String email) {
        email = email.replace(" ", "");
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    //GERA OS
    private void gerarOS() throws JSONException {

        // Demo mode sends the order request with an empty branch and none of the screen's data.
        if (PreferenceHelper.isViewDemo(context)) {
            GeraOSChamada geraOSChamada = new GeraOSChamada();
            geraOSChamada.setFilial(new Filial());
            new PostTask(checkinActivity, listener, geraOSChamada.toJson().toString(),
                    Service.Operation.GERAR_OS).execute();
            return;
        }

        int codigoCategoria = 0;

        // The category code is matched by description against the spinner text. The last match
        // wins, and no match leaves 0.
        for (CategoriaOS categoriaOS : categoriaOSList) {
            if (categoriaOS.getDesCategoria().equals(spCategoriaOS.getSelectedItem())) {
                codigoCategoria = categoriaOS.getCategoriaOS();
            }
        }

        GeraOSChamada geraOSChamada = new GeraOSChamada();
        // codigoAgendaManter must hold a decimal integer, or this throws NumberFormatException.
        geraOSChamada.setContato(Integer.valueOf(codigoAgendaManter));
        geraOSChamada.setCategoria(codigoCategoria);
        geraOSChamada.setQuilometragem(this.getQuilometragem());
        geraOSChamada.setNroPrisma(numeroPrisma);
        geraOSChamada.setNivelCombustivel(nivelCombustivel.level());
        geraOSChamada.setCorPrisma(corPrisma);
        // Only the current date is sent, in the default locale, with no time part.
        geraOSChamada.setDataHoraConclusao(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        geraOSChamada.setFilial(RENVITROMobile.FilialOnline);
        geraOSChamada.setValorVeiculo(this.getValorVeiculo());

        new PostTask(checkinActivity, listener, geraOSChamada.toJson().toString(),
                Service.Operation.GERAR_OS).execute();
    }

    private void imprimeOS(int nroOS, int nroAgenda, boolean isCheckout) {

        // An order number of 0 sends nothing and only lowers the pending-print count. A nonzero
        // number raises it only in check-in mode with the print box ticked.
        if (nroOS == 0) {
            impressoesPendentes--;
        }

        if (nroOS != 0) {

            if (!isCheckout) {
                if (cbPopupImprimir.isChecked()) {
                    impressoesPendentes++;
                }
            }

            ImprimeOS impressaoOS = new ImprimeOS();

            impressaoOS.setFilial(RENVITROMobile.getFilial());
            impressaoOS.setCodUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
            impressaoOS.setNroOS(nroOS);
            impressaoOS.setNroAgenda(nroAgenda);
            impressaoOS.setEmail(popupEmail);

            if (!isCheckout) {
                if (cbPopupEmailCadastro.isChecked()) {
                    impressaoOS.setListaEmail(checkin.getCliente().getEmail() + ";" + etListaEmailsCheckin.getText());
                } else {
                    impressaoOS.setListaEmail((etListaEmailsCheckin.getText()
                            .toString()).replace(" ", ";"));
                }
            } else {
                impressaoOS.setListaEmail(etEmailCheckout.getText().toString());
            }

            try {

                new PostTask(this, listener, impressaoOS.toJson().toString(),
                        Service.Operation.IMPRESSAO_OS).execute();

            } catch (JSONException e) {
                ErrorHandler.handle(getFragmentManager(), e);
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds the save request from the current fields and posts it unless the server cannot be
     * reached.
     */
    private void manterCheckin(String modo) throws JSONException {

        ManterCheckinChamada checkinChamada = new ManterCheckinChamada();
        checkinChamada.setFilial(respostaLogin.getFilialPadrao());
        checkinChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        checkinChamada.setModo(modo);

        // Passante check-ins are built by a separate routine that does not read the agenda's
        // client code.
        if (!isPassante()) {
            prepareCheckinForSending();
            checkinChamada.setCheckin(checkin);
        } else {
            prepareCheckinPassanteForSending();
            checkinChamada.setCheckin(checkin);
        }

        try {
            // Demo mode skips the server check. Otherwise the configured host and port are tested
            // first, and the port must parse as an integer.
            if (!PreferenceHelper.isViewDemo(context) && !telnet.connectionTest(PreferenceHelper.getHost(this),
                    Integer.parseInt(PreferenceHelper.getNetPort(this)))) {

                DialogHelper.showOkDialog(this.getFragmentManager(), "Atenção!", "Não foi possível salvar o checkin, favor verificar sua conexão com o servidor", null);
                IOUtilities.logger(this, "Erro de conexão com o servidor - manterCheckinVW");

            } else {
                manterCheckinTask = new PostTask(checkinActivity,
                        listener,
                        checkinChamada.toJson().toString(),
                        Service.Operation.MANTER_CHECKIN,
                        "A".equals(modo) ? "Enviando o checkin..." : "Iniciando o checkin...");

                manterCheckinTask.execute();
            }
        } catch (JSONException e) {
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void fillHeader() {

        tvConsultor.setText(consultor.getNomeConsultor());

        // A new or reopened passante check-in has no agenda, so the header is filled from the
        // check-in or the bare code. Every other case reads the agenda.
        if (isPassante() && !isCheckout) {
            findViewById(R.id.tvAgendaLabel).setVisibility(View.GONE);
            tvCodigoAgenda.setVisibility(View.GONE);

            //Caso o checkin seja novo não haverá um objeto em this.checkin
            if (this.checkin == null) {
                tvDataAgenda.setVisibility(View.GONE);
                tvHorarioAgenda.setVisibility(View.GONE);
                tvCodigoCheckin.setText(String.valueOf(codigoCheckin));
            } else {
                // This expects dataHora laid out as "dd/MM/yyyy HH:mm...". Characters 0-9 give the
                // date and 11-15 the hour and minute. A string shorter than 16 characters throws.
                tvDataAgenda.setText(this.checkin.getDataHora() != null ? this.checkin.getDataHora()
                        .substring(0, 10) : "");
                tvHorarioAgenda.setText(this.checkin.getDataHora() != null ? this.checkin.getDataHora()
                        .substring(11, 16) : "");
                tvCodigoCheckin.setText(String.valueOf(this.checkin.getCodigoCheckin()));
                tvProprietario.setText(this.checkin.getProprietario());
                tvProprietario.setEnabled(true);

                // With no vehicle text, the model of the client's vehicle is stored on the
                // check-in and shown.
                if (this.checkin.getVeiculo() == null && this.checkin.getVeiculoCliente() != null) {
                    this.checkin.setVeiculo(this.checkin.getVeiculoCliente().getDescModelo());
                }

                tvVeiculo.setText(this.checkin.getVeiculo());
                tvPlacaCheckin.setText(this.checkin.getPlacaVeiculo());
                placaVeiculo = this.checkin.getPlacaVeiculo();
            }
        } else {
            tvCodigoAgenda.setText(agenda.getCodigoAgenda());
            tvDataAgenda.setText(agenda.getFormattedDataAgenda());
            tvHorarioAgenda.setText(agenda.getFormattedHoraAgenda());
            tvCodigoCheckin.setText(String.valueOf(agenda.getCodigoCheckin()));
            tvProprietario.setText(agenda.getNomeCliente());
            tvVeiculo.setText(agenda.getVeiculo());
            tvPlacaCheckin.setText(TextFormatter.formatPlaca(agenda.getPlacaVeiculo()));
        }
    }

    @Override
    public List<TipoVeiculo> getTiposVeiculos() {
        return tiposVeiculos;
    }

    @Override
    public List<ItemChecklist> getItensChecklist() {
        return itensChecklist;
    }

    @Override
    public List<ItemChecklistApollo> getItensChecklistApollo() {
        return itensChecklistApollo;
    }

    private void prepareCheckinForSending() {


        if (checkin == null) {
            this.checkin = new Checkin();
        }

        checkin.setCodigoCheckin(codigoCheckin);
        checkin.setCodigoTipoVeiculo(codigoTipoVeiculo);
        checkin.setProprietario(proprietario);
        checkin.setVeiculo(veiculo);
        checkin.setPlacaVeiculo(this.placaVeiculo);
        checkin.setNivelCombustivel(this.nivelCombustivel);
        checkin.setObservacao(this.observacao);
        checkin.setQuilometragem(this.quilometragem);
        // A missing prism number is sent as 0.
        checkin.setNumeroPrisma(numeroPrisma != null ? numeroPrisma : 0);
        checkin.setCorPrisma(corPrisma);
        checkin.setChassiManter(chassiVeiculo);
        checkin.setCliente(this.cliente);
        checkin.setVeiculoCliente(this.veiculoCliente);
        checkin.setCodigoConsultor(consultor.getCodigoConsultor());
        checkin.setCodigoAgenda(agenda.getCodigoAgenda());


        // Demo mode uses a fixed client code. Otherwise the agenda's code is used, and a code of 0
        // falls back to the selected client.
        if (PreferenceHelper.isViewDemo(context)) {
            checkin.setCodigoClienteManter(1526);
        } else {
            checkin.setCodigoClienteManter(agenda.getCodigoCliente() == 0 ? cliente.getCodigoCliente() : agenda.getCodigoCliente());
        }

        // A check-in that already carries a client with a code overrides the code set above. Only
        // then are start and end times filled.
        if (checkin.getCliente() != null && checkin.getCliente().getCodigoCliente() != null) {
            checkin.setCodigoClienteManter(checkin.getCliente().getCodigoCliente());
            // The two millisecond counts are added. This gives the intended instant only if the
            // hour value holds just the time-of-day offset, e.g. 14:30 as 52,200,000 ms past the
            // day's start.
            Date dataAgenda = new Date(agenda.getDataAgenda().getTime() + agenda.getHoraAgenda().getTime());
            Date dataFimAgenda = new Date(agenda.getDataAgenda().getTime() + agenda.getHoraFimAgenda().getTime());
            checkin.setDtaInicio(dataAgenda);
            checkin.setDtaTermino(dataFimAgenda);
        }

        // Deleted requests are appended to the shared static list so they are sent with the rest.
        if (!solicitacoesExcluidas.isEmpty()) {
            solicitacoes.addAll(solicitacoesExcluidas);
        }

        if (solicitacoes != null) {

            for (Solicitacao solicitacao : solicitacoes) {
                retiraItensNaoCadastradosPPSo(solicitacao);
            }

            // The list is copied before clearing, so the contents survive if the check-in holds
            // the same list object as the static field.
            List<Solicitacao> sols = new ArrayList<>();
            sols.addAll(solicitacoes);
            checkin.getSolicitacoes().clear();
            checkin.getSolicitacoes().addAll(sols);
        }

        List<ItemChecklistCategoria> categorias = new ArrayList<>();
        for (ItemChecklistCategoria categoria : this.itensChecklistCategorias) {
            List<ItemChecklistApollo> itens = new ArrayList<>();
            for (ItemChecklistApollo item : categoria.getItens()) {

                // An item is sent only if it has an observation other than "0" or is marked OK or
                // repair.
                if ((item.getObservacao() != null && !item.getObservacao().equals("0")) || item.isOk() || item.isReparar()) {
                    itens.add(item);
                }
            }

            if (itens.size() > 0) {
                ItemChecklistCategoria categoriaCheckin = null;
                try {
                    // The category is cloned through its JSON form so the screen's categories keep
                    // all their items. Only the copy gets the filtered list.
                    categoriaCheckin = new ItemChecklistCategoria(categoria.toJson());
                    categoriaCheckin.setItens(itens);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                } catch (Exception e) {
                    ErrorHandler.handle(fragManager, e);
                }

                categorias.add(categoriaCheckin);
            }
        }

        checkin.setItensChecklistCategoria(categorias);

        // The client and vehicle are copied back so later screens see what the check-in holds.
        if (checkin.getCliente() != null) {
            cliente = checkin.getCliente();
        }

        if (checkin.getVeiculoCliente() != null) {
            veiculoCliente = checkin.getVeiculoCliente();
        }
    }

    private void prepareCheckinPassanteForSending() {


        if (checkin == null) {
            this.checkin = new Checkin();
        }

        checkin.setCodigoCheckin(codigoCheckin);
        checkin.setCodigoTipoVeiculo(codigoTipoVeiculo);
        checkin.setProprietario(proprietario);
        checkin.setVeiculo(veiculo);
        checkin.setPlacaVeiculo(placaVeiculo);
        checkin.setNivelCombustivel(nivelCombustivel);
        checkin.setObservacao(observacao);
        checkin.setQuilometragem(quilometragem);
        checkin.setNumeroPrisma(numeroPrisma == null ? 0 : numeroPrisma);
        checkin.setCorPrisma(corPrisma);
        // Both lists are emptied so that only what is added below is sent.
        checkin.getSolicitacoes().clear();
        checkin.getItensChecklistCategoria().clear();
        checkin.setChassiManter(chassiVeiculo);
        // A null field keeps the vehicle already on the check-in.
        checkin.setVeiculoCliente(veiculoCliente == null ? checkin.getVeiculoCliente() : veiculoCliente);
        checkin.setCodigoConsultor(consultor.getCodigoConsultor());
        // With no client on the check-in, code 0 is sent.
        checkin.setCodigoClienteManter(checkin.getCliente() != null ? checkin.getCliente().getCodigoCliente() : 0);

        if (checkin.getCliente() != null && checkin.getCliente().getCodigoCliente() != null) {
            checkin.setCodigoClienteManter(checkin.getCliente().getCodigoCliente());
            SimpleDateFormat dataFormatada = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
            SimpleDateFormat horaFormatada = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));

            // The date and hour are formatted separately, joined with seconds fixed at ":00", and
            // parsed back. The result has minute precision in the pt-BR layout "dd/MM/yyyy
            // HH:mm:ss".
            String dataeHoraInicio = dataFormatada.format(agenda.getDataAgenda()) + " " + horaFormatada.format(agenda.getHoraAgenda()) + ":00";
            String dataeHoraTermino = dataFormatada.format(agenda.getDataAgenda()) + " " + horaFormatada.format(agenda.getHoraFimAgenda()) + ":00";

            Date dataAgenda = ParserHelper.parseDate(dataeHoraInicio, "dd/MM/yyyy HH:mm:ss");
            Date dataFimAgenda = ParserHelper.parseDate(dataeHoraTermino, "dd/MM/yyyy HH:mm:ss");

            checkin.setDtaInicio(dataAgenda);
            checkin.setDtaTermino(dataFimAgenda);
        }

        if (!solicitacoesExcluidas.isEmpty()) {
            solicitacoes.addAll(solicitacoesExcluidas);
        }

        if (solicitacoes != null) {

            for (Solicitacao solicitacao : solicitacoes) {
                retiraItensNaoCadastradosPPSo(solicitacao);

                // In passante mode only editable or deleted requests are sent, after unregistered
                // items are removed.
                if (solicitacao.isEditavel() || solicitacao.isExcluida()) {
                    checkin.getSolicitacoes().add(solicitacao);
                }
            }
        }

        //Remove as categorias e itens de checklist que não possuem os "check boxs " (REPARAR / OK) selecionados e as observacoes

        List<ItemChecklistCategoria> itensChecklistCategorias = new ArrayList<>();

        for (ItemChecklistCategoria categoria : this.itensChecklistCategorias) {
            List<ItemChecklistApollo> itensChecklistApollo = new ArrayList<>();

            for (ItemChecklistApollo item : categoria.getItens()) {
                // An empty or null observation is rewritten to "0" on the item itself. "0" is the
                // value the next test reads as "no observation".
                if (item.getObservacao() == null || item.getObservacao().isEmpty()) {
                    item.setObservacao("0");
                }

                if ((item.getObservacao() != null && !item.getObservacao().equals("0")) || item.isOk() || item.isReparar()) {
                    itensChecklistApollo.add(item);
                }
            }
            if (itensChecklistApollo.size() > 0) {
                // The category is filtered in place. Unchecked items are dropped from
                // this.itensChecklistCategorias too, not only from what is sent.
                categoria.setItens(itensChecklistApollo);
                itensChecklistCategorias.add(categoria);
            }
        }

        checkin.setItensChecklistCategoria(itensChecklistCategorias);

        if (checkin.getCliente() != null) {
            cliente = checkin.getCliente();
        }

        if (checkin.getVeiculoCliente() != null) {
            veiculoCliente = checkin.getVeiculoCliente();
        }

    }

}
