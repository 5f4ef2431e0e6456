package br.renvitro.linx.valorizacaoOs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.renvitro.linx.R;

import java.util.List;

import linx.lib.model.valorizacaoOs.ItemOrdemServico;
import linx.lib.model.valorizacaoOs.Reclamacao;
import linx.lib.util.view.SlidingTabLayoutValorizacao;

/**
 * One page per complaint of the shared list: its parts, then its services, one row each
 * (valorizacao_os_item). The tabs show the complaint's code, description and type.
 */
public class ReclamacoesPageAdapter extends PagerAdapter implements SlidingTabLayoutValorizacao.TitulosAba {

    private final Context context;
    private final List<Reclamacao> reclamacoes;

    public ReclamacoesPageAdapter(Context context, List<Reclamacao> reclamacoes) {
        this.context = context;
        this.reclamacoes = reclamacoes;
    }

    @Override
    public int getCount() {
        return reclamacoes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt when the list changes.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Reclamacao reclamacao = reclamacoes.get(position);
        LinearLayout pagina = new LinearLayout(context);
        pagina.setOrientation(LinearLayout.VERTICAL);
        adicionarItens(pagina, "Peças", reclamacao.getPecas());
        adicionarItens(pagina, "Serviços", reclamacao.getServicos());
        ScrollView scroll = new ScrollView(context);
        scroll.addView(pagina);
        container.addView(scroll);
        return scroll;
    }

    private void adicionarItens(LinearLayout pagina, String titulo, List<ItemOrdemServico> itens) {
        TextView tvTitulo = new TextView(context);
        tvTitulo.setText(titulo);
        pagina.addView(tvTitulo);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ItemOrdemServico item : itens) {
            View linha = inflater.inflate(R.layout.valorizacao_os_item, pagina, false);
            texto(linha, R.id.tvCodigoItem, item.getCodigo());
            texto(linha, R.id.tvDescricaoItem, item.getDescricao());
            texto(linha, R.id.tvDataItem, item.getData());
            texto(linha, R.id.tvSolicitanteItem, item.getSolicitante());
            texto(linha, R.id.tvQuantidadeItem, item.getQuantidade());
            texto(linha, R.id.tvValorUnitarioItem, item.getValorUnitario());
            texto(linha, R.id.tvPorcentagemDescontoItem, item.getPorcentagemDesconto());
            texto(linha, R.id.tvValorDescontoItem, item.getValorDesconto());
            texto(linha, R.id.tvValorImpostoItem, item.getValorImposto());
            texto(linha, R.id.tvTotalItem, item.getTotalItem());
            pagina.addView(linha);
        }
    }

    private static void texto(View linha, int id, String valor) {
        ((TextView) linha.findViewById(id)).setText(valor);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getCodigo(int position) {
        return reclamacoes.get(position).getCodigo();
    }

    @Override
    public CharSequence getDescricao(int position) {
        return reclamacoes.get(position).getDescricao();
    }

    @Override
    public CharSequence getTipo(int position) {
        return reclamacoes.get(position).getTipo();
    }
}
