package br.renvitro.linx.aprovacaoDescontosOs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.aprovacaoDescontosOs.DescontoOrdemServico;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Objeto do listView de BuscarAprovacaoDesconto Actvity
 */
public class BuscarAprovacaoDescontoAdapter extends BaseAdapter {
    public LayoutInflater inflater;// recebe a referência para o serviço
    @SuppressWarnings("unused")
    private int selectedIndex;
    private int selectedItemPosition; // posição do item
    private int totalRegistros;// total de registros
    private ArrayList<DescontoOrdemServico> descontos;// lista de desconto
    private int selectedColor = Color.parseColor("#2D567F"); // Color utilizado para deixar com background azul a linha quando selecionada pelo usuario

    public ArrayList<DescontoOrdemServico> getDescontos() {
        return descontos;
    }

    public void setDescontos(ArrayList<DescontoOrdemServico> descontos) {
        // The list is kept by reference, not copied, so later changes made by the caller show up
        // in the adapter.
        this.descontos = descontos;
    }

    /**
     * Inicializar variaveis
     *
     * @param context
     */
    public BuscarAprovacaoDescontoAdapter(Context context) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // -1 means no row is selected, so no row gets the highlight until a position is set.
        this.selectedItemPosition = -1;
        this.descontos = new ArrayList<DescontoOrdemServico>();
        this.totalRegistros = 0;
    }

    /**
     * Cons. recebendo por parâmetro uma lista de descontos
     *
     * @param context
     * @param descontos
     */
    public BuscarAprovacaoDescontoAdapter(Context context,
            ArrayList<DescontoOrdemServico> descontos) {
        this(context);
        this.setDescontos(descontos);
        // The total is taken from the list size, so getCount adds no more-results row for this
        // list.
        this.setTotalRegistros(descontos.size());
    }

    /**
     * Cons. recebendo por parâmetro o total de
     * registros no banc da dados
     *
     * @param context
     * @param totalRegistros
     */
    public BuscarAprovacaoDescontoAdapter(Context context, int totalRegistros) {
        this(context);
        // With only a total, the list starts empty and getCount returns 0 until discounts are
        // added. After that, a more-results row appears while fewer than the total are loaded.
        this.setTotalRegistros(totalRegistros);
    }

    /**
     * Cons. recebendo por parâmetro uma lista de descontos e a posição
     * do item selecionado
     *
     * @param context
     * @param descontos
     * @param selectedPosition
     */
    public BuscarAprovacaoDescontoAdapter(Context context,
            ArrayList<DescontoOrdemServico> descontos, int selectedPosition) {
        this(context);
        this.setDescontos(descontos);
        this.setTotalRegistros(descontos.size());
        this.setSelectedItemPosition(selectedPosition);
    }

    /**
     * Chamando atributo de item posição
     *
     * @return
     */
    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * Modificando item de posição
     *
     * @param selectedItemPosition
     */
    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Contagem a quantidade de item
     */
    @Override
    public int getCount() {

        // The count is one more than the list size when the list is neither empty nor complete, so
        // the list view gets an extra more-results row. Example: 20 loaded of totalRegistros 50
        // gives 21; 50 of 50 gives 50; 0 loaded gives 0 whatever the total.
        int tamLista = this.descontos.size();

        // verifica se mostra a linha "mostrando resultado"
        if (tamLista == 0 || tamLista == this.totalRegistros) {
            return tamLista;
        }
        return tamLista + 1;
    }

    /**
     * Retorna o desconto da posição do item
     *
     * @param position
     */
    @Override
    public Object getItem(int position) {
        return descontos.get(position);
    }

    /**
     * Retorna a posição do item como id
     *
     * @param position
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        final int linhaPosition = position;

        if (convertView == null) {
            view = this.inflater.inflate(R.layout.busca_aprovacao_desconto_os_item, null);
        } else {
            view = convertView;
            // A recycled row may still carry the selected background; 0 clears it to transparent
            // before the selection is checked again below.
            convertView.setBackgroundColor(0);
        }

        // referências
        TextView labelNomeCliente = (TextView) view.findViewById(R.id.tvLabelNomeCliente);
        TextView labelCodigoOs = (TextView) view.findViewById(R.id.tvlabelCodigoOs);
        TextView labelVeiculo = (TextView) view.findViewById(R.id.tvLabelVeiculo);
        TextView labelSolicitante = (TextView) view.findViewById(R.id.tvLabelSolicitante);

        TextView nomeCliente = (TextView) view.findViewById(R.id.tvNomeCliente);
        TextView codigoOs = (TextView) view.findViewById(R.id.tvCodigoOs);
        TextView placa = (TextView) view.findViewById(R.id.tvPlaca);
        TextView veiculo = (TextView) view.findViewById(R.id.tvVeiculo);
        TextView solicitante = (TextView) view.findViewById(R.id.tvSolicitante);

        // atribuições
        nomeCliente.setText(this.descontos.get(linhaPosition)
                .getNomeCliente());

        codigoOs.setText(this.descontos.get(linhaPosition)
                .getCodigoOs());

        placa.setText(this.descontos.get(linhaPosition)
                .getPlaca());

        veiculo.setText(this.descontos.get(linhaPosition)
                .getVeiculo());

        solicitante.setText(this.descontos.get(linhaPosition)
                .getSolicitante());

        // Both branches set every text color because rows are recycled. Without the else branch, a
        // row once drawn as selected would keep white text on the cleared background.
        if (linhaPosition == this.selectedItemPosition) {
            view.setBackgroundColor(this.selectedColor);

            labelNomeCliente.setTextColor(Color.parseColor("#FFFFFF"));
            labelCodigoOs.setTextColor(Color.parseColor("#FFFFFF"));
            labelVeiculo.setTextColor(Color.parseColor("#FFFFFF"));
            labelSolicitante.setTextColor(Color.parseColor("#FFFFFF"));

            nomeCliente.setTextColor(Color.parseColor("#FFFFFF"));
            codigoOs.setTextColor(Color.parseColor("#FFFFFF"));
            placa.setTextColor(Color.parseColor("#FFFFFF"));
            veiculo.setTextColor(Color.parseColor("#FFFFFF"));
            solicitante.setTextColor(Color.parseColor("#FFFFFF"));

        } else {

            labelNomeCliente.setTextColor(Color.parseColor("#000000"));
            labelCodigoOs.setTextColor(Color.parseColor("#000000"));
            labelVeiculo.setTextColor(Color.parseColor("#000000"));
            labelSolicitante.setTextColor(Color.parseColor("#000000"));

            nomeCliente.setTextColor(Color.parseColor("#000000"));
            codigoOs.setTextColor(Color.parseColor("#000000"));
            placa.setTextColor(Color.parseColor("#000000"));
            veiculo.setTextColor(Color.parseColor("#000000"));
            solicitante.setTextColor(Color.parseColor("#000000"));

        }

        return view;
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }

    /**
     * verifica se a lista de descontos esta nula e adiciona o desconto a ela
     * @param desconto
     */
    public void addDesconto(DescontoOrdemServico desconto) {
        if (desconto != null) {
            // The list can be null after setDescontos(null), so it is recreated here. Null
            // discounts are ignored.
            if (this.descontos == null) {
                this.descontos = new ArrayList<DescontoOrdemServico>();
            }
            this.descontos.add(desconto);
        }
    }

    /**
     * Percorre o array de descontos e adiciona na lista de descontos
     * @param descontos
     * @throws JSONException
     */
    public void addListaDesconto(JSONArray descontos) throws JSONException {
        if (descontos != null) {
            for (int i = 0; i < descontos.length(); i++) {
                this.addDesconto(new DescontoOrdemServico(descontos.getJSONObject(i)));
            }
        }
    }

    /**
     * adiciona a lista passada por parametro a lista de descontos
     * @param descontos
     */
    public void addListaDesconto(List<DescontoOrdemServico> descontos) {
        // Unlike addDesconto, there is no null check here: both the list and the argument must be
        // non-null, and null elements are added as they are.
        this.descontos.addAll(descontos);
    }

    /**
     * verifica se a posição é a linha de mais resultados
     * @param position
     * @return
     */
    public boolean isMaisResultados(final int position) {
        // Only the position right after the last loaded discount counts as the more-results row,
        // matching the extra row getCount adds. Position 0 is never that row, so an empty list
        // always gives false. Example: with 20 loaded, position 20 is true, while 19 and 21 are
        // false.
        if (position == 0 || position < this.descontos.size()) {
            return false;
        } else if (position == this.descontos.size()) {
            return true;
        }

        return false;
    }
}
