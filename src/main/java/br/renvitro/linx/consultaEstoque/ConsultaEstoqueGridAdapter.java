/*
 * Binds the vehicle entries of a ListEstoqueGrid to inflated consulta_estoque_item cells, each a
 * stock card with a cover photo. An entry whose branch name is "loading" is a marker, not a
 * vehicle: its cell hides llItem and shows the flMaisResultados frame. getView reuses each cell's
 * ViewHolder through the view tag and rewrites every text field on each bind, so a recycled cell
 * keeps no stale text. The cover comes from a demo-mode local file or the shared ImageLoader, and
 * falls back to a generic car drawable when the entry has no photo id.
 */
package br.renvitro.linx.consultaEstoque;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.R;
import br.linx.dmscore.api.model.consultaEstoque.ListEstoqueGrid;
import br.linx.dmscore.api.model.consultaEstoque.VeiculoAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Objects;

import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;

public class ConsultaEstoqueGridAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ListEstoqueGrid listEstoqueGrid;
    private static final short THUMBNAIL_HEIGHT = 125;
    private static final short THUMBNAIL_WIDTH = 222;


    /**
     * listEstoqueGrid must be non-null, since every count and item lookup goes through it. The
     * placeholder is the generic-car drawable shrunk to 125 high by 222 wide.
     */
    public ConsultaEstoqueGridAdapter(Context context, Activity activity, ListEstoqueGrid listEstoqueGrid) {
        this.context = context;
        this.activity = activity;
        this.listEstoqueGrid = listEstoqueGrid;

        inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context);
        imageLoader.setPlaceholder(ImageUtilities.shrinkImage(context.getResources().openRawResource(R.drawable.imagem_carro_generico), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH));
    }

    @Override
    public int getCount() {
        // The count and each item are read from listVeiculoAdapter() at call time, and nothing is
        // cached in the adapter.
        return listEstoqueGrid.listVeiculoAdapter().size();
    }

    @Override
    public Object getItem(int i) {
        return listEstoqueGrid.listVeiculoAdapter().get(i);
    }

    public ImageLoader getImageLoader(){return imageLoader;}

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so ids follow slots rather than vehicles.
        return i;
    }

    private static class ViewHolder{
        public LinearLayout llFundoTitulo;
        public TextView tvIdVeiculo;
        public TextView tvAnoModelo;
        public TextView tvDescricaoModelo;
        public TextView tvPreco;
        public TextView tvCorExterna;
        public TextView tvQuilometragem;
        public TextView tvDiasEmEstoque;
        public TextView tvNomeFilial;
        public ImageView capa;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            // Inflating with a null parent means the item root's layout attributes are not
            // resolved against the grid.
            convertView = inflater.inflate(R.layout.consulta_estoque_item, null);

            holder = new ViewHolder();
            holder.tvIdVeiculo = (TextView) convertView.findViewById(R.id.tvIdVeiculo);
            holder.llFundoTitulo = (LinearLayout)convertView.findViewById(R.id.llFundoTitulo);
            holder.tvAnoModelo = (TextView) convertView.findViewById(R.id.tvAnoModelo);
            holder.tvDescricaoModelo = (TextView) convertView.findViewById(R.id.tvDescricaoModelo);
            holder.tvPreco = (TextView) convertView.findViewById(R.id.tvPreco);
            holder.tvCorExterna = (TextView) convertView.findViewById(R.id.tvCorExterna);
            holder.tvQuilometragem = (TextView) convertView.findViewById(R.id.tvQuilometragem);
            holder.tvDiasEmEstoque = (TextView) convertView.findViewById(R.id.tvDiasEmEstoque);
            holder.tvNomeFilial = (TextView) convertView.findViewById(R.id.tvNomeFilial);
            holder.capa = (ImageView)convertView.findViewById(R.id.ivCapa);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These two views are not held in the ViewHolder, so they are found by id on every bind.
        // Exactly one of them is made visible below.
        final LinearLayout llItem = (LinearLayout)convertView.findViewById(R.id.llItem);
        final FrameLayout flMaisResultados = (FrameLayout)convertView.findViewById(R.id.flMaisResultados);

        VeiculoAdapter veiculoAdapter = (VeiculoAdapter)getItem(position);

        // Objects.equals accepts a null branch name, which then takes the vehicle branch and
        // clears tvNomeFilial.
        if(Objects.equals(veiculoAdapter.getNomeFilial(),"loading")){
            llItem.setVisibility(View.GONE);
            flMaisResultados.setVisibility(View.VISIBLE);
        }
        else{
            // Both visibilities are set again on each bind, because a recycled cell may last have
            // shown the loading marker.
            llItem.setVisibility(View.VISIBLE);
            flMaisResultados.setVisibility(View.GONE);
            // Text fields are cleared when their value is null. The title background is set only
            // when its colour is non-null. Color.parseColor throws IllegalArgumentException for
            // strings it cannot parse, such as a bare name it does not know.
            if (veiculoAdapter.getCorDisponibilidade() != null)
                holder.llFundoTitulo.setBackgroundColor(Color.parseColor(veiculoAdapter.getCorDisponibilidade()));

            // Year, price, colour, mileage, days and branch follow one pattern: format when
            // present, otherwise set an empty string, so the previous vehicle's value never
            // survives recycling.
            if (veiculoAdapter.getAno() != null)
                holder.tvAnoModelo.setText(String.valueOf(veiculoAdapter.getAno()));
            else
                holder.tvAnoModelo.setText("");

            // The model description is set as-is, and a null here leaves the TextView empty.
            holder.tvDescricaoModelo.setText(veiculoAdapter.getDescricaoModelo());

            if (veiculoAdapter.getPreco() != null)
                holder.tvPreco.setText(TextFormatter.formatCurrency(veiculoAdapter.getPreco()));
            else
                holder.tvPreco.setText("");

            if (veiculoAdapter.getCorExterna() != null)
                holder.tvCorExterna.setText(veiculoAdapter.getCorExterna());
            else
                holder.tvCorExterna.setText("");

            if (veiculoAdapter.getQuilometragemVeiculo() != null)
                holder.tvQuilometragem.setText(TextFormatter.formatNumber(veiculoAdapter.getQuilometragemVeiculo()) + " km");
            else
                holder.tvQuilometragem.setText("");

            if (veiculoAdapter.getDiasEmEstoque() != null)
                holder.tvDiasEmEstoque.setText(String.format(veiculoAdapter.getDiasEmEstoque() == 1 ? "%s dia" : "%s dias", veiculoAdapter.getDiasEmEstoque()));
            else
                holder.tvDiasEmEstoque.setText("");

            if (veiculoAdapter.getNomeFilial() != null)
                holder.tvNomeFilial.setText(veiculoAdapter.getNomeFilial());
            else
                holder.tvNomeFilial.setText("");

            // An empty plate shows the formatted chassis instead. A null plate clears the text.
            if (veiculoAdapter.getPlacaVeiculo() != null &&  veiculoAdapter.getPlacaVeiculo().length() == 0) {
                holder.tvIdVeiculo.setText(TextFormatter.formatChassi(veiculoAdapter.getChassiVeiculo()));
            } else {
                if (veiculoAdapter.getPlacaVeiculo() != null)
                    holder.tvIdVeiculo.setText(TextFormatter.formatPlaca(veiculoAdapter.getPlacaVeiculo()));
                else
                    holder.tvIdVeiculo.setText("");
            }

            // This is the same view as holder.capa, found again by id.
            ImageView mImageView = (ImageView)convertView.findViewById(R.id.ivCapa);

            // The photo value is a string holding a numeric id. Long.valueOf throws
            // NumberFormatException if it is not a number. In demo mode a local file under
            // renvitro-mobile is tried first.
            if (veiculoAdapter.getFoto() != null) {
                if (PreferenceHelper.isViewDemo(context)) {
                    File file2 = new File(Environment.getExternalStorageDirectory() + "/renvitro-mobile/" +veiculoAdapter.getFoto());
                    try {
                        mImageView.setImageBitmap(ImageUtilities.shrinkImage(new BufferedInputStream(new FileInputStream(file2)), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH));
                    } catch (FileNotFoundException e) {
                        // The local file is missing, so the photo id, parsed to a long, goes to
                        // loadImageDrawable together with the activity.
                        imageLoader.loadImageDrawable(Long.valueOf(veiculoAdapter.getFoto()), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH, mImageView, activity);
                    }
                }else{
                    imageLoader.loadImage(Long.valueOf(veiculoAdapter.getFoto()), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH, mImageView);
                }
            } else {
                // An entry without a photo id resets the cover to the generic drawable, so a
                // recycled cell does not keep another vehicle's photo.
                mImageView.setImageResource(R.drawable.imagem_carro_generico);
            }
        }

        return convertView;

    }
}
