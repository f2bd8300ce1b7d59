package c;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

/** MutableCollection.addAll(Iterable) of kotlin-stdlib under its shrunk name. */
public final class n_2 {
    private n_2() {
    }

    public static <T> boolean A(Collection<? super T> into, Iterable<? extends T> elements) {
        return CollectionsKt.addAll(into, elements);
    }
}
