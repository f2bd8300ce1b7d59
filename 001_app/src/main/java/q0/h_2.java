package q0;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** The renamed kotlin.collections list builders. */
public final class h_2 {
    private h_2() {
    }

    public static List c(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }

    public static List d(Object[] elements) {
        return CollectionsKt.mutableListOf(elements);
    }
}
