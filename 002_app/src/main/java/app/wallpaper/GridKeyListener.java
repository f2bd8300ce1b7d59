/*
 * Handles key presses on one thumbnail slot, which is identified by its row-major index into the
 * picker's slots array. When the listener returns false, the default focus movement runs. At the
 * grid's edges it either loads the previous or next page through startLoad with a focus slot, or
 * sends focus to the selected category row, and then returns true to consume the key.
 */
package app.wallpaper;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

// Moves D-pad focus out of the 4-column, 3-row thumbnail grid: up to the category row, sideways or down to another page.
public final class GridKeyListener implements View.OnKeyListener {
    public final WallpaperPicker picker;
    public final int index;

    public GridKeyListener(WallpaperPicker wallpaperPicker, int i) {
        this.picker = wallpaperPicker;
        this.index = i;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        int next;
        // Only key-down events are handled (ACTION_DOWN is 0). Returning false for other actions
        // leaves them to default handling.
        if (keyEvent.getAction() != 0) {
            return false;
        }
        WallpaperPicker wallpaperPicker = this.picker;
        int index = this.index;
        // Example: index 6 gives row 1 and column 2.
        int row = index / 4;
        int column = index % 4;
        FrameLayout[] slots = wallpaperPicker.slots;
        if (i != 19) {
            if (i != 20) {
                if (i != 21) {
                    if (i != 22) {
                        return false;
                    }
                    // Right (22): if a visible slot exists to the right, default focus moves
                    // there. Otherwise, as from column 3 or next to a hidden slot, the next page
                    // loads with focus on the first slot of the same row.
                    if (column != 3 && (next = index + 1) >= 0 && next < slots.length) {
                        View slot = slots[next];
                        Intrinsics.checkNotNull(slot);
                        if (slot.getVisibility() == 0) {
                            return false;
                        }
                    }
                    wallpaperPicker.startLoad(wallpaperPicker.pendingIndex + 1, row * 4, true);
                } else {
                    // Left (21) from column 0 loads the previous page with focus on column 3 of
                    // the same row. On page 0 nothing loads, but the key is still consumed.
                    if (column != 0) {
                        return false;
                    }
                    int page = wallpaperPicker.pendingIndex;
                    if (page > 0) {
                        wallpaperPicker.startLoad(page - 1, (row * 4) + 3, true);
                    }
                }
            } else {
                // Down (20): from row 2, or when the slot below is hidden, the next page loads
                // with focus on the same column in its top row.
                if (row != 2 && (next = index + 4) >= 0 && next < slots.length) {
                    View slot = slots[next];
                    Intrinsics.checkNotNull(slot);
                    if (slot.getVisibility() == 0) {
                        return false;
                    }
                }
                wallpaperPicker.startLoad(wallpaperPicker.pendingIndex + 1, column, true);
            }
        } else {
            // Up (19) from row 0 moves focus to the row of the selected category.
            if (row != 0) {
                return false;
            }
            ((LinearLayout) wallpaperPicker.rows.get(wallpaperPicker.selectedIndex)).requestFocus();
        }
        return true;
    }
}
