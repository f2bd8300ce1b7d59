/*
 * Paints a pill-shaped background as a stack of passes over the same rounded rectangle. The passes
 * are a blurred outer glow stroke, a fill whose color depends on UiTheme.theme, and an extra fill
 * layer only when theme is non-zero. These are followed by a vertical tinted gradient fill and,
 * last, a thin stroke inset inside the edge. The gradient shader is the one piece of state carried
 * between calls: onBoundsChange builds it and draw reads it.
 */
package app.wallpaper;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class GlowBorderDrawable extends Drawable {
    public final float strokeScale;
    public final Paint paint;
    public final RectF boundsRect;
    public LinearGradient borderShader;
    public final int borderColor;

    public GlowBorderDrawable(int borderColor, float strokeScale) {
        this.strokeScale = strokeScale;
        // The color is stored with its alpha byte masked off. Each drawing pass ORs in its own
        // fixed alpha, so the alpha passed by the caller never reaches the screen.
        this.borderColor = 16777215 & borderColor;
        final Paint borderPaint = new Paint(1);
        this.paint = borderPaint;
        this.boundsRect = new RectF();
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "cv");
        RectF rectF = this.boundsRect;
        rectF.set(getBounds());
        // Using half the height as the radius makes the short ends semicircles. For example,
        // bounds 40 px tall give a radius of 20.
        float height = rectF.height() / 2;
        Paint paint = this.paint;
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        float scale = this.strokeScale;
        // The glow stroke is four times the scale wide and blurred by 3.5 times the scale. With a
        // scale of 2, that is an 8 px stroke with a 7 px blur radius.
        paint.setStrokeWidth(scale * 4.0f);
        paint.setColor(1073741824 | this.borderColor);
        paint.setMaskFilter(new BlurMaskFilter(3.5f * scale, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRoundRect(rectF, height, height, paint);
        paint.setMaskFilter(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(UiTheme.theme == 0 ? -1508374256 : 941099280);
        canvas.drawRoundRect(rectF, height, height, paint);
        float top = rectF.top;
        float bottom = rectF.bottom;
        LinearGradient linearGradient = UiTheme.theme == 0 ? null : new LinearGradient(0.0f, top, 0.0f, bottom, 1308622847, 1308622847, Shader.TileMode.CLAMP);
        if (linearGradient != null) {
            paint.setShader(linearGradient);
            canvas.drawRoundRect(rectF, height, height, paint);
            paint.setShader(null);
        }
        // borderShader stays null until onBoundsChange has run. Until then, this pass fills with
        // the solid color set on the next line. Once a shader is set, only that color's alpha
        // affects the result.
        paint.setShader(this.borderShader);
        paint.setColor(-1);
        canvas.drawRoundRect(rectF, height, height, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale);
        paint.setColor(-654311424 | this.borderColor);
        // Insetting by half the stroke width keeps the whole thin stroke inside the bounds. The
        // radius shrinks by the same amount so the curve stays concentric. With a scale of 2, the
        // rect moves in 1 px and the radius drops from 20 to 19.
        float strokeWidth = paint.getStrokeWidth() / 2;
        rectF.inset(strokeWidth, strokeWidth);
        canvas.drawRoundRect(rectF, height - strokeWidth, height - strokeWidth, paint);
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // Reports a translucent pixel format, because every layer drawn here can be partly
        // transparent.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override // android.graphics.drawable.Drawable
    public void onBoundsChange(Rect rect) {
        Intrinsics.checkNotNullParameter(rect, "b");
        // The shader is rebuilt on every bounds change so that the vertical gradient spans the new
        // top to bottom. Both end colors share the border's RGB and differ only in alpha.
        this.borderShader = new LinearGradient(0.0f, rect.top, 0.0f, rect.bottom, 1879048192 | this.borderColor, 721420288 | this.borderColor, Shader.TileMode.CLAMP);
    }
}
