// Stand-in for MPAndroidChart's chart base (the library is not rebuilt here): a plain view that
// keeps the data, legend and description it is given and draws them simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private T data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /** A null description draws none. */
    public void setDescription(Description description) {
        this.description = description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) return;
        paint.setStyle(Paint.Style.FILL);
        drawData(canvas, data);
        // The legend names each slice of a pie, or else each labelled data set.
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (IDataSet<?> set : data.getDataSets()) {
            for (int i = 0; i < (set instanceof PieDataSet ? set.getEntryCount() : 1); i++) {
                String label = set instanceof PieDataSet ? ((PieDataSet) set).getEntryForIndex(i).getLabel() : set.getLabel();
                if (label == null || label.isEmpty()) continue;
                labels.add(label);
                colors.add(set.getColor(i));
            }
        }
        legend.draw(canvas, paint, labels, colors, getWidth(), getHeight());
        if (description != null) description.draw(canvas, paint, getWidth(), getHeight());
    }

    protected abstract void drawData(Canvas canvas, T data);

    /** Draws the value label of an entry centred at (x, y), if its data set shows values. */
    protected void drawValue(Canvas canvas, IDataSet<?> set, float value, float x, float y) {
        if (!set.isDrawValuesEnabled()) return;
        String text = data.getValueFormatter().getFormattedValue(value);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(data.getValueTextSize());
        canvas.drawText(text, x - paint.measureText(text) / 2, y + data.getValueTextSize() / 3, paint);
    }
}
