package lists;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** The renamed kotlin.collections list helpers. */
public final class ListUtils {
    private ListUtils() {
    }

    /** Every element but the first. */
    public static List tail(List list) {
        return CollectionsKt.drop(list, 1);
    }
}
