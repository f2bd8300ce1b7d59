package lists;

import java.util.List;

import kotlin.collections.ArraysKt;

/** The renamed kotlin.collections array helpers. */
public final class ArrayLists {
    private ArrayLists() {
    }

    public static List asList(Object[] array) {
        return ArraysKt.asList(array);
    }
}
