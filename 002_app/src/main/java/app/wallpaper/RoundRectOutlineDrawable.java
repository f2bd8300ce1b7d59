/*
 * Draws a rounded outline just outside the view's bounds as two strokes on the same path. The
 * first is a wide faint halo four times the stroke width, and the second is the thin main line.
 * Each stroke's built-in alpha is scaled by the value last given to setAlpha. setColorFilter is
 * handed straight to the paint.
 */
package app.wallpaper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class RoundRectOutlineDrawable extends Drawable {
    public final float cornerRadius;
    public final float outset;
    public final float strokeWidth;
    public final Paint strokePaint;
    public final RectF boundsRect;
    // Set by setAlpha and applied to both strokes, since setColor replaces the paint's alpha.
    private int alpha = 255;

    public RoundRectOutlineDrawable(float cornerRadius, float outset, float strokeWidth) {
        this.cornerRadius = cornerRadius;
        this.outset = outset;
        this.strokeWidth = strokeWidth;
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        this.strokePaint = paint;
        this.boundsRect = new RectF();
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        RectF rectF = this.boundsRect;
        rectF.set(getBounds());
        // A negative inset grows the rect outward by outset on every side. The radius grows by the
        // same amount to stay concentric: for example, a radius of 12 with an outset of 3 becomes
        // 15.
        rectF.inset(-this.outset, -this.outset);
        float radius = this.cornerRadius + this.outset;
        this.strokePaint.setStrokeWidth(this.strokeWidth * 4.0f);
        this.strokePaint.setColor(352321535);
        // Scales the color's own alpha by the stored alpha using integer math. With setAlpha(128),
        // a color alpha of 200 becomes 200*128/255 = 100.
        this.strokePaint.setAlpha(this.strokePaint.getAlpha() * this.alpha / 255);
        canvas.drawRoundRect(rectF, radius, radius, this.strokePaint);
        // The halo is drawn first, so the thin line is painted on top of it.
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setColor(-1711276033);
        this.strokePaint.setAlpha(this.strokePaint.getAlpha() * this.alpha / 255);
        canvas.drawRoundRect(rectF, radius, radius, this.strokePaint);
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
        this.alpha = i;
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
        this.strokePaint.setColorFilter(colorFilter);
    }
}
