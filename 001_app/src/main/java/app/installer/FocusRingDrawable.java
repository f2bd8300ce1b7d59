/*
 * Rebuilds the ring from the current bounds on each draw, in this order: three halo strokes from
 * widest to narrowest, then the fill, then the outline, so later layers sit on top. Every color
 * comes from alphaColor, which keeps the base color's RGB and sets a new alpha; focused raises
 * each alpha. scale multiplies the inset and all stroke widths.
 */
package app.installer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import kotlin.ranges.RangesKt;

/**
 * Glow ring drawn around focused elements: three concentric soft strokes,
 * a gradient fill and an outline, all in one color at varying alpha.
 */
public final class FocusRingDrawable extends Drawable {
    public final int color;
    public final float scale;
    public final boolean focused;
    public final Paint fillPaint;
    public final Paint outlinePaint;
    public final Paint strokePaint;

    public FocusRingDrawable(int color, float scale, boolean focused) {
        this.color = color;
        this.scale = scale;
        this.focused = focused;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        outlinePaint = outline;
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        strokePaint = stroke;
    }

    /**
     * Converts an alpha fraction to a color. a is scaled to 0..255 and clamped, so 0.5 gives 127
     * and any value above 1 gives 255.
     */
    public final int alphaColor(float a) {
        return Color.argb(
                RangesKt.coerceIn((int) (a * 255), 0, 255),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public final void draw(Canvas c) {
        Rect bounds = getBounds();
        // The inset leaves room inside the bounds for the widest halo stroke, which reaches half
        // its width (3.3 times scale) outward.
        float inset = 6f * scale;
        RectF r = new RectF(
                bounds.left + inset, bounds.top + inset,
                bounds.right - inset, bounds.bottom - inset);
        // A radius of half the height gives fully round ends.
        float radius = r.height() / 2f;
        // i = 3 draws first, at width 6.6 times scale and alpha 0.16/3 when focused. The widest
        // stroke is therefore the faintest, and the narrower, stronger ones are drawn over it.
        for (int i = 3; i >= 1; i--) {
            strokePaint.setStrokeWidth(2.2f * i * scale);
            strokePaint.setColor(alphaColor(focused ? 0.16f / i : 0.10f / i));
            c.drawRoundRect(r, radius, radius, strokePaint);
        }
        // Built anew on each draw because it depends on the current bounds.
        fillPaint.setShader(new LinearGradient(
                0f,
                r.top,
                0f,
                r.bottom,
                alphaColor(focused ? 0.50f : 0.34f),
                alphaColor(focused ? 0.20f : 0.10f),
                Shader.TileMode.CLAMP));
        c.drawRoundRect(r, radius, radius, fillPaint);
        outlinePaint.setStrokeWidth((focused ? 1.6f : 1f) * scale);
        outlinePaint.setColor(alphaColor(focused ? 1f : 0.85f));
        c.drawRoundRect(r, radius, radius, outlinePaint);
    }

    @Override
    public final void setAlpha(int alpha) {}

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
