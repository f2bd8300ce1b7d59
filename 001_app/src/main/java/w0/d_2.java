package w0;

/** The renamed Ref.ObjectRef: a value a lambda can change. */
public final class d_2 {
    public Object b;
}
