/*
 * Feeds the panel's ListView with one row per service order and opens a detail popup when a row is
 * tapped. PainelCQActivity hands it the fetched list through setOrdensServicoList. getView then
 * colours each row's quality-control and washing statuses from the item's situation text and
 * rework counts. A row tap requests the checklist answers for that order through the adapter's own
 * repository, stores the reply in detalhesOSPainel and shows it in a full-screen popup backed by
 * PainelCQDetalhesAdapter.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.controlequalidade.historico.ParametrosConsultarHistorico;
import br.linx.dmscore.model.controlequalidade.painel.DetalhesOSPainel;
import br.linx.dmscore.model.controlequalidade.painel.ListaOSPainel;
import br.linx.dmscore.repository.controlequalidade.ControleQualidadeRepository;
import br.linx.dmscore.repositoryImp.controlequalidade.ControleQualidadeRepositoryImpl;
import br.linx.dmscore.service.controlequalidade.ControleQualidadeService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.DialogHelper;

public class PainelCQAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount is 0 before the first search; it must not be set to null, because
     * getCount and getItem call it directly.
     */
    private List<ListaOSPainel> ordensServicoList;
    public LayoutInflater inflater;
    private Context context;
    private PopupWindow popUpDetalhesOSPainel;
    private PainelCQDetalhesAdapter painelCQDetalhesAdapter;
    ExpandableListView elv_painel_detalhes;
    Button bt_fechar;
    private DetalhesOSPainel detalhesOSPainel;
    private ControleQualidadeRepository controleQualidadeRepository;
    CompositeDisposable compositeDisposable;
    final Integer empresa = Integer.valueOf(RENVITROMobile.getFilial().getCodigoEmpresa());
    final Integer revenda = Integer.valueOf(RENVITROMobile.getFilial().getCodigoRevenda());


    /**
     * Takes an Activity because later calls cast context back to Activity to reach its
     * FragmentManager for progress and error dialogs.
     */
    public PainelCQAdapter(Activity context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.ordensServicoList = new ArrayList<>();
        // A repository separate from the activity's, used here only for the per-order checklist
        // request.
        ApiLinxDMS apiLinxDMS = new ApiLinxDMS(PreferenceHelper.getBaseUrl(this.context), "/LinxDms/", true);
        controleQualidadeRepository = new ControleQualidadeRepositoryImpl(apiLinxDMS.createService(ControleQualidadeService.class));
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Swaps the reference without notifying; the caller must call notifyDataSetChanged afterwards.
     */
    public void setOrdensServicoList(List<ListaOSPainel> ordensServicoList) {
        this.ordensServicoList = ordensServicoList;
    }

    @Override
    public int getCount() {
        return ordensServicoList.size();
    }

    @Override
    public Object getItem(int position) {
        return ordensServicoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused, but their widgets are looked up again on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.controle_qualidade_painel_item, parent, false);
        }

        ViewHolder holder = new ViewHolder();
        holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        holder.tv_nome_cliente = (TextView) view.findViewById(R.id.tv_nome_cliente);
        holder.tv_status_os = (TextView) view.findViewById(R.id.tv_status_os);
        holder.iv_status_cq = (ImageView) view.findViewById(R.id.iv_status_cq);
        holder.tv_status_cq_desc = (TextView) view.findViewById(R.id.tv_status_cq_desc);
        holder.tv_status_retrabalho = (TextView) view.findViewById(R.id.tv_status_retrabalho);
        holder.iv_status_lavagem = (ImageView) view.findViewById(R.id.iv_status_lavagem);
        holder.tv_status_lavagem_desc = (TextView) view.findViewById(R.id.tv_status_lavagem_desc);
        holder.tv_status_lavagem_retrabalho = (TextView) view.findViewById(R.id.tv_status_lavagem_retrabalho);

        view.setTag(holder);

        final ListaOSPainel osPainel = (ListaOSPainel) getItem(position);

        holder.tv_nome_cliente.setText(osPainel.getCliente());
        holder.tv_status_os.setText(osPainel.getSituacaoOS());

        holder.tv_status_cq_desc.setText(osPainel.getSituacaoCQ());
        // The rework count is shown as a number even when it is zero.
        holder.tv_status_retrabalho.setText(String.valueOf(osPainel.getQtdRetrabalho()));
        // A positive rework count takes priority over the situation text: the row shows the gray
        // icon and "Realizado, com retorno" whatever the server sent, e.g. "Atrasado" with one
        // rework is shown gray. Otherwise the exact situation string picks the icon and colour,
        // and any other value sets neither.
        if(osPainel.getQtdRetrabalho() > 0) {
            holder.iv_status_cq.setImageResource(R.drawable.triangle_gray);
            holder.tv_status_cq_desc.setText("Realizado, com retorno");
            holder.tv_status_cq_desc.setBackgroundColor(Color.parseColor("#7F7F7F"));

        } else if (osPainel.getSituacaoCQ().equals("Atrasado")) {
            holder.iv_status_cq.setImageResource(R.drawable.triangle_red);
            holder.tv_status_cq_desc.setBackgroundColor(Color.parseColor("#FF0000"));

        } else if (osPainel.getSituacaoCQ().equals("Aguardando")) {
            holder.iv_status_cq.setImageResource(R.drawable.triangle_blue);
            holder.tv_status_cq_desc.setBackgroundColor(Color.parseColor("#2F5597"));

        } else if (osPainel.getSituacaoCQ().equals("Concluído")) {
            holder.iv_status_cq.setImageResource(R.drawable.triangle_green);
            holder.tv_status_cq_desc.setBackgroundColor(Color.parseColor("#70AD47"));

        } else if (osPainel.getSituacaoCQ().equals("Em Andamento")) {
            holder.iv_status_cq.setImageResource(R.drawable.triangle_yellow);
            holder.tv_status_cq_desc.setBackgroundColor(Color.parseColor("#FFFF00"));

        }

        // Washing has an extra "Não encontrado" case, checked first; it shows dashes and a
        // bordered white state, and the washing rework count is not consulted.
        if (osPainel.getSituacaoLavagem().equals("Não encontrado")) {
            holder.iv_status_lavagem.setImageResource(R.drawable.triangle_white);
            holder.tv_status_lavagem_desc.setText("-");
            holder.tv_status_lavagem_retrabalho.setText("-");
            holder.tv_status_lavagem_desc.setBackgroundResource(R.drawable.borda_cinza_1dp);

        } else {
            // Otherwise the same rules as the quality-control status apply, using the washing
            // rework count.
            holder.tv_status_lavagem_desc.setText(osPainel.getSituacaoLavagem());
            holder.tv_status_lavagem_retrabalho.setText(String.valueOf(osPainel.getQtdRetrabalhoLavagem()));
            if(osPainel.getQtdRetrabalhoLavagem() > 0) {
                holder.iv_status_lavagem.setImageResource(R.drawable.triangle_gray);
                holder.tv_status_lavagem_desc.setText("Realizado, com retorno");
                holder.tv_status_lavagem_desc.setBackgroundColor(Color.parseColor("#7F7F7F"));

            } else if (osPainel.getSituacaoLavagem().equals("Atrasado")) {
                holder.iv_status_lavagem.setImageResource(R.drawable.triangle_red);
                holder.tv_status_lavagem_desc.setBackgroundColor(Color.parseColor("#FF0000"));

            } else if (osPainel.getSituacaoLavagem().equals("Aguardando")) {
                holder.iv_status_lavagem.setImageResource(R.drawable.triangle_blue);
                holder.tv_status_lavagem_desc.setBackgroundColor(Color.parseColor("#2F5597"));

            } else if (osPainel.getSituacaoLavagem().equals("Concluído")) {
                holder.iv_status_lavagem.setImageResource(R.drawable.triangle_green);
                holder.tv_status_lavagem_desc.setBackgroundColor(Color.parseColor("#70AD47"));

            } else if (osPainel.getSituacaoLavagem().equals("Em Andamento")) {
                holder.iv_status_lavagem.setImageResource(R.drawable.triangle_yellow);
                holder.tv_status_lavagem_desc.setBackgroundColor(Color.parseColor("#FFFF00"));

            }

        }

        // Each bind replaces the listener, so a tap always uses the order currently shown in this
        // row; the contact code is passed as the client code of the request.
        holder.ll_item.setOnClickListener(v -> {
            obterListaRespostasChecklist(osPainel.getNroOs(), osPainel.getContato());
        });

        return view;
    }


    /**
     * On success the popup is shown before the progress dialog is dismissed, and the completion
     * callback also dismisses it.
     */
    private void obterListaRespostasChecklist(Integer nroOs, Long codCli) {


        ParametrosConsultarHistorico parametrosConsultarHistorico = new ParametrosConsultarHistorico(empresa, revenda, nroOs, codCli);
        DialogHelper.showProgressDialog(((Activity) context).getFragmentManager(), "Aguarde ...");
        compositeDisposable.add(controleQualidadeRepository.obterListaRespostasChecklistCQ(parametrosConsultarHistorico)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detalhesOSPainelResponse -> {
                            // Stored in the field because buildPopupDetalhesPainelView reads it
                            // from there, so it must be set before that call.
                            detalhesOSPainel = detalhesOSPainelResponse;
                            buildPopupDetalhesPainelView();
                            DialogHelper.dismissProgressDialog(((Activity) context).getFragmentManager());
                        },
                        throwable -> {
                            // Non-Exception throwables are wrapped so ErrorHandler always receives
                            // an Exception.
                            if (throwable instanceof Exception)
                                ErrorHandler.handle(((Activity) context).getFragmentManager(), (Exception) throwable);
                            else
                                ErrorHandler.handle(((Activity) context).getFragmentManager(), new Exception(throwable));
                        },
                        () -> {
                            DialogHelper.dismissProgressDialog(((Activity) context).getFragmentManager());
                        }));


    }

    private void buildPopupDetalhesPainelView() {
        // A new popup and detail adapter are built on every tap, and the popup field is
        // overwritten each time.
        View popupView = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.controle_qualidade_painel_detalhes_popup, null);
        elv_painel_detalhes = (ExpandableListView) popupView.findViewById(R.id.elv_painel_detalhes);

        // Fills the screen and is focusable, so it receives input while open; bt_fechar dismisses
        // it.
        popUpDetalhesOSPainel = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        popUpDetalhesOSPainel.setAnimationStyle(android.R.style.Animation_Dialog);
        popUpDetalhesOSPainel.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        painelCQDetalhesAdapter = new PainelCQDetalhesAdapter(context, detalhesOSPainel);
        elv_painel_detalhes.setAdapter(painelCQDetalhesAdapter);


        bt_fechar = (Button) popupView.findViewById(R.id.bt_fechar);

        bt_fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpDetalhesOSPainel.dismiss();
            }
        });
    }

    /**
     * Only filled and attached as the view tag; getView builds a fresh one on each call.
     */
    private static class ViewHolder {
        public LinearLayout ll_item;
        public TextView tv_nome_cliente;
        public TextView tv_status_os;
        public ImageView iv_status_cq;
        public TextView tv_status_cq_desc;
        public ImageView iv_status_lavagem;
        public TextView tv_status_retrabalho;
        public TextView tv_status_lavagem_desc;
        public TextView tv_status_lavagem_retrabalho;
    }


}
