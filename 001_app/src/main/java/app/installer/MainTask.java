package app.installer;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Steps of the activity's flows, picked by kind: 0 opens the catalogue of the TV's apps, 1 ends
 * the search (discovery's onDone), 2 switches off the apps chosen in the catalogue, 3 starts the
 * install of the launcher.
 */
public final class MainTask implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    /** Kind 1: the search screen's list, spinner, retry button and pulse. */
    public MainTask(MainActivity activity, LinearLayout list, ProgressBar bar, TextView retry, PulseLogoView pulse) {
        this(1, activity, list, bar, retry, pulse, null, null);
    }

    /** Kind 0: the TV's apps as read from the launcher (null when it gave none). */
    public MainTask(List apps, MainActivity activity, LauncherSwitcher switcher, DeviceInfo device, Edition edition, int kind) {
        this(kind, activity, apps, switcher, device, edition, null, null);
    }

    /** Kind 3: choice holds TRUE for a TV, FALSE for a box, null while unchosen. */
    public MainTask(Ref.ObjectRef choice, MainActivity activity, LauncherSwitcher switcher, DeviceInfo device, Object launchers, int kind) {
        this(kind, activity, choice, switcher, device, launchers, null, null);
    }

    /** Kind 2: the catalogue's chosen indices, to uninstall (pending) and to switch off (done). */
    public MainTask(MainActivity activity, LauncherSwitcher switcher, DeviceInfo device, Edition edition, ArrayList pending, ArrayList done, List list) {
        this(2, activity, switcher, device, edition, pending, done, list);
    }

    private MainTask(int kind, MainActivity activity, Object first, Object second, Object third, Object fourth, Object fifth, Object sixth) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                List apps = this.first == null ? Collections.emptyList() : (List) this.first;
                activity.showItemPage((LauncherSwitcher) this.second, (DeviceInfo) this.third, (Edition) this.fourth, apps, 0, new boolean[apps.size()]);
                break;
            }
            case 1:
                // Discovery ends on its own threads; the screen is changed on the UI thread.
                activity.runOnUiThread(new ProgressUpdateRunnable(activity, (LinearLayout) this.first, (ProgressBar) this.second, (TextView) this.third, (PulseLogoView) this.fourth));
                break;
            case 2: {
                List list = (List) this.sixth;
                ArrayList apps = new ArrayList();
                for (Object index : CollectionsKt.plus((ArrayList) this.fourth, (ArrayList) this.fifth)) {
                    apps.add(list.get(((Number) index).intValue()));
                }
                activity.showLoading(activity.getString(R.string.apps_working), null);
                activity.executor.execute(new BackgroundJob((LauncherSwitcher) this.first, apps, activity));
                break;
            }
            default:
                startInstall(activity);
        }
        return Unit.INSTANCE;
    }

    // The install screen: a ring, the running step and its detail line; InstallRunnable does the
    // work.
    private void startInstall(MainActivity activity) {
        Boolean tv = (Boolean) ((Ref.ObjectRef) this.first).element;
        // Until TV or box is chosen the button is dimmed and does nothing.
        if (tv == null) {
            return;
        }
        Edition edition = tv ? Edition.GLOBAL_SCREENS : Edition.GLOBAL_BOX;
        ArrayList steps = new ArrayList();
        Collections.addAll(steps, R.string.step_copy, R.string.step_remote_apps, R.string.step_set_home, R.string.step_verify);
        ProgressRingView ring = new ProgressRingView(activity, activity.mediumFont);
        LinearLayout.LayoutParams ringLp = new LinearLayout.LayoutParams(activity.dp(200), activity.dp(200));
        ringLp.gravity = 1;
        ringLp.topMargin = activity.dp(30);
        ring.setLayoutParams(ringLp);
        TextView statusView = activity.createText(activity.getString(R.string.step_copy), 18.0f, -1, activity.mediumFont);
        statusView.setGravity(17);
        TextView progressView = activity.createText("", 14.0f, -1107296257, activity.regularFont);
        progressView.setGravity(17);
        activity.showScreen(false, ring, statusView, progressView);
        CallbackTask status = new CallbackTask(progressView, activity, 1);
        activity.executor.execute(new InstallRunnable(activity, (LauncherSwitcher) this.second, steps, status, (DeviceInfo) this.third, statusView, edition, ring, progressView, (List) this.fourth));
    }
}
