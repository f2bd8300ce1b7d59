/*
 * Holds one tile's app, icon and label. FocusHighlightListener passes index to
 * MainActivity.scheduleFocusTask and label to showLabel. Only thumbnail is mutable, so it can be
 * filled in after construction.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

/** Per-tile display data shared between the adapter and the card's focus/launch logic. */
public final class AppInfo {
    public final AppEntry app;
    public final Drawable icon;
    public final int index;
    public final String label;
    public final long sortKey;
    public Bitmap thumbnail;

    public AppInfo(AppEntry app, Drawable icon, int index, String name, long sortKey) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.app = app;
        this.icon = icon;
        this.index = index;
        this.label = name;
        this.sortKey = sortKey;
    }
}
