package w0;

/** The renamed Ref.IntRef: an int a lambda can change. */
public final class c_2 {
    public int a;
}
