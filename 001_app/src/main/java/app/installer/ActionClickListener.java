package app.installer;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Click listener that runs its task; every mode does the same.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Function0<Object> task;

    /**
     * i is stored only as mode and never changes behaviour.
     */
    public ActionClickListener(Function0<Object> task, int i) {
        mode = i;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        Function0<Object> task = this.task;

        // All four branches call task.invoke() in the same way, so mode has no effect. The result
        // is discarded.
        switch (mode) {
            case 0: {
                task.invoke();
                return;
            }
            case 1: {
                task.invoke();
                return;
            }
            case 2: {
                task.invoke();
                return;
            }
            default: {
                task.invoke();
            }
        }
    }
}
