/*
 * Fetches one page of picture items and hands it to the picker in two steps. A fetch task calls
 * itemsAt on the item source, turning any failure into a null list. It then posts a result task to
 * the picker's main handler, carrying along the page, generation, focus slot and focus flag. The
 * result task does nothing unless its generation still equals loadGeneration and the dialog is
 * open. Otherwise it clears the loading flag, then updates the grid and the note text according to
 * whether the list is null, empty or filled.
 */
package app.wallpaper;

import android.widget.TextView;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

// Kind 0 fetches a page of pictures in the background; kind 1 shows the result on the main thread.
public final class PageLoadTask implements Runnable {
    public final int kind;
    // Page number for a fetch, load generation for a result.
    public final int first;
    public final WallpaperPicker picker;
    public final Object payload;
    // Load generation for a fetch, page number for a result.
    public final int second;
    public final int focusSlot;
    public final boolean takeFocus;

    public PageLoadTask(ItemSource itemSource, int page, WallpaperPicker wallpaperPicker, int generation, int focusSlot, boolean takeFocus) {
        this.kind = 0;
        this.payload = itemSource;
        this.first = page;
        this.picker = wallpaperPicker;
        this.second = generation;
        this.focusSlot = focusSlot;
        this.takeFocus = takeFocus;
    }

    public PageLoadTask(int generation, WallpaperPicker wallpaperPicker, List list, int page, int focusSlot, boolean takeFocus) {
        this.kind = 1;
        this.first = generation;
        this.picker = wallpaperPicker;
        this.payload = list;
        this.second = page;
        this.focusSlot = focusSlot;
        this.takeFocus = takeFocus;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                ItemSource itemSource = (ItemSource) this.payload;
                int page = this.first;
                List items;
                try {
                    items = itemSource.itemsAt(page);
                } catch (Throwable ignored) {
                    items = null;
                }
                WallpaperPicker wallpaperPicker = this.picker;
                // The result constructor takes the generation first and the page fourth, so
                // this.second moves to the first field and page becomes the second.
                wallpaperPicker.mainHandler.post(new PageLoadTask(this.second, wallpaperPicker, items, page, this.focusSlot, this.takeFocus));
                break;
            }
            default: {
                WallpaperPicker wallpaperPicker = this.picker;
                // A stale result, from a load replaced by a newer one or finished after the dialog
                // closed, changes nothing, not even the loading flag.
                if (this.first == wallpaperPicker.loadGeneration && wallpaperPicker.dialog != null) {
                    wallpaperPicker.loading = false;
                    List list = (List) this.payload;
                    // A null list means the fetch threw. The grid keeps its current pictures and
                    // only the note changes.
                    if (list == null) {
                        TextView noteView = wallpaperPicker.noteView;
                        if (noteView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("note");
                            throw null;
                        }
                        noteView.setText(Localizer.localize("Could not reach the pictures. Check the internet and try again.", "تعذّر الوصول إلى الصور. تحقّق من الإنترنت ثم حاول مرة أخرى."));
                    } else if (list.isEmpty() && this.second == 0) {
                        wallpaperPicker.setItems(CollectionsKt.emptyList(), 0, false);
                        TextView noteView = wallpaperPicker.noteView;
                        if (noteView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("note");
                            throw null;
                        }
                        noteView.setText(wallpaperPicker.selectedIndex == WallpaperPicker.categoryCount ? Localizer.localize("No pictures on this device. Put one on a USB stick or in Downloads.", "لا توجد صور في هذا الجهاز. ضع صورة في فلاشة أو في مجلد التنزيلات.") : Localizer.localize("No pictures right now.", "لا توجد صور الآن."));
                    } else if (list.isEmpty()) {
                        TextView noteView = wallpaperPicker.noteView;
                        if (noteView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("note");
                            throw null;
                        }
                        noteView.setText(Localizer.localize("That was the last page.", "هذه آخر صفحة."));
                    } else {
                        // pendingIndex changes only for a non-empty page. The note shows it
                        // counted from one, so page 0 appears as Page 1.
                        wallpaperPicker.pendingIndex = this.second;
                        wallpaperPicker.setItems(list, this.focusSlot, this.takeFocus);
                        TextView noteView = wallpaperPicker.noteView;
                        if (noteView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("note");
                            throw null;
                        }
                        String language = Localizer.language;
                        noteView.setText(Localizer.format("Page %s   ·   OK sets the wallpaper   ·   ◀ ▶ more pictures", "الصفحة %s   ·   اضغط OK لتعيين الخلفية   ·   ◀ ▶ صور أخرى", Integer.valueOf(wallpaperPicker.pendingIndex + 1)));
                    }
                }
                break;
            }
        }
    }
}
