/*
 * Wraps the private "zalletia" SharedPreferences file (mode 0) with typed getters and setters for
 * the hidden set, the app order, the wallpaper category and the rotate flag. Each getter reads the
 * file again on every call. Each setter goes through edit().apply(), so the write is committed in
 * the background.
 */
package app.wallpaper;

import android.content.SharedPreferences;

import com.zalletia.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Typed access to the "zalletia" preferences file.
 */
public final class LauncherPrefs {
    public final SharedPreferences prefs;

    public LauncherPrefs(MainActivity mainActivity) {
        this.prefs = mainActivity.getSharedPreferences("zalletia", 0);
    }

    public final Set getHiddenApps() {
        // Falls back to an empty set when no hidden set is stored.
        Set<String> stringSet = this.prefs.getStringSet("hidden", SetsKt.emptySet());
        Intrinsics.checkNotNull(stringSet);
        // Returns a separate Kotlin set, so callers never change the set that SharedPreferences
        // handed out.
        return CollectionsKt.toSet(stringSet);
    }

    public final ArrayList getAppOrder() {
        String string = this.prefs.getString("order", "");
        Intrinsics.checkNotNull(string);
        // Splits the comma-joined string and drops empty parts. A missing key ("") gives an empty
        // list, and "a,,b" gives [a, b].
        Iterable parts = StringsKt.split(string, new char[]{','}, false, 0);
        ArrayList arrayList = new ArrayList();
        for (Object part : parts) {
            if (((String) part).length() > 0) {
                arrayList.add(part);
            }
        }
        return arrayList;
    }

    public final int getWallCategory() {
        SharedPreferences sharedPreferences = this.prefs;
        int fallback = 0;
        // When wallRain is set, the default becomes WallpaperFeed.lastIndex instead of 0. A stored
        // wallCat value still overrides either default.
        if (sharedPreferences.getBoolean("wallRain", false)) {
            String[] categories = WallpaperFeed.featuredCategories;
            fallback = WallpaperFeed.lastIndex;
        }
        return sharedPreferences.getInt("wallCat", fallback);
    }

    public final boolean isWallRotate() {
        return this.prefs.getBoolean("wallRotate", false);
    }

    public final void setAppOrder(ArrayList arrayList) {
        // This is the inverse of getAppOrder: entries are joined with commas and no limit (-1).
        // Entries must not contain commas, or they are read back split into pieces.
        this.prefs.edit().putString("order", CollectionsKt.joinToString(arrayList, ",", "", "", -1, "...", null)).apply();
    }

    public final void setWallRotate(boolean enabled) {
        this.prefs.edit().putBoolean("wallRotate", enabled).apply();
    }
}
