/*
 * Function0 with three jobs chosen by kind, each returning Unit. Kind 0 renames the first existing
 * wallpaper file for arg to wall.jpg in the files directory and posts the outcome as
 * WallpaperRunnable kind 0. Kind 1 shows the favorite picker for arg. The default selects category
 * arg in a WallpaperPicker.
 */
package app.wallpaper;

import com.zalletia.launcher.MainActivity;

import java.io.File;
import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class WallpaperTask2 implements Function0 {
    public final int kind;
    public final Object target;
    public final int arg;

    public WallpaperTask2(Object target, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        int arg = this.arg;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                WeakReference weakReference = MainActivity.currentActivity;
                MainActivity mainActivity = (MainActivity) target;
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                // If no file matches, renamed stays false, and that false result is still posted.
                File file = (File) CollectionsKt.firstOrNull(WallpaperUtils.existingWallpaperFiles(mainActivity, arg));
                boolean renamed = false;
                if (file != null) {
                    File file2 = new File(mainActivity.getFilesDir(), "wall.jpg");
                    // File.renameTo can fail when the target exists, so on failure the old
                    // wall.jpg is deleted and the rename is tried once more. renamed is true only
                    // if an attempt succeeded.
                    if (!file.renameTo(file2)) {
                        if (file2.delete() && file.renameTo(file2)) {
                            renamed = true;
                        }
                    } else {
                        renamed = true;
                    }
                }
                // The outcome is posted to the handler whether or not the rename succeeded.
                mainActivity.handler.post(new WallpaperRunnable(mainActivity, renamed, 0));
                return Unit.INSTANCE;
            case 1:
                WeakReference weakReference2 = MainActivity.currentActivity;
                ((MainActivity) target).showFavoritePicker(arg);
                return Unit.INSTANCE;
            default:
                ((WallpaperPicker) target).selectCategory(arg);
                return Unit.INSTANCE;
        }
    }
}
