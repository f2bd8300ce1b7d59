package c;

import java.util.List;

/** emptyList() of kotlin-stdlib under its shrunk name. */
public final class p {
    public static final List a = kotlin.collections.EmptyList.INSTANCE;

    private p() {
    }
}
