package b;

/** kotlin.Unit as the launcher's shrunk code names it. */
public final class e_2 {
    public static final kotlin.Unit c = kotlin.Unit.INSTANCE;

    private e_2() {
    }
}
