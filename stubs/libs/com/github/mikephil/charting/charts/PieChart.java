// Stand-in for MPAndroidChart's pie chart: draws each entry as a slice sized by its share of the
// total, with an optional hole and centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private boolean drawEntryLabels = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** The hole's radius, in percent of the pie's. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        setDrawEntryLabels(enabled);
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextSize(float size) {
        // Raw pixels here, while the library's setCenterTextSize takes dp.
        centerTextSize = size;
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        PieDataSet set = data.getDataSets().get(0);
        float sum = data.getYValueSum();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        float labelRadius = drawHole ? r * (1 + holeRadius / 100) / 2 : r * 0.6f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float angle = 270;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = sum == 0 ? 0 : e.getY() / sum * 360;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) Math.cos(middle) * labelRadius, y = cy + (float) Math.sin(middle) * labelRadius;
            drawValue(canvas, set, e.getY(), x, y);
            if (drawEntryLabels && e.getLabel() != null) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(e.getLabel(), x - paint.measureText(e.getLabel()) / 2, y + data.getValueTextSize() * 1.3f, paint);
            }
            angle += sweep;
        }
        // The centre text is skipped along with the hole here, while the library draws centre text
        // even without a hole.
        if (!drawHole) return;
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, r * holeRadius / 100, paint);
        String text = String.valueOf(centerText);
        paint.setColor(Color.BLACK);
        paint.setTextSize(centerTextSize);
        canvas.drawText(text, cx - paint.measureText(text) / 2, cy + centerTextSize / 3, paint);
    }
}
