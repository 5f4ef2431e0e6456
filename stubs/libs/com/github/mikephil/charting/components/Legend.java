// Stand-in for MPAndroidChart's legend: the labels of a chart, each after a square of its colour,
// drawn in a row or a column at the corner its alignments name.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public class Legend {
    /**
     * Unlike the library, neither alignment offers a CENTER value.
     */
    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private boolean enabled = true;
    /**
     * 12 pixels by default here, while the library defaults to 10 dp and its setTextSize also
     * takes dp.
     */
    private float textSize = 12f;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void draw(Canvas canvas, Paint paint, List<String> labels, List<Integer> colors, int width, int height) {
        if (!enabled || labels.isEmpty()) return;
        paint.setTextSize(textSize);
        boolean column = orientation == LegendOrientation.VERTICAL;
        float step = textSize * 1.5f;
        float rowWidth = 0;
        for (String label : labels) rowWidth += step + paint.measureText(label) + textSize;
        float y = verticalAlignment == LegendVerticalAlignment.TOP
                ? step : height - step * ((column ? labels.size() : 1) - 1) - textSize / 2;
        float x = 0;
        for (int i = 0; i < labels.size(); i++) {
            float w = step + paint.measureText(labels.get(i));
            float left = horizontalAlignment == LegendHorizontalAlignment.LEFT ? x
                    : column ? width - w : width - rowWidth + x;
            paint.setColor(colors.get(i));
            canvas.drawRect(left, y - textSize, left + textSize, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(labels.get(i), left + step, y, paint);
            if (column) y += step; else x += w + textSize;
        }
    }
}
