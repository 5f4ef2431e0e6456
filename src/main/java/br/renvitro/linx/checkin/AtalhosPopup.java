/*
 * Items are gathered with addActionItem, and show then builds a new window: a bold title over a
 * ListView whose inner adapter reads the same itens list and asks the subclass for each row
 * through linha. A tap may first dismiss the window, then calls clique with the position and the
 * item's action id. The window's dismiss listener calls aoFechar.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import linx.lib.util.quickAction.MenuAtalhoItem;

/**
 * A titled popup listing MenuAtalhoItem actions under an anchor view; a tap reports the item's
 * position and action id. Base of AgendasPopup and EvidenciasPopup, which draw the rows and
 * declare their own listener.
 */
abstract class AtalhosPopup {

    protected final Activity activity;
    private final String titulo;
    /**
     * When true, a tap closes the window before clique runs.
     */
    private final boolean fechaNoClique;
    private final List<MenuAtalhoItem> itens = new ArrayList<>();
    /**
     * null until the first show; each later show puts a new window here.
     */
    private PopupWindow popup;

    AtalhosPopup(Activity activity, String titulo, boolean fechaNoClique) {
        this.activity = activity;
        this.titulo = titulo;
        this.fechaNoClique = fechaNoClique;
    }

    public void addActionItem(MenuAtalhoItem item) {
        itens.add(item);
    }

    /**
     * pos as given to clique is the index into itens, since the list has no header rows.
     */
    public MenuAtalhoItem getActionItem(int pos) {
        return itens.get(pos);
    }

    public void show(View anchor) {
        LinearLayout conteudo = new LinearLayout(activity);
        conteudo.setOrientation(LinearLayout.VERTICAL);
        conteudo.setBackgroundColor(Color.WHITE);
        TextView tvTitulo = new TextView(activity);
        tvTitulo.setText(titulo);
        tvTitulo.setTypeface(null, Typeface.BOLD);
        tvTitulo.setPadding(16, 16, 16, 16);
        conteudo.addView(tvTitulo);

        ListView lista = new ListView(activity);
        lista.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return itens.size();
            }

            @Override
            public Object getItem(int position) {
                return itens.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                return linha(itens.get(position), view, parent);
            }
        });
        lista.setOnItemClickListener((parent, view, position, id) -> {
            // popup is the window built earlier in this same show call, so it is already set when
            // a tap can arrive.
            if (fechaNoClique) popup.dismiss();
            clique(position, itens.get(position).getActionId());
        });
        conteudo.addView(lista);

        // The true argument makes the window focusable. Together with the background drawable and
        // outside-touchable setting below, this lets a touch outside close it.
        popup = new PopupWindow(conteudo, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        // Every way the window closes goes through aoFechar, which subclasses override.
        popup.setOnDismissListener(this::aoFechar);
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        // Does nothing before the first show, while popup is still null.
        if (popup != null) popup.dismiss();
    }

    /** The row that shows an item. */
    protected abstract View linha(MenuAtalhoItem item, View view, ViewGroup parent);

    /** Reports a tap on the item at pos. */
    protected abstract void clique(int pos, int actionId);

    /** Runs when the popup closes. */
    protected void aoFechar() {
    }
}
