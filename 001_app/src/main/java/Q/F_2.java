package Q;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** The renamed listOf(element). */
public final class F_2 {
    private F_2() {
    }

    public static List a(Object element) {
        return CollectionsKt.listOf(element);
    }
}
