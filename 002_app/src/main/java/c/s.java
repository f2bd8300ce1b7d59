package c;

/** kotlin.collections.IndexedValue as the shrunk code names it: a is the index, b the value. */
public final class s {
    public final int a;
    public final Object b;

    public s(int a, Object b) {
        this.a = a;
        this.b = b;
    }
}
