package app.wallpaper;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The trial overlay on the home screen. overlay is the frame shown now (null while none is);
 * from it the user can ask the installer to restore the original home (AppJob's default kind).
 */
public final class TrialOverlay {
    public final Context context;
    public FrameLayout overlay;

    public TrialOverlay(Context context) {
        this.context = context;
    }
}
