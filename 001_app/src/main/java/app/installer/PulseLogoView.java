package app.installer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.zalletia.installer.MainActivity;

/** Logo with four rings pulsing outward from its center, staggered a quarter cycle
 *  apart and fading as they grow, and the bitmap drawn twice side by side in the
 *  middle. Animates itself while shown and holds still while animations are off. */
public final class PulseLogoView extends View {
	public PulseLogoView(MainActivity a, Bitmap bmp) {
		super(a);
		bitmap = bmp;
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		bitmapBounds = new RectF();
	}

	public final Bitmap bitmap;
	public final Paint ringPaint;
	public final Paint bitmapPaint;
	public final RectF bitmapBounds;

	private static final int    RING_COUNT  = 4;
	private static final long   CYCLE_MS    = 2400;
	private static final float  RING_MIN    = 0.22f;
	private static final int    RING_COLOR  = 0xFFF6C4D0;

	@Override public final void onDraw(Canvas c) {
		float cx = (float) getWidth() / 2, cy = (float) getHeight() / 2, maxR = (float) Math.min(getWidth(), getHeight()) / 2f - 2f;
		// The phase runs 0..1 over each 2400 ms cycle. With animations off it is held at 0.5, so
		// the rings stay still and spread out.
		float phase = ButtonDrawables.animationEnabled
			? (float) (SystemClock.uptimeMillis() % CYCLE_MS) / CYCLE_MS
			: 0.5f;
		ringPaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
		for (int i = 0; i < RING_COUNT; i++) {
			// Each ring is offset by a quarter cycle; phase 0.9 gives t = 0.9, 0.15, 0.4, 0.65.
			float t = (phase + (float) i / RING_COUNT) % 1f;
			ringPaint.setColor(RING_COLOR);
			// Alpha falls from 150 at the smallest size to 0 at the largest.
			ringPaint.setAlpha((int) ((1f - t) * 150));
			// The radius grows from 22% to 100% of maxR as t goes 0..1.
			c.drawCircle(cx, cy, maxR * (RING_MIN + 0.78f * t), ringPaint);
		}

		if (bitmap == null) return;
		float bitmapH = maxR * 0.34f;
		// The width follows the bitmap's aspect ratio at a height of 34% of maxR.
		float bitmapW = bitmapH * bitmap.getWidth() / bitmap.getHeight();
		float gap = bitmapH * 0.08f;
		// The two copies plus the gap between them are centered on cx.
		float leftX = cx - bitmapW - gap / 2;
		bitmapBounds.set(leftX, cy - bitmapH / 2, leftX + bitmapW, cy + bitmapH / 2);
		c.drawBitmap(bitmap, null, bitmapBounds, bitmapPaint);
		bitmapBounds.offset(bitmapW + gap, 0);
		c.drawBitmap(bitmap, null, bitmapBounds, bitmapPaint);

		// Keeps the pulse running only while animations are on and the view is shown.
		if (ButtonDrawables.animationEnabled && isAttachedToWindow() && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
