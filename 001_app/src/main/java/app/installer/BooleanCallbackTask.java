package app.installer;

import com.zalletia.installer.MainActivity;

import kotlin.Unit;

/**
 * A no-arg task that delivers a fixed boolean to a {@link SelectionTask}.
 * {@link #mode} 0 delivers TRUE, any other value delivers FALSE.
 */
public final class BooleanCallbackTask implements v0.a_2 {
    public final int mode;
    public final SelectionTask callback;

    public BooleanCallbackTask(SelectionTask callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final Object a() {
        SelectionTask callback = this.callback;
        // Only mode 0 yields TRUE. Every other value, including negatives, yields FALSE. Both
        // branches return the same result object.
        switch (mode) {
            case 0: {
                int init = MainActivity.DEFAULT_INDEX;
                callback.c(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            default: {
                int init = MainActivity.DEFAULT_INDEX;
                callback.c(Boolean.FALSE);
                return Unit.INSTANCE;
            }
        }
    }

}
