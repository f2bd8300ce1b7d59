/*
 * Delivers the result of a wallpaper job back to its owner, chosen by type: 0 for the main
 * activity's background rotation, anything else for the wallpaper picker. The success flag decides
 * between the success and failure paths in both.
 */
package app.wallpaper;

import android.app.Dialog;
import android.widget.TextView;

import com.zalletia.launcher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WallpaperRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final boolean success;

    public WallpaperRunnable(Object obj, boolean z, int i) {
        this.type = i;
        this.target = obj;
        this.success = z;
    }

    @Override
    public final void run() {
        int i = this.type;
        boolean z = this.success;
        Object obj = this.target;
        switch (i) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj;
                // Clears the loading flag whether or not the job succeeded.
                mainActivity.loading = false;
                if (z) {
                    LauncherPrefs launcherPrefs = mainActivity.prefs;
                    if (launcherPrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    } else if (launcherPrefs.isWallRotate() && !mainActivity.isDestroyed()) {
                        LauncherPrefs launcherPrefs2 = mainActivity.prefs;
                        if (launcherPrefs2 != null) {
                            long currentTimeMillis = System.currentTimeMillis();
                            launcherPrefs2.prefs.edit().putLong("wallAt", currentTimeMillis).apply();
                            mainActivity.resetBackground(true);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                    }
                }
                // The next task is posted after 4000 ms even after a failure.
                mainActivity.handler.postDelayed(new MainActivityTask(mainActivity, 10), 4000L);
                return;
            default:
                WallpaperPicker wallpaperPicker = (WallpaperPicker) obj;
                // Clears the busy flag set by the tile click so another picture can be chosen.
                wallpaperPicker.released = false;
                if (z) {
                    // On success automatic rotation is switched off and the onError callback is
                    // invoked before the dialog is touched.
                    wallpaperPicker.prefs.setWallRotate(false);
                    wallpaperPicker.onError.invoke();
                }
                Dialog dialog = wallpaperPicker.dialog;
                if (dialog != null) {
                    // Success closes the dialog and shows a toast; failure keeps it open with a
                    // retry note. Without a dialog nothing is shown.
                    if (z) {
                        dialog.dismiss();
                        WallpaperUtils.showToast(wallpaperPicker.activity, Localizer.localize("Wallpaper set ✓", "تم تعيين الخلفية ✓"), false);
                        return;
                    }
                    TextView textView = wallpaperPicker.noteView;
                    if (textView != null) {
                        textView.setText(Localizer.localize("Could not set this picture. Try another one.", "تعذّر تعيين هذه الصورة. جرّب صورة أخرى."));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("note");
                        throw null;
                    }
                }
                return;
        }
    }
}
