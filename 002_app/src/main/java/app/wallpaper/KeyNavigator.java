/*
 * Routes remote-control keys for three screens, chosen by the type given at construction: the hero
 * banner and the app strip, both acting on a MainActivity target, and the wallpaper picker. The
 * handler changes shared activity state such as spareTime, moveTarget, hiddenFlag and enabledFlag,
 * which other listeners also read, so a key's meaning depends on what earlier events left there.
 * Returning true consumes the event; false lets the view system handle it, as with Back outside
 * move mode.
 */
package app.wallpaper;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.akagency.aktv.R;
import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class KeyNavigator implements View.OnKeyListener {
    public final int type;
    public final Object target;

    public KeyNavigator(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    // Type 0 handles the hero banner, 1 the app strip, any other the wallpaper picker.
    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.type) {
            case 0: {
                WeakReference weakReference = MainActivity.currentActivity;
                MainActivity mainActivity = (MainActivity) this.target;
                if (i == KeyEvent.KEYCODE_DPAD_LEFT || i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // Only key-downs at least 250 ms after the last accepted one move the hero;
                    // for example downs at 1000 and 1200 ms advance once, and a third at 1260 ms
                    // advances again. Repeats and key-ups are still consumed.
                    if (keyEvent.getAction() == 0 && uptimeMillis - mainActivity.spareTime >= 250L) {
                        mainActivity.spareTime = uptimeMillis;
                        int i2 = 1;
                        if (i != KeyEvent.KEYCODE_DPAD_RIGHT) {
                            i2 = -1;
                        }
                        mainActivity.advanceHero(i2);
                    }
                    return true;
                } else if (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_BUTTON_A || i == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    // Launching waits for the key-up, so a held select key starts the current hero
                    // item once; a null item or a null intent does nothing.
                    if (keyEvent.getAction() == 1) {
                        ContentItem contentItem = (ContentItem) CollectionsKt.getOrNull(mainActivity.heroItems, mainActivity.heroIndex);
                        if (contentItem != null) {
                            Intent launchIntent = mainActivity.buildLaunchIntent(contentItem);
                            if (launchIntent != null) {
                                mainActivity.startSafely(launchIntent);
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                WeakReference weakReference2 = MainActivity.currentActivity;
                MainActivity mainActivity2 = (MainActivity) this.target;
                boolean z2 = keyEvent.getAction() == 0;
                if (i == KeyEvent.KEYCODE_MENU) {
                    // The menu opens only on key-down and not while an app is being moved; the
                    // focused tile is read from the strip's tag, so a tag that is not an AppInfo
                    // is ignored.
                    if (z2 && mainActivity2.moveTarget == null) {
                        View view3 = mainActivity2.strip;
                        if (view3 == null) {
                            // strip must be assigned before any key reaches this listener;
                            // otherwise this throws.
                            Intrinsics.throwUninitializedPropertyAccessException("strip");
                            throw null;
                        }
                        Object tag = view3.getTag();
                        AppInfo appTile = tag instanceof AppInfo ? (AppInfo) tag : null;
                        if (appTile != null) {
                            mainActivity2.showAppMenu(appTile);
                        }
                    }
                    return true;
                } else if (i == KeyEvent.KEYCODE_BACK) {
                    // Outside move mode Back is left unconsumed so normal back handling runs;
                    // inside it, key-down ends the move and persists the order.
                    if (mainActivity2.moveTarget == null) {
                        return false;
                    }
                    if (z2) {
                        mainActivity2.moveTarget = null;
                        mainActivity2.saveFavorites();
                        mainActivity2.updateStripFocus();
                        WallpaperUtils.showToast(mainActivity2, R.string.saved_place, false);
                    }
                    return true;
                } else if (i == KeyEvent.KEYCODE_DPAD_LEFT || i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (z2) {
                        String str = mainActivity2.moveTarget;
                        if (str != null) {
                            int i3 = 1;
                            if (i != KeyEvent.KEYCODE_DPAD_RIGHT) {
                                i3 = -1;
                            }
                            // Reordering works on a copy and replaces visibleApps only after a
                            // valid move. Example: [a, b, c] moving b right gives from 1 and
                            // target 2, and remove then insert yields [a, c, b]; moving a left
                            // gives target -1, so nothing changes but the key is still consumed.
                            ArrayList apps = new ArrayList(mainActivity2.visibleApps);
                            int from = -1;
                            int i4 = 0;
                            for (AppInfo appTile : (ArrayList<AppInfo>) apps) {
                                if (appTile.app.pkg.equals(str)) {
                                    from = i4;
                                    break;
                                }
                                i4++;
                            }
                            // If the moving package is not found, from stays -1 and the bounds
                            // check below blocks the move.
                            int i5 = from + i3;
                            if (from >= 0 && i5 >= 0 && i5 < apps.size()) {
                                apps.add(i5, apps.remove(from));
                                mainActivity2.visibleApps = apps;
                                mainActivity2.prefsDirty = true;
                                mainActivity2.refreshStrip(str);
                            }
                            return true;
                        }
                        // With no app being moved, left and right scroll the strip by one step
                        // instead.
                        mainActivity2.rotateStrip(i == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
                    }
                    return true;
                } else if (i != KeyEvent.KEYCODE_DPAD_CENTER && i != KeyEvent.KEYCODE_ENTER && i != KeyEvent.KEYCODE_BUTTON_A && i != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    return false;
                } else {
                    if (mainActivity2.moveTarget != null) {
                        if (z2) {
                            mainActivity2.moveTarget = null;
                            mainActivity2.saveFavorites();
                            mainActivity2.updateStripFocus();
                            WallpaperUtils.showToast(mainActivity2, R.string.saved_place, false);
                        }
                    } else if (z2) {
                        // Select uses press-and-hold: a fresh key-down arms hiddenFlag, the first
                        // repeat while armed opens the app menu and sets enabledFlag, and the
                        // key-up launches the app only if it was armed and no menu opened.
                        if (keyEvent.getRepeatCount() == 0) {
                            mainActivity2.hiddenFlag = true;
                        } else if (!mainActivity2.enabledFlag && mainActivity2.hiddenFlag) {
                            mainActivity2.enabledFlag = true;
                            View view4 = mainActivity2.strip;
                            if (view4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("strip");
                                throw null;
                            }
                            Object tag2 = view4.getTag();
                            AppInfo appTile2 = tag2 instanceof AppInfo ? (AppInfo) tag2 : null;
                            if (appTile2 != null) {
                                mainActivity2.showAppMenu(appTile2);
                            }
                        }
                    } else {
                        if (mainActivity2.enabledFlag) {
                            // A long press already opened the menu, so this release only clears
                            // the flag and does not launch.
                            mainActivity2.enabledFlag = false;
                        } else if (mainActivity2.hiddenFlag) {
                            View view5 = mainActivity2.strip;
                            if (view5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("strip");
                                throw null;
                            }
                            Object tag3 = view5.getTag();
                            AppInfo appTile3 = tag3 instanceof AppInfo ? (AppInfo) tag3 : null;
                            if (appTile3 != null) {
                                mainActivity2.launchApp(appTile3.app);
                            }
                        }
                        // Disarms so a key-up without a fresh key-down before it cannot launch.
                        mainActivity2.hiddenFlag = false;
                    }
                    return true;
                }
            }
            default:
                if (i == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == 0) {
                    // Down from the picker header focuses the first slot whose visibility is
                    // VISIBLE (0); if none is visible the key is still consumed.
                    FrameLayout[] slots = ((WallpaperPicker) this.target).slots;
                    FrameLayout view2 = null;
                    for (FrameLayout slot : slots) {
                        if (slot.getVisibility() == 0) {
                            view2 = slot;
                            break;
                        }
                    }
                    if (view2 != null) {
                        view2.requestFocus();
                    }
                    return true;
                }
                return false;
        }
    }
}
