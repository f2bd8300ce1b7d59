/*
 * Handles a click that unchecks one entry. It writes false into the shared flags array at index,
 * then redraws the item list with the same installer, device info, edition, list and array, so the
 * new screen shows the change.
 */
package app.installer;

import android.view.View;

import com.zalletia.installer.MainActivity;

import java.util.List;

/**
 * Click handler that clears the flag at {@link #index} and shows the item list again.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final boolean[] flags;
    public final int index;
    public final MainActivity activity;
    public final LauncherSwitcher source;
    public final DeviceInfo target;
    public final Edition device;
    public final List list;

    public DismissClickListener(boolean[] flags, int index, MainActivity activity, LauncherSwitcher source, DeviceInfo target, Edition device, List list) {
        this.flags = flags;
        this.index = index;
        this.activity = activity;
        this.source = source;
        this.target = target;
        this.device = device;
        this.list = list;
    }

    @Override
    public final void onClick(View v) {
        boolean[] flags = this.flags;
        // The array is changed in place, so every holder of the same array sees the cleared flag.
        flags[index] = false;
        activity.showItemList(source, target, device, list, flags);
    }
}
