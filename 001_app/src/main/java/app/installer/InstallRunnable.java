/*
 * Runs the install steps one after another, marking each step's item in a step list and advancing
 * a progress ring. The first item is marked as running and then done. Next comes an optional
 * remote-apps step, then setting the home app, then two verification checks. The installer is kept
 * in a shared Ref so every task reads the same holder. Any exception stops the sequence, marks the
 * current item with a cross and posts an ErrorTask of kind 0. On success a ProgressTask of kind 3
 * is posted.
 */
package app.installer;

import android.util.Log;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Ref;

public final class InstallRunnable implements Runnable {
    public final MainActivity activity;
    public final LauncherSwitcher installer;
    public final ArrayList steps;
    public final CallbackTask helper;
    public final DeviceInfo entry;
    public final TextView statusView;
    public final Edition config;
    public final ProgressRingView ring;
    public final TextView progressView;
    public final Object list;

    public InstallRunnable(MainActivity activity, LauncherSwitcher installer, ArrayList steps, CallbackTask helper, DeviceInfo entry, TextView statusView, Edition config, ProgressRingView ring, TextView progressView, List list) {
        this.activity = activity;
        this.installer = installer;
        this.steps = steps;
        this.helper = helper;
        this.entry = entry;
        this.statusView = statusView;
        this.config = config;
        this.ring = ring;
        this.progressView = progressView;
        this.list = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LauncherSwitcher installer;
        ArrayList steps = this.steps;
        DeviceInfo entry = this.entry;
        TextView statusView = this.statusView;
        Edition config = this.config;
        ProgressRingView progressRing = this.ring;
        TextView progressView = this.progressView;
        Object list = this.list;
        // Every task and each callWithFallback call receive this same holder and read the
        // installer from it when they run, not the local captured here.
        final Ref.ObjectRef installerRef = new Ref.ObjectRef();
        MainActivity mainActivity = this.activity;
        TvAdbConnectionManager connection = mainActivity.adbConnection;
        // With a non-null adbConnection on the activity, a new LauncherSwitcher is built on it;
        // otherwise the one passed to the constructor is used.
        if (connection != null) {
            CallbackTask callbackTask = this.helper;
            installer = new LauncherSwitcher(mainActivity, connection, callbackTask);
        } else {
            installer = this.installer;
        }
        installerRef.element = installer;
        // Index of the item that gets the cross mark if a step fails
        int step = 0;
        try {
            // indexOf compares boxed Integer resource ids against the raw list and returns -1 when
            // a step is absent. Only remoteIndex is checked for that; homeIndex and verifyIndex
            // are used without a check.
            int remoteIndex = steps.indexOf(R.string.step_remote_apps);
            int homeIndex = steps.indexOf(R.string.step_set_home);
            int verifyIndex = steps.indexOf(R.string.step_verify);
            // Each item first gets "…" while it runs, then "✓" once it completes.
            MainActivity.postTextUpdate(0, statusView, mainActivity, "\u2026", steps);
            MainActivity.callWithFallback(mainActivity, this.helper, installerRef, new InstallTask(installerRef, config, mainActivity, progressRing, steps, progressView));
            MainActivity.postTextUpdate(0, statusView, mainActivity, "\u2713", steps);
            // Item 0 has succeeded at this point, so a later failure marks item 1.
            step = 1;
            MainActivity.postProgress(mainActivity, progressRing, steps, 1);
            if (remoteIndex >= 0) {
                MainActivity.postTextUpdate(remoteIndex, statusView, mainActivity, "\u2026", steps);
                // Remote apps are installed only when remoteApps holds a value. Errors for single
                // apps come back as a list and are shown through the helper's status, so they do
                // not stop the install.
                if (((LauncherSwitcher) installerRef.element).remoteApps.getValue() != null) {
                    List<Exception> errors = (List) MainActivity.callWithFallback(mainActivity, this.helper, installerRef, new StepTask(installerRef, mainActivity, progressView));
                    for (Exception error : errors) {
                        this.helper.setStatus(mainActivity.describeError(error));
                    }
                }
                // Kind 2 clears progressView once the remote-apps step ends.
                mainActivity.postToUi(new AppListTask(progressView, 2));
                MainActivity.postTextUpdate(remoteIndex, statusView, mainActivity, "\u2713", steps);
            }
            // Without the remote apps step, a failure here is marked on item 1
            step = remoteIndex >= 0 ? homeIndex : 1;
            MainActivity.postProgress(mainActivity, progressRing, steps, homeIndex);
            MainActivity.postTextUpdate(homeIndex, statusView, mainActivity, "\u2026", steps);
            MainActivity.callWithFallback(mainActivity, this.helper, installerRef, new ActionTask(installerRef, entry, config, list, 5));
            MainActivity.postTextUpdate(homeIndex, statusView, mainActivity, "\u2713", steps);
            step = verifyIndex;
            MainActivity.postProgress(mainActivity, progressRing, steps, verifyIndex);
            MainActivity.postTextUpdate(verifyIndex, statusView, mainActivity, "\u2026", steps);
            // The verification step makes two checks. A false result from either throws
            // InstallException with its message, and the catch below marks verifyIndex with a
            // cross.
            if (!((Boolean) MainActivity.callWithFallback(mainActivity, this.helper, installerRef, new StepTask(installerRef, entry, config, 6))).booleanValue()) {
                throw new InstallException(mainActivity.getString(R.string.err_home_not_set));
            }
            if (!((Boolean) MainActivity.callWithFallback(mainActivity, this.helper, installerRef, new CallbackTask(installerRef, config, 5))).booleanValue()) {
                throw new InstallException(mainActivity.getString(R.string.err_not_started, entry.displayName()));
            }
            MainActivity.postTextUpdate(verifyIndex, statusView, mainActivity, "\u2713", steps);
            // Passing steps.size() marks the ring as fully complete.
            MainActivity.postProgress(mainActivity, progressRing, steps, steps.size());
            // On large screens the app starts its own activity again with "am start -n
            // package/class". A failure here is swallowed, so it never fails an install that has
            // already been verified.
            if (mainActivity.isLargeScreen()) {
                try {
                    LauncherSwitcher launcherSwitcher = (LauncherSwitcher) installerRef.element;
                    String component = mainActivity.getPackageName() + '/' + MainActivity.class.getName();
                    launcherSwitcher.shell.runShell("am start -n ".concat(component));
                } catch (Exception ignored) {
                }
            }
            mainActivity.postToUi(new ProgressTask(mainActivity, entry, config, 3));
        } catch (Exception e) {
            Log.w("AKI", "install failed", e);
            MainActivity.postTextUpdate(step, statusView, mainActivity, "\u2715", steps);
            mainActivity.postToUi(new ErrorTask(mainActivity, e, 0));
        }
    }
}
