/*
 * Function0 job that fetches a random wallpaper bitmap, writes it for the activity, frees it, and
 * then reports whether the write succeeded on the activity's handler.
 */
package app.wallpaper;

import android.graphics.Bitmap;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Fetches a random wallpaper at width index and writes it at index x targetSize (width x height),
 * then reports back through the activity handler.
 */
public final class WallpaperLoader implements Function0 {
    public final String[] paths;
    public final int index;
    public final MainActivity activity;
    public final int targetSize;
    public final boolean notify;

    public WallpaperLoader(String[] paths, int index, MainActivity activity, int targetSize, boolean notify) {
        this.paths = paths;
        this.index = index;
        this.activity = activity;
        this.targetSize = targetSize;
        this.notify = notify;
    }

    @Override
    public final Object invoke() {
        String[] paths = this.paths;
        int index = this.index;
        MainActivity activity = this.activity;
        int targetSize = this.targetSize;
        boolean notify = this.notify;
        WeakReference weakReference = MainActivity.currentActivity;
        // The BooleanRef lets the posted lambda read the result. It stays false if the fetch
        // returns null, the write fails or an exception escapes.
        Ref.BooleanRef written = new Ref.BooleanRef();
        try {
            String[] categories = WallpaperFeed.featuredCategories;
            Bitmap bitmap = WallpaperUtils.fetchRandomWallpaper(paths, index);
            written.element = bitmap != null && WallpaperUtils.writeWallpaper(activity, bitmap, index, targetSize, null);
            if (bitmap != null) {
                // The bitmap is recycled right after the write, so nothing may use it once
                // writeWallpaper returns.
                bitmap.recycle();
            }
        } finally {
            // Because this runs in finally, the callback is posted even when fetching throws, and
            // the exception then still propagates to the caller.
            activity.handler.post(() -> MainActivity.onPicturesFetched(activity, written, notify));
        }
        return Unit.INSTANCE;
    }
}
