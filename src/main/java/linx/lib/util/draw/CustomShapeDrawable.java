/*
 * Draws a ShapeDrawable's shape twice, first filled with one color and then stroked with another.
 */
package linx.lib.util.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * Forma preenchida com uma cor e contornada com outra, com a espessura de borda dada em pixels.
 */
public class CustomShapeDrawable extends ShapeDrawable {

    private final Paint preenchimento;
    private final Paint borda;

    public CustomShapeDrawable(Shape shape, int corPreenchimento, int corBorda, int espessuraBorda) {
        super(shape);
        preenchimento = new Paint(getPaint());
        preenchimento.setColor(corPreenchimento);
        borda = new Paint(getPaint());
        borda.setStyle(Paint.Style.STROKE);
        borda.setStrokeWidth(espessuraBorda);
        borda.setColor(corBorda);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // The Paint passed in is ignored. The fill is drawn first so the stroke lands on top. The
        // stroke is centered on the outline, so half the border width can fall outside the shape
        // bounds.
        shape.draw(canvas, preenchimento);
        shape.draw(canvas, borda);
    }
}
