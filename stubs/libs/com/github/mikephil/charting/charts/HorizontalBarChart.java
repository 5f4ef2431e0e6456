// Stand-in for MPAndroidChart's horizontal bar chart: a bar chart whose x axis runs down the view
// and whose bars grow to the right, each row labelled at its left.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RectF bar(float x0, float x1, float v0, float v1) {
        float w = getWidth(), h = getHeight();
        return new RectF(Math.min(v0, v1) * w, x0 * h, Math.max(v0, v1) * w, x1 * h);
    }

    @Override
    protected void drawXLabel(Canvas canvas, String label, float f) {
        canvas.drawText(label, 0, f * getHeight() + LABEL_SIZE / 3, paint);
    }
}
