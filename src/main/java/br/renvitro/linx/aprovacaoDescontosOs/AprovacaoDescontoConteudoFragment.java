/*
 * Drives the screen of one discount request. onCreateView reads the arguments and wires the two
 * decision buttons; onActivityCreated takes the host activity as the listener and starts the item
 * search; onTaskFinished receives the replies of both operations. A search reply replaces itens
 * and fills the list view, while a decision rewrites the approved fields of every item in itens
 * and posts each one. The fields pendentes, falhou and aprovar carry one decision across its
 * replies, and the listener is told only when the last reply arrives and none has failed.
 */
package br.renvitro.linx.aprovacaoDescontosOs;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.renvitro.linx.R;
import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.controleDeQualidade.ConsultarOSCQActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import linx.lib.model.Aprovacao;
import linx.lib.model.Filial;
import linx.lib.model.RespostaServico;
import linx.lib.model.aprovacaoDescontosOs.BuscarDescontoOsChamada;
import linx.lib.model.aprovacaoDescontosOs.BuscarItensDescontoOsResposta;
import linx.lib.model.aprovacaoDescontosOs.ItemDesconto;
import linx.lib.util.ErrorHandler;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;

import org.json.JSONObject;

/**
 * Mostra o desconto escolhido na lista (argumentos "aprovacao" e "codigoFilial") com os itens
 * solicitados da O.S. (BUSCAR_ITENS_DESCONTOS_OS) e aprova ou rejeita todos eles
 * (APROVAR_ITENS_DESCONTOS_OS, um item por chamada).
 */
public class AprovacaoDescontoConteudoFragment extends Fragment implements OnPostTaskListener {

    /**
     * Implemented by the host activity, which is cast in onActivityCreated. Its methods are called
     * only after every approval reply of a decision succeeded, in the order notification, list,
     * removal.
     */
    public interface AprovacaoDescontoConteudoListener {
        void atualizarListaDescontos();

        void atualizarNotificacao(String codigoOs);

        void removeFragment();
    }

    private AprovacaoDescontoConteudoListener listener;
    private Aprovacao aprovacao;
    private String codigoFilial;
    /**
     * Empty until the search reply arrives, then replaced by the parsed list and reused for the
     * decision requests.
     */
    private List<ItemDesconto> itens = new ArrayList<ItemDesconto>();
    private ListView lvItens;
    private EditText etObservacao;
    /**
     * Approval replies still awaited in the current decision; it starts at the item count.
     */
    private int pendentes;
    /**
     * falhou records that an approval reply of this decision carried an error; aprovar is the
     * decision being sent, which chooses the final toast text.
     */
    private boolean falhou, aprovar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.aprovacao_desconto_conteudo_fragment, container, false);
        aprovacao = getArguments().getParcelable("aprovacao");
        codigoFilial = getArguments().getString("codigoFilial");
        // Sem filial nos extras, vale a filial do proprio desconto
        if (codigoFilial == null)
            codigoFilial = aprovacao.getCodigoFilial();

        ((TextView) v.findViewById(R.id.tvConteudoOs)).setText("O.S. " + aprovacao.getCodigoOs() + " - " + aprovacao.getDataEmissaoOS());
        // Tapping the O.S. line opens the service-order lookup with this order's number.
        v.findViewById(R.id.tvConteudoOs).setOnClickListener(view -> startActivity(new Intent(getActivity(), ConsultarOSCQActivity.class)
                .putExtra(ConsultarOSCQActivity.EXTRA_NRO_ORDEM_SERVICO, aprovacao.getCodigoOs())));
        ((TextView) v.findViewById(R.id.tvConteudoCliente)).setText("Cliente: " + aprovacao.getNomeCliente());
        ((TextView) v.findViewById(R.id.tvConteudoVeiculo)).setText("Veículo: " + aprovacao.getVeiculo() + " " + aprovacao.getPlaca());
        ((TextView) v.findViewById(R.id.tvConteudoSolicitante)).setText("Solicitante: " + aprovacao.getNomeConsultor());
        lvItens = (ListView) v.findViewById(R.id.lvConteudoItens);
        etObservacao = (EditText) v.findViewById(R.id.etConteudoObservacao);

        v.findViewById(R.id.btConteudoAprovar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarDecisao(true);
            }
        });
        v.findViewById(R.id.btConteudoRejeitar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarDecisao(false);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity must implement the listener, or this cast throws ClassCastException.
        listener = (AprovacaoDescontoConteudoListener) getActivity();
        // Items are fetched once per view creation. The decision buttons act on whatever itens
        // holds when they are tapped.
        carregarItens();
    }

    private void carregarItens() {
        try {
            Filial online = RENVITROMobile.getFilial();
            BuscarDescontoOsChamada chamada = new BuscarDescontoOsChamada();
            // The bandeira comes from the logged-in branch, or is null when none is set, while the
            // code is this discount's branch.
            chamada.setFilial(new Filial(codigoFilial, online != null ? online.getBandeira() : null));
            chamada.setCodigoOs(aprovacao.getCodigoOs());
            chamada.setNomeCliente(aprovacao.getNomeCliente());
            chamada.setPlaca(aprovacao.getPlaca());
            chamada.setSolicitante(aprovacao.getNomeConsultor());
            // This fragment is passed as the listener, so the reply reaches onTaskFinished tagged
            // with BUSCAR_ITENS_DESCONTOS_OS.
            new PostTask(getActivity(), this, chamada.toJson().toString(),
                    Service.Operation.BUSCAR_ITENS_DESCONTOS_OS, "Buscando itens do desconto...").execute();
        } catch (Exception e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    /**
     * Aprovar concede o que foi solicitado; rejeitar zera os valores aprovados. A observacao vai
     * como observacao de volta de cada item.
     */
    private void enviarDecisao(boolean aprovar) {
        this.aprovar = aprovar;
        falhou = false;
        // One reply is counted per item. With no items, no request goes out and the screen stays
        // as it is.
        pendentes = itens.size();
        try {
            for (ItemDesconto item : itens) {
                item.setAprovado(aprovar);
                // The same observation text goes on every item.
                item.setObservacaoVolta(etObservacao.getText().toString());
                // Example: a request of 10.0% and R$ 50.0 on parts is approved as 10.0% and R$
                // 50.0, while a rejection sends 0 and 0.
                item.setTaxaAprovadoPeca(aprovar ? item.getTaxaSolicitadoPeca() : 0);
                item.setValorAprovadoPeca(aprovar ? item.getValorSolicitadoPeca() : 0);
                item.setTaxaAprovadoMaoObra(aprovar ? item.getTaxaSolicitadoMaoObra() : 0);
                item.setValorAprovadoMaoObra(aprovar ? item.getValorSolicitadoMaoObra() : 0);
                // One request per item, all started without waiting for each other. Their replies
                // may come in any order and are matched only by count.
                new PostTask(getActivity(), this, item.toJson().toString(),
                        Service.Operation.APROVAR_ITENS_DESCONTOS_OS, aprovar ? "Aprovando desconto..." : "Rejeitando desconto...").execute();
            }
        } catch (Exception e) {
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    @Override
    public void onTaskFinished(String response, Object data, Service.Operation operation, boolean isResposta) {
        // Ignores calls whose isResposta is false and replies that arrive after the fragment has
        // left its activity.
        if (!isResposta || getActivity() == null)
            return;
        try {
            if (response == null)
                throw new Exception("Sem resposta do servidor.");
            JSONObject json = new JSONObject(response);

            if (operation == Service.Operation.BUSCAR_ITENS_DESCONTOS_OS) {
                BuscarItensDescontoOsResposta resposta = new BuscarItensDescontoOsResposta(json);
                // A nonzero erro code becomes a ServiceException, which the catch below shows.
                if (resposta.getResposta().getErro() != 0)
                    throw new ServiceException(resposta.getResposta());
                itens = resposta.getItensDesconto();
                List<String> linhas = new ArrayList<String>();
                // Each row shows the requested rates and values for parts and labour with two
                // decimals in the device locale, then the request's observation. For example, 10.0
                // and 50.0 give "Peças: 10,00% (R$ 50,00)" in a pt-BR locale.
                for (ItemDesconto item : itens)
                    linhas.add(String.format(Locale.getDefault(),
                            "Peças: %.2f%% (R$ %.2f)   Mão de obra: %.2f%% (R$ %.2f)\n%s",
                            item.getTaxaSolicitadoPeca(), item.getValorSolicitadoPeca(),
                            item.getTaxaSolicitadoMaoObra(), item.getValorSolicitadoMaoObra(),
                            item.getObservacaoIda()));
                lvItens.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, linhas));
            } else if (operation == Service.Operation.APROVAR_ITENS_DESCONTOS_OS) {
                // Decremented before the error check, so a failed reply still counts as received.
                pendentes--;
                RespostaServico resposta = new RespostaServico(json.getJSONObject("Resposta"));
                if (resposta.getResposta().getErro() != 0) {
                    // Once set, falhou blocks the completion below for every later reply of this
                    // decision; the next decision clears it.
                    falhou = true;
                    throw new ServiceException(resposta.getResposta());
                }
                // Completes only on the last reply, and only when none failed. For example, with
                // three items the replies bring pendentes to 2, 1 and 0, and the third triggers
                // the toast and the listener calls.
                if (pendentes == 0 && !falhou) {
                    Toast.makeText(getActivity(), aprovar ? "Desconto aprovado." : "Desconto rejeitado.", Toast.LENGTH_SHORT).show();
                    listener.atualizarNotificacao(aprovacao.getCodigoOs());
                    listener.atualizarListaDescontos();
                    listener.removeFragment();
                }
            }
        } catch (Exception e) {
            // A failure in either operation is shown through ErrorHandler, and the screen stays
            // open.
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }
}
