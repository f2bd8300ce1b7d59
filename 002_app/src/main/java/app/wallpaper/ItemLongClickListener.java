/*
 * A long click on an app's view opens that app's menu in the given activity. Returning true
 * consumes the event, so no ordinary click follows it.
 */
package app.wallpaper;

import android.view.View;

import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final AppInfo item;

    public ItemLongClickListener(MainActivity mainActivity, AppInfo appInfo) {
        this.activity = mainActivity;
        this.item = appInfo;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        WeakReference weakReference = MainActivity.currentActivity;
        this.activity.showAppMenu(this.item);
        return true;
    }
}
