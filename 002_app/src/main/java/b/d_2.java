package b;

/** kotlin.Triple as the launcher's shrunk code names it: a, b and c are first, second and third. */
public final class d_2 {
    public final Object a;
    public final Object b;
    public final Object c;

    public d_2(Object a, Object b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
