/*
 * Restores launchers through LauncherSwitcher.restoreLaunchers, passing the device's API level and
 * the restore flag. It then posts a MessageAction with the boolean outcome through the activity's
 * postToUi. If the call throws, an ErrorTask of kind 5 carrying the exception is posted instead,
 * so some result always reaches the activity.
 */
package app.installer;

import com.zalletia.installer.MainActivity;

public final class ApplyRunnable implements Runnable {
    public final LauncherSwitcher installer;
    public final DeviceInfo entry;
    public final boolean restore;
    public final MainActivity activity;

    public ApplyRunnable(LauncherSwitcher installer, DeviceInfo entry, boolean restore, MainActivity activity) {
        this.installer = installer;
        this.entry = entry;
        this.restore = restore;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LauncherSwitcher installer = this.installer;
        DeviceInfo entry = this.entry;
        boolean restore = this.restore;
        MainActivity activity = this.activity;
        try {
            boolean applied = installer.restoreLaunchers(entry.apiLevel, restore);
            activity.postToUi(new MessageAction(activity, applied));
        } catch (Exception e) {
            activity.postToUi(new ErrorTask(activity, e, 5));
        }
    }
}
