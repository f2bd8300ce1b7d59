/*
 * Fetches one image page by id from the image-info query API and returns it as a Bitmap decoded to
 * the requested width, or null on any failure.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.util.Log;

import kotlin.jvm.functions.Function1;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WikiWallpaperLoader implements Function1 {
    public final WallpaperFeed feed;
    public final long pageId;

    public WikiWallpaperLoader(WallpaperFeed wallpaperFeed, long pageId) {
        this.feed = wallpaperFeed;
        this.pageId = pageId;
    }

    @Override
    public final Object invoke(Object obj) {
        Bitmap bitmap;
        long id = this.pageId;
        int intValue = (Integer) obj;
        try {
            JSONObject jSONObject = new JSONObject(WallpaperUtils.fetchString("https://commons.wikimedia.org/w/api.php?action=query&format=json&pageids=" + id + "&prop=imageinfo&iiprop=url&iiurlwidth=" + intValue, "ZalleTia/1.0-global-screen (https://launcher.example/home; TV launcher wallpaper picker)"));
            JSONObject jSONObject2 = jSONObject.getJSONObject("query");
            JSONObject jSONObject3 = jSONObject2.getJSONObject("pages");
            Iterator<String> keys = jSONObject3.keys();
            // Only the first page key is read; an empty pages object throws and ends in null.
            JSONObject jSONObject4 = jSONObject3.getJSONObject(keys.next());
            JSONArray jSONArray = jSONObject4.getJSONArray("imageinfo");
            JSONObject jSONObject5 = jSONArray.getJSONObject(0);
            // optString returns an empty string when thumburl is absent, in which case the
            // full-size url is downloaded instead.
            String optString = jSONObject5.optString("thumburl");
            if (optString.length() == 0) {
                optString = jSONObject5.getString("url");
            }
            byte[] fetchBytes = WallpaperUtils.fetchBytes(optString, "ZalleTia/1.0-global-screen (https://launcher.example/home; TV launcher wallpaper picker)");
            // A null download yields null without decoding; otherwise the bytes are wrapped in a
            // supplier that makes a fresh stream per call.
            bitmap = fetchBytes != null ? WallpaperUtils.decodeSampledBitmap(new BytesStreamSupplier(fetchBytes, 1), intValue, false, null) : null;
        } catch (Throwable th) {
            // Network, parse and decode errors are all logged and turned into a null result.
            Log.w("ZalleTia", "wallpaper: " + th);
            bitmap = null;
        }
        return bitmap;
    }
}
