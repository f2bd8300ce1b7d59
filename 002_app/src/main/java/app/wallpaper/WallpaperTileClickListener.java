/*
 * Starts setting a wallpaper when a picker tile is clicked, handing the chosen item and a target
 * size to a BitmapLoadTask on the picker's executor.
 */
package app.wallpaper;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Executor;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class WallpaperTileClickListener implements View.OnClickListener {
    public final WallpaperPicker picker;
    public final int position;

    public WallpaperTileClickListener(WallpaperPicker picker, int position) {
        this.picker = picker;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Executor executor;
        WallpaperPicker wallpaperPicker = this.picker;
        int i = this.position;
        TaskPair taskPair2 = (TaskPair) CollectionsKt.getOrNull(wallpaperPicker.items, i);
        // Ignored when the position has no item, there is no executor, or a previous click is
        // still running; released stays true until the result runnable clears it.
        if (taskPair2 != null && (executor = wallpaperPicker.executor) != null && !wallpaperPicker.released) {
            wallpaperPicker.released = true;
            TextView textView = wallpaperPicker.noteView;
            if (textView != null) {
                textView.setText(Localizer.localize("Setting the wallpaper\u2026", "جارٍ تعيين الخلفية…"));
                UiTheme uiTheme = wallpaperPicker.ui;
                int max = wallpaperPicker.enabled ? 1280 : 1920;
                int i2 = uiTheme.longSide;
                // Width is the screen's long side capped at 1280 or 1920; height keeps the
                // screen's ratio and is at least 1. Example: 3840 x 2160 with enabled false gives
                // 1920 and 1920 * 2160 / 3840 = 1080.
                int coerceAtMost = Math.min(i2, max);
                executor.execute(new BitmapLoadTask(
                        taskPair2,
                        coerceAtMost,
                        wallpaperPicker,
                        Math.max(1, (coerceAtMost * uiTheme.shortSide) / i2)
                ));
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("note");
            throw null;
        }
    }
}
