package app.installer;

import android.view.View;

/**
 * Scales a view up slightly while it has focus.
 */
public final class FocusScaleListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean z) {
        // Focus scales the view up by 3.5%. Losing focus returns it to exactly 1.0, over 110 ms.
        view.animate().scaleX(z ? 1.035f : 1.0f).scaleY(z ? 1.035f : 1.0f).setDuration(110L).start();
    }
}
