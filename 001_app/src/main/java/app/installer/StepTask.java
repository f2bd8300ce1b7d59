package app.installer;

import android.widget.TextView;

import com.zalletia.installer.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Install steps run through callWithFallback, which reads the switcher from installerRef. Kind 0
 * installs the apps of apps/remote.txt, whose header is the source they are fetched from, and
 * returns the failures; kind 6 tells whether the launcher is now the home app.
 */
public final class StepTask implements Function0<Object> {
    public final int kind;
    public final Ref.ObjectRef installerRef;
    public final Object first;
    public final Object second;

    public StepTask(Ref.ObjectRef installerRef, MainActivity activity, TextView progressView) {
        this.kind = 0;
        this.installerRef = installerRef;
        this.first = activity;
        this.second = progressView;
    }

    public StepTask(Ref.ObjectRef installerRef, DeviceInfo device, Edition edition, int kind) {
        this.kind = kind;
        this.installerRef = installerRef;
        this.first = device;
        this.second = edition;
    }

    @Override
    public final Object invoke() {
        LauncherSwitcher switcher = (LauncherSwitcher) this.installerRef.element;
        if (this.kind != 0) {
            return switcher.isHomeMissing((DeviceInfo) this.first, (Edition) this.second);
        }
        MainActivity activity = (MainActivity) this.first;
        TextView progressView = (TextView) this.second;
        Pair remote = (Pair) switcher.remoteApps.getValue();
        ArrayList<Exception> errors = new ArrayList<>();
        for (AppEntry entry : (List<AppEntry>) remote.getSecond()) {
            activity.runOnUiThread(() -> progressView.setText(entry.label));
            // One app that fails is reported and the others are still installed.
            try {
                switcher.installApp(entry, (String) remote.getFirst());
            } catch (Exception e) {
                errors.add(e);
            }
        }
        return errors;
    }
}
