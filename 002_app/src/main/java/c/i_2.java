package c;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** listOf(vararg) and throwIndexOverflow() of kotlin-stdlib under their shrunk names. */
public final class i_2 {
    private i_2() {
    }

    public static <T> List<T> w(T[] elements) {
        return CollectionsKt.listOf(elements);
    }

    public static void y() {
        CollectionsKt.throwIndexOverflow();
    }
}
