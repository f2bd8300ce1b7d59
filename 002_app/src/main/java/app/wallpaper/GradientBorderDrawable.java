/*
 * Strokes a rounded-rectangle outline colored by a diagonal linear gradient. The gradient's color
 * and stop arrays are read from UiTheme. The shader is built only in onBoundsChange, so later
 * changes to those arrays appear only after the next bounds change. draw only resets the width and
 * opacity and then strokes the current bounds.
 */
package app.wallpaper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class GradientBorderDrawable extends Drawable {
    public final float cornerRadius;
    public final float strokeWidth;
    public final Paint strokePaint;
    public final RectF boundsRect;

    public GradientBorderDrawable(float cornerRadius, float strokeWidth) {
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint = strokePaint;
        this.boundsRect = new RectF();
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        RectF rectF = this.boundsRect;
        rectF.set(getBounds());
        // The stroke is centered on the bounds edge, so half of its width falls outside the bounds
        // and can be clipped by the view.
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        // Full opacity is forced on every draw. setAlpha below stores nothing, so the outline's
        // alpha cannot be changed from outside.
        this.strokePaint.setAlpha(255);
        canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.strokePaint);
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override // android.graphics.drawable.Drawable
    public void onBoundsChange(Rect rect) {
        int[] colors;
        float[] stops;
        Intrinsics.checkNotNullParameter(rect, "b");
        Paint paint = this.strokePaint;
        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        colors = UiTheme.gradientColors;
        stops = UiTheme.gradientStops;
        // The gradient runs from the top-left corner to the bottom-right corner. LinearGradient
        // requires a non-null stops array to be the same length as the colors array.
        paint.setShader(new LinearGradient(left, top, right, bottom, colors, stops, Shader.TileMode.CLAMP));
    }
}
