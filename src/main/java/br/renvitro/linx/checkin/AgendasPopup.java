/*
 * Extends AtalhosPopup with a row drawn from the Agenda each item carries, and passes taps and the
 * closing of the window on to listeners the caller sets. Both listeners are optional; while one is
 * unset, its event is simply dropped.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.linx.dmscore.model.agenda.Agenda;
import linx.lib.util.quickAction.MenuAtalhoItem;

/**
 * Lists the appointments that share a board cell: time, plate and client of each. A tap leaves the
 * popup open; the listener decides what to do with the chosen agenda.
 */
public class AgendasPopup extends AtalhosPopup {

    private OnActionItemClickListener onActionItemClickListener;
    private OnDismissListener onDismissListener;

    public AgendasPopup(Activity activity, String titulo) {
        // false keeps the window open after a tap, so closing is left to the caller or to a touch
        // outside.
        super(activity, titulo, false);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.onActionItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    protected View linha(MenuAtalhoItem item, View view, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView, the only kind this method returns.
        TextView tv = view instanceof TextView ? (TextView) view : new TextView(activity);
        // Every item added to this popup must carry an Agenda, or this cast fails.
        Agenda agenda = (Agenda) item.getItem();
        tv.setText(agenda.getFormattedHoraAgenda() + "  " + agenda.getPlacaVeiculo() + "  " + agenda.getNomeCliente());
        tv.setPadding(16, 16, 16, 16);
        return tv;
    }

    @Override
    protected void clique(int pos, int actionId) {
        if (onActionItemClickListener != null) onActionItemClickListener.onItemClick(this, pos, actionId);
    }

    @Override
    protected void aoFechar() {
        // Reached through the window's dismiss listener, so it runs however the popup is closed.
        if (onDismissListener != null) onDismissListener.onDismiss();
    }

    public interface OnActionItemClickListener {
        void onItemClick(AgendasPopup source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
