/*
 * Lists the CheckinPassante entries of one Consultor, showing plate, client name and time in each
 * row. Each row has an edit button that is active only for editable entries. The list always comes
 * from the consultant given to the constructor or to setCheckinsPassantes. A tap on an active edit
 * button passes the entry's check-in code and that consultant to onEditCheckin.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.renvitro.linx.R;
import br.linx.dmscore.model.consultor.Consultor;
import br.linx.dmscore.model.oficina.checkin.CheckinPassante;

import java.util.List;

public class PassantesAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    private List<CheckinPassante> checkinsPassantes;
    private OnManterCheckinPassanteListener listener;
    private Consultor consultor;


    public PassantesAdapter(Context context, OnManterCheckinPassanteListener listener, Consultor consultor) {
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.consultor = consultor;
        this.checkinsPassantes = consultor.getCheckinsPassantes();
    }

    public List<CheckinPassante> getCheckinsPassantes() {
        return checkinsPassantes;
    }

    /**
     * Swaps in another consultant's list and keeps that consultant for later edit callbacks; no
     * refresh is triggered here, so the screen changes once the list view rebinds its rows.
     */
    public void setCheckinsPassantes(Consultor consultor) {
        this.consultor = consultor;
        this.checkinsPassantes = consultor.getCheckinsPassantes();
    }

    @Override
    public int getCount() {
        return checkinsPassantes.size();
    }

    @Override
    public Object getItem(int position) {
        return checkinsPassantes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View vi;
        if (view == null) {
            vi = inflater.inflate(R.layout.checkin_passantes_item, null);
        } else {
            vi = view;
            // A recycled row gets its background cleared to transparent; freshly inflated rows
            // keep the layout's background.
            vi.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView tvPlaca = (TextView) vi.findViewById(R.id.tvPlacaPassante);
        TextView tvNome = (TextView) vi.findViewById(R.id.tvNomePassante);
        TextView tvHorario = (TextView) vi.findViewById(R.id.tvHorarioPassante);
        ImageButton ibEditar = (ImageButton) vi.findViewById(R.id.ibEditarCheckinPassante);

        final CheckinPassante passante = this.checkinsPassantes.get(position);
        // Code and consultant are copied into finals at bind time for the click listener.
        final int codigoCheckin = passante.getCodigoCheckin();
        final Consultor consultor = this.consultor;

        tvPlaca.setText(passante.getPlacaVeiculo());
        tvNome.setText(passante.getNomeCliente());
        tvHorario.setText(passante.getHorario());
        // A non-focusable button inside the row lets the list row itself still receive focus and
        // item clicks.
        ibEditar.setFocusable(false);


        if (passante.isEditavel()) {
            ibEditar.setAlpha(1.0f);

            // setOnClickListener also makes the button clickable again, so a recycled row that was
            // read-only becomes tappable.
            ibEditar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditCheckin(codigoCheckin, consultor);
                    }
                }
            });
        } else {
            ibEditar.setAlpha(0.5f);
            // A recycled row may still carry a listener from an editable entry; turning clicks off
            // keeps it from firing, and the half alpha shows the button as inactive.
            ibEditar.setClickable(false);
        }

        return vi;
    }

    public interface OnManterCheckinPassanteListener {
        void onEditCheckin(int codigo, Consultor consultor);
    }
}
