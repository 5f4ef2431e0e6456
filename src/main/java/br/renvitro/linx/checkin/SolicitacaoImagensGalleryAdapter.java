package br.renvitro.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import linx.lib.util.draw.DrawUtilities;

/**
 * Thumbnails of a solicitation's media gallery, loaded from their URLs. Video thumbnails are
 * drawn wider than picture ones.
 */
@SuppressWarnings("deprecation")
public class SolicitacaoImagensGalleryAdapter extends BaseAdapter {

    private final Context context;
    private final Activity activity;
    private final List<String> urls;
    private final boolean video;

    public SolicitacaoImagensGalleryAdapter(Context context, Activity activity, List<String> urls, boolean video) {
        this.context = context;
        this.activity = activity;
        this.urls = urls;
        this.video = video;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageView iv = view instanceof ImageView ? (ImageView) view : new ImageView(context);
        iv.setLayoutParams(new Gallery.LayoutParams((int) DrawUtilities.dpToPx(video ? 160 : 120, context),
                (int) DrawUtilities.dpToPx(90, context)));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(activity).load(urls.get(position)).into(iv);
        return iv;
    }
}
