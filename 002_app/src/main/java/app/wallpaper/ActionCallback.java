/*
 * Wraps one action on an app item as a Kotlin no-argument function for the given activity. Kind 0
 * opens the item's app menu. Any other kind launches the item's app. Each invoke returns Unit, so
 * the object fits wherever a Function0 is expected.
 */
package app.wallpaper;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionCallback implements Function0 {
    public final int kind;
    public final AppInfo item;
    public final MainActivity activity;

    public ActionCallback(MainActivity mainActivity, AppInfo appInfo, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.item = appInfo;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        AppInfo appInfo = this.item;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0: {
                WeakReference weakReference = MainActivity.currentActivity;
                mainActivity.showAppMenu(appInfo);
                return Unit.INSTANCE;
            }
            // Every kind other than 0 lands here, not only 1.
            default: {
                WeakReference weakReference = MainActivity.currentActivity;
                mainActivity.launchApp(appInfo.app);
                return Unit.INSTANCE;
            }
        }
    }
}
