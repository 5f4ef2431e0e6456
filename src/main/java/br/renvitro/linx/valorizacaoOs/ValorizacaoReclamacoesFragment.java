package br.renvitro.linx.valorizacaoOs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.renvitro.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.valorizacaoOs.Reclamacao;
import linx.lib.util.view.SlidingTabLayoutValorizacao;

/**
 * Shows complaints in a ViewPager with sliding tabs. It owns no data and only passes its list,
 * adapter and views to the host activity, which fills them.
 */
public class ValorizacaoReclamacoesFragment extends Fragment {

    private ViewPager mViewPager;
    private ReclamacoesPageAdapter mReclamacoesPageAdapter;
    private List<Reclamacao> mReclamacoes;
    private SlidingTabLayoutValorizacao mSlidingTabLayoutValorizacao;

    /**
     * The host activity must implement this. onAttach fails with ClassCastException otherwise.
     */
    public interface ReclamacoesListener {
        void definirReclamacoesPageAdapter(ReclamacoesPageAdapter reclamacoesPageAdapter);

        void definirListaReclamacoes(List<Reclamacao> reclamacoes);

        void definirViewPager(ViewPager viewPager);

        void definirSlidingTabLayoutValorizacao(SlidingTabLayoutValorizacao slidingTabLayoutValorizacao);
    }

    private ReclamacoesListener mReclamacoesListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mReclamacoesListener = (ReclamacoesListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ReclamacoesListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the view to the container
        // itself.
        return inflater.inflate(R.layout.valorizacao_os_reclamacao_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is created before the adapter so the adapter holds the same instance that is
        // later given to the host.
        mReclamacoes = new ArrayList<>();
        mReclamacoesPageAdapter = new ReclamacoesPageAdapter(getActivity(), mReclamacoes);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_reclamacoes_valorizacao);
        mViewPager.setAdapter(mReclamacoesPageAdapter);
        mSlidingTabLayoutValorizacao = (SlidingTabLayoutValorizacao) view.findViewById(R.id.stl_reclamacoes_valorizacao);
        // The tab layout ids must exist in valorizacao_os_tab_title.
        mSlidingTabLayoutValorizacao.setCustomTabViewValorizacao(R.layout.valorizacao_os_tab_title,
                R.id.tv_valorizacao_tab_codigo, R.id.tv_valorizacao_tab_descricao, R.id.tv_valorizacao_tab_tipo);

        // Must run after the views are found. Each new view hands the host fresh references and a
        // new empty list.
        definirReclamacoesListener();
    }

    /**
     * The list goes first, then the adapter and views. The host needs all four before it can show
     * a loaded order.
     */
    public void definirReclamacoesListener() {
        mReclamacoesListener.definirListaReclamacoes(mReclamacoes);
        mReclamacoesListener.definirReclamacoesPageAdapter(mReclamacoesPageAdapter);
        mReclamacoesListener.definirViewPager(mViewPager);
        mReclamacoesListener.definirSlidingTabLayoutValorizacao(mSlidingTabLayoutValorizacao);

    }
}
