package app.wallpaper;

import android.view.View;

import com.zalletia.launcher.MainActivity;

import functions.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * The mode does not change behaviour: every branch calls run() exactly once per click, on the
 * click's thread.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final BackgroundTask action;

    public ActionClickListener(BackgroundTask backgroundTask, int mode) {
        this.mode = mode;
        this.action = backgroundTask;
    }

    @Override
    public final void onClick(View view) {
        BackgroundTask backgroundTask = this.action;
        switch (this.mode) {
            case 0:
                WeakReference weakReference = MainActivity.currentActivity;
                backgroundTask.run();
                return;
            case 1:
                WeakReference weakReference2 = MainActivity.currentActivity;
                backgroundTask.run();
                return;
            case 2:
                backgroundTask.run();
                return;
            default:
                backgroundTask.run();
                return;
        }
    }
}
