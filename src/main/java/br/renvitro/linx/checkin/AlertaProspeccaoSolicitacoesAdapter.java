package br.renvitro.linx.checkin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.linx.dmscore.api.model.checkin.MobCheckinSolicitacoes;

import java.util.List;

/**
 * The prospected solicitations of the alert dialog. Each row's check box marks the solicitation as
 * incluída, to be added to the check-in by the dialog's button; a tap elsewhere on the row is left
 * to the list's item click.
 */
public class AlertaProspeccaoSolicitacoesAdapter extends BaseAdapter {

    private final Context context;
    private final List<MobCheckinSolicitacoes> solicitacoes;

    public AlertaProspeccaoSolicitacoesAdapter(Context context, List<MobCheckinSolicitacoes> solicitacoes) {
        this.context = context;
        this.solicitacoes = solicitacoes;
    }

    @Override
    public int getCount() {
        return solicitacoes.size();
    }

    @Override
    public Object getItem(int position) {
        return solicitacoes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LinearLayout linha = new LinearLayout(context);
        CheckBox cbIncluida = new CheckBox(context);
        TextView tvDescricao = new TextView(context);
        linha.addView(cbIncluida);
        linha.addView(tvDescricao);

        final MobCheckinSolicitacoes solicitacao = solicitacoes.get(position);
        tvDescricao.setText(solicitacao.getDescricao());
        cbIncluida.setFocusable(false);
        cbIncluida.setChecked(solicitacao.isIncluida());
        cbIncluida.setOnCheckedChangeListener((botao, marcado) -> solicitacao.setIncluida(marcado));
        return linha;
    }
}
