package p0;

/** The renamed kotlin.Pair: two values read back as a and b. */
public final class a_2 {
    public final Object a;
    public final Object b;

    public a_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
