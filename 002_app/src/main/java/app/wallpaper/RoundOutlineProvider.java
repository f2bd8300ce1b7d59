/*
 * Clips a view to rounded corners. The view system calls getOutline, which uses the view's current
 * size and reads the radius from the activity on every call. A changed getCornerRadius therefore
 * applies whenever the outline is rebuilt.
 */
package app.wallpaper;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.zalletia.launcher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/** Rounded-rect outline over the whole view, using the activity's corner radius. */
public final class RoundOutlineProvider extends ViewOutlineProvider {

    public final MainActivity activity;

    public RoundOutlineProvider(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(outline, "o");
        int width = view.getWidth();
        int height = view.getHeight();
        WeakReference reference = MainActivity.currentActivity;

        // Covers the full bounds from (0,0); a view that is still 0x0 before layout gets an empty
        // outline.
        outline.setRoundRect(0, 0, width, height, this.activity.getCornerRadius());
    }
}
