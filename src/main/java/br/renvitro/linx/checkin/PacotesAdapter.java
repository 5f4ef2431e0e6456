/*
 * Renders Pacote items as recycled rows of two shapes. A package with a non-empty code shows its
 * description, unit price and an add button. A package with an empty code becomes a blue header
 * row labelled "PPSo". Rows are recycled through a ViewHolder kept in the view tag, so each bind
 * rewrites every visibility, color and layout parameter that the other row shape may have changed.
 * Tapping the add button hands the row's Pacote to OnPacoteChangeListener.onAddPacote.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.renvitro.linx.R;

import java.util.List;

import linx.lib.model.checkin.Pacote;
import linx.lib.util.TextFormatter;

public class PacotesAdapter extends BaseAdapter {
    private List<Pacote> pacotes;
    private LayoutInflater inflater;
    private OnPacoteChangeListener listener;
    private int codigoPpso;
    private int codigoCheckin;

    /**
     * Shared field overwritten on every getView call; it only holds the holder of the row being
     * bound at that moment.
     */
    private ViewHolder holder;

    public PacotesAdapter(Context context, List<Pacote> pacotes, OnPacoteChangeListener listener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pacotes = pacotes;
        this.listener = listener;
    }

    public PacotesAdapter(Context context, List<Pacote> pacotes, OnPacoteChangeListener listener, int codigoCheckin, int codigoPpso) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pacotes = pacotes;
        this.listener = listener;
        this.codigoCheckin = codigoCheckin;
        this.codigoPpso = codigoPpso;
    }

    @Override
    public int getCount() {
        return pacotes.size();
    }

    @Override
    public Object getItem(int i) {
        return pacotes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;

        // A new row is inflated only when the list has none to recycle. Its holder is stored with
        // setTag, so later binds skip the findViewById lookups.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.checkin_solicitacao_child, null);

            holder = new ViewHolder();

            holder.llItemSolicitacao = (LinearLayout) rowView.findViewById(R.id.llItem_solicitacao);

            holder.llDescricao = (LinearLayout) rowView.findViewById(R.id.llDescricao);
            holder.tvDescricao = (TextView) rowView.findViewById(R.id.tvDescricaoSolicitacaoItemCheckin);
            holder.tvTipo = (TextView) rowView.findViewById(R.id.tvTipoSolicitacaoItemCheckin);
            holder.tvPacote = (TextView) rowView.findViewById(R.id.tvPacoteSolicitacaoItemCheckin);

            holder.llValorUnitario = (LinearLayout) rowView.findViewById(R.id.llValorUnitario);
            holder.tvValorUnitario = (TextView) rowView.findViewById(R.id.tvValorUnitarioSolicitacaoItemCheckin);
            holder.tvValorAlternativa = (TextView) rowView.findViewById(R.id.tvValorUnitarioAlternativaSolicitacaoItemCheckin);

            holder.flQuantidade = (FrameLayout) rowView.findViewById(R.id.flQuantidade);
            holder.tvQuantidade = (TextView) rowView.findViewById(R.id.tvQuantidadeSolicitacaoItemCheckin);
            holder.btQuantidade = (Button) rowView.findViewById(R.id.btQuantidade);

            holder.ibActionAlternativa = (ImageButton) rowView.findViewById(R.id.ibActionItemAlternativaCheckin);
            holder.tvTotal = (TextView) rowView.findViewById(R.id.tvTotalSolicitacaoItemCheckin);
            holder.ibAction = (ImageButton) rowView.findViewById(R.id.ibActionItemSolicitacaoCheckin);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final Pacote pacote = (Pacote) getItem(i);

        // An empty code selects the header branch. A null code throws here, so the model must
        // supply at least an empty string.
        if (!pacote.getCodigoPacote().isEmpty()) {
            holder.llItemSolicitacao.setBackgroundColor(Color.TRANSPARENT);
            holder.tvDescricao.setTypeface(null, Typeface.NORMAL);
            // Fresh MATCH_PARENT params also drop the left margin that the header branch sets on a
            // row later recycled here.
            holder.tvDescricao.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.tvValorUnitario.setVisibility(View.VISIBLE);
            holder.ibAction.setVisibility(View.VISIBLE);

            // Text between square brackets is shown in bold
            String descricaoHtml = "";
            String descricaoDaCategoria = pacote.getDescricao();
            String destaque = "";
            // Both brackets must be present, "[" before "]". Example: "Troca [Filtro] 10k" gives destaque
            // "Filtro". Empty brackets "[]" give an empty destaque and plain text.
            if (descricaoDaCategoria.contains("[") && descricaoDaCategoria.contains("]")
                    && descricaoDaCategoria.indexOf("[") < descricaoDaCategoria.indexOf("]")) {
                destaque = descricaoDaCategoria.substring(descricaoDaCategoria.indexOf("[") + 1, descricaoDaCategoria.indexOf("]"));
            }
            if (destaque.length() > 0) {
                // The brackets are kept and only the inner text is wrapped: "Troca [Filtro] 10k"
                // becomes "Troca [<b>Filtro</b>] 10k". Only the first "[" and the first "]" are
                // used, so later bracket pairs stay plain.
                descricaoHtml = descricaoDaCategoria.substring(0, descricaoDaCategoria.indexOf("[") + 1)
                        + "<b>" + descricaoDaCategoria.substring(descricaoDaCategoria.indexOf("[") + 1, descricaoDaCategoria.indexOf("]")) +
                        "</b>" + descricaoDaCategoria.substring(descricaoDaCategoria.indexOf("]"), descricaoDaCategoria.length());
                holder.tvDescricao.setText(Html.fromHtml(descricaoHtml));
            } else {
                holder.tvDescricao.setText(pacote.getDescricao());
            }

            holder.tvValorUnitario.setText(TextFormatter.formatCurrency(pacote.getValor().doubleValue()));

            holder.ibAction.setImageResource(R.drawable.content_new);
            // Weights 60, 30 and 10 split the row's width among description, unit price and add
            // button; the zero widths let the weights decide the whole width.
            holder.llDescricao.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 60));
            holder.llValorUnitario.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 30));
            holder.ibAction.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10));

            // Hides the quantity, total and alternative controls of the shared row layout; both
            // branches hide them, so this adapter never shows them.
            holder.tvValorAlternativa.setVisibility(View.GONE);
            holder.tvTipo.setVisibility(View.GONE);
            holder.tvPacote.setVisibility(View.GONE);
            holder.flQuantidade.setVisibility(View.GONE);
            holder.tvQuantidade.setVisibility(View.GONE);
            holder.ibActionAlternativa.setVisibility(View.GONE);
            holder.tvTotal.setVisibility(View.GONE);
            holder.btQuantidade.setVisibility(View.GONE);

            // PPSo packages use the header's blue text. Other packages are set back to black
            // explicitly, because a recycled row may carry blue or the header's white.
            if (pacote.getPpso()) {
                holder.tvDescricao.setTextColor(Color.parseColor("#3266BC"));
            } else {
                holder.tvDescricao.setTextColor(Color.parseColor("#000000"));
            }

            // The listener is replaced on each bind, so a recycled button adds the package now
            // shown, not the one the row was first built for. A null listener makes the tap do
            // nothing.
            holder.ibAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddPacote(pacote);
                    }
                }
            });
        } else {
            // Package without code: section header row
            holder.llItemSolicitacao.setBackgroundColor(Color.parseColor("#3266BC"));
            // The header text is fixed; the Pacote's own description is not shown for rows without
            // a code.
            holder.tvDescricao.setText("PPSo");
            holder.tvDescricao.setTypeface(null, Typeface.BOLD);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 60);
            holder.tvDescricao.setLayoutParams(textLayoutParams);
            holder.tvDescricao.setTextColor(Color.parseColor("#ffffff"));
            // The params just set are LinearLayout.LayoutParams, a MarginLayoutParams subclass, so
            // the cast holds. The margin is 5 pixels and takes effect by setting the params again.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.tvDescricao.getLayoutParams();
            marginParams.leftMargin = 5;
            holder.tvDescricao.setLayoutParams(marginParams);

            // tvValorUnitario and ibAction are hidden here and made visible again in the other
            // branch, which a recycled row switching shape relies on.
            holder.tvValorUnitario.setVisibility(View.GONE);
            holder.ibAction.setVisibility(View.GONE);
            holder.tvValorAlternativa.setVisibility(View.GONE);
            holder.tvTipo.setVisibility(View.GONE);
            holder.tvPacote.setVisibility(View.GONE);
            holder.flQuantidade.setVisibility(View.GONE);
            holder.tvQuantidade.setVisibility(View.GONE);
            holder.ibActionAlternativa.setVisibility(View.GONE);
            holder.tvTotal.setVisibility(View.GONE);
            holder.btQuantidade.setVisibility(View.GONE);
        }

        return rowView;
    }

    public interface OnPacoteChangeListener {
        public void onAddPacote(Pacote pacote);
    }

    private static class ViewHolder {
        public LinearLayout llItemSolicitacao;
        public LinearLayout llDescricao;
        public TextView tvDescricao;
        public TextView tvTipo;
        public TextView tvPacote;

        public LinearLayout llValorUnitario;
        public TextView tvValorUnitario;
        public TextView tvValorAlternativa;

        public FrameLayout flQuantidade;
        public TextView tvQuantidade;
        public Button btQuantidade;
        public ImageButton ibActionAlternativa;
        public TextView tvTotal;
        public ImageButton ibAction;
    }

}
