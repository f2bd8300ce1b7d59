package c;

import java.util.Set;

/** emptySet() of kotlin-stdlib under its shrunk name. */
public final class r {
    public static final Set a = kotlin.collections.EmptySet.INSTANCE;

    private r() {
    }
}
