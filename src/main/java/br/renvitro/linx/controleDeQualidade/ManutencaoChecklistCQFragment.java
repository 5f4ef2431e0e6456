/*
 * Shows either checklist questions or solicitations in a single ListView, and swaps in an
 * empty-state text when the list is empty. The host calls setInterface before loading data,
 * because the click listener reaches an adapter only when that adapter is first created. Each data
 * setter creates its adapter once and afterwards only replaces its items. updateItemSelected
 * forwards the host's selection to whichever adapters exist.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.renvitro.linx.R;
import br.linx.dmscore.model.controlequalidade.checklistrevisao.ChecklistIdPergunta;
import br.linx.dmscore.model.controlequalidade.manutencaochecklist.SolicitacoesManutencaoCQ;

import java.util.ArrayList;

public class ManutencaoChecklistCQFragment extends Fragment {

    /**
     * Assigned in onViewCreated, and every setter below uses them, so data must not be set before
     * the view exists.
     */
    TextView idChecklist, descricaoChecklist, tv_sem_dados;
    private ListView checklistListView;
    private ManutencaoChecklistCQInterface manutencaoChecklistCQInterface;
    private ChecklistCQAdapter checklistCQAdapter;
    private SolicitacoesCQAdapter checklistSolicitacoesCQAdapter;
    private  ArrayList<ChecklistIdPergunta> checklistIdPerguntas;
    private  ArrayList<SolicitacoesManutencaoCQ> solicitacoesManutencaoCQS;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.controle_qualidade_manutencao_checklist_fragment, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        idChecklist = (TextView) view.findViewById(R.id.tvIdChecklistCQ);
        descricaoChecklist = (TextView) view.findViewById(R.id.tvDescricaoChecklistCQ);
        checklistListView = (ListView) view.findViewById(R.id.lvSolicitacoesCQ);
        tv_sem_dados = (TextView) view.findViewById(R.id.tv_sem_dados);
    }

    public void setInterface(ManutencaoChecklistCQInterface manutencaoChecklistCQInterface){
        this.manutencaoChecklistCQInterface = manutencaoChecklistCQInterface;
    }

    public void setIdChecklist(String idChecklist){
        this.idChecklist.setText(idChecklist);
    }

    public void setDescricaoChecklist(String descricaoCheckList){
        this.descricaoChecklist.setText(descricaoCheckList);
    }

    /**
     * Shows the empty-state text when the list is empty and the ListView otherwise; with 0 items,
     * tv_sem_dados is visible and the list is gone.
     */
    public void setItemChecklistCQS(ArrayList<ChecklistIdPergunta> checklistIdPerguntas){

        this.checklistIdPerguntas = checklistIdPerguntas;

        tv_sem_dados.setVisibility(checklistIdPerguntas.size() > 0 ? View.GONE : View.VISIBLE);
        checklistListView.setVisibility(checklistIdPerguntas.size() > 0 ? View.VISIBLE : View.GONE);

        // The first call creates the adapter with the current listener; later calls reuse it, so a
        // listener set afterwards never reaches it.
        if (checklistCQAdapter == null)
            checklistCQAdapter = new ChecklistCQAdapter(checklistIdPerguntas, manutencaoChecklistCQInterface, getActivity());
        else
            checklistCQAdapter.setItens(checklistIdPerguntas);

        checklistListView.setAdapter(checklistCQAdapter);
    }

    /**
     * Applies the same visibility rule as for checklist items, using the solicitations adapter.
     */
    public void setSolicitacoesManutencaoCQS(ArrayList<SolicitacoesManutencaoCQ> solicitacoesManutencaoCQS){


        this.solicitacoesManutencaoCQS = solicitacoesManutencaoCQS;

        tv_sem_dados.setVisibility(solicitacoesManutencaoCQS.size() > 0 ? View.GONE : View.VISIBLE);
        checklistListView.setVisibility(solicitacoesManutencaoCQS.size() > 0 ? View.VISIBLE : View.GONE);

        if (checklistSolicitacoesCQAdapter == null)
            checklistSolicitacoesCQAdapter = new SolicitacoesCQAdapter(solicitacoesManutencaoCQS, manutencaoChecklistCQInterface, getActivity());
        else
            checklistSolicitacoesCQAdapter.setSolicitacoes(solicitacoesManutencaoCQS);

        checklistListView.setAdapter(checklistSolicitacoesCQAdapter);
    }

    /**
     * Adapters not yet created are skipped, so a selection sent before any data arrives is not
     * kept.
     */
    public void updateItemSelected(int idItemCheckList, int codSolicitacao) {
        if (checklistCQAdapter != null){
            checklistCQAdapter.setItemSelected(idItemCheckList);
        }
        if(checklistSolicitacoesCQAdapter != null){
            checklistSolicitacoesCQAdapter.setItemSelected(codSolicitacao);
        }
    }

}
