/*
 * Runnable that does one of several MainActivity jobs, chosen by kind, and reads and writes the
 * activity's fields directly. Kind 0 draws a glow level over the wallpaper. In lite mode it draws
 * onto the single bitmap; otherwise it draws onto the hidden one of two bitmaps and swaps the two
 * views. Kind 2 drains the refreshRequested flag by reloading apps and posting the results. Kind 4
 * advances the hero and may schedule a ring pulse. The remaining kinds forward to single activity
 * calls.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.zalletia.launcher.MainActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // The kind is fixed at construction, so each instance always performs the same job each
        // time it runs.
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                int level = mainActivity.pendingFocus;
                // Skips if a wallpaper image is set, or if this level is already drawn and the
                // window is already dimmed. Storing the level in spareCounter makes repeated posts
                // of the same level no-ops.
                if (mainActivity.hasWallpaper || (level == mainActivity.spareCounter && mainActivity.dimmed)) {
                    return;
                }
                mainActivity.spareCounter = level;
                Lazy cache = mainActivity.defaultWallpaper;
                // Lite mode keeps one wallpaper view. It is redrawn in place and made fully opaque
                // with no animation.
                if (mainActivity.liteMode) {
                    UiTheme uiTheme = mainActivity.ui;
                    if (uiTheme == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    Bitmap bitmap = mainActivity.wallpaperBitmaps[0];
                    Intrinsics.checkNotNull(bitmap);
                    UiTheme.drawGlowOver(bitmap, level, (Bitmap) cache.getValue());
                    View view = mainActivity.wallpaperViews[0];
                    Intrinsics.checkNotNull(view);
                    view.setAlpha(1.0f);
                    view.invalidate();
                } else {
                    // Double buffering: with spareIndex 0, next is 1. The glow goes onto bitmap 1
                    // while view 0 stays visible, then spareIndex becomes 1 for the next call.
                    int next = 1 - mainActivity.spareIndex;
                    UiTheme uiTheme2 = mainActivity.ui;
                    if (uiTheme2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    Bitmap bitmap2 = mainActivity.wallpaperBitmaps[next];
                    Intrinsics.checkNotNull(bitmap2);
                    UiTheme.drawGlowOver(bitmap2, level, (Bitmap) cache.getValue());
                    View view2 = mainActivity.wallpaperViews[next];
                    Intrinsics.checkNotNull(view2);
                    view2.invalidate();
                    // Once dimmed, the swap cross-fades over 300 ms. The very first swap, before
                    // dimmed is set, switches the alphas instantly.
                    if (mainActivity.dimmed) {
                        View view3 = mainActivity.wallpaperViews[next];
                        Intrinsics.checkNotNull(view3);
                        view3.animate().alpha(1.0f).setDuration(300L).start();
                        View view4 = mainActivity.wallpaperViews[mainActivity.spareIndex];
                        Intrinsics.checkNotNull(view4);
                        view4.animate().alpha(0.0f).setDuration(300L).start();
                    } else {
                        View view5 = mainActivity.wallpaperViews[next];
                        Intrinsics.checkNotNull(view5);
                        view5.setAlpha(1.0f);
                        View view6 = mainActivity.wallpaperViews[mainActivity.spareIndex];
                        Intrinsics.checkNotNull(view6);
                        view6.setAlpha(0.0f);
                    }
                    mainActivity.spareIndex = next;
                }
                // The first glow draw sets dimmed and replaces the window background with a solid
                // ColorDrawable. Later draws leave the background alone.
                if (!mainActivity.dimmed) {
                    mainActivity.dimmed = true;
                    mainActivity.getWindow().setBackgroundDrawable(new ColorDrawable(-16053747));
                    return;
                }
                return;
            case 1:
                WeakReference weakReference = MainActivity.currentActivity;
                this.activity.runScheduledRefresh();
                return;
            case 2:
                WeakReference weakReference2 = MainActivity.currentActivity;
                MainActivity mainActivity2 = this.activity;
                // Priority 10 is Android's background thread priority, so the app scan does not
                // compete with the UI.
                Process.setThreadPriority(10);
                try {
                    // The flag is cleared before loading, so a request made during
                    // loadLaunchableApps triggers one more pass. Each result is posted to the
                    // handler as ScreenRefreshTask kind 0.
                    while (mainActivity2.refreshRequested) {
                        mainActivity2.refreshRequested = false;
                        ArrayList apps = mainActivity2.loadLaunchableApps();
                        mainActivity2.handler.post(new ScreenRefreshTask(mainActivity2, apps, 0));
                    }
                } catch (Throwable th) {
                    // A failure sets the request flag again so a later run retries. The finally
                    // block clears refreshRunning whether the loop ends normally or by exception.
                    Log.w("ZalleTia", "apps: " + th);
                    mainActivity2.refreshRequested = true;
                } finally {
                    mainActivity2.refreshRunning = false;
                }
                return;
            case 3:
                WeakReference weakReference3 = MainActivity.currentActivity;
                MainActivity mainActivity3 = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity3, "ctx");
                try {
                    // Deletes guard.txt from the files directory. File.delete returns false rather
                    // than throwing when the file is absent, and any other failure is ignored.
                    new File(mainActivity3.getFilesDir(), "guard.txt").delete();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 4:
                WeakReference weakReference4 = MainActivity.currentActivity;
                MainActivity mainActivity4 = this.activity;
                mainActivity4.advanceHero(1);
                // In lite mode this posts MainActivityTask kind 9 (pulseRing) 200 ms later, at
                // most once per 28 s of uptime, tracked through lastPulseTime.
                if (mainActivity4.liteMode && SystemClock.uptimeMillis() - mainActivity4.lastPulseTime >= 28000) {
                    mainActivity4.lastPulseTime = SystemClock.uptimeMillis();
                    mainActivity4.handler.postDelayed(new MainActivityTask(mainActivity4, 9), 200L);
                    return;
                }
                return;
            // Kinds 5, 7, 10 and 11 all make the same call, maybeFetchFeatured.
            case 5:
                WeakReference weakReference5 = MainActivity.currentActivity;
                this.activity.maybeFetchFeatured();
                return;
            case 6:
                WeakReference weakReference6 = MainActivity.currentActivity;
                MainActivity mainActivity5 = this.activity;
                // Acts only while resumed, with menuDialog and moveTarget both null.
                if (mainActivity5.resumed && mainActivity5.menuDialog == null && mainActivity5.moveTarget == null) {
                    System.currentTimeMillis();
                    mainActivity5.getSharedPreferences("zalletia-update", 0).getLong("snooze", 0L);
                }
                return;
            case 7:
                WeakReference weakReference7 = MainActivity.currentActivity;
                this.activity.maybeFetchFeatured();
                return;
            case 8:
                WeakReference weakReference8 = MainActivity.currentActivity;
                // Kind 8 calls fetchWallpaper with false.
                this.activity.fetchWallpaper(false);
                return;
            case 9:
                WeakReference weakReference9 = MainActivity.currentActivity;
                this.activity.pulseRing();
                return;
            case 10:
                WeakReference weakReference10 = MainActivity.currentActivity;
                this.activity.maybeFetchFeatured();
                return;
            case 11:
                WeakReference weakReference11 = MainActivity.currentActivity;
                this.activity.maybeFetchFeatured();
                return;
            default:
                Intrinsics.checkNotNullParameter(this.activity, "ctx");
                return;
        }
    }
}
