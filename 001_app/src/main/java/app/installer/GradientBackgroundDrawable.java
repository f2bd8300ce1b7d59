/*
 * onBoundsChange rebuilds both shaders for the new size. draw fills with the base color, then
 * paints each shader over the whole bounds using one shared paint. The shaders only exist after a
 * bounds change.
 */
package app.installer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Opaque backdrop: a dark base color, a radial glow from the upper left fading out,
 *  and a horizontal gradient band over both. */
public final class GradientBackgroundDrawable extends Drawable {
	@Override public final void draw(Canvas c) {
		c.drawColor(0xFF080106);
		paint.setShader(headerShader);
		c.drawRect(getBounds(), paint);
		paint.setShader(bandShader);
		c.drawRect(getBounds(), paint);
	}

	@Override public final void onBoundsChange(Rect b) {
		float w = b.width(), h = b.height(), dim; dim = Math.max(w, h);
		// On a 1920×1080 view the glow centers at (576, 324) with radius 0.62 × 1920 ≈ 1190.
		headerShader = new RadialGradient(0.3f * w, 0.3f * h, 0.62f * dim, 0xFF56042C, 0x0056042C, Shader.TileMode.CLAMP);
		// With no positions array the three colors sit at 0, ½ and 1 of the width, so the band
		// darkens toward the right edge.
		bandShader = new LinearGradient(0, 0, w, 0, new int[] { 0x0056042C, 0x2256042C, 0xCC0C0006 }, null, Shader.TileMode.CLAMP);
	}

	@Override public final void setAlpha(int a) {}
	@Override public final void setColorFilter(android.graphics.ColorFilter cf) {}
	/**
	 * Reported opaque because draw always starts with an opaque full fill.
	 */
	@Override public final int getOpacity() { return android.graphics.PixelFormat.OPAQUE; }

	public RadialGradient headerShader;
	public LinearGradient bandShader;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
}
