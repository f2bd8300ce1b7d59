package app.installer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.view.View;

/** Circular progress ring: a faint track, a gradient arc for the current fraction and
 *  the percentage in the center. Once done the arc is drawn full and a check mark
 *  replaces the number. */
public final class ProgressRingView extends View {
	public ProgressRingView(Context ctx, Typeface f) {
		super(ctx);
		typeface = f;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcBounds = new RectF();
	}

	public final Typeface typeface;
	public final Paint paint;
	public final RectF arcBounds;

	public float fraction;
	public final float getFraction() { return fraction; }
	/**
	 * Values are clamped to 0..1; for example, 1.3 draws a full ring.
	 */
	public final void setFraction(float v) { fraction = v < 0f ? 0f : (v > 1f ? 1f : v); invalidate(); }

	// Once true the ring is drawn full with a check mark in place of the percentage.
	public boolean done;
	public final boolean getDone() { return done; }
	public final void setDone(boolean v) { done = v; invalidate(); }

	@Override public final void onDraw(Canvas c) {
		float d = getResources().getDisplayMetrics().density;
		// The radius is inset by 14 dp, so the 12 dp round-capped stroke, reaching 6 dp out, isn't
		// clipped at the view edge.
		float cx = (float) getWidth() / 2, cy = (float) getHeight() / 2, r; r = Math.min(getWidth(), getHeight()) / 2f - 14 * d;
		arcBounds.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(12 * d); paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setShader(null);
		paint.setColor(0x1FFFFFFF); c.drawCircle(cx, cy, r, paint);
		float sweepFrac = done ? 1f : fraction;
		if (sweepFrac > 0f) {
			paint.setColor(0xFFFFFFFF);
			// The first and last colors match, so the gradient shows no seam where the sweep
			// wraps.
			paint.setShader(new SweepGradient(cx, cy, new int[] { 0xFF9A1450, 0xFFF6C4D0, 0xFF9A1450 }, new float[] { 0f, 0.5f, 1f }));
			// Rotating by -90 starts the arc at the top and sweeps clockwise.
			c.save(); c.rotate(-90, cx, cy);
			c.drawArc(arcBounds, 0, sweepFrac * 360, false, paint);
			c.restore(); paint.setShader(null);
		}
		paint.setColor(0xFFFFFFFF);
		if (done) {
			paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(7 * d);
			float s = r * 0.42f;
			Path p = new Path();
			p.moveTo(cx - s, cy + 0.02f * s); p.lineTo(cx - 0.3f * s, cy + 0.68f * s); p.lineTo(cx + s, cy - 0.6f * s);
			c.drawPath(p, paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(typeface);
			paint.setTextSize(r * 0.5f); paint.setTextAlign(Paint.Align.CENTER);
			// The value is truncated, so 0.999 shows 99%.
			String s = (int) (sweepFrac * 100) + "%";
			// Moves the baseline by half of ascent plus descent so the digits center on cy.
			float ty = cy - (paint.ascent() + paint.descent()) / 2;
			c.drawText(s, cx, ty, paint);
		}
	}
}
