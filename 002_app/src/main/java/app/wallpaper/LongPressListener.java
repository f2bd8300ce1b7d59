/*
 * Opens MainActivity.showFavoritePicker for the slot position captured at construction.
 */
package app.wallpaper;

import android.view.View;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

/** Long-pressing a tile opens the favorite picker for its slot. */
public final class LongPressListener implements View.OnLongClickListener {

    public final MainActivity activity;
    public final int position;

    public LongPressListener(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }


    @Override
    public final boolean onLongClick(View view) {
        WeakReference reference = MainActivity.currentActivity;
        this.activity.showFavoritePicker(this.position);
        // Returning true consumes the long press, so no click is delivered for the same gesture.
        return true;
    }
}
