/*
 * Fragment that shows a campaign report as three pie charts, four horizontal bar charts and a
 * short list of unsold parts, plus a dialog with the full parts list. Each public setter first
 * stores its list in a field. It then draws only if the activity reference is set, building chart
 * entries from the list, styling the chart and redrawing it. onCreateView binds the views, records
 * the activity, then calls exibirDados, which passes every stored list back through its setter.
 * Because of this, data set before the view exists is only kept, and is drawn once the view is
 * created.
 */
package br.renvitro.linx.relatorio;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import br.renvitro.linx.R;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.relatorio.ConversaoPorLembreteNovaPassagem;
import linx.lib.model.relatorio.ConversaoPorRevisao;
import linx.lib.model.relatorio.ConversaoPorTempo;
import linx.lib.model.relatorio.ConversaoPorTipoCampanha;
import linx.lib.model.relatorio.MotivosNaoCompra;
import linx.lib.model.relatorio.PecasNaoVendidasQuantidade;
import linx.lib.model.relatorio.PecasNaoVendidasTop3;

public class RelatorioVWFragmentCampanha extends Fragment {

    private PieChart graficoMotivosNaoCompra;
    private PieChart graficoNaoAprovadosCategoria;
    private PieChart graficoTopNaoVendidas;
    private HorizontalBarChart graficoConversaoRevisao;
    private HorizontalBarChart graficoConversaoTempo;
    private HorizontalBarChart graficoConversaoTipoCampanha;
    private HorizontalBarChart graficoConversaoLembreteNovaPassagem;
    private ListView lvPecasNaoVendidas;
    private TextView verListaCompletaPecasTextView;
    /**
     * Stays null until onCreateView assigns it. Every setter tests it to tell whether the chart
     * views are bound and can be drawn into.
     */
    private Activity activity;

    /**
     * Each list starts out empty so that exibirDados can run on first display with no data. The
     * setters replace these references with the caller's lists and do not copy them.
     */
    private List<MotivosNaoCompra> listMotivosNaoCompraResponse = new ArrayList<>();
    private List<PecasNaoVendidasTop3> listPecasNaoVendidasResponse = new ArrayList<>();
    private List<ConversaoPorRevisao> listConversaoRevisaoResponse = new ArrayList<>();
    private List<PecasNaoVendidasQuantidade> listPecasNaoVendidas = new ArrayList<>();
    private List<MotivosNaoCompra> motivosNaoCompraCategoria = new ArrayList<>();
    private List<ConversaoPorTipoCampanha> listConversaoPorTipoCampanha = new ArrayList<>();
    private List<ConversaoPorTempo> listConversaoPorTempo = new ArrayList<>();
    private List<ConversaoPorLembreteNovaPassagem> listConversaoPorLembreteNovaPassagem = new ArrayList<>();

    public RelatorioVWFragmentCampanha() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.relatorio_vw_fragment_campanha, container, false);

        graficoMotivosNaoCompra = view.findViewById(R.id.grafico_motivos_nao_compra_pie);
        graficoNaoAprovadosCategoria = view.findViewById(R.id.grafico_nao_aprovados);
        graficoTopNaoVendidas = view.findViewById(R.id.grafico_pecas_nao_vendidas);
        graficoConversaoRevisao = view.findViewById(R.id.grafico_conversao_revisao);
        graficoConversaoTempo = view.findViewById(R.id.grafico_conversao_tempo);
        graficoConversaoTipoCampanha = view.findViewById(R.id.grafico_conversao_campanha);
        graficoConversaoLembreteNovaPassagem = view.findViewById(R.id.grafico_conversao_lembrete);
        lvPecasNaoVendidas = view.findViewById(R.id.lv_top_pecas);
        verListaCompletaPecasTextView = view.findViewById(R.id.ver_pecas_tv);

        // The dialog reads listPecasNaoVendidas at click time, so it shows the full list last
        // passed to setListaPecasNaoVendidas. The inline list may show only the first five.
        verListaCompletaPecasTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time a click can happen, activity has been assigned further down in
                // onCreateView.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.lista_pecas_relatorio_campanha_dialog);
                ListView listarPecasLista = dialog.findViewById(R.id.listar_pecas);

                // Uses the same adapter as the inline list, but with no five-row cut.
                PecasNaoVendidasAdapter pecasNaoVendidasAdapter = new PecasNaoVendidasAdapter(activity, listPecasNaoVendidas);
                listarPecasLista.setAdapter(pecasNaoVendidasAdapter);

                View fecharDialog = dialog.findViewById(R.id.fechar_dialog_btn);
                fecharDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Must be assigned before exibirDados. While activity is null, every setter returns right
        // after storing its list.
        this.activity = getActivity();

        // Replays any lists stored before the view existed. If none were set, each chart is built
        // from an empty list.
        exibirDados();

        return view;
    }

    /**
     * Each setter works on its own chart or list, so the order of these calls does not change the
     * result.
     */
    private void exibirDados() {
        setMotivosNaoCompra(listMotivosNaoCompraResponse);
        setMotivosNaoCompraCategoria(motivosNaoCompraCategoria);
        setPecasNaoVendidasTop3(listPecasNaoVendidasResponse);
        setConversaoPorRevisao(listConversaoRevisaoResponse);
        setListaPecasNaoVendidas(listPecasNaoVendidas);
        setConversaoPorTipoCampanha(listConversaoPorTipoCampanha);
        setConversaoPorTempo(listConversaoPorTempo);
        setConversaoPorLembreteNovaPassagem(listConversaoPorLembreteNovaPassagem);
    }

    // Set dados do grafico Motivos Nao Compra
    public void setMotivosNaoCompra(List<MotivosNaoCompra> listMotivosNaoCompraResponse) {
        // Stored before the guard so the data survives an early call and is drawn later by
        // exibirDados.
        this.listMotivosNaoCompraResponse = listMotivosNaoCompraResponse;

        if (activity == null) {
            return;
        }

        List<PieEntry> piemotivosNaoCompra = new ArrayList<>();

        // One slice per item: the percentual, cast to float, is the slice value and the
        // description becomes its legend label.
        for (MotivosNaoCompra motivosNaoCompra : listMotivosNaoCompraResponse) {
            piemotivosNaoCompra.add(new PieEntry((float) motivosNaoCompra.getPercentual(), motivosNaoCompra.getDescricao()));
        }

        // Dados
        PieDataSet pieDataSet = new PieDataSet(piemotivosNaoCompra, "");
        // Six colors are given and the chart library cycles through them by entry index. A seventh
        // slice would therefore be gray again.
        pieDataSet.setColors(activity.getResources().getColor(R.color.gray),
                activity.getResources().getColor(R.color.blue_dark_vw),
                activity.getResources().getColor(R.color.blue_dark),
                activity.getResources().getColor(R.color.orange_dark_vw),
                activity.getResources().getColor(R.color.orange_dark),
                activity.getResources().getColor(R.color.orange_light));
        pieDataSet.setValueTextColor(Color.WHITE);

        PieData pieData = new PieData(pieDataSet);
        // PercentFormatter appends a percent sign to each value. The chart is not set to use
        // percent values, so slices show the percentual numbers as received.
        pieData.setValueFormatter(new PercentFormatter(graficoMotivosNaoCompra));

        // Parametros
        graficoMotivosNaoCompra.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        graficoMotivosNaoCompra.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        graficoMotivosNaoCompra.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
        graficoMotivosNaoCompra.setDescription(null);
        // With no hole and no slice text, descriptions appear only in the legend, which sits
        // stacked vertically at the top left.
        graficoMotivosNaoCompra.setHoleRadius(0f);
        graficoMotivosNaoCompra.setDrawSliceText(false);
        graficoMotivosNaoCompra.setDrawHoleEnabled(false);
        graficoMotivosNaoCompra.setData(pieData);
        graficoMotivosNaoCompra.invalidate();
    }

    // Set dados Motivos Nao Aprovado por Categoria
    public void setMotivosNaoCompraCategoria(List<MotivosNaoCompra> motivosNaoCompraCategoria) {
        // Same flow as setMotivosNaoCompra: store the list, stop if there is no activity yet, then
        // build one slice per item for the not-approved chart.
        this.motivosNaoCompraCategoria = motivosNaoCompraCategoria;

        if (activity == null) {
            return;
        }

        List<PieEntry> pieNaoAprovadoCategoria = new ArrayList<>();

        for (MotivosNaoCompra naoAprovadoCategoria : motivosNaoCompraCategoria) {
            pieNaoAprovadoCategoria.add(new PieEntry((float) naoAprovadoCategoria.getPercentual(), naoAprovadoCategoria.getDescricao()));
        }

        // Dados
        PieDataSet pieDataSet = new PieDataSet(pieNaoAprovadoCategoria, "");
        // Same six-color cycle as the reasons chart, so matching positions share colors across the
        // two pies.
        pieDataSet.setColors(activity.getResources().getColor(R.color.gray),
                activity.getResources().getColor(R.color.blue_dark_vw),
                activity.getResources().getColor(R.color.blue_dark),
                activity.getResources().getColor(R.color.orange_dark_vw),
                activity.getResources().getColor(R.color.orange_dark),
                activity.getResources().getColor(R.color.orange_light));
        pieDataSet.setValueTextColor(Color.WHITE);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter(graficoNaoAprovadosCategoria));

        // Parametros
        graficoNaoAprovadosCategoria.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        graficoNaoAprovadosCategoria.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        graficoNaoAprovadosCategoria.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
        graficoNaoAprovadosCategoria.setDescription(null);
        graficoNaoAprovadosCategoria.setHoleRadius(0f);
        graficoNaoAprovadosCategoria.setDrawSliceText(false);
        graficoNaoAprovadosCategoria.setDrawHoleEnabled(false);
        graficoNaoAprovadosCategoria.setData(pieData);
        graficoNaoAprovadosCategoria.invalidate();
    }

    // Set dados do grafico Pecas Nao Vendidas
    public void setPecasNaoVendidasTop3(List<PecasNaoVendidasTop3> listPecasNaoVendidasResponse) {
        // Stored even when nothing can be drawn yet, so exibirDados can render it later.
        this.listPecasNaoVendidasResponse = listPecasNaoVendidasResponse;

        if (activity == null) {
            return;
        }

        List<PieEntry> piePecasNaoVendidas = new ArrayList<>();

        for (PecasNaoVendidasTop3 pecaNaoVendidas : listPecasNaoVendidasResponse) {
            piePecasNaoVendidas.add(new PieEntry((float) pecaNaoVendidas.getPercentual(), pecaNaoVendidas.getDescricao()));
        }

        // Dados
        PieDataSet pieDataSet = new PieDataSet(piePecasNaoVendidas, "");
        // Only three colors are given, matching a top-three list. A fourth entry would repeat
        // gray.
        pieDataSet.setColors(activity.getResources().getColor(R.color.gray),
                activity.getResources().getColor(R.color.blue_dark_vw),
                activity.getResources().getColor(R.color.blue_dark));
        pieDataSet.setValueTextColor(Color.WHITE);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter(graficoTopNaoVendidas));

        // Parametros
        graficoTopNaoVendidas.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        graficoTopNaoVendidas.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        graficoTopNaoVendidas.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
        graficoTopNaoVendidas.setDescription(null);
        graficoTopNaoVendidas.setHoleRadius(0f);
        graficoTopNaoVendidas.setDrawSliceText(false);
        graficoTopNaoVendidas.setDrawHoleEnabled(false);
        graficoTopNaoVendidas.setData(pieData);
        graficoTopNaoVendidas.invalidate();
    }

    // Set dados do grafico Conversao Por Revisao
    public void setConversaoPorRevisao(List<ConversaoPorRevisao> listConversaoRevisaoResponse) {
        // Follows the same store-then-guard order as the pie setters.
        this.listConversaoRevisaoResponse = listConversaoRevisaoResponse;

        if (activity == null) {
            return;
        }

        List<BarEntry> barConversaoRevisao = new ArrayList<>();
        List<IBarDataSet> barDataSetList = new ArrayList<>();
        List<String> legendaGrafico = new ArrayList<>();

        int count = 0;
        for (ConversaoPorRevisao conversaoPorRevisao : listConversaoRevisaoResponse) {
            // The x value is the item's index. IndexAxisValueFormatter later maps each index back
            // to the description at the same position in legendaGrafico.
            barConversaoRevisao.add(new BarEntry(count, (float) conversaoPorRevisao.getPercentual()));
            legendaGrafico.add(conversaoPorRevisao.getDescricao());
            count++;
        }

        // A single item gets a second, zero-valued bar at x=1 with an empty label. For example,
        // one revision at 40 gives bars at x=0 (40) and x=1 (0), labelled with the description and
        // "".
        if (listConversaoRevisaoResponse.size() == 1) {
            barConversaoRevisao.add(new BarEntry(1, 0));
            legendaGrafico.add("");
        }

        // Legenda
        XAxis xAxis = graficoConversaoRevisao.getXAxis();
        // The label count uses the original list size, so in the single-item case it is 1 even
        // though two entries exist.
        xAxis.setLabelCount(listConversaoRevisaoResponse.size());
        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(legendaGrafico);
        xAxis.setValueFormatter(formatter);

        // Dados
        BarDataSet barDataSet = new BarDataSet(barConversaoRevisao, "");
        barDataSet.setColor(activity.getResources().getColor(R.color.blue_dark_vw));
        barDataSet.setValueTextColor(Color.WHITE);
        barDataSetList.add(barDataSet);

        graficoConversaoRevisao.setDescription(null);
        // Both value axes start at zero, so bar lengths are measured from zero and not from the
        // smallest percentual.
        graficoConversaoRevisao.getAxisLeft().setAxisMinimum(0);
        graficoConversaoRevisao.getAxisRight().setAxisMinimum(0);
        graficoConversaoRevisao.setData(new BarData(barDataSetList));
        graficoConversaoRevisao.invalidate();

    }

    public void setListaPecasNaoVendidas(List<PecasNaoVendidasQuantidade> listPecasNaoVendidas) {
        // The field keeps the caller's full list, which is what the dialog in onCreateView reads.
        this.listPecasNaoVendidas = listPecasNaoVendidas;

        if (activity == null) {
            return;
        }

        // The adapters here get a copy, so the sublist below is backed by the copy and not by the
        // caller's list.
        List<PecasNaoVendidasQuantidade> cloneListaPecasNaoVendidas = new ArrayList<>(listPecasNaoVendidas);

        PecasNaoVendidasAdapter pecasNaoVendidasAdapter;
        // More than four items shows the first five and reveals the "see full list" text. With 7
        // items, positions 0 to 4 appear and the text is visible. With exactly 5, all five appear
        // and the text is still visible. With 4 or fewer, every item appears and the text is
        // hidden.
        if(cloneListaPecasNaoVendidas.size() > 4) {
            pecasNaoVendidasAdapter = new PecasNaoVendidasAdapter(activity, cloneListaPecasNaoVendidas.subList(0, 5));
            verListaCompletaPecasTextView.setVisibility(View.VISIBLE);
        } else {
            verListaCompletaPecasTextView.setVisibility(View.GONE);
            pecasNaoVendidasAdapter = new PecasNaoVendidasAdapter(activity, cloneListaPecasNaoVendidas);
        }

        lvPecasNaoVendidas.setAdapter(pecasNaoVendidasAdapter);
    }

    // Set dados do grafico Conversao Tipo Campanha
    public void setConversaoPorTipoCampanha(List<ConversaoPorTipoCampanha> listConversaoPorTipoCampanha) {
        // Same flow as setConversaoPorRevisao, applied to the campaign-type chart.
        this.listConversaoPorTipoCampanha = listConversaoPorTipoCampanha;

        if (activity == null) {
            return;
        }

        List<BarEntry> barConversaoTipoCampanha = new ArrayList<>();
        List<IBarDataSet> barDataSetList = new ArrayList<>();
        List<String> legendaGrafico = new ArrayList<>();

        int count = 0;
        for (ConversaoPorTipoCampanha conversaoPorTipoCampanha : listConversaoPorTipoCampanha) {
            // The index becomes the bar's x position and the label is added at the same index,
            // keeping bars and labels aligned.
            barConversaoTipoCampanha.add(new BarEntry(count, (float) conversaoPorTipoCampanha.getPercentual()));
            legendaGrafico.add(conversaoPorTipoCampanha.getDescricao());
            count++;
        }

        // A single item is padded with a zero bar at x=1 and an empty label, as in the revision
        // chart.
        if (listConversaoPorTipoCampanha.size() == 1) {
            barConversaoTipoCampanha.add(new BarEntry(1, 0));
            legendaGrafico.add("");
        }

        // Legendas
        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(legendaGrafico);
        graficoConversaoTipoCampanha.getXAxis().setValueFormatter(formatter);

        // Dados
        BarDataSet barDataSet = new BarDataSet(barConversaoTipoCampanha, "");
        barDataSet.setColor(activity.getResources().getColor(R.color.blue_dark_vw));
        barDataSet.setValueTextColor(Color.WHITE);
        barDataSetList.add(barDataSet);

        // Parametros
        graficoConversaoTipoCampanha.getXAxis().setLabelCount(listConversaoPorTipoCampanha.size());
        graficoConversaoTipoCampanha.setDescription(null);
        graficoConversaoTipoCampanha.getAxisLeft().setAxisMinimum(0);
        graficoConversaoTipoCampanha.getAxisRight().setAxisMinimum(0);
        graficoConversaoTipoCampanha.setData(new BarData(barDataSetList));
        graficoConversaoTipoCampanha.invalidate();
    }

    // Set dados do grafico Conversao Tempo
    public void setConversaoPorTempo(List<ConversaoPorTempo> listConversaoPorTempo) {
        // Same store, guard and bar-building sequence as the other conversion charts, here for
        // conversion over time.
        this.listConversaoPorTempo = listConversaoPorTempo;

        if (activity == null) {
            return;
        }

        List<BarEntry> barConversaoTempo = new ArrayList<>();
        List<IBarDataSet> barDataSetList = new ArrayList<>();
        List<String> legendaGrafico = new ArrayList<>();

        int count = 0;
        for (ConversaoPorTempo conversaoPorTempo : listConversaoPorTempo) {
            barConversaoTempo.add(new BarEntry(count, (float) conversaoPorTempo.getPercentual()));
            legendaGrafico.add(conversaoPorTempo.getDescricao());
            count++;
        }

        // One period alone gets a zero bar at x=1 with a blank label, giving two bar positions.
        if (listConversaoPorTempo.size() == 1) {
            barConversaoTempo.add(new BarEntry(1, 0));
            legendaGrafico.add("");
        }

        // Legenda
        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(legendaGrafico);
        graficoConversaoTempo.getXAxis().setValueFormatter(formatter);

        // Dados
        BarDataSet barDataSet = new BarDataSet(barConversaoTempo, "");
        barDataSet.setColor(activity.getResources().getColor(R.color.blue_dark_vw));
        barDataSet.setValueTextColor(Color.WHITE);
        barDataSetList.add(barDataSet);

        // Parametros
        graficoConversaoTempo.getXAxis().setLabelCount(listConversaoPorTempo.size());
        graficoConversaoTempo.setDescription(null);
        // Both axes start at zero, so a percentual of 0 draws no bar at all.
        graficoConversaoTempo.getAxisLeft().setAxisMinimum(0);
        graficoConversaoTempo.getAxisRight().setAxisMinimum(0);
        graficoConversaoTempo.setData(new BarData(barDataSetList));
        graficoConversaoTempo.invalidate();

    }

    // Set dados do grafico Conversao Por Lembrete de Nova Passagem
    public void setConversaoPorLembreteNovaPassagem(List<ConversaoPorLembreteNovaPassagem> listConversaoPorLembreteNovaPassagem) {
        // Same flow as the other bar charts, for conversion by new-visit reminder.
        this.listConversaoPorLembreteNovaPassagem = listConversaoPorLembreteNovaPassagem;

        if (activity == null) {
            return;
        }

        List<BarEntry> barConversaoLembreteNovaPassagem = new ArrayList<>();
        List<IBarDataSet> barDataSetList = new ArrayList<>();
        List<String> legendaGrafico = new ArrayList<>();

        int count = 0;
        for (ConversaoPorLembreteNovaPassagem conversaoPorLembreteNovaPassagem : listConversaoPorLembreteNovaPassagem) {
            barConversaoLembreteNovaPassagem.add(new BarEntry(count, (float) conversaoPorLembreteNovaPassagem.getPercentual()));
            legendaGrafico.add(conversaoPorLembreteNovaPassagem.getDescricao());
            count++;
        }

        // With one reminder item, a zero bar with an empty label is added at x=1.
        if (listConversaoPorLembreteNovaPassagem.size() == 1) {
            barConversaoLembreteNovaPassagem.add(new BarEntry(1, 0));
            legendaGrafico.add("");
        }

        // Legenda
        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(legendaGrafico);
        graficoConversaoLembreteNovaPassagem.getXAxis().setValueFormatter(formatter);

        // Dados
        BarDataSet barDataSet = new BarDataSet(barConversaoLembreteNovaPassagem, "");
        barDataSet.setColor(activity.getResources().getColor(R.color.blue_dark_vw));
        barDataSet.setValueTextColor(Color.WHITE);
        barDataSetList.add(barDataSet);

        // Parametros
        graficoConversaoLembreteNovaPassagem.setDescription(null);
        // The label count comes from the original list, so the padding bar does not add a label.
        graficoConversaoLembreteNovaPassagem.getXAxis().setLabelCount(listConversaoPorLembreteNovaPassagem.size());
        graficoConversaoLembreteNovaPassagem.getAxisLeft().setAxisMinimum(0);
        graficoConversaoLembreteNovaPassagem.getAxisRight().setAxisMinimum(0);
        // The bar data is built from the single data set in barDataSetList. invalidate then
        // redraws the chart with it.
        graficoConversaoLembreteNovaPassagem.setData(new BarData(barDataSetList));
        graficoConversaoLembreteNovaPassagem.invalidate();
    }
}
