/*
 * Binds a list of Evidencia records to summary rows, each showing a thumbnail, a location label
 * and an observation text, with the price view hidden. getView picks the thumbnail source in
 * order. In demo mode a photo path wins: camera files are read from external storage, and other
 * photos are fetched by ImageLoader with the activity. Next, in demo mode, comes a demo drawable
 * named by the record, and in every other case ImageLoader loads the photo by its id. Location and
 * observation texts come from the record or, for checklist items and numeric observations, from
 * ResumoListener lookups.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.linx.dmscore.util.IOUtilities;
import br.renvitro.linx.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.Evidencia;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;

import org.apache.commons.lang3.StringUtils;

public class ResumoAdapter extends BaseAdapter {

    /**
     * Thumbnail size in pixels; ImageUtilities.shrinkImage takes height before width, and the
     * ImageLoader calls below pass the same numbers as the literals 125 and 222 in that order.
     */
    private final static int PIC_WIDTH = 222;
    private final static int PIC_HEIGHT = 125;
    private List<Evidencia> evidencias;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Activity activity;

    private ResumoFragment.ResumoListener resumoListener;
    ChecklistFragment.EvidenciasListener evidenciasListener;

    public ResumoAdapter(Activity activity, List<Evidencia> evidencias, ResumoFragment.ResumoListener listener) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.evidencias = evidencias;

        // One loader per adapter, shared by every row; its placeholder, the generic car image
        // shrunk to thumbnail size, is set below before any row asks for an image.
        this.imageLoader = new ImageLoader(activity);

        Resources resources = activity.getResources();
        InputStream placeHolder = resources.openRawResource(R.drawable.imagem_carro_generico);
        try {
            imageLoader.setPlaceholder(ImageUtilities.shrinkImage(placeHolder, PIC_HEIGHT, PIC_WIDTH));
        } finally {
            IOUtilities.closeQuietly(placeHolder);
        }
        this.activity = activity;
        this.resumoListener = listener;
    }

    @Override
    public int getCount() {
        return evidencias.size();
    }

    @Override
    public Object getItem(int position) {
        return evidencias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no recycled row: inflate one and cache its child views
        // in a ViewHolder stored as the view's tag; recycled rows reuse that holder and skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quickaction_element, null);
            holder = new ViewHolder();

            holder.ivFoto = convertView.findViewById(R.id.ivFoto);
            holder.tvLocal = convertView.findViewById(R.id.tvLocal);
            holder.tvPreco = convertView.findViewById(R.id.tvPreco);
            holder.tvObservacao = convertView.findViewById(R.id.tvObservacao);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Evidencia evidencia = (Evidencia) getItem(position);
        //verifica se está em modo demo e se a evidencia tem caminho de foto; fotos da câmera vêm do armazenamento externo.

        if (PreferenceHelper.isViewDemo(activity.getApplicationContext()) &&
                evidencia.getCaminhoFoto() != null) {

            // Camera photos are read from a path relative to "renvitro-mobile" on external storage.
            // A missing file is reported through ErrorHandler and the row's thumbnail is cleared.
            if (evidencia.isCamera()) {
                String imagem = evidencia.getCaminhoFoto();
                File f = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/" + imagem);
                BufferedInputStream bis = null;
                try {
                    // The file is decoded and shrunk to PIC_HEIGHT by PIC_WIDTH before display,
                    // and the stream is closed in the finally block.
                    bis = new BufferedInputStream(new FileInputStream(f));
                    holder.ivFoto.setImageBitmap(ImageUtilities.shrinkImage(bis, PIC_HEIGHT, PIC_WIDTH));
                } catch (FileNotFoundException e) {
                    holder.ivFoto.setImageDrawable(null);
                    ErrorHandler.handle(activity.getFragmentManager(), e);
                } finally {
                    IOUtilities.closeQuietly(bis);
                }
            } else {
                // Non-camera photos in demo mode go through loadImageDrawable, which, unlike
                // loadImage further down, also receives the activity.
                imageLoader.loadImageDrawable(evidencia.getIdFoto(), 125, 222, holder.ivFoto, activity);
            }
        }
        //exibe a foto das partes do carro no modo demo
        else if (PreferenceHelper.isViewDemo(activity.getApplicationContext()) && evidencia.getCaminhoFotoDemo() != null) {

            // Resolves the demo name as a drawable resource of this app's own package;
            // getIdentifier returns 0 when no resource has that name.
            int drawableResourceId = activity.getApplicationContext().getResources().getIdentifier(evidencia.getCaminhoFotoDemo(), "drawable", activity.getApplicationContext().getPackageName());

            Drawable drawable = activity.getApplicationContext().getResources().getDrawable(drawableResourceId);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The bitmap is re-encoded as JPEG at quality 100 into memory so it can be fed to
            // shrinkImage, which reads a stream, and scaled like the other thumbnails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            holder.ivFoto.setImageBitmap(ImageUtilities.shrinkImage(bis, PIC_HEIGHT, PIC_WIDTH));
        } else {
            imageLoader.loadImage(evidencia.getIdFoto(), 125, 222, holder.ivFoto);
        }

        // Label priority: the part description when non-empty, then, for checklist evidence, the
        // description supplied by the listener, then the fixed text for general vehicle photos.
        if(evidencia.getDescricaoParteVeiculo() != null && !evidencia.getDescricaoParteVeiculo().isEmpty()){
            holder.tvLocal.setText(String.valueOf(evidencia.getDescricaoParteVeiculo()));
        } else if (evidencia.isChecklist()) {
            holder.tvLocal.setText(resumoListener.getDescricaoParteChecklist(evidencia));
        } else {
            holder.tvLocal.setText("Fotos do Veículo");
        }
        // Hidden on every bind, so recycled rows never show it.
        holder.tvPreco.setVisibility(View.GONE);
        // For part code 184 the observation is shown exactly as stored, with no code lookup even
        // when it is numeric.
        if (evidencia.getCodigoParteVeiculo() == 184){
            holder.tvObservacao.setText(evidencia.getObservacao());
        } else {
            if (evidencia.getObservacao() != null && !evidencia.getObservacao().isEmpty()){
                // A digits-only observation is treated as a code: for example "7" is looked up in
                // the listener's CampoChave list and replaced by the matching description, while
                // "7a" is shown as is.
                if (StringUtils.isNumeric(evidencia.getObservacao())){
                    List <CampoChave> listaObservacoes = resumoListener.getListaObservacoes(evidencia);
                    holder.tvObservacao.setText(getDescricaoObservacao(evidencia, listaObservacoes));
                } else {
                    holder.tvObservacao.setText(evidencia.getObservacao());
                }
            } else {
                // Cleared explicitly so a recycled row does not keep the previous evidence's text.
                holder.tvObservacao.setText("");
            }
        }
        return convertView;
    }



    /**
     * Scans the list in order and returns the description of the first item whose code equals the
     * observation parsed as an int, or an empty string when nothing matches or the list is empty;
     * the caller has already checked that the observation is numeric.
     */
    private String getDescricaoObservacao(Evidencia evidencia, List<CampoChave> listaObservacoes){
        for(CampoChave item : listaObservacoes){
           if (item.getCodigo() ==  Integer.parseInt(evidencia.getObservacao())){
               return item.getDescricao();
           }
        }
        return "";
    }

    private class ViewHolder {
        public ImageView ivFoto;
        public TextView tvLocal;
        public TextView tvPreco;
        public TextView tvObservacao;
    }


}
