/*
 * Gives a view a rounded-rectangle outline covering its full current size, with a corner radius of
 * 14 dp converted through the activity's dp helper. The outline is read from the view's width and
 * height at each call, so it follows size changes.
 */
package app.installer;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.zalletia.installer.MainActivity;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final int kind;
    public final MainActivity activity;

    public RoundOutlineProvider(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(View view, Outline outline) {
        MainActivity activity = this.activity;
        // Both branches set the same rectangle and radius, so any kind value gives the same
        // outline.
        switch (kind) {
            case 0:
                int width = view.getWidth();
                int height = view.getHeight();
                outline.setRoundRect(0, 0, width, height, activity.dp(14));
                return;
            default:
                int width2 = view.getWidth();
                int height2 = view.getHeight();
                outline.setRoundRect(0, 0, width2, height2, activity.dp(14));
                return;
        }
    }
}
