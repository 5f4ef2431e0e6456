/*
 * Builds a white vertical LinearLayout with a title row and wraps it in a focusable PopupWindow
 * sized to its content. Each addActionItem appends a clickable row and records its item at the
 * next index of itens. Clicking a row closes the popup and then reports that index and the item's
 * action id to the listener, if one is set. show drops the popup below the given anchor view.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.avaliacaoSeminovo.ItemAvaliacao;
import linx.lib.util.quickAction.MenuAtalhoItem;

/**
 * The shortcut menu of a vehicle part on the Reparos tab: a popup under the touched area, titled
 * with the part, whose actions are "Novo reparo" (action id -1) and the part's repairs.
 */
public class AvaliacaSeminovoMenuAtalhos {

    public interface OnActionItemClickListener {
        void onItemClick(AvaliacaSeminovoMenuAtalhos source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout conteudo;
    private final PopupWindow popup;
    /**
     * An item's index here is the pos given to the listener and accepted by getActionItem.
     */
    private final List<MenuAtalhoItem> itens = new ArrayList<MenuAtalhoItem>();
    private OnActionItemClickListener listener;

    public AvaliacaSeminovoMenuAtalhos(Context context, String titulo) {
        this.context = context;
        conteudo = new LinearLayout(context);
        conteudo.setOrientation(LinearLayout.VERTICAL);
        conteudo.setBackgroundColor(Color.WHITE);
        conteudo.addView(texto(titulo));
        // The last argument makes the popup focusable.
        popup = new PopupWindow(conteudo, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private TextView texto(String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(16, 12, 16, 12);
        return tv;
    }

    /** A repair shows as its description and price. */
    public void addActionItem(MenuAtalhoItem item) {
        // Read before adding, so the first item gets 0 and the next 1; the title row is not
        // counted.
        final int pos = itens.size();
        itens.add(item);
        Object o = item.getItem();
        // A payload that is not an ItemAvaliacao, null included, is labelled "Novo reparo".
        TextView tv = texto(o instanceof ItemAvaliacao
                ? ((ItemAvaliacao) o).getObservacao() + " - " + ((ItemAvaliacao) o).getPreco() : "Novo reparo");
        tv.setOnClickListener(v -> {
            // The popup closes first; with no listener set, a click only closes it.
            popup.dismiss();
            if (listener != null) listener.onItemClick(this, pos, item.getActionId());
        });
        conteudo.addView(tv);
    }

    public MenuAtalhoItem getActionItem(int pos) {
        return itens.get(pos);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }
}
