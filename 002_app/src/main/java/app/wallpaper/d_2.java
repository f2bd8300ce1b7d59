package app.wallpaper;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.comparisons.ComparisonsKt;

/** compareValues(), setOf(vararg) and listOf(element) of kotlin-stdlib under their shrunk names. */
public final class d_2 {
    private d_2() {
    }

    public static int d(Comparable first, Comparable second) {
        return ComparisonsKt.compareValues(first, second);
    }

    public static <T> Set<T> r(T[] elements) {
        return SetsKt.setOf(elements);
    }

    public static <T> List<T> j(T element) {
        return CollectionsKt.listOf(element);
    }
}
