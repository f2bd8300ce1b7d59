package app.wallpaper;

import android.graphics.Bitmap;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Loads a wallpaper for a category index in the background and applies it; the result is always
 * posted back to the activity's handler, even if loading throws.
 */
public final class WallpaperLoadTask implements Function0 {

    public final int index;
    public final int mode;
    public final MainActivity activity;
    public final int size;
    public WallpaperLoadTask(int index, int size, MainActivity activity, int mode) {
        this.index = index;
        this.size = size;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        int index = this.index;
        int size = this.size;
        MainActivity activity = this.activity;
        int mode = this.mode;
        WeakReference reference = MainActivity.currentActivity;
        Ref.BooleanRef result = new Ref.BooleanRef();
        // If fetching or applying throws, result.element stays unset. The finally block still posts
        // the result, so the UI side always learns the load ended.
        try {
            String[] featured = WallpaperFeed.featuredCategories;
            Bitmap rndWallpaperBitmap = WallpaperUtils.fetchRandomWallpaper(WallpaperUtils.categoriesFor(index), size);
            if (rndWallpaperBitmap != null) {
                result.element = WallpaperUtils.updateWallpaper(activity, rndWallpaperBitmap, size, mode, index);
                // The fetched bitmap is recycled as soon as updateWallpaper returns, so
                // updateWallpaper must not keep a reference to it.
                rndWallpaperBitmap.recycle();
            }
        } finally {

            activity.handler.post(new ViewActionTask(activity, result, 1));

        }
        return Unit.INSTANCE;
    }
}
