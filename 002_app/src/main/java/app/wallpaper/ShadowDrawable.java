/*
 * Drawable that renders its content once into a cached bitmap, padded by radius on every side, and
 * blits that bitmap around its bounds. onBoundsChange drops the cache when the padded size stops
 * matching, and the next draw rebuilds it. With a positive offset and enough room, only the four
 * border strips are drawn. Alpha and color filter calls have no effect.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class ShadowDrawable extends Drawable {
    public final Drawable content;
    public final int radius;
    public final int offset;
    public final Paint paint;
    public final Rect srcRect;
    public final Rect dstRect;
    public Bitmap cache;

    public ShadowDrawable(Drawable content, int radius, int offset) {
        this.content = content;
        this.radius = radius;
        this.offset = offset;
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        // Paint flags 3 are ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG (1 | 2).
        this.paint = new Paint(3);
    }

    /**
     * Copies a source rectangle to the same-sized rectangle shifted by (left, top), so nothing is
     * scaled. The reused Rect fields avoid allocating on every call.
     */
    public static final void drawSlice(ShadowDrawable drawable, int left, int top, Canvas canvas, Bitmap bitmap, int srcLeft, int srcTop, int srcRight, int srcBottom) {
        drawable.srcRect.set(srcLeft, srcTop, srcRight, srcBottom);
        Rect dst = drawable.dstRect;
        dst.set(srcLeft + left, srcTop + top, left + srcRight, top + srcBottom);
        Paint paint = drawable.paint;
        canvas.drawBitmap(bitmap, drawable.srcRect, dst, paint);
    }

    @Override
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        // Zero or negative bounds draw nothing and build no cache.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        int pad = this.radius;
        Bitmap bitmap = this.cache;
        if (bitmap == null) {
            // For example, 100×40 bounds with radius 8 give a 116×56 bitmap, with the content
            // drawn at (8, 8).
            bitmap = Bitmap.createBitmap((pad * 2) + bounds.width(), (pad * 2) + bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap);
            canvas2.translate((float) pad, (float) pad);
            int contentWidth = bounds.width();
            int contentHeight = bounds.height();
            Drawable drawable = this.content;
            drawable.setBounds(0, 0, contentWidth, contentHeight);
            drawable.draw(canvas2);
            this.cache = bitmap;
            Intrinsics.checkNotNullExpressionValue(bitmap, "also(...)");
        }
        // Shifting by -radius lines the bitmap's content area up with the bounds, so the padding
        // spills outside them.
        int left = bounds.left - pad;
        int top = bounds.top - pad;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int offset = this.offset;
        int edge = pad + offset;
        int side = pad * 2;
        // Falls back to one full blit when offset is not positive or the strips would overlap.
        // With height 56, radius 8 and offset 4, edge is 12 and 24 < 56, and the width must also
        // exceed 4×radius (116 > 32), so slicing goes ahead.
        if (offset <= 0 || (edge * 2) >= height || (pad * 4) >= width) {
            canvas.drawBitmap(bitmap, (float) left, (float) top, this.paint);
            return;
        }
        // Only the border strips are drawn; the centre stays clear.
        drawSlice(this, left, top, canvas, bitmap, 0, 0, width, edge);
        drawSlice(this, left, top, canvas, bitmap, 0, height - edge, width, height);
        // The side strips are 2×radius wide and span only between the top and bottom strips, so no
        // pixel is drawn twice.
        drawSlice(this, left, top, canvas, bitmap, 0, edge, side, height - edge);
        drawSlice(this, left, top, canvas, bitmap, width - side, edge, width, height - edge);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        Intrinsics.checkNotNullParameter(bounds, "b");
        Bitmap bitmap = this.cache;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int boundsWidth = bounds.width();
            int pad = this.radius;
            // Keeps the cache only if both padded dimensions still match. A change of position
            // alone keeps it, and a change of size forces a redraw on the next draw.
            if (width == (pad * 2) + boundsWidth) {
                if (bitmap.getHeight() == (pad * 2) + bounds.height()) {
                    return;
                }
            }
            this.cache = null;
        }
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
