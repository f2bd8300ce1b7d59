package app.installer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A no-arg task that delivers a fixed boolean to a {@link SelectionTask}.
 * {@link #mode} 0 delivers TRUE, any other value delivers FALSE.
 */
public final class BooleanCallbackTask implements Function0<Object> {
    public final int mode;
    public final SelectionTask callback;

    public BooleanCallbackTask(SelectionTask callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        SelectionTask callback = this.callback;
        // Only mode 0 yields TRUE. Every other value, including negatives, yields FALSE. Both
        // branches return the same result object.
        switch (mode) {
            case 0: {
                callback.invoke(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            default: {
                callback.invoke(Boolean.FALSE);
                return Unit.INSTANCE;
            }
        }
    }

}
