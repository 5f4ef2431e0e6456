/*
 * Builds Gallery thumbnails for a list of vehicle photo ids, given to the constructor or through
 * setFotosVeiculo. getView recycles one ImageView per slot and fills it by one of three routes. If
 * the id names a local file, that file is decoded. In demo mode, a file under renvitro-mobile on
 * external storage is tried. Otherwise the ImageLoader fetches the photo. The constructor builds
 * the loader and its placeholder, a shrunken generic-car drawable, and the placeholder also fills
 * a slot whose local file cannot be opened.
 */
package br.renvitro.linx.consultaEstoque;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import br.renvitro.linx.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;

public class ConsultaEstoqueDetalhamentoGalleryAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;

    private List<Long> fotosVeiculo;
    private ImageLoader imageLoader;

    private HashMap<String,Integer> map;

    public HashMap<String, Integer> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Integer> map) {
        this.map = map;
    }

    public List<Long> getFotosVeiculo() {
        return fotosVeiculo;
    }

    public void setFotosVeiculo(List<Long> fotosVeiculo) {
        this.fotosVeiculo = fotosVeiculo;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }


    /**
     * The thumbnail bounds go to shrinkImage height first, then width, both for the placeholder
     * and for every photo below.
     */
    private static final byte THREAD_POOL_SIZE = 2;
    private static final short THUMBNAIL_WIDTH = 600;
    private static final short THUMBNAIL_HEIGHT = 300;


    /**
     * This constructor leaves fotosVeiculo null, so setFotosVeiculo must run before the gallery
     * asks for its count, because getCount reads the list's size.
     */
    public ConsultaEstoqueDetalhamentoGalleryAdapter(Context context, Activity activity){
        this.context = context;
        imageLoader = new ImageLoader(context, THREAD_POOL_SIZE);
        imageLoader.setPlaceholder
                (
                        ImageUtilities.shrinkImage
                                (
                                        context.getResources().openRawResource(R.drawable.imagem_carro_generico),
                                        THUMBNAIL_HEIGHT,
                                        THUMBNAIL_WIDTH
                                )
                );
        this.activity = activity;
    }

    public ConsultaEstoqueDetalhamentoGalleryAdapter(Context context, List<Long> fotosVeiculo, Activity activity) {
        this(context, activity);
        this.fotosVeiculo = fotosVeiculo;
    }

    @Override
    public int getCount() {
        return fotosVeiculo.size();
    }

    @Override
    public Object getItem(int i) {
        return fotosVeiculo.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id belongs to a slot, not to a photo, and shifts
        // when the list changes.
        return i;
    }

    private static class ViewHolder{
        public ImageView foto;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new view gets a fixed 150 by 150 cell and CENTER_INSIDE, so a larger bitmap scales
        // down to fit without cropping. A recycled view brings its holder back through the tag.
        if(convertView == null){
            convertView = new ImageView(context);
            ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            convertView.setLayoutParams(new Gallery.LayoutParams(150, 150));
            holder = new ViewHolder();
            holder.foto = (ImageView)convertView;
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        long id = fotosVeiculo.get(position);

        // The id is first tried as a file path relative to the process's working directory. It is
        // decoded here only when that path names a regular file.
        File file = new File(String.valueOf(id));

        if (file.isFile()) {

            try {
                holder.foto.setImageBitmap
                        (
                                ImageUtilities.shrinkImage
                                        (
                                                new FileInputStream(file),
                                                THUMBNAIL_HEIGHT,
                                                THUMBNAIL_WIDTH
                                        )
                        );
            } catch (FileNotFoundException e) {
                // The file existed at the isFile check but could not be opened, so the shared
                // placeholder fills the slot instead.
                holder.foto.setImageBitmap(imageLoader.getPlaceholder());
            }
        }
        else{
            ImageView mImageView = (ImageView)convertView;
            // Demo mode reads the photo from the renvitro-mobile folder on external storage. If that
            // file is absent, it falls back to loadImageDrawable with the activity.
            if (PreferenceHelper.isViewDemo(activity)) {
                // Demo mode replaces the adapter's loader with a new one built from the activity
                // on each such bind, so getImageLoader returns the latest of these afterwards.
                imageLoader = new ImageLoader(activity);
                File file2 = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/" +String.valueOf(fotosVeiculo.get(position)));
                try {
                    mImageView.setImageBitmap(ImageUtilities.shrinkImage(new BufferedInputStream(new FileInputStream(file2)), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH));
                } catch (FileNotFoundException e) {
                    imageLoader.loadImageDrawable(fotosVeiculo.get(position).longValue(), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH, mImageView, activity);
                }
            }else{
                // Outside demo mode the loader fetches by id into holder.foto, which is the same
                // ImageView as convertView.
                imageLoader.loadImage(fotosVeiculo.get(position).longValue(), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH, holder.foto);
            }
        }
        return convertView;
    }
}
