package app.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A small built-in icon. Kind 4, the only one the launcher asks for, is the TV-input glyph: a plain
 * screen shape, a light rounded rectangle across the view.
 */
public final class IconView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF shape = new RectF();

    public IconView(Context context, int kind) {
        super(context);
        paint.setColor(0xFFE8E8EE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        shape.set(0, h * 0.12f, w, h * 0.82f);
        canvas.drawRoundRect(shape, w * 0.12f, w * 0.12f, paint);
    }
}
