package q0;

import java.util.Collection;

/** The renamed collectionSizeOrDefault: the size of a collection, else 10. */
public final class i_2 {
    private i_2() {
    }

    public static int e(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
