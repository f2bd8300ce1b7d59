/*
 * Handles tile clicks in two modes. In mode 0, a slot's index in stripSlots minus 3 gives its
 * distance from the strip centre. Other modes launch the target's app directly. The type of target
 * depends on mode: a FrameLayout for mode 0, an AppInfo otherwise.
 */
package app.wallpaper;

import android.view.View;
import android.widget.FrameLayout;

import com.zalletia.launcher.MainActivity;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/**
 * Mode 0: a click on a strip tile launches the app of the centre tile (offset 0) or rotates the
 * strip step by step toward a side tile. Other modes launch the bound tile's app.
 */
public final class TileClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final Object target;

    public TileClickListener(MainActivity activity, Object target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Object obj = this.target;
        switch (mode) {
            case 0:
                // Slot index 3 is the centre, so index 5 gives offset 2 and index 1 gives -2. A
                // view not in stripSlots gives indexOf -1 and offset -4.
                int offset = ArraysKt.indexOf(mainActivity.stripSlots, view) - 3;
                if (offset == 0) {
                    // The centre tile's app is read from the FrameLayout's tag; a missing tag or
                    // one that is not an AppInfo makes the click do nothing.
                    Object tag = ((FrameLayout) obj).getTag();
                    AppInfo appInfo = tag instanceof AppInfo ? (AppInfo) tag : null;
                    if (appInfo != null) {
                        mainActivity.launchApp(appInfo.app);
                        return;
                    }
                    return;
                }
                View view2 = mainActivity.strip;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("strip");
                    throw null;
                }
                // strip is late-initialised and throws if unset; focus moves to it before any
                // rotation.
                view2.requestFocus();

                int abs = Math.abs(offset);
                // Rotates one step per unit of distance in the offset's direction, so offset -2
                // calls rotateStrip(-1) twice.
                for (int i = 0; i < abs; i++) {
                    mainActivity.rotateStrip(offset > 0 ? 1 : -1);
                }
                return;
            default:
                WeakReference reference = MainActivity.currentActivity;
                mainActivity.launchApp(((AppInfo) obj).app);
                return;
        }
    }
}
