package br.renvitro.linx.checkin;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import br.renvitro.linx.R;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.util.List;
import linx.lib.model.checkin.ImagemSketch;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.net.OnPostTaskListener;

@SuppressWarnings("deprecation")
public class CheckinActivity extends YouTubeBaseActivity implements
        OnPostTaskListener, ChecklistFragment.ChecklistListener, SolicitacoesFragment.SolicitacoesListener,
        ChecklistFragment.EvidenciasListener, ClienteFragment.ClienteListener, ResumoFragment.ResumoListener,
        ManutencaoSolicitacaoActivity.ManutencaoListener {
    // Fragments necessários para obter dados do Checkin
    private Fragment fragmentSolicitacoes;
    private Fragment fragmentChecklist;

    // Resposta do login do usuário ou operador.
    private RespostaLogin respostaLogin;
    // Lista de imagens SKETCH selecionadas.
    private List<ImagemSketch> imagensSketch;
    // Lista de itens do checklist Apollo.
    private List<ItemChecklistApollo> itensChecklistApollo;

    public static List<Solicitacao> solicitacoes;

    /**
     * Valida o checklist, as solicitações e a quilometragem antes do envio do
     * Checkin. Havendo pendências, exibe um alerta; caso contrário, abre o
     * popup de parâmetros de envio.
     */
    public void enviarCheckin() {

        // Tab 1 (checklist) and tab 2 (solicitations) lose their alert icons first, so the icons
        // show only the result of this pass.
        ActionBar actionBar = getActionBar();
        actionBar.getTabAt(1).setIcon(null);
        actionBar.getTabAt(2).setIcon(null);

        // Sketch alerts are reset here and set again below for every category that has a flagged
        // item.
        for (ImagemSketch imagemSketch : imagensSketch) {
            imagemSketch.setAlerta(false);
        }

        boolean alerta = false;
        String msgAlerta = "";
        // Todos os itens da checklist precisam ser marcados
        if (!respostaLogin.getFilialPadrao().getBandeira().equals("AUDI") && itensChecklistApollo != null) {
            // Flags from an earlier attempt are cleared first, so only items failing now stay
            // flagged.
            for (ItemChecklistApollo itemNok : itensChecklistApollo) {
                itemNok.setAlerta(false);
            }
            for (ItemChecklistApollo itemNok : itensChecklistApollo) {
                // An item blocks sending when it is marked for repair with no observation (null or
                // "0"), or when it is neither repair nor OK and has a description. Unmarked items
                // without a description pass.
                if ((itemNok.isReparar() && (itemNok.getObservacao() == null || itemNok.getObservacao().equals("0")))
                        || (!itemNok.isReparar() && !itemNok.isOk() && itemNok.getDescricaoItem() != null)) {

                    itemNok.setAlerta(true);
                    //Para avisar o icone do sketch analise das fotos caso haja item nok.
                    for (ImagemSketch imagem : imagensSketch) {
                        if (itemNok.getCodigoCategoria() == imagem.getCodigoCategoria()) {
                            imagem.setAlerta(true);
                        }
                    }

                    if (!itemNok.isReparar() && !itemNok.isOk()) {
                        // Each flagged item replaces msgAlerta, so the dialog names only the last
                        // flagged item, while every flagged item keeps its own alert flag.
                        msgAlerta = "O item \"" + itemNok.getDescricaoItem()
                                + "\" do Checklist n\u00e3o est\u00e1 marcado. Marque como \"OK\" ou \"NOK\" para habilitar envio.\n";
                    } else {
                        msgAlerta = "O item \"" + itemNok.getDescricaoItem()
                                + "\" do Checklist n\u00e3o possui observa\u00e7\u00e3o. Preencha o campo para habilitar envio. \n";
                    }

                    actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
                    alerta = true;
                }
            }
        }

        // A null fragment means the solicitations tab was never created, and sending stays blocked
        // until it exists.
        if (fragmentSolicitacoes == null) {
            actionBar.getTabAt(2).setIcon(R.drawable.alert_rounded);
            msgAlerta = msgAlerta + " . Verifique as solicita\u00e7\u00f5es antes de enviar. \n";
            alerta = true;

        } else {
            ((SolicitacoesFragment) fragmentSolicitacoes).ativarAlerta(false);

            // The static list is read only when the fragment exists, and an empty list blocks
            // sending.
            if (solicitacoes.size() == 0) {
                actionBar.getTabAt(2).setIcon(R.drawable.alert_rounded);
                msgAlerta = msgAlerta + ". Deve haver ao menos 1 solicita\u00e7\u00e3o. \n ";
                ((SolicitacoesFragment) fragmentSolicitacoes).ativarAlerta(true);
                alerta = true;
            }
        }

        if (!this.isQuilometragemOk()) {
            actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
            // Plain assignment drops every earlier message, so when mileage fails only this text
            // is shown, though the icons set above remain.
            msgAlerta = "A quilometragem deve possuir valor superior ou igual ao registro do ve\u00edculo e deve ser diferente de zero.\n";
            alerta = true;
        }

        if (alerta && !msgAlerta.isEmpty()) {
            AlertDialog.Builder badgeAlertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            badgeAlertDialog.setTitle("Aten\u00e7\u00e3o");

            // Setting Dialog Message
            badgeAlertDialog.setMessage(msgAlerta);

            // On pressing cancel button
            badgeAlertDialog.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            badgeAlertDialog.show();
            // Without a checklist fragment only the tab icon can show the problem. Otherwise its
            // lists are redrawn to show the per-item flags.
            if (fragmentChecklist == null) {
                actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
            } else {
                ((ChecklistFragment) fragmentChecklist).notifyAllListViews();
            }
            return;
        }
        // Reached only when no check failed.
        buildPopupParametrosEnvio();
    }

    /**
     * Valida o checklist antes do envio do Checkout.
     *
     * @return true se não houver pendências; false se um alerta foi exibido.
     */
    public boolean enviarCheckout() {
        ActionBar actionBar = getActionBar();
        actionBar.getTabAt(1).setIcon(null);
        actionBar.getTabAt(2).setIcon(null);

        for (ImagemSketch imagemSketch : imagensSketch) {
            imagemSketch.setAlerta(false);
        }

        boolean alerta = false;
        String msgAlerta = "";
        // Todos os itens da checklist precisam ser marcados
        if (!respostaLogin.getFilialPadrao().getBandeira().equals("AUDI") && itensChecklistApollo != null) {
            for (ItemChecklistApollo itemNok : itensChecklistApollo) {
                itemNok.setAlerta(false);
            }
            for (ItemChecklistApollo itemNok : itensChecklistApollo) {
                // Checkout only requires every described item to be marked. Repair items need no
                // observation here, and solicitations and mileage are not checked.
                if ((!itemNok.isReparar() && !itemNok.isOk() && itemNok.getDescricaoItem() != null)) {

                    itemNok.setAlerta(true);
                    //Para avisar o icone do sketch analise das fotos caso haja item nok.
                    for (ImagemSketch imagem : imagensSketch) {
                        if (itemNok.getCodigoCategoria() == imagem.getCodigoCategoria()) {
                            imagem.setAlerta(true);
                        }
                    }

                    if (!itemNok.isReparar() && !itemNok.isOk()) {
                        msgAlerta = "O item \"" + itemNok.getDescricaoItem()
                                + "\" do Checklist n\u00e3o est\u00e1 marcado. Marque como \"OK\" ou \"NOK\" para habilitar envio.\n";
                    }


                    actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
                    alerta = true;
                }
            }
        }

        // The message is set whenever alerta is, so this branch runs exactly when an item was
        // flagged.
        if (alerta && !msgAlerta.isEmpty()) {
            AlertDialog.Builder badgeAlertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            badgeAlertDialog.setTitle("Aten\u00e7\u00e3o");

            // Setting Dialog Message
            badgeAlertDialog.setMessage(msgAlerta);

            // On pressing cancel button
            badgeAlertDialog.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            badgeAlertDialog.show();
            if (fragmentChecklist == null) {
                actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
            } else {
                ((ChecklistFragment) fragmentChecklist).notifyAllListViews();
            }
        } else {
            // True means nothing was flagged and no dialog was shown.
            return true;
        }
        return false;
    }
}
