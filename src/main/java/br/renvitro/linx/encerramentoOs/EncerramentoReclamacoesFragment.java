/*
 * Creates the pager and tab strip for the payer pages over a list that starts empty. It then
 * passes that list, the adapter, the pager and the tabs to the host, which fills the list later.
 * The host is cast to the listener in onAttach and to EncerramentoActivity in onViewCreated, so it
 * must be both. onAttach must run before onViewCreated, which uses the listener.
 */
package br.renvitro.linx.encerramentoOs;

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

import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.util.view.SlidingTabLayoutEncerramento;

/**
 * The payers of the order being closed, one tab and page each. It owns no data: it hands its
 * list, adapter and views to the closing screen, which fills them.
 */
public class EncerramentoReclamacoesFragment extends Fragment {

    /** The host activity must implement this. */
    public interface EncerramentoReclamacoesListener {
        /**
         * Receives the adapter built over the same list that definirListaServicoOs receives.
         */
        void definirReclamacoesPageAdapter(EncerramentoReclamacoesPageAdapter reclamacoesPageAdapter);

        void definirListaServicoOs(List<ServicoOs> listaServicoOs);

        void definirViewPager(ViewPager viewPager);

        void definirSlidingTabLayoutEncerramento(SlidingTabLayoutEncerramento slidingTabLayoutEncerramento);
    }

    private EncerramentoReclamacoesListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener throws ClassCastException here, when the
        // fragment is attached.
        listener = (EncerramentoReclamacoesListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view itself.
        return inflater.inflate(R.layout.encerramento_os_reclamacao_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host and the adapter share this one list object. Pages appear only after the host
        // adds payers and the adapter is told of the change.
        List<ServicoOs> servicos = new ArrayList<>();
        EncerramentoReclamacoesPageAdapter adapter = new EncerramentoReclamacoesPageAdapter((EncerramentoActivity) getActivity(), servicos);
        ViewPager viewPager = view.findViewById(R.id.vp_reclamacoes_encerramento);
        viewPager.setAdapter(adapter);
        SlidingTabLayoutEncerramento abas = view.findViewById(R.id.stl_reclamacoes_encerramento);
        // The tab layout holds three text ids, filled with the adapter's code, description and
        // type texts.
        abas.setCustomTabViewValorizacao(R.layout.valorizacao_os_tab_title,
                R.id.tv_valorizacao_tab_codigo, R.id.tv_valorizacao_tab_descricao, R.id.tv_valorizacao_tab_tipo);
        // The list is handed over first, then the adapter, pager and tabs.
        listener.definirListaServicoOs(servicos);
        listener.definirReclamacoesPageAdapter(adapter);
        listener.definirViewPager(viewPager);
        listener.definirSlidingTabLayoutEncerramento(abas);
    }
}
