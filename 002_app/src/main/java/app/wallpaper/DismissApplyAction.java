/*
 * As a Kotlin no-argument function, closes the given dialog and then asks the activity to launch
 * the item's app, returning Unit. The dialog is dismissed before the launch call, so it is already
 * closing when the app starts.
 */
package app.wallpaper;

import android.app.Dialog;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissApplyAction implements Function0 {
    public final AppInfo item;
    public final Dialog dialog;
    public final MainActivity activity;

    public DismissApplyAction(Dialog dialog, MainActivity mainActivity, AppInfo item) {
        this.dialog = dialog;
        this.activity = mainActivity;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        WeakReference weakReference = MainActivity.currentActivity;
        this.dialog.dismiss();
        AppEntry entry = this.item.app;
        this.activity.launchApp(entry);
        return Unit.INSTANCE;
    }
}
