package app.wallpaper;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.zalletia.launcher.MainActivity;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** App-list data helpers — icon resolution, package classification, collection and sort. */
public abstract class AppUtils {

    // Settings, launcher and setup packages left out of the app list.
    public static final Set EXCLUDED_PACKAGES = UtilsKt.setOfArgs(new String[]{
            "com.android.tv.settings", "com.android.settings",
            "com.google.android.tvlauncher",
            "com.google.android.leanbacklauncher",
            "com.google.android.apps.tv.launcherx",
            "com.android.vending.tv",
            "com.google.android.tungsten.setupwraith"});

    /** Resolve an app's icon, falling back to the system default when the component can't be loaded. */
    public static Drawable loadIcon(MainActivity activity, AppEntry app) {
        try {
            // getActivityIcon throws NameNotFoundException when the component no longer exists.
            return activity.getPackageManager().getActivityIcon(app.component);
        } catch (Exception e) {
            return activity.getPackageManager().getDefaultActivityIcon();
        }
    }

    /** True for grid-style "app drawer" entries we should hide from the list. */
    public static boolean isAppDrawer(String className) {
        // One marker matching className is enough to return true.
        List list = CollectionsKt.listOf(new String[]{"appdrawer", "applist", "allapps", "app_list"});
        boolean isEmpty = list.isEmpty();
        Iterator it = list.iterator();
        while (true) {
            if (isEmpty || !it.hasNext()) {
                return false;
            }
            if (StringsKt.contains(className, (String) it.next(), true)) {
                return true;
            }
        }
    }

    /**
     * Adds the resolved activities to the per-package app map, skipping our own package, excluded
     * packages and disabled entries; a package already present with the tv flag is not replaced.
     */
    public static final void addApps(MainActivity activity, LinkedHashMap map, PackageManager manager, List list, boolean tv) {
        for (ResolveInfo info : (List<ResolveInfo>) list) {
            ActivityInfo activityInfo = info.activityInfo;
            // An entry is skipped if either the activity or its whole application is disabled.
            if (activityInfo == null || Intrinsics.areEqual(activityInfo.packageName, activity.getPackageName())
                    || EXCLUDED_PACKAGES.contains(activityInfo.packageName) || !activityInfo.enabled
                    || !activityInfo.applicationInfo.enabled) {
                continue;
            }
            AppEntry existing = (AppEntry) map.get(activityInfo.packageName);
            // A tv entry is never replaced, but it does replace an earlier non-tv entry for the
            // same package. A later entry with the same flag overwrites the earlier one.
            if (existing != null && existing.tv) {
                continue;
            }
            String packageName = activityInfo.packageName;
            Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
            String label = StringsKt.trim(info.loadLabel(manager).toString()).toString();
            ComponentName component = new ComponentName(activityInfo.packageName, activityInfo.name);
            // The map holds one entry per package, keyed by package name.
            map.put(packageName, new AppEntry(packageName, label, component, tv));
        }
    }

    /**
     * Sorts apps by the saved app order (or the preferred packages when no order is saved or
     * withRecents is set), then alphabetically by label.
     */
    public static List<AppEntry> sortApps(ArrayList<AppEntry> apps, LauncherPrefs prefs, List<String> favOrder, boolean withRecents) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        Intrinsics.checkNotNullParameter(favOrder, "preferred");
        Object obj = favOrder;
        // withRecents always uses the preferred list. Otherwise the saved order is used unless it
        // is empty.
        if (!withRecents) {
            ArrayList<String> appOrder = prefs.getAppOrder();
            obj = favOrder;
            if (!appOrder.isEmpty()) obj = appOrder;
        }

        Iterable indexedOrder = CollectionsKt.withIndex((List) obj);
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(indexedOrder, 10));
        // The map is never created with a capacity below 16.
        Map linkedHashMap = new LinkedHashMap(capacity >= 16 ? capacity : 16);
        Iterator it = indexedOrder.iterator();
        while (true) {
            if (!it.hasNext()) break;
            IndexedValue entry = (IndexedValue) it.next();
            // The map goes from package to its position in the chosen list, and AppComparator kind
            // 0 ranks by that position.
            linkedHashMap.put(entry.getValue(), entry.getIndex());
        }
        AppComparator byOrder = new AppComparator(0, linkedHashMap);

        // Apps sort by rank first, with ties broken by lower-cased label, and all unranked apps
        // come after ranked ones.
        return CollectionsKt.sortedWith(apps, new AppComparator(1, byOrder));
    }
}
