// Stand-in for MPAndroidChart's bar chart: draws each entry as an upright bar at its x position.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawEntries(Canvas canvas, BarData data) {
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                RectF bar = bar(fx(e.getX() - 0.4f), fx(e.getX() + 0.4f), fy(base()), fy(e.getY()));
                paint.setColor(set.getColor(i));
                canvas.drawRect(bar, paint);
                drawValue(canvas, set, e.getY(), bar.centerX(), bar.centerY());
            }
        }
    }

    /** The bar spanning fractions x0..x1 of the x axis and v0..v1 of the value axis. */
    protected RectF bar(float x0, float x1, float v0, float v1) {
        float h = plotHeight();
        return new RectF(x0 * getWidth(), h - Math.max(v0, v1) * h, x1 * getWidth(), h - Math.min(v0, v1) * h);
    }
}
