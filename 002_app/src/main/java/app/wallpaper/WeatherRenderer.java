/*
 * Renders a weather card into a rounded bitmap. renderWeather parses a JSON payload and picks one
 * of eight scenes from the condition code. It then paints a themed background, a seeded-random
 * scene layer, a haloed disc with a condition glyph, three text lines and, when present, a strip
 * of hourly forecasts. The static helpers draw these pieces. drawWeatherIcon, drawCloud and
 * drawMoon read the static isDark flag, which renderWeather sets before drawing and clears
 * afterwards, so they follow the card theme only while a render is in progress. Text paints take
 * their typeface from the shared typefaces array by index, and several helpers leave the Paint
 * they are given modified for the caller.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.Random;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherRenderer {
    /**
     * Shared instance that renderWeather passes into createDefaultTextPaint.
     */
    public static final WeatherRenderer instance = new WeatherRenderer();
    /**
     * Typefaces picked by index in createTextPaint. The temperature headline uses index 2, the
     * city line and hourly temperatures use index 1, and the high/low line and hour labels use
     * index 0. An index outside 0–2 throws ArrayIndexOutOfBoundsException.
     */
    public static volatile Typeface[] typefaces = {Typeface.DEFAULT, Typeface.DEFAULT, Typeface.DEFAULT_BOLD};
    /**
     * Theme flag read by the icon, cloud and moon helpers instead of a parameter. It can be true
     * only between its assignment and its reset inside renderWeather, so a direct caller of those
     * helpers gets the non-dark colours.
     */
    public static boolean isDark;

    /**
     * Draws one card of width by height pixels with rounded corners and returns the bitmap. If the
     * subtitle is not valid JSON, an empty object is used: code 0, day true and no dust give scene
     * 1. The text lines still show their fixed parts, such as the degree sign and the separator
     * dot, because optString returns an empty string for absent keys.
     */
    public final Bitmap renderWeather(ContentItem item, int width, int height, float cornerRadius) {
        String json = item.subtitle;
        Pair<Bitmap, Canvas> roundedCanvas = newRoundedCanvas(width, height, cornerRadius);
        Bitmap bm = roundedCanvas.getFirst();
        Canvas canvas = roundedCanvas.getSecond();
        JSONObject parsed;
        try {
            parsed = new JSONObject(json);
        } catch (Exception unused) {
            parsed = new JSONObject();
        }
        JSONObject weather = parsed;
        // A missing or non-numeric code reads as 0.
        int code = weather.optInt("code");
        boolean day = weather.optBoolean("day", true);
        int theme = UiTheme.theme;
        // Any non-zero UiTheme.theme counts as dark. Dark selects the vertical linear gradient
        // background; otherwise the canvas gets a solid fill plus a radial glow centred on the top
        // edge at 8% of the width.
        boolean dark = theme != 0;
        boolean hazy = weather.optBoolean("dust");
        // Scene: 1 clear day, 2 clear night, 3 cloudy, 4 rain, 5 thunderstorm, 6 snow, 7 fog, 8 dust
        int scene = 95 <= code && code < 100 ? 5 : (71 <= code && code < 78 || code == 85 || code == 86) ? 6 : code >= 51 ? 4 : hazy ? 8 : (code == 45 || code == 48) ? 7 : code >= 2 ? 3 : day ? 1 : 2;
        if (dark) {
            Paint paint = new Paint();
            paint.setShader(
                    new LinearGradient(0.0f, 0.0f, 0.0f, height, -1446156, -3155741, Shader.TileMode.CLAMP));
            canvas.drawPaint(paint);
        } else {
            canvas.drawColor(-15596272);
            Paint glowPaint = new Paint();
            glowPaint.setShader(
                    new RadialGradient(width * 0.08f, 0.0f, width * 0.75f, -11924950, -15596272,
                            Shader.TileMode.CLAMP));
            canvas.drawPaint(glowPaint);
        }
        int textColor = dark ? -15462374 : -1;
        int secondaryTextColor = dark ? -1508634598 : -1711276033;
        // Published for the icon helpers called below; it is cleared again just before the bitmap
        // is returned.
        isDark = dark;
        float cardHeight = height;
        // Layout scales from the card height. For a 1000×300 card, the icon radius is 81 and the
        // icon centre is at y 120, with x 874 in LTR or 126 in RTL.
        float iconRadius = cardHeight * 0.27f;
        float bgLeft;
        if (Localizer.isRtl()) {
            bgLeft = 0.42f * cardHeight;
        } else {
            bgLeft = width - 0.42f * cardHeight;
        }
        float cardWidth = width;
        float iconY = cardHeight * 0.4f;
        Paint brushPaint = new Paint(1);
        // The fixed seed makes star, blob, rain, bolt, flake and grain positions identical on
        // every render of the same scene and size. The helpers draw from this one generator in
        // call order, so adding or reordering a nextFloat call moves everything drawn after it.
        Random rng = new Random(7L);
        // Scene accent colour, reduced to its RGB bits by the mask so that alpha can be ORed in
        // later for the rays, the halo, the disc tint and the rim.
        int glowColor = switch (scene) {
            case 1 -> -19416;
            case 2 -> -5661697;
            case 3 -> -3614741;
            case 4 -> -10830081;
            case 5 -> -7439105;
            case 6 -> -1641729;
            case 7 -> -4276536;
            case 8 -> -2320816;
            default -> throw null;
        } & 16777215;
        switch (scene) {
            case 1:
                // The ray gradient fades from partial alpha at the icon centre to zero alpha at
                // 70% of the card width.
                int[] rayGlowColors = {0x40000000 | glowColor, 0x14000000 | glowColor, glowColor};
                brushPaint.setShader(new RadialGradient(bgLeft, iconY, cardWidth * 0.7f, rayGlowColors,
                        new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
                Path rayPath = new Path();
                // Twelve wedges 30 degrees apart, each 0.14 radians wide and as long as the card
                // width, fan out from the icon centre; the rounded clip trims what falls outside
                // the card.
                for (int ray = 0; ray < 12; ray++) {
                    double angle = ray * 6.283185307179586d / 12;
                    rayPath.reset();
                    rayPath.moveTo(bgLeft, iconY);
                    double rayLength = cardWidth;
                    double startAngle = angle - 0.07d;
                    rayPath.lineTo((float) (Math.cos(startAngle) * rayLength) + bgLeft,
                            (float) (Math.sin(startAngle) * rayLength) + iconY);
                    double endAngle = angle + 0.07d;
                    rayPath.lineTo((float) (Math.cos(endAngle) * rayLength) + bgLeft,
                            (float) (Math.sin(endAngle) * rayLength) + iconY);
                    rayPath.close();
                    canvas.drawPath(rayPath, brushPaint);
                }
                brushPaint.setShader(null);
                break;
            case 2:
                brushPaint.setColor(dark ? 1295661658 : -1711276033);
                // Sixty dots confined to the top 65% of the height, with radii from 0.3% to 0.7%
                // of the height.
                for (int star = 0; star < 60; star++) {
                    canvas.drawCircle(rng.nextFloat() * cardWidth, rng.nextFloat() * (height * 0.65f),
                            ((rng.nextFloat() * 0.004f) + 0.003f) * height, brushPaint);
                }
                break;
            case 3:
                // Cloudy uses three blobs, while rain, thunderstorm and snow use two; the alpha
                // argument is higher in dark theme.
                drawGlowBlobs(dark, cardWidth, rng, height, brushPaint, canvas, dark ? 179 : 51, 3);
                break;
            case 4:
                drawGlowBlobs(dark, cardWidth, rng, height, brushPaint, canvas, dark ? 140 : 46, 2);
                drawRainLines(brushPaint, height, cardWidth, rng, canvas, dark ? 1497790654 : 1301727487);
                break;
            case 5:
                drawGlowBlobs(dark, cardWidth, rng, height, brushPaint, canvas, dark ? 140 : 51, 2);
                drawRainLines(brushPaint, height, cardWidth, rng, canvas, dark ? 1497790654 : 1301727487);
                Path path = new Path();
                Path branchPath = new Path();
                // The bolt starts on the top edge at 60% of the width. It steps down 5–10% of the
                // height per segment, with up to 6% sideways jitter, until it passes 56% of the
                // height. Five steps reach at most 50%, so segments 2 and 5 always exist and both
                // branches are drawn.
                float xFloat = 0.6f * cardWidth;
                path.moveTo(xFloat, 0.0f);
                float yFloat = 0.0f;
                int segment = 0;
                while (yFloat < height * 0.56f) {
                    xFloat += (rng.nextFloat() - 0.5f) * height * 0.12f;
                    yFloat += ((rng.nextFloat() * 0.05f) + 0.05f) * height;
                    path.lineTo(xFloat, yFloat);
                    if (segment == 2 || segment == 5) {
                        branchPath.moveTo(xFloat, yFloat);
                        float branchX = xFloat;
                        float branchY = yFloat;
                        for (int step = 0; step < 3; step++) {
                            // The branch from segment 2 runs left and the one from segment 5 runs
                            // right, each taking three steps of 4.5% of the height downwards.
                            branchX += ((rng.nextFloat() * 0.03f) + 0.03f) * (segment == 2 ? -1 : 1) * height;
                            branchY += height * 0.045f;
                            branchPath.lineTo(branchX, branchY);
                        }
                    }
                    segment++;
                }
                // Two passes go over the same paths: a wide blurred glow, then a thin core on top.
                // The mask filter is cleared before the core pass so the core stays sharp.
                brushPaint.setStyle(Paint.Style.STROKE);
                brushPaint.setStrokeJoin(Paint.Join.ROUND);
                brushPaint.setStrokeCap(Paint.Cap.ROUND);
                int boltCoreColor = dark ? -428053264 : -638258433;
                brushPaint.setColor(dark ? 1081896176 : 1085589759);
                brushPaint.setStrokeWidth(height * 0.03f);
                brushPaint.setMaskFilter(new BlurMaskFilter(height * 0.025f, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(path, brushPaint);
                brushPaint.setStrokeWidth(height * 0.018f);
                canvas.drawPath(branchPath, brushPaint);
                brushPaint.setMaskFilter(null);
                brushPaint.setColor(boltCoreColor);
                brushPaint.setStrokeWidth(height * 0.006f);
                canvas.drawPath(path, brushPaint);
                brushPaint.setStrokeWidth(height * 0.0035f);
                canvas.drawPath(branchPath, brushPaint);
                brushPaint.setStyle(Paint.Style.FILL);
                break;
            case 6:
                drawGlowBlobs(dark, cardWidth, rng, height, brushPaint, canvas, dark ? 140 : 46, 2);
                brushPaint.setColor(dark ? -1281313588 : -1275068417);
                // Seventy flakes spread over the full height, with radii from 0.5% to 1.1% of the
                // height.
                for (int flake = 0; flake < 70; flake++) {
                    canvas.drawCircle(rng.nextFloat() * cardWidth, rng.nextFloat() * height,
                            ((rng.nextFloat() * 0.006f) + 0.005f) * height, brushPaint);
                }
                break;
            case 7:
                // Both band colours fit in 24 bits and so have zero alpha. The gradient below is
                // therefore transparent at both ends and visible only through the alpha ORed into
                // its middle stop.
                int bandColor = dark ? 16777215 : 13159895;
                for (int band = 0; band < 5; band++) {
                    // Five bands sit at 15, 32, 49, 66 and 83% of the height, each 7% tall with
                    // rounded ends. Each band's left edge moves right by 4% of the width per band,
                    // starting at −10%.
                    float bandY = ((band * 0.17f) + 0.15f) * height;
                    float bandThickness = height * 0.07f;
                    int[] rayColors = {bandColor, ((dark ? 179 : 51) << 24) | bandColor, bandColor};
                    brushPaint.setShader(new LinearGradient(0.0f, 0.0f, cardWidth, 0.0f, rayColors, null, Shader.TileMode.CLAMP));
                    canvas.drawRoundRect(new RectF(band * cardWidth * 0.04f + -cardWidth * 0.1f, bandY, cardWidth * 1.1f,
                            bandY + bandThickness), bandThickness, bandThickness, brushPaint);
                }
                brushPaint.setShader(null);
                break;
            case 8:
                // This gradient runs from this alpha to the same RGB with zero alpha, so the haze
                // centred at 60% width and mid-height fades out over 70% of the width.
                int dustGlowColors = (dark ? 140 : 89) << 24 | 0xd69650;
                brushPaint.setShader(new RadialGradient(0.6f * cardWidth, 0.5f * height, cardWidth * 0.7f,
                        new int[]{dustGlowColors, 14063184}, null, Shader.TileMode.CLAMP));
                canvas.drawRect(0.0f, 0.0f, cardWidth, height, brushPaint);
                brushPaint.setShader(null);
                brushPaint.setColor(dark ? -2136972228 : 1728041622);
                // 120 grains spread over the whole card, with radii from 0.2% to 0.5% of the
                // height.
                for (int grain = 0; grain < 120; grain++) {
                    canvas.drawCircle(rng.nextFloat() * cardWidth, rng.nextFloat() * height,
                            ((rng.nextFloat() * 0.003f) + 0.002f) * height, brushPaint);
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The disc is built in layers: a halo 1.5 times the radius that fades to transparent, a
        // solid disc, a vertical accent tint, a highlight over the upper half that fades out at
        // the centre line, and a rim stroke.
        Paint sunPaint = new Paint(1);
        sunPaint.setShader(new RadialGradient(bgLeft, iconY, iconRadius * 1.5f,
                new int[]{0x73000000 | glowColor, glowColor | 0x26000000, glowColor},
                new float[]{0.0f, 0.66f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(bgLeft, iconY, iconRadius * 1.5f, sunPaint);
        sunPaint.setShader(null);
        sunPaint.setColor(dark ? 1728053247 : -1508374256);
        canvas.drawCircle(bgLeft, iconY, iconRadius, sunPaint);
        sunPaint.setShader(new LinearGradient(0.0f, iconY - iconRadius, 0.0f, iconY + iconRadius, 0x73000000 | glowColor,
                glowColor | 0x1f000000, Shader.TileMode.CLAMP));
        canvas.drawCircle(bgLeft, iconY, iconRadius, sunPaint);
        sunPaint.setShader(new LinearGradient(0.0f, iconY - iconRadius, 0.0f, iconY, 872415231, 0, Shader.TileMode.CLAMP));
        canvas.drawCircle(bgLeft, iconY, iconRadius, sunPaint);
        sunPaint.setShader(null);
        sunPaint.setStyle(Paint.Style.STROKE);
        // The rim is at least 2 pixels wide, and drawing it at the radius minus half the stroke
        // keeps it inside the disc edge.
        sunPaint.setStrokeWidth(Math.max(2.0f, iconRadius * 0.03f));
        sunPaint.setColor(0xe6000000 | glowColor);
        canvas.drawCircle(bgLeft, iconY, iconRadius - (sunPaint.getStrokeWidth() / 2), sunPaint);
        // The glyph size is half the disc radius, so the sun glyph's rays, which end at 1.7 times
        // its size, reach 0.85 of the disc radius.
        drawWeatherIcon(canvas, code, day, bgLeft, iconY, iconRadius * 0.5f);
        float margin = cardHeight * 0.1f;
        float textLeft = Localizer.isRtl() ? cardWidth - margin : margin;
        // The text column leaves out the icon area (twice 0.42 of the height) and both margins;
        // for a 1000×300 card it is 1000 − 252 − 60 = 688 pixels.
        float textMaxWidth = cardWidth - 0.84f * cardHeight - (2 * margin);
        Paint.Align infoAlign;
        if (Localizer.isRtl()) {
            infoAlign = Paint.Align.RIGHT;
        } else {
            infoAlign = Paint.Align.LEFT;
        }
        // Three lines are drawn: the temperature headline, then city and condition, then high and
        // low. Each shrinks to fit the column width and is skipped only when blank.
        drawFittedText(infoAlign, textMaxWidth, canvas, textLeft, weather.optString("t") + "°",
                cardHeight * 0.38f, 2, cardHeight * 0.26f, textColor);
        drawFittedText(infoAlign, textMaxWidth, canvas, textLeft, weather.optString("city") + "  ·  " + weather.optString("word"),
                cardHeight * 0.5f, 1, cardHeight * 0.075f, secondaryTextColor);
        drawFittedText(infoAlign, textMaxWidth, canvas, textLeft,
                "↑ " + weather.optString("hi") + "°   ↓ " + weather.optString("lo") + "°",
                cardHeight * 0.6f, 0, cardHeight * 0.06f, secondaryTextColor);
        // The hourly strip is drawn only for a non-empty array; an absent key or a non-array value
        // gives null.
        JSONArray hours = weather.optJSONArray("hours");
        if (hours != null && hours.length() > 0) {
            // A pill-shaped strip sits below the text, with a corner radius of half its height.
            // For 1000×300 it spans x 30–970 and y 207–276.
            RectF strip = new RectF(margin, 0.69f * cardHeight, cardWidth - margin, height - (margin * 0.8f));
            float stripHeight = strip.height() / 2.0f;
            Paint stripPaint = new Paint(1);
            stripPaint.setShader(new LinearGradient(0.0f, strip.top, 0.0f, strip.bottom,
                    dark ? -1073741825 : 620756991,
                    dark ? 1728053247 : 234881023,
                    Shader.TileMode.CLAMP));
            canvas.drawRoundRect(strip, stripHeight, stripHeight, stripPaint);
            stripPaint.setShader(null);
            stripPaint.setStyle(Paint.Style.STROKE);
            stripPaint.setStrokeWidth(Math.max(1.0f, cardHeight * 0.003f));
            stripPaint.setColor(dark ? -218103809 : 1207959551);
            canvas.drawRoundRect(strip, stripHeight, stripHeight, stripPaint);
            int itemCount = hours.length();
            // The columns share the strip width minus half the strip height and start a quarter of
            // the height in from the left, so each end keeps a quarter-height inset. With six
            // hours in the example, each column is (940 − 34.5) / 6 ≈ 150.9 wide and the first
            // centre is at about 30 + 17.25 + 75.4 ≈ 122.7.
            float innerDiff = (strip.width() - stripHeight) / itemCount;
            for (int col = 0; col < itemCount; col++) {
                JSONObject hour;
                try {
                    // In RTL the array is read backwards, so the first hour lands in the rightmost
                    // column. A non-object element makes getJSONObject throw, and that exception
                    // escapes unchecked through sneakyThrow.
                    hour = hours.getJSONObject(Localizer.isRtl() ? itemCount - 1 - col : col);
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
                float colCenterX = ((col + 0.5f) * innerDiff) + (stripHeight / 2.0f + strip.left);
                float cellMid = strip.centerY();
                float elementSpacing = strip.height() * 0.5f;
                String hourSub = hour.optString("h");
                // The hour label is centred a third of a column left of the column centre and
                // limited to 30% of the column width. Flags value 8 lacks bit 4, so the label
                // keeps the secondary colour.
                float x = colCenterX - (0.33f * innerDiff);
                float y = (strip.height() * 0.1f) + cellMid;
                float hoursSpacingRight = 0.3f * innerDiff;
                float timeHeight = strip.height() * 0.26f;
                if (!StringsKt.isBlank(hourSub) && !(hoursSpacingRight <= 0.0f)) {
                    Paint timePaint = createDefaultTextPaint(this, 0, timeHeight, secondaryTextColor, 8);
                    float tW = timePaint.measureText(hourSub);
                    if (tW > hoursSpacingRight) {
                        timePaint.setTextSize((hoursSpacingRight / tW) * timePaint.getTextSize());
                    }
                    canvas.drawText(hourSub, x, y, timePaint);
                }
                // A missing hourly code reads as 0 and a missing day flag reads as true, which
                // draws a sun.
                int hCode = hour.optInt("c");
                boolean hDay = hour.optBoolean("d", true);
                float iconSize = elementSpacing / 2.0f;
                // The icon box is a square of half the strip height, and clipping to it cuts off
                // any part of the glyph outside the box. The glyph size is the box's half-width
                // divided by 1.8.
                RectF iconRect = new RectF(colCenterX - iconSize, cellMid - iconSize, colCenterX + iconSize, cellMid + iconSize);
                float iconRad = Math.min(iconRect.width(), iconRect.height()) / 2.0f;
                canvas.save();
                canvas.clipRect(iconRect);
                drawWeatherIcon(canvas, hCode, hDay, iconRect.centerX(), iconRect.centerY(), iconRad / 1.8f);
                canvas.restore();
                String temp = hour.optString("t");
                // The temperature block (the digits plus room for the degree ring, 0.27 of the
                // text size) is centred 31% of a column to the right of the column centre. It is
                // shrunk when it is wider than 28% of the column.
                float spacing = (innerDiff * 0.31f) + colCenterX;
                float centerY = (strip.height() * 0.12f) + cellMid;
                float maxWidth = innerDiff * 0.28f;
                float cellHeight = strip.height() * 0.32f;
                if (!StringsKt.isBlank(temp)) {
                    Paint numberP = createTextPaint(1, cellHeight, textColor, Paint.Align.LEFT);
                    float fontWidth = numberP.measureText(temp) + (numberP.getTextSize() * 0.27f);
                    if (fontWidth > maxWidth && maxWidth > 0.0f) {
                        numberP.setTextSize((maxWidth / fontWidth) * numberP.getTextSize());
                    }
                    float numberTextWidth = numberP.measureText(temp);
                    float IconWidth = numberP.measureText(temp) + (numberP.getTextSize() * 0.27f);
                    float textHeight = numberP.getTextSize();
                    float startX = spacing - (IconWidth / 2);
                    canvas.drawText(temp, startX, centerY, numberP);
                    float r = textHeight * 0.085f;
                    Paint degreePaint = new Paint(1);
                    degreePaint.setColor(textColor);
                    degreePaint.setStyle(Paint.Style.STROKE);
                    degreePaint.setStrokeWidth(textHeight * 0.045f);
                    // The degree ring sits just after the digits, near their top, with a radius of
                    // 8.5% of the text size.
                    canvas.drawCircle(startX + numberTextWidth + (textHeight * 0.07f) + r,
                            centerY - (textHeight * 0.7f) + r, r, degreePaint);
                }
            }
        }
        isDark = false;
        // prepareToDraw hints to the platform that the bitmap will be drawn soon.
        bm.prepareToDraw();
        return bm;
    }

    /**
     * Creates an initially transparent ARGB bitmap and a canvas clipped to a rounded rectangle
     * over it. Everything drawn through that canvas stays inside the corners, and the corners
     * remain transparent.
     */
    public static Pair<Bitmap, Canvas> newRoundedCanvas(int width, int height, float cornerRadius) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        RectF rect = new RectF(0.0f, 0.0f, (float) width, (float) height);
        Path path = new Path();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        return new Pair<>(image, canvas);
    }

    /**
     * Draws count soft blobs, each made of three overlapping radial discs (left, raised centre,
     * right) spaced 0.7 of the radius apart. Centres fall within 20–85% of the width and 10–45% of
     * the height, with radii of 18–30% of the height. Alpha halves at 60% of the radius and
     * reaches zero at the edge. alpha must be in 0–255 because it is shifted into the top byte.
     * Each blob takes three random draws, and the shader is cleared afterwards.
     */
    public static final void drawGlowBlobs(boolean dark, float width, Random random, float height, Paint paint, Canvas canvas, int alpha, int count) {
        int rgb;
        if (dark) {
            rgb = 16777215;
        } else {
            rgb = 13819115;
        }
        for (int blob = 0; blob < count; blob++) {
            float centerX = ((random.nextFloat() * 0.65f) + 0.2f) * width;
            float centerY = ((random.nextFloat() * 0.35f) + 0.1f) * height;
            float radius = ((random.nextFloat() * 0.12f) + 0.18f) * height;
            for (int part = 0; part < 3; part++) {
                float partX = ((part - 1) * radius * 0.7f) + centerX;
                float partY = centerY + (part == 1 ? (-radius) * 0.25f : 0.0f);
                paint.setShader(new RadialGradient(partX, partY, radius,
                        new int[]{(alpha << 24) | rgb, ((alpha / 2) << 24) | rgb, rgb},
                        new float[]{0.0f, 0.6f, 1.0f}, Shader.TileMode.CLAMP));
                canvas.drawCircle(partX, partY, radius, paint);
            }
        }
        paint.setShader(null);
    }

    /**
     * Draws 70 strokes, each 7% of the height long, slanting left by 27% of its length and at
     * least 1.5 pixels wide. Colour, width and cap stay set on the caller's paint, and the
     * thunderstorm scene overwrites them before drawing the bolt. Each line takes two random
     * draws.
     */
    public static final void drawRainLines(Paint paint, float height, float width, Random random, Canvas canvas, int color) {
        paint.setColor(color);
        paint.setStrokeWidth(Math.max(1.5f, 0.006f * height));
        paint.setStrokeCap(Paint.Cap.ROUND);
        float length = height * 0.07f;
        for (int line = 0; line < 70; line++) {
            float startX = random.nextFloat() * width;
            float startY = random.nextFloat() * height;
            canvas.drawLine(startX, startY, startX - (0.27f * length), startY + length, paint);
        }
    }

    /**
     * Keeps hue and saturation and clamps brightness to 0.55–0.85, so a colour with brightness
     * 0.95 comes back at 0.85. Colours with saturation below 0.15 are replaced by one fixed
     * colour.
     */
    public static int clampColorValue(int origColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(origColor, hsv);
        if (hsv[1] < 0.15f) {
            return -10853256;
        }
        hsv[2] = UtilsKt.clampFloat(hsv[2], 0.55f, 0.85f);
        return Color.HSVToColor(hsv);
    }

    /**
     * Draws a condition glyph centred at cx, cy. Codes 1 or below give a sun or moon by isDay,
     * code 2 a smaller sun or moon behind a cloud, and 45 and 48 fog lines. Every other code draws
     * a cloud, adding a bolt for 95–99, snow dots for 71–77, 85 and 86, and rain streaks for the
     * remaining codes from 51. Codes such as 3 draw the cloud alone.
     */
    public static void drawWeatherIcon(Canvas canvas, int code, boolean isDay, float cx, float cy, float size) {
        Paint paint = new Paint(1);
        boolean isClear = code <= 1;
        boolean isPartlyCloudy = code == 2;
        if (isClear) {
            if (isDay) {
                drawSun(paint, canvas, cx, cy, size);
                return;
            } else {
                drawMoon(paint, canvas, cx, cy, size);
                return;
            }
        }
        if (isPartlyCloudy) {
            if (isDay) {
                drawSun(paint, canvas, cx + (0.45f * size), cy - (0.45f * size), 0.7f * size);
            } else {
                drawMoon(paint, canvas, cx + (0.45f * size), cy - (0.45f * size), 0.7f * size);
            }
            // The cloud is drawn after the sun or moon, so it covers the lower-left part of that
            // body.
            drawCloud(paint, canvas, cx - (0.1f * size), cy + (0.15f * size), 0.8f * size, -218103809);
            return;
        }
        if (code == 45 || code == 48) {
            int fogColor = isDark ? -863001668 : -855638017;
            paint.setColor(fogColor);
            paint.setStrokeWidth(0.16f * size);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Three rows sit 0.45 size apart. The top row spans −1.15 to +0.9 size and the bottom
            // row −0.85 to +1.1, which staggers them.
            for (int row = -1; row < 2; row++) {
                float rowY = row * size * 0.45f + cy;
                canvas.drawLine(cx - (1.0f - (row * 0.15f)) * size, rowY, (row * 0.1f + 1.0f) * size + cx, rowY, paint);
            }
            return;
        }
        float shift = 0.15f * size;
        float cloudY = cy - shift;
        float cloudSize = 0.85f * size;
        // Thunderstorm, snow and rain codes are all at least 51, so they share the precipitation
        // cloud colour.
        boolean isRain = code >= 51;
        drawCloud(paint, canvas, cx, cloudY, cloudSize, isRain ? -1107296257 : -218103809);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(0.12f * size);
        if (95 <= code && code < 100) {
            paint.setColor(isDark ? -874240 : -11443);
            paint.setStyle(Paint.Style.FILL);
            // The bolt is a filled six-point zigzag polygon reaching from just below the centre to
            // 1.4 size beneath it.
            Path path = new Path();
            path.moveTo((0.1f * size) + cx, (0.45f * size) + cy);
            float upperY = (0.95f * size) + cy;
            path.lineTo(cx - (0.25f * size), upperY);
            float innerX = (0.05f * size) + cx;
            path.lineTo(innerX, upperY);
            path.lineTo(cx - shift, (1.4f * size) + cy);
            float lowerY = (0.8f * size) + cy;
            path.lineTo((0.35f * size) + cx, lowerY);
            path.lineTo(innerX, lowerY);
            path.close();
            canvas.drawPath(path, paint);
            return;
        }
        if ((71 <= code && code < 78) || code == 85 || code == 86) {
            int snowColor = isDark ? -7363652 : -1;
            paint.setColor(snowColor);
            for (int flake = -1; flake < 2; flake++) {
                // flake & 1 is 1 for −1 and 1 and 0 for 0, so the two outer dots hang 0.2 size
                // lower than the middle one.
                canvas.drawCircle(flake * size * 0.45f + cx, ((flake & 1) * size * 0.2f) + (cy + cloudSize), 0.1f * size, paint);
            }
            return;
        }
        if (code >= 51) {
            paint.setColor(isDark ? -12808996 : -10830081);
            // Three streaks at the same x offsets as the snow dots, each slanting left by 0.15
            // size over 0.4 size of drop.
            for (int drop = -1; drop < 2; drop++) {
                float dropX = drop * size * 0.45f + cx;
                canvas.drawLine(dropX, (0.7f * size) + cy, dropX - shift, (1.1f * size) + cy, paint);
            }
        }
    }

    /**
     * Builds the cloud from three circles and a rounded base 2.3 size wide. In dark theme the
     * alpha of color is kept but its RGB is replaced by a fixed value, so the colour argument is
     * used in full only when isDark is false.
     */
    public static final void drawCloud(Paint paint, Canvas canvas, float cx, float cy, float size, int color) {
        int cloudColor;
        if (isDark) {
            cloudColor = (color & (-16777216)) | 0x8FA3BC;
        } else {
            cloudColor = color;
        }
        paint.setColor(cloudColor);
        canvas.drawCircle(cx - (0.55f * size), cy + (0.15f * size), 0.55f * size, paint);
        canvas.drawCircle(cx + (0.05f * size), cy - (0.2f * size), 0.75f * size, paint);
        canvas.drawCircle(cx + (0.7f * size), cy + (0.2f * size), 0.5f * size, paint);
        RectF rectF = new RectF(cx - (1.1f * size), cy + (0.05f * size), cx + (1.2f * size), cy + (0.7f * size));
        float corner = size * 0.35f;
        canvas.drawRoundRect(rectF, corner, corner, paint);
    }

    /**
     * Makes a crescent by subtracting a circle of 0.85 radius, shifted up and right, from the full
     * disc, which leaves the lower-left rim.
     */
    public static final void drawMoon(Paint paint, Canvas canvas, float cx, float cy, float radius) {
        Path path = new Path();
        Path.Direction direction = Path.Direction.CW;
        path.addCircle(cx, cy, radius, direction);
        Path cutout = new Path();
        float cutoutRadius = radius * 0.85f;
        cutout.addCircle(cx + (0.55f * radius), cy - (0.35f * radius), cutoutRadius, direction);
        path.op(cutout, Path.Op.DIFFERENCE);
        int moonColor = isDark ? -8753952 : -3555585;
        paint.setColor(moonColor);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws eight rays 45 degrees apart, running from 1.3 to 1.7 times the radius and stroked 16%
     * of the radius wide, then the disc. The colour, width and cap stay set on the caller's paint.
     */
    public static final void drawSun(Paint paint, Canvas canvas, float cx, float cy, float radius) {
        paint.setColor(-19416);
        paint.setStrokeWidth(0.16f * radius);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < 8; i++) {
            double angle = i * 3.141592653589793d / 4;
            double inner = 1.3f * radius;
            float startX = (float) (Math.cos(angle) * inner) + cx;
            float startY = cy + (float) (Math.sin(angle) * inner);
            double outer = 1.7f * radius;
            canvas.drawLine(startX, startY, (float) (Math.cos(angle) * outer) + cx, cy + (float) (Math.sin(angle) * outer), paint);
        }
        paint.setColor(-19416);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    /**
     * Requests a thumbnail at 56% of scaledSize, so 200 gives 112. For URLs containing /500/, it
     * first tries the path with /500-dark/ and falls back to the original URL when that lookup
     * returns null. Other URLs get a single lookup.
     */
    public static final Bitmap loadScaledBitmap(ImageCache imageCache, int scaledSize, String url) {
        Bitmap darkBitmap;
        if (StringsKt.contains(url, "/500/", false)) {
            darkBitmap = (Bitmap) imageCache.loadThumbnail(StringsKt.replace(url, "/500/", "/500-dark/", false), Integer.valueOf((int) (scaledSize * 0.56f)));
        } else {
            darkBitmap = null;
        }
        if (darkBitmap == null) {
            return (Bitmap) imageCache.loadThumbnail(url, Integer.valueOf((int) (scaledSize * 0.56f)));
        }
        return darkBitmap;
    }

    /**
     * Scales the bitmap so its longer side equals size, keeping the aspect ratio, and centres it:
     * 400×200 with size 100 draws 100×50. The bitmap is recycled after drawing, so callers must
     * not use it again. A null bitmap draws nothing.
     */
    public static final void drawBitmapCentered(Canvas canvas, Paint paint, Bitmap bitmap, float cx, float cy, float size) {
        if (bitmap == null) {
            return;
        }
        float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        canvas.drawBitmap(bitmap, null, new RectF(cx - (width / 2.0f), cy - (height / 2.0f), cx + (width / 2.0f), cy + (height / 2.0f)), paint);
        bitmap.recycle();
    }

    /**
     * Flag 1 in the Paint constructor is ANTI_ALIAS_FLAG; the typeface comes from the shared
     * typefaces array.
     */
    public static Paint createTextPaint(int typefaceIndex, float textSize, int color, Paint.Align align) {
        Paint paint = new Paint(1);
        paint.setTypeface(typefaces[typefaceIndex]);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(align);
        return paint;
    }

    public static Paint createDefaultTextPaint(WeatherRenderer instance, int typefaceIndex, float textSize, int color, int flags) {
        // Bit 4 in flags forces white; otherwise the given colour is used, and the alignment is
        // always centred.
        int paintColor = (flags & 4) != 0 ? Color.WHITE : color;
        Paint.Align paintAlign = Paint.Align.CENTER;
        instance.getClass();
        return createTextPaint(typefaceIndex, textSize, paintColor, paintAlign);
    }

    public static final void drawFittedText(Paint.Align align, float maxWidth, Canvas canvas, float centerX, String text, float textY, int paintCode, float startTextSize, int color) {
        if (StringsKt.isBlank(text)) {
            return;
        }
        // Shrinks the text size by maxWidth over the measured width, assuming width scales
        // linearly with size. For example, an 800-pixel line in a 688-pixel column is drawn at
        // 0.86 of startTextSize. centerX is the anchor point for the given alignment.
        Paint paint = createTextPaint(paintCode, startTextSize, color, align);
        float textWidth = paint.measureText(text);
        if (textWidth > maxWidth) {
            paint.setTextSize((maxWidth / textWidth) * paint.getTextSize());
        }
        canvas.drawText(text, centerX, textY, paint);
    }

    public static final double luminance(int color) {
        // Returns a weighted sum of 0.3 R, 0.59 G and 0.11 B divided by 255, from 0 for black to 1
        // for white; alpha is ignored. Pure green 0x00FF00 gives 0.59.
        return ((color & 255) * 0.11d + ((((color >> 8) & 255) * 0.59d) + (((color >> 16) & 255) * 0.3d))) / 255;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original exception propagates unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
