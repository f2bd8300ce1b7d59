/*
 * Moves to the next UI step for a device and an Edition, chosen by kind. Kinds 0 and 1 both show
 * the reading_apps loading message and queue a kind 0 BackgroundJob on the executor, which reads
 * host candidates. Any other kind shows the ready screen directly. Every path returns Unit.
 */
package app.installer;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressTask implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;
    public final DeviceInfo device;
    public final Edition app;

    public ProgressTask(MainActivity mainActivity, DeviceInfo device, Edition app, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.device = device;
        this.app = app;
    }

    @Override
    public final Object invoke() {
        Object obj = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        Edition targetApp = this.app;
        DeviceInfo targetDevice = this.device;
        switch (this.kind) {
            case 0:
                String string2 = mainActivity.getString(R.string.reading_apps);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                mainActivity.showLoading(string2, null);
                // The job gets the Edition as target and the device as subject, which matches the
                // casts in BackgroundJob's kind 0 branch.
                mainActivity.executor.execute(new BackgroundJob(mainActivity, targetApp, targetDevice, 0));
                return obj;
            case 1:
                String string3 = mainActivity.getString(R.string.reading_apps);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                mainActivity.showLoading(string3, null);
                mainActivity.executor.execute(new BackgroundJob(mainActivity, targetApp, targetDevice, 0));
                return obj;
            case 2:
                mainActivity.showReadyScreen(targetDevice, targetApp);
                return obj;
            default:
                mainActivity.showReadyScreen(targetDevice, targetApp);
                return obj;
        }
    }
}
