package io.github.muntashirakon.adb;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * The app's own merged Runnable lambdas: kind 3 runs a task on the thread that runs this (the UI
 * thread for postToUi), kind 4 redraws a view for its next animation frame.
 */
public final class b implements Runnable {
    public final Object target;
    public final int kind;

    public b(Object target, int kind) {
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
