// Stand-in for MPAndroidChart's pie data: the one slice set of a pie chart.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    /** The sum of the slice values; each slice takes its value's share of it. */
    public float getYValueSum() {
        float sum = 0;
        for (PieDataSet set : getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        }
        return sum;
    }
}
