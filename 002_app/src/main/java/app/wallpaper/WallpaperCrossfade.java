package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Window;

import com.zalletia.launcher.MainActivity;

/**
 * Applies a new wallpaper if this is still the current wallpaper request: a 1000 ms crossfade of
 * the window background from the old bitmap, or a direct set when there is no old bitmap or lite
 * mode is on.
 */
public final class WallpaperCrossfade implements Runnable {

    public final int seq;
    public final MainActivity activity;
    public WallpaperCrossfade(int seq, MainActivity activity, Bitmap oldBitmap, Bitmap newBitmap) {
        this.seq = seq;
        this.activity = activity;
        this.oldBitmap = oldBitmap;
        this.newBitmap = newBitmap;
    }

    public final Bitmap oldBitmap;
    public final Bitmap newBitmap;

    @Override
    public final void run() {

        MainActivity mainActivity = activity;
        // A newer wallpaper request bumps wallpaperSeq, and then this stale result is dropped. It
        // is also dropped if wallpapers were turned off or the activity is gone.
        if (seq == mainActivity.wallpaperSeq && mainActivity.hasWallpaper && !mainActivity.isDestroyed()) {
            Bitmap bitmap = oldBitmap;
            // With no old bitmap there is nothing to fade from, and lite mode skips the animation.
            if (bitmap == null || mainActivity.liteMode) {
                mainActivity.setWindowBackground(newBitmap);
            } else {
                // The new bitmap becomes current immediately, before the fade finishes.
                mainActivity.wallpaperBitmap = newBitmap;
                Window window = mainActivity.getWindow();
                TransitionDrawable transitionDrawable = new TransitionDrawable(new BitmapDrawable[]{
                        new BitmapDrawable(mainActivity.getResources(), bitmap),
                        new BitmapDrawable(mainActivity.getResources(), newBitmap)});
                transitionDrawable.setCrossFadeEnabled(true);
                transitionDrawable.startTransition(1000);
                window.setBackgroundDrawable(transitionDrawable);

                // The 1200 ms delay runs this task after the 1000 ms fade has finished.
                mainActivity.handler.postDelayed(new ViewActionTask(mainActivity, newBitmap, 3), 1200L);
            }
        }
    }
}
