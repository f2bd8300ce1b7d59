package app.installer;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * A click listener that runs its captured task.
 * {@link #mode} 0 casts it to {@link InstallStep}; any other mode casts it to {@link ScreenTask}.
 */
public final class DispatchClickListener implements View.OnClickListener {
    public final int mode;
    public final Function0<Object> task;

    public DispatchClickListener(Function0<Object> task, int i) {
        mode = i;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        Function0<Object> task = this.task;

        // The cast must match the task. Mode 0 with anything but an InstallStep, or another mode
        // with anything but a ScreenTask, throws ClassCastException.
        switch (mode) {
            case 0: {
                ((InstallStep) task).invoke();
                return;
            }

            default: {
                ((ScreenTask) task).invoke();
            }
        }
    }
}
