/*
 * Applies a list of app items to the launcher's main screen, or hands the list to setHeroItems,
 * depending on kind. Kind 0 orders the items with AppUtils.sortApps, stores the full and
 * non-hidden lists on the activity, and rebuilds the strip and favorites. It then stages up to 40
 * tile bitmaps in 1x1 views behind the other views, chooses where focus goes, and when there are
 * no hero items either hides the hero or builds a fallback one. Every other kind only passes the
 * list to setHeroItems.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.akagency.aktv.R;
import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ScreenRefreshTask implements Runnable {
    public final int kind;
    public final ArrayList items;
    public final MainActivity activity;

    public ScreenRefreshTask(MainActivity mainActivity, ArrayList arrayList, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.items = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        ArrayList arrayList = this.items;
        switch (this.kind) {
            case 0: {
                WeakReference weakReference = MainActivity.currentActivity;
                // A destroyed activity is skipped entirely, so none of its views are touched.
                if (mainActivity.isDestroyed()) {
                    return;
                }
                MainActivity.runAsync(new AppJob(mainActivity, arrayList, 1));
                View view = mainActivity.strip;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("strip");
                    throw null;
                }
                // The package of the AppInfo tagged on the strip is read before the lists are
                // rebuilt and passed to refreshStrip later. It is null when the tag is missing or
                // of another type.
                Object tag = view.getTag();
                AppInfo appInfo = tag instanceof AppInfo ? (AppInfo) tag : null;
                String str = appInfo != null ? appInfo.app.pkg : null;
                LauncherPrefs preferences = mainActivity.prefs;
                if (preferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                Set<String> hiddenApps = preferences.getHiddenApps();
                // The map is sized from the item count with Kotlin's mapCapacity, but never below
                // 16. If two items share a package, the later one replaces the earlier.
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                LinkedHashMap byPackage = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                for (Object obj : arrayList) {
                    byPackage.put(((AppInfo) obj).app.pkg, obj);
                }
                Set excluded = AppUtils.EXCLUDED_PACKAGES;
                // sortApps works on AppEntry values, so the entries are pulled out here and
                // matched back to their AppInfo by package afterwards.
                ArrayList entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    entries.add(((AppInfo) it.next()).app);
                }
                LauncherPrefs sortPrefs = mainActivity.prefs;
                if (sortPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                Iterable<AppEntry> sortedEntries = AppUtils.sortApps(entries, sortPrefs, Defaults.videoApps, false);
                ArrayList sortedApps = new ArrayList();
                // A sorted entry whose package has no AppInfo in the map is skipped.
                for (AppEntry appEntry : sortedEntries) {
                    AppInfo match = (AppInfo) byPackage.get(appEntry.pkg);
                    if (match != null) {
                        sortedApps.add(match);
                    }
                }
                // allApps still contains hidden apps. visibleApps has the same order without the
                // packages returned by getHiddenApps.
                mainActivity.allApps = sortedApps;
                ArrayList shownApps = new ArrayList();
                for (Object obj : sortedApps) {
                    if (!hiddenApps.contains(((AppInfo) obj).app.pkg)) {
                        shownApps.add(obj);
                    }
                }
                mainActivity.visibleApps = shownApps;
                mainActivity.refreshStrip(str);
                List firstItems = mainActivity.visibleApps;
                // Attach 1x1 copies of the first and last 20 tiles behind the other views.
                ViewGroup stage = new FrameLayout(mainActivity);
                // Example: with 50 visible apps, items 0 to 19 and 30 to 49 are staged. With 30,
                // the last 20 (items 10 to 29) overlap the first 20, so only items 20 to 29 are
                // added after items 0 to 19.
                List<AppInfo> firstTiles = CollectionsKt.take(firstItems, 20);
                Iterable lastTiles = CollectionsKt.takeLast(firstItems, 20);
                ArrayList extraTiles = new ArrayList();
                for (Object obj : lastTiles) {
                    if (!firstTiles.contains((AppInfo) obj)) {
                        extraTiles.add(obj);
                    }
                }
                Iterator tiles = CollectionsKt.plus(firstTiles, extraTiles).iterator();
                while (tiles.hasNext()) {
                    // Each staged item's tile bitmap comes from getTileBitmap and is scaled into a
                    // 1x1 view, so it is attached to the window without taking visible space.
                    ImageView stageImg = new ImageView(mainActivity);
                    stageImg.setImageBitmap(mainActivity.getTileBitmap((AppInfo) tiles.next()));
                    stageImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    stage.addView(stageImg, new FrameLayout.LayoutParams(1, 1));
                }
                ViewGroup viewGroup = mainActivity.root;
                if (viewGroup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                // Index 0 puts the stage first among the root's children, so it is drawn first and
                // the other views cover it.
                viewGroup.addView(stage, 0, new FrameLayout.LayoutParams(1, 1));
                // The stage is handed to a ViewActionTask of kind 2, which runs on the activity's
                // handler 1500 ms later.
                mainActivity.handler.postDelayed(new ViewActionTask(mainActivity, stage, 2), 1500L);
                View favColumn = mainActivity.favColumn;
                if (favColumn == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("favCol");
                    throw null;
                }
                // Checked before rebuildFavorites runs. If focus was in the favorites column, the
                // strip takes focus below.
                boolean favHadFocus = favColumn.findFocus() != null;
                mainActivity.rebuildFavorites();
                // A set debugEnabled flag is used up once: it is cleared, and focus goes to
                // topButton if that view exists, instead of the strip.
                if (MainActivity.debugEnabled) {
                    MainActivity.debugEnabled = false;
                    View topButton = mainActivity.topButton;
                    if (topButton != null) {
                        topButton.requestFocus();
                    }
                } else if (!mainActivity.overlayShown || mainActivity.getCurrentFocus() == null || favHadFocus) {
                    View stripView = mainActivity.strip;
                    if (stripView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("strip");
                        throw null;
                    }
                    stripView.requestFocus();
                }
                mainActivity.overlayShown = true;
                // With any hero items the method stops here. The fallback below runs only for an
                // empty hero list.
                if (!((Collection) mainActivity.heroItems).isEmpty()) {
                    return;
                }
                // Without Defaults.fallback, both the hero and its ring are set to GONE (8).
                if (Defaults.fallback == null) {
                    View hero = mainActivity.hero;
                    if (hero == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("hero");
                        throw null;
                    }
                    hero.setVisibility(8);
                    View heroRing = mainActivity.heroRing;
                    if (heroRing != null) {
                        heroRing.setVisibility(8);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("heroRing");
                        throw null;
                    }
                }
                View hero = mainActivity.hero;
                if (hero == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hero");
                    throw null;
                }
                hero.setVisibility(0);
                View heroView = mainActivity.hero;
                if (heroView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hero");
                    throw null;
                }
                ViewGroup.LayoutParams layoutParams = heroView.getLayoutParams();
                // If the asset ak_o1.png does not load, a solid color drawable is used instead, so
                // the tile still has a background.
                Bitmap bitmap = mainActivity.loadAssetBitmap("ak_o1.png");
                Drawable drawable = bitmap != null
                        ? new BitmapDrawable(mainActivity.getResources(), bitmap)
                        : new ColorDrawable(-11140052);
                ImageView imageView = mainActivity.heroImage;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("heroImg");
                    throw null;
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageView heroImage = mainActivity.heroImage;
                if (heroImage == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("heroImg");
                    throw null;
                }
                UiTheme uiTheme = mainActivity.ui;
                if (uiTheme == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ui");
                    throw null;
                }
                String string = mainActivity.getString(R.string.hero_title);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                // The tile bitmap is sized by the hero view's layout width and height and is given
                // the hero_title string.
                heroImage.setImageBitmap(UiTheme.createTileBitmap(uiTheme, drawable, string, -8778178, layoutParams.width, layoutParams.height, 0.05f, false, 64));
                View heroShade = mainActivity.heroShade;
                if (heroShade == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("heroShade");
                    throw null;
                }
                // The shade, logo and title are hidden or cleared, leaving the built picture and
                // the hero_offline text before revealHero is called.
                heroShade.setVisibility(8);
                ImageView heroLogo = mainActivity.heroLogo;
                if (heroLogo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("heroLogo");
                    throw null;
                }
                heroLogo.setVisibility(8);
                TextView textView = mainActivity.heroTitle;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("heroTitle");
                    throw null;
                }
                textView.setText("");
                TextView heroMeta = mainActivity.heroMeta;
                if (heroMeta == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("heroMeta");
                    throw null;
                }
                heroMeta.setText(mainActivity.getString(R.string.hero_offline));
                mainActivity.revealHero();
                return;
            }
            // Kinds 1, 2 and any other value do the same thing: the list becomes the hero items.
            case 1: {
                WeakReference weakReference = MainActivity.currentActivity;
                mainActivity.setHeroItems(arrayList);
                return;
            }
            case 2: {
                WeakReference weakReference = MainActivity.currentActivity;
                mainActivity.setHeroItems(arrayList);
                return;
            }
            default: {
                WeakReference weakReference = MainActivity.currentActivity;
                mainActivity.setHeroItems(arrayList);
                return;
            }
        }
    }
}
