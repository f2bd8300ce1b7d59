package j;

/** kotlin.jvm.internal.Ref.BooleanRef under its shrunk name: a is the element. */
public final class g_2 {
    public boolean a;
}
