/*
 * Shows a list of Cliente names, each with a checkbox-like toggle whose state lives in the box's
 * tag and is drawn through its background drawable. Turning a box on passes that row's cliente to
 * ClienteFragment.atualizarFormularioCliente; turning it off only restores the unchecked drawable
 * and calls nothing.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.renvitro.linx.R;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import java.util.List;

public class SelecionarClientesAdapter extends BaseAdapter {
    private List<Cliente> clientes;
    private LayoutInflater inflater;
    private Context context;
    private ClienteFragment clienteFragment;

    public SelecionarClientesAdapter(Context context, List<Cliente> clientes, ClienteFragment clienteFragment) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.clientes = clientes;
        this.clienteFragment = clienteFragment;
    }

    @Override
    public int getCount() {
        return clientes.size();
    }

    @Override
    public Object getItem(int position) {
        return clientes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView tvNomeCliente;
        public TextView tvDocumento;
        public CheckBox cbClienteSelecionado;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null)
        {
            // Only the name view and the checkbox are looked up; the holder caches them for
            // recycled rows.
            convertView = inflater.inflate(R.layout.checkin_selecionar_cliente_child, null);
            holder = new ViewHolder();

            holder.tvNomeCliente = (TextView) convertView.findViewById(R.id.tv_nome_cliente);
            holder.cbClienteSelecionado = (CheckBox) convertView.findViewById(R.id.cb_cliente_selecionado);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Cliente cliente = clientes.get(position);

        holder.tvNomeCliente.setText(cliente.getNomeCliente());
        holder.tvNomeCliente.setTextColor(Color.parseColor("#000000"));

        // Each bind resets the tag to false, so the first tap after binding always takes the
        // checking branch, including on a recycled view.
        holder.cbClienteSelecionado.setTag(new Boolean(false));
        final ViewHolder holder1 = holder;
        // A new listener is attached on every bind, replacing the previous one, so a recycled row
        // acts on the cliente captured for its current position.
        holder1.cbClienteSelecionado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Boolean checked = (Boolean) v.getTag();

                // The tag is the current state: true means the box was on, so this tap turns it
                // off.
                if (checked == true) {
                    holder1.cbClienteSelecionado.setBackgroundResource(R.drawable.check_vw_disable);
                    v.setTag(new Boolean(false));
                } else {
                    holder1.cbClienteSelecionado.setBackgroundResource(R.drawable.check_vw);
                    v.setTag(new Boolean(true));

                    clienteFragment.atualizarFormularioCliente(cliente);
                }
            }
        });

        return convertView;
    }
}
