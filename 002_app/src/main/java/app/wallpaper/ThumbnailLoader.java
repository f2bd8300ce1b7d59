/*
 * Stores a feed's items as a JSON index, keeps an image cache whose file names come from the hex
 * of each URL's String.hashCode, and renders one bitmap per item. saveItems pulls items from the
 * feed, writes the index and prunes cache files that no current image or logo URL maps to.
 * loadItems reads the index back. loadBitmap serves bytes from the cache or downloads and stores
 * them, then decodes them downsampled. drawItem builds a match card, a weather image through
 * WeatherRenderer, or a photo backdrop with scrims, and stores the result on the item so later
 * calls skip the work.
 */
package app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/**
 * Keeps a feed's items in a JSON file, caches their images in a folder and
 * renders one bitmap per item with {@link #drawItem}; shared drawing helpers
 * come from {@link WeatherRenderer}.
 */
public final class ThumbnailLoader {

    public final HeroFeed feed;
    public final File cacheDir;
    public final File indexFile;
    public final long ttl;

    public ThumbnailLoader(Context ctx, HeroFeed feed, String name, long ttlMs) {
        this.feed = feed;
        this.ttl = ttlMs;
        // One folder per name, so loaders with different names neither share nor prune each
        // other's images; mkdirs is a no-op when the folder exists.
        this.cacheDir = new File(ctx.getCacheDir(), "hero-" + name);
        cacheDir.mkdirs();
        // The index lives under the files dir rather than the cache dir, so the item list survives
        // when the system clears cached images.
        this.indexFile = new File(ctx.getFilesDir(), "hero-" + name + ".json");
    }

    /**
     * The data goes to a sibling ".tmp" file that is then renamed onto f, so f is never left half
     * written; if the write or the rename fails, the temp file is removed, f keeps its old content
     * and the caller is not told.
     */
    public static void writeFileAtomic(File f, byte[] data) {
        File tmp = new File(f.getPath() + ".tmp");
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
            fos.write(data);
        } catch (Exception e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(f)) tmp.delete();
    }

    /**
     * An empty feed returns at once, leaving the previous index and cache files untouched; any
     * exception from the feed or JSON is rethrown unchecked through sneakyThrow.
     */
    public List<ContentItem> saveItems() {
        try {
            List<ContentItem> items = feed.load();
            if (items.isEmpty()) return (List) EmptyList.INSTANCE;

            JSONArray arr = new JSONArray();
            for (ContentItem it : items) {
                // loadItems passes each of these objects to UtilsKt.readEntry, so the short keys
                // written here are what that reader receives.
                arr.put(new JSONObject()
                    .put("id", it.id).put("t", it.title).put("m", it.subtitle)
                    .put("i", it.imageUrl).put("l", it.logoUrl)
                    .put("c", it.index).put("k", it.link)
                    .put("y", it.kind));
            }
            JSONObject obj = new JSONObject().put("items", arr);
            UtilsKt.writeText(indexFile, obj.toString());

            // URLs still in use: each item's imageUrl plus every '|'-separated part of its
            // logoUrl; parts that are not URLs, such as a colour number, just give names no file
            // has.
            java.util.List<String> aliveUrls = new java.util.ArrayList<>();
            for (ContentItem it : items) {
                CollectionsKt.addAll(aliveUrls, CollectionsKt.plus(UtilsKt.singletonListOf(it.imageUrl),
                    StringsKt.split(it.logoUrl, new char[]{'|'}, false, 0)));
            }
            java.util.List<String> cacheUrls = new java.util.ArrayList<>();
            for (String u : aliveUrls) {
                // Each URL is also kept in its "/500-dark/" form so that variant's cached file
                // survives; a URL without "/500/" adds itself twice, which the set absorbs.
                CollectionsKt.addAll(cacheUrls, CollectionsKt.listOf(
                    u, u.replace("/500/", "/500-dark/")));
            }
            java.util.Set<String> keep = new java.util.HashSet<>();
            // Same naming as loadBitmap: getName just returns the hex string, e.g. a hashCode of
            // -1 gives "ffffffff".
            for (String u : cacheUrls) keep.add(new File(cacheDir, Integer.toHexString(u.hashCode())).getName());
            File[] files = cacheDir.listFiles();
            // listFiles is null if the folder is missing or unreadable, and then nothing is
            // pruned; leftover ".tmp" files are never in keep and get deleted.
            if (files != null) for (File f : files) if (!keep.contains(f.getName())) f.delete();
            return items;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Any failure (missing file, bad JSON, one bad entry) yields an empty list; items read before
     * the failure are discarded, never returned partially.
     */
    public List<ContentItem> loadItems() {
        try {
            String raw = UtilsKt.readText(indexFile);
            JSONArray arr = new JSONObject(raw).getJSONArray("items");
            IntRange range = kotlin.ranges.RangesKt.until(0, arr.length());
            List<ContentItem> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            IntProgressionIterator iterator = (IntProgressionIterator) range.iterator();
            while (iterator.hasNext()) {
                JSONObject o = arr.getJSONObject(iterator.nextInt());
                items.add(UtilsKt.readEntry(o));
            }
            return items;
        } catch (Exception e) {
            return (List) EmptyList.INSTANCE;
        }
    }

    /**
     * Each kind branch returns early once it.bitmap is set, so repeated calls are cheap and a
     * caller must clear it.bitmap to force a redraw; only the plain-photo branch also loads a
     * logo.
     */
    public void drawItem(ContentItem it, int w, int h, float cornerRadius) {
        if (Intrinsics.areEqual(it.kind, "match")) {
            if (it.bitmap != null) return;
            WeatherRenderer renderer = WeatherRenderer.instance;
            MediaSource media = new MediaSource(2, this);
            Pair<?, ?> target = WeatherRenderer.newRoundedCanvas(w, h, cornerRadius);
            Bitmap out = (Bitmap) target.getFirst();
            Canvas canvas = (Canvas) target.getSecond();
            JSONObject m;
            // For match items the subtitle carries a JSON object; if it does not parse, the empty
            // object makes every optString below return "" and optInt return 0.
            try { m = new JSONObject(it.subtitle); } catch (Exception e) { m = new JSONObject(); }
            // split always returns at least one element, so parts.get(0), the away image, is safe;
            // part 1 is the away colour and part 2 the crest URL.
            List<String> parts = StringsKt.split(it.logoUrl, new char[]{'|'}, false, 0);
            String homeC = (String) CollectionsKt.getOrNull(parts, 1);
            int homeColor = it.index;
            // The second part, when it is a whole number, is the away side's colour.
            int awayColor = homeColor;
            if (homeC != null) {
                try {
                    awayColor = Integer.parseInt(homeC);
                } catch (NumberFormatException e) {
                    // not a number: keep the home colour
                }
            }
            // Both images are country flags: they are drawn as framed cards instead of plain heads.
            boolean flags = StringsKt.contains(it.imageUrl, "/countries/", false) && StringsKt.contains(parts.get(0), "/countries/", false);
            // Horizontal centre of each side as a fraction of width: with w = 1000 the home side
            // sits at x = 200 and away at 800, swapped under right-to-left layout.
            float wd = Localizer.isRtl() ? 0.80f : 0.20f;
            float wa = 1f - wd;
            canvas.drawColor(0xFF0B0F1A);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (Pair<Float,Integer> blob : CollectionsKt.listOf(new Pair<>(wd, homeColor), new Pair<>(wa, awayColor))) {
                float fx = ((Number)blob.getFirst()).floatValue(); int c = ((Number)blob.getSecond()).intValue();
                // Each glow takes the side colour at alpha 0x88, centred at mid-height and fading
                // to transparent at radius 0.95h; both cover the full rect so they blend in the
                // middle.
                p.setShader(new RadialGradient(w * fx, h * 0.5f, h * 0.95f,
                    (WeatherRenderer.clampColorValue(c) & 0x00FFFFFF) | 0x88000000, 0, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, w, h, p);
            }
            // Darkens the bottom 40% so the labels and the big figure drawn later stay readable.
            p.setShader(new LinearGradient(0, h * 0.6f, 0, h, 0x00000000, 0x88000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, h * 0.6f, w, h, p);
            Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            if (flags) {
                for (Triple<Float,String,Integer> flag : CollectionsKt.listOf(new Triple<>(wd, it.imageUrl, homeColor), new Triple<>(wa, parts.get(0), awayColor))) {
                    float fx = ((Number) flag.getFirst()).floatValue();
                    String url = flag.getSecond();
                    int c = ((Number) flag.getThird()).intValue();
                    // A flag that fails to load is skipped, leaving that side with only its glow.
                    Bitmap fb = (Bitmap) media.loadThumbnail(url, (int) (0.56f * h));
                    if (fb == null) continue;
                    float cx = fx * w;
                    // The card is h*0.44 wide, h*0.3 high and centred at h*0.44.
                    float cardW = h * 0.44f;
                    // Opaque bounds of the flag, sampling every second row and column.
                    int minX = fb.getWidth(), minY = fb.getHeight(), maxX = 0, maxY = 0;
                    int[] row = new int[fb.getWidth()];
                    for (int y = 0; y < fb.getHeight(); y += 2) {
                        fb.getPixels(row, 0, fb.getWidth(), 0, y, fb.getWidth(), 1);
                        for (int x = 0; x < row.length; x += 2) {
                            if (row[x] >>> 24 > 128) {
                                if (x < minX) minX = x;
                                if (x > maxX) maxX = x;
                                if (y < minY) minY = y;
                                if (y > maxY) maxY = y;
                            }
                        }
                    }
                    if (maxX > minX && maxY > minY) {
                        float cardH = h * 0.3f;
                        // With h = 400 the card is 176 wide and 120 high, spanning y 116 to 236
                        // around cx.
                        RectF card = new RectF(cx - cardW / 2, cardW - cardH / 2, cx + cardW / 2, cardW + cardH / 2);
                        float corner = cardH * 0.2f;
                        int tint = WeatherRenderer.clampColorValue(c) & 0x00FFFFFF;
                        Paint fp = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                        fp.setColor(0x73000000 | tint);
                        // The tinted blurred shadow is drawn before clipping so it can spread
                        // outside the card's edge.
                        fp.setMaskFilter(new BlurMaskFilter(0.04f * h, BlurMaskFilter.Blur.NORMAL));
                        canvas.drawRoundRect(card, corner, corner, fp);
                        fp.setMaskFilter(null);
                        // The save/restore pair limits the rounded clip to the flag and its sheen;
                        // the outline is drawn after restore so its stroke is not cut in half.
                        canvas.save();
                        Path cardClip = new Path();
                        cardClip.addRoundRect(card, corner, corner, Path.Direction.CW);
                        canvas.clipPath(cardClip);
                        Rect srcRect = new Rect(minX, minY, maxX + 1, maxY + 1);
                        // Trims the flag's edge pixels by at least 3 px or 2% of the width, only
                        // when both sides exceed eight insets: a 300-px-wide flag gets inset 6 if
                        // it is over 48 px high.
                        int inset = Math.max(3, srcRect.width() / 50);
                        if (srcRect.width() > inset * 8 && srcRect.height() > inset * 8) {
                            srcRect.inset(inset, inset);
                        }
                        // Crop the source to the card's aspect ratio.
                        float sw = srcRect.width();
                        float sh = srcRect.height();
                        // Example: a 300x150 source against a 176x120 card (ratio about 1.47) is
                        // wider, so cut = (300 - 150*1.47)/2 = 40 from each side, leaving 220x150.
                        if (sw / sh > cardW / cardH) {
                            int cut = (int) ((sw - sh * cardW / cardH) / 2);
                            srcRect.left += cut;
                            srcRect.right -= cut;
                        } else {
                            int cut = (int) ((sh - sw * cardH / cardW) / 2);
                            srcRect.top += cut;
                            srcRect.bottom -= cut;
                        }
                        fp.setColor(0xFFFFFFFF);
                        canvas.drawBitmap(fb, srcRect, card, fp);
                        // A faint white highlight at the top fading to a tinted shade at the
                        // bottom, followed by a diagonal glint, gives the card a glossy look.
                        fp.setShader(new LinearGradient(0, card.top, 0, card.bottom,
                            new int[]{ 0x14FFFFFF, 0x03FFFFFF, 0, tint | 0x2E000000 },
                            new float[]{ 0f, 0.35f, 0.78f, 1f }, Shader.TileMode.CLAMP));
                        canvas.drawRect(card, fp);
                        fp.setShader(new LinearGradient(card.left, card.top, card.right, card.bottom,
                            new int[]{ 0x14FFFFFF, 0, 0, 0x08FFFFFF },
                            new float[]{ 0f, 0.35f, 0.45f, 1f }, Shader.TileMode.CLAMP));
                        canvas.drawRect(card, fp);
                        fp.setShader(null);
                        canvas.restore();
                        fp.setStyle(Paint.Style.STROKE);
                        fp.setStrokeWidth(Math.max(1f, 0.004f * h));
                        fp.setColor(0x73FFFFFF);
                        canvas.drawRoundRect(card, corner, corner, fp);
                    }
                    fb.recycle();
                }
            }
            // Flag mode draws no heads; otherwise both images are loaded through
            // WeatherRenderer.loadScaledBitmap for height h.
            List<Triple<Float,Bitmap,Integer>> heads = flags
                ? (List) EmptyList.INSTANCE
                : CollectionsKt.listOf(
                    new Triple<Float,Bitmap,Integer>(wd, WeatherRenderer.loadScaledBitmap(media, h, it.imageUrl), homeColor),
                    new Triple<Float,Bitmap,Integer>(wa, WeatherRenderer.loadScaledBitmap(media, h, parts.get(0)), awayColor));
            // Dark heads get a glow in their team colour behind them.
            for (Triple<Float,Bitmap,Integer> hb : heads) {
                float fx=hb.getFirst(); Bitmap b=hb.getSecond(); int c=hb.getThird(); if (b==null) continue;
                // Shrinking to 12x12 averages the image; luma 0.299R + 0.587G + 0.114B is averaged
                // over pixels with alpha of at least 128, and an average below 0.38 earns a glow
                // of radius 0.34h.
                Bitmap avg=Bitmap.createScaledBitmap(b,12,12,true); int cnt=0; float lum=0;
                for (int y=0;y<12;y++) for (int x=0;x<12;x++) { int pc=avg.getPixel(x,y); if (Color.alpha(pc)>=128) { lum+=(Color.red(pc)*0.299f+Color.green(pc)*0.587f+Color.blue(pc)*0.114f)/255f; cnt++; } }
                // createScaledBitmap can hand back the source itself when sizes already match,
                // hence the identity check before recycling.
                if (avg!=b) avg.recycle(); if (cnt>0&&lum/cnt<0.38f) { float cx=w*fx, cy=h*0.44f, r=h*0.34f; p.setShader(new RadialGradient(cx,cy,r,(WeatherRenderer.clampColorValue(c)&0x00FFFFFF)|0x99000000,0,Shader.TileMode.CLAMP)); canvas.drawCircle(cx,cy,r,p); }
            }
            p.setShader(null);
            // Heads are drawn only after every glow, so a glow never covers the other side's head;
            // each is centred at 0.44h with size 0.52h.
            for (Triple<Float,Bitmap,Integer> hb : heads) WeatherRenderer.drawBitmapCentered(canvas,bp,hb.getSecond(),w*hb.getFirst(),h*0.44f,h*0.52f);
            // Crest at the top centre; on flag cards it is first turned into a trimmed white mark.
            String crest=(String)CollectionsKt.getOrNull(parts,2);
            // A crest is drawn only when the third part starts with "http"; it is loaded at 0.20h.
            if (crest!=null && crest.startsWith("http")) { Bitmap cb=(Bitmap)media.loadThumbnail(crest,(int)(h*0.20f)); if(cb!=null){
                    // Rewriting pixels needs a mutable ARGB_8888 bitmap; if the copy fails the
                    // crest is drawn unmodified.
                    if(flags){ boolean editable=true; if(!cb.isMutable()||cb.getConfig()!=Bitmap.Config.ARGB_8888){ Bitmap mut=cb.copy(Bitmap.Config.ARGB_8888,true); if(mut!=null){cb.recycle();cb=mut;} else editable=false; }
                    if(editable){ int n=cb.getWidth()*cb.getHeight(); int[] px=new int[n]; cb.getPixels(px,0,cb.getWidth(),0,0,cb.getWidth(),cb.getHeight()); int l=cb.getWidth(),t=cb.getHeight(),r=-1,btm=-1,count=0,cap=px.length;
                        for (int y=0;y<cb.getHeight();y++) for (int x=0;x<cb.getWidth();x++) if (px[y*cb.getWidth()+x]>>>24>128) { count++; if(x<l)l=x; if(x>r)r=x; if(y<t)t=y; if(y>btm)btm=y; }
                        // Dense means opaque pixels fill over 70% of their bounding box, i.e. a
                        // solid badge; the max(1, ...) guards keep the area positive when nothing
                        // is opaque and r stays -1.
                        boolean dense=count>Math.max(1,r-l+1)*Math.max(1,btm-t+1)*0.70; double[] lum=new double[count]; int li=0;
                        if (dense) for (int pc:px) if(pc>>>24>128) lum[li++]=WeatherRenderer.luminance(pc);
                        if(count>1) Arrays.sort(lum);
                        // Median luminance of the opaque pixels, the reference the recolouring
                        // measures against.
                        double med=dense&&count>0?lum[count/2]:0;
                        // Every pixel turns white. For dense crests alpha becomes 3*(|lum - med| -
                        // 0.10)*alpha, clamped to 255, so tones near the median vanish and only
                        // contrasting detail remains: a difference of 0.30 at alpha 255 gives 153.
                        // Otherwise alpha drops to 90%.
                        for (int i=0;i<cap;i++){ int pc=px[i]; int al=pc>>>24; int na= dense ? UtilsKt.clampInt((int)(3.0*(Math.abs(WeatherRenderer.luminance(pc)-med)-0.10)*al),255) : (int)(0.90*al); px[i]=(na<<24)|0x00FFFFFF; }
                        cb.setPixels(px,0,cb.getWidth(),0,0,cb.getWidth(),cb.getHeight());
                        // The box is re-measured at alpha above 48 because the faded background no
                        // longer counts, then the crest is cropped to it.
                        if(dense){ int xl=cb.getWidth(),xt=cb.getHeight(),xr=-1,xb=-1; for (int y=0;y<cb.getHeight();y++) for (int x=0;x<cb.getWidth();x++) if (px[y*cb.getWidth()+x]>>>24>48) { if(x<xl)xl=x; if(x>xr)xr=x; if(y<xt)xt=y; if(y>xb)xb=y; } if (xr>xl&&xb>xt) { Bitmap trimmed=Bitmap.createBitmap(cb,xl,xt,xr-xl+1,xb-xt+1); if (trimmed!=cb) cb.recycle(); cb=trimmed; } } } } }
                    // Centred at half width, 0.17h from the top, at size 0.17h.
                    float tgt=h*0.17f; WeatherRenderer.drawBitmapCentered(canvas,bp,cb,w*0.5f,tgt,tgt); bp.setColorFilter(null); }
            // Competition name.
            canvas.drawText(m.optString("comp"), w * 0.5f, h * 0.36f,
                WeatherRenderer.createDefaultTextPaint(renderer, 1, h * 0.068f, 0xB3FFFFFF, 8));
            // Team labels under each side.
            float fh = h * 0.11f;
            // Labels sit under each side at the same x fractions as the glows, at 0.88h.
            canvas.drawText(m.optString("ha"), w * wd, h * 0.88f,
                WeatherRenderer.createDefaultTextPaint(renderer, 2, fh, 0, 12));
            canvas.drawText(m.optString("aa"), w * wa, h * 0.88f,
                WeatherRenderer.createDefaultTextPaint(renderer, 2, fh, 0, 12));
            // Main status figure; larger once the state is not 0.
            int phase = m.optInt("state");
            // At h = 400 the figure is 60 px high at y 304 for state 0 and 88 px at y 308
            // otherwise.
            Paint bigTp = WeatherRenderer.createDefaultTextPaint(renderer, 2, h * (phase == 0 ? 0.15f : 0.22f), 0, 12);
            canvas.drawText(m.optString("big"), w * 0.5f, h * (phase == 0 ? 0.76f : 0.77f), bigTp);
            // Status chip, filled according to the state.
            String status = m.optString("tag");
            if (status.length() > 0) {
                Paint cp = WeatherRenderer.createDefaultTextPaint(renderer, 1, h * 0.06f, 0, 12);
                float chipW = cp.measureText(status) + h * 0.09f, chipH = h * 0.10f, cx = w * 0.5f, chipT = h * 0.48f;
                Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
                // State 1 gives a solid red chip, state 2 a brighter translucent white, any other
                // state a fainter white.
                bg.setColor(phase == 1 ? 0xFFD7263D : phase == 2 ? 0x33FFFFFF : 0x26FFFFFF);
                canvas.drawRoundRect(new RectF(cx - chipW / 2, chipT, cx + chipW / 2, chipT + chipH), h * 0.05f, h * 0.05f, bg);
                canvas.drawText(status, cx, chipT + h * 0.072f, cp);
            }
            // prepareToDraw lets the bitmap be uploaded for drawing ahead of time; storing it
            // makes later calls return early.
            out.prepareToDraw(); it.bitmap = out;
            return;
        }
        if (Intrinsics.areEqual(it.kind, "weather")) {
            if (it.bitmap == null) it.bitmap = WeatherRenderer.instance.renderWeather(it, w, h, cornerRadius);
            return;
        }
        if (it.bitmap == null) {
            // If the image cannot be loaded the item keeps no bitmap and the logo step is skipped,
            // so the next call tries again.
            Bitmap src = loadBitmap(it.imageUrl, w, Bitmap.Config.ARGB_8888);
            if (src == null) return;
            int seedColor = it.index;
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Path clip = new Path();
            clip.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clip);
            // A zero index means no colour was supplied, so the image's average colour from a
            // one-pixel scale is used instead.
            if (seedColor == 0) {
                Bitmap px = Bitmap.createScaledBitmap(src, 1, 1, true);
                seedColor = px.getPixel(0, 0);
                // A one-pixel source comes back as itself, and is still drawn below.
                if (px != src) px.recycle();
            }
            // Keep the seed colour's hue, but pin a low brightness and cap the saturation.
            int bg;
            if (seedColor != 0) {
                float[] hsv = new float[3];
                Color.colorToHSV(seedColor, hsv);
                // Brightness is forced into 0.10 to 0.22 and saturation capped at 0.75, so even a
                // vivid seed gives a dark backdrop; only a fully transparent seed falls back to
                // the fixed near-black.
                hsv[2] = UtilsKt.clampFloat(hsv[2], 0.10f, 0.22f);
                hsv[1] = hsv[1] > 0.75f ? 0.75f : hsv[1];
                bg = Color.HSVToColor(hsv);
            } else {
                bg = 0xFF101014;
            }
            canvas.drawColor(bg);
            // Cover scaling: the larger ratio makes the image fill both sides. With w = 1920, h =
            // 1080 and a 1000x1000 source, s = 1.92, the window is 1000x562.5 and ry = (1000 -
            // 562.5)*0.30 = 131.25.
            float s = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
            float sw = w / s, sh = h / s;
            // Crop toward the right and the upper part of the image.
            float rx = (src.getWidth() - sw) * 0.75f;
            float ry = (src.getHeight() - sh) * 0.30f;
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(src, new Rect((int) rx, (int) ry, (int) (rx + sw), (int) (ry + sh)), new Rect(0, 0, w, h), p);
            // Scrim colour: the backdrop blended 45% toward near-black.
            float sat = 0.45f;
            // Each channel is 45% of the near-black plus 55% of the backdrop, truncated to an int.
            int R = (int)(Color.red(0xFF050507)   * sat + Color.red(bg)   * (1 - sat));
            int G = (int)(Color.green(0xFF050507) * sat + Color.green(bg) * (1 - sat));
            int B = (int)(Color.blue(0xFF050507)  * sat + Color.blue(bg)  * (1 - sat));
            int tint = Color.rgb(R, G, B) & 0x00FFFFFF;
            // The left scrim runs from alpha 0xF2 to fully transparent over 72% of the width; the
            // rect extends one pixel past the gradient, where CLAMP keeps the transparent end
            // colour.
            p.setShader(new LinearGradient(0, 0, w * 0.72f, 0,
                new int[]{ 0xF2000000 | tint, 0xDC000000 | tint, 0x80000000 | tint, 0x20000000 | tint, tint },
                new float[]{ 0f, 0.32f, 0.58f, 0.82f, 1f }, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w * 0.72f + 1, h, p);
            // The bottom half darkens toward the lower edge and the top 22% gets a light shade.
            p.setShader(new LinearGradient(0, h * 0.5f, 0, h, 0x00000000, 0xB0000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, h * 0.5f, w, h, p);
            p.setShader(new LinearGradient(0, 0, 0, h * 0.22f, 0x40000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h * 0.22f, p);
            // The source is recycled only after all drawing; the earlier identity check keeps a
            // one-pixel source alive until here.
            src.recycle();
            out.prepareToDraw();
            it.bitmap = out;
        }
        // The logo is loaded once, at 34% of the width, even when the backdrop already existed; a
        // failed load stores null, so it is attempted again on the next call.
        if (it.logoBitmap == null && it.logoUrl.length() > 0) {
            Bitmap logo = loadBitmap(it.logoUrl, (int)(w * 0.34f), Bitmap.Config.ARGB_8888);
            if (logo != null) logo.prepareToDraw();
            it.logoBitmap = logo;
        }
    }

    /**
     * Returns null when the URL cannot be fetched or decoded; the cache file is named by the hex
     * of url.hashCode, matching the pruning in saveItems.
     */
    public Bitmap loadBitmap(String url, int targetWidth, Bitmap.Config config) {
        String userAgent = "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0 Safari/537.36";
        File cached = new File(cacheDir, Integer.toHexString(url.hashCode()));
        try {
            byte[] data = null;
            if (cached.exists()) {
                // An unreadable cache file leaves data null, which falls through to a fresh
                // download.
                try { data = UtilsKt.readBytes(cached); } catch (Exception ignored) {}
            }
            if (data == null) {
                // A failed fetch caches nothing and returns null.
                data = WallpaperUtils.fetchBytes(url, userAgent);
                if (data != null) writeFileAtomic(cached, data);
                else return null;
            }
            boolean needAlpha = config != Bitmap.Config.RGB_565;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // A bounds-only decode reads the image size without allocating pixels; if it fails,
            // outWidth is negative and the sample stays 1.
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= targetWidth) sample *= 2;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inPreferredConfig = needAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // Bytes that do not decode are dropped from the cache so the next call downloads them
            // again.
            if (bmp == null) cached.delete();
            return bmp;
        } catch (Throwable t) {
            // Any Throwable, including running out of memory while decoding, removes the cache
            // file and yields null.
            cached.delete();
            return null;
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // After erasure the cast is unchecked, so the original Throwable propagates unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
