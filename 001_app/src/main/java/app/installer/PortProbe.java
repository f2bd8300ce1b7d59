package app.installer;

import com.zalletia.installer.MainActivity;

/**
 * Executor jobs of the activity. Kind 0 connects to this TV's own adb on 127.0.0.1, or shows the
 * setup checklist when no adb port answers; kind 1 closes the adb connection when the activity
 * ends.
 */
public final class PortProbe implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public PortProbe(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (this.kind != 0) {
            try {
                if (activity.adbConnection != null) {
                    activity.adbConnection.close();
                }
            } catch (Exception exception) {
                // the connection is dropped either way
            }
            return;
        }
        Integer port = AdbProbeTask.localAdbPort();
        if (port == null) {
            // adb is off: the checklist shows which setting is missing.
            activity.postToUi(new InstallStep(activity, 17));
            return;
        }
        FoundService local = new FoundService("127.0.0.1", port, "127.0.0.1", false, 0);
        // Kept like startConnection does, so a dropped connection can be made again.
        activity.lastConfig = local;
        new DeviceListRunnable(activity, local, 1).run();
    }
}
