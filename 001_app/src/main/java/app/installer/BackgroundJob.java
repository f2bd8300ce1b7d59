/*
 * Runs blocking device work chosen by kind and reports the outcome to the UI through postToUi.
 * Kind 0 gets an ADB connection, reusing the activity's open one or connecting with the last found
 * service, then asks a new LauncherSwitcher for host candidates for an Edition and posts a
 * MainTask with them. Kind 1 disables or uninstalls a list of apps and posts a ListUpdater with
 * the results. A failure in either kind is caught and posted as an ErrorTask instead of the
 * result. Any other kind repairs keyboard focus and expects a ScrollView as target and a
 * LinearLayout as subject.
 */
package app.installer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalletia.installer.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BackgroundJob implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object target;
    public final Object subject;

    /**
     * General constructor. run() casts target and subject according to kind.
     */
    public BackgroundJob(MainActivity mainActivity, Object obj, Object obj2, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.target = obj;
        this.subject = obj2;
    }

    /**
     * Kind 1 job: the switcher to use and the apps to process.
     */
    public BackgroundJob(LauncherSwitcher switcher, ArrayList apps, MainActivity mainActivity) {
        this.kind = 1;
        this.target = switcher;
        this.subject = apps;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                Edition targetApp = (Edition) this.target;
                DeviceInfo device = (DeviceInfo) this.subject;
                try {
                    TvAdbConnectionManager shellRunner = mainActivity.adbConnection;
                    LauncherSwitcher launcherSwitcher;
                    // With no open connection, lastConfig must be set. Otherwise IOException("no
                    // TV") is thrown and reported through ErrorTask.
                    if (shellRunner != null) {
                        launcherSwitcher = new LauncherSwitcher(mainActivity, shellRunner, new ActionMapper(11));
                    } else {
                        FoundService config = mainActivity.lastConfig;
                        if (config == null) {
                            throw new IOException("no TV");
                        }
                        TvAdbConnectionManager connected = mainActivity.connectAdb(config);
                        launcherSwitcher = new LauncherSwitcher(mainActivity, connected, new ActionMapper(11));
                    }
                    List list = launcherSwitcher.requestHostCandidates(targetApp);
                    mainActivity.postToUi(new MainTask(list, mainActivity, launcherSwitcher, device, targetApp, 0));
                    return;
                } catch (Exception e) {
                    mainActivity.postToUi(new ErrorTask(mainActivity, e, 1));
                    return;
                }
            case 1:
                MainActivity mainActivity2 = this.activity;
                LauncherSwitcher launcherSwitcher2 = (LauncherSwitcher) this.target;
                ArrayList list2 = (ArrayList) this.subject;
                try {
                    // Per-item progress goes to InstallStep with 12. ListUpdater receives both the
                    // input list and the results.
                    ArrayList results = launcherSwitcher2.disableOrUninstall(list2, new InstallStep(mainActivity2, 12));
                    // The home key is sent only when the screen is not large.
                    if (!mainActivity2.isLargeScreen()) {
                        try {
                            launcherSwitcher2.shell.runShell("input keyevent 3");
                        } catch (Exception e2) {
                            // Returning to the home screen is optional.
                        }
                    }
                    mainActivity2.postToUi(new ListUpdater(mainActivity2, list2, results, 1));
                    return;
                } catch (Exception e3) {
                    mainActivity2.postToUi(new ErrorTask(mainActivity2, e3, 2));
                    return;
                }
            default:
                MainActivity mainActivity3 = this.activity;
                View view = mainActivity3.rootLayout;
                if (view != null) {
                    View findFocus = view.findFocus();
                    // Focus moves only when nothing has focus or the scroll view itself holds it.
                    // Focus on any other view is left alone, and nothing happens if the layout has
                    // no focusable view.
                    if (findFocus == null || findFocus == (ScrollView) this.target) {
                        View findFocusable = MainActivity.findFocusableView((LinearLayout) this.subject);
                        if (findFocusable != null) {
                            findFocusable.requestFocus();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Reached only when rootLayout was never set.
                Intrinsics.throwUninitializedPropertyAccessException("root");
                throw null;
        }
    }
}
