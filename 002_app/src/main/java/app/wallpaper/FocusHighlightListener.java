/*
 * Ties a tile's focus state to visuals and follow-up actions. Each focus change swaps the frame on
 * the stored view and animates the scale of the callback's view over 180 ms. Gaining focus also
 * shows the tile's label and schedules a task for its index through MainActivity. activity.ui must
 * be initialised before focus events arrive.
 */
package app.wallpaper;

import android.view.View;

import com.zalletia.launcher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/**
 * On focus, frames the tile with a rounded outline, scales it up and shows its label; on focus
 * loss, removes the frame and scales it back.
 */
public final class FocusHighlightListener implements View.OnFocusChangeListener {

    public final View view;
    public final AppInfo tile;
    public final int position;
    public final MainActivity activity;
    public FocusHighlightListener(View view, int position, MainActivity activity, AppInfo tile) {
        this.view = view;
        this.position = position;
        this.activity = activity;
        this.tile = tile;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        WeakReference reference = MainActivity.currentActivity;
        RoundRectOutlineDrawable roundRectOutlineDrawable = null;
        MainActivity mainActivity = this.activity;
        if (z) {
            int i = this.position;
            // The first outline argument grows by 0.2 per slot position, so position 3 gives 0.6.
            float f = 0.2f * i;
            UiTheme uiTheme = mainActivity.ui;

            // ui is a late-initialised property; reading it while unset throws
            // UninitializedPropertyAccessException instead of passing null on.
            if (uiTheme == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            float scale = uiTheme.scale(1);
            UiTheme uiTheme2 = mainActivity.ui;

            if (uiTheme2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            roundRectOutlineDrawable = new RoundRectOutlineDrawable(f, scale, uiTheme2.scale(1.2f));
        }
        // On focus loss the drawable is still null here, which clears the frame.
        this.view.setBackground(roundRectOutlineDrawable);
        // Throws if the focus callback passes a null view, since animateScale receives it next.
        Intrinsics.checkNotNull(view);

        // Focused tiles grow to 107% and unfocused ones return to 100%.
        mainActivity.animateScale(view, z ? 1.07f : 1.0f, 180L);
        if (z) {
            AppInfo appInfo = this.tile;

            mainActivity.showLabel(appInfo.label, false);

            mainActivity.scheduleFocusTask(appInfo.index);
        }
    }
}
