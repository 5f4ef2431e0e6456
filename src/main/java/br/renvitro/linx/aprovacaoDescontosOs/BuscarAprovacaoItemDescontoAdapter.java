/*
 * Shows discount items as editable rows of observations, rates and values, each with an approve
 * button. Pressing the button reads the row's fields, writes them into that row's ItemDesconto,
 * marks it approved and sends the item's JSON to the approve-discount-items operation through a
 * PostTask. The adapter is also that task's listener, but its onTaskFinished is empty. getCount
 * adds one extra row when the list is non-empty and shorter than totalRegistros. The Context given
 * to the constructor must be an Activity.
 */
package br.renvitro.linx.aprovacaoDescontosOs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.renvitro.linx.R;

import java.util.ArrayList;

import linx.lib.model.aprovacaoDescontosOs.ItemDesconto;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;

/**
 * Objeto do listView de Item Desconto de Buscar Itens Desconto Actvity
 */
public class BuscarAprovacaoItemDescontoAdapter extends BaseAdapter implements OnPostTaskListener {
    /**
     * Taken from the context's layout inflater service in the constructor and used only to inflate
     * new rows.
     */
    public LayoutInflater inflater;
    /**
     * Starts empty; the list constructor and setItensDesconto replace it with the caller's own
     * list reference, so later edits by the caller show up here.
     */
    private ArrayList<ItemDesconto> itensDesconto;
    /**
     * The constructor's context cast to Activity; it is the context for every PostTask and Toast
     * started from a row.
     */
    private Activity buscarAprovacaoDescontoActivity;
    /**
     * Only getCount reads this, comparing it with the list size to decide on the extra row.
     */
    private int totalRegistros;
    /**
     * Holds the last task started; each approve click replaces it with a new one.
     */
    private PostTask buscarItensDescontoTask;
    /**
     * Set to this adapter so the anonymous click listener, where this means the OnClickListener,
     * can hand the adapter to PostTask.
     */
    private OnPostTaskListener listener;


    public ArrayList<ItemDesconto> getItensDesconto() {
        return itensDesconto;
    }

    /**
     * Only assigns the field; the list view sees the new list only after notifyDataSetChanged.
     */
    public void setItensDesconto(ArrayList<ItemDesconto> itensDesconto) {
        this.itensDesconto = itensDesconto;
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    /**
     * Changes what getCount returns, so the extra row can appear or vanish.
     */
    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }
    
    /**
     * Cons. recebendo por parâmetro um Context.
     * 
     * @param context
     */
    public BuscarAprovacaoItemDescontoAdapter(Context context) {
        // The cast below throws ClassCastException if the context is not an Activity, for example
        // an application context.
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itensDesconto = new ArrayList<>();
        this.totalRegistros = 0;
        this.buscarAprovacaoDescontoActivity = (Activity) context;
        this.listener = this;
    }

    /**
     * Cons. recebendo por parâmetro uma lista de itens de desconto
     * 
     * @param context
     * @param itensDesconto
     */
    public BuscarAprovacaoItemDescontoAdapter(Context context,
                                              ArrayList<ItemDesconto> itensDesconto) {
        // Chains to the base constructor and then replaces the empty list; a null list fails at
        // size(). With totalRegistros equal to the size, getCount returns exactly the size and
        // adds no extra row.
        this(context);
        this.setItensDesconto(itensDesconto);
        this.setTotalRegistros(itensDesconto.size());
    }


    @Override
    public int getCount() {
        // Example: 5 items with totalRegistros 12 gives 6, the last row being the extra one; 5
        // items with total 5 gives 5; 0 items always gives 0.
        int tamLista = this.itensDesconto.size();

        // verifica se mostra a linha "mostrando resultado"
        if (tamLista == 0 || tamLista == this.totalRegistros) {
            return tamLista;
        }
        return tamLista + 1;
    }

    /**
     * Retorna o item de desconto da posição
     * 
     * @param position
     */
    @Override
    public Object getItem(int position) {
        return itensDesconto.get(position);
    }

    /**
     * Retorna a posição do item como id
     * 
     * @param position
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // Recycled rows have their background set to 0, which is transparent, before being filled
        // again.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.busca_aprovacao_desconto_item_desconto, null);
        } else {
            view = convertView;
            convertView.setBackgroundColor(0);
        }

        // Views are looked up again on each bind, with no holder kept on the row.
        final EditText etObservacaoIda = (EditText) view.findViewById(R.id.etObservacaoIda);
        final EditText etObservacaoVolta = (EditText) view.findViewById(R.id.etObservacaoVolta);
        Button btAprovar = (Button) view.findViewById(R.id.btAprovar);

        final EditText etTaxaPecaSolicitado = (EditText) view.findViewById(R.id.etTaxaPecaSolicitado);
        final EditText etTaxaPecaAprovado = (EditText) view.findViewById(R.id.etTaxaPecaAprovado);
        final EditText etValorPecaSolicitado = (EditText) view.findViewById(R.id.etValorPecaSolicitado);
        final EditText etValorPecaAprovado = (EditText) view.findViewById(R.id.etValorPecaAprovado);

        final EditText etTaxaMaoObraSolicitado = (EditText) view.findViewById(R.id.etTaxaMaoObraSolicitado);
        final EditText etTaxaMaoObraAprovado = (EditText) view.findViewById(R.id.etTaxaMaoObraAprovado);
        final EditText etValorMaoObraSolicitado = (EditText) view.findViewById(R.id.etValorMaoObraSolicitado);
        final EditText etValorMaoObraAprovado = (EditText) view.findViewById(R.id.etValorMaoObraAprovado);

        // Every field is refilled from the current item, so a recycled row never keeps text from
        // the item it showed before; doubles appear through String.valueOf, for example 10.0.
        etObservacaoIda.setText(itensDesconto.get(position).getObservacaoIda());
        etObservacaoVolta.setText(itensDesconto.get(position).getObservacaoVolta());
        etTaxaPecaSolicitado.setText(String.valueOf(itensDesconto.get(position).getTaxaSolicitadoPeca()));
        etTaxaPecaAprovado.setText(String.valueOf(itensDesconto.get(position).getTaxaAprovadoPeca()));
        etValorPecaSolicitado.setText(String.valueOf(itensDesconto.get(position).getValorSolicitadoPeca()));
        etValorPecaAprovado.setText(String.valueOf(itensDesconto.get(position).getValorAprovadoPeca()));
        etTaxaMaoObraSolicitado.setText(String.valueOf(itensDesconto.get(position).getTaxaSolicitadoMaoObra()));
        etTaxaMaoObraAprovado.setText(String.valueOf(itensDesconto.get(position).getTaxaAprovadoMaoObra()));
        etValorMaoObraSolicitado.setText(String.valueOf(itensDesconto.get(position).getValorSolicitadoMaoObra()));
        etValorMaoObraAprovado.setText(String.valueOf(itensDesconto.get(position).getValorAprovadoMaoObra()));

        // A new listener is set on each bind, and it captures this position and this row's fields,
        // so a recycled row acts on the item it now shows.
        btAprovar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All numeric fields are parsed first; the item is changed only when every field
                // is valid, so a blank or non-numeric field leaves the item untouched.
                try {
                    ItemDesconto itemDesconto = itensDesconto.get(position);
                    double taxaSolicitadoPeca = Double.parseDouble(etTaxaPecaSolicitado.getText().toString());
                    double taxaAprovadoPeca = Double.parseDouble(etTaxaPecaAprovado.getText().toString());
                    double valorSolicitadoPeca = Double.parseDouble(etValorPecaSolicitado.getText().toString());
                    double valorAprovadoPeca = Double.parseDouble(etValorPecaAprovado.getText().toString());
                    double taxaSolicitadoMaoObra = Double.parseDouble(etTaxaMaoObraSolicitado.getText().toString());
                    double taxaAprovadoMaoObra = Double.parseDouble(etTaxaMaoObraAprovado.getText().toString());
                    double valorSolicitadoMaoObra = Double.parseDouble(etValorMaoObraSolicitado.getText().toString());
                    double valorAprovadoMaoObra = Double.parseDouble(etValorMaoObraAprovado.getText().toString());
                    // The item is changed in place inside the list, so the edited values are what
                    // the next bind shows.
                    itemDesconto.setAprovado(true);
                    itemDesconto.setObservacaoIda(etObservacaoIda.getText().toString());
                    itemDesconto.setObservacaoVolta(etObservacaoVolta.getText().toString());
                    itemDesconto.setTaxaSolicitadoPeca(taxaSolicitadoPeca);
                    itemDesconto.setTaxaAprovadoPeca(taxaAprovadoPeca);
                    itemDesconto.setValorSolicitadoPeca(valorSolicitadoPeca);
                    itemDesconto.setValorAprovadoPeca(valorAprovadoPeca);
                    itemDesconto.setTaxaSolicitadoMaoObra(taxaSolicitadoMaoObra);
                    itemDesconto.setTaxaAprovadoMaoObra(taxaAprovadoMaoObra);
                    itemDesconto.setValorSolicitadoMaoObra(valorSolicitadoMaoObra);
                    itemDesconto.setValorAprovadoMaoObra(valorAprovadoMaoObra);

                    // Each click sends a new request with the item's JSON and an empty last
                    // argument.
                    buscarItensDescontoTask = new PostTask(buscarAprovacaoDescontoActivity, listener,
                            itemDesconto.toJson().toString(),
                            Service.Operation.APROVAR_ITENS_DESCONTOS_OS, "");
                    buscarItensDescontoTask.execute();
                }catch (Exception e) {
                    // This also catches failures from toJson or from creating or starting the
                    // task, and in that case the item has already been changed above.
                    Toast.makeText(buscarAprovacaoDescontoActivity, "Valor inválido.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Empty: the response is ignored, so nothing refreshes the list or tells the user the outcome.
     */
    @Override
    public void onTaskFinished(String response, Object data, Service.Operation operation, boolean isResposta) {

    }
}
