/*
 * Runnable with four small UI jobs chosen by kind. Two remove a FrameLayout, one from a given
 * parent and one from the activity root. One finishes a load. The last applies a fetched bitmap as
 * the window background.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ViewActionTask implements Runnable {
    public final int kind;
    public final KeyEvent.Callback target;
    public final Object arg;

    public ViewActionTask(KeyEvent.Callback target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        Object arg = this.arg;
        KeyEvent.Callback target = this.target;
        switch (this.kind) {
            case 0:
                WeakReference weakReference = MainActivity.currentActivity;
                ((ViewGroup) target).removeView((FrameLayout) arg);
                return;
            case 1:
                Ref.BooleanRef result = (Ref.BooleanRef) arg;
                MainActivity activity = (MainActivity) target;
                // pendingLoad is cleared whatever the result. Only a true result zeroes
                // lastFetchTime and posts MainActivityTask kind 11 (maybeFetchFeatured) 8000 ms
                // later.
                activity.pendingLoad = false;
                if (result.element) {
                    activity.lastFetchTime = 0L;
                    activity.handler.postDelayed(new MainActivityTask(activity, 11), 8000L);
                    return;
                }
                return;
            case 2:
                ViewGroup root = ((MainActivity) target).root;
                // Reading root before it is assigned throws instead of returning null.
                if (root == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                root.removeView((FrameLayout) arg);
                return;
            default:
                MainActivity mainActivity = (MainActivity) target;
                Bitmap bitmap = (Bitmap) arg;
                // Applies the bitmap only if it is still the activity's current wallpaperBitmap,
                // by identity, and the activity is alive. A fetch that finishes late therefore
                // cannot overwrite a newer wallpaper.
                if (mainActivity.wallpaperBitmap == bitmap && !mainActivity.isDestroyed()) {
                    mainActivity.setWindowBackground(bitmap);
                    return;
                }
                return;
        }
    }
}
