package c;

import kotlin.collections.CollectionsKt;

/** collectionSizeOrDefault() of kotlin-stdlib under its shrunk name. */
public final class j_2 {
    private j_2() {
    }

    public static int z(Iterable iterable, int fallback) {
        return CollectionsKt.collectionSizeOrDefault(iterable, fallback);
    }
}
