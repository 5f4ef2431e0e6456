// Stand-in for MPAndroidChart's chart description: a text drawn at the chart's bottom right.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Description {
    /**
     * Empty by default here, while the library's default text is "Description Label".
     */
    private String text = "";
    private float textSize = 8f;

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void draw(Canvas canvas, Paint paint, int width, int height) {
        if (text == null || text.isEmpty()) return;
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        canvas.drawText(text, width - paint.measureText(text), height - textSize / 2, paint);
    }
}
