package b;

/** kotlin.Pair as the launcher's shrunk code names it: a is first, b is second. */
public final class b_2 {
    public final Object a;
    public final Object b;

    public b_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
