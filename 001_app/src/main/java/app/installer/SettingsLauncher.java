/*
 * Runs one UI action chosen by the action code. Code 0 shows the home screen. Code 1 opens the
 * system device-info settings screen through the activity's openSettings.
 */
package app.installer;

import com.zalletia.installer.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SettingsLauncher implements Function0<Object> {
    public final int action;
    public final MainActivity activity;

    public SettingsLauncher(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.showHome();
                return Unit.INSTANCE;
            case 1:
                activity.openSettings("android.settings.DEVICE_INFO_SETTINGS");
                return Unit.INSTANCE;
            // Every other value, negatives included, opens the developer-options settings screen.
            default:
                activity.openSettings("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                return Unit.INSTANCE;
        }
    }
}
