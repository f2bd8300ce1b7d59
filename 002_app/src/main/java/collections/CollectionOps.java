package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** listOf(vararg) of kotlin-stdlib under a second name. */
public final class CollectionOps {
    private CollectionOps() {
    }

    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
