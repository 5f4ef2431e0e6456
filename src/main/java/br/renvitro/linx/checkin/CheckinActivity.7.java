package br.renvitro.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.checkin.checkout.GeraPDFCheckoutParametros;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.NivelCombustivel;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import org.json.JSONException;

/**
 * Hosts the check-in flow. The fragment listener callbacks below store what the user enters into
 * this activity's fields.
 */
public class CheckinActivity extends YouTubeBaseActivity implements
        OnPostTaskListener,
        ChecklistFragment.ChecklistListener,
        SolicitacoesFragment.SolicitacoesListener,
        ChecklistFragment.EvidenciasListener,
        ClienteFragment.ClienteListener,
        ResumoFragment.ResumoListener,
        ManutencaoSolicitacaoActivity.ManutencaoListener {

    private boolean popupEmail;
    private boolean popupFoto;
    private boolean popupImprimir;
    private boolean popupImprimirCheckout;
    private boolean popupSolicitacao;
    private boolean popupEmailCadastro;
    private boolean popupEmailCheckout;
    private Dialog enviaDialog;
    private Dialog enviaCheckoutDialog;

    private TextView tvOutros;
    private TextView tvFotos;
    private TextView tvSolicitacoes;
    private TextView tvEmailCadastro;
    private TextView tvEmailConfig;
    private TextView tvItensImpressao;
    private TextView tvEmailCadastroPopup;

    private CheckBox cbPopupFoto;
    private CheckBox cbPopupEmail;
    private CheckBox cbPopupImprimir;
    private CheckBox cbPopupSolicitacao;
    private CheckBox cbPopupEmailCadastro;
    private CheckBox cbEnvioCheckoutEmail;
    private CheckBox cbImprimirCheckout;
    private CheckBox cbEnvioCheckoutWhatsapp;

    private Spinner spCategoriaOS;

    private List<String> listCategoria;
    private List<String> listaEmails;

    private RadioButton rbGerarOs;
    private RadioButton rbNaoGerarOs;
    private RadioGroup rgGerarOs;

    private boolean gerarOS;
    private Context context;
    private EditText etListaEmailsCheckin;

    private Checkin checkin;
    private Cliente cliente;
    private Integer numeroPrisma;
    private String corPrisma;
    private Integer quilometragem;
    private Integer quilometragemAntiga;
    private String observacao;
    private NivelCombustivel nivelCombustivel;
    private FragmentManager fragManager;

    private int codigoCheckout;
    private EditText etEmailCheckout;
    private EditText etWhatsappCheckout;
    private Activity checkinActivity;

    /**
     * Builds and shows the check-in send-options popup. Email and print start enabled to match the
     * checked backgrounds set below, and the email list is reset on every open.
     */
    private void buildPopupParametrosEnvio() {

        popupEmail = true;
        popupImprimir = true;
        listaEmails = new ArrayList<>();

        enviaDialog = new Dialog(this);
        // requestWindowFeature must run before setContentView. Android rejects feature requests
        // once content has been added.
        enviaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawing show.
        enviaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        enviaDialog.setContentView(R.layout.checkin_checklist_parametros_envio_popup);
        enviaDialog.setCancelable(true);

        View viewSend = enviaDialog.findViewById(R.id.view_send_checklist);
        cbPopupFoto = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_foto);
        cbPopupSolicitacao = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_solicitacao);
        cbPopupEmail = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_email);
        tvEmailCadastro = (TextView) enviaDialog.findViewById(R.id.tv_email_cadastro);
        tvItensImpressao = (TextView) enviaDialog.findViewById(R.id.tv_itens_impressao);
        tvEmailConfig = (TextView) enviaDialog.findViewById(R.id.tv_config_email);
        tvOutros = (TextView) enviaDialog.findViewById(R.id.textView1);
        tvFotos = (TextView) enviaDialog.findViewById(R.id.tv_fotos);
        spCategoriaOS = (Spinner) enviaDialog.findViewById(R.id.spinner_os);
        rgGerarOs = (RadioGroup) enviaDialog.findViewById(R.id.rg_gerar_os);
        rbGerarOs = (RadioButton) enviaDialog.findViewById(R.id.rb_gerar_os);
        rbNaoGerarOs = (RadioButton) enviaDialog.findViewById(R.id.rb_nao_gerar_os);
        tvSolicitacoes = (TextView) enviaDialog.findViewById(R.id.tv_solicitacoes);
        cbPopupImprimir = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_imprimir);
        cbPopupEmailCadastro = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_email_cadastro);
        etListaEmailsCheckin = (EditText) enviaDialog.findViewById(R.id.et_lista_emails_checkin);

        cbPopupFoto.setBackgroundResource(R.drawable.check_vw);
        cbPopupSolicitacao.setBackgroundResource(R.drawable.check_vw);
        cbPopupEmail.setBackgroundResource(R.drawable.check_vw);
        cbPopupImprimir.setBackgroundResource(R.drawable.check_vw);
        cbPopupEmailCadastro.setBackgroundResource(R.drawable.check_vw);
        tvEmailCadastroPopup = (TextView) enviaDialog.findViewById(R.id.tv_checkin_checklist_email_cadastro);

        if (checkin.getCliente() != null && checkin.getCliente().getEmail() == null) {
            cbPopupEmailCadastro.setVisibility(View.GONE);
            tvEmailCadastro.setVisibility(View.GONE);
            tvEmailCadastroPopup.setVisibility(View.GONE);
        }

        // popup ordem de serviço
        if (listCategoria != null && !listCategoria.isEmpty()) {
            enviaDialog.findViewById(R.id.textview_listaos_warning).setVisibility(View.GONE);
            spCategoriaOS.setEnabled(true);
            rgGerarOs.setEnabled(true);
            rbGerarOs.setEnabled(true);
            rbNaoGerarOs.setEnabled(true);
            rbGerarOs.setChecked(true);
            rbNaoGerarOs.setChecked(false);

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listCategoria);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCategoriaOS.setAdapter(spinnerArrayAdapter);

        } else {
            enviaDialog.findViewById(R.id.textview_listaos_warning).setVisibility(View.VISIBLE);
            spCategoriaOS.setEnabled(false);
            rgGerarOs.setEnabled(false);
            rbGerarOs.setEnabled(false);
            rbNaoGerarOs.setEnabled(false);
            rbGerarOs.setChecked(false);
            rbNaoGerarOs.setChecked(true);
        }

        if (checkin != null && checkin.getCliente() != null && checkin.getCliente().getEmail() != null) {
            tvEmailCadastroPopup.setText(checkin.getCliente().getEmail());
        } else {
            tvEmailCadastroPopup.setText("Não Informado");
        }


        // In these toggles, the background drawable shows the state and the boolean field holds
        // it. Both must change together, because send logic reads the field, not the CheckBox.
        cbPopupFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupFoto) {
                    cbPopupFoto.setBackgroundResource(R.drawable.check_vw_disable);
                    popupFoto = false;
                } else {
                    cbPopupFoto.setBackgroundResource(R.drawable.check_vw);
                    popupFoto = true;
                }
            }
        });

        cbPopupSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupSolicitacao) {
                    cbPopupSolicitacao.setBackgroundResource(R.drawable.check_vw_disable);
                    popupSolicitacao = false;
                } else {
                    cbPopupSolicitacao.setBackgroundResource(R.drawable.check_vw);
                    popupSolicitacao = true;
                }
            }
        });

        // Turning email off also disables and unchecks the dependent email fields through
        // switcherEmail.
        cbPopupEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupEmail) {
                    cbPopupEmail.setBackgroundResource(R.drawable.check_vw_disable);
                    switcherEmail(false);
                    popupEmail = false;

                } else {
                    cbPopupEmail.setBackgroundResource(R.drawable.check_vw);
                    switcherEmail(true);
                    popupEmail = true;
                }
            }
        });

        // Turning print off also disables and unchecks the photo and request options through
        // switcherImpressao.
        cbPopupImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupImprimir) {
                    cbPopupImprimir.setBackgroundResource(R.drawable.check_vw_disable);
                    switcherImpressao(false);
                    popupImprimir = false;
                } else {
                    cbPopupImprimir.setBackgroundResource(R.drawable.check_vw);
                    switcherImpressao(true);
                    popupImprimir = true;
                }
            }
        });

        cbPopupEmailCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupEmailCadastro) {
                    cbPopupEmailCadastro.setBackgroundResource(R.drawable.check_vw_disable);
                    popupEmailCadastro = false;
                } else {
                    cbPopupEmailCadastro.setBackgroundResource(R.drawable.check_vw);
                    popupEmailCadastro = true;
                }
            }
        });

        // The category spinner is usable only while "gerar OS" is selected.
        rgGerarOs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                spCategoriaOS.setEnabled(rbGerarOs.isChecked());
            }
        });


        viewSend.setOnClickListener(new View.OnClickListener() // IVIEW ENVIAR CLICK
        {
            @Override
            public void onClick(View v) {
                gerarOS = rbGerarOs.isChecked();

                // Demo mode skips the email validation and saves the check-in directly with "A".
                if (!PreferenceHelper.isViewDemo(context)) {
                    // An address is required only while email sending is on. It can come from the
                    // customer record or from the "Outros" field.
                    if (popupEmail &&
                            ((getClienteCheckin().getEmail() != null && !getClienteCheckin().getEmail().isEmpty())
                                    || !etListaEmailsCheckin.getText().toString().isEmpty())) {
                        try {

                            if (!tvEmailCadastroPopup.getText().toString().isEmpty() || !etListaEmailsCheckin.getText().toString().isEmpty()) {
                                listaEmails = new LinkedList<>(Arrays.asList(etListaEmailsCheckin.getText().toString().trim().split("[;|,]")));
                            }

                            // The registered address is added after the typed ones, so it comes
                            // last in the list.
                            if (cbPopupEmailCadastro.isChecked() && checkin.getCliente().getEmail() != null) {
                                listaEmails.add(checkin.getCliente().getEmail());
                            }

                            gerarOS = rbGerarOs.isChecked();
                            manterCheckin("A");

                        } catch (JSONException e1) {
                            ErrorHandler.handle(fragManager, e1);
                            e1.printStackTrace();
                        }

                    } else {
                        // Email is on but no address is available, so nothing is saved and the
                        // dialog stays open for correction.
                        if (popupEmail) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CheckinActivity.this);
                            alertDialogBuilder.setTitle("Atenção");
                            alertDialogBuilder.setMessage("Se a opção de envio de email está marcada é necessário incluir um email ao cadastro ou informar um email no campo \"Outros\" antes de enviar.");
                            alertDialogBuilder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        } else
                            try {
                                manterCheckin("A");
                                // The exclusion preference is cleared only on this path, where
                                // email sending is off.
                                PreferenceHelper.setExcluirCheckin(checkinActivity, false);
                            } catch (JSONException e) {
                                ErrorHandler.handle(fragManager, e);
                                e.printStackTrace();
                            }
                    }

                } else {
                    try {
                        manterCheckin("A");
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                        e.printStackTrace();
                    }
                }
            }
        });

        enviaDialog.show();
    }

    /**
     * Builds and shows the checkout send popup. Email and print start enabled, matching their
     * checked backgrounds.
     */
    private void buildPopupParametrosEnvioCheckout() {

        popupEmailCheckout = true;
        popupImprimirCheckout = true;
        listaEmails = new ArrayList<>();

        enviaCheckoutDialog = new Dialog(this);
        enviaCheckoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enviaCheckoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        enviaCheckoutDialog.setContentView(R.layout.checkout_checklist_parametros_envio_popup);
        enviaCheckoutDialog.setCancelable(true);

        View viewSend = enviaCheckoutDialog.findViewById(R.id.view_send_checkout);
        cbEnvioCheckoutEmail = (CheckBox) enviaCheckoutDialog.findViewById(R.id.cb_checkout_envio_popup_email);
        cbImprimirCheckout = (CheckBox) enviaCheckoutDialog.findViewById(R.id.cb_checkout_imprimir);
        etEmailCheckout = (EditText) enviaCheckoutDialog.findViewById(R.id.et_email_cliente_checkout);
        cbEnvioCheckoutWhatsapp = (CheckBox) enviaCheckoutDialog.findViewById(R.id.cb_checkout_envio_popup_whatsapp);
        etWhatsappCheckout = (EditText) enviaCheckoutDialog.findViewById(R.id.et_checkout_whatsapp);

        cbEnvioCheckoutEmail.setBackgroundResource(R.drawable.check_vw);
        cbImprimirCheckout.setBackgroundResource(R.drawable.check_vw);
        // The watcher is attached before setText so the prefilled number also goes through it.
        etWhatsappCheckout.addTextChangedListener(new PhoneTextWatcher(etWhatsappCheckout));
        // A phone made only of up to two zeros becomes empty. For example, DDD "0" plus number "0"
        // gives "00", which becomes "". DDD "11" plus "987654321" stays "11987654321". The match
        // is anchored on both ends, so zeros inside a real number are kept.
        String numeroCelular = cliente.getdddCelular().concat(cliente.getCelular()).replaceAll("^0{0,2}$", "");
        etWhatsappCheckout.setText(numeroCelular);

        cbEnvioCheckoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupEmailCheckout) {
                    cbEnvioCheckoutEmail.setBackgroundResource(R.drawable.check_vw_disable);
                    popupEmailCheckout = false;
                } else {
                    cbEnvioCheckoutEmail.setBackgroundResource(R.drawable.check_vw);
                    popupEmailCheckout = true;
                }
            }
        });

        cbImprimirCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupImprimirCheckout) {
                    cbImprimirCheckout.setBackgroundResource(R.drawable.check_vw_disable);
                    popupImprimirCheckout = false;
                } else {
                    cbImprimirCheckout.setBackgroundResource(R.drawable.check_vw);
                    popupImprimirCheckout = true;
                }
            }
        });

        // Unlike the other toggles, this one follows the CheckBox's own checked state, which the
        // send handler also reads.
        cbEnvioCheckoutWhatsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (cbEnvioCheckoutWhatsapp.isChecked()) {
                    cbEnvioCheckoutWhatsapp.setBackgroundResource(R.drawable.check_vw);

                } else {
                    cbEnvioCheckoutWhatsapp.setBackgroundResource(R.drawable.check_vw_disable);
                }

            }
        });


        viewSend.setOnClickListener(new View.OnClickListener() // IVIEW ENVIAR CLICK
        {
            @Override
            public void onClick(View v) {

                // The WhatsApp number is validated only when that option is checked. If validation
                // fails, the popup stays open.
                if (cbEnvioCheckoutWhatsapp.isChecked() && !ValidaCelularWhatsappCheckout())
                    return;


                // The popup is dismissed before the PDF request starts.
                enviaCheckoutDialog.dismiss();
                // Company and dealer codes are parsed from the selected branch, so non-numeric
                // codes throw NumberFormatException. An empty email field is sent as null instead
                // of "".
                geraPDFCheckout(new GeraPDFCheckoutParametros(Integer.parseInt(RENVITROMobile.getFilial().getCodigoEmpresa()), Integer.parseInt(RENVITROMobile.getFilial().getCodigoRevenda()), codigoCheckout, etEmailCheckout.getText().toString().equals("") ? null : etEmailCheckout.getText().toString()));

            }
        });

        enviaCheckoutDialog.show();
    }

    /**
     * Enables or disables every control tied to email sending. In both cases the
     * registered-address option is reset to unchecked, showing a plain unchecked background when
     * enabled and a fully disabled one otherwise.
     */
    public void switcherEmail(boolean val) {
        tvEmailCadastro.setEnabled(val);
        tvEmailConfig.setEnabled(val);
        tvEmailCadastroPopup.setEnabled(val);
        cbPopupEmailCadastro.setEnabled(val);
        cbPopupEmailCadastro.setBackgroundResource(val ? R.drawable.check_vw_disable : R.drawable.check_vw_full_disable);
        popupEmailCadastro = false;
        etListaEmailsCheckin.setEnabled(val);
        tvOutros.setEnabled(val);
    }

    /**
     * Enables or disables the print detail options. Photos and requests are always reset to
     * unchecked, as in switcherEmail.
     */
    public void switcherImpressao(boolean val) {
        cbPopupFoto.setEnabled(val);
        cbPopupFoto.setBackgroundResource(val ? R.drawable.check_vw_disable : R.drawable.check_vw_full_disable);
        popupFoto = false;
        cbPopupSolicitacao.setEnabled(val);
        cbPopupSolicitacao.setBackgroundResource(val ? R.drawable.check_vw_disable : R.drawable.check_vw_full_disable);
        popupSolicitacao = false;
        tvItensImpressao.setEnabled(val);
        tvFotos.setEnabled(val);
        tvSolicitacoes.setEnabled(val);
    }

    // maps the selector position to the fuel level code
    @Override
    public void onNivelCombustivelChanged(int nivelResId) {
        switch (nivelResId) {
            case 0:
                nivelCombustivel = NivelCombustivel.fromInt(0);
                break;
            case 1:
                nivelCombustivel = NivelCombustivel.fromInt(5);
                break;
            case 2:
                nivelCombustivel = NivelCombustivel.fromInt(1);
                break;
            case 3:
                nivelCombustivel = NivelCombustivel.fromInt(6);
                break;
            case 4:
                nivelCombustivel = NivelCombustivel.fromInt(2);
                break;
            case 5:
                nivelCombustivel = NivelCombustivel.fromInt(7);
                break;
            case 6:
                nivelCombustivel = NivelCombustivel.fromInt(3);
                break;
            case 7:
                nivelCombustivel = NivelCombustivel.fromInt(8);
                break;
            case 8:
                nivelCombustivel = NivelCombustivel.fromInt(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void setQuilometragemNova(Integer quilometragem) {
        // The current mileage is kept as the previous value before it is replaced.
        // this.quilometragem must already be set, because unboxing null throws
        // NullPointerException.
        quilometragemAntiga = this.quilometragem.intValue();
        this.quilometragem = quilometragem;
    }

    @Override
    public void onObservacaoChanged(String obsevacao) {
        // The text is trimmed before it is stored, and a null argument throws.
        observacao = obsevacao.trim();
    }

    @Override
    public void onQuilometragemChanged(Integer quilometragem) {
        this.quilometragem = quilometragem;
    }

    @Override
    public void onNumeroPrismaChanged(Integer numeroPrisma) {
        this.numeroPrisma = numeroPrisma;
    }

    @Override
    public void onCorPrismaChanged(String corPrisma) {
        // The color is stored trimmed, and a null argument throws.
        this.corPrisma = corPrisma.trim();
    }

}
