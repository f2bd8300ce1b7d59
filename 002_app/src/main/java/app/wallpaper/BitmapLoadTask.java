/*
 * Runs the steps of loading wallpaper pictures, with the step chosen by kind. A thumbnail task
 * calls the pair's background function and posts a kind 2 task through the picker's main handler;
 * that task puts the bitmap into the slot's image view. A write task builds the full picture with
 * the pair's onDone function, writes it with WallpaperUtils.writeWallpaper and posts a
 * WallpaperRunnable with the outcome. Thumbnail tasks compare their token with the picker's
 * loadGeneration both before decoding and before display, so results from an older load are
 * dropped.
 */
package app.wallpaper;

import android.graphics.Bitmap;

// Kind 0 loads a thumbnail, kind 2 shows it on the main thread, kind 1 writes a full picture as wallpaper.
public final class BitmapLoadTask implements Runnable {
    public final int kind;
    // Load generation for thumbnails, picture position for a wallpaper write.
    public final int token;
    public final WallpaperPicker picker;
    public final int slot;
    public final Object payload;

    public BitmapLoadTask(int generation, WallpaperPicker wallpaperPicker, TaskPair taskPair, int slot) {
        this.kind = 0;
        this.token = generation;
        this.picker = wallpaperPicker;
        this.payload = taskPair;
        this.slot = slot;
    }

    public BitmapLoadTask(TaskPair taskPair, int position, WallpaperPicker wallpaperPicker, int slot) {
        this.kind = 1;
        this.payload = taskPair;
        this.token = position;
        this.picker = wallpaperPicker;
        this.slot = slot;
    }

    public BitmapLoadTask(int generation, WallpaperPicker wallpaperPicker, int slot, Bitmap bitmap) {
        this.kind = 2;
        this.token = generation;
        this.picker = wallpaperPicker;
        this.slot = slot;
        this.payload = bitmap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                TaskPair taskPair = (TaskPair) this.payload;
                WallpaperPicker wallpaperPicker = this.picker;
                int current = wallpaperPicker.loadGeneration;
                int generation = this.token;
                // A newer load has started since this task was made (for example token 3 while
                // loadGeneration is now 4), so no thumbnail is produced at all.
                if (generation != current) {
                    return;
                }
                Bitmap thumb = null;
                // Any failure while producing the thumbnail leaves it null, and then nothing is
                // posted, so the slot keeps what it showed.
                try {
                    thumb = (Bitmap) taskPair.background.invoke();
                } catch (Throwable ignored) {
                }
                if (thumb != null) {
                    thumb.prepareToDraw();
                    wallpaperPicker.mainHandler.post(new BitmapLoadTask(generation, wallpaperPicker, this.slot, thumb));
                }
                break;
            }
            case 1: {
                TaskPair taskPair = (TaskPair) this.payload;
                int position = this.token;
                Bitmap bitmap;
                try {
                    bitmap = (Bitmap) taskPair.onDone.invoke(Integer.valueOf(position));
                } catch (Throwable ignored) {
                    bitmap = null;
                }
                WallpaperPicker wallpaperPicker = this.picker;
                boolean written;
                if (bitmap != null) {
                    written = WallpaperUtils.writeWallpaper(wallpaperPicker.activity, bitmap, position, this.slot, null);
                } else {
                    written = false;
                }
                // The bitmap is recycled right after writeWallpaper returns, so the writer must
                // not hold on to it.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // The outcome is posted even when no bitmap could be made, in which case written
                // is false.
                wallpaperPicker.mainHandler.post(new WallpaperRunnable(wallpaperPicker, written, 1));
                break;
            }
            default: {
                WallpaperPicker wallpaperPicker = this.picker;
                // A result that arrives after the dialog was dismissed is discarded, because
                // dismissal raises loadGeneration and clears dialog.
                if (this.token == wallpaperPicker.loadGeneration && wallpaperPicker.dialog != null) {
                    wallpaperPicker.thumbAt(this.slot).setImageBitmap((Bitmap) this.payload);
                }
                break;
            }
        }
    }
}
