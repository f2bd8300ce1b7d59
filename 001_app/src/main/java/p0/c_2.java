package p0;

import kotlin.Unit;

/** The renamed kotlin.Unit: what a task returns when it has nothing to return. */
public final class c_2 {
    public static final Unit c = Unit.INSTANCE;

    private c_2() {
    }
}
