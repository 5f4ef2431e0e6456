/*
 * Renders a report screen with five charts: a donut for the overall conversion rate, a line chart
 * of conversion history, a bar chart of potential versus realized billing, a pie of scheduled
 * versus unscheduled visits, and a two-series line chart of billing and visit history. Each public
 * setter first caches its argument in a field and draws only once the fragment has an Activity, so
 * data can be pushed in before the views exist. When the view is created, the chart views are
 * looked up and exibirDados replays every cached value through the same setters, redrawing all
 * five charts.
 */
package br.renvitro.linx.relatorio;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.renvitro.linx.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.relatorio.HistoricoPerformance;
import linx.lib.model.relatorio.HistoricoTaxaConversao;
import linx.lib.model.relatorio.ObterFaturamentoResposta;
import linx.lib.model.relatorio.ObterPassagemResposta;
import linx.lib.util.ui.DialogHelper;

public class RelatorioVWFragmentFaturamento extends Fragment {

    /**
     * Host Activity used for colors and the fragment manager; it is null until onCreate runs, and
     * each setter treats null as the signal to skip drawing.
     */
    private Activity activity;

    private LineChart graficoFaturamentoPassagens;
    private LineChart graficoTaxaConversao;
    private BarChart graficoFaturamento;
    private PieChart graficoTaxaConversaoTotal;
    private PieChart graficoPassagensTotal;

    /**
     * Cached inputs from the latest setter calls; exibirDados feeds them back into the setters
     * once the chart views are bound.
     */
    private float valorConversaoTotal;
    private List<HistoricoTaxaConversao> listHistoricoConversaoResponse;
    private List<HistoricoPerformance> listHistoricoPerformanceResponse;
    private ObterFaturamentoResposta faturamentoResponse;
    private ObterPassagemResposta passagemResposta;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.relatorio_vw_fragment_performance, container, false);

        graficoFaturamentoPassagens = (LineChart) rootView.findViewById(R.id.grafico_faturamento_passagens);
        graficoTaxaConversao = (LineChart) rootView.findViewById(R.id.grafico_taxa_conversao);
        graficoFaturamento = (BarChart) rootView.findViewById(R.id.grafico_faturamento);
        graficoTaxaConversaoTotal = (PieChart) rootView.findViewById(R.id.grafico_taxa_coversao_pie);
        graficoPassagensTotal = (PieChart) rootView.findViewById(R.id.grafico_passagens);

        // Set again here so the setters called by exibirDados below have the Activity to draw
        // with.
        activity = this.getActivity();
        // Must run after the findViewById calls above, because every setter draws into those chart
        // fields.
        exibirDados();

        return rootView;
    }

    /**
     * Replays the cached values in a fixed order; each setter stores the same value again before
     * drawing.
     */
    private void exibirDados(){
        setTaxaConversaoTotal(valorConversaoTotal);
        setHistoricoTaxaConversao(listHistoricoConversaoResponse);
        setFatutamento(faturamentoResponse);
        setPassagens(passagemResposta);
        setHistoricoPerformance(listHistoricoPerformanceResponse);
    }

//<editor-fold defaultstate="collapsed" desc="Metodos Publicos">
    public void setTaxaConversaoTotal(float valor) {
        // Stored before the Activity check so that a value set early is drawn later by
        // exibirDados.
        this.valorConversaoTotal = valor;

        if (activity == null) {
            return;
        }

        List<PieEntry> entries = new ArrayList<PieEntry>();
        // Two slices that add up to 100: the remainder first, in white, then the rate itself, in
        // dark blue. The value is therefore read as a percentage; for valor 35 the slices are 65
        // and 35.
        entries.add(new PieEntry(100 - valor));
        entries.add(new PieEntry(valor));

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setColors(new int[]{Color.WHITE, activity.getResources().getColor(R.color.blue_dark_vw)});
        dataSet.setDrawValues(false);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PercentFormatter(graficoTaxaConversaoTotal));

        graficoTaxaConversaoTotal.getDescription().setText("*O gráfico não considera as solicitações do tipo Revisão");
        graficoTaxaConversaoTotal.getDescription().setTextSize(10);
        graficoTaxaConversaoTotal.setDrawSliceText(false);
        graficoTaxaConversaoTotal.setDrawHoleEnabled(true);
        // The hole covers most of the donut (radius 80 percent) and shows the raw number as center
        // text; String.valueOf on a float gives "35.0" for 35.
        graficoTaxaConversaoTotal.setCenterText(String.valueOf(valor));
        graficoTaxaConversaoTotal.setCenterTextSize(40f);
        graficoTaxaConversaoTotal.setHoleRadius(80f);
        graficoTaxaConversaoTotal.getLegend().setEnabled(false);
        graficoTaxaConversaoTotal.setHoleColor(Color.LTGRAY);
        graficoTaxaConversaoTotal.setData(pieData);
        graficoTaxaConversaoTotal.invalidate();
    }

    public void setHistoricoTaxaConversao(List<HistoricoTaxaConversao> listHistoricoConversao) {
        this.listHistoricoConversaoResponse = listHistoricoConversao;

        if (activity == null) {
            return;
        }

        List<Entry> entries = new ArrayList<Entry>();
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // X positions start at 1 and follow the list order, one point per history item; three
        // items give points at x 1, 2 and 3.
        int x = 1;
        for (HistoricoTaxaConversao historico : listHistoricoConversao) {

            entries.add(new Entry(x, (float) historico.getTaxaConversao()));
            x++;
        }

        LineDataSet dataSet = new LineDataSet(entries, "Taxa de Conversão");
        dataSet.setColor(activity.getResources().getColor(R.color.blue_dark_vw));
        dataSet.setCircleColor(activity.getResources().getColor(R.color.blue_dark_vw));
        dataSets.add(dataSet);
        graficoTaxaConversao.setDescription(null);
        // Both Y axes are pinned to 0 through 100, so the rates are plotted on a fixed percentage
        // scale whatever the data.
        graficoTaxaConversao.getAxisLeft().setAxisMinimum(0);
        graficoTaxaConversao.getAxisRight().setAxisMinimum(0);
        graficoTaxaConversao.getAxisLeft().setAxisMaximum(100);
        graficoTaxaConversao.getAxisRight().setAxisMaximum(100);
        graficoTaxaConversao.setData(new LineData(dataSets));
        graficoTaxaConversao.invalidate();
    }

    public void setFatutamento(ObterFaturamentoResposta resposta) {
        this.faturamentoResponse = resposta;
        if (activity == null) {
            return;
        }

        // A null response shows a warning dialog and then continues with a freshly constructed
        // response, so the bar chart is still redrawn with that object's default values instead of
        // keeping old data.
        if(resposta == null){
            DialogHelper.showOkDialog(activity.getFragmentManager(),
                    "Atenção!", "Não foi possivel carregar o faturamento realizado e potencial", null
            );
            resposta = new ObterFaturamentoResposta();
        }

        List<BarEntry> listEntryRealizado = new ArrayList<BarEntry>();
        List<BarEntry> listEntryPotencial = new ArrayList<BarEntry>();
        List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

        // Each series holds a single bar, potential at x 1 and realized at x 2, which places them
        // side by side.
        listEntryPotencial.add(new BarEntry(1, (float) resposta.getValorPotencial()));
        listEntryRealizado.add(new BarEntry(2, (float) resposta.getValorRealizado()));

        BarDataSet setRealizado = new BarDataSet(listEntryRealizado,"Faturamento Realizado");
        BarDataSet setPotencial = new BarDataSet(listEntryPotencial,"Faturamento Potencial");

        setRealizado.setColor(activity.getResources().getColor(R.color.blue_dark_vw));
        setPotencial.setColor(activity.getResources().getColor(R.color.gray));

        // Potential is added first, so its gray set and legend entry come before the realized blue
        // one.
        dataSets.add(setPotencial);
        dataSets.add(setRealizado);

        graficoFaturamento.setDescription(null);
        graficoFaturamento.getAxisLeft().setAxisMinimum(0);
        graficoFaturamento.getAxisRight().setAxisMinimum(0);
        // X labels are hidden because the x values 1 and 2 only position the bars and carry no
        // meaning.
        graficoFaturamento.getXAxis().setDrawLabels(false);
        graficoFaturamento.setData(new BarData(dataSets));
        graficoFaturamento.invalidate();
    }

    public void setPassagens(ObterPassagemResposta resposta) {
        this.passagemResposta = resposta;
        if (activity == null) {
            return;
        }

        List<PieEntry> entries = new ArrayList<PieEntry>();
        // Two labelled slices, scheduled first and unscheduled second, matching the gray then dark
        // blue order of the colors set below.
        entries.add(new PieEntry((float) resposta.getAgendada(), "Agendado"));
        entries.add(new PieEntry((float) resposta.getNaoAgendada(), "Não Agendado"));

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setColors(new int[]{activity.getResources().getColor(R.color.gray), activity.getResources().getColor(R.color.blue_dark_vw)});
        // White value text so the numbers read on the colored slices.
        dataSet.setValueTextColor(Color.WHITE);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PercentFormatter(graficoPassagensTotal));
        graficoPassagensTotal.setDescription(null);
        graficoPassagensTotal.setHoleRadius(0);
        graficoPassagensTotal.setDrawSliceText(false);
        // With the hole disabled and its radius 0, this chart is drawn as a full pie rather than a
        // donut.
        graficoPassagensTotal.setDrawHoleEnabled(false);
        graficoPassagensTotal.setData(pieData);
        graficoPassagensTotal.invalidate();
    }

    public void setHistoricoPerformance(List<HistoricoPerformance> listHistoricoPerformance) {
        this.listHistoricoPerformanceResponse = listHistoricoPerformance;
        if (activity == null) {
            return;
        }

        List<Entry> entriesFaturamento = new ArrayList<>();
        List<Entry> entriesPassagens = new ArrayList<>();
        List<ILineDataSet> dataSets = new ArrayList<>();


        // Unlike the conversion history, x starts at 0 here. Both series share the same index, so
        // the two points at one x come from the same history item.
        int x = 0;
        for (HistoricoPerformance h : listHistoricoPerformance) {
            // Billing totals and visit counts are plotted against the same axes, both with a
            // minimum of 0.
            entriesFaturamento.add(new Entry(x, (float) h.getTotalFaturamento()));
            entriesPassagens.add(new Entry(x, (float) h.getQntPassagens()));
            x++;
        }

        LineDataSet dataSetFaturamento = new LineDataSet(entriesFaturamento, "Faturamento");
        LineDataSet dataSetPassagens = new LineDataSet(entriesPassagens, "Passagens");

        dataSetFaturamento.setColor(activity.getResources().getColor(R.color.blue_dark_vw));
        dataSetFaturamento.setCircleColor(activity.getResources().getColor(R.color.blue_dark_vw));
        dataSetPassagens.setColor(activity.getResources().getColor(R.color.orange_dark_vw));
        dataSetPassagens.setCircleColor(activity.getResources().getColor(R.color.orange_dark_vw));
        dataSets.add(dataSetFaturamento);
        dataSets.add(dataSetPassagens);

        graficoFaturamentoPassagens.setDescription(null);
        graficoFaturamentoPassagens.getAxisLeft().setAxisMinimum(0);
        graficoFaturamentoPassagens.getAxisRight().setAxisMinimum(0);
        graficoFaturamentoPassagens.setData(new LineData(dataSets));
        graficoFaturamentoPassagens.invalidate();
    }

//</editor-fold>

}
