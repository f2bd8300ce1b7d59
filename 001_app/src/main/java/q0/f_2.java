package q0;

import kotlin.collections.ArraysKt;

/** The renamed kotlin.collections array helpers. */
public final class f_2 {
    private f_2() {
    }

    public static boolean b(Object[] array, Object element) {
        return ArraysKt.contains(array, element);
    }
}
