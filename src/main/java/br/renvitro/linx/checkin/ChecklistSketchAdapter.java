/*
 * Adapter for the checklist sketch images, where each row shows a sketch picture, its description
 * and an alert icon, and one row is drawn as selected. The selected position is set from outside
 * through setSelecionado. That method does not refresh the views, so a change shows only when rows
 * are bound again. Images come from local drawables in demo mode or when there is no URL;
 * otherwise Glide loads them from the URL, tied to the fragment's activity.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.R;

import com.bumptech.glide.Glide;

import java.util.List;

import linx.lib.model.checkin.ImagemSketch;
import linx.lib.util.PreferenceHelper;

public class ChecklistSketchAdapter extends BaseAdapter {
    private Context context;
    private List<ImagemSketch> imagesSketch;
    private ChecklistFragment.ChecklistListener listener;
    private LayoutInflater inflater;
    private ChecklistFragment checkListFragment;
    /**
     * Starts at 0, so the first row is drawn as selected until setSelecionado is called.
     */
    private int selecionado;
    


    public ChecklistSketchAdapter(Context context, List<ImagemSketch> imagesSketch, ChecklistFragment.ChecklistListener listener, ChecklistFragment checkListFragment) {
        this.context = context;
        this.imagesSketch = imagesSketch;
        this.listener = listener;
        this.checkListFragment = checkListFragment;
        inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE); 
    }

    @Override
    public int getCount() {
        return imagesSketch.size();
    }

    @Override
    public Object getItem(int pos) {
        return imagesSketch.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
    	ViewHolder holder;
    	if (v == null) {
            v = inflater.inflate(R.layout.checkin_checklist_sketch_adapter, null);
			holder = new ViewHolder();
			holder.llItem = (LinearLayout) v.findViewById(R.id.ll_checkin_checklist_adapter);
			holder.tvDescricaoSketch = (TextView) v.findViewById(R.id.tv_checkin_checklist_descricao_sketch);
			holder.ivSketch = (ImageView) v.findViewById(R.id.iv_checkin_checklist_sketch);
			holder.ivAlerta = (ImageView) v.findViewById(R.id.iv_checkin_checklist_sketch_alerta);
			v.setTag(holder);
    	} else {
    		holder = (ViewHolder) v.getTag();
    	}

		// Both branches set the background and the text color, because a recycled view may still
		// carry the other state from its previous position.
		if (this.selecionado == pos) {
			holder.tvDescricaoSketch.setTextColor(Color.WHITE);
			holder.llItem.setBackgroundResource(R.drawable.bg_card_light_blue);
			//Seta a animação fade in para quando um item da lista for selecionado 
	        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            // The 250 ms fade-in is applied only to the selected row. The other branch clears any
            // animation left on a recycled view.
            animation.setDuration(250);
            holder.llItem.setAnimation(animation);
            holder.llItem.animate();
		} else {
			holder.llItem.setAnimation(null);
			holder.llItem.setBackgroundResource(R.drawable.bg_card);
			holder.tvDescricaoSketch.setTextColor(context.getResources().getColor(R.color.gray_dark));
		}

		//Carrega a imagem do sketch
		ImagemSketch imagemSketch = this.imagesSketch.get(pos);
		
		// In demo mode the drawable is looked up by using the URL text as a resource name, and
		// getIdentifier returns 0 when no drawable has that name. Outside demo mode, a null URL
		// shows the fixed sketch_sem_visualizacao drawable.
		if (PreferenceHelper.isViewDemo(context) || imagemSketch.getUrlImagem() == null) {
			int resID = R.drawable.sketch_sem_visualizacao;
			if (PreferenceHelper.isViewDemo(context)) {
				resID = context.getResources().getIdentifier(imagemSketch.getUrlImagem() , "drawable", context.getPackageName());
			}

            // Clears any Glide request on this view first, so a load still pending from the view's
            // previous row cannot replace the local image afterward.
            Glide.with(checkListFragment.getActivity()).clear(holder.ivSketch);
            holder.ivSketch.setImageResource(resID);
		} else {
            Glide.with(checkListFragment.getActivity()).load(imagemSketch.getUrlImagem()).into(holder.ivSketch);
		}

        // The height is fixed at 150 raw pixels, because layout params take pixels, and it is
        // reset on every bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
		holder.ivSketch.setLayoutParams(params);
		holder.ivSketch.setPadding(0, 0, 0, 16);
		holder.tvDescricaoSketch.setText(imagemSketch.getDescricao());
		// Visibility is set in both branches so a recycled row does not keep the previous item's
		// icon. GONE also means the hidden icon takes no space.
		if (imagemSketch.isAlerta()) {
			holder.ivAlerta.setVisibility(ImageView.VISIBLE);
		} else {
			holder.ivAlerta.setVisibility(ImageView.GONE);
		}

		return v;
    }
    
    private class ViewHolder {
    	public LinearLayout llItem;
    	public TextView tvDescricaoSketch;
    	public ImageView ivSketch;
    	public ImageView ivAlerta;
    }

	public List<ImagemSketch> getImagesSketch() {
		return imagesSketch;
	}

	public void setImagesSketch(List<ImagemSketch> imagesSketch) {
		this.imagesSketch = imagesSketch;
	}

	public ChecklistFragment getCheckListFragment() {
		return checkListFragment;
	}

	public void setCheckListFragment(ChecklistFragment checkListFragment) {
		this.checkListFragment = checkListFragment;
	}

	/**
	 * Only stores the position; callers must refresh the adapter for the highlight to move.
	 */
	public void setSelecionado(int selecionado) {
		this.selecionado = selecionado;
	}
}
