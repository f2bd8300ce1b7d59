/*
 * Draws one bitmap twice side by side, scaled to the view's height and kept in proportion, with a
 * gap of 6% of the height between the copies. The pair sits at the layout start or in the center.
 * The second copy squeezes briefly on a 9-second cycle, and onDraw posts the animator to schedule
 * the next frame.
 */
package app.installer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.zalletia.installer.MainActivity;

public final class SlidingBitmapView extends View {
    public boolean atStart;
    public final Bitmap bitmap;
    public final Paint paint;
    public final RectF rect;
    public final UiRunnable animator;

    public SlidingBitmapView(MainActivity activity, Bitmap bitmap) {
        super(activity);
        this.bitmap = bitmap;
        // 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, for smooth scaled bitmaps.
        this.paint = new Paint(3);
        this.rect = new RectF();
        this.animator = new UiRunnable(this, 4);
    }

    @Override // android.view.View
    public final void onDraw(Canvas c) {
        Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float gap = height * 0.06f;
        // Keeps the aspect ratio: a 200x100 bitmap in a 100-pixel-high view gives a frameWidth of
        // 200.
        float frameWidth = bitmap.getWidth() * height / bitmap.getHeight();
        // If both copies and the gap don't fit, nothing is drawn. Example: width 400, height 100,
        // gap 6 and frame 200 need 406, so the view stays empty.
        if (frameWidth * 2 + gap > width) {
            return;
        }
        boolean rtl = getLayoutDirection() == 1;
        // With atStart set, the pair is flush right in RTL layouts and flush left otherwise;
        // without it, the pair is centered.
        float left = this.atStart ? rtl ? width - frameWidth * 2 - gap : 0.0f : (width - frameWidth * 2 - gap) / 2.0f;
        // The second copy briefly squeezes vertically once every 9 seconds
        long time = (ButtonDrawables.animationEnabled ? SystemClock.uptimeMillis() : 0L) + 3000;
        long phase = time % 9000;
        // During the first 280 ms of each cycle, the scale dips from 1 to 0.08 at 140 ms and back.
        // At phase 70, |70 − 140| × 0.92 / 140 + 0.08 = 0.54. With animation off, time is fixed at
        // 3000, so the scale stays at 1.
        float scale = phase < 280 ? ((Math.abs(((float) phase) - 140.0f) * 0.92f) / 140.0f) + 0.08f : 1.0f;
        RectF rectF = this.rect;
        rectF.set(left, 0.0f, left + frameWidth, height);
        Paint paint = this.paint;
        c.drawBitmap(bitmap, (Rect) null, rectF, paint);
        float inset = height * 0.38f;
        // The squeeze closes toward the line at 38% of the height, not the center. With height 100
        // and scale 0.08, the copy spans about 34.96 to 42.96.
        rectF.set(left + frameWidth + gap, inset - (inset * scale), left + (frameWidth * 2) + gap, ((height - inset) * scale) + inset);
        c.drawBitmap(bitmap, (Rect) null, rectF, paint);
        if (ButtonDrawables.animationEnabled && isAttachedToWindow()) {
            UiRunnable animator = this.animator;
            // Removing before posting keeps at most one pending post, even when onDraw runs
            // several times. The next post comes in 16 ms during the squeeze window, otherwise at
            // the start of the next cycle.
            removeCallbacks(animator);
            postDelayed(animator, phase < 300 ? 16L : 9000 - phase);
        }
    }

    public final boolean getAtStart() {
        return this.atStart;
    }

    /**
     * Does not redraw by itself; the new position shows on the next onDraw.
     */
    public final void setAtStart(boolean atStart) {
        this.atStart = atStart;
    }
}
