package app.wallpaper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Holds a no-argument function together with a one-argument callback.
 */
public final class TaskPair {
    public final Function0 background;
    public final Function1 onDone;

    /**
     * Both references are stored as given, without null checks.
     */
    public TaskPair(Function0 background, Function1 onDone) {
        this.background = background;
        this.onDone = onDone;
    }
}
