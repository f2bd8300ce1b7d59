/*
 * Long-click listener that toggles the activity's lite mode and returns true, which consumes the
 * long click so no ordinary click follows.
 */
package app.wallpaper;

import android.view.View;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

public final class LongClickHandler implements View.OnLongClickListener {
    public final MainActivity activity;

    public LongClickHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        WeakReference weakReference = MainActivity.currentActivity;
        this.activity.toggleLiteMode();
        return true;
    }
}
