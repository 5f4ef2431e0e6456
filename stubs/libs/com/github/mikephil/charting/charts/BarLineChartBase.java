// Stand-in for MPAndroidChart's base of bar and line charts: the x axis and the two value axes,
// the mapping of entries onto the view, and the x labels below the plot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.TreeSet;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected static final float LABEL_SIZE = 12f;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float xMin, xMax, yMin, yMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void drawData(Canvas canvas, T data) {
        // The values are scaled on the left axis: its fixed ends, or else zero and the data's.
        xMin = data.getXMin();
        xMax = data.getXMax();
        yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? Math.min(0, data.getYMin()) : axisLeft.getAxisMinimum();
        yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? data.getYMax() : axisLeft.getAxisMaximum();
        if (yMax <= yMin) yMax = yMin + 1;
        drawEntries(canvas, data);
        if (!xAxis.isDrawLabelsEnabled()) return;
        TreeSet<Float> positions = new TreeSet<>();
        for (IDataSet<?> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) positions.add(set.getEntryForIndex(i).getX());
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(LABEL_SIZE);
        int count = 0;
        for (float x : positions) {
            if (count++ >= xAxis.getLabelCount()) break;
            drawXLabel(canvas, xAxis.getValueFormatter().getFormattedValue(x), fx(x));
        }
    }

    protected abstract void drawEntries(Canvas canvas, T data);

    /** Draws an x label centred below the plot at fraction f of its width. */
    protected void drawXLabel(Canvas canvas, String label, float f) {
        canvas.drawText(label, f * getWidth() - paint.measureText(label) / 2, getHeight() - LABEL_SIZE / 3, paint);
    }

    /** The height left for the plot above the x labels. */
    protected float plotHeight() {
        return getHeight() - (xAxis.isDrawLabelsEnabled() ? LABEL_SIZE * 1.5f : 0);
    }

    /** Where x falls along the x axis, from 0 to 1, with half a step of room at each end. */
    protected float fx(float x) {
        return (x - xMin + 0.5f) / (xMax - xMin + 1);
    }

    /** Where y falls along the value axis, from 0 to 1. */
    protected float fy(float y) {
        return (y - yMin) / (yMax - yMin);
    }

    /** The value bars grow from: zero, or the axis minimum above it. */
    protected float base() {
        return Math.max(yMin, 0);
    }
}
