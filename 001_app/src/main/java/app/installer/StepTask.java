package app.installer;

import android.widget.TextView;

import com.zalletia.installer.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Install steps run through callWithFallback, which reads the switcher from installerRef. Kind 0
 * installs the apps of apps/remote.txt, whose header is the source they are fetched from, and
 * returns the failures; kind 6 tells whether the launcher is now the home app.
 */
public final class StepTask implements v0.a_2 {
    public final int kind;
    public final w0.d_2 installerRef;
    public final Object first;
    public final Object second;

    public StepTask(w0.d_2 installerRef, MainActivity activity, TextView progressView) {
        this.kind = 0;
        this.installerRef = installerRef;
        this.first = activity;
        this.second = progressView;
    }

    public StepTask(w0.d_2 installerRef, DeviceInfo device, Edition edition, int kind) {
        this.kind = kind;
        this.installerRef = installerRef;
        this.first = device;
        this.second = edition;
    }

    @Override
    public final Object a() {
        LauncherSwitcher switcher = (LauncherSwitcher) this.installerRef.b;
        if (this.kind != 0) {
            return switcher.isHomeMissing((DeviceInfo) this.first, (Edition) this.second);
        }
        MainActivity activity = (MainActivity) this.first;
        TextView progressView = (TextView) this.second;
        core.ValuePair remote = (core.ValuePair) switcher.remoteApps.getValue();
        ArrayList<Exception> errors = new ArrayList<>();
        for (AppEntry entry : (List<AppEntry>) remote.second) {
            activity.runOnUiThread(() -> progressView.setText(entry.label));
            // One app that fails is reported and the others are still installed.
            try {
                switcher.installApp(entry, (String) remote.first);
            } catch (Exception e) {
                errors.add(e);
            }
        }
        return errors;
    }
}
