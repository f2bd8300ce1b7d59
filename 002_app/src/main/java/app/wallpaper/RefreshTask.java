package app.wallpaper;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.collections.CollectionsKt;

/**
 * Kind 0 binds the prepared slide only if #item is still the current hero item, else drops the
 * stale result; other kinds prepare the item's bitmaps.
 */
public final class RefreshTask implements Runnable {

    public final MainActivity activity;
    public final ContentItem item;
    public final int kind;

    public RefreshTask(MainActivity activity, ContentItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        ContentItem item = this.item;
        switch (kind) {
            case 0:
                // The item at heroIndex must be this very instance. If the hero has moved on, the
                // prepared slide is not bound.
                if (CollectionsKt.getOrNull(mainActivity.heroItems, mainActivity.heroIndex) == item) {
                    mainActivity.bindHero(item);
                    return;
                }
                return;
            default:
                WeakReference reference = MainActivity.currentActivity;
                // The bitmaps are prepared on whichever thread runs this task.
                mainActivity.prepareBitmaps(item);
                return;
        }
    }
}
