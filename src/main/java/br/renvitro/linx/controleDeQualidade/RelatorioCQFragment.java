/*
 * Shows a quality-control rework report: two rework index texts, a pie chart of rework reasons and
 * a table of detail rows filtered by a text field. Callers push results in through the public
 * setters, which store them and draw only when the views already exist. onCreateView binds the
 * views, then calls exibirDados to draw whatever was stored earlier. Typing in the filter field,
 * or pressing the clear button, rebuilds the table from the stored reasons result through Filtrar
 * and setDetalhesMotivosRetrabalho.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.renvitro.linx.R;
import br.linx.dmscore.model.controlequalidade.gestao.DetalhesMotivoRetrabalhoCQ;
import br.linx.dmscore.model.controlequalidade.gestao.MotivoRetrabalhoCQ;
import br.linx.dmscore.model.controlequalidade.gestao.RetornoIndiceRetrabalho;
import br.linx.dmscore.model.controlequalidade.gestao.RetornoMotivoRetrabalho;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class RelatorioCQFragment extends Fragment {


    private EditText et_cq_relatorio_filtro_motivos;
    private Button bt_cq_relatorio_filtro_limpar;

    private PieChart graficoMotivosRetrabalho;
    private TextView tv_cq_manut_indice_retrabalho_anterior;
    private TextView tv_cq_manut_indice_retrabalho;
    private TableLayout tl_cq_relatorio_detalhes;

    /**
     * Last results passed to the setters, kept so that exibirDados and Filtrar can redraw them
     * after the view is created or the filter changes.
     */
    private RetornoIndiceRetrabalho indiceRetrabalho;
    private RetornoMotivoRetrabalho motivoRetrabalho;

    /**
     * Set in onCreate and again in onCreateView. Every setter and Filtrar returns at once while it
     * is null, so a result passed before onCreate is dropped, not stored.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.controle_qualidade_relatorio_fragment, container, false);

        tv_cq_manut_indice_retrabalho_anterior = (TextView) view.findViewById(R.id.tv_cq_manut_indice_retrabalho_anterior);
        tv_cq_manut_indice_retrabalho = (TextView) view.findViewById(R.id.tv_cq_manut_indice_retrabalho);
        graficoMotivosRetrabalho = (PieChart) view.findViewById(R.id.grafico_motivos_retrabalho_pie);
        et_cq_relatorio_filtro_motivos = (EditText)view.findViewById(R.id.et_cq_relatorio_filtro_motivos);
        bt_cq_relatorio_filtro_limpar = (Button)view.findViewById(R.id.bt_cq_relatorio_filtro_limpar);
        tl_cq_relatorio_detalhes = (TableLayout)view.findViewById(R.id.tl_cq_relatorio_detalhes);

        activity = getActivity();

        // Runs after all views are bound, so results stored before the view existed are drawn now.
        exibirDados();

        et_cq_relatorio_filtro_motivos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the table always matches the current filter text.
                Filtrar();
            }
        });

        bt_cq_relatorio_filtro_limpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LimparFiltro();
            }
        });

        return view;
    }


    /**
     * Replays the stored results into the views, starting the detail table unfiltered with an
     * empty filter.
     */
    private void exibirDados(){
        setIndiceRetrabalho(indiceRetrabalho);
        setMotivosRetrabalho(motivoRetrabalho);
        if (motivoRetrabalho != null)
            setDetalhesMotivosRetrabalho(motivoRetrabalho.getDetalhesMotivosRetrabalho(),"");
    }

    /**
     * The value is stored even when the text views are not bound yet. It is drawn only once they
     * exist, and each text is left unchanged when its getter returns null.
     */
    public void setIndiceRetrabalho(RetornoIndiceRetrabalho indiceRetrabalho){
        if (activity == null)
            return;
        this.indiceRetrabalho = indiceRetrabalho;
        if (indiceRetrabalho == null || tv_cq_manut_indice_retrabalho == null)
            return;

        if (indiceRetrabalho.getIndiceRetrabalhoPeriodoAnterior() != null)
            tv_cq_manut_indice_retrabalho_anterior.setText(indiceRetrabalho.getIndiceRetrabalhoPeriodoAnterior());

        if (indiceRetrabalho.getIndiceRetrabalho() != null)
            tv_cq_manut_indice_retrabalho.setText(indiceRetrabalho.getIndiceRetrabalho());
    }


    /**
     * Builds one slice per reason, using its total as the value and its description as the label.
     * A null result or a null reasons list leaves the chart as it was.
     */
    public void setMotivosRetrabalho(RetornoMotivoRetrabalho retornoMotivoRetrabalho){
        if (activity == null)
            return;
        this.motivoRetrabalho = retornoMotivoRetrabalho;
        if (retornoMotivoRetrabalho == null || graficoMotivosRetrabalho == null)
            return;
        if (retornoMotivoRetrabalho.getMotivosRetrabalho() == null)
            return;

        List<PieEntry> pieEntries = new ArrayList<>();
        for (MotivoRetrabalhoCQ mrcq : retornoMotivoRetrabalho.getMotivosRetrabalho()){
            pieEntries.add(new PieEntry((float) mrcq.getTotal(), mrcq.getDescricao()));
        }

        PieDataSet pieDataSet = new PieDataSet(pieEntries,"");
        // The chart library cycles these two colors over the slices, so reasons A, B and C get
        // gray, dark blue and gray.
        pieDataSet.setColors(new int[] {activity.getResources().getColor(R.color.gray),
                activity.getResources().getColor(R.color.blue_dark_vw)});
        pieDataSet.setValueTextColor(Color.WHITE);

        PieData pieData = new PieData(pieDataSet);
        // Formats slice values as percentages of the chart.
        pieData.setValueFormatter(new PercentFormatter(graficoMotivosRetrabalho));
        pieData.setValueTextSize(15f);

        // No description, no hole and no slice labels, so reason names appear only in the legend.
        graficoMotivosRetrabalho.setDescription(null);
        graficoMotivosRetrabalho.setHoleRadius(0);
        graficoMotivosRetrabalho.setDrawEntryLabels(false);
        graficoMotivosRetrabalho.setDrawHoleEnabled(false);

        graficoMotivosRetrabalho.setData(pieData);
        // Forces a redraw with the new data.
        graficoMotivosRetrabalho.invalidate();

        Legend l = graficoMotivosRetrabalho.getLegend();
        l.setTextSize(15f);
    }

    /**
     * Clears the table and then adds one inflated row for each detail that passes the filter. It
     * expects the table view to be bound already and the filter to be lowercase.
     */
    public void setDetalhesMotivosRetrabalho(ArrayList<DetalhesMotivoRetrabalhoCQ> lDetalhesMotivosRetrabalho, String textFiltrar){
        if (activity == null)
            return;

        if (lDetalhesMotivosRetrabalho == null)
            return;

        tl_cq_relatorio_detalhes.removeAllViews();
        for (DetalhesMotivoRetrabalhoCQ dmr : lDetalhesMotivosRetrabalho) {

            // A detail is kept when its OS number contains the filter or its lowercased produtivo
            // or description contains it. An empty filter keeps every row, because any string
            // contains "". For example, filter "12" keeps OS 3120.
            if (!(textFiltrar == "" || String.valueOf(dmr.getNroOs()).contains(textFiltrar) ||
                    dmr.getProdutivo().toLowerCase().contains(textFiltrar)||dmr.getDescricao().toLowerCase().contains(textFiltrar)))
                continue;

            // Rows are inflated without a parent, so they take their layout parameters when
            // addView puts them in the table.
            LayoutInflater inflater = LayoutInflater.from(activity.getBaseContext());
            TableRow tableRow = (TableRow)inflater.inflate(R.layout.controle_qualidade_relatorio_detalhes_row, null);

            TextView tv;
            tv = (TextView) tableRow.findViewById(R.id.tv_cq_relatorio_detalhes_os);
            tv.setText(String.valueOf(dmr.getNroOs()));

            tv = (TextView) tableRow.findViewById(R.id.tv_cq_relatorio_detalhes_produtivo);
            tv.setText(dmr.getProdutivo());

            tv = (TextView) tableRow.findViewById(R.id.tv_cq_relatorio_detalhes_motivo);
            tv.setText(dmr.getDescricao());

            tl_cq_relatorio_detalhes.addView(tableRow);
        }
    }

    /**
     * Returns unless a reasons result with a details list is stored. Otherwise it lowercases the
     * field text and rebuilds the table with it.
     */
    public void Filtrar(){
        if (activity == null)
            return;

        if (motivoRetrabalho == null)
            return;

        if (motivoRetrabalho != null)
            if (motivoRetrabalho.getDetalhesMotivosRetrabalho() == null)
                return;

        tl_cq_relatorio_detalhes.removeAllViews();
        String textFiltrar = et_cq_relatorio_filtro_motivos.getText().toString();
        setDetalhesMotivosRetrabalho(motivoRetrabalho.getDetalhesMotivosRetrabalho(), textFiltrar.toLowerCase());
    }

    public void LimparFiltro(){
        // This setText also fires the text watcher, so the table is rebuilt with the empty filter
        // before the explicit call below rebuilds it again.
        et_cq_relatorio_filtro_motivos.setText("");
        Filtrar();
    };
}
