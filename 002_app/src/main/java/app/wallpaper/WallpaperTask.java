package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.zalletia.launcher.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Two uses.
 *
 * 1. (activity, index, bitmap): invoke() decodes wall.jpg and posts a WallpaperCrossfade
 *    with the decoded bitmap to the activity's handler.
 *
 * 2. (activity, list, index): invoke(position) puts the app at that list position into the
 *    favorite slot, saves the slots, rebuilds the favorites and focuses the slot.
 */
public final class WallpaperTask implements Function0, Function1 {
    public final MainActivity activity;
    public final int fieldIndex;
    public final Object payload;

    public WallpaperTask(MainActivity activity, int fieldIndex, Bitmap payload) {
        this.activity = activity;
        this.fieldIndex = fieldIndex;
        this.payload = payload;
    }

    /** Favorite-swap constructor (payload is a List, not a Bitmap). */
    public WallpaperTask(MainActivity activity, List payload, int index) {
        this.activity = activity;
        this.payload = payload;
        this.fieldIndex = index;
    }

    @Override
    public Object invoke() {
        MainActivity host = activity;
        MainActivity fav = host;
        // ARGB_8888 is used unless lite mode is on.
        boolean gradient = !fav.liteMode;
        Bitmap decoded = null;
        try {
            String path = new File(fav.getFilesDir(), "wall.jpg").getPath();
            // Full-size decode: RGB_565 in lite mode, ARGB_8888 otherwise.
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // No downsampling is done. RGB_565 uses 2 bytes per pixel instead of 4.
            bitmapOptions.inSampleSize = 1;
            bitmapOptions.inPreferredConfig = gradient ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            decoded = BitmapFactory.decodeFile(path, bitmapOptions);
        } catch (Throwable ignored) {}
        if (decoded != null) {
            decoded.prepareToDraw();
            // Needs the bitmap constructor, since payload is cast to Bitmap. The crossfade runs on
            // the handler's thread.
            fav.handler.post(new WallpaperCrossfade(fieldIndex, host, (Bitmap) payload, decoded));
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object obj) {
        // Needs the list constructor, since payload is read as a List of AppTile.
        int favIndex = ((Integer) obj).intValue();
        MainActivity host = activity;
        ArrayList slots = new ArrayList(host.favoriteSlots);
        int oldIndex;
        int slotIndex = fieldIndex;
        String swapId = ((AppInfo) ((List) payload).get(favIndex)).app.pkg;
        // If the app already sits in another slot, that slot takes this slot's previous entry
        if ((oldIndex = slots.indexOf(swapId)) >= 0 && oldIndex != slotIndex) {
            slots.set(oldIndex, slots.get(slotIndex));
        }
        slots.set(slotIndex, swapId);
        int si = 0;
        for (Object id : slots) {
            int pos = si + 1;
            if (si < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // Null slots are skipped, so their fav<i> key keeps whatever value it had before.
            if (id != null) {
                host.prefs.prefs.edit().putString("fav" + si, (String) id).apply();
            }
            si = pos;
        }
        host.rebuildFavorites();
        ViewGroup favCol = host.favColumn;
        // Null when the rebuilt column has no child at this index, and then no focus is requested.
        View target = favCol.getChildAt(slotIndex);
        if (target != null) target.requestFocus();
        return Unit.INSTANCE;
    }
}
