package app.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * When the launcher is removed from this TV, puts the original home back through the TV's own
 * adb (AdbProbeTask mode 1), off the main thread while the broadcast is kept alive.
 */
public final class LauncherRemovedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || !Edition.packages.contains(data.getSchemeSpecificPart())) {
            return;
        }
        PendingResult pending = this.goAsync();
        new Thread(new AdbProbeTask(context.getApplicationContext(), pending, 1)).start();
    }
}
