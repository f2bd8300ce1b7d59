/*
 * Reacts to focus changes on a view, with the mode choosing the reaction. Modes 0 and 1 replace
 * the view's background with a card drawable from the activity's ui theme for the current focus
 * state. They then animate the scale up while focused and back to 1.0 when focus is lost. Any
 * other mode only asks the activity to update strip focus.
 */
package app.wallpaper;

import android.view.View;

import com.zalletia.launcher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final int mode;
    public final MainActivity activity;

    public FocusScaleListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                UiTheme themeConfig = mainActivity.ui;
                // Reading ui before it has been assigned throws an uninitialized-property
                // exception instead of passing null on to createCardDrawable.
                if (themeConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ui");
                    throw null;
                }
                view.setBackground(themeConfig.createCardDrawable(hasFocus));
                // Mode 0 passes a target of 1.05 with 100 as the third argument. Mode 1 below
                // passes 1.08 with 120. Both modes pass 1.0 when focus is lost.
                mainActivity.animateScale(view, hasFocus ? 1.05f : 1.0f, 100L);
                return;
            case 1:
                UiTheme themeConfig2 = mainActivity.ui;
                if (themeConfig2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ui");
                    throw null;
                }
                view.setBackground(themeConfig2.createCardDrawable(hasFocus));
                mainActivity.animateScale(view, hasFocus ? 1.08f : 1.0f, 120L);
                return;
            default:
                WeakReference weakReference = MainActivity.currentActivity;
                mainActivity.updateStripFocus();
                return;
        }
    }
}
