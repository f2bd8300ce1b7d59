/*
 * Derives a scale factor and layout sizes from the display's long side, loads three typefaces from
 * assets with platform fallbacks, and renders tile bitmaps and drawables whose colors depend on
 * the static palette index theme. The constructor assigns scale before it computes layout, and the
 * instance methods read that scale. createTileBitmap draws its icon through drawIconAt, and
 * several static helpers take a UiTheme argument to reach the same scale, fonts and sizes.
 * WallpaperUtils supplies brightened glow colors and the off-screen backdrop.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.zalletia.launcher.MainActivity;

/**
 * UI styling, layout constants and tile bitmap rendering.
 */
public final class UiTheme {
    // Palette index; 0 selects the default (darker) palette.
    public static int theme = 0;

    /**
     * Multiplies a length designed for a 1280-pixel long side by scale and converts it to int
     * through UtilsKt.roundFloatToInt. For example, on a 1920-pixel long side scale is 1.5, so
     * scale(14) is about 21.
     */
    public final int scale(float v) { return UtilsKt.roundFloatToInt(v * scale); }

    public final float scale;

    /** Largest screen dimension. */
    public final int longSide;

    /** Smallest screen dimension. */
    public final int shortSide;

    // Cached typefaces
    public final Typeface regularFont;
    public final Typeface mediumFont;
    public final Typeface boldFont;

    // Layout constants
    public final int gridStart;
    public final int tileWidth;
    public final int baseHeight;
    public final int tileHeight;
    public final float maxScale;

    // Gradient for the on-screen tile outline
    public static final int[] gradientColors = {0xFFC2185B, 0xFFFFBE3C, 0xFF38BDF8, 0xFFB14CFF};
    /**
     * Positions of gradientColors along the outline diagonal; LinearGradient needs this array to
     * be the same length as the colors.
     */
    public static final float[] gradientStops = {0f, 0.35f, 0.68f, 1f};

    public UiTheme(MainActivity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Scale and layout are derived from the long side, so both orientations share proportions.
        longSide = Math.max(dm.widthPixels, dm.heightPixels);
        this.shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // A 1280-pixel long side gives 1.0 and a 2560-pixel long side gives 2.0.
        scale = (float) longSide / 1280f;

        Typeface genericLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        Typeface regular;
        // createFromAsset throws when the asset can't be loaded, so each face falls back on its
        // own: regular to the light sans-serif face, medium to Typeface.DEFAULT, and bold to a
        // bold style of whichever medium face was chosen.
        try { regular = Typeface.createFromAsset(activity.getAssets(), "ak_reg.ttf"); } catch (Exception e) { regular = genericLight; }
        regularFont = regular;
        Typeface medium;
        try { medium = Typeface.createFromAsset(activity.getAssets(), "ak_med.ttf"); } catch (Exception e) { medium = Typeface.DEFAULT; }
        mediumFont = medium;
        Typeface bold;
        // Must run after mediumFont is assigned, because its fallback is built from that face.
        try { bold = Typeface.createFromAsset(activity.getAssets(), "ak_semi.ttf"); } catch (Exception e) { bold = Typeface.create(mediumFont, Typeface.BOLD); }
        boldFont = bold;

        // Layout constants (all from longSide)
        int rightColTotalW = UtilsKt.roundFloatToInt(longSide * 0.80f);
        // Must stay after the scale assignment, since scale() reads that field. The value is two
        // 14 margins plus three 16 gaps, which is 76 at scale 1.0.
        int usedW = 2 * scale(14) + 3 * scale(16);
        // Rounds down to a multiple of 4. At scale 1.0: 1280 * 0.8 = 1024, and ((1024 - 76) / 4) *
        // 4 = 948.
        int columnW = ((rightColTotalW - usedW) / 4) * 4;
        // Centers columnW plus usedW within the long side, then adds one 14 margin: (1280 - 1024)
        // / 2 + 14 = 142.
        gridStart = (longSide - (columnW + usedW)) / 2 + scale(14);
        tileWidth = UtilsKt.roundFloatToInt(shortSide * 0.60f);
        baseHeight = (int) (longSide * 0.24f);
        // Integer 16:9 ratio of baseHeight: (int)(1280 * 0.24) = 307, and 307 * 9 / 16 = 172.
        tileHeight = baseHeight * 9 / 16;
        // Caps tile rendering at the size a 1920-pixel long side would get. A 3840 long side gives
        // 0.5, and any long side up to 1920 gives 1.0.
        maxScale = Math.min(1.0f, 1920f / longSide);
    }

    /**
     * Creates a pre-rendered tile bitmap: rounded rect with background, icon, and text.
     * Bits of defaultsMask replace arguments with defaults: 0x08 tileW, 0x10 tileH,
     * 0x20 minTextScale, 0x40 onScreen.
     * onScreen=true: dark horizontal gradient fill with a multi-color outline.
     * onScreen=false: backdrop with a radial color glow and a colored outline.
     */
    public static Bitmap createTileBitmap(UiTheme theme, Drawable icon, String name, int baseColor, int tileW, int tileH, float minTextScale, boolean onScreen, int defaultsMask) {
        // Each mask bit replaces one argument on its own. For example, mask 0x18 takes baseHeight
        // as the width and tileHeight as the height, but keeps the passed minTextScale and
        // onScreen.
        if ((defaultsMask & 0x08) != 0) {
            tileW = theme.baseHeight;
        }
        if ((defaultsMask & 0x10) != 0) {
            tileH = theme.tileHeight;
        }
        if ((defaultsMask & 0x20) != 0) {
            minTextScale = 0.12f;
        }
        if ((defaultsMask & 0x40) != 0) {
            onScreen = false;
        }
        int width = tileW;
        int height = tileH;
        float scale = theme.maxScale;
        // Drawing stays in tileW by tileH units while the canvas scale shrinks the output.
        // Math.max(1, …) avoids a zero size, which createBitmap rejects. For example, 307 by 172
        // at maxScale 0.5 gives a 153 by 86 bitmap.
        int outW = Math.max(1, (int) (width * scale));
        int outH = Math.max(1, (int) (height * scale));
        Bitmap bmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.scale(scale, scale);
        // The corner radius is 20% of the tile height. The outlines below reuse it, minus half
        // their stroke width.
        float radius = height * 0.2f;

        Path clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        // Every later fill is clipped to this rounded rect, so the bitmap's corners stay
        // transparent.
        c.clipPath(clipPath);

        if (onScreen) {
            int bright = WallpaperUtils.brightenColor(baseColor);
            // Scales the brightened color to 42% on palette 0 or 62% otherwise. For example, a red
            // channel of 200 at 42% gives 200 * 42 / 100 = 84.
            int darkPct = UiTheme.theme == 0 ? 42 : 62;
            int darkR = Color.red(bright) * darkPct / 100;
            int darkG = Color.green(bright) * darkPct / 100;
            int darkB = Color.blue(bright) * darkPct / 100;
            int darkColor = Color.rgb(darkR, darkG, darkB);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint darkFill = new Paint();
            // Horizontal fill from the darkened tile color at the left edge to a fixed dark tone
            // at the right edge; the tone is chosen by palette.
            darkFill.setShader(new LinearGradient(0, 0, width, 0, darkColor, UiTheme.theme == 0 ? 0xFF180910 : 0xFF3A1A26, Shader.TileMode.CLAMP));
            c.drawRect(0, 0, width, height, darkFill);
        } else {
            WallpaperUtils.drawBackdrop(c, width, height);
        }

        if (onScreen) {
            Paint highlight = new Paint();
            highlight.setShader(new LinearGradient(0, 0, 0, height, 0x24FFFFFF, 0x0AFFFFFF, Shader.TileMode.CLAMP));
            c.drawRect(0, 0, width, height, highlight);
        }

        int glowColor = WallpaperUtils.brightenColor(baseColor);
        if (!onScreen) {
            GradientDrawable spread = new GradientDrawable();
            spread.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // ORs a palette-dependent alpha byte into glowColor for the inner and middle stops.
            // The outer stop is glowColor unchanged.
            spread.setColors(new int[]{
                ((UiTheme.theme == 0 ? 0xC0 : 0x8C) << 24) | glowColor,   // inner
                ((UiTheme.theme == 0 ? 0x30 : 0x26) << 24) | glowColor,   // mid
                glowColor                     // outer fade
            });
            // Center fractions are negative, so the gradient center sits just above and left of
            // the tile. With a radius of 1.05 widths, the glow spreads from the top-left corner.
            spread.setGradientCenter(-0.05f, -0.15f);
            spread.setGradientRadius(width * 1.05f);
            spread.setBounds(0, 0, width, height);
            spread.draw(c);
        }

        if (onScreen) {
            // The stroke is at least 2 pixels wide. It is inset by half its width so the whole
            // stroke lies inside the clip, and the corner radius shrinks by the same half to
            // follow the outer curve.
            float sw = Math.max(2f, theme.scale(2));
            float half = sw / 2f;
            RectF strokeRect = new RectF(half, half, width - half, height - half);
            float innerRadius = radius - half;
            Paint gradPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradPaint.setStyle(Paint.Style.STROKE);
            gradPaint.setStrokeWidth(sw);
            gradPaint.setShader(new LinearGradient(0, 0, width, height, gradientColors, gradientStops, Shader.TileMode.CLAMP));
            c.drawRoundRect(strokeRect, innerRadius, innerRadius, gradPaint);
        } else {

            // Darkening overlay (default palette only)
            if (UiTheme.theme == 0) {
                // Shades from transparent at the top to black with alpha 0x66 at the bottom.
                GradientDrawable dark = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0x66000000});
                dark.setBounds(0, 0, width, height);
                dark.draw(c);
            }

            Paint glassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Faint white sheen: a vertical pass, then a diagonal pass
            if (UiTheme.theme == 0) {
                glassPaint.setShader(new LinearGradient(0, 0, 0, height,
                        new int[]{0x17FFFFFF, 0x05FFFFFF, 0x00000000},
                        new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
                c.drawRect(0, 0, width, height, glassPaint);

                glassPaint.setShader(new LinearGradient(0, 0, width, height,
                        new int[]{0x1AFFFFFF, 0x05FFFFFF, 0x00FFFFFF, 0x08FFFFFF},
                        new float[]{0f, 0.32f, 0.42f, 1f}, Shader.TileMode.CLAMP));
                c.drawRect(0, 0, width, height, glassPaint);
            }

            glassPaint.setStyle(Paint.Style.FILL);
            // Tints the top 30% of the tile, from glowColor with alpha 0x66 ORed in down to
            // glowColor unchanged.
            glassPaint.setShader(new LinearGradient(0, 0, 0, height * 0.3f,
                    0x66000000 | glowColor, 0x00000000 | glowColor, Shader.TileMode.CLAMP));
            c.drawRect(0, 0, width, height * 0.3f, glassPaint);
            glassPaint.setShader(null);

            glassPaint.setStyle(Paint.Style.STROKE);
            float bw = Math.max(1.5f, theme.scale(1.5f));
            float half = bw / 2f;
            RectF strokeRect = new RectF(half, half, width - half, height - half);
            float innerRadius = radius - half;
            // A faint stroke five times bw wide is drawn first, then a bw-wide stroke on the same
            // rect; the clip cuts off whatever lies outside the tile. bw is at least 1.5.
            glassPaint.setStrokeWidth(bw * 5);
            glassPaint.setColor(0x26000000 | glowColor);
            c.drawRoundRect(strokeRect, innerRadius, innerRadius, glassPaint);
            glassPaint.setStrokeWidth(bw);
            glassPaint.setColor(0xD9000000 | glowColor);
            c.drawRoundRect(strokeRect, innerRadius, innerRadius, glassPaint);
        }

        float iconSize = height * 0.34f;
        float gap = height * 0.07f;
        // The text gets what is left of 86% of the width after the icon and gap. For a 307 by 172
        // tile: 264.02 - 58.48 - 12.04 = 193.5.
        float maxTextW = width * 0.86f - iconSize - gap;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Text is dark only on a non-zero palette when the tile is off-screen; every other case
        // uses white.
        textPaint.setColor(UiTheme.theme != 0 && !onScreen ? 0xFF1A0D14 : 0xFFFFFFFF);
        textPaint.setTypeface(theme.boldFont);
        float desiredSize = height * 0.17f;
        textPaint.setTextSize(desiredSize);
        float textW = textPaint.measureText(name);
        CharSequence displayName = name;
        if (textW > maxTextW) {
            // Shrinks the text size in proportion, but not below minTextScale times height. For
            // example, desired size 29.24 with a measured width of 250 against 193.5 gives about
            // 22.6, which is above the default floor of 0.12 * 172 = 20.64. If the floor wins,
            // ellipsize cuts the name with an ellipsis, and the width is measured again so
            // centering uses the final width.
            float compressed = desiredSize * maxTextW / textW;
            float minSize = minTextScale * height;
            textPaint.setTextSize(Math.max(compressed, minSize));
            displayName = TextUtils.ellipsize(name, textPaint, maxTextW, TextUtils.TruncateAt.END);
            textW = textPaint.measureText(displayName, 0, displayName.length());
        }

        // Icon and text are centered together as one block
        float textOffset = gap + iconSize;
        // Centers icon, gap and text as one block. For example, textW 100 plus offset 70.52 in a
        // width of 307 starts the block at (307 - 170.52) / 2 ≈ 68.2.
        float contentStart = (width - (textW + textOffset)) / 2f;
        float actualIconLeft = contentStart;
        float actualTextLeft = textOffset + contentStart;

        float centerY = height / 2f;
        float iconTop = centerY - iconSize / 2f;
        RectF iconBounds = new RectF(actualIconLeft, iconTop, actualIconLeft + iconSize, iconSize / 2f + centerY);
        drawIconAt(c, icon, iconBounds, iconSize * 0.22f);
        // Moves the baseline so the midpoint between ascent and descent falls on centerY. Ascent
        // is negative, so the baseline ends up below the center.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        c.drawText(displayName, 0, displayName.length(), actualTextLeft, textY, textPaint);

        return bmp;
    }

    public static void drawIconAt(Canvas canvas, Drawable icon, RectF bounds, float cornerRadius) {
        // The icon is rendered square at the target width, but never smaller than 8 pixels, so the
        // corner probes one pixel inside each edge stay in range.
        int iconSize = Math.max(8, (int) bounds.width());
        Bitmap bmp = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(bmp);
        Drawable.ConstantState cs = icon.getConstantState();
        // When a constant state exists, the drawn copy is a new, mutated drawable, so setBounds
        // leaves the caller's icon untouched. Otherwise the icon itself gets the new bounds.
        Drawable clone = cs != null ? cs.newDrawable() : null;
        Drawable mutated = clone != null ? clone.mutate() : null;
        Drawable toDraw = (mutated != null ? mutated : icon);
        toDraw.setBounds(0, 0, iconSize, iconSize);
        toDraw.draw(tmpCanvas);

        // Icons with mostly transparent corners are drawn inset; others are clipped to a rounded shape
        int corner = iconSize - 2;
        int transparentCorners = 0;
        int[] corners = {bmp.getPixel(1, 1), bmp.getPixel(corner, 1), bmp.getPixel(1, corner), bmp.getPixel(corner, corner)};
        for (int px : corners) if ((px >>> 24) < 0x40) transparentCorners++;
        // Three or four probed corners with alpha below 0x40 select the inset path, padded 7% per
        // side with no clipping. Otherwise the square image is clipped to a rounded rect, or to an
        // oval when cornerRadius is negative.
        boolean isFlat = transparentCorners >= 3;

        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (isFlat) {
            float pad = bounds.width() * 0.07f;
            RectF inner = new RectF(bounds.left + pad, bounds.top + pad, bounds.right - pad, bounds.bottom - pad);
            canvas.drawBitmap(bmp, null, inner, iconPaint);
        } else {
            BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            // Maps the iconSize-pixel bitmap onto the bounds. For example, a 58-pixel bitmap in
            // 58.48-wide bounds scales by about 1.008, then shifts to the bounds' left and top.
            m.setScale(bounds.width() / iconSize, bounds.height() / iconSize);
            m.postTranslate(bounds.left, bounds.top);
            shader.setLocalMatrix(m);
            iconPaint.setShader(shader);
            if (cornerRadius < 0) {
                canvas.drawOval(bounds, iconPaint);
            } else {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, iconPaint);
            }
        }
        // The temporary bitmap is recycled only after either drawing path has used it.
        bmp.recycle();
    }

    public static Drawable createGlowFrame(UiTheme theme, boolean enabled) {
        // When disabled, returns a fully transparent ColorDrawable, so callers always get a
        // drawable back.
        return !enabled ? new ColorDrawable(0) : new RoundRectOutlineDrawable(theme.scale(16), theme.scale(6), theme.scale(1.5f));
    }

    public Drawable createIconBackground(boolean onScreen, int size) {
        // Plain transparent unless onScreen.
        if ( ! onScreen) return new ColorDrawable(0);
        // Passes the scaled size and scale(3), floored at 3.
        return new ShadowGlowDrawable(scale(size), Math.max(3f, scale(3)));
    }

    /**
     * The floor of 1 keeps a small scale from producing a zero-width stroke.
     */
    public int strokeWidth() { return Math.max(1, scale(1)); }

    public GradientDrawable createCardDrawable(boolean selected) {
        GradientDrawable card = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, selected
                ? new int[]{0xD99A1450, 0xB356042C}
                : (theme == 0
                        ? new int[]{0x2EFFFFFF, 0x14FFFFFF}
                        : new int[]{0x4DFFFFFF, 0x4DFFFFFF}));
        // GradientDrawable clamps any radius above half the shorter side, so views under about 200
        // scaled units tall get fully round pill ends.
        card.setCornerRadius(scale(100));
        // A selected card gets a bright white stroke. Otherwise palette 0 uses a faint stroke and
        // other palettes a stronger one.
        card.setStroke(strokeWidth(), selected ? 0xA6FFFFFF : (theme == 0 ? 0x47FFFFFF : 0xB3FFFFFF));
        return card;
    }

    /** Pill-shaped translucent fill in the given color with a stronger outline of the same color. */
    public static GradientDrawable createOutlinedDrawable(UiTheme theme, int color) {
        // Strips the alpha from the color so the alpha bytes below apply exactly: the fill fades
        // from 0x57 to 0x1A and the outline uses 0xD9.
        int c = color & 0xFFFFFF;
        GradientDrawable card = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{ 0x57000000 | c, 0x1A000000 | c });
        card.setCornerRadius(theme.scale(100));
        card.setStroke(theme.strokeWidth(), 0xD9000000 | c);
        return card;
    }

    /** Draws the ground bitmap onto dest, then a radial glow in the brightened color over it. */
    public static void drawGlowOver(Bitmap dest, int color, Bitmap ground) {
        Canvas c = new Canvas(dest);
        // The ground is drawn unscaled at the origin. The glow below spans dest with a radius of
        // its full width.
        c.drawBitmap(ground, 0, 0, null);
        int bright = WallpaperUtils.brightenColor(color);
        GradientDrawable glow = new GradientDrawable();
        glow.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // ORs alpha 0x8C and 0x22 into the brightened color for the inner and middle stops, ending
        // on the brightened color unchanged.
        glow.setColors(new int[]{ 0x8C000000 | bright, 0x22000000 | bright, bright });
        glow.setGradientCenter(-0.05f, -0.15f);
        glow.setGradientRadius(dest.getWidth());
        glow.setBounds(0, 0, dest.getWidth(), dest.getHeight());
        glow.draw(c);
    }

    public void styleText(TextView tv, Typeface tf, float sizeSp, int color) {
        tv.setTypeface(tf);
        // sizeSp is not converted as sp. It is multiplied by the screen scale and 1.25 and set in
        // pixels, so 16 at scale 1.5 gives 30 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSp * scale * 1.25f);
        tv.setTextColor(color);
        tv.setIncludeFontPadding(false);
    }

}
