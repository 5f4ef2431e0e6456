// Stand-in for MPAndroidChart's percent formatter: labels a slice value with its share of its
// pie's total, as a percentage.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

public class PercentFormatter extends ValueFormatter {
    private final PieChart chart;

    public PercentFormatter(PieChart chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value) {
        float sum = chart.getData().getYValueSum();
        return String.format("%.1f %%", sum == 0 ? 0 : value / sum * 100);
    }
}
