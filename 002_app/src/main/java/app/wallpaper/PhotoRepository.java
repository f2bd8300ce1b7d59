/*
 * Collects the device's pictures through a lazy MediaSource of kind 0. The first itemsAt call runs
 * the whole MediaStore query and folder walk, and later calls reuse that list. scanFolder is the
 * recursive part of the walk and shares its seen-path set and output list.
 */
package app.wallpaper;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// Device pictures, collected once on first use and served in pages of 12.
public final class PhotoRepository
        implements ItemSource {
    public static final Set imageExtensions =
            UtilsKt.setOfArgs(new String[]{"jpg", "jpeg", "png", "webp"});

    public final Context context;
    public final Lazy cache;

    public PhotoRepository(Context context) {
        super();
        this.context = context;
        // The lazy value runs the scan once, and the first caller to ask for a page waits for all
        // of it.
        this.cache = LazyKt.lazy(new MediaSource(0, this));
    }

    // Walks up to three folder levels, skipping hidden folders and "Android", and adds image
    // files larger than 20000 bytes until 600 entries are collected.
    public static void scanFolder(File dir, int depth, HashSet seen, ArrayList out) {
        // Roots are passed depth 0, so a root and three nested levels are listed and a folder at
        // depth 4 is not.
        if (depth > 3) return;
        if (out.size() >= 600) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (out.size() >= 600) return;
            if (child.isDirectory()) {
                String cn = child.getName();
                Intrinsics.checkNotNullExpressionValue(cn, "getName(...)");
                if (StringsKt.startsWith(cn, ".", false)) continue;
                if (Intrinsics.areEqual(child.getName(), "Android")) continue;
                scanFolder(child, depth + 1, seen, out);
            } else if (child.length() > 20000) {
                String n = child.getName();
                Intrinsics.checkNotNullExpressionValue(n, "getName(...)");
                // The extension is compared in lower case, so "IMG.JPG" matches; a name without a
                // dot has no extension and is skipped.
                String fn = StringsKt.substringAfterLast(n, '.', "").toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(fn, "toLowerCase(...)");
                if (!imageExtensions.contains(fn)) continue;
                // Paths already taken from MediaStore or from another root are not added twice.
                if (!seen.add(child.getPath())) continue;
                MediaSource l = new MediaSource(1, child);
                out.add(new TaskPair(new FileBitmapSource(l, child), new FileBitmapSource(l, child)));
            }
        }
    }

    @Override
    public final List itemsAt(int index) {
        // Page n holds entries 12n to 12n+11: page 2 drops 24 and takes up to 12, and a page past
        // the end is empty.
        return CollectionsKt.take(CollectionsKt.drop((List) cache.getValue(), index * 12), 12);
    }
}
