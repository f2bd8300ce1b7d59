package app.installer;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Work posted to the UI thread, picked by kind: 3 runs a task on the thread that runs this (the UI
 * thread for postToUi), 4 redraws a view for its next animation frame.
 */
public final class UiRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public UiRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                ((Function0) this.target).invoke();
                return;
            default:
                ((View) this.target).invalidate();
        }
    }
}
