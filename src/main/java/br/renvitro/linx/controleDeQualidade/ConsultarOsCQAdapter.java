/*
 * Feeds a ListView with quality-control service orders, one row per OrdemServicoCQ, starting from
 * an empty list that setOrdensServicoList replaces. getView binds each order's fields into a
 * recycled or newly inflated row, colours the row from its status text and shows or hides the RR
 * and productive-vehicle icons. Tapping the row starts ManutencaoCQActivity with the order as the
 * extra "ORDEM_SERVICO_CQ".
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.ArrayList;

import linx.lib.model.controleDeQualidade.OrdemServicoCQ;
import linx.lib.util.TextFormatter;

public class ConsultarOsCQAdapter extends BaseAdapter {

    /**
     * Hex strings for Color.parseColor: white is the default, grey is for "NOK", yellow for
     * "Atrasado" and green for "Concluído".
     */
    public static final String COR_OS_OK = "#FFFFFF";
    public static final String COR_OS_NOK = "#CCCCCC";
    public static final String COR_OS_RR = "#FF0000";
    public static final String COR_OS_ATRASADA = "#FFFF88";
    public static final String COR_CQ_CONCLUIDO = "#60f497";

    public LayoutInflater inflater;

    private ArrayList<OrdemServicoCQ> ordensServicoList;
    private Context context;


    public ConsultarOsCQAdapter(Activity activity) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = activity;
        ordensServicoList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy; the caller has to call notifyDataSetChanged for
     * the ListView to redraw, and a null list makes getCount throw.
     */
    public void setOrdensServicoList(ArrayList<OrdemServicoCQ> list) {
        this.ordensServicoList = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (null == v) {
            //Cria uma linha na listview.
            v = inflater.inflate(R.layout.filtro_os_cq_item, parent, false);
        }

        // Default background color
        v.setBackgroundColor(Color.TRANSPARENT);
        // A recycled row keeps whatever the last bind left, so the background, this frame and the
        // llItem visibility are set again on every call.
        FrameLayout flMaisResultados = (FrameLayout) v.findViewById(R.id.flMaisResultados);
        flMaisResultados.setVisibility(View.GONE);

        ViewHolder vh = new ViewHolder();

        vh.llItem = (LinearLayout) v.findViewById(R.id.llItem);
        vh.tvCliente = (TextView) v.findViewById(R.id.tvCliente);
        vh.tvCodOs = (TextView) v.findViewById(R.id.tvCodOs);
        vh.tvDataEmissao = (TextView) v.findViewById(R.id.tvDataEmissao);
        vh.tvDataEntrega = (TextView) v.findViewById(R.id.tvDataEntrega);
        vh.tvChassi = (TextView) v.findViewById(R.id.tvChassi);
        vh.tvConsultor = (TextView) v.findViewById(R.id.tvConsultor);
        vh.tvPlaca = (TextView) v.findViewById(R.id.tvPlaca);
        vh.tvVeiculo = (TextView) v.findViewById(R.id.tvVeiculo);
        vh.tvTotal = (TextView) v.findViewById(R.id.tvTotal);
        vh.tvVeiculoNOK = (ImageView) v.findViewById(R.id.tvVeiculoNOK);
        vh.ivRR = (ImageView) v.findViewById(R.id.ivRR);
        vh.llItem.setVisibility(View.VISIBLE);

        v.setTag(vh);

        final OrdemServicoCQ item = (OrdemServicoCQ) getItem(position);

        vh.tvCliente.setText(item.getCliente());
        vh.tvCodOs.setText(item.getNroOs());
        vh.tvDataEmissao.setText(item.getDataEmissao());
        vh.tvDataEntrega.setText(item.getDataEntrega());
        vh.tvChassi.setText(item.getChassi());
        vh.tvConsultor.setText(item.getConsultor());
        vh.tvPlaca.setText(item.getPlaca());
        vh.tvVeiculo.setText(item.getModelo());
        // getTotal must be dot-decimal text such as "1500.75"; a value like "1500,75" makes
        // Double.parseDouble throw NumberFormatException.
        vh.tvTotal.setText(TextFormatter.formatCurrency(Double.parseDouble(item.getTotal())));

        vh.llItem.setBackgroundColor(Color.parseColor(COR_OS_OK));
        vh.llItem.setBackgroundColor(Color.parseColor(COR_OS_OK));

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between rows.
        if (item.getVeiculoRR().equals("S"))
            vh.ivRR.setVisibility(View.VISIBLE);
        else
            vh.ivRR.setVisibility(View.INVISIBLE);

        // Cor específica conforme a situação do veículo
        if (item.getVeiculoNOK() != null) {

            // The status texts are compared exactly and can't match together, so at most one
            // colour replaces the white default, and any other text keeps white.
            if (item.getVeiculoNOK().equals("Atrasado")) {
                vh.llItem.setBackgroundColor(Color.parseColor(COR_OS_ATRASADA));
            }
            if (item.getVeiculoNOK().equals("NOK")) {
                vh.llItem.setBackgroundColor(Color.parseColor(COR_OS_NOK));
            }
            if (item.getVeiculoNOK().equals("Concluído")) {
                vh.llItem.setBackgroundColor(Color.parseColor(COR_CQ_CONCLUIDO));
            }

        }

        if (item.getVeiculoProdutivoNOK().equals("S")) {
            vh.tvVeiculoNOK.setVisibility(View.VISIBLE);
        }
        else {
            vh.tvVeiculoNOK.setVisibility(View.INVISIBLE);
        }

        // Each bind sets a new listener, replacing a recycled row's old one, and it captures this
        // row's final item, so a tap opens the order shown.
        vh.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ManutencaoCQActivity.class);
                intent.putExtra("ORDEM_SERVICO_CQ", item);
                context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Each getView call fills a new holder and stores it as the row's tag.
     */
    private static class ViewHolder {
        public LinearLayout llItem;
        public TextView tvCliente;
        public TextView tvCodOs;
        public TextView tvDataEmissao;
        public TextView tvDataEntrega;
        public TextView tvChassi;
        public TextView tvConsultor;
        public TextView tvPlaca;
        public TextView tvVeiculo;
        public TextView tvTotal;
        public ImageView tvVeiculoNOK;
        public ImageView ivRR;
    }

}
