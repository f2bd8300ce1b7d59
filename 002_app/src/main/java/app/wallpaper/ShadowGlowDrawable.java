/*
 * Paints a soft colored glow below the bottom edge of its bounds, centered horizontally and about
 * a third as wide as the bounds. The glow is rendered into an offscreen bitmap as a blurred
 * rounded bar under a sharp, half-radius bar. That bitmap is reused on later draws until the
 * computed width changes. After the first build, each draw is a single bitmap blit.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class ShadowGlowDrawable extends Drawable {
    public final int shadowColor;
    public final float bottomOffset;
    public final float shadowSize;
    public Bitmap cachedBitmap;
    public int cachedWidth;

    public ShadowGlowDrawable(float bottomOffset, float shadowSize) {
        this.shadowColor = -10830081;
        this.bottomOffset = bottomOffset;
        this.shadowSize = shadowSize;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        // The glow width is 34% of the bounds width, truncated. Bounds 300 px wide give 102 px.
        // Bounds narrower than 3 px give 0, and nothing is drawn.
        int width = (int) (bounds.width() * 0.34f);
        if (width <= 0) {
            return;
        }
        // A margin of four times shadowSize on each side leaves room for the blur to spread. With
        // a shadowSize of 6, the padding is 24, and a 102 px glow needs a 150 by 54 bitmap.
        int padding = (int) (4 * this.shadowSize);
        Bitmap bitmap = this.cachedBitmap;
        // Rebuild the cached glow bitmap when missing or when the width changed
        if (bitmap == null || this.cachedWidth != width) {
            // Only the width is compared when deciding to rebuild, because shadowSize, the other
            // input to the bitmap's size, is final.
            Bitmap createdBitmap = Bitmap.createBitmap((padding * 2) + width, ((int) this.shadowSize) + (padding * 2), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(createdBitmap);
            Paint paint = new Paint(1);
            RectF rectF = new RectF(padding, padding, padding + width, padding + this.shadowSize);
            paint.setColor(this.shadowColor & 16777215 | -1509949440);
            float left = rectF.left;
            // The blur radius is 0.45 of the left margin, which is 1.8 times shadowSize. With a
            // padding of 24, the blur radius is 10.8 px.
            paint.setMaskFilter(new BlurMaskFilter(left * 0.45f, BlurMaskFilter.Blur.NORMAL));
            bitmapCanvas.drawRoundRect(rectF, this.shadowSize, this.shadowSize, paint);
            paint.setMaskFilter(null);
            paint.setColor(this.shadowColor);
            bitmapCanvas.drawRoundRect(rectF, this.shadowSize / 2, this.shadowSize / 2, paint);
            this.cachedBitmap = createdBitmap;
            this.cachedWidth = width;
            bitmap = createdBitmap;
            Intrinsics.checkNotNullExpressionValue(bitmap, "also(...)");
        }
        // The bitmap is centered on the bounds' horizontal center. Subtracting the padding places
        // the bar's top exactly bottomOffset below the bounds' bottom edge.
        canvas.drawBitmap(bitmap, bounds.exactCenterX() - (bitmap.getWidth() / 2.0f), (bounds.bottom + this.bottomOffset) - padding, null);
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
}
