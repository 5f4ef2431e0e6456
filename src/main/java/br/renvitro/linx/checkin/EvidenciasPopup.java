package br.renvitro.linx.checkin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.Evidencia;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.quickAction.MenuAtalhoItem;

/**
 * Lists the photos (evidências) of a vehicle part or checklist item, after an action to add a new
 * one (action id -1). Each photo row shows its thumbnail, its part and its observation, named from
 * the observation list when one is given. A tap closes the popup and reports the item.
 */
public class EvidenciasPopup extends AtalhosPopup {

    private static final int THUMB_ALTURA = 125;
    private static final int THUMB_LARGURA = 222;

    private final List<CampoChave> observacoes;
    private final ImageLoader imageLoader;
    private OnActionItemClickListener onActionItemClickListener;

    public EvidenciasPopup(Activity activity, String titulo, View anchor) {
        this(activity, titulo, anchor, new ArrayList<>());
    }

    /** anchor is where show() will be called; observacoes names the observation codes. */
    public EvidenciasPopup(Activity activity, String titulo, View anchor, List<CampoChave> observacoes) {
        super(activity, titulo, true);
        this.observacoes = observacoes != null ? observacoes : new ArrayList<>();
        this.imageLoader = new ImageLoader(activity);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.onActionItemClickListener = listener;
    }

    @Override
    protected View linha(MenuAtalhoItem item, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(activity).inflate(R.layout.quickaction_element, parent, false);
        ImageView ivFoto = view.findViewById(R.id.ivFoto);
        TextView tvLocal = view.findViewById(R.id.tvLocal);
        TextView tvObservacao = view.findViewById(R.id.tvObservacao);
        view.findViewById(R.id.tvPreco).setVisibility(View.GONE);

        Evidencia evidencia = (Evidencia) item.getItem();
        if (evidencia == null) {
            ivFoto.setImageResource(R.drawable.camera_big);
            tvLocal.setText("Nova evidência");
            tvObservacao.setText("");
        } else {
            imageLoader.loadImage(evidencia.getIdFoto(), THUMB_ALTURA, THUMB_LARGURA, ivFoto);
            tvLocal.setText(evidencia.getDescricaoParteVeiculo());
            tvObservacao.setText(descricaoObservacao(evidencia.getObservacao()));
        }
        return view;
    }

    private String descricaoObservacao(String codigo) {
        for (CampoChave observacao : observacoes) {
            if (String.valueOf(observacao.getCodigo()).equals(codigo)) return observacao.getDescricao();
        }
        return codigo;
    }

    @Override
    protected void clique(int pos, int actionId) {
        if (onActionItemClickListener != null) onActionItemClickListener.onItemClick(this, pos, actionId);
    }

    public interface OnActionItemClickListener {
        void onItemClick(EvidenciasPopup source, int pos, int actionId);
    }
}
