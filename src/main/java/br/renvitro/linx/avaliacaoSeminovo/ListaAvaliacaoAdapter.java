/*
 * Holds the loaded appraisals in a list owned by the caller, plus a server total set separately.
 * getCount adds one row while fewer are loaded than that total. The extra row is at index size, so
 * isMaisResultados, getItem and getView each test position == size before indexing the list. Pages
 * added with addAvaliacoesSeminovos show after notifyDataSetChanged, and every row is inflated
 * again on each call.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;

/**
 * The appraisals of the list screen, one row each (code, requester, plate, model, colour,
 * state). While fewer rows are loaded than the server has, a last row offers more results.
 */
public class ListaAvaliacaoAdapter extends BaseAdapter {

    protected final Context context;
    private final ArrayList<AvaliacaoSeminovo> avaliacoesSeminovos;
    /**
     * Starts at 0, so no "more" row appears until it is set.
     */
    private int totalRegistros;

    public ListaAvaliacaoAdapter(Context context, ArrayList<AvaliacaoSeminovo> avaliacoesSeminovos) {
        this.context = context;
        this.avaliacoesSeminovos = avaliacoesSeminovos;
    }

    public ArrayList<AvaliacaoSeminovo> getAvaliacoesSeminovos() {
        return avaliacoesSeminovos;
    }

    /** Appends the next page. */
    public void addAvaliacoesSeminovos(List<AvaliacaoSeminovo> avaliacoes) {
        avaliacoesSeminovos.addAll(avaliacoes);
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }

    /** True for the "more results" row. */
    public boolean isMaisResultados(int position) {
        // E.g. 20 loaded of 45: position 20 is the extra row and getCount is 21; with 45 of 45,
        // position 45 is past getCount and never requested.
        return position == avaliacoesSeminovos.size();
    }

    @Override
    public int getCount() {
        // When totalRegistros is not above the loaded count, no extra row is added.
        return avaliacoesSeminovos.size() + (avaliacoesSeminovos.size() < totalRegistros ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The extra row yields null, so callers must test isMaisResultados before casting.
        return isMaisResultados(position) ? null : avaliacoesSeminovos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isMaisResultados(position)) {
            // A plain TextView; convertView is ignored here and below, so every call builds a new
            // view.
            TextView mais = new TextView(context);
            mais.setText("Mais resultados...");
            mais.setPadding(0, 16, 0, 16);
            return mais;
        }
        // A fresh row each time starts from the layout's own state, so changes a subclass makes to
        // one row never carry over to another.
        View row = LayoutInflater.from(context).inflate(R.layout.avaliacao_seminovo_lista_item, parent, false);
        AvaliacaoSeminovo a = avaliacoesSeminovos.get(position);
        ((TextView) row.findViewById(R.id.tv_avaliacao_item_codigo)).setText(a.getCodigoAvaliacaoSeminovo());
        ((TextView) row.findViewById(R.id.tv_avaliacao_item_solicitante)).setText(a.getNomeSolicitante());
        ((TextView) row.findViewById(R.id.tv_avaliacao_item_placa)).setText(a.getPlaca());
        ((TextView) row.findViewById(R.id.tv_avaliacao_item_modelo)).setText(a.getDescricaoModelo());
        ((TextView) row.findViewById(R.id.tv_avaliacao_item_cor)).setText(a.getCorExterna());
        ((TextView) row.findViewById(R.id.tv_avaliacao_item_status)).setText(a.getDescricaoEstadoPedido());
        return row;
    }
}
