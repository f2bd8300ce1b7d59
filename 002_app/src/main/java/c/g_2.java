package c;

import java.util.List;

import kotlin.collections.ArraysKt;

/** Array helpers of kotlin-stdlib under their shrunk names. */
public final class g_2 {
    private g_2() {
    }

    /** indexOf(element), -1 when absent. */
    public static int w(Object[] array, Object element) {
        return ArraysKt.indexOf(array, element);
    }

    /** asList(). */
    public static List x(Object[] array) {
        return ArraysKt.asList(array);
    }
}
