package core;

/** kotlin.Unit under a second name that AppJob returns. */
public final class Empty {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private Empty() {
    }
}
