package c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Iterable and list helpers of kotlin-stdlib under their shrunk names. */
public final class h {
    private h() {
    }

    /** drop(n). */
    public static <T> List<T> B(Iterable<? extends T> iterable, int n) {
        return CollectionsKt.drop(iterable, n);
    }

    /** first(); throws on an empty list. */
    public static <T> T C(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    /** firstOrNull(). */
    public static <T> T D(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    /** getOrNull(index). */
    public static <T> T E(List<? extends T> list, int index) {
        return CollectionsKt.getOrNull(list, index);
    }

    /** joinToString(separator, prefix, postfix, transform); a null part takes its default. */
    public static String F(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
                           Function1 transform, int defaultsMask) {
        return CollectionsKt.joinToString(iterable, separator, prefix != null ? prefix : "",
                postfix != null ? postfix : "", -1, "...", transform);
    }

    /** plus(elements), as the ArrayList its callers keep. */
    public static <T> ArrayList<T> G(Collection<? extends T> collection, Iterable<? extends T> elements) {
        return new ArrayList<>(CollectionsKt.plus(collection, elements));
    }

    /** sortedWith(comparator). */
    public static <T> List<T> H(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    /** take(n). */
    public static <T> List<T> I(Iterable<? extends T> iterable, int n) {
        return CollectionsKt.take(iterable, n);
    }

    /** takeLast(n). */
    public static <T> List<T> J(List<? extends T> list, int n) {
        return CollectionsKt.takeLast(list, n);
    }

    /** toList(). */
    public static <T> List<T> L(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    /** toMutableList(), as the ArrayList its callers keep. */
    public static <T> ArrayList<T> M(Collection<? extends T> collection) {
        return new ArrayList<>(collection);
    }

    /** toSet(). */
    public static <T> Set<T> N(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }
}
