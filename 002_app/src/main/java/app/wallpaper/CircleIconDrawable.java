/*
 * Draws a layered disc badge. The first draw at a given size paints a blurred shadow, solid and
 * radial-gradient circles, and a thin ring into an offscreen bitmap, then blits that bitmap; later
 * draws at the same size reuse it. Alpha and color filter are applied only at blit time, so
 * changing them never forces the layers to be redrawn.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

// Concentric shaded circles with a soft shadow, rendered once per size into a cached bitmap.
public final class CircleIconDrawable
        extends Drawable {
    /**
     * Shared fill paint: before each solid layer the shader is reset to null, so a gradient does
     * not carry over into later circles.
     */
    public final Paint paint = new Paint(1);
    public final Paint shadowPaint;
    public final Paint ringPaint;
    public final Paint bitmapPaint;
    public Bitmap cachedBitmap;

    public CircleIconDrawable() {
        super();
        Paint p = new Paint(1);
        p.setColor(0x59000000);
        this.shadowPaint = p;
        Paint ring = new Paint(1);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(-1);
        this.ringPaint = ring;
        // Flags 3 turn on anti-aliasing and bitmap filtering for the final blit.
        this.bitmapPaint = new Paint(3);
    }

    @Override  // android.graphics.drawable.Drawable
    public void draw(Canvas c) {
        Intrinsics.checkNotNullParameter(c, "c");
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        Bitmap cached = this.cachedBitmap;
        // The cache is used only when its size matches the bounds exactly; any resize renders a
        // new bitmap and replaces the cached one.
        if (cached != null && cached.getWidth() == bounds.width() && cached.getHeight() == bounds.height()) {
            c.drawBitmap(cached, bounds.left, bounds.top, this.bitmapPaint);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // For 100 by 100 bounds, r is 46 and the centre is (50, 38), so the disc sits above the
        // middle of the bounds.
        float r = 0.46f * w;
        float cx = w / 2.0f;
        float cy = h * ((float) 0.38);
        // The shadow is skipped when r is 4 px or less; at r = 46 its blur radius is 4.6 and it
        // sits 3.22 px lower.
        if (r > 4.0f) {
            Paint sp = this.shadowPaint;
            sp.setMaskFilter(new BlurMaskFilter((float) 0.1 * r, BlurMaskFilter.Blur.NORMAL));
            canvas.drawCircle(cx, cy + (0.07f * r), 0.99f * r, sp);
        }
        Paint paint = this.paint;
        paint.setShader(null);
        paint.setColor(-1);
        canvas.drawCircle(cx, cy, r, paint);
        float hr = r * (float) 1.75;
        RadialGradient radialGradient = new RadialGradient(cx - (0.42f * r), cy - (0.42f * r), hr, -9040579, -11665116, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        canvas.drawCircle(cx, cy, 0.927f * r, paint);
        paint.setShader(null);
        paint.setColor(-1);
        canvas.drawCircle(cx, cy, 0.498f * r, paint);
        RadialGradient radialGradient2 = new RadialGradient(cx - (0.2f * r), cy - (0.2f * r), r * 0.6f, -9237445, -10877650, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient2);
        canvas.drawCircle(cx, cy, (0.356f * ((float) 1) * r), paint);
        paint.setShader(null);
        paint.setColor(-11140052);
        canvas.drawCircle(cx, cy, 0.233f * r, paint);
        // The ring stroke is 2.8% of r but never under 1.6 px; at r = 46 it is 1.6 rather than
        // 1.29.
        float ringW = Math.max(0.028f * r, ((float) 1) * 1.6f);
        Paint ring = this.ringPaint;
        ring.setStrokeWidth(ringW);
        canvas.drawCircle(cx, cy, r * 0.219f, ring);
        this.cachedBitmap = bitmap;
        c.drawBitmap(bitmap, (float) bounds.left, (float) bounds.top, this.bitmapPaint);
    }

    /**
     * -3 reports a translucent drawable, because everything outside the circles stays transparent.
     */
    @Override  // android.graphics.drawable.Drawable
    public int getOpacity() { return -3; }

    @Override  // android.graphics.drawable.Drawable
    public void setAlpha(int a) { this.bitmapPaint.setAlpha(a); }

    @Override  // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter cf) { this.bitmapPaint.setColorFilter(cf);
    }
}
