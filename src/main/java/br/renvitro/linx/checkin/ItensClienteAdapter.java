/*
 * Fills the platform simple_list_item_2 layout for each Cliente, reusing rows the list hands back.
 * The name goes in the first line, and the code and phone go in the second.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import linx.lib.util.TextFormatter;

/**
 * The clients a client search found, one row each (name, and code and phone below); the item is
 * the Cliente. The list is kept by reference: refill it and call notifyDataSetChanged.
 */
public class ItensClienteAdapter extends BaseAdapter {

    private final Context context;
    private final List<Cliente> clientes;

    public ItensClienteAdapter(Context context, List<Cliente> clientes) {
        this.context = context;
        this.clientes = clientes;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Cliente cliente = clientes.get(position);
        // Area code and number are joined, with a null part taken as empty. For example, "11" and
        // "912345678" give "11912345678", which is then formatted. When both are null the result
        // is empty and formatting is skipped, leaving the code followed by two spaces.
        String telefone = (cliente.getdddTelefone() == null ? "" : cliente.getdddTelefone())
                + (cliente.getTelefone() == null ? "" : cliente.getTelefone());
        ((TextView) row.findViewById(android.R.id.text1)).setText(cliente.getNomeCliente());
        ((TextView) row.findViewById(android.R.id.text2)).setText(cliente.getCodigoCliente() + "  "
                + (telefone.isEmpty() ? "" : TextFormatter.formatPhoneNumber(telefone)));
        // Both text lines are set on every call, so a recycled row shows nothing of its earlier
        // client.
        return row;
    }
}
