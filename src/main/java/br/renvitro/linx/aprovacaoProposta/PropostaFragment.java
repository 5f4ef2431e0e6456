/*
 * Inflates the proposal layout and fills it from the Proposta parcelable in the fragment
 * arguments. atualizarProposta can be called again to show another proposal in the same view. It
 * builds the header lines by concatenation, formatting dates and money with TextFormatter, and
 * gives each of the three lists a new adapter over the proposal's own lists.
 */
package br.renvitro.linx.aprovacaoProposta;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.renvitro.linx.R;

import linx.lib.model.aprovacaoProposta.Proposta;
import linx.lib.util.TextFormatter;

/**
 * Detail of the chosen proposal (argument PROPOSTA_SELECIONADA_BUNDLE): vehicle, customer,
 * seller, accessories, costs and other income and expenses, each list with its total.
 */
public class PropostaFragment extends Fragment {

    /**
     * Root view used by atualizarProposta and texto to find children; it is set in onCreateView,
     * so atualizarProposta cannot run before that.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aprovacao_proposta_fragment, container, false);
        // Requires arguments holding PROPOSTA_SELECIONADA_BUNDLE; with no arguments getArguments()
        // returns null and this throws.
        atualizarProposta((Proposta) getArguments().getParcelable(AprovacaoPropostaActivity.PROPOSTA_SELECIONADA_BUNDLE));
        return view;
    }

    public void atualizarProposta(Proposta p) {
        texto(R.id.tv_proposta_cabecalho, "Proposta " + p.getCodigoProposta() + " - "
                + TextFormatter.formatDate(p.getDataProposta()) + " - Vendedor: " + p.getNomeVendedor());
        texto(R.id.tv_proposta_cliente, "Cliente: " + p.getNomeCliente());
        texto(R.id.tv_proposta_veiculo, "Veículo: " + p.getVeiculo() + " - Chassi " + p.getChassi()
                + " - Venda " + TextFormatter.formatCurrency(p.getValorVenda()));
        ((ListView) view.findViewById(R.id.lv_proposta_acessorios)).setAdapter(
                new PropostaDetalheAcessoriosAdapter(getActivity(), p.getAcessorios()));
        ((ListView) view.findViewById(R.id.lv_proposta_custos)).setAdapter(
                new PropostaDetalheCustosAdapter(getActivity(), p.getCustos()));
        ((ListView) view.findViewById(R.id.lv_proposta_outras)).setAdapter(
                new PropostaDetalheOutrasAdapter(getActivity(), p.getOutrasReceitasDespesas()));
        texto(R.id.tv_proposta_total_acessorios, "Total de acessórios: " + TextFormatter.formatCurrency(p.getTotalAcessorios()));
        // Costs show two totals: the present value, then the historical one in parentheses.
        texto(R.id.tv_proposta_total_custos, "Total de custos: " + TextFormatter.formatCurrency(p.getTotalCustosPresente())
                + " (histórico " + TextFormatter.formatCurrency(p.getTotalCustosHistorico()) + ")");
        texto(R.id.tv_proposta_total_outras, "Total de outras receitas e despesas: " + TextFormatter.formatCurrency(p.getTotalOutras()));
    }

    /**
     * Sets the text of the TextView with this id inside the root view.
     */
    private void texto(int id, String texto) {
        ((TextView) view.findViewById(id)).setText(texto);
    }
}
