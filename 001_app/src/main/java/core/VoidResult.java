package core;

import kotlin.Unit;

/** Another name of kotlin.Unit, returned by tasks that have nothing to return. */
public final class VoidResult {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private VoidResult() {
    }
}
