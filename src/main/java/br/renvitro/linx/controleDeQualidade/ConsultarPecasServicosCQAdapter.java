/*
 * Adapts a list of ListaPecasServicos to rows that show type, item, description and formatted
 * quantity. getView reuses the recycled row when one is given, otherwise inflates one, then looks
 * up the four TextViews and copies the item's text into them.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.renvitro.linx.R;
import br.linx.dmscore.model.controlequalidade.pecasservicos.ListaPecasServicos;

import java.util.ArrayList;
import java.util.List;

public class ConsultarPecasServicosCQAdapter extends BaseAdapter {

    List<ListaPecasServicos> pecasServicosList;

    LayoutInflater inflater;

    /**
     * The list is kept by reference, so later changes to it appear after notifyDataSetChanged, and
     * a null list makes getCount throw.
     */
    public ConsultarPecasServicosCQAdapter(ArrayList<ListaPecasServicos> list, Activity activity) {
        this.pecasServicosList = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return pecasServicosList.size();
    }

    @Override
    public Object getItem(int position) {
        return pecasServicosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.controle_qualidade_consulta_pecas_servicos_item, parent, false);
        }

        ViewHolder vh = new ViewHolder();

        vh.tipo = (TextView) v.findViewById(R.id.tv_cq_ps_tipo);
        vh.item = (TextView) v.findViewById(R.id.tv_cq_ps_item);
        vh.descricao = (TextView) v.findViewById(R.id.tv_cq_ps_desc);
        vh.quantidade = (TextView) v.findViewById(R.id.tv_cq_ps_qtd);

        v.setTag(vh);

        ListaPecasServicos item = (ListaPecasServicos) getItem(position);

        // All four texts are set on every call, so a recycled row keeps nothing from the item it
        // showed before.
        vh.tipo.setText(item.getTipo());
        vh.item.setText(item.getItem());
        vh.descricao.setText(item.getDescricao());
        vh.quantidade.setText(item.getQuantidadeFormatada());

        return v;
    }

    private static class ViewHolder {
        public TextView tipo;
        public TextView item;
        public TextView descricao;
        public TextView quantidade;
    }
}
