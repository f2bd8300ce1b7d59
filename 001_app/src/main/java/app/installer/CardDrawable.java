/*
 * Draws a rounded card background whose look depends on the dimmed and highlighted flags and on
 * whether its height makes it a pill. onBoundsChange does all the setup: it rebuilds the path and
 * chooses gradients, colors and stroke widths. draw only reads these cached paints and path, so
 * before bounds are set it draws an empty path. A dimmed card, or a pill, gets a vertical fill
 * gradient. Any other card gets a flat fill plus a radial sheen and a linear overlay. The two
 * borders appear only on highlighted cards that are neither pill nor dimmed.
 */
package app.installer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class CardDrawable extends Drawable {
    public final float radius;
    public final float strokeWidth;
    public final boolean dimmed;
    public final boolean highlighted;
    public final Paint fillPaint;
    public final Paint shaderPaint;
    public final Paint overlayPaint;
    public final Paint borderPaint;
    public final Paint innerBorderPaint;
    public final Path path;
    public final RectF bounds;
    /**
     * True when the radius is at least half the height, so the corners meet as round ends.
     */
    public boolean pill;
    /**
     * The radius actually used, clamped to half the height. Radius 40 on a card 60 pixels tall
     * gives 30, and pill is then true.
     */
    public float cornerRadius;

    /**
     * Bit 4 of flags forces dimmed to false, and highlighted is always false. Flags 4 with dimmed
     * true gives a plain card.
     */
    public CardDrawable(float radius, float strokeWidth, boolean dimmed, int flags) {
        this(radius, strokeWidth, (flags & 4) != 0 ? false : dimmed, false);
    }

    public CardDrawable(float radius, float strokeWidth, boolean dimmed, boolean highlighted) {
        super();
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.dimmed = dimmed;
        this.highlighted = highlighted;
        this.fillPaint = new Paint(1);
        this.shaderPaint = new Paint(1);
        this.overlayPaint = new Paint(1);
        this.borderPaint = new Paint(1);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.innerBorderPaint = new Paint(1);
        this.innerBorderPaint.setStyle(Paint.Style.STROKE);
        this.path = new Path();
        this.bounds = new RectF();
    }

    @Override
    public final void onBoundsChange(Rect b) {
        Intrinsics.checkNotNullParameter(b, "b");
        this.bounds.set(b);
        this.pill = this.radius * 2f >= this.bounds.height();
        this.cornerRadius = java.lang.Math.min(this.radius, this.bounds.height() / 2f);
        this.path.reset();
        this.path.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        // Cleared on every bounds change so a card that leaves the non-pill branch keeps no stale
        // sheen. draw uses shaderPaint's shader as its switch.
        this.shaderPaint.setShader(null);
        this.overlayPaint.setShader(null);
        LinearGradient fillGradient = null;
        if (this.dimmed || (this.pill && this.highlighted)) {
            // Dimmed and highlighted together use a different top color than the other gradient
            // cases; the bottom color is shared.
            int topColor = this.dimmed && this.highlighted ? -5236130 : -6679472;
            fillGradient = new LinearGradient(0f, this.bounds.top, 0f, this.bounds.bottom, topColor, -11140052, Shader.TileMode.CLAMP);
        }
        else
            if (this.pill) {
                fillGradient = new LinearGradient(0f, this.bounds.top, 0f, this.bounds.bottom, 788529151, 352321535, Shader.TileMode.CLAMP);
            }
            else {
                // The radial sheen is centered slightly above and left of the top-left corner and
                // reaches just past the card's width, over three color stops.
                this.shaderPaint.setShader(new RadialGradient(this.bounds.left - this.bounds.width() * 0.05f, this.bounds.top - this.bounds.height() * 0.15f, this.bounds.width() * 1.05f, new int[] { -1931930529, 584651871, 14226527 }, new float[] { 0.0f, 0.5f, 1.0f }, Shader.TileMode.CLAMP));
                this.overlayPaint.setShader(new LinearGradient(0f, this.bounds.top, 0f, this.bounds.bottom, (int)0, 1493172224, Shader.TileMode.CLAMP));
            }
        Paint fill = this.fillPaint;
        fill.setShader(fillGradient);
        // Cards without a fill gradient get a flat color instead.
        if (fill.getShader() == null) {
            fill.setColor(-435484147);
        }
        Paint border = this.borderPaint;
        // A stroke is centered on the path, so half of this width lies outside the card edge.
        // strokeWidth 2 gives 12.
        border.setStrokeWidth(3f * (2f * this.strokeWidth));
        border.setColor(352321535);
        Paint innerBorder = this.innerBorderPaint;
        // strokeWidth 2 gives an inner outline 3 wide.
        innerBorder.setStrokeWidth(this.strokeWidth * 1.5f);
        innerBorder.setColor(-1711276033);
    }

    @Override
    public final void draw(Canvas c) {
        Intrinsics.checkNotNullParameter(c, "c");
        c.drawPath(this.path, this.fillPaint);
        // Only the plain non-pill, non-dimmed branch sets this shader, so this test picks exactly
        // that case.
        if (this.shaderPaint.getShader() != null) {
            c.drawPath(this.path, this.shaderPaint);
            c.drawPath(this.path, this.overlayPaint);
        }
        // Highlighted cards get an outer border and an inner outline.
        if (this.highlighted && !this.pill && !this.dimmed) {
            c.drawPath(this.path, this.borderPaint);
            RectF innerRect = new RectF(this.bounds);
            // The inner outline sits strokeWidth inside the edge, and its corner radius shrinks by
            // the same amount so it stays concentric.
            float inset = this.strokeWidth;
            innerRect.inset(inset, inset);
            c.drawRoundRect(innerRect, this.cornerRadius - inset, this.cornerRadius - inset, this.innerBorderPaint);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final int getOpacity() {
        // Reported as translucent because the rounded corners leave parts of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setColorFilter(@org.jetbrains.annotations.Nullable() ColorFilter colorFilter) {
    }
}
