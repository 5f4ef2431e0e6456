package br.renvitro.linx.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.util.ExternalAppsUtils;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.print.PrintPDFUtil;
import br.linx.dmscore.util.print.PrintPdfAdapter;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.io.File;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ManterDadosVeiculoChamada;
import linx.lib.model.checkin.PdfCheckin;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.DialogHelper;
import org.json.JSONException;

import telnet.TelnetConnection;

/**
 * Hosts the workshop check-in or check-out flow as action bar tabs and receives the callbacks of
 * its fragments. Tab order is Cliente (index 0), Checklist (1), Solicitações (check-in only) and
 * Resumo, and the index jumps below depend on it.
 */
public class CheckinActivity extends YouTubeBaseActivity implements OnPostTaskListener, ChecklistFragment.ChecklistListener, SolicitacoesFragment.SolicitacoesListener, ChecklistFragment.EvidenciasListener, ClienteFragment.ClienteListener, ResumoFragment.ResumoListener, ManutencaoSolicitacaoActivity.ManutencaoListener {
    
    private Context context;
    
    private Activity checkinActivity;
    
    private Fragment fragmentCliente;
    private Fragment fragmentChecklist;
    private Fragment fragmentSolicitacoes;
    private Fragment fragmentResumo;
    
    private FrameLayout flConteudoCheckin;
    private LinearLayout checkinRoot;
    private LinearLayout llLegendaItensSolicitacoes;
    
    private FragmentManager fragManager;
    
    private OnPostTaskListener listener;
    private boolean isExecutandoGeraNotaEntradaVeiculo = false;
    private int impressoesPendentes = 0;
    private PostTask enviarPdfTask;
    
    private TelnetConnection telnet;
    
    private boolean isCheckout;
    
    private RespostaLogin respostaLogin;
    
    private boolean temCheckout;
    
    private Integer quilometragem;
    
    public static String codigoAgendaManter;

    private Cliente cliente;
    private String celularWhatsappCheckout;
    private EditText etWhatsappCheckout;

    private Checkin checkin;
    private int codigoCheckin;
    private Consultor consultor;
    private VeiculoCheckin veiculoCliente;

    /**
     * Demo mode opens a fixed PDF in an external viewer and finishes, ignoring pdfFile. Otherwise
     * printing needs the KitKat print framework, and older devices get a dialog that finishes the
     * activity.
     */
    private void imprimir(final File pdfFile, String modelo){
    	
        if (PreferenceHelper.isViewDemo(this.context.getApplicationContext())) {
    		String fileName = Environment.getExternalStorageDirectory() + "/renvitro-mobile/pdf_relatório.pdf";
    		final Uri uri = Uri.fromFile(new File(fileName));

	        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
	        pdfIntent.setDataAndType(uri, "application/pdf");
	        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(pdfIntent);
	        finish();
    	} else {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (pdfFile != null) {
                    // The print job is named "checkout_" plus the check-out number, or "pdf_" plus
                    // the check-in code.
                    final String nomeDocumento = isCheckout ? "checkout_" + getNumeroCheckout() : "pdf_" + checkin.getCodigoCheckin();
                    PrintPDFUtil.validPdf(this, checkinRoot, pdfFile, (isSuccess, pdfFileValido) -> {
                            if (isSuccess) {
                                PrintPdfAdapter pda = new PrintPdfAdapter(pdfFile, nomeDocumento, () -> {
                                    // Each finished print job lowers the count raised in
                                    // manterPdfCheckin. The activity closes only when no prints
                                    // are pending and the vehicle entry note is not being
                                    // generated, so it does not finish under a running request.
                                    impressoesPendentes--;
                                    if (impressoesPendentes <= 0 && !isExecutandoGeraNotaEntradaVeiculo) {
                                        CheckinActivity.this.finish();
                                    }
                                });
                                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                                printManager.print(getString(R.string.app_name) + " Document", pda, null);
                            } else {
                                Toast.makeText(CheckinActivity.this, "Problema com a validação do arquivo do PDF. Tente novamente.", Toast.LENGTH_LONG).show();
                            }
                            return null;
                        }
                    );
                } else {
                    Toast.makeText(this, "Arquivo para impressão não encontrado", Toast.LENGTH_LONG).show();
                }
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Impressão").setMessage("Dispositivo não suportado").setPositiveButton(android.R.string.yes, (paramDialogInterface, paramInt) -> {
                    finish();
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
    	}
    }

    /**
     * An empty field counts as valid and leaves celularWhatsappCheckout unchanged. Input follows
     * the hint format: "(11) 98888-5555" splits into "(11)" and "98888-5555" and yields
     * "11988885555".
     */
    private boolean ValidaCelularWhatsappCheckout() {
        boolean valido = true;

        if (!etWhatsappCheckout.getText().toString().isEmpty()) {
            String[] partes = etWhatsappCheckout.getText().toString().split(" ");
            if(partes.length >= 2 &&
                    partes[0].replace("(", "").replace(")", "").length() >= 2 &&
                    partes[1].replace("-", "").length() >= 8) {

                // substring(1,3) takes the two digits after the opening parenthesis, so the area
                // code is expected to be written as "(DD)".
                celularWhatsappCheckout = partes[0].substring(1,3) + partes[1].replace("-","");
            } else {
                etWhatsappCheckout.setError("Celular inválido \nEx. válido: (00) 98888-5555");
                valido = false;
            }
        }

        return valido;
    }

    private void EnviaMsgWhatsAppCheckout() {
        String mensagem = String.format("Olá %s segue os documentos referentes à sua ordem de serviço.", cliente.getNomeCliente());
        startActivity(ExternalAppsUtils.INSTANCE.enviaMsgWhatsapp(CheckinActivity.this, celularWhatsappCheckout, mensagem));
    }

    /**
     * Matches on sequence number only. An item with a null or empty evidence list never has the
     * evidence.
     */
    public boolean hasEvidencia(ItemChecklistApollo item, Evidencia evidencia) {
    	boolean has = false;
    	
    	if (item.getEvidencias()!=null && item.getEvidencias().size() > 0) {
    		for (Evidencia ev : item.getEvidencias()) {
    			if (evidencia.getSequenciaEvidencia() == ev.getSequenciaEvidencia()) {
    				has = true;
    				break;
    			}
    		}
    	}
    	
    	return has;
    }
    
    /**
     * The pending print count goes up once per call, before the connection test and whatever its
     * result. The printing callback in imprimir brings it back down.
     */
    private void manterPdfCheckin(int imagensAdicionadas, PdfCheckin pdfCheckin) {
    	
    	impressoesPendentes++;
    	
        try {
    		// Demo mode skips the server test and always posts. The result comes back through
    		// listener.
    		if(!PreferenceHelper.isViewDemo(context) && !telnet.connectionTest(PreferenceHelper.getHost(this), Integer.parseInt(PreferenceHelper.getNetPort(this)))) {
    			DialogHelper
    			.showOkDialog(getFragmentManager(), "Atenção!", "Não foi possível salvar o PDF, favor verificar sua conexão com o servidor", null);
    			IOUtilities.logger(this, "Erro de conexão com o servidor - manterPDF");
    		} else {
    			enviarPdfTask = new PostTask(checkinActivity, listener, pdfCheckin.toJson().toString(), Service.Operation.MANTER_PDF_CHECKIN, "Enviando PDF...");
    			enviarPdfTask.execute();
    		}
		} catch (JSONException e1) {
			ErrorHandler.handle(getFragmentManager(), e1);
		}
    }

    
    /**
     * The current quilometragem is copied onto the vehicle before it is serialized, so the server
     * gets the latest mileage. modo is passed through unchanged.
     */
    private void salvarVeiculo(String modo) throws JSONException {
    	ManterDadosVeiculoChamada call = new ManterDadosVeiculoChamada();
    	call.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        call.setFilial(getRespostaLogin().getFilialPadrao());
        call.setModo(modo);
        this.veiculoCliente.setQuilometragem(this.quilometragem);
        call.setVeiculo(this.veiculoCliente);

    	PostTask pt = new PostTask(checkinActivity, listener, call.toJson().toString(), Service.Operation.MANTER_DADOS_VEICULO, "Salvando dados do veículo...");
    	pt.execute();
    }
    
    private void buildTabs() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
        if (!this.isCheckout) {
			actionBar.setTitle("Check-in de Oficina");
        } else {
        	actionBar.setTitle("Check-out de Oficina");
        }
		if (PreferenceHelper.isViewDemo(this.getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}
		/** Create Cliente Tab */
		ActionBar.Tab tabCliente = actionBar.newTab().setText("Cliente");
		actionBar.addTab(tabCliente.setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Outside demo mode, when an agenda code is set and the online branch's bandeira
				// is "VW", leaving the Cliente tab checks the service plan contract.
				if (!PreferenceHelper.isViewDemo(CheckinActivity.this)) {
					if(CheckinActivity.codigoAgendaManter != null){
						if(RENVITROMobile.FilialOnline.getBandeira().equals("VW")){
							verificaContratacaoPlanoRevisao(false);
						}
					}
				}

                //tenta salvar o cliente caso o usuário mude de aba sem que ele tenha sido salvo
                if (!isCheckout && !PreferenceHelper.isViewDemo(context) && null == checkin.getCliente()) {
                    // A passante client is saved as type "I", any other as "A". Errors are
                    // reported rather than stopping the tab change.
                    String tipoCliente;
                    if (isPassante()) {
                        tipoCliente = "I";
                    } else {
                        tipoCliente = "A";
                    }

                    try {
                        ((ClienteFragment) fragmentCliente).salvarCliente(tipoCliente);
                    } catch (Exception e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                }

                // The edit box background shown behind other tabs is cleared again when Cliente is
                // selected.
                flConteudoCheckin.setBackgroundResource(android.R.drawable.editbox_background);
				
				// check if the fragment is not null, as it could have been not yet instantiated
				if (fragmentCliente != null) {
					// hide the fragment, because another one is being shown
					mostrarEsconderCabecalho(true);
					ft.hide(fragmentCliente);
				}
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				flConteudoCheckin.setBackgroundResource(0);
				
				// check if the fragment is already initialized
				if (fragmentCliente == null) {
					// if not, instantiate and add it to the activity
					Bundle bundle = new Bundle();
					// Arguments are set only when the fragment is first created. Later selections
					// reuse the same instance with its original arguments.
					bundle.putString("codigoConsultor", consultor.getCodigoConsultor());
					bundle.putInt("codigoCheckin", codigoCheckin);
					bundle.putBoolean("isCheckout", isCheckout);
					
					fragmentCliente = Fragment.instantiate(CheckinActivity.this,
							ClienteFragment.class.getName(), null);
					fragmentCliente.setArguments(bundle);
	                flConteudoCheckin.setBackgroundResource(0);
					
					ft.add(R.id.flConteudoCheckin, fragmentCliente, "checklist");
				} else {
					// if it exists, simply show it
					ft.show(fragmentCliente);
				}

                llLegendaItensSolicitacoes.setVisibility(View.GONE);
			}

			@Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
		
		/** Create Check List Tab */
		ActionBar.Tab tabCheckList = actionBar.newTab().setText(" Checklist");
		actionBar.addTab(tabCheckList.setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (fragmentChecklist != null) {
					mostrarEsconderCabecalho(true);
					ft.hide(fragmentChecklist);
				}
			}
			
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// The Checklist opens only after the client was saved and a chassis is filled in.
				// Otherwise the user is sent back to the Cliente tab (index 0).
				if(ClienteFragment.salvou){
					if (getChassiVeiculo()!=null && !getChassiVeiculo().isEmpty()){
					// check if the fragment is already initialized
					if (fragmentChecklist == null) {
						// if not, instantiate and add it to the activity
						Bundle bundle = new Bundle();
						bundle.putString("codigoConsultor", consultor.getCodigoConsultor());
						bundle.putBoolean("isCheckout", isCheckout);
						bundle.putBoolean("temCheckout", temCheckout);
						// putInt unboxes quilometragem, so it must be set before the Checklist is
						// first opened.
						bundle.putInt("quilometragem", quilometragem);
						
						fragmentChecklist = Fragment.instantiate(CheckinActivity.this,
								ChecklistFragment.class.getName(), null);
						fragmentChecklist.setArguments(bundle);
						ft.add(R.id.flConteudoCheckin, fragmentChecklist, "checklist");
					} else {
						// if it exists, simply show it
						ft.show(fragmentChecklist);
					}
					llLegendaItensSolicitacoes.setVisibility(View.GONE);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(checkinActivity);
						alert.setTitle("Atenção");
						alert.setMessage("O chassi deve ser preenchido antes de deixar a aba de Cliente!");
						alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
									getActionBar().setSelectedNavigationItem(0);
							}
						});
						
						alert.show();
					}

                    llLegendaItensSolicitacoes.setVisibility(View.GONE);
                } else {
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para prosseguir é necessário salvar as infromações, clicando no botão 'Salvar'", null);
                }
			}
		
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));

        // Check-out has no Solicitações tab, which shifts Resumo to index 2.
        if(!isCheckout) {
            /** Create Solicitações Tab */
            ActionBar.Tab tabSolicitacoes = actionBar.newTab().setText(" Solicitações");
            actionBar.addTab(tabSolicitacoes.setTabListener(new ActionBar.TabListener() {
                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                    if (fragmentSolicitacoes != null) {
	                    ft.hide(fragmentSolicitacoes);
                    }
                }

                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	                if (ClienteFragment.salvou) {
		                // Solicitações needs a saved check-in with client, vehicle and valid
		                // mileage. A missing check-in, client or vehicle leads back to Cliente.
		                // With only the mileage failing, nothing is shown and no message appears.
		                if (getCheckin() != null &&
				                    getCheckin().getCliente() != null &&
				                    getCheckin().getVeiculoCliente() != null &&
                                    isQuilometragemOk()) {
			                // check if the fragment is already initialized
			                if (fragmentSolicitacoes == null) {
				                // if not, instantiate and add it to the activity
				                fragmentSolicitacoes = Fragment.instantiate(CheckinActivity.this,
						                SolicitacoesFragment.class.getName(), null);
				                ft.add(R.id.flConteudoCheckin, fragmentSolicitacoes, "solicitacoes");
			                }
			                else {
				                // if it exists, simply show it
				                ft.show(fragmentSolicitacoes);
			                }
			                // The item legend is visible only on the Solicitações tab. Every other
			                // tab hides it.
			                llLegendaItensSolicitacoes.setVisibility(View.VISIBLE);
		                } else if (getCheckin() == null || getCheckin().getCliente() == null || getCheckin().getVeiculoCliente() == null) {
			                AlertDialog.Builder alert = new AlertDialog.Builder(checkinActivity);
			                alert.setTitle("Atenção");
			                alert.setMessage("Os campos devem ser preenchidos e salvos antes de deixar a aba Cliente!");
			                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

				                @Override
				                public void onClick(DialogInterface dialog, int which) {
					                getActionBar().setSelectedNavigationItem(0);
				                }
			                });

			                alert.show();
		                }
	                } else {
		                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para prosseguir é necessário salvar as infromações, clicando no botão 'Salvar'", null);
	                }
                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }
            }));
        }
		
		/** Create Resumo Tab */
		ActionBar.Tab tabResumo = actionBar.newTab().setText("Resumo");
		actionBar.addTab(tabResumo.setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (fragmentResumo != null) {
					ft.hide(fragmentResumo);
				}
			}
		
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				if(ClienteFragment.salvou){
	                // For check-in with data incomplete: if only the mileage fails, the user goes
	                // to the Checklist tab (index 1), where it is entered. Missing check-in,
	                // client or vehicle leads to Cliente.
	                if (!isCheckout && (getCheckin() == null || getCheckin().getCliente() == null || getCheckin().getVeiculoCliente() == null || !isQuilometragemOk())) {
	                    if (getCheckin() != null && getCheckin().getCliente() != null && getCheckin().getVeiculoCliente() != null) {
	                        if (!isQuilometragemOk()) {
	                            getActionBar().setSelectedNavigationItem(1);
                            }
                        } else {
		                    AlertDialog.Builder alert = new AlertDialog.Builder(checkinActivity);
		                    alert.setTitle("Atenção");
		                    alert.setMessage("Os campos devem ser preenchidos e salvos antes de deixar a aba Cliente!");
		                    alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
				                    getActionBar().setSelectedNavigationItem(0);
			                    }

		                    });

		                    alert.show();
	                    }
	                } else {
                        if (!isCheckout) {
                            // The category list is reloaded on every check-in selection of Resumo,
                            // before the fragment is shown or created.
                            carregaListaCategoria();
                        }
                        // check if the fragment is already initialized
		                if (fragmentResumo == null) {
                            if (!isCheckout) {
                                // if not, instantiate and add it to the activity
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isCheckout", isCheckout);

                                fragmentResumo = Fragment.instantiate(CheckinActivity.this,
                                        ResumoFragment.class.getName(), null);
                                fragmentResumo.setArguments(bundle);
                                ft.add(R.id.flConteudoCheckin, fragmentResumo, "resumo");
                            } else {
                                // For check-out the Resumo fragment is created only when
                                // enviarCheckout() returns true. Otherwise the tab stays empty and
                                // the next selection tries again.
                                if (enviarCheckout()) {
                                    buscarOS();

                                    // Preparing the check-out for sending happens only when no
                                    // check-out exists yet.
                                    if(!temCheckout) {
                                        prepareCheckoutForSending();
                                    }

                                    // if not, instantiate and add it to the activity
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isCheckout", isCheckout);

                                    fragmentResumo = Fragment.instantiate(CheckinActivity.this,
                                            ResumoFragment.class.getName(), null);
                                    fragmentResumo.setArguments(bundle);
                                    ft.add(R.id.flConteudoCheckin, fragmentResumo, "resumo");
                                }
                            }
		                } else {
                            // if it exists, simply show it
                            ft.show(fragmentResumo);

			                ((ResumoFragment) fragmentResumo).onUpdateGrid();
                        }

		                llLegendaItensSolicitacoes.setVisibility(View.GONE);
	                }
				} else {
					DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para prosseguir é necessário salvar as infromações, clicando no botão 'Salvar'", null);
				}
			}
		
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

}
