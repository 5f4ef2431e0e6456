/*
 * Builds one page per complaint of the order, each listing that complaint's parts and then its
 * services in a ListView through ItemAprovacaoDescontoAdapter. The tab texts come from the
 * complaint's code, description and the person responsible for it. The complaint list is held, not
 * copied. getItemPosition is not overridden, so its default keeps pages already built when the
 * data changes.
 */
package br.renvitro.linx.encerramentoOs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import br.renvitro.linx.aprovacaoDescontosOs.ItemAprovacaoDescontoAdapter;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.valorizacaoOs.ItemOrdemServico;
import linx.lib.model.valorizacaoOs.Reclamacao;
import linx.lib.util.view.SlidingTabLayoutValorizacao;

/** One page per complaint of the order: its parts and services, each with its values. */
public class ReclamacoesPageAdapter extends PagerAdapter implements SlidingTabLayoutValorizacao.TitulosAba {

    private final Activity activity;
    private final List<Reclamacao> reclamacoes;

    public ReclamacoesPageAdapter(Activity activity, List<Reclamacao> reclamacoes) {
        this.activity = activity;
        this.reclamacoes = reclamacoes;
    }

    @Override
    public int getCount() {
        return reclamacoes.size();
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
        return reclamacoes.get(position).getResponsavelServico();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Copying the parts into a new list keeps the complaint's own part list untouched when the
        // services are appended, and puts parts before services.
        ArrayList<ItemOrdemServico> itens = new ArrayList<>(reclamacoes.get(position).getPecas());
        itens.addAll(reclamacoes.get(position).getServicos());
        ListView lista = new ListView(activity);
        // The list is built when the page is created, so it shows the items as they were then.
        lista.setAdapter(new ItemAprovacaoDescontoAdapter(activity, itens));
        container.addView(lista);
        return lista;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the ListView added in instantiateItem.
        container.removeView((View) object);
    }
}
