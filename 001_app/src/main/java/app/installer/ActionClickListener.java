package app.installer;

import android.view.View;

import com.zalletia.installer.MainActivity;

/**
 * Click listener that runs its task; every mode does the same.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final v0.a_2 task;

    /**
     * i is stored only as mode and never changes behaviour.
     */
    public ActionClickListener(v0.a_2 task, int i) {
        mode = i;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        v0.a_2 task = this.task;

        // All four branches call task.a() in the same way, so mode has no effect. The result is
        // discarded.
        switch (mode) {
            case 0: {
                int init = MainActivity.DEFAULT_INDEX;
                task.a();
                return;
            }
            case 1: {
                int init = MainActivity.DEFAULT_INDEX;
                task.a();
                return;
            }
            case 2: {
                int init = MainActivity.DEFAULT_INDEX;
                task.a();
                return;
            }
            default: {
                int init = MainActivity.DEFAULT_INDEX;
                task.a();
            }
        }
    }
}
