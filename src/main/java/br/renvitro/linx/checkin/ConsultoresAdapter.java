/*
 * Binds each Consultor to a recycled checkin_consultor_item row and hands the consultor of a
 * tapped add button to the listener. The highlight comes from selectedItemPosition. Setting it
 * redraws nothing, so the caller must refresh the list afterwards to see the change.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.renvitro.linx.R;
import br.linx.dmscore.model.consultor.Consultor;

import java.util.List;

/**
 * Lists the consultores of the drop-in tab: name, total of atendimentos and a button that starts a
 * new check-in for that consultor. The selected row is highlighted.
 */
public class ConsultoresAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final OnManterConsultorListener listener;
    private final List<Consultor> consultores;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedItemPosition = -1;

    public ConsultoresAdapter(Context context, OnManterConsultorListener listener, List<Consultor> consultores) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.consultores = consultores;
    }

    /**
     * Only stores the position; rows pick it up on their next getView.
     */
    public void setSelectedItemPosition(int position) {
        this.selectedItemPosition = position;
    }

    @Override
    public int getCount() {
        return consultores.size();
    }

    @Override
    public Object getItem(int position) {
        return consultores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row keeps its old text, colour and listener, so each of these is set again
        // below on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.checkin_consultor_item, parent, false);
        }
        final Consultor consultor = consultores.get(position);

        ((TextView) view.findViewById(R.id.tvNomeConsultor)).setText(consultor.getNomeConsultor());
        ((TextView) view.findViewById(R.id.tvTotalAtendimentos)).setText(String.valueOf(consultor.getTotalAtendimentos()));
        // The colour is set in both cases, so a recycled row that was highlighted loses the
        // highlight.
        view.setBackgroundColor(position == selectedItemPosition ? Color.LTGRAY : Color.TRANSPARENT);

        ImageButton ibAdicionar = (ImageButton) view.findViewById(R.id.ibAdicionarCheckin);
        // Not focusable, so the row itself still receives item clicks.
        ibAdicionar.setFocusable(false);
        // The listener is replaced on each bind, so a recycled row's button reports the current
        // consultor and not the one shown there before.
        ibAdicionar.setOnClickListener(v -> listener.onAddCheckin(consultor));
        return view;
    }

    public interface OnManterConsultorListener {
        void onAddCheckin(Consultor consultor);
    }
}
