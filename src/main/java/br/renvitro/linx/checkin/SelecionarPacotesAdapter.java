/*
 * Lists Pacote offers with a description, a formatted price and a selection toggle, and keeps the
 * chosen ones in pacotesSelecionados for the caller to read through getPacotesSelecionados. Each
 * bind rebuilds the toggle state from that list, and each tap adds or removes the row's pacote and
 * flips the tag and background. Membership checks and removal go through List.contains and
 * List.remove, so they depend on Pacote's equals.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checkin.Pacote;
import linx.lib.util.TextFormatter;

public class SelecionarPacotesAdapter extends BaseAdapter {
    private List<Pacote> pacotes;
    /**
     * Starts empty and changes only through row taps; entries stay when their rows scroll out of
     * view.
     */
    private List<Pacote> pacotesSelecionados;
    private LayoutInflater inflater;
    private Context context;

    public SelecionarPacotesAdapter(Context context, List<Pacote> pacotes) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.pacotes = pacotes;
        pacotesSelecionados = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pacotes.size();
    }

    @Override
    public Object getItem(int position) {
        return pacotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView tvPrecoPacote;
        public TextView tvDescricaoPacote;
        public CheckBox cbPacoteSelecionado;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.checkin_selecionar_pacote_child, null);
            holder = new ViewHolder();

            holder.tvDescricaoPacote = (TextView) convertView.findViewById(R.id.tv_descricao_pacote);
            holder.tvPrecoPacote = (TextView) convertView.findViewById(R.id.tv_preco_pacote);
            holder.cbPacoteSelecionado = (CheckBox) convertView.findViewById(R.id.cb_pacote_selecionado);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Pacote pacote = pacotes.get(position);

        String descricao = pacote.getDescricao();
        //descrição
        String descricaoNegrito = "";

        // Only the first "[" and the first "]" are used; the text between them becomes the bold
        // part, so "[]" or a description without brackets stays plain.
        if(descricao.contains("[") && descricao.contains("]")) {
            descricaoNegrito = descricao.substring(descricao.indexOf("[") +1, descricao.indexOf("]"));

        }

        if(descricaoNegrito.length() > 0){
            // Worked example: "Revisão [Completa] extra" becomes "Revisão [<b>Completa</b>]
            // extra", keeping both brackets and bolding only the text inside.
            String new_descricao = descricao.substring(0, descricao.indexOf("[") + 1);
            new_descricao += "<b>" + descricaoNegrito + "</b>";
            new_descricao += descricao.substring(descricao.indexOf("]"), descricao.length());
            // Html.fromHtml parses the whole string, so any other markup in the description is
            // interpreted too.
            holder.tvDescricaoPacote.setText(Html.fromHtml(new_descricao));
        } else {
            holder.tvDescricaoPacote.setText(descricao);
        }

        //preço
        String preco = TextFormatter.formatCurrency(Double.toString(pacote.getValor().doubleValue()));
        holder.tvPrecoPacote.setText(preco);

        // The tag holds this row's checked state and is set from the selection on every bind. The background
        // drawable shows that state.
        boolean selecionado = pacotesSelecionados.contains(pacote);
        holder.cbPacoteSelecionado.setTag(Boolean.valueOf(selecionado));
        holder.cbPacoteSelecionado.setChecked(selecionado);
        holder.cbPacoteSelecionado.setBackgroundResource(selecionado ? R.drawable.check_vw : R.drawable.check_vw_disable);
        final ViewHolder holder1 = holder;
        holder1.cbPacoteSelecionado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Boolean checked = (Boolean) v.getTag();

                // The tag carries the state set at bind time, so a selected pacote is removed and
                // an unselected one added once per tap.
                if (checked == true) {
                    holder1.cbPacoteSelecionado.setBackgroundResource(R.drawable.check_vw_disable);
                    v.setTag(new Boolean(false));
                    pacotesSelecionados.remove(pacote);
                } else {
                    holder1.cbPacoteSelecionado.setBackgroundResource(R.drawable.check_vw);
                    v.setTag(new Boolean(true));
                    pacotesSelecionados.add(pacote);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the adapter's own list rather than a copy, so later taps change what the caller
     * holds.
     */
    public List<Pacote> getPacotesSelecionados() {
        return this.pacotesSelecionados;
    }
}
