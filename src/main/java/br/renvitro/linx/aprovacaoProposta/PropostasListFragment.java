/*
 * The setup runs in onViewCreated, so the activity gets the list, adapter and ListView only after
 * the view exists and cannot fill them earlier. Taps are forwarded with the position and the
 * proposal found at it in the shared list.
 */
package br.renvitro.linx.aprovacaoProposta;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.aprovacaoProposta.Proposta;

/**
 * The list of proposals at the left of AprovacaoPropostaActivity. It hands its list, adapter and
 * view to the activity, which fills them, and tells it which proposal was chosen.
 */
public class PropostasListFragment extends ListFragment {

    public interface PropostasListListener {
        void onItemSelected(int posicao, Proposta proposta);

        void definirPropostas(List<Proposta> propostas);

        void definirPropostasAdapter(PropostasListAdapter propostasAdapter);

        void definirPropostasListView(ListView propostasListView);
    }

    /**
     * Final and given to the activity, so the proposals the activity adds are the ones the adapter
     * shows.
     */
    private final List<Proposta> propostas = new ArrayList<Proposta>();
    private PropostasListListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must implement PropostasListListener or this cast throws.
        listener = (PropostasListListener) getActivity();
        PropostasListAdapter adapter = new PropostasListAdapter(getActivity(), propostas);
        setListAdapter(adapter);
        // Single choice lets the list keep the tapped row checked.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listener.definirPropostas(propostas);
        listener.definirPropostasAdapter(adapter);
        listener.definirPropostasListView(getListView());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Reads the shared list, so it reports whatever proposal is at that position now.
        listener.onItemSelected(position, propostas.get(position));
    }
}
