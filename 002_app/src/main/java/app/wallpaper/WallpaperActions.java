/*
 * Runs one button action of the wallpaper picker as a Kotlin no-argument function that returns
 * Unit. Every action except showing local pictures does nothing once the picker's released flag is
 * set. The actions change wallRotate and related keys through the picker's LauncherPrefs and touch
 * wallpaper files in the app's files directory. They then either refresh the picker's rows and
 * note, or dismiss the dialog and show a toast.
 */
package app.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// Kind 0 shows local pictures, 1 turns on rotation, 2 toggles keeping the wallpaper, others restore the default one.
public final class WallpaperActions implements Function0 {
    public final int kind;
    public final WallpaperPicker picker;

    public WallpaperActions(WallpaperPicker wallpaperPicker, int i) {
        this.kind = i;
        this.picker = wallpaperPicker;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        WallpaperPicker wallpaperPicker = this.picker;
        switch (i) {
            case 0: {
                // Local pictures use the category index equal to categoryCount, just past the
                // categories that can be saved as wallCat below.
                int localCategory = WallpaperPicker.categoryCount;
                wallpaperPicker.selectCategory(localCategory);
                return Unit.INSTANCE;
            }
            case 1: {
                if (!wallpaperPicker.released) {
                    LauncherPrefs preferences = wallpaperPicker.prefs;
                    preferences.setWallRotate(true);
                    int category = wallpaperPicker.selectedIndex;
                    // Only a category below categoryCount is saved as wallCat. With local pictures
                    // selected, the saved category is left as it was.
                    if (category < WallpaperPicker.categoryCount) {
                        preferences.prefs.edit().putInt("wallCat", category).apply();
                    }
                    // refresher is invoked after rotation and the category are stored, so it sees
                    // the new settings. apply updates the in-memory preferences at once.
                    wallpaperPicker.refresher.invoke();
                    Dialog dialog = wallpaperPicker.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    WallpaperUtils.showToast(wallpaperPicker.activity, Localizer.localize("A new wallpaper is on its way. It changes every 20 minutes until you keep one.", "خلفية جديدة في الطريق. تتبدّل كل 20 دقيقة حتى تثبّت واحدة."), true);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                if (!wallpaperPicker.released) {
                    Context ctx = wallpaperPicker.activity;
                    Intrinsics.checkNotNullParameter(ctx, "ctx");
                    // A wallpaper counts as set only when wall.jpg is non-empty. File.length
                    // returns 0 for a missing file, so keeping is refused until a picture has been
                    // written.
                    boolean hasWallpaper = new File(ctx.getFilesDir(), "wall.jpg").length() > 0;
                    if (!hasWallpaper) {
                        TextView textView = wallpaperPicker.noteView;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("note");
                            throw null;
                        }
                        textView.setText(Localizer.localize("Pick a wallpaper first.", "اختر خلفية أولاً."));
                    } else {
                        LauncherPrefs preferences = wallpaperPicker.prefs;
                        // This flips the setting: kept means wallRotate is false, not kept means
                        // it is true.
                        preferences.setWallRotate(!preferences.isWallRotate());
                        // The current time in milliseconds is stored as wallAt only when rotation
                        // becomes on. Turning rotation off leaves wallAt unchanged.
                        if (preferences.isWallRotate()) {
                            long now = System.currentTimeMillis();
                            preferences.prefs.edit().putLong("wallAt", now).apply();
                        }
                        // The rows are refreshed after the toggle so they reflect the new state.
                        wallpaperPicker.refreshRowStates();
                        TextView textView = wallpaperPicker.noteView;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("note");
                            throw null;
                        }
                        String message;
                        if (preferences.isWallRotate()) {
                            message = Localizer.localize("Not kept: it changes by itself every 20 minutes.", "غير مثبّتة: تتبدّل وحدها كل 20 دقيقة.");
                        } else {
                            message = Localizer.localize("Kept: this wallpaper stays until you change it.", "مثبّتة: هذه الخلفية تبقى حتى تغيّرها.");
                        }
                        textView.setText(message);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                if (!wallpaperPicker.released) {
                    LauncherPrefs preferences = wallpaperPicker.prefs;
                    // Rotation is turned off before the files are deleted. A false result from
                    // delete for a missing file is ignored, so a repeated restore still completes.
                    preferences.setWallRotate(false);
                    Context context = wallpaperPicker.activity;
                    Intrinsics.checkNotNullParameter(context, "ctx");
                    new File(context.getFilesDir(), "wall.jpg").delete();
                    new File(context.getFilesDir(), "wall.tmp").delete();
                    // listFiles returns null when the directory cannot be listed. In that case no
                    // wall-next file is removed, but wall.jpg and wall.tmp are already gone.
                    File[] files = context.getFilesDir().listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String name = file.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            // Removes every file whose name starts with "wall-next", along
                            // with wall.jpg and wall.tmp.
                            if (StringsKt.startsWith(name, "wall-next", false)) {
                                file.delete();
                            }
                        }
                    }
                    // onError is invoked after the files are removed and before the dialog is
                    // dismissed.
                    wallpaperPicker.onError.invoke();
                    Dialog dialog = wallpaperPicker.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    WallpaperUtils.showToast(context, Localizer.localize("Back to the AK TV wallpaper ✓", "عادت خلفية AK TV الأصلية ✓"), false);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
