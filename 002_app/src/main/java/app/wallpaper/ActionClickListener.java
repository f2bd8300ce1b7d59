/*
 * Adapts a Kotlin Function0 into a View.OnClickListener, so a click on the view runs the stored
 * function and drops whatever the function returns.
 */
package app.wallpaper;

import android.view.View;

import com.zalletia.launcher.MainActivity;

import kotlin.jvm.functions.Function0;

import java.lang.ref.WeakReference;

/**
 * The mode does not change behaviour: every branch calls invoke() exactly once per click, on the
 * click's thread.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * The function is held for the listener's lifetime. The constructor does not check it for
     * null, so a null function fails only when a click arrives and invoke() is called on it.
     */
    public final Function0 action;

    public ActionClickListener(Function0 backgroundTask, int mode) {
        this.mode = mode;
        this.action = backgroundTask;
    }

    @Override
    public final void onClick(View view) {
        Function0 backgroundTask = this.action;
        switch (this.mode) {
            case 0:
                WeakReference weakReference = MainActivity.currentActivity;
                backgroundTask.invoke();
                return;
            case 1:
                WeakReference weakReference2 = MainActivity.currentActivity;
                backgroundTask.invoke();
                return;
            case 2:
                backgroundTask.invoke();
                return;
            default:
                backgroundTask.invoke();
                return;
        }
    }
}
