package app.installer;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The activity's small steps, picked by kind: the buttons of its screens (invoke()), the two lazy
 * values (10: large screen, 11: the logo eye bitmap) and two listeners (invoke(value): 9 a TV
 * found by discovery, 12 an app being switched off).
 */
public final class InstallStep implements Function0<Object>, Function1<Object, Object> {
    public final MainActivity activity;
    public final int kind;

    public InstallStep(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            // Result and ready screens: the launcher is the home app now, so home opens it.
            case 0:
            case 2:
                activity.goHome();
                break;
            // Restore on this TV goes through its own adb, on a phone through the TV search.
            case 3:
            case 16:
                activity.mode = OperationMode.RESTORE;
                activity.startPairing();
                break;
            case 5:
            case 18:
                activity.mode = OperationMode.RESTORE;
                activity.showMainScreen();
                break;
            case 14:
                activity.mode = OperationMode.INSTALL;
                activity.startPairing();
                break;
            case 15:
            case 20:
            case 21:
                activity.mode = OperationMode.INSTALL;
                activity.showMainScreen();
                break;
            // The checklist's last row: both settings are on, so pairing can start.
            case 4:
                activity.startPairing();
                break;
            // Retry of the search.
            case 7:
                activity.showMainScreen();
                break;
            case 8:
            case 25:
                activity.showGuide();
                break;
            case 10: {
                // A TV (television UI mode or leanback) gets the large-screen, focus-driven screens.
                int type = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
                return type == Configuration.UI_MODE_TYPE_TELEVISION
                        || activity.getPackageManager().hasSystemFeature("android.software.leanback");
            }
            case 11:
                return BitmapFactory.decodeResource(activity.getResources(), R.drawable.ak_eye);
            case 17:
            case 29:
                activity.showSetupChecklist();
                break;
            case 23:
                activity.showPayScreen(null);
                break;
            // Every back, close and "got it" button returns home.
            default:
                activity.showHome();
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object value) {
        MainActivity activity = this.activity;
        if (this.kind == 9) {
            // Discovery reports on its own threads; the device list is merged and redrawn on the UI thread.
            activity.runOnUiThread(new DeviceListRunnable(activity, (FoundService) value, 0));
        } else {
            String text = activity.getString(R.string.apps_working_on, ((HostCandidate) value).label);
            activity.runOnUiThread(() -> activity.showLoading(text, null));
        }
        return Unit.INSTANCE;
    }
}
