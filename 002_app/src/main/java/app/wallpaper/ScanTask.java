/*
 * Runnable with three jobs chosen by kind. Kind 0 is a loop meant for a worker thread. It
 * publishes the cached items of each ThumbnailLoader to the UI at once. Then, until the activity
 * is destroyed, it reloads stale rows every 5 minutes, retries an empty first row sooner, and
 * posts a hero advance after enough idle ticks. slideCache, a map from item id to its loader, is
 * kept in step with the rows. Kind 1 runs an AppJob when a TrialOverlay still shows the given
 * layout and nothing in it has focus. The default kind hides a TextView that a LinearLayout's
 * bottom reaches.
 */
package app.wallpaper;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class ScanTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final KeyEvent.Callback view;
    public final Object extra;

    public ScanTask(Object owner, KeyEvent.Callback view, Object extra, int kind) {
        this.view = view;
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // arrayList must hold at least one loader, because row 0 is read unconditionally
                // below.
                ArrayList arrayList = (ArrayList) this.owner;
                MainActivity mainActivity = (MainActivity) this.view;
                ThumbnailLoader card = (ThumbnailLoader) this.extra;
                WeakReference weakReference = MainActivity.currentActivity;
                // Builds one list per loader in loader order, so row i always belongs to
                // arrayList.get(i). Each item id is mapped to its loader.
                ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ThumbnailLoader store = (ThumbnailLoader) it.next();
                    Iterable items = store.loadItems();
                    Iterator it2 = items.iterator();
                    while (it2.hasNext()) {
                        mainActivity.slideCache.put(((ContentItem) it2.next()).id, store);
                    }
                    list.add(items);
                }
                ArrayList row = new ArrayList(list);
                // Backdating by 10,000,000 ms makes the elapsed check below (over 300,000) true,
                // so the first resumed pass refreshes at once.
                long lastRefresh = SystemClock.elapsedRealtime() - 10000000;
                int retryCount = 0;
                int idleTicks = 0;
                // Shows the cached rows before any network fetch. The first item is prepared as
                // the slide, and the list is posted as ScreenRefreshTask kind 1.
                ArrayList initial = MainActivity.interleaveRows(row);
                if (!initial.isEmpty()) {
                    mainActivity.prepareSlide((ContentItem) CollectionsKt.first(initial));
                    mainActivity.handler.post(new ScreenRefreshTask(mainActivity, initial, 1));
                }
                try {
                    while (!mainActivity.isDestroyed()) {
                        // While paused, each pass sleeps 1 s and skips all work, including the
                        // idle counter.
                        if (!mainActivity.resumed) {
                            Thread.sleep(1000L);
                            continue;
                        }
                        // readyFlag is consumed once. If any row is empty at that moment, the
                        // timer is backdated again so the next check reloads immediately.
                        if (mainActivity.readyFlag) {
                            mainActivity.readyFlag = false;
                            Iterator it3 = row.iterator();
                            while (it3.hasNext()) {
                                if (((List) it3.next()).isEmpty()) {
                                    lastRefresh = SystemClock.elapsedRealtime() - 10000000;
                                    break;
                                }
                            }
                        }
                        if (SystemClock.elapsedRealtime() - lastRefresh > 300000) {
                            lastRefresh = SystemClock.elapsedRealtime();
                            // Fills an empty row 0 from the feed of card (the extra loader), not
                            // from arrayList.get(0). Only feed kind 1 fetches, using its input and
                            // "Movie"; other kinds give an empty list.
                            if (((List) row.get(0)).isEmpty()) {
                                try {
                                    HeroFeed feed = card.feed;
                                    List feedData;
                                    switch (feed.kind) {
                                        case 0:
                                            feedData = CollectionsKt.emptyList();
                                            break;
                                        case 1:
                                            feedData = feed.fetchFeed((String) feed.input, "Movie");
                                            break;
                                        default:
                                            feedData = CollectionsKt.emptyList();
                                            break;
                                    }
                                    // Only a non-empty result replaces row 0. The slide is
                                    // prepared only while heroItems is empty, and idleTicks is
                                    // reset so the hero does not advance right after new content.
                                    if (!feedData.isEmpty()) {
                                        Iterator it4 = feedData.iterator();
                                        while (it4.hasNext()) {
                                            mainActivity.slideCache.put(((ContentItem) it4.next()).id, card);
                                        }
                                        row.set(0, feedData);
                                        ArrayList row2 = MainActivity.interleaveRows(row);
                                        if (((List) mainActivity.heroItems).isEmpty()) {
                                            mainActivity.prepareSlide((ContentItem) CollectionsKt.first(row2));
                                        }
                                        mainActivity.handler.post(new ScreenRefreshTask(mainActivity, row2, 2));
                                        idleTicks = 0;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            // Rows 1..n-1 first, then row 0
                            Collection collectionB = CollectionsKt.drop(new IntRange(0, arrayList.size() - 1), 1);
                            // With three loaders the order is [1, 2, 0]. With one loader, drop
                            // leaves nothing and the order is just [0].
                            Integer num = 0;
                            ArrayList arrayList2 = new ArrayList(collectionB.size() + 1);
                            arrayList2.addAll(collectionB);
                            arrayList2.add(num);
                            Iterator it5 = arrayList2.iterator();
                            while (it5.hasNext()) {
                                int rowIndex = ((Number) it5.next()).intValue();
                                ThumbnailLoader catalog = (ThumbnailLoader) arrayList.get(rowIndex);
                                // Keeps a row when its index file exists, is no older than the
                                // loader's ttl in ms, the row is non-empty and, for row 0 only,
                                // loadItems still returns items. Otherwise saveItems reloads it.
                                if (catalog.indexFile.exists() && System.currentTimeMillis() - catalog.indexFile.lastModified() <= catalog.ttl && !((List) row.get(rowIndex)).isEmpty() && (rowIndex != 0 || !catalog.loadItems().isEmpty())) {
                                    // still fresh, nothing to reload
                                } else {
                                    try {
                                        List items = catalog.saveItems();
                                        if (!items.isEmpty()) {
                                            // Removes the row's old ids before adding the new
                                            // ones, so ids that disappeared no longer map to this
                                            // loader.
                                            Iterator it6 = ((Iterable) row.get(rowIndex)).iterator();
                                            while (it6.hasNext()) {
                                                mainActivity.slideCache.remove(((ContentItem) it6.next()).id);
                                            }
                                            Iterator it7 = items.iterator();
                                            while (it7.hasNext()) {
                                                mainActivity.slideCache.put(((ContentItem) it7.next()).id, catalog);
                                            }
                                            // The updated rows are posted as ScreenRefreshTask
                                            // kind 3. A saveItems exception is swallowed, so one
                                            // failing loader does not stop the loop.
                                            row.set(rowIndex, items);
                                            ArrayList row3 = MainActivity.interleaveRows(row);
                                            if (((List) mainActivity.heroItems).isEmpty()) {
                                                mainActivity.prepareSlide((ContentItem) CollectionsKt.first(row3));
                                            }
                                            mainActivity.handler.post(new ScreenRefreshTask(mainActivity, row3, 3));
                                            idleTicks = 0;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // Back-off while row 0 stays empty, counted over the whole run. Misses
                            // 1 to 12 backdate by 295,000 ms, so the next try comes about 5 s
                            // later. Misses 13 to 27 wait about 20 s. After that the normal
                            // 5-minute wait applies.
                            if (((List) row.get(0)).isEmpty()) {
                                retryCount++;
                                if (retryCount <= 12) {
                                    lastRefresh = SystemClock.elapsedRealtime() - 295000;
                                } else if (retryCount <= 27) {
                                    lastRefresh = SystemClock.elapsedRealtime() - 280000;
                                }
                            }
                        }
                        // Each pass sleeps 500 ms, so 16 idle ticks are about 8 s and the
                        // lite-mode 24 are about 12 s of the hero lacking focus.
                        Thread.sleep(500L);
                        View hero = mainActivity.hero;
                        if (hero == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("hero");
                            throw null;
                        }
                        if (!hero.hasFocus()) {
                            idleTicks++;
                        }
                        // Also requires 3 s since the last input. The advance runs on the UI
                        // handler as MainActivityTask kind 4.
                        if (idleTicks >= (mainActivity.liteMode ? 24 : 16) && SystemClock.uptimeMillis() - mainActivity.lastInputTime > 3000) {
                            mainActivity.handler.post(new MainActivityTask(mainActivity, 4));
                            idleTicks = 0;
                        }
                    }
                } catch (InterruptedException e) {
                    // Interrupting the thread ends the loop quietly.
                    return;
                }
                return;
            case 1:
                // Acts only if the overlay is still this FrameLayout and findFocus finds nothing
                // inside it.
                if (((TrialOverlay) this.owner).overlay == ((FrameLayout) this.view)) {
                    View focus = ((FrameLayout) this.view).findFocus();
                    if (focus == null) {
                        ((AppJob) this.extra).invoke();
                        return;
                    }
                    return;
                }
                return;
            default:
                // Hides the label (8 is View.GONE) when the layout's bottom passes the label's top
                // minus the margin IdentityTask returns for 4. For example, bottom 500, top 510
                // and margin 12 give 500 > 498, so the label is hidden.
                if (((LinearLayout) this.owner).getBottom() > ((TextView) this.view).getTop() - ((Number) ((IdentityTask) this.extra).invoke(4)).intValue()) {
                    ((TextView) this.view).setVisibility(8);
                    return;
                }
                return;
        }
    }
}
