/*
 * Sizes every part from s, the smaller side of the view, so the logo scales with the view and
 * keeps its proportions in non-square views. onDraw reuses the two paints but builds a new
 * gradient and new rectangles on each call.
 */
package app.installer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * App logo drawn in code: a gradient rounded tile with a stroked rectangle
 * and a short line beneath it.
 */
public final class LogoView extends View {
    // Paints are built once and reused on every draw.
    public final Paint strokePaint;
    public final Paint fillPaint;

    public LogoView(Context ctx) {
        super(ctx);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint = paint;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public final void onDraw(Canvas c) {
        float w = (float) getWidth();
        float h = (float) getHeight();
        float s = Math.min(w, h);
        // The gradient is centered toward the top-left, with radius s.
        fillPaint.setShader(new RadialGradient(w * 0.2f, h * 0.2f, s, -6679472, -11140052, Shader.TileMode.CLAMP));
        c.drawRoundRect(new RectF(0f, 0f, w, h), 0.22f * s, 0.22f * s, fillPaint);

        strokePaint.setStrokeWidth(0.055f * s);
        // The rectangle is 0.5s by 0.32s, centered horizontally and raised so that 70% of its
        // height lies above the vertical center. In a 100 by 100 view it spans 25 to 75 across and
        // 27.6 to 59.6 down.
        float screenWidth = 0.5f * s;
        float screenHeight = 0.32f * s;
        float left = (w - screenWidth) / 2f;
        float top = h / 2f - 0.7f * screenHeight;
        float bottom = screenHeight + top;
        RectF screen = new RectF(left, top, screenWidth + left, bottom);
        c.drawRoundRect(screen, 0.05f * s, 0.05f * s, strokePaint);

        float centerX = w / 2f;
        // The line is 0.2s long, centered, and sits 0.1s below the rectangle: at y 69.6 in the
        // same view.
        float half = s * 0.1f;
        float lineY = bottom + half;
        c.drawLine(centerX - half, lineY, centerX + half, lineY, strokePaint);
    }
}
