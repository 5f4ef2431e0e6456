package br.renvitro.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.linx.dmscore.model.agenda.Agenda;
import br.linx.dmscore.model.agenda.Celula;
import br.linx.dmscore.model.consultor.Consultor;
import linx.lib.util.draw.DrawUtilities;

import java.util.List;

/**
 * The appointment grid of one page of the board: one row per consultor, whose first cell is the
 * consultor's name and the others the page's time slots in order. A grid position p is row
 * p / numCol; its slot cell is celulas[p - (p / numCol + 1)], as in AgendaFragment.
 */
public class AgendaAdapter extends BaseAdapter {

    private static final int ALTURA_CELULA_DP = 60;

    private final Context context;
    private final List<Consultor> consultores;
    private final List<Celula> celulas;
    private final int numCol;

    /** intervalo and timeline are the page's slot length and times; the cells already follow them. */
    public AgendaAdapter(Context context, List<Consultor> consultores, List<Celula> celulas, int numCol,
                         int intervalo, List<String> timeline) {
        this.context = context;
        this.consultores = consultores;
        this.celulas = celulas;
        this.numCol = numCol;
    }

    @Override
    public int getCount() {
        return numCol == 0 ? 0 : consultores.size() * numCol;
    }

    @Override
    public Object getItem(int position) {
        Celula celula = getCelula(position);
        return celula != null ? celula : getConsultor(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Consultor getConsultor(int position) {
        int linha = position / numCol;
        return linha < consultores.size() ? consultores.get(linha) : null;
    }

    /** null for the name cell of a row, or past the page's cells. */
    public Celula getCelula(int position) {
        if (position % numCol == 0) return null;
        int indice = indiceCelula(position, numCol);
        return indice < celulas.size() ? celulas.get(indice) : null;
    }

    /** Replaces the cell shown at a grid position. */
    public void setCelula(Celula celula, int position, int numCol) {
        celulas.set(indiceCelula(position, numCol), celula);
    }

    /** Replaces the cell at an index of the page's cell list. */
    public void setCelula(Celula celula, int indice) {
        celulas.set(indice, celula);
    }

    private static int indiceCelula(int position, int numCol) {
        return position - (position / numCol + 1);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView tv = view instanceof TextView ? (TextView) view : new TextView(context);
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DrawUtilities.dpToPx(ALTURA_CELULA_DP, context)));
        tv.setPadding(4, 4, 4, 4);
        tv.setTextSize(12);
        Celula celula = getCelula(position);
        if (celula == null) {
            Consultor consultor = getConsultor(position);
            tv.setText(consultor != null ? consultor.getNomeConsultor() : "");
            tv.setTypeface(null, Typeface.BOLD);
            tv.setBackgroundColor(Color.parseColor("#DDDDDD"));
            return tv;
        }
        StringBuilder texto = new StringBuilder();
        boolean importado = false;
        String corStatus = null;
        for (Agenda agenda : celula.getAgendas()) {
            if (agenda.getCodigoAgenda() == null || agenda.getCodigoAgenda().isEmpty()) continue;
            if (texto.length() > 0) texto.append('\n');
            texto.append(agenda.getPlacaVeiculo()).append(' ').append(agenda.getNomeCliente());
            importado |= agenda.isImportado();
            if (corStatus == null) corStatus = agenda.getCorStatus();
        }
        tv.setText(texto);
        tv.setTypeface(null, Typeface.NORMAL);
        // An appointment shows its status's colour, as in the board's legend.
        tv.setBackgroundColor(texto.length() == 0 ? Color.WHITE
                : importado ? Color.parseColor("#BBBBBB") : Color.parseColor(corStatus));
        return tv;
    }
}
