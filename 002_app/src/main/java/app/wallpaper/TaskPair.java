package app.wallpaper;

import i.a_2;
import i.l_2;

/**
 * Holds a no-argument function together with a one-argument callback.
 */
public final class TaskPair {
    public final a_2 background;
    public final l_2 onDone;

    /**
     * Both references are stored as given, without null checks.
     */
    public TaskPair(a_2 background, l_2 onDone) {
        this.background = background;
        this.onDone = onDone;
    }
}
