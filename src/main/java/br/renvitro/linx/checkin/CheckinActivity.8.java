package br.renvitro.linx.checkin;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import linx.lib.model.Prisma;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.ImagemSketch;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.ItemRegraCheckinItem;
import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.model.checkin.NivelCombustivel;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.PdfCheckin;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoAssociada;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;

import org.apache.commons.lang3.StringUtils;

public class CheckinActivity extends YouTubeBaseActivity implements OnPostTaskListener, ChecklistFragment.ChecklistListener,
        SolicitacoesFragment.SolicitacoesListener, ChecklistFragment.EvidenciasListener, ClienteFragment.ClienteListener,
        ResumoFragment.ResumoListener, ManutencaoSolicitacaoActivity.ManutencaoListener {
    private FrameLayout flSolicitacaoPopupWrap;
    private FrameLayout flSolicitacaoPopup;
    private SolicitacaoVideoFragment solicitacaoVideoFragment;
    private SolicitacaoMidiaPagerFragment solicitacaoMidiaFragment;
    /**
     * Static, so every instance of this activity shares this one list and it outlives any single
     * instance; addSolicitacao, removeSolicitacao and setSolicitacoes all write to it.
     */
    static public List<Solicitacao> solicitacoes;
    private List<Solicitacao> solicitacoesExcluidas;
    private List<Evidencia> evidenciasChecklist;
    private List<ImagemSketch> imagensSketch;
    private List<Pacote> pacotes;
    private List<ItemChecklistCategoria> itensChecklistCategorias;
    private NivelCombustivel nivelCombustivel;
    private List<Evidencia> evidencias;
    private Evidencia assinatura;
    private Integer quilometragem;
    private Integer quilometragemAntiga;
    private List<Prisma> prismas;
    private boolean temPlanoRevisaoContratado;
    private int codigoCheckin;
    private String placaVeiculo;
    private String corPrisma;
    private String observacao;
    private String proprietario;
    private String chassiVeiculo;
    private String chassiAntigo;
    private List<CampoChave> observacoesGeral;
    private Checkin checkin;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Context context;
    /**
     * Static like solicitacoes, so the value set by one instance is visible to all of them.
     */
    static public String codigoAgendaManter;
    private RespostaLogin respostaLogin;
    private boolean isCheckout;
    private Agenda agenda;
    private Cliente cliente;
    private Integer numeroPrisma;
    private List<ItemRegraCheckin> itensRegraCheckin;
    private ItensPrismaAdapter prismasAdapter;
    private FrameLayout flCabecalhoCheckin;
    private VeiculoCheckin veiculoCliente;
    private int codigoTipoVeiculo;
    private List<CampoChaveString> listaCores;
    private List<CampoChaveString> listaTiposCombustivel;
    private List<MotivoExclusao> motivosExclusao;
    private Fragment fragmentSolicitacoes;

    @Override
    public List<Solicitacao> getSolicitacoes() {
        return solicitacoes;
    }

    @Override
    public void addSolicitacao(Solicitacao s) {
        // The list is created lazily, so the first add works even if nothing was ever set.
        if (CheckinActivity.solicitacoes == null) {
            CheckinActivity.solicitacoes = new ArrayList<Solicitacao>();
        }

        // Entries are unique by checklist item code; adding a second request for an item already
        // present is silently ignored.
        for (Solicitacao itemSolicitacao : solicitacoes) {
            if (s.getCodigoItemChecklist() == itemSolicitacao.getCodigoItemChecklist()) {
                return;
            }
        }

        CheckinActivity.solicitacoes.add(s);
    }

    @Override
    public void removeSolicitacao(Integer codigoItemChecklist) {
        if (CheckinActivity.solicitacoes == null) {
            return;
        }

        // Only one entry is removed by index. If several entries share the code, the index found
        // last wins. A null list or no match does nothing.
        int itemPos = -1;
        for (Solicitacao solicitacao : solicitacoes) {
            if (solicitacao.getCodigoItemChecklist() == codigoItemChecklist.intValue()) {
                itemPos = solicitacoes.indexOf(solicitacao);
            }
        }

        if (itemPos != -1) {
            CheckinActivity.solicitacoes.remove(itemPos);
        }
    }

    public void setSolicitacoes(List<Solicitacao> solicitacoes) {
        CheckinActivity.solicitacoes = solicitacoes;
    }

    @Override
    public List<Evidencia> getEvidencias() {
        return evidencias;
    }

    @Override
    public List<Evidencia> getEvidenciasChecklist() {
        return evidenciasChecklist;
    }

    @Override
    public List<Evidencia> getEvidenciasGeral() {
        List<Evidencia> evidencias = new ArrayList<Evidencia>();
        // The signature always goes first, even when it is null, so consumers must tolerate a null
        // first element.
        evidencias.add(assinatura);

        if (this.evidencias != null) {
            evidencias.addAll(this.evidencias);
        }

        if (evidenciasChecklist != null) {
            // Only checklist evidences that have a photo path are included. Each one is flagged as
            // checklist on the shared object itself, not on a copy.
            for (Evidencia evidencia : evidenciasChecklist) {
                if (evidencia.getCaminhoFoto() != null) {
                    evidencia.setChecklist(true);
                    evidencias.add(evidencia);
                }
            }
        }

        return evidencias;
    }

    @Override
    public String getObservacao() {
        return observacao;
    }

    /**
     * Requires nivelCombustivel to be set; hasNivelCombustivel reports whether it is.
     */
    @Override
    public int getNivelCombustivel() {
        return nivelCombustivel.level();
    }
    @Override
    public boolean hasNivelCombustivel(){
        return nivelCombustivel != null;
    }



    @Override
    public int getCodigoTipoVeiculo() {
        return codigoTipoVeiculo;
    }

    @Override
    public void onCodigoTipoVeiculoChanged(int codigoTipoVeiculo) {
        this.codigoTipoVeiculo = codigoTipoVeiculo;
    }

    @Override
    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    @Override
    public Integer getQuilometragem() {
        return quilometragem;
    }

    @Override
    public boolean getTemPlanoRevisaoContratado() {
        return temPlanoRevisaoContratado;
    }

    /**
     * A missing previous mileage is reported as 0 so callers can compare it as a plain int.
     */
    @Override
    public int getQuilometragemAntiga() {
        return quilometragemAntiga == null ? 0 : quilometragemAntiga;
    }

    @Override
    public Integer getNumeroPrisma() {
        return numeroPrisma;
    }

    @Override
    public String getCorPrisma() {
        return corPrisma;
    }

    @Override
    public String getChassiVeiculo() {
        return chassiVeiculo;
    }

    @Override
    public String getChassiAntigo() {
        return chassiAntigo;
    }

    @Override
    public String getCodigoAgendaManter() {
        return codigoAgendaManter;
    }

    public void setCodigoAgendaManter(String codigoAgendaManter) {
        CheckinActivity.codigoAgendaManter = codigoAgendaManter;
    }

    @Override
    public void mostrarEsconderCabecalho(boolean mostrar) {
        // Only switches between VISIBLE and GONE; a header left INVISIBLE is not changed by either
        // branch.
        if (!mostrar && flCabecalhoCheckin.getVisibility() == View.VISIBLE) {
            flCabecalhoCheckin.setVisibility(View.GONE);
        } else if (mostrar && flCabecalhoCheckin.getVisibility() == View.GONE) {
            flCabecalhoCheckin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrismaAdapterChanged(ItensPrismaAdapter prismaAdapter) {
        this.prismasAdapter = prismaAdapter;
    }

    @Override
    public void onPrismasChanged(List<Prisma> prismas) {
        this.prismas = prismas;
    }

    @Override
    public String getCodigoAgenda() {
        // Returns an empty string rather than null when there is no agenda or it has no code.
        if (agenda != null && agenda.getCodigoAgenda() != null) {
            return agenda.getCodigoAgenda();
        }
        return "";
    }

    /**
     * In checkout the client comes from this activity's own field; otherwise it comes from the
     * check-in, and is null when no check-in is set.
     */
    @Override
    public Cliente getClienteCheckin() {
        if (this.isCheckout) {
            return this.cliente;
        } else {
            if (this.checkin != null) {
                return checkin.getCliente();
            }
            return null;
        }
    }

    /**
     * Same source rule as getClienteCheckin: own field in checkout, otherwise the check-in's
     * vehicle, or null.
     */
    @Override
    public VeiculoCheckin getVeiculoCliente() {
        if (this.isCheckout) {
            return this.veiculoCliente;
        } else {
            if (this.checkin != null) {
                return this.checkin.getVeiculoCliente();
            }
            return null;
        }
    }

    @Override
    public void setProprietario(String proprietario) {
        this.proprietario = proprietario;
    }

    @Override
    public void setPlacaVeiculo(String placaVeiculo) {
        this.placaVeiculo = placaVeiculo;
    }

    @Override
    public List<ItemChecklistCategoria> getItensChecklistCategoria() {
        return itensChecklistCategorias;

    }

    @Override
    public List<CampoChaveString> getListaCores() {
        return this.listaCores;
    }

    public void setListaCores(List<CampoChaveString> listaCores) {
        this.listaCores = listaCores;
    }

    @Override
    public List<CampoChaveString> getListaTiposCombustivel() {
        return this.listaTiposCombustivel;
    }

    public void setListaTiposCombustivel(List<CampoChaveString> listaTiposCombustivel) {
        this.listaTiposCombustivel = listaTiposCombustivel;
    }

    @Override
    public List<CampoChave> getListaObservacoesGeral() {
        // Adds one entry per associated request of every rule item to observacoesGeral and returns
        // that same list. Requires itensRegraCheckin and observacoesGeral to be non-null.
        for (ItemRegraCheckin regraCheckin : itensRegraCheckin) {
            for (ItemRegraCheckinItem item : regraCheckin.getItens()) {
                for (SolicitacaoAssociada solicitacaoAssociada : item.getSolicitacoesAssociadas()) {
                    observacoesGeral.add(new CampoChave(solicitacaoAssociada.getCodigoProblema(), solicitacaoAssociada.getDescricaoProblema()));
                }
            }
        }
        return observacoesGeral;
    }


    @Override
    public void setChassiVeiculo(String chassi) {
        this.chassiVeiculo = chassi;
    }

    @Override
    public void setChassiAntigo(String chassiAntigo) {
        this.chassiAntigo = chassiAntigo;
    }


    @Override
    public RespostaLogin getRespostaLogin() {
        return respostaLogin;
    }

    public void setRespostaLogin(RespostaLogin respostaLogin) {
        this.respostaLogin = respostaLogin;
    }


    /**
     * Shows a chooser for the e-mail app with the PDF attached; request code 9 comes back to
     * onActivityResult. Requires checkin with client, vehicle and end date set.
     */
    public void enviarEmail(Uri uriAnexo, final PdfCheckin pdf) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("vnd.android.cursor.dir/email");
        // A null address list is replaced on the PDF object itself, giving a zero-length recipient
        // array instead of a crash.
        if (pdf.getListaEmails() == null) {
            pdf.setListaEmails(new ArrayList<String>());
        }
        String prevString;
        String[] to = new String[pdf.getListaEmails().size()];
        int i = 0;
        for (String mailItem : pdf.getListaEmails()) {
            to[i++] = mailItem;
        }
        sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uriAnexo);

        prevString = "Olá " + checkin.getCliente().getNomeCliente() + "\n\n";


        prevString += "No dia " +
                new SimpleDateFormat("dd/MM/yyyy").format(checkin.getDtaTermino()) +
                " às " + new SimpleDateFormat("HH:mm").format(checkin.getDtaTermino()) +
                " a concessionária Estrela Azul foi escolhida para realizar serviços no  veículo " +
                checkin.getVeiculoCliente().getDescModelo() + " – Placa: " + checkin.getVeiculoCliente().getPlaca() + ".\n\n";
        prevString += "Agradecemos sua preferência. O arquivo anexo reporta como recebemos o veículo";
        prevString += " e seus comentários com nosso Consultor Técnico.\n\n";
        prevString += "Grato por nos escolher.\n\n";
        prevString += checkin.getNomeConsultor() + "\n\n";

        sendIntent.putExtra(Intent.EXTRA_TEXT, prevString + RENVITROMobile.getFilial().getNomeFilial());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Veículo " + checkin.getVeiculoCliente().getDescModelo()
                + " - Placa: " + checkin.getVeiculoCliente().getPlaca() + " para serviços");
        startActivityForResult(Intent.createChooser(sendIntent, "Escolha o programa para enviar relatório por e-mail."), 9);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 1) {
            File f = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/pdf" + checkin.getCodigoCheckin() + ".pdf");
            Uri uri = Uri.fromFile(f);
        }

        if (requestCode == 1 && resultCode == 1) {
            // Without the extra, the battery video resource is used as the selected video.
            int selectedVideo = data.getIntExtra("selectedVideo", R.raw.bateria_video);
            int videoPos = data.getIntExtra("videoPos", 0);
            boolean isPlaying = data.getBooleanExtra("isPlaying", false);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + selectedVideo);
            solicitacaoVideoFragment.setSelectedVideo(selectedVideo);

        }
    }

    /**
     * Opens the video popup. Both popups share the same container, and a video and a media
     * fragment replace each other in it.
     */
    @Override
    public void abrirPopupVideo(List<VideoMidia> urls) {
        flSolicitacaoPopupWrap = (FrameLayout) findViewById(R.id.fl_solicitacao_wrap);
        flSolicitacaoPopup = (FrameLayout) findViewById(R.id.fl_solicitacao_video);


        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        flSolicitacaoPopup.setVisibility(View.VISIBLE);
        flSolicitacaoPopupWrap.setVisibility(View.VISIBLE);

        // An already added fragment is detached and re-attached so its view is rebuilt inside the
        // now visible container.
        if (solicitacaoVideoFragment != null && solicitacaoVideoFragment.isAdded()) {
            fragmentManager.beginTransaction().detach(solicitacaoVideoFragment).attach(solicitacaoVideoFragment).commit();
        } else {
            solicitacaoVideoFragment = new SolicitacaoVideoFragment(urls, this);
            fragmentTransaction.replace(R.id.fl_solicitacao_video, solicitacaoVideoFragment);
            fragmentTransaction.addToBackStack(null);
            getFragmentManager().popBackStack();
            fragmentTransaction.commit();
        }

        // Tapping the dimmed wrapper outside the popup closes it.
        flSolicitacaoPopupWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fecharPopupVideo();
            }
        });

        flSolicitacaoPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes the click so it does not reach the wrapper and close the popup
            }
        });
    }


    /**
     * Same flow as abrirPopupVideo, but with the media pager fragment.
     */
    @Override
    public void abrirPopupMidia(PacoteMidias pacoteMidias) {
        flSolicitacaoPopupWrap = (FrameLayout) findViewById(R.id.fl_solicitacao_wrap);
        flSolicitacaoPopup = (FrameLayout) findViewById(R.id.fl_solicitacao_video);


        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        flSolicitacaoPopup.setVisibility(View.VISIBLE);
        flSolicitacaoPopupWrap.setVisibility(View.VISIBLE);

        if (solicitacaoMidiaFragment != null && solicitacaoMidiaFragment.isAdded()) {
            fragmentManager.beginTransaction().detach(solicitacaoMidiaFragment).attach(solicitacaoMidiaFragment).commit();
        } else {
            solicitacaoMidiaFragment = new SolicitacaoMidiaPagerFragment(pacoteMidias);
            fragmentTransaction.replace(R.id.fl_solicitacao_video, solicitacaoMidiaFragment);
            fragmentTransaction.addToBackStack(null);
            getFragmentManager().popBackStack();
            fragmentTransaction.commit();
        }

        flSolicitacaoPopupWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fecharPopupMidia();
            }
        });

        flSolicitacaoPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes the click so it does not reach the wrapper and close the popup
            }
        });
    }

    /**
     * Must only run after abrirPopupVideo, which sets fragmentManager, fragmentTransaction, the
     * fragment and both containers.
     */
    public void fecharPopupVideo() {
        fragmentTransaction.remove(solicitacaoVideoFragment);
        fragmentManager.beginTransaction().detach(solicitacaoVideoFragment).commit();
        flSolicitacaoPopupWrap.setVisibility(View.GONE);
        flSolicitacaoPopup.setVisibility(View.GONE);
    }

    /**
     * Must only run after abrirPopupMidia, for the same reason as fecharPopupVideo.
     */
    public void fecharPopupMidia() {
        fragmentTransaction.remove(solicitacaoMidiaFragment);
        fragmentManager.beginTransaction().detach(solicitacaoMidiaFragment).commit();
        flSolicitacaoPopupWrap.setVisibility(View.GONE);
        flSolicitacaoPopup.setVisibility(View.GONE);
    }

    @Override
    public List<MotivoExclusao> getMotivosExclusao() {
        return this.motivosExclusao;
    }

    @Override
    public void excluirSolicitacao(Solicitacao solicitacao, MotivoExclusao motivo) {
        solicitacao.setExcluida(true);
        if (motivo.getCodigo() == null || motivo.getCodigo().isEmpty()) {
            motivo.setCodigo("0");
        }
        // A null or empty code is first replaced by "0", so parseInt only fails here when the code
        // holds non-numeric text.
        solicitacao.setCodigoExclusao(Integer.parseInt(motivo.getCodigo()));
        solicitacao.setDescricaoExclusao(motivo.getDescricao());
        Date date = Calendar.getInstance().getTime();
        String dateString = TextFormatter.formatDate(date);
        solicitacao.setDataExclusao(dateString);

        // Status "P" is set only when both prospect numbers are non-blank and equal to "0"; any
        // other combination, including a blank number, gives "A".
        if(StringUtils.isNotBlank(solicitacao.getNroCheckinProspect())&&solicitacao.getNroCheckinProspect().equalsIgnoreCase("0")&&
                StringUtils.isNotBlank(solicitacao.getNroSolicitacaoProspect())&&solicitacao.getNroSolicitacaoProspect().equalsIgnoreCase("0")){
            solicitacao.setStatus("P");
        }else{
            solicitacao.setStatus("A");
        }

        solicitacao.setTipoProspeccao(SolicitacoesFragment.dataProspeecao.getTempo());
        solicitacao.setDiasProspeccao(SolicitacoesFragment.dataProspeecao.getValor());

        // Requires solicitacoesExcluidas to be initialized before any exclusion.
        solicitacoesExcluidas.add(solicitacao);

        // Every checklist item with the same item code is flagged, not just the first, so the
        // checklist reflects the exclusion wherever that item appears.
        for (ItemChecklistCategoria categoria : itensChecklistCategorias) {
            for (ItemChecklistApollo item : categoria.getItens()) {
                if (item.getCodigoItemChecklist() == solicitacao.getCodigoItemChecklist()) {
                    item.setExcluiuSolicitacao(true);
                }
            }
        }
    }

    /**
     * True as soon as any item in any category is marked ok or to repair; false for empty
     * categories.
     */
    @Override
    public boolean isItemChecklistApolloMarcado() {
        for (ItemChecklistCategoria categoria : itensChecklistCategorias) {
            for (ItemChecklistApollo item : categoria.getItens()) {
                if (item.isOk() || item.isReparar()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public List<Pacote> getPacotes() {
        return pacotes;
    }

    @Override
    public void setEvidencias(List<Evidencia> evidencias) {
        this.evidencias = evidencias;
    }

    @Override
    public void setCheckin(Checkin checkin) {
        this.checkin = checkin;
    }

    @Override
    public void setEvidenciasChecklist(List<Evidencia> evidenciasChecklist) {
        this.evidenciasChecklist = evidenciasChecklist;
    }

    @Override
    public void callEnviarCheckin() {
        // Checkout first asks for the sending parameters through a popup; a normal check-in is
        // sent directly.
        if (isCheckout) {
            buildPopupParametrosEnvioCheckout();
        } else {
            enviarCheckin();
        }

    }


    @Override
    public List<ImagemSketch> getImagensSketch() {
        return imagensSketch;
    }


    public void hideEmptySolicitacoes() {
        // Assumes the stored fragment is a SolicitacoesFragment; the call is skipped until it is
        // set.
        if (fragmentSolicitacoes != null) {
            ((SolicitacoesFragment) fragmentSolicitacoes).hideEmptySolicitacoes();
        }
    }

    public void showEmptySolicitacoes() {
        if (fragmentSolicitacoes != null) {
            ((SolicitacoesFragment) fragmentSolicitacoes).showEmptySolicitacoes();
        }
    }
}
