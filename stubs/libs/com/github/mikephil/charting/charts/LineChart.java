// Stand-in for MPAndroidChart's line chart: joins each series' points with a line in the set's
// colour and marks each point with a circle.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawEntries(Canvas canvas, LineData data) {
        float w = getWidth(), h = plotHeight();
        paint.setStrokeWidth(2);
        for (ILineDataSet set : data.getDataSets()) {
            float lastX = 0, lastY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = fx(e.getX()) * w, y = h - fy(e.getY()) * h;
                paint.setColor(set.getColor(0));
                if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
                paint.setColor(set.getCircleColor(i));
                // The radius is fixed at 4 pixels here, while the library reads each data set's
                // circle radius.
                canvas.drawCircle(x, y, 4, paint);
                drawValue(canvas, set, e.getY(), x, y - LABEL_SIZE);
                lastX = x;
                lastY = y;
            }
        }
    }
}
