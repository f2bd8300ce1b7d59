/*
 * Resets the picker when its dialog closes. Raising loadGeneration makes page and thumbnail
 * results still on their way compare unequal and be dropped. shutdownNow drops waiting tasks and
 * interrupts running ones. The dialog reference, the loading and released flags, the thumbnails
 * and the item list are then cleared.
 */
package app.wallpaper;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;

import kotlin.collections.CollectionsKt;

public final class PagerDismissListener implements DialogInterface.OnDismissListener {
    public final WallpaperPicker picker;

    public PagerDismissListener(WallpaperPicker wallpaperPicker) {
        this.picker = wallpaperPicker;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        WallpaperPicker wallpaperPicker = this.picker;
        wallpaperPicker.loadGeneration++;
        wallpaperPicker.dialog = null;
        wallpaperPicker.loading = false;
        wallpaperPicker.released = false;
        ExecutorService executorService = wallpaperPicker.executor;
        if (executorService != null) {
            executorService.shutdownNow();
        }
        // A shut-down executor rejects new tasks, so the field is cleared instead of being kept.
        wallpaperPicker.executor = null;
        FrameLayout[] slots = wallpaperPicker.slots;
        int length = slots.length;
        // Only slots that exist are cleared. The item list is reset to an empty list.
        for (int i = 0; i < length; i++) {
            if (slots[i] != null) {
                wallpaperPicker.thumbAt(i).setImageDrawable(null);
            }
        }
        wallpaperPicker.items = CollectionsKt.emptyList();
    }
}
