/*
 * Feeds a ListView with MotivoExclusao items, one radio-button row per reason plus an optional
 * help button. Tapping the radio button sends the item to onMotivoSelected or onSugestaoSelected,
 * depending on its code. Tapping the help button opens a small popup with the item's help text.
 * Row count and contents come only from motivosExclusao, which the three-argument constructor or
 * setMotivosExclusao must set before the list asks for rows.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linx.lib.model.checkin.MotivoExclusao;

public class MotivosNaoCompraAdapter extends BaseAdapter {
    private List<String> motivos;
    private Map<String, Boolean> motivosState;
    private Map<String, String> motivosDica;

    private List<MotivoExclusao> motivosExclusao;

    private LayoutInflater inflater;
    private Context context;
    private OnMotivoSelectedListener listener;

    public MotivosNaoCompraAdapter(Context context, List<String> motivos, Map<String, Boolean> motivosState, Map<String, String> motivosDica, OnMotivoSelectedListener listener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        // Callers of this constructor must pass an ArrayList and HashMaps; any other List or Map
        // implementation makes these casts throw ClassCastException.
        this.motivos = (ArrayList) motivos;
        this.motivosState = (HashMap) motivosState;
        this.motivosDica = (HashMap) motivosDica;
        this.listener = listener;
    }

    public MotivosNaoCompraAdapter(Context context, List<MotivoExclusao> motivosExclusao, OnMotivoSelectedListener listener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        this.motivosExclusao = motivosExclusao;
        this.listener = listener;
    }

    public interface OnMotivoSelectedListener {
        void onMotivoSelected(MotivoExclusao motivoExclusao);

        void onSugestaoSelected(MotivoExclusao motivoExclusao);
    }

    @Override
    public int getCount() {
        return motivosExclusao.size();
    }

    @Override
    public Object getItem(int i) {
        return motivosExclusao.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view argument is ignored, so no
        // state from another item carries over and the help button never needs its visibility
        // reset.
        View vi = inflater.inflate(R.layout.checkin_motivo_opcao, null);

        final ViewHolder holder = new ViewHolder();
        holder.rbMotivo = (RadioButton) vi.findViewById(R.id.rb_motivo);
        holder.ibDica = (ImageButton) vi.findViewById(R.id.ib_dica);
        // ref pins the position this row was built for; both click listeners read their item
        // through it.
        holder.ref = position;

        String descricaoExclusao = motivosExclusao.get(position).getDescricao();
        final String dicaExclusao = motivosExclusao.get(position).getDescricaoAjuda();

        if ((motivosExclusao.get(position).getDescricaoAjuda() == null) || (motivosExclusao.get(position).getDescricaoAjuda().isEmpty())) {
            // INVISIBLE rather than GONE keeps the button's space in the row when the help text is
            // null or empty.
            holder.ibDica.setVisibility(View.INVISIBLE);
        }

        holder.rbMotivo.setText(descricaoExclusao);
        // The state comes from the model's isChecked; the click handler below does not update the
        // model.
        holder.rbMotivo.setChecked(motivosExclusao.get(position).isChecked());
        holder.rbMotivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A code of zero (or empty) marks a suggestion rather than an exclusion reason
                if ((!motivosExclusao.get(holder.ref).getCodigo().isEmpty()) && Integer.parseInt(motivosExclusao.get(holder.ref).getCodigo()) != 0) {
                    // isEmpty is tested first, so parseInt never sees an empty string. A code such
                    // as "12" goes here, "0" or "" goes to onSugestaoSelected, and a non-numeric
                    // code makes parseInt throw NumberFormatException.
                    listener.onMotivoSelected(motivosExclusao.get(holder.ref));
                } else {
                    listener.onSugestaoSelected(motivosExclusao.get(holder.ref));
                }
            }
        });

        holder.ibDica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopupWindowMensagem(v, dicaExclusao);
            }
        });

        return vi;

    }

    /**
     * Replaces the backing list without refreshing the view; no notifyDataSetChanged call is made
     * here.
     */
    public void setMotivosExclusao(List<MotivoExclusao> motivosExclusao) {
        this.motivosExclusao = motivosExclusao;
    }

    private static class ViewHolder {
        public RadioButton rbMotivo;
        public ImageButton ibDica;
        public int ref;
    }

    /**
     * Shows message in a wrap-content popup anchored below v. Being focusable and
     * outside-touchable with a non-null background lets a tap outside or the back key dismiss it.
     * The offsets shift it left and up from the default drop-down position, in pixels.
     */
    private void displayPopupWindowMensagem(View v, String message) {
        final PopupWindow popup = new PopupWindow(context);

        final View layout = inflater.inflate(R.layout.popup_content, null);

        popup.setContentView(layout);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        TextView tvMensagem = (TextView) popup.getContentView().findViewById(R.id.tvMensagem);
        tvMensagem.setText(message);

        popup.showAsDropDown(v, -30, -65);
    }
}
