/*
 * The list holds clients.size() groups, plus one trailing group when totalRegistros exceeds that
 * size. isMaisResultados recognises the trailing group because its position equals the size. Child
 * rows are rebuilt from the client's fields on every call, so the child count and the child texts
 * always agree. Every row view is inflated anew; convertView is not reused. The setters do not
 * refresh the list.
 */
package br.renvitro.linx.fichaAtendimento;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.renvitro.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.util.TextFormatter;

/**
 * Clients found by the attendance sheet's search: one group per client (name, CPF/CNPJ, phone and
 * the button that starts his sheet), its details as children (open business and consultant,
 * mobile, e-mail, city), and a last "more results" group while the total found exceeds the
 * clients listed.
 */
public class BuscaClienteFichaAtendimentoAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * Starts empty so the counts work before setClientes. The setter stores the caller's list
     * itself, without copying it.
     */
    private ArrayList<Cliente> clientes = new ArrayList<Cliente>();
    /**
     * The default of 0 means no extra group until a total is set.
     */
    private int totalRegistros;

    public BuscaClienteFichaAtendimentoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setClientes(ArrayList<Cliente> clientes) {
        this.clientes = clientes;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }

    /**
     * True only for the position just past the last client; that group exists only while the total
     * exceeds the clients listed.
     */
    public boolean isMaisResultados(int groupPosition) {
        return groupPosition == clientes.size();
    }

    @Override
    public int getGroupCount() {
        // For example, 20 clients listed with 57 found gives 21 groups, the last one reading "37
        // cliente(s) a mais".
        return clientes.size() + (clientes.size() < totalRegistros ? 1 : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The extra group has no client behind it, so null is returned.
        return isMaisResultados(groupPosition) ? null : clientes.get(groupPosition);
    }

    private List<String> detalhes(int groupPosition) {
        List<String> linhas = new ArrayList<String>();
        // The extra group never has children.
        if (isMaisResultados(groupPosition)) return linhas;
        Cliente c = clientes.get(groupPosition);
        // An open business number of 0 means there is none, so no line is added.
        if (c.getNroNegocio() != 0)
            linhas.add("Atendimento em aberto nº " + c.getNroNegocio() + " com " + c.getConsultor());
        // Missing or empty fields add no line, so a client can have zero children.
        if (c.getCelular() != null && !c.getCelular().isEmpty())
            linhas.add("Celular: " + TextFormatter.formatPhoneNumber(c.getCelular()));
        if (c.getEmail() != null && !c.getEmail().isEmpty()) linhas.add("E-mail: " + c.getEmail());
        if (c.getCidade() != null && !c.getCidade().isEmpty()) linhas.add(c.getCidade() + " - " + c.getEstado());
        return linhas;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return detalhes(groupPosition).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return detalhes(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(R.layout.busca_cliente_ficha_atendimento_item, parent, false);
        TextView nome = (TextView) v.findViewById(R.id.tvFichaClienteNome);
        TextView dados = (TextView) v.findViewById(R.id.tvFichaClienteDados);
        View atender = v.findViewById(R.id.btFichaClienteAtender);
        if (isMaisResultados(groupPosition)) {
            nome.setText("Mais resultados...");
            dados.setText((totalRegistros - clientes.size()) + " cliente(s) a mais");
            atender.setVisibility(View.GONE);
            return v;
        }
        Cliente c = clientes.get(groupPosition);
        nome.setText(c.getNomeCliente());
        dados.setText(TextFormatter.formatCpfCnpj(c.getCpfCNPJ()) + "   "
                + TextFormatter.formatPhoneNumber(c.getTelefone()));
        // Not focusable, so the button does not take touches away from the group row, which can
        // still expand.
        atender.setFocusable(false);
        // The click casts the activity to BuscaClienteFichaAtendimentoActivity; any other host
        // throws ClassCastException at that moment.
        atender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BuscaClienteFichaAtendimentoActivity) activity).cliqueBotaoEditar(groupPosition);
            }
        });
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each detail is one line of plain text in the platform's simple list item.
        TextView tv = (TextView) LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        tv.setText((String) getChild(groupPosition, childPosition));
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail rows can only be read, never selected.
        return false;
    }
}
