/*
 * Runs the slow prepareSlide call on whatever thread invokes it, then hands the same item to the
 * UI handler through RefreshTask. The kind chosen here decides what the UI side does next.
 */
package app.wallpaper;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Prepares a slide off the main thread, then posts a RefreshTask of the same kind to the
 * activity's handler.
 */
public final class AppSelectTask implements Function0 {

    public final MainActivity activity;

    public final ContentItem item;

    public final int kind;

    public AppSelectTask(MainActivity activity, ContentItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        ContentItem item = this.item;
        switch (kind) {
            case 0:
                WeakReference reference = MainActivity.currentActivity;
                // Posting only after prepareSlide returns means the RefreshTask runs after
                // preparation. Kind 0 leads to bindHero only if item is still the current hero
                // item; any other kind leads to prepareBitmaps on the handler's thread.
                activity.prepareSlide(item);
                activity.handler.post(new RefreshTask(activity, item, 0));
                return Unit.INSTANCE;
            default:
                WeakReference reference2 = MainActivity.currentActivity;
                activity.prepareSlide(item);
                activity.handler.post(new RefreshTask(activity, item, 1));
                return Unit.INSTANCE;
        }
    }
}
