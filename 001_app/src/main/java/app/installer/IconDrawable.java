/*
 * Draws a square white icon on a 7 by 7 grid of cells. Three 3-cell corner markers go in the
 * top-left, top-right and bottom-left corners, and six small squares are placed at fixed cells.
 * One anti-aliased Paint is shared by every shape, and alpha and color-filter changes go to that
 * Paint.
 */
package app.installer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Iterator;

import kotlin.Pair;
import kotlin.collections.ArraysKt;

public final class IconDrawable extends Drawable {
    public final int size;
    public final Paint paint;

    public IconDrawable(int size) {
        this.size = size;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, and color -1 is opaque white.
        Paint paint = new Paint(1);
        paint.setColor(-1);
        this.paint = paint;
        setBounds(0, 0, size, size);
    }

    // Draws a 3x3 cell corner marker: an outlined rounded square with a filled center
    public static final void drawCorner(IconDrawable icon, float unit, Canvas canvas, float x, float y) {
        icon.paint.setStyle(Paint.Style.STROKE);
        Paint paint = icon.paint;
        paint.setStrokeWidth(0.55f * unit);
        // The outline is inset 0.3 units inside the 3x3 cell, and the filled center covers the
        // middle cell. With unit 10 at (0, 0), the outline spans 3 to 27 and the center 10 to 20.
        RectF rect = new RectF(x + (0.3f * unit), y + (0.3f * unit), x + (2.7f * unit), y + (2.7f * unit));
        float radius = 0.5f * unit;
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x + unit, y + unit, x + (unit * 2.0f), y + (unit * 2.0f), paint);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas c) {
        // Example: size 70 gives unit 10, so the corners at unit * 4 start at 40 and end at 70,
        // the icon edge.
        float unit = this.size / 7.0f;
        drawCorner(this, unit, c, 0.0f, 0.0f);
        Pair[] pairs = {new Pair(4, 4), new Pair(6, 4), new Pair(5, 5), new Pair(4, 6), new Pair(6, 6), new Pair(3, 3)};
        drawCorner(this, unit, c, unit * 4, 0.0f);
        drawCorner(this, unit, c, 0.0f, unit * 4);
        Iterator it = ArraysKt.asList(pairs).iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            int i = ((Number) pair.getFirst()).intValue();
            int i2 = ((Number) pair.getSecond()).intValue();
            // Each (column, row) pair draws a 0.85-unit square, leaving a small gap to the next
            // cell; (4, 4) with unit 10 covers 40 to 48.5. These squares come out filled only
            // because the last drawCorner call left the Paint in FILL style.
            c.drawRect(i * unit, i2 * unit, (i + 0.85f) * unit, (i2 + 0.85f) * unit, this.paint);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicHeight() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicWidth() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because the icon leaves transparent space between shapes.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
