/*
 * Carries out the row chosen in one app's context menu, with the row number arriving as the
 * Integer argument: 0 enters move mode, 1 repositions the app in the saved order, 2 toggles
 * whether it is hidden, 3 opens its system details page and 4 asks to uninstall it. Other values
 * do nothing. Rows 1 and 2 write to LauncherPrefs and then call startRefresh, so the strip is
 * rebuilt after the stored preferences change. Rows that need prefs throw if it has not been
 * initialized.
 */
package app.wallpaper;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalletia.launcher.MainActivity;

import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MenuActionHandler implements Function1 {
    public final MainActivity activity;
    public final boolean keepHidden;
    public final AppInfo entry;
    public final String pkg;
    public final boolean isNewOrder;

    public MenuActionHandler(MainActivity mainActivity, boolean z, AppInfo appTile, String str, boolean z2) {
        this.activity = mainActivity;
        this.keepHidden = z;
        this.entry = appTile;
        this.pkg = str;
        this.isNewOrder = z2;
    }

    // Handles the row picked in the app menu.
    @Override
    public final Object invoke(Object obj) {
        int intValue = (Integer) obj;
        MainActivity mainActivity = this.activity;
        boolean z = this.keepHidden;
        String str = this.pkg;
        if (intValue == 0) {
            Dialog dialog = mainActivity.menuDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // Move mode starts only when keepHidden is false: the package becomes moveTarget and
            // is passed to refreshStrip, then the strip takes focus so the strip's key listener
            // receives the following arrow keys.
            if (!z) {
                mainActivity.refreshStrip(mainActivity.moveTarget = this.entry.app.pkg);
                View view = mainActivity.strip;
                if (view != null) {
                    view.requestFocus();
                    mainActivity.updateStripFocus();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("strip");
                    throw null;
                }
            }
        } else if (intValue == 1) {
            Collection collection = mainActivity.visibleApps;
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(collection, 10));
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                arrayList.add(((AppInfo) it.next()).app.pkg);
            }
            // The app is removed from the current visible order and reinserted either at the front
            // or, when isNewOrder is set, at its place in the default sorted order.
            ArrayList order = new ArrayList(arrayList);
            order.remove(str);
            if (this.isNewOrder) {
                Set set = AppUtils.EXCLUDED_PACKAGES;
                Collection collection2 = mainActivity.allApps;
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(collection2, 10));
                Iterator it2 = collection2.iterator();
                while (it2.hasNext()) {
                    arrayList2.add(((AppInfo) it2.next()).app);
                }
                LauncherPrefs launcherPrefs = mainActivity.prefs;
                if (launcherPrefs != null) {
                    Iterable sortApps = AppUtils.sortApps(arrayList2, launcherPrefs, Defaults.videoApps, true);
                    ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortApps, 10));
                    for (AppEntry appEntry : (Iterable<AppEntry>) sortApps) {
                        arrayList3.add(appEntry.pkg);
                    }
                    // Inserts before the first remaining package that sorts after this one.
                    // Example: sorted [a, b, c, d], str c (index 2), order [a, d, b]: a is 0, d is
                    // 3 and 3 > 2, so i is 1 and the result is [a, c, d, b]. If no remaining
                    // package sorts after it, i becomes -1 and the package is appended.
                    int indexOf = arrayList3.indexOf(str);
                    Iterator it3 = order.iterator();
                    int i = 0;
                    while (true) {
                        if (!it3.hasNext()) {
                            i = -1;
                            break;
                        }
                        if (arrayList3.indexOf((String) it3.next()) > indexOf) {
                            break;
                        }
                        i++;
                    }
                    Integer position = i;
                    if (i < 0) {
                        position = null;
                    }
                    order.add(position != null ? position.intValue() : order.size(), str);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            } else {
                order.add(0, str);
            }
            LauncherPrefs launcherPrefs2 = mainActivity.prefs;
            if (launcherPrefs2 != null) {
                launcherPrefs2.setAppOrder(order);
                mainActivity.startRefresh();
                return Unit.INSTANCE;
            }
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        } else if (intValue == 2) {
            LauncherPrefs launcherPrefs3 = mainActivity.prefs;
            if (launcherPrefs3 != null) {
                Set hiddenApps = launcherPrefs3.getHiddenApps();
                LinkedHashSet newHidden;
                // When keepHidden is true the package is dropped from the hidden set by copying
                // every other entry; otherwise a copy with the package added is built. Either way
                // a new set is written under the hidden key.
                if (z) {
                    newHidden = new LinkedHashSet(MapsKt.mapCapacity(hiddenApps.size()));
                    Iterator it4 = hiddenApps.iterator();
                    boolean z2 = false;
                    while (it4.hasNext()) {
                        Object next = it4.next();
                        if (z2 || !Intrinsics.areEqual(next, str)) {
                            newHidden.add(next);
                        } else {
                            z2 = true;
                        }
                    }
                } else {
                    newHidden = new LinkedHashSet(MapsKt.mapCapacity(hiddenApps.size() + 1));
                    newHidden.addAll(hiddenApps);
                    newHidden.add(str);
                }
                launcherPrefs3.prefs.edit().putStringSet("hidden", newHidden).apply();
                mainActivity.startRefresh();
                Dialog dialog2 = mainActivity.menuDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                    // The follow-up task is posted 300 ms later only when a menu dialog exists.
                    mainActivity.handler.postDelayed(new MainActivityTask(mainActivity, 1), 300L);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
        } else {
            WeakReference weakReference = MainActivity.currentActivity;
            if (intValue == 3) {
                // Both intents target the package through a package: URI and go through
                // startSafely.
                mainActivity.startSafely(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:".concat(str))));
            } else if (intValue == 4) {
                mainActivity.startSafely(new Intent("android.intent.action.DELETE", Uri.parse("package:".concat(str))));
            }
        }
        return Unit.INSTANCE;
    }
}
