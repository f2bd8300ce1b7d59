/*
 * Turns broadcasts into calls on the activity. Kind 0 maps clock, screen and connectivity actions
 * to UI refreshes. Any other kind reads a package-installer session status and answers with a
 * confirmation screen, an update snooze, a failure toast, or nothing.
 */
package app.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.akagency.aktv.R;
import com.zalletia.launcher.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

// Kind 0 reacts to system broadcasts; any other kind handles package installer results.
public final class AppEventReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public AppEventReceiver(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context c, Intent i) {
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(c, "c");
                Intrinsics.checkNotNullParameter(i, "i");
                String intentAction = i.getAction();
                // A null action reaches the else branch below and, like any action not listed
                // here, triggers startRefresh.
                if (intentAction != null) {
                    switch (intentAction) {
                        case "android.intent.action.TIME_TICK", "android.intent.action.TIME_SET", "android.intent.action.TIMEZONE_CHANGED" -> {
                            // A clock change refreshes both the time display and the wallpaper,
                            // passing false to fetchWallpaper in all three cases.
                            WeakReference reference = MainActivity.currentActivity; activity.updateClock();
                            activity.fetchWallpaper(false); return;
                        }
                        case "android.intent.action.SCREEN_ON" -> {
                            if (!activity.liteMode) activity.showSplash(); return;
                        }
                        case "android.net.conn.CONNECTIVITY_CHANGE" -> {
                            activity.readyFlag = true;
                            activity.updateNetworkLabel(); return;
                        }
                        default -> {
                            WeakReference reference = MainActivity.currentActivity; activity.startRefresh(); return;
                        }
                    }
                }
                else {
                    WeakReference reference = MainActivity.currentActivity; activity.startRefresh(); return;
                }
            }
            default: {
                Intrinsics.checkNotNullParameter(c, "c"); Intrinsics.checkNotNullParameter(i, "i");
                i.getIntExtra("android.content.pm.extra.SESSION_ID", -1);
                // -999 is the value used when the status extra is missing, so such an intent lands
                // in the final catch-all branch that both snoozes and toasts.
                int statusExtra = i.getIntExtra("android.content.pm.extra.STATUS", -999);
                // -1 is the installer's pending-user-action status: the confirmation intent
                // carried in the extras is started as a new task, and any failure to start it is
                // swallowed. Status 0, success, skips every branch and returns silently.
                if (statusExtra == -1) {
                    Intent confirm = (Intent) i.getParcelableExtra("android.intent.extra.INTENT");
                    try {
                        activity.startActivity(confirm.addFlags(0x10000000));
                    }
                    catch (Exception exception) {
                        activity.getClass();
                    }
                }
                else if (statusExtra != 0) {
                    // 3, the aborted status, only snoozes further update prompts and shows no
                    // toast.
                    if (statusExtra == 3) {
                        UtilsKt.snoozeUpdates(c);
                    }
                    else if (statusExtra == 4 || statusExtra == 5 || statusExtra == 7) {
                        // 4, 5 and 7 (invalid, conflicting and incompatible package) show the
                        // failure toast but do not snooze.
                        WallpaperUtils.showToast(c, R.string.update_failed, true);
                    }
                    else {
                        // Any other failure code, including the -999 default, both snoozes and
                        // toasts.
                        UtilsKt.snoozeUpdates(c); WallpaperUtils.showToast(c, R.string.update_failed, true);
                    }
                    // The installer's status message is logged for every status except success and
                    // pending.
                    Log.w("ZalleTia", "update: " + i.getStringExtra("android.content.pm.extra.STATUS_MESSAGE"));
                    activity.getClass();
                }
                return;
            }
        }
    }
}
