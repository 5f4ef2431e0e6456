/*
 * Loads are asynchronous: carregarItensDesconto posts the user's notification data as JSON through
 * PostTask, and onTaskFinished later rebuilds aprovacoes from the reply and installs a new
 * adapter. The filter and the select-first flag are stored in fields and read only in that
 * callback, so a second load started before the first answers replaces both. Selecting a row, by
 * tap or automatically, highlights it and passes it to the host activity through
 * AprovacaoListaListener.
 */
package br.renvitro.linx.aprovacaoDescontosOs;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Aprovacao;
import linx.lib.model.aprovacaoDescontosOs.BuscarDescontosPendentesResposta;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;

import org.json.JSONObject;

/**
 * Lista os descontos que aguardam a aprovacao do usuario logado (BUSCAR_DESCONTOS_PENDENTES),
 * filtrados por O.S. ou solicitante; o item escolhido e repassado a activity.
 */
public class AprovacaoDescontoListaFragment extends ListFragment implements OnPostTaskListener {

    /**
     * Implemented by the host activity, which receives each approval chosen by a tap or by the
     * automatic first-row selection.
     */
    public interface AprovacaoListaListener {
        void selecionarItem(Aprovacao aprovacao);
    }

    private AprovacaoListaListener listener;
    private AprovacaoDescontoListaAdapter adapter;
    /**
     * Final, so every adapter built here shows this same list, which is cleared and refilled on
     * each successful reply.
     */
    private final List<Aprovacao> aprovacoes = new ArrayList<Aprovacao>();
    /**
     * Lower-cased filter of the last load; the empty string matches any non-null field, since
     * every string contains it.
     */
    private String filtro = "";
    private boolean selecionarPrimeiro;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement
        // AprovacaoListaListener.
        listener = (AprovacaoListaListener) getActivity();
        adapter = new AprovacaoDescontoListaAdapter(getActivity(), aprovacoes);
        setListAdapter(adapter);
        setEmptyText("Nenhum desconto pendente");
        carregarItensDesconto("", true);
    }

    /**
     * Busca os descontos pendentes e mantem os cuja O.S. ou solicitante contem o filtro (vazio
     * mantem todos); com selecionarPrimeiro, o primeiro da lista e aberto.
     */
    public void carregarItensDesconto(String filtro, boolean selecionarPrimeiro) {
        // Lower-cased here and compared with lower-cased fields in contem, so "ABC" matches
        // "abc123"; a null filter throws before any request.
        this.filtro = filtro.toLowerCase();
        this.selecionarPrimeiro = selecionarPrimeiro;
        // Failures while building or starting the request go to ErrorHandler; the reply itself
        // arrives later in onTaskFinished.
        try {
            new PostTask(getActivity(), this,
                    PreferenceHelper.getUsuarioNotificacao(getActivity()).toJson().toString(),
                    Service.Operation.BUSCAR_DESCONTOS_PENDENTES, "Buscando descontos pendentes...").execute();
        } catch (Exception e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    public void atualizarLista() {
        adapter.notifyDataSetChanged();
    }

    // No modo demo as respostas vem dos dados de demonstracao do HttpRequest
    public void atualizarListaDemo() {
        carregarItensDesconto("", false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Also reached with a null view from onTaskFinished to select row 0.
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        listener.selecionarItem(adapter.getItem(position));
    }

    @Override
    public void onTaskFinished(String response, Object data, Service.Operation operation, boolean isResposta) {
        // Returns early unless isResposta is set, and when the fragment is no longer attached to
        // an activity.
        if (!isResposta || getActivity() == null)
            return;
        if (response == null) {
            ErrorHandler.handle(getFragmentManager(), new Exception("Sem resposta do servidor."));
            return;
        }
        try {
            BuscarDescontosPendentesResposta resposta = new BuscarDescontosPendentesResposta(new JSONObject(response));
            // A non-zero error code is shown as a ServiceException and leaves the current list
            // untouched.
            if (resposta.getResposta().getErro() != 0) {
                ErrorHandler.handle(getFragmentManager(), new ServiceException(resposta.getResposta()));
                return;
            }
            // Cleared only after a good reply; e.g. filter "silva" keeps an approval whose
            // consultant is "Ana Silva".
            aprovacoes.clear();
            for (Aprovacao aprovacao : resposta.getAprovacoes())
                if (contem(aprovacao.getCodigoOs()) || contem(aprovacao.getNomeConsultor()))
                    aprovacoes.add(aprovacao);
            // Novo adapter: a selecao anterior nao vale para a nova lista
            adapter = new AprovacaoDescontoListaAdapter(getActivity(), aprovacoes);
            setListAdapter(adapter);
            // Row 0 is selected only when asked and there is at least one match, so an empty
            // result never indexes it.
            if (selecionarPrimeiro && !aprovacoes.isEmpty())
                onListItemClick(getListView(), null, 0, 0);
        } catch (Exception e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    /**
     * A null field never matches, even with the empty filter.
     */
    private boolean contem(String valor) {
        return valor != null && valor.toLowerCase().contains(filtro);
    }
}
