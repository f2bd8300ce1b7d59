/*
 * Focus listener that swaps a view's background between the given layer drawable while it has
 * focus and the shadow drawable while it doesn't. In the same call it asks the held activity to
 * animate the view's scale, passing 100L with a target of 1.03 on focus or 1.0 on focus loss.
 */
package app.wallpaper;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Swaps a view's background and scales it up slightly while it has focus.
 */
public final class FocusHighlighter implements android.view.View.OnFocusChangeListener {
    /**
     * Chooses the switch branch in onFocusChange: 0 takes the first case and any other value takes
     * the default.
     */
    public final int kind;
    public final android.graphics.drawable.LayerDrawable focusedBackground;
    public final ShadowDrawable unfocusedBackground;
    public final MainActivity activity;

    public FocusHighlighter(android.graphics.drawable.LayerDrawable focusedBackground, ShadowDrawable unfocusedBackground, MainActivity activity, int i) {
        this.kind = i;
        this.focusedBackground = focusedBackground;
        this.unfocusedBackground = unfocusedBackground;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(android.view.View view, boolean hasFocus) {
        MainActivity activity = this.activity;
        android.graphics.drawable.LayerDrawable layerDrawable = focusedBackground;
        android.graphics.drawable.Drawable drawable = unfocusedBackground;
        switch (this.kind) {
            case 0:
                WeakReference<MainActivity> weakReference = MainActivity.currentActivity;
                view.setBackground(hasFocus ? layerDrawable : drawable);
                // The target is 1.03 when focus is gained and 1.0 when it is lost, so losing focus
                // requests the unscaled size again.
                activity.animateScale(view, hasFocus ? 1.03f : 1.0f, 100L);
                return;
            default:
                WeakReference<MainActivity> weakReference2 = MainActivity.currentActivity;
                view.setBackground(hasFocus ? layerDrawable : drawable);
                activity.animateScale(view, hasFocus ? 1.03f : 1.0f, 100L);
                return;
        }
    }
}
